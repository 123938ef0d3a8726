package com.ba.baselibrary.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class FileUtils {

    /**
     * The MIME type that the file name's extension stands for; throws when it stands for none.
     */
    public static String getMimeType(URL url) throws IOException {
        String type = URLConnection.getFileNameMap().getContentTypeFor(url.getPath());
        if (type == null) {
            throw new IOException("unknown MIME type: " + url);
        }
        return type;
    }

    /**
     * Makes the folder when it is missing and returns its path.
     */
    public static String getFileFolderPathEnsureExist(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
