/*
 * Shows an attention dialog about unfinished work of one kind, chosen by a request code. Continue
 * opens the activity that resumes that work, started for a result under the same code. Cancel
 * clears that kind's pending data through its DB helpers. Each instance reads the code from its
 * arguments and falls back to the static copy only when they are absent.
 */
package com.solroren.sw.supervisor.requests.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.van_selling.CreateRequestActivity;
import com.solroren.sw.SWE.van_selling.db.DbRequests;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.edit.requisite.db.DbOutletTaskRequisite;
import com.solroren.sw.general.outlets_task.edit.subjects.DbSubjects;
import com.solroren.sw.general.outlets_task.edit.user_types.db.DbOutletTaskUserTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.requests.relocation.RelocationActivity;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.repairs.confirmation.RequestRepairsHelper;
import com.solroren.sw.supervisor.requests.repairs.confirmation.RequestRepairsList;

public class RequestAttentionDialogFragment extends DialogFragment {

    private static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";

    /**
     * Static copy of the last code passed to newInstance; each instance reads its own code from
     * its fragment arguments, which survive a process restart.
     */
    private static int mRequestCode = 0;

    public static RequestAttentionDialogFragment newInstance(int requestCode) {
        mRequestCode = requestCode;

        RequestAttentionDialogFragment fragment = new RequestAttentionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Example: newInstance(107) stores 107 in both the arguments and the static field, so
        // either source yields 107; the lambdas below capture this final value.
        final int requestCode = args != null ? args.getInt(ARG_REQUEST_CODE, mRequestCode) : mRequestCode;
        return new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded)
                .setTitle(getResources().getString(R.string.c_msg_attention))
                .setIcon(R.drawable.ic_dialog_alert)
                .setMessage(DbUnfinishedData.getRecoverMessage(getContext()))
                .setPositiveButton(R.string.label_continue, (dialog, id) -> {
                    onOkDialog(requestCode);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, id) -> {
                    onCancelDialog(requestCode);
                    dialog.dismiss();
                }).create();
    }

    /**
     * Only codes 101, 107, 108 and 109 produce an intent; any other code returns null.
     */
    private Intent getIntentForRequest(int requestCode) {
        Intent intent = null;
        switch (requestCode) {
            case 101:
                intent = new Intent(getContext(), RequestRepairsList.class);
                break;
            case 109:
                // The unfinished request's id is needed only to look up its request type, which is
                // passed on to the editor.
                String mRequestId = DbRequests.getUnFinishedRequestId();

                intent = new Intent(getContext(), CreateRequestActivity.class);
                intent.putExtra("KEY_TYPE", (short) 1);
                intent.putExtra("KEY_EDITABLE", true);
                intent.putExtra("KEY_REQUEST_TYPE", DbRequests.getPrefs(mRequestId).requestType);
                break;
            case 107:
                intent = new Intent(getContext(), RelocationActivity.class);
                break;
            case 108:
                // The unsaved task's id is reused as the template id, with template mode 4, so the
                // activity reopens that task.
                String unsavedExtId = DbOutletTaskTemplate.getUnsavedTaskId();
                // In this mode the task is always saved to the main table and the outlets tab is
                // shown; outside it, saving to the main table depends on whether the unsaved
                // template came from the dictionary.
                boolean isSwMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
                intent = new Intent(getContext(), OutletTaskActivity.class)
                        .putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 4)
                        .putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", unsavedExtId)
                        .putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", isSwMode || DbOutletTaskTemplate.isFromDictionary(unsavedExtId))
                        .putExtra("BUNDLE_KEY_SHOW_OUTLETS_TAB", isSwMode);
                break;
        }
        return intent;
    }

    private void onOkDialog(int requestCode) {
        // The request code doubles as the activity request code, so the result comes back to this
        // fragment under the same number that chose the intent.
        startActivityForResult(getIntentForRequest(requestCode), requestCode);
    }

    private void onCancelDialog(int requestCode) {
        // Each branch discards the unfinished data that the matching intent in getIntentForRequest
        // would have resumed; unknown codes do nothing.
        switch (requestCode) {
            case 101:
                RequestRepairsHelper.cancelRequestRepairs();
                break;
            case 109:
                DbRequests.cancelUnfinishedRequests();
                break;
            case 107:
                DbRequestRelocation.cancelRequest();
                break;
            case 108:
                // An unsaved outlet task spans several stores, so its template, requisites,
                // subjects, user types and content-file working set are all cancelled together.
                DbOutletTaskTemplate.cancel();
                DbOutletTaskRequisite.cancel();
                DbSubjects.cancel();
                DbOutletTaskUserTypes.cancel();
                DbContentFiles.cancelWorkingSet();
                break;
        }
    }
}
