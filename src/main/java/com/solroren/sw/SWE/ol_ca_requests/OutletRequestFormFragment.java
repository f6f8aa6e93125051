/*
 * Drives an editable or read-only request form whose request and license rows are loaded in
 * onCreate and whose document rows come from DbRequests. bindViews inflates one row per license
 * and per document, and tags each control with index*100 plus a field code so that shared click
 * and selection handlers can find the right model entry. Edits flow from the widgets, spinners,
 * date picker, address, contragent and GPS dialogs into mModel and mLicenseModels, and
 * setRequestData pushes them to DbRequestCreateEditOutlet unless the form is in view mode. Saving
 * first copies the text fields into the model, then checks the CheckInputRule list, which runs
 * only when the status is not draft. It then either commits the request and the content working
 * set, or offers to save the request as a draft.
 */
package com.solroren.sw.SWE.ol_ca_requests;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.OutletRequestLicenseModel;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.OutletRequestModel;
import com.solroren.dbProviders.mainDb.SWE.ol_ca_requests.RequestDocumentModel;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.ol_ca_requests.db.DbContragents;
import com.solroren.sw.SWE.ol_ca_requests.db.DbRequestCreateEditOutlet;
import com.solroren.sw.SWE.ol_ca_requests.db.DbRequests;
import com.solroren.sw.SWE.requests.AddressDialogFragment;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.function.Function1;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class OutletRequestFormFragment extends ToolbarFragment implements View.OnClickListener,
        AddressDialogFragment.AddressSelectionListener,
        AddressDialogFragment.CheckEnableSaveListener,
        OutletGpsListenerDialog.OnOpenLocationSettingsListener,
        ContragentDialogFragment.ContragentSelectionListener {

    /**
     * Used with find(), so the digits only have to appear somewhere in the phone text:
     * "1234-56-78-90" matches the first alternative and "123-456-78-90" matches the second, while
     * "1234567890" matches neither.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("\\d{4}-\\d{2}-\\d{2}-\\d{2}|\\d{3}-\\d{3}-\\d{2}-\\d{2}", Pattern.MULTILINE);

    /**
     * Field codes stay below 100 so they survive in the low two digits of a view tag: code % 100
     * gives back the field and code / 100 gives the row index.
     */
    private static final int ID_LicenseType_ID = 1;
    private static final int ID_LicenseKind_ID = 2;
    private static final int ID_LicenseNumber = 3;
    private static final int ID_LicenseDateFrom = 4;
    private static final int ID_LicenseDateTo = 5;
    private static final int ID_Doc_Name = 6;
    private static final int ID_Doc_Content = 7;

    /**
     * Bundle key under which mButtonId is saved, so a date picker still open after recreation
     * knows which license date it edits.
     */
    private final static String KEY_BUTTON_ID = "button_id";
    private static final int ACTIVITY_CODE_COMPLETION_CONTENT = 999;

    /**
     * Menu ids are matched in onMenuItemClick; both items are added only in edit mode.
     */
    private static final int MENU_ID_GET_COORDINATES = 101;
    private static final int MENU_ID_SAVE = 103;
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Shows license dates as dd.MM.yyyy; Locale.US keeps the digits ASCII whatever the device
     * locale.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    /**
     * Single placeholder item (id "0", empty label) put into a spinner whose source list is empty,
     * so the spinner still has something to show; such spinners are also disabled.
     */
    private final List<SpinnerItemModel> sFakeItem = Collections.singletonList(new SpinnerItemModel("0", ""));

    private ERequestType mRequestType;
    private OutletRequestModel mModel;
    private List<OutletRequestLicenseModel> mLicenseModels;
    /**
     * Kladr level that a chosen address must reach before the address dialog allows saving; read
     * once in onCreate.
     */
    private int mMaxKladrLevel;
    private Spinner mGeographyID;
    private Spinner mNewGeographyID;
    private Spinner mSalesChannel_ID;
    private Spinner mSalesType;
    private Spinner mDeliveryType;
    private Spinner mOLSubType_id;
    private Licenses[] mLicenses;
    private Documents[] mDocuments;
    private Spinner mSeasonProjectCode;
    private boolean mIsViewMode;
    private EditText mOLD_CODE;
    private EditText mOLAddress;
    private CheckBox mNeedSecondLevelValidation;
    private EditText mOLDeliveryAddress;
    private EditText mPurchaseVolume;
    private EditText mDimension;
    private Spinner mStatus;
    private Button mPComp_ZKPO;
    private EditText mOLTradingName;
    private Button mKLADR_ID;
    private EditText mHouse;
    private EditText mPlace;
    private EditText mBlock;
    private EditText mLatitude;
    private EditText mLongitude;
    private EditText mLPRSurname;
    private EditText mLPRName;
    private EditText mLPRPatronymic;
    private EditText mLPRPhone;

    /**
     * Tag of the license date button that opened the date picker, e.g. 205 for the end date of the
     * third row; onDateSet routes the picked date through it.
     */
    private int mButtonId = 0;

    /**
     * Reloaded from DbRequests after content editing and before every validation, so HasContent
     * and OkToSave reflect the current attachments.
     */
    private List<RequestDocumentModel> mDocumentModels;

    private OutletGpsListenerDialog mCoordListener;
    /**
     * Created in onCreate on the calling thread's looper; getCoordinates posts the GPS dialog
     * through it.
     */
    private Handler mDialogHandler;

    private MaterialDatePicker<Long> mDatePickerDialog;

    private LinearLayout mGroupGeneral;
    private LinearLayout mGroupAddress;
    private LinearLayout mGroupContacts;
    private LinearLayout mGroupLicense;
    private LinearLayout mGroupDocuments;

    private View mHeaderGeneral;
    private View mHeaderAddress;
    private View mHeaderContacts;
    private View mHeaderLicense;
    private View mHeaderDocuments;

    /**
     * Maps each form control to its section header and section layout; expandGroup uses it to open
     * the section of an invalid field, and initViews uses its key set to disable every control in
     * view mode.
     */
    private final Map<View, Pair<View, LinearLayout>> mControlToGroupMap = new HashMap<>(40);
    /**
     * Filled once by initCheckInputRules and walked in insertion order by checkInput, so the first
     * failing rule in this order is the one scrolled to.
     */
    private final List<CheckInputRule> mCheckRules = new ArrayList<>(40);
    /**
     * Full list of license types, loaded when the fragment is constructed; getAvailableTypeList
     * filters it per row.
     */
    private final List<SpinnerItemModel> mLicenseTypes = DbRequestCreateEditOutlet.getLicenseTypeList();

    /**
     * Packs the request type, request id, outlet id, view-mode flag and the optional related
     * request id into the arguments that onCreate reads back under the same keys.
     */
    public static OutletRequestFormFragment newInstance(int requestType, String requestId,
                                                        long outletId, boolean isViewMode,
                                                        String caRequestId) {
        OutletRequestFormFragment fragment = new OutletRequestFormFragment();
        Bundle args = new Bundle();
        args.putInt("BUNDLE_KEY_REQUEST_TYPE", requestType);
        args.putString("BUNDLE_KEY_REQUEST_ID", requestId);
        args.putString("BUNDLE_KEY_CA_REQUEST_ID", caRequestId);
        args.putLong("BUNDLE_KEY_OUTLET_ID", outletId);
        args.putBoolean("BUNDLE_KEY_IS_VIEW_MODE", isViewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAddressSelected(int kladrId, String address) {
        // The address dialog reports kladrId -1 when no address could be determined. An id equal
        // to the current one leaves the button text unchanged, while any other id replaces it with
        // the given address. The id is stored and persisted in every case.
        mKLADR_ID.setError(null);
        if (kladrId != mModel.mKLADR_ID && kladrId != -1)
            mKLADR_ID.setText(address);
        else if (kladrId == -1)
            mKLADR_ID.setText(R.string.label_outlet_request_cant_define_address);
        mModel.mKLADR_ID = kladrId;
        setRequestData();
    }

    @Override
    public void onContragentSelected(String id, String name) {
        // The contragent id is what the 8-or-10 character rule validates; the button only shows
        // the name.
        mModel.mPComp_ZKPO = id;
        mPComp_ZKPO.setText(name);
        mPComp_ZKPO.setError(null);
        setRequestData();
    }

    @Override
    public boolean onCheckSaveEnable(AddressDialogFragment.KladrValueModel model) {
        // Save is allowed only at the deepest level: with mMaxKladrLevel 5, a level 4 value keeps
        // save disabled and a level 5 value enables it.
        return model.getLevel() == mMaxKladrLevel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = requireArguments();
        // After recreation the GPS dialog may still be shown under its tag; its listeners are
        // attached to this new instance so location results and dismissal still update the form.
        final Fragment existFragment = getParentFragmentManager().findFragmentByTag("GPSListenerDialog");
        if (savedInstanceState != null && existFragment != null) {
            mCoordListener = (OutletGpsListenerDialog) existFragment;
            mCoordListener.setOnGpsListener(mGpsListener);
            mCoordListener.setOnDismissListener(mGpsDismissListener);
        }
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        // With no request id in the arguments, the id of an unsaved request kept by
        // DbRequestCreateEditOutlet is used instead, so an interrupted draft is reopened rather
        // than a new one created.
        String newVisitId = DbRequestCreateEditOutlet.getUnsavedRequestId();

        mRequestType = ERequestType.getEntryById(arguments.getInt("BUNDLE_KEY_REQUEST_TYPE"));
        mIsViewMode = arguments.getBoolean("BUNDLE_KEY_IS_VIEW_MODE");
        String requestId = arguments.getString("BUNDLE_KEY_REQUEST_ID");
        requestId = requestId == null && newVisitId != null ? newVisitId : requestId;

        mMaxKladrLevel = DbRequests.getMaxKladrLevel();
        String caRequestId = arguments.getString("BUNDLE_KEY_CA_REQUEST_ID");
        // Returns the request model together with its license rows; the create flag and view mode
        // are passed so the loader can decide between new and existing data.
        Pair<OutletRequestModel, List<OutletRequestLicenseModel>> request = DbRequestCreateEditOutlet.getRequest(
                requestId, arguments.getLong("BUNDLE_KEY_OUTLET_ID"),
                caRequestId,
                mRequestType == ERequestType.OutletCreate, mIsViewMode);
        mModel = request.first;
        mLicenseModels = request.second;

        // Content is initialised only on a fresh start and only when the loaded request is not the
        // unsaved one, so a resumed draft keeps its attachments.
        if (savedInstanceState == null && !mModel.mRequestId.equals(newVisitId))
            DbContentFiles.initOutletRequestContent(getContentEntityType(), mModel.mRequestId);
        mDocumentModels = DbRequests.getRequestDocumentModelList(mModel.mRequestId, mIsViewMode);

        mDialogHandler = new Handler();
        logActivity(com.solroren.sw.corelib.logging.Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        logActivity(com.solroren.sw.corelib.logging.Activity.Open);
    }

    /**
     * Logs only for create and edit request types; other types are ignored.
     */
    private void logActivity(com.solroren.sw.corelib.logging.Activity activity) {
        switch (mRequestType) {
            case OutletCreate:
                Logger.log(Event.RequestCreateOutlet, activity);
                break;

            case OutletEdit:
                Logger.log(Event.RequestEditOutlet, activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Dynamically built rows carry Integer tags. Tag 104, for example, gives field code 4
        // (license start date) for row 1, and tag 7 gives the content button of document 0. Fixed
        // views without a tag are matched by their resource id instead.
        if (view.getTag() instanceof Integer) {
            final int code = (Integer) view.getTag();
            switch (code % 100) {
                case ID_LicenseDateFrom:
                    changeDate((Integer) view.getTag(), mLicenseModels.get(code / 100).LicenseDateFrom);
                    break;
                case ID_LicenseDateTo:
                    changeDate((Integer) view.getTag(), mLicenseModels.get(code / 100).LicenseDateTo);
                    break;
                case ID_Doc_Content:
                    addContent(mDocumentModels.get(code / 100).Doc_id);
                    break;
            }
        } else if (view.getId() == R.id.frg_ol_ca_request_fact_address) {
            updateAddress();
        } else if (view.getId() == R.id.frg_ol_ca_request_contragent) {
            updateContragent();
        }
    }

    /**
     * The content screen is opened read-only in view mode. Its entity id is the request id with
     * the document id appended as text, e.g. request "A1" and doc 3 give "A13", so each document
     * of a request has its own content set.
     */
    private void addContent(int doc_id) {
        Intent intent = new Intent(requireActivity(), ContentActivity.class);
        int mdbType = getContentEntityType();
        intent.putExtra("ContentActivity.EXTRAS_KEY_READ_ONLY_ID", mIsViewMode);
        intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mModel.mRequestId + doc_id);
        intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", mdbType);
        startActivityForResult(intent, ACTIVITY_CODE_COMPLETION_CONTENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_CODE_COMPLETION_CONTENT:
                // The content screen may have added or removed files, so the document list is
                // reloaded, each attachment icon is switched between the "has content" and "add"
                // drawables by position, and validation runs again.
                mDocumentModels = DbRequests.getRequestDocumentModelList(mModel.mRequestId, mIsViewMode);
                for (int i = 0; i < mDocuments.length; i++) {
                    mDocuments[i].mDocContent.setImageDrawable(ResourcesCompat.getDrawable(getResources(), mDocumentModels.get(i).HasContent ? R.drawable._ic_attachment_list : R.drawable._ic_attachment_plus, null));
                }
                checkInput();
                break;
        }
    }

    /**
     * Order matters: bindViews creates the controls and row arrays, initUiGroups maps them to
     * sections, initCheckInputRules refers to the same views, and initViews relies on the section
     * map to disable controls in view mode.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_ol_ca_outlet_request, null);
        root.addView(rootView);
        mFragmentToolbar.setTitle(R.string.label_outlet_request_title);
        mFragmentToolbar.setSubtitle(mRequestType == ERequestType.OutletEdit ? R.string.label_outlet_request_edit : R.string.label_outlet_request_create);

        bindViews(rootView);
        initUiGroups();
        initCheckInputRules();
        initViews();

        if (savedInstanceState != null)
            mButtonId = savedInstanceState.getInt(KEY_BUTTON_ID);

        // A date picker left open across recreation is picked up by its tag and gets a fresh
        // listener, since the old one referred to the destroyed fragment.
        MaterialDatePicker<Long> fragment = (MaterialDatePicker<Long>) getParentFragmentManager()
                .findFragmentByTag(DIALOG_TAG_DATE_PICKER);

        mDatePickerDialog = fragment;

        if (fragment != null) {
            fragment.addOnPositiveButtonClickListener(selectedDate -> onDateSet(selectedDate));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_BUTTON_ID, mButtonId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing copies text fields into the model and persists it, so typed input is not lost if
        // the process is stopped.
        fillModelFromTextFields();
    }

    @Override
    protected void onNavigationBackClick() {
        // In edit mode the user must confirm leaving. Confirming discards the pending request and
        // the content working set and returns RESULT_CANCELED. View mode closes at once.
        if (!mIsViewMode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
            builder.setTitle(R.string.c_msg_attention);
            builder.setMessage(R.string.msg_price_cut_price_exit);
            builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
                logActivity(com.solroren.sw.corelib.logging.Activity.Back);
                cancelRequest();
                dialog.dismiss();
                requireActivity().setResult(android.app.Activity.RESULT_CANCELED);
                requireActivity().finish();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which)
                    -> dialog.dismiss());

            builder.show();
        } else {
            logActivity(com.solroren.sw.corelib.logging.Activity.Back);
            cancelRequest();
            requireActivity().finish();
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        if (!mIsViewMode) {
            menu.add(Menu.NONE, MENU_ID_GET_COORDINATES, Menu.NONE, R.string.label_outlet_menu_gps)
                    .setIcon(R.drawable._ic_ab_gps).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            menu.add(Menu.NONE, MENU_ID_SAVE, Menu.NONE, R.string.label_pos_save)
                    .setIcon(R.drawable._ic_ab_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case MENU_ID_GET_COORDINATES:
                Permissions permissions = Permissions.getPermissionToLocation();
                permissions.setToSnackBarView(R.id.frg_outlet_request_scrollview);
                if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION))
                    getCoordinates();
                return true;
            case MENU_ID_SAVE:
                saveRequest();
                break;
        }

        return super.onMenuItemClick(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_LOCATION:
                if (Permissions.validatePermission(grantResults)) {
                    getCoordinates();
                }

            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Posting defers creating and showing the dialog until the current callback has returned. The
     * dialog is shown under the tag that onCreate looks up after recreation.
     */
    private void getCoordinates() {
        mDialogHandler.post(() -> {
            mCoordListener = OutletGpsListenerDialog.newInstance(mModel.mRequestId, mDataChangeListener,
                    OutletRequestFormFragment.this);
            mCoordListener.setOnGpsListener(mGpsListener);
            mCoordListener.setOnDismissListener(mGpsDismissListener);
            mCoordListener.show(getParentFragmentManager(), "GPSListenerDialog");
        });

    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_request_title;
    }

    /**
     * Also builds one license row per entry of mLicenseModels and one document row per entry of
     * mDocumentModels, so both models must be loaded first. Rows are kept in arrays indexed the
     * same way as the model lists.
     */
    private void bindViews(View view) {
        mPComp_ZKPO = view.findViewById(R.id.frg_ol_ca_request_contragent);
        mOLTradingName = view.findViewById(R.id.frg_ol_ca_request_trading_name);
        mNeedSecondLevelValidation = view.findViewById(R.id.frg_ol_ca_request_renamed);
        mOLD_CODE = view.findViewById(R.id.frg_ol_ca_request_renamed_code);
        mOLDeliveryAddress = view.findViewById(R.id.frg_ol_ca_request_delivery_address);
        mSalesType = view.findViewById(R.id.frg_ol_ca_request_sales_type);
        mDeliveryType = view.findViewById(R.id.frg_ol_ca_request_delivery_type);
        mSalesChannel_ID = view.findViewById(R.id.frg_ol_ca_request_sales_channel);
        mOLSubType_id = view.findViewById(R.id.frg_ol_ca_request_outlet_subtype);
        mSeasonProjectCode = view.findViewById(R.id.frg_ol_ca_request_season_project_code);
        mPurchaseVolume = view.findViewById(R.id.frg_ol_ca_request_purchase_volume);
        mDimension = view.findViewById(R.id.frg_ol_ca_request_dimension);
        mStatus = view.findViewById(R.id.frg_ol_ca_request_status);
        mOLAddress = view.findViewById(R.id.frg_ol_ca_request_legal_address);
        mKLADR_ID = view.findViewById(R.id.frg_ol_ca_request_fact_address);
        mHouse = view.findViewById(R.id.frg_ol_ca_request_house);
        mPlace = view.findViewById(R.id.frg_ol_ca_request_place);
        mBlock = view.findViewById(R.id.frg_ol_ca_request_postcode);
        mGeographyID = view.findViewById(R.id.frg_ol_ca_request_transport_zone);
        mNewGeographyID = view.findViewById(R.id.frg_ol_ca_request_rsp);
        mLatitude = view.findViewById(R.id.frg_ol_ca_request_latitude);
        mLongitude = view.findViewById(R.id.frg_ol_ca_request_longitude);

        mLPRSurname = view.findViewById(R.id.frg_ol_ca_request_surname);
        mLPRName = view.findViewById(R.id.frg_ol_ca_request_name);
        mLPRPatronymic = view.findViewById(R.id.frg_ol_ca_request_patronymic);
        mLPRPhone = view.findViewById(R.id.frg_ol_ca_request_phone_number);

        mGroupGeneral = view.findViewById(R.id.ol_ca_request_general);
        mGroupAddress = view.findViewById(R.id.ol_ca_request_address);
        mGroupContacts = view.findViewById(R.id.ol_ca_request_contacts);
        mGroupLicense = view.findViewById(R.id.ol_ca_request_license);
        mGroupDocuments = view.findViewById(R.id.ol_ca_request_documents);

        mHeaderGeneral = view.findViewById(R.id.ol_ca_request_header_general);
        mHeaderAddress = view.findViewById(R.id.ol_ca_request_header_address);
        mHeaderContacts = view.findViewById(R.id.ol_ca_request_header_contacts);
        mHeaderLicense = view.findViewById(R.id.ol_ca_request_header_license);
        mHeaderDocuments = view.findViewById(R.id.ol_ca_request_header_documents);

//        fill license groups by items
        LayoutInflater inflater = LayoutInflater.from(requireContext());

        mLicenses = new Licenses[mLicenseModels.size()];
        for (int i = 0; i < mLicenseModels.size(); i++) {
            View licenseLayout = inflater.inflate(R.layout.ol_ca_request_license_item, mGroupLicense, false);
            mLicenses[i] = new Licenses(
                    licenseLayout.findViewById(R.id.frg_ol_ca_request_license_type),
                    licenseLayout.findViewById(R.id.frg_ol_ca_request_license_kind),
                    licenseLayout.findViewById(R.id.frg_ol_ca_request_license_number),
                    licenseLayout.findViewById(R.id.frg_ol_ca_request_license_start_date),
                    licenseLayout.findViewById(R.id.frg_ol_ca_request_license_end_date));
            // Tag = row index * 100 + field code; row 2's license number, for example, gets
            // 2*100+3 = 203.
            mLicenses[i].mLicenseType_ID.setTag(i * 100 + ID_LicenseType_ID);
            mLicenses[i].mLicenseKind_ID.setTag(i * 100 + ID_LicenseKind_ID);
            mLicenses[i].mLicenseNumber.setTag(i * 100 + ID_LicenseNumber);
            mLicenses[i].mLicenseDateFrom.setTag(i * 100 + ID_LicenseDateFrom);
            mLicenses[i].mLicenseDateTo.setTag(i * 100 + ID_LicenseDateTo);
            mGroupLicense.addView(licenseLayout);
        }

//        fill document group by items
        mDocuments = new Documents[mDocumentModels.size()];
        for (int i = 0; i < mDocumentModels.size(); i++) {
            View docLayout = inflater.inflate(R.layout.ol_ca_request_document_item, mGroupDocuments, false);
            mDocuments[i] = new Documents(
                    docLayout.findViewById(R.id.frg_ol_ca_request_document_name),
                    docLayout.findViewById(R.id.frg_ol_ca_request_document_img));
            mDocuments[i].mDoc_Name.setTag(i * 100 + ID_Doc_Name);
            mDocuments[i].mDocContent.setTag(i * 100 + ID_Doc_Content);
            mGroupDocuments.addView(docLayout);
        }
    }

    /**
     * Clicking a header chevron toggles its section: a visible section is hidden and gets the down
     * chevron, and a hidden one is shown with the up chevron.
     */
    private void initCollapseExpandListener(View headerView, LinearLayout groupLayout) {
        headerView.findViewById(R.id.ol_ca_request_header_chevron).setOnClickListener(v -> {
            boolean isGroupVisible = groupLayout.getVisibility() == View.VISIBLE;
            headerView
                    .findViewById(R.id.ol_ca_request_header_chevron)
                    .setBackgroundResource(isGroupVisible ? R.drawable._chevron_down : R.drawable._chevron_up);
            groupLayout.setVisibility(isGroupVisible ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Opens the section holding a control and sets its chevron to up; a control with no section
     * mapping, or one whose section is already open, is left alone.
     */
    private void expandGroup(final View controlView) {
        final Pair<View, LinearLayout> controlGroup = mControlToGroupMap.get(controlView);
        if (controlGroup != null && controlGroup.second.getVisibility() != View.VISIBLE) {
            controlGroup.second.setVisibility(View.VISIBLE);
            controlGroup.first.findViewById(R.id.ol_ca_request_header_chevron).setBackgroundResource(R.drawable._chevron_up);
        }
    }

    /**
     * Every control that can show a validation error is registered with the header and layout of
     * its section, so an error on a collapsed section can open it.
     */
    private void initUiGroups() {
        ((TextView) mHeaderGeneral.findViewById(R.id.ol_ca_request_header_text)).setText(R.string.label_ol_ca_request_header_general);
        ((TextView) mHeaderAddress.findViewById(R.id.ol_ca_request_header_text)).setText(R.string.label_ol_ca_request_header_address);
        ((TextView) mHeaderContacts.findViewById(R.id.ol_ca_request_header_text)).setText(R.string.label_ol_ca_request_header_contacts);
        ((TextView) mHeaderLicense.findViewById(R.id.ol_ca_request_header_text)).setText(R.string.label_ol_ca_request_header_license);
        ((TextView) mHeaderDocuments.findViewById(R.id.ol_ca_request_header_text)).setText(R.string.label_ol_ca_request_header_documents);

        initCollapseExpandListener(mHeaderGeneral, mGroupGeneral);
        initCollapseExpandListener(mHeaderAddress, mGroupAddress);
        initCollapseExpandListener(mHeaderContacts, mGroupContacts);
        initCollapseExpandListener(mHeaderLicense, mGroupLicense);
        initCollapseExpandListener(mHeaderDocuments, mGroupDocuments);

        final Pair<View, LinearLayout> headerGroup = new Pair<>(mHeaderGeneral, mGroupGeneral);
        mControlToGroupMap.put(mPComp_ZKPO, headerGroup);
        mControlToGroupMap.put(mOLTradingName, headerGroup);
        mControlToGroupMap.put(mNeedSecondLevelValidation, headerGroup);
        mControlToGroupMap.put(mOLD_CODE, headerGroup);
        mControlToGroupMap.put(mOLDeliveryAddress, headerGroup);
        mControlToGroupMap.put(mSalesType, headerGroup);
        mControlToGroupMap.put(mDeliveryType, headerGroup);
        mControlToGroupMap.put(mSalesChannel_ID, headerGroup);
        mControlToGroupMap.put(mOLSubType_id, headerGroup);
        mControlToGroupMap.put(mSeasonProjectCode, headerGroup);
        mControlToGroupMap.put(mPurchaseVolume, headerGroup);
        mControlToGroupMap.put(mDimension, headerGroup);
        mControlToGroupMap.put(mStatus, headerGroup);

        final Pair<View, LinearLayout> addressGroup = new Pair<>(mHeaderAddress, mGroupAddress);
        mControlToGroupMap.put(mOLAddress, addressGroup);
        mControlToGroupMap.put(mKLADR_ID, addressGroup);
        mControlToGroupMap.put(mHouse, addressGroup);
        mControlToGroupMap.put(mPlace, addressGroup);
        mControlToGroupMap.put(mBlock, addressGroup);
        mControlToGroupMap.put(mGeographyID, addressGroup);
        mControlToGroupMap.put(mNewGeographyID, addressGroup);
        mControlToGroupMap.put(mLatitude, addressGroup);
        mControlToGroupMap.put(mLongitude, addressGroup);

        final Pair<View, LinearLayout> contactsGroup = new Pair<>(mHeaderContacts, mGroupContacts);
        mControlToGroupMap.put(mLPRSurname, contactsGroup);
        mControlToGroupMap.put(mLPRName, contactsGroup);
        mControlToGroupMap.put(mLPRPatronymic, contactsGroup);
        mControlToGroupMap.put(mLPRPhone, contactsGroup);

        final Pair<View, LinearLayout> licenseGroup = new Pair<>(mHeaderLicense, mGroupLicense);
        for (Licenses license : mLicenses) {
            mControlToGroupMap.put(license.mLicenseType_ID, licenseGroup);
            mControlToGroupMap.put(license.mLicenseKind_ID, licenseGroup);
            mControlToGroupMap.put(license.mLicenseNumber, licenseGroup);
            mControlToGroupMap.put(license.mLicenseDateFrom, licenseGroup);
            mControlToGroupMap.put(license.mLicenseDateTo, licenseGroup);
        }

        final Pair<View, LinearLayout> documentGroup = new Pair<>(mHeaderDocuments, mGroupDocuments);
        for (Documents document : mDocuments) {
            mControlToGroupMap.put(document.mDoc_Name, documentGroup);
            mControlToGroupMap.put(document.mDocContent, documentGroup);
        }
    }

    /**
     * Each rule checks the model rather than the widget text, so fillModelFromTextFields must run
     * before checkInput. Unselected spinner values are Integer.MIN_VALUE.
     */
    private void initCheckInputRules() {
        // A contragent id counts as valid only when it is non-null and exactly 8 or 10 characters
        // long; 9 fails with the specific length message.
        mCheckRules.add(new CheckInputRule(
                mPComp_ZKPO,
                idx -> (mModel.mPComp_ZKPO != null && (mModel.mPComp_ZKPO.length() == 8 || mModel.mPComp_ZKPO.length() == 10)),
                R.string.label_ol_ca_required_field_8_10_symbols));
        mCheckRules.add(new CheckInputRule(
                mOLTradingName,
                idx -> !TextUtils.isEmpty(mModel.mOLTradingName)));
        mCheckRules.add(new CheckInputRule(
                mOLDeliveryAddress,
                idx -> !TextUtils.isEmpty(mModel.mOLDeliveryAddress)));
        mCheckRules.add(new CheckInputRule(
                mSalesType,
                idx -> (mModel.mSalesType != Integer.MIN_VALUE)));
        mCheckRules.add(new CheckInputRule(
                mDeliveryType,
                idx -> (mModel.mDeliveryType != Integer.MIN_VALUE)));
        mCheckRules.add(new CheckInputRule(
                mOLSubType_id,
                idx -> (mModel.mOLSubType_id != Integer.MIN_VALUE)));
        mCheckRules.add(new CheckInputRule(
                mSeasonProjectCode,
                idx -> (mModel.mSeasonProjectCode > 0)));
        // Purchase volume and dimension are required only when delivery type is 2; any other
        // delivery type passes even with empty text.
        mCheckRules.add(new CheckInputRule(
                mPurchaseVolume,
                idx -> (mModel.mDeliveryType != 2 || !TextUtils.isEmpty(mModel.mPurchaseVolume))));
        mCheckRules.add(new CheckInputRule(
                mDimension,
                idx -> (mModel.mDeliveryType != 2 || !TextUtils.isEmpty(mModel.mDimension))));
        // Status must be one of the two editable statuses offered by getStatuses: 0 or 2.
        mCheckRules.add(new CheckInputRule(
                mStatus,
                idx -> (mModel.mStatus == 0 || mModel.mStatus == 2)));
        mCheckRules.add(new CheckInputRule(
                mOLAddress,
                idx -> !TextUtils.isEmpty(mModel.mOLAddress)));
        mCheckRules.add(new CheckInputRule(
                mKLADR_ID,
                idx -> (mModel.mKLADR_ID != Integer.MIN_VALUE)));
        mCheckRules.add(new CheckInputRule(
                mGeographyID,
                idx -> !TextUtils.isEmpty(mModel.mGeographyID)));
        mCheckRules.add(new CheckInputRule(
                mLPRSurname,
                idx -> !TextUtils.isEmpty(mModel.mLPRSurname)));
        mCheckRules.add(new CheckInputRule(
                mLPRName,
                idx -> !TextUtils.isEmpty(mModel.mLPRName)));
        // The two checks run in order and each maps to the error at the same index. An empty phone
        // fails the first and shows the required-field message, while "12345" passes the first,
        // fails the pattern and shows the phone-format message.
        mCheckRules.add(new CheckInputRule(
                mLPRPhone,
                new Function1[]{
                        idx -> !TextUtils.isEmpty(mModel.mLPRPhone),
                        idx -> PHONE_PATTERN.matcher(mModel.mLPRPhone).find()
                },
                new Integer[]{
                        R.string.label_required_field,
                        R.string.label_ol_ca_required_field_phone_pattern_required
                }));

        // License rules carry their row index, which checkInput passes back as idx. Every license
        // rule passes when the row has no type (LicenseType_ID <= 0), so unused rows never block
        // saving.
        for (int i = 0; i < mLicenses.length; i++) {
            Licenses license = mLicenses[i];
            mCheckRules.add(new CheckInputRule(
                    i,
                    license.mLicenseKind_ID,
                    idx -> {
                        OutletRequestLicenseModel licenseModel = mLicenseModels.get(idx);
                        return (licenseModel.LicenseType_ID <= 0 || licenseModel.LicenseKind_ID > 0);
                    }));
            mCheckRules.add(new CheckInputRule(
                    i,
                    license.mLicenseNumber,
                    idx -> {
                        OutletRequestLicenseModel licenseModel = mLicenseModels.get(idx);
                        return (licenseModel.LicenseType_ID <= 0 || !TextUtils.isEmpty(licenseModel.LicenseNumber));
                    }));
            mCheckRules.add(new CheckInputRule(
                    i,
                    license.mLicenseDateFrom,
                    idx -> {
                        OutletRequestLicenseModel licenseModel = mLicenseModels.get(idx);
                        Calendar validCalendar = Calendar.getInstance();
                        validCalendar.setTimeInMillis(System.currentTimeMillis());
                        validCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        validCalendar.set(Calendar.MINUTE, 0);
                        validCalendar.set(Calendar.SECOND, 0);
                        validCalendar.set(Calendar.MILLISECOND, 0);
                        // Worked example: on day D at any hour the limit is D+2 at 00:00, so a
                        // start date of D or D+1 passes and D+2 fails; an unset date (0) always
                        // fails.
                        validCalendar.add(Calendar.DAY_OF_MONTH, 2);    // start date must be no later than tomorrow

                        final Calendar dtLicenseFrom = Calendar.getInstance();
                        dtLicenseFrom.setTime(JulianDay.julianDayToDate(licenseModel.LicenseDateFrom));
                        return (licenseModel.LicenseType_ID <= 0 || (licenseModel.LicenseDateFrom != 0 && dtLicenseFrom.before(validCalendar)));
                    },
                    R.string.label_ol_ca_required_field_incorrect_datefrom));
            mCheckRules.add(new CheckInputRule(
                    i,
                    license.mLicenseDateTo,
                    idx -> {
                        OutletRequestLicenseModel licenseModel = mLicenseModels.get(idx);
                        final Calendar validCalendarFrom = Calendar.getInstance();
                        validCalendarFrom.setTimeInMillis(System.currentTimeMillis());
                        validCalendarFrom.set(Calendar.HOUR_OF_DAY, 0);
                        validCalendarFrom.set(Calendar.MINUTE, 0);
                        validCalendarFrom.set(Calendar.SECOND, 0);
                        validCalendarFrom.set(Calendar.MILLISECOND, 0);

                        final Calendar validCalendarTo = Calendar.getInstance();
                        validCalendarTo.setTimeInMillis(System.currentTimeMillis());
                        validCalendarTo.set(Calendar.HOUR_OF_DAY, 23);
                        validCalendarTo.set(Calendar.MINUTE, 59);
                        validCalendarTo.set(Calendar.SECOND, 59);
                        validCalendarTo.set(Calendar.MILLISECOND, 0);
                        // A to-date passes only if it is after yesterday's 23:59:59, i.e. today or
                        // later, and not before the start date. For example, with today D and
                        // start D-10, an end date of D-1 fails, and so does an end of D on a start
                        // of D+3.
                        validCalendarTo.add(Calendar.DAY_OF_MONTH, -1);    // yesterday

                        final Calendar dtLicenseFrom = Calendar.getInstance();
                        dtLicenseFrom.setTime(JulianDay.julianDayToDate(licenseModel.LicenseDateFrom));
                        final Calendar dtLicenseTo = Calendar.getInstance();
                        dtLicenseTo.setTime(JulianDay.julianDayToDate(licenseModel.LicenseDateTo));

                        return (licenseModel.LicenseType_ID <= 0 || (licenseModel.LicenseDateTo != 0 && (!dtLicenseTo.before(dtLicenseFrom) && dtLicenseTo.after(validCalendarTo))));
                    },
                    R.string.label_ol_ca_required_field_incorrect_dateto));
        }

        // A document row passes when the reloaded document model flags it as OkToSave.
        for (int i = 0; i < mDocuments.length; i++) {
            Documents document = mDocuments[i];
            mCheckRules.add(new CheckInputRule(
                    i,
                    document.mDoc_Name,
                    idx -> (mDocumentModels.get(idx).OkToSave)));
        }
    }

    /**
     * Returns true without checking anything in view mode or when the status is 0 (draft);
     * saveRequest uses this to save drafts as they are.
     */
    private boolean checkInput() {
        boolean checkInputResult = true;
        if (!mIsViewMode && mModel.mStatus != 0) {
            mDocumentModels = DbRequests.getRequestDocumentModelList(mModel.mRequestId, mIsViewMode);
            checkInputResult = true;
            // Every rule is evaluated, so every invalid field gets an error mark. Passing rules
            // clear old marks, and only the first failure sets the scroll flag.
            for (CheckInputRule rule : mCheckRules) {
                boolean validateResult = true;
                int validatedIdx;
                // Checks inside one rule stop at the first failure, leaving validatedIdx on the
                // failing check; that index picks the matching message from errorIds.
                for (validatedIdx = 0; validatedIdx < rule.checkRules.length; validatedIdx++) {
                    validateResult = rule.checkRules[validatedIdx].run(rule.idx);
                    if (!validateResult) {
                        break;
                    }
                }
                // The error id is read only when a check failed, and then the subtraction is zero;
                // e.g. a phone failing its pattern check gives validatedIdx 1 and the second
                // message.
                showError(rule.view, validateResult ? null : rule.errorIds[validatedIdx - (validateResult ? 1 : 0)], !validateResult && checkInputResult);
                checkInputResult = !validateResult ? false : checkInputResult;
            }
        }
        return checkInputResult;
    }

    /**
     * In view mode every mapped control is disabled except the document content buttons, which
     * still open content read-only. In edit mode, click and check listeners are attached. Both
     * modes then fill the widgets from the model.
     */
    private void initViews() {
        if (mIsViewMode) {
            Set<View> views = mControlToGroupMap.keySet();

            // document content stays available in view mode
            for (Documents document : mDocuments ) views.remove(document.mDocContent);

            for (View view : views) {
                view.setEnabled(false);
            }
        } else {
            mPComp_ZKPO.setOnClickListener(this);
            // The contragent may be chosen only on a create request that is not tied to a related
            // request id.
            mPComp_ZKPO.setEnabled(mModel.mIsCreateRequest && mModel.mCaRequestId == null);
            mKLADR_ID.setOnClickListener(this);
            for (Licenses license : mLicenses) {
                license.mLicenseDateFrom.setOnClickListener(this);
                license.mLicenseDateTo.setOnClickListener(this);
            }
            // Unchecking also clears the old code in both the field and the model, so a stale code
            // is not kept.
            mNeedSecondLevelValidation.setOnCheckedChangeListener((buttonView, isChecked) -> {
                mModel.mNeedSecondLevelValidation = isChecked;
                mOLD_CODE.setEnabled(mModel.mNeedSecondLevelValidation);
                if (!isChecked) {
                    mOLD_CODE.setText("");
                    mModel.mOLD_CODE = null;
                }
            });
        }

        for (Documents document : mDocuments) {
            document.mDocContent.setOnClickListener(this);
        }


        mPComp_ZKPO.setText(DbContragents.getContragentName(mModel.mPComp_ZKPO));
        mOLTradingName.setText(mModel.mOLTradingName);
        mNeedSecondLevelValidation.setChecked(mModel.mNeedSecondLevelValidation);
        mOLD_CODE.setText(mModel.mOLD_CODE);
        mOLD_CODE.setEnabled(mModel.mNeedSecondLevelValidation);
        mOLDeliveryAddress.setText(mModel.mOLDeliveryAddress);
        mPurchaseVolume.setText(mModel.mPurchaseVolume);
        mDimension.setText(mModel.mDimension);
        mOLAddress.setText(mModel.mOLAddress);
        mKLADR_ID.setText(getInitialAddress());
        mHouse.setText(mModel.mHouse);
        mPlace.setText(mModel.mPlace);
        mBlock.setText(mModel.mBlock);
        // Coordinates are shown narrowed to float, so fewer digits appear than the double holds;
        // parseDouble reads them back as float too.
        mLatitude.setText(mModel.mLatitude == null ? "" : String.valueOf((float) mModel.mLatitude.doubleValue()));
        mLongitude.setText(mModel.mLongitude == null ? "" : String.valueOf((float) mModel.mLongitude.doubleValue()));
        mLPRSurname.setText(mModel.mLPRSurname);
        mLPRName.setText(mModel.mLPRName);
        mLPRPatronymic.setText(mModel.mLPRPatronymic);
        mLPRPhone.setText(mModel.mLPRPhone);

        for (int i = 0; i < mLicenses.length; i++) {
            mLicenses[i].mLicenseNumber.setText(mLicenseModels.get(i).LicenseNumber);
            mLicenses[i].mLicenseDateFrom.setText(formatDate(mLicenseModels.get(i).LicenseDateFrom));
            mLicenses[i].mLicenseDateTo.setText(formatDate(mLicenseModels.get(i).LicenseDateTo));
            updateLicenseItemEnabledState(i);
        }

        for (int i = 0; i < mDocuments.length; i++) {
            mDocuments[i].mDoc_Name.setText(mDocumentModels.get(i).Doc_Name);
            mDocuments[i].mDocContent.setImageDrawable(ResourcesCompat.getDrawable(getResources(), mDocumentModels.get(i).HasContent ? R.drawable._ic_attachment_list : R.drawable._ic_attachment_plus, null));
        }

        initSpinners();

        updatePurchaseVolumeAndDimensionEnabledStatus();
    }

    /**
     * Kind, number and both dates are editable only after a license type has been chosen (id > 0).
     */
    private void updateLicenseItemEnabledState(int idx) {
        mLicenses[idx].mLicenseKind_ID.setEnabled(mLicenseModels.get(idx).LicenseType_ID > 0);
        mLicenses[idx].mLicenseNumber.setEnabled(mLicenseModels.get(idx).LicenseType_ID > 0);
        mLicenses[idx].mLicenseDateFrom.setEnabled(mLicenseModels.get(idx).LicenseType_ID > 0);
        mLicenses[idx].mLicenseDateTo.setEnabled(mLicenseModels.get(idx).LicenseType_ID > 0);
    }

    /**
     * Each selection listener writes the chosen item's id into its model field, parsing it as an
     * int except for the two geography ids, which stay strings. Listeners are attached before
     * updateSpinnerSelection restores each stored value, so the restored item is also written
     * back.
     */
    private void initSpinners() {
        List<SpinnerItemModel> mSalesTypeList = DbRequestCreateEditOutlet.getSalesTypeList();
        mSalesType.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), mSalesTypeList.isEmpty() ? sFakeItem : mSalesTypeList));
        if (mSalesTypeList.isEmpty())
            mSalesType.setEnabled(false);
        mSalesType.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getSelectedItem() != null)
                    mModel.mSalesType = Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId);
                else
                    mModel.mSalesType = Integer.MIN_VALUE;
            }
        });
        updateSpinnerSelection(mSalesType, mModel.mSalesType);

        List<SpinnerItemModel> mDeliveryTypeList = DbRequestCreateEditOutlet.getDeliveryTypeList();
        mDeliveryType.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), mDeliveryTypeList.isEmpty() ? sFakeItem : mDeliveryTypeList));
        if (mDeliveryTypeList.isEmpty())
            mDeliveryType.setEnabled(false);
        mDeliveryType.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getSelectedItem() != null)
                    mModel.mDeliveryType = Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId);
                else
                    mModel.mDeliveryType = Integer.MIN_VALUE;
                // Changing delivery type re-evaluates whether purchase volume and dimension are
                // editable.
                updatePurchaseVolumeAndDimensionEnabledStatus();
            }
        });
        updateSpinnerSelection(mDeliveryType, mModel.mDeliveryType);

        List<SpinnerItemModel> mSalesChannel_IDList = DbRequestCreateEditOutlet.getSalesChannelList();
        mSalesChannel_ID.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), mSalesChannel_IDList.isEmpty() ? sFakeItem : mSalesChannel_IDList));
        if (mSalesChannel_IDList.isEmpty())
            mSalesChannel_ID.setEnabled(false);
        mSalesChannel_ID.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getSelectedItem() != null)
                    mModel.mSalesChannel_ID = Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId);
                else
                    mModel.mSalesChannel_ID = Integer.MIN_VALUE;
            }
        });
        updateSpinnerSelection(mSalesChannel_ID, mModel.mSalesChannel_ID);

        List<SpinnerItemModel> mOLSubType_idList = DbRequestCreateEditOutlet.getOLSubTypeList();
        mOLSubType_id.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), mOLSubType_idList.isEmpty() ? sFakeItem : mOLSubType_idList));
        if (mOLSubType_idList.isEmpty())
            mOLSubType_id.setEnabled(false);
        mOLSubType_id.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getSelectedItem() != null)
                    mModel.mOLSubType_id = Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId);
                else
                    mModel.mOLSubType_id = Integer.MIN_VALUE;
            }
        });
        updateSpinnerSelection(mOLSubType_id, mModel.mOLSubType_id);

        List<SpinnerItemModel> mSeasonProjectCodeList = DbRequestCreateEditOutlet.getSeasonProjectCodeList();
        mSeasonProjectCode.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), mSeasonProjectCodeList.isEmpty() ? sFakeItem : mSeasonProjectCodeList));
        if (mSeasonProjectCodeList.isEmpty())
            mSeasonProjectCode.setEnabled(false);
        mSeasonProjectCode.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getSelectedItem() != null)
                    mModel.mSeasonProjectCode = Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId);
                else
                    mModel.mSeasonProjectCode = Integer.MIN_VALUE;
            }
        });
        updateSpinnerSelection(mSeasonProjectCode, mModel.mSeasonProjectCode);

        // Status items are built locally and are never empty, so no placeholder is needed.
        mStatus.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), getStatuses()));
        mStatus.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getSelectedItem() != null)
                    mModel.mStatus = Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId);
                else
                    mModel.mStatus = Integer.MIN_VALUE;
            }
        });
        updateSpinnerSelection(mStatus, mModel.mStatus);

        List<SpinnerItemModel> mGeographyIDList = DbRequestCreateEditOutlet.getGeographyList();
        mGeographyID.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), mGeographyIDList.isEmpty() ? sFakeItem : mGeographyIDList));
        if (mGeographyIDList.isEmpty())
            mGeographyID.setEnabled(false);
        mGeographyID.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getSelectedItem() != null)
                    mModel.mGeographyID = ((SpinnerItemModel) parent.getSelectedItem()).mId;
                else
                    mModel.mGeographyID = "";
            }
        });
        // Both geography spinners use the same list but store their selections in separate model
        // fields.
        mNewGeographyID.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), mGeographyIDList.isEmpty() ? sFakeItem : mGeographyIDList));
        if (mGeographyIDList.isEmpty())
            mNewGeographyID.setEnabled(false);
        mNewGeographyID.setOnItemSelectedListener(new OnItemSelected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getSelectedItem() != null)
                    mModel.mNewGeographyID = ((SpinnerItemModel) parent.getSelectedItem()).mId;
                else
                    mModel.mNewGeographyID = "";
            }
        });

        updateSpinnerSelection(mGeographyID, mModel.mGeographyID);
        updateSpinnerSelection(mNewGeographyID, mModel.mNewGeographyID);

        List<SpinnerItemModel> mLicenseKindIDList = DbRequestCreateEditOutlet.getLicenseKindList();
        // Each row's type spinner gets only the types not used by other rows; all rows share the
        // same kind list.
        for (int i = 0; i < mLicenses.length; i++) {
            Licenses license = mLicenses[i];
            final List<SpinnerItemModel> mLicenseTypeIDList = getAvailableTypeList(i);
            license.mLicenseType_ID.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), mLicenseTypeIDList.isEmpty() ? sFakeItem : mLicenseTypeIDList));
            if (mLicenseTypeIDList.isEmpty())
                license.mLicenseType_ID.setEnabled(false);
            license.mLicenseType_ID.setOnItemSelectedListener(new OnItemSelected() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int licenseType = parent.getSelectedItem() != null
                            ? Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId)
                            : Integer.MIN_VALUE;
                    // The spinner's tag gives its row, e.g. tag 201 gives row 2.
                    int idx = ((int) parent.getTag()) / 100;
                    mLicenseModels.get(idx).LicenseType_ID = licenseType;
                    updateLicenseItemEnabledState(idx);

                    // a license type chosen in one item is no longer offered in the others
                    for (int i = 0; i < mLicenses.length; i++) {
                        if (i != idx) {
                            final List<SpinnerItemModel> mLicenseTypeIDList = getAvailableTypeList(i);
                            ((DbCollectionSpinnerAdapter) mLicenses[i].mLicenseType_ID.getAdapter())
                                    .setItems(mLicenseTypeIDList.isEmpty() ? sFakeItem : mLicenseTypeIDList);
                            updateSpinnerSelection(mLicenses[i].mLicenseType_ID, mLicenseModels.get(i).LicenseType_ID);
                        }
                    }
                }
            });
            license.mLicenseKind_ID.setAdapter(new DbCollectionSpinnerAdapter(requireActivity(), mLicenseKindIDList.isEmpty() ? sFakeItem : mLicenseKindIDList));
            if (mLicenseKindIDList.isEmpty())
                license.mLicenseKind_ID.setEnabled(false);
            license.mLicenseKind_ID.setOnItemSelectedListener(new OnItemSelected() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    int licenseKind = parent.getSelectedItem() != null
                            ? Integer.parseInt(((SpinnerItemModel) parent.getSelectedItem()).mId)
                            : Integer.MIN_VALUE;
                    int idx = ((int) parent.getTag()) / 100;
                    mLicenseModels.get(idx).LicenseKind_ID = licenseKind;
                }
            });
            updateSpinnerSelection(license.mLicenseType_ID, mLicenseModels.get(i).LicenseType_ID);
            updateSpinnerSelection(license.mLicenseKind_ID, mLicenseModels.get(i).LicenseKind_ID);
        }

    }

    /**
     * Collects the types chosen (> 0) in every other row and returns mLicenseTypes without them,
     * keeping this row's own choice available. Item ids must parse as integers.
     */
    private List<SpinnerItemModel> getAvailableTypeList(int idx) {
        Set<Integer> typeIdSet = new HashSet<>();
        for (int i = 0; i < mLicenses.length; i++)
            if (i != idx
                    && mLicenseModels.get(i).LicenseType_ID > 0)
                typeIdSet.add(mLicenseModels.get(i).LicenseType_ID);
        List<SpinnerItemModel> result = new ArrayList<>();
        for (SpinnerItemModel item : mLicenseTypes)
            if (!typeIdSet.contains(Integer.parseInt(item.mId)))
                result.add(item);
        return result;
    }

    /**
     * On create requests both fields are always editable; on other requests only while delivery
     * type is 2.
     */
    private void updatePurchaseVolumeAndDimensionEnabledStatus() {
        mPurchaseVolume.setEnabled(mModel.mIsCreateRequest || mModel.mDeliveryType == 2);
        mDimension.setEnabled(mModel.mIsCreateRequest || mModel.mDeliveryType == 2);
    }

    /**
     * Draft (0) and new (2) are always offered; sent (3) is added only in view mode so a sent
     * request can still show its status.
     */
    private List<SpinnerItemModel> getStatuses() {
        List<SpinnerItemModel> blStatuses = new ArrayList<>();
        blStatuses.add(new SpinnerItemModel("0", getString(R.string.label_request_draft)));
        blStatuses.add(new SpinnerItemModel("2", getString(R.string.label_request_new)));
        if (mIsViewMode)
            blStatuses.add(new SpinnerItemModel("3", getString(R.string.label_request_sent)));
        return blStatuses;
    }

    /**
     * MIN_VALUE or a missing adapter selects position 0. Otherwise the search starts at position 1
     * and selects the first item whose id equals the value, leaving the selection unchanged when
     * none match.
     */
    private void updateSpinnerSelection(Spinner spinner, int value) {
        final DbCollectionSpinnerAdapter adapter = ((DbCollectionSpinnerAdapter) spinner.getAdapter());
        if (value == Integer.MIN_VALUE || adapter == null) {
            spinner.setSelection(0);
        } else {
            int count = adapter.getCount();
            for (int i = 1; i < count; i++)
                if (Integer.parseInt(adapter.getItem(i).mId) == value) {
                    spinner.setSelection(i);
                    break;
                }
        }
    }

    /**
     * Same lookup for string ids: null or empty selects position 0, and the search from position 1
     * compares ids with equals.
     */
    private void updateSpinnerSelection(Spinner spinner, String value) {
        final DbCollectionSpinnerAdapter adapter = ((DbCollectionSpinnerAdapter) spinner.getAdapter());
        if (adapter == null || TextUtils.isEmpty(value)) {
            spinner.setSelection(0);
        } else {
            int count = adapter.getCount();
            for (int i = 1; i < count; i++)
                if (adapter.getItem(i).mId.equals(value)) {
                    spinner.setSelection(i);
                    break;
                }
        }
    }

    /**
     * Zero means no date is set and is shown as empty text; any other value is a Julian day
     * converted to a date.
     */
    private String formatDate(double date) {
        return (date == 0) ? "" : mSimpleDateFormat.format(JulianDay.julianDayToDate(date));
    }

    /**
     * Parses through float, so the stored value has float precision. Text that is not a number,
     * including empty text, gives null.
     */
    private Double parseDouble(String text) {
        Double result = null;
        try {
            result = (double) Float.parseFloat(text);
        } catch (NumberFormatException ignored) {
        }
        return result;
    }

    /**
     * A kladr id of -1 marks an address that could not be determined and shows the matching label
     * instead of a lookup.
     */
    private String getInitialAddress() {
        return mModel.mKLADR_ID == -1
                ? getString(R.string.label_outlet_request_cant_define_address)
                : AddressDialogFragment.getAddressFromKladr(mModel.mKLADR_ID);
    }

    /**
     * Text values are stored trimmed. A coordinate that does not parse becomes null and its field
     * is cleared, so the widget matches the model. License numbers are copied row by row, and the
     * model is persisted at the end.
     */
    private void fillModelFromTextFields() {
        mModel.mOLTradingName = mOLTradingName.getText().toString().trim();
        mModel.mOLD_CODE = mOLD_CODE.getText().toString().trim();
        mModel.mOLDeliveryAddress = mOLDeliveryAddress.getText().toString().trim();
        mModel.mPurchaseVolume = mPurchaseVolume.getText().toString().trim();
        mModel.mDimension = mDimension.getText().toString().trim();
        mModel.mOLAddress = mOLAddress.getText().toString().trim();
        mModel.mHouse = mHouse.getText().toString().trim();
        mModel.mPlace = mPlace.getText().toString().trim();
        mModel.mBlock = mBlock.getText().toString().trim();
        mModel.mLatitude = parseDouble(mLatitude.getText().toString());
        mModel.mLongitude = parseDouble(mLongitude.getText().toString());
        if (mModel.mLatitude == null)
            mLatitude.setText("");
        if (mModel.mLongitude == null)
            mLongitude.setText("");
        mModel.mLPRSurname = mLPRSurname.getText().toString().trim();
        mModel.mLPRName = mLPRName.getText().toString().trim();
        mModel.mLPRPatronymic = mLPRPatronymic.getText().toString().trim();
        mModel.mLPRPhone = mLPRPhone.getText().toString().trim();

        for (int i = 0; i < mLicenses.length; i++) {
            mLicenseModels.get(i).LicenseNumber = mLicenses[i].mLicenseNumber.getText().toString().trim();
        }

        setRequestData();
    }

    /**
     * When validation fails, a dialog offers to save anyway as a draft. Choosing OK sets status 0,
     * persists, and calls saveRequest again. Because checkInput skips drafts, that second call
     * saves, commits the content working set and closes with RESULT_OK.
     */
    private void saveRequest() {
        fillModelFromTextFields();
        if (checkInput()) {
            logActivity(com.solroren.sw.corelib.logging.Activity.Save);
            DbRequestCreateEditOutlet.saveRequest();
            DbContentFiles.saveWorkingSet(null);
            requireActivity().setResult(android.app.Activity.RESULT_OK);
            requireActivity().finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded);
            builder.setTitle(R.string.c_msg_attention);
            builder.setMessage(R.string.label_outlet_request_required_data_not_entered);
            builder.setPositiveButton(R.string.label_ok, (dialog, which) -> {
                mModel.mStatus = 0;
                setRequestData();
                saveRequest();
            });
            builder.setNegativeButton(R.string.label_cancel, (dialog, which)
                    -> dialog.dismiss());
            builder.show();
        }
    }

    /**
     * Discards both the pending request data and the uncommitted content files.
     */
    private void cancelRequest() {
        DbRequestCreateEditOutlet.cancelRequest();
        DbContentFiles.cancelWorkingSet();
    }

    /**
     * Sets or clears the error of an item; on error expands the group of the item.
     *
     * @param view     item
     * @param errorId  error message resource id, null clears the error
     * @param scrollTo scroll to the item
     */
    private void showError(View view, Integer errorId, boolean scrollTo) {
        // Only an error opens the control's section; clearing one leaves sections as they are.
        if (errorId != null)
            expandGroup(view);

        // scroll to view with error
        if (scrollTo && getView() != null) {
            // The scroll target is the control's on-screen position, passed to scrollTo on the
            // form's scroll view.
            int[] coord = {0, 0};
            view.getLocationOnScreen(coord);
            getView().findViewById(R.id.frg_ol_ca_outlet_request_scrollview).scrollTo(coord[0], coord[1]);
        }

        // set error for item
        if (view instanceof TextView) {
            ((TextView) view).setError(errorId != null ? getString(errorId) : null);
        } else if (view instanceof Spinner) {
            // For spinners the error goes on the currently shown item view, which is cast to
            // TextView; the error is cleared only if one is set.
            final TextView spinnerView = (TextView) ((Spinner) view).getSelectedView();
            if (spinnerView != null) {
                if (errorId != null)
                    spinnerView.setError(getString(errorId));
                else if (spinnerView.getError() != null)
                    spinnerView.setError(null);
            }
        }
    }

    /**
     * View mode never writes back, so looking at a request cannot change it.
     */
    private void setRequestData() {
        if (!mIsViewMode)
            DbRequestCreateEditOutlet.setRequest(mModel, mLicenseModels);
    }

    /**
     * Reuses an address dialog already registered under its class name and shows it only if it is
     * not already added. The target fragment routes onAddressSelected and onCheckSaveEnable back
     * here.
     */
    private void updateAddress() {
        final FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(AddressDialogFragment.class.getName());
        if (fragment == null)
            fragment = new AddressDialogFragment();
        if (!fragment.isAdded()) {
            fragment.setTargetFragment(this, 0);
            ((AddressDialogFragment) fragment).show(fragmentManager, AddressDialogFragment.class.getName());
        }
    }

    /**
     * A contragent dialog that already exists gets the current contragent id written into its
     * arguments, so it opens on the latest choice; a new one is created with that id.
     */
    private void updateContragent() {
        final FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(ContragentDialogFragment.class.getName());
        if (fragment == null)
            fragment = ContragentDialogFragment.newInstance(mModel.mPComp_ZKPO);
        else {
            Bundle arguments = fragment.requireArguments();
            arguments.putString("BUNDLE_KEY_CONTRAGENT_ID", mModel.mPComp_ZKPO);
        }
        if (!fragment.isAdded()) {
            fragment.setTargetFragment(this, 0);
            ((ContragentDialogFragment) fragment).show(fragmentManager, ContragentDialogFragment.class.getName());
        }
    }

    /**
     * Remembers which button asked for a date, then opens the picker on the current date of that
     * field, or on today when the field is unset (0).
     */
    private void changeDate(int buttonId, double curDate) {
        mButtonId = buttonId;
        final Calendar cal = Calendar.getInstance();
        if (curDate != 0)
            cal.setTime(JulianDay.julianDayToDate(curDate));
        mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(cal))
                .build();
        mDatePickerDialog.addOnPositiveButtonClickListener(selectedDate -> onDateSet(selectedDate));
        mDatePickerDialog.show(requireActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
    }

    /**
     * The picker returns midnight UTC of the chosen day. Its year, month and day are read in UTC
     * and rebuilt as local midnight so the day does not shift: in a UTC-3 zone, 5 March at 00:00
     * UTC is 4 March locally, but is read here as 5 March.
     */
    public void onDateSet(Long selectedDate) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTimeInMillis(selectedDate);

        final Calendar newCal = Calendar.getInstance();
        newCal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DATE), 0, 0, 0);
        newCal.set(Calendar.MILLISECOND, 0);
        updateDateString(mButtonId, newCal);
    }

    /**
     * The button tag picks the field and row, e.g. 305 is the end date of row 3. The old error is
     * cleared, the formatted date shown, the Julian day stored, and the request persisted.
     */
    private void updateDateString(int buttonId, Calendar newCal) {
        switch (buttonId % 100) {
            case ID_LicenseDateFrom:
                mLicenses[buttonId / 100].mLicenseDateFrom.setError(null);
                mLicenses[buttonId / 100].mLicenseDateFrom
                        .setText(mSimpleDateFormat.format(newCal.getTimeInMillis()));
                mLicenseModels.get(buttonId / 100).LicenseDateFrom =
                        JulianDay.dateToJulianDay(newCal);
                break;
            case ID_LicenseDateTo:
                mLicenses[buttonId / 100].mLicenseDateTo.setError(null);
                mLicenses[buttonId / 100].mLicenseDateTo
                        .setText(mSimpleDateFormat.format(newCal.getTimeInMillis()));
                mLicenseModels.get(buttonId / 100).LicenseDateTo =
                        JulianDay.dateToJulianDay(newCal);
                break;
        }
        setRequestData();
    }

    /**
     * When the GPS dialog closes, the coordinate fields are refreshed from the model and the model
     * is persisted.
     */
    private final DialogInterface.OnDismissListener mGpsDismissListener = (dialog) -> {
        mLatitude.setText(mModel.mLatitude == null ? "" : String.valueOf((float) mModel.mLatitude.doubleValue()));
        mLongitude.setText(mModel.mLongitude == null ? "" : String.valueOf((float) mModel.mLongitude.doubleValue()));
        setRequestData();
    };

    /**
     * The location is handled through post on a view, so the model and fields are updated on the
     * UI thread. Values are stored as doubles and shown narrowed to float.
     */
    private final OutletGpsListenerDialog.OnGpsListener mGpsListener = (location) -> mLatitude.post(() -> {
        mModel.mLongitude = location.getLongitude();
        mModel.mLatitude = location.getLatitude();
        mLatitude.setText(String.valueOf((float)mModel.mLatitude.doubleValue()));
        mLongitude.setText(String.valueOf((float)mModel.mLongitude.doubleValue()));
        setRequestData();
    });

    /**
     * Clears the reference to the coordinate dialog when that dialog reports a data change.
     */
    private final OnDataChangeListener mDataChangeListener = (oldData, newData) -> mCoordListener = null;

    private int getContentEntityType() {
        return ContentTypes.OutletCreateEditRequest.getValue();
    }

    @Override
    public void onOpenLocationSettingsClick() {
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    // ===========================================================
    // Private classes
    // ===========================================================
    private abstract static class OnItemSelected implements AdapterView.OnItemSelectedListener {
        /**
         * Final empty handler, so subclasses implement only onItemSelected and ignore an empty
         * selection.
         */
        @Override
        public final void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Holds the controls of one license row; row i matches mLicenseModels entry i and carries tags
     * i*100 + field code.
     */
    private static class Licenses {
        Spinner mLicenseType_ID;
        Spinner mLicenseKind_ID;
        EditText mLicenseNumber;
        Button mLicenseDateFrom;
        Button mLicenseDateTo;
        public Licenses(Spinner mLicenseType_ID,
                 Spinner mLicenseKind_ID,
                 EditText mLicenseNumber,
                 Button mLicenseDateFrom,
                 Button mLicenseDateTo) {
            this.mLicenseType_ID = mLicenseType_ID;
            this.mLicenseKind_ID = mLicenseKind_ID;
            this.mLicenseNumber = mLicenseNumber;
            this.mLicenseDateFrom = mLicenseDateFrom;
            this.mLicenseDateTo = mLicenseDateTo;
        }
    }

    /**
     * Holds the name and content button of one document row; row i matches mDocumentModels entry
     * i.
     */
    private static class Documents {
        TextView mDoc_Name;
        ImageButton mDocContent;
        public Documents(TextView mDoc_Name,
                  ImageButton mDocContent) {
            this.mDoc_Name = mDoc_Name;
            this.mDocContent = mDocContent;
        }
    }

    /**
     * A validation rule for one control: checkRules and errorIds are parallel arrays, and the
     * message at index k is shown when check k is the first to fail. idx is passed to every check
     * and names the license or document row, and stays 0 for form-wide rules. Constructors without
     * an error id use the generic required-field message.
     */
    private static class CheckInputRule {
        int idx = 0;
        View view;
        Function1<Integer, Boolean>[] checkRules;
        Integer[] errorIds;
        public CheckInputRule (View view, Function1<Integer, Boolean> checkRule) {
            this.view = view;
            this.checkRules = new Function1[] {checkRule};
            this.errorIds = new Integer[] { R.string.label_required_field };
        }
        public CheckInputRule (View view, Function1<Integer, Boolean> checkRule, Integer errorId) {
            this.view = view;
            this.checkRules = new Function1[] {checkRule};
            this.errorIds = new Integer[] { errorId };
        }
        public CheckInputRule (View view, Function1<Integer, Boolean>[] checkRules, Integer[] errorIds) {
            this.view = view;
            this.checkRules = checkRules;
            this.errorIds = errorIds;
        }
        public CheckInputRule (int idx, View view, Function1<Integer, Boolean> checkRule, Integer errorId) {
            this.idx = idx;
            this.view = view;
            this.checkRules = new Function1[] {checkRule};
            this.errorIds = new Integer[] { errorId };
        }
        public CheckInputRule (int idx, View view, Function1<Integer, Boolean> checkRule) {
            this.idx = idx;
            this.view = view;
            this.checkRules = new Function1[] {checkRule};
            this.errorIds = new Integer[] { R.string.label_required_field };
        }
    }
}
