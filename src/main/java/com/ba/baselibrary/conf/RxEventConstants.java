/*
 * Integer event codes for GPS refresh and for closing all activities.
 */
package com.ba.baselibrary.conf;

public class RxEventConstants {
    /** 定时更新一次GPS**/
    public static final int WHAT_REFRESH_GPS=100;
    /** 通过控制传入帧速来实现更新GPS**/
    public static final int WHAT_REFRESH_GPS_BY_FRAME =101;
    /** 结束所有Activity***/
    public static final int WHAT_FINISH_ALL_ACTIVITY =102;
}
