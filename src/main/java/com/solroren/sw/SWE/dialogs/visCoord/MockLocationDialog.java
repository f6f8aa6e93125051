/*
 * Shows a warning that cannot be cancelled when mock locations are enabled on the device while GPS
 * is in use and mock locations are not allowed by the app's preferences. Yes opens the system
 * developer settings, and No cancels the dialog and calls onDismiss on the target fragment through
 * OnDismissMockLocation. The static helpers find the one instance by DIALOG_TAG in the activity's
 * fragment manager to show, replace, retarget or remove it. Each time the fragment resumes, it
 * checks the device state again and either hides itself and calls onMockDisabled, or shows itself
 * again.
 */
package com.solroren.sw.SWE.dialogs.visCoord;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.corelib.gps.PreciselyLocationService;

public class MockLocationDialog extends DialogFragment {
    /**
     * Every helper finds the dialog by this tag, so at most one instance is expected in the
     * activity's fragment manager.
     */
    public static final String DIALOG_TAG = "MockLocationDialog";

    /**
     * Shows a new dialog only when none is present, and sets no target fragment, so the No button
     * and the mock-disabled check have nobody to call back.
     */
    public static void showDialog(FragmentActivity ctx) {
        MockLocationDialog dialog = (MockLocationDialog) ctx.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog == null) {
            dialog = new MockLocationDialog();
            dialog.show(ctx.getSupportFragmentManager(), DIALOG_TAG);
        }
    }

    /**
     * Any existing instance is removed and a fresh one is shown with ctx as target (request code
     * 1), so callbacks go to the fragment that asked most recently.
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
     * Points an existing dialog at a new fragment, for example one that was recreated; does
     * nothing when no dialog is shown.
     */
    public static void updateListener(Fragment ctx) {
        MockLocationDialog dialog = (MockLocationDialog) ctx.getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null)
            dialog.setTargetFragment(ctx, 1);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The buttons get null listeners here and real ones in onShow, because a listener set on
        // the Button itself replaces AlertDialog's default click handling, which would dismiss the
        // dialog.
        AlertDialog mockLocEnabled =
                new AlertDialog.Builder(getActivity(), R.style._AlertDialogTheme)
                        .setTitle(R.string.label_disable_mock_location_warning)
                        .setMessage(R.string.label_disable_mock_location_message)
                        .setPositiveButton(R.string.label_yes, null)
                        .setNegativeButton(R.string.label_no, null)
                        .setCancelable(false)
                        .create();
        // Touching outside and pressing back are both blocked, so only the two buttons can close
        // or act on the dialog.
        mockLocEnabled.setCanceledOnTouchOutside(false);
        mockLocEnabled.setCancelable(false);
        // getButton only returns the buttons once the dialog has been shown, so the click
        // listeners are attached here.
        mockLocEnabled.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog d = (AlertDialog) dialog;
                d.setCancelable(false);
                (d.getButton(AlertDialog.BUTTON_POSITIVE)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog stays open; when the user returns from settings, onResume
                        // checks the mock state again.
                        Intent devSettings = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        getActivity().startActivity(devSettings);
                    }
                });
                (d.getButton(AlertDialog.BUTTON_NEGATIVE)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After cancelling, the target is notified; a target that does not
                        // implement the interface (ClassCastException) is silently skipped.
                        getDialog().cancel();
                        if (getTargetFragment() != null) {
                            try {
                                ((OnDismissMockLocation) getTargetFragment()).onDismiss();
                            } catch (ClassCastException | NullPointerException ignored) {
                            }
                        }
                    }
                });
            }
        });
        return mockLocEnabled;
    }

    /**
     * Builds the same dialog for callers outside a DialogFragment; the caller's onShowListener
     * must wire the buttons, otherwise both buttons just dismiss it.
     */
    public static AlertDialog generateAlertDialog(FragmentActivity ctx, DialogInterface.OnShowListener onShowListener) {
        AlertDialog mockLocEnabled =
                new AlertDialog.Builder(ctx, R.style._AlertDialogTheme)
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
        // Example: GPS on, mock not allowed, mock enabled leads to show(); GPS on with mock
        // allowed leads to hide(); GPS off changes nothing.
        if (Preferences.getObj().getUseGPS())
            if (!Preferences.getObj().getUseMockLocation()) {
                if (!PreciselyLocationService.isMockEnabled(getActivity())) {
                    // hide() keeps the fragment and its dialog, so a later resume can show it
                    // again without recreating it.
                    if (getDialog().isShowing())
                        getDialog().hide();
                    // The NullPointerException covers a dialog with no target fragment, such as
                    // one opened by showDialog.
                    try {
                        ((OnDismissMockLocation) getTargetFragment()).onMockDisabled();
                    } catch (ClassCastException | NullPointerException ignored) {
                    }
                } else {
                    getDialog().show();
                }
            } else {
                if (getDialog().isShowing())
                    getDialog().hide();
            }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Returns false only when GPS is used, mock is not allowed and the device reports mock
     * enabled; for example, GPS on, not allowed, enabled gives !(true) = false.
     */
    public static boolean canStartVisit(FragmentActivity ctx) {
        return !(Preferences.getObj().getUseGPS() && !Preferences.getObj().getUseMockLocation() && PreciselyLocationService.isMockEnabled(ctx));
    }

    /**
     * The remove transaction is committed with commit(), so it runs asynchronously rather than
     * immediately.
     */
    public static void removeDialog(FragmentActivity ctx) {
        MockLocationDialog dialog = (MockLocationDialog) ctx.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null)
            ctx.getSupportFragmentManager().beginTransaction().remove(dialog).commit();
    }

    /**
     * When a visit is blocked, the fragment variant also shows the warning with the calling
     * fragment as the target.
     */
    public static boolean canStartVisit(Fragment ctx) {
        boolean status = canStartVisit(ctx.getActivity());
        if (!status)
            replaceDialog(ctx);
        return status;
    }

    /**
     * Target fragments implement this interface: onDismiss when the user presses No,
     * onMockDisabled when a resume finds mock turned off.
     */
    public interface OnDismissMockLocation {
        void onDismiss();

        void onMockDisabled();
    }
}
