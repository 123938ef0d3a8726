/*
 * Turns location broadcasts that carry a fixed action string into one RxBus event. The payload
 * packs the extras as text, and any missing extra reads as 0.
 */
package com.ba.baselibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ba.baselibrary.conf.RxEventConstants;
import com.ba.baselibrary.utils.rxbus.RxBus;
import com.ba.baselibrary.utils.rxbus.RxEvent;

public class GpsLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.ba.hhz.GpsBroadcast")) {
            double longitude = intent.getDoubleExtra("longitude", 0);// 经度
            double latitude = intent.getDoubleExtra("latitude", 0);// 纬度
            long gpsTime = intent.getLongExtra("gpsTime", 0);// 时间
            float gpsSpeed = intent.getFloatExtra("gpsSpeed", 0);// 速度

            // The values are joined with commas in a fixed order; longitude 120.5, latitude 30.25,
            // time 1000 and speed 2.5 give "120.5,30.25,1000,2.5".
            RxBus.getDefault().post(new RxEvent(RxEventConstants.WHAT_REFRESH_GPS_BY_FRAME, "", longitude + "," + latitude + "," + gpsTime + "," + gpsSpeed));
        }

    }

}
