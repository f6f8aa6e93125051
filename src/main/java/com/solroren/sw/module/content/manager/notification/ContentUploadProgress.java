/*
 * Supplies the upload-specific title, ticker, item text and icon for the shared progress
 * notification in ContentProgressNotification. It mirrors the download subclass with upload words.
 */
package com.solroren.sw.module.content.manager.notification;

import android.content.Context;

import com.solroren.sw.module.content.R;

public class ContentUploadProgress extends ContentProgressNotification {

    public ContentUploadProgress(Context applicationContext, boolean openDeliveryInfo) {
        super(applicationContext, openDeliveryInfo);
    }

    @Override
    protected CharSequence getNotificationTitle() {
        return String.format(getString(R.string.notification_content_title).toString(),
                getString(R.string.notification_content_upload).toString());
    }

    @Override
    protected CharSequence getTicker() {
        return String.format(getString(R.string.notification_content_ticker).toString(),
                getString(R.string.notification_content_uploading).toString());
    }

    @Override
    protected CharSequence getProgressLoadingItemsTitle(String fileName, int current, int count) {
        // The arguments go to the pattern in the order current, count, fileName, and the
        // resource's placeholders must match.
        return String.format(getString(R.string.notification_content_progress_items_uploading).toString(),
                current, count, fileName);
    }

    @Override
    protected int getSmallIcoRes() {
        // Because the builder is shared, creating an upload instance swaps this icon onto a
        // download notification that is still showing.
        return android.R.drawable.stat_sys_upload;
    }
}
