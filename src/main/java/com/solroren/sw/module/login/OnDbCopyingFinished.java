package com.solroren.sw.module.login;

import android.content.Context;

/** Told by ZipFilesFragment when a database copy (zip) is written. */
public interface OnDbCopyingFinished {
    void copyingFinished(Context context);
}
