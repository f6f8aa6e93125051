/*
 * Questionnaire input for an email address. The user types into a length-limited field, can copy a
 * suggested hint into it, and can ask an EmailActionListener to verify the text; the listener's
 * status code drives the status label and the verify button. A TextWatcher is attached only while
 * the field has focus, and mOldObj holds the value seen at focus time, so afterTextChanged reports
 * onValueChanged only for a real difference. Programmatic setValue calls therefore do not notify
 * while the field is unfocused.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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
import com.solroren.sw.module.questionnaire.email_check.EmailActionListener;

public class EmailInputWidget extends QuestionnaireWidget implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private static final int MAX_EDIT_TEXT_LENGHT = 100;
    private final View mHintContainer;
    private final TextView mHintText;
    protected final EditText mValueEditText;
    protected final TextView mEmailStatus;
    private final ImageView mHintIcon;
    private final ImageView mSendEmailButton;

    /**
     * Last value accepted by isChanged, in the form returned by convert; new text is compared
     * against it to decide whether a change is real.
     */
    protected Object mOldObj = null;
    protected ActionListener mActionListener;
    private EmailActionListener mEmailActionListener;
    /**
     * Row position handed to the save listener when the field gains focus; -1 until
     * setListItemPosition is called.
     */
    private int mListItemPosition = -1;
    private OnSaveLastSelectedInputWidgetListener mOnSaveLastSelectedInputWidgetListener;


    public EmailInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_email_input_widget);
        mHintContainer = findViewById(R.id.questionnaire_hint_container);
        mHintText = findViewById(R.id.questionnaire_hint_string_input_value);
        mValueEditText = findViewById(R.id.questionnaire_string_input_value);
        mEmailStatus = findViewById(R.id.questionnaire_email_status);
        mHintIcon = findViewById(R.id.input_preresponce_icon);
        mSendEmailButton = findViewById(R.id.send_email);

        mValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_EDIT_TEXT_LENGHT)});
        mValueEditText.setOnFocusChangeListener(this);
        mValueEditText.setOnEditorActionListener(this);
        mHintIcon.setOnClickListener(this);
        mHintText.setOnClickListener(this);
        mSendEmailButton.setOnClickListener(this);
    }

    /**
     * Refreshes the status label and verify button from the listener's current status; getStatus
     * dereferences mEmailActionListener, so it must already be set.
     */
    private void updateViews() {
        mEmailStatus.setText(getStatusText());
        mEmailStatus.setTextColor(getStatusColor());
        // status -1 has no status text to show
        mEmailStatus.setVisibility(
                getStatus() == -1 ?
                        INVISIBLE :
                        VISIBLE);
        mSendEmailButton.setEnabled(isVerifyEnabled());

    }

    private boolean isVerifyEnabled() {
        // Verify is allowed only for non-empty text, and then defers to the email listener when
        // one is set; with no listener, any non-empty text enables it.
        return !TextUtils.isEmpty(mValueEditText.getText()) && (mEmailActionListener == null || mEmailActionListener.getVerifyEnabled());
    }

    public void setEmailActionListener(EmailActionListener emailActionListener) {
        mEmailActionListener = emailActionListener;
    }

    public void setOnSaveLastSelectedInputWidgetListener(OnSaveLastSelectedInputWidgetListener onSaveLastSelectedInputWidgetListener) {
        mOnSaveLastSelectedInputWidgetListener = onSaveLastSelectedInputWidgetListener;
    }

    public void setListItemPosition(int position) {
        mListItemPosition = position;
    }

    @Override
    public void performClickOnInput() {
        // Moves focus here, then hides any keyboard open on the root window before showing it for
        // this field; both steps are skipped if the input service is unavailable.
        mValueEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager)
                getRootView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getRootView().getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
            imm.showSoftInput(mValueEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public String getValue() {
        return mValueEditText.getText().toString();
    }

    @Override
    public void setValue(Object value) {
        updateInputValueText((String) value);
    }

    @Override
    public void setHint(Object hint) {
        if (hint == null) {
            mHintContainer.setVisibility(GONE);
            return;
        }

        mHintContainer.setVisibility(VISIBLE);
        mHintText.setText(String.valueOf(hint));
    }

    @Override
    public boolean isEnabled() {
        return mValueEditText.isEnabled();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs only while focused, since onFocusChange attaches the watcher; mActionListener must
        // be set or this throws a NullPointerException.
        if (isChanged(s.toString())) {
            mActionListener.onValueChanged();
        }
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // On Done, clearing focus also runs onFocusChange, which detaches the watcher; the
        // keyboard is then hidden and the listener drops this field as the last selected one.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            mValueEditText.clearFocus();

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mValueEditText.getWindowToken(), 0);

            if (mOnSaveLastSelectedInputWidgetListener != null) {
                mOnSaveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }
        }

        // Returns false so the event is not consumed and the editor's default handling still runs.
        return false;
    }

    protected Object convert(String str) {
        return str;
    }

    protected boolean isEqual(Object a, Object b) {
        // Null and empty both count as blank, so null and "" are equal; otherwise strings must
        // match exactly, e.g. "a@b" and "A@b" differ.
        boolean es1 = a == null || (((String) a).length() == 0);
        boolean es2 = b == null || (((String) b).length() == 0);

        return (es1 && es2) ||
                (b != null && a != null && ((String) a).compareTo((String) b) == 0);
    }

    protected void updateInputValueText(String inpValText) {
        Object newObj = convert(inpValText);
        String valText = mValueEditText.getText().toString();
        // Rewrites the field when the new value differs from mOldObj or from the shown text, e.g.
        // setting "x" while the field shows "x" but mOldObj is "y" still calls setText.
        if (!isEqual(mOldObj, newObj) || !valText.equals(inpValText))
            mValueEditText.setText(inpValText);
    }

    protected boolean isChanged(String newValue) {
        Object newObj = convert(newValue);
        // Only a differing value moves the baseline, so reapplying "a" over a baseline of "a"
        // reports no change.
        boolean result = !isEqual(mOldObj, newObj);

        if (result) mOldObj = newObj;

        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.questionnaire_hint_string_input_value == id)
            placeDefault();
        if (R.id.input_preresponce_icon == id)
            placeDefault();
        if (R.id.send_email == id) {
            // Verification is requested only for non-empty text and dereferences
            // mEmailActionListener without a null check.
            if (!TextUtils.isEmpty(mValueEditText.getText()))
                mEmailActionListener.verifyEmail(mValueEditText.getText().toString(), getContext());
        }
    }

    /**
     * Notifies explicitly because the TextWatcher is attached only while focused, so setText alone
     * may not report the change.
     */
    private void placeDefault() {
        mValueEditText.setText(mHintText.getText());
        mActionListener.onValueChanged();
    }

    @Override
    public void updateScanImage(SectionItem sectionItem) {
        // The section item is not read; this only refreshes the status label and verify button.
        updateViews();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.questionnaire_string_input_value) {
            // Losing focus puts the cursor at the end and detaches the watcher, so later
            // programmatic setText calls do not fire onValueChanged.
            if (!hasFocus) {
                mValueEditText.setSelection(mValueEditText.getText().toString().length());
                mValueEditText.removeTextChangedListener(this);
            } else {
                // On focus, the field and its row position are saved for the host before the
                // baseline is taken.
                if (mOnSaveLastSelectedInputWidgetListener != null) {
                    mOnSaveLastSelectedInputWidgetListener.onSaveLastSelectedInputWidget(mValueEditText);
                    mOnSaveLastSelectedInputWidgetListener.onSaveListItemPosition(mListItemPosition);
                }

                // The baseline is taken before the watcher is added, so the first edit compares
                // against the text present at focus time.
                mOldObj = convert(mValueEditText.getText().toString());
                mValueEditText.addTextChangedListener(this);
            }
        }
    }

    private String getStatusText() {
        // Maps status codes 0 to 4 to labels; any negative status yields an empty string without
        // loading a resource.
        int status = getStatus();
        int resource = 0;
        switch (status) {
            case 0:
                resource = R.string.email_status_not_verified;
                break;
            case 1:
                resource = R.string.email_status_verifying;
                break;
            case 2:
                resource = R.string.email_status_error;
                break;
            case 3:
                resource = R.string.email_status_valid;
                break;
            case 4:
                resource = R.string.email_status_invalid;
                break;
            default:
                break;
        }
        return status >= 0 ? getContext().getString(resource) : "";
    }

    private int getStatus() {
        return mEmailActionListener.getStatus();
    }

    private int getStatusColor() {
        return getContext().getColor(getStatusColorId());
    }

    /**
     * Status -1 shares the colour of 0, and codes 2 and 4 share one colour; an unlisted code
     * returns 0, which getStatusColor passes on as a resource id.
     */
    private int getStatusColorId() {
        int status = getStatus();
        switch (status) {
            case -1:
            case 0:
                return com.solroren.sw.corelib.R.color.button_positive_bg_color;
            case 1:
                return R.color.recommendation_dot_status_medium;
            case 2:
            case 4:
                return R.color.recommendation_dot_status_high;
            case 3:
                return com.solroren.sw.corelib.R.color._color_visit_status_text_finished;
            default:
                return 0;

        }
    }
}
