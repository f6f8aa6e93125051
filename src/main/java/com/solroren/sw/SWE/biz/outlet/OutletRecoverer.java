/*
 * Detects an outlet edit that was left unfinished and makes the user either resume it or discard
 * it. In SalesWorks mode it asks the database for an unfinished transaction. If one exists, it
 * shows a dialog whose continue button reopens the editor matching the transaction type. Its
 * cancel button instead rolls back the pending edit data in several stores.
 */
package com.solroren.sw.SWE.biz.outlet;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletRecoverer;
import com.solroren.sw.SWE.outlet_editor.CustomFieldsActivity;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.outlet_editor.route.db.RouteBindingDataProvider;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.pos.PosFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class OutletRecoverer {

    private OutletRecoverer() {
    }

    /**
     * shows dialog to end unfinished outlet edit transaction.
     *
     * @param fragmentActivity activity to run fragments
     * @return true if unfinished data exists (dialog was shown)
     */
    public static boolean actionIfUnfinishedExisting(FragmentActivity fragmentActivity) {
        // Only SalesWorks mode checks for leftovers; every other mode returns false without a
        // database lookup.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
            DbOutletRecoverer.UnfinishedOutlet unfinishedOutlet = DbOutletRecoverer.getUnfinishedOutletTransaction();
            if (unfinishedOutlet != null) {
                showUnfinishedOutletEditDialog(fragmentActivity, unfinishedOutlet);
                // True only means the dialog is now showing; the user's choice is handled later,
                // in the button callbacks.
                return true;
            }
        }
        return false;
    }

    private static void showUnfinishedOutletEditDialog(final FragmentActivity fragmentActivity, final DbOutletRecoverer.UnfinishedOutlet unfinishedOutlet) {
        // Read once before the dialog is built, so the custom-fields and POS branches both pass
        // the same edit mode.
        final int outletEditMode = DbOutlet.getOutletEditMode(unfinishedOutlet.mOL_Id);
        // The dialog cannot be dismissed by back press or an outside tap, so the user must pick
        // continue or cancel.
        new AlertDialog.Builder(fragmentActivity, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(DbUnfinishedData.getRecoverMessage(fragmentActivity))
                .setPositiveButton(R.string.label_continue, (dialog, which) -> {
                    // Type 0 opens the outlet pager, 1 the custom fields screen and 2 the POS
                    // fragment; any other value opens nothing and only closes the dialog.
                    switch (unfinishedOutlet.mType) {
                        case 0:
                            fragmentActivity.startActivity(OutletPagerActivity.createIntent(fragmentActivity, unfinishedOutlet.mOL_Id, true, false));
                            break;
                        case 1:
                            CustomFieldsActivity.start(fragmentActivity, unfinishedOutlet.mOL_Id, outletEditMode, true);
                            break;
                        case 2:
                            Intent intent = BizActivity.getStartIntent(fragmentActivity, PosFragment.class, "act_POS");
                            intent.putExtra("KEY_OUTLET_ID", unfinishedOutlet.mOL_Id);
                            // Tells the POS screen that it was not opened from a visit.
                            intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
                            intent.putExtra("edit_mode", outletEditMode);
                            fragmentActivity.startActivity(intent);
                            break;
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    cancelOutletEdit(unfinishedOutlet.mOL_Id);
                    dialog.dismiss();
                })
                .setCancelable(false).create().show();
    }

    /**
     * Only the outlet record and the custom-field temp table are cleared by id; the other calls
     * take no id and cancel whatever edit session is current.
     */
    private static void cancelOutletEdit(long olId) {
        DbOutletCoordinates.cancelEditData();
        RouteBindingDataProvider.cancel(false);
        DbOutlet.cancelEdit(olId);
        DbOutletCustFields.clearTempTableByOlId(olId);
        DbPosEquipment.cancelEditSession();
        DbContentFiles.cancelWorkingSet();
    }
}
