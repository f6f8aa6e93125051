/*
 * Shows a dialog asking the user to change battery optimization, with a checkbox whose state is
 * stored in shared preferences under SHARED_PREFERENCE_DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG.
 * Results go back through ActionCallback, a ViewModel scoped to the host activity, which the
 * activity observes through onSyncCallback and onOkCallback. Both buttons save the checkbox and
 * then fire the ok event. Skip fires the sync event first. Yes first opens the system battery
 * optimization settings. The activity must register its observers on the same activity-scoped
 * ViewModel to receive these events.
 */
package com.solroren.sw.corelib.utils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.module.ActionLiveData;

public class PowerSavingConfigurationFragment extends DialogFragment {

    /**
     * Built from the class name so the fragment manager tag does not collide with other fragments'
     * tags.
     */
    public static final String TAG_FRAGMENT = PowerSavingConfigurationFragment.class.getName() + ".TAG_FRAGMENT";

    public static final String SHARED_PREFERENCE_DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG = "DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG";
    private ActionCallback mActivityCallback;

    public static PowerSavingConfigurationFragment getInstance() {
        return new PowerSavingConfigurationFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TextView title = new TextView(getActivity());
        title.setTextAppearance(getActivity(), R.style._TextAppearance_Title);
        title.setTextColor(Color.RED);
        title.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        title.setText(R.string.label_power_saving_title);

        // Scoped to the activity, so this dialog and the activity share one ActionCallback
        // instance. Events posted below reach observers the activity registered on it.
        mActivityCallback = ViewModelProviders.of(getActivity()).get(ActionCallback.class);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        final CheckBox dontShowAgain = new CheckBox(getContext());
        dontShowAgain.setText(R.string.msg_dont_show_this_dialog_again);

        builder.setCustomTitle(title)
                .setMessage(R.string.label_power_saving_message)
                .setView(dontShowAgain)
                .setNegativeButton(R.string.label_power_saving_skip, (dialog, which) -> {
                    // Skip posts the sync event before saving the preference, then the ok event
                    // after dismissing. Yes posts only the ok event.
                    mActivityCallback.mSyncCallBack.doAction(true);
                    // The checkbox state is written even when unchecked, so an earlier true is
                    // overwritten with false.
                    SharedPrefsHlpr.putBoolean(SHARED_PREFERENCE_DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG, dontShowAgain.isChecked());
                    dialog.dismiss();
                    mActivityCallback.mOkCallBack.doAction(true);
                })
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
            onOk();
            SharedPrefsHlpr.putBoolean(SHARED_PREFERENCE_DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG, dontShowAgain.isChecked());
            dialog.dismiss();
            mActivityCallback.mOkCallBack.doAction(true);
        });
        return builder.create();
    }

    private void onOk() {
        // The battery optimization settings action exists from API 23, the first level above
        // LOLLIPOP_MR1. On older devices Yes only saves the preference and fires the ok event.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

            Intent batteryOptimization = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            // Started from the activity, so the result with request code 21043 arrives in the
            // activity's onActivityResult, not in this fragment.
            getActivity().
                    startActivityForResult(batteryOptimization,
                    21043);
        }
    }


    /**
     * Holds two event streams. Observers attach through the two public methods, while only the
     * enclosing fragment posts to the private fields.
     */
    public static class ActionCallback extends ViewModel {

        private ActionLiveData<Boolean> mSyncCallBack = new ActionLiveData<>();
        private ActionLiveData<Boolean> mOkCallBack = new ActionLiveData<>();


        public void onSyncCallback(LifecycleOwner owner, Observer<Boolean> observer) {
            mSyncCallBack.observe(owner, observer);
        }

        public void onOkCallback(LifecycleOwner owner, Observer<Boolean> observer) {
            mOkCallBack.observe(owner, observer);
        }
    }
}
