/*
 * Stand-in for rxdownload2's Utils (zlc.season.rxdownload2), which no registry here serves.
 */
package zlc.season.rxdownload2.function;

import io.reactivex.disposables.Disposable;

public class Utils {
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
