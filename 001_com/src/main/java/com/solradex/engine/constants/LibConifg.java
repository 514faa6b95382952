/*
 * Builds the external-storage directory for engine logs: a fixed LiveEngine folder with a
 * subfolder chosen through setLogDir.
 */
package com.solradex.engine.constants;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class LibConifg {
    public static final String LIB_TAG = "LiveFrameworkBaseLib";
    private static final String LOG_DIRNAME = "LiveEngine";
    private static String logDir;

    public static String getLogDefaultDir() {
        String path = Environment.getExternalStorageDirectory().getPath()+File.separator;
        // When no name was set, or it is null or empty, the subfolder falls back to "1", giving a
        // path ending in LiveEngine/1.
        if (TextUtils.isEmpty(logDir)) {
            path += LOG_DIRNAME + File.separator + "1";
        } else {
            path += LOG_DIRNAME + File.separator + logDir;
        }
        return path;
    }

    public static void setLogDir(String dirName) {
        logDir = dirName;
    }
}
