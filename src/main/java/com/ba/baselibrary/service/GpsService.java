/*
 * Runs an Android started service that registers for GPS updates and stores each new fix in shared
 * preferences as strings. It also posts each fix on RxBus and, when the start intent asks for it,
 * broadcasts it. Static helpers read those stored strings back and classify them with the
 * GPS_STATE_* codes, as missing, stale or valid. A comma-separated list of caller names, also kept
 * in preferences, lets several callers share the service: each start adds a name, and the service
 * is stopped only once the list becomes empty. Every start also re-arms a one-shot timeout alarm
 * through TimerAlarmManager.
 */
package com.ba.baselibrary.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.ba.baselibrary.BaseApplication;
import com.ba.baselibrary.conf.Constant;
import com.ba.baselibrary.conf.RxEventConstants;
import com.ba.baselibrary.utils.LogUtils;
import com.ba.baselibrary.utils.ServiceUtil;
import com.ba.baselibrary.utils.SharedPreferencesUtil;
import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;
import com.ba.baselibrary.utils.timer.TimerAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Iterator;

public class GpsService extends Service {
    /*Gps状态:有效*/
    public final static int GPS_STATE_OK = -100;
    /*Gps状态:无效*/
    public final static int GPS_STATE_NOT_GET = -101;
    /*Gps状态:超时*/
    public final static int GPS_STATE_TIME_PAST = -102;
    /*Gps超时时间:秒*/
    public final static int TIME_GPS_TIMEOUT = 30;
    /*清除进程时间:秒*/
    public final static int TIME_GPS_CLEAR_PROGRESSES = 30;
    /*Gps刷新时间:秒*/
    public final static int TIME_GPS_INTERVAL = 30;
    /*gps时间间隔*/
    public static int gpsIntervalTime = TIME_GPS_INTERVAL;
    //是否发送gps广播到其他应用
    boolean broadcastToOtherApp = false;
    private LocationManager locationManager;
    /**
     * LocationListener 经纬度变化回调
     */
    private LocationListener locationListener = new LocationListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onLocationChanged(Location location) {
            // Every fix goes through handleLocation, which persists it and publishes it.
            handleLocation(location);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.AVAILABLE:
                    LogUtils.i("GpsService", "当前GPS状态为可见状态");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    LogUtils.i("GpsService", "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    LogUtils.i("GpsService", "当前GPS状态为暂停服务状态");
                    break;
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onProviderEnabled(String provider) {
            if (ActivityCompat.checkSelfPermission(GpsService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(GpsService.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The looked-up location is discarded; only the permission check gates the call.
            locationManager.getLastKnownLocation(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            // A null location makes handleLocation only log, so the last stored fix stays in
            // preferences.
            handleLocation(null);
        }
    };

    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    //第一次定位
                    LogUtils.i("GpsService", "第一次定位");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    LogUtils.i("GpsService", "卫星状态改变");
                    // This branch checks only fine location permission, because satellite status
                    // needs it.
                    if (ActivityCompat.checkSelfPermission(GpsService.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    if (null == locationManager) {
                        return;
                    }
                    //获取卫星颗数的默认最大值
                    @SuppressLint("MissingPermission") GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    //创建迭代器
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    //初始化当前连接到的卫星数
                    int count = 0;
                    // Counting stops once count passes maxSatellites. For example, with a maximum
                    // of 3 and 5 satellites listed, the loop ends with count 4.
                    while (iters.hasNext() && count <= maxSatellites) {
                        //循环累加
                        count++;
                        iters.next();
                    }
                    LogUtils.i("GpsService", "搜索到：" + count + "颗卫星");
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    LogUtils.i("GpsService", "定位启动");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    LogUtils.i("GpsService", "定位结束");
                    break;
            }
        }
    };

    /**
     * 设置gps定位间隔秒
     */
    public static void setGpsIntervalTime(int time) {
        gpsIntervalTime = time;
    }

    public static int getGpsIntervalTime() {
        return gpsIntervalTime;
    }

    /*以默认超时时间启动GPS超时定时器*/
    public static void setGpsTimeout() {
        setGpsTimeout(TIME_GPS_TIMEOUT);
    }

    public static void setGpsTimeout(int timeout) {

        long currentTime = SystemClock.elapsedRealtime();
        TimerAlarmManager.init(BaseApplication.getInstance());
        // Seconds become milliseconds on the elapsedRealtime clock. For example, timeout 30 at
        // elapsed time 500000 triggers at 530000.
        long triggerTime = 1000 * timeout + currentTime;
        // A one-shot alarm is scheduled under the GPS timeout action and request code;
        // stopGpsService cancels it with the same pair.
        TimerAlarmManager.getInstance().onStartOne(triggerTime, Constant.TimerAlarm.ACTION_GPS_TIMEOUT, Constant.TimerAlarm.REQUEST_CODE_GPS_TIMEOUT);
    }

    public static boolean checkGPSIsNullBoolean(double latitude, double longitude) {
        // Any value at or below zero counts as missing, including the stored default of 0.
        return latitude <= 0 || longitude <= 0;
    }

    public static boolean checkGPSIsNullBoolean(String latitude, String longitude) {
        // Null or non-numeric strings land in the catch and count as missing.
        try {
            double dLongitude = Double.valueOf(longitude);
            double dLatitude = Double.valueOf(latitude);
            return dLongitude <= 0 || dLatitude <= 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 检测经纬度是否为空
     */
    public static int checkGPSIsNull(Context context) {
        // The stored defaults are "0", so no fix stored yet gives GPS_STATE_NOT_GET.
        String latitude = GpsService.getLatitude(context);
        String longitude = GpsService.getLongitude(context);
        return checkGPSIsNull(latitude, longitude);
    }

    public static int checkGPSIsNull(String latitude, String longitude) {
        try {
            double dLongitude = Double.valueOf(longitude);
            double dLatitude = Double.valueOf(latitude);
            if (dLongitude <= 0 || dLatitude <= 0) {
                return GPS_STATE_NOT_GET;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return GPS_STATE_NOT_GET;
        }
        return GPS_STATE_OK;
    }

    public static int checkGPSTimeliness(Context context, int timeout) {

        String latitude = GpsService.getLatitude(context);
        String longitude = GpsService.getLongitude(context);
        String sysTime = GpsService.getGpsSysTime(context);
        // The overload below takes longitude first, and it is called in that order here.
        return checkGPSTimeliness(longitude, latitude, sysTime, timeout);
    }

    public static int checkGPSTimeliness(String longitude, String latitude, String sysTime, int timeout) {

        // A value of "0" (the stored default) or an empty string means there is no fix.
        if (latitude.equals("0") || longitude.equals("0") || TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))
            return GPS_STATE_NOT_GET;
        if (TextUtils.isEmpty(sysTime))
            return GPS_STATE_TIME_PAST;
        // sysTime is the wall-clock millisecond time that handleLocation stored when the fix
        // arrived. A non-numeric value throws NumberFormatException.
        long sysTimeInt = Long.parseLong(sysTime);
        long oldTime = new java.util.Date().getTime();
        // For example, with timeout 30, stored time 100000 and now 130000, the gap is 30000 ms,
        // which is at least 30000, so the result is TIME_PAST.
        if ((oldTime - sysTimeInt) >= (timeout * 1000))
            return GPS_STATE_TIME_PAST;

        return GPS_STATE_OK;
    }

    public static String getLatitude(Context context) {

        // Every fix field is stored as a string. When the key is absent, "0" is returned.
        return SharedPreferencesUtil.getString(context,
                "",
                "key_gps_latitude", "0");
    }

    public static String getLongitude(Context context) {

        return SharedPreferencesUtil.getString(context,
                "",
                "key_gps_longitude", "0");
    }

    public static String getGpsSysTime(Context context) {

        return SharedPreferencesUtil.getString(context,
                "",
                "key_gps_sysTime", "0");
    }

    public static String getSpeed(Context context) {

        return SharedPreferencesUtil.getString(context,
                "",
                "key_gps_speed", "0");
    }

    public static boolean getGpsState(Context context) {

        return Settings.Secure.isLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER);
    }

    public static void toggleGps(Context context, boolean enabled) {

        try{
            // Writing this secure setting needs system-level permission. Without it the
            // SecurityException is printed and the GPS setting is left as it was.
            Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, enabled);
        }catch (SecurityException e){

            e.printStackTrace();
        }

    }

    public static String getGpsTime(Context context) {

        return SharedPreferencesUtil.getString(context,
                "",
                "key_gps_gpsTime", "0");
    }

    /*gps同时被多个进程使用的时候,添加正在使用gps的进程名*/
    public static void addGpsRunningProgress(Context context, String progress) {
        if (TextUtils.isEmpty(progress))
            return;

        String progresses = getGpsRunningProgress(context);
        // The list is comma-joined, and a name already present is not added again. For example,
        // "a" plus "b" gives "a,b", and adding "a" again leaves "a,b".
        if (!Arrays.asList(TextUtils.split(progresses, ",")).contains(progress)){
            progresses = TextUtils.isEmpty(progresses)?progresses:progresses + ",";
            progresses += progress;

            SharedPreferencesUtil.putString(context,
                    "",
                    "key_gps_running_progresses", progresses);
        }
    }

    public static void removeGpsRunningProgress(Context context, String progress) {
        if (TextUtils.isEmpty(progress))
            return;

        String progresses = getGpsRunningProgress(context);
        if (!TextUtils.isEmpty(progresses)){
            // The list is copied into an ArrayList because Arrays.asList is fixed-size and would
            // reject remove. remove drops only the first match, so "a,b" minus "a" gives "b". The
            // list is written back even when the name was absent.
            List<String> names = new ArrayList<>(Arrays.asList(TextUtils.split(progresses, ",")));
            names.remove(progress);
            progresses = TextUtils.join(",", names);
        }

        SharedPreferencesUtil.putString(context,
                "",
                "key_gps_running_progresses", progresses);
    }

    public static String getGpsRunningProgress(Context context) {

        String progresses = SharedPreferencesUtil.getString(context,
                "",
                "key_gps_running_progresses", "");
        LogUtils.d("GpsService", progresses);
        return progresses;
    }

    public static boolean isGpsRunningProgressNull(Context context) {

        return TextUtils.isEmpty(getGpsRunningProgress(context));
    }
    public static void clearGpsRunningProgress(Context context) {
        SharedPreferencesUtil.putString(context,
                "",
                "key_gps_running_progresses", "");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through startService and
        // stopService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent, as on a system restart, throws here. The exception is caught and the
            // flag keeps its previous value.
            broadcastToOtherApp = intent.getBooleanExtra("isBroadcastToOtherApp", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setGPSLocation();
        return super.onStartCommand(intent, flags, startId);
    }

    public void setGPSLocation() {
        if (locationManager == null) {
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        }


        //步骤一，检测当前gps是否启动
        boolean gpsIsOPen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // If GPS is off, the method tries to switch it on and returns without registering
        // listeners, so a later start command is needed to begin updates.
        if (!gpsIsOPen) {
            LogUtils.i("GpsService", "GPS未开启");
            toggleGps(this, true);
            return;
        }
        //步骤二，获取最理想的位置的供应者提供的输出
        String bestProvider = locationManager.getBestProvider(LocationCriteria.createCriteria(), true);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager.getLastKnownLocation(bestProvider);
        locationManager.addGpsStatusListener(gpsStatusListener);
        // Updates always come from the GPS provider: at most one every 1000 ms, and only after
        // moving at least 1 metre.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1.0F, locationListener);

    }

    /**
     * Stores five keys. key_gps_sysTime is the device clock when the fix arrived, not the fix's
     * own time, and checkGPSTimeliness measures staleness from it.
     */
    private void handleLocation(Location location) {
        if (location != null) {
            LogUtils.d("GpsService", "location.getLatitude()" + location.getLatitude());
            LogUtils.d("GpsService", "location.getLongitude()" + location.getLongitude());
            LogUtils.d("GpsService", "location.getSpeed()" + location.getSpeed());
            LogUtils.d("GpsService", "location.getTime()" + location.getTime());
            LogUtils.d("GpsService", "new Date().getTime()" + new Date().getTime());
            SharedPreferencesUtil.putString(this,
                    "",
                    "key_gps_latitude", location.getLatitude() + "");
            SharedPreferencesUtil.putString(this,
                    "",
                    "key_gps_longitude", location.getLongitude() + "");
            SharedPreferencesUtil.putString(this,
                    "",
                    "key_gps_speed", location.getSpeed() + "");
            SharedPreferencesUtil.putString(this,
                    "",
                    "key_gps_gpsTime", location.getTime() + "");
            SharedPreferencesUtil.putString(this,
                    "",
                    "key_gps_sysTime", new java.util.Date().getTime() + "");
            // Subscribers get the full Location object in the event, not just the stored strings.
            RxBus.getDefault().post(new RxEvent(RxEventConstants.WHAT_REFRESH_GPS, "", location));

            if (broadcastToOtherApp){
                Intent intent = new Intent("com.ba.hhz.GpsBroadcast");
                intent.putExtra("longitude", location.getLongitude());
                intent.putExtra("latitude", location.getLatitude());
                // The broadcast's gpsTime is the receipt time on the device clock, matching
                // key_gps_sysTime rather than location.getTime().
                intent.putExtra("gpsTime", new java.util.Date().getTime());
                intent.putExtra("gpsSpeed", location.getSpeed());
                sendBroadcast(intent);
            }
        } else {
            LogUtils.d("GpsService", "location = null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are unregistered before the manager reference is dropped. A later
        // setGPSLocation would then fetch the manager again.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager.removeGpsStatusListener(gpsStatusListener);
            locationManager = null;
        }

        if (null != locationListener) {
            // The listener is nulled only after removeUpdates above has used it; unregistering
            // after this line would pass null.
            locationListener = null;
        }
    }

    public static void stopGpsService(Context context) {

        try{
            // Any exception from cancelling the timeout alarm is printed, so stopping the service
            // still goes ahead.
            TimerAlarmManager.getInstance().onCancel(Constant.TimerAlarm.ACTION_GPS_TIMEOUT, Constant.TimerAlarm.REQUEST_CODE_GPS_TIMEOUT);
        }catch (Exception e){
            e.printStackTrace();
        }

        // stopService is called only when ServiceUtil reports the service as running.
        if(ServiceUtil.isServiceRunning(context, GpsService.class.getName())) {
            LogUtils.d("GpsService", "GpsService is runing");
            LogUtils.d("GpsService", "stopGpsService");
            context.stopService(new Intent(context, GpsService.class));
        }
        else{
            LogUtils.d("GpsService", "GpsService is not runing");
        }
    }

    /**
     * 不广播gps到其他地方
     */
    public static void startGpsService(Context context) {

        startGpsService(context, false);
    }

    public static void startGpsService(Context context, boolean isBroadcastToOtherApp) {
        // The timeout alarm is re-armed on every call, even when the service is already running.
        setGpsTimeout();
        if(ServiceUtil.isServiceRunning(context, GpsService.class.getName())) {
            LogUtils.d("GpsService", "GpsService isRuning");
        }
        else{
            LogUtils.d("GpsService", "startGpsService");
            Intent intent = new Intent(context, GpsService.class);
            intent.putExtra("isBroadcastToOtherApp", isBroadcastToOtherApp);
            context.startService(intent);
        }
    }

    public static void startGpsService(Context context, boolean isBroadcastToOtherApp, String progress) {

        // The name is recorded before starting. For example, if callers A and B both start and A
        // stops, "B" remains and the service keeps running.
        addGpsRunningProgress(context, progress);
        startGpsService(context, isBroadcastToOtherApp);
    }

    public static void stopGpsService(Context context, String progress) {

        removeGpsRunningProgress(context, progress);
        // The service stops only when removing this name leaves the list empty.
        if (isGpsRunningProgressNull(context))
            stopGpsService(context);
    }

    public static class LocationCriteria {
        /***
         * 根据条件返回
         */
        public static Criteria createCriteria() {
            // Asks for fine accuracy and low power, with no need for speed, bearing, altitude or
            // cost.
            Criteria result = new Criteria();
            //设置地图精度
            result.setAccuracy(Criteria.ACCURACY_FINE);
            //是否需要速度
            result.setSpeedRequired(false);
            //是否允许话费
            result.setCostAllowed(false);
            //是否需要方位角
            result.setBearingRequired(false);
            //是否需要海拔
            result.setAltitudeRequired(false);
            //设置低耗电
            result.setPowerRequirement(Criteria.POWER_LOW);
            return result;
        }
    }


}
