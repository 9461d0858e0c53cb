package com.lorleVia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

/**
 * isAppInstalled is static, so it can be called without creating this activity.
 */
public class appinstallDetect extends AppCompatActivity {

    /**
     * Check if the app with {@code packageName} is installed
     *
     * @param context     the application's context
     * @param packageName the app's package name
     * @return {@code true} if the app is installed, otherwise {@code false}
     */


    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            String label = (String) pi.applicationInfo.loadLabel(pm);
            // A package whose label is exactly "Market" is reported as not installed, the same as
            // a missing package.
            if(label!=null && !label.equals("Market")){
                appInstalled = true;
            } else{
                appInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means no package with that name exists on the device.
            appInstalled = false;
        }
        return appInstalled;

    }
}
