/*
 * Builds a list of evaluation rows inside the given LinearLayout, one row for each cursor row, and
 * writes each user edit through MerchResultsData.setResultValue using the adapter's mFP_Id, mMS_Id
 * and mTargetType together with the row's EU_Id and Object_Id. Each cursor row becomes an entry
 * through the factory, and the entry's data type picks one of three row kinds: a three-state
 * checkbox, a text field, or a value label that opens a dialog or menu. Rows are kept in mViews by
 * EU_Id, so a rebuild rebinds existing rows instead of adding new ones. mLastFocusedEdit tracks
 * the text field that holds focus and the keyboard, and clearFocus releases it before a rebuild, a
 * checkbox change or a dialog opens.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.adapter;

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

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations.EUObjectEvaluationsListEntry;
import com.solroren.sw.SWE.pure.merchandising.general.EvaluationType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.handler.EvaluationHandlerNew;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.handler.EvaluationMenuHandlerNew;
import com.solroren.sw.SWE.widget.ThreeStateCheckBox;
import com.solroren.sw.SWE.widgets.EditTextWithBackListener;

public class EUObjectEvaluationsAdapterNew {
    protected Context mContext;
    /**
     * Set when a text field gains focus and reset to null by clearFocus; a click on any other text
     * field clears it first.
     */
    protected EditTextWithBackListener mLastFocusedEdit = null;
    private LinearLayout mContainer;
    private Cursor mCursor;
    private TargetType mTargetType;
    private String mFP_Id;
    private int mMS_Id;
    private EUObjectEvaluationsListEntry.EntryFromCursorFactory mEntryFromCursorFactory = new EUObjectEvaluationsListEntry.EntryFromCursorFactory();

    /**
     * Holds one row view for each EU_Id; a second cursor row with the same EU_Id rebinds that same
     * view and replaces its listeners.
     */
    protected SparseArray<View> mViews = new SparseArray<>();


    /**
     * The list is built inside the constructor, so the cursor must be ready to read before the
     * adapter is created.
     */
    public EUObjectEvaluationsAdapterNew(Context context, LinearLayout dialogContainer, Cursor cursor,
                                         TargetType targetType, String fp_Id, int ms_Id) {

        mContext = context;
        mContainer = dialogContainer;
        mCursor = cursor;
        mTargetType = targetType;
        mFP_Id = fp_Id;
        mMS_Id = ms_Id;
        refreshList();
    }

    /**
     * Rows for EU_Ids that also appear in the new cursor are rebound in place; rows whose ids are
     * absent stay in the container, because nothing here removes them.
     */
    public void resetCursor(Cursor cursor) {
        mCursor = cursor;
        refreshList();
    }

    /**
     * Each new row is followed by its own separator, and the separator is not tracked in mViews.
     */
    private void addItemIntoContainer(View v, EUObjectEvaluationsListEntry entry) {
        mContainer.addView(v);
        mViews.put(entry.getEU_Id(), v);

        View separator = LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_separator, null);
        mContainer.addView(separator);
    }

    /**
     * The new view is appended at the end of the container rather than at the old position, and no
     * separator is added, so the old separator stays where the old row was.
     */
    private void replaceView(View nView, View old, EUObjectEvaluationsListEntry entry) {
        mContainer.removeView(old);
        mContainer.addView(nView);
        mViews.put(entry.getEU_Id(), nView);
    }

    /**
     * Reads with moveToNext from the cursor's current position, so only rows after that position
     * are shown; a cursor that is already at its end adds nothing.
     */
    public void refreshList() {
        clearFocus();
        while (mCursor.moveToNext()) {
            EUObjectEvaluationsListEntry entry = (EUObjectEvaluationsListEntry) mEntryFromCursorFactory.create(mCursor);
            createView(entry);
        }

    }


    /**
     * The returned view is already attached to the container by the getter that built it.
     */
    protected View createView(EUObjectEvaluationsListEntry entry) {
        View convertView;
        EvaluationType euType = entry.getDataType();
        switch (euType) {
            case Boolean:
                convertView = getCheckBoxView(entry);
                break;
            case Spinner:
            case Date:
                convertView = getDateSpinnerView(entry);
                break;
            default:
                convertView = getEditView(entry);
                break;
        }
        return convertView;
    }

    protected View getCheckBoxView(EUObjectEvaluationsListEntry entry) {
        // An existing row is reused by EU_Id; an existing row that has no children is swapped for
        // a freshly inflated layout.
        ViewGroup v = (ViewGroup) mViews.get(entry.getEU_Id());
        if (v == null) {
            v = (ViewGroup) LayoutInflater.from(mContext).inflate
                    (R.layout.merch_object_evaluation_list_item_checkbox, null);
            addItemIntoContainer(v, entry);
        } else if (v.getChildCount() == 0) {
            ViewGroup nView =
                    (ViewGroup) LayoutInflater.from(mContext).inflate
                            (R.layout.merch_object_evaluation_list_item_checkbox, null);
            replaceView(nView, v, entry);
            v = nView;
        }
        final ThreeStateCheckBox cbLabel = v.findViewById(R.id.id_dialog_checkbox_value);
        cbLabel.setText(entry.getFilterTextValue());

        // checkbox states: 0 - not set, 1 - "1", 2 - "0"
        String resultValue = entry.getResultValue();
        // A null or empty result means not set; any value other than "0" or "1" leaves the box in
        // whatever state it already had.
        if (resultValue == null || resultValue.equalsIgnoreCase(""))
            cbLabel.setState(0);
        else {
            if (resultValue.equalsIgnoreCase("0"))
                cbLabel.setState(2);
            else if (resultValue.equalsIgnoreCase("1"))
                cbLabel.setState(1);
        }

        cbLabel.setTextColor(entry.isRequired() ? Color.RED : mContext.getResources().getColor(R.color.c__text_color_950));
        cbLabel.setOnStateChangedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                // Turns the new state back into the stored string: state 1 gives "1" and state 2
                // gives "0". A change that lands on state 0 is turned into "1" and the box is set
                // back to state 1, so a click never stores an empty value.
                String s;
                if (cbLabel.getState() == 0)
                    s = "";
                else {
                    if (cbLabel.getState() == 2) {
                        s = "0";
                    } else {
                        s = "1";
                    }
                }
                if (TextUtils.isEmpty(s)) {
                    s = "1";
                    cbLabel.setState(1);
                }

                // Every state change is written, even when the value is unchanged, and the entry's
                // own result value is not updated here.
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
            ViewGroup nView =
                    (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_edittext, null);
            replaceView(nView, v, entry);

            v = nView;
        }

        final TextView tvLabel = v.findViewById(R.id.evaluation_label);
        final EditTextWithBackListener etValue = v.findViewById(R.id.evaluation_value);

        tvLabel.setText(entry.getFilterTextValue());
        etValue.setText(entry.getResultValue());

        if (entry.isRequired()) {
            tvLabel.setTextColor(Color.RED);
            etValue.setTextColor(Color.RED);
        }
        // Integer allows digits only, Double allows digits with a decimal point, and any other
        // type gets multi-line text.
        etValue.setInputType(entry.getDataType() == EvaluationType.Integer ?
                InputType.TYPE_CLASS_NUMBER : (entry.getDataType() == EvaluationType.Double ?
                InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE));

        // setFilters replaces any filters set in the layout; String values are capped at 255
        // characters, and other types get their filter from EvaluationHandlerNew.getInputFilters.
        etValue.setFilters(new InputFilter[]{entry.getDataType() == EvaluationType.String ?
                new InputFilter.LengthFilter(255) : EvaluationHandlerNew.getInputFilters(entry.getDataType())});

        etValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String newValue = etValue.getText().toString();
                // Gaining focus only records the field. Losing focus writes the text when it
                // differs from the entry, then updates the entry. For example, if "5" is edited to
                // "7", losing focus writes "7", and a later back press sees no change and writes
                // nothing.
                if (hasFocus)
                    mLastFocusedEdit = etValue;
                else if (!newValue.equals(entry.getResultValue())) {
                    MerchResultsData.setResultValue(mFP_Id, mMS_Id, entry.getEU_Id(), newValue, mTargetType, entry.getObject_Id());
                    entry.setResultValue(newValue);
                }
            }
        });

        // A back press commits with the same compare-then-write rule, so leaving the field this
        // way also saves the typed value.
        etValue.setOnBackPressListener(false, new EditTextWithBackListener.IOnBackPressed() {
            @Override
            public void onBackPressed(EditTextWithBackListener editText) {
                String newValue = etValue.getText().toString();
                if (!newValue.equals(entry.getResultValue())) {
                    MerchResultsData.setResultValue(mFP_Id, mMS_Id, entry.getEU_Id(),
                            etValue.getText().toString(), mTargetType, entry.getObject_Id());
                    entry.setResultValue(newValue);
                }
            }
        });

        etValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the Enter key or the Done action commits the value; returning false lets
                // the default handling of the action continue.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    String newValue = etValue.getText().toString();
                    if (!newValue.equals(entry.getResultValue())) {
                        MerchResultsData.setResultValue(mFP_Id, mMS_Id, entry.getEU_Id(),
                                etValue.getText().toString(), mTargetType, entry.getObject_Id());
                        entry.setResultValue(newValue);
                    }
                }
                return false;
            }
        });

        etValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the field that already holds focus does nothing. Otherwise the
                // previous field is released, and this one is made focusable and given focus,
                // which records it through the focus listener before the keyboard is forced open.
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
        // Same reuse-or-replace lookup as the other rows, using the base layout that has a plain
        // label and a value text.
        ViewGroup v = (ViewGroup) mViews.get(entry.getEU_Id());
        if (v == null) {
            v = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.merch_object_evaluation_list_item_base, null);
            addItemIntoContainer(v, entry);
        } else if (v.getChildCount() == 0) {
            ViewGroup nView =
                    (ViewGroup) LayoutInflater.from(mContext).inflate
                            (R.layout.merch_object_evaluation_list_item_base, null);
            replaceView(nView, v, entry);
            v = nView;
        }
        final TextView tvLabel = v.findViewById(R.id.evaluation_label);
        final TextView tvValue = v.findViewById(R.id.evaluation_value);

        tvLabel.setText(entry.getFilterTextValue());
        tvValue.setText(entry.getResultValue());

        if (entry.isRequired()) {
            tvLabel.setTextColor(Color.RED);
            tvValue.setTextColor(Color.RED);
        }

        // A tap opens the EvaluationHandlerNew dialog with the current value, and its listener
        // updates both the entry and the shown text, so the row matches the new value without a
        // rebuild.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFocus();
                EvaluationHandlerNew.showEvaluationDialog(mContext, mFP_Id, mMS_Id, entry.getEU_Id(), entry.getFilterTextValue(),
                        entry.getResultValue(), entry.getDataType(), mTargetType, entry.getObject_Id(), new EvaluationHandlerNew.ResultValueChangeListener() {
                            @Override
                            public void onChanged(String val) {
                                entry.setResultValue(val);
                                tvValue.setText(val);
                            }
                        }, null);
            }
        });
        // A long press opens the EvaluationMenuHandlerNew menu; returning true consumes the event,
        // so the tap handler does not also run.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EvaluationMenuHandlerNew.showMenu(mContext, mFP_Id, mMS_Id, entry.getEU_Id(), entry.getResultValue(), mTargetType, entry.getObject_Id(),
                        new EvaluationMenuHandlerNew.ResultValueChangeListener() {
                            @Override
                            public void onChanged(String val) {
                                entry.setResultValue(val);
                                tvValue.setText(val);
                            }
                        }, null);
                return true;
            }
        });
        return v;
    }

    /**
     * Does nothing when no field is recorded. Otherwise it hides the keyboard and makes the field
     * unfocusable, so the field can regain focus only through its click listener.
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
