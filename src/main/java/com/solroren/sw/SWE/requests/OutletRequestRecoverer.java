/*
 * Looks for a request that was started but not saved and offers to resume or discard it.
 * actionIfUnfinishedExists runs DbRequests' unsaved-request query and uses only its first row,
 * reading the request id, outlet id and request type id from columns 0, 1 and 2. If such a row
 * exists, it shows a dialog and returns true. Continue reopens RequestCreationActivity in edit
 * mode (view mode false) for that request. Cancel runs the type-specific cancelRequest, then
 * clears the questionnaire and content-file working sets.
 */
package com.solroren.sw.SWE.requests;

import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.db.DbRequestCreateOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestDeleteOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestEditOutlet;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

public class OutletRequestRecoverer {

    /**
     * A private constructor, so that only the static methods are used.
     */
    private OutletRequestRecoverer() {
    }

    public static boolean actionIfUnfinishedExists(FragmentActivity activity) {
        String sql = DbRequests.getUnsavedRequestSql();
        boolean result = false;
        // Try-with-resources closes the cursor even if building the dialog throws; the return
        // value says whether a dialog was shown.
        try (Cursor c = MainDbProvider.query(sql)) {
            if (c.moveToFirst()) {
                RequestData requestData = new RequestData(c.getString(0), c.getLong(1), c.getInt(2));
                showUnfinishedRequestDialog(activity, requestData);
                result = true;
            }
        }
        return result;
    }

    private static void showUnfinishedRequestDialog(FragmentActivity activity, RequestData data) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style._AlertDialogThemeRounded);
        alertDialogBuilder.setTitle(R.string.c_msg_attention);
        alertDialogBuilder.setMessage(DbUnfinishedData.getRecoverMessage(activity));

        alertDialogBuilder.setPositiveButton(R.string.label_continue,  (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(activity, RequestCreationActivity.class);
            // Same extra keys as ProcessedRequestsListFragment uses; here view mode is false, so
            // the request reopens for editing.
            intent.putExtra("BUNDLE_KEY_REQUEST_ID", data.mRequestId);
            intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", data.mRequestTypeId);
            intent.putExtra("BUNDLE_KEY_OUTLET_ID", data.mOutletId);
            intent.putExtra("BUNDLE_KEY_VIEW_MODE", false);
            activity.startActivity(intent);
        });

        alertDialogBuilder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
            // An unknown stored type id maps to OutletCreation through getEntryById, so such a
            // request is cancelled through DbRequestCreateOutlet.
            ERequestType requestType = ERequestType.getEntryById(data.mRequestTypeId);
            switch (requestType) {
                case OutletCreation:
                    DbRequestCreateOutlet.cancelRequest();
                    break;
                case OutletEdit:
                    DbRequestEditOutlet.cancelRequest();
                    break;
                case OutletDelete:
                    DbRequestDeleteOutlet.cancelRequest();
                    break;
            }
            // After the type-specific cancel, the questionnaire responses and content files of the
            // working set are cleared as well.
            DbQResponses.deleteWorkingSet();
            DbContentFiles.cancelWorkingSet();
            dialog.dismiss();
        });

        alertDialogBuilder.show();
    }

    private static class RequestData {
        public RequestData(String requestId, long outletId, int requestTypeId) {
            mRequestId = requestId;
            mOutletId = outletId;
            mRequestTypeId = requestTypeId;
        }

        public String mRequestId;
        public long mOutletId;
        public int mRequestTypeId;
    }
}
