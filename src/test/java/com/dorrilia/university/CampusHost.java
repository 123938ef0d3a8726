package com.dorrilia.university;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ba.baselibrary.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import campus.CampusServer;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The host's part for tests and the start example: the campus server stand-in on a loopback port,
 * and campus.example resolved to it through BaseApplication's interceptor list.
 */
public final class CampusHost {
    private static CampusServer server;
    /** While true, campus.example resolves to a port where nothing listens. */
    public static volatile boolean unreachable;

    public static synchronized CampusServer start() throws IOException {
        if (server == null) {
            server = new CampusServer(new File("stubs/campus"));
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
}
