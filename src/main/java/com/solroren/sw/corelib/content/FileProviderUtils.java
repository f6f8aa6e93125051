/*
 * Builds view intents and content URIs for local files through a FileProvider whose authority is
 * the application package name plus ".provider". The short intent overload supplies the new-task
 * and clear-top flags, and every intent gets read-URI permission on top of the caller's flags.
 */
package com.solroren.sw.corelib.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;

public class FileProviderUtils extends FileProvider {

    public static Intent getFileProviderIntent(@NonNull Context context, File file, String mimeType) {
        return getFileProviderIntent(context,
                file,
                mimeType,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static Intent getFileProviderIntent(Context context, File file, String mimeType, int flags) {
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags overwrites every flag, so it must run before the addFlags call below, or the
        // read grant would be lost.
        intent.setFlags(flags);
        uri = getFileProviderUri(context, file);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Uri getFileProviderUri(@NonNull Context context, @NonNull File file) {
        // For package p the authority is "p.provider"; getUriForFile throws
        // IllegalArgumentException when the file lies outside the provider's configured paths.
        return FileProvider.getUriForFile(context,
                context.getApplicationContext().
                        getPackageName() + ".provider",
                file);
    }

    public static Uri getFileProviderUri(@NonNull Context context, @NonNull String path) {
        return getFileProviderUri(context, new File(path));
    }
}
