/*
 * Drives a form for creating, editing or deactivating an outlet, all held in one
 * RequestCreationModel. onCreate loads the model from the DbRequest*Outlet class that matches the
 * request type, and onCreateView binds it to the views. Dialogs for address, network, delivery
 * types, time, territory and GPS call back into this fragment. Each callback changes the model and
 * pushes it back through setRequestData, and onPause does the same with the typed text. Saving
 * validates the fields and then commits the request with its questionnaire-response and
 * content-file working sets, while leaving with Back discards all three. The attempt flags and the
 * display strings are kept in the saved-instance bundle, so a recreated fragment shows the same
 * state.
 */
package com.solroren.sw.SWE.requests.creation_form;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestCreationModel;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.requests.AddressDialogFragment;
import com.solroren.sw.SWE.requests.DeliveryTypesDialogFragment;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.NetworkDialogFragment;
import com.solroren.sw.SWE.requests.RequestQuestionnaireFragment;
import com.solroren.sw.SWE.requests.TerritoryChooseDialog;
import com.solroren.sw.SWE.requests.db.DbNetworks;
import com.solroren.sw.SWE.requests.db.DbRequestCreateOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestDeleteOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestEditOutlet;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.java.BiConsumer;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.widget.datetimepicker.time.RadialPickerLayout;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static com.solroren.dbProviders.mainDb.converters.JulianDay.dateToJulianDay;
import static com.solroren.dbProviders.mainDb.converters.JulianDay.julianDayToDate;

/**
 * Implements the dialog listener interfaces so the dialogs it opens, with this fragment as target,
 * can hand their results straight back. The BiConsumer half receives the territory choice from
 * TerritoryChooseDialog as a structure id and name.
 */
public class RequestCreationFormFragment extends ToolbarFragment implements
        View.OnClickListener,
        TimePickerDialog.OnTimeSetListener,
        AddressDialogFragment.AddressSelectionListener,
        DeliveryTypesDialogFragment.DeliveryTypesSelectionListener,
        NetworkDialogFragment.NetworkSelectionListener,
        OutletGpsListenerDialog.OnOpenLocationSettingsListener,
        BiConsumer<String, String> {
    /**
     * Request code for opening ContentActivity with startActivityForResult.
     */
    private static final int ACTIVITY_CODE_COMPLETION_CONTENT       = 999;
    /**
     * Ids of the toolbar items built in onCreateToolbarMenu, matched again in onMenuItemClick.
     */
    private static final int MENU_ID_ADD_CONTENT                    = 100;
    private static final int MENU_ID_GET_COORDINATES                = 101;
    private static final int MENU_ID_QUESTIONARE                    = 102;
    private static final int MENU_ID_SAVE                           = 103;
    /**
     * Request code for the location permission, matched in onRequestPermissionsResult before
     * coordinates are fetched.
     */
    private static final int CODE_PERMISSION_LOCATION               = 1003;

    /**
     * Keys for the creation arguments written by newInstance and read in onCreate. The outlet-id
     * key is also reused as an intent extra when the questionnaire activity is opened.
     */
    private static final String BUNDLE_KEY_REQUEST_TYPE             = "BUNDLE_KEY_REQUEST_TYPE";
    private static final String BUNDLE_KEY_REQUEST_ID               = "BUNDLE_KEY_REQUEST_ID";
    private static final String BUNDLE_KEY_OUTLET_ID                = "BUNDLE_KEY_OUTLET_ID";
    private static final String BUNDLE_KEY_VIEW_MODE                = "BUNDLE_KEY_VIEW_MODE";
    /**
     * Keys for state written in onSaveInstanceState and read back in onCreate after the fragment
     * is recreated.
     */
    private static final String BUNDLE_KEY_COORDS_ATTEMPT           = "BUNDLE_KEY_COORDS_ATTEMPT";
    private static final String BUNDLE_KEY_SAVE_ATTEMPT             = "BUNDLE_KEY_SAVE_ATTEMPT";
    private static final String BUNDLE_KEY_TIME_EDIT_ATTEMPT        = "BUNDLE_KEY_TIME_EDIT_ATTEMPT";
    private static final String BUNDLE_KEY_NETWORK_NAME             = "BUNDLE_KEY_NETWORK_NAME";
    private static final String BUNDLE_KEY_ORG_STRUCTURE_ID         = "BUNDLE_KEY_ORG_STRUCTURE_ID";
    private static final String BUNDLE_KEY_OUTLET_ADDRESS           = "BUNDLE_KEY_OUTLET_ADDRESS";
    private static final String BUNDLE_KEY_FORMAT_ID                = "BUNDLE_KEY_FORMAT_ID";

    private static final String DIALOG_TAG_TIME_PICKER              = "DIALOG_TAG_TIME_PICKER";


    /**
     * Chooses which Db class loads, stores, saves and cancels the request, which form layout is
     * set up, and which log events and content type are used.
     */
    private ERequestType mRequestType;

    /**
     * Outlet being edited or deactivated; 0 when the argument is absent. It is passed to the
     * loaders and to the questionnaire screens.
     */
    private long mOutletId;

    /**
     * The single request being edited. Views and dialog callbacks write into it, and
     * setRequestData pushes it to the matching Db class.
     */
    private RequestCreationModel mModel;
    /**
     * Text shown on the network button. After recreation it comes from the saved bundle rather
     * than being looked up again by id.
     */
    private String mNetworkName;

    /**
     * True while a required-fields dialog from a failed save is showing. Because it is saved, a
     * recreated fragment runs the same check again in onCreate and shows the dialog again;
     * dismissing the dialog resets it.
     */
    private boolean mIncorrectSaveAttempt;

    /**
     * Set when the GPS dialog is dismissed. After that, saving no longer requires non-zero
     * coordinates.
     */
    private boolean mWasGetCoordsAttempt;
    /**
     * Switches on the working-hours validation in checkTime. It is set by onTimeSet, or in
     * onCreate when the loaded times are not all unset or midnight.
     */
    private boolean mWasTimeEditAttempt;
    /**
     * True when the questionnaire query for outlet requests returns any row. It adds the
     * questionnaire menu item and, for create and edit, makes responses required for saving.
     */
    private boolean mHasQuestionnaire;
    /**
     * Base address text without house, flat, block or place. formatAddress appends the detail
     * fields to it to build the address button's text.
     */
    private String mOlAddress;
    /**
     * Hours and minutes in Locale.US. It is used both for display and for the "00:00" comparisons
     * that treat midnight as unset.
     */
    private SimpleDateFormat mSimpleTimeFormat;
    private boolean isViewMode;
    /**
     * GPS dialog currently shown, reattached after recreation in onCreate and cleared through
     * mDataChangeListener.
     */
    private OutletGpsListenerDialog mCoordListener;
    /**
     * Created in onCreate and used to post the GPS dialog display onto the thread that created the
     * fragment.
     */
    private Handler mDialogHandler;
    private EditText mOlNameEditText;
    private EditText mHouseEditText;
    private EditText mHouseLetterEditText;
    private EditText mFlatEditText;
    private EditText mBlockEditText;
    private EditText mBlockLetterEditText;
    private EditText mPlaceEditText;
    private Button mOlAddressButton;
    private Button mTerritoryButton;
    private Button mOpenTimeButton;
    private Button mCloseTimeButton;
    private Button mBreakFromButton;
    private Button mBreakToButton;
    private Button mNetworkButton;
    private Spinner mFormatSpinner;
    private Spinner mClosureReasonSpinner;
    private TextView mDeliveryTextView;
    private TextView mLatitudeTextView;
    private TextView mLongitudeTextView;
    private EditText mCommentEditText;
    private EditTextSecureHelper mEditTextHelper;
    /**
     * Created on the first updateFormatsSpinner call; later calls only update it with the new
     * network id.
     */
    private DbNetworks.NetworkFormatsSqlCommand networkFormatsSqlCommand;

    /**
     * Packs the creation parameters into the arguments bundle, which survives recreation, and
     * onCreate reads them back. requestType is an id resolved through ERequestType.getEntryById.
     */
    public static RequestCreationFormFragment newInstance(
            final int requestType,
            final String requestId,
            final long OutletId,
            final boolean viewMode,
            final String firstOrgStructureId
    ) {
        RequestCreationFormFragment fragment = new RequestCreationFormFragment();

        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_REQUEST_TYPE, requestType);
        args.putString(BUNDLE_KEY_REQUEST_ID, requestId);
        args.putString(BUNDLE_KEY_ORG_STRUCTURE_ID, firstOrgStructureId);
        args.putLong(BUNDLE_KEY_OUTLET_ID, OutletId);
        args.putBoolean(BUNDLE_KEY_VIEW_MODE, viewMode);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the GPS dialog is restored by the fragment manager under the same tag
        // used in getCoordinates. Its listeners are set again here so location results and
        // dismissal update this instance's model and views.
        Fragment dialogFragment = getFragmentManager().findFragmentByTag("GPSListenerDialog");
        if (savedInstanceState != null && dialogFragment != null) {
            mCoordListener = (OutletGpsListenerDialog) dialogFragment;
            mCoordListener.setOnGpsListener(mGpsListener);
            mCoordListener.setOnDismissListener(mGpsDismissListener);
        }

        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        mSimpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);

        mEditTextHelper = new EditTextSecureHelper();

        // Id of a request left unsaved earlier. Null is turned into "" so the comparison that
        // decides content initialisation below always works on a string.
        String oldRequestId = MainDbProvider.queryForString(DbRequests.getUnsavedRequestSql());
        if (oldRequestId == null) {
            oldRequestId = "";
        }

        mRequestType = ERequestType.getEntryById(getArguments().getInt(BUNDLE_KEY_REQUEST_TYPE));
        final String requestId = getArguments().getString(BUNDLE_KEY_REQUEST_ID);
        final String orgStructureId = getArguments().getString(BUNDLE_KEY_ORG_STRUCTURE_ID);
        mOutletId = getArguments().getLong(BUNDLE_KEY_OUTLET_ID, 0L);
        isViewMode = getArguments().getBoolean(BUNDLE_KEY_VIEW_MODE);
        // Questionnaire screens read this preference. It is true for read-only viewing and for
        // every deactivation, and every exit path (Back or save) sets it back to false.
        Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(isViewMode || mRequestType == ERequestType.OutletDelete);

        // Each request type loads its model from its own Db class. Edit and delete also pass the
        // outlet id; all three pass view mode and the first org-structure id.
        switch (mRequestType) {
            case OutletCreation:
                mModel = DbRequestCreateOutlet.getRequest(requestId, isViewMode, orgStructureId);
                break;
            case OutletEdit:
                mModel = DbRequestEditOutlet.getRequest(requestId, mOutletId, isViewMode, orgStructureId);
                break;
            case OutletDelete:
                mModel = DbRequestDeleteOutlet.getRequest(requestId, mOutletId, isViewMode, orgStructureId);
                break;
        }

        // A fresh start derives the address from the model; after recreation the saved text is
        // kept, including any address chosen since.
        mOlAddress = savedInstanceState == null ?
                getInitialAddress() :
                savedInstanceState.getString(BUNDLE_KEY_OUTLET_ADDRESS);
        mWasGetCoordsAttempt = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_COORDS_ATTEMPT);
        // && binds tighter than ||, so this is: saved flag, OR (the four times are not all 0 AND
        // they do not all format to "00:00"). Example: open 09:00 with the other three at 0 gives
        // not-all-zero true and not-all-midnight true, so validation is on. All four at 0 leaves
        // it off until the user picks a time.
        mWasTimeEditAttempt = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_TIME_EDIT_ATTEMPT) ||
                !(mModel.mOpenTime == 0 && mModel.mCloseTime == 0 && mModel.mBreakFrom == 0 && mModel.mBreakTo == 0) &&
                        !(mSimpleTimeFormat.format(julianDayToDate(mModel.mOpenTime)).equals("00:00") &&
                                mSimpleTimeFormat.format(julianDayToDate(mModel.mCloseTime)).equals("00:00") &&
                                mSimpleTimeFormat.format(julianDayToDate(mModel.mBreakFrom)).equals("00:00") &&
                                mSimpleTimeFormat.format(julianDayToDate(mModel.mBreakTo)).equals("00:00"));
        mNetworkName = savedInstanceState == null ?
                DbNetworks.getNetworkName(mModel.mNetworkId) :
                savedInstanceState.getString(BUNDLE_KEY_NETWORK_NAME);

        // Asks the questionnaire module, through ModuleManager, to drop responses for this request
        // id that are not needed.
        ModuleEvent clearUnnecessaryResponsesEvent = new ModuleEvent("DbQResponses.clearUnnecessaryResponses");
        clearUnnecessaryResponsesEvent.put("requestId", mModel.mRequestId);
        ModuleManager.getInstance().notifyEvent(clearUnnecessaryResponsesEvent);

        mHasQuestionnaire = MainDbProvider.hasRows(DbQuestionnaireList.getQuestionnairesForOuletRequestSql());

        // A deactivation does not ask the user to answer questionnaires. Responses for every
        // listed questionnaire are prepared and saved here instead.
        if (mHasQuestionnaire && mRequestType == ERequestType.OutletDelete) {
            fillDeleteRequestQuestionnaires();
        }

        // An existing outlet without a network gets the "not network" label and id -2. That is not
        // MIN_VALUE, so checkNetwork passes. It is negative, so checkNetworkUndefined still
        // disables the format spinner and the delivery field.
        if (mModel.mNetworkId == Integer.MIN_VALUE && mRequestType != ERequestType.OutletCreation) {
            mNetworkName = getString(R.string.label_outlet_request_not_network);
            mModel.mNetworkId = -2;
        }

        // The fragment was recreated while a failed-save dialog was open. The same check runs
        // again, which shows the dialog again if the condition still fails.
        if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_SAVE_ATTEMPT)) {
            if (mRequestType == ERequestType.OutletDelete) {
                checkReasonSelected();
            } else {
                checkContentQuestionnaire();
            }
        }

        // Content is initialised only on a fresh start and only when this request is not the one
        // left unsaved. Otherwise content already attached to that unsaved request would be reset.
        if (savedInstanceState == null && !mModel.mRequestId.equals(oldRequestId)) {
            DbContentFiles.initOutletRequestContent(getContentEntityType(), mModel.mRequestId);
        }

        mDialogHandler = new Handler();
        logActivity(Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        logActivity(Activity.Open);
    }

    /**
     * Maps the request type to its log event; every lifecycle and user action in this fragment is
     * logged through here.
     */
    private void logActivity(Activity activityName) {
        switch (mRequestType) {
            case OutletCreation:
                Logger.log(Event.RequestCreateOutlet, activityName);
                break;
            case OutletEdit:
                Logger.log(Event.RequestEditOutlet, activityName);
                break;
            case OutletDelete:
                Logger.log(Event.RequestDeleteOutlet, activityName);
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        // Time buttons pass their own view id to the picker. onTimeSet reads view.getId(), and
        // updateTimeString switches on these same ids to pick the model field.
        switch (v.getId()) {
            case R.id.frg_outlet_request_fact_address:
                updateAddress();
                break;
            case R.id.frg_outlet_request_territory:
                updateTerritory();
                break;
            case R.id.frg_outlet_request_works_from:
                changeTime(mOpenTimeButton.getId(), mModel.mOpenTime);
                break;
            case R.id.frg_outlet_request_works_till:
                changeTime(mCloseTimeButton.getId(), mModel.mCloseTime);
                break;
            case R.id.frg_outlet_request_break_from:
                changeTime(mBreakFromButton.getId(), mModel.mBreakFrom);
                break;
            case R.id.frg_outlet_request_break_till:
                changeTime(mBreakToButton.getId(), mModel.mBreakTo);
                break;
            case R.id.frg_outlet_request_network:
                updateNetwork();
                break;
            case R.id.frg_outlet_request_delivery_mode:
                updateDeliveryType();
                break;
        }
    }

    /**
     * Three cases. A new valid id stores the address, clears the details and enables house, block
     * and place; house letter, flat and block letter stay disabled until the house watcher or
     * block watcher turns them on. An id of -1 stores the "can't define address" label and leaves
     * all details cleared and disabled. The same id keeps text and details as they are. The id is
     * stored and pushed in every case.
     */
    @Override
    public void onAddressSelected(final int kladrId, final String address) {
        mOlAddressButton.setError(null);
        if (kladrId != mModel.mKladrId && kladrId != -1) {
            mOlAddress = address;
            mOlAddressButton.setText(address);
            mModel.mOlAddress = address;
            clearAddressDetails();
            mHouseEditText.setEnabled(true);
            mBlockEditText.setEnabled(true);
            mPlaceEditText.setEnabled(true);
        } else if (kladrId == -1) {
            mModel.mOlAddress = getString(R.string.label_outlet_request_cant_define_address);
            mOlAddressButton.setText(mModel.mOlAddress);
            mOlAddress = mModel.mOlAddress;
            clearAddressDetails();
        }
        mModel.mKladrId = kladrId;
        setRequestData();
    }

    @Override
    public void onSelectDeliveryTypes(final String deliveryTypes) {
        // Only the display text is updated here; the model is not changed in this method.
        mDeliveryTextView.setText(deliveryTypes);
    }

    @Override
    public void onNetworkSelected(final int networkId, final String networkName) {
        // A real change, or a first choice after MIN_VALUE, resets the external format to
        // MIN_VALUE with spinner position 0 and empties the delivery text, since both depend on
        // the network. The required-field error is only refreshed when one is already shown.
        if (mModel.mNetworkId == Integer.MIN_VALUE || networkId != mModel.mNetworkId) {
            mModel.mNetworkId = networkId;
            mNetworkName = networkName;
            mNetworkButton.setText(networkName);
            mModel.mExternalFormatId = Integer.MIN_VALUE;
            mFormatSpinner.setSelection(0);
            mDeliveryTextView.setText("");
            if (mNetworkButton.getError() != null) {
                mNetworkButton.setError(networkId == Integer.MIN_VALUE ? getString(R.string.label_required_field) : null);
            }
        }
        // Runs even when the network did not change. It reloads formats for the current id, then
        // enables or disables format and delivery, then pushes the model.
        updateFormatsSpinner();
        checkNetworkUndefined();
        setRequestData();
    }


    @Override
    public void onTimeSet(
            final RadialPickerLayout view,
            final int hourOfDay,
            final int minute
    ) {
        // Marks times as edited so that saving validates them. The calendar keeps today's date and
        // current seconds, but checkTime compares only hour and minute.
        mWasTimeEditAttempt = true;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        updateTimeString(view.getId(), calendar);
    }

    /**
     * Order matters. The form setup attaches text watchers before initViews fills the fields, so
     * filling the house field already enables or disables its letter and flat fields and reformats
     * the address. initViews then disables the details again when no valid address is set.
     */
    @Override
    protected void onCreateView(
            final LayoutInflater inflater,
            final FrameLayout container,
            final Bundle savedInstanceState
    ) {
        // Inflated without a parent and then added to the container supplied by ToolbarFragment.
        View view = inflater.inflate(R.layout.frg_outlet_create_request, null);
        container.addView(view);
        mFragmentToolbar.setTitle(R.string.label_outlet_request_title);
        int subTitleId;
        switch (mRequestType) {
            case OutletEdit:
                subTitleId = R.string.label_outlet_request_edit;
                break;
            case OutletDelete:
                subTitleId = R.string.label_outlet_request_delete;
                break;
            default:
                subTitleId = R.string.label_outlet_request_create;
                break;
        }
        mFragmentToolbar.setSubtitle(subTitleId);

        mOlNameEditText = (EditText) view.findViewById(R.id.frg_outlet_request_fact_name);
        mEditTextHelper.secureEditText(mOlNameEditText);
        mOlAddressButton = (Button) view.findViewById(R.id.frg_outlet_request_fact_address);
        mTerritoryButton = (Button) view.findViewById(R.id.frg_outlet_request_territory);
        mHouseEditText = (EditText) view.findViewById(R.id.frg_outlet_request_house);
        mHouseLetterEditText = (EditText) view.findViewById(R.id.frg_outlet_request_house_letter);
        mFlatEditText = (EditText) view.findViewById(R.id.frg_outlet_request_flat);
        mBlockEditText = (EditText) view.findViewById(R.id.frg_outlet_request_pavilion);
        mBlockLetterEditText = (EditText) view.findViewById(R.id.frg_outlet_request_pavilion_letter);
        mPlaceEditText = (EditText) view.findViewById(R.id.frg_outlet_request_place);
        mOpenTimeButton = (Button) view.findViewById(R.id.frg_outlet_request_works_from);
        mCloseTimeButton = (Button) view.findViewById(R.id.frg_outlet_request_works_till);
        mBreakFromButton = (Button) view.findViewById(R.id.frg_outlet_request_break_from);
        mBreakToButton = (Button) view.findViewById(R.id.frg_outlet_request_break_till);
        mNetworkButton = (Button) view.findViewById(R.id.frg_outlet_request_network);
        mFormatSpinner = (Spinner) view.findViewById(R.id.frg_outlet_request_external_format);
        mDeliveryTextView = (TextView) view.findViewById(R.id.frg_outlet_request_delivery_mode);
        mLatitudeTextView = (TextView) view.findViewById(R.id.frg_outlet_request_latitude);
        mLongitudeTextView = (TextView) view.findViewById(R.id.frg_outlet_request_longitude);
        mClosureReasonSpinner = (Spinner) view.findViewById(R.id.frg_outlet_request_closure_reason);
        mCommentEditText = (EditText) view.findViewById(R.id.frg_outlet_request_comment);
        // In view mode the territory button gets no click listener. For create and edit it is
        // attached again by initCreateEditRequestForm when the form is editable.
        mTerritoryButton.setOnClickListener(isViewMode ? null : this);

        if (mRequestType == ERequestType.OutletDelete) {
            initDeleteRequestForm();
        } else {
            initCreateEditRequestForm();
        }
        new EditTextSecureHelper().secureEditText(mOlNameEditText);
        initViews();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putString(BUNDLE_KEY_OUTLET_ADDRESS, mOlAddress);
        outState.putString(BUNDLE_KEY_NETWORK_NAME, mNetworkName);
        outState.putInt(BUNDLE_KEY_FORMAT_ID, mModel.mExternalFormatId);
        outState.putBoolean(BUNDLE_KEY_COORDS_ATTEMPT, mWasGetCoordsAttempt);
        outState.putBoolean(BUNDLE_KEY_SAVE_ATTEMPT, mIncorrectSaveAttempt);
        outState.putBoolean(BUNDLE_KEY_TIME_EDIT_ATTEMPT, mWasTimeEditAttempt);
        super.onSaveInstanceState(outState);
    }


    /**
     * Copies the typed text into the model and pushes it on every pause, so a request left in the
     * background keeps the typed text.
     */
    @Override
    public void onPause() {
        super.onPause();
        fillModelTextFields();
        setRequestData();
    }

    /**
     * When editing, a confirmation dialog comes first. Confirming discards the request and its
     * response and content working sets, returns RESULT_CANCELED and finishes. In view mode it
     * exits at once, but cancelRequest still runs.
     */
    @Override
    protected void onNavigationBackClick() {
        if (!isViewMode) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
            dialog.setTitle(R.string.c_msg_attention);
            dialog.setMessage(R.string.msg_price_cut_price_exit);
            dialog.setPositiveButton(R.string.label_ok, (dlg, which) -> {
                logActivity(Activity.Back);
                cancelRequest();
                dlg.dismiss();
                getActivity().setResult(android.app.Activity.RESULT_CANCELED);
                Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(false);
                getActivity().finish();
            });
            dialog.setNegativeButton(android.R.string.cancel, (dlg, which) -> dlg.dismiss());
            dialog.show();
        } else {
            logActivity(Activity.Back);
            cancelRequest();
            Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(false);
            getActivity().finish();
        }
    }

    @Override
    protected void onCreateToolbarMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // The photo/content item is always present; in view mode the content screen opens
        // read-only.
        MenuItemCompat.setShowAsAction(
                menu.add(
                        0,
                        MENU_ID_ADD_CONTENT,
                        0,
                        R.string.label_outlet_request_menu_photo).setIcon(R.drawable._ic_ab_took_photo),
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Coordinates can be fetched only while editing and only while both are exactly 0; once a
        // fix is stored, the item is not added when the menu is built.
        if (!isViewMode && mModel.mLatitude == 0 && mModel.mLongitude == 0) {
            MenuItemCompat.setShowAsAction(
                    menu.add(
                            0,
                            MENU_ID_GET_COORDINATES,
                            0,
                            R.string.label_outlet_menu_gps).setIcon(R.drawable._ic_ab_gps),
                    MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        if (mHasQuestionnaire) {
            MenuItemCompat.setShowAsAction(
                    menu.add(
                            0,
                            MENU_ID_QUESTIONARE,
                            0,
                            R.string.label_outlet_request_menu_questionnaire).setIcon(R.drawable._ic_ab_todo_list),
                    MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        // Saving is offered only when the form is editable.
        if (!isViewMode) {
            MenuItemCompat.setShowAsAction(
                    menu.add(
                            0,
                            MENU_ID_SAVE,
                            0,
                            R.string.label_pos_save).setIcon(R.drawable._ic_ab_done),
                    MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ID_ADD_CONTENT: {
                Intent intentCompletion = new Intent(getActivity(), ContentActivity.class);
                int contentEntityType = getContentEntityType();
                // Content is read-only in view mode or when mSyncStatus is 0. A sync status of 0
                // also switches the entity keys to the CDB set and shows empty tabs; any other
                // value uses the MDB keys.
                intentCompletion.putExtra("ContentActivity.EXTRAS_KEY_READ_ONLY_ID", isViewMode || mModel.mSyncStatus == 0);
                if (mModel.mSyncStatus == 0) {
                    intentCompletion.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", mModel.mRequestId);
                    intentCompletion.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", contentEntityType);
                    intentCompletion.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
                } else {
                    intentCompletion.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mModel.mRequestId);
                    intentCompletion.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", contentEntityType);
                }
                startActivityForResult(intentCompletion, ACTIVITY_CODE_COMPLETION_CONTENT);
                return true;
            }
            case MENU_ID_GET_COORDINATES:
                Permissions permissionsLocation = Permissions.getPermissionToLocation();
                permissionsLocation.setToSnackBarView(R.id.frg_outlet_request_scrollview);
                // Coordinates are fetched at once only if the permission is already granted.
                // Otherwise the request result arrives in onRequestPermissionsResult, which calls
                // getCoordinates.
                if (Permissions.checkPermission(this, permissionsLocation, CODE_PERMISSION_LOCATION)) {
                    getCoordinates();
                }
                return true;
            case MENU_ID_QUESTIONARE:
                answerQuestionnaire();
                return true;
            // Save does not return true here; after saveRequest the item falls through to the
            // superclass handler.
            case MENU_ID_SAVE:
                saveRequest();
                break;
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults
    ) {
        // Coordinates are fetched only for this fragment's location request code and only when the
        // grant results pass validation.
        if (requestCode == CODE_PERMISSION_LOCATION && Permissions.validatePermission(grantResults)) {
            getCoordinates();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The dialog is shown from a posted runnable, so it appears after the current callback (such
     * as a permission result) returns. Field errors are cleared first, and a new dialog is created
     * each time under the tag onCreate looks up after recreation.
     */
    private void getCoordinates() {
        mDialogHandler.post(() -> {
            if (mLatitudeTextView.getError() != null || mLongitudeTextView.getError() != null) {
                mLongitudeTextView.setError(null);
                mLatitudeTextView.setError(null);
            }
            mCoordListener = OutletGpsListenerDialog.newInstance(
                    mModel.mRequestId,
                    mDataChangeListener,
                    this
            );
            mCoordListener.setOnGpsListener(mGpsListener);
            mCoordListener.setOnDismissListener(mGpsDismissListener);
            mCoordListener.show(getFragmentManager(), "GPSListenerDialog");
        });
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_request_title;
    }

    /**
     * Trims every field into the model. The address comes from the button text, which after
     * formatAddress holds the full line with the details, not the bare mOlAddress.
     */
    private void fillModelTextFields() {
        mModel.mOlName = mOlNameEditText.getText().toString().trim();
        mModel.mOlAddress = mOlAddressButton.getText().toString().trim();
        mModel.mHouse = mHouseEditText.getText().toString().trim();
        mModel.mHouseLetter = mHouseLetterEditText.getText().toString().trim();
        mModel.mFlat = mFlatEditText.getText().toString().trim();
        mModel.mBlock = mBlockEditText.getText().toString().trim();
        mModel.mBlockLetter = mBlockLetterEditText.getText().toString().trim();
        mModel.mPlace = mPlaceEditText.getText().toString().trim();
        mModel.mComment = mCommentEditText.getText().toString().trim();

        setRequestData();
    }

    /**
     * Deactivation shows the address already stored in the model. Other types resolve mKladrId,
     * with -1 giving the "can't define address" label.
     */
    private String getInitialAddress() {
        String address = mModel.mKladrId == -1 ?
                getString(R.string.label_outlet_request_cant_define_address) :
                AddressDialogFragment.getAddressFromKladr(mModel.mKladrId);
        return mRequestType == ERequestType.OutletDelete ? mModel.mOlAddress : address;
    }

    private void saveRequest() {
        fillModelTextFields();
        // Attached content is required. For deactivation this check is replaced further down by
        // the closure-reason check.
        boolean contentCond = DbRequests.requestHasContent(mModel.mRequestId);
        boolean questionnaireCond = mRequestType == ERequestType.OutletDelete ||
                !mHasQuestionnaire ||
                DbRequests.requestHasResponses(mModel.mRequestId);

        // Coordinates count as given once the GPS dialog was dismissed, even without a fix, or
        // when either coordinate is non-zero.
        boolean coordsOkkCond = mWasGetCoordsAttempt || mModel.mLongitude != 0 || mModel.mLatitude != 0;

        // &= does not short-circuit, so every check runs and marks its own field error. All
        // missing fields are flagged at once, not only the first.
        boolean fieldsCond = checkName();
        fieldsCond &= checkAddress();
        fieldsCond &= checkNetwork();
        fieldsCond &= checkTime();
        fieldsCond &= checkCoords();

        if (mRequestType == ERequestType.OutletDelete) {
            contentCond = mModel.mCloseReason != -1;
        }
        // On success the request is saved through its Db class and the questionnaire-response and
        // content working sets are committed. Deactivation then shows an information dialog and
        // finishes only when it is confirmed; the other types finish at once with RESULT_OK.
        if (contentCond & fieldsCond & questionnaireCond) {
            logActivity(Activity.Save);
            switch (mRequestType) {
                case OutletCreation:
                    DbRequestCreateOutlet.saveRequest();
                    break;
                case OutletEdit:
                    DbRequestEditOutlet.saveRequest();
                    break;
                case OutletDelete:
                    DbRequestDeleteOutlet.saveRequest();
                    break;
            }

            DbQResponses.saveWorkingSet();
            DbContentFiles.saveWorkingSet(null);
            getActivity().setResult(android.app.Activity.RESULT_OK);
            if (mRequestType.equals(ERequestType.OutletDelete)) {
                final int messageId = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ?
                        R.string.label_outlet_request_deactivation_message_mobile :
                        R.string.label_outlet_request_deactivation_message_swe;
                new AlertDialog.Builder(getContext(), R.style._AlertDialogThemeRounded)
                        .setTitle(R.string.c_msg_attention)
                        .setMessage(messageId)
                        .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                            dialog.dismiss();
                            Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(false);
                            getActivity().finish();
                        })
                        .create()
                        .show();
            } else {
                Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(false);
                getActivity().finish();
            }
        } else if (coordsOkkCond) {
            if (mRequestType == ERequestType.OutletDelete) {
                checkReasonSelected();
            } else {
                if (!TextUtils.isEmpty(mModel.mOlName)
                        && mModel.mKladrId != Integer.MIN_VALUE
                        && mModel.mNetworkId != Integer.MIN_VALUE
                        && checkTime()) {
                    checkContentQuestionnaire();
                }
            }
        }
    }

    /**
     * -1 means no closure reason is chosen. The dialog sets mIncorrectSaveAttempt so it comes back
     * after recreation, and dismissal clears the flag.
     */
    private void checkReasonSelected() {
        if (mModel.mCloseReason == -1) {
            mIncorrectSaveAttempt = true;
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    getActivity(),
                    R.style._AlertDialogThemeRounded);
            dialog.setTitle(R.string.c_msg_attention);
            dialog.setMessage(String.format(
                    "%s: \n%s",
                    getString(R.string.label_outlet_request_required_fields),
                    getString(R.string.label_outlet_request_closure_reason)));
            dialog.setPositiveButton(R.string.label_ok, (dlg, which) -> dlg.dismiss());
            dialog.setOnDismissListener(dialog1 -> mIncorrectSaveAttempt = false);
            dialog.show();
        }
    }

    /**
     * Discards the request through its Db class, then drops the questionnaire-response working set
     * and cancels the content-file working set.
     */
    private void cancelRequest() {
        switch (mRequestType) {
            case OutletCreation:
                DbRequestCreateOutlet.cancelRequest();
                break;
            case OutletEdit:
                DbRequestEditOutlet.cancelRequest();
                break;
            case OutletDelete:
                DbRequestDeleteOutlet.cancelRequest();
                break;
        }
        DbQResponses.deleteWorkingSet();
        DbContentFiles.cancelWorkingSet();
    }

    /**
     * Returns true without checking for deactivation or before any time was set. Open and close
     * pass when both are unset, both are midnight, or close is strictly later. Example: 09:00 to
     * 18:00 passes. 09:30 to 09:15 fails because the hours are equal and 15 is not greater than
     * 30.
     */
    private boolean checkTime() {
        boolean ifDeleteRequest = true;
        if (mWasTimeEditAttempt && mRequestType != ERequestType.OutletDelete) {
            Calendar openTimeCalendar = Calendar.getInstance();
            Calendar closeTimeCalendar = Calendar.getInstance();
            Calendar breakTimeFromCalendar = Calendar.getInstance();
            Calendar breakTimeToCalendar = Calendar.getInstance();
            openTimeCalendar.setTime(julianDayToDate(mModel.mOpenTime));
            closeTimeCalendar.setTime(julianDayToDate(mModel.mCloseTime));
            breakTimeFromCalendar.setTime(julianDayToDate(mModel.mBreakFrom));
            breakTimeToCalendar.setTime(julianDayToDate(mModel.mBreakTo));

            /*- open and close time check -*/
            if ((mModel.mOpenTime == 0 && mModel.mCloseTime == 0) ||
                    (mSimpleTimeFormat.format(julianDayToDate(mModel.mOpenTime)).equals("00:00") &&
                            mSimpleTimeFormat.format(julianDayToDate(mModel.mCloseTime)).equals("00:00")) ||
                    ((closeTimeCalendar.get(Calendar.HOUR_OF_DAY) >= openTimeCalendar.get(Calendar.HOUR_OF_DAY)) &&
                            (closeTimeCalendar.get(Calendar.HOUR_OF_DAY) != openTimeCalendar.get(Calendar.HOUR_OF_DAY) ||
                                    closeTimeCalendar.get(Calendar.MINUTE) > openTimeCalendar.get(Calendar.MINUTE)))) {
                mOpenTimeButton.setError(null);
                mCloseTimeButton.setError(null);
            } else {
                mOpenTimeButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                mCloseTimeButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                ifDeleteRequest = false;
            }

            /*- break time check -*/
            boolean ifBreakTime = true;

            if ((mModel.mBreakFrom == 0 && mModel.mBreakTo == 0) ||
                    (mSimpleTimeFormat.format(julianDayToDate(mModel.mBreakFrom)).equals("00:00") &&
                            mSimpleTimeFormat.format(julianDayToDate(mModel.mBreakTo)).equals("00:00"))) {
                ifBreakTime = false;
            }

            // Times become HHMM integers for plain comparison, e.g. 13:30 becomes 1330.
            int valueOfBreakFrom = breakTimeFromCalendar.get(Calendar.HOUR_OF_DAY) * 100
                    + breakTimeFromCalendar.get(Calendar.MINUTE);
            int valueOfBreakTo = breakTimeToCalendar.get(Calendar.HOUR_OF_DAY) * 100
                    + breakTimeToCalendar.get(Calendar.MINUTE);
            int valueOfOpen = openTimeCalendar.get(Calendar.HOUR_OF_DAY) * 100
                    + openTimeCalendar.get(Calendar.MINUTE);
            int valueOfClose = closeTimeCalendar.get(Calendar.HOUR_OF_DAY) * 100
                    + closeTimeCalendar.get(Calendar.MINUTE);

            // A break fails if it starts at or after its end (when the start is not 0) or lies
            // outside open to close. Example: open 0900, close 1800. A break of 1300 to 1400
            // passes, but 1900 to 2000 fails because 1900 is greater than 1800. Unset or midnight
            // breaks skip this.
            if (ifBreakTime && ((valueOfBreakFrom != 0 && valueOfBreakFrom >= valueOfBreakTo) ||
                    valueOfBreakFrom > valueOfClose ||
                    valueOfOpen > valueOfBreakFrom ||
                    valueOfBreakTo > valueOfClose ||
                    valueOfOpen > valueOfBreakTo)) {
                mBreakFromButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                mBreakToButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                ifDeleteRequest = false;
            } else {
                mBreakFromButton.setError(null);
                mBreakToButton.setError(null);
            }
        }
        return ifDeleteRequest;
    }

    private boolean checkName() {
        // Deactivation never requires a name; other types fail on an empty trimmed name.
        final boolean checkOldName = (mRequestType == ERequestType.OutletDelete) || !(TextUtils.isEmpty(mModel.mOlName));

        if (!checkOldName) {
            mOlNameEditText.setError(getString(R.string.label_required_field));
        }
        return checkOldName;
    }

    /**
     * Deactivation skips this. Otherwise only MIN_VALUE counts as missing, so -1 ("can't define
     * address") passes.
     */
    private boolean checkAddress() {
        boolean checkAddress = mRequestType == ERequestType.OutletDelete;
        if (!checkAddress) {
            checkAddress = mModel.mKladrId != Integer.MIN_VALUE;
            if (!checkAddress) {
                mOlAddressButton.setError(getString(R.string.label_required_field));
            }
        }
        return checkAddress;
    }

    /**
     * When the network is missing, the view scrolls to the network button only if name and address
     * are valid. Scrolling therefore happens only when the network is the first of these fields
     * that is missing. The error is set in every missing case.
     */
    private boolean checkNetwork() {
        boolean checkNetwork = mRequestType == ERequestType.OutletDelete;
        if (!checkNetwork) {
            checkNetwork = mModel.mNetworkId != Integer.MIN_VALUE;
            if (!checkNetwork) {
                if (!TextUtils.isEmpty(mModel.mOlName) &&
                        mModel.mKladrId != Integer.MIN_VALUE &&
                        getView() != null) {
                    int cords[] = {0, 0};
                    mNetworkButton.getLocationOnScreen(cords);
                    getView()
                            .findViewById(R.id.frg_outlet_request_scrollview)
                            .scrollTo(0, cords[1]);
                }
                mNetworkButton.setError(getString(R.string.label_required_field));
            }
        }
        return checkNetwork;
    }

    /**
     * Applies to every request type, deactivation included. The view scrolls to the coordinates
     * only when name, address and network are set; both coordinate fields get the error.
     */
    private boolean checkCoords() {
        boolean checkCoords = mWasGetCoordsAttempt || mModel.mLongitude != 0 || mModel.mLatitude != 0;
        if (!checkCoords) {
            if (!TextUtils.isEmpty(mModel.mOlName) &&
                    mModel.mKladrId != Integer.MIN_VALUE &&
                    mModel.mNetworkId != Integer.MIN_VALUE &&
                    getView() != null) {
                int cords[] = {0, 0};
                mLongitudeTextView.getLocationOnScreen(cords);
                getView()
                        .findViewById(R.id.frg_outlet_request_scrollview)
                        .scrollTo(cords[0], cords[1]);
            }
            mLongitudeTextView.setError(getString(R.string.label_required_field));
            mLatitudeTextView.setError(getString(R.string.label_required_field));
        }
        return checkCoords;
    }

    /**
     * Returns quietly when content exists and, if a questionnaire is listed, responses exist.
     * Otherwise the message lists what is missing. With both missing it reads the required label,
     * ":\n", the photo label, "\n" and the questionnaire label. With only responses missing, the
     * questionnaire label follows ":\n" directly.
     */
    private void checkContentQuestionnaire() {
        boolean contentCondition = DbRequests.requestHasContent(mModel.mRequestId);
        boolean questionnaireCondition = DbRequests.requestHasResponses(mModel.mRequestId);
        if (contentCondition && (!mHasQuestionnaire || questionnaireCondition)) {
            return;
        }
        mIncorrectSaveAttempt = true;
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                getActivity(),
                R.style._AlertDialogThemeRounded);
        dialog.setTitle(R.string.c_msg_attention);
        StringBuilder requiredFields = new StringBuilder(
                getString(R.string.label_outlet_request_required_fields));
        requiredFields.append(":\n").append(contentCondition ?
                "" :
                getString(R.string.label_outlet_request_menu_photo));
        if (mHasQuestionnaire && !questionnaireCondition) {
            requiredFields.append(contentCondition ?
                    "" :
                    "\n").append(getString(R.string.label_outlet_request_menu_questionnaire));
        }
        dialog.setMessage(requiredFields.toString());
        dialog.setPositiveButton(R.string.label_ok, (dlg, which) -> dlg.dismiss());
        dialog.setOnDismissListener(dialog1 -> mIncorrectSaveAttempt = false);
        dialog.show();
    }

    /**
     * In view mode nothing is written back, so viewing never changes the stored request.
     */
    private void setRequestData() {
        if (!isViewMode) {
            switch (mRequestType) {
                case OutletCreation:
                    DbRequestCreateOutlet.setRequest(mModel);
                    break;
                case OutletEdit:
                    DbRequestEditOutlet.setRequest(mModel);
                    break;
                case OutletDelete:
                    DbRequestDeleteOutlet.setRequest(mModel);
                    break;
            }
        }
    }

    private void initViews() {
        mOlNameEditText.setText(mModel.mOlName);
        mOlAddressButton.setText(mOlAddress);
        mTerritoryButton.setText(mModel.mOrgStructureName);
        // Details are restored only when a base address exists and the id is neither MIN_VALUE nor
        // -1. Otherwise they are cleared and disabled.
        if (!TextUtils.isEmpty(mOlAddress) &&
                mModel.mKladrId != Integer.MIN_VALUE &&
                mModel.mKladrId != -1) {
            mHouseEditText.setText(mModel.mHouse);
            mHouseLetterEditText.setText(mModel.mHouseLetter);
            mFlatEditText.setText(mModel.mFlat);
            mBlockEditText.setText(mModel.mBlock);
            mBlockLetterEditText.setText(mModel.mBlockLetter);
            mPlaceEditText.setText(mModel.mPlace);
            formatAddress();
        } else {
            clearAddressDetails();
        }
        mOpenTimeButton.setText(formatTime(mModel.mOpenTime));
        mCloseTimeButton.setText(formatTime(mModel.mCloseTime));
        mBreakFromButton.setText(formatTime(mModel.mBreakFrom));
        mBreakToButton.setText(formatTime(mModel.mBreakTo));
        // The model keeps doubles; they are cast to float only for formatting.
        mLatitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLatitude));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLongitude));
        mNetworkButton.setText(mNetworkName);
        // Delivery types are read from the database for this request, not from the model.
        mDeliveryTextView.setText(DbNetworks.getSelectedDeliveryTypes(mModel.mRequestId, isViewMode));
        mCommentEditText.setText(mModel.mComment);

        initSpinners();
    }

    /**
     * Formats load before the listener is attached, and checkNetworkUndefined then applies the
     * enabled state for the current network.
     */
    private void initSpinners() {
        updateFormatsSpinner();
        checkNetworkUndefined();

        mFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    final AdapterView<?> parent,
                    final View view,
                    final int position,
                    final long id
            ) {
                // SpinnerItemModel ids are strings parsed to int; with no selected item the format
                // becomes MIN_VALUE.
                mModel.mExternalFormatId = mFormatSpinner.getSelectedItem() != null ?
                        Integer.valueOf(((SpinnerItemModel) mFormatSpinner.getSelectedItem()).mId) :
                        Integer.MIN_VALUE;
                setRequestData();
            }

            @Override
            public void onNothingSelected(
                    final AdapterView<?> parent
            ) {
            }
        });

        // Closure reasons exist only for deactivation. A missing selection stores -1, the same
        // value checkReasonSelected treats as "no reason".
        if (mRequestType == ERequestType.OutletDelete) {
            mClosureReasonSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(),
                    DbRequestDeleteOutlet.getClosureReasons()));
            mClosureReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(
                        final AdapterView<?> parent,
                        final View view,
                        final int position,
                        final long id
                ) {
                    mModel.mCloseReason = mClosureReasonSpinner.getSelectedItem() != null ?
                            Integer.valueOf(((SpinnerItemModel) mClosureReasonSpinner.getSelectedItem()).mId) :
                            -1;
                    setRequestData();
                }

                @Override
                public void onNothingSelected(
                        final AdapterView<?> parent
                ) {
                }
            });
            updateSpinnerSelection(mClosureReasonSpinner, mModel.mCloseReason);
        }
    }

    /**
     * Any negative network id, whether MIN_VALUE or the -2 "not network" marker, locks format and
     * delivery and empties them. Otherwise the format spinner is enabled only for editable create
     * or edit with at least one format loaded.
     */
    private void checkNetworkUndefined() {
        if (mModel.mNetworkId < 0) {
            mFormatSpinner.setEnabled(false);
            mDeliveryTextView.setEnabled(false);
            mFormatSpinner.setSelection(0);
            mDeliveryTextView.setText("");
        } else {
            mFormatSpinner.setEnabled(mRequestType != ERequestType.OutletDelete && !isViewMode && mFormatSpinner.getAdapter() != null && mFormatSpinner.getAdapter().getCount() > 0);
            mDeliveryTextView.setEnabled(mRequestType != ERequestType.OutletDelete && !isViewMode);
        }
    }

    /**
     * For deactivation only comment, closure reason and territory follow view mode; the network
     * button is always disabled. Other fields keep their layout state and get no listeners.
     */
    private void initDeleteRequestForm() {
        mCommentEditText.setEnabled(!isViewMode);
        mClosureReasonSpinner.setEnabled(!isViewMode);
        mNetworkButton.setEnabled(false);
        mTerritoryButton.setEnabled(!isViewMode);

        if (!isViewMode) {
            mTerritoryButton.setOnClickListener(this);
        }
    }

    /**
     * Every input follows view mode, and the closure-reason row is hidden by its parent layout.
     * Click listeners and text watchers are attached only when editable, so read-only forms never
     * reformat or react to input.
     */
    private void initCreateEditRequestForm() {
        mOlNameEditText.setEnabled(!isViewMode);
        mOlAddressButton.setEnabled(!isViewMode);
        mTerritoryButton.setEnabled(!isViewMode);
        mHouseEditText.setEnabled(!isViewMode);
        mHouseLetterEditText.setEnabled(!isViewMode);
        mFlatEditText.setEnabled(!isViewMode);
        mBlockEditText.setEnabled(!isViewMode);
        mBlockLetterEditText.setEnabled(!isViewMode);
        mPlaceEditText.setEnabled(!isViewMode);
        mOpenTimeButton.setEnabled(!isViewMode);
        mCloseTimeButton.setEnabled(!isViewMode);
        mBreakFromButton.setEnabled(!isViewMode);
        mBreakToButton.setEnabled(!isViewMode);
        mNetworkButton.setEnabled(!isViewMode);
        mFormatSpinner.setEnabled(!isViewMode);
        mDeliveryTextView.setEnabled(!isViewMode);
        mCommentEditText.setEnabled(!isViewMode);
        ((ViewGroup) mClosureReasonSpinner.getParent()).setVisibility(View.GONE);

        if (!isViewMode) {
            mOpenTimeButton.setOnClickListener(this);
            mCloseTimeButton.setOnClickListener(this);
            mBreakFromButton.setOnClickListener(this);
            mBreakToButton.setOnClickListener(this);
            mOlAddressButton.setOnClickListener(this);
            mTerritoryButton.setOnClickListener(this);
            mDeliveryTextView.setOnClickListener(this);
            mNetworkButton.setOnClickListener(this);

            initTextFields();
        }
    }

    /**
     * Reuses one command and one adapter, refreshing both with the current network id instead of
     * building new ones on each network change.
     */
    private void updateFormatsSpinner() {
        if (networkFormatsSqlCommand == null) {
            networkFormatsSqlCommand = DbNetworks.getNetworkExternalFormats(String.valueOf(mModel.mNetworkId));
        } else {
            networkFormatsSqlCommand.update(String.valueOf(mModel.mNetworkId));
        }

        if (mFormatSpinner.getAdapter() == null) {
            mFormatSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), networkFormatsSqlCommand.getItems()));
        } else {
            ((DbCollectionSpinnerAdapter) mFormatSpinner.getAdapter()).setItems(networkFormatsSqlCommand.getItems());
        }
        updateSpinnerSelection(mFormatSpinner, mModel.mExternalFormatId);
    }

    /**
     * MIN_VALUE or a missing adapter selects position 0. The search starts at 1, so item 0 is
     * never matched; when no item matches, the selection is left as it was. Example: id 7 at
     * position 3 selects 3.
     */
    private void updateSpinnerSelection(final Spinner spinner, final int id) {
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        if (id == Integer.MIN_VALUE || adapter == null) {
            spinner.setSelection(0);
            return;
        }
        int count = adapter.getCount();
        for (int i = 1; i < count; ++i) {
            if (Integer.parseInt(adapter.getItem(i).mId) == id) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Each watcher acts in afterTextChanged; the other callbacks are empty.
     */
    private void initTextFields() {
        mOlNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    final CharSequence s,
                    final int start,
                    final int count,
                    final int after
            ) {
            }

            @Override
            public void onTextChanged(
                    final CharSequence s,
                    final int start,
                    final int before,
                    final int count
            ) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Acts only once a save attempt has shown the error. The error stays only when
                // both the field and the model's last copied name are empty; the model name
                // changes only in fillModelTextFields.
                if (mOlNameEditText.getError() != null) {
                    mOlNameEditText.setError(TextUtils.isEmpty(mModel.mOlName) && s.length() == 0 ?
                            getString(R.string.label_required_field) :
                            null);
                }
            }
        });
        // Shared by house letter, flat, block letter and place; any edit rebuilds the address
        // button's text.
        TextWatcher formatWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    final CharSequence s,
                    final int start,
                    final int count,
                    final int after
            ) {
            }

            @Override
            public void onTextChanged(
                    final CharSequence s,
                    final int start,
                    final int before,
                    final int count
            ) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                formatAddress();
            }
        };

        mHouseEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    final CharSequence s,
                    final int start,
                    final int count,
                    final int after
            ) {
            }

            @Override
            public void onTextChanged(
                    final CharSequence s,
                    final int start,
                    final int before,
                    final int count
            ) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // House letter and flat depend on a house number. An empty house disables and
                // empties them. Setting their text again also fires formatWatcher, which reformats
                // the address.
                final boolean enabled = mHouseEditText.length() > 0;
                mHouseLetterEditText.setEnabled(enabled);
                mHouseLetterEditText.setText(enabled ? mHouseLetterEditText.getText() : "");
                mFlatEditText.setEnabled(enabled);
                mFlatEditText.setText(enabled ? mFlatEditText.getText() : "");
                formatAddress();
            }
        });
        mHouseLetterEditText.addTextChangedListener(formatWatcher);
        mFlatEditText.addTextChangedListener(formatWatcher);

        mBlockEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    final CharSequence s,
                    final int start,
                    final int count,
                    final int after
            ) {
            }

            @Override
            public void onTextChanged(
                    final CharSequence s,
                    final int start,
                    final int before,
                    final int count
            ) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Block letter is usable only with a block and is emptied when the block is
                // cleared.
                mBlockLetterEditText.setEnabled(mBlockEditText.length() > 0);
                mBlockLetterEditText.setText(mBlockEditText.length() > 0 ? mBlockLetterEditText.getText() : "");
                formatAddress();
            }
        });
        mBlockLetterEditText.addTextChangedListener(formatWatcher);

        mPlaceEditText.addTextChangedListener(formatWatcher);
    }

    /**
     * Reuses a dialog already registered under its class name and shows it only if it is not
     * added, which avoids stacking copies. This fragment is the target, and it implements
     * AddressSelectionListener.
     */
    private void updateAddress() {
        Fragment dialog = getActivity().getSupportFragmentManager()
                .findFragmentByTag(AddressDialogFragment.class.getName());
        if (dialog == null) {
            dialog = new AddressDialogFragment();
        }
        if (!dialog.isAdded()) {
            dialog.setTargetFragment(this, 0);
            ((AddressDialogFragment) dialog).show(
                    getActivity().getSupportFragmentManager(),
                    AddressDialogFragment.class.getName()
            );
        }
    }

    /**
     * An existing dialog gets the current network id through its arguments, so it opens on the
     * current choice.
     */
    private void updateNetwork() {
        Fragment dialog = getActivity().getSupportFragmentManager()
                .findFragmentByTag(NetworkDialogFragment.class.getName());
        if (dialog == null) {
            dialog = NetworkDialogFragment.newInstance(mModel.mNetworkId);
        } else {
            //noinspection ConstantConditions
            dialog.getArguments().putInt("BUNDLE_KEY_NETWORK_ID", mModel.mNetworkId);
        }
        if (!dialog.isAdded()) {
            dialog.setTargetFragment(this, 0);
            ((NetworkDialogFragment) dialog).show(
                    getActivity().getSupportFragmentManager(),
                    NetworkDialogFragment.class.getName()
            );
        }
    }

    /**
     * Formats are listed for the current network id. Unlike the address and network dialogs, it is
     * shown without an isAdded check.
     */
    private void updateDeliveryType() {
        Fragment dialog = getActivity().getSupportFragmentManager()
                .findFragmentByTag(DeliveryTypesDialogFragment.class.getName());
        if (dialog == null) {
            dialog = DeliveryTypesDialogFragment.newInstance(String.valueOf(mModel.mNetworkId));
        }
        dialog.setTargetFragment(this, 0);
        ((DeliveryTypesDialogFragment) dialog).show(
                getActivity().getSupportFragmentManager(),
                DeliveryTypesDialogFragment.class.getName());
    }

    /**
     * Opens only when TerritoryChooseDialog.needToShowDialog says so; the choice comes back
     * through accept.
     */
    private void updateTerritory() {
        if (TerritoryChooseDialog.needToShowDialog()) {
            TerritoryChooseDialog.showDialog(getActivity(), this, mModel.mOrgStructureID);
        }
    }

    /**
     * An unset time (0) opens the picker at the current time; otherwise at the stored time.
     */
    private void changeTime(final int timeId, final double time) {
        Calendar calendar = Calendar.getInstance();
        if (time != 0) {
            calendar.setTime(julianDayToDate(time));
        }
        TimePickerDialog tpd = TimePickerDialog.newInstance(timeId, calendar);
        tpd.setTargetFragment(this, 0);
        tpd.show(getFragmentManager(), DIALOG_TAG_TIME_PICKER);
    }

    /**
     * Updates the button through the view tree, then stores a Julian day for the field matching
     * the id and pushes the model. An unknown id changes no field but still pushes.
     */
    private void updateTimeString(final int timeId, final Calendar calendar) {
        if (getView() != null) {
            ((Button) getView().findViewById(timeId)).setText(mSimpleTimeFormat.format(calendar.getTimeInMillis()));
        }
        switch (timeId) {
            case R.id.frg_outlet_request_works_from:
                mModel.mOpenTime = dateToJulianDay(calendar);
                break;
            case R.id.frg_outlet_request_works_till:
                mModel.mCloseTime = dateToJulianDay(calendar);
                break;
            case R.id.frg_outlet_request_break_from:
                mModel.mBreakFrom = dateToJulianDay(calendar);
                break;
            case R.id.frg_outlet_request_break_till:
                mModel.mBreakTo = dateToJulianDay(calendar);
                break;
        }
        setRequestData();
    }

    /**
     * 0 means unset and shows as empty text instead of a formatted time.
     */
    private String formatTime(final double time) {
        return time == 0 ? "" : mSimpleTimeFormat.format(julianDayToDate(time));
    }

    /**
     * Only create and edit rebuild the text. The comma after the base address appears when any of
     * house, house letter, block, block letter or place is filled. Empty parts still leave their
     * separating spaces: base "X" with no details gives "X" plus three spaces.
     */
    private void formatAddress() {
        if (mRequestType != ERequestType.OutletDelete) {
            if (!TextUtils.isEmpty(mOlAddress)) {
                String house = mHouseEditText.getText().toString();
                String houseLetter = mHouseLetterEditText.getText().toString();
                String flat = mFlatEditText.getText().toString();
                String block = mBlockEditText.getText().toString();
                String blockLetter = mBlockLetterEditText.getText().toString();
                String place = mPlaceEditText.getText().toString();
                String line2 = String.format(
                        "%s%s %s%s%s %s%s %s",
                        mOlAddress,
                        house.length() <= 0
                                && houseLetter.length() <= 0
                                && block.length() <= 0
                                && blockLetter.length() <= 0
                                && place.length() <= 0 ?
                                "" :
                                ",",
                        house,
                        houseLetter,
                        flat.length() > 0 ?
                                String.format(" %s %s", getString(R.string.label_outlet_request_flat_short), flat) :
                                "",
                        block.length() > 0 ?
                                String.format("%s %s", getString(R.string.label_outlet_request_block_short), block) :
                                "",
                        blockLetter,
                        place.length() > 0 ?
                                String.format("%s %s", getString(R.string.label_outlet_request_place_short), place) : "");

                mOlAddressButton.setText(line2);
            } else {
                // An empty base address resets the model address to "" and its id to MIN_VALUE,
                // which checkAddress then reports as missing.
                mModel.mOlAddress = "";
                mModel.mKladrId = Integer.MIN_VALUE;
            }
        }
    }

    /**
     * Empties the detail fields in the model and in the views, and disables the detail inputs
     * until a valid address enables them again.
     */
    private void clearAddressDetails() {
        mModel.mHouse = "";
        mModel.mHouseLetter = "";
        mModel.mFlat = "";
        mModel.mBlock = "";
        mModel.mBlockLetter = "";
        mModel.mPlace = "";
        disableTextInput(mHouseEditText);
        disableTextInput(mHouseLetterEditText);
        disableTextInput(mFlatEditText);
        disableTextInput(mBlockEditText);
        disableTextInput(mBlockLetterEditText);
        disableTextInput(mPlaceEditText);
    }

    private void disableTextInput(final EditText editText) {
        editText.setText("");
        editText.setEnabled(false);
    }

    private void answerQuestionnaire() {
        try (Cursor cursor = MainDbProvider.query(DbQuestionnaireList.getQuestionnairesForOuletRequestSql())) {
            // Exactly one questionnaire opens the pager activity directly with its id. For zero or
            // several, a list fragment replaces the activity frame and joins the back stack,
            // unless one with that tag already exists. try-with-resources closes the cursor.
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
                intent.putExtra(
                        "BUNDLE_KEY_QUESTIONNAIRE_ID",
                        cursor.getString(0)
                );
                intent.putExtra("BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE", true);
                intent.putExtra(BUNDLE_KEY_OUTLET_ID, mOutletId);
                intent.putExtra("BUNDLE_KEY_OUTLET_REQUEST_ID", mModel.mRequestId);
                startActivity(intent);
            } else {
                if (getActivity()
                        .getSupportFragmentManager()
                        .findFragmentByTag(RequestQuestionnaireFragment.class.getName()) == null) {
                    final Fragment fragment =
                            RequestQuestionnaireFragment.newInstance(mOutletId, mModel.mRequestId);
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.activity_frame_layout,
                                    fragment,
                                    RequestQuestionnaireFragment.class.getName())
                            .addToBackStack(RequestQuestionnaireFragment.class.getName())
                            .commit();
                }
            }
        }
    }

    /**
     * For each listed questionnaire this backs up the content working set, then asks the module to
     * build a response working set for outlet, questionnaire and request. It then marks the
     * responses for saving and requests a local save that is not a draft.
     */
    private void fillDeleteRequestQuestionnaires() {
        try (Cursor cursor = MainDbProvider.query(DbQuestionnaireList.getQuestionnairesForOuletRequestSql())) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                DbContentFiles.backupWorkingSet();
                ModuleEvent wsEvent = new ModuleEvent("DbQResponses.makeWorkingSet");
                wsEvent.put("outlet", mOutletId);
                wsEvent.put("document_id", id);
                wsEvent.put("requestId", mModel.mRequestId);
                ModuleManager.getInstance().notifyEvent(wsEvent);

                DbRequestDeleteOutlet.markResponsesForSave(id);
                ModuleEvent saveEvent = new ModuleEvent("DbQResponses.localSave");
                saveEvent.put("draft", false);
                ModuleManager.getInstance().notifyEvent(saveEvent);
            }
        }
    }

    /**
     * Maps each request type to the content entity type used for content initialisation and the
     * content screen; an unmatched type gives 0.
     */
    private int getContentEntityType() {
        int entityTypeId = 0;
        switch (mRequestType) {
            case OutletCreation:
                entityTypeId = ContentTypes.ApplicationOutletCreate.getValue();
                break;
            case OutletEdit:
                entityTypeId = ContentTypes.ApplicationOutletEdit.getValue();
                break;
            case OutletDelete:
                entityTypeId = ContentTypes.ApplicationOutletDeActivation.getValue();
                break;
        }
        return entityTypeId;
    }

    //Coordinates listener. Updates the views on the UI thread
    private OutletGpsListenerDialog.OnGpsListener mGpsListener = location -> mLatitudeTextView.post(() -> {
        // The fix is stored in the model and pushed at once, so it is kept even if the screen is
        // left before saving.
        mModel.mLongitude = location.getLongitude();
        mModel.mLatitude = location.getLatitude();
        mLatitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLatitude));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLongitude));
        setRequestData();
    });

    /**
     * Any dismissal counts as a coordinate attempt, even without a fix, which lets saving go on
     * with zero coordinates.
     */
    private DialogInterface.OnDismissListener mGpsDismissListener = dialog -> {
        mWasGetCoordsAttempt = true;
        mLatitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLatitude));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLongitude));
        setRequestData();
    };

    /**
     * Drops the reference to the GPS dialog when it reports a data change.
     */
    private OnDataChangeListener mDataChangeListener = (s, s2) -> mCoordListener = null;

    @Override
    public void onOpenLocationSettingsClick() {
        // Opens the system location settings for the
        // OutletGpsListenerDialog.OnOpenLocationSettingsListener callback.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void accept(String structureID, String structureNameValue) {
        mModel.mOrgStructureID = structureID;
        mModel.mOrgStructureName  = structureNameValue;
        mTerritoryButton.setText(mModel.mOrgStructureName);
        setRequestData();
    }
}
