/*
 * Shows a titleless, non-cancelable multi-choice dialog of breakage options and returns the chosen
 * set to the fragment that opened it. onCreateView copies each model from the arguments, keeping
 * only checked ones in read-only mode, and mirrors their checks onto the ListView. Each row click
 * and each resume copy the ListView's checks back into the models and enable OK only while some
 * row is checked. OK in edit mode passes the copies to the target fragment through
 * IOnApplyNewBreakages; Cancel only dismisses.
 */
package com.solroren.sw.SWE.visit.navigation.pos.requests;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.pos.requests.adapters.BreakageListAdapter;
import com.solroren.sw.core.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.ArrayList;

public class PosBreakagesDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String BUNDLE_BREAKAGES = "breakages";
    private static final String BUNDLE_READ_ONLY  = "read_only";

    private ArrayList<CheckBoxListValueModel> mBreakagesList;
    private BreakageListAdapter mAdapter;
    private ListView mListView;
    private Button mOkButton;
    private IOnApplyNewBreakages mBreakagesListener;
    private boolean mReadOnly;

    public static PosBreakagesDialogFragment newInstance(ArrayList<CheckBoxListValueModel> breakagesList, boolean readOnly) {
        PosBreakagesDialogFragment fragment = new PosBreakagesDialogFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_BREAKAGES, breakagesList);
        args.putBoolean(BUNDLE_READ_ONLY, readOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pos_breakage, container);
        mBreakagesList = new ArrayList<>();
        mReadOnly = getArguments().getBoolean(BUNDLE_READ_ONLY);

        ArrayList<CheckBoxListValueModel> breakages = getArguments().getParcelableArrayList(BUNDLE_BREAKAGES);
        // Example: A checked, B unchecked and C checked give rows A, B and C in edit mode, but
        // only A and C in read-only mode.
        for (CheckBoxListValueModel rowModel : breakages) {
            CheckBoxListValueModel checkRM = new CheckBoxListValueModel(rowModel.filterIntId, rowModel.filterValue, rowModel.mChecked);
            if (mReadOnly) {
                if (rowModel.mChecked) {
                    mBreakagesList.add(checkRM);
                }
            } else {
                mBreakagesList.add(checkRM);
            }
        }

        // The opener must set a target fragment that implements IOnApplyNewBreakages, or this cast
        // fails.
        mBreakagesListener = (IOnApplyNewBreakages) getTargetFragment();
        // Back and outside touches don't close the dialog; only OK and Cancel do.
        setCancelable(false);

        mOkButton = ((Button) view.findViewById(R.id.dialog_pos_breakage_button_ok));
        mOkButton.setOnClickListener(this);
        view.findViewById(R.id.dialog_pos_breakage_button_cancel).setOnClickListener(this);

        mAdapter = new BreakageListAdapter(getActivity(), mBreakagesList, mReadOnly);
        mListView = (ListView) view.findViewById(R.id.dialog_pos_breakage_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateAddButtonEnable();
            }
        });
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mAdapter);

        // This needs the adapter and multiple-choice mode already set; from here on, the
        // ListView's checked positions, not the models, hold the selection.
        for (int i = 0; i < mBreakagesList.size(); i++) {
            mListView.setItemChecked(i, mBreakagesList.get(i).mChecked);
        }
        // Read-only rows can't be toggled; if no input row was checked, the list is empty and OK
        // stays disabled, leaving only Cancel.
        mListView.setEnabled(!mReadOnly);
        return view;
    }

    @Override
    @NonNull
   public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Theme 0 uses the default dialog theme; the no-title feature must be requested before the
        // content view is attached.
        Dialog dialog = new Dialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_pos_breakage_button_cancel:
            dismiss();
            break;
        case R.id.dialog_pos_breakage_button_ok:
            // Edit mode closes only if a row is checked; that check also writes the final flags
            // into mBreakagesList just before it is handed over.
            if (!mReadOnly) {
                if (isListCorrect()) {
                    mBreakagesListener.onApplyNewBreakages(mBreakagesList);
                    dismiss();
                }
            } else {
                dismiss();
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAddButtonEnable();
    }

    /**
     * Copies each row's checked state from the ListView into its model as a side effect and
     * returns true if any row is checked; an empty list yields false.
     */
    private boolean isListCorrect() {
        boolean RetValue = false;
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        int countItems = mListView.getAdapter().getCount();
        for (int i = 0; i < countItems; i++) {
            CheckBoxListValueModel item = mAdapter.getItem(i);
            item.mChecked = checked.get(i);
            if (checked.get(i)) {
                RetValue = true;
            }
        }
        return RetValue;
    }

    private void updateAddButtonEnable() {
        mOkButton.setEnabled(isListCorrect());
        // Redraws the rows, since isListCorrect may have changed their models.
        mAdapter.notifyDataSetChanged();
    }

    public interface IOnApplyNewBreakages {
        void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> breakagesList);
    }
}
