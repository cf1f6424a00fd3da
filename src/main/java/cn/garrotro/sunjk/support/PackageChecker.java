/*
 * Reports whether a package with the given name is installed, treating PackageManager's
 * NameNotFoundException as not installed.
 */
package cn.garrotro.sunjk.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageChecker {

    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 request no extra details, since only presence matters.
            packageInfo = packageManager.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

}
