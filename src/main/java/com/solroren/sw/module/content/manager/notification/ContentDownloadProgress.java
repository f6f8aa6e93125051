/*
 * Supplies the download-specific title, ticker, item text and icon for the shared progress
 * notification in ContentProgressNotification. The title and ticker each fill a common pattern
 * with a download word.
 */
package com.solroren.sw.module.content.manager.notification;

import android.content.Context;

import com.solroren.sw.module.content.R;

public class ContentDownloadProgress extends ContentProgressNotification {

    public ContentDownloadProgress(Context applicationContext, boolean openDeliveryInfo) {
        super(applicationContext, openDeliveryInfo);
    }

    @Override
    protected CharSequence getNotificationTitle() {
        return String.format(getString(R.string.notification_content_title).toString(),
                getString(R.string.notification_content_download).toString());
    }

    @Override
    protected CharSequence getTicker() {
        return String.format(getString(R.string.notification_content_ticker).toString(),
                getString(R.string.notification_content_downloading).toString());
    }

    @Override
    protected CharSequence getProgressLoadingItemsTitle(String fileName, int current, int count) {
        return String.format(getString(R.string.notification_content_progress_items_downloading).toString(),
                current, count, fileName);
    }

    @Override
    protected int getSmallIcoRes() {
        // The base constructor sets this system icon as the small icon.
        return android.R.drawable.stat_sys_download;
    }
}
