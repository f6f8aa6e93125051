/*
 * Builds three display strings (the app's version name, the Android release, and the device maker
 * with its model) and stores them with one DbMobileModuleUser.setMerchDeviceInfo call. If the
 * package manager cannot find this app's own package, the error is logged and nothing is stored.
 */
package com.solroren.sw.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.solroren.sw.SWE.db.units.DbMobileModuleUser;

public class DeviceInfoHelper
{
    private static final String TAG = DeviceInfoHelper.class.getSimpleName();

    public static void updateDeviceInfo(Context ctx)
    {
        try
        {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

            String mobileVersion = "SWE version: " + packageInfo.versionName;
            String devOsVersion = "Android " + Build.VERSION.RELEASE;
            String devModelName = Build.MANUFACTURER + " " + Build.MODEL;

            DbMobileModuleUser.setMerchDeviceInfo(mobileVersion, devOsVersion, devModelName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(TAG, e.getMessage());
        }
    }

}
