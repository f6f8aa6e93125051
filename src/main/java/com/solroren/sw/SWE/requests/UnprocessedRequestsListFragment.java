/*
 * Shows the requests returned by DbRequests.createRequestsList(false) in a list, through a
 * RequestsListAdapter built with the same false flag, so each row shows its more button. Tapping a
 * row opens RequestCreationActivity in view mode. The more button's popup menu either opens the
 * same form for editing, with the list refreshed when it returns RESULT_OK, or shows
 * ConfirmDeleteDialog. That dialog deletes the request's row, questionnaire responses and content
 * files, then calls refreshList on this fragment through its target-fragment link. onCreate must
 * run before onCreateView, because onCreateView uses the adapter that onCreate builds.
 */
package com.solroren.sw.SWE.requests;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.SWE.requests.RequestsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.adapter.RequestsListAdapter;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.db.DbRequestCreateOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestDeleteOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestEditOutlet;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

public class UnprocessedRequestsListFragment extends SWFragment implements RequestsListAdapter.OnMoreButtonSelectedListener {
    /**
     * Built once in onCreate; refreshList hands its getItems() result to the adapter again, so
     * this command is where the list's contents come from.
     */
    private DbRequests.DbRequestsListCmd mRequestsListCmd;
    private RequestsListAdapter mAdapter;
    /**
     * Request code that onActivityResult checks; only launches from the edit menu item use it.
     */
    private static final int ADD_REQUEST_ACTIVITY = 100;
    /**
     * Item ids given to the popup menu and matched by the switch in its click listener.
     */
    private static final int ITEM_EDIT = 0;
    private static final int ITEM_DELETE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in onCreateView because onCreateView needs mAdapter ready; the
        // false passed to the adapter shows each row's more button and hides its status result.
        mRequestsListCmd = DbRequests.createRequestsList(false);
        mAdapter = new RequestsListAdapter(getActivity(), mRequestsListCmd.getItems(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_requests_list_pager, null, false);
        ListViewEmpty lv = v.findViewById(R.id.frg_requests_list_pager_listview);
        mAdapter.setOnMoreButtonSelectedListener(this);
        lv.setAdapter(mAdapter);
        // A row tap passes true as isView and uses startActivity without a result, so returning
        // from the view-only form never triggers refreshList.
        lv.setOnItemClickListener((parent, view, position, id) -> {
            Logger.log(Event.UnsynchRequestsListEditOutlet, Activity.Click);
            startActivity(getRequestFormIntent(mAdapter.getItem(position), true));
        });
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs Open every time the page becomes visible, not just once per fragment instance.
        if (isVisibleToUser)
            Logger.log(Event.UnsynchRequestsListEditOutlet, Activity.Open);
    }

    public void refreshList() {
        // The null check lets refreshList be called safely before onCreate has created the
        // command; mAdapter is assigned in the same onCreate.
        if (mRequestsListCmd != null)
            mAdapter.setItems(mRequestsListCmd.getItems());
    }

    @Override
    public void onMoreButtonSelected(final int position, View popapMenu) {
        // The position comes from the tag the adapter set on the button in bindView; the model is
        // captured now, so the menu choice acts on this row even if the list changes later.
        final RequestsModel model = mAdapter.getItem(position);
        final PopupMenu popupMenu = new PopupMenu(getActivity(), popapMenu);
        final Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, ITEM_EDIT, Menu.NONE, R.string.svm_edit_label);
        menu.add(Menu.NONE, ITEM_DELETE, Menu.NONE, R.string.label_delete);

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case ITEM_EDIT:
                    // Passing false opens the form in editable mode; its result arrives in
                    // onActivityResult with this request code.
                    startActivityForResult(getRequestFormIntent(model, false), ADD_REQUEST_ACTIVITY);

                    return true;
                case ITEM_DELETE:
                    ConfirmDeleteDialog dlg = ConfirmDeleteDialog.newInstance(
                            model.mRequestId,
                            model.mRequestTypeId);
                    // The target fragment is what lets the dialog call refreshList after it
                    // deletes.
                    dlg.setTargetFragment(UnprocessedRequestsListFragment.this, 0);
                    dlg.show(getFragmentManager(), "confirm_delete_request");
                    return true;
            }

            // Any other item id is still reported as handled.
            return true;
        });
        popupMenu.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit refreshes the list; cancelled or other results leave it
        // unchanged.
        if (requestCode == ADD_REQUEST_ACTIVITY && resultCode == android.app.Activity.RESULT_OK)
            refreshList();
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_unprocessed_requests;
    }

    /**
     * Puts the request id, request type id, outlet id and view-mode flag into the intent as
     * string-keyed extras.
     */
    private Intent getRequestFormIntent(RequestsModel model, boolean isView) {
        Intent intent = new Intent(getActivity(), RequestCreationActivity.class);
        intent.putExtra("BUNDLE_KEY_REQUEST_ID", model.mRequestId);
        intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", model.mRequestTypeId);
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", model.mOutletId);
        intent.putExtra("BUNDLE_KEY_VIEW_MODE", isView);
        return intent;
    }

    /**
     * Keeps the request id and type in the fragment arguments, so they are still available when
     * the framework recreates the dialog.
     */
    public static final class ConfirmDeleteDialog extends DialogFragment {
        private static final String REQUEST_ID = "requestId";
        private static final String REQUEST_TYPE = "requestType";

        private String mRequestId;
        private ERequestType mRequestType;

        public static ConfirmDeleteDialog newInstance(String requestId, int requestType) {
            ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
            Bundle args = new Bundle();
            args.putString(REQUEST_ID, requestId);
            args.putInt(REQUEST_TYPE, requestType);

            dialog.setArguments(args);

            return dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mRequestId = getArguments().getString(REQUEST_ID);
            // Turns the stored int type into an ERequestType, which both switches in the positive
            // button handler use.
            mRequestType = ERequestType.getEntryById(getArguments().getInt(REQUEST_TYPE));

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRoundedRedPositive)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.label_request_delete)
                    .setPositiveButton(R.string.label_delete, (dialog, which) -> {
                        // Deletes the request from the store that matches its type; a type other
                        // than these three deletes nothing here.
                        switch (mRequestType) {
                            case OutletCreation:
                                DbRequestCreateOutlet.deleteRequest(mRequestId);
                                break;
                            case OutletEdit:
                                DbRequestEditOutlet.deleteRequest(mRequestId);
                                break;
                            case OutletDelete:
                                DbRequestDeleteOutlet.deleteRequest(mRequestId);
                                break;
                        }
                        // Responses are deleted for every type, after the request row.
                        DbQResponses.deleteOutletRequestResponses(mRequestId);
                        // Stays 0 for a type outside the three cases; for example, OutletEdit
                        // yields ContentTypes.ApplicationOutletEdit.getValue().
                        int idContentType = 0;
                        switch (mRequestType) {
                            case OutletCreation:
                                idContentType = ContentTypes.ApplicationOutletCreate.getValue();
                                break;
                            case OutletEdit:
                                idContentType = ContentTypes.ApplicationOutletEdit.getValue();
                                break;
                            case OutletDelete:
                                idContentType = ContentTypes.ApplicationOutletDeActivation.getValue();
                                break;
                        }
                        DbContentFiles.deleteOutletRequestContent(idContentType, mRequestId);

                        // The list is refreshed only while a target fragment is still attached;
                        // otherwise the deletions still happen, but no list is updated.
                        if (getTargetFragment() != null) {
                            ((UnprocessedRequestsListFragment) getTargetFragment()).refreshList();
                        }


                    })
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss())
                    .setCancelable(true)
                    .create();
        }
    }
}
