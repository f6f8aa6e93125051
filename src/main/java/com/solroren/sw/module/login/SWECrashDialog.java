package com.solroren.sw.module.login;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.module.login.db.DbUnfinishedData;

/** Shown on the login screen after a crash: names the work the active database left unfinished. */
public class SWECrashDialog extends AlertDialog {
    public SWECrashDialog(Context context) {
        super(context);
        setMessage(DbUnfinishedData.getCrashMassage(context));
        setButton(BUTTON_POSITIVE, context.getString(R.string.label_ok), (dialog, which) -> dismiss());
    }
}
