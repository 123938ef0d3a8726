/*
 * Holds one preference key whose value is its own constant name.
 */
package com.dorrilia.university.config;

public class SharePreFlags {
    public static final String FLAG_SCAN_UNIT_URL = "FLAG_SCAN_UNIT_URL";

}
