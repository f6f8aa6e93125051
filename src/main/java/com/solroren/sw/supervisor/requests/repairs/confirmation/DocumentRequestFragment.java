/*
 * Shows the document page of a repair request. It fills read-only fields from one database cursor
 * row and lets the comment be edited only for certain status codes, otherwise showing the stored
 * comment as text. Every comment edit goes to DetailRequestActivity through setComment. A status
 * picked in the status dialog arrives through refreshPage from the adapter and switches the
 * comment between edit and text views. Status name, code and comment survive recreation through
 * saved state, and when B_BAT_MODE is set some rows are hidden and approval, execution,
 * confirmation and content rows are shown.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

public class DocumentRequestFragment extends SWFragment implements TextWatcher {

    private static final String BUNDLE_REPAIR_ID = "BUNDLE_REPAIR_ID";
    private static final String BUNDLE_COMMENT = "BUNDLE_COMMENT";
    private static final String BUNDLE_STATUS_NAME = "BUNDLE_STATUS_NAME";
    private static final String BUNDLE_STATUS = "BUNDLE_STATUS";

    private String mRepairId;
    private int mStatus;
    private String mComment;
    private EditText mEditComment;
    private TextView mTextComment;
    private TextView mStatusView;
    private TextView mApprovalDate;
    private TextView mApprovalComment;
    private ViewSwitcher mViewSwitcher;
    private String mStatusName;

    /**
     * Read once when the fragment is constructed, so a change to the preference takes effect only
     * for pages created afterwards.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();

    public static DocumentRequestFragment newInstance(String id) {
        DocumentRequestFragment fragment = new DocumentRequestFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_REPAIR_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation, so the id is restored here without needing saved state.
        if (getArguments() != null) {
            mRepairId = getArguments().getString(BUNDLE_REPAIR_ID);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an open event only when the page becomes visible in the pager, not when it is
        // merely created offscreen.
        if (isVisibleToUser) {
            Logger.log(Event.RequestRepairDetailsDocument, Activity.Open);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_request_document, container, false);

        // The cursor is closed by try-with-resources; when it is null or has no row, the layout is
        // returned with no data filled in.
        try (Cursor cursor = DbRequestRepairs.getDocumentInfo(mRepairId)) {
            // Columns 0 to 12 fill the plain fields, with integer flag columns shown as yes when
            // above zero. Column 13 is the comment, 14 the status name, 15 the status code, and 16
            // and 17 two more texts; 18 to 23 are read only when B_BAT_MODE is set.
            if (cursor != null && cursor.moveToFirst()) {
                ((TextView) view.findViewById(R.id.label_request_to_repair_external_number_value)).setText(cursor.getString(0));
                ((TextView) view.findViewById(R.id.label_request_to_repair_creation_date_value)).setText(cursor.getString(1));
                ((TextView) view.findViewById(R.id.label_request_to_repair_org_object_value)).setText(cursor.getString(2));
                ((TextView) view.findViewById(R.id.label_request_to_repair_breakage)).setText(mBatMode
                        ? R.string.label_pos_breakage_capture_bat
                        : R.string.label_request_to_repair_breakage);
                ((TextView) view.findViewById(R.id.label_request_to_repair_breakage_value)).setText(cursor.getString(3));
                ((TextView) view.findViewById(R.id.label_request_to_repair_number_value)).setText(cursor.getString(4));
                ((TextView) view.findViewById(R.id.label_request_to_repair_service_center_value)).setText(cursor.getString(5));
                ((TextView) view.findViewById(R.id.label_request_to_repair_repeatable_value)).setText(cursor.getInt(6) > 0 ? R.string.label_yes : R.string.label_no);
                ((TextView) view.findViewById(R.id.label_request_to_repair_dismantling_value)).setText(cursor.getInt(7) > 0 ? R.string.label_yes : R.string.label_no);
                ((TextView) view.findViewById(R.id.label_request_to_repair_fake_call_value)).setText(cursor.getInt(8) > 0 ? R.string.label_yes : R.string.label_no);
                ((TextView) view.findViewById(R.id.label_request_to_repair_need_confirmation_m2_value)).setText(cursor.getInt(9) > 0 ? R.string.label_yes : R.string.label_no);
                ((TextView) view.findViewById(R.id.label_request_to_repair_date_confirmation_m2_value)).setText(cursor.getString(10));
                ((TextView) view.findViewById(R.id.label_request_to_repair_warranty_repair_value)).setText(cursor.getInt(11) > 0 ? R.string.label_yes : R.string.label_no);
                ((TextView) view.findViewById(R.id.label_request_to_repair_date_confirmation_value)).setText(cursor.getString(12));
                ((TextView) view.findViewById(R.id.label_request_to_repair_pbcomment)).setText(cursor.getString(16));
                ((TextView) view.findViewById(R.id.label_request_to_repair_reason)).setText(cursor.getString(17));
                mStatusView = view.findViewById(R.id.label_request_to_repair_status_value);
                mViewSwitcher = view.findViewById(R.id.label_request_to_repair_comment_switcher);
                mEditComment = view.findViewById(R.id.label_request_to_repair_comment_value);
                mTextComment = view.findViewById(R.id.label_request_to_repair_comment);
                // Saved values win over the database, so a status picked but not saved and a
                // comment being typed survive recreation. A null stored comment becomes an empty
                // string, so the later setSelection on its length works.
                mStatusName = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_STATUS_NAME) : cursor.getString(14);
                mComment = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_COMMENT) : cursor.getString(13) == null ? "" : cursor.getString(13);
                mStatus = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_STATUS) : cursor.getInt(15);

                // set data
                mStatusView.setText(mStatusName);
                // Choosing the edit or text view here also sets the edit text, before the watcher
                // below exists.
                setCommentEnable(mStatus);

                // The watcher is attached in a posted task, after the texts set while building the
                // view, so those texts are not reported to the activity as user edits.
                mEditComment.post(() -> mEditComment.addTextChangedListener(DocumentRequestFragment.this));

                //for bat mode
                if (mBatMode) {
                    // In B_BAT_MODE these six rows are hidden, and the content, approval,
                    // execution and confirmation rows are shown instead.
                    view.findViewById(R.id.label_request_to_repair_dismantling_holder).setVisibility(View.GONE);
                    view.findViewById(R.id.label_request_to_repair_need_confirmation_m2_holder).setVisibility(View.GONE);
                    view.findViewById(R.id.label_request_to_repair_date_confirmation_m2_holder).setVisibility(View.GONE);
                    view.findViewById(R.id.label_request_to_repair_warranty_repair_holder).setVisibility(View.GONE);
                    view.findViewById(R.id.label_request_to_repair_date_confirmation_holder).setVisibility(View.GONE);
                    view.findViewById(R.id.label_request_to_repair_reason_holder).setVisibility(View.GONE);

                    // content activity
                    final View contentHolder = view.findViewById(R.id.frg_pos_request_content_indicator_holder);
                    contentHolder.setVisibility(View.VISIBLE);
                    // Opens ContentActivity for this repair with three entity sets, one per
                    // content type, asking it to show tabs even when they are empty.
                    View.OnClickListener onContentIndicatorClickListener = v -> {
                        Intent it = new Intent(getActivity(), ContentActivity.class);
                        it.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET",
                                new EntityArg[]{
                                        new EntityArg(0, mRepairId, new Integer[]{ContentTypes.PosRepairRequest.getValue()}),
                                        new EntityArg(0, mRepairId, new Integer[]{ContentTypes.PosRepairRequestExecution.getValue()}),
                                        new EntityArg(0, mRepairId, new Integer[]{ContentTypes.PosRepairRequestExecConfirm.getValue()})
                                });
                        it.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
                        startActivity(it);
                    };

                    view.findViewById(R.id.frg_pos_request_content_indicator).setOnClickListener(onContentIndicatorClickListener);


                    //approval
                    view.findViewById(R.id.label_pos_request_approval_date_holder).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.label_pos_request_approval_comment_holder).setVisibility(View.VISIBLE);
                    mApprovalDate = view.findViewById(R.id.label_pos_request_approval_date_value);
                    mApprovalDate.setText(cursor.getString(18));
                    mApprovalComment = view.findViewById(R.id.label_pos_request_approval_comment_value);
                    mApprovalComment.setVisibility(View.VISIBLE);
                    mApprovalComment.setText(cursor.getString(19));

                    //execution
                    view.findViewById(R.id.label_pos_request_execution_date_holder).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.label_pos_request_execution_date_value)).setText(cursor.getString(20));
                    view.findViewById(R.id.label_pos_request_execution_comment_holder).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.label_pos_request_execution_comment_value)).setText(cursor.getString(21));

                    //confirmation
                    view.findViewById(R.id.label_pos_request_confirmation_date_holder).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.label_pos_request_confirmation_date_value)).setText(cursor.getString(22));
                    view.findViewById(R.id.label_pos_request_confirmation_comment_holder).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.label_pos_request_confirmation_comment_value)).setText(cursor.getString(23));
                }
            }
        }
        return view;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit replaces both the local comment and the activity's copy, which the activity
        // later compares with the database and saves.
        mComment = mEditComment.getText().toString();
        ((DetailRequestActivity) getActivity()).setComment(mComment);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves what onCreateView restores in place of the cursor values, including a picked
        // status not yet written to the database.
        outState.putString(BUNDLE_STATUS_NAME, mStatusName);
        outState.putString(BUNDLE_COMMENT, mComment);
        outState.putInt(BUNDLE_STATUS, mStatus);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_request_to_repair_document;
    }

    /**
     * Called from the adapter's getItemPosition after a status pick; it looks up the name for the
     * new code, shows it and switches the comment view to match.
     */
    void refreshPage(int newStatus) {
        mStatus = newStatus;
        mStatusName = DbRequestRepairs.getStatusName(mStatus);
        mStatusView.setText(mStatusName);
        setCommentEnable(mStatus);
    }

    private void setCommentEnable(int status) {
        // Codes 0 and 6 show the editable field with the current comment, and any other code shows
        // the stored comment as text. With two children in the switcher, showPrevious and showNext
        // each flip to the other view, so the current view is checked first to avoid flipping away
        // from the wanted one.
        switch (status) {
            case 0:
            case 6:
                if (mViewSwitcher.getCurrentView() != mEditComment) {
                    // On switching to the editor, focus moves to it with the cursor placed after
                    // the last character.
                    mViewSwitcher.showPrevious();
                    mEditComment.setText(mComment);
                    mEditComment.requestFocus();
                    mEditComment.setSelection(mComment.length());

                } else {

                    mEditComment.setText(mComment);
                }
                break;
            default:
                if (mViewSwitcher.getCurrentView() != mTextComment) {
                    mViewSwitcher.showNext();
                    hideKeyboard();
                }
                // The read-only comment is reloaded with getOwnComment and also handed to the
                // activity, replacing any text typed while the comment was editable.
                mComment = DbRequestRepairs.getOwnComment(mRepairId);
                ((DetailRequestActivity) getActivity()).setComment(mComment);
                mTextComment.setText(mComment);
                break;
        }
    }

    public void hideKeyboard() {
        // Hides the soft keyboard for the window that holds the comment field.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
    }
}
