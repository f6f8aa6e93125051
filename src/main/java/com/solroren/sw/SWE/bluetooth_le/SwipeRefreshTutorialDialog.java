package com.solroren.sw.SWE.bluetooth_le;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.databinding.BleSwipeRefreshTutorialDialogBinding;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

/**
 * Shows how to rescan for beacons (pull down the list). "Don't show again" switches it off for the
 * scan screens through the shared preference they check before showing it.
 */
public class SwipeRefreshTutorialDialog extends DialogFragment {
    public static final String SHARED_PREF_SHOW_TUTORIAL_DIALOG_TAG = "SwipeRefreshTutorialDialog.SHARED_PREF_SHOW_TUTORIAL_DIALOG_TAG";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BleSwipeRefreshTutorialDialogBinding binding = BleSwipeRefreshTutorialDialogBinding.inflate(inflater, container, false);
        binding.swipeRefreshTutorialFrgOkButton.setOnClickListener(v -> {
            if (binding.swipeRefreshTutorialFrgNotShowMore.isChecked())
                SharedPrefsHlpr.putBoolean(SHARED_PREF_SHOW_TUTORIAL_DIALOG_TAG, false);
            dismiss();
        });
        return binding.getRoot();
    }
}
