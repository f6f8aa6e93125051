/*
 * Binds general evaluation entries into list rows and writes each edited result through
 * MerchResultsData. Boolean entries use a three-state checkbox, Date and Spinner entries hand
 * clicks to OnGeneralEvaluationClickListener, and every other type gets an edit text with a
 * type-specific input type and filter. Text is committed on focus loss, the Done action or back
 * press, and only when it differs from the stored value. After each write the change listener is
 * notified. The adapter remembers the last focused edit (view, position, entry id and entry), so
 * rebinding can restore focus and saveLastChangedValues can store pending text without a refresh.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.GeneralListEntry;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsBaseSC;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.widgets.ThreeStateButton;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.general.adapters.CursorAdapterAbs;

import java.util.List;

public class MerchGeneralCursorAdapter extends CursorAdapterAbs<GeneralListEntry>
{
    /**
     * Set in createView and used by requestFocus, which therefore relies on a view having been
     * created before any bind.
     */
    private InputMethodManager mInputMethodManager;

    private OnGeneralEvaluationClickListener mOnGeneralEvaluationClickListener;
    /**
     * Called after every setNewValue write; it may be null.
     */
    private final MerchEvaluationsBaseSC.OnChangeListener mChangeListener;

    /**
     * element for current pos in general list
     */
    private GeneralListEntry mLastSelectedEntry;

    public MerchGeneralCursorAdapter(OnGeneralEvaluationClickListener listener, MerchEvaluationsBaseSC.OnChangeListener changeListener, List<GeneralListEntry> items, Context context)
    {
        super(context, items);
        mOnGeneralEvaluationClickListener = listener;
        mChangeListener = changeListener;
    }

    public interface OnGeneralEvaluationClickListener
    {
        void onGeneralEvaluationClick(int position);

        void onGeneralEvaluationLongClick(int position);
    }

    /**
     * for listener getter
     */
    private EditTextWithBackListener mLastFocusedEdit = null;

    public EditTextWithBackListener getLastFocusedEdit()
    {
        return mLastFocusedEdit;
    }

    /**
     * -1 means no field is tracked. It is compared together with mLastFocusedEditEuId on bind, so
     * focus returns only if the same entry still sits at the same position.
     */
    private int mLastFocusedEditPosition = -1;

    public int getLastFocusedEditPosition()
    {
        return mLastFocusedEditPosition;
    }

    private int mLastFocusedEditEuId = -1;


    @Override
    protected View createView(int position, ViewGroup parent)
    {
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        return LayoutInflater.from(mContext).inflate(R.layout.merch_general_list_item, parent, false);
    }

    @Override
    protected View bindView(View view, int position)
    {
        final LinearLayout container = view.findViewById(R.id.evaluation_content_container);
        final EditTextWithBackListener editTextValue = view.findViewById(R.id.evaluation_value_text);
        final TextView textValue = view.findViewById(R.id.evaluation_value);
        final TextView mTextTarget = view.findViewById(R.id.evaluation_target_value);
        final ThreeStateCheckBox mCheckBox = view.findViewById(R.id.merch_general_list_item_checkbox);
        final GeneralListEntry entry = getItem(position);
        ThreeStateButton threeStateButton = mCheckBox.findViewById(R.id.widget_three_state_checkbox_value);
        entry.initControls(container, textValue, mTextTarget, mCheckBox);
        // Boolean rows take input only through the checkbox, so the container's click listener is
        // cleared.
        if (entry.getDataType() == EvaluationType.Boolean)
        {
            editTextValue.setVisibility(View.GONE);
            threeStateButton.setVisibility(View.VISIBLE);
            container.setOnClickListener(null);
            mCheckBox.setOnStateChangedListener(v ->
            {
                // The entry is read from the checkbox tag at the time of the change rather than
                // taken from the captured entry.
                final GeneralListEntry checkedEntry = (GeneralListEntry) mCheckBox.getTag();
                // state 0 - no value, 2 - unchecked, otherwise checked
                String value = "1";
                if (mCheckBox.getState() == 0)
                    value = "";
                else if (mCheckBox.getState() == 2)
                    value = "0";

                value = !TextUtils.isEmpty(value) ? value : "1";
                setNewValue(TargetType.General, checkedEntry, value);
            });
        }
        else if (entry.getDataType() == EvaluationType.Date || entry.getDataType() == EvaluationType.Spinner)
        {
            editTextValue.setVisibility(View.GONE);
            mCheckBox.setClickable(false);
            threeStateButton.setVisibility(View.GONE);
            // Date and Spinner values are edited elsewhere, so clicks pass only the position to
            // the listener, and a long click is reported and consumed.
            container.setOnClickListener(view1 -> mOnGeneralEvaluationClickListener.onGeneralEvaluationClick(position));
            container.setOnLongClickListener(v ->
            {
                mOnGeneralEvaluationClickListener.onGeneralEvaluationLongClick(position);
                return true;
            });
        }
        else
        {
            initEditViews(editTextValue, TargetType.General, entry, position);
            // Restores focus after a rebind, with the cursor at the end of the stored value; for
            // "12.5" the cursor goes to index 4.
            if (mLastFocusedEditPosition == position && mLastFocusedEditEuId == entry.getId())
            {
                int len = entry.getResultValue() != null ? entry.getResultValue().length() : 0;
                requestFocus(editTextValue, len);
            }
            threeStateButton.setVisibility(View.GONE);
            editTextValue.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void initEditViews(EditTextWithBackListener edit, TargetType fpStdResultType, GeneralListEntry entry, int pos)
    {
        // Required entries get red text.
        if (entry.isRequired())
            edit.setTextColor(Color.RED);

        // Integer becomes a number field, Double a number field with the decimal flag, and every
        // other type stays plain text.
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (entry.getDataType() == EvaluationType.Integer)
        {
            inputType = InputType.TYPE_CLASS_NUMBER;
        }
        else if (entry.getDataType() == EvaluationType.Double)
        {
            inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
        }
        edit.setInputType(inputType);

        InputFilter filter;
        // String values are capped at 255 characters; other types take their single filter from
        // EvaluationHandler.
        if (entry.getDataType() == EvaluationType.String)
            filter = new InputFilter.LengthFilter(255);
        else
            filter = EvaluationHandler.getInputFilters(entry.getDataType());
        edit.setFilters(new InputFilter[]{filter});

        edit.setText(entry.getResultValue());

        if (entry.getResultValue() != null)
            edit.setSelection(entry.getResultValue().length());

        // Gaining focus records this field as the tracked one. Losing focus commits the text,
        // which is read when the focus change happens.
        edit.setOnFocusChangeListener((view, b) ->
        {
            String text = edit.getText().toString();
            if (b)
            {
                mLastFocusedEditPosition = pos;
                mLastFocusedEditEuId = entry.getId();
                mLastFocusedEdit = edit;
                mLastSelectedEntry = entry;
            }
            else
                checkAndSetNewValue(fpStdResultType, entry, text);
        });
        // Back press and the Done action both commit the text and close the keyboard.
        edit.setOnBackPressListener(false, editText -> setValueAndHideKeyboard(editText, fpStdResultType, entry));
        edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edit.setOnEditorActionListener((textView, i, event) ->
        {
            if (i == EditorInfo.IME_ACTION_DONE)
            {
                setValueAndHideKeyboard(edit, fpStdResultType, entry);
                return true;
            }
            return false;
        });
        edit.setOnClickListener(v ->
        {
            // Only a tap on a field other than the tracked one acts. It unfocuses the previous
            // field, makes this one focusable again, focuses it with the cursor at the end, and
            // shows the keyboard.
            if (!edit.equals(mLastFocusedEdit))
            {
                clearFocus();
                edit.setFocusable(true);
                edit.setFocusableInTouchMode(true);
                edit.requestFocus();

                if (entry.getResultValue() != null)
                    edit.setSelection(entry.getResultValue().length());

                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, 0);
            }
        });
    }

    /**
     * Commits the text, then clears all tracking so a later rebind does not pull focus back to
     * this field, then drops focus and hides the keyboard.
     */
    private void setValueAndHideKeyboard(EditTextWithBackListener editText, TargetType fpStdResultType, GeneralListEntry entry)
    {
        String text = editText.getText().toString();
        checkAndSetNewValue(fpStdResultType, entry, text);

        resetSelectedValues();
        editText.clearFocus();

        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * check for value change then set new value if needed
     * invoked from back press, editor action and focus change listeners
     * @param resultType         result target type
     * @param entry            pane entry from list
     */
    private void checkAndSetNewValue(TargetType resultType, GeneralListEntry entry, String eTxt)
    {
        // A null stored value counts as "", so leaving an empty field empty writes nothing.
        String oldText = entry.getResultValue() == null ? "" : entry.getResultValue();

        if (!eTxt.equals(oldText))
            setNewValue(resultType, entry, eTxt);
    }

    private void setNewValue(TargetType resultType, GeneralListEntry entry, String newValue)
    {
        // Stores the value under the entry's FP, MS and entry ids with the given target type, then
        // notifies the change listener if there is one.
        MerchResultsData.setResultValue(entry.getFP_Id(), entry.getMS_Id(), entry.getId(), newValue, resultType, null);
        if (mChangeListener != null)
            mChangeListener.onChanged();
    }


    private void requestFocus(final EditTextWithBackListener edit, int cursorPosition)
    {
        if (edit != null)
        {
            edit.requestFocus();
            edit.setSelection(cursorPosition);
            // The cursor is always placed, but the keyboard is shown only while the input method
            // manager reports itself active.
            if (mInputMethodManager.isActive())
                mInputMethodManager.showSoftInput(edit, 0);
        }
    }

    /**
     * removing any focus of any controls
     */
    public void clearFocus()
    {
        // Hides the keyboard and makes the tracked field unfocusable until it is tapped again. The
        // tracked position and entry id are kept.
        if (mLastFocusedEdit != null)
        {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mLastFocusedEdit.getWindowToken(), 0);
            mLastFocusedEdit.clearFocus();
            mLastFocusedEdit.setFocusable(false);
            mLastFocusedEdit.setFocusableInTouchMode(false);
            mLastFocusedEdit = null;
        }
    }

    public void resetSelectedValues()
    {
        // Clears all four tracking fields without touching focus or the keyboard.
        mLastFocusedEdit = null;
        mLastFocusedEditPosition = -1;
        mLastFocusedEditEuId = -1;
        mLastSelectedEntry = null;
    }

    public void saveLastChangedValues()
    {
        // Writes the tracked field's pending text without a refresh and without notifying the
        // change listener. FP and MS ids come from the item at the tracked position, and the entry
        // id comes from mLastSelectedEntry.
        if (mLastFocusedEdit != null)
        {
            final GeneralListEntry item = getItem(mLastFocusedEditPosition);
            String changedValue = mLastFocusedEdit.getText().toString();
            String oldValue = mLastSelectedEntry.getResultValue() == null ? "" : mLastSelectedEntry.getResultValue();

            if (!oldValue.equals(changedValue))
                MerchResultsData.setResultValueNoRefresh(item.getFP_Id(), item.getMS_Id(), mLastSelectedEntry.getId(), changedValue, TargetType.General, null);
        }
    }
}
