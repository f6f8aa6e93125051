/*
 * Builds one row per evaluation entry returned by the filter command's SQL query inside a given
 * LinearLayout, and writes each answer to MerchResultsData under the stored fpId, msId, target
 * type and the entry's object id. The constructor fills the list at once, and refreshList can run
 * again later: rows already held in mViews for an EU id are reused, so only new ids add a row and
 * a separator. Boolean entries get a three-state check box, Spinner and Date entries get a
 * tappable row that opens EvaluationHandler dialogs, and every other type gets an inline edit
 * field. mLastFocusedEdit tracks the edit field holding focus, so clearFocus can release it before
 * another row acts.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.evaluation;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEUFilterSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

public class EUObjectEvaluationsAdapter
{
    protected Context mContext;
    private LinearLayout mContainer;
    private MerchEUFilterSC mCmd;
    private TargetType mTargetType;
    private String mFP_Id;
    private int mMS_Id;

    /**
     * The edit field that most recently gained focus; the focus listener sets it and clearFocus
     * resets it to null.
     */
    protected EditTextWithBackListener mLastFocusedEdit = null;
    protected SparseArray<View> mViews = new SparseArray<>(); //EU.EU_Id as key

    public EUObjectEvaluationsAdapter(Context context, LinearLayout container, MerchEUFilterSC command,
                                      TargetType type, String fpId, int msId)
    {
        mContext = context;
        mContainer = container;
        mCmd = command;
        mTargetType = type;
        mFP_Id = fpId;
        mMS_Id = msId;

        refreshList();
    }

    /**
     * Appends a new row and records it under its EU id so later refreshes find it again, then
     * appends a separator after it; the separator is not kept in mViews.
     */
    private void addItemIntoContainer(View view, EUObjectEvaluationsListEntry entry)
    {
        mContainer.addView(view);
        mViews.put(entry.getEU_Id(), view);
        View separator = LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_separator, null);
        mContainer.addView(separator);
    }

    /**
     * Used when a cached row has no children: the new row is appended at the end of the container,
     * not at the old row's position, and no separator is added for it.
     */
    private void replaceView(View newView, View oldView, EUObjectEvaluationsListEntry entry)
    {
        mContainer.removeView(oldView);
        mContainer.addView(newView);
        mViews.put(entry.getEU_Id(), newView);
    }

    public void refreshList()
    {
        // Releasing the focused edit first hides the keyboard before rows are rebound.
        clearFocus();

        // Try-with-resources closes the cursor even if building a row throws; an empty result adds
        // nothing and leaves existing rows as they are.
        try (Cursor eus = MainDbProvider.query(mCmd.getSqlCommand()))
        {
            while (eus.moveToNext())
                createView(new EUObjectEvaluationsListEntry(eus));
        }
    }

    /**
     * Integer, Double, String and any type not named in the switch fall through to the inline edit
     * row.
     */
    protected View createView(EUObjectEvaluationsListEntry entry)
    {
        View view;
        EvaluationType dataType = entry.getDataType();
        switch (dataType)
        {
            case Boolean:
                view = getCheckBoxView(entry);
                break;

            case Spinner:
            case Date:
                view = getDateSpinnerView(entry);
                break;

            default:
                view = getEditView(entry);
                break;
        }
        return view;
    }

    protected View getCheckBoxView(EUObjectEvaluationsListEntry entry)
    {
        // All three row builders follow the same reuse rule: inflate if the EU id is unknown,
        // replace if the cached group is empty, otherwise rebind the existing row.
        ViewGroup view = (ViewGroup) mViews.get(entry.getEU_Id());
        if (view == null)
        {
            view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_checkbox, null);
            addItemIntoContainer(view, entry);
        }
        else if (view.getChildCount() == 0)
        {
            ViewGroup newView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_checkbox, null);
            replaceView(newView, view, entry);
            view = newView;
        }

        ThreeStateCheckBox checkBox = view.findViewById(R.id.id_dialog_checkbox_value);
        ((TextView) view.findViewById(R.id.evaluation_label)).setText(entry.getFilterTextValue());
        String resultValue = entry.getResultValue();
        // Maps the stored text to check box states: null or empty gives 0, "0" gives 2 and "1"
        // gives 1; any other text leaves the state as it was.
        if (resultValue == null || resultValue.equalsIgnoreCase(""))
            checkBox.setState(0);
        else if (resultValue.equalsIgnoreCase("0"))
            checkBox.setState(2);
        else if (resultValue.equalsIgnoreCase("1"))
            checkBox.setState(1);
        checkBox.setTextColor(entry.isRequired() ? Color.RED : mContext.getResources().getColor(R.color.c__text_color_950));
        // Each refresh installs a new listener on the reused check box, replacing the one bound to
        // the previous entry object.
        checkBox.setOnStateChangedListener((checkBox1) -> {
            clearFocus();
            String answer;
            // Reverses the mapping above, so state 2 is saved as "0" and state 1 as "1".
            if (checkBox.getState() == 0)
                answer = "";
            else if (checkBox.getState() == 2)
                answer = "0";
            else
                answer = "1";
            // if answer is empty, set answer to positive and set check box to checked
            if (TextUtils.isEmpty(answer)) {
                checkBox.setState(1);
                answer = "1";
            }
            // Only the database is written here; the entry's own result value is not updated by
            // this listener.
            MerchResultsData.setResultValue(mFP_Id, mMS_Id, entry.getEU_Id(), answer, mTargetType, entry.getObject_Id());

            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(checkBox1.getWindowToken(), 0);
        });
        return view;
    }

    protected View getEditView(EUObjectEvaluationsListEntry entry)
    {
        ViewGroup view = (ViewGroup) mViews.get(entry.getEU_Id());
        if (view == null)
        {
            view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_edittext, null);
            addItemIntoContainer(view, entry);
        }
        else if (view.getChildCount() == 0)
        {
            ViewGroup newView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_edittext, null);
            replaceView(newView, view, entry);
            view = newView;
        }

        TextView tvLabel = view.findViewById(R.id.evaluation_label);
        EditTextWithBackListener tvValue = view.findViewById(R.id.evaluation_value);

        tvLabel.setText(entry.getFilterTextValue());
        tvValue.setText(entry.getResultValue());

        if (entry.isRequired())
        {
            tvLabel.setTextColor(Color.RED);
            tvValue.setTextColor(Color.RED);
        }

        // Integer gets digits only, Double digits with a decimal point, and every other type gets
        // multi-line text with the visible-password variation.
        tvValue.setInputType(entry.getDataType() == EvaluationType.Integer? InputType.TYPE_CLASS_NUMBER : entry.getDataType() == EvaluationType.Double? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // String fields are capped at 255 characters; other types get the regex filter from
        // EvaluationHandler.getInputFilters.
        tvValue.setFilters(new InputFilter[]{entry.getDataType() == EvaluationType.String? new InputFilter.LengthFilter(255) : EvaluationHandler.getInputFilters(entry.getDataType())});
        // Gaining focus records this field as the active one; losing focus saves the text only
        // when it differs from the entry's loaded value, which these listeners never update.
        tvValue.setOnFocusChangeListener((view1, hasFocus) -> {
            String enteredValue = tvValue.getText().toString();
            if (hasFocus)
                mLastFocusedEdit = tvValue;
            else if (!enteredValue.equals(entry.getResultValue()))
                MerchResultsData.setResultValue(mFP_Id, mMS_Id, entry.getEU_Id(), enteredValue, mTargetType, entry.getObject_Id());
        });
        // Pressing back while editing saves a changed value the same way as losing focus.
        tvValue.setOnBackPressListener(false, view1 -> {
            if (!tvValue.getText().toString().equals(entry.getResultValue()))
                MerchResultsData.setResultValue(mFP_Id, mMS_Id, entry.getEU_Id(), tvValue.getText().toString(), mTargetType, entry.getObject_Id());
        });
        tvValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Either a hardware Enter key or the Done action saves a changed value.
        tvValue.setOnEditorActionListener((textView, actionId, event) -> {
            if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE))
                if (!tvValue.getText().toString().equals(entry.getResultValue()))
                    MerchResultsData.setResultValue(mFP_Id, mMS_Id, entry.getEU_Id(), tvValue.getText().toString(), mTargetType, entry.getObject_Id());
            // Returning false leaves the event unconsumed, so the default Done handling still
            // runs.
            return false;
        });

        tvValue.setOnClickListener((view1) -> {
            // clearFocus makes an edit non-focusable, so a click on a field that is not the active
            // one must restore focusability, request focus and open the keyboard explicitly.
            if (!tvValue.equals(mLastFocusedEdit))
            {
                clearFocus();
                tvValue.setFocusable(true);
                tvValue.setFocusableInTouchMode(true);
                tvValue.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(tvValue, 0);
            }
        });
        return view;
    }

    protected View getDateSpinnerView(EUObjectEvaluationsListEntry entry)
    {
        ViewGroup view = (ViewGroup) mViews.get(entry.getEU_Id());
        if (view == null)
        {
            view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_base, null);
            addItemIntoContainer(view, entry);
        }
        else if (view.getChildCount() == 0)
        {
            ViewGroup newView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_base, null);
            replaceView(newView, view, entry);
            view = newView;
        }

        TextView tvLabel = view.findViewById(R.id.evaluation_label);
        TextView tvValue = view.findViewById(R.id.evaluation_value);

        tvLabel.setText(entry.getFilterTextValue());
        tvValue.setText(entry.getResultValue());
        if (entry.isRequired())
        {
            tvLabel.setTextColor(Color.RED);
            tvValue.setTextColor(Color.RED);
        }

        // A tap opens the type-specific dialog, and the change listener copies the chosen value
        // into the entry and the row's text so both reflect the save.
        view.setOnClickListener(view1 -> {
            clearFocus();
            EvaluationHandler.showEvaluationDialog(mContext, mFP_Id, mMS_Id, entry.getEU_Id(), entry.getFilterTextValue(), entry.getResultValue()
                    , entry.getDataType(), mTargetType, entry.getObject_Id(), new EvaluationHandler.ResultValueChangeListener()
                    {
                        @Override
                        public void onChanged(String value)
                        {
                            entry.setResultValue(value);
                            tvValue.setText(value);
                        }
                    }, null, null);
        });
        // A long press offers to delete the answer. If the entry has no value, showMenu returns
        // null and shows nothing, but the press is still consumed.
        view.setOnLongClickListener(view1 -> {
            EvaluationMenuHandler.showMenu(mContext, mFP_Id, mMS_Id, entry.getEU_Id(), entry.getResultValue(), mTargetType, entry.getObject_Id(),
                    new EvaluationMenuHandler.ResultValueChangeListener()
                    {
                        @Override
                        public void onChanged(String value)
                        {
                            entry.setResultValue(value);
                            tvValue.setText(value);
                        }
                    }, null);
            return true;
        });
        return view;
    }

    /**
     * Hides the keyboard and makes the last focused field non-focusable; turning focusability off
     * on a focused view drops its focus, which fires that field's focus listener.
     */
    protected void clearFocus()
    {
        if (mLastFocusedEdit != null)
        {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mLastFocusedEdit.getWindowToken(), 0);

            mLastFocusedEdit.setFocusable(false);
            mLastFocusedEdit.setFocusableInTouchMode(false);
            mLastFocusedEdit = null;
        }
    }
}
