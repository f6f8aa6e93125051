/*
 * Base screen for entering a cash payment: subclasses fill the amount and payment data in
 * initPaymentFragment and decide how to save in performSave, while this class owns the form, the
 * dialogs and the save flow. A save runs through canSave, a confirmation dialog, an optional
 * precision warning and finalSave, which stores the payment or hands it to a fiscal printer first.
 * Printing uses either an external app reached by intent, or a CashRegister driven by PrintTask
 * inside a database transaction that is committed only when the user accepts the printed receipt.
 * mDialogMessageId records which dialog is open, so onActivityCreated can show it again after the
 * fragment is recreated.
 */
package com.solroren.sw.SWE.payment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.mainDb.SWE.payment.PrintModel;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.payment.db.DbPartialPayment;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.print.cr.CashRegister;
import com.solroren.sw.SWE.print.cr.db.DbUnit;
import com.solroren.sw.StyledSpinner;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt;
import com.solroren.sw.module.login.DBUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentFragment extends ToolbarFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
    /**
     * Log tag for the messages written by this fragment.
     */
    private static final String TAG = PaymentFragment.class.getSimpleName();

    /**
     * Keys of the hosting activity's intent extras; onActivityCreated reads them into the matching
     * fields.
     */
    public static final String READ_ONLY = "PaymentFragment.READ_ONLY";
    public static final String PAYMENT_ID = "PaymentFragment.PAYMENT_ID";
    public static final String PRICE_PRECISION = "PaymentFragment.PRICE_PRECISION";
    public static final String VAT_CALC_MODE = "PaymentFragment.VAT_CALC_MODE";
    public static final String OUTLET_ID = "PaymentFragment.OUTLET_ID";
    public static final String INVOICE_ID = "PaymentFragment.INVOICE_ID";
    public static final String ORDER_NO = "PaymentFragment.ORDER_NO";
    public static final String INVOICE_NO = "PaymentFragment.INVOICE_NO";
    public static final String IS_ALLOWED_TO_TAKE_PAYMENT = "PaymentFragment.IS_ALLOWED_TO_TAKE_PAYMENT";
    public static final String SUMM_EDIT = "PaymentFragment.SUMM_EDIT";
    public static final String AMOUNT_TO_PAY = "PaymentFragment.AMOUNT_TO_PAY";
    public static final String P_COMP_ID = "PaymentFragment.P_COMP_ID";
    public static final String PAYMENT_ITEMS = "PaymentFragment.PAYMENT_ITEMS";

    /**
     * Request codes, matched in onActivityResult, for the partial payment screen and for the
     * external fiscal app.
     */
    public static final int REQUEST_PARTIAL_PAYMENT = 1;
    public static final int REQUEST_GROTEM_EXPRESS = 2;

    /**
     * Two decimals; formatSumValue pairs this with Locale.ENGLISH so the separator is always a
     * dot.
     */
    private static final String SUM_FIELD_FORMAT = "%.2f";
    /**
     * Accepts 0 or a whole part of 1 to 13 digits without a leading zero, then a dot and one or
     * two decimals, e.g. "12.5" or "0.05" but not "012.5".
     */
    protected static final String SUM_FIELD_REGEX = "((0|([1-9](\\d{1,12})?))\\.\\d{1,2})";
    /**
     * Evaluates to "0.00" through formatSumValue.
     */
    protected static final String EMPTY_CASH = formatSumValue(0.0);

    /**
     * Pattern used by getStringWithDateFormat for the date button text.
     */
    private static final String DATE_TEXT_FORMAT = "dd.MM.yyyy";

    /**
     * Bundle keys for the state that onSaveInstanceState writes and onActivityCreated reads back.
     */
    private static final String SAVE_STATE_DIALOG_MESSAGE = "dialog_message";
    private static final String SAVE_STATE_DATE_TIME = "date_time";
    private static final String SAVE_STATE_WAS_CHECKED = "was_checked";
    private static final String SAVE_STATE_AMOUNT_ENTERED = "amount_entered";
    private static final String SAVE_STATE_IS_PRINT_CHECK = "is_print_check";
    private static final String SAVE_STATE_UNSAFE_FLAG = "unsafe_flag";
    private static final String SAVE_STATE_ACTIVITY_TYPE_POS = "activity_type_pos";
    private static final String SAVE_STATE_LEGAL_FACE_POS = "legal_face_pos";
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final String ACTIVITY_TYPE_TAG = "activity_type_tag";
    private static final String LEGAL_FACE_TAG = "legal_face_tag";
    /**
     * Sentinel for mDialogMessageId meaning no dialog is open; real values are string resource
     * ids.
     */
    private static final int NO_ERROR_DIALOG_MESSAGE_ID = -1;

    /**
     * Total due, expected to be set during initPaymentFragment; it controls the initial amount
     * text, the default binding state and the binding label.
     */
    protected double mAmountToPay;
    protected double mAmountEntered;

    /**
     * String id of the dialog currently shown, saved so the same dialog can be rebuilt after
     * recreation.
     */
    protected int mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;

    /**
     * Chosen payment date; the day part comes from the date picker and is clamped to mMaxDate.
     */
    protected Calendar mDateTime;
    protected boolean mWasChecked = false;
    /**
     * Read by finalSave to choose between a plain save and the printing path.
     */
    protected boolean mIsPrintCheck = false;
    /**
     * When true, updateButtonState never offers the save-and-print button.
     */
    protected boolean mHasUnboundPayment = false;
    protected long mOutletId;
    protected String mInvoiceId;
    protected String mInvoiceNo;
    protected long mOrderNo;
    protected boolean mIsAllowedToTakePayment;
    /**
     * Read once when the fragment instance is created; both button visibility paths require it for
     * save-and-print.
     */
    public boolean mAllowCashRegister = UserPrefs.getObj().ALLOW_C_REGISTER.get(); /**
     allow to use the cash register components of payment*/
    protected Payment mPayment;
    protected int mPricePrecision;
    protected String mPaymentId;
    protected int mVatCalcMode;

    /**
     * Created anew on each changeDate call.
     */
    private MaterialDatePicker<Long> mDatePickerDialog;

    /**
     * Cash register driver; exists from finalSave until a print failure, cancel or accept clears
     * it.
     */
    private CashRegister mCR;
    /**
     * Read from the intent in onActivityCreated.
     */
    private String mFragmentClassName;

    protected StyledSpinner mActivityTypesSpinner;
    protected StyledSpinner mLegalFaceSpinner;
    protected String mActivityType;
    private SimpleLegalFacesSpinnerAdapter mLegalFacesSpinnerAdapter;
    /**
     * Read from user preferences in onCreate; when true canSave rejects an empty activity type and
     * a two-item list is preselected at index 1.
     */
    protected boolean mActTypeRequired;
    /**
     * Selection in the legal face spinner, kept here because that spinner is built lazily and its
     * selection is saved in the bundle.
     */
    private int mLegalFaceSelectedPosition;

    private DateTimeDialog mDateTimeDialog;
    /**
     * Upper bound for the payment date: the moment onCreate ran, so future days picked are pulled
     * back to it.
     */
    private Calendar mMaxDate;
    /**
     * Set by showConfirmDialog so a follow-up precision warning can still be shown after
     * recreation.
     */
    protected boolean mUnsafeFlag;
    protected String mDebt_Id;
    private View mSaveButton;
    private View mSaveAndPrintButton;

    protected String mPCompId;
    protected boolean mReadOnly;
    protected boolean mSummEdit;
    protected LinearLayout mPaymentNumberHolder;
    protected TextView mPaymentNumber;
    protected TextView mPaymentSum;
    protected TextView mPaymentTodaySum;
    protected CheckBox mPlanned;
    protected TextView mPaymentDate;
    protected EditText mPaymentAmount;
    protected EditText mPaymentReason;
    protected CheckBox mNoBinding;
    protected TextView mNoBindingLabel;
    protected abstract void initPaymentFragment();

    /**
     * Print mode: -1 hides and disables save-and-print, 1 hides the plain save button, 0 shows
     * both in onResume; subclasses override the default.
     */
    public int isPrintAllow() {
        return -1;
    }

    /**
     * @param isPrintCheck check if user want to print check document after payment
     */
    public abstract void performSave(boolean isPrintCheck);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.log(Event.OLInfoPayment, Activity.Create);

        // Both calendars start at the current moment; updateDate later keeps mDateTime from going
        // past mMaxDate.
        mDateTime = Calendar.getInstance();
        mMaxDate = Calendar.getInstance();
        mActTypeRequired = UserPrefs.getObj().PAYMENT_CLASSIFICATION_REQUIRED_PAR.get();

        // Flags of ToolbarFragment: show a back arrow and no common toolbar menu.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.OLInfoPayment, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // This override gets the frame container directly, so it inflates without attaching and
        // adds the view itself at the end.
        View view = inflater.inflate(R.layout.frg_payment, container, false);
        mPaymentNumberHolder = view.findViewById(R.id.frg_payment_number_holder);
        mPaymentNumber = view.findViewById(R.id.frg_payment_number);
        mPaymentSum = view.findViewById(R.id.frg_payment_sum);
        mPaymentTodaySum = view.findViewById(R.id.frg_payment_today_payment_sum);
        mPlanned = view.findViewById(R.id.frg_payment_planned);
        mPaymentDate = view.findViewById(R.id.frg_payment_date_btn);
        mPaymentAmount = view.findViewById(R.id.frg_payment_amount);
        mPaymentReason = view.findViewById(R.id.frg_payment_reason);
        mNoBinding = view.findViewById(R.id.frg_payment_is_bind);
        mNoBindingLabel = view.findViewById(R.id.frg_payment_is_bind_label);
        mSaveButton = view.findViewById(R.id.act_payment_button_pay);
        mSaveAndPrintButton = view.findViewById(R.id.act_payment_button_pay_and_print);
        mActivityTypesSpinner = view.findViewById(R.id.frg_payment_activity_types);
        mLegalFaceSpinner = view.findViewById(R.id.frg_payment_activity_legal_face);
        // Tapping anywhere on this row toggles the binding checkbox through onClick.
        View frameBanLayout = view.findViewById(R.id.frg_payment_is_bind_layout);
        frameBanLayout.setOnClickListener(this);
        TextInputLayout layout = view.findViewById(R.id.frg_payment_amount_label);
        // Hint is the cash label plus the lowercase currency name from DbCountryInfo.
        String debtLabel = getString(R.string.label_cash_payment_cash) + ", " + DbCountryInfo.getCurrencyName().toLowerCase();
        layout.setHint(debtLabel);
        container.addView(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(SAVE_STATE_DIALOG_MESSAGE, mDialogMessageId);
        outState.putLong(SAVE_STATE_DATE_TIME, mDateTime.getTimeInMillis());
        // An empty field is saved as 0; other text is parsed as a double.
        String amountText = mPaymentAmount.getText().toString();
        double amount = (amountText.equals("")) ? 0d : Double.parseDouble(amountText);
        outState.putDouble(SAVE_STATE_AMOUNT_ENTERED, amount);
        outState.putBoolean(SAVE_STATE_IS_PRINT_CHECK, mIsPrintCheck);
        outState.putBoolean(SAVE_STATE_UNSAFE_FLAG, mUnsafeFlag);
        outState.putBoolean(SAVE_STATE_WAS_CHECKED, mWasChecked);
        // Spinner position is stored rather than the id, and is restored with setSelection.
        outState.putInt(SAVE_STATE_ACTIVITY_TYPE_POS, mActivityTypesSpinner.getSelectedItemPosition());
        outState.putInt(SAVE_STATE_LEGAL_FACE_POS, mLegalFaceSelectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Extras come from the activity intent, not from fragment arguments, so every fragment
        // hosted by the same activity reads the same values.
        mFragmentToolbar.setTitle(R.string.label_cash_payment);

        Bundle bundle = getActivity().getIntent().getExtras();
        mPaymentId = bundle.getString(PAYMENT_ID);
        mReadOnly = bundle.getBoolean(READ_ONLY, false);
        mSummEdit = bundle.getBoolean(SUMM_EDIT, false);
        mOutletId = bundle.getLong(OUTLET_ID, -1);
        mInvoiceId = bundle.getString(INVOICE_ID);
        mOrderNo = bundle.getLong(ORDER_NO, -1);
        mPricePrecision = bundle.getInt(PRICE_PRECISION, 0);
        mVatCalcMode = bundle.getInt(VAT_CALC_MODE, 0);
        mInvoiceNo = bundle.getString(INVOICE_NO);
        mIsAllowedToTakePayment = bundle.getBoolean(IS_ALLOWED_TO_TAKE_PAYMENT);
        mFragmentClassName = bundle.getString("PaymentActivity.FRAGMENT_CLASS_NAME");
        // Listeners are wired before any setChecked or setText below, so those calls already run
        // onCheckedChanged and the text logic.
        mSaveButton.setOnClickListener(this);
        mSaveAndPrintButton.setOnClickListener(this);
        mPlanned.setOnCheckedChangeListener(this);
        mNoBinding.setOnCheckedChangeListener(this);
        mPaymentDate.setOnClickListener(this);
        mLegalFaceSelectedPosition = savedInstanceState != null ? savedInstanceState.getInt(SAVE_STATE_LEGAL_FACE_POS) : 0;
        // fill up Activity Types
        final SimpleTypesSpinnerAdapter activityTypeAdapter = new SimpleTypesSpinnerAdapter(getActivity(), DbPayments.getActivityTypes());
        mActivityTypesSpinner.setAdapter(activityTypeAdapter);
        // With the type required and exactly two entries, index 1 is preselected, e.g. a list of a
        // blank entry and one real type starts on the real type; otherwise index 0.
        final  int activityTypePos = mActTypeRequired && activityTypeAdapter.getCount() == 2
                ? 1 : 0;
        mActivityType = activityTypeAdapter.getItem(activityTypePos).mId;

        // init fragment ui before restoration state
        initPaymentFragment();

        // Restored state wins over the id lookup; the lookup returns 0 for a null id and -1 when
        // the id is not found at index 1 or later.
        int pos = savedInstanceState != null ?
                savedInstanceState.getInt(SAVE_STATE_ACTIVITY_TYPE_POS) : activityTypeAdapter.getItemPositionByID(mActivityType);
        mActivityTypesSpinner.setTag(ACTIVITY_TYPE_TAG);
        mActivityTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Keeps mActivityType and the spinner's text field in step with each selection,
                // which canSave checks.
                mActivityType =
                        ((SimpleTypesSpinnerAdapter)mActivityTypesSpinner.getAdapter()).getItem(position).mId;
                mActivityTypesSpinner.getEditText().setText(
                        ((SimpleTypesSpinnerAdapter)mActivityTypesSpinner.getAdapter()).getItem(position).mName);
            }
            @Override public void onNothingSelected(AdapterView<?> adapterView) { }
        });
        mActivityTypesSpinner.setSelection(pos);

        // if not have any payment it is not bind by default
        if(mAmountToPay <= 0) {
            mNoBinding.setChecked(true);
        }

        // Filter and numeric keyboard restrict typing to the SUM_FIELD_REGEX shape; the initial
        // text is the due amount, e.g. 150 becomes "150.00", with the cursor placed at the end.
        mPaymentAmount.setFilters(new InputFilter[]{new PartialRegexInputFilter(SUM_FIELD_REGEX)});
        mPaymentAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mPaymentAmount.setText(formatSumValue(mAmountToPay));
        mPaymentAmount.setSelection(mPaymentAmount.getText().length());
        this.updateButtonState(mAmountToPay > 0);

        mPaymentAmount.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every edit re-enables or disables the save buttons, e.g. "0.00" or "" disables
                // them.
                updateButtonState(sumIsValid(s));
            }
        });

        if (savedInstanceState != null)
        {
            mIsPrintCheck = savedInstanceState.getBoolean(SAVE_STATE_IS_PRINT_CHECK);
            mAmountEntered = savedInstanceState.getDouble(SAVE_STATE_AMOUNT_ENTERED);
            mWasChecked = savedInstanceState.getBoolean(SAVE_STATE_WAS_CHECKED);

            // A date picker still shown before recreation is found by its tag and given a listener
            // that routes its result to this instance.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (fragment != null) {
                MaterialDatePicker dialog = (MaterialDatePicker) fragment;
                dialog.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Long>) l -> onDateSet(l));
            }

            // The saved date is applied only when it differs from the fresh calendar.
            long dateTimeInMillis = savedInstanceState.getLong(SAVE_STATE_DATE_TIME);
            if (dateTimeInMillis != mDateTime.getTimeInMillis()) {
                mDateTime.setTimeInMillis(dateTimeInMillis);
            }

            int dialogMessageId = savedInstanceState.getInt(SAVE_STATE_DIALOG_MESSAGE);
            if (dialogMessageId != NO_ERROR_DIALOG_MESSAGE_ID)
            {
                // Rebuilds the dialog that was open; any other id is taken to be a cash register
                // error message.
                switch (dialogMessageId)
                {
                    case R.string.msg_payment_confirm:
                        showConfirmDialog(savedInstanceState.getBoolean(SAVE_STATE_UNSAFE_FLAG));
                        break;
                    case R.string.msg_payment_too_much_payment:
                        showWarnTooMuchPayment();
                        break;
                    case R.string.msg_payment_unsafe_price_precision:
                        showUnsafeConfirmDialog();
                        break;
                    default:
                        showCashRegisterErrorDialog(dialogMessageId);
                }
            }
        }
        // Runs on every path so the button always shows the final, possibly restored, date.
        mPaymentDate.setText(getStringWithDateFormat(mDateTime));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Visibility here is set on each resume; enableButtons also changes the print button's
        // visibility when the amount or binding changes.
        int printAllow = isPrintAllow();
        boolean readOnly = isReadOnly();
        mSaveButton.setVisibility(((printAllow == 1 || readOnly) ? View.GONE: View.VISIBLE));
        mSaveAndPrintButton.setVisibility(((printAllow == 1 || printAllow == 0) && !readOnly && printAllow != -1 && mAllowCashRegister) ? View.VISIBLE : View.GONE);
    }

    /** enable Save button
     * @param enableSaveBtn
     * @param saveWithPrint true - enable two buttons(save and save&print), false - one button(save) */
    public void enableButtons(boolean enableSaveBtn, boolean saveWithPrint) {
        mSaveButton.setEnabled(enableSaveBtn);
        mSaveAndPrintButton.setEnabled(enableSaveBtn && saveWithPrint);
        mSaveAndPrintButton.setVisibility((enableSaveBtn && saveWithPrint && mAllowCashRegister) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "Partial payment result: " + (resultCode == AppCompatActivity.RESULT_OK
                ? "OK" : "CANCELED"));
        // Partial payment: on OK the amount comes from DbPartialPayment, e.g. 40 becomes "40.00",
        // and the confirmation flow starts. External fiscal app: on OK the payment is saved in a
        // transaction and the activity finishes with RESULT_OK; otherwise only a toast is shown
        // and nothing is saved.
        switch (requestCode) {
            case REQUEST_PARTIAL_PAYMENT:
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    mPaymentAmount.setText(formatSumValue(DbPartialPayment.getPartialAmount()));
                    confirmationSave();
                }
                break;
            case REQUEST_GROTEM_EXPRESS:
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    MainDbProvider.runInTransaction(() -> mPayment.save());
                    getActivity().setResult(AppCompatActivity.RESULT_OK);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), R.string.msg_cash_register_print_error, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Both save buttons go through canSave; the subclass's performSave gets whether a
            // receipt should be printed.
            case R.id.act_payment_button_pay:
                Log.d(TAG, "Perform payment");
                if (canSave())
                    performSave(false);
                break;
            case R.id.act_payment_button_pay_and_print:
                Log.d(TAG, "Perform payment and print check");
                if (canSave() )
                    performSave(true);
                break;
            case R.id.frg_payment_date_btn:
                changeDate();
                break;
            case R.id.frg_payment_is_bind_layout:
                // The row toggles the checkbox only while the checkbox itself is enabled.
                if (mNoBinding.isEnabled()) {
                    mNoBinding.setChecked(!mNoBinding.isChecked());
                }
                break;
            default:
                Log.w(TAG, "Wrong payment action");
                break;
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_cash_payment;
    }

    /**
     * The precision warning follows confirmation only for a bound payment whose price precision is
     * not 2, e.g. precision 3 with binding shows both dialogs, precision 2 shows only the
     * confirmation.
     */
    protected void confirmationSave() {
        if (mPricePrecision == 2 || !isPaymentBinding()) {
            showConfirmDialog(false);
        } else {
            showConfirmDialog(true);
        }
    }

    /**
     * The receipt JSON is URL-encoded into the json query parameter and the intent is limited to
     * one package; if that app is missing a toast replaces the launch.
     */
    protected void grotemPay() {
        Uri builtUri = Uri.parse("grotem://fiscal?json=" + Uri.encode(getJsonFor1Bit()));
        Intent intent = new Intent(Intent.ACTION_VIEW, builtUri);
        intent.setPackage("com.grotem.express");
        try {
            startActivityForResult(intent, REQUEST_GROTEM_EXPRESS);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getString(R.string.grotem_express_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the receipt for the external app from the printable products of the payment's type:
     * one nomenclature entry and one payment entry per product with a nonzero quantity, e.g. qty 2
     * at price 3.5 gives sum 7.0 in both.
     */
    private String getJsonFor1Bit() {
        List<PrintModel> printModels = DbUnit.getProdToPrint(mPayment.getPaymentType());

        JSONObject json = new JSONObject();
        JSONArray jsonProducts = new JSONArray();
        JSONArray jsonPayment = new JSONArray();
        try {
            for (int i = 0; i < printModels.size(); i++) {
                PrintModel model = printModels.get(i);
                if (model.prodQty != 0) {
                    JSONObject jsonProduct = new JSONObject();
                    jsonProduct.put("name", model.prodName);
                    jsonProduct.put("quantity", model.prodQty);
                    jsonProduct.put("sum", model.prodQty * model.prodPrice);
                    jsonProduct.put("isServices", false);
                    jsonProduct.put("price", model.prodPrice);

                    // VAT rate is cut to an int before the lookup; an id of 0 raises a toast but
                    // the product is still added.
                    int vatIdByVATRate = VATRate.getVATIdByVATRate((int) model.vat);
                    if (vatIdByVATRate == 0) {
                        Toast.makeText(getActivity(), R.string.wrong_vat, Toast.LENGTH_SHORT).show();
                    }
                    jsonProduct.put("VAT", vatIdByVATRate);
                    jsonProducts.put(jsonProduct);

                    JSONObject jsonMoney = new JSONObject();
                    jsonMoney.put("paymentType", 0);
                    jsonMoney.put("paymentSum", model.prodQty * model.prodPrice);
                    jsonPayment.put(jsonMoney);
                }
            }
            json.put("nomenclature", jsonProducts);
            json.put("payment", jsonPayment);
            json.put("cashierName", DBUtils.getMerchName());
            json.put("extra", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Only the activity type is checked here; the error mark on the spinner's field is cleared
     * again after 3000 ms.
     */
    protected boolean canSave() {
        // requirement for Activity Type control
        if (mActTypeRequired) {
            if (TextUtils.isEmpty(mActivityType)) {
                StyledSpinner spinner = getView().findViewById(R.id.frg_payment_activity_types);
                spinner.getEditText().setFocusableInTouchMode(true);
                spinner.getEditText().setError(getString(R.string.label_required_field));
                new Handler().postDelayed(() -> spinner.getEditText().setError(null), 3000);
                return false;
            }
        }
        return true;
    }

    /**
     * Save is enabled by a valid sum; save-and-print also needs a bound payment, no unbound
     * payment flag and a print mode other than -1.
     */
    protected void updateButtonState(boolean isSumValid)
    {
        enableButtons(isSumValid, !mHasUnboundPayment
                && !mNoBinding.isChecked()
                && isPrintAllow() != -1);
    }

    /**
     * Clamps the date to mMaxDate, so a day after the creation moment becomes that moment, then
     * refreshes the button text.
     */
    private void updateDate()
    {
        if(mDateTime.after(mMaxDate)) {
            mDateTime.setTimeInMillis(mMaxDate.getTimeInMillis());
        }

        mPaymentDate.setText(getStringWithDateFormat(mDateTime));
    }

    /**
     * Empty text, text that does not parse, and any value equal to zero, e.g. "0.00", all count as
     * invalid.
     */
    private boolean sumIsValid(CharSequence s)
    {
        try
        {

            return !TextUtils.isEmpty(s) && (Double.valueOf(s.toString()) != 0);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        // Only the binding checkbox is handled; other buttons routed here are ignored.
        if (compoundButton.getId() == R.id.frg_payment_is_bind)
        {
            if (isChecked)
            {
                getView().findViewById(R.id.frg_payment_is_bind_label).setEnabled(false);
                mWasChecked = true;

                // Checked means unbound. With the per-company debt preference on, a single company
                // is taken directly and several open the legal face spinner; without it the
                // outlet's parent company is used.
                if(Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()) {
                    int pCompQuantity = DbDebts.getPcompQuantity(mOutletId);
                    if(pCompQuantity == 1) {
                        mPCompId = DbDebts.getFirstPcomp(mOutletId);
                    } else {
                        initLegalFaceSpinner();
                        mLegalFaceSpinner.setVisibility(View.VISIBLE);
                    }
                } else {
                    mPCompId = DbDebts.getOutletParentCompany(mOutletId);
                    mLegalFaceSpinner.setVisibility(View.GONE);
                }
            }
            else
            {
                // Hook for subclasses to restore the bound company; the base does nothing.
                initParentCompany();
                mLegalFaceSpinner.setVisibility(View.GONE);
            }
            // Bound-payment details are dimmed while unbound; the binding label is enabled only
            // when unbound and something is due.
            mPaymentNumber.setEnabled(!isChecked);
            mPaymentSum.setEnabled(!isChecked);
            mPaymentTodaySum.setEnabled(!isChecked);
            mNoBindingLabel.setEnabled(isChecked && mAmountToPay > 0);
            updateButtonState(sumIsValid(mPaymentAmount.getText()));
        }
    }

    /**
     * isCheckClear is kept in mUnsafeFlag so it is saved with the state; OK leads to the precision
     * warning or straight to finalSave, and both buttons clear mDialogMessageId.
     */
    protected void showConfirmDialog(boolean isCheckClear) {
        hideSoftKeyBoard();
        mUnsafeFlag = isCheckClear;

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        mDialogMessageId = R.string.msg_payment_confirm;
        builder.setTitle(R.string.label_outlet_task_confirmation);
        builder.setMessage(mDialogMessageId);
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
            dialog.dismiss();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;

            if(mUnsafeFlag) {
                showUnsafeConfirmDialog();
                mUnsafeFlag = false;
            } else {
                finalSave();
            }

        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
        });
        // Keyboard is hidden again after any dismissal, not just before showing.
        builder.setOnDismissListener((dialog) -> hideSoftKeyBoard());
        builder.setCancelable(false);
        builder.show();
    }

    protected void initParentCompany() {
        // no-op by default
    }

    /**
     * Built once per fragment from the outlet's legal faces; later calls only keep the spinner as
     * it is, and the first build selects the saved position.
     */
    private void initLegalFaceSpinner() {
        if (mLegalFacesSpinnerAdapter == null) {
            mLegalFacesSpinnerAdapter = new SimpleLegalFacesSpinnerAdapter(getActivity(), DbDebts.getLegalFace(mOutletId));
            mLegalFaceSpinner.setAdapter(mLegalFacesSpinnerAdapter);
            mLegalFaceSpinner.setTag(LEGAL_FACE_TAG);
            mLegalFaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Each selection sets the company used by the payment and remembers the
                    // position for saving the state.
                    mPCompId =
                            ((SimpleLegalFacesSpinnerAdapter)mLegalFaceSpinner.getAdapter()).getItem(position).mPCompId;
                    mLegalFaceSelectedPosition = position;
                    mLegalFaceSpinner.getEditText().setText(
                            ((SimpleLegalFacesSpinnerAdapter)mLegalFaceSpinner.getAdapter()).getItem(position).mLegalFaceName);
                }
                @Override public void onNothingSelected(AdapterView<?> adapterView) { }
            });
            mLegalFaceSpinner.setSelection(mLegalFaceSelectedPosition);
        }
    }

    /**
     * OK saves via finalSave; cancel only closes, leaving the payment unsaved.
     */
    protected void showUnsafeConfirmDialog() {
        hideSoftKeyBoard();

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        mDialogMessageId = R.string.msg_payment_unsafe_price_precision;
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(mDialogMessageId);
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
            dialog.dismiss();
            finalSave();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Informational only: the single button closes the dialog and nothing is saved.
     */
    protected void showWarnTooMuchPayment() {
        hideSoftKeyBoard();

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        mDialogMessageId = R.string.msg_payment_too_much_payment;
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(mDialogMessageId);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The result comes back through onActivityResult with REQUEST_PARTIAL_PAYMENT.
     */
    protected void startPartialPayment() {
        Log.d(TAG, "Partial payment");
        Intent intent = new Intent(getActivity(), PartialPaymentActivity.class);
        startActivityForResult(intent, PaymentFragment.REQUEST_PARTIAL_PAYMENT);
    }

    /**
     * Binding is the inverse of the no-binding checkbox.
     */
    protected boolean isPaymentBinding() {
        return !mNoBinding.isChecked();
    }

    /**
     * Parses the text and reformats it, e.g. "5" gives "5.00"; text that does not parse throws
     * NumberFormatException.
     */
    protected static String formatSumValue(String sum)
    {
        //Always use a dot as decimal separator
        return String.format(Locale.ENGLISH, SUM_FIELD_FORMAT, Double.parseDouble(sum));
    }

    /**
     * Goes through String.valueOf so both overloads share one formatting path, e.g. 1234.5 gives
     * "1234.50".
     */
    protected static String formatSumValue(double sum)
    {
        return formatSumValue(String.valueOf(sum));
    }

    /**
     * Nothing happens when the amount is empty. A device of type GROTEM_MOBILE goes to the
     * external app; any other register begins a transaction here that printComplete or the receipt
     * dialog later ends.
     */
    protected void finalSave() {
        Logger.log(Event.OLInfoPayment, Activity.Save);
        if (!TextUtils.isEmpty(mPaymentAmount.getText().toString())){
            if (mIsPrintCheck) {
                if (SettingsDb.getPrint().getCashRegisterType() == DeviceType.GROTEM_MOBILE) {
                    grotemPay();
                } else {
                    MainDbProvider.beginTransaction();
                    mCR = new CashRegister();
                    new PrintTask().execute(mPayment);
                }
            } else {
                // Without printing the payment is saved in its own transaction and the activity
                // finishes with RESULT_OK.
                MainDbProvider.runInTransaction(() -> mPayment.save());
                getActivity().setResult(AppCompatActivity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * On failure the open transaction is ended without being marked successful, the register's
     * error is shown, and the receipt is cancelled and disconnected. On success the receipt is
     * still open and the user decides in the receipt dialog.
     */
    protected void printComplete(boolean ok)
    {
        if (!ok)
        {
            MainDbProvider.endTransaction();
            showCashRegisterErrorDialog(mCR.getError().getErrorResourceMessage());
            mCR.cancelReceipt();
            mCR.disconnect();
            mCR = null;
        }
        else
        {
            showTheeButtonDialog();
        }
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    /**
     * Three outcomes for an open receipt; only accept marks the transaction successful before
     * ending it.
     */
    private void showTheeButtonDialog()
    {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(),
                        R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.label_print_receipt);
        builder.setMessage(R.string.msg_cash_register_check_print_confiration);

        // Cancel drops the receipt, disconnects, ends the transaction unmarked and finishes with
        // RESULT_CANCELED.
        builder.setPositiveButton(R.string.label_cancel, (dialog, which) -> {
            dialog.dismiss();

            mCR.cancelReceipt();
            mCR.disconnect();
            mCR = null;
            MainDbProvider.endTransaction();
            getActivity().setResult(AppCompatActivity.RESULT_CANCELED);
            getActivity().finish();
        });

        // Retry keeps the connection, drops the receipt and runs PrintTask again in a new
        // transaction, so the payment is saved again inside it.
        builder.setNegativeButton(R.string.c_msg_retry, (dialog, which) -> {
            dialog.dismiss();

            mCR.cancelReceipt();
            MainDbProvider.endTransaction();
            MainDbProvider.beginTransaction();
            new PrintTask().execute(mPayment);
        });

        // Accept closes the fiscal receipt, commits the transaction holding the saved payment and
        // finishes with RESULT_OK.
        builder.setNeutralButton(R.string.msg_cash_register_check_print_confiration_accept, (dialog, which) -> {
            dialog.dismiss();

            mCR.closeFiscalReceipt();
            mCR.disconnect();
            mCR = null;
            MainDbProvider.setTransactionSuccessful();
            MainDbProvider.endTransaction();
            getActivity().setResult(AppCompatActivity.RESULT_OK);
            getActivity().finish();
        });

        builder.show();
    }

    /**
     * Ids of -1 or 0 give a dialog with only the title; the id is still stored so the dialog
     * returns after recreation.
     */
    private void showCashRegisterErrorDialog(int errorMessageId)
    {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);

        mDialogMessageId = errorMessageId;

        if (errorMessageId != NO_ERROR_DIALOG_MESSAGE_ID && errorMessageId != 0)
        {
            builder.setMessage(errorMessageId);
        }

        builder.setTitle(R.string.label_print_receipt);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Formats with Locale.ENGLISH so the digits never depend on the device language.
     */
    private String getStringWithDateFormat(Calendar calendar)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TEXT_FORMAT, Locale.ENGLISH);
        return sdf.format(calendar.getTime());
    }

    private void changeDate()
    {
        // Starts on the current payment date, converted by Utils.getTimeForSelection.
        mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(mDateTime))
                .build();

        mDatePickerDialog.addOnPositiveButtonClickListener(selection -> onDateSet(selection));

        // Shown under a fixed tag so onActivityCreated can find it after recreation.
        if (!mDatePickerDialog.isAdded() && getActivity() != null)
            mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    /**
     * The picker's selection is read in UTC so the picked day is not shifted by the local offset;
     * only year, month and day are copied, keeping mDateTime's time of day.
     */
    public void onDateSet(Long selection) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(selection);
        mDateTime.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        updateDate();
    }

    // region Print
    class PrintTask extends AsyncTask<Object, Object, Boolean>
    {

        private TimeCounterProgressDialogFragmentExt mProgressDialog;

        @Override
        protected Boolean doInBackground(Object... args)
        {
            boolean result = true;

            // Initialises and connects only when needed, so a retry reuses an open connection; any
            // step that fails skips the rest.
            if (!mCR.isInit())
            {
                result = mCR.init();
            }

            if (result && !mCR.isConnected())
            {
                result = mCR.connect();
            }

            if (result)
            {
                Payment payment = (Payment) args[0];
                List<PrintModel> prodModelList = DbUnit.getProdToPrint(payment.getPaymentType());
                // The payment is saved before the receipt opens, inside the transaction begun by
                // the caller.
                payment.save();

                if (prodModelList.size() != 0)
                {
                    result = mCR.openFiscalReceipt();
                    if (result)
                    {
                        double totalDiscount = 0;
                        for (int i = 0, count = prodModelList.size(); i < count; i++)
                        {
                            PrintModel item = prodModelList.get(i);
                            Log.d(TAG, "prodId: " + item.productId + "; name: '" + item.prodName + "'; price: " + item.prodPrice + "; qty: " + item.prodQty);
                            // Tax group 0 for items with any VAT, 1 for items without VAT.
                            int taxGroup = item.vat != 0 ? 0 : 1;
                            result = mCR.sale(item.productId, taxGroup, item.prodName, item.prodPrice, item.prodQty, 0, 0);

                            // The first failed sale stops the loop and fails the task; discounts
                            // are summed only for the log.
                            if (result)
                            {
                                totalDiscount += item.totalDiscAmount;
                            }
                            else
                            {
                                Log.w(TAG, "sale error: " + item.productId);
                                break;
                            }
                        }

                        if (result)
                        {
                            Log.d(TAG, "Total discount: " + totalDiscount);
                        }
                    }
                }
                else
                    result = false;     //Все позиции товарных строк пустые. Понятно, что это нонсенс, но мало ли :)
            }

            return result;
        }

        @Override
        protected void onPreExecute()
        {
            // Progress dialog from the shared helper, with 1000 passed as its interval argument.
            mProgressDialog = (TimeCounterProgressDialogFragmentExt) TimeCounterProgressDialogFragmentExt.execute(getActivity(),
                    R.string.msg_cash_register_waiting_progress, 1000);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            // The dialog is closed before printComplete so any follow-up dialog is not shown
            // beneath it.
            if (mProgressDialog != null)
            {
                mProgressDialog.cancel();
                mProgressDialog = null;
            }
            printComplete(aBoolean);
        }
    }
    // endregion


    protected void hideSoftKeyBoard() {
        // Clears focus from both fields and hides the keyboard for each of their windows.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mPaymentAmount.clearFocus();
        mPaymentReason.clearFocus();
        imm.hideSoftInputFromWindow(mPaymentAmount.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mPaymentReason.getWindowToken(), 0);
    }

    /**
     * Row model for the legal face spinner; its toString gives the name shown.
     */
    public static class LegalFaceModel
    {
        public String mPCompId;
        public String mLegalFaceName;
        public String mLegalFaceAddress;

        /**
         * Reads the company id, name and address columns; a missing column makes
         * getColumnIndexOrThrow throw.
         */
        public LegalFaceModel(Cursor cursor) {
            mPCompId = cursor.getString(cursor.getColumnIndexOrThrow("PComp_Id"));
            mLegalFaceName = cursor.getString(cursor.getColumnIndexOrThrow("PComp_Name"));
            mLegalFaceAddress = cursor.getString(cursor.getColumnIndexOrThrow("PComp_addr"));
        }

        @Override
        public String toString() {
            return mLegalFaceName;
        }
    }

    /**
     * Spinner adapter over legal faces: plain one-line rows in the closed spinner and wrapping
     * rows in the drop-down.
     */
    public static class SimpleLegalFacesSpinnerAdapter extends EntityListAdapter<LegalFaceModel> {
        protected SimpleLegalFacesSpinnerAdapter(Context context, List<LegalFaceModel> array) {
            super(context, array);
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            return LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        protected void bindView(View view, int position)
        {
            ((TextView) view).setText(mCollection.get(position).mLegalFaceName);
        }

        /**
         * Reuses convertView when present; single line is turned off and height set to
         * WRAP_CONTENT so long names show in full.
         */
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            TextView nameTextView = convertView.findViewById(android.R.id.text1);
            nameTextView.setText(mCollection.get(position).mLegalFaceName);
            nameTextView.setSingleLine(false);
            // make sure we view the whole list
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(params);
            return convertView;
        }

        /**
         * A null id gives 0; otherwise items from index 1 on are compared by company id, and -1
         * means no match.
         */
        public int getItemPositionByID(String activityTypeID) {
            if (null == activityTypeID) {
                return 0;
            } else {
                for (int i = 1; i < mCollection.size(); i++) {
                    LegalFaceModel legalFaceModel = mCollection.get(i);
                    if (legalFaceModel.mPCompId.equals(activityTypeID)) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Positions double as ids.
         */
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Same adapter as the legal face one, over ActivityTypeModel rows showing mName.
     */
    public static class SimpleTypesSpinnerAdapter extends EntityListAdapter<ActivityTypeModel>
    {
        protected SimpleTypesSpinnerAdapter(Context context, List<ActivityTypeModel> array)
        {
            super(context, array);
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            return LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        protected void bindView(View view, int position)
        {
            ((TextView) view).setText(mCollection.get(position).mName);
        }

        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = LayoutInflater.from(mContext).inflate(
                        android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            TextView nameTextView = convertView.findViewById(android.R.id.text1);
            nameTextView.setText(mCollection.get(position).mName);
            nameTextView.setSingleLine(false);
            // make sure we view the whole list
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(params);
            return convertView;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * A null id gives 0; otherwise the search starts at index 1 and returns -1 when no item
         * has that id.
         */
        public int getItemPositionByID(String activityTypeID)
        {
            if (null == activityTypeID)
            {
                return 0;
            }
            else
            {
                for (int i = 1; i < mCollection.size(); i++)
                {
                    ActivityTypeModel tempActType = mCollection.get(i);
                    if (tempActType.mId.equals(activityTypeID))
                    {
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Activity type row with its id and display name; toString gives the name.
     */
    public static class ActivityTypeModel
    {
        public String mId;
        public String mName;

        /**
         * Empty constructor for building a row without a cursor.
         */
        public ActivityTypeModel()
        {

        }

        /**
         * Reads the ID and Name columns; a missing column makes getColumnIndexOrThrow throw.
         */
        public ActivityTypeModel(Cursor cursor)
        {
            mId = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
            mName = cursor.getString(cursor.getColumnIndexOrThrow("Name"));
        }

        @Override
        public String toString()
        {
            return mName;
        }
    }
}
