/*
 * Defines three distinct integer constants, 1 to 3, for telling events apart.
 */
package com.dorrilia.university.config;

public class RxEventFlags {
    public static final int SCAN_BT_DEVICE_SUCCESS = 1;
    public static final int SCAN_BT_DEVICE_FINISH = 2;
    public static final int VERSION_UPDATE_SUCCESS = 3;

}
