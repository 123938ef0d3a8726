/*
 * Two shared OkHttp interceptors steer HTTP caching: one makes responses cacheable for a number of
 * seconds chosen by the request, and the other serves requests from the cache alone while offline.
 */
package okhttp3.interceptor;

import android.text.TextUtils;

import com.ba.baselibrary.BaseApplication;
import com.ba.baselibrary.utils.NetUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CachingControlInterceptor {

    public static final Interceptor REWRITE_RESPONSE_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            String cacheHeaderValue = chain.request().header("cache");
            Response response = chain.proceed(chain.request());
            String cacheControl = response.header("Cache-Control");
            // The rewrite applies only when the server sent no Cache-Control or exactly
            // "no-cache"; any other value, even "no-cache, no-store", passes through unchanged.
            if (cacheControl != null && !cacheControl.equals("no-cache")) {
                return response;
            }
            //若是需要强制缓存，就设定超时时间
            if (TextUtils.isEmpty(cacheHeaderValue)) {
                cacheHeaderValue = "5";
            }
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=" + cacheHeaderValue)
                    .build();
        }
    };

    public static final Interceptor REWRITE_RESPONSE_INTERCEPTOR_OFFLINE = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Only the no-network case is rewritten: cached responses up to seven days stale are
            // accepted, and the network is not used.
            if (NetUtil.isConnected(BaseApplication.getInstance()) == NetUtil.NetState.NET_NO) {
                CacheControl cacheControl = new CacheControl.Builder()
                        .onlyIfCached()
                        .maxStale(7, TimeUnit.DAYS)
                        .build();
                request = request.newBuilder()
                        .cacheControl(cacheControl)
                        .build();
            }
            return chain.proceed(request);
        }
    };


}
