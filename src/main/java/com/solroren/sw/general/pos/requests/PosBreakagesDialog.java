/*
 * Shows a list of breakage items in a multi-choice alert dialog and, when OK is pressed in
 * editable mode, passes the edited list to the target fragment. newInstance stores the list and
 * two flags as fragment arguments. onCreateDialog copies each model (keeping only checked ones in
 * read-only mode), binds the copies to a multiple-choice ListView and marks their checked rows.
 * isListCorrect writes the ListView's checked positions back into the copies and decides whether
 * OK is enabled; it runs on every item click, when the dialog is shown and on resume. The caller
 * must set a target fragment that implements IOnApplyNewBreakages.
 */
package com.solroren.sw.general.pos.requests;

import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.general.pos.requests.adapters.BreakageListAdapter;

import java.util.ArrayList;

public class PosBreakagesDialog extends DialogFragment {
    private static final String BUNDLE_BREAKAGES = "breakages";
    private static final String BUNDLE_ALLOW_EMPTY_LIST = "allow_empty";
    private static final String BUNDLE_READ_ONLY = "read_only";

    /**
     * Taken from the target fragment in onCreateDialog; it is called only from the OK handler in
     * editable mode.
     */
    private IOnApplyNewBreakages mBreakagesListener;
    /**
     * Holds copies of the argument models, so syncing checked state in isListCorrect changes these
     * copies and not the objects passed to newInstance.
     */
    private ArrayList<CheckBoxListValueModel> mBreakagesList;
    private ListView mListView;
    private BreakageListAdapter mAdapter;
    /**
     * Stays null until the dialog's show listener runs, because AlertDialog creates its buttons
     * only when shown; updateAddButtonEnable does nothing until then.
     */
    private Button mOkButton;
    private boolean mAllowEmptyList;
    private boolean mReadOnly;

    /**
     *
     * @param breakagesList - list of breakages
     * @param isReadOnly - if true - show only checked breakages
     * @param isAllowEmptyList - if false - 'ok' button is active only  one or more breakages
     */
    public static PosBreakagesDialog newInstance (ArrayList<CheckBoxListValueModel> breakagesList, boolean isReadOnly, boolean isAllowEmptyList) {
        PosBreakagesDialog f = new PosBreakagesDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(BUNDLE_BREAKAGES, breakagesList);
        args.putBoolean(BUNDLE_READ_ONLY, isReadOnly);
        args.putBoolean(BUNDLE_ALLOW_EMPTY_LIST, isAllowEmptyList);
        f.setArguments(args);
        return f;
    }

    /**
     * Defaults isAllowEmptyList to false, so OK stays disabled until at least one row is checked.
     */
    public static PosBreakagesDialog newInstance (ArrayList<CheckBoxListValueModel> breakagesList, boolean isReadOnly) {
        return newInstance(breakagesList, isReadOnly, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater layoutInflater = getLayoutInflater();
        final View view = layoutInflater.inflate(R.layout.dialog_pos_breakage, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismiss())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // In read-only mode OK just closes the dialog and the listener is never
                    // called.
                    if (!mReadOnly) {
                        // isListCorrect is called again here because it also copies the current
                        // checks into the models before they reach the listener.
                        if (isListCorrect()) {
                            mBreakagesListener.onApplyNewBreakages(mBreakagesList);
                            dismiss();
                        }
                    } else
                        dismiss();
                })
                .setCancelable(false)
                .create();
        // A missing target gives null and a failure when OK is pressed; a target that does not
        // implement the interface fails on this cast.
        mBreakagesListener = (IOnApplyNewBreakages) getTargetFragment();

        mReadOnly = this.getArguments().getBoolean(BUNDLE_READ_ONLY);

        mBreakagesList = new ArrayList<>();
        for (CheckBoxListValueModel model : this.getArguments().<CheckBoxListValueModel>getParcelableArrayList(BUNDLE_BREAKAGES)) {
            CheckBoxListValueModel newModel = new CheckBoxListValueModel(model.filterIntId, model.filterValue, model.mChecked);

            // Example: 5 breakages with 2 checked give a read-only list of just those 2 rows, all
            // checked.
            if (mReadOnly) {
                if (model.mChecked)
                    mBreakagesList.add(newModel);
            } else
                mBreakagesList.add(newModel);
        }

        mAdapter = new BreakageListAdapter(getActivity(), mBreakagesList, mReadOnly);

        mAllowEmptyList = this.getArguments().getBoolean(BUNDLE_ALLOW_EMPTY_LIST);
        if (Preferences.getObj().B_BAT_MODE.get()) {
            final TextView caption = (TextView) view.findViewById(R.id.dialog_pos_breakage_caption);
            caption.setText(R.string.label_pos_breakage_capture_bat);
        }

        mListView = (ListView) view.findViewById(R.id.dialog_pos_breakage_list);
        // In multiple-choice mode the ListView toggles the row's checked state before calling this
        // listener, so the recheck sees the new state.
        mListView.setOnItemClickListener((parent, view1, position, id) -> updateAddButtonEnable());
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setDivider(null);
        mListView.setAdapter(mAdapter);

        // Must follow setChoiceMode, because ListView ignores setItemChecked while the choice mode
        // is none.
        for(int i = 0; i < mBreakagesList.size(); i++) {
            mListView.setItemChecked(i, (mBreakagesList.get(i).mChecked));
        }

        if (mBreakagesList.size() == 1) {
            mListView.postDelayed(() -> {
                // Example: at a display density of 2.0, 17dp is 34 px, so the single row is drawn
                // 34 px above the list's top edge.
                final int offsetTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17.f, getResources().getDisplayMetrics());
                mListView.setSelectionFromTop(0, -offsetTop);
            }, 100);
        }

        alertDialog.setView(view);
        alertDialog.setOnShowListener(dialog -> {
            mOkButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            updateAddButtonEnable();
        });

        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAddButtonEnable();
    }

    /**
     * Starts from mAllowEmptyList and becomes true if any row is checked; positions missing from
     * the array read as false. Example: 3 rows with only row 1 checked set the models to false,
     * true, false and return true; with no rows checked it returns mAllowEmptyList.
     */
    private boolean isListCorrect() {
        boolean result = mAllowEmptyList;

        final SparseBooleanArray checked = mListView.getCheckedItemPositions();
        final int count = mListView.getAdapter().getCount();
        for (int position = 0; position < count; position++) {
            CheckBoxListValueModel model =
                    mAdapter.getItem(position);
            model.mChecked = checked.get(position);
            if (checked.get(position))
                result = true;
        }
        return result;
    }

    private void updateAddButtonEnable() {
        if (mOkButton != null)
            mOkButton.setEnabled(isListCorrect());
    }

    /**
     * Implemented by the fragment set as this dialog's target; it receives the copied list with
     * the user's checked flags.
     */
    public interface IOnApplyNewBreakages {
        void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> models);
    }
}
