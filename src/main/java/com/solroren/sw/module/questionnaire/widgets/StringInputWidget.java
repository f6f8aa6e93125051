/*
 * Single-line text question widget whose value is the EditText's content, capped at 1998
 * characters. A TextWatcher is attached only while the field has focus. On focus gain the current
 * text becomes the baseline in mOldObj, and each later edit that converts to a different value
 * replaces the baseline and notifies the ActionListener. Losing focus detaches the watcher and
 * runs the reqFix/fixValue hook, so text set while unfocused raises no change. Subclasses can
 * override convert, isEqual, reqFix and fixValue for typed values, and taps are routed to content,
 * barcode scanning and hint actions.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.SectionItem;

public class StringInputWidget extends QuestionnaireWidget implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener {
    /*
     * Maximum length of the input text
     */
    private static final int MAX_EDIT_TEXT_LENGHT = 1998;
    private final TextView mHintText;
    private final ImageView mHintIcon;
    private final View mHintContainer;
    private final View mBarcodeScanningContainer;
    private final ImageView mBarcodeScanning;
    protected final EditText mValueEditText;
    protected final TextView mTargetValueTextView;
    protected ActionListener mActionListener;
    /**
     * Baseline for change detection, set on focus gain and replaced each time isChanged finds a
     * difference.
     */
    protected Object mOldObj = null;
    /**
     * Position reported to the save-last-selected listener when the field gains focus; it is -1
     * until setListItemPosition is called.
     */
    private int mListItemPosition = -1;

    public StringInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_string_input_widget);
        mHintContainer = findViewById(R.id.questionnaire_hint_container);
        mHintText = (TextView) findViewById(R.id.questionnaire_hint_string_input_value);
        mValueEditText = (EditText) findViewById(R.id.questionnaire_string_input_value);
        mTargetValueTextView = (TextView) findViewById(R.id.questionnaire_string_input_value_label);
        mHintIcon = (ImageView) findViewById(R.id.input_preresponce_icon);
        mBarcodeScanning = (ImageView) findViewById(R.id.barcode_scanning);
        mBarcodeScanningContainer = findViewById(R.id.barcode_scanning_container);

        // The length filter applies to text passed to setText as well as to typed input.
        mValueEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                MAX_EDIT_TEXT_LENGHT)});
        mValueEditText.setOnFocusChangeListener(this);
        mValueEditText.setOnEditorActionListener(this);
        mContentIndicator.setOnClickListener(this);
        mBarcodeScanningContainer.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
        mHintText.setOnClickListener(this);
    }

    @Override
    public void setBarcodeScanningVisibility(boolean visible) {
        mBarcodeScanningContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void updateScanImage(SectionItem sectionItem) {
        if (sectionItem.isBarcodeScanningVisible()) {
            mBarcodeScanning.setImageResource(sectionItem.getScanImage());
        }
    }

    public void setTargetValue(String value) {
        // value must be non-null, and the text is reset only when it differs from what is already
        // shown.
        if (!value.equals(mTargetValueTextView.getText().toString())) {
            mTargetValueTextView.setText(value);
        }
    }
    
    private OnSaveLastSelectedInputWidgetListener mOnSaveLastSelectedInputWidgetListener;    
    public void setOnSaveLastSelectedInputWidgetListener(OnSaveLastSelectedInputWidgetListener listener) {
    	mOnSaveLastSelectedInputWidgetListener = listener;
    }
    
    public void setListItemPosition(int position) {
    	mListItemPosition = position;
    }

    @Override
    public void performClickOnInput() {
        // Focuses the field first, which runs onFocusChange and attaches the watcher. It then
        // hides any implicitly opened keyboard and requests the keyboard again for this field.
        mValueEditText.requestFocus();
        InputMethodManager mgr = (InputMethodManager) getRootView().getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.hideSoftInputFromWindow(getRootView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            mgr.showSoftInput(mValueEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public String getValue() {
        return mValueEditText.getText().toString();
    }

    @Override
    public void setValue(Object newValue) {
        // Expects a String; any other type fails the cast.
        updateInputValueText((String) newValue);
    }

    @Override
    public void setHint(Object hint) {
        if (hint == null) {
            mHintContainer.setVisibility(GONE);
        } else {
            mHintContainer.setVisibility(VISIBLE);
            mHintText.setText(String.valueOf(hint));
        }
    }

    @Override
    public boolean isEnabled() {
        return mValueEditText.isEnabled();
    }

    public void setValueDrawable(int resId) {
        mValueEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    /*
     * TextWatcher interface
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Runs only while the field is focused, since the watcher is attached on focus gain, and
        // mActionListener must be set by then.
        if (isChanged(s.toString()))
            mActionListener.onValueChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /*****************************************************************************/
    /******************************** logic **************************************/
    @Override
    public void setValueChangedListener(ActionListener l) {
        mActionListener = l;
    }

    /*
     * EditText.OnEditorActionListener interface
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent eve) {
        // Done clears focus, which runs the blur path in onFocusChange, hides the keyboard and
        // tells the listener to forget the last selected widget. Returning false lets the editor
        // handle the action as well.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            mValueEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mValueEditText.getWindowToken(), 0);                     
            if (mOnSaveLastSelectedInputWidgetListener != null) {
                mOnSaveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }
        }
        return false;
    }
    
    protected Object convert(String value) {
        return value;
    }

    protected boolean isEqual(Object oldObj, Object newObj) {
        // Null and empty both count as empty, so null versus "" is equal, while "a" versus "A" is
        // not, because compareTo is case-sensitive. Both objects are cast to String, so a subclass
        // whose convert returns another type must override this method too.
        boolean isOldObjEmpty = oldObj == null || ((String) oldObj).length() == 0;
        boolean isNewObgEmpty = newObj == null || ((String) newObj).length() == 0;
        return isOldObjEmpty && isNewObgEmpty
                || (newObj != null && oldObj != null && ((String) oldObj).compareTo((String) newObj) == 0);
    }

    protected void updateInputValueText(String value) {
        Object newObj = convert(value);
        final String oldValue = mValueEditText.getText().toString();
        // Rewrites the text when the converted value differs from the baseline or the shown text
        // differs from value. With baseline "x", field "x" and value "x", setText is skipped.
        if (!isEqual(mOldObj, newObj) || !oldValue.equals(value)) {
            mValueEditText.setText(value);
        }
    }

    protected boolean isChanged(String value) {
        Object newObj = convert(value);
        // The baseline moves only on a real change, giving one notification per distinct value.
        // Editing "ab" to "abc" notifies, and a further edit that leaves "abc" does not.
        boolean isChanged = !isEqual(mOldObj, newObj);
        if (isChanged) {
            mOldObj = newObj;
        }
        return isChanged;
    }

    /**
     * Hooks for subclasses; the base widget never requests a fix, so its fixValue is not reached.
     */
    protected void fixValue(String value) {
    }

    protected boolean reqFix(String value) {
        return false;
    }
    /*************************************************************************************/
    /************************************* layout **************************************/
    /*************************************************************************************/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each id is checked independently, and content and barcode taps need mActionListener to
        // be set.
        if (R.id.content_indicator == id) {
            mActionListener.onLaunchContent();
        }
        if (R.id.questionnaire_hint_string_input_value == id) {
            placeDefault();
        }
        if (R.id.input_preresponce_icon == id) {
            placeDefault();
        }
        if (R.id.barcode_scanning_container == id) {
            mActionListener.onScanBarcode();
        }
    }

    private void placeDefault() {
        // Copies the hint text into the field and notifies the listener explicitly.
        mValueEditText.setText(mHintText.getText());
        mActionListener.onValueChanged();
    }

    /*************************************************************************************/
    /********************************** focus listener ************************************/
    /*************************************************************************************/
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (R.id.questionnaire_string_input_value == id) {
            if (!hasFocus) {
                // On blur, the cursor moves to the end and the watcher is removed before the fix
                // hook runs, so text written by fixValue raises no change event.
                mValueEditText.setSelection(mValueEditText.getText().toString().length());
                mValueEditText.removeTextChangedListener(this);
                String curVal = mValueEditText.getText().toString();

                if (reqFix(curVal)) {
                    fixValue(curVal);
                }

            } else {
                if (mOnSaveLastSelectedInputWidgetListener != null) {
                    mOnSaveLastSelectedInputWidgetListener.onSaveLastSelectedInputWidget(mValueEditText);
                    mOnSaveLastSelectedInputWidgetListener.onSaveListItemPosition(mListItemPosition);
                }
                // The baseline is taken before the watcher is attached, so gaining focus alone
                // never counts as a change. Adding the watcher on each focus gain pairs with its
                // removal on each loss, which keeps a single watcher attached.
                mOldObj = convert(mValueEditText.getText().toString());
                mValueEditText.addTextChangedListener(this);
            }
        }
    }
}
