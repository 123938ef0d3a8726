package com.dorrilia.university;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ba.baselibrary.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import campus.CampusServer;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for tests and the start example: the campus server stand-in on a loopback port,
 * and campus.example resolved to it through BaseApplication's interceptor list.
 */
public final class CampusHost {
    private static final File DATA = new File("stubs/campus");
    private static CampusServer server;
    private static File serverData;
    /** While true, campus.example resolves to a port where nothing listens. */
    public static volatile boolean unreachable;

    public static CampusServer start() throws IOException {
        return start(DATA);
    }

    /**
     * The stand-in serving the data folder given, campus-data.json and the APK it names.
     */
    public static synchronized CampusServer start(File dataDir) throws IOException {
        if (server == null || !dataDir.equals(serverData)) {
            if (server != null) server.stop();
            server = new CampusServer(dataDir);
            serverData = dataDir;
        }
        List<Interceptor> interceptors = BaseApplication.getInstance().getInterceptorList();
        if (interceptors.isEmpty()) {
            interceptors.add(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url();
                if ("campus.example".equals(url.host())) {
                    url = url.newBuilder().host(InetAddress.getLoopbackAddress().getHostAddress())
                            .port(unreachable ? 9 : server.getPort()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            });
        }
        unreachable = false;
        return server;
    }

    /**
     * A copy of the stand-in's data folder in which the app entry has the given version and
     * isForced.
     */
    public static File dataWithApp(File folder, String version, int isForced) throws IOException {
        folder.mkdirs();
        String json = new String(Files.readAllBytes(new File(DATA, "campus-data.json").toPath()), StandardCharsets.UTF_8)
                .replaceFirst("\"version\": \"[^\"]*\"", "\"version\": \"" + version + "\"")
                .replaceFirst("\"isForced\": \\d", "\"isForced\": " + isForced);
        Files.write(new File(folder, "campus-data.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        Files.copy(new File(DATA, "university.apk").toPath(), new File(folder, "university.apk").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return folder;
    }

    /**
     * Runs the main looper until the condition holds, for at most the given real time.
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Plays the user's part in the system permission dialog that the activity showed last: allows
     * or refuses all that it asked for.
     */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The platform's delivery ends the pending request, so the activity can ask again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
