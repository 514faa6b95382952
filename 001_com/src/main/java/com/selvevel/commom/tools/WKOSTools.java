/*
 * Reports device and app details: the app's version name from the package manager of the
 * application held by the WKTVClient singleton, and the OS release string. It also gives a
 * hardware-decoder check based on the SDK level. getVersion returns "1.0.0" if any step throws.
 */
package com.selvevel.commom.tools;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.selvevel.commom.WKTVClient;

/**
 * 获取设备软硬件的信息
 *
 */
public class WKOSTools {
    
    
    /* 获取应用的版本名 */
    public final static String getVersion() {
        String rtn = "1.0.0";
        PackageManager mPackageManager;
        try {
            mPackageManager = WKTVClient.getInstance().getApplication().getPackageManager();
            PackageInfo packInfo = mPackageManager
                    .getPackageInfo(WKTVClient.getInstance().getApplication().getPackageName(), 0);
            rtn = packInfo.versionName;
        } catch (Exception e) {
        }

        return rtn;
    }

    /* 获取系统的版本号 */
    public final static String getOs() {
        return Build.VERSION.RELEASE;
    }

    
    public static boolean isSupportMediaCodecHardDecoder() {
        // Strictly greater than 16, so API 17 and later return true and API 16 returns false.
        return Build.VERSION.SDK_INT > 16;
    }

}
