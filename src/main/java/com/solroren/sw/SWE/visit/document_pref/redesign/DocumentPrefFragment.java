/*
 * Edits the header of a visit document held in an Order: document type, warehouse, pay form,
 * units, operation, legal face, investment, several dates, comment, delivery address, agreement
 * series and number, and responsible person. onCreate resolves the order from launch extras, from
 * a document template or from saved state. onCreateView builds the spinners in initSpinners, and
 * initData then selects each spinner from the order's stored values, filling in defaults where no
 * value matches. User picks arrive in onItemSelected and go to the change methods, which write
 * into mOrder and cascade: a new document type reloads the warehouse and pay form lists, and a new
 * pay form may first open a reduction dialog. Text fields reach the order through watchers that
 * exist only between onResume and onPause, and leaving through the done item or onBackPress runs
 * validateViewData, where on back press an invalid document that may be deleted is cancelled
 * instead.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.directory.outlets.db.DbOutlets;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.visit.base.db.DbOrderBase;
import com.solroren.sw.SWE.visit.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.document_pref.redesign.customers_choice.CustomersChoiceDialogFragment;
import com.solroren.sw.SWE.visit.document_pref.redesign.document_choice.DocumentChoiceFragmentDialog;
import com.solroren.sw.SWE.visit.document_pref.redesign.document_copy.CopyDocumentHelper;
import com.solroren.sw.SWE.visit.document_pref.redesign.document_copy.CopyVisitDetailsDialog;
import com.solroren.sw.SWE.visit.document_pref.redesign.document_copy.db.CopyDocumentModel;
import com.solroren.sw.SWE.visit.document_pref.redesign.widget.PayFormAdapter;
import com.solroren.sw.SWE.visit.document_pref.redesign.widget.SimpleSpinnerAdapter;
import com.solroren.sw.SWE.visit.documents_choice.db.DbDocument;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.navigation.VisitDocumentCommentDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.document.db.DbOrderInvestment;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.pricing.db.DbOutletBonuses;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.supervisor.widget.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ra.dbengine.CursorOrder;

/**
 * Acts as its own listener for button clicks, date picks, spinner selections and check changes. It
 * also receives results from the responsible-person chooser, the product reduction dialog and the
 * copy dialog, so each of those flows ends in a method of this class that updates mOrder.
 */
public class DocumentPrefFragment extends ToolbarFragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener,
        CustomersChoiceDialogFragment.OnCustomerChoiceSelected,
        OrderReductionFragmentDialog.OnDeleteListener,
        OrderReductionFragmentDialog.OnCancelListener,
        CopyVisitDetailsDialog.OnCopyDocumentClickListener {

    // Extras keys
    public static final String EXTRAS_CURRENT_VISIT_STATE = "EXTRAS_CURRENT_VISIT_STATE";
    /**
     * These launch extras keys double as saved-state keys in onSaveInstanceState, so one name
     * serves both bundles.
     */
    public static final String EXTRAS_CUST_ID = "EXTRAS_CUST_ID";
    public static final String EXTRAS_OL_CARD_ID = "EXTRAS_OL_CARD_ID";
    public static final String EXTRAS_OUTLET_ID = "EXTRAS_OUTLET_ID";
    public static final String EXTRAS_ORDER_NO_ID = "EXTRAS_ORDER_NO_ID";
    public static final String EXTRAS_IS_DRAFT = "EXTRAS_IS_DRAFT";
    public static final String EXTRAS_IS_READ_ONLY_MODE = "EXTRAS_IS_READ_ONLY_MODE";

    /**
     * Under this key the order number goes into the saved state and into the result intent built
     * by setResultActivity. EXTRAS_ORDER_NO_ID, by contrast, carries the number requested at
     * launch.
     */
    public static final String EXTRAS_ORDER_NO = "EXTRAS_ORDER_NO";
    /**
     * This key and the two below appear only in the saved state, so a warning dialog and its
     * cancel-order choice can be shown again after the fragment is recreated.
     */
    private static final String EXTRAS_ALLOW_CANCEL_ORDER = "EXTRAS_ALLOW_CANCEL_ORDER";
    private static final String EXTRAS_WARNING_FLAG = "EXTRAS_WARNING_FLAG";
    private static final String EXTRAS_WARNING_MSG = "EXTRAS_WARNING_MSG";

    /**
     * Together with the copy-distribution preference, this flag decides whether the copy menu item
     * may appear, and it is passed on to the copy dialog.
     */
    public static final String EXTRAS_DISTRIBUTION_ENABLE = "EXTRAS_DISTRIBUTION_ENABLE";

    // Fields
    private Spinner mSpinnerWarehouse;
    private Spinner mSpinnerUnits;
    private Spinner mSpinnerOperation;
    private Spinner mSpinnerPayForm;
    private Spinner mLegalFace;
    private Spinner mSpinnerDocuments;
    private Spinner mInvestmentSpinner;
    private View mInvestmentContainer;
    private Button mDateExecuteToButton;
    private Button mPaymentDateButton;
    private Button mAgreementDateButton;
    private Button mNextVisitDateButton;
    private CheckBox mPostPay;
    private CheckBox mRecommendedOrder;
    private TextView mRecommendedOrderLabel;
    private TextView mComment;
    private EditText mDeliveryAddress;

    private EditText mAgreementSeries;
    private EditText mAgreementNumber;

    private Button mCustomerChoice;
    /**
     * Id of the chosen document type, where EMPTY_ORDER_TYPE means none yet. changeDocument acts
     * only when a new id differs from it, and validateViewData rejects the document while it stays
     * empty.
     */
    private int mOrderType = 0;

    private Calendar mNextVisitDate;
    private Calendar mDateExecuteTo;

    private Calendar mAgreementDate;
    private Calendar mPaymentDate;
    /**
     * Text of the pending warning. It is written to the saved state and shown again by
     * onActivityCreated, and the warning dialog's dismiss listener clears it.
     */
    private String mWarningMessage;
    private AlertDialog mWarningDialog;
    /**
     * True while the distribution-change question is open. It is saved so onCreate can ask again
     * after recreation, and both dialog buttons reset it.
     */
    private boolean mWarningFlag = false;

    private LinearLayout mLinearLayoutOperation;
    private LinearLayout mAgreementPresent;

    /**
     * Whether the order already has ordered lines. When true, the document, warehouse and
     * investment spinners start disabled, initData disables the legal face spinner and the copy
     * item is hidden. In that case onBackPress may delete the document only if it is a draft.
     */
    private boolean mHasOrders;

    private Order mOrder;
    private int mVisitMode;
    private long mOlCardId;
    private long mOutletId;
    private int mCustomerId;
    private boolean mIsDraft;
    /**
     * Read once from B_MARS_MODE. When false, the investment row stays hidden and
     * updateInvestmentSpinner does nothing.
     */
    private boolean mIsMars;
    private EditTextSecureHelper mEditTextSecureHelper;

    /**
     * Query objects kept for the life of the view. Their update methods change the query
     * parameters, and the spinner adapter is then given a fresh cursor rather than being rebuilt.
     */
    private DbDocumentPref.DbPayformListCmd mCOPayForm;
    /**
     * Document types offered for the current legal face or outlet. changeLegalFace rebuilds this
     * list and hands it to the document spinner as a cursor.
     */
    private List<com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter.SimpleSpinnerModelLong> mCODocuments;
    private DbDocumentPref.DbWarehouseListCmd mCOWarehouse;
    private DatePickerDialog mDatePickerDialog;

    // Constants
    private static final int EMPTY_PAY_FORM = Integer.MAX_VALUE;
    /**
     * Zero marks an unset document type, just as EMPTY_PAY_FORM above marks an unset pay form id.
     * getOrderInstance resets mOrderType to this value for every order it returns.
     */
    private static final int EMPTY_ORDER_TYPE = 0;

    /**
     * Spinner position of the last pay form actually written to the order. onCancel selects it
     * again when the reduction dialog is declined.
     */
    private int mOldPayFormSpinnerPosition = 0;
    /**
     * Button id of the date being edited. onClick sets it before the picker opens, and onDateSet
     * reads it to decide which date the result belongs to.
     */
    private int mCurrentDateData = -1;

    //Tags for dialog fragments
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final String DIALOG_TAG_COPY = "DIALOG_TAG_COPY";
    private static final String DIALOG_TAG_REDUCTION = "DIALOG_TAG_REDUCTION";
    public static final String EXTRAS_CUSTOMERS_CHOICE_DIALOG_FRAGMENT = "customers_choice_dialog_fragment";

    /**
     * True in read-only or editing mode, and after initData also when the order already holds
     * products. It then disables the recommended-order checkbox and its label.
     */
    private boolean mDisableIfEdited = false;
    private boolean mReadOnlyMode = false;
    private boolean mIsOrderEditing = false;
    private boolean mAllowCopyVisit = false;
    /**
     * Recomputed by populateBonusOrderingAvailability on each allowExit call. It is true only for
     * a non-return order with pricing enabled and with bonuses for the outlet.
     */
    public boolean HasBonusProducts = false;

    public boolean mDistributionEnable = false;

    /**
     * Copied from preferences in onCreate. When false, they hide the operation row, the agreement
     * block and the legal face spinner.
     */
    private boolean mIsOperationPresent = true;
    private boolean mIsAgreementPresent = true;
    private boolean mIsLegalFace = false;

    private TextView mDocPrefFragmentToolbarView = null;
    private MenuItem mCopyMenuItem;
    private TextView mAllowShipment;
    private View mAllowShipmentArea;
    private View mLegalFaceContainer;
    /**
     * Start of the toolbar subtitle. It is followed by the edited document index and the document
     * count, for example (2/3) when the second of three documents is open.
     */
    private String mPartOfSubTitle;
    /**
     * Whether the warning dialog should offer to cancel the order. The dismiss listener resets it,
     * and it survives recreation in the saved state.
     */
    private boolean mAllowCancelOrder = false;

    /**
     * Runs when the document choice dialog closes with another document or a newly created one.
     * The order is reloaded, mHasOrders is recomputed, and refresh redraws the subtitle and every
     * field from the new order.
     */
    private DocumentChoiceFragmentDialog.DismissCallback mDocumentChoiceCallBAck = new DocumentChoiceFragmentDialog.DismissCallback() {
        @Override
        public void onDialogDismiss(long newOrderNo, boolean isCreated) {
            mOrder = getOrderInstance(newOrderNo);
            mHasOrders = DbOrdering.hasOrders(mOrder.getOrderNo());
            refresh();
        }
    };

    /**
     * Copies each edit of the delivery address into the order, so the order and the field stay
     * equal without a save step.
     */
    private TextWatcher mDeliveryAddressTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mOrder.setOLDeliveryAddress(mDeliveryAddress.getText().toString());
        }
    };

    private TextWatcher mCommentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mOrder.setComments(mComment.getText().toString());
        }
    };

    /**
     * The agreement watchers write the text into the order first and then call
     * validateSeriesAndNumber. That method reads the values back from the order, not from the
     * fields, so this order of steps matters.
     */
    private TextWatcher mAgreementSeriesTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Clearing the error before each edit lets validateSeriesAndNumber set a fresh one
            // afterwards if the pair is still incomplete.
            mAgreementSeries.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
            mOrder.setProxySeries(mAgreementSeries.getText().toString());
            validateSeriesAndNumber();
        }
    };

    private TextWatcher mAgreementNumberTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mAgreementNumber.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
            mOrder.setProxyNumber(mAgreementNumber.getText().toString());
            validateSeriesAndNumber();
        }
    };

    /**
     * Builds the launch intent for DocumentPrefActivity, and onCreate reads the same keys on first
     * creation. An orderId of -2 makes getOrderInstance create a new order, and visitMode 2 marks
     * editing of an existing one.
     */
    public static Intent getDocumentPrefIntent(Context context, int visitMode, long olCardId,
                                               long outletId, int custId, long orderId, boolean distriburionEnable,
                                               boolean readOnlyMode, boolean isDraft) {
        Intent i = new Intent(context, DocumentPrefActivity.class);
        i.putExtra(EXTRAS_CURRENT_VISIT_STATE, visitMode);
        i.putExtra(EXTRAS_OL_CARD_ID, olCardId);
        i.putExtra(EXTRAS_OUTLET_ID, outletId);
        i.putExtra(EXTRAS_CUST_ID, custId);
        i.putExtra(EXTRAS_DISTRIBUTION_ENABLE, distriburionEnable);
        i.putExtra(EXTRAS_ORDER_NO_ID, orderId);
        i.putExtra(EXTRAS_IS_READ_ONLY_MODE, readOnlyMode);
        i.putExtra(EXTRAS_IS_DRAFT, isDraft);
        return i;
    }

    /**
     * Reads the preference flags, then takes the ids, modes and order either from the launch
     * extras or, after recreation, from the saved state and the fragment manager. No fragment view
     * exists yet, so only fields and dialogs are touched here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditTextSecureHelper = new EditTextSecureHelper();
        mIsMars = Preferences.getObj().B_MARS_MODE.get();
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        mIsOperationPresent = Preferences.getObj().getIsOperationPresent();
        mIsAgreementPresent = Preferences.getObj().getIsAgreementPresent();
        mIsLegalFace = Preferences.getObj().B_SHOW_LEGAL_FACE.get();

        // The recommended-order flag is reset from the engine mode on every creation, so mode 1
        // starts with the recommended order requested. initData later clears the flag when the
        // outlet card already has a return document.
        Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(OrderRecommendedEngine.getOrderMode() == 1);
        mPartOfSubTitle = getActivity().getResources().getString(R.string.label_outlet_menu_documents);

        // Null means a first start, so the values come from the intent extras.
        if (savedInstanceState == null) {
            Bundle extras = getActivity().getIntent().getExtras();
            mVisitMode = extras.getInt(EXTRAS_CURRENT_VISIT_STATE);
            mOlCardId = extras.getLong(EXTRAS_OL_CARD_ID);
            mOutletId = extras.getLong(EXTRAS_OUTLET_ID);
            mCustomerId = extras.getInt(EXTRAS_CUST_ID);
            mReadOnlyMode = extras.getBoolean(EXTRAS_IS_READ_ONLY_MODE, false);
            mDistributionEnable = extras.getBoolean(EXTRAS_DISTRIBUTION_ENABLE);
            mIsDraft = extras.getBoolean(EXTRAS_IS_DRAFT);
            long orderId = extras.getLong(EXTRAS_ORDER_NO_ID);

            // With a document template id set, the order is built from the template instead of
            // from the launch order id. checkDocumentPref returns warning text for that template,
            // and non-empty text is shown at once.
            String templateId = Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.get();
            if (TextUtils.isEmpty(templateId)) {
                mOrder = getOrderInstance(orderId);
            } else {

                mOrder = Order.createNewOrdeFromTemplate(mOlCardId, mCustomerId);
                mWarningMessage = DbDocumentTemplates.checkDocumentPref(getActivity(), templateId);

                // onActivityCreated asks for the same message again. Because showWarningDialog
                // opens nothing while a dialog is already showing, only one dialog appears.
                if(!TextUtils.isEmpty(mWarningMessage))
                    showWarningDialog(mWarningMessage, false);
            }
        } else {
            mAllowCancelOrder = savedInstanceState.getBoolean(EXTRAS_ALLOW_CANCEL_ORDER);
            mWarningFlag = savedInstanceState.getBoolean(EXTRAS_WARNING_FLAG);
            mVisitMode = savedInstanceState.getInt(EXTRAS_CURRENT_VISIT_STATE);
            mOlCardId = savedInstanceState.getLong(EXTRAS_OL_CARD_ID);
            mOutletId = savedInstanceState.getLong(EXTRAS_OUTLET_ID);
            mCustomerId = savedInstanceState.getInt(EXTRAS_CUST_ID);
            mIsDraft = savedInstanceState.getBoolean(EXTRAS_IS_DRAFT);
            mReadOnlyMode = savedInstanceState.getBoolean(EXTRAS_IS_READ_ONLY_MODE, false);
            // The order is looked up again by the number saved in onSaveInstanceState, not by the
            // launch order id.
            mOrder = Order.getOrder(savedInstanceState.getLong(EXTRAS_ORDER_NO));
            mWarningMessage = savedInstanceState.getString(EXTRAS_WARNING_MSG);
            mDistributionEnable = savedInstanceState.getBoolean(EXTRAS_DISTRIBUTION_ENABLE);
            // Reattach callbacks to dialogs restored by the fragment manager
            Fragment customersChoiceFragment =
                    getFragmentManager().findFragmentByTag(EXTRAS_CUSTOMERS_CHOICE_DIALOG_FRAGMENT);
            // Each restored dialog is found by the tag used when it was shown: the customer
            // chooser by EXTRAS_CUSTOMERS_CHOICE_DIALOG_FRAGMENT, and the document choice dialog
            // by its class name.
            if (customersChoiceFragment != null && customersChoiceFragment instanceof CustomersChoiceDialogFragment) {
                ((CustomersChoiceDialogFragment) customersChoiceFragment).setCallBack(this);
            }
            Fragment documentChoiceFragment =
                    getFragmentManager().findFragmentByTag(DocumentChoiceFragmentDialog.class.getName());
            if (documentChoiceFragment != null && documentChoiceFragment instanceof DocumentChoiceFragmentDialog) {
                ((DocumentChoiceFragmentDialog) documentChoiceFragment)
                        .initDialog(mOlCardId, mOrder.getOrderNo(), mDocumentChoiceCallBAck);
            }

            // Asks the distribution question again if it was open when the state was saved.
            if(mWarningFlag)
                showWarningDialogDistribution();
        }
        // Visit mode 2 counts as editing an existing order.
        mIsOrderEditing = mVisitMode == 2;
        // This is only a first estimate; initData recomputes it once the order's product lines are
        // known.
        mDisableIfEdited = mReadOnlyMode || mIsOrderEditing;

        // Copying is offered when document copy is allowed, or when distribution copy is allowed
        // and distribution is enabled for this visit. onCreateToolbarMenu and
        // updateVisitCopyAccess combine this with mHasOrders and the return flag.
        mAllowCopyVisit = Preferences.getObj().getCopyDocument()
                || (Preferences.getObj().getCopyDistribution() && mDistributionEnable);
        mHasOrders = DbOrdering.hasOrders(mOrder.getOrderNo());
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // With pricing enabled or an edit activity configured, the toolbar shows a plain title.
        // Otherwise it gets a two-line title whose subtitle opens the document choice dialog.
        if (Preferences.getObj().B_PRICING_ENABLED.get() || !TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get())) {
            mFragmentToolbar.setTitle(R.string.label_document_parameters);
        } else {
            // The subtitle view must exist before getDocumentPrefTitleView styles it. refresh
            // updates its text only when it is not null.
            mDocPrefFragmentToolbarView = new TextView(getActivity());
            mFragmentToolbar.addView(getDocumentPrefTitleView());
        }

        View view = inflater.inflate(R.layout.frg_document_preference, container, false);

        mLegalFace = view.findViewById(R.id.frg_document_preference_legal_face);
        mLegalFaceContainer = view.findViewById(R.id.frg_document_preference_legal_face_container);

        mAllowShipmentArea = view.findViewById(R.id.frg_document_preference_allow_shipment_area);
        // mAllowShipment is bound only when the debt setting is on. Otherwise it stays null and
        // setAllowShipment skips its updates.
        if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()) {
            mAllowShipment = view.findViewById(R.id.frg_document_preference_allow_shipment);
        } else {
            mAllowShipmentArea.setVisibility(View.GONE);
        }

        mLinearLayoutOperation = view.findViewById(R.id.frg_document_preference_linear_layout_operation);

        mSpinnerDocuments = view.findViewById(R.id.frg_document_preference_document);
        mSpinnerWarehouse = view.findViewById(R.id.frg_document_preference_warehouse);
        mSpinnerPayForm = view.findViewById(R.id.frg_document_preference_pay_form);
        mSpinnerOperation = view.findViewById(R.id.frg_document_preference_operation);
        mSpinnerUnits = view.findViewById(R.id.frg_document_preference_units);
        mInvestmentContainer = view.findViewById(R.id.frg_document_preference_investment_container);
        mInvestmentSpinner = view.findViewById(R.id.frg_document_preference_investment);
        mAgreementPresent = view.findViewById(R.id.frg_document_preference_agreement_present_linear_layout);

        mComment = view.findViewById(R.id.frg_document_preference_comment_t);
        mDeliveryAddress = view.findViewById(R.id.frg_document_preference_delivery);
        mAgreementSeries = view.findViewById(R.id.frg_document_preference_agreement_series);
        mAgreementNumber = view.findViewById(R.id.frg_document_preference_agreement_number);

        mCustomerChoice = view.findViewById(R.id.frg_document_preference_customer_btn);
        // The chooser starts from the order's current responsible person and reports back through
        // setCallBack. Its tag lets onCreate reattach it after recreation.
        mCustomerChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomersChoiceDialogFragment customerChoice =
                        CustomersChoiceDialogFragment.getInstance(mOutletId, mOrder.getResponsiblePerson());
                customerChoice.setCallBack(DocumentPrefFragment.this);
                customerChoice.show(getFragmentManager(), EXTRAS_CUSTOMERS_CHOICE_DIALOG_FRAGMENT);
            }
        });
        mRecommendedOrderLabel = view.findViewById(R.id.frg_document_preference_recommended_order_text_view);
        mRecommendedOrder = view.findViewById(R.id.frg_document_preference_recommended_order_check_box);
        mPostPay = view.findViewById(R.id.frg_document_preference_payment_fact_check_box);

        mDateExecuteToButton = view.findViewById(R.id.frg_document_preference_execute_to);
        mDateExecuteToButton.setOnClickListener(this);

        view.findViewById(R.id.frg_document_preference_payment_date_container).setVisibility(
                Preferences.getObj().getShowExpectedPaymentDate()?View.VISIBLE:View.GONE);
        mPaymentDateButton = view.findViewById(R.id.frg_document_preference_payment_date);
        mPaymentDateButton.setOnClickListener(this);

        mAgreementDateButton = view.findViewById(R.id.frg_document_preference_agreement_date);
        mAgreementDateButton.setOnClickListener(this);
        // The agreement date starts disabled. initData enables it for a stored date, and
        // validateSeriesAndNumber enables it once both series and number are filled.
        mAgreementDateButton.setEnabled(false);

        view.findViewById(R.id.frg_document_preference_next_visit_container).setVisibility(
                Preferences.getObj().B_MARS_MODE.get()? View.VISIBLE: View.GONE);
        mNextVisitDateButton = view.findViewById(R.id.frg_document_preference_next_visit_date);
        mNextVisitDateButton.setOnClickListener(this);

        container.addView(view);

        // initSpinners must run first, because it creates the adapters and the warehouse and pay
        // form query objects. initData then uses them to select values from the order.
        initSpinners();
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows a warning left pending by onCreate or restored from the saved state. The
        // cancel-order button appears only if it was allowed when the warning was first raised.
        if(!TextUtils.isEmpty(mWarningMessage))
            showWarningDialog(mWarningMessage, mAllowCancelOrder);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        mCopyMenuItem = menu.add(0,R.id.document_pref_menu_action_bar_copy,0,R.string.label_copy).setIcon(R.drawable._ic_ab_copy);
        // The copy item is visible only if copying is allowed, the order has no ordered lines and
        // it is not a return. updateVisitCopyAccess applies the same rule after the document type
        // changes.
        mCopyMenuItem.setVisible(mAllowCopyVisit && !mHasOrders && !mOrder.getIsReturn());
        MenuItemCompat.setShowAsAction(mCopyMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        MenuItem done = menu.add(0,R.id.document_pref_menu_action_bar_done,0,R.string.svm_done_label).setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(done, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * The copy dialog targets this fragment, so its choice arrives in onCopyDocumentClick. Done
     * validates with a message and, only when everything passes, finishes the activity with
     * RESULT_OK and the order number.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.document_pref_menu_action_bar_copy:
                CopyVisitDetailsDialog dialog =
                        CopyVisitDetailsDialog.getInstance(mOutletId, mOrder.getOrderNo(), mDistributionEnable);
                dialog.setTargetFragment(this, 0);
                dialog.show((getActivity()).getSupportFragmentManager(), DIALOG_TAG_COPY);
                break;
            case R.id.document_pref_menu_action_bar_done:
                if (allowExit(true, false)) {
                    setResultActivity(true);
                    getActivity().finish();
                }
                break;
            default:
                result = super.onMenuItemClick(item);
                break;
        }
        return result;
    }

    /**
     * Watchers are added here and removed in onPause, so each resume registers them once.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(this.getClass().getSimpleName(), "SHOW");
        SalesWorksTracker.getInstance().activityStart("Visit:DocumentPrefFragment");
        registerWatchers();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterWatchers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRAS_CURRENT_VISIT_STATE, mVisitMode);
        outState.putLong(EXTRAS_OL_CARD_ID, mOlCardId);
        outState.putLong(EXTRAS_OUTLET_ID, mOutletId);
        outState.putInt(EXTRAS_CUST_ID, mCustomerId);
        outState.putBoolean(EXTRAS_IS_READ_ONLY_MODE, mReadOnlyMode);
        // Only ids and flags are saved; the order itself is reloaded by this number in onCreate.
        outState.putLong(EXTRAS_ORDER_NO, mOrder.getOrderNo());
        outState.putString(EXTRAS_WARNING_MSG, mWarningMessage);
        outState.putBoolean(EXTRAS_DISTRIBUTION_ENABLE, mDistributionEnable);
        outState.putBoolean(EXTRAS_IS_DRAFT, mIsDraft);
        outState.putBoolean(EXTRAS_WARNING_FLAG, mWarningFlag);
        outState.putBoolean(EXTRAS_ALLOW_CANCEL_ORDER, mAllowCancelOrder);
    }

    /**
     * Records which date is being edited before opening the picker. Payment and agreement dates
     * start at the current time when not yet set, while initData creates the execution and next
     * visit dates.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_document_preference_execute_to:
                mCurrentDateData = R.id.frg_document_preference_execute_to;
                showDatePickerDialog(mDateExecuteTo);
                break;
            case R.id.frg_document_preference_payment_date:
                mCurrentDateData = R.id.frg_document_preference_payment_date;
                if (mPaymentDate == null) {
                    mPaymentDate = Calendar.getInstance();
                }
                showDatePickerDialog(mPaymentDate);
                break;
            case R.id.frg_document_preference_next_visit_date:
                mCurrentDateData = R.id.frg_document_preference_next_visit_date;
                showDatePickerDialog(mNextVisitDate);
                break;
            case R.id.frg_document_preference_agreement_date:
                mCurrentDateData = R.id.frg_document_preference_agreement_date;
                if(mAgreementDate == null) {
                    mAgreementDate = Calendar.getInstance();
                }
                showDatePickerDialog(mAgreementDate);
                break;
            default:
                break;
        }
    }

    /**
     * The hour, minute and second are zeroed on both the picked day and today before they are
     * compared. For execution, payment and next visit dates, a day before today shows a warning
     * and today is stored instead. For example, picking two days ago leaves today's date on the
     * button and in the order. The agreement date is stored as picked.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {

        Button dateField = null;
        Calendar dataValue = null;

        Calendar currentDate = Calendar.getInstance();
        currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Calendar newDate = Calendar.getInstance();
        newDate.set(year, month, day, 0, 0,0 );

        switch (mCurrentDateData) {
            case R.id.frg_document_preference_execute_to:
                if(newDate.getTimeInMillis() >= currentDate.getTimeInMillis()) {
                    mDateExecuteTo.set(year, month, day, 0, 0,0);
                    mOrder.setOrderExecutionDate(mDateExecuteTo.getTime());
                }else {
                    mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_perf_date);
                    showWarningDialog(mWarningMessage, false);
                    mDateExecuteTo.setTime(currentDate.getTime());
                    mOrder.setOrderExecutionDate(currentDate.getTime());
                }
                dataValue = mDateExecuteTo;
                dateField = mDateExecuteToButton;
                break;
            case R.id.frg_document_preference_payment_date:
                if(newDate.getTimeInMillis() >= currentDate.getTimeInMillis()) {
                    mPaymentDate.setTime(newDate.getTime());
                    mOrder.setOrderExpectedPaymentDate(mPaymentDate.getTime());
                }else {
                    mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_perf_date);
                    showWarningDialog(mWarningMessage, false);
                    mPaymentDate.setTime(currentDate.getTime());
                    mOrder.setOrderExpectedPaymentDate(mPaymentDate.getTime());
                }
                dataValue = mPaymentDate;
                dateField = mPaymentDateButton;
                break;
            case R.id.frg_document_preference_next_visit_date:
                if(newDate.getTimeInMillis() >= currentDate.getTimeInMillis()) {
                    mNextVisitDate.setTime(newDate.getTime());
                }else {
                    mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_perf_date);
                    showWarningDialog(mWarningMessage, false);
                    mNextVisitDate.setTime(currentDate.getTime());
                }
                // The next visit date is written to the order after either branch, so a clamped
                // date is stored too.
                mOrder.setNextVisitDate(mNextVisitDate.getTime());
                dataValue = mNextVisitDate;
                dateField = mNextVisitDateButton;
                break;
            case R.id.frg_document_preference_agreement_date:
                    mAgreementDate.setTime(newDate.getTime());
                    mOrder.setProxyDate(mAgreementDate.getTime());
                dataValue = mAgreementDate;
                dateField = mAgreementDateButton;
                break;
        }
        // The button then shows the stored date, whichever branch was taken.
        setDate(dateField, dataValue.getTimeInMillis());
    }

    /**
     * Each init method stores false in the spinner's tag before any event, since the tag is
     * unboxed here. initData and onCopyDocumentClick store true just before moving a selection.
     * The event that move causes then resets the tag to false, so a later user pick goes to the
     * change method.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A set init tag skips the selection event caused by programmatic initialization
        switch (parent.getId()) {
            case R.id.frg_document_preference_legal_face:
                boolean isInit = (boolean) parent.getTag(R.id.frg_document_preference_legal_face);
                if (isInit) {
                    parent.setTag(R.id.frg_document_preference_legal_face, false);
                } else {
                    LegalFaceModel item = (LegalFaceModel) mLegalFace.getSelectedItem();
                    changeLegalFace(item);
                }
                break;
            case R.id.frg_document_preference_document:
                isInit = (boolean) parent.getTag(R.id.frg_document_preference_document);
                if (isInit) {
                    parent.setTag(R.id.frg_document_preference_document, false);
                } else {
                    changeDocument(position, false);
                }
                break;
            case R.id.frg_document_preference_investment:
                isInit = (boolean) parent.getTag(R.id.frg_document_preference_investment);
                if (isInit) {
                    parent.setTag(R.id.frg_document_preference_investment, false);
                } else {
                    changeInvestment(position);
                }
                break;
            case R.id.frg_document_preference_warehouse:
                isInit = (boolean) parent.getTag(R.id.frg_document_preference_warehouse);
                if (isInit) {
                    parent.setTag(R.id.frg_document_preference_warehouse, false);
                } else {
                    changeWarehouse(position);
                }
                break;
            case R.id.frg_document_preference_pay_form:
                isInit = (boolean) parent.getTag(R.id.frg_document_preference_pay_form);
                if (isInit) {
                    parent.setTag(R.id.frg_document_preference_pay_form, false);
                } else {
                    changePayForm(position);
                }
                break;
            case R.id.frg_document_preference_operation:
                isInit = (boolean) parent.getTag(R.id.frg_document_preference_operation);
                if (isInit) {
                    parent.setTag(R.id.frg_document_preference_operation, false);
                } else {
                    changeOperation(position);
                }
                break;
            case R.id.frg_document_preference_units:
                isInit = (boolean) parent.getTag(R.id.frg_document_preference_units);
                if (isInit) {
                    parent.setTag(R.id.frg_document_preference_units, false);
                } else {
                    changeUnits(position);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Writes the legal face into the order and rebuilds the document type list for it. It then
     * updates the shipment label and reloads the pay forms with the selection reset to the default
     * position.
     */
    private void changeLegalFace(LegalFaceModel legalFace) {
        mOrder.setLegalFace(legalFace.mId);

        mCODocuments = DbDocumentPref.createMarsOrderTypesList(mOlCardId, mOutletId, legalFace.mId, null);
        ((DbCollectionAdapter) mSpinnerDocuments.getAdapter()).setCursor(DbDocumentPref.toCursor(mCODocuments));
        setAllowShipment(legalFace.mCanSale);

        updateLegalFace(false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The recommended-order check stores its state in B_NEED_RECOMMEND_ORDER. If the box is
     * checked while entered distribution uses a mode other than the configured one (-1 meaning
     * none is configured), the store is skipped and the user is asked. Yes resets the distribution
     * and stores true. No unchecks the box, which comes back here with false and stores that.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.frg_document_preference_recommended_order_check_box:
                if (isChecked) {
                    int recDistributionMode = Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get();
                    int curDistributionMode = DbDistribution.getCurrentDistributionMode().getId();

                    if (recDistributionMode != -1
                            && curDistributionMode != recDistributionMode
                            && DbDistribution.hasDistributionEntered()) {
                        showWarningDialogDistribution();
                        break;
                    }
                }

                Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(isChecked);

                break;
            case R.id.frg_document_preference_payment_fact_check_box:
                // The post-pay choice is saved per outlet card at once rather than in the order.
                DbDocumentPref.setPostPay(mOlCardId, isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Receives the chooser's result. Null clears the responsible person, which validateViewData
     * then rejects because it requires a non-empty value.
     */
    @Override
    public void setCallBack(String customerStr) {
        if (customerStr == null) {
            mOrder.setResponsiblePerson("");
            mCustomerChoice.setText("");
        } else {
            mOrder.setResponsiblePerson(customerStr);
            mCustomerChoice.setText(customerStr);
        }
    }

    /**
     * While the watchers are registered, setting the text also writes the comment into the order
     * through mCommentTextWatcher.
     */
    public void setCommentValue(String comment) {
        mComment.setText(comment);
    }

    // Logical methods
    private void initSpinners() {
        // Legal faces come first because initSpinnerDocument checks their count to choose the
        // document list.
        initSpinnerLegalFace();
        initSpinnerDocument();
        initInvestmentSpinner();
        initSpinnerWarehouse();
        initSpinnerPayForm();
        initSpinnerUnits();
        initOperation();
    }

    /**
     * The legal face spinner is filled only when legal faces are enabled. Otherwise it has no
     * adapter and initData hides its container.
     */
    private void initSpinnerLegalFace() {
        if (isLegalFaceEnabled()) {
            SimpleSpinnerAdapter adapter =
                    new SimpleSpinnerAdapter(getToolbarActivity(),
                            DbDocumentPref.getOutletLegalFacesCursor(mOutletId, mCustomerId),
                            LegalFaceModel.class);
            mLegalFace.setTag(R.id.frg_document_preference_legal_face, false);
            mLegalFace.setAdapter(adapter);
            mLegalFace.setOnItemSelectedListener(this);
        }
    }

    /**
     * Document types are filtered by the order's legal face when legal faces are enabled and at
     * least one exists; otherwise they are listed for the card and outlet. The spinner is locked
     * once the order has ordered lines.
     */
    private void initSpinnerDocument() {
        // List of order type
        mCODocuments = isLegalFaceEnabled() && mLegalFace.getCount() > 0 ?
                DbDocumentPref.createMarsOrderTypesList(mOlCardId, mOutletId, mOrder.getLegalFace(), null) : DbDocumentPref.getOrderTypesList(mOlCardId, mOutletId, null);

        SimpleSpinnerAdapter adapter =
                new SimpleSpinnerAdapter(getToolbarActivity(), DbDocumentPref.toCursor(mCODocuments),
                        SimpleSpinnerAdapter.SimpleSpinnerModelLong.class);

        mSpinnerDocuments.setAdapter(adapter);
        mSpinnerDocuments.setOnItemSelectedListener(this);
        mSpinnerDocuments.setTag(R.id.frg_document_preference_document, false);
        mSpinnerDocuments.setEnabled(!mHasOrders);
    }

    /**
     * Applies a new document type. Nothing happens when the id equals mOrderType, so repeated
     * events for the same type are harmless. Otherwise the return flag goes to preferences and to
     * the order, and the warehouse and pay form lists are reloaded for the type. The recommended
     * checkbox is then recomputed, and the copy item and investment row are updated.
     */
    private void changeDocument(int position, boolean init) {
        int newOrderTypeId = (int) ((SimpleSpinnerAdapter.SimpleSpinnerModelLong) mSpinnerDocuments
                .getAdapter().getItem(position)).mId;

        if (mOrderType != newOrderTypeId) {
            boolean isReturn = DbOrderTypes.isReturn(newOrderTypeId);
            boolean hasOnlyReturnedDocuments = DbDistribution.hasOnlyReturnDocuments();
            // mOrderType must be set before the warehouse and pay form queries are updated,
            // because both take it as a parameter.
            mOrderType = newOrderTypeId;

            Preferences.getObj().B_IS_ORDER_RETURN.set(isReturn);
            mOrder.setIsReturn(isReturn);

            mCOWarehouse.update(mOrderType, mOutletId);
            ((DbCollectionAdapter) mSpinnerWarehouse.getAdapter()).setCursor(DbDocumentPref.toCursor(mCOWarehouse.getItems()));

            // On a user pick, the warehouse selection is replayed through onItemSelected so the
            // order follows the reloaded list. During initialization, initData selects the
            // warehouse itself afterwards.
            if (!init)
                onItemSelected(mSpinnerWarehouse, null, mSpinnerWarehouse.getSelectedItemPosition(), mSpinnerWarehouse.getSelectedItemId());

            // With init true, the pay form list is reloaded without resetting the selection, so
            // initData can still select the order's own pay form.
            updateLegalFace(init);

            // The box stays checked only if the card has no return document and the flag was
            // already set. The result is stored back so the flag and the box agree.
            boolean b = !DbDocument.hasReturnOrder(mOlCardId)
                        && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get();

            mRecommendedOrder.setChecked(b);

            Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(b);

            updateRecommended();

            // A return document on a visit with only return documents has its discount reset to
            // zero.
            if (isReturn && hasOnlyReturnedDocuments) {
                mOrder.setDiscount(0.0);
            } else {
                if (Preferences.getObj().B_NEED_RECOMMEND_ORDER.get()) {

                }
            }

            updateVisitCopyAccess();
            updateInvestmentSpinner();
        }
    }

    /**
     * Only B_MARS_MODE uses investments. Otherwise the row is hidden and the spinner gets no
     * adapter.
     */
    private void initInvestmentSpinner() {
    	if (!mIsMars) {
    		mInvestmentContainer.setVisibility(View.GONE);
    		return;
    	}

        SimpleSpinnerAdapter adapter =
                new SimpleSpinnerAdapter(getToolbarActivity(),
                        DbOrderInvestment.createInvestmentList(),
                        SimpleSpinnerAdapter.SimpleSpinnerModelStr.class);

        mInvestmentSpinner.setAdapter(adapter);
        mInvestmentSpinner.setOnItemSelectedListener(this);
        mInvestmentSpinner.setTag(R.id.frg_document_preference_investment, false);
        mInvestmentSpinner.setEnabled(!mHasOrders);
    }

    /**
     * Position -1 clears the investment id. updateInvestmentSpinner uses this when the document
     * type is not a bonus type.
     */
    private void changeInvestment(int position) {
        if (position == -1) {
            mOrder.setInvestmentId(null);
        } else {
            String investmentId = ((SimpleSpinnerAdapter.SimpleSpinnerModelStr)
                    mInvestmentSpinner.getItemAtPosition(position)).mId;
            mOrder.setInvestmentId(investmentId);
        }
    }

    /**
     * Shows the investment row only for bonus document types. There it selects the order's
     * investment, or the first entry when the order has none; for other types the investment is
     * removed from the order. The document spinner must have a selected item, since its id is read
     * directly.
     */
    private void updateInvestmentSpinner() {
        if (mIsMars) {
            SimpleSpinnerAdapter.SimpleSpinnerModelLong selectedDocument =
                    (SimpleSpinnerAdapter.SimpleSpinnerModelLong)mSpinnerDocuments.getSelectedItem();
            int documentTypeId = (int)selectedDocument.mId;
            boolean invVisible = DbOrderTypes.isBonus(documentTypeId);

            mInvestmentContainer.setVisibility(invVisible ? View.VISIBLE : View.GONE);
            if (invVisible) {
                String investmentId = mOrder.getInvestmentId();
                int position = 0;
                if (!TextUtils.isEmpty(investmentId))
                    position = ((SimpleSpinnerAdapter)mInvestmentSpinner.getAdapter()).getItemPositionByID(investmentId);
                mInvestmentSpinner.setSelection(position);
            } else {
                changeInvestment(-1);
            }
        }
    }

    /**
     * The warehouse query is first created with type -1, and changeDocument and initData later
     * update it with the real document type. A second call only reloads the cursor.
     */
    private void initSpinnerWarehouse() {
        if (mCOWarehouse == null) {
            mCOWarehouse = DbDocumentPref.createWarehouseList(-1, mOutletId);
            SimpleSpinnerAdapter adapter =
                    new SimpleSpinnerAdapter(getToolbarActivity(),
                            DbDocumentPref.toCursor(mCOWarehouse.getItems()),
                            SimpleSpinnerAdapter.SimpleSpinnerModelStr.class);

            mSpinnerWarehouse.setAdapter(adapter);
            mSpinnerWarehouse.setTag(R.id.frg_document_preference_warehouse, false);
            mSpinnerWarehouse.setOnItemSelectedListener(this);
            mSpinnerWarehouse.setEnabled(!mHasOrders);
        } else {
            ((DbCollectionAdapter) mSpinnerWarehouse.getAdapter()).setCursor(DbDocumentPref.toCursor(mCOWarehouse.getItems()));
        }
    }

    /**
     * Acts only when the warehouse differs from the order's. A new warehouse gets a freshly
     * computed execution date, because getExecutionDate may use that warehouse's delivery delay.
     */
    private void changeWarehouse(int position) {
        String warehouse = ((SimpleSpinnerAdapter.SimpleSpinnerModelStr) mSpinnerWarehouse
                .getAdapter().getItem(position)).mId;

        if (!TextUtils.equals(warehouse, mOrder.getWarehouseId())) {
            mOrder.setWarehouseId(warehouse);
            mDateExecuteTo.setTimeInMillis(getExecutionDate().getTimeInMillis());
            setDate(mDateExecuteToButton, mDateExecuteTo.getTimeInMillis());
        }
    }

    /**
     * Fills every view from mOrder, picking defaults where the order's value is missing from a
     * list. It runs at view creation and again from refresh after the order changes, so each step
     * sets tags before moving a spinner to keep the selection events from re-running the change
     * methods.
     */
    private void initData() {
        // Once the order holds products it counts as edited, which disables the recommended-order
        // checkbox further down.
        mDisableIfEdited = mReadOnlyMode || mIsOrderEditing || !isOrderEmpty();
        // The document type is derived from the order's pay form id and then looked up in the
        // document list. A position below zero means the list lacks that type.
        int orderType = DbOrderTypes.getOrderTypesByPayform(mOrder.getPayform().getPayformId());
        int posSpinner = ((SimpleSpinnerAdapter) mSpinnerDocuments.getAdapter()).getItemPositionByID(orderType);

        if (posSpinner >= 0) {
            int oldOrderType = mOrderType;
            mOrderType = orderType;

            // The warehouse list is reloaded when the spinner moves or when the type differs from
            // mOrderType. After getOrderInstance, mOrderType is EMPTY_ORDER_TYPE, so a freshly
            // loaded order reloads the list unless its own type is also zero.
            if (mSpinnerDocuments.getSelectedItemPosition() != posSpinner || oldOrderType != orderType) {
                if (mSpinnerDocuments.getSelectedItemPosition() != posSpinner) {
                    // The tag is set only when the position actually changes, since an unchanged
                    // selection raises no event that would clear it.
                    mSpinnerDocuments.setTag(R.id.frg_document_preference_document, true);
                }
                mSpinnerDocuments.setSelection(posSpinner);

                mCOWarehouse.update(mOrderType, mOutletId);
                ((DbCollectionAdapter) mSpinnerWarehouse.getAdapter()).setCursor(DbDocumentPref.toCursor(mCOWarehouse.getItems()));
            }

            // Pay forms are reloaded for the type without resetting the selection, because the
            // order's pay form is selected further down.
            updateLegalFace(true);
        } else if (mSpinnerDocuments.getAdapter().getCount() > 0) {
            // When the order's type is not offered, the first document type is taken and applied
            // directly with init true.
            posSpinner = 0;

            if (mSpinnerDocuments.getSelectedItemPosition() != posSpinner) {
                mSpinnerDocuments.setTag(R.id.frg_document_preference_document, true);
            }

            mSpinnerDocuments.setSelection(posSpinner);
            changeDocument(0, true);
        }

        // The execution date defaults to now when the order has none.
        mDateExecuteTo = Calendar.getInstance();
        Date dateTime = mOrder.getOrderExecutionDate();
        if (dateTime != null) {
            mDateExecuteTo.setTime(dateTime);
        }
        setDate(mDateExecuteToButton, mDateExecuteTo.getTimeInMillis());

        // The warehouse follows the order. When its id is not listed, the first warehouse is
        // selected and written to the order through changeWarehouse, which also recomputes the
        // execution date.
        posSpinner = ((SimpleSpinnerAdapter) mSpinnerWarehouse.getAdapter()).getItemPositionByID(mOrder.getWarehouseId());
        if (posSpinner >= 0) {
            mSpinnerWarehouse.setTag(R.id.frg_document_preference_warehouse, true);
            mSpinnerWarehouse.setSelection(posSpinner);
        } else if (mSpinnerWarehouse.getAdapter().getCount() > 0) {
            mSpinnerWarehouse.setTag(R.id.frg_document_preference_warehouse, true);
            mSpinnerWarehouse.setSelection(0);
            changeWarehouse(0);
        }

        // The order's pay form is selected if it is listed. Otherwise setPayFormFirstPosition
        // selects position 1 under B_MARS_MODE, or position 0, and applies it to the order.
        Payform payform = mOrder.getPayform();
        posSpinner = ((PayFormAdapter) mSpinnerPayForm.getAdapter()).getItemPositionByID(payform);
        if (posSpinner >= 0) {
            if (mSpinnerPayForm.getSelectedItemPosition() != posSpinner) {
                mSpinnerPayForm.setTag(R.id.frg_document_preference_pay_form, true);
            }
            mSpinnerPayForm.setSelection(posSpinner);
        } else if (mSpinnerPayForm.getAdapter().getCount() > 0) {
            // The order's pay form is not in the list: fall back to the default position
            int pos = Preferences.getObj().B_MARS_MODE.get()? 1: 0;
            if (mSpinnerPayForm.getSelectedItemPosition() != pos) {
                mSpinnerPayForm.setTag(R.id.frg_document_preference_pay_form, true);
            }
            setPayFormFirstPosition();
        }
        // Remembered as the accepted pay form, for onCancel to return to.
        mOldPayFormSpinnerPosition = mSpinnerPayForm.getSelectedItemPosition();

        // Units follow the same pattern: the order's unit if it is listed, otherwise the first
        // unit, which is written to the order.
        posSpinner = ((SimpleSpinnerAdapter) mSpinnerUnits.getAdapter()).getItemPositionByID(mOrder
                .getConsumerUnit());
        if (posSpinner >= 0) {
            mSpinnerUnits.setTag(R.id.frg_document_preference_units, true);
            mSpinnerUnits.setSelection(posSpinner);
        } else if (mSpinnerUnits.getAdapter().getCount() > 0) {
            mSpinnerUnits.setTag(R.id.frg_document_preference_units, true);
            mSpinnerUnits.setSelection(0);
            changeUnits(0);
        }

        if (mIsOperationPresent) {
            posSpinner = ((SimpleSpinnerAdapter) mSpinnerOperation.getAdapter())
                    .getItemPositionByID(mOrder.getOperationId());
            // When no operation matches the order, the first one is selected and written to the
            // order.
            mSpinnerOperation.setTag(R.id.frg_document_preference_operation, true);
            if (posSpinner >= 0) {
                mSpinnerOperation.setSelection(posSpinner);
            } else {
                mSpinnerOperation.setSelection(0);
                changeOperation(0);
            }
        }
        // During onCreateView this runs before onResume, so these setText calls do not reach the
        // watchers. When refresh runs while the fragment is resumed, they write the same values
        // back into the order.
        mComment.setText(mOrder.getComments());
        // Tapping the comment opens an editing dialog targeted at this fragment, seeded with the
        // current text.
        mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitDocumentCommentDialog commentDialog =
                        VisitDocumentCommentDialog.newInstance(1, mComment.getText().toString(), -1);
                commentDialog.setTargetFragment(DocumentPrefFragment.this, 0);
                commentDialog.show(getFragmentManager(), null);
            }
        });

        mDeliveryAddress.setEnabled(!mReadOnlyMode);
        mDeliveryAddress.setText(mOrder.getOLDeliveryAddress());
        mDeliveryAddress.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEditTextSecureHelper.secureEditText(mDeliveryAddress);
        Date orderPaymentDate = mOrder.getOrderExpectedPaymentDate();
        if (orderPaymentDate != null) {
            mPaymentDate = Calendar.getInstance();
            mPaymentDate.setTime(orderPaymentDate);
            setDate(mPaymentDateButton, mPaymentDate.getTimeInMillis());
        } else {
            // Without a stored payment date, today at midnight is written to the order, so the
            // order has a payment date even if the user never picks one.
            mPaymentDate = Calendar.getInstance();
            mPaymentDate.set(mPaymentDate.get(Calendar.YEAR), mPaymentDate.get(Calendar.MONTH),
                    mPaymentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mOrder.setOrderExpectedPaymentDate(mPaymentDate.getTime());
            setDate(mPaymentDateButton, mPaymentDate.getTimeInMillis());
        }

        mCustomerChoice.setText(mOrder.getResponsiblePerson());

        // Agreement fields are filled only when the agreement block is enabled, and a stored
        // agreement date also enables its button.
        if (!mIsAgreementPresent) {
            mAgreementPresent.setVisibility(View.GONE);
        } else {
            mAgreementNumber.setText(mOrder.getProxyNumber());
            mAgreementSeries.setText(mOrder.getProxySeries());

            Date agreementDate = mOrder.getProxyDate();
            if(agreementDate != null) {
                mAgreementDate = Calendar.getInstance();
                mAgreementDate.setTime(agreementDate);
                setDate(mAgreementDateButton, mAgreementDate.getTimeInMillis());
                mAgreementDateButton.setEnabled(true);
            } else {
                mAgreementDateButton.setText("");
            }
        }

        // The next visit date falls back to DbOrderBase and is written to the order either way.
        Date nextVisitDate = mOrder.getNextVisitDate();
        if(nextVisitDate == null) {
            nextVisitDate = DbOrderBase.getNextVisitDate();
        }
        mNextVisitDate = Calendar.getInstance();
        mNextVisitDate.setTime(nextVisitDate);
        mOrder.setNextVisitDate(mNextVisitDate.getTime());
        setDate(mNextVisitDateButton, mNextVisitDate.getTimeInMillis());

        // The legal face spinner is shown only when legal faces are enabled and the list is not
        // empty. A stored legal face is selected and its CanSale value drives the shipment label.
        // Otherwise the first legal face is applied through changeLegalFace, which reloads
        // documents and pay forms.
        if (isLegalFaceEnabled() && mLegalFace.getCount() > 0){
            mLegalFaceContainer.setVisibility(View.VISIBLE);
            posSpinner = ((SimpleSpinnerAdapter) mLegalFace.getAdapter())
                    .getItemPositionByID(mOrder.getLegalFace());
            if (posSpinner >= 0) {
                mLegalFace.setTag(R.id.frg_document_preference_legal_face, true);
                mLegalFace.setSelection(posSpinner);
                setAllowShipment(((LegalFaceModel) mLegalFace.getAdapter()
                        .getItem(posSpinner)).mCanSale);
            } else {
                posSpinner = 0;
                if (mLegalFace.getSelectedItemPosition() != posSpinner) {
                    mLegalFace.setTag(R.id.frg_document_preference_legal_face, true);
                    mLegalFace.setSelection(posSpinner);
                }
                changeLegalFace((LegalFaceModel) mLegalFace
                        .getAdapter().getItem(0));
            }

            // Legal face is locked once the order has ordered lines, like the document and
            // warehouse spinners.
            mLegalFace.setEnabled(!mHasOrders);
        } else {
            mLegalFaceContainer.setVisibility(View.GONE);
        }

        // An existing return document on the card disables the recommended order. The box is
        // unchecked and disabled, and the flag is cleared further down.
        final boolean isOrderEnable = !DbDocument.hasReturnOrder(mOlCardId);

        boolean state = isOrderEnable
                && !OrderRecommendedEngine.getForcedDocumentWizardType()
                && !mDisableIfEdited;

        // On the first pass the listener is attached only after setChecked, so restoring the box
        // does not run onCheckedChanged.
        mRecommendedOrder.setChecked(isOrderEnable && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get());
        mRecommendedOrder.setOnCheckedChangeListener(this);
        mRecommendedOrderLabel.setEnabled(state);
        mRecommendedOrder.setEnabled(state);

        boolean isPostPay = DbDocumentPref.getPostPay(mOlCardId);
        mPostPay.setChecked(isPostPay);
        mPostPay.setOnCheckedChangeListener(this);

        if (isLegalFaceEnabled()) {
            mLegalFaceContainer
                    .setVisibility(mLegalFace.getCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
            mLegalFaceContainer.setVisibility(View.GONE);
        }

        Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(isOrderEnable && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get());
        // Investment visibility depends on the document type selected above, so it is updated
        // last.
        updateInvestmentSpinner();
    }

    /**
     * Reloads the pay form list for the current document type. With legal faces and pay
     * forms-and-discounts both on, the list is filtered by the order's legal face, and an empty
     * result clears that legal face from the order. Outside initialization the default pay form is
     * then applied; in the other branch this happens only when the list is not empty.
     */
    private void updateLegalFace(boolean isInitializing) {
        // List of payForm
        if (isLegalFaceEnabled() && Preferences.getObj().B_USE_PAY_FORMS_AND_DISCOUNTS.get()) {
            mCOPayForm.update(mOrderType, mOutletId, mCustomerId, mOrder.getLegalFace(), null);
            ((DbCollectionAdapter) mSpinnerPayForm.getAdapter()).setCursor(DbBase.open(mCOPayForm.getSqlCommand()));

            if (mSpinnerPayForm.getCount() == 0) {
                mOrder.setLegalFace(null);
            }
            ((DbCollectionAdapter) (mSpinnerPayForm.getAdapter())).notifyDataSetChanged();
            if (!isInitializing) {
                setPayFormFirstPosition();
            }
        } else {
            mCOPayForm.update(mOrderType, mOutletId, mCustomerId, null);
            ((DbCollectionAdapter) mSpinnerPayForm.getAdapter()).setCursor(DbBase.open(mCOPayForm.getSqlCommand()));

            if (!isInitializing && mSpinnerPayForm.getCount() > 0) {
                setPayFormFirstPosition();
            }
        }
    }

    /**
     * Read-only mode disables the spinner. The query starts with type -1 and is narrowed by
     * updateLegalFace once a document type is known.
     */
    private void initSpinnerPayForm() {
        mSpinnerPayForm.setEnabled(!mReadOnlyMode);

        // The query object and adapter are created on the first call; later calls only reopen the
        // cursor on the existing adapter.
        if (mCOPayForm == null) {
            if (isLegalFaceEnabled() && Preferences.getObj().B_USE_PAY_FORMS_AND_DISCOUNTS.get()) {
                mCOPayForm = DbDocumentPref.createPayformList(-1, mOutletId, mCustomerId, mOrder.getLegalFace(), null);
            } else {
                mCOPayForm = DbDocumentPref.createPayformList(-1, mOutletId, mCustomerId, null);
            }

            mSpinnerPayForm.setAdapter(new PayFormAdapter(getToolbarActivity(), DbBase
                    .open(mCOPayForm.getSqlCommand())));
            mSpinnerPayForm.setTag(R.id.frg_document_preference_pay_form, false);
            mSpinnerPayForm.setOnItemSelectedListener(this);
        } else {
            ((DbCollectionAdapter) mSpinnerPayForm.getAdapter()).setCursor(DbBase.open(mCOPayForm.getSqlCommand()));
        }
    }

    /**
     * The default pay form is position 1 under B_MARS_MODE, else position 0. changePayForm is
     * called directly so the order is updated even if the selection does not move and raises no
     * event.
     */
    private void setPayFormFirstPosition() {
        int pos = Preferences.getObj().B_MARS_MODE.get()? 1: 0;
        mSpinnerPayForm.setSelection(pos);
        changePayForm(pos);
    }

    private boolean isLegalFaceEnabled() {
        return mIsLegalFace;
    }

    /**
     * An empty list only logs a warning and leaves the order's pay form as it was. Otherwise the
     * chosen id and type go through checkOrderPayForm.
     */
    private void changePayForm(int position) {
        DbCollectionAdapter adapter = ((DbCollectionAdapter) mSpinnerPayForm.getAdapter());
        if (adapter.getCount() == 0) {
            Log.w(getClass().getSimpleName(), "PayForm Spinner empty");
        } else {
            PayFormAdapter.PayFormModel payFormModel =
                    (PayFormAdapter.PayFormModel) adapter.getItem(position);
            checkOrderPayForm((int) payFormModel.id, payFormModel.type, position);
        }
    }

    /**
     * The order's unit is selected right away when it is found beyond the first position; position
     * 0 needs no call because a new adapter starts there. initData repeats the selection with tags
     * set.
     */
    private void initSpinnerUnits() {
        mSpinnerUnits.setEnabled(!mReadOnlyMode);
        SimpleSpinnerAdapter adapter =
                new SimpleSpinnerAdapter(getToolbarActivity(), DbDocumentPref.toCursor(DbDocumentPref.getUnitsList()), SimpleSpinnerAdapter.SimpleSpinnerModelLong.class);
        mSpinnerUnits.setAdapter(adapter);
        mSpinnerUnits.setTag(R.id.frg_document_preference_units, false);
        mSpinnerUnits.setOnItemSelectedListener(this);

        int posSpinner = adapter.getItemPositionByID(mOrder.getConsumerUnit());
        if (posSpinner > 0) {
            mSpinnerUnits.setSelection(posSpinner);
        }
    }

    private void changeUnits(int position) {
        int unit = (int) ((SimpleSpinnerAdapter.SimpleSpinnerModelLong) mSpinnerUnits.getAdapter()
                .getItem(position)).mId;
        mOrder.setConsumerUnit(unit);
    }

    /**
     * Read-only mode disables the spinner. With operations turned off, the row is hidden and the
     * spinner gets no adapter.
     */
    private void initOperation() {
        mSpinnerOperation.setEnabled(!mReadOnlyMode);
        if (!mIsOperationPresent) {
            mLinearLayoutOperation.setVisibility(View.GONE);
        } else {
            SimpleSpinnerAdapter adapter =
                    new SimpleSpinnerAdapter(getToolbarActivity(), DbDocumentPref.toCursor(DbDocumentPref.getOperationsList()), SimpleSpinnerAdapter.SimpleSpinnerModelStr.class);

            mSpinnerOperation.setAdapter(adapter);
            mSpinnerOperation.setTag(R.id.frg_document_preference_operation, false);
            mSpinnerOperation.setOnItemSelectedListener(this);
        }
    }

    private void changeOperation(int position) {
        String operation = ((SimpleSpinnerAdapter.SimpleSpinnerModelStr) mSpinnerOperation.getAdapter()
                .getItem(position)).mId;
        mOrder.setOperationId(operation);
    }

    /**
     * Builds the two-line toolbar title. The subtitle shows the edited document index over the
     * card's document count, for example (2/3), and tapping it opens the document choice dialog.
     */
    private View getDocumentPrefTitleView() {
        LinearLayout customView = new LinearLayout(getActivity());
        customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        customView.setOrientation(LinearLayout.VERTICAL);

        TextView mDocPrefFragmentLabelView = new TextView(getActivity());
        mDocPrefFragmentLabelView.setText(R.string.label_document_parameters);
        mDocPrefFragmentLabelView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDocPrefFragmentLabelView.setSingleLine();
        mDocPrefFragmentLabelView.setEllipsize(TextUtils.TruncateAt.END);
        mDocPrefFragmentLabelView.setTextAppearance(getActivity(),
                R.style._TextAppearance_Toolbar_Title);
        mDocPrefFragmentLabelView.setTextColor(getResources().getColor(android.R.color.white));

        String textViewSubTitle = " (" + mOrder.getEdit() + "/" + DbDocument.getDocumentsCount(mOlCardId) + ")";
        mDocPrefFragmentToolbarView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDocPrefFragmentToolbarView.setTextAppearance(getActivity(),
                R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle);
        mDocPrefFragmentToolbarView.setTextColor(getResources().getColor(
                android.R.color.white));
        mDocPrefFragmentToolbarView.setText(mPartOfSubTitle + textViewSubTitle);
        mDocPrefFragmentToolbarView.setSingleLine(true);
        mDocPrefFragmentToolbarView.setEllipsize(TextUtils.TruncateAt.END);
        mDocPrefFragmentToolbarView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                R.drawable._ic_ab_arrow_drop_down, 0);
        mDocPrefFragmentToolbarView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mDocPrefFragmentToolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDocumentChoiceDialog();
            }
        });

        customView.addView(mDocPrefFragmentLabelView);
        customView.addView(mDocPrefFragmentToolbarView);
        return customView;
    }

    /**
     * Formats the time for the button as an abbreviated weekday, month, day and year.
     */
    private void setDate(TextView viewDate, long time) {
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
        DateUtils.formatDateTime(getActivity(), time, flags);
        viewDate.setText(DateUtils.formatDateTime(getActivity(), time, flags));
    }

    /**
     * A single picker instance is reused; each call points it at this fragment and the given date.
     */
    private void showDatePickerDialog(Calendar date) {
        if (mDatePickerDialog == null) {
            mDatePickerDialog = new DatePickerDialog();
        }
        mDatePickerDialog.initialize(this, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    /**
     * Returns the order for a number. -2 creates a new order for the card and makes its edit index
     * the current one; any other number is loaded with Order.getOrder.
     */
    protected Order getOrderInstance(long orderNo) {
        int curDoc = 0;
        boolean notNeedUpdate = false;
        Order order = null;

        if (orderNo == -2){
            order = Order.getNewOrder(mOlCardId, null);
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(order.getEdit());
            notNeedUpdate = true;
        }

        if (!notNeedUpdate) {
            if (curDoc == 0 || order.getOrderNo() != orderNo
                    || order.getEdit() != Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get()) {
                order = Order.getOrder(orderNo);
            }
        }
        // Resetting the type makes the next initData and changeDocument treat the order's type as
        // new.
        mOrderType = EMPTY_ORDER_TYPE;
        return order;
    }

    /**
     * Row model for the legal face spinner, filled from the ID, Name and CanSale columns. Lookups
     * use the string id, and CanSale decides whether shipment is allowed.
     */
    public static class LegalFaceModel implements SimpleSpinnerAdapter.SimpleSpinnerModel {
        @Column(name = "ID")
        public String mId;
        @Column(name = "Name")
        public String mValue;
        @Column(name = "CanSale")
        public boolean mCanSale;

        @Override
        public long getId() {
            return 0;
        }

        @Override
        public String getStrId() {
            return mId;
        }

        @Override
        public String getValue() {
            return mValue;
        }
    }

    /**
     * Opens a warning unless one is already showing. Dismissing clears the dialog, the message and
     * the cancel-order flag, so the warning is not shown again after recreation. With
     * allowCancelOrder, the extra button cancels the order and finishes the activity when
     * deleteOrder reports that the last document was removed.
     */
    private void showWarningDialog(String msg, final boolean allowCancelOrder) {
        if (mWarningDialog == null || !mWarningDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getToolbarActivity());
            builder.setTitle(R.string.c_msg_attention);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mWarningDialog.dismiss();
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mWarningDialog = null;
                    mWarningMessage = null;
                    mAllowCancelOrder = false;

                }
            });
            if (allowCancelOrder) {
                builder.setNegativeButton(R.string.msg_document_pref_cancel_order, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWarningDialog.dismiss();
                        if (deleteOrder()) getActivity().finish();
                    }
                });
            }
            mWarningDialog = builder.create();
            mWarningDialog.show();
        }
    }

    /**
     * Asks whether entered distribution may be discarded in favour of the recommended order.
     * mWarningFlag marks the question as open so it can be asked again after recreation. Yes
     * resets the card's distribution and requests the recommended order; No unchecks the box.
     */
    private void showWarningDialogDistribution() {
        mWarningFlag = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getToolbarActivity());
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(R.string.msg_distribution_change_type);
        builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DbDistribution.resetEnteredDistribution(mOlCardId);
                Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(true);
                dialog.dismiss();
                mWarningFlag = false;
            }
        });
        builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mRecommendedOrder.setChecked(false);
                dialog.dismiss();
                mWarningFlag = false;
            }
        });
        builder.show();
    }

    private boolean isOrderEmpty() {
        return DBProductsOrdered.isOrderEmpty(mOrder.getOrderNo());
    }

    /**
     * Enables the recommended-order box only when the card has no return document, the wizard type
     * is not forced, and the activity extra visitNewDocumentLabel is true or absent.
     */
    private void updateRecommended() {
        boolean isOrderEnable = !DbDocument.hasReturnOrder(mOlCardId);

        boolean oldState = mRecommendedOrder.isChecked();

        boolean state = isOrderEnable
                && !OrderRecommendedEngine.getForcedDocumentWizardType()
                && getToolbarActivity().getIntent().getExtras().getBoolean("visitNewDocumentLabel", true);

        mRecommendedOrderLabel.setEnabled(state);
        mRecommendedOrder.setEnabled(state);

        // True only when the box was checked and a return document exists. Checked with a return
        // gives true != false, so the box and the flag are cleared; an unchecked box compares
        // false with false and is left alone.
        if(oldState != (oldState && isOrderEnable)) {
            mRecommendedOrder.setChecked(false);
            Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(false);
        }
    }

    /**
     * The menu item is null until onCreateToolbarMenu has run, so earlier calls do nothing.
     */
    private void updateVisitCopyAccess() {
        if (mCopyMenuItem != null) {
            boolean visible = mAllowCopyVisit && !mHasOrders && !mOrder.getIsReturn();
            mCopyMenuItem.setVisible(visible);
        }
    }

    /**
     * Takes the outlet delivery delay in days, falls back to the warehouse delay when it is zero,
     * adds it to today and lets getExecutionDateWithHolidays adjust the day. For example, an
     * outlet delay of 0 with a warehouse delay of 2 starts from today plus two days. The result is
     * also written to the order.
     */
    private Calendar getExecutionDate() {
        int daysOffset = DbOutlets.getDeliveryDelayByOutletId(mOutletId);
        if (daysOffset == 0) {
            daysOffset = DbWarehouses.getDeliveryDelay(mOrder.getWarehouseId());
        }
        Calendar temp = Calendar.getInstance();
        temp.add(Calendar.DATE, daysOffset);

        Calendar resultDate = DbWarehouses.getExecutionDateWithHolidays(temp);

        mOrder.setOrderExecutionDate(resultDate.getTime());

        return resultDate;
    }

    /**
     * Validates the order. A failure with showMessage shows the message, with the cancel-order
     * button when called from back press; any other outcome clears the pending message. The bonus
     * availability flag is refreshed either way.
     */
    private boolean allowExit(boolean showMessage, boolean onBackPress) {
        boolean result = validateViewData();
        if (!result && showMessage) {
            showWarningDialog(mWarningMessage, onBackPress);
        } else {
            mWarningMessage = null;
        }

        populateBonusOrderingAvailability();
        return result;
    }

    /**
     * Checks the header in a fixed order and stops at the first failure, leaving its message in
     * mWarningMessage. The order is: document type, warehouse, pay form, responsible person,
     * delivery address, operation when required, agreement series and number, then shipment
     * permission. Each step also passes a DbDocumentPref check through validateDocumentsData.
     */
    private boolean validateViewData() {
        boolean result = true;

        if (mOrderType == EMPTY_ORDER_TYPE
                || !validateDocumentsData(DbDocumentPref.validateDocumentsOrderType())) {
            result = false;
        }

        if (!result) {
            mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_document);
        } else {
            // An empty warehouse id fails; the order's warehouse id must not be null here.
            if (mOrder.getWarehouseId().equals("")
                    || !validateDocumentsData(DbDocumentPref.validateDocumentsWarehouse())) {
                result = false;
            }

            if (!result) {
                mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_warehouse);
            } else {
                if (mOrder.getPayform().getPayformId() == EMPTY_PAY_FORM
                        || !validateDocumentsData(DbDocumentPref.validateDocumentsPayForms())) {
                    result = false;
                }
                if (!result) {
                    mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_payform);
                } else {

                    if (mOrder.getResponsiblePerson().equals("")
                            || !validateDocumentsData(DbDocumentPref.validateDocumentsCustomer())) {
                        result = false;
                    }

                    if (!result) {
                        mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_customer);
                    } else {
                        if (mOrder.getOLDeliveryAddress().equals("")
                                || !validateDocumentsData(DbDocumentPref.validateDocumentsDelivery())) {
                            result = false;
                        }
                        if (!result) {
                            mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_delivery);
                        } else {
                            // The operation is checked only when operations are shown and the debt
                            // type is required, and a failure returns at once.
                            if (Preferences.getObj().getIsOperationPresent()
                                    && Preferences.getObj().B_DEBT_TYPE_NECESSARY.get()) {
                                if (TextUtils.isEmpty(mOrder.getOperationId())
                                        || !validateDocumentsData(DbDocumentPref.validateDocumentsOperation())) {
                                    result = false;
                                }
                                if (!result) {
                                    mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_operation);
                                    return false;
                                }
                            }

                            // The series and number check replaces result. Its message names the
                            // number when the number is empty and the series otherwise.
                            result = validateDocumentsData(DbDocumentPref.validateDocumentsAgreementSeriesAndNumber());
                            if(!result) {
                                if (TextUtils.isEmpty(mOrder.getProxyNumber())) {
                                    mWarningMessage = getToolbarActivity().getString(R.string.msg_agreement_empty_member);
                                } else {
                                    mWarningMessage = getToolbarActivity().getString(R.string.msg_agreement_empty_series);
                                }
                            } else {
                                // With the debt setting on and legal faces listed, the selected
                                // legal face must allow sale unless the document type is a return.
                                if(Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()
                                        && mLegalFace != null && mLegalFace.getCount() > 0) {
                                    result = ((LegalFaceModel)mLegalFace.getSelectedItem()).mCanSale
                                            || DbDocumentPref.getIsOrderTypeReturn(mOrderType);
                                    if (!result) {
                                        mWarningMessage = getString(R.string.label_visit_ship_isnt_allowed);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * A value of -1 passes. Any other value fails; when it differs from I_CURRENT_EDIT_DOCUMENT,
     * it is stored there, the order that ProductCache reports as current is loaded, and every
     * field is redrawn.
     */
    private boolean validateDocumentsData(int orderNo) {
        boolean result = true;
        if (orderNo != -1) {
            result = false;
            if (orderNo != Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get()) {
                Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(orderNo);
                mOrder = getOrderInstance(ProductCache.getCurrentOrderNo());
                refresh();
            }
        }
        return result;
    }

    /**
     * Keeps the series, number and agreement date consistent, reading both values from the order.
     * If only one is filled, the missing field gets an error. If both are empty, the errors are
     * cleared and the date is removed from the button and the order and disabled. If both are
     * filled and no date is shown, the date is enabled and set to today at midnight; with a date
     * already shown, nothing changes. For example, typing AB as the series with no number marks
     * the number field.
     */
    private void validateSeriesAndNumber() {
        if(TextUtils.isEmpty(mOrder.getProxyNumber())
                && !TextUtils.isEmpty(mOrder.getProxySeries())) {
            mAgreementNumber.setError(getString(R.string.msg_agreement_empty_member));
        } else if (TextUtils.isEmpty(mOrder.getProxySeries())
                && !TextUtils.isEmpty(mOrder.getProxyNumber())){
            mAgreementSeries.setError(getString(R.string.msg_agreement_empty_series));
        } else if (TextUtils.isEmpty(mOrder.getProxySeries())
                && TextUtils.isEmpty(mOrder.getProxyNumber())){
            mAgreementSeries.setError(null);
            mAgreementNumber.setError(null);

            mAgreementDateButton.setText("");
            mAgreementDateButton.setEnabled(false);
            mOrder.setProxyDate(null);

        } else if (!TextUtils.isEmpty(mOrder.getProxySeries())
                && !TextUtils.isEmpty(mOrder.getProxyNumber())
                && TextUtils.isEmpty(mAgreementDateButton.getText())){

            mAgreementDateButton.setEnabled(true);
            Calendar currentDate = Calendar.getInstance();
            currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
                    currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mAgreementDate = currentDate;
            mOrder.setProxyDate(mAgreementDate.getTime());
            setDate(mAgreementDateButton, mAgreementDate.getTimeInMillis());
        }
    }

    /**
     * Applies a pay form. For an empty order it is taken at once and prices and discounts are
     * recomputed. For an order with products, the lines the new pay form would reduce are listed;
     * if there are any, the reduction dialog decides through onDelete or onCancel, and the order
     * keeps its pay form until then.
     */
    private void checkOrderPayForm(final int newPayForm, Integer payFormType, int payFormPosition) {
        if (!isOrderEmpty()) {
            ArrayList<String> items = DBProductsOrdered.getOrderProductsReductionSet(mOrder.getOrderNo(), newPayForm);
            if (items.size() > 0) {
                OrderReductionFragmentDialog.newInstance(this, items, newPayForm, payFormType).show(getFragmentManager(), DIALOG_TAG_REDUCTION);
            } else {
                mOldPayFormSpinnerPosition = payFormPosition;

                mOrder.setPayform(new Payform(newPayForm, payFormType));
                DBProductsOrdered.updatePricesNDiscounts(mOrder.getOrderNo(), newPayForm);
            }
        } else {
            mOldPayFormSpinnerPosition = payFormPosition;
            mOrder.setPayform(new Payform(newPayForm, payFormType));
            DBProductsOrdered.updatePricesNDiscounts(mOrder.getOrderNo(), newPayForm);
        }
    }

    /**
     * Bonus ordering is available only for non-return orders with pricing enabled and bonuses for
     * the outlet.
     */
    private void populateBonusOrderingAvailability() {
        HasBonusProducts = !mOrder.getIsReturn() &&
                Preferences.getObj().B_PRICING_ENABLED.get() &&
                DbOutletBonuses.hasBonuses(mOutletId);
    }

    private void refresh() {
        // The subtitle view exists only when the document choice title is shown
        if (mDocPrefFragmentToolbarView != null) {
            String textViewSubTitle = "(" + mOrder.getEdit() + "/" + DbDocument.getDocumentsCount(mOlCardId) + ")";
            mDocPrefFragmentToolbarView.setText(mPartOfSubTitle + textViewSubTitle);
        }
        // initData reselects every field from the current mOrder.
        initData();
    }

    private void registerWatchers() {
        mComment.addTextChangedListener(mCommentTextWatcher);
        mDeliveryAddress.addTextChangedListener(mDeliveryAddressTextWatcher);
        mAgreementSeries.addTextChangedListener(mAgreementSeriesTextWatcher);
        mAgreementNumber.addTextChangedListener(mAgreementNumberTextWatcher);
    }

    private void unregisterWatchers() {
        mComment.removeTextChangedListener(mCommentTextWatcher);
        mDeliveryAddress.removeTextChangedListener(mDeliveryAddressTextWatcher);
        mAgreementSeries.removeTextChangedListener(mAgreementSeriesTextWatcher);
        mAgreementNumber.removeTextChangedListener(mAgreementNumberTextWatcher);
    }

    /**
     * The order number is returned with either result code.
     */
    private void setResultActivity(boolean isOk) {
        Intent result = new Intent();
        result.putExtra(EXTRAS_ORDER_NO, mOrder.getOrderNo());
        getActivity().setResult(isOk? Activity.RESULT_OK: Activity.RESULT_CANCELED, result);
    }

    /**
     * Handles back navigation. A draft, or an order without ordered lines, may be deleted, and
     * then no message is shown; otherwise a failure shows the warning without a cancel button. A
     * valid header returns true with RESULT_OK. An invalid deletable one is cancelled, and true
     * comes back only when deleteOrder removed the last document.
     */
    public boolean onBackPress() {
        boolean result;
        boolean allowDeleteOrder = mIsDraft || !mHasOrders;

        mAllowCancelOrder = false;
        result = allowExit(!allowDeleteOrder, mAllowCancelOrder);

        if (result) {
            setResultActivity(true);
        } else if (allowDeleteOrder) {
            result = deleteOrder();
        }

        return result;
    }

    /**
     * Cancels the current order. With more than one document on the card, the others are
     * renumbered, the edit index moves back, the current edit document is loaded and redrawn, and
     * false keeps the screen open. With only one document, it is cancelled, RESULT_CANCELED is set
     * and true is returned.
     */
    private boolean deleteOrder() {
        boolean result = false;
        if (DbDocument.getDocumentsCount(mOrder.getOlCardId()) > 1) {
            DbDocument.recalculateDocumentsNumbers(mOrder.getOrderNo());
            OrderRemover.cancelOrder(mOrder.getOrderNo());
            // This keeps the edit index in step with the renumbered documents. For example,
            // editing document 3 of 3 leaves index 2, and document 1 leaves index 1.
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(Math.max(1, Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get() - 1));
            mOrder = getOrderInstance(DbDocument.getCurrentEditDocument());
            mHasOrders = DbOrdering.hasOrders(mOrder.getOrderNo());
            refresh();
        } else {
            result = true;
            OrderRemover.cancelOrder(mOrder.getOrderNo());
            setResultActivity(false);
        }
        return result;
    }

    /**
     * onCreate uses the class-name tag to find this dialog and reattach the callback after
     * recreation.
     */
    private void showDocumentChoiceDialog(){
        DocumentChoiceFragmentDialog choiceDialog = new DocumentChoiceFragmentDialog();
        choiceDialog.initDialog(mOlCardId, mOrder.getOrderNo(),mDocumentChoiceCallBAck);
        choiceDialog.show(getToolbarActivity().getSupportFragmentManager(),DocumentChoiceFragmentDialog.class.getName());
    }

    /**
     * Updates the shipment label and its alert icon; nothing happens when the label was not bound.
     */
    private void setAllowShipment(boolean isAllow) {
        if(mAllowShipment != null) {
            if(isAllow) {
                mAllowShipment.setText(R.string.label_visit_ship_allowed);
                mAllowShipment.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
            } else {
                mAllowShipment.setText(R.string.label_visit_ship_isnt_allowed);
                mAllowShipment.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_alert_header, 0,0, 0);
            }
        }
    }

    /**
     * The reduction dialog was declined, so the spinner returns to the last accepted pay form.
     * Moving it can raise a selection event that passes through changePayForm again.
     */
    @Override
    public void onCancel() {
        mSpinnerPayForm.setSelection(mOldPayFormSpinnerPosition);
    }

    /**
     * The user accepted losing products. Stocks are updated, ordered lines without a price under
     * the new pay form are removed, and empty order details and bonus working-set entries are
     * deleted before the pay form is set. The recommended-order state is recomputed because the
     * order may now be empty, and prices and discounts follow the new pay form.
     */
    @Override
    public void onDelete(int newPayForm, int payFormType) {
        DbProductStocks.updateReducedProductList(mOrder.getOrderNo(), newPayForm);
        DBProductsOrdered.removeOrderedPositionsWithoutPrice(mOrder.getOrderNo(), newPayForm);
        DbOrderBase.deleteEmptyOrdrerD();
        DbOutletBonuses.deleteWorkingSetNotInPriceList(newPayForm);
        mOrder.setPayform(new Payform(newPayForm, payFormType));

        mDisableIfEdited = mReadOnlyMode || mIsOrderEditing || !isOrderEmpty();

        boolean isOrderEnable = !DbDocument.hasReturnOrder(mOlCardId);

        boolean state = isOrderEnable
                && !OrderRecommendedEngine.getForcedDocumentWizardType()
                && !mDisableIfEdited;
        mRecommendedOrderLabel.setEnabled(state);
        mRecommendedOrder.setEnabled(state);

        DBProductsOrdered.updatePricesNDiscounts(mOrder.getOrderNo(), newPayForm);
        mOldPayFormSpinnerPosition = mSpinnerPayForm.getSelectedItemPosition();
    }

    /**
     * Applies a choice from the copy dialog to the current order. A draft source also passes on
     * its document type and pay form. Facing and distribution are copied only where the helper
     * permits them and the user chose them, and order lines only when the source has a positive
     * sum.
     */
    @Override
    public void onCopyDocumentClick(CopyDocumentModel item, boolean isFacing, boolean isDistribution, boolean isOrder) {
        Log.e("tag","W: "+item.warehouseId+"; id:"+item.payFormId+"; type:"+item.payFormType);

        // For a draft source document, take over its document type and pay form
        if (item.isDraft) {
            // The source pay form id and type give the document type, and a type missing from the
            // list falls back to position 0.
            int type = DbOrderTypes.getOrderTypesByPayform(
                    item.payFormId, item.payFormType);
            Log.w("tag","orderType: "+type);
            final int docPos = ((SimpleSpinnerAdapter) this.mSpinnerDocuments.getAdapter()).getItemPositionByID(type);
            Log.w("tag","docPos: "+docPos);
            // changeDocument runs before setSelection, so the event raised by setSelection finds
            // mOrderType already equal and does nothing.
            changeDocument(docPos != -1 ? docPos : 0, false);
            mSpinnerDocuments.setSelection(docPos != -1 ? docPos : 0);

            // The source pay form is selected if it is listed; otherwise the default from
            // setPayFormFirstPosition is used.
            int pos = ((PayFormAdapter)mSpinnerPayForm.getAdapter())
                    .getItemPositionByID(new Payform(item.payFormId, item.payFormType));
            Log.w("tag","pfPos: "+pos);
            if (pos == -1) {
                setPayFormFirstPosition();
            } else {
                mSpinnerPayForm.setSelection(pos);
                changePayForm(pos);
            }
        }

        long orderNo = mOrder.getOrderNo();
        boolean facing = CopyDocumentHelper.allowCopyFacing(item.olCardId, orderNo) && isFacing;
        boolean distribution = CopyDocumentHelper.allowCopyDistribution(item.olCardId, orderNo) && isDistribution;
        // Maps the two flags to a mode: both give eBoth, distribution alone gives eDistribution,
        // facing alone gives eFacing, and neither gives eElse, which copies nothing.
        VisitDetailsChecker.eMode what =
                (facing && distribution) ? VisitDetailsChecker.eMode.eBoth :
                        distribution ? VisitDetailsChecker.eMode.eDistribution :
                                facing ? VisitDetailsChecker.eMode.eFacing :
                                        VisitDetailsChecker.eMode.eElse;
        if (what != VisitDetailsChecker.eMode.eElse) {
            CopyDocumentHelper.copy(item.olCardId, orderNo, what, orderNo);
            CopyDocumentHelper.cleanOutOfPayformData(orderNo);
        }
        // Order lines are copied only for a source with a positive sum that the helper permits and
        // the user selected.
        if (item.orderSum > 0 && CopyDocumentHelper.allowCopyOrder(item.id, orderNo) && isOrder) {
            CopyDocumentHelper.copyOrder(mOlCardId, mOutletId, item, orderNo);
        }
    }
}
