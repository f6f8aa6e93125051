/*
 * Opens a report URL either in a Custom Tab or through a plain VIEW intent. startBiTool first adds
 * a scheme if the URL lacks one. It then asks getCustomTabsPackages for installed browsers that
 * also expose the Custom Tabs service. If there are none, it falls back to ACTION_VIEW; otherwise
 * openCustomTab builds a tab with the brand toolbar color, a visible title, a URL bar that hides,
 * slide exit animations and a back-arrow close icon rendered to a bitmap.
 */
package com.solroren.sw.module.reports.bi_tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.solroren.sw.corelib.R;

import java.util.ArrayList;
import java.util.List;

public class BiToolHelper {

    public void startBiTool(Context context, String url) {
        String fixedUrl = fixUrl(url);

        ArrayList<ResolveInfo> resolveInfos = getCustomTabsPackages(context);
        // The list is only used to choose the launch path; openCustomTab does not pick a package
        // itself.
        if (resolveInfos.isEmpty())
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fixedUrl)));
        else
            openCustomTab(context, fixedUrl);
    }

    // Prepends "http://" when the url has no http(s) scheme
    private String fixUrl(String url) {
        // Lowercasing is used only for the scheme test, and the returned URL keeps its original
        // casing; url must be non-null.
        String lowerUrl = url.toLowerCase();
        String fixedUrl = url;
        if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://"))
            fixedUrl = "http://" + fixedUrl;
        return fixedUrl;
    }

    private void openCustomTab(Context context, String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        int brandColor = context.getResources().getColor(R.color._color_brand);
        CustomTabColorSchemeParams defaultParams = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(brandColor)
                .build();
        builder.setDefaultColorSchemeParams(defaultParams);

        builder.setShowTitle(true);
        builder.setUrlBarHidingEnabled(true);

        // The icon comes from this module's resources, while the color comes from the core
        // library's resources.
        Drawable drawable = ContextCompat.getDrawable(context, com.solroren.sw.module.reports.R.drawable.ic_arrow_back);
        Bitmap bitmap = toBitmap(drawable);
        builder.setCloseButtonIcon(bitmap);

        // These animations play when the tab is closed.
        builder.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        CustomTabsIntent customTabsIntent = builder.build();

        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

    private Bitmap toBitmap(Drawable drawable) {
        // Relies on the drawable having a positive intrinsic size, because createBitmap rejects
        // non-positive dimensions.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // The bounds are copied before drawing and restored afterwards, so the drawable keeps the
        // bounds it had before this call.
        Rect savedBounds = new Rect(drawable.getBounds());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(savedBounds);

        return bitmap;
    }

    public static ArrayList<ResolveInfo> getCustomTabsPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent activityIntent = new Intent()
                .setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null));

        // Get all apps that can handle VIEW intents.
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        ArrayList<ResolveInfo> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            // Restricting the service intent to one package checks each browser separately.
            serviceIntent.setPackage(info.activityInfo.packageName);
            // Check if this package also resolves the Custom Tabs service.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info);
            }
        }
        return packagesSupportingCustomTabs;
    }
}
