/*
 * Collects and edits the settings of one visit document: document type, outlet and distributor
 * legal faces, warehouse, pay form, units, operation, agreement, delivery address and type, dates,
 * comment and custom fields. Each choice is written straight into the shared Order held in mOrder.
 * onCreate resolves that order from the launch extras or from saved state. onCreateView then runs
 * initSpinners, initData and initCustomFields in that order, because initData looks up rows in the
 * adapters the spinner setup installs. Leaving through Done or back runs validateViewData, which
 * stops at the first broken rule and leaves its text in mWarningMessage, and text watchers are
 * attached only between onResume and onPause.
 */
package com.solroren.sw.SWE.visit.document_pref;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.CopyDocumentModel;
import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.NewPostGeographyDao;
import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.OutletOrdersNovaPoshtaEntity;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.OutletLegalFaceEntity;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerEntity;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.order.OrderDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.CheckboxWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DateWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DecimalNumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.NumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.SpinnerWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.StringWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.ViewProvider;
import com.solroren.sw.SWE.visit.document_pref.adapters.PayFormAdapter;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter;
import com.solroren.sw.SWE.visit.document_pref.customers_choice.CustomersChoiceDialogFragment;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.document_pref.db.DbNewPost;
import com.solroren.sw.SWE.visit.document_pref.document_copy.CopyDocumentHelper;
import com.solroren.sw.SWE.visit.document_pref.document_copy.CopyVisitDetailsDialog;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.navigation.biz.ViewModelFactory;
import com.solroren.sw.SWE.visit.navigation.comment.OrderCommentDialog;
import com.solroren.sw.SWE.visit.navigation.comment.TemplateAndCommentViewPagerActivity;
import com.solroren.sw.SWE.visit.navigation.comment.TemplatesFragment;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.DocumentChoiceCallback;
import com.solroren.sw.SWE.visit.navigation.ordering.DocumentsNavigator;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderBase;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderInvestment;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.RealTimePricingViewModel;
import com.solroren.sw.SWE.widgets.LinearLayoutTouchEventInterceptor;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.firebase.FirebaseHelper;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;
import com.solroren.sw.general.pos.requests.outlets.db.DbOutlets;
import com.solroren.sw.logback.Log;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Document Preference entry point
 */
public class DocumentPrefFragment extends ToolbarFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        CustomersChoiceDialogFragment.OnCustomerChoiceSelected,
        OrderReductionFragmentDialog.OnDeleteListener,
        OrderReductionFragmentDialog.OnCancelListener,
        CopyVisitDetailsDialog.OnCopyDocumentClickListener, ViewProvider.SaveDataListener, DocumentChoiceCallback,
        NewPostDialogFragment.NewPostSelectionListener {

    private static final String TAG = "DocumentPrefFragment";

    /**
     * Keys for the launch intent built by getDocumentPrefIntent and read in onCreate.
     * onSaveInstanceState reuses them as saved-state keys, so one name serves both paths.
     * EXTRAS_ORDER_NO and EXTRAS_NEW_DOCUMENT also go back to the caller in setResultActivity.
     */
    public static final String EXTRAS_OUTLET_ID = "EXTRAS_OUTLET_ID";
    public static final String EXTRAS_CURRENT_VISIT_STATE = "EXTRAS_CURRENT_VISIT_STATE";
    public static final String EXTRAS_ORDER_NO = "EXTRAS_ORDER_NO";
    public static final String EXTRAS_BASE_ORDER_NO = "EXTRAS_BASE_ORDER_NO";

    /**
     * Saved-state only. It holds mCurrentDateData, so a date picker restored after recreation
     * still updates the field it was opened for.
     */
    private static final String EXTRAS_CURRENT_DATE_DATA = "EXTRAS_CURRENT_DATE_DATA";
    public static final String EXTRAS_OL_CARD_ID = "EXTRAS_OL_CARD_ID";
    public static final String EXTRAS_CUST_ID = "EXTRAS_CUST_ID";
    public static final String EXTRAS_IS_READ_ONLY_MODE = "EXTRAS_IS_READ_ONLY_MODE";
    public static final String EXTRAS_ORDER_NO_ID = "EXTRAS_ORDER_NO_ID";
    public static final String EXTRAS_IS_DRAFT = "EXTRAS_IS_DRAFT";
    public static final String EXTRAS_NEW_DOCUMENT = "EXTRAS_NEW_DOCUMENT";
    /**
     * Saved-state keys for a pending distribution warning and for the pending warning text; both
     * are shown again after recreation.
     */
    private static final String EXTRAS_WARNING_FLAG = "EXTRAS_WARNING_FLAG";
    private static final String EXTRAS_WARNING_MSG = "EXTRAS_WARNING_MSG";

    private static final String EXTRAS_SHOW_OPERATION_TYPE = "EXTRAS_SHOW_OPERATION_TYPE";

    /**
     * Saved-state key for mAllowCancelOrder, which decides whether a warning shown again offers
     * the cancel-order button.
     */
    private static final String EXTRAS_ALLOW_CANCEL_ORDER = "EXTRAS_ALLOW_CANCEL_ORDER";
    /**
     * Bundle key for the ParcelState that carries custom field values across recreation;
     * initCustomFields reads them back into the widget models.
     */
    private static final String BUNDLE_PARCEL_STATE = "BUNDLE_PARCEL_STATE";
    /**
     * onCreate looks up the date picker by this tag after recreation to attach onDateSet again.
     * The reduction and copy tags only name those dialogs when they are shown.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final String DIALOG_TAG_REDUCTION = "DIALOG_TAG_REDUCTION";
    private static final String DIALOG_TAG_COPY = "DIALOG_TAG_COPY";
    /**
     * Tag of the responsible-person dialog. onCreate finds the dialog by this tag after recreation
     * and registers this fragment as its callback again.
     */
    public static final String EXTRAS_CUSTOMERS_CHOICE_DIALOG_FRAGMENT = "customers_choice_dialog_fragment";
    public static final String EXTRAS_DISTRIBUTION_ENABLE = "EXTRAS_DISTRIBUTION_ENABLE";

    /**
     * Pay form id that changePayForm writes into the order when the pay form list is empty.
     * validateViewData treats it as no pay form chosen, so the screen cannot be left with it.
     */
    private static final int EMPTY_PAY_FORM = Integer.MAX_VALUE;
    /**
     * Order type meaning no document type is chosen yet. getOrderInstance resets mOrderType to it,
     * so the next initData or changeDocument treats any real type as a change. validateViewData
     * refuses to exit while it remains.
     */
    private static final int EMPTY_ORDER_TYPE = 0;

    /**
     * Full phone format for the recipient: a plus sign, three fixed digits and exactly nine more
     * digits, 13 characters in all. It drives both the keystroke filter on mPhoneNumber and the
     * final Pattern.matches check in validateViewData.
     */
    public static final String PHONE_PATTERN = "\\+380[0-9]{9}";

    /**
     * Values of the agreement-dictionary setting held in mAgreementAvailabilityMode. 0 clears the
     * order's agreement and never fills the spinner. 2 makes validateViewData require a selected
     * agreement. Any other value shows the spinner as optional.
     */
    private static final int AGREEMENT_SELECTION_DISABLED = 0;
    private static final int AGREEMENT_SELECTION_OBLIGATORY = 2;

    /**
     * Visit state from the launch extras or saved state. State 2 marks the order as being edited
     * (mIsOrderEditing).
     */
    private int mVisitMode;
    private long mOlCardId;
    private long mOutletId;
    /**
     * Base order number, or null when there is none. A non-null value locks the legal face,
     * distributor and warehouse fields through noBaseOrderLock, shows the base order row, and is
     * passed to the document type and pay form queries.
     */
    private Long mBaseOrderNo;
    private int mCustomerId;

    private StyledSpinner mSpinnerOperation;
    private StyledSpinner mSpinnerDocuments;
    private StyledSpinner mInvestmentSpinner;
    private StyledSpinner mSpinnerUnits;
    private StyledSpinner mSpinnerAgreements;
    private LinearLayout mAgreementPresent;

    private StyledSpinner mSpinnerWarehouse;
    private StyledSpinner mDistributorLegalFace;
    private EditText mAgreementDateButton;
    private EditText mAllowShipment;
    private TextInputLayout mAgreementSeries;
    private TextInputLayout mAgreementNumber;
    private EditText mCustomerChoice;
    /**
     * Pay form query built once in initSpinnerPayForm. updateLegalFace re-runs it through update()
     * with the current order type and legal face, then pushes its items into mPayFormAdapter.
     */
    private DbDocumentPref.DbPayformListCmd mDbPayformListCmd;

    private EditText mComment;

    private LinearLayout mDeliveryEditContainer;

    private EditText mDeliveryAddress;
    private StyledSpinner mDeliverySpinner;
    private RelativeLayout mRecommendedOrderContainer;

    private CheckedTextView mRecommendedOrder;
    private RelativeLayout mPostPayContainer;
    private CheckedTextView mPostPay;
    private EditText mDateExecuteToButton;
    private StyledSpinner mSpinnerDeliveryDate;
    private LinearLayout mLinearLayoutExecuteTo;

    private EditText mNextVisitDateButton;
    private Button mButtonTemplates;

    private EditText mPaymentDateButton;
    private MaterialDatePicker<Long> mDatePickerDialog;
    private StyledSpinner mSpinnerPayForm;
    /**
     * The document being edited. Every change handler and text watcher writes into this object.
     * setOrderNo, validateDocumentsData and deleteOrder can swap it for another document, after
     * which refresh refills the views.
     */
    private Order mOrder;
    /**
     * Type of the selected document. changeDocument compares against it to skip a repeated
     * selection, and useCalendarDeliveryDates enables calendar delivery dates only for type 1.
     */
    private int mOrderType = EMPTY_ORDER_TYPE;

    /**
     * Execution date shown in the execute-to field or on the delivery date spinner. initDateTo,
     * initData, initSpinnerDeliveryDate and changeDeliveryDate replace it with new Calendar
     * instances, so a reference to an older instance goes stale.
     */
    private Calendar mDateExecuteTo = Calendar.getInstance();
    private PayFormAdapter mPayFormAdapter;
    private SimpleSpinnerAdapter mCODocumentAdapter;

    private DbDocumentPref.DbWarehouseListCmd mWarehouseListCmd;
    private SimpleSpinnerAdapter mWarehouseAdapter;
    /**
     * Pay form row chosen by initData or setPayFormFirstPosition before changePayForm applies it.
     */
    private int mPayFormSelectedPosition;
    /**
     * Last pay form row the order really took. onCancel of the reduction dialog puts the spinner
     * back on it.
     */
    private int mOldPayFormSpinnerPosition = 0;
    /**
     * Resource id of the date field the open picker edits, or -1 before any picker was opened.
     * onDateSet switches on it, and the value survives recreation through the saved state.
     */
    private int mCurrentDateData = -1;

    /**
     * Agreement date. It stays null until a proxy date is loaded, validateSeriesAndNumber fills in
     * a default, or the agreement date field is clicked.
     */
    private Calendar mAgreementDate;
    private MenuItem mCopyMenuItem;

    private ImageView mAddDocument;
    /**
     * Whether this document already has ordered products. When true, the document type list,
     * investment, warehouse and both legal faces are locked, and the copy action is hidden.
     */
    private boolean mHasOrders;
    /**
     * Read from the launch intent when this screen was opened for a freshly added document.
     * onBackPress uses it to cancel that document, and setResultActivity returns it to the caller.
     */
    private boolean mNewDocumentAdded;
    /**
     * False when documents are read-only after printing and this order's tax form was printed, or
     * when the order has a payment id. Every editable view is enabled from it, and enableViews
     * recomputes it whenever the order changes.
     */
    private boolean isEditDocumentEnabled;
    private int mAgreementAvailabilityMode;
    private LinearLayoutTouchEventInterceptor mFieldsContainer;
    /**
     * True in read-only or editing mode. After initData runs, it is also true when the order
     * already holds products. While set, it keeps the recommended-order checkbox disabled.
     */
    private boolean mDisableIfEdited = false;

    private boolean mReadOnlyMode = false;
    private boolean mIsOrderEditing = false;
    private boolean mAllowCopyVisit = false;
    /**
     * Set by populateBonusOrderingAvailability on every exit check. It is true only for a
     * non-return order with pricing enabled and bonuses available for this outlet.
     */
    public boolean HasBonusProducts = false;
    public boolean mDistributionEnable = false;
    private boolean mIsOperationPresent = true;
    private boolean mIsAgreementPresent = true;
    private boolean mIsLegalFace = false;
    private boolean mShowOperationType = false;
    private boolean mIsUseLastLegalEntity = false;
    /**
     * Whether the delivery date is chosen from a list of dates instead of a free date field.
     * useCalendarDeliveryDates recomputes it whenever the document type changes.
     */
    private boolean mUseCalendarDeliveryDates = false;

    private EditTextSecureHelper mEditTextSecureHelper;

    private String mWarningMessage;
    /**
     * True while the distribution warning waits for an answer. It is saved, so onCreate shows the
     * warning again after recreation.
     */
    private boolean mWarningFlag = false;
    /**
     * Whether the pending warning offers a cancel-order button. It is cleared whenever the warning
     * dialog is dismissed.
     */
    private boolean mAllowCancelOrder = false;

    /**
     * Maps each custom field input type to the widget provider class that initCustomFields builds
     * for it by reflection.
     */
    private HashMap<CustomFieldsDataModel.ECustomField, Class<? extends ViewProvider>> viewProvidersMap = new HashMap<>();
    /**
     * Providers for this order's custom fields, in the order their views were added. They are
     * saved on Done and checked for required values on Done and on back.
     */
    private List<ViewProvider> mViewProviders = new ArrayList<>();
    /**
     * Custom field values carried across recreation. On first creation this is a new, empty
     * instance.
     */
    private ParcelState mParcel;

    private LinearLayout mLinearLayoutNewPostContainer;
    private StyledSpinner mNewPostN;
    private StyledSpinner mSpinnerDeliveryType;
    private EditText mPhoneNumber;
    private EditText mRecipient;
    private boolean mIsMars;
    /**
     * Delivery record for the new-post delivery type. getNovaPoshtaModel loads or creates it, the
     * address dialog and the recipient watchers change it, and each change is saved immediately.
     */
    private OutletOrdersNovaPoshtaEntity mOutletOrdersNovaPoshta;
    /**
     * Whether the recommended-order checkbox may be enabled. It is off when the visit has a return
     * order or the wizard type is forced. In initData and onDelete it is also off when
     * mDisableIfEdited is set.
     */
    boolean mRecomendOrderEnableFlag;
    private View mOutletLegalFaceContainer;
    private View mAllowShipmentArea;
    private StyledSpinner mOutletLegalFace;
    private View mBaseOrderContainer;
    private TextView mBaseOrder;

    /**
     * Copies the whole delivery address into the order after every edit, so the order always holds
     * the text shown.
     */
    private TextWatcher mDeliveryAddressTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mOrder.setOLDeliveryAddress(mDeliveryAddress.getText().toString());
        }
    };

    /**
     * Copies the whole comment into the order after every edit.
     */
    private TextWatcher mCommentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mOrder.setComments(mComment.getText().toString());
        }
    };

    /**
     * Keeps the proxy series in the order. The error is cleared before each edit, and
     * validateSeriesAndNumber sets it again from the new pair of values.
     */
    private TextWatcher mAgreementSeriesTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mAgreementSeries.setError(null);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mOrder.setProxySeries(mAgreementSeries.getEditText().getText().toString());
            // Runs after the series is stored, so the check sees the new value together with the
            // current number.
            validateSeriesAndNumber();
        }
    };

    /**
     * Mirror of the series watcher for the proxy number: clear the error, store the number, then
     * re-check the pair.
     */
    private TextWatcher mAgreementNumberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mAgreementNumber.setError(null);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mOrder.setProxyNumber(mAgreementNumber.getEditText().getText().toString());
            validateSeriesAndNumber();
        }
    };
    /**
     * Writes into the delivery record only while the order's delivery type is the new-post type,
     * then saves the record at once. Edits made under any other delivery type are not stored.
     */
    private TextWatcher mRecipientTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mOrder.getDeliveryType() == DeliveryTypes.NovaPoshta.getValue()) {
                mOutletOrdersNovaPoshta.mRecipient = mRecipient.getText().toString();
                DbNewPost.saveOutletOrdersNovaPoshta(mOutletOrdersNovaPoshta);
            }
        }
    };
    /**
     * Same rule as the recipient watcher, for the recipient's phone. The full format is checked
     * only at exit, so partial numbers are saved as typed.
     */
    private TextWatcher mRecipientPhoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mOrder.getDeliveryType() == DeliveryTypes.NovaPoshta.getValue()) {
                mOutletOrdersNovaPoshta.mRecipientMobileNo = mPhoneNumber.getText().toString();
                DbNewPost.saveOutletOrdersNovaPoshta(mOutletOrdersNovaPoshta);
            }
        }
    };
    /**
     * Switches between the visit's documents. onCreate builds it with this fragment as its
     * callback, and it is given the current order number after each change.
     */
    private DocumentsNavigator mDocumentsNavigator;

    /**
     * Builds the launch intent for DocumentPrefActivity. onCreate reads these same extras back
     * from the activity's intent.
     */
    public static Intent getDocumentPrefIntent(Context context, int currentState, long olCardId, long mOutletId, int custId, long orderNoId,
                                               boolean distribution, boolean readOnlyMode, boolean isDraft,
                                               boolean isShowOperationType, Long baseOrderNo) {
        Intent documentPrefIntent = new Intent(context, DocumentPrefActivity.class);
        documentPrefIntent.putExtra(EXTRAS_CURRENT_VISIT_STATE, currentState);
        documentPrefIntent.putExtra(EXTRAS_OL_CARD_ID, olCardId);
        documentPrefIntent.putExtra(EXTRAS_OUTLET_ID, mOutletId);
        documentPrefIntent.putExtra(EXTRAS_CUST_ID, custId);
        documentPrefIntent.putExtra(EXTRAS_DISTRIBUTION_ENABLE, distribution);
        documentPrefIntent.putExtra(EXTRAS_ORDER_NO_ID, orderNoId);
        documentPrefIntent.putExtra(EXTRAS_IS_READ_ONLY_MODE, readOnlyMode);
        documentPrefIntent.putExtra(EXTRAS_IS_DRAFT, isDraft);
        documentPrefIntent.putExtra(EXTRAS_SHOW_OPERATION_TYPE, isShowOperationType);

        // Left out when absent. Readers use -1 as the default, and onCreate maps -1 back to null.
        if (baseOrderNo != null) {
            documentPrefIntent.putExtra(EXTRAS_BASE_ORDER_NO, baseOrderNo);
        }
        return documentPrefIntent;
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_DocumentPreference.getName();
    }

    /**
     * Reads settings, then resolves the order either from the launch extras (first creation) or
     * from saved state. It derives the flags that the view setup depends on. mOrder must be
     * non-null by the end, because the navigator is built from its number.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEditTextSecureHelper = new EditTextSecureHelper();
        // Mode flag that enables the investment spinner and makes the pay form default to the
        // second row.
        mIsMars = Preferences.getObj().B_MARS_MODE.get();

        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        // Operation and agreement visibility, and the legal-face settings, are read once here and
        // not re-read on refresh.
        mIsOperationPresent = UserPrefs.getObj().OPERATION_PRESENT.get();
        mIsAgreementPresent = UserPrefs.getObj().AGREEMENT_PRESENT.get();

        mIsLegalFace = Preferences.getObj().B_SHOW_LEGAL_FACE.get();
        mIsUseLastLegalEntity = UserPrefs.getObj().USE_ORDER_LEGAL_ENTITY_FROM_PREVIOUS_ORDER.get();
        // The recommended-order flag starts from the engine's order mode: mode 1 turns it on, and
        // any other mode turns it off.
        Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(OrderRecommendedEngine.getOrderMode() == 1);

        if (savedInstanceState == null) {
            // Arguments come from the hosting activity's intent, not from fragment arguments.
            Bundle args = getActivity().getIntent().getExtras();
            mVisitMode = args.getInt(EXTRAS_CURRENT_VISIT_STATE);
            mOlCardId = args.getLong(EXTRAS_OL_CARD_ID);
            mOutletId = args.getLong(EXTRAS_OUTLET_ID);
            mCustomerId = args.getInt(EXTRAS_CUST_ID);
            mReadOnlyMode = args.getBoolean(EXTRAS_IS_READ_ONLY_MODE, false);
            mDistributionEnable = args.getBoolean(EXTRAS_DISTRIBUTION_ENABLE);
            mIsDraft = args.getBoolean(EXTRAS_IS_DRAFT);
            mShowOperationType = args.getBoolean(EXTRAS_SHOW_OPERATION_TYPE, false);
            long orderNoId = args.getLong(EXTRAS_ORDER_NO_ID);
            // -1 stands for no base order; after both branches it is turned into null.
            mBaseOrderNo = args.getLong(EXTRAS_BASE_ORDER_NO, -1L);

            // A non-empty template id means the document is created from a template. The new order
            // is built for this visit and customer, and the template is checked against the
            // current settings. Any warning text is shown now and kept in mWarningMessage.
            String templateId = Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.get();

            if (TextUtils.isEmpty(templateId)) {
                // No template: load the order by id, or create a new draft when the id is -2.
                mOrder = getOrderInstance(orderNoId);
            } else {
                mOrder = Order.createNewOrdeFromTemplate(mOlCardId, mCustomerId);

                mWarningMessage = DbDocumentTemplates.checkDocumentPref(getActivity(), templateId);

                if (!TextUtils.isEmpty(mWarningMessage)) {
                    showWarningDialog(mWarningMessage, false);
                }
            }
            mParcel = new ParcelState();
        } else {

            mAllowCancelOrder = savedInstanceState.getBoolean(EXTRAS_ALLOW_CANCEL_ORDER);
            mWarningFlag = savedInstanceState.getBoolean(EXTRAS_WARNING_FLAG);
            mVisitMode = savedInstanceState.getInt(EXTRAS_CURRENT_VISIT_STATE);
            mOlCardId = savedInstanceState.getLong(EXTRAS_OL_CARD_ID);
            mOutletId = savedInstanceState.getLong(EXTRAS_OUTLET_ID);
            mBaseOrderNo = savedInstanceState.getLong(EXTRAS_BASE_ORDER_NO, -1L);

            mCustomerId = savedInstanceState.getInt(EXTRAS_CUST_ID);
            mIsDraft = savedInstanceState.getBoolean(EXTRAS_IS_DRAFT);
            mReadOnlyMode = savedInstanceState.getBoolean(EXTRAS_IS_READ_ONLY_MODE, false);
            // The order is reloaded from storage by its number; the bundle holds only the number.
            mOrder = Order.getOrder(savedInstanceState.getLong(EXTRAS_ORDER_NO));
            mWarningMessage = savedInstanceState.getString(EXTRAS_WARNING_MSG);
            mDistributionEnable = savedInstanceState.getBoolean(EXTRAS_DISTRIBUTION_ENABLE);
            mCurrentDateData = savedInstanceState.getInt(EXTRAS_CURRENT_DATE_DATA);
            mShowOperationType = savedInstanceState.getBoolean(EXTRAS_SHOW_OPERATION_TYPE, false);

            // Dialogs recreated by the FragmentManager lose their callbacks. Each one is found by
            // its tag and given this fragment again.
            Fragment fragment = getFragmentManager().findFragmentByTag(EXTRAS_CUSTOMERS_CHOICE_DIALOG_FRAGMENT);
            if (fragment != null && fragment instanceof CustomersChoiceDialogFragment) {
                ((CustomersChoiceDialogFragment) fragment).setCallBack(this);
            }

            // A distribution warning that was open before recreation is shown again.
            if (mWarningFlag) {
                showWarningDialogDistribution();
            }

            // A restored picker gets onDateSet attached again. mCurrentDateData, restored above,
            // tells onDateSet which field to update.
            mDatePickerDialog = (MaterialDatePicker<Long>) getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (mDatePickerDialog != null) {
                mDatePickerDialog.addOnPositiveButtonClickListener(selection -> onDateSet(selection));
            }

            // Custom field values saved by saveCustomFieldsValue; initCustomFields applies them to
            // the new widgets.
            mParcel = savedInstanceState.getParcelable(BUNDLE_PARCEL_STATE);

            if (getActivity() != null) {
                Fragment fragmentNewPost = getActivity().getSupportFragmentManager().findFragmentByTag(NewPostDialogFragment.class.getName());
                if (fragmentNewPost != null) {
                    ((NewPostDialogFragment) fragmentNewPost).setSelectionListener(this);
                }
            }
        }
        // Both branches read the base order with a -1 default. -1 is normalised to null so that
        // noBaseOrderLock works.
        if (mBaseOrderNo == -1)
            mBaseOrderNo = null;
        // Visit state 2 means the order is being edited. Editing or read-only mode blocks
        // recommendation; initData later adds the order-has-products check.
        mIsOrderEditing = mVisitMode == 2;
        mDisableIfEdited = mReadOnlyMode || mIsOrderEditing;
        // Copying is allowed by the general copy setting, or by the distribution copy setting when
        // distribution is enabled.
        mAllowCopyVisit = UserPrefs.getObj().COPY_DOC.get()
                || (UserPrefs.getObj().COPY_DISTRIB.get() && mDistributionEnable);
        // Tells whether the order already has products; this locks the document type, warehouse
        // and legal faces.
        mHasOrders = mOrder != null && DbOrdering.hasOrders(mOrder.getOrderNo());

        // Read from the intent even after recreation, so the new-document flag comes from the
        // original launch.
        mNewDocumentAdded = getActivity().getIntent().getBooleanExtra(EXTRAS_NEW_DOCUMENT, false);
        // An order is editable unless it was printed while the read-only-after-printing setting is
        // on, or it has a payment id. For example, a printed order stays editable when that
        // setting is off, while any order with a payment stays locked.
        isEditDocumentEnabled = mOrder != null
                && !(Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get() && mOrder.getIsTaxFormPrinted() != 0)
                && mOrder.getPaymentId() == null;
        mAgreementAvailabilityMode = Preferences.getObj().USE_AGREEMENTS_DICTIONARY_FOR_NEW_ORDER.get();

        // Requires mOrder to be set; both branches above assign it.
        mDocumentsNavigator = new DocumentsNavigator(mOlCardId, false, mOrder.getOrderNo(), this);
    }

    /**
     * Calendar delivery dates are used only when the user setting is on, the document type is 1
     * and the delivery date list is not empty. Callers must set mOrderType first.
     */
    private void useCalendarDeliveryDates() {
        mUseCalendarDeliveryDates = UserPrefs.getObj().USE_CALENDAR_DELIVERY_DATES.get()
                && mOrderType == 1
                && !DbDocumentPref.getDeliveryDateList().isEmpty();
    }

    /**
     * Adds the visit and outlet ids to the information the base class collects.
     */
    @Override
    protected void startCollectInfo(HashMap<String, String> params) {
        params.put("VISIT_ID", String.valueOf(mOlCardId));
        params.put("OUTLET_ID", String.valueOf(mOutletId));
        params.put("VISIT_STATE", "VISIT_IN_PROGRESS");
    }

    /**
     * Finds and configures every view, then fills them in a fixed order. initSpinners installs
     * adapters, initData selects values from the order using those adapters, and initCustomFields
     * adds the custom field widgets.
     */
    @Override
    protected void onCreateView(final LayoutInflater inflater, final FrameLayout container, final Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_document_parameters);

        final View view = inflater.inflate(R.layout.frg_document_preference, container, false);

        mDistributorLegalFace = (StyledSpinner) view.findViewById(R.id.frg_document_preference_distributor_legal_face);
        // Legal face spinners are editable only for an editable order with no base order.
        mDistributorLegalFace.setEnabled(isEditDocumentEnabled && noBaseOrderLock());

        mOutletLegalFace = (StyledSpinner) view.findViewById(R.id.frg_document_preference_outlet_legal_face);
        mOutletLegalFace.setEnabled(isEditDocumentEnabled && noBaseOrderLock());
        mOutletLegalFaceContainer = view.findViewById(R.id.frg_document_preference_outlet_legal_face_container);

        mAllowShipmentArea = view.findViewById(R.id.frg_document_preference_allow_shipment_area);

        // The allow-shipment field is bound only when current-debt display is on. Otherwise
        // mAllowShipment stays null, and setAllowShipment and enableViews skip it.
        if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()) {
            mAllowShipment = (EditText) view.findViewById(R.id.frg_document_preference_allow_shipment);
            mAllowShipment.setEnabled(isEditDocumentEnabled);
        } else {
            mAllowShipmentArea.setVisibility(View.GONE);
        }

        mLinearLayoutExecuteTo = (LinearLayout) view.findViewById(R.id.frg_document_preference_linear_layout_execute_to);

        mSpinnerDocuments = (StyledSpinner) view.findViewById(R.id.frg_document_preference_document);
        mSpinnerAgreements = (StyledSpinner) view.findViewById(R.id.frg_document_preference_agreement);

        mSpinnerWarehouse = (StyledSpinner) view.findViewById(R.id.frg_document_preference_warehouse);
        mSpinnerPayForm = (StyledSpinner) view.findViewById(R.id.frg_document_preference_pay_form);
        mSpinnerOperation = (StyledSpinner) view.findViewById(R.id.frg_document_preference_operation);
        mSpinnerUnits = (StyledSpinner) view.findViewById(R.id.frg_document_preference_units);
        // Hiding units only hides the spinner. initSpinnerUnits still fills it, and initData can
        // still write a default unit.
        if (UserPrefs.getObj().HIDE_ORDERING_UNITS.get()) {
            mSpinnerUnits.setVisibility(View.GONE);
        }
        mInvestmentSpinner = (StyledSpinner) view.findViewById(R.id.frg_document_preference_investment);

        mBaseOrderContainer = view.findViewById(R.id.frg_document_preference_linear_layout_base_order);

        // The base order row is shown only when a base order is set, and it displays that number.
        if (noBaseOrderLock()) {
            mBaseOrderContainer.setVisibility(View.GONE);
        } else {
            mBaseOrder = (TextView) view.findViewById(R.id.frg_document_preference_linear_layout_base_order_no);
            mBaseOrder.setText(mBaseOrderNo.toString());
        }

        mAgreementPresent = (LinearLayout) view.findViewById(R.id.frg_document_preference_agreement_present_linear_layout);
        mComment = (EditText) view.findViewById(R.id.frg_document_preference_comment_t);

        mDeliveryEditContainer = (LinearLayout) view.findViewById(R.id.frg_document_preference_delivery_edit_container);
        mDeliveryAddress = (EditText) view.findViewById(R.id.frg_document_preference_delivery_edit);
        mDeliverySpinner = (StyledSpinner) view.findViewById(R.id.frg_document_preference_delivery_spinner);

        // Hiding the delivery address takes priority over the child-outlet setting. With child
        // outlets as addresses, the spinner replaces the free text field.
        if (UserPrefs.getObj().HIDE_DELIVERY_ADDRESS.get()) {
            mDeliveryEditContainer.setVisibility(View.GONE);
            mDeliverySpinner.setVisibility(View.GONE);
        } else if (Preferences.getObj().B_USE_CHILD_OUTLETS_AS_DELIVERY_ADDRESS.get()) {
            mDeliveryEditContainer.setVisibility(View.GONE);
            mDeliverySpinner.setVisibility(View.VISIBLE);
        }

        mAgreementSeries = (TextInputLayout) view.findViewById(R.id.frg_document_preference_agreement_series);
        mAgreementSeries.setEnabled(isEditDocumentEnabled);
        mAgreementSeries.getEditText().setEnabled(isEditDocumentEnabled);

        mAgreementNumber = (TextInputLayout) view.findViewById(R.id.frg_document_preference_agreement_number);
        mAgreementNumber.setEnabled(isEditDocumentEnabled);
        mAgreementNumber.getEditText().setEnabled(isEditDocumentEnabled);

        mCustomerChoice = (EditText) view.findViewById(R.id.frg_document_preference_customer);

        // Opens the responsible-person chooser for this outlet, starting from the current person.
        // Its result comes back through setCallBack.
        mCustomerChoice.setOnClickListener((v) -> {
            CustomersChoiceDialogFragment dialogFragment = CustomersChoiceDialogFragment.getInstance(mOutletId, mOrder.getResponsiblePerson());
            dialogFragment.setCallBack(this);
            dialogFragment.show(getFragmentManager(), EXTRAS_CUSTOMERS_CHOICE_DIALOG_FRAGMENT);
        });


        mCustomerChoice.setEnabled(isEditDocumentEnabled);

        mRecommendedOrderContainer = (RelativeLayout) view.findViewById(R.id.frg_document_preference_recommended_order_container);
        mRecommendedOrder = (CheckedTextView) view.findViewById(R.id.frg_document_preference_recommended_order_check_box);

        // Hiding the recommended-order row does not change the stored recommendation flag.
        if (UserPrefs.getObj().HIDE_RECOMMENDED_ORDER.get()) {
            mRecommendedOrderContainer.setVisibility(View.GONE);
        }
        mRecommendedOrder.setEnabled(isEditDocumentEnabled);

        mPostPayContainer = (RelativeLayout) view.findViewById(R.id.frg_document_preference_payment_fact_container);
        mPostPay = (CheckedTextView) view.findViewById(R.id.frg_document_preference_payment_fact_check_box);
        mPostPay.setEnabled(isEditDocumentEnabled);

        if (UserPrefs.getObj().HIDE_POSTPAY_DELIVERY.get()) {
            mPostPayContainer.setVisibility(View.GONE);
        }

        mDateExecuteToButton = (EditText) view.findViewById(R.id.frg_document_preference_execute_to);
        mDateExecuteToButton.setOnClickListener(this);
        mDateExecuteToButton.setEnabled(isEditDocumentEnabled);

        mSpinnerDeliveryDate = (StyledSpinner) view.findViewById(R.id.frg_document_preference_delivery_date);

        View paymentDateContainter = view.findViewById(R.id.frg_document_preference_payment_date_container);
        // The expected payment date row is visible only when the user setting asks for it.
        // initData still writes a default date into the order.
        paymentDateContainter.setVisibility(UserPrefs.getObj().SHOW_EXPECTED_PAYMENT_DATE.get() ? View.VISIBLE : View.GONE);

        mPaymentDateButton = (EditText) view.findViewById(R.id.frg_document_preference_payment_date);
        mPaymentDateButton.setOnClickListener(this);
        mPaymentDateButton.setEnabled(isEditDocumentEnabled);

        mAgreementDateButton = (EditText) view.findViewById(R.id.frg_document_preference_agreement_date);
        mAgreementDateButton.setOnClickListener(this);
        mAgreementDateButton.setEnabled(isEditDocumentEnabled);
        // The agreement date stays disabled here whatever the edit state. initData enables it only
        // when the order has a proxy date, and validateSeriesAndNumber enables it when both series
        // and number are filled. enableViews sets it from the edit state on each refresh.
        mAgreementDateButton.setEnabled(false);

        mPostPay.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_document_payment_fact,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));

        View nextVisitContainter = view.findViewById(R.id.frg_document_preference_next_visit_container);
        // The next-visit row appears only in the same mode flag read in onCreate.
        nextVisitContainter.setVisibility(Preferences.getObj().B_MARS_MODE.get() ? View.VISIBLE : View.GONE);

        mNextVisitDateButton = (EditText) view.findViewById(R.id.frg_document_preference_next_visit_date);
        mButtonTemplates = (Button) view.findViewById(R.id.template_button);

        mNextVisitDateButton.setOnClickListener(this);
        mButtonTemplates.setOnClickListener(this);

        mNextVisitDateButton.setEnabled(isEditDocumentEnabled);

        mFieldsContainer = (LinearLayoutTouchEventInterceptor) view.findViewById(R.id.custom_fields_container);

        // The templates button is shown only when at least one comment template exists.
        if (TemplatesFragment.getTemplates().size() > 0) {
            mButtonTemplates.setVisibility(View.VISIBLE);
        } else {
            mButtonTemplates.setVisibility(View.GONE);
        }

        mAddDocument = (ImageView) view.findViewById(R.id.addDocument);
        // Adding documents is possible only when canChangeDocument allows it, and the navigator
        // receives the same flag.
        mAddDocument.setVisibility(canChangeDocument() ? View.VISIBLE : View.GONE);
        mDocumentsNavigator.onCreateView(view, canChangeDocument());
        // Adding a document moves the current edit document to the next free one for this visit
        // and creates a new draft through setOrderNo(-2). mShowOperationType is cleared only after
        // setOrderNo has already refreshed the views, so it takes effect at the next
        // setOperationTypeData call.
        mAddDocument.setOnClickListener(v -> {
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(DbDocument.getNextDocumentEdit(mOlCardId));
            setOrderNo(-2L);
            mShowOperationType = false;

            FirebaseHelper.logSimpleEvent(getContext(), getClass().getSimpleName(), "add_order");
        });

        mSpinnerDeliveryType = (StyledSpinner) view.findViewById(R.id.frg_document_preference_deliveryType);

        mLinearLayoutNewPostContainer = (LinearLayout) view.findViewById(R.id.frg_document_preference_new_post_container);

        mNewPostN = (StyledSpinner) view.findViewById(R.id.frg_document_preference_newPost);

        mPhoneNumber = (EditText) view.findViewById(R.id.frg_document_preference_phone);
        // PartialRegexInputFilter accepts input that can still grow into a PHONE_PATTERN match.
        // The full match is checked on exit.
        mPhoneNumber.setFilters(new InputFilter[]{
                new PartialRegexInputFilter(PHONE_PATTERN)
        });
        mRecipient = (EditText) view.findViewById(R.id.frg_document_preference_recipient);

        // The view is attached and the spinner adapters are installed before initData, which
        // selects rows in them. The navigator gets the order number last.
        container.addView(view);
        initSpinners();
        initData();

        initCustomFields();

        mDocumentsNavigator.setOrderNo(mOrder.getOrderNo(), canChangeDocument(), true);
    }

    /**
     * Shows the new-post block only for the new-post delivery type, then refreshes its fields from
     * the delivery record.
     */
    public void updateNewPostContainer() {
        boolean show = (mOrder.getDeliveryType() == DeliveryTypes.NovaPoshta.getValue());
        mLinearLayoutNewPostContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show)
            updateNewPostViews();
    }

    private void updateNewPostViews() {
        updateNewPostAddress();
        // Null values in the record show as empty text. Setting this text while resumed triggers
        // the recipient watchers, which save only under the new-post type.
        mPhoneNumber.setText(mOutletOrdersNovaPoshta.mRecipientMobileNo == null
                ? "" : mOutletOrdersNovaPoshta.mRecipientMobileNo);
        mRecipient.setText(mOutletOrdersNovaPoshta.mRecipient != null ? mOutletOrdersNovaPoshta.mRecipient : "");
    }

    private void initNewPostDataVisibility() {
        mSpinnerDeliveryType.setVisibility(useDeliveryTypes() ? View.VISIBLE : View.GONE);
        updateNewPostContainer();
    }

    /**
     * When delivery types are in use, this loads this order's delivery record and opens the
     * address dialog on a click or on focus. The focus path waits 150 ms before opening the
     * dialog.
     */
    private void initDeliveryNewPostData() {
        if (useDeliveryTypes()) {
            getNovaPoshtaModel();
            mNewPostN.getEditText().setOnClickListener((v) -> selectNewPostAddress());
            mNewPostN.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus)
                    v.postDelayed(() -> selectNewPostAddress(), 150);
            });
        }
        initNewPostDataVisibility();
        // The order's delivery type is preselected. If it is missing from the list, row 0 is used
        // and its id is written into the order. In that fallback the tag is set only when the
        // selection really moves, because selecting the current row fires no callback that would
        // clear the tag.
        if (useDeliveryTypes() && mSpinnerDeliveryType.getCount() > 0) {
            mSpinnerDeliveryType.setVisibility(View.VISIBLE);
            final SimpleSpinnerAdapter dAdapter = (SimpleSpinnerAdapter) mSpinnerDeliveryType.getAdapter();

            int deliveryTypePosition = dAdapter.getItemPositionByID(mOrder.getDeliveryType());
            if (deliveryTypePosition >= 0) {
                mSpinnerDeliveryType.setTag(R.id.frg_document_preference_deliveryType, true);
                mSpinnerDeliveryType.setSelection(deliveryTypePosition);
            } else {
                if (mSpinnerDeliveryType.getSelectedItemPosition() != 0) {
                    mSpinnerDeliveryType.setTag(R.id.frg_document_preference_deliveryType, true);
                    mSpinnerDeliveryType.setSelection(0);
                }
                final SimpleSpinnerAdapter.SimpleSpinnerModel model = (SimpleSpinnerAdapter.SimpleSpinnerModel) mSpinnerDeliveryType.getAdapter().getItem(0);
                mOrder.setDeliveryType((int) model.getId());
            }
            // Delivery type stays locked for documents that cannot be edited.
            mSpinnerDeliveryType.setEnabled(isEditDocumentEnabled);
        } else {
            mSpinnerDeliveryType.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up this order's delivery record first. Failing that, it takes the outlet's last used
     * parameters and saves them at once. Failing that too, it starts a blank record that is saved
     * on the first edit. The views are refreshed in every case.
     */
    private void getNovaPoshtaModel() {
        mOutletOrdersNovaPoshta = NewPostGeographyDao.get().getOutletOrdersNovaPoshta(mOrder.getOrderNo());
        if (mOutletOrdersNovaPoshta == null) {
            mOutletOrdersNovaPoshta = NewPostGeographyDao.get().getLastOrderParamsToOutlet(mOrder.getOrderNo(), mOutletId);
            if (mOutletOrdersNovaPoshta != null)
                DbNewPost.saveOutletOrdersNovaPoshta(mOutletOrdersNovaPoshta);
        }
        if (mOutletOrdersNovaPoshta == null)
            createNovaPoshtaModel();
        updateNewPostViews();
    }

    /**
     * Blank record bound to the current order number. Nothing is stored until a watcher or the
     * address dialog saves it.
     */
    private void createNovaPoshtaModel() {
        mOutletOrdersNovaPoshta = new OutletOrdersNovaPoshtaEntity();
        mOutletOrdersNovaPoshta.mOrderNo = mOrder.getOrderNo();
    }

    /**
     * Handles a user pick of delivery type. Leaving the new-post type deletes this order's stored
     * delivery data and starts a blank record; entering it loads or copies one. The order's type
     * changes only afterwards, so the setText calls inside getNovaPoshtaModel run under the old
     * type, and the recipient watchers do not save.
     */
    private void changeDeliveryType(final int positionNew) {
        final SimpleSpinnerAdapter.SimpleSpinnerModel model = (SimpleSpinnerAdapter.SimpleSpinnerModel) mSpinnerDeliveryType.getAdapter().getItem(positionNew);
        int typeNew = (int) model.getId();
        int typeOld = mOrder.getDeliveryType();

        mSpinnerDeliveryType.setSelection(positionNew);
        if (typeOld != typeNew) {
            if (typeOld == DeliveryTypes.NovaPoshta.getValue()) {
                DbNewPost.deleteDeliveryData(mOrder.getOrderNo());
                createNovaPoshtaModel();
            } else if (typeNew == DeliveryTypes.NovaPoshta.getValue()) {
                getNovaPoshtaModel();
            }
            mOrder.setDeliveryType(typeNew);
            updateNewPostContainer();
        }
    }

    // //////////////////
    // New Post region //
    // ///////////////

    private static Boolean useDeliveryTypes() {
        // Whether the delivery type row and new-post data are used at all; every delivery-type
        // step checks this setting.
        return Preferences.getObj().B_CHOICE_DELIVERY_TYPE.get();
    }

    /**
     * Reuses a dialog already held by the activity's FragmentManager and shows it only if it is
     * not yet added. This keeps a click and the delayed focus handler from opening two copies.
     */
    private void selectNewPostAddress() {
        Fragment fragment = requireActivity().getSupportFragmentManager().findFragmentByTag(NewPostDialogFragment.class.getName());
        if (fragment == null) {
            fragment = new NewPostDialogFragment();
        }
        if (!fragment.isAdded()) {
            ((NewPostDialogFragment) fragment).setSelectionListener(this);
            ((NewPostDialogFragment) fragment).show(requireActivity().getSupportFragmentManager(), NewPostDialogFragment.class.getName());
        }
    }

    @Override
    public void onAddressSelected(NewPostGeographyValueModel model) {
        mOutletOrdersNovaPoshta = DbNewPost.getCityRegionForSelection(model, mOutletOrdersNovaPoshta);
        Log.d(TAG, "onAddressSelected: mOutletOrdersNovaPoshta = " + mOutletOrdersNovaPoshta);
        DbNewPost.saveOutletOrdersNovaPoshta(mOutletOrdersNovaPoshta);
        updateNewPostAddress();
    }

    /**
     * Shows "region, city, department": region A, city B and department C give "A, B, C". An empty
     * region name blanks the field.
     */
    private void updateNewPostAddress() {
        if (!TextUtils.isEmpty(mOutletOrdersNovaPoshta.mRegionName)) {
            mNewPostN.setText(getNewPostText());
        } else {
            mNewPostN.setText("");
        }
    }

    private String getNewPostText() {
        return mOutletOrdersNovaPoshta.mRegionName + ", " + mOutletOrdersNovaPoshta.mCityName
                + ", " + mOutletOrdersNovaPoshta.mDepartmentName;
    }

    // /////////////////////////// //
    // End New Post region       //
    // ///////////////////////////

    private boolean canChangeDocument() {
        // Documents can be added and switched only when no edit activity is set and pricing is
        // off; getFragmentNameId uses the opposite condition.
        return TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get()) && !Preferences.getObj().B_PRICING_ENABLED.get();
    }

    /**
     * Loads another document, or a new draft for -2. It then re-checks whether that document has
     * products and refills every view.
     */
    @Override
    public void setOrderNo(long orderNo) {
        mOrder = getOrderInstance(orderNo);
        mHasOrders = DbOrdering.hasOrders(mOrder.getOrderNo());
        refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows again a warning kept from the template check or restored from saved state, with
        // the cancel-order button if it was offered before.
        if (!TextUtils.isEmpty(mWarningMessage)) {
            showWarningDialog(mWarningMessage, mAllowCancelOrder);
        }
    }

    @Override
    protected void onCreateToolbarMenu(final Menu menu, final MenuInflater inflater) {
        mCopyMenuItem = menu.add(Menu.NONE, R.id.document_pref_menu_action_bar_copy, Menu.NONE, R.string.label_copy)
                .setIcon(R.drawable._ic_ab_copy);
        // Copy is offered only when it is allowed, the document has no products yet and it is not
        // a return. updateVisitCopyAccess applies this again after a document type change.
        mCopyMenuItem.setVisible(mAllowCopyVisit && !mHasOrders && !mOrder.getIsReturn());
        MenuItemCompat.setShowAsAction(mCopyMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        final MenuItem doneMenuItem = menu.add(Menu.NONE, R.id.document_pref_menu_action_bar_done, Menu.NONE, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(doneMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the templates screen started from onClick with the same request code. A
        // non-empty comment replaces both the field and the order's comment.
        if (requestCode == 666 && resultCode == android.app.Activity.RESULT_OK) {
            String stringComment = data.getStringExtra("template_comments_send_result");
            if (stringComment != null && !stringComment.isEmpty()) {
                mComment.setText(stringComment);
                mOrder.setComments(mComment.getText().toString());
            }
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.document_pref_menu_action_bar_copy: {
                // The copy dialog reports back through onCopyDocumentClick, with this fragment as
                // its target.
                final CopyVisitDetailsDialog frgOrderFilter = CopyVisitDetailsDialog.getInstance(mOutletId, mOrder.getOrderNo(),
                        mDistributionEnable);
                frgOrderFilter.setTargetFragment(DocumentPrefFragment.this, 0);
                frgOrderFilter.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_COPY);
                return true;
            }

            case R.id.document_pref_menu_action_bar_done: {
                // Done leaves only when validation passes, and a failure shows the warning without
                // the cancel-order button. On success, each custom field is saved, the result is
                // OK and the activity finishes.
                if (allowExit(true, false)) {
                    for (final ViewProvider viewProvider : mViewProviders) {
                        viewProvider.save();
                    }
                    setResultActivity(true);
                    getActivity().finish();
                    Logger.log(Event.OrderDocParams, Activity.Save);
                }
                return true;
            }
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(getClass().getSimpleName(), "SHOW");
        // Watchers are attached only while resumed, so text set while the fragment is not resumed
        // does not flow into the order or the delivery record.
        registerWatchers();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterWatchers();
    }

    /**
     * Stores identifiers and flags, not the order itself; onCreate reloads the order by
     * EXTRAS_ORDER_NO. Custom field values are added through saveCustomFieldsValue before the base
     * class saves its own state.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putInt(EXTRAS_CURRENT_VISIT_STATE, mVisitMode);
        outState.putLong(EXTRAS_OL_CARD_ID, mOlCardId);
        outState.putLong(EXTRAS_OUTLET_ID, mOutletId);
        if (mBaseOrderNo != null)
            outState.putLong(EXTRAS_BASE_ORDER_NO, mBaseOrderNo);
        outState.putInt(EXTRAS_CUST_ID, mCustomerId);
        outState.putBoolean(EXTRAS_IS_READ_ONLY_MODE, mReadOnlyMode);
        outState.putLong(EXTRAS_ORDER_NO, mOrder.getOrderNo());
        outState.putString(EXTRAS_WARNING_MSG, mWarningMessage);
        outState.putBoolean(EXTRAS_DISTRIBUTION_ENABLE, mDistributionEnable);
        outState.putBoolean(EXTRAS_IS_DRAFT, mIsDraft);
        outState.putBoolean(EXTRAS_WARNING_FLAG, mWarningFlag);
        outState.putBoolean(EXTRAS_ALLOW_CANCEL_ORDER, mAllowCancelOrder);
        outState.putInt(EXTRAS_CURRENT_DATE_DATA, mCurrentDateData);
        outState.putBoolean(EXTRAS_SHOW_OPERATION_TYPE, mShowOperationType);
        saveCustomFieldsValue(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(final View v) {
        // Spinner rows use their click to explain an empty list. Date fields record which date
        // they edit in mCurrentDateData before opening the picker, because onDateSet relies on it.
        switch (v.getId()) {
            case R.id.frg_document_preference_document:
                if (mSpinnerDocuments.getCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                }
                break;
            case R.id.frg_document_preference_warehouse:
                if (mSpinnerWarehouse.getCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                }
                break;
            case R.id.frg_document_preference_recommended_order_check_box:

                // The checkbox is toggled by hand. Turning it on asks first when a recommended
                // distribution mode is configured (anything but -1), it differs from the current
                // mode, and distribution was already entered. In that case the flag is set only if
                // the user continues in showWarningDialogDistribution.
                final boolean isChecked = !mRecommendedOrder.isChecked();
                mRecommendedOrder.setChecked(isChecked);

                if (isChecked) {
                    final int recommendedDistributionMode = Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get();
                    final int currentDistributionMode = DbDistribution.getCurrentDistributionMode().getId();

                    if (recommendedDistributionMode != -1
                            && currentDistributionMode != recommendedDistributionMode
                            && DbDistribution.hasDistributionEntered()) {
                        showWarningDialogDistribution();
                        return;
                    }
                }

                Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(isChecked);
                break;
            case R.id.frg_document_preference_payment_fact_check_box:
                boolean checked = !mPostPay.isChecked();
                mPostPay.setChecked(checked);
                // Post pay is stored for this order immediately, not on Done.
                DbDocumentPref.setPostPay(mOrder.getOrderNo(), checked);
                break;
            case R.id.frg_document_preference_agreement:
                if (mSpinnerAgreements.getCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                }
                break;
            case R.id.frg_document_preference_execute_to:
                mCurrentDateData = R.id.frg_document_preference_execute_to;
                showDatePickerDialog(mDateExecuteTo);
                break;
            case R.id.frg_document_preference_payment_date:
                mCurrentDateData = R.id.frg_document_preference_payment_date;
                // The picker opens on today when no payment date exists yet.
                if (mPaymentDate == null) {
                    mPaymentDate = Calendar.getInstance();
                }
                showDatePickerDialog(mPaymentDate);
                break;
            case R.id.frg_document_preference_agreement_date:
                mCurrentDateData = R.id.frg_document_preference_agreement_date;
                if (mAgreementDate == null) {
                    mAgreementDate = Calendar.getInstance();
                }
                showDatePickerDialog(mAgreementDate);
                break;
            case R.id.frg_document_preference_next_visit_date:
                mCurrentDateData = R.id.frg_document_preference_next_visit_date;
                // mNextVisitDate is set by initData, which runs during onCreateView.
                showDatePickerDialog(mNextVisitDate);
                break;
            case R.id.frg_document_preference_pay_form:
                if (mSpinnerPayForm.getCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                }
                break;
            case R.id.frg_document_preference_operation:
                if (mSpinnerOperation.getCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                }
                break;
            case R.id.frg_document_preference_delivery_date:
                if (mSpinnerDeliveryDate.getCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                }
                break;
            case R.id.template_button:
                Intent intent = new Intent(getActivity(), TemplateAndCommentViewPagerActivity.class);
                intent.putExtra("template_comments_type_activity", 1);
                // The templates screen answers in onActivityResult under this request code.
                startActivityForResult(intent, 666);
                break;
        }
    }

    /**
     * Applies a picked date to the field recorded in mCurrentDateData. Payment, next visit and
     * execution dates earlier than today are refused with a warning and replaced by today. For
     * example, picking the 8th on the 10th stores the 10th at midnight. The agreement date accepts
     * any day.
     */
    public void onDateSet(Long selection) {
        Calendar currentCalendar = Calendar.getInstance();
        // Today at local midnight, the lower limit for every field except the agreement date.
        currentCalendar.set(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // The picker's selection is universal midnight of the picked day, so it is read in UTC.
        // Only its year, month and day are kept below.
        Calendar newCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        newCalendar.setTimeInMillis(selection);

        Calendar selectedDate = Calendar.getInstance();
        // The picked day at local midnight, so it can be compared with currentCalendar.
        selectedDate.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        TextView dateTextView = null;
        Calendar dateCalendar = null;

        switch (mCurrentDateData) {
            case R.id.frg_document_preference_agreement_date:
                mAgreementDate.setTime(selectedDate.getTime());
                // The agreement date also goes into the order as its proxy date.
                mOrder.setProxyDate(mAgreementDate.getTime());
                dateTextView = mAgreementDateButton;
                dateCalendar = mAgreementDate;
                break;
            case R.id.frg_document_preference_payment_date:
                if (selectedDate.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
                    mPaymentDate.setTime(selectedDate.getTime());
                    mOrder.setOrderExpectedPaymentDate(mPaymentDate.getTime());
                } else {
                    mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_perf_date);
                    showWarningDialog(mWarningMessage, false);
                    mPaymentDate.setTime(currentCalendar.getTime());
                    mOrder.setOrderExpectedPaymentDate(mPaymentDate.getTime());
                }
                dateTextView = mPaymentDateButton;
                dateCalendar = mPaymentDate;
                break;
            case R.id.frg_document_preference_next_visit_date:
                if (selectedDate.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
                    mNextVisitDate.setTime(selectedDate.getTime());
                } else {
                    mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_perf_date);
                    showWarningDialog(mWarningMessage, false);
                    mNextVisitDate.setTime(currentCalendar.getTime());
                }
                // The next visit date is written into the order whether the picked day was
                // accepted or replaced by today.
                mOrder.setNextVisitDate(mNextVisitDate.getTime());
                dateTextView = mNextVisitDateButton;
                dateCalendar = mNextVisitDate;
                break;
            case R.id.frg_document_preference_execute_to:
                if (selectedDate.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
                    if (mUseCalendarDeliveryDates) {
                        // Day 1 is Calendar.SUNDAY. In calendar delivery mode a Sunday is refused,
                        // and the previous execution date, or today when none exists, is kept.
                        if (selectedDate.get(Calendar.DAY_OF_WEEK) == 1) {
                            mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_sunday_isnt_avalible);
                            showWarningDialog(mWarningMessage, false);
                            mDateExecuteTo.setTime(mOrder.getOrderExecutionDate() == null
                                    ? currentCalendar.getTime()
                                    : mOrder.getOrderExecutionDate());
                        } else {
                            mDateExecuteTo.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

                            mOrder.setOrderExecutionDate(mDateExecuteTo.getTime());
                            // The picked day is matched to a delivery date row by its Julian day
                            // formatted with one decimal, so 2460310.5 becomes "2460310.5". When
                            // no row matches, or the match is row 0, row 0 is selected.
                            int position = ((SimpleSpinnerAdapter) mSpinnerDeliveryDate.getAdapter())
                                    .getItemPositionByID(String.format("%.1f", JulianDay.dateToJulianDay(mOrder.getOrderExecutionDate())));
                            mSpinnerDeliveryDate.setSelection(position > 0 ? position : 0);
                        }
                    } else {
                        mDateExecuteTo.set(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                        mOrder.setOrderExecutionDate(mDateExecuteTo.getTime());
                    }
                } else {
                    mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_perf_date);
                    showWarningDialog(mWarningMessage, false);
                    // A past day sets both the shown date and the order's execution date to today
                    // at midnight.
                    mDateExecuteTo.setTime(currentCalendar.getTime());
                    mOrder.setOrderExecutionDate(currentCalendar.getTime());
                }
                dateTextView = mDateExecuteToButton;
                dateCalendar = mDateExecuteTo;

                // In calendar mode the spinner's own text also shows the chosen day.
                if (mUseCalendarDeliveryDates) {
                    setDate(mSpinnerDeliveryDate.getEditText(), dateCalendar.getTimeInMillis());
                }
                break;
        }

        // Only a recognised field gets its text updated; while mCurrentDateData is still -1,
        // nothing changes.
        if (dateTextView != null && dateCalendar != null) {
            setDate(dateTextView, dateCalendar.getTimeInMillis());
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        switch (parent.getId()) {
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * Applies a chosen outlet legal face. An id of "-1" leaves the order's legal face and the
     * document type list unchanged. Any other id is stored in the order, and the document types
     * are reloaded for it. The allow-shipment text follows CanSale. updateLegalFace then reloads
     * pay forms and keeps the current pay form only when keepDate is true. A null model skips
     * straight to updateLegalFace.
     */
    private void changeOutletLegalFace(OutletLegalFaceModel outletLegalFaceModel, boolean keepDate) {
        if (outletLegalFaceModel != null) {
            if (!outletLegalFaceModel.mId.equals("-1")) {
                mOrder.setLegalFace(outletLegalFaceModel.mId);
                mCODocumentAdapter.setItems(new DbDocumentPref.DbOrderTypesListCmd(mOlCardId, mOutletId, outletLegalFaceModel.mId, mBaseOrderNo).getItems());
            }
            setAllowShipment(outletLegalFaceModel.mCanSale);
        }
        updateLegalFace(keepDate);
    }

    /**
     * Result of the responsible-person chooser. Null clears both the order's value and the field,
     * which validateViewData then rejects.
     */
    @Override
    public void setCallBack(String responsiblePerson) {
        if (responsiblePerson == null) {
            mOrder.setResponsiblePerson("");
            mCustomerChoice.setText("");
        } else {
            mOrder.setResponsiblePerson(responsiblePerson);
            mCustomerChoice.setText(responsiblePerson);
        }
    }

    /**
     * Returns the screen title only while documents cannot be switched (pricing on or an edit
     * activity set); otherwise returns null.
     */
    @Override
    public Integer getFragmentNameId() {
        if (Preferences.getObj().B_PRICING_ENABLED.get() || !TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get())) {
            return R.string.label_document_parameters;
        }
        return null;
    }

    /**
     * Sets the comment text; while the fragment is resumed, the comment watcher copies it into the
     * order.
     */
    public void setCommentValue(String comment) {
        mComment.setText(comment);
    }

    /**
     * Legal faces are set up first, because initSpinnerDocument chooses its list source from the
     * outlet legal face count.
     */
    private void initSpinners() {
        initSpinnerDistributorLegalFace();
        initSpinnerOutletLegalFace();
        initSpinnerDocument();
        initSpinnerAgreement();
        initInvestmentSpinner();
        initSpinnerWarehouse();
        initSpinnerPayForm();
        initSpinnerUnits();
        initSpinnerOperation();
        initSpinnerDelivery();
        initSpinnerDeliveryDate();
        initSpinnerDeliveryType();
    }

    /**
     * Each spinner carries a boolean tag under its own id. Code that calls setSelection sets the
     * tag to true first, and the listener then only resets it. As a result only user picks reach
     * the change handler.
     */
    private void initSpinnerDeliveryType() {
        if (useDeliveryTypes()) {
            List deliveryTypeList;
            deliveryTypeList = DbNewPost.getDeliveryTypeList();
            final SimpleSpinnerAdapter dAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), deliveryTypeList);
            mSpinnerDeliveryType.setAdapter(dAdapter);
            mSpinnerDeliveryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                    if ((boolean) parent.getTag(R.id.frg_document_preference_deliveryType)) {
                        parent.setTag(R.id.frg_document_preference_deliveryType, false);
                    } else {
                        changeDeliveryType(position);
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });

            mSpinnerDeliveryType.setTag(R.id.frg_document_preference_deliveryType, false);
            mSpinnerDeliveryType.setEnabled(isEditDocumentEnabled);
        }
    }

    /**
     * Distributor legal faces for this customer; a user pick writes the row's id into the order.
     */
    private void initSpinnerDistributorLegalFace() {
        List<DistributorLegalFaceModel> distributorLegalFaceList = DbDocumentPref.getDistributorLegalFacesList(mCustomerId);
        final SimpleSpinnerAdapter dAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), distributorLegalFaceList);
        mDistributorLegalFace.setTag(R.id.frg_document_preference_distributor_legal_face, false);
        mDistributorLegalFace.setAdapter(dAdapter);
        mDistributorLegalFace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if ((boolean) parent.getTag(R.id.frg_document_preference_distributor_legal_face)) {
                    parent.setTag(R.id.frg_document_preference_distributor_legal_face, false);
                } else {
                    mDistributorLegalFace.setSelection(position);
                    final DistributorLegalFaceModel selectedDistributorLegalFaceModel = (DistributorLegalFaceModel) mDistributorLegalFace.getSelectedItem();
                    mOrder.setDistributorLegalFace(selectedDistributorLegalFaceModel.mId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        mDeliverySpinner.setOnClickListener(this);
        mDistributorLegalFace.setEnabled(isEditDocumentEnabled && noBaseOrderLock());
    }

    /**
     * Built only when legal faces are shown.
     */
    private void initSpinnerOutletLegalFace() {
        if (isLegalFaceEnabled()) {
            List<OutletLegalFaceModel> outletLegalFaceList = DbDocumentPref.getOutletLegalFacesList(mOutletId, mCustomerId);
            // Lists of one or two entries lose their first entry, so two become one and one
            // becomes empty. Lists of three or more are kept whole.
            if (!outletLegalFaceList.isEmpty() && outletLegalFaceList.size() <= 2) {
                outletLegalFaceList.remove(0);
            }
            final SimpleSpinnerAdapter dAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), outletLegalFaceList);
            mOutletLegalFace.setTag(R.id.frg_document_preference_outlet_legal_face, false);
            mOutletLegalFace.setAdapter(dAdapter);
            mOutletLegalFace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if ((boolean) parent.getTag(R.id.frg_document_preference_outlet_legal_face)) {
                        parent.setTag(R.id.frg_document_preference_outlet_legal_face, false);
                    } else {
                        mOutletLegalFace.setSelection(position);
                        OutletLegalFaceModel model = (OutletLegalFaceModel) mOutletLegalFace.getSelectedItem();

                        changeOutletLegalFace(model, false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            mOutletLegalFace.setOnClickListener(this);
            mOutletLegalFace.setEnabled(isEditDocumentEnabled && noBaseOrderLock());
        }
    }

    /**
     * The document type list comes from the legal-face query when an outlet legal face exists, and
     * from the general query otherwise. Both queries take the base order number.
     */
    private void initSpinnerDocument() {
        List list;
        if (isLegalFaceEnabled() && mOutletLegalFace.getCount() > 0) {
            list = DbDocumentPref.createMarsOrderTypesList(mOlCardId, mOutletId, mOrder.getLegalFace(), mBaseOrderNo);
        } else {
            list = DbDocumentPref.getOrderTypesList(mOlCardId, mOutletId, mBaseOrderNo);
        }
        final SimpleSpinnerAdapter dAdapter = new SimpleSpinnerAdapter<>(getToolbarActivity(), list);
        mCODocumentAdapter = dAdapter;
        mSpinnerDocuments.setAdapter(dAdapter);
        mSpinnerDocuments.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if ((boolean) parent.getTag(R.id.frg_document_preference_document)) {
                    parent.setTag(R.id.frg_document_preference_document, false);
                } else {
                    changeDocument(position, false);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        mSpinnerDocuments.setTag(R.id.frg_document_preference_document, false);
        // The spinner's children are enabled only when the document is editable and has no
        // products. The spinner itself follows editability alone, so its click can still report an
        // empty list.
        mSpinnerDocuments.setChildEnabled(isEditDocumentEnabled && !mHasOrders);
        mSpinnerDocuments.setOnClickListener(this);
        mSpinnerDocuments.setEnabled(isEditDocumentEnabled);
    }

    /**
     * Mode 0 clears the order's agreement and leaves the spinner unfilled. Any other mode loads
     * the outlet's agreements and preselects the order's agreement.
     */
    private void initSpinnerAgreement() {
        if (mAgreementAvailabilityMode == AGREEMENT_SELECTION_DISABLED) {
            mOrder.setAgreementId(null);
        } else {
            List<SimpleSpinnerAdapter.SimpleSpinnerModelStr> list = DbDocumentPref.createAgreementsList(mOutletId);
            final SimpleSpinnerAdapter dAdapter = new SimpleSpinnerAdapter<>(getToolbarActivity(), list);
            mSpinnerAgreements.setAdapter(dAdapter);
            mSpinnerAgreements.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if ((boolean) parent.getTag(R.id.frg_document_preference_agreement)) {
                        parent.setTag(R.id.frg_document_preference_agreement, false);
                    } else {
                        changeAgreements(position);
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });

            // With an empty list nothing can be selected, so mode 2 fails validation until
            // agreements exist.
            mSpinnerAgreements.setEnabled(!list.isEmpty());
            mSpinnerAgreements.setTag(R.id.frg_document_preference_agreement, false);
            mSpinnerAgreements.setOnClickListener(this);

            mSpinnerAgreements.setVisibility(View.VISIBLE);
            if (mOrder.getAgreementId() != null) {
                mSpinnerAgreements.setSelection(dAdapter.getItemPositionByID(mOrder.getAgreementId()));
            }
        }
    }

    private void changeAgreements(int position) {
        mSpinnerAgreements.setSelection(position);
        String agreementId = ((SimpleSpinnerAdapter.SimpleSpinnerModelStr)
                mSpinnerAgreements.getAdapter().getItem(position)).mId;
        // A row with an empty id stands for no agreement and is stored as null.
        agreementId = !agreementId.isEmpty() ? agreementId : null;
        mOrder.setAgreementId(agreementId);
    }

    /**
     * Applies a document type choice and everything that depends on it: delivery date mode,
     * execution date, return flag, warehouse list, legal face and pay forms, recommendation and
     * the copy action. With keepDate true, the execution date is kept, the order's warehouse is
     * cleared and the pay form is kept. initData's fallback uses it this way.
     */
    private void changeDocument(final int position, boolean keepDate) {
        final long orderType = ((SimpleSpinnerAdapter.SimpleSpinnerModelLong) mSpinnerDocuments.getAdapter().getItem(position)).mId;
        // Reselecting the current type does nothing. Because getOrderInstance resets mOrderType to
        // 0, the first call after loading an order always proceeds unless the row's id is 0.
        if (mOrderType == orderType) {
            return;
        }
        mSpinnerDocuments.setSelection(position);
        final boolean isReturnOrder = DbOrderTypes.isReturn((int) orderType);
        final boolean hasOnlyReturnDocuments = DbDistribution.hasOnlyReturnDocuments();

        mOrderType = (int) orderType;
        // The flag tested here is still the one for the previous document type;
        // updateDeliveryDates recomputes it just below.
        if (mUseCalendarDeliveryDates && !keepDate) {
            mOrder.setOrderExecutionDate(null);
        }

        updateDeliveryDates();
        initDateTo();

        // Cleared so that the direct warehouseItemSelected call below runs changeWarehouse instead
        // of only resetting the tag.
        mSpinnerWarehouse.setTag(R.id.frg_document_preference_warehouse, false);

        // The return flag is kept both in the global preference and in the order.
        Preferences.getObj().B_IS_ORDER_RETURN.set(isReturnOrder);
        mOrder.setIsReturn(isReturnOrder);
        if (mWarehouseListCmd != null) {
            mWarehouseListCmd.update(mOrderType, mOutletId);
            mWarehouseAdapter.setItems(mWarehouseListCmd.getItems());
        }
        // An empty warehouse list, or keepDate, leaves the order without a warehouse, which
        // validateViewData rejects. Otherwise an invalid selection falls back to row 0 and the
        // warehouse is applied. changeWarehouse ignores a repeat of the same id, so a later
        // listener call for the same row changes nothing.
        boolean isEmptyAdapter = mSpinnerWarehouse.getAdapter().getCount() == 0;

        if (keepDate || isEmptyAdapter) {
            mOrder.setWarehouseId("");
        } else {
            int warehousePosition = mSpinnerWarehouse.getSelectedItemPosition();
            if (warehousePosition == -1 || (mSpinnerWarehouse.getAdapter().getItem(warehousePosition) == null)) {
                mSpinnerWarehouse.setSelection(0);
            }
            warehouseItemSelected(mSpinnerWarehouse, mSpinnerWarehouse.getSelectedItemPosition());

        }
        mSpinnerWarehouse.setClickable(!isEmptyAdapter);

        // Applies the current outlet legal face again so pay forms are reloaded for the new type.
        // The cast yields null when no legal face is selected.
        changeOutletLegalFace((OutletLegalFaceModel) mOutletLegalFace.getSelectedItem(), keepDate);

        // Recommendation stays on only if the visit has no return order.
        boolean isEnabledOrderRecommendation = !DbDocument.hasReturnOrder(mOlCardId) && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get();
        mRecommendedOrder.setChecked(isEnabledOrderRecommendation);
        Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(isEnabledOrderRecommendation);
        updateRecommended();

        // A return document in a visit that has only return documents gets no discount.
        if (isReturnOrder && hasOnlyReturnDocuments)
            mOrder.setDiscount(0);
        else if (Preferences.getObj().B_NEED_RECOMMEND_ORDER.get()) {

        }
        updateVisitCopyAccess();

        // Investment visibility depends on the new type. The children are enabled only when the
        // document list has entries.
        if (mSpinnerDocuments.getCount() > 0) {
            updateInvestmentSpinner();
            mSpinnerDocuments.setChildEnabled(true);
        } else {
            mSpinnerDocuments.setChildEnabled(false);
        }
    }

    /**
     * Recomputes calendar mode for the current type and rebuilds the delivery date spinner to
     * match.
     */
    private void updateDeliveryDates() {
        useCalendarDeliveryDates();
        initSpinnerDeliveryDate();
    }

    /**
     * Investment is used only under the mode flag read in onCreate. Otherwise the spinner stays
     * hidden, and updateInvestmentSpinner returns at once.
     */
    private void initInvestmentSpinner() {
        if (!mIsMars) {
            mInvestmentSpinner.setVisibility(View.GONE);
            return;
        }

        List<SimpleSpinnerAdapter.SimpleSpinnerModelStr> list = DbOrderInvestment.createInvestmentList();
        final SimpleSpinnerAdapter dAdapter = new SimpleSpinnerAdapter<>(getToolbarActivity(), list);
        mInvestmentSpinner.setAdapter(dAdapter);
        mInvestmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if ((boolean) parent.getTag(R.id.frg_document_preference_investment)) {
                    parent.setTag(R.id.frg_document_preference_investment, false);
                } else {
                    changeInvestment(position);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        mInvestmentSpinner.setTag(R.id.frg_document_preference_investment, false);
        // Investment is locked once the order has products.
        mInvestmentSpinner.setEnabled(isEditDocumentEnabled && !mHasOrders);
    }

    /**
     * AdapterView.INVALID_POSITION (-1) clears the order's investment; updateInvestmentSpinner
     * passes it for non-bonus types.
     */
    private void changeInvestment(int position) {
        if (position == AdapterView.INVALID_POSITION) {
            mOrder.setInvestmentId(null);
        } else {
            mInvestmentSpinner.setSelection(position);
            String id = ((SimpleSpinnerAdapter.SimpleSpinnerModelStr) mInvestmentSpinner.getItemAtPosition(position)).mId;
            mOrder.setInvestmentId(id);
        }
    }

    /**
     * Shown only for bonus document types. The saved investment is preselected, or row 0 when none
     * is stored, and the listener writes it. Any other type hides the spinner and clears the
     * investment.
     */
    private void updateInvestmentSpinner() {
        if (!mIsMars) return;

        long orderTypeId = ((SimpleSpinnerAdapter.SimpleSpinnerModelLong) mSpinnerDocuments.getSelectedItem()).mId;
        boolean isBonus = DbOrderTypes.isBonus((int) orderTypeId);
        mInvestmentSpinner.setVisibility(isBonus ? View.VISIBLE : View.GONE);

        if (isBonus) {
            String investmentId = mOrder.getInvestmentId();
            int position = TextUtils.isEmpty(investmentId)
                    ? 0 : ((SimpleSpinnerAdapter) mInvestmentSpinner.getAdapter()).getItemPositionByID(investmentId);
            mInvestmentSpinner.setSelection(position);
        } else {
            changeInvestment(-1);
        }
    }

    /**
     * Shared by the listener and changeDocument. A true tag marks a programmatic selection and is
     * only reset.
     */
    private void warehouseItemSelected(View v, int position) {
        if ((boolean) v.getTag(R.id.frg_document_preference_warehouse)) {
            v.setTag(R.id.frg_document_preference_warehouse, false);
        } else {
            changeWarehouse(position);
        }

    }

    private void initSpinnerWarehouse() {
        if (mWarehouseListCmd == null) {
            // The first build uses order type -1. changeDocument and initData later reload it for
            // the real type with update().
            mWarehouseListCmd = DbDocumentPref.createWarehouseList(-1, mOutletId);
            final SimpleSpinnerAdapter dAdapter = new SimpleSpinnerAdapter<>(getToolbarActivity(), mWarehouseListCmd.getItems());
            mWarehouseAdapter = dAdapter;
            mSpinnerWarehouse.setAdapter(dAdapter);
            mSpinnerWarehouse.setTag(R.id.frg_document_preference_warehouse, false);
            mSpinnerWarehouse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    warehouseItemSelected(parent, position);
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });
            mSpinnerWarehouse.setOnClickListener(this);
            // The warehouse is locked once the order has products or a base order is set.
            mSpinnerWarehouse.setEnabled(isEditDocumentEnabled && !mHasOrders && noBaseOrderLock());
        } else {
            mWarehouseAdapter.setItems(mWarehouseListCmd.getItems());
        }
    }

    /**
     * Only a different warehouse id is applied. Outside calendar mode, the execution date is
     * recomputed from the delivery delays and shown, and getExecutionDate also writes it into the
     * order.
     */
    private void changeWarehouse(int position) {
        String strId = ((SimpleSpinnerAdapter.SimpleSpinnerModelStr) mSpinnerWarehouse.getAdapter().getItem(position)).mId;

        if (!TextUtils.equals(strId, mOrder.getWarehouseId())) {
            mSpinnerWarehouse.setSelection(position);
            mOrder.setWarehouseId(strId);

            if (!mUseCalendarDeliveryDates) {
                mDateExecuteTo.setTimeInMillis(getExecutionDate().getTimeInMillis());
                setDate(mDateExecuteToButton, mDateExecuteTo.getTimeInMillis());
            }
        }
    }

    /**
     * Fills every view from mOrder and writes defaults back into the order where a value is
     * missing. The document type comes first because the delivery date mode, warehouse list and
     * pay forms depend on it. refresh calls this again after the order changes.
     */
    private void initData() {
        // From here on, an order that already holds products also blocks recommendation.
        mDisableIfEdited = mReadOnlyMode || mIsOrderEditing || !isOrderEmpty();

        // With the reuse setting on, an order without a legal face takes the one used in the
        // outlet's previous order.
        if (mIsUseLastLegalEntity && mOrder.getLegalFace() == null) {
            mOrder.setLegalFace(DbDocumentPref.getLastOrderingCompanyId(mOutletId));
        }

        // The document type is derived from the order's pay form id and then located in the list.
        final int orderType = DbOrderTypes.getOrderTypesByPayform(mOrder.getPayform().getPayformId());
        final int position = ((SimpleSpinnerAdapter) mSpinnerDocuments.getAdapter()).getItemPositionByID(orderType);
        if (position >= 0) {
            int orderTypeOld = mOrderType;
            mOrderType = orderType;

            // The selection and the warehouses are refreshed when the row moves or the type
            // changed; after getOrderInstance the type always counts as changed. The tag is set
            // only when the row moves, because selecting the current row fires no callback that
            // would clear it.
            if (mSpinnerDocuments.getSelectedItemPosition() != position || orderTypeOld != mOrderType) {
                if (mSpinnerDocuments.getSelectedItemPosition() != position) {
                    mSpinnerDocuments.setTag(R.id.frg_document_preference_document, true);
                }
                mSpinnerDocuments.setSelection(position);

                if (mWarehouseListCmd != null) {
                    mWarehouseListCmd.update(mOrderType, mOutletId);
                    mWarehouseAdapter.setItems(mWarehouseListCmd.getItems());
                    mOrder.setIsReturn(DbOrderTypes.isReturn(mOrderType));
                }
            }
            // Pay forms are reloaded for the type, but the order's pay form is kept.
            updateLegalFace(true);
        } else if (mSpinnerDocuments.getAdapter().getCount() > 0) {
            if (mSpinnerDocuments.getSelectedItemPosition() != 0) {
                mSpinnerDocuments.setTag(R.id.frg_document_preference_document, true);
            }
            mSpinnerDocuments.setSelection(0);
            changeDocument(0, true);
        }

        // Calendar mode can only be decided now that mOrderType is final.
        updateDeliveryDates();

        // In calendar mode the execution date is matched to a delivery date row, and a match is
        // selected. With more than two rows, an order without a date gets row 1 applied at once.
        // An order with an unlisted date keeps it and shows it on the spinner text after 100 ms.
        // With two rows or fewer, mDateExecuteTo is written into the order and shown after 100 ms.
        if (mUseCalendarDeliveryDates) {
            SimpleSpinnerAdapter simpleSpinnerAdapter = (SimpleSpinnerAdapter) mSpinnerDeliveryDate.getAdapter();
            final int deliveryDatePosition = simpleSpinnerAdapter
                    .getItemPositionByID(String.format("%.1f", JulianDay.dateToJulianDay(mOrder.getOrderExecutionDate())));
            mSpinnerDeliveryDate.setTag(R.id.frg_document_preference_delivery_date, true);
            if (deliveryDatePosition >= 0) {
                mSpinnerDeliveryDate.setSelection(deliveryDatePosition);
                mSpinnerDeliveryDate.setTag(R.id.frg_document_preference_delivery_date, false);
            } else if (mSpinnerDeliveryDate.getAdapter().getCount() > 2) {
                if (mOrder.getOrderExecutionDate() == null) {
                    mSpinnerDeliveryDate.setSelection(1);
                    mSpinnerDeliveryDate.setTag(R.id.frg_document_preference_delivery_date, false);
                    changeDeliveryDate(1);
                } else {
                    mDateExecuteTo = Calendar.getInstance();
                    Date orderExecutionDate = mOrder.getOrderExecutionDate();
                    if (orderExecutionDate != null) {
                        mDateExecuteTo.setTime(orderExecutionDate);
                    }
                    mSpinnerDeliveryDate.setSelection(0);
                    mSpinnerDeliveryDate.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mSpinnerDeliveryDate.getEditText() != null) {
                                setDate(mSpinnerDeliveryDate.getEditText(), mDateExecuteTo.getTimeInMillis());
                            }
                        }
                    }, 100);
                }
            } else {
                // while only 2 variants Calendar and Fake
                mSpinnerDeliveryDate.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSpinnerDeliveryDate.getEditText() != null) {
                            mOrder.setOrderExecutionDate(mDateExecuteTo.getTime());
                            setDate(mSpinnerDeliveryDate.getEditText(), mDateExecuteTo.getTimeInMillis());
                        }
                    }
                }, 100);
            }
        }

        // Outside calendar mode, loads the order's execution date, or now, into the execute-to
        // field.
        initDateTo();

        // The order's warehouse is preselected. Outside calendar mode, its stored execution date
        // is shown, or one computed from delivery delays when none is stored. An unknown warehouse
        // falls back to row 0 through changeWarehouse, and an empty list makes the spinner
        // unclickable.
        final int warehousePosition = ((SimpleSpinnerAdapter) mSpinnerWarehouse.getAdapter()).getItemPositionByID(mOrder.getWarehouseId());
        if (warehousePosition >= 0) {
            mSpinnerWarehouse.setTag(R.id.frg_document_preference_warehouse, true);
            mSpinnerWarehouse.setSelection(warehousePosition);

            if (!mUseCalendarDeliveryDates) {
                mDateExecuteTo.setTimeInMillis(mOrder.getOrderExecutionDate() != null ? mOrder.getOrderExecutionDate().getTime() : getExecutionDate().getTimeInMillis());
                setDate(mDateExecuteToButton, mDateExecuteTo.getTimeInMillis());
            }
        } else if (mSpinnerWarehouse.getAdapter().getCount() > 0) {
            mSpinnerWarehouse.setTag(R.id.frg_document_preference_warehouse, true);
            mSpinnerWarehouse.setSelection(0);
            changeWarehouse(0);
            mSpinnerWarehouse.setClickable(true);

        } else {
            mSpinnerWarehouse.setClickable(false);
        }

        // The pay form is looked up by the order's pay form object. When it is missing, the
        // default is row 1 under the mode flag read in onCreate and row 0 otherwise, and
        // setPayFormFirstPosition applies it through changePayForm.
        mPayFormSelectedPosition = ((PayFormAdapter) mSpinnerPayForm.getAdapter()).getItemPositionByID(mOrder.getPayform());
        if (mPayFormSelectedPosition >= 0) {
            if (mSpinnerPayForm.getSelectedItemPosition() != mPayFormSelectedPosition)
                mSpinnerPayForm.setTag(R.id.frg_document_preference_pay_form, true);

            mSpinnerPayForm.setSelection(mPayFormSelectedPosition);
        } else if (mSpinnerPayForm.getAdapter().getCount() > 0) {
            mPayFormSelectedPosition = Preferences.getObj().B_MARS_MODE.get() ? 1 : 0;
            if (mSpinnerPayForm.getSelectedItemPosition() != mPayFormSelectedPosition)
                mSpinnerPayForm.setTag(R.id.frg_document_preference_pay_form, true);

            setPayFormFirstPosition();

            mSpinnerPayForm.setClickable(true);
        } else {
            mSpinnerPayForm.setClickable(false);
        }
        // Remembered so that a cancelled reduction dialog can return to it.
        mOldPayFormSpinnerPosition = mSpinnerPayForm.getSelectedItemPosition();

        // A stored consumer unit is selected without running changeUnits. Otherwise row 0 is
        // selected, and its unit is written into the order.
        final int consumerUnit = ((SimpleSpinnerAdapter) mSpinnerUnits.getAdapter()).getItemPositionByID(mOrder.getConsumerUnit());
        if (consumerUnit >= 0) {
            mSpinnerUnits.setTag(R.id.frg_document_preference_units, true);
            mSpinnerUnits.setSelection(consumerUnit);
        } else if (mSpinnerUnits.getAdapter().getCount() > 0) {
            mSpinnerUnits.setTag(R.id.frg_document_preference_units, true);
            mSpinnerUnits.setSelection(0);
            changeUnits(0);
        }

        setOperationTypeData();

        mComment.setText(mOrder.getComments());

        // Tapping the comment opens OrderCommentDialog with this fragment as its target, starting
        // from the current text.
        mComment.setOnClickListener((v) -> {
            OrderCommentDialog dialog = OrderCommentDialog.newInstance(mComment.getText().toString(), mCustomerId);
            dialog.setTargetFragment(DocumentPrefFragment.this, 0);
            dialog.show(getParentFragmentManager(), null);
        });

        mComment.setEnabled(isEditDocumentEnabled);

        // With child outlets as addresses, the stored address is an id looked up in the spinner,
        // and row 0 is selected when it is absent. Otherwise the free text field is filled, and it
        // is editable only for an editable, non-read-only document.
        if (Preferences.getObj().B_USE_CHILD_OUTLETS_AS_DELIVERY_ADDRESS.get()) {
            final int deliveryAddressPosition = ((SimpleSpinnerAdapter) mDeliverySpinner.getAdapter()).getItemPositionByID(mOrder.getOLDeliveryAddress());
            if (deliveryAddressPosition >= 0) {
                mDeliverySpinner.setTag(R.id.frg_document_preference_delivery_spinner, true);
                mDeliverySpinner.setSelection(deliveryAddressPosition);
            } else {
                mDeliverySpinner.setSelection(0);
            }
        } else {
            mDeliveryAddress.setEnabled(isEditDocumentEnabled && !mReadOnlyMode);
            mDeliveryAddress.setText(mOrder.getOLDeliveryAddress());
            mDeliveryAddress.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mEditTextSecureHelper.secureEditText(mDeliveryAddress);
        }

        // A missing expected payment date defaults to today at midnight and is written into the
        // order.
        Date paymentDate = mOrder.getOrderExpectedPaymentDate();
        if (paymentDate != null) {
            mPaymentDate = Calendar.getInstance();
            mPaymentDate.setTime(paymentDate);
            setDate(mPaymentDateButton, mPaymentDate.getTimeInMillis());
        } else {
            mPaymentDate = Calendar.getInstance();
            mPaymentDate.set(mPaymentDate.get(Calendar.YEAR), mPaymentDate.get(Calendar.MONTH), mPaymentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mOrder.setOrderExpectedPaymentDate(mPaymentDate.getTime());
            setDate(mPaymentDateButton, mPaymentDate.getTimeInMillis());
        }

        mCustomerChoice.setText(mOrder.getResponsiblePerson());

        // The agreement block is hidden when agreements are off. Otherwise the proxy number,
        // series and date come from the order, and the date field is enabled only if a date
        // exists.
        if (!mIsAgreementPresent) {
            mAgreementPresent.setVisibility(View.GONE);
        } else {
            mAgreementNumber.getEditText().setText(mOrder.getProxyNumber());
            mAgreementSeries.getEditText().setText(mOrder.getProxySeries());

            Date date = mOrder.getProxyDate();
            if (date != null) {
                mAgreementDate = Calendar.getInstance();
                mAgreementDate.setTime(date);
                setDate(mAgreementDateButton, mAgreementDate.getTimeInMillis());
                mAgreementDateButton.setEnabled(true);
            } else {
                mAgreementDateButton.setText("");
            }
        }

        // A missing next visit date takes the default from DbOrderBase, and it is written back
        // into the order.
        Date nextVisitDate = mOrder.getNextVisitDate();
        if (nextVisitDate == null) {
            nextVisitDate = DbOrderBase.getNextVisitDate();
        }

        mNextVisitDate = Calendar.getInstance();
        mNextVisitDate.setTime(nextVisitDate);
        mOrder.setNextVisitDate(mNextVisitDate.getTime());

        setDate(mNextVisitDateButton, mNextVisitDate.getTimeInMillis());

        // Distributor legal face: the order's value is selected, or else row 0 is selected and its
        // id is written into the order. The spinner is hidden when the list is empty.
        if (mDistributorLegalFace.getCount() > 0) {
            mDistributorLegalFace.setVisibility(View.VISIBLE);
            final int distributorLegalFacePosition = ((SimpleSpinnerAdapter) mDistributorLegalFace.getAdapter()).getItemPositionByID(mOrder.getDistributorLegalFace());
            if (distributorLegalFacePosition >= 0) {
                mDistributorLegalFace.setTag(R.id.frg_document_preference_distributor_legal_face, true);
                mDistributorLegalFace.setSelection(distributorLegalFacePosition);
            } else {
                if (mDistributorLegalFace.getSelectedItemPosition() != 0) {
                    mDistributorLegalFace.setTag(R.id.frg_document_preference_distributor_legal_face, true);
                    mDistributorLegalFace.setSelection(0);
                }
                mOrder.setDistributorLegalFace(((DistributorLegalFaceModel) mDistributorLegalFace.getAdapter().getItem(0)).mId);
            }
            mDistributorLegalFace.setEnabled(isEditDocumentEnabled && !mHasOrders && noBaseOrderLock());
        } else {
            mDistributorLegalFace.setVisibility(View.GONE);
        }

        // Outlet legal face: a stored face is selected, and only its CanSale is shown. A missing
        // one falls back to row 0 through changeOutletLegalFace, which also reloads document types
        // and resets the pay form.
        if (isLegalFaceEnabled() && mOutletLegalFace.getCount() > 0) {
            mOutletLegalFaceContainer.setVisibility(View.VISIBLE);
            final int legalFacePosition = ((SimpleSpinnerAdapter) mOutletLegalFace.getAdapter()).getItemPositionByID(mOrder.getLegalFace());

            if (legalFacePosition >= 0) {
                mOutletLegalFace.setTag(R.id.frg_document_preference_outlet_legal_face, true);
                mOutletLegalFace.setSelection(legalFacePosition);
                OutletLegalFaceModel model = (OutletLegalFaceModel) mOutletLegalFace.getAdapter().getItem(legalFacePosition);
                setAllowShipment(model.mCanSale);
            } else {
                if (mOutletLegalFace.getSelectedItemPosition() != 0) {
                    mOutletLegalFace.setTag(R.id.frg_document_preference_outlet_legal_face, true);
                    mOutletLegalFace.setSelection(0);
                }
                changeOutletLegalFace((OutletLegalFaceModel) mOutletLegalFace.getAdapter().getItem(0), false);
            }
            mOutletLegalFace.setEnabled(isEditDocumentEnabled && !mHasOrders && noBaseOrderLock());
        } else {
            mOutletLegalFaceContainer.setVisibility(View.GONE);
        }
        // Recommendation needs no return order in the visit, no forced wizard type and
        // mDisableIfEdited off.
        mRecomendOrderEnableFlag = !DbDocument.hasReturnOrder(mOlCardId) && !OrderRecommendedEngine.getForcedDocumentWizardType() && !mDisableIfEdited;
        mRecommendedOrder.setChecked(!DbDocument.hasReturnOrder(mOlCardId) && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get());
        mRecommendedOrder.setOnClickListener(this);
        mRecommendedOrder.setEnabled(isEditDocumentEnabled && mRecomendOrderEnableFlag);

        final boolean postPay = DbDocumentPref.getPostPay(mOrder.getOrderNo());
        mPostPay.setChecked(postPay);

        mPostPay.setOnClickListener(this);
        // The stored recommendation flag is also switched off when the visit has a return order.
        Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(!DbDocument.hasReturnOrder(mOlCardId) && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get());

        // Investment visibility and document clickability follow the final document list.
        if (mSpinnerDocuments.getCount() > 0) {
            updateInvestmentSpinner();
            mSpinnerDocuments.setClickable(true);
        } else {
            mSpinnerDocuments.setClickable(false);
        }
        // Delivery type and its data are set up last, once the other fields are in place.
        initDeliveryNewPostData();
    }

    /**
     * Outside calendar mode, a new Calendar takes the order's execution date, or the current time
     * when there is none, and shows it in the execute-to field.
     */
    private void initDateTo() {
        if (!mUseCalendarDeliveryDates) {
            mDateExecuteTo = Calendar.getInstance();
            Date orderExecutionDate = mOrder.getOrderExecutionDate();
            if (orderExecutionDate != null) {
                mDateExecuteTo.setTime(orderExecutionDate);
            }
            setDate(mDateExecuteToButton, mDateExecuteTo.getTimeInMillis());
        }
    }

    /**
     * When operation autosave is off and this screen was not asked to show the operation, the
     * empty first row is applied. Otherwise the stored operation is restored. The flag is then
     * set, so later refreshes restore the stored value.
     */
    private void setOperationTypeData() {
        if (!UserPrefs.getObj().ALLOW_OPERATION_TYPE_AUTOSAVE.get() && !mShowOperationType) {
            showEmptyOperationTypeItem();
        } else {
            initOperationTypeAutosaveMode();
        }

        mShowOperationType = true;
    }

    /**
     * A stored operation that is not in the list falls back to the empty first row. The tag is set
     * only when the row moves.
     */
    private void initOperationTypeAutosaveMode() {
        if (mIsOperationPresent) {
            final int debtTypePosition = ((SimpleSpinnerAdapter) mSpinnerOperation.getAdapter()).getItemPositionByID(mOrder.getOperationId());
            if (debtTypePosition >= 0) {
                if (mSpinnerOperation.getSelectedItemPosition() != debtTypePosition) {
                    mSpinnerOperation.setTag(R.id.frg_document_preference_operation, true);
                }
                mSpinnerOperation.setSelection(debtTypePosition);
            } else {
                showEmptyOperationTypeItem();
            }
        }
    }

    /**
     * Row 0 is written into the order even when it is already selected, because changeOperation is
     * called directly.
     */
    private void showEmptyOperationTypeItem() {
        if (mSpinnerOperation.getCount() > 0) {
            mSpinnerOperation.setSelection(0);
            changeOperation(0);
        }
    }

    /**
     * Reloads pay forms for the current type, outlet, customer and base order. With legal faces
     * plus pay forms and discounts, the order's legal face is also passed, and an empty result
     * clears that legal face. With keepPayForm false a row is reselected through
     * setPayFormFirstPosition; in the plain branch this happens only when the list has entries.
     */
    private void updateLegalFace(boolean keepPayForm) {
        if (isLegalFaceEnabled() && Preferences.getObj().B_USE_PAY_FORMS_AND_DISCOUNTS.get()) {
            if (mDbPayformListCmd != null) {
                mDbPayformListCmd.update(mOrderType, mOutletId, mCustomerId, mOrder.getLegalFace(), mBaseOrderNo);
                mPayFormAdapter.setItems(mDbPayformListCmd.getItems());
            }

            if (mSpinnerPayForm.getCount() == 0) {
                mOrder.setLegalFace(null);
            }

            ((PayFormAdapter) mSpinnerPayForm.getAdapter()).notifyDataSetChanged();
            if (!keepPayForm) {
                setPayFormFirstPosition();
            }
        } else {
            if (mDbPayformListCmd != null) {
                mDbPayformListCmd.update(mOrderType, mOutletId, mCustomerId, mBaseOrderNo);
                mPayFormAdapter.setItems(mDbPayformListCmd.getItems());
            }
            if (!keepPayForm && mSpinnerPayForm.getCount() > 0) {
                setPayFormFirstPosition();
            }
        }
    }

    /**
     * Keeps the order's pay form when it is in the list. Otherwise it uses row 1 under the mode
     * flag read in onCreate, or row 0. The choice is applied through changePayForm directly rather
     * than through the listener.
     */
    private void setPayFormFirstPosition() {
        mPayFormSelectedPosition = ((PayFormAdapter) mSpinnerPayForm.getAdapter())
                .getItemPositionByID(mOrder.getPayform());
        if (mPayFormSelectedPosition < 0) {
            mPayFormSelectedPosition = Preferences.getObj().B_MARS_MODE.get() ? 1 : 0;
        }
        mSpinnerPayForm.setSelection(mPayFormSelectedPosition);
        changePayForm(mPayFormSelectedPosition);
    }

    /**
     * Built once with order type -1, and updateLegalFace later fills in the real type. A second
     * call only reloads the adapter.
     */
    private void initSpinnerPayForm() {
        mSpinnerPayForm.setEnabled(isEditDocumentEnabled && !mReadOnlyMode);
        if (mDbPayformListCmd == null) {
            if (isLegalFaceEnabled() && Preferences.getObj().B_USE_PAY_FORMS_AND_DISCOUNTS.get()) {
                mDbPayformListCmd = DbDocumentPref.createPayformList(
                        -1,
                        mOutletId, mCustomerId, mOrder.getLegalFace(), mBaseOrderNo);
            } else {
                mDbPayformListCmd = DbDocumentPref.createPayformList(
                        -1,
                        mOutletId, mCustomerId, mBaseOrderNo);
            }
            final PayFormAdapter dAdapter = new PayFormAdapter(getToolbarActivity(), mDbPayformListCmd.getItems());
            mPayFormAdapter = dAdapter;
            mSpinnerPayForm.setAdapter(dAdapter);
            mSpinnerPayForm.setTag(R.id.frg_document_preference_pay_form, false);
            mSpinnerPayForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if ((boolean) parent.getTag(R.id.frg_document_preference_pay_form)) {
                        parent.setTag(R.id.frg_document_preference_pay_form, false);
                    } else {
                        changePayForm(position);
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });
            mSpinnerPayForm.setOnClickListener(this);
        } else {
            mPayFormAdapter.setItems(mDbPayformListCmd.getItems());
        }
    }

    private boolean isLegalFaceEnabled() {
        return mIsLegalFace;
    }

    /**
     * Applies a pay form row. An empty list writes EMPTY_PAY_FORM into the order and makes the
     * spinner unclickable. Otherwise the row's id and type go to checkOrderPayForm, which may
     * first ask about removing products.
     */
    private void changePayForm(final int position) {
        mSpinnerPayForm.setSelection(position);
        final PayFormAdapter dAdapter = ((PayFormAdapter) mSpinnerPayForm.getAdapter());
        if (dAdapter.getCount() == 0) {
            Log.w(getClass().getSimpleName(), "PayForm Spinner empty");
            mSpinnerPayForm.setClickable(false);
            mOrder.getPayform().setmPayformId(EMPTY_PAY_FORM);
            return;
        } else {
            mSpinnerPayForm.setClickable(true);
        }
        final SimpleSpinnerAdapter.PayFormSpinnerModel model = dAdapter.getItem(position);
        checkOrderPayForm((int) model.mId, model.mType, position);
    }

    /**
     * Units list. Here the order's unit is preselected only at positions above 0, and initData
     * completes the selection and writes a default.
     */
    private void initSpinnerUnits() {
        mSpinnerUnits.setEnabled(isEditDocumentEnabled && !mReadOnlyMode);
        final SimpleSpinnerAdapter dAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), DbDocumentPref.getUnitsList());
        mSpinnerUnits.setAdapter(dAdapter);
        mSpinnerUnits.setTag(R.id.frg_document_preference_units, false);
        mSpinnerUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if ((boolean) parent.getTag(R.id.frg_document_preference_units)) {
                    parent.setTag(R.id.frg_document_preference_units, false);
                } else {
                    changeUnits(position);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        final int consumerUnitPosition = dAdapter.getItemPositionByID(mOrder.getConsumerUnit());
        if (consumerUnitPosition > 0) {
            mSpinnerUnits.setSelection(consumerUnitPosition);
        }
    }

    /**
     * Writes the row's unit id into the order.
     */
    private void changeUnits(final int position) {
        mSpinnerUnits.setSelection(position);
        final int id = (int) ((SimpleSpinnerAdapter.SimpleSpinnerModelLong) mSpinnerUnits.getAdapter().getItem(position)).mId;
        mOrder.setConsumerUnit(id);
    }

    /**
     * When operations are off, the spinner is hidden and gets no adapter.
     */
    private void initSpinnerOperation() {
        mSpinnerOperation.setEnabled(isEditDocumentEnabled && !mReadOnlyMode);
        if (!mIsOperationPresent) {
            mSpinnerOperation.setVisibility(View.GONE);
            return;
        }
        final SimpleSpinnerAdapter dAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), DbDocumentPref.getOperationsList());
        mSpinnerOperation.setAdapter(dAdapter);
        mSpinnerOperation.setTag(R.id.frg_document_preference_operation, false);
        mSpinnerOperation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                if ((boolean) parent.getTag(R.id.frg_document_preference_operation)) {
                    parent.setTag(R.id.frg_document_preference_operation, false);
                } else {
                    changeOperation(position);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        mSpinnerOperation.setOnClickListener(this);
        mSpinnerOperation.setEnabled(isEditDocumentEnabled);
    }

    /**
     * Stores the row's id, or "" when there is no adapter or no rows. validateViewData treats ""
     * and "-1" as missing when an operation is required.
     */
    private void changeOperation(final int position) {
        mSpinnerOperation.setSelection(position);
        final String operationId = mSpinnerOperation.getAdapter() != null && mSpinnerOperation.getAdapter().getCount() > 0 ?
                ((SimpleSpinnerAdapter.SimpleSpinnerModelStr) mSpinnerOperation.getAdapter().getItem(position)).mId
                : "";
        mOrder.setOperationId(operationId);
        mSpinnerOperation.setClickable(mSpinnerOperation.getCount() > 0);
    }

    /**
     * Used only when child outlets serve as delivery addresses.
     */
    private void initSpinnerDelivery() {
        if (Preferences.getObj().B_USE_CHILD_OUTLETS_AS_DELIVERY_ADDRESS.get()) {
            mDeliverySpinner.setEnabled(isEditDocumentEnabled && !mReadOnlyMode);

            final SimpleSpinnerAdapter dAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), DbDocumentPref.getDeliveryList());
            mDeliverySpinner.setAdapter(dAdapter);
            mDeliverySpinner.setTag(R.id.frg_document_preference_delivery_spinner, false);
            mDeliverySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if ((boolean) parent.getTag(R.id.frg_document_preference_delivery_spinner)) {
                        parent.setTag(R.id.frg_document_preference_delivery_spinner, false);
                    } else {
                        changeDelivery(position);
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {
                }
            });

            mDeliverySpinner.setOnClickListener(this);
            mDeliverySpinner.setEnabled(isEditDocumentEnabled);
        }
    }

    /**
     * The address is the row's id. An empty list falls back to the outlet's own id, so outlet 42
     * stores "42". With no adapter it stores "", which validateViewData rejects.
     */
    private void changeDelivery(final int position) {
        mDeliverySpinner.setSelection(position);
        final String deliveryAddress = mDeliverySpinner.getAdapter() != null ?
                mDeliverySpinner.getAdapter().getCount() > 0 ?
                        ((SimpleSpinnerAdapter.SimpleSpinnerModelStr) mDeliverySpinner.getAdapter().getItem(position)).mId
                        : Long.toString(mOutletId)
                : "";
        mOrder.setOLDeliveryAddress(deliveryAddress);
        mDeliverySpinner.setClickable(mDeliverySpinner.getCount() > 0);
    }

    /**
     * In calendar mode this builds the delivery date spinner and hides the free execute-to row;
     * otherwise it does the reverse.
     */
    private void initSpinnerDeliveryDate() {
        if (mUseCalendarDeliveryDates) {
            mSpinnerDeliveryDate.setEnabled(isEditDocumentEnabled && !mReadOnlyMode);

            List<SimpleSpinnerAdapter.SimpleSpinnerModelStr> deliveryDateList = DbDocumentPref.getDeliveryDateList();

            final DeliveryDateSpinnerAdapter dAdapter
                    = new DeliveryDateSpinnerAdapter(getToolbarActivity(), deliveryDateList);
            mSpinnerDeliveryDate.setAdapter(dAdapter);
            mSpinnerDeliveryDate.setTag(R.id.frg_document_preference_delivery_date, false);
            // Rows are found by the order's execution date as a Julian day with one decimal.
            final int position = dAdapter.getItemPositionByID(String.format("%.1f", JulianDay.dateToJulianDay(mOrder.getOrderExecutionDate())));
            if (position >= 0) {
                mSpinnerDeliveryDate.setSelection(position);
            }

            mSpinnerDeliveryDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                    if ((boolean) parent.getTag(R.id.frg_document_preference_delivery_date)) {
                        parent.setTag(R.id.frg_document_preference_delivery_date, false);
                    } else {
                        changeDeliveryDate(position);
                    }
                }

                @Override
                public void onNothingSelected(final AdapterView<?> parent) {

                }
            });

            mSpinnerDeliveryDate.setOnClickListener(this);

            // No matching row: an order without a date, with more than two rows, starts on row 1.
            // Otherwise the stored date, or now, is shown in the execute-to field.
            if (position < 0) {
                if (mOrder.getOrderExecutionDate() == null && mSpinnerDeliveryDate.getAdapter().getCount() > 2) {
                    mSpinnerDeliveryDate.setSelection(1);
                } else {
                    mDateExecuteTo = Calendar.getInstance();
                    Date orderExecutionDate = mOrder.getOrderExecutionDate();
                    if (orderExecutionDate != null) {
                        mDateExecuteTo.setTime(orderExecutionDate);
                    }
                    setDate(mDateExecuteToButton, mDateExecuteTo.getTimeInMillis());
                }
            }

            mLinearLayoutExecuteTo.setVisibility(View.GONE);
            mSpinnerDeliveryDate.setVisibility(View.VISIBLE);

        } else {
            mLinearLayoutExecuteTo.setVisibility(View.VISIBLE);
            mSpinnerDeliveryDate.setVisibility(View.GONE);
        }
    }

    /**
     * Row ids "Calendar" and "Fake" are special. "Calendar" resets the selection to row 0 and
     * opens the picker for the execution date. "Fake" reselects the matching real row, if any, and
     * shows the stored date on the spinner text after 100 ms. Any other id is a Julian day:
     * "2460310.5" is parsed to 2460310.5 and converted back to a date for the order.
     */
    private void changeDeliveryDate(final int position) {
        String dateId = ((SimpleSpinnerAdapter.SimpleSpinnerModel)
                mSpinnerDeliveryDate.getAdapter().getItem(position)).getStrId();
        if (dateId.equals("Calendar")) {
            mSpinnerDeliveryDate.setSelection(0);

            mCurrentDateData = R.id.frg_document_preference_execute_to;
            showDatePickerDialog(mDateExecuteTo);
        } else if (dateId.equals("Fake")) {
            final int deliveryDatePosition = ((SimpleSpinnerAdapter) mSpinnerDeliveryDate.getAdapter())
                    .getItemPositionByID(String.format("%.1f", JulianDay.dateToJulianDay(mOrder.getOrderExecutionDate())));
            if (deliveryDatePosition > 0) {
                mSpinnerDeliveryDate.setSelection(deliveryDatePosition);
            }

            mDateExecuteTo = Calendar.getInstance();
            Date orderExecutionDate = mOrder.getOrderExecutionDate();
            if (orderExecutionDate != null) {
                mDateExecuteTo.setTime(orderExecutionDate);
            }

            mSpinnerDeliveryDate.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSpinnerDeliveryDate.getEditText() != null) {
                        setDate(mSpinnerDeliveryDate.getEditText(), mDateExecuteTo.getTimeInMillis());
                    }
                }
            }, 100);
        } else {
            double id = Double.valueOf(((SimpleSpinnerAdapter.SimpleSpinnerModel)
                    mSpinnerDeliveryDate.getAdapter().getItem(position)).getStrId());
            mOrder.setOrderExecutionDate(JulianDay.julianDayToDate(id));
        }
    }

    /**
     * Formats the day as yyyy-MM-dd when the Canadian date setting is on, and as dd-MM-yyyy
     * otherwise.
     */
    private void setDate(final TextView pButton, final long dateMillis) {
        final SimpleDateFormat sdf = new SimpleDateFormat(Preferences.getObj().B_USE_CANADIAN_DATE_FORMAT.get()
                ? "yyyy-MM-dd" : "dd-MM-yyyy");
        pButton.setText(sdf.format(dateMillis));
    }

    /**
     * A new picker is built each time and opens on the given calendar's day. Its result goes to
     * onDateSet, which reads the mCurrentDateData set by the caller.
     */
    private void showDatePickerDialog(Calendar pCalendar) {
        mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(pCalendar))
                .build();

        mDatePickerDialog.addOnPositiveButtonClickListener(selection -> onDateSet(selection));

        if (!mDatePickerDialog.isVisible())
            mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    /**
     * Every load resets mOrderType to EMPTY_ORDER_TYPE, so the next initData or changeDocument
     * treats the order's type as new. A new draft also becomes the current edit document.
     */
    protected Order getOrderInstance(long paramObj) {
        Order order;
        // -2 requests a new draft order
        if (paramObj == -2L) {
            order = Order.getNewOrder(mOlCardId, mBaseOrderNo);
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(order.getEdit());
        } else {
            order = Order.getOrder(paramObj);
        }
        mOrderType = EMPTY_ORDER_TYPE;
        return order;
    }

    /**
     * Shows one warning at a time; while one is showing, further calls are ignored. Dismissal
     * clears the stored message and the cancel flag, so the warning is not shown again after
     * recreation. The optional button cancels the order: when it was the only document the
     * activity finishes, otherwise the first remaining document is shown.
     */
    private void showWarningDialog(String pMessage, boolean pShowNegativeButton) {
        if (mWarningDialog == null || !mWarningDialog.isShowing()) {
            final AlertDialog.Builder warnBuilder = new AlertDialog.Builder(getToolbarActivity(), R.style._AlertDialogThemeRounded);
            warnBuilder.setTitle(R.string.c_msg_attention);
            warnBuilder.setMessage(pMessage);
            warnBuilder.setPositiveButton(R.string.button_ok, (dialog, which) -> mWarningDialog.dismiss()).setOnDismissListener(dialog -> {
                mWarningDialog = null;
                mWarningMessage = null;
                mAllowCancelOrder = false;
            });

            if (pShowNegativeButton) {
                warnBuilder.setNegativeButton(R.string.msg_document_pref_cancel_order, (dialog, which) -> {
                    mWarningDialog.dismiss();
                    if (deleteOrder()) {
                        getActivity().finish();
                    } else {
                        refresh();
                    }
                });
            }
            mWarningDialog = warnBuilder.create();
            mWarningDialog.show();
        }
    }

    private AlertDialog mWarningDialog;

    /**
     * Asks before enabling recommendation over distribution that was already entered. Continue
     * resets the visit's entered distribution and turns the flag on, while Cancel unchecks the
     * box. mWarningFlag stays true until either answer, so the dialog returns after recreation.
     */
    private void showWarningDialogDistribution() {
        mWarningFlag = true;

        final AlertDialog.Builder warnBuilder = new AlertDialog.Builder(getToolbarActivity(), R.style._AlertDialogThemeRounded);
        warnBuilder.setTitle(R.string.c_msg_attention);
        warnBuilder.setMessage(R.string.msg_distribution_change_type);
        warnBuilder.setPositiveButton(R.string.label_continue, (dialog, which) -> {
            DbDistribution.resetEnteredDistribution(mOlCardId);
            Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(true);
            dialog.dismiss();
            mWarningFlag = false;
        });

        warnBuilder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
            mRecommendedOrder.setChecked(false);
            dialog.dismiss();
            mWarningFlag = false;
        });
        warnBuilder.show();
    }

    /**
     * True when no products are ordered in the current document.
     */
    private boolean isOrderEmpty() {
        return DBProductsOrdered.isOrderEmpty(mOrder.getOrderNo());
    }

    /**
     * Checks the recommendation checkbox again after a document type change. Unlike initData and
     * onDelete, the enable flag here leaves out mDisableIfEdited. A checked box is cleared,
     * together with the stored flag, when the visit now has a return order.
     */
    private void updateRecommended() {
        boolean noReturnOrder = !DbDocument.hasReturnOrder(mOlCardId);
        boolean isChecked = mRecommendedOrder.isChecked();

        mRecomendOrderEnableFlag = noReturnOrder && !OrderRecommendedEngine.getForcedDocumentWizardType();
        mRecommendedOrder.setEnabled(isEditDocumentEnabled && mRecomendOrderEnableFlag);

        if (isChecked && !noReturnOrder) {
            mRecommendedOrder.setChecked(false);
            Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(false);
        }
    }

    private void updateVisitCopyAccess() {
        if (mCopyMenuItem != null) {
            mCopyMenuItem.setVisible(mAllowCopyVisit && !mHasOrders && !mOrder.getIsReturn());
        }
    }

    /**
     * Days until execution come from the outlet, or from the warehouse when the outlet's delay is
     * 0. They are added to now, and warehouses that count holidays shift the result. For example,
     * outlet delay 0 and warehouse delay 3 give three days from now. The date is also written into
     * the order.
     */
    private Calendar getExecutionDate() {
        short deliveryDelay;
        deliveryDelay = DbOutlets.getDeliveryDelayByOutletId(mOutletId);
        if (deliveryDelay == 0) {
            deliveryDelay = DbWarehouses.getDeliveryDelay(mOrder.getWarehouseId());
        }
        final boolean isCountHolidays = DbWarehouses.countHolidays(mOrder.getWarehouseId());

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, deliveryDelay);

        if (isCountHolidays)
            calendar = DbWarehouses.getExecutionDateWithHolidays(calendar);

        mOrder.setOrderExecutionDate(calendar.getTime());

        return calendar;
    }

    /**
     * Validates, and if allowDialog is set, shows a failure with an optional cancel button;
     * otherwise the message is cleared. Bonus availability is recomputed either way.
     */
    private boolean allowExit(boolean allowDialog, boolean allowCancelOrder) {
        final boolean isValid = validateViewData();
        if (!isValid && allowDialog) {
            showWarningDialog(mWarningMessage, allowCancelOrder);
        } else {
            mWarningMessage = null;
        }
        populateBonusOrderingAvailability();

        return isValid;
    }

    /**
     * Checks run in order and stop at the first failure, leaving its text in mWarningMessage.
     * Several checks also ask the database whether any document of the visit lacks the same value;
     * validateDocumentsData explains how that can switch the current order.
     */
    private boolean validateViewData() {
        if (mOrderType == EMPTY_ORDER_TYPE) {
            mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_document);
            return false;
        } else if (mOutletLegalFace.getSelectedItem() instanceof OutletLegalFaceModel
                && (((OutletLegalFaceModel) mOutletLegalFace.getSelectedItem()).mValue.isEmpty())) {
            // A selected outlet legal face with an empty name counts as not chosen.
            mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_legal_face);
            return false;
        } else if (mOrder.getWarehouseId().equals("")
                || !validateDocumentsData(DbDocumentPref.validateDocumentsWarehouse())) {
            // Fails when this order has no warehouse or another document of the visit lacks one.
            mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_warehouse);
            return false;
        } else if (mAgreementAvailabilityMode == AGREEMENT_SELECTION_OBLIGATORY
                && mSpinnerAgreements.getSelectedItem() == null) {
            // Mode 2 requires a selected agreement row.
            mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_agreement);
            return false;
        } else if (mSpinnerPayForm.getAdapter().getCount() == 0
                || mOrder.getPayform().getPayformId() == EMPTY_PAY_FORM
                || !validateDocumentsData(DbDocumentPref.validateDocumentsPayForms())) {
            // Fails on an empty pay form list, the EMPTY_PAY_FORM value, or another document
            // without a pay form.
            mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_payform);
            return false;
        } else if (mOrder.getResponsiblePerson().equals("") // customer
                || !validateDocumentsData(DbDocumentPref.validateDocumentsCustomer())) {
            mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_customer);
            return false;
        } else if (mOrder.getDeliveryType() == DeliveryTypes.NovaPoshta.getValue() &&
                TextUtils.isEmpty(mOutletOrdersNovaPoshta.mNewPostKey)
                || !validateDocumentsData(DbDocumentPref.validateDocumentsRecipientWarehouse())) {
            // The condition reads as (new-post type and no post key) or a document failing the
            // database check, so the database check applies to every delivery type. The same
            // grouping holds for the phone and recipient checks below.
            mWarningMessage = getToolbarActivity().getString(R.string.label_document_new_post_mandatory);
            return false;
        } else if (mOrder.getDeliveryType() == DeliveryTypes.NovaPoshta.getValue() &&
                TextUtils.isEmpty(mOutletOrdersNovaPoshta.mRecipientMobileNo)
                || !validateDocumentsData(DbDocumentPref.validateDocumentsRecipientMobileNo())) {
            mWarningMessage = getToolbarActivity().getString(R.string.label_document_phone_mandatory);
            return false;
        } else if (mOrder.getDeliveryType() == DeliveryTypes.NovaPoshta.getValue() &&
                !Pattern.matches(PHONE_PATTERN, mOutletOrdersNovaPoshta.mRecipientMobileNo)) {
            // The stored phone must match PHONE_PATTERN in full: a plus, the three fixed digits
            // and nine more. A shorter entry fails here.
            mWarningMessage = getToolbarActivity().getString(R.string.label_document_phone_format);
            return false;
        } else if (mOrder.getDeliveryType() == DeliveryTypes.NovaPoshta.getValue() &&
                TextUtils.isEmpty(mOutletOrdersNovaPoshta.mRecipient)
                || !validateDocumentsData(DbDocumentPref.validateDocumentsRecipient())) {
            mWarningMessage = getToolbarActivity().getString(R.string.label_document_recipient_mandatory);
            return false;
        } else if (mOrder.getOLDeliveryAddress().equals("") // delivery
                || !validateDocumentsData(DbDocumentPref.validateDocumentsDelivery())) {
            mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_delivery);
            return false;
        } else if ((boolean) UserPrefs.getObj().OPERATION_PRESENT.get()
                && Preferences.getObj().B_DEBT_TYPE_NECESSARY.get()
                && (TextUtils.isEmpty(mOrder.getOperationId()) || mOrder.getOperationId().equals("-1") || !validateDocumentsData(DbDocumentPref.validateDocumentsOperation()))) {
            // An operation is required only when operations are present and the debt type setting
            // asks for one.
            mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_operation);
            return false;

        } else if (!validateDocumentsData(DbDocumentPref.validateDocumentsAgreementSeriesAndNumber())) {
            // The message names the missing half: the number when it is empty, else the series.
            if (TextUtils.isEmpty(mOrder.getProxyNumber())) {
                mWarningMessage = getToolbarActivity().getString(R.string.msg_agreement_empty_member);
            } else {
                mWarningMessage = getToolbarActivity().getString(R.string.msg_agreement_empty_series);
            }
            return false;
        } else if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get() && mOutletLegalFace != null && mOutletLegalFace.getCount() > 0) {
            // Shipping is allowed when the selected legal face may sell or the document type is a
            // return.
            boolean canShip = ((OutletLegalFaceModel) mOutletLegalFace.getSelectedItem()).mCanSale
                    || DbDocumentPref.getIsOrderTypeReturn(mOrderType);
            if (!canShip) {
                mWarningMessage = getString(R.string.label_visit_ship_isnt_allowed);
                return false;
            }
        }

        // Custom fields are checked last, and their error icons are updated.
        if (isPresentEmptyRequiredFields()) {
            mWarningMessage = getString(R.string.label_outlet_request_required_fields);
            return false;
        }

        return true;
    }

    /**
     * Receives a database result where -1 means every document passed. Any other value is the
     * number of a failing document. If it differs from the current edit document, that document
     * becomes current, is loaded through ProductCache and the screen is refilled. The method
     * returns false in that case.
     */
    private boolean validateDocumentsData(int orderNo) {
        if (orderNo != -1) {
            if (orderNo != (int) Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get()) {
                Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(orderNo);
                mOrder = getOrderInstance(ProductCache.getCurrentOrderNo());
                refresh();
            }
            return false;
        }
        return true;
    }

    /**
     * Keeps the proxy series, number and date consistent. One filled half marks the other as
     * missing. Both empty clears the errors and the date. Both filled give a default date of today
     * at midnight when none is shown.
     */
    private void validateSeriesAndNumber() {
        if (TextUtils.isEmpty(mOrder.getProxyNumber()) && !TextUtils.isEmpty(mOrder.getProxySeries())) {
            mAgreementNumber.setError(getString(R.string.msg_agreement_empty_member));
        } else if (TextUtils.isEmpty(mOrder.getProxySeries()) && !TextUtils.isEmpty(mOrder.getProxyNumber())) {
            mAgreementSeries.setError(getString(R.string.msg_agreement_empty_series));
        } else if (TextUtils.isEmpty(mOrder.getProxySeries()) && TextUtils.isEmpty(mOrder.getProxyNumber())) {
            mAgreementSeries.setError(null);
            mAgreementNumber.setError(null);
            mAgreementDateButton.setText("");
            mAgreementDateButton.setEnabled(false);
            mOrder.setProxyDate(null);
        } else if (!TextUtils.isEmpty(mOrder.getProxySeries()) && !TextUtils.isEmpty(mOrder.getProxyNumber())) {
            if (TextUtils.isEmpty(mAgreementDateButton.getText())) {
                mAgreementDateButton.setEnabled(true);
                mAgreementDate = Calendar.getInstance();
                mAgreementDate.set(mAgreementDate.get(Calendar.YEAR), mAgreementDate.get(Calendar.MONTH), mAgreementDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                mOrder.setProxyDate(mAgreementDate.getTime());
                setDate(mAgreementDateButton, mAgreementDate.getTimeInMillis());
            }
        }
    }

    /**
     * Method shows Dialog with SKUs, that will be deleted from current order, because they don't have price in selected paylform
     *
     * @param payFormId   pay form id
     * @param payFormType pay form type
     * @param position    spinner position
     */
    private void checkOrderPayForm(int payFormId, Integer payFormType, int position) {
        // An order without products takes the new pay form at once. Otherwise the products without
        // a price in it are listed, and only a non-empty list opens the reduction dialog.
        if (!isOrderEmpty()) {
            ArrayList<String> skuSet = DBProductsOrdered.getOrderProductsReductionSet(mOrder.getOrderNo(), payFormId);
            if (skuSet.size() > 0) {
                OrderReductionFragmentDialog.newInstance(this, skuSet, payFormId, payFormType).show(getFragmentManager(), DIALOG_TAG_REDUCTION);
            } else {
                // The accepted row becomes the one onCancel returns to.
                mOldPayFormSpinnerPosition = position;

                setPayForm(payFormId, payFormType);
            }
        } else {
            mOldPayFormSpinnerPosition = position;
            setPayForm(payFormId, payFormType);
            mSpinnerPayForm.setClickable(true);

        }
    }

    /**
     * Method sets new payform for order and updates order navigator
     */
    private void setPayForm(int payFormId, Integer payFormType) {
        mOrder.setPayform(OrderDao.get().getPayform(payFormId, payFormType));
        // Ordered products are repriced for the new pay form right away.
        DBProductsOrdered.updatePricesNDiscounts(mOrder.getOrderNo(), payFormId);

        mDocumentsNavigator.setOrderNo(mOrder.getOrderNo(), canChangeDocument(), false);
    }

    /**
     * Method check whether bonus ordering button need to be shown
     */
    private void populateBonusOrderingAvailability() {
        HasBonusProducts = !mOrder.getIsReturn()
                && Preferences.getObj().B_PRICING_ENABLED.get()
                && DbPricingBonusOrdering.hasBonuses(mOutletId);
    }

    /**
     * Refills all views for the current mOrder, updates their enabled state and updates the
     * navigator.
     */
    private void refresh() {
        initData();
        enableViews();
        mDocumentsNavigator.setOrderNo(mOrder.getOrderNo(), canChangeDocument(), false);
    }

    /**
     * Method to disable Views, if they need to disable by condition
     */
    private void enableViews() {
        // Recomputed because refresh may have switched to another order.
        isEditDocumentEnabled = !(Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get() && mOrder.getIsTaxFormPrinted() != 0) && mOrder.getPaymentId() == null;
        if (mAllowShipment != null && mAllowShipment.getVisibility() != View.GONE)
            mAllowShipment.setEnabled(isEditDocumentEnabled);
        mAgreementSeries.setEnabled(isEditDocumentEnabled);
        mAgreementSeries.getEditText().setEnabled(isEditDocumentEnabled);
        mAgreementNumber.setEnabled(isEditDocumentEnabled);
        mAgreementNumber.getEditText().setEnabled(isEditDocumentEnabled);

        mCustomerChoice.setEnabled(isEditDocumentEnabled);
        mPostPay.setEnabled(isEditDocumentEnabled);

        mDateExecuteToButton.setEnabled(isEditDocumentEnabled);
        mSpinnerDeliveryDate.setEnabled(isEditDocumentEnabled);
        mPaymentDateButton.setEnabled(isEditDocumentEnabled);
        mAgreementDateButton.setEnabled(isEditDocumentEnabled);
        mNextVisitDateButton.setEnabled(isEditDocumentEnabled);

        mSpinnerDocuments.setChildEnabled(isEditDocumentEnabled && !mHasOrders);
        mSpinnerDocuments.setEnabled(isEditDocumentEnabled);
        mInvestmentSpinner.setEnabled(isEditDocumentEnabled && !mHasOrders);
        mSpinnerWarehouse.setEnabled(isEditDocumentEnabled && !mHasOrders);

        mComment.setEnabled(isEditDocumentEnabled);
        mDeliveryAddress.setEnabled(isEditDocumentEnabled && !mReadOnlyMode);
        mOutletLegalFace.setEnabled(isEditDocumentEnabled && !mHasOrders && noBaseOrderLock());
        mDistributorLegalFace.setEnabled(isEditDocumentEnabled && !mHasOrders && noBaseOrderLock());

        mRecommendedOrder.setEnabled(isEditDocumentEnabled && mRecomendOrderEnableFlag);

        mSpinnerPayForm.setEnabled(isEditDocumentEnabled && !mReadOnlyMode);
        mSpinnerUnits.setEnabled(isEditDocumentEnabled && !mReadOnlyMode);
        mSpinnerOperation.setEnabled(isEditDocumentEnabled && !mReadOnlyMode);

        mSpinnerDeliveryType.setEnabled(isEditDocumentEnabled);
        mNewPostN.setEnabled(isEditDocumentEnabled);
        mRecipient.setEnabled(isEditDocumentEnabled);
        mPhoneNumber.setEnabled(isEditDocumentEnabled);
    }

    /**
     * Each watcher added here is removed in onPause, so none is registered twice.
     */
    private void registerWatchers() {
        mComment.addTextChangedListener(mCommentTextWatcher);
        mDeliveryAddress.addTextChangedListener(mDeliveryAddressTextWatcher);
        mAgreementSeries.getEditText().addTextChangedListener(mAgreementSeriesTextWatcher);
        mAgreementNumber.getEditText().addTextChangedListener(mAgreementNumberTextWatcher);
        mRecipient.addTextChangedListener(mRecipientTextWatcher);
        mPhoneNumber.addTextChangedListener(mRecipientPhoneTextWatcher);
    }

    private void unregisterWatchers() {
        mComment.removeTextChangedListener(mCommentTextWatcher);
        mDeliveryAddress.removeTextChangedListener(mDeliveryAddressTextWatcher);
        mAgreementSeries.getEditText().removeTextChangedListener(mAgreementSeriesTextWatcher);
        mAgreementNumber.getEditText().removeTextChangedListener(mAgreementNumberTextWatcher);
        mRecipient.removeTextChangedListener(mRecipientTextWatcher);
        mPhoneNumber.removeTextChangedListener(mRecipientPhoneTextWatcher);
    }


    /**
     * Returns the current order number and whether a new document was added; the result code is OK
     * or CANCELED.
     */
    private void setResultActivity(boolean isSuccess) {
        Intent intent = new Intent();
        intent.putExtra(EXTRAS_ORDER_NO, mOrder.getOrderNo());
        intent.putExtra(EXTRAS_NEW_DOCUMENT, mNewDocumentAdded);
        getActivity().setResult(isSuccess ? android.app.Activity.RESULT_OK : android.app.Activity.RESULT_CANCELED, intent);
    }

    /**
     * A new document that is the visit's only one asks whether to delete it, and the screen stays.
     * Empty required custom fields also keep the screen. Otherwise a draft or a document without
     * products may be cancelled, so the warning is shown only when it cannot be. Valid and new:
     * the new document is cancelled, the first remaining one is loaded and the result is OK. Valid
     * and not new: the result is OK. Invalid but cancellable: the document is cancelled, and true
     * is returned only when another document remains.
     */
    @Override
    public boolean onBackPress() {
        if (DbDocument.getDocumentsCount(mOlCardId) == 1 && mNewDocumentAdded) {
            showConfirmDeleteDialog(mOrder.getOrderNo());
            return false;
        }
        if (isPresentEmptyRequiredFields()) {
            return false;
        }

        boolean canCancelOrder = mIsDraft || !mHasOrders;
        mAllowCancelOrder = false;
        boolean allowExit = allowExit(!canCancelOrder, false);

        if (allowExit) {
            if (mNewDocumentAdded && !deleteOrder()) {
                mNewDocumentAdded = false;
                setResultActivity(true);
            }
            if (!mNewDocumentAdded) {
                setResultActivity(true);
            }
        } else {
            if (canCancelOrder && !deleteOrder()) {
                setResultActivity(true);
                return true;
            }
        }

        return allowExit;
    }

    /**
     * With more than one document in the visit, the numbers are recalculated, this one is
     * cancelled, the first edit document is loaded and false is returned. As the only document, it
     * is cancelled, the result becomes CANCELED and true is returned.
     */
    private boolean deleteOrder() {
        if (DbDocument.getDocumentsCount(mOrder.getOlCardId()) > 1) {
            DbDocument.recalculateDocumentsNumbers(mOrder.getOrderNo());
            OrderRemover.cancelOrder(mOrder.getOrderNo());
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(1);
            mOrder = getOrderInstance(DbDocument.getFirstEditDocument());
            mHasOrders = DbOrdering.hasOrders(mOrder.getOrderNo());
            return false;
        }
        OrderRemover.cancelOrder(mOrder.getOrderNo());
        setResultActivity(false);
        return true;
    }

    /**
     * Plain message box with one OK button.
     */
    private void showSimpleDialog(String text) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Acts only when the allow-shipment field exists. Allowed shows plain text; not allowed adds
     * an alert icon on the left.
     */
    private void setAllowShipment(boolean canSale) {
        if (mAllowShipment != null) {
            if (canSale) {
                mAllowShipment.setText(R.string.label_visit_ship_allowed);
                mAllowShipment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                mAllowShipment.setText(R.string.label_visit_ship_isnt_allowed);
                mAllowShipment.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_alert_header, 0, 0, 0);
            }
        }
    }

    /**
     * Confirmed reduction: stock lists are updated, products without a price in the new pay form
     * are removed, deleteEmptyOrdrerD runs, and bonus working sets outside the price list are
     * dropped before the pay form is applied. Recommendation is then evaluated again, since the
     * order may now be empty.
     */
    @Override
    public void onDelete(int payFormId, int payFormType) {
        DbProductStocks.updateReducedProductList(mOrder.getOrderNo(), payFormId);
        DBProductsOrdered.removeOrderedPositionsWithoutPrice(mOrder.getOrderNo(), payFormId);
        DbOrderBase.deleteEmptyOrdrerD();
        DbPricingBonusOrdering.deleteWorkingSetNotInPriceList(payFormId);

        setPayForm(payFormId, payFormType);

        mDisableIfEdited = mReadOnlyMode || mIsOrderEditing || !isOrderEmpty();
        boolean enabled = !DbDocument.hasReturnOrder(mOlCardId) && !OrderRecommendedEngine.getForcedDocumentWizardType() && !mDisableIfEdited;
        mRecomendOrderEnableFlag = enabled;
        mRecommendedOrder.setEnabled(isEditDocumentEnabled && enabled);
        mOldPayFormSpinnerPosition = mSpinnerPayForm.getSelectedItemPosition();
    }

    /**
     * Reduction dialog cancelled: the spinner goes back to the last accepted row, and the order's
     * pay form was never changed.
     */
    @Override
    public void onCancel() {
        mSpinnerPayForm.setSelection(mOldPayFormSpinnerPosition);
    }

    /**
     * For a draft source, this first selects the matching document type and pay form, falling back
     * to row 0 or the default pay form. Facing and distribution are then copied when both the
     * helper and the user allow them. The order itself is copied when the source has a positive
     * sum and copying is both allowed and requested.
     */
    @Override
    public void onCopyDocumentClick(Context c, CopyDocumentModel copyDocumentModel, boolean copyFacing,
                                    boolean copyDistribution, boolean copyOrder) {
        Log.e("tag", "W: " + copyDocumentModel.warehouseId + "; id:" + copyDocumentModel.payFormId + "; type:" + copyDocumentModel.payFormType);

        if (copyDocumentModel.isDraft) {
            int orderType = DbOrderTypes.getOrderTypesByPayform(copyDocumentModel.payFormId, copyDocumentModel.payFormType);
            Log.w("tag", "orderType: " + orderType);

            int docPos = ((SimpleSpinnerAdapter) mSpinnerDocuments.getAdapter()).getItemPositionByID(orderType);
            Log.w("tag", "docPos: " + docPos);

            changeDocument((docPos != -1) ? docPos : 0, false);
            mSpinnerDocuments.setSelection((docPos != -1) ? docPos : 0);

            int pfPos = ((PayFormAdapter) mSpinnerPayForm.getAdapter()).getItemPositionByID(
                    OrderDao.get().getPayform(copyDocumentModel.payFormId, copyDocumentModel.payFormType));
            Log.w("tag", "pfPos: " + pfPos);

            if (pfPos == -1)
                setPayFormFirstPosition();
            else {
                mSpinnerPayForm.setSelection(pfPos);
                changePayForm(pfPos);
            }
            Log.w("tag", "pfPos: " + pfPos);
        }

        long orderNo = mOrder.getOrderNo();
        boolean allowFacing = CopyDocumentHelper.allowCopyFacing(copyDocumentModel.olCardId, orderNo) && copyFacing,
                allowDistribution = CopyDocumentHelper.allowCopyDistribution(copyDocumentModel.olCardId, orderNo) && copyDistribution;

        // eElse means there is nothing to copy from facing or distribution.
        VisitDetailsChecker.eMode mode = VisitDetailsChecker.eMode.eBoth;
        if (allowFacing && allowDistribution) {
            mode = VisitDetailsChecker.eMode.eBoth;
        } else if (allowDistribution) {
            mode = VisitDetailsChecker.eMode.eDistribution;
        } else if (allowFacing) {
            mode = VisitDetailsChecker.eMode.eFacing;
        } else {
            mode = VisitDetailsChecker.eMode.eElse;
        }

        if (mode != VisitDetailsChecker.eMode.eElse) {
            CopyDocumentHelper.copy(copyDocumentModel.olCardId, orderNo, mode);
            CopyDocumentHelper.cleanOutOfPayformData(orderNo);
        }

        if (copyDocumentModel.orderSum > 0 && CopyDocumentHelper.allowCopyOrder(copyDocumentModel.id, orderNo) && copyOrder) {
            CopyDocumentHelper.copyOrder(mOlCardId, mOutletId, copyDocumentModel, orderNo);

            // After products are copied, the pricing view model is told about the order when the
            // context can hold view models.
            if (c instanceof ViewModelStoreOwner) {
                new ViewModelProvider(((ViewModelStoreOwner) c), new ViewModelFactory())
                        .get(RealTimePricingViewModel.class)
                        .onOrderProduct(orderNo, "1");
            }
        }
    }

    /**
     * Builds one widget provider per custom field of this order through the class's
     * (CustomFieldsDataModel, Context, Long) constructor. Any exception ends the loop, and the
     * providers built so far are kept. Values saved before recreation then override the model's
     * values, with checkbox values compared against "1".
     */
    private void initCustomFields() {
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE, NumberWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE, DateWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE, DecimalNumberWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.BOOL_INP_TYPE, CheckboxWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.STRING_INP_TYPE, StringWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.ENUM_INP_TYPE, SpinnerWidgetProvider.class);

        LinkedList<CustomFieldsDataModel> customFields = DbOutletCustFields.getOrderCustomFieldsByOutletId(mOrder.getOrderNo());

        try {
            for (CustomFieldsDataModel model : customFields) {
                Constructor<? extends ViewProvider> createObject =
                        viewProvidersMap.get(model.getType()).getDeclaredConstructor(CustomFieldsDataModel.class, Context.class, Long.class);
                ViewProvider viewProvider = createObject.newInstance(model, getActivity(), mOutletId);
                viewProvider.setSaveDataListener(this);
                mViewProviders.add(viewProvider);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (ViewProvider viewProvider : mViewProviders) {

            String name = viewProvider.getModel().getFieldName();

            if (mParcel.mValuesCustomFields.containsKey(name)) {
                if (viewProvider instanceof CheckboxWidgetProvider) {
                    viewProvider.getModel().setValue(mParcel.mValuesCustomFields.get(name).equals("1"));
                } else {
                    viewProvider.getModel().setValue(mParcel.mValuesCustomFields.get(name));
                }
            }

            // Views are added in provider order and are editable only when the document is.
            mFieldsContainer.addView(viewProvider.getView(isEditDocumentEnabled));
        }
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    /**
     * Each provider's save goes straight to the database.
     */
    @Override
    public void saveCustomFields(long orderNo, CustomFieldsDataModel model) {
        DbOutletCustFields.updateOutletOrderCustomField(model);
    }

    /**
     * True when no base order is set; legal faces, distributor and warehouse are locked otherwise.
     */
    private boolean noBaseOrderLock() {
        return mBaseOrderNo == null;
    }

    /**
     * Every provider is checked rather than stopping at the first failure, so each one has its
     * error icon set or cleared.
     */
    private boolean isPresentEmptyRequiredFields() {
        boolean hasEmptyRequired = false;
        for (ViewProvider viewProvider : mViewProviders) {
            if (viewProvider.isViewRequired() && viewProvider.isViewEmpty()) {
                hasEmptyRequired = true;
                viewProvider.setErrorIcon(true);
                continue;
            }
            viewProvider.setErrorIcon(false);
        }
        return hasEmptyRequired;
    }

    /**
     * Each provider first stores its current view value in its model. Values are keyed by field
     * name, so with duplicate names the last one wins.
     */
    private void saveCustomFieldsValue(Bundle outState) {
        for (ViewProvider viewProvider : mViewProviders) {
            viewProvider.saveValue();
            mParcel.mValuesCustomFields.put(viewProvider.getModel().getFieldName(), viewProvider.getModel().getValue());
        }
        outState.putParcelable(BUNDLE_PARCEL_STATE, mParcel);
    }

    /**
     * Result for deleting the last document: CANCELED, with a first-launch flag and the document
     * id.
     */
    private void putExtraDataResult(long documentId) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_NEW_VISIT_FIRST_LAUNCH", true);
        intent.putExtra("EXTRA_LAST_DOCUMENT_ID", documentId);
        getActivity().setResult(android.app.Activity.RESULT_CANCELED, intent);
    }

    /**
     * Delete puts the document id in the result and closes the screen; cancel only closes the
     * dialog.
     */
    private void showConfirmDeleteDialog(long orderNo) {
        new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRoundedRedPositive)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_delete_last_order)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.label_delete, (dialog, which) -> {
                    putExtraDataResult(orderNo);
                    getActivity().finish();
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Outlet legal face row mapped from the ID, Name and CanSale columns. The id "-1" marks no
     * real choice in changeOutletLegalFace, an empty name fails validation, and CanSale decides
     * whether shipping is allowed.
     */
    public static class OutletLegalFaceModel implements SimpleSpinnerAdapter.SimpleSpinnerModel {

        @Column(name = "ID")
        public String mId;
        @Column(name = "Name")
        public String mValue;
        @Column(name = "CanSale")
        public boolean mCanSale;

        public OutletLegalFaceModel(OutletLegalFaceEntity pSimpleSpinnerEntity) {
            mId = pSimpleSpinnerEntity.mId;
            mValue = pSimpleSpinnerEntity.mValue;
            mCanSale = pSimpleSpinnerEntity.mCanSale;
        }

        /**
         * The numeric id is always 0; the string id from getStrId carries the key.
         */
        @Override
        public long getId() {
            return 0;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public String getStrId() {
            return mId;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    /**
     * Distributor legal face row with a string id and a name; the spinner shows the name.
     */
    public static class DistributorLegalFaceModel implements SimpleSpinnerAdapter.SimpleSpinnerModel {

        @Column(name = "ID")
        public String mId;
        @Column(name = "Name")
        public String mValue;

        public DistributorLegalFaceModel(SimpleSpinnerEntity pSimpleSpinnerEntity) {
            mId = pSimpleSpinnerEntity.mId;
            mValue = pSimpleSpinnerEntity.mValue;
        }

        @Override
        public long getId() {
            return 0;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public String getStrId() {
            return mId;
        }

        @Override
        public String toString() {
            return mValue;
        }
    }

    /**
     * Delivery date adapter. In the dropdown, row 0 is hidden and the last row is drawn as the
     * pick-from-calendar entry in two lines of blue text; the rows between use the normal layout.
     */
    public class DeliveryDateSpinnerAdapter extends SimpleSpinnerAdapter {

        public DeliveryDateSpinnerAdapter(Context context, List objects) {
            super(context, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // The two special rows get a new view each time, and convertView is not reused for
            // them.
            if (position == 0) {
                TextView textView = new TextView(DocumentPrefFragment.this.getContext());
                v = textView;
                textView.setVisibility(View.GONE);
            } else if (position == this.getCount() - 1) {
                TextView textView = new TextView(DocumentPrefFragment.this.getContext());
                v = textView;
                textView.setLines(2);
                textView.setText(" " + getToolbarActivity().getString(R.string.msg_document_pref_select_date_from_calendar));
                textView.setTextColor(getResources().getColor(R.color._color_blue));
            } else {
                v = super.getDropDownView(position, null, parent);
            }

            return v;
        }
    }

    /**
     * Draft flag from the launch extras or saved state; onBackPress may cancel a draft.
     */
    private boolean mIsDraft;

    /**
     * Next visit and payment dates; initData sets both.
     */
    private Calendar mNextVisitDate;
    private Calendar mPaymentDate;

    /**
     * Parcelable holder for custom field values. It writes the entry count and then each key and
     * value, and the reading constructor consumes them in that order; two fields give 2, key1,
     * value1, key2, value2.
     */
    private static class ParcelState implements Parcelable {
        Map<String, Object> mValuesCustomFields = new HashMap<>();

        protected ParcelState(Parcel in) {
            int size = in.readInt();
            mValuesCustomFields = new HashMap<>(size);

            for (int i = 0; i < size; i++) {
                String key = in.readString();
                Object value = in.readValue(Object.class.getClassLoader());

                mValuesCustomFields.put(key, value);
            }
        }

        public ParcelState() {

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mValuesCustomFields.size());

            for (Map.Entry<String, Object> entry : mValuesCustomFields.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeValue(entry.getValue());
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ParcelState> CREATOR = new Creator<ParcelState>() {
            @Override
            public ParcelState createFromParcel(Parcel in) {
                return new ParcelState(in);
            }

            @Override
            public ParcelState[] newArray(int size) {
                return new ParcelState[size];
            }
        };
    }
}
