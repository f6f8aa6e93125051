/*
 * Builds a warning dialog about background restrictions with a red custom title, a message and a
 * don't-show-again checkbox. Either button writes the checkbox state to shared preferences under
 * the key below and then dismisses. The OK button first opens the system application settings
 * screen.
 */
package com.solroren.sw.corelib.utils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;

public class BackgroundRestrictionsFragment extends DialogFragment {

    public static final String TAG_FRAGMENT = "com.solroren.sw.corelib.utils.BackgroundRestrictionsFragment.TAG_FRAGMENT";
    /**
     * Preference key for the don't-show-again choice; both buttons overwrite it, so leaving the
     * box unchecked stores false.
     */
    public static final String SHARED_PREFERENCE_DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG = "DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG";

    /**
     * Returns a new instance on every call; dialogs share no state.
     */
    public static BackgroundRestrictionsFragment getInstance() {
        return new BackgroundRestrictionsFragment();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The title is a hand-built TextView so it can carry the title text style, the base
        // padding on all four sides and a red colour.
        TextView title = new TextView(getActivity());
        title.setTextAppearance(getActivity(), R.style._TextAppearance_Title);
        int padding_LR = getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
        int padding_TB = getResources().getDimensionPixelSize(R.dimen._base_padding_tb);
        title.setPadding(padding_LR, padding_TB, padding_LR, padding_TB);
        title.setTextColor(Color.RED);
        title.setText(R.string.label_background_restrictions_title);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRounded);
        // The checkbox is the dialog's content view; the button handlers read it when clicked, so
        // they store its state at click time.
        CheckBox checkBoxDoNotShowAgain = new CheckBox(getContext());
        checkBoxDoNotShowAgain.setText(R.string.msg_dont_show_this_dialog_again);
        return builder
                .setCustomTitle(title)
                .setMessage(R.string.label_background_restrictions_message)
                .setView(checkBoxDoNotShowAgain)
                .setNegativeButton(R.string.label_power_saving_skip, (dialog, which) -> {
                    SharedPrefsHlpr.putBoolean(SHARED_PREFERENCE_DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG,
                            checkBoxDoNotShowAgain.isChecked());
                    dialog.dismiss();
                })
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    // The settings screen is launched through the host activity with a fixed
                    // request code, so any result is delivered to that activity.
                    getActivity()
                            .startActivityForResult(new Intent(Settings.ACTION_APPLICATION_SETTINGS),
                                    21044);
                    SharedPrefsHlpr.putBoolean(SHARED_PREFERENCE_DONT_SHOW_BACKGROUND_RESTRICTIONS_DIALOG,
                            checkBoxDoNotShowAgain.isChecked());
                    dialog.dismiss();
                })
                .create();
    }
}
