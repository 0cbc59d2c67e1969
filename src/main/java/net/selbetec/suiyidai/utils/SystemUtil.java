/*
 * Reads the Android release string and the installed app's version name.
 */
package net.selbetec.suiyidai.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class SystemUtil {

    /**
     * 系统版本，例如 8.1.0
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 已安装的版本名
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string when the lookup fails, so callers that add a prefix show
            // only that prefix.
            return "";
        }
    }
}
