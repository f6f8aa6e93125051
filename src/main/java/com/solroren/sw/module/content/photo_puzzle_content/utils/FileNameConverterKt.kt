/*
 * Extension that deletes a content Uri through a ContentResolver, logs whether exactly one row was
 * removed, and notifies observers; a SecurityException is caught and dropped.
 */
@file:JvmName("FileNameConverterKt")

package com.solroren.sw.module.content.photo_puzzle_content.utils

import android.content.ContentResolver
import android.net.Uri
import android.util.Log

fun Uri.deletePhoto(
    contentResolver: ContentResolver,
    recoverableSecurity: () -> Unit = { }
) {
    try {
        //deleting file
        val deleted = contentResolver.delete(this, null, null)

        if (deleted == 1) {
            Log.i("Uri.deletePhoto", "file Deleted :" + this.path)
        } else {
            Log.i("Uri.deletePhoto", "file not Deleted :" + this.path)
        }
        // Observers are notified even when nothing was deleted.
        contentResolver.notifyChange(this, null)
    } catch (securityException: SecurityException) {
        // deletion not permitted, ignored
    }
}
