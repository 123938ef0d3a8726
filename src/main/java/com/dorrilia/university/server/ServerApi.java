/*
 * Declares the Retrofit GET endpoints for the code lookup and the version check against
 * SERVER_URL. Each endpoint has a static helper that builds the query map and applies the base
 * library's shared transformer before returning the Observable.
 */
package com.dorrilia.university.server;

import com.ba.baselibrary.server.BaseApi;
import com.ba.baselibrary.utils.AppUtils;
import com.dorrilia.university.MyApplication;
import com.dorrilia.university.bean.ResultCheckUpDate;
import com.dorrilia.university.bean.ResultScan;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class ServerApi extends BaseApi {

    /**
     * Built once when the class loads and shared by every call below.
     */
    protected static final Service service = getRetrofit(Urls.SERVER_URL).create(Service.class);

    public interface Service {
        /**
         * 扫码
         * @param map
         * @return
         */
        @GET("common/getUnitReqPath")
        Observable<ResultScan> getUnitReqPath(@QueryMap Map<String, String> map);

        /**
         * apk软件升级
         *
         * @param map
         * @return
         */
        @GET("common/checkVersion")
        Observable<ResultCheckUpDate> checkVersion(@QueryMap Map<String, String> map);

    }

    /**
     * 扫码
     * @param code
     * @return
     */
    public static Observable<ResultScan> getUnitReqPath(String code) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        // Code "ABC" becomes GET SERVER_URL + "common/getUnitReqPath?code=ABC".
        return service.getUnitReqPath(map).compose(BaseApi.<ResultScan>serverApiTransformer());
    }

    /**
     * apk软件升级
     *
     * @return
     */
    public static Observable<ResultCheckUpDate> checkVersion() {
        Map<String, String> map = new HashMap<>();
        // The version name comes from the app's package info; appType is fixed at "1", and unitId
        // is sent as an empty value.
        map.put("appVersion", AppUtils.getVerName(MyApplication.getInstance().getApplicationContext()));
        map.put("appType", "1");
        map.put("appId", "YOUR_APP_ID"); //应用系统标识
        map.put("unitId", ""); //单位ID
        return service.checkVersion(map).compose(BaseApi.<ResultCheckUpDate>serverApiTransformer());
    }
}
