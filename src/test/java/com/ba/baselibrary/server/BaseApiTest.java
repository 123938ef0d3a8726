/*
 * Robolectric tests that run BaseApi's Retrofit setup against a local MockWebServer. Each test
 * builds a service through a BaseApi subclass on the server's URL, runs the call through
 * BaseApi.serverApiTransformer via await, and then checks what the server recorded. The tests
 * cover the app's interceptors and date parsing, response caching and the offline fallback, how
 * BaseApplication and BaseObserver turn errors into messages, multipart body building, and TLS
 * certificate and host checks through SSLSocketClient. setUp and tearDown start and stop a fresh
 * server for each test, so queued responses and request counts never carry over between tests.
 */
package com.ba.baselibrary.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.ba.baselibrary.BaseApplication;
import com.ba.baselibrary.bean.BaseDataResult;
import com.ba.baselibrary.conf.Constant;
import com.ba.baselibrary.exception.SubmitException;
import com.ba.baselibrary.observer.BaseObserver;
import com.dorrilia.university.server.ServerApiAna;
import com.google.gson.JsonSyntaxException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.utils.CommonUtils;

@RunWith(RobolectricTestRunner.class)
public class BaseApiTest {
    /**
     * One server per test instance; setUp must start it before service() can ask for its URL.
     */
    private final MockWebServer server = new MockWebServer();

    /**
     * Gson target for the notice JSON; the first test shows a published string such as "2021-09-01
     * 08:30:00" comes back as a Date with year 2021 and hour 8.
     */
    static class Notice {
        String title;
        Date published;
    }

    /**
     * The argument is sent as a "cache" request header, and Retrofit leaves the header out when it
     * is null; the caching test shows that "60" lets a repeat call be served from cache even
     * though the server sent no-cache.
     */
    interface NoticeService {
        @GET("notice")
        Observable<Notice> notice(@Header("cache") String cacheSeconds);
    }

    /** A caller's API class. */
    static class NoticeApi extends BaseApi {
        /**
         * Reaches createDynamicRetrofit through a BaseApi subclass, the way a caller's API class
         * would, with the given string as base URL.
         */
        static NoticeService service(String url) {
            return createDynamicRetrofit(url).create(NoticeService.class);
        }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Base URL is the server root, so the relative "notice" path resolves to /notice.
     */
    private NoticeService service() {
        return NoticeApi.service(server.url("/").toString());
    }

    /**
     * Holds either the emitted value or the error in one reference; a value that arrives off the
     * main looper is replaced by the string "off main", so the caller's cast or assertions then
     * fail.
     */
    private static <T> T await(Observable<T> observable) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        observable.compose(BaseApi.serverApiTransformer()).subscribe(
                value -> result.set(Looper.myLooper() == Looper.getMainLooper() ? value : "off main"),
                result::set);
        // Polls up to 300 times with 10 ms sleeps, about 3 seconds, idling the paused main looper
        // each round so results posted to the main thread are delivered; if nothing arrives, null
        // is returned.
        for (int i = 0; i < 300 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Errors are wrapped in AssertionError so awaitError can recover the original through
        // getCause.
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        @SuppressWarnings("unchecked") T value = (T) result.get();
        return value;
    }

    /**
     * Returns the cause of the failure; a call that succeeds makes this throw "no error" instead.
     */
    private static Throwable awaitError(Observable<?> observable) throws InterruptedException {
        try {
            await(observable);
        } catch (AssertionError e) {
            return e.getCause();
        }
        throw new AssertionError("no error");
    }

    @Test
    public void callsParseDatesOnTheMainThreadThroughTheAppsInterceptors() throws Exception {
        // The interceptor goes into the application's list before the service is built; the X-Unit
        // header on the recorded request shows that the Retrofit client picks up the app's
        // interceptors.
        BaseApplication.getInstance().getInterceptorList().add(chain ->
                chain.proceed(chain.request().newBuilder().header("X-Unit", "U1001").build()));
        server.enqueue(new MockResponse().setBody("{\"title\":\"开学通知\",\"published\":\"2021-09-01 08:30:00\"}"));
        Notice notice = await(service().notice(null));
        assertEquals("开学通知", notice.title);
        Calendar published = Calendar.getInstance();
        published.setTime(notice.published);
        assertEquals(2021, published.get(Calendar.YEAR));
        assertEquals(8, published.get(Calendar.HOUR_OF_DAY));
        assertEquals("U1001", server.takeRequest().getHeader("X-Unit"));

        // The logging interceptor must be present exactly when APP_DEBUG is true and absent when
        // it is false.
        OkHttpClient client = BaseApi.getClient(false);
        assertEquals(BaseApplication.APP_DEBUG, client.interceptors().stream().anyMatch(i -> i instanceof HttpLoggingInterceptor));
    }

    @Test
    public void answersAreCachedAndServedOffline() throws Exception {
        // Four answers are consumed in queue order; the request counts below show which calls
        // actually reached the server.
        server.enqueue(new MockResponse().setBody("{\"title\":\"a\"}"));
        server.enqueue(new MockResponse().setBody("{\"title\":\"b\"}").setHeader("Cache-Control", "no-cache"));
        server.enqueue(new MockResponse().setBody("{\"title\":\"c\"}").setHeader("Cache-Control", "private, max-age=0"));
        server.enqueue(new MockResponse().setBody("{\"title\":\"d\"}"));
        NoticeService service = service();
        // No Cache-Control: kept for 5 seconds.
        assertEquals("a", await(service.notice(null)).title);
        assertEquals("a", await(service.notice(null)).title);
        // A count of 1 means the second call was answered from cache.
        assertEquals(1, server.getRequestCount());

        // A different base path gives a separate cache entry, so the "a" answer cannot satisfy
        // this service.
        NoticeService other = NoticeApi.service(server.url("/b/").toString());
        assertEquals("b", await(other.notice("60")).title);
        assertEquals("b", await(other.notice("60")).title);
        // Still 2: with "60" the repeat is served from cache despite the server's no-cache header.
        assertEquals(2, server.getRequestCount());

        NoticeService third = NoticeApi.service(server.url("/c/").toString());
        // This answer carries "private, max-age=0" and no cache argument is passed, so the repeat
        // goes to the server and gets "d", bringing the count to 4.
        assertEquals("c", await(third.notice(null)).title);
        assertEquals("d", await(third.notice(null)).title);
        assertEquals(4, server.getRequestCount());

        // Offline: the cached answer, however stale within 7 days; nothing cached gives 504.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the stack treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The "60" entry for the b service is returned from cache with no request sent.
        assertEquals("b", await(other.notice("60")).title);
        // Nothing was ever cached for this path, so the offline call fails with an HttpException
        // of code 504; the count staying at 4 shows that neither offline call reached the server.
        Throwable error = awaitError(NoticeApi.service(server.url("/never/").toString()).notice(null));
        assertEquals(504, ((HttpException) error).code());
        assertEquals(4, server.getRequestCount());
    }

    /**
     * Builds a Retrofit HttpException with the given status and an empty body, for feeding
     * onNetworkError.
     */
    private static HttpException http(int code) {
        return new HttpException(Response.error(code, ResponseBody.create(null, "")));
    }

    @Test
    public void errorsBecomeMessagesAndToasts() {
        BaseApplication app = BaseApplication.getInstance();
        assertEquals("网络连接失败", app.onNetworkError(http(404)));
        assertEquals("服务器错误", app.onNetworkError(http(500)));
        assertEquals("连接超时，请重试", app.onNetworkError(http(504)));
        assertEquals("网络错误，请重试", app.onNetworkError(http(403)));
        assertEquals("网络连接失败，请重试", app.onNetworkError(new ConnectException()));
        assertEquals("解析数据错误", app.onNetworkError(new JsonSyntaxException("bad")));
        assertEquals("姓名", app.onNetworkError(new SubmitException("姓名")));
        assertEquals("获取数据失败", app.onNetworkError(new IllegalStateException()));

        AtomicReference<String> reported = new AtomicReference<>();
        // Only onNext must be supplied; the test exercises BaseObserver's own onError.
        BaseObserver<Object> observer = new BaseObserver<Object>() {
            @Override
            public void onNext(Object o) {
            }
        };
        observer.setBaseObserverListener(new BaseObserver.BaseObserverListener() {
            @Override
            public void onObserverComplete() {
            }

            @Override
            public void onObserverError(String message) {
                reported.set(message);
            }
        });
        // Both the listener and the latest toast must receive the same text that onNetworkError
        // gives for a 500.
        observer.onError(http(500));
        assertEquals("服务器错误", reported.get());
        assertEquals("服务器错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8, for checking plain form
     * values.
     */
    private static String text(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readUtf8();
    }

    @Test
    public void multipartParts() throws Exception {
        // The photo holds 3 bytes; the odd file is empty and has an extension with no known MIME
        // type.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File photo = new File(dir, "photo.jpg");
        File odd = new File(dir, "data.unknownext");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        new FileOutputStream(odd).close();

        List<MultipartBody.Part> parts = BaseApi.tranFilesToFormData(Arrays.asList(photo), "files");
        // The part header carries both the form name and the file name, and the body length of 3
        // matches the bytes written.
        assertEquals("form-data; name=\"files\"; filename=\"photo.jpg\"", parts.get(0).headers().get("Content-Disposition"));
        assertEquals(3, parts.get(0).body().contentLength());
        Map<String, Object> params = new HashMap<>();
        params.put("age", 18);
        // A non-string value is sent as its text, so the Integer 18 becomes "18".
        assertEquals("18", text(BaseApi.tranParamsToFormData(params).get("age")));

        // Three inputs give only 2 entries, so one of the two files gets no entry. The photo's key
        // embeds the filename in the part name, so Retrofit's PartMap writes a Content-Disposition
        // with that filename, and its jpg extension gives image/jpeg.
        Map<String, RequestBody> body = CommonUtils.updateFilesParams(null, Collections.singletonMap("name", "张三"), Arrays.asList(photo, odd));
        assertEquals(2, body.size());
        assertEquals("image/jpeg", body.get("file\"; filename=\"photo.jpg").contentType().toString());
        assertEquals("张三", text(body.get("name")));
    }

    interface UploadService {
        @Multipart
        @POST("upload")
        Observable<ResponseBody> upload(@PartMap Map<String, RequestBody> parts);
    }

    @Test
    public void multipartUploadOfANonAsciiFileNameReachesTheServer() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Files with a non-ASCII name and an ASCII name, each with distinct content, so the body
        // check can tell them apart.
        File report = new File(dir, "成绩单.pdf");
        File avatar = new File(dir, "avatar.png");
        try (FileOutputStream out = new FileOutputStream(report)) {
            out.write("PDF-成绩".getBytes("UTF-8"));
        }
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            out.write("PNG-head".getBytes("UTF-8"));
        }
        server.enqueue(new MockResponse().setBody("ok"));
        // Empty params and two files give two file parts; the Retrofit instance is built on the
        // same server root as the notice tests.
        Map<String, RequestBody> parts = CommonUtils.updateFilesParams(null, Collections.emptyMap(), Arrays.asList(report, avatar));
        await(NoticeApi.createDynamicRetrofit(server.url("/").toString()).create(UploadService.class).upload(parts));

        String body = server.takeRequest().getBody().readUtf8();
        // The non-ASCII name must arrive percent-encoded in the filename, while the ASCII name
        // stays as is, and both contents must arrive intact.
        assertTrue(body, body.contains("filename=\"%E6%88%90%E7%BB%A9%E5%8D%95.pdf\""));
        assertTrue(body.contains("PDF-成绩"));
        assertTrue(body.contains("filename=\"avatar.png\""));
        assertTrue(body.contains("PNG-head"));
    }

    /**
     * Connects to the TLS server's port under the given host name, so the certificate is checked
     * against that name with SSLSocketClient's hostname verifier; the response is closed by the
     * try block and only its status is returned.
     */
    private static int httpsStatus(String host, MockWebServer tls, SSLSocketFactory factory, X509TrustManager trustManager) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(factory, trustManager)
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier()).build();
        try (okhttp3.Response response = client.newCall(new okhttp3.Request.Builder().url(tls.url("/").newBuilder().host(host).build()).build()).execute()) {
            return response.code();
        }
    }

    @Test
    public void sslChecksCertificatesAndHostsAndLocalServerApi() throws Exception {
        // A self-signed certificate that names only localhost.
        HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        MockWebServer tls = new MockWebServer();
        // The second argument turns off proxy tunneling, so connections speak TLS directly.
        tls.useHttps(new HandshakeCertificates.Builder().heldCertificate(localhost).build().sslSocketFactory(), false);
        // A dispatcher answers every request, unlike a queue that would run out after one
        // response.
        tls.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) {
                return new MockResponse().setBody("ok");
            }
        });
        tls.start();
        try {
            // A certificate that no trusted authority signed is refused, on every SDK.
            TrustManager[] trustManagers = SSLSocketClient.getTrustManager();
            try {
                httpsStatus("localhost", tls, SSLSocketClient.getSSLSocketFactory(trustManagers), (X509TrustManager) trustManagers[0]);
                throw new AssertionError("forged certificate accepted");
            } catch (SSLHandshakeException expected) {
            }
            // SDK_INT is set to 23 only while getTrustManager builds its manager, so the manager
            // chosen for older SDKs is the one under test; it must still reject the self-signed
            // certificate.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
            X509TrustManager older = (X509TrustManager) SSLSocketClient.getTrustManager()[0];
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
            try {
                older.checkServerTrusted(new X509Certificate[]{localhost.certificate()}, "RSA");
                throw new AssertionError("forged certificate accepted below SDK 24");
            } catch (CertificateException expected) {
            }

            // With a trusted certificate, the host name must be one it was issued for.
            HandshakeCertificates trusting = new HandshakeCertificates.Builder().addTrustedCertificate(localhost.certificate()).build();
            // Once the certificate is trusted, the name it was issued for succeeds with 200.
            assertEquals(200, httpsStatus("localhost", tls, trusting.sslSocketFactory(), trusting.trustManager()));
            try {
                httpsStatus("127.0.0.1", tls, trusting.sslSocketFactory(), trusting.trustManager());
                throw new AssertionError("certificate for another host accepted");
            } catch (SSLPeerUnverifiedException expected) {
            }
        } finally {
            tls.shutdown();
        }

        // The ServerApiAna call must pass through the same transformer with a GETDATA_OK status,
        // and a missing asset name must give null rather than an exception.
        BaseDataResult result = await(ServerApiAna.addRyxx(new HashMap<>()));
        assertEquals(Constant.GETDATA_OK, result.getStatus_());
        assertNull(ServerApiAna.getJsonDataFromAssetsConfig(RuntimeEnvironment.getApplication(), "missing"));
    }
}
