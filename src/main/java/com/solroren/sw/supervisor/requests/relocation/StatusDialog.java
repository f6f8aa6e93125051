/*
 * Shows a dialog listing the statuses that one or more relocation requests may move to, with a
 * comment field that is visible only when the B_BAT_MODE preference is on. A newInstance method
 * packs four arguments: a map of request ids to their current statuses, the request type,
 * per-request flag arrays and a selected count. onCreateDialog reads these from saved state if
 * there is any, otherwise from the arguments, and asks RelocationStatusMatrix for the allowed
 * statuses and DbRequestRelocation for their labels. It then builds one radio button per status.
 * On OK, if a status is checked and the host activity implements IOnSaveCallBack, the dialog hands
 * every request id and the choice to save.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;

import java.io.Serializable;
import java.util.HashMap;

public class StatusDialog extends DialogFragment {
    /**
     * These keys are shared by the arguments bundle and the saved-state bundle, so both restore
     * paths read the same four values.
     */
    private static final String BUNDLE_ALL_SELCTED_COUNT = "BUNDLE_ALL_SELCTED_COUNT";
    private static final String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
    private static final String BUNDLE_FRAGS = "BUNDLE_FRAGS";
    private static final String BUNDLE_REQUEST_TYPE = "BUNDLE_REQUEST_TYPE";

    private DetailsActivity.RequestType mRequestType;
    /**
     * The keys are the request ids that are passed to save, and the values are the current
     * statuses that the status matrix uses to work out the choices.
     */
    private HashMap<String, Integer> mRequestIdsToStatuses = new HashMap<>();
    private SparseArray<String> mStatusModel;
    private RadioGroup mRadioGroup;
    /**
     * Holds a boolean flag array for each request id, which the status matrix uses to narrow the
     * available statuses.
     */
    private HashMap<String, boolean[]> mFlags = new HashMap<>();
    private int mAllSelectedCount;
    private EditText mComment;
    /**
     * The preference is read once, when the fragment is built; false only hides the comment field,
     * and its text is still passed to save.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();
    /**
     * Both buttons share this listener, but only the positive button triggers save; cancel just
     * closes the dialog.
     */
    private final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // -1 is what RadioGroup returns when nothing is checked, so pressing OK without a
                // choice saves nothing; the checked id is itself the status key.
                if ((getActivity() instanceof IOnSaveCallBack && (mRadioGroup.getCheckedRadioButtonId() != -1))) {
                    String[] reqIds = new String[mRequestIdsToStatuses.keySet().size()];
                    mRequestIdsToStatuses.keySet().toArray(reqIds);
                    ((IOnSaveCallBack) getActivity()).save(reqIds,
                            mRadioGroup.getCheckedRadioButtonId(), mRequestType, mAllSelectedCount, mComment.getText().toString());
                }
            }
        }
    };

    /**
     * Single-request variant: it wraps the id, status and flags into one-entry maps and sets the
     * selected count to 1.
     */
    public static StatusDialog newInstance(String requestId, int requestStatus, DetailsActivity.RequestType requestType, boolean[] flags) {
        HashMap<String, Integer> ids = new HashMap<>();
        ids.put(requestId, requestStatus);

        HashMap<String, boolean[]> frags = new HashMap<>();
        frags.put(requestId, flags);
        return newInstance(ids, requestType, frags, 1);
    }

    /**
     * allSelectedCount is not used here; it is carried unchanged through the arguments and saved
     * state and then passed to save.
     */
    public static StatusDialog newInstance(HashMap<String, Integer> requestIds, DetailsActivity.RequestType requestType, HashMap<String, boolean[]> flags, int allSelectedCount) {
        StatusDialog dialog = new StatusDialog();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_REQUEST_ID, requestIds);
        args.putSerializable(BUNDLE_FRAGS, flags);
        args.putSerializable(BUNDLE_REQUEST_TYPE, requestType);
        args.putInt(BUNDLE_ALL_SELCTED_COUNT, allSelectedCount);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelocationStatusMatrix matrix = RelocationStatusMatrix.getInstance();

        if (savedInstanceState != null) {
            mRequestIdsToStatuses = (HashMap<String, Integer>) savedInstanceState.getSerializable(BUNDLE_REQUEST_ID);
            mFlags = (HashMap<String, boolean[]>) savedInstanceState.getSerializable(BUNDLE_FRAGS);
            mRequestType = (DetailsActivity.RequestType) savedInstanceState.getSerializable(BUNDLE_REQUEST_TYPE);
            mAllSelectedCount = savedInstanceState.getInt(BUNDLE_ALL_SELCTED_COUNT);

        } else {
            Bundle args = requireArguments();
            mRequestIdsToStatuses = (HashMap<String, Integer>) args.getSerializable(BUNDLE_REQUEST_ID);
            mFlags = (HashMap<String, boolean[]>) args.getSerializable(BUNDLE_FRAGS);
            mRequestType = (DetailsActivity.RequestType) args.getSerializable(BUNDLE_REQUEST_TYPE);
            mAllSelectedCount = args.getInt(BUNDLE_ALL_SELCTED_COUNT);
        }
        // The available status ids are computed from the current statuses, type and flags, and
        // getStatusModel maps each of those ids to its display text.
        mStatusModel = DbRequestRelocation.getStatusModel(mRequestType, matrix.getAvailableStatuses(mRequestIdsToStatuses, mRequestType, mFlags));

        LayoutInflater inflater = LayoutInflater.from(requireActivity());
        View v = inflater.inflate(R.layout.dialog_pos_request_status_chooser, null);

        mRadioGroup = v.findViewById(R.id.dialog_pos_request_status_list_holder);
        mComment = v.findViewById(R.id.dialog_pos_request_comment);

        if (!mBatMode)
            mComment.setVisibility(View.GONE);

        // The transparent drawable hides the default radio circle and background, and the custom
        // radio drawable is placed on the right end instead.
        Drawable transparentBg = getResources().getDrawable(android.R.color.transparent);
        final int paddingLR = getResources().getDimensionPixelOffset(R.dimen._base_padding_lr);
        for (int i = 0; i < mStatusModel.size(); i++) {
            RadioButton radioBtn = new RadioButton(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            radioBtn.setLayoutParams(params);
            radioBtn.setPadding(paddingLR, 0, paddingLR, 0);
            // The button's view id is the status key, so when status 5 is checked,
            // getCheckedRadioButtonId returns 5 and save receives it as checkedStatusId.
            radioBtn.setId(mStatusModel.keyAt(i));
            radioBtn.setButtonDrawable(transparentBg);
            radioBtn.setBackground(transparentBg);
            radioBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.c__btn_radio, 0);
            radioBtn.setText(String.valueOf(mStatusModel.get(mStatusModel.keyAt(i))));
            // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size is
            // not scaled a second time.
            radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._text_size_body_1));
            mRadioGroup.addView(radioBtn);
        }

        return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_request_to_repair_select_status)
                .setNegativeButton(R.string.button_cancel, onClickListener)
                .setPositiveButton(R.string.button_ok, onClickListener)
                .setView(v)
                .create();
    }

    /**
     * Only the four input values are saved; the status model and radio buttons are rebuilt from
     * them in onCreateDialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_REQUEST_ID, mRequestIdsToStatuses);
        outState.putSerializable(BUNDLE_REQUEST_TYPE, mRequestType);
        outState.putSerializable(BUNDLE_FRAGS, mFlags);
        outState.putInt(BUNDLE_ALL_SELCTED_COUNT, mAllSelectedCount);

    }

    /**
     * The host activity must implement this interface, otherwise OK silently does nothing.
     */
    public interface IOnSaveCallBack extends Serializable {
        void save(String[] requestIds, int checkedStatusId, DetailsActivity.RequestType requestType, int allSelectedCount, String comment);
    }
}
