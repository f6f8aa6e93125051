/*
 * Shows breakage entries from CheckBoxListValueModel rows in a dialog that either lets the user
 * tick them or shows the ticked ones read-only, and hands the rows to IOnApplyNewBreakages. In
 * read-only mode only the checked rows are listed, and OK just closes. Otherwise OK is enabled
 * only while at least one row has mChecked set, and it passes every row, checked or not, to the
 * listener. setCancelable(false) blocks back and outside touches, so only the two buttons close
 * it.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.navigation.pos.requests.adapters.BreakageListAdapter;
import com.solroren.sw.core.toolbar.filter.custom.model.CheckBoxListValueModel;

import java.util.ArrayList;

public class PosBreakagesDialog extends BaseDialog implements View.OnClickListener
{
    private final ArrayList<CheckBoxListValueModel> mBreakagesList;
    private final IOnApplyNewBreakages              mBreakagesListener;
    private final boolean                           mReadOnly;
    private final View                              mOkButton;

    public PosBreakagesDialog(Context context, ArrayList<CheckBoxListValueModel> breakagesList,
                              IOnApplyNewBreakages breakagesListener, boolean isReadOnly)
    {
        super(context);
        // The list object is new, but the row models are the caller's own objects, so any change
        // to a row's mChecked is also seen by the caller.
        mBreakagesList = new ArrayList<>(breakagesList.size());
        for (CheckBoxListValueModel rowModel : breakagesList)
        {
            if (isReadOnly)
            {
                if (rowModel.mChecked)
                    mBreakagesList.add(rowModel);
            } else
                mBreakagesList.add(rowModel);
        }
        mBreakagesListener = breakagesListener;
        mReadOnly = isReadOnly;

        setContentView(R.layout.dialog_pos_breakage);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(false);
        mOkButton = findViewById(R.id.dialog_pos_breakage_button_ok);
        mOkButton.setOnClickListener(this);
        // This must follow the mOkButton assignment; it sets OK's initial state from the rows as
        // passed in.
        updateAddButtonEnable();
        findViewById(R.id.dialog_pos_breakage_button_cancel).setOnClickListener(this);
        ((ListView) findViewById(R.id.dialog_pos_breakage_list))
                .setAdapter(new BreakageListAdapter(context, mBreakagesList, mReadOnly));
        ((ListView) findViewById(R.id.dialog_pos_breakage_list)).setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Recomputes OK's enabled state after each item click, from the rows' current
                // mChecked values.
                updateAddButtonEnable();
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.dialog_pos_breakage_button_ok:
            {
                // In read-only mode nothing is sent to the listener; OK only closes the dialog.
                if (!mReadOnly)
                {
                    // OK is normally disabled when nothing is checked, so this branch shows a
                    // message dialog and leaves the breakage dialog open.
                    if (isListCorrect())
                    {
                        mBreakagesListener.onApplyNewBreakages(mBreakagesList);
                        // cancel() rather than dismiss() also fires any OnCancelListener set on
                        // the dialog.
                        cancel();
                    } else
                        new MessageDialog(getContext(), 0, "Може б щось відмітити?").show();
                } else
                    cancel();
            }
            break;
            case R.id.dialog_pos_breakage_button_cancel:
            {
                cancel();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns true at the first checked row and false for an empty list.
     */
    private boolean isListCorrect()
    {
        boolean result = false;
        for (CheckBoxListValueModel rowModel : mBreakagesList)
        {
            if (rowModel.mChecked)
                return true;
        }
        return result;
    }

    /**
     * In read-only mode the list holds only checked rows, so OK is disabled only when none were
     * checked; then only Cancel closes the dialog.
     */
    private void updateAddButtonEnable()
    {
        mOkButton.setEnabled(isListCorrect());
    }

    /**
     * In editable mode the listener receives every row, so it must read mChecked itself to find
     * the ticked ones.
     */
    public interface IOnApplyNewBreakages
    {
        void onApplyNewBreakages(ArrayList<CheckBoxListValueModel> breakagesList);
    }
}
