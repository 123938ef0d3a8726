/*
 * Shared paging and status constants, plus lookups that map an id to its index in a parallel array
 * and from there to the matching text.
 */
package com.ba.baselibrary.conf;

/**
 * 基本数据常量类
 */
public class Constant {
    public static int GETDATA_OK=0;
    public static int GETDATA_ERROR=-1;
    public static final int PAGESIZE =20;


    /**
     * Scans every entry without stopping, so with duplicate ids the last match wins: id "b" in
     * {"b","a","b"} gives 2, and an id that is not present gives -1.
     */
    public static int getPositionInTable(String id, String[] ids){
        int position=-1;
        for(int i=0; i<ids.length; i++){
            if(id.equals(ids[i])) //遍历是否找到了Name和id下来列表里一样的选项
            {
                position = i;
            }
        }
        return position;
    }


    public static String getTextById(String id, String[] ids, String[] texts){
        int pos=getPositionInTable(id, ids);
        if(pos>=0){
            return texts[pos];
        }else{
            return "";
        }
    }



    public class TimerAlarm {
        /** GPS定位时间超时alarmID*/
        public static final int REQUEST_CODE_GPS_TIMEOUT=100;
        public static final String ACTION_GPS_TIMEOUT = "ACTION_gps_timeout";
        /** GPS清理缓存上次记录progresses*/
        public static final int REQUEST_CODE_GPS_CLEAR_PROGRESSES=101;
        public static final String ACTION_GPS_CLEAR_PROGRESSES="ACTION_gps_clear_proresses";
    }
}
