/*
 * Shows one customer's comment templates as a single-choice list inside an alert dialog. Tapping a
 * row checks it, passes its text to the listener and dismisses the dialog. The customer id travels
 * in the fragment arguments, and the checked position is saved and restored across recreation. The
 * listener is set through setOnSelectCommentTemplateListener and is used without a null check, so
 * it must be set before any row is tapped.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.io.Serializable;
import java.util.List;

public class CommentTemplateDialog extends DialogFragment {
    private static final String ARGUMENT_KEY_CUST_ID = "ARGUMENT_KEY_CUST_ID";
    private static final String BUNDLE_KEY_SELECTED_ITEM = "BUNDLE_KEY_SELECTED_ITEM";

    private Adapter mAdapter;
    private OnSelectCommentTemplateListener mOnSelectTemplateListener;
    private int mCustId;

    /**
     * The id goes into the arguments so the framework can restore it when it recreates the
     * fragment.
     */
    public static CommentTemplateDialog newInstance(int custId) {
        CommentTemplateDialog fragment = new CommentTemplateDialog();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_KEY_CUST_ID, custId);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            // With no arguments, or with the key absent, mCustId stays 0 and templates are loaded
            // for id 0.
            mCustId = args.getInt(ARGUMENT_KEY_CUST_ID, 0);
        }
        mAdapter = new Adapter(getContext(), DbVisitPref.getCommentsTemplatesList(mCustId));
        // On first creation -1 matches no position, so no radio button starts checked. After
        // recreation the saved position is checked again.
        mAdapter.setSelection(savedInstanceState == null ? -1 : savedInstanceState.getInt(BUNDLE_KEY_SELECTED_ITEM));

        ListView list = new ListView(getContext());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelection(position);
                // Rebinds the rows so the radio button shows the new choice before the value is
                // delivered and the dialog closes.
                mAdapter.notifyDataSetChanged();
                mOnSelectTemplateListener.onCommentTemplateSelected(mAdapter.getItem(position).getValue());
                dismiss();
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.label_visit_comment_template))
                .setView(list)
                .create();
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setOnSelectCommentTemplateListener(OnSelectCommentTemplateListener listener) {
        mOnSelectTemplateListener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads mAdapter, which is only created in onCreateDialog, so this relies on that method
        // having run first.
        outState.putInt(BUNDLE_KEY_SELECTED_ITEM, mAdapter.getSelection());
    }

    /**
     * List adapter that tracks one selected position. bindView checks the radio button only on the
     * row whose position equals mSelection.
     */
    private static class Adapter extends EntityListAdapter<DbVisitPref.SimpleSpinnerModel> {

        static class ViewHolder {
            public TextView mText;
            public RadioButton mChecked;
        }

        private int mSelection;

        public Adapter(Context context, List<DbVisitPref.SimpleSpinnerModel> items) {
            super(context, items);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id -1, so rows are told apart by position only.
            return -1;
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.visit_comment_list_item_single_choice, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mText = (TextView) view.findViewById(R.id.visit_comment_list_item_single_choice_text);
            viewHolder.mChecked = (RadioButton) view.findViewById(R.id.visit_comment_list_item_single_choice_selected);

            view.setTag(viewHolder);
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder)view.getTag();
            holder.mChecked.setChecked(mSelection == position);
            holder.mText.setText(getItem(position).getValue());
        }

        public void setSelection(int position) {
            mSelection = position;
        }

        public int getSelection() {
            return mSelection;
        }
    }

    /**
     * Receives the display text of the chosen template.
     */
    public interface OnSelectCommentTemplateListener extends Serializable {
        void onCommentTemplateSelected(String value);
    }
}
