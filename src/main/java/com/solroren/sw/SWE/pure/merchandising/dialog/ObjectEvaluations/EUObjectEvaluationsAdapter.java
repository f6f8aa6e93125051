/*
 * Builds one row per evaluation in a LinearLayout and keeps those rows up to date. Each cursor row
 * is read into a list entry, and the entry's data type picks a three-state checkbox, a text field
 * or a tap-to-pick row. Rows are cached in mViews by evaluation Id, so a later refreshList reuses
 * an existing row and only rebinds its values and listeners. Every user change is written straight
 * through MerchResultsData.setResultValue with the fixed mFP_Id, mMS_Id and target type and the
 * entry's object Id. mLastFocusedEdit is the shared focus state; handlers call clearFocus first,
 * so the previous text field loses focus and the keyboard is hidden before another action.
 */
package com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.merchandising.controller.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.pure.merchandising.controller.evaluation.EvaluationMenuHandler;
import com.solroren.sw.SWE.pure.merchandising.general.EvaluationType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;
import com.solroren.sw.SWE.widget.ThreeStateCheckBox;
import com.solroren.sw.SWE.widgets.EditTextWithBackListener;

public class EUObjectEvaluationsAdapter {
    private int mMS_Id;
    private String mFP_Id;
    protected Context mContext;
    private TargetType mTargetType;
    private LinearLayout mContainer;
    private Cursor mCursor;
    /**
     * Text field that last gained focus, or null when none has it. The focus listener sets it, and
     * clearFocus hides its keyboard, turns its focusability off and resets it to null.
     */
    protected EditTextWithBackListener mLastFocusedEdit = null;
    /**
     * One factory is reused for every cursor row.
     */
    private EUObjectEvaluationsListEntry.EntryFromCursorFactory mEntryFromCursorFactory =
            new EUObjectEvaluationsListEntry.EntryFromCursorFactory();
    /**
     * Row view per evaluation Id, so refreshList rebinds existing rows in place instead of
     * appending duplicates.
     */
    protected SparseArray<View> mViews = new SparseArray<>();

    /**
     * Rows are built at once by refreshList, so the container and cursor must be ready here; the
     * cursor is read from its first row.
     */
    public EUObjectEvaluationsAdapter(Context context, LinearLayout container, Cursor cursor,
                                      TargetType type, String fp_Id, int ms_Id) {
        mContext = context;
        mContainer = container;
        mCursor = cursor;
        mTargetType = type;
        mFP_Id = fp_Id;
        mMS_Id = ms_Id;

        refreshList();
    }

    /**
     * Rows cached under Ids that are missing from the new cursor stay in the container as they
     * are.
     */
    public void resetCursor(Cursor cursor) {
        mCursor = cursor;
        refreshList();
    }

    /**
     * Appends the row followed by a separator and records the row under its Id; the separator is
     * not tracked in mViews.
     */
    private void addItemIntoContainer(View v, EUObjectEvaluationsListEntry entry) {
        mContainer.addView(v);
        mViews.put(entry.getEU_Id(), v);
        View separator = LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_separator, null);
        mContainer.addView(separator);
    }

    /**
     * The new view goes to the end of the container, not to the old row's position, and gets no
     * separator of its own.
     */
    private void replaceView(View nView, View old, EUObjectEvaluationsListEntry entry) {
        mContainer.removeView(old);
        mContainer.addView(nView);
        mViews.put(entry.getEU_Id(), nView);
    }

    public void refreshList() {
        clearFocus();
        // An empty cursor leaves the container unchanged.
        if (mCursor.moveToFirst()) {
            do {
                EUObjectEvaluationsListEntry entry =
                        (EUObjectEvaluationsListEntry) mEntryFromCursorFactory.create(mCursor);
                createView(entry);
            } while (mCursor.moveToNext());
        }
    }

    /**
     * Boolean gets a checkbox row, Date and Spinner a tap-to-pick row, and every other type a text
     * field; the returned view is already in the container.
     */
    protected View createView(EUObjectEvaluationsListEntry entry) {
        EvaluationType euType = entry.getDataType();
        View v;
        switch (euType) {
            case Boolean:
                v = getCheckBoxView(entry);
                break;
            case Date:
            case Spinner:
                v = getDateSpinnerView(entry);
                break;
            default:
                v = getEditView(entry);
        }
        return v;
    }

    protected View getCheckBoxView(final EUObjectEvaluationsListEntry entry) {
        ViewGroup v = (ViewGroup) mViews.get(entry.getEU_Id());

        if (v == null) {
            v = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_checkbox, null);
            addItemIntoContainer(v, entry);
        } else if (v.getChildCount() != 0) {
            ViewGroup nView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_checkbox, null);
            replaceView(nView, v, entry);
            v = nView;
        }

        final ThreeStateCheckBox cbLabel = (ThreeStateCheckBox) v.findViewById(R.id.id_dialog_checkbox_value);
        cbLabel.setText(entry.getFilterTextValue());
        String resultValue = entry.getResultValue();
        // state 1 stores "1", state 2 stores "0", state 0 stores an empty value
        if (resultValue != null && !resultValue.equalsIgnoreCase("")) {
            if (resultValue.equalsIgnoreCase("0")) {
                cbLabel.setState(2);
            } else if (resultValue.equalsIgnoreCase("1")) {
                cbLabel.setState(1);
            }
        } else {
            cbLabel.setState(0);
        }

        cbLabel.setTextColor(entry.isRequired() ? Color.RED : mContext.getResources().getColor(R.color.c__text_color_950));
        // Each state change is saved at once with no comparison against the old value, and the
        // keyboard is then hidden.
        cbLabel.setOnStateChangedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                String s = cbLabel.getState() == 1 ? "1" :
                        cbLabel.getState() == 2 ? "0" :
                                "";
                MerchResultsData.setResultValue(mFP_Id, mMS_Id, entry.getEU_Id(), s, mTargetType, entry.getObject_Id());

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        return v;
    }

    protected View getEditView(final EUObjectEvaluationsListEntry entry) {
        ViewGroup v = (ViewGroup) mViews.get(entry.getEU_Id());

        if (v == null) {
            v = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_edittext, null);
            addItemIntoContainer(v, entry);
        } else if (v.getChildCount() == 0) {
            ViewGroup nView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_edittext, null);
            replaceView(nView, v, entry);
            v = nView;
        }

        TextView tvLabel = v.findViewById(R.id.evaluation_label);
        final EditTextWithBackListener etValue = v.findViewById(R.id.evaluation_value);

        tvLabel.setText(entry.getFilterTextValue());
        etValue.setText(entry.getResultValue());

        // There is no else branch, so a reused row that was drawn red keeps its earlier colour.
        if (entry.isRequired()) {
            tvLabel.setTextColor(Color.RED);
            etValue.setTextColor(Color.RED);
        }

        // Integer allows digits only, Double allows digits with a decimal point, and anything else
        // is multi-line text.
        int inputType;
        if (entry.getDataType() == EvaluationType.Integer) {
            inputType = InputType.TYPE_CLASS_NUMBER;
        } else if (entry.getDataType() == EvaluationType.Double) {
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        } else {
            inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        etValue.setInputType(inputType);

        // String values are capped at 255 characters; other types get the single filter that
        // EvaluationHandler returns for that type.
        etValue.setFilters(new InputFilter[]{

                entry.getDataType() == EvaluationType.String ?
                        new InputFilter.LengthFilter(255) :
                        EvaluationHandler.getInputFilters(entry.getDataType())});

        // On focus loss the text is saved only when it differs from the entry's value, and the
        // entry is then updated so the same text is not saved twice. Example: an entry whose value
        // is null shows an empty field; "" does not equal null, so leaving that field untouched
        // still writes "".
        etValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String newValue = etValue.getText().toString();
                if (hasFocus) {
                    mLastFocusedEdit = etValue;
                } else if (!newValue.equals(entry.getResultValue())) {
                    MerchResultsData.setResultValue(mFP_Id, mMS_Id, entry.getEU_Id(), newValue, mTargetType, entry.getObject_Id());
                    entry.setResultValue(newValue);
                }
            }
        });

        // Back press uses the same compare-then-save as focus loss, so pressing Back while typing
        // also stores the text.
        etValue.setOnBackPressListener(false, new EditTextWithBackListener.IOnBackPressed() {
            @Override
            public void onBackPressed(EditTextWithBackListener editText) {
                String newValue = etValue.getText().toString();
                if (!newValue.equals(entry.getResultValue())) {
                    MerchResultsData.setResultValue(mFP_Id, mMS_Id, entry.getEU_Id(), etValue.getText().toString(), mTargetType, entry.getObject_Id());
                    entry.setResultValue(newValue);
                }
            }
        });


        // Tapping a field that is not the current one drops the previous field's focus and
        // keyboard, makes this field focusable, focuses it and forces the keyboard open. Tapping
        // the current field does nothing here.
        etValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!etValue.equals(mLastFocusedEdit)) {
                    clearFocus();
                    etValue.setFocusable(true);
                    etValue.setFocusableInTouchMode(true);
                    etValue.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etValue, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        return v;
    }

    protected View getDateSpinnerView(final EUObjectEvaluationsListEntry entry) {
        ViewGroup v = (ViewGroup) mViews.get(entry.getEU_Id());

        if (v == null) {
            v = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_base, null);
            addItemIntoContainer(v, entry);
        } else if (v.getChildCount() == 0) {
            ViewGroup nView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_base, null);
            replaceView(nView, v, entry);
            v = nView;
        }

        TextView tvLabel = v.findViewById(R.id.evaluation_label);
        final TextView tvValue = v.findViewById(R.id.evaluation_value);

        tvLabel.setText(entry.getFilterTextValue());
        tvValue.setText(entry.getResultValue());

        if (entry.isRequired()) {
            tvLabel.setTextColor(Color.RED);
            tvValue.setTextColor(Color.RED);
        }

        // Tap opens the value dialog for the entry's type; its callback keeps the entry and the
        // shown text in step with the chosen value.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                EvaluationHandler.showEvaluationDialog(mContext, mFP_Id, mMS_Id, entry.getEU_Id(),
                        entry.getFilterTextValue(), entry.getResultValue(), entry.getDataType(),
                        mTargetType, entry.getObject_Id(),
                        new EvaluationHandler.ResultValueChangeListener() {
                            @Override
                            public void onChanged(String val) {
                                entry.setResultValue(val);
                                tvValue.setText(val);
                            }
                        }
                );
            }
        });

        // Long press opens the value menu with the same update callback. Returning true consumes
        // the long press, so the tap handler does not also run.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EvaluationMenuHandler.showMenu(mContext, mFP_Id, mMS_Id, entry.getEU_Id(),
                        entry.getResultValue(), mTargetType, entry.getObject_Id(),
                        new EvaluationMenuHandler.ResultValueChangeListener() {
                            @Override
                            public void onChanged(String val) {
                                entry.setResultValue(val);
                                tvValue.setText(val);
                            }
                        }
                );
                return true;
            }
        });

        return v;
    }

    /**
     * With focusability off, the field can't take focus again until its click handler turns it
     * back on.
     */
    protected void clearFocus() {
        if (mLastFocusedEdit != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mLastFocusedEdit.getWindowToken(), 0);
            mLastFocusedEdit.setFocusable(false);
            mLastFocusedEdit.setFocusableInTouchMode(false);
            mLastFocusedEdit = null;
        }
    }
}
