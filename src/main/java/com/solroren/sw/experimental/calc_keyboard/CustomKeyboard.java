/*
 * Turns an activity's KeyboardView into an on-screen calculator keypad for registered EditTexts,
 * with the system keyboard suppressed. Registering a field attaches focus, click and touch
 * listeners: focusing or clicking it shows the keypad, and the touch listener moves the cursor
 * without raising the system keyboard. Each key press goes to the action listener, which edits the
 * focused field, moves the cursor or focus, or runs a running-total calculation kept in the
 * listener's own fields. The Enter key hides the keypad and then calls the optional enter
 * callback.
 */
package com.solroren.sw.experimental.calc_keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;

public class CustomKeyboard {
    public interface IOnEnterCallback {
        void onEnter();
    }

    /**
     * Accepts 0 or a nonzero digit followed by up to 12 more digits, then a dot and 1 to 12
     * decimals, e.g. "0.5" or "1234.25". It is given to PartialRegexInputFilter on every key
     * press.
     */
    protected static final String INPUT_REGEX = "((0|([1-9](\\d{1,12})?))\\.\\d{1,12})";

    private Activity mHostActivity;

    private IOnEnterCallback mOnEnterCallback;

    private KeyboardView mKeyboardView;

    /**
     * Set true 100 ms after the keypad is shown and cleared when it is hidden.
     */
    private boolean isClbOn = false;

    /**
     * Create a custom keyboard that uses the KeyboardView R.id.keyboardview of the host activity,
     * and load the keyboard layout from the xml resource <var>layoutid</var>.
     *
     * @param host    The activity hosting the KeyboardView.
     * @param viewid  Not used; the KeyboardView is always looked up by R.id.keyboardview.
     * @param layoutid The (resource) id of the xml file containing the keyboard layout.
     */
    public CustomKeyboard(Activity host, int viewid, int layoutid) {
        mHostActivity = host;

        mKeyboardView = (KeyboardView) mHostActivity.findViewById(R.id.keyboardview);
        mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutid));
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);

        // Keeps the system soft keyboard hidden when this window gains focus.
        mHostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    public void setOnEnterCallback(IOnEnterCallback callback) {
        this.mOnEnterCallback = callback;
    }

    /**
     * Returns whether the CustomKeyboard is visible.
     */
    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * Make the CustomKeyboard visible, and hide the system keyboard for view v.
     *
     * @param view View whose window token is used to hide the system keyboard
     */
    public void showCustomKeyboard(View view) {
        // Does nothing when the keypad is already shown, so repeated focus and click events do not
        // restart the fade-in.
        if (!mKeyboardView.isShown()) {
            mKeyboardView.setVisibility(View.VISIBLE);
            mKeyboardView.setEnabled(true);
            Animation animation = AnimationUtils.loadAnimation(mHostActivity, android.R.anim.fade_in);
            mKeyboardView.startAnimation(animation);

            if (view != null) {
                ((InputMethodManager) mHostActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            mKeyboardView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClbOn = true;
                }
            }, 100);
        }
    }

    /**
     * Make the CustomKeyboard invisible.
     */
    public void hideCustomKeyboard() {
        // Only acts when the keypad is shown, so isClbOn is cleared only on an actual hide.
        if (mKeyboardView.isShown()) {
            mKeyboardView.setVisibility(View.GONE);
            mKeyboardView.setEnabled(false);
            isClbOn = false;
        }
    }

    /**
     * Register EditText with resource id <var>resid</var> (on the hosting activity) for using this custom keyboard.
     *
     * @param resid The resource id of the EditText that registers to the custom keyboard.
     */
    public void registerEditText(int resid) {
        registerEditText((EditText) mHostActivity.findViewById(resid));
    }

    /**
     * Register <var>editText</var> for using this custom keyboard.
     *
     * @param editText The EditText that registers to the custom keyboard.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void registerEditText(EditText editText) {
        // Make the custom keyboard appear
        editText.setOnFocusChangeListener(mOnFocusChangeListener);

        // Make the custom keyboard appear
        editText.setOnClickListener(mOnClickListener);

        // Disable standard keyboard hard way
        editText.setOnTouchListener(mOnTouchListener);

        // Disable spell check
        int inType = editText.getInputType();
        // ORs the flag into the existing type so the field's input class is kept.
        editText.setInputType(inType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        // Running total plus the pending operator code; 0 in memorySymbol means no pending
        // operator, so the next operator press just stores the typed number.
        private double memoryNumber = 0;
        private int memorySymbol = 0; 
        // True after a result is written, so the next digit replaces the result instead of
        // appending to it.
        private boolean nextClear = false;

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
            // Only a plain EditText is handled; a focused subclass of EditText fails this exact
            // class check and the key is ignored.
            if( focusCurrent == null || focusCurrent.getClass() != EditText.class )
                return;
            EditText edittext = (EditText) focusCurrent;
            Editable editable = edittext.getText();

            // Set init filter for number input
            editable.setFilters(new InputFilter[] { new PartialRegexInputFilter(INPUT_REGEX)});

            int start = edittext.getSelectionStart();
            switch( primaryCode ) {
                case CODE_DELETE :
                    // Removes the single character before the cursor, ignoring any selection
                    // range; at position 0 nothing happens.
                    if( editable!=null && start>0 )
                        editable.delete(start - 1, start);
                    break;
                case CODE_ENTER :
                    // Hidden before the callback runs, so the callback sees the keypad already
                    // gone.
                    hideCustomKeyboard();
                    if (mOnEnterCallback != null)
                        mOnEnterCallback.onEnter();
                    break;

                case CODE_LEFT:
                    if( start>0 ) {
                        edittext.setSelection(start - 1);
                    }
                    break;
                case CODE_RIGHT:
                    if(start < edittext.length()) {
                        edittext.setSelection(start + 1);
                    }
                    break;
                case CODE_ALL_LEFT:
                    edittext.setSelection(0);
                    break;
                case CODE_ALL_RIGHT:
                    edittext.setSelection(edittext.length());
                    break;
                case CODE_PREV:
                    // Moving focus fires mOnFocusChangeListener on the new field, which selects
                    // all of its text.
                    View focusNew = edittext.focusSearch(View.FOCUS_BACKWARD);
                    if (focusNew != null){
                        focusNew.requestFocus();
                    }
                    break;
                case CODE_NEXT:
                    focusNew = edittext.focusSearch(View.FOCUS_FORWARD);
                    if (focusNew != null){
                        focusNew.requestFocus();
                    }
                    break;
                case CODE_CLEAR:
                    if (editable != null) {
                        editable.clear();
                        // Resets the running total and pending operator; nextClear keeps its
                        // value.
                        memoryNumber = 0;
                        memorySymbol = 0;
                    }
                    break;
                case CODE_EQUAL:
                case CODE_PLUS:
                case CODE_DIVIDE:
                case CODE_MINUS:
                case CODE_MULTIPLY:
                    // With an empty field, cursor at 0, or a result just shown, the press only
                    // records the operator, so pressing + then × keeps × without calculating.
                    if (TextUtils.isEmpty(editable) || start <= 0 || nextClear) {
                        memorySymbol = primaryCode;
                        break;
                    }
                    // Example: "12" then + stores 12 with PLUS pending; typing 3 then = computes
                    // 12 + 3 and shows "15" with EQUAL pending, which calculate treats as no
                    // operator.
                    memoryNumber = calculate(Double.parseDouble(editable.toString()));
                    // A result may fall outside the input pattern, so it is written unfiltered.
                    editable.setFilters(new InputFilter[0]);
                    editable.clear();
                    // Whole results are shown without ".0", e.g. 15.0 is written as "15".
                    editable.append(isInt(memoryNumber) ? Integer.toString((int) memoryNumber) : Double.toString(memoryNumber));
                    memorySymbol = primaryCode;
                    nextClear = true;
                    break;
                default :
                    if( nextClear ) {
                        editable.clear();
                        nextClear = false;
                        // The key code is used as the character itself, so operator codes 42, 43,
                        // 45, 47 and 61 are the ASCII codes of *, +, -, / and =.
                        editable.append(Character.toString((char) primaryCode));
                    }
                    else {
                        // Replaces the selection, which after focus is the whole text, with the
                        // typed character. Example: "12" with the cursor at 1, typing 5 gives
                        // "152" with the cursor at 2.
                        editable.replace(start, edittext.getSelectionEnd(), Character.toString((char) primaryCode));
                        if (start < editable.length()) {
                            edittext.setSelection(start + 1);
                        }
                    }
            }
        }

        // Applies the pending operator with memoryNumber on the left, e.g. MINUS with memory 10
        // and number 4 gives 6; EQUAL and 0 fall to default and return number unchanged.
        private double calculate(double number) {
            double result;
            switch (memorySymbol) {
                case CODE_PLUS:
                    result = memoryNumber + number;
                    break;
                case CODE_MINUS:
                    result = memoryNumber - number;
                    break;
                case CODE_DIVIDE:
                    result = memoryNumber / number;
                    break;
                case CODE_MULTIPLY:
                    result = memoryNumber * number;
                    break;
                default:
                    result = number;
            }
            return result;
        }

        // True when casting to int loses nothing, e.g. 15.0 gives true and 2.5 gives false, since
        // (int) 2.5 is 2.
        private boolean isInt(double d) {
            return d == (int)d;
        }

        @Override
        public void onPress(int arg0) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
        
        //=============================== CUSTOM CODE ================================================

        public static final int CODE_DELETE = Keyboard.KEYCODE_DELETE;
        public static final int CODE_ENTER = Keyboard.KEYCODE_DONE;

        public static final int CODE_MULTIPLY = 42;
        public static final int CODE_PLUS = 43;
        public static final int CODE_MINUS = 45;
        public static final int CODE_DIVIDE = 47;
        public static final int CODE_EQUAL = 61;

        // Navigation and clear codes sit well above the character codes that the default branch
        // inserts as text.
        public static final int CODE_PREV = 55000;
        public static final int CODE_ALL_LEFT = 55001;
        public static final int CODE_LEFT = 55002;
        public static final int CODE_RIGHT = 55003;
        public static final int CODE_ALL_RIGHT = 55004;
        public static final int CODE_NEXT = 55005;
        public static final int CODE_CLEAR = 55006;

    };

    View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Selecting all lets the first typed key replace the whole value.
            if (hasFocus) {
                ((EditText)v).selectAll();
                showCustomKeyboard(v);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Focus is requested first so onKey finds this field as the window's current focus.
            v.requestFocus();
            showCustomKeyboard(v);
        }
    };

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText edittext = (EditText) v;
            int inType = edittext.getInputType();// backup the input type
            // With TYPE_NULL the field's own touch handling places the cursor without opening the
            // system keyboard; the original type is restored right after.
            edittext.setInputType(InputType.TYPE_NULL); // disable soft input
            edittext.onTouchEvent(event); // call native handler
            edittext.setInputType(inType); // restore input type
            // Returning true stops the EditText's standard touch handling from running a second
            // time.
            return true; // consume touch even
        }
    };
}
