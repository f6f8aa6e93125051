/*
 * Shows a list of outlet precision values as radio-button rows and, on Save, writes the chosen
 * value as the outlet's maximum inaccuracy. The outlet id, starting precision and editing flag
 * come from the fragment arguments, and the tapped label is kept in a field that survives
 * recreation through the saved-state bundle. Tapping a row only records the label and redraws the
 * list; nothing is written until the positive button runs. Back-key releases and outside touches
 * do not close the dialog, and every dismissal is passed to the listener given through
 * setOnDismissListener.
 */
package com.solroren.sw.SWE.dialogs.visCoord;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;

import java.util.List;

public class OutletRemotenesDialog extends DialogFragment implements
        AdapterView.OnItemClickListener {
    private final static String KEY_OUTLET_ID = "KEY_OUTLET_ID";
    private final static String KEY_PRICISION = "KEY_PRICISION";
    private final static String KEY_EDITING = "KEY_EDITING";
    private final static String BUNDLE_SELECTED_LABEL = "BUNDLE_SELECTED_LABEL";
    private OutletRemotenesAdapter mAdapter;
    private DialogInterface.OnDismissListener mDismissListener;
    private String mSelectedLabel;
    private boolean mIsEditing;

    private long mPrecision;

    /**
     * The values go into the arguments bundle so that onCreateDialog can read them again after the
     * fragment is recreated; the precision is stored as an int and widened into the long field.
     */
    public static OutletRemotenesDialog newInstance(long outletId, int precision, boolean isEditing) {
        OutletRemotenesDialog fragment = new OutletRemotenesDialog();
        Bundle argument = new Bundle();
        argument.putLong(KEY_OUTLET_ID, outletId);
        argument.putInt(KEY_PRICISION, precision);
        argument.putBoolean(KEY_EDITING, isEditing);
        fragment.setArguments(argument);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        long outletId = getArguments().getLong(KEY_OUTLET_ID);
        mPrecision = getArguments().getInt(KEY_PRICISION);
        mIsEditing = getArguments().getBoolean(KEY_EDITING);
        // On first creation the field is still null, so the adapter marks the row that matches
        // mPrecision; after recreation the last tapped label comes back from the bundle.
        mSelectedLabel = savedInstanceState != null
                ? savedInstanceState.getString(BUNDLE_SELECTED_LABEL) : mSelectedLabel;

        // The rows come from the lookup table, ordered by LKey. The precision and the selection
        // must be set before the list draws, because getView compares each row against them.
        mAdapter = new OutletRemotenesAdapter(DataProxy.getCommonDistanceValues(), getContext());
        ListView listView = new ListView(getContext());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_kfu_max_remotenes_title)
                .setView(listView)
                .setPositiveButton(R.string.label_save, (dialog1, which) -> {
                    // With no pick, the stored precision is saved. Integer.valueOf throws if the
                    // label is not numeric.
                    DataProxy.setOutletMaxInaccuracy(
                            Integer.valueOf(TextUtils.isEmpty(mSelectedLabel)
                                    ? String.valueOf(mPrecision) : mSelectedLabel), outletId);

                    // DbOutletCoordinates.saveEditData is called only when the dialog was not
                    // opened for editing, and only after the precision has been written.
                    if (!mIsEditing)
                        DbOutletCoordinates.saveEditData();
                })
                .create();
        // Consume the back key release so the dialog is not dismissed by it
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            // Only the release of the back key is consumed; the press returns false and goes on to
            // the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                int action = keyEvent.getAction();
                if (action == KeyEvent.ACTION_UP) {
                    return true;
                }
            }
            return false;
        });
        // Touches outside the dialog do not cancel it either.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * This must be set before the dialog is dismissed, because onDismiss calls the listener
     * without checking it.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is notified before the fragment runs its own dismissal handling.
        mDismissListener.onDismiss(dialog);
        super.onDismiss(dialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The label text is stored rather than the position. notifyDataSetChanged makes the
        // visible rows run getView again, which moves the checked radio to the tapped row.
        mSelectedLabel = mAdapter.getItem(position);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter keeps its own list and overrides getCount and getItem, so the ArrayAdapter's
     * internal storage, which starts empty from the super constructor, is never filled.
     */
    private class OutletRemotenesAdapter extends ArrayAdapter<String> {
        private List<String> mList;

        public OutletRemotenesAdapter(List<String> data, Context context) {
            super(context, R.layout.item_outlet_remotenes_dialog_list_item);
            this.mList = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(getContext()).inflate(R.layout.item_outlet_remotenes_dialog_list_item, null);
            }
            TextView label = convertView
                    .findViewById(R.id.item_outlet_remotenes_dialog_list_item_label);
            RadioButton radio = convertView
                    .findViewById(R.id.item_outlet_remotenes_dialog_list_item_radio);
            // Only a row whose text equals the selection is checked. For example, with mPrecision
            // 50 and no tap, the row "50" is checked; after tapping "100", only "100" is checked.
            radio.setChecked(mList.get(position)
                    .equals(mSelectedLabel == null ? String.valueOf(mPrecision) : mSelectedLabel));
            label.setText(mList.get(position));
            return convertView;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // This lets onCreateDialog restore the pick after the fragment is recreated.
        outState.putString(BUNDLE_SELECTED_LABEL, mSelectedLabel);
        super.onSaveInstanceState(outState);
    }
}
