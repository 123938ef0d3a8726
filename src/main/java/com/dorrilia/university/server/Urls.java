package com.dorrilia.university.server;

import android.os.Environment;

public class Urls {



    /**
     * The trailing slash is needed because Retrofit resolves relative paths such as
     * "common/getUnitReqPath" against this base.
     */
    public static final String SERVER_URL = "http://campus.example/edumanage/";


    /**
     * 文件所存放的路径
     */
    public static final String FilePath = Environment.getExternalStorageDirectory() + "/university";

}
