/*
 * Builds an alert dialog from a layout with a checkbox and reports the user's choice to the
 * hosting activity through an activity-scoped ViewModel. The skip button signals mSyncCallBack,
 * while the OK button opens the battery optimization settings screen instead. Both buttons then
 * save the checkbox state under the preference key, dismiss the dialog and signal mOkCallBack. The
 * activity subscribes through onSyncCallback and onOkCallback on the same ActionCallback it gets
 * from ViewModelProviders for itself.
 */
package com.solroren.sw.corelib.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.module.ActionLiveData;

/**
 * This class displays a dialog that offers to turn off battery saving mode for our application
 */
public class PowerSavingConfigurationDialog extends DialogFragment {
    public static final String TAG_FRAGMENT = "com.solroren.sw.corelib.utils.PowerSavingConfigurationFragment.TAG_FRAGMENT";

    /**
     * Preference key for the checkbox value, written by both buttons.
     */
    public static final String SHARED_PREFERENCE_DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG = "DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG";

    private ActionCallback mActivityCallback;

    /**
     * Holds the two signals; because the dialog fetches it from the activity's ViewModel store,
     * the activity and dialog share one instance, and it survives configuration changes.
     */
    public static class ActionCallback extends ViewModel {
        private final ActionLiveData<Boolean> mSyncCallBack = new ActionLiveData<>();
        private final ActionLiveData<Boolean> mOkCallBack = new ActionLiveData<Boolean>();

        public void onSyncCallback(LifecycleOwner owner, Observer<Boolean> observer) {
            mSyncCallBack.observe(owner, observer);
        }

        public void onOkCallback(LifecycleOwner owner, Observer<Boolean> observer) {
            mOkCallBack.observe(owner, observer);
        }
    }

    @NonNull
    public static PowerSavingConfigurationDialog getInstance() {
        return new PowerSavingConfigurationDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Scoped to requireActivity() rather than this fragment, which is what lets the activity
        // observe the same instance.
        mActivityCallback = ViewModelProviders.of(requireActivity()).get(ActionCallback.class);
        // Inflated without a parent because the AlertDialog hosts the view through setView.
        View view = getLayoutInflater().inflate(R.layout.dialog_power_saving_configuration, null);
        CheckBox checkBox = view.findViewById(R.id.power_saving_dialog_checkbox);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRounded);
        builder.setView(view)
                .setNegativeButton(R.string.label_power_saving_skip, (dialog, which) -> {
                    // Skip sends this signal before saving the preference; the OK button never
                    // sends it.
                    mActivityCallback.mSyncCallBack.doAction(true);
                    SharedPrefsHlpr.putBoolean(SHARED_PREFERENCE_DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG, checkBox.isChecked());
                    dialog.dismiss();
                    mActivityCallback.mOkCallBack.doAction(true);
                })
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    onOk();
                    SharedPrefsHlpr.putBoolean(SHARED_PREFERENCE_DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG, checkBox.isChecked());
                    dialog.dismiss();
                    // Both buttons send this after dismissing, so observers learn the dialog
                    // closed either way.
                    mActivityCallback.mOkCallBack.doAction(true);
                });

        return builder.create();
    }

    private void onOk() {
        // The battery optimization settings action exists only from API 23 (M); on older versions
        // OK just saves and closes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // The activity receives the result in onActivityResult under request code 21043.
        getActivity().startActivityForResult(intent, 21043);
    }


}
