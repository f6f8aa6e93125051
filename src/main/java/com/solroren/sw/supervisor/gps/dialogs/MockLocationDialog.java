/*
 * Warns that mock locations are on and offers to open developer settings, blocking visit start
 * until they are turned off. Static helpers locate the single instance by DIALOG_TAG in the
 * activity's fragment manager to show, replace, re-target or remove it. The target fragment, set
 * with request code 1, is told through OnDismissMockLocation when the user declines or when
 * onResume finds mock locations off. canStartVisit combines the GPS and mock-location preferences
 * with the device check, and its fragment overload also shows the dialog when the answer is no.
 */
package com.solroren.sw.supervisor.gps.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.gps.PreciselyLocationService;

public class MockLocationDialog extends DialogFragment {

    public static final String DIALOG_TAG = "MockLocationDialog";

    /**
     * Creates and shows a dialog only when none is registered under DIALOG_TAG, so repeated calls
     * don't stack copies. No target fragment is set here, so no callback reaches a fragment.
     */
    public static void showDialog(FragmentActivity ctx) {
        MockLocationDialog dialog = (MockLocationDialog) ctx.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog == null) {
            dialog = new MockLocationDialog();
            dialog.show(ctx.getSupportFragmentManager(), DIALOG_TAG);
        }
    }

    /**
     * Always ends with a fresh dialog targeting ctx. An existing one is removed first, so a target
     * left over from an earlier fragment instance is dropped.
     */
    public static void replaceDialog(Fragment ctx) {
        MockLocationDialog dialog = (MockLocationDialog) ctx.getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog == null) {
            dialog = new MockLocationDialog();
            dialog.setTargetFragment(ctx, 1);
        } else {
            ctx.getActivity().getSupportFragmentManager().beginTransaction().remove(dialog).commit();
            dialog = new MockLocationDialog();
            dialog.setTargetFragment(ctx, 1);
        }
        dialog.show(ctx.getActivity().getSupportFragmentManager(), DIALOG_TAG);
    }

    /**
     * Re-points an already registered dialog at ctx, for example after that fragment is recreated.
     * Does nothing when no dialog is present.
     */
    public static void updateListener(Fragment ctx) {
        MockLocationDialog dialog = (MockLocationDialog) ctx.getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null) {
            dialog.setTargetFragment(ctx, 1);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The buttons get null listeners here and real ones in onShow, because a click listener
        // set directly on the button replaces the default dismiss-on-click, which keeps the dialog
        // open.
        final AlertDialog mockLocEnabled = new AlertDialog
                .Builder(getActivity(), R.style._AlertDialogTheme)
                .setTitle(R.string.label_disable_mock_location_warning)
                .setMessage(R.string.label_disable_mock_location_message)
                .setPositiveButton(R.string.label_yes, null)
                .setNegativeButton(R.string.label_no, null)
                .setCancelable(false)
                .create();
        mockLocEnabled.setCanceledOnTouchOutside(false);
        mockLocEnabled.setCancelable(false);

        mockLocEnabled.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog d = (AlertDialog) dialog;
                d.setCancelable(false);

                // Yes opens developer settings without closing the dialog. When the user comes
                // back, onResume checks again and hides the dialog if mock locations are now off.
                Button buttonPositive = d.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent devSettings = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        getActivity().startActivity(devSettings);
                    }
                });

                Button buttonNegative = d.getButton(AlertDialog.BUTTON_NEGATIVE);
                buttonNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No cancels the dialog and notifies the target. A target that doesn't
                        // implement OnDismissMockLocation is silently skipped by the catch.
                        getDialog().cancel();
                        if (getTargetFragment() != null) {
                            try {
                                ((OnDismissMockLocation)getTargetFragment()).onDismiss();
                            } catch (ClassCastException | NullPointerException ignored) {}
                        }
                    }
                });
            }
        });
        return mockLocEnabled;
    }

    /**
     * Builds the same non-cancelable warning without a fragment. The buttons have no actions of
     * their own, so the caller's onShow listener must attach them.
     */
    public static AlertDialog generateAlertDialog(FragmentActivity ctx, DialogInterface.OnShowListener onShowListener) {
        final AlertDialog mockLocEnabled = new AlertDialog
                .Builder(ctx, R.style._AlertDialogTheme)
                .setTitle(R.string.label_disable_mock_location_warning)
                .setMessage(R.string.label_disable_mock_location_message)
                .setPositiveButton(R.string.label_yes, null)
                .setNegativeButton(R.string.label_no, null)
                .setCancelable(false)
                .create();
        mockLocEnabled.setCanceledOnTouchOutside(false);
        mockLocEnabled.setCancelable(false);

        mockLocEnabled.setOnShowListener(onShowListener);

        return mockLocEnabled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only when GPS is in use. If preferences forbid mock locations, it hides the dialog
        // and reports onMockDisabled once the device has them off, or shows it again otherwise. If
        // mock locations are allowed, it just hides the dialog. hide() keeps the fragment
        // registered, so findFragmentByTag still finds it.
        if (Preferences.getObj().getUseGPS()) {
            if (!Preferences.getObj().getUseMockLocation()) {
                if (!PreciselyLocationService.isMockEnabled(getActivity())) {
                    if (getDialog().isShowing()) {
                        getDialog().hide();
                    }
                    try {
                        ((OnDismissMockLocation) getTargetFragment()).onMockDisabled();
                    }catch (ClassCastException | NullPointerException ignored) {}
                } else {
                    getDialog().show();
                }
            } else {
                if (this.getDialog().isShowing()) {
                    this.getDialog().hide();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * True when GPS use is off, or mock locations are allowed by preferences, or the device has
     * them off. Short-circuiting means the device is queried only when neither preference settles
     * it. Example: GPS on, mock not allowed, device mock on gives false.
     */
    public static boolean canStartVisit(FragmentActivity ctx) {
        //Skip location check if GPS is switched OFF
        boolean status = !(Preferences.getObj().getUseGPS()) ||
                Preferences.getObj().getUseMockLocation() ||
                !(PreciselyLocationService.isMockEnabled(ctx));
        return status;
    }

    /**
     * Removes the dialog through a committed transaction. Does nothing when none is registered.
     */
    public static void removeDialog(FragmentActivity ctx) {
        MockLocationDialog dialog = (MockLocationDialog) ctx.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null) {
            ctx.getSupportFragmentManager().beginTransaction().remove(dialog).commit();
        }
    }

    /**
     * Same check, but a false result also shows a fresh dialog targeting ctx, so ctx receives the
     * callbacks.
     */
    public static boolean canStartVisit(Fragment ctx) {
        boolean status = canStartVisit(ctx.getActivity());
        if (!status) {
            replaceDialog(ctx);
        }
        return status;
    }

    /**
     * onMockDisabled comes from onResume once mock locations are off, and onDismiss comes from the
     * No button.
     */
    public interface OnDismissMockLocation {
        void onMockDisabled();
        void onDismiss();
    }
}
