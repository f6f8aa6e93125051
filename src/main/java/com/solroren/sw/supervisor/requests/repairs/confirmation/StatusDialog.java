/*
 * Shows a dialog where the user picks one target status for a group of repair requests, which
 * arrive as a map from request id to current status. On creation it takes that map and a
 * selected-items count from saved state or arguments. It asks StatusMatrix which target statuses
 * are allowed and adds one radio button per allowed status. On OK with a button checked, it passes
 * the map, the chosen status id, the count and the comment to the save callback. The callback is
 * not stored in saved state, so setSaveCallBack has to be called on every new instance.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;

import java.io.Serializable;
import java.util.HashMap;

public class StatusDialog extends DialogFragment {

    private static final String BUNDLE_STATUS_NEW = "BUNDLE_STATUS_NEW";
    private static final String BUNDLE_ALL_SELECTED_COUNT = "BUNDLE_ALL_SELECTED_COUNT";
    private static final String BUNDLE_CALLBACK = "BUNDLE_CALLBACK";
    /**
     * Keys are request ids and values are their current statuses; the same map object is handed
     * back to the callback unchanged.
     */
    private HashMap<Long, Integer> mStatuses;
    private IOnSaveCallBack mSaveCallBack;
    private SparseArray<String> mStatusModel;
    private EditText mComment;
    private int mAllSelectedCount;
    /**
     * Read once when the fragment object is constructed, and used only to decide whether the
     * comment field is shown.
     */
    private final boolean mBatMode = Preferences.getObj().B_BAT_MODE.get();

    private RadioGroup mRadioGroup;

    public interface IOnSaveCallBack extends Serializable {
        void save(HashMap<Long, Integer> statuses, int newStatus, int allItemsCount, String comment);
    }

    /**
     * A single request passes -1 as the all-selected count, and the callback receives that value
     * unchanged.
     */
    public static StatusDialog newInstance(long requestId, int status) {
        HashMap<Long, Integer> statuses = new HashMap<>();
        statuses.put(requestId, status);
        return newInstance(statuses, -1);
    }

    /**
     * @return new instance of StatusDialog. Need set status change listener via {@link StatusDialog#setSaveCallBack(IOnSaveCallBack)}
     */
    public static StatusDialog newInstance(final HashMap<Long, Integer> statuses, int allItemSize) {
        StatusDialog dialog = new StatusDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_STATUS_NEW, statuses);
        // Stored as a boxed Integer through putSerializable; the getInt call in onCreateDialog
        // reads the same key back.
        bundle.putSerializable(BUNDLE_ALL_SELECTED_COUNT, allItemSize);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        StatusMatrix statusMatrix = StatusMatrix.getInstance();
        // Saved state takes priority over the arguments, so the values from the last
        // onSaveInstanceState win after recreation.
        if (savedInstanceState != null) {
            mStatuses = (HashMap<Long, Integer>) savedInstanceState.getSerializable(BUNDLE_STATUS_NEW);
            mAllSelectedCount = savedInstanceState.getInt(BUNDLE_ALL_SELECTED_COUNT);
        } else {
            Bundle args = requireArguments();
            mStatuses = (HashMap<Long, Integer>) args.getSerializable(BUNDLE_STATUS_NEW);
            mAllSelectedCount = args.getInt(BUNDLE_ALL_SELECTED_COUNT);
            // Read only on a first creation, and only replaces mSaveCallBack when present, so a
            // callback already set through setSaveCallBack is kept.
            IOnSaveCallBack onSaveCallBack = (IOnSaveCallBack) args.getSerializable(BUNDLE_CALLBACK);
            if (onSaveCallBack != null) {
                mSaveCallBack = onSaveCallBack;
            }
        }

        // Maps each allowed target status id to its label; an empty result leaves the radio group
        // empty, so OK can never save.
        mStatusModel = DbRepairsList.getStatusModel(statusMatrix.getAvailableStatuses(mStatuses));

        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_pos_request_status_chooser, null);
        mRadioGroup = view.findViewById(R.id.dialog_pos_request_status_list_holder);

        mComment = view.findViewById(R.id.dialog_pos_request_comment);
        // The field stays in the layout, so its text, usually empty here, is still passed to the
        // callback.
        if (!mBatMode) {
            mComment.setVisibility(View.GONE);
        }

        Drawable transparent = getResources().getDrawable(android.R.color.transparent);
        int padding = getResources().getDimensionPixelOffset(R.dimen._base_padding_lr);

        for (int i = 0; i < mStatusModel.size(); i++) {
            RadioButton rb = new RadioButton(getActivity());
            rb.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            rb.setPadding(padding, 0, padding, 0);
            // The button's view id is the status id, so getCheckedRadioButtonId later yields the
            // chosen status directly (status 40 becomes id 40).
            rb.setId(mStatusModel.keyAt(i));
            // A transparent button and background hide the default radio circle; the c__btn_radio
            // drawable on the right stands in for it.
            rb.setButtonDrawable(transparent);
            rb.setBackground(transparent);
            rb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.c__btn_radio, 0);
            rb.setText(String.valueOf(mStatusModel.get(mStatusModel.keyAt(i))));
            // COMPLEX_UNIT_PX is needed because getDimension already returns pixels; the default
            // sp unit would scale the size a second time.
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._text_size_body_1));

            mRadioGroup.addView(rb);
        }

        // Both buttons share one listener, and the dialog closes after either click whatever the
        // listener does.
        return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_request_to_repair_select_status)
                .setNegativeButton(R.string.button_cancel, onClickListener)
                .setPositiveButton(R.string.button_ok, onClickListener)
                .setView(view)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The callback is not saved here; after recreation mSaveCallBack stays null until
        // setSaveCallBack is called again, and until then OK saves nothing.
        outState.putSerializable(BUNDLE_STATUS_NEW, mStatuses);
        outState.putInt(BUNDLE_ALL_SELECTED_COUNT, mAllSelectedCount);
    }

    private final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                if (mSaveCallBack != null) {
                    // With no status checked, OK just closes the dialog and the callback is not
                    // called.
                    if (mRadioGroup.getCheckedRadioButtonId() != -1) {
                        Long[] reqIds = new Long[mStatuses.keySet().size()];
                        mStatuses.keySet().toArray(reqIds);

                        mSaveCallBack.save(mStatuses, mRadioGroup.getCheckedRadioButtonId(), mAllSelectedCount, mComment.getText().toString());
                    }
                }
            }
        }
    };

    /**
     * Call this after newInstance and before the user presses OK; otherwise the choice is dropped.
     */
    public void setSaveCallBack(IOnSaveCallBack saveCallBack) {
        mSaveCallBack = saveCallBack;
    }

}
