/*
 * A popup keypad and two-operand calculator that edits one number and delivers it to callbacks.
 * Builder collects the context, input-type flags, title and options. The private constructor
 * inflates the layout, registers the keypad buttons for clicks and builds the PopupWindow. Each
 * key press goes through onClick to the inner Number, which updates its operands, operator and
 * expression text and recomputes the shown value with BigDecimal through the InputFilters.
 * showInParent must run before any text is shown: it sizes the window by which listeners are set
 * and picks the active input view. Enter, or a dismissal while a press on the pad is still down,
 * passes the value through the ResultFilters to OnDoneListener.
 */
package com.solroren.sw.core.numpad;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.firebase.FirebaseHelper;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.logback.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the popup's dismiss listener and as click listener of every button registered through
 * init_single_view, so key handling runs in onClick and each closing of the window ends in
 * onDismiss.
 */
public class NumPad implements PopupWindow.OnDismissListener, View.OnClickListener {
    private static final String TAG = NumPad.class.getSimpleName();

    /**
     * Text view the current value is written to; it stays null until the first showInParent
     * assigns the top input area, and saveResult and the plus key are skipped while it is null.
     */
    private TextView mInputViewActive;
    private View mInputViewTop;
    private TextView mPlusButton;
    private Spinner mUnitSpinner;
    private PopupWindow mPopupWindow;
    /**
     * Set true by showInParent and false by onDismiss; it makes a repeated show or dismiss log a
     * warning and return.
     */
    private boolean mIsShowing;
    private View mMathOperationArea;
    private View mAdditionalButtonArea;
    private Button mButtonCalcMode;
    private View mFunctionArea;
    /**
     * Button that opened the pad through the two-argument showInParent; its selection is reset
     * when another button replaces it or the drawer slides, and onDismiss clears the
     * NumPadSelectedData in its tag.
     */
    private CalcButton mPressedView;

    /**
     * Normal popup size read from dimension resources and truncated to whole pixels; showInParent
     * and the calc-mode key resize relative to these values.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Bit set of InputType flags; the constructor replaces this default with the builder's value,
     * so a builder without inputType yields 0.
     */
    private int mInputType = InputType.NUMBER;
    private View vDot;
    private boolean mFunctionsEnabledState;
    private TextView mNumPadTitleView;
    private String mNumPadTitle;
    /**
     * Units for the spinner keyed by unit id; the map's insertion order becomes the order of the
     * spinner rows.
     */
    private LinkedHashMap<Integer, ConsumerUnitInfo> mPopupMenuItems;
    private int mPopupSelItemId;
    /**
     * Set when a unit is picked so that the next digit clears the number and starts a new value;
     * onClick resets it after every key, so it only takes effect when the very next key is a
     * digit.
     */
    private boolean mUnitChanged = false;
    private OnDismissListener mOnDismissListener;
    private OnRecommendedListener mOnRecomendedListener;
    private OnReminderListener mOnReminderListener;
    private OnAvgListener mOnAvgListener;
    private OnConsumerUnitListener mOnConsumerUnitListener;
    private OnPlusListener mOnPlusListener;
    private Context mContext;
    private boolean mCanBeNegative;
    private Number mNumber;
    private OnDoneListener mOnDoneListener;

    /**
     * Empty arrays by default, so the filter loops in Number and saveResult run zero times until
     * filters are set.
     */
    private InputFilter[] mFilters = new InputFilter[0];
    private InputFilter.ResultFilter[] mResultFilters = new InputFilter.ResultFilter[0];
    /**
     * True while a touch that went down on the popup has not yet come up; onDismiss uses it to
     * deliver the result when the window closes mid-press.
     */
    private boolean mShouldBeSave;
    /**
     * Static, so the first NumPad built fills it and later ones share it; it maps digit button ids
     * to their digit text and lets onClick tell digit keys from the rest.
     */
    private static SparseArray<String> mDigits;
    private LifeCycleCallback mLifeCycleCallback;
    /**
     * Held only for the caller through setModel and getModel; nothing else in the class reads it.
     */
    private Object mModel;

    /**
     * The lifecycle callback hears onCreate before any view exists. The title, negative flag and
     * functions state must be copied before init, because init reads them to set up the title and
     * key visibility.
     */
    private NumPad(Builder builder) {
        mContext = builder.context;
        mInputType = builder.inputType;
        mLifeCycleCallback = builder.lifeCycleCallback;
        if (mLifeCycleCallback != null)
            mLifeCycleCallback.onCreate();

        mFunctionsEnabledState = builder.functionsEnabledState;
        mCanBeNegative = builder.canBeNegative;
        mNumPadTitle = builder.title;

        mHeight = (int) mContext.getResources().getDimension(R.dimen.calc_size_height_normal);
        mWidth = (int) mContext.getResources().getDimension(R.dimen.calc_size_width_normal);
        mIsShowing = false;
        // Inflated without a parent; the popup window becomes its container at setContentView.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.redesigned_numpad, null);
        init(rootView);
        // Measuring here gives mFunctionArea a measured height and width, which showInParent
        // subtracts when it shrinks the window before the first show.
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Built with the numpadPopupWindow style attribute and sized to the normal dimensions;
        // showInParent may shrink it later.
        mPopupWindow = new PopupWindow(mContext, null, R.attr.numpadPopupWindow);
        mPopupWindow.setWidth(mWidth);
        mPopupWindow.setHeight(mHeight);
        mPopupWindow.setContentView(rootView);
        mPopupWindow.setOnDismissListener(this);
        // Returning false lets every touch still reach the keys; the interceptor only records
        // whether a press is in progress for onDismiss.
        mPopupWindow.setTouchInterceptor((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mShouldBeSave = true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                mShouldBeSave = false;
            }
            return false;
        });

        // When the activity has a drawer, any drawer movement closes the pad, which runs
        // onDismiss, and clears the highlight of the button that opened it.
        if (builder.toolbarActivity != null)
            builder.toolbarActivity.getDrawerLayout().addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    mPopupWindow.dismiss();
                    if (mPressedView != null)
                        mPressedView.resetSelection();
                }

                @Override
                public void onDrawerOpened(View drawerView) { }

                @Override
                public void onDrawerClosed(View drawerView) { }

                @Override
                public void onDrawerStateChanged(int newState) { }
            });

        // Filled only while still null, so later instances reuse the same table.
        if (mDigits == null) {
            mDigits = new SparseArray<>(10);
            mDigits.append(R.id.numpad_button_0, "0");
            mDigits.append(R.id.numpad_button_1, "1");
            mDigits.append(R.id.numpad_button_2, "2");
            mDigits.append(R.id.numpad_button_3, "3");
            mDigits.append(R.id.numpad_button_4, "4");
            mDigits.append(R.id.numpad_button_5, "5");
            mDigits.append(R.id.numpad_button_6, "6");
            mDigits.append(R.id.numpad_button_7, "7");
            mDigits.append(R.id.numpad_button_8, "8");
            mDigits.append(R.id.numpad_button_9, "9");
        }
        mNumber = new Number();
    }

    /**
     * The older form of the builder, still used by some screens: inputType is an InputType flag set.
     */
    public NumPad(Context context, int inputType) {
        // With this form the Builder defaults apply: no title, no lifecycle callback, no drawer
        // listener, functions disabled and negative values disallowed.
        this(new Builder().context(context).inputType(inputType));
    }

    /**
     * Only changes the flag: Number.set reads it when loading a value, and updateType reads it on
     * the next show for the plus button; the plus/minus key keeps the visibility init gave it.
     */
    public void allowNegativeValues(boolean allow) {
        mCanBeNegative = allow;
    }

    /**
     * Shows the window over the window that holds the tapped view.
     */
    public void show(View view) {
        // Same as showInParent with this view as parent; the previously tracked pressed button is
        // kept.
        showInParent(view);
    }

    /**
     * Operators of the two-operand calculation; toString yields the symbol Number writes into the
     * expression text.
     */
    public enum Operator {
        PLUS("+"),
        MINUS("-"),
        MULTIPLY("*"),
        DIVIDE("/");

        private final String operator;

        Operator(String operator) {
            this.operator = operator;
        }

        @Override
        public String toString() {
            return operator;
        }
    }

    public void setOnDoneListener(OnDoneListener onDoneListener) {
        mOnDoneListener = onDoneListener;
    }

    public void setOnPlusListener(OnPlusListener onPlusListener) {
        mOnPlusListener = onPlusListener;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void setFilters(InputFilter[] filters) {
        mFilters = filters;
    }

    public void setResultFilters(InputFilter.ResultFilter[] resultFilters) {
        mResultFilters = resultFilters;
    }

    /**
     * The map must be non-null, since containsKey is called on it. An id absent from the map
     * becomes 0: for items {5, 7} and id 9 the stored id is 0, calculatePositionByUnitId(0) finds
     * no match, and the spinner selects row 0.
     */
    public void setDropdownItems(LinkedHashMap<Integer, ConsumerUnitInfo> popupMenuItems, int popupSelItemId) {
        mPopupMenuItems = popupMenuItems;
        mPopupSelItemId = !mPopupMenuItems.containsKey(popupSelItemId) ? 0 : popupSelItemId;
        initUnitsSpinner();
    }

    public void setOnConsumerUnitListener(OnConsumerUnitListener onConsumerUnitListener) {
        mOnConsumerUnitListener = onConsumerUnitListener;
    }

    public int getPopupSelItemId() {
        return mPopupSelItemId;
    }

    public InputFilter[] getFilters() {
        return mFilters;
    }

    /**
     * Needs the title view built by init; an empty or null title hides the view instead of showing
     * blank text.
     */
    public void setTitle(String title) {
        mNumPadTitle = title;
        if (TextUtils.isEmpty(mNumPadTitle)) {
            mNumPadTitleView.setVisibility(View.GONE);
        } else {
            mNumPadTitleView.setVisibility(View.VISIBLE);
            mNumPadTitleView.setText(mNumPadTitle);
        }
    }

    public void clearInput() {
        // Resets the number to "0"; the shown text changes only on the next key, show or setInput.
        mNumber.clear();
    }

    public void setType(int inputType) {
        mInputType = inputType;
    }

    /**
     * sets initial value
     *
     * @param input must be well formatted number
     */
    public void setInput(String input) {
        // "0" and "0.0" reset the number instead of loading it; any other text becomes the first
        // operand, and the next digit replaces it rather than appending.
        mNumber.set(input);
        updateInputView();
    }

    /**
     * gets current input
     *
     * @return well formatted number
     */
    public String getInput() {
        return mNumber.get();
    }

    public void setDotButtonEnabled(boolean enabled) {
        // Only toggles whether presses are accepted; updateType still sets the dot's visibility on
        // each show.
        vDot.setEnabled(enabled);
    }

    /**
     * The dismiss listener and lifecycle callback are cleared after being called, so each hears
     * only the first dismissal unless set again.
     */
    @Override
    public void onDismiss() {
        mIsShowing = false;
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
            mOnDismissListener = null;
        }
        if (mLifeCycleCallback != null) {
            mLifeCycleCallback.onDismiss();
            mLifeCycleCallback = null;
        }
        // The tag's NumPadSelectedData is reset so the opening button no longer reports a selected
        // field or item.
        if (mPressedView != null) {
            NumPadSelectedData data = (NumPadSelectedData) mPressedView.getTag(R.id.calculator_selected_view_tag);
            if (data != null) {
                data.setTypeOfField(NumPadSelectedData.SelectedField.NOTHING_SELECTED);
                data.setItemId(null);
            }
        }

        // A key's click is delivered after its ACTION_UP has cleared mShouldBeSave, so Enter's own
        // saveResult is the one that delivers there; this branch covers closings that happen while
        // a press on the pad is still down.
        if (mShouldBeSave && mOnDoneListener != null && mInputViewActive != null) {
            saveResult();
        }
    }

    @Override
    public void onClick(View view) {
        // Keys are told apart by view id; every branch except Enter and Plus falls through to
        // logging and a display refresh.
        int key = view.getId();

        switch (key) {
            case R.id.numpad_button_dot:
                mNumber.addDot();
                break;
            case R.id.numpad_button_clear:
                mNumber.clear();
                break;
            // Dismissing first runs the dismiss listener and lifecycle callback before onDone gets
            // the filtered result; returning skips the refresh since the pad is closed.
            case R.id.numpad_button_enter:
                dismiss();
                if (mOnDoneListener != null && mInputViewActive != null)
                    saveResult();
                return;
            // Hands the raw finalResult to the plus listener; result filters are not applied on
            // this path.
            case R.id.numpad_button_plus:
                dismiss();
                if (mOnPlusListener != null && mInputViewActive != null)
                    mOnPlusListener.onPlus(mNumber.get());
                return;
            case R.id.numpad_button_recomendation:
                if (mOnRecomendedListener != null)
                    mOnRecomendedListener.onRecommendedClick();
                break;
            case R.id.numpad_button_remainder:
                if (mOnReminderListener != null)
                    mOnReminderListener.onReminderClick();
                break;
            case R.id.numpad_button_avg:
                if (mOnAvgListener != null)
                    mOnAvgListener.onAvgClick();
                break;
            case R.id.numpad_button_divide:
                mNumber.setOperator(Operator.DIVIDE);
                break;
            case R.id.numpad_button_multiply:
                mNumber.setOperator(Operator.MULTIPLY);
                break;
            case R.id.numpad_button_minus:
                mNumber.setOperator(Operator.MINUS);
                break;
            case R.id.numpad_button_simple_plus:
                mNumber.setOperator(Operator.PLUS);
                break;
            // Toggles the sign by running "value * -1" and folding the product back in. For a
            // first operand 5: setOperator makes finalResult the first operand, add sets the
            // second operand "-1", calculate offers -5 to the filters, and clearOperator makes
            // finalResult the new first operand.
            case R.id.numpad_button_plus_minus:
                mNumber.setOperator(Operator.MULTIPLY);
                mNumber.add("-1");
                mNumber.clearOperator();
                break;
            // Cycles three layouts: digits only, then functions shown at normal size, then math
            // operations, then back to digits only at the small width; the key's background shows
            // the state the next press leads to.
            case R.id.numpad_button_calc_mode:
                int mathOperationVisibly = mMathOperationArea.getVisibility();
                int functionVisibly = mFunctionArea.getVisibility();

                if (mathOperationVisibly == View.GONE && functionVisibly == View.GONE) {
                    mPopupWindow.update(mWidth, mHeight);
                    mAdditionalButtonArea.setVisibility(View.VISIBLE);
                    mFunctionArea.setVisibility(View.VISIBLE);
                    mButtonCalcMode.setBackgroundResource(R.drawable.c__numpad_operations_selector);
                } else if (mathOperationVisibly == View.VISIBLE) {
                    mFunctionArea.setVisibility(View.GONE);
                    mMathOperationArea.setVisibility(View.GONE);
                    mAdditionalButtonArea.setVisibility(View.GONE);
                    mPopupWindow.update((int) mContext.getResources().getDimension(R.dimen.calc_size_width_small), mHeight);
                    mButtonCalcMode.setBackgroundResource(R.drawable.c__numpad_functions_selector);
                } else if (functionVisibly == View.VISIBLE) {
                    mFunctionArea.setVisibility(View.GONE);
                    mMathOperationArea.setVisibility(View.VISIBLE);
                    mButtonCalcMode.setBackgroundResource(R.drawable.c__numpad_only_numbers_selector);
                }
                break;
            default:
                // After a unit change the first digit starts a new number instead of appending to
                // the old one.
                if (mUnitChanged) {
                    mNumber.clear();
                    mUnitChanged = false;
                }
                mNumber.add(mDigits.get(key));
                break;
        }

        // Only non-digit keys with visible text are logged, by that text, through FirebaseHelper.
        if (mDigits.get(key) == null && view instanceof TextView) {
            TextView tv = ((TextView) view);
            if(!TextUtils.isEmpty(tv.getText().toString())){
                FirebaseHelper.logCalculator(mContext,tv.getText().toString());
            }
        }
        mUnitChanged = false;
        updateInputView();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Result filters run in array order, each getting the previous filter's output; callers check
     * mOnDoneListener for null first.
     */
    private void saveResult() {
        String resultNumber = mNumber.get();
        for (InputFilter.ResultFilter filter : mResultFilters)
            resultNumber = filter.filter(resultNumber);
        mOnDoneListener.onDone(resultNumber);
    }

    /**
     * show NumPad window
     *
     * @param parent     container for NumPad window
     * @param pressedView the pressed button, must be a CalcButton
     */

    public void showInParent(View parent, View pressedView) {
        // Null arguments throw before any state changes; a pressed view that is not a CalcButton
        // ends the lifecycle callback and nothing is shown.
        if (parent == null)
            throw new IllegalArgumentException("The parent param can not be null.");

        if (pressedView == null)
            throw new IllegalArgumentException("The pressedView param can not be null.");

        if (!(pressedView instanceof CalcButton)) {
            if (mLifeCycleCallback != null)
                mLifeCycleCallback.onDismiss();
            return;
        }

        // The previous button's highlight is cleared before the new one is tracked.
        if (mPressedView != null)
            mPressedView.resetSelection();

        mPressedView = (CalcButton) pressedView;

        showInParent(parent);
    }

    /**
     * show NumPad window
     *
     * @param parent container for NumPad window
     */
    public void showInParent(View parent) {

        // Runs before the already-shown check, so flags changed through setType reach the keys
        // even while the pad is open.
        updateType();
        if (mIsShowing) {
            Log.w(TAG, "Already shown");
            return;
        }

        mIsShowing = true;
        // The additional area is needed when any recommendation, reminder or average listener is
        // set.
        boolean needAdditionalArea = mOnRecomendedListener != null
                || mOnReminderListener != null
                || mOnAvgListener != null;

        // Without those listeners the window loses the function area's height. The comparison
        // stops repeated shrinking: with mHeight 600 and a measured function area of 100, the
        // first portrait show sets 500, and later shows find 500 equal to 600 - 100 and skip it.
        if (!needAdditionalArea && mPopupWindow.getHeight() != mHeight - mFunctionArea.getMeasuredHeight()) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int newHeight = mPopupWindow.getHeight() - mFunctionArea.getMeasuredHeight();
                mPopupWindow.setHeight(newHeight);
            } else {
                // In landscape the height grows by a resource offset and the width is cut by the
                // function area width and another offset.
                int newHeight = mHeight + (int) mContext.getResources().getDimension(R.dimen.calc_size_height_without_additional);

                int newWidth = mWidth - mFunctionArea.getMeasuredWidth()
                        - (int) mContext.getResources().getDimension(R.dimen.calc_size_width_without_additional);
                mPopupWindow.setWidth(newWidth);
                mPopupWindow.setHeight(newHeight);
            }
        }
        if (needAdditionalArea) {
            mAdditionalButtonArea.setVisibility(View.VISIBLE);
            mFunctionArea.setVisibility(View.VISIBLE);
        } else {
            // Without the extra listeners the window takes the small width and the calc-mode key
            // starts in its functions state.
            int newWidth = (int) mContext.getResources().getDimension(R.dimen.calc_size_width_small);
            mPopupWindow.setWidth(newWidth);
            mFunctionArea.setVisibility(View.GONE);
            mButtonCalcMode.setBackgroundResource(R.drawable.c__numpad_functions_selector);
        }

        // The offsets equal the screen area outside the app's usable region, such as a navigation
        // bar, so the bottom-end corner stays clear of it.
        int bottomPadding = Utils.getNumPadBottomPadding(mContext);
        int rightPadding = Utils.getNumPadRightPadding(mContext);

        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.END, rightPadding, bottomPadding);
        // The top input area becomes the target only once the window is shown; it is hidden when
        // the popup reports it lies above its anchor.
        mInputViewActive = (TextView) mInputViewTop;
        mInputViewActive.setVisibility(mPopupWindow.isAboveAnchor() ? View.GONE : View.VISIBLE);

        // With the popup-menu flag set, the unit spinner follows the same above-anchor rule as the
        // input area.
        if ((mInputType & InputType.SHOW_POPUP_MENU) != 0)
            mUnitSpinner.setVisibility(mPopupWindow.isAboveAnchor() ? View.GONE : View.VISIBLE);

        // Rebuilt on each show so the spinner reflects the current items and selected id before
        // the current value is displayed.
        initUnitsSpinner();
        updateInputView();
    }

    /**
     * Builds a fresh adapter from the items each time and restores the selection by id; with the
     * popup-menu flag clear, no items or an empty map, the spinner is hidden.
     */
    private void initUnitsSpinner() {
        if ((mInputType & InputType.SHOW_POPUP_MENU) != 0 && mPopupMenuItems != null) {
            List<ConsumerUnit> consumerUnits = new ArrayList<>();
            for (Map.Entry<Integer, ConsumerUnitInfo> entry : mPopupMenuItems.entrySet()) {
                ConsumerUnit consumerUnit = new ConsumerUnit(entry.getKey(), entry.getValue().getName());
                consumerUnits.add(consumerUnit);
            }
            if (!consumerUnits.isEmpty()) {
                UnitAdapter adapter = new UnitAdapter(mContext, R.layout.item_spinner_test, consumerUnits);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mUnitSpinner.setAdapter(adapter);

                int position = adapter.calculatePositionByUnitId(mPopupSelItemId);
                mUnitSpinner.setSelection(position);

                mUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id) {
                        // A picked unit updates mPopupSelItemId and, when a unit listener is set,
                        // drops any pending operator and reports the id; the display is refreshed
                        // and the next digit starts a new value.
                        ConsumerUnit unit = (ConsumerUnit) parent.getItemAtPosition(selectedPosition);
                        mPopupSelItemId = unit.getConsumerUnitId();
                        if (mOnConsumerUnitListener != null) {
                            //reset operator for resetting it in reason involving operator from previous unit
                            mNumber.operator = null;

                            mOnConsumerUnitListener.onConsumerUnitSelected(mPopupSelItemId);
                        }

                        updateInputView();
                        mUnitChanged = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                mUnitSpinner.setVisibility(View.GONE);
            }
        } else {
            mUnitSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Goes through PopupWindow.dismiss, which calls onDismiss because the pad is the window's
     * dismiss listener.
     */
    public void dismiss() {
        if (!mIsShowing) {
            Log.w(TAG, "Already hidden");
            return;
        }

        if (mPopupWindow != null)
            mPopupWindow.dismiss();
    }

    /**
     * Every id passed to init_single_view must exist in the layout, or construction throws. The
     * plus key and the plus/minus key are shown in turn by mCanBeNegative, and the three function
     * keys are enabled by the builder's functions state.
     */
    private void init(View content) {
        init_single_view(content, R.id.numpad_button_0);
        init_single_view(content, R.id.numpad_button_1);
        init_single_view(content, R.id.numpad_button_2);
        init_single_view(content, R.id.numpad_button_3);
        init_single_view(content, R.id.numpad_button_4);
        init_single_view(content, R.id.numpad_button_5);
        init_single_view(content, R.id.numpad_button_6);
        init_single_view(content, R.id.numpad_button_7);
        init_single_view(content, R.id.numpad_button_8);
        init_single_view(content, R.id.numpad_button_9);
        vDot = init_single_view(content, R.id.numpad_button_dot);
        init_single_view(content, R.id.numpad_button_clear);
        init_single_view(content, R.id.numpad_button_enter);
        init_single_view(content, R.id.numpad_button_plus);
        mFunctionArea = content.findViewById(R.id.numpad_function_area);
        mAdditionalButtonArea = content.findViewById(R.id.numpad_additional_buttons_area);
        mUnitSpinner = (Spinner) content.findViewById(R.id.numpad_consumer_units_spinner);
        mNumPadTitleView = (TextView) content.findViewById(R.id.numpad_title);
        if (TextUtils.isEmpty(mNumPadTitle))
            mNumPadTitleView.setVisibility(View.GONE);
        else {
            mNumPadTitleView.setVisibility(View.VISIBLE);
            mNumPadTitleView.setText(mNumPadTitle);
        }

        init_single_view(content, R.id.numpad_button_recomendation).setEnabled(mFunctionsEnabledState);
        init_single_view(content, R.id.numpad_button_remainder).setEnabled(mFunctionsEnabledState);
        init_single_view(content, R.id.numpad_button_avg).setEnabled(mFunctionsEnabledState);

        mMathOperationArea = content.findViewById(R.id.numpad_math_operation_area);
        init_single_view(content, R.id.numpad_button_divide);
        init_single_view(content, R.id.numpad_button_multiply);
        init_single_view(content, R.id.numpad_button_minus);
        init_single_view(content, R.id.numpad_button_simple_plus);
        mButtonCalcMode = (Button) init_single_view(content, R.id.numpad_button_calc_mode);

        mPlusButton = (TextView) init_single_view(content, R.id.numpad_button_plus);
        mPlusButton.setVisibility(mCanBeNegative ? View.GONE : View.VISIBLE);
        View v = init_single_view(content, R.id.numpad_button_plus_minus);
        v.setVisibility(mCanBeNegative ? View.VISIBLE : View.GONE);

        mInputViewTop = content.findViewById(R.id.numpad_input_area_top);
    }

    /**
     * Registers this pad as the click listener and returns the view for callers that keep or
     * configure it.
     */
    private View init_single_view(View content, int viewId) {
        View result = content.findViewById(viewId);
        if (null == result)
            throw new IllegalArgumentException("View id=" + viewId + " not found");

        result.setOnClickListener(this);
        return result;
    }

    /**
     * Does nothing before the first show, since no input view is active yet.
     */
    private void updateInputView() {
        if (mInputViewActive != null)
            mInputViewActive.setText(mNumber.get());
    }

    /**
     * NUMBER wins when both NUMBER and DECIMAL are set; with neither, the dot keeps its current
     * visibility, and INVISIBLE keeps its space in the grid. Flags NUMBER | SHOW_POPUP_MENU = 5
     * hide the dot, show the spinner, and show the plus key unless negatives are allowed.
     */
    private void updateType() {
        if ((mInputType & InputType.NUMBER) != 0)
            vDot.setVisibility(View.INVISIBLE);
        else if ((mInputType & InputType.DECIMAL) != 0)
            vDot.setVisibility(View.VISIBLE);
        mUnitSpinner.setVisibility((mInputType & InputType.SHOW_POPUP_MENU) != 0 ? View.VISIBLE : View.GONE);
        mPlusButton.setVisibility((mInputType & InputType.SHOW_PLUS_BUTTON) == 0 && mCanBeNegative ? View.GONE : View.VISIBLE);
    }

    public void setOnRecomendedListener(OnRecommendedListener onRecomendedListener) {
        mOnRecomendedListener = onRecomendedListener;
    }

    public void setOnReminderListener(OnReminderListener onReminderListener) {
        mOnReminderListener = onReminderListener;
    }

    public void setOnAvgListener(OnAvgListener onAvgListener) {
        mOnAvgListener = onAvgListener;
    }


    public void setModel(Object model) {
        mModel = model;
    }

    public Object getModel() {
        return mModel;
    }

    /**
     * Holds one two-operand calculation: the first operand, an optional operator and second
     * operand, the shown value finalResult, and the typed expression text. Each key method updates
     * operands and expression; all but addDot, clear and clearOperator then recompute through
     * calculate.
     */
    private class Number {

        private static final String D_DOT = ".";
        private static final String D_ZERO_DOT = "0.";
        private static final String D_ZERO_D_ZERO = "0.0";
        private static final String D_ZERO_DOT_ZERO_ZERO = "0.00";
        private static final String ZERO = "0";
        private static final String MULTIPLY = "*";
        private static final String PLUS = "+";
        private static final String MINUS = "-";
        private static final String DIVIDE = "/";

        /**
         * Operator symbols, used only by isOperator to spot a trailing operator in the expression.
         */
        private List<String> operators;

        /**
         * Value shown when there is no first operand.
         */
        private String firstZeroFormat = ZERO;
        private String firstOperand;
        private String secondOperand;
        private Operator operator;
        private String finalResult;
        /**
         * Expression text with digits and operator symbols as typed; add passes it through
         * filterExpression after each digit.
         */
        private String mExpression;
        /**
         * False after clear, so the first digit or dot then replaces the expression instead of
         * appending.
         */
        private boolean isEdit;
        /**
         * True once the first operand has been typed; while false, a digit replaces the first
         * operand, which covers values loaded through set.
         */
        private boolean isFirstOperandChanged;

        public Number() {
            operators = new ArrayList<>();
            operators.add(PLUS);
            operators.add(MINUS);
            operators.add(MULTIPLY);
            operators.add(DIVIDE);
        }

        /**
         * When negatives are disallowed every minus sign is removed first, so "-12" loads as "12".
         * finalResult takes the loaded text only while it is still null; otherwise calculate and
         * the input filters decide the shown value.
         */
        public void set(String result) {
            try {
                if (!mCanBeNegative) {
                    result = result.replace(MINUS, "");
                }

                if (result.equals(ZERO) || result.equals(D_ZERO_D_ZERO)) {
                    clear();
                } else {
                    isEdit = true;
                    firstOperand = result;
                    if (finalResult == null)
                        finalResult = result;
                }
            } catch (NumberFormatException e) {
                result = D_ZERO_D_ZERO;
                Log.e(TAG, e.getMessage());
            }

            // The expression becomes the loaded text, also after a clear, so "0" or "0.0" are kept
            // as given.
            mExpression = result;

            calculate();
        }

        public String get() {
            return finalResult;
        }

        /**
         * After clear, add("4") replaces the expression with "4" and sets the first operand "4";
         * add("2") then gives "42" for both. With an operator set, digits build the second operand
         * instead. Candidate texts go through the input filters by validateNumber before
         * calculate.
         */
        public String add(String symbol) {

            String expression = mExpression;

            if (isEdit && isFirstOperandChanged) {
                expression += symbol;
                validateNumber(expression);

            } else {
                expression = symbol;
                isEdit = true;
            }

            if (operator == null) {
                if (firstOperand == null || !isFirstOperandChanged) {
                    firstOperand = symbol;
                    isFirstOperandChanged = true;
                } else {
                    firstOperand = firstOperand + symbol;
                    validateNumber(firstOperand);
                }
            } else {

                if (secondOperand == null) {
                    secondOperand = symbol;
                } else {
                    secondOperand = secondOperand + symbol;
                }
            }

            calculate();

            mExpression = filterExpression(expression);

            return get();
        }

        /**
         * Each filter is called with finalResult and the unfiltered expression, and the value kept
         * is the last filter's return; with no filters the expression comes back unchanged.
         */
        private String filterExpression(String expression) {
            String filtered = expression;
            for (InputFilter filter : mFilters) {
                filtered = filter.filter(finalResult, String.valueOf(expression));
            }
            return filtered;
        }

        /**
         * Ignored while there is no first operand. Otherwise the current result becomes the first
         * operand and the second is cleared, so chained keys continue from it. A trailing operator
         * in the expression is replaced, so "12+" followed by MULTIPLY gives "12*"; otherwise the
         * symbol is appended.
         */
        public void setOperator(Operator operator) {

            String expression = mExpression;

            if (firstOperand != null) {
                this.operator = operator;
                secondOperand = null;
                firstOperand = String.valueOf(finalResult);

                // split("") yields one string per character; older Java versions add a leading
                // empty string, which is removed here.
                List numbers = new ArrayList<>(Arrays.asList(expression.split("")));
                if (numbers.get(0).equals(""))
                    numbers.remove(0);
                int lastIndex = numbers.size() - 1;
                if (isOperator((String) numbers.get(lastIndex))) {
                    numbers.set(lastIndex, operator.toString());
                    expression = listToString(numbers);
                } else expression = expression + operator.toString();
            }

            mExpression = expression;

            calculate();
        }

        /**
         * Folds the current result into the first operand and drops the operator, so new digits
         * extend that result.
         */
        public void clearOperator() {
            operator = null;
            firstOperand = finalResult;
            secondOperand = null;
        }

        /**
         * After clear, isEdit is false, so the expression becomes "0."; the first operand "0" has
         * no dot and becomes "0.", and finalResult shows "0.". A later add("5") gives "0.5". A dot
         * on an operand that already has one changes nothing.
         */
        public String addDot() {

            String expression = mExpression;

            if (!isEdit) {
                isEdit = true;
                expression = D_ZERO_DOT;
            } else if (expression.equals(D_ZERO_D_ZERO) || expression.equals(D_ZERO_DOT_ZERO_ZERO)) {
                firstOperand = null;
                expression = D_ZERO_DOT;
            }

            if (operator == null) {
                if (firstOperand == null) {
                    firstOperand = D_ZERO_DOT;
                    finalResult = D_ZERO_DOT;
                    isFirstOperandChanged = true;
                    expression = D_ZERO_DOT;
                } else if (!firstOperand.contains(D_DOT)) {
                    firstOperand = firstOperand + D_DOT;
                    expression = !expression.contains(D_DOT) ? expression + D_DOT : expression;
                    finalResult = expression;
                    isFirstOperandChanged = true;
                    isEdit = true;
                }
            } else {

                // A dot before any second-operand digit writes "0."; calculate is not run here, so
                // the shown value changes with the next digit.
                if (secondOperand == null) {
                    secondOperand = D_ZERO_DOT;
                    expression = expression + secondOperand;

                } else if (!secondOperand.contains(D_DOT)) {
                    secondOperand = secondOperand + D_DOT;
                    expression = expression + D_DOT;
                }
            }

            mExpression = expression;

            return get();
        }

        /**
         * Leaves the expression "0.0" and both operands "0" with no operator; the second operand
         * is ignored while the operator is null, and isEdit false makes the next digit replace the
         * text.
         */
        public String clear() {

            mExpression = D_ZERO_D_ZERO;
            firstOperand = ZERO;
            secondOperand = ZERO;
            operator = null;
            finalResult = ZERO;
            isEdit = false;
            isFirstOperandChanged = false;
            return get();
        }

        private boolean isOperator(String string) {
            return operators.contains(string);
        }

        private String listToString(List<String> list) {
            StringBuilder builder = new StringBuilder();
            for (String string : list)
                builder.append(string);
            return builder.toString();
        }

        /**
         * Parses the operands as BigDecimal so decimal input is exact; a null first operand shows
         * firstZeroFormat instead. A computed value reaches finalResult only through
         * validateNumber.
         */
        private void calculate() {

            BigDecimal result;

            if (firstOperand != null) {
                result = new BigDecimal(firstOperand);
            } else {
                finalResult = firstZeroFormat;
                return;
            }

            if (operator != null && secondOperand != null) {

                BigDecimal parameter = new BigDecimal(secondOperand);

                switch (operator) {
                    case PLUS:
                        result = result.add(parameter);
                        break;
                    case MINUS:
                        result = result.subtract(parameter);
                        break;
                    case MULTIPLY:
                        result = result.multiply(parameter);
                        break;
                    case DIVIDE:
                        // Division by zero, or by "0.", is skipped and leaves the first operand as
                        // the result. Otherwise it rounds to two decimal places half up: 10 / 3
                        // gives 3.33 and 2 / 3 gives 0.67.
                        if (Double.valueOf(secondOperand) != 0 && !secondOperand.equals(D_ZERO_DOT)) {
                            result = result.divide(parameter, 2, RoundingMode.HALF_UP);
                        }
                        break;
                }
            }
            validateNumber(String.valueOf(result));
        }

        /**
         * Each filter gets the current finalResult and the candidate; a non-null return replaces
         * finalResult, and the next filter sees that updated value. A null return, or an empty
         * filter array, leaves finalResult as it was.
         */
        private void validateNumber(String result) {

            for (InputFilter filter : mFilters) {
                String tmpResult = filter.filter(finalResult, String.valueOf(result));

                if (tmpResult != null) {
                    finalResult = tmpResult;
                }
            }
        }
    }

    /**
     * Bit flags combined with |; DECIMAL | SHOW_POPUP_MENU = 6 shows the dot and the unit spinner.
     */
    public interface InputType {
        int NUMBER = 1;
        int DECIMAL = 2;
        int SHOW_POPUP_MENU = 4;
        int SHOW_PLUS_BUTTON = 8;
    }

    /**
     * onCreate runs in the constructor; onDismiss runs on the first dismissal, or when
     * showInParent gets a pressed view that is not a CalcButton.
     */
    public interface LifeCycleCallback {
        void onCreate();
        void onDismiss();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Receives the value after the result filters, from Enter or from a dismissal during a press.
     */
    public interface OnDoneListener {
        /**
         * @param result - number well formatted to string
         */
        void onDone(String result);
    }

    /**
     * Receives finalResult without the result filters, right after the pad closes.
     */
    public interface OnPlusListener {
        /**
         * @param result - number well formatted to string
         */
        void onPlus(String result);
    }

    public interface OnRecommendedListener {
        void onRecommendedClick();
    }

    public interface OnReminderListener {
        void onReminderClick();
    }

    public interface OnAvgListener {
        void onAvgClick();
    }

    /**
     * Reports the id of a unit picked in the spinner; Number's pending operator is dropped just
     * before the call.
     */
    public interface OnConsumerUnitListener {

        void onConsumerUnitSelected(int unitId);
    }

    /**
     * Id and display name of one spinner row, built from an entry of the units map.
     */
    private class ConsumerUnit {

        private int consumerUnitId;
        private String consumerUnitName;

        public ConsumerUnit(int id, String name) {
            this.consumerUnitId = id;
            this.consumerUnitName = name;
        }

        public int getConsumerUnitId() {
            return consumerUnitId;
        }

        public String getConsumerUnitName() {
            return consumerUnitName;
        }

    }

    /**
     * Supplies spinner rows from the unit list; the closed spinner reuses convertView, while
     * drop-down rows are inflated fresh on each call.
     */
    private class UnitAdapter extends ArrayAdapter<ConsumerUnit> {

        private List<ConsumerUnit> data;
        private Context context;

        public UnitAdapter(Context context, int textViewResourceId, List<ConsumerUnit> data) {
            super(context, textViewResourceId, data);
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public ConsumerUnit getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null)
                convertView = inflater.inflate(R.layout.item_spinner_test,  parent, false);

            TextView tvCategory = (TextView) convertView
                    .findViewById(R.id.item_spinner_test);
            tvCategory.setText(data.get(position).getConsumerUnitName());

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

            TextView label = (TextView) row.findViewById(android.R.id.text1);
            label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            label.setText(data.get(position).getConsumerUnitName());

            return row;
        }

        /**
         * First index whose id matches, or 0 when none does; for units [5, 7], id 7 gives 1 and id
         * 9 gives 0.
         */
        public int calculatePositionByUnitId(int id) {
            int position = 0;
            for (int i = 0; i < data.size(); i++) {
                if (id == data.get(i).consumerUnitId) {
                    position = i;
                    break;
                }
            }
            return position;
        }
    }

    public interface Calculatable {
        boolean onCalcClose();
    }

    /**
     * A context is required, since the constructor reads resources through it. inputType defaults
     * to 0, so without it neither NUMBER nor DECIMAL is set.
     */
    public static class Builder {
        private Context context;
        private int inputType;
        private LifeCycleCallback lifeCycleCallback;
        private boolean functionsEnabledState;
        private boolean canBeNegative = false;
        private String title;
        private ToolbarActivity toolbarActivity;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        /**
         * The ToolbarActivity may be null; when given, its drawer layout gets a listener that
         * closes the pad on slide.
         */
        public Builder context(Context context, @Nullable ToolbarActivity toolbarActivity) {
            this.context = context;
            this.toolbarActivity = toolbarActivity;
            return this;
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Builder lifeCycleCallback(LifeCycleCallback lifeCycleCallback) {
            this.lifeCycleCallback = lifeCycleCallback;
            return this;
        }

        public Builder functionsEnabledState(boolean functionsEnabledState) {
            this.functionsEnabledState = functionsEnabledState;
            return this;
        }

        public Builder setCanBeNegative(boolean canBeNegative) {
            this.canBeNegative = canBeNegative;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public NumPad build() {
            return new NumPad(this);
        }
    }

    /**
     * Offsets for showAtLocation: on each axis, the part of the real screen outside the app's
     * usable area, or 0. For a real height of 1920 and a usable height of 1794 the bottom offset
     * is 126.
     */
    private static class Utils {
        private static int getNumPadBottomPadding(Context context) {
            int padding = 0;
            Point appScreenSize = com.solroren.sw.corelib.utils.Utils.getAppUsableScreenSize(context);
            Point realScreenSize = com.solroren.sw.corelib.utils.Utils.getRealScreenSize(context);
            if (appScreenSize.y < realScreenSize.y) {
                padding = realScreenSize.y - appScreenSize.y;
            }
            return padding;
        }

        private static int getNumPadRightPadding(Context context) {
            int paddingRight = 0;
            Point appScreenSize = com.solroren.sw.corelib.utils.Utils.getAppUsableScreenSize(context);
            Point realScreenSize = com.solroren.sw.corelib.utils.Utils.getRealScreenSize(context);
            if (appScreenSize.x < realScreenSize.x) {
                paddingRight = realScreenSize.x - appScreenSize.x;
            }
            return paddingRight;
        }
    }

    /**
     * Stored as a tag on the opening CalcButton to record which field and item the pad edits;
     * onDismiss resets it to NOTHING_SELECTED with a null item.
     */
    public static class NumPadSelectedData <I> {

        private NumPadSelectedData.SelectedField mTypeOfField = SelectedField.NOTHING_SELECTED;
        private I mItemId;

        public enum SelectedField {
            NOTHING_SELECTED,
            DISTRIBUTION_SELECTED,
            ORDER_SELECTED,
            PRICE_SELECTED,
            QTY_SELECTED,
            BONUS_PRODUCT_SELECTED,
            FACING_SELECTED,
            PRICE_CUT_INPUT_PRICE_SELECTED,
            PRICE_CUT_OUTPUT_PRICE_SELECTED,
            PRICE_CUT_SAL_OUT_QTY_SELECTED,
            POS_INSTALLED_SELECTED,
            POS_REMOVED_SELECTED,
            POS_ORDERED_SELECTED,
            POS_CONFIRMED_SELECTED,
            VAN_BALANCE,
            WAREHOUSE_BALANCE
        }

        public void setTypeOfField(NumPadSelectedData.SelectedField mTypeOfField) {
            this.mTypeOfField = mTypeOfField;
        }

        public NumPadSelectedData.SelectedField getTypeOfField() {
            return mTypeOfField;
        }

        public void setItemId(I mItemId) {
            this.mItemId = mItemId;
        }

        public I getItemId() {
            return mItemId;
        }

        public void setSelection(SelectedField typeOfField, I itemId){
            mTypeOfField = typeOfField;
            mItemId = itemId;
        }

        /**
         * False when no item is set, so a null argument does not match.
         */
        public boolean checkId(I id){
            return mItemId != null && mItemId.equals(id);
        }

        /**
         * Compares by enum identity.
         */
        public boolean checkField (SelectedField selectedField){
            return (selectedField == mTypeOfField) ? true : false;
        }
    }
}
