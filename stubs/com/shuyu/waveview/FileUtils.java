// Stand-in for the waveview library's FileUtils (com.shuyu.waveview, not served): where the
// recordings go, on external storage.
package com.shuyu.waveview;

import android.os.Environment;

import java.io.File;

public class FileUtils {
    public static String getAppPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "record" + File.separator;
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }
}
