/*
 * Collects the reasons and a comment for declining participation in a contract: a checkbox list of
 * reasons loaded from the database for the contract id, plus a comment field. OK writes the
 * comment into the reasons list, saves it and notifies the optional accept listener. The OK
 * button's enabled state starts from the newInstance flag, is applied in onStart and is recomputed
 * on each checkbox click as "at least one reason checked". Contract id, flag and reason list go
 * into the saved-state bundle, and onCreate restores them instead of reading the database again.
 */
package com.solroren.sw.SWE.visit.navigation.pricing.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Pricing.DbContractParticipationDecline;
import com.solroren.sw.SWE.db.units.Pricing.DeclineReasonPropertiesStructure;
import com.solroren.sw.SWE.db.units.Pricing.DeclineReasonsList;

import java.util.ArrayList;

public class DeclineContractParticipationDialog extends DialogFragment {


    private ContractParticipationListAdapter mAdapter;
    public static final String TAG = DeclineContractParticipationDialog.class.getSimpleName();
    private static final String BUNDLE_DECLINE_CONTRACT_ID = "BUNDLE_DECLINE_CONTRACT_ID";
    private static final String BUNDLE_IS_ENABLE_BUTTON = "BUNDLE_IS_ENABLE_BUTTON";
    private static final String BUNDLE_ITEMS_LIST = "BUNDLE_ITEMS_LIST";

    private AlertDialog mDeclineDialog;
    private EditText mEditTextComment;

    /**
     * Also serves as the adapter's backing list, so checkbox clicks change the same objects that
     * save() persists.
     */
    private DeclineReasonsList mItemsList;
    private long mContractId;
    /**
     * Starts from newInstance and is recomputed by the adapter after every checkbox click.
     */
    private boolean mEnableButton;

    private OnAcceptListener mCustomAcceptListener;


    public DeclineContractParticipationDialog() {
        mCustomAcceptListener = null;
    }

    /**
     * Values go into fields rather than arguments; after recreation onCreate takes them from the
     * saved-state bundle instead.
     */
    public static DeclineContractParticipationDialog newInstance(long contractId, boolean enableButton) {
        DeclineContractParticipationDialog dialog = new DeclineContractParticipationDialog();
        dialog.mContractId = contractId;
        dialog.mEnableButton = enableButton;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshOkButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        mContractId = savedInstanceState != null ? savedInstanceState.getLong(BUNDLE_DECLINE_CONTRACT_ID) : mContractId;

        if(savedInstanceState == null)
        {
            // A fresh open loads the reasons for this contract from the database.
            mItemsList = DbContractParticipationDecline.getDeclineReasons(mContractId);
        }
        else
        {
            // Recreation reuses the parceled list, which keeps check marks and the comment without
            // a database read.
            mItemsList = savedInstanceState.getParcelable(BUNDLE_ITEMS_LIST);
        }

        mEnableButton = (savedInstanceState != null) ? savedInstanceState.getBoolean(BUNDLE_IS_ENABLE_BUTTON) : mEnableButton;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        mAdapter = new ContractParticipationListAdapter(getActivity(), mItemsList);
        @SuppressLint("InflateParams") View titleView = layoutInflater.inflate(R.layout.frg_contracts_decline_dialog, null);

        ListView lv = titleView.findViewById(R.id.frg_contracts_decline_dialog_list);
        lv.setAdapter(mAdapter);

        mEditTextComment = titleView.findViewById(R.id.frg_contracts_decline_dialog_comment);
        // Prefills any comment already stored with the reasons.
        mEditTextComment.setText(mItemsList.getComment());

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_pr_cancel_title)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    // The comment is copied in before save() so both are persisted together.
                    mItemsList.setComment(mEditTextComment.getText().toString());
                    mItemsList.save();
                    if (mCustomAcceptListener != null) {
                        mCustomAcceptListener.onAccept();
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss());
        builder.setView(titleView);
        mDeclineDialog = builder.create();
        if (savedInstanceState != null) {
            // Replaces the adapter's source with the list saved under "checks" and redraws the
            // rows.
            mAdapter.onRestoreState(savedInstanceState);
        }
        return mDeclineDialog;
    }

    private void refreshOkButton() {
        // Called from onStart because an AlertDialog's buttons exist only once the dialog has been
        // created and shown.
        mDeclineDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(mEnableButton);
    }

    private class ContractParticipationListAdapter extends ArrayAdapter<DeclineReasonPropertiesStructure> {

        private final LayoutInflater inflater;
        private ArrayList<DeclineReasonPropertiesStructure> mSource;

        public ContractParticipationListAdapter(Context context, ArrayList<DeclineReasonPropertiesStructure> objects) {


            // The layout and text view ids given here are not used, because getView inflates its
            // own row layout.
            super(context, R.layout.item_pricing_decline_contract_participation_row, R.id.rowTextView, objects);
            mSource = objects;

            inflater = LayoutInflater.from(context);

        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            DeclineReasonPropertiesStructure declineStructure = getItem(position);
            DeclineReasonsViewHolder holder;
            CheckBox checkBox;
            TextView textView;

            // The click listener is attached only to newly inflated rows; it reads its item from
            // the checkbox tag, which each getView call rebinds, so recycled rows act on their
            // current item.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.frg_contracts_decline_dialog_item_row, null);

                textView = convertView.findViewById(R.id.frg_contracts_decline_dialog_item_text);
                checkBox = convertView.findViewById(R.id.frg_contracts_decline_reason_checkbox_label);
                holder = new DeclineReasonsViewHolder(textView, checkBox);
                convertView.setTag(holder);
                checkBox.setOnClickListener(view -> {
                    CheckBox chekbox = (CheckBox) view;
                    DeclineReasonPropertiesStructure structure = (DeclineReasonPropertiesStructure) chekbox.getTag();
                    structure.isChecked = chekbox.isChecked();
                    // Clears focus and hides the keyboard, so ticking a reason ends comment
                    // editing.
                    mEditTextComment.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Putting the same object back at the same index keeps the list order; for
                    // example, a click on position 2 removes index 2 and reinserts it there.
                    int currentPosition = ((ListView) parent).getPositionForView(chekbox);
                    mSource.remove(currentPosition);
                    mSource.add(currentPosition, structure);
                    mEnableButton = calculateEnabled();
                    refreshOkButton();

                });

            } else {
                holder = (DeclineReasonsViewHolder) convertView.getTag();
                checkBox = holder.getCheckBox();
                textView = holder.getTextView();
            }
            checkBox.setTag(declineStructure);
            // The check state comes from mSource at this position, while the label comes from
            // getItem.
            checkBox.setChecked(mSource.get(position).isChecked);
            textView.setText(declineStructure.name);


            return convertView;
        }
        /**
         * Returns true as soon as any reason is checked and false for an empty list; for example,
         * [false, true, false] stops at the second entry with true.
         */
        private boolean calculateEnabled()
        {
            boolean result = false;
            for(DeclineReasonPropertiesStructure reasonPropertiesStructure: mSource)
            {
                result |= reasonPropertiesStructure.isChecked;
                if(result)
                {
                    break;
                }
            }
            return result;
        }
        public void onSaveState(Bundle bundle) {
            // Stored under "checks" for onRestoreState, which is called from onCreateDialog on
            // recreation.
            bundle.putParcelable("checks", (Parcelable) mSource);
        }

        public void onRestoreState(Bundle bundle) {
            mSource = bundle.getParcelable("checks");
            this.notifyDataSetChanged();
        }
    }

    public void setOnAcceptListener(OnAcceptListener listener) {
        mCustomAcceptListener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are what onCreate reads back when the dialog is recreated.
        outState.putLong(BUNDLE_DECLINE_CONTRACT_ID, mContractId);
        outState.putBoolean(BUNDLE_IS_ENABLE_BUTTON, mEnableButton);
        outState.putParcelable(BUNDLE_ITEMS_LIST, mItemsList);
        mAdapter.onSaveState(outState);
    }
    /**
     * Returns the stored comment, which changes only when OK is pressed, not while the user types.
     */
    public String getComment()
    {
        return mItemsList.getComment();
    }

    public interface OnAcceptListener {
        void onAccept();
    }

    /**
     * Caches a row's views so a recycled row can be rebound without looking them up again.
     */
    private static class DeclineReasonsViewHolder {
        private CheckBox checkBox;
        private TextView textView;

        public DeclineReasonsViewHolder(TextView view, CheckBox box) {
            checkBox = box;
            textView = view;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }

        public TextView getTextView() {
            return textView;
        }
    }
}
