/*
 * Opens the Telegram app, or its store page through the market scheme, or the web store page when
 * nothing handles that scheme.
 */
package com.solroren.sw.SWE.telegram;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The Telegram tile and menu item: opens the Telegram app, or its store page when it is not
 * installed.
 */
public class TelegramHelper {
    private static final String TELEGRAM_PACKAGE = "org.telegram.messenger";

    public void launchTelegram(Context context) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(TELEGRAM_PACKAGE);
        if (intent == null)
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TELEGRAM_PACKAGE));
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + TELEGRAM_PACKAGE))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
