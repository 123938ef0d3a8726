package retrofit2.utils;

import android.app.Activity;

import com.ba.baselibrary.utils.FileUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CommonUtils {
    /**
     * Builds a part map for a multipart upload. Each file key closes the name quote so the part
     * header carries a filename, URL-encoded (UTF-8) because header values must be ASCII.
     * A file whose MIME type lookup throws is logged and skipped. Keys
     * collide in the HashMap: same-named files keep the last one, and text params are put
     * afterwards and win.
     */
    public static Map<String, RequestBody> updateFilesParams(Activity attachActivity, Map<String, String> paramMap, List<File> fileList) {
        Map<String, RequestBody> bodyMultipartBody = new HashMap<>();
        for (File file : fileList) {
            RequestBody requestBody;
            try {
                requestBody = RequestBody.create(MediaType.parse(FileUtils.getMimeType(file.toURI().toURL())), file);
                bodyMultipartBody.put("file\"; filename=\"" + URLEncoder.encode(file.getName(), "UTF-8")
                        , requestBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            bodyMultipartBody.put(entry.getKey(), RequestBody.create(MediaType.parse("text/plain"), entry.getValue()));
        }
        return bodyMultipartBody;
    }

}
