/*
 * Builds Retrofit instances over one OkHttp setup for API classes. getClient assembles the client:
 * body logging in debug builds, interceptors supplied by the application, caching interceptors
 * with a disk cache, fixed timeouts, and for HTTPS a TLS socket factory built from the platform's
 * default trust manager. getRetrofit and getRetrofit_https each keep one instance in a static
 * field, while createDynamicRetrofit builds a new one for any base URL on every call. Helpers also
 * move Rx calls onto the io scheduler with results on the main thread, and turn files and
 * parameters into multipart form parts.
 */
package com.ba.baselibrary.server;

import com.ba.baselibrary.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.interceptor.CachingControlInterceptor;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseApi {
    /**
     * Timeouts are in seconds and are applied in getClient.
     */
    public static final int CONNECT_TIMEOUT=60;
    public static final int READ_TIMEOUT=100;
    public static final int WRITE_TIMEOUT=60;
    public static final String TAG="BaseApi";
    /**
     * Shared instances, written by createRetrofit and createRetrofit_Https and returned by the
     * getters.
     */
    static Retrofit retrofit;
    static Retrofit retrofitHttps;

    /**
     * The result is not stored, so each call gets its own client and Gson; dates are read and
     * written with the pattern "yyyy-MM-dd HH:mm:ss".
     */
    protected static Retrofit createDynamicRetrofit(String url) {

        //创建Gson实例
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        return new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                //增加返回值为Gson的支持(以实体类返回)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getClient(false))
                .build();
    }
    /**
     * Overwrites the shared field, so calling this directly with another URL replaces the instance
     * that getRetrofit later returns.
     */
    protected static Retrofit createRetrofit(String url) {

        //创建Gson实例
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
         retrofit= new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                //增加返回值为Gson的支持(以实体类返回)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getClient(false))
                .build();
        return retrofit;


    }
    protected static Retrofit createRetrofit_Https(String url) {
        //创建Gson实例
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
         retrofitHttps= new Retrofit.Builder()
                .baseUrl(url)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                //增加返回值为Gson的支持(以实体类返回)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(getClient(true))
                .build();
        return retrofitHttps;
    }

    public static OkHttpClient getClient(boolean isHttps){
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        String url=BaseApplication.getInstance().getCacheDir()+"/http";
        // The size limit is 1024 * 1024 * 10 = 10,485,760 bytes, kept under "http" in the
        // application's cache directory.
        Cache cache = new Cache(new File(  url), 1024 * 1024 * 10);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The logger is added before the application's interceptors, so it logs the request as it
        // was before they ran.
        if(BaseApplication.APP_DEBUG){
            builder.addInterceptor(loggingInterceptor);

        }
        for (Interceptor item : BaseApplication.getInstance().getInterceptorList()) {

            builder.addInterceptor(item);
        }
        // The first rewrite interceptor is a network interceptor, which only runs for calls that
        // reach the network; the offline one is an application interceptor, which runs for every
        // call, cache hits included.
        builder.addNetworkInterceptor(CachingControlInterceptor.REWRITE_RESPONSE_INTERCEPTOR)
        .addInterceptor(CachingControlInterceptor.REWRITE_RESPONSE_INTERCEPTOR_OFFLINE)
        .cache(cache)
        .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)//设置读取超时时间
        .writeTimeout( WRITE_TIMEOUT, TimeUnit.SECONDS)//设置写的超时时间
        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);

        if(isHttps){
            try {
                TrustManagerFactory trustManagerFactory;
                trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // Anything other than exactly one X509TrustManager throws; the catch below prints
                // it and the client is built without this socket factory.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                builder.sslSocketFactory(sslSocketFactory,trustManager);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return builder.build();
    }

    /**
     * The url only counts on the first call; later calls return the cached instance whatever url
     * is passed.
     */
    protected static Retrofit getRetrofit(String url){
        if(retrofit==null){
            createRetrofit(url);
        }
        return retrofit;
    }

    protected static Retrofit getRetrofit_https(String url){
        if(retrofitHttps==null){
            createRetrofit_Https(url);
        }
        return retrofitHttps;
    }

    /**
     * The raw-typed transformer subscribes upstream on the io scheduler and delivers results on
     * the Android main thread.
     */
    public static ObservableTransformer serverApiTransformer()  {
        return new ObservableTransformer() {
            @Override
            public ObservableSource apply(Observable items) {
                return items.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * 文件上传-以form-data上传
     * @param files
     * @param key
     * @return
     */
    public static List<MultipartBody.Part> tranFilesToFormData(List<File> files,String key) {
        //创建 RequestBody，用于封装构建RequestBody
        List<MultipartBody.Part> parts=new ArrayList<>();
        // Every file becomes one part under the same key, named after the file and typed
        // multipart/form-data; an empty list gives an empty result.
        for (File file : files) {
            RequestBody requestFile=RequestBody.create(MediaType.parse("multipart/form-data"),file);
            //MultipartBody.Part  和后端约定好Key
            MultipartBody.Part part = MultipartBody.Part.createFormData(key, file.getName(), requestFile);
            parts.add(part);
        }
        return parts;
    }

    /**
     * 参数转换为form-data
     * @param params
     * @return
     */
    public static Map<String, RequestBody> tranParamsToFormData(Map<String, Object> params ) {
        // Values must be non-null, since each is turned into text with toString; for example, the
        // value 3 becomes the part body "3".
        Map<String, RequestBody> doc = new HashMap<>();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            doc.put(param.getKey(), RequestBody.create(MediaType.parse("multipart/form-data"), param.getValue().toString()));
        }
        return doc;
    }



}
