/*
 * Warns the user to turn off mock locations, either as a DialogFragment or as a plain AlertDialog,
 * and picks the wording from the module mode, whether the visit is starting or ending, and the
 * coordinate-enforcement preferences. The static helpers keep a single instance under DIALOG_TAG:
 * they replace it with a fresh one, remove it, or point it at a new target fragment. While the
 * fragment is alive it registers itself with CoordinatesService as a mock-location callback. Each
 * report unregisters it and then either hides the dialog and tells the target fragment, or shows
 * the dialog again. Static checks also decide whether a visit may start and count a visit's GPS
 * rows that are flagged as fake.
 */
package com.solroren.sw.corelib.compat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class MockLocationDialog extends DialogFragment implements GeofenceHelper.MockLocationCallback {

    /**
     * Bundle key under which mIsStartVisit is saved and restored when the fragment is recreated.
     */
    public static final String BUNDLE_IS_START_VISIT = "BUNDLE_IS_START_VISIT";

    /**
     * Tag that every static helper uses to find, replace or remove the single instance.
     */
    public static final String DIALOG_TAG = "MockLocationDialog";
    /**
     * True for the start-of-visit variant and false for end-of-visit. replaceDialog sets it
     * directly rather than through arguments, so it survives recreation only through
     * onSaveInstanceState.
     */
    private boolean mIsStartVisit = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restores the variant after recreation, because a rebuilt fragment loses the value that
        // replaceDialog set on the field.
        if (savedInstanceState != null) {
            mIsStartVisit = savedInstanceState.getBoolean(BUNDLE_IS_START_VISIT);
        }
        // Registers here in every case, whereas onResume registers again only when GPS use is on.
        CoordinatesService.apply(c -> c.registerMockLocationCallback(this));
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_disable_mock_location_warning)
                .setMessage(getDialogMessage(mIsStartVisit))
                .setPositiveButton(R.string.label_yes, (dialog1, which) -> {
                    dialog1.cancel();
                    Fragment targetFragment = getTargetFragment();
                    // A target fragment is notified for both variants.
                    if (targetFragment instanceof OnDismissMockLocation) {
                        ((OnDismissMockLocation) targetFragment).onDismiss();
                    }
                    FragmentActivity activity = getActivity();
                    // The host activity is notified only for the end-of-visit variant, so an
                    // activity that shows a start-visit dialog gets no onDismiss.
                    if (!mIsStartVisit && activity instanceof OnDismissMockLocation) {
                        ((OnDismissMockLocation) activity).onDismiss();
                    }
                })
                .setNegativeButton(R.string.label_no, (dialog1, which) -> dialog1.cancel())
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // The built dialog always has a negative button, so it is hidden after show whenever
        // hasNegativeButton is false, which is always the case for a start visit.
        dialog.setOnShowListener(dialogInterface -> {
            AlertDialog dlg = (AlertDialog) dialogInterface;
            if (!hasNegativeButton(mIsStartVisit)) {
                dlg.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
            }
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_IS_START_VISIT, mIsStartVisit);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a standalone AlertDialog with the same message but no fragment and no location
     * callback. Both buttons have null listeners, so any extra behaviour must come from the
     * caller's onShowListener.
     */
    public static AlertDialog generateAlertDialog(FragmentActivity fragmentActivity, boolean isStartVisit,
                                                  DialogInterface.OnShowListener onShowListener) {

        final AlertDialog.Builder alertDialog;

        alertDialog = new AlertDialog.Builder(fragmentActivity, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(getDialogMessage(isStartVisit))
                .setPositiveButton(R.string.label_ok, null);

        // Here the Cancel button is left out entirely instead of being hidden after show.
        if (hasNegativeButton(isStartVisit)) {
            alertDialog.setNegativeButton(R.string.label_cancel, null);
        }
        final AlertDialog dialog = alertDialog
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnShowListener(onShowListener);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering again is needed because each mock-location report unregisters the callback.
        // With GPS off, no further reports arrive after the first one.
        if (UserPrefs.getObj().USE_GPS.get()) {
            CoordinatesService.apply(c -> c.registerMockLocationCallback(this));
        }
    }

    @Override
    public void onDestroy() {
        // Balances the registrations made in onCreateDialog and onResume, so the service does not
        // keep a reference to a destroyed fragment.
        CoordinatesService.apply(c -> c.unregisterMockLocationCallback(this));
        super.onDestroy();
    }

    @Override
    public void isMockLocationEnabled(GeofenceHelper geofenceHelper, boolean isEnabled) {
        // Unregisters first, so each registration yields at most one report.
        CoordinatesService.apply(c -> c.unregisterMockLocationCallback(this));
        if (!isEnabled) {
            // hide keeps the fragment added under DIALOG_TAG, so a later report can show it again,
            // and removeDialog or replaceDialog is still needed to drop it.
            if (getDialog().isShowing())
                getDialog().hide();

            Fragment targetFragment = getTargetFragment();
            if (targetFragment instanceof OnDismissMockLocation) {
                ((OnDismissMockLocation) targetFragment).onMockDisabled();
            }
        } else {
            // Mock locations are still on, so a dialog hidden by an earlier report becomes visible
            // again.
            getDialog().show();
        }
    }

    /**
     * For a start visit, Supervisor maps 0 to discard and 1 or 2 to cant_continue, while
     * SalesWorks maps 0 or 2 to discard and 1 to cant_continue. For an end visit, both modes map 1
     * to cant_save and 0 or 2 to the plain message. Any other mode or value falls through to the
     * plain message. For example, a start visit with value 2 gives cant_continue under Supervisor
     * but discard under SalesWorks.
     */
    private static int getDialogMessage(boolean isStartVisit) {

        int startValue = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get();
        int endValue = UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get();

        MobileModuleMode mode = Preferences.getObj().getMMMode();

        if (mode == MobileModuleMode.Supervisor) {
            if (isStartVisit) {
                if (startValue == 0) {
                    return R.string.label_disable_mock_location_message_discard;
                } else if (startValue == 1) {
                    return R.string.label_disable_mock_location_message_cant_continue;
                } else if (startValue == 2) {
                    return R.string.label_disable_mock_location_message_cant_continue;
                }
            } else {
                if (endValue == 0) {
                    return R.string.label_disable_mock_location_message;
                } else if (endValue == 1) {
                    return R.string.label_disable_mock_location_message_cant_save;
                } else if (endValue == 2) {
                    return R.string.label_disable_mock_location_message;
                }
            }
        } else if (mode == MobileModuleMode.SalesWorks) {
            if (isStartVisit) {
                if (startValue == 0) {
                    return R.string.label_disable_mock_location_message_discard;
                } else if (startValue == 1) {
                    return R.string.label_disable_mock_location_message_cant_continue;
                } else if (startValue == 2) {
                    return R.string.label_disable_mock_location_message_discard;
                }
            } else {
                if (endValue == 0) {
                    return R.string.label_disable_mock_location_message;
                } else if (endValue == 1) {
                    return R.string.label_disable_mock_location_message_cant_save;
                } else if (endValue == 2) {
                    return R.string.label_disable_mock_location_message;
                }
            }
        }
        return R.string.label_disable_mock_location_message;
    }

    /**
     * Cancel is offered only for an end visit and only when the end enforcement value is not 1.
     * For example, an end visit with 0 or 2 gives true, and a start visit always gives false.
     */
    private static boolean hasNegativeButton(boolean isStartVisit) {
        return !isStartVisit &&
                UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 1;
    }

    /**
     * Implemented by the target fragment or the host activity. onDismiss follows the Yes button,
     * and onMockDisabled follows a report that mock locations are off and reaches only the target
     * fragment.
     */
    public interface OnDismissMockLocation {
        void onDismiss();

        void onMockDisabled();
    }


    /**
     * Removes mock location dialog from fragmentManager if it exists
     *
     * @param fa FragmentActivity
     */
    public static void removeDialog(FragmentActivity fa) {
        removeDialog(fa.getSupportFragmentManager());
    }

    /**
     * Removes mock location dialog from fragmentManager if it exists
     *
     * @param f Fragment
     */
    public static void removeDialog(Fragment f) {
        removeDialog(f.getFragmentManager());
    }

    /**
     * Removes mock location dialog from fragmentManager if it exists
     *
     * @param fm FragmentManager
     */
    public static void removeDialog(FragmentManager fm) {
        final MockLocationDialog mockLocationDialog = (MockLocationDialog) fm.findFragmentByTag(DIALOG_TAG);
        if (mockLocationDialog != null) {
            // commit schedules the removal to run later, so the dialog can still be found by tag
            // until the transaction executes.
            fm.beginTransaction()
                    .remove(mockLocationDialog)
                    .commit();
        }
    }



    /**
     * Checks whether a visit can be started: GPS is off or mock location is not enabled
     *
     * @return boolean
     */
    public static boolean canStartVisit() {
        final Boolean mockLocatonEnabled = CoordinatesService.run(c -> c.isMockLocationEnabled(), false);
        // A null result is treated like false, so the visit may start, and with GPS off the
        // mock-location check is ignored entirely.
        return !UserPrefs.getObj().USE_GPS.get() || mockLocatonEnabled == null || !mockLocatonEnabled;
    }

    /**
     * Returns sum of IsFake column in tblOutletCardGPS for the given visit, or -1 if there are no rows
     *
     * @param id visit's id
     * @return Sum of IsFake column in tblOutletCardGPS for the given visit
     */
    public static int hasVisitFakeCoordinates(long id) {
        // The long id is concatenated into the SQL. With no matching rows the sum is NULL and
        // ifnull turns it into -1. For example, rows with IsFake 0, 1 and 1 give 2, while 0 means
        // rows exist but none is flagged.
        return MainDbProvider.queryForInt("SELECT ifnull(sum(IsFake), -1) " +
                "FROM tblOutletCardGPS " +
                "WHERE OLCard_Id=" + id);
    }

    /**
     * Creates instance of class and setup it to fragment manager
     *
     * @param target target fragment
     */
    public static MockLocationDialog showMockLocationDialog(Fragment target, boolean isStartVisit) {
        MockLocationDialog mockLocationDialog = replaceDialog(target.getFragmentManager(), isStartVisit);
        // The target is read only in the Yes handler and in the mock-location callback, so setting
        // it right after show still reaches them. Request code 1 matches the one
        // updateTargetFragment uses.
        mockLocationDialog.setTargetFragment(target, 1);
        return mockLocationDialog;
    }


    /**
     * Creates instance of class and setup it to fragment manager
     *
     * @param fragmentActivity parent activity
     */
    public static MockLocationDialog showMockLocationDialog(FragmentActivity fragmentActivity, boolean isStartVisit) {
        // No target fragment is set, so only the activity's onDismiss can fire, and only for an
        // end visit.
        return replaceDialog(fragmentActivity.getSupportFragmentManager(), isStartVisit);
    }

    /**
     * Creates instance of class and setup it to fragment manager
     *
     * @param fragmentActivity parent activity
     */
    public static MockLocationDialog showMockLocationDialog(AppCompatActivity fragmentActivity, boolean isStartVisit) {
        return replaceDialog(fragmentActivity.getSupportFragmentManager(), isStartVisit);
    }

    /**
     * Creates instance of class and setup it to fragment manager
     *
     * @param target target fragment
     */
    public static MockLocationDialog showMockLocationDialog(Fragment target) {
        // Defaults to the start-of-visit variant.
        return showMockLocationDialog(target, true);
    }

    /**
     * Both branches end with a fresh instance, so the new variant and its message always take
     * effect. Any old instance is removed in an earlier transaction on the same manager before
     * show adds the new one.
     */
    public static MockLocationDialog replaceDialog(FragmentManager fm, boolean isStartVisit) {
        MockLocationDialog mockLocationDialog = (MockLocationDialog) fm.findFragmentByTag(DIALOG_TAG);
        if (mockLocationDialog == null) {
            mockLocationDialog = new MockLocationDialog();
        } else {
            fm.beginTransaction().remove(mockLocationDialog).commit();
            mockLocationDialog = new MockLocationDialog();
        }
        mockLocationDialog.mIsStartVisit = isStartVisit;
        mockLocationDialog.show(fm, DIALOG_TAG);
        return mockLocationDialog;
    }

    /**
     * Points the live dialog at the given fragment, so the Yes handler and onMockDisabled reach
     * that instance.
     */
    public static void updateTargetFragment(Fragment targetFragment) {
        MockLocationDialog mockLocationDialog = (MockLocationDialog) targetFragment.getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (mockLocationDialog != null) {
            mockLocationDialog.setTargetFragment(targetFragment, 1);
        }
    }
}
