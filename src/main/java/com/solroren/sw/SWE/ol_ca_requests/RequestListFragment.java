/*
 * Lists either outlet or contragent requests, one list per pager page, depending on a mode
 * argument. A DbRequests list command built in onCreate supplies the rows. refreshList re-runs
 * that command after an edit returns RESULT_OK or a delete is confirmed. Tapping a row opens
 * RequestActivity in view mode. Each row's more button opens a popup: edit starts RequestActivity
 * for a result, and delete shows ConfirmDeleteDialog with this fragment as its target.
 */
package com.solroren.sw.SWE.ol_ca_requests;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.RequestModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.ol_ca_requests.adapter.RequestListAdapter;
import com.solroren.sw.SWE.ol_ca_requests.db.DbRequests;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public class RequestListFragment extends SWFragment implements RequestListAdapter.OnMoreButtonSelectedListener
{
    /**
     * Request code for edits; onActivityResult refreshes only for this code combined with
     * RESULT_OK.
     */
    private final static int ADD_REQUEST_ACTIVITY = 100;

    /**
     * Popup menu item ids, matched in the menu click listener.
     */
    private final static int ITEM_EDIT = 0;
    private final static int ITEM_DELETE = 1;

    private boolean mIsOutletRequest;
    private DbRequests.DbRequestListCmd mRequestsListCmd;
    private RequestListAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = requireArguments();
        // The ARG_FRAGMENT_MODE argument must be present, because calling equals on a null string
        // throws; any value other than FRG_OUTLET_REQUESTS selects contragent requests.
        mIsOutletRequest = extras.getString("ARG_FRAGMENT_MODE").equals("FRG_OUTLET_REQUESTS");
        // The command is kept so refreshList can re-run the same query later.
        mRequestsListCmd = DbRequests.createRequestsList(mIsOutletRequest);
        mAdapter = new RequestListAdapter(getActivity(), mRequestsListCmd.getItems());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frg_requests_list_pager, null);
        ListViewEmpty listView = (ListViewEmpty) view.findViewById(R.id.frg_requests_list_pager_listview);
        mAdapter.setOnMoreButtonSelectedListener(this);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener( (parent, view1, position, id) ->
        {
            // Rows open read-only and without waiting for a result, so the list is not refreshed
            // on return.
            startActivity(getRequestFormIntent(mAdapter.getItem(position), true));
        });

        return view;
    }

    public void refreshList()
    {
        // Does nothing until onCreate has built the command.
        if (mRequestsListCmd != null)
        {
            mAdapter.setItems(mRequestsListCmd.getItems());
        }
    }

    public boolean isOutletRequests()
    {
        return mIsOutletRequest;
    }

    @Override
    public void onMoreButtonSelected(int position, View anchor)
    {
        final RequestModel requestModel = mAdapter.getItem(position);
        PopupMenu popupMenu = new PopupMenu(requireActivity(), anchor);
        Menu mnu = popupMenu.getMenu();
        // Edit and delete are enabled only when requestStatus is below 2; for example, status 1
        // enables both, while status 2 shows both greyed out.
        mnu.add(Menu.NONE, ITEM_EDIT, Menu.NONE, R.string.svm_edit_label).setEnabled(requestModel.requestStatus < 2);
        mnu.add(Menu.NONE, ITEM_DELETE, Menu.NONE, R.string.label_delete).setEnabled(requestModel.requestStatus < 2);
        popupMenu.setOnMenuItemClickListener( (item) ->
        {
            switch (item.getItemId())
            {
                case ITEM_EDIT:
                    // The result comes back to this fragment's onActivityResult, where RESULT_OK
                    // triggers refreshList.
                    startActivityForResult(getRequestFormIntent(requestModel, false), ADD_REQUEST_ACTIVITY);
                    break;
                case ITEM_DELETE:
                    ConfirmDeleteDialog confirmDeleteDigalog = ConfirmDeleteDialog.newInstance(requestModel.requestId);
                    // The target lets the dialog reach this fragment after deleting; the dialog
                    // casts it to RequestListFragment to call refreshList.
                    confirmDeleteDigalog.setTargetFragment(RequestListFragment.this, 0);
                    confirmDeleteDigalog.show(getParentFragmentManager(), "confirm_delete_request");
                    break;
            }

            // Returning true marks every click as handled, including ids the switch does not
            // match.
            return true;
        });

        popupMenu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_REQUEST_ACTIVITY && resultCode == Activity.RESULT_OK)
        {
            refreshList();
        }
    }

    private Intent getRequestFormIntent(RequestModel request, boolean isViewMode)
    {
        Intent intent = new Intent(getActivity(), RequestActivity.class);
        intent.putExtra(RequestActivity.BUNDLE_KEY_REQUEST_ID, request.requestId);
        // Only the id, type and view mode are passed, so RequestActivity falls back to null for
        // the pcomp and caRequest ids and to 0L for the outlet id.
        intent.putExtra(RequestActivity.BUNDLE_KEY_REQUEST_TYPE, getRequestType(request.createRequest));
        intent.putExtra(RequestActivity.BUNDLE_KEY_IS_VIEW_MODE, isViewMode);

        return intent;
    }

    /**
     * Maps the list mode and the request's create flag to one of four types; for example, an
     * outlet list with a create request gives OutletCreate, and a contragent list with an edit
     * request gives ContragentEdit.
     */
    private int getRequestType(boolean isCreateRequest)
    {
        ERequestType requestType;

        if (mIsOutletRequest)
        {
            requestType = isCreateRequest ? ERequestType.OutletCreate : ERequestType.OutletEdit;
        }
        else
        {
            requestType = isCreateRequest ? ERequestType.ContragentCreate : ERequestType.ContragentEdit;
        }

        return requestType.getId();
    }

    /**
     * Asks for confirmation before deleting one request. The message differs when DbRequests
     * reports a nested linked request, and after deletion the target list is refreshed.
     */
    public static final class ConfirmDeleteDialog extends DialogFragment
    {
        private final static String REQUEST_ID = "requestId";

        private boolean mHasNestedLinkedRequest;
        private String mRequestId;

        public static ConfirmDeleteDialog newInstance(String requestId)
        {
            ConfirmDeleteDialog fragment = new ConfirmDeleteDialog();
            Bundle arguments = new Bundle();
            arguments.putString(REQUEST_ID, requestId);
            fragment.setArguments(arguments);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            mRequestId = requireArguments().getString(REQUEST_ID);
            // The linked-request check runs once when the dialog is created, so the message
            // reflects the database at that moment.
            mHasNestedLinkedRequest = DbRequests.hasNestedLinkedRequest(mRequestId);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRoundedRedPositive)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(mHasNestedLinkedRequest ? R.string.label_request_delete_both : R.string.label_request_delete)
                    .setPositiveButton(R.string.label_delete, (dialog, which) ->
                    {
                        // The delete runs before the refresh so the reloaded list no longer
                        // contains the row; without a target fragment the delete still happens,
                        // but no list is reloaded.
                        DbRequests.deleteRequest(mRequestId);

                        Fragment targetFragment = getTargetFragment();
                        if (targetFragment != null)
                        {
                            ((RequestListFragment)targetFragment).refreshList();
                        }
                    })
                    .setNegativeButton(R.string.label_cancel, (dialog, which) ->
                    {
                        dialog.dismiss();
                    })
                    .setCancelable(true);
            AlertDialog dialog = dialogBuilder.create();

            return dialog;
        }
    }

    @Nullable
    @Override
    public Integer getFragmentName()
    {
        return R.string.label_requests;
    }
}
