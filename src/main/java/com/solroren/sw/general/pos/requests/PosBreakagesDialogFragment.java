/*
 * Shows a non-cancelable multi-choice list of breakages taken from the arguments bundle,
 * rebuilding each entry as a new model. In read-only mode only the checked entries are listed and
 * the list is disabled. Selection lives in the ListView's checked positions. isListCorrect copies
 * it back into the models and requires at least one checked item, which also drives the OK
 * button's enabled state. On OK in editable mode the updated list goes to the target fragment,
 * which must implement IOnApplyNewBreakages.
 */
package com.solroren.sw.general.pos.requests;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.general.pos.requests.adapters.BreakageListAdapter;

import java.util.ArrayList;

public class PosBreakagesDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String BUNDLE_BREAKAGES = "breakages";
    private static final String BUNDLE_READ_ONLY = "read_only";

    private Button mOkButton;
    private BreakageListAdapter mAdapter;
    private ArrayList<CheckBoxListValueModel> mBreakagesList;
    private boolean mReadOnly;
    private IOnApplyNewBreakages mBreakagesListener;

    private ListView mListView;

    /**
     * Arguments go into the bundle so they are restored when the system recreates the fragment.
     */
    public static PosBreakagesDialogFragment newInstance(ArrayList<CheckBoxListValueModel> breakages, boolean readOnly) {
        PosBreakagesDialogFragment posBreakagesDialogFragment = new PosBreakagesDialogFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList(BUNDLE_BREAKAGES, breakages);
        b.putBoolean(BUNDLE_READ_ONLY, readOnly);
        posBreakagesDialogFragment.setArguments(b);
        return posBreakagesDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pos_breakage, container);

        mBreakagesList = new ArrayList<>();
        mReadOnly = getArguments().getBoolean(BUNDLE_READ_ONLY);
        for (CheckBoxListValueModel breakage : getArguments().<CheckBoxListValueModel>getParcelableArrayList(BUNDLE_BREAKAGES)) {
            CheckBoxListValueModel breakageObject =
                    new CheckBoxListValueModel(breakage.filterIntId, breakage.filterValue, breakage.mChecked);

            // In read-only mode unchecked entries are dropped, so list positions match only the
            // checked entries of the input.
            if (mReadOnly) {
                if (breakage.mChecked)
                    mBreakagesList.add(breakageObject);
            } else
                mBreakagesList.add(breakageObject);
        }

        // The target fragment is the only receiver of the applied list, so it must implement
        // IOnApplyNewBreakages.
        mBreakagesListener = (IOnApplyNewBreakages) getTargetFragment();

        // Back press and outside touches do not close the dialog; only the two buttons dismiss it.
        setCancelable(false);
        mOkButton = view.findViewById(R.id.dialog_pos_breakage_button_ok);
        mOkButton.setOnClickListener(this);
        view.findViewById(R.id.dialog_pos_breakage_button_cancel).setOnClickListener(this);

        mAdapter = new BreakageListAdapter(getActivity(), mBreakagesList, mReadOnly);
        mListView = view.findViewById(R.id.dialog_pos_breakage_list);
        mListView.setOnItemClickListener((parent, v, position, id) -> updateAddButtonEnable());
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(mAdapter);
        // Seeds the ListView's checked positions from the models, since isListCorrect reads the
        // selection back from the ListView, not from the models.
        for (int i = 0; i < mBreakagesList.size(); i++)
            mListView.setItemChecked(i, mBreakagesList.get(i).mChecked);
        mListView.setEnabled(!mReadOnly);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Theme 0 selects the default dialog theme. The title feature must be removed before any
        // content is set.
        Dialog dialog = new Dialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_pos_breakage_button_ok:
                // Read-only OK just closes without notifying the listener, since nothing could
                // have changed.
                if (mReadOnly) {
                    dismiss();
                } else {
                    // With nothing checked the dialog stays open; the button is normally disabled
                    // in that state anyway.
                    if (isListCorrect()) {
                        mBreakagesListener.onApplyNewBreakages(mBreakagesList);
                        dismiss();
                    }
                }
                break;
            case R.id.dialog_pos_breakage_button_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so mOkButton exists and gets its initial enabled state from the
        // seeded selection.
        updateAddButtonEnable();
    }

    private boolean isListCorrect() {
        SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
        int len = mListView.getAdapter().getCount();
        boolean isOneChecked = false;
        for (int i = 0; i < len; i++) {
            // Writes each checked flag into its model as a side effect, so the list sent to the
            // listener reflects the ListView. For example, with three items and only position 1
            // checked, the models become false, true, false and the method returns true. Positions
            // never touched read as false.
            mAdapter.getItem(i).mChecked = checkedItemPositions.get(i);
            if (checkedItemPositions.get(i))
                isOneChecked = true;
        }
        return isOneChecked;
    }

    private void updateAddButtonEnable() {
        mOkButton.setEnabled(isListCorrect());
        // Redraws rows so the adapter shows the mChecked values just updated.
        mAdapter.notifyDataSetChanged();
    }

    public interface IOnApplyNewBreakages {
        void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> value);
    }
}
