/*
 * Shows a non-cancelable attention dialog about recognition results being processed. Its OK button
 * stays disabled, with a seconds countdown in its label, until the delay runs out, and then it
 * enables and dismisses the dialog. The delay comes from a preference on first creation and from
 * saved state on recreation, so a recreated dialog resumes from the remaining seconds. The
 * countdown starts when the dialog is shown, because the button exists only then, and each tick
 * refreshes the button through updateOkLabel.
 */
package com.solroren.sw.module.questionnaire.image_recognition;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;

public class CalculationDialogFragment extends DialogFragment {
    public static final String TAG_CALCULATION_DIALOG = "TAG_CALCULATION_DIALOG";

    /**
     * Bundle key for the remaining seconds in mDelay.
     */
    public static final String KEY_DELAY = "KEY_DELAY";

    /**
     * Both labels stay empty until onCreateDialog reads them, and remain empty if no context is
     * attached. mLabelOkDelay is a format string that takes the seconds count.
     */
    private String mLabelOkDelay = "";
    private String mLabelOk = "";
    /**
     * Remaining seconds. Ticks decrease it and onFinish sets it to 0.
     */
    private int mDelay;

    private Button mButtonOk;
    /**
     * Non-null while a countdown runs, so a repeated show does not start a second timer.
     */
    private CountDownTimer mTimer;

    public CalculationDialogFragment() {
    }

    public static CalculationDialogFragment newInstance() {
        return new CalculationDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style._AlertDialogThemeRounded);
        // The dialog can only be closed through the OK button once it is enabled.
        setCancelable(false);
        // A saved value takes priority, so recreation does not restart the full delay.
        mDelay = savedInstanceState != null ? savedInstanceState.getInt(KEY_DELAY) : Preferences.getObj().I_DELAY_OF_USER_ACTION.get();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getContext() != null) {
            mLabelOkDelay = getContext().getString(com.solroren.sw.module.questionnaire.R.string.label_ok_time);
            mLabelOk = getContext().getString(com.solroren.sw.module.questionnaire.R.string.label_ok);
        }

        // The positive button starts with no listener. updateOkLabel later sets its click handler
        // directly, and that handler dismisses only once the delay reaches zero.
        final AlertDialog dialog = new AlertDialog.Builder(getContext(), com.solroren.sw.module.questionnaire.R.style._AlertDialogThemeRounded)
                .setTitle(com.solroren.sw.module.questionnaire.R.string.c_msg_attention)
                .setMessage(com.solroren.sw.module.questionnaire.R.string.msg_recognition_results_processing)
                .setPositiveButton(String.format(mLabelOkDelay, mDelay), null)
                .create();

        // The button is fetched on show because AlertDialog creates its buttons only when shown.
        dialog.setOnShowListener(dialogInterface -> {
            mButtonOk = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
            startTimer();
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the seconds not yet counted down.
        outState.putInt(KEY_DELAY, mDelay);
    }

    /**
     * Skipped while the button is not yet available or the fragment has no context. While seconds
     * remain, the button shows the countdown text in the dimmed color and has no click handler.
     */
    private void updateOkLabel() {
        if (mButtonOk != null && getContext() != null) {
            mButtonOk.setText(mDelay > 0 ? String.format(mLabelOkDelay, mDelay) : mLabelOk);
            // Enabled only at exactly zero, which onFinish guarantees.
            mButtonOk.setEnabled(mDelay == 0);
            mButtonOk.setTextColor(ContextCompat.getColor(getContext(), mDelay > 0
                    ? com.solroren.sw.module.questionnaire.R.color._color_black_600
                    : com.solroren.sw.module.questionnaire.R.color.alert_dialog_negative_button));
            mButtonOk.setOnClickListener(mDelay > 0 ? null : o -> dismiss());
        }
    }

    private void startTimer() {
        if (mTimer == null) {
            // The multiplication is done in long; for example, mDelay 5 gives a 5000 ms timer
            // ticking every second.
            mTimer = new CountDownTimer(mDelay * 1000L, 1000) {
                @Override
                public void onTick(long l) {
                    // Each tick shows the current count before decrementing; onFinish then sets
                    // the count to 0 and shows the enabled OK.
                    if (mDelay >= 0) {
                        updateOkLabel();
                        mDelay--;
                    }
                }

                @Override
                public void onFinish() {
                    // Forced to 0 even if some ticks were skipped, so the button always ends up
                    // enabled.
                    mDelay = 0;
                    updateOkLabel();
                    // Cleared so a later startTimer call can create a new timer.
                    mTimer = null;
                }
            }.start();
        }
    }

    public static final String TAG = CalculationDialogFragment.class.getSimpleName();
}
