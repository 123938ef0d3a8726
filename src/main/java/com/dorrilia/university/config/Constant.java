/*
 * Holds one shared integer request code for matching activity results.
 */
package com.dorrilia.university.config;

public class Constant {


    /**
     * 上传文件
     * webView中input file所对应的的唯一requestCode
     */
    public final static int REQUEST_WEB_IMAGE_CHOOSE = 51;

}
