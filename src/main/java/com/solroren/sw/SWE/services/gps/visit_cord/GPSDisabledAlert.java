package com.solroren.sw.SWE.services.gps.visit_cord;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.visit_pref.GPSInitVisitHelper;

/**
 * Asks to turn location on: Yes opens the location settings. Either answer then lets the helper
 * (if any) carry on starting the visit. The helper is not kept across recreation; the owner sets
 * it again.
 */
public class GPSDisabledAlert extends DialogFragment {

    private GPSInitVisitHelper mHelper;

    public void setGPSInitVisitHelper(GPSInitVisitHelper helper) {
        mHelper = helper;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogTheme)
                .setTitle(R.string.label_location_service_disabled_title)
                .setMessage(R.string.label_location_service_disabled_message)
                .setPositiveButton(R.string.label_yes, (dialog, which) -> {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    resume();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> resume())
                .setCancelable(false)
                .create();
    }

    private void resume() {
        if (mHelper != null)
            mHelper.initVisit();
    }
}
