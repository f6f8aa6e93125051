/*
 * Runs the form for a request to create, edit or deactivate an outlet, keeping one draft model in
 * step with the widgets and the database. onCreate loads the draft through the request helper for
 * the request type and restores flags from saved state, and onCreateView binds the widgets,
 * enables them by mode and fills them from the model. Clicks, text watchers, spinners and the
 * address, network, delivery, time and GPS dialog callbacks write into mModel, and setRequestData
 * pushes each change to the helper while the form is editable. saveRequest runs every validation
 * and then commits the request, questionnaire responses and content files. Back navigation instead
 * cancels all three.
 */
package com.solroren.sw.SWE.requests;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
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

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestCreationModel;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.requests.db.DbNetworks;
import com.solroren.sw.SWE.requests.db.DbRequestCreateOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestDeleteOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestEditOutlet;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.db.binders.Preferences;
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

/**
 * Receives results from the time picker, address, delivery and network dialogs through the
 * listener interfaces it implements; the address, network, delivery and time dialogs are given
 * this fragment as their target before they are shown.
 */
public class RequestCreationFormFragment extends ToolbarFragment implements View.OnClickListener, TimePickerDialog.OnTimeSetListener,
        AddressDialogFragment.AddressSelectionListener, DeliveryTypesDialogFragment.DeliveryTypesSelectionListener,
        NetworkDialogFragment.NetworkSelectionListener, OutletGpsListenerDialog.OnOpenLocationSettingsListener {

    /**
     * Keys for the four arguments written by newInstance; the keys below them are the ones
     * onSaveInstanceState writes.
     */
    private static final String BUNDLE_KEY_REQUEST_TYPE = "BUNDLE_KEY_REQUEST_TYPE";
    private static final String BUNDLE_KEY_REQUEST_ID = "BUNDLE_KEY_REQUEST_ID";
    private static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    private static final String BUNDLE_KEY_VIEW_MODE = "BUNDLE_KEY_VIEW_MODE";
    private static final String BUNDLE_KEY_FORMAT_ID = "BUNDLE_KEY_FORMAT_ID";
    private static final String BUNDLE_KEY_NETWORK_NAME = "BUNDLE_KEY_NETWORK_NAME";
    private static final String BUNDLE_KEY_OUTLET_ADDRESS = "BUNDLE_KEY_OUTLET_ADDRESS";
    private static final String BUNDLE_KEY_COORDS_ATTEMPT = "BUNDLE_KEY_COORDS_ATTEMPT";
    private static final String BUNDLE_KEY_SAVE_ATTEMPT = "BUNDLE_KEY_SAVE_ATTEMPT";
    private static final String BUNDLE_KEY_TIME_EDIT_ATTEMPT = "BUNDLE_KEY_TIME_EDIT_ATTEMPT";

    /**
     * Tag under which changeTime shows the time picker.
     */
    private static final String DIALOG_TAG_TIME_PICKER = "DIALOG_TAG_TIME_PICKER";

    /**
     * Ids of the toolbar items added in onCreateToolbarMenu and matched in onMenuItemClick.
     */
    private static final int MENU_ID_ADD_CONTENT = 100;
    private static final int MENU_ID_GET_COORDINATES = 101;
    private static final int MENU_ID_QUESTIONARE = 102;
    private static final int MENU_ID_SAVE = 103;

    /**
     * Request code passed to startActivityForResult when the content screen is opened.
     */
    private static final int ACTIVITY_CODE_COMPLETION_CONTENT = 999;

    /**
     * Request code for the location permission; onRequestPermissionsResult starts the GPS dialog
     * only when this code comes back granted.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * When true, inputs stay disabled, no save or GPS item is added, and setRequestData writes
     * nothing.
     */
    private boolean isViewMode;
    /**
     * Set when the GPS dialog is dismissed, so checkCoords passes even if the coordinates are
     * still both zero.
     */
    private boolean mWasGetCoordsAttempt;
    /**
     * checkTime only validates hours once this is true: from saved state, from a time already
     * stored on the draft, or from onTimeSet.
     */
    private boolean mWasTimeEditAttempt;
    private ERequestType mRequestType;
    private long mOutletId;
    private String mOlAddress;
    private String mNetworkName;

    /**
     * The single draft shared by every listener and callback; setRequestData hands this object to
     * the request helper.
     */
    private RequestCreationModel mModel;

    /**
     * Formats times as HH:mm in Locale.US for the buttons and for the midnight test on "00:00".
     */
    private SimpleDateFormat mSimpleTimeFormat;
    /**
     * The GPS dialog currently open, reattached in onCreate after recreation and dropped by
     * mDataChangeListener.
     */
    private OutletGpsListenerDialog mCoordListener;
    /**
     * Created on the first updateFormatsSpinner call and re-run with the new network id on later
     * calls.
     */
    private DbNetworks.NetworkFormatsSqlCommand networkFormatsSqlCommand;
    /**
     * True while a required-fields dialog is showing; it is saved so onCreate can show that dialog
     * again after recreation.
     */
    private boolean mIncorrectSaveAttempt;
    private EditTextSecureHelper mEditTextHelper;

    /**
     * Created in onCreate on the main thread; getCoordinates posts the showing of the GPS dialog
     * through it.
     */
    private Handler mDialogHandler;
    /**
     * True when the questionnaire query for outlet requests returns rows; it adds the menu item
     * and makes answers required on save for create and edit requests.
     */
    private boolean mHasQuestionnaire;

    private Button mBreakToButton;
    private Button mOpenTimeButton;
    private Button mCloseTimeButton;
    private Button mBreakFromButton;

    private Button mNetworkButton;
    private Button mOlAddressButton;
    private TextView mLatitudeTextView;
    private TextView mLongitudeTextView;
    private TextView mDeliveryTextView;

    private Spinner mFormatSpinner;
    private Spinner mClosureReasonSpinner;

    private EditText mCommentEditText;
    private EditText mHouseEditText;
    private EditText mPlaceEditText;
    private EditText mOlNameEditText;
    private EditText mFlatEditText;
    private EditText mBlockEditText;
    private EditText mHouseLetterEditText;
    private EditText mBlockLetterEditText;

    /**
     * Counts any dismissal as a coordinates attempt, even without a fix, so saving no longer
     * demands coordinates; labels are refreshed from the model and the draft is written.
     */
    private DialogInterface.OnDismissListener mGpsDismissListener = (dialog) -> {
        mWasGetCoordsAttempt = true;
        mLatitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLatitude));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLongitude));
        setRequestData();
    };

    /**
     * Posts to the latitude view's thread so the model and both labels change on the UI thread;
     * the model keeps the full double, and only the displayed values are narrowed to float.
     */
    private OutletGpsListenerDialog.OnGpsListener mGpsListener = (location) -> mLatitudeTextView.post(() -> {
        mModel.mLongitude = location.getLongitude();
        mModel.mLatitude = location.getLatitude();
        mLatitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLatitude));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLongitude));
        setRequestData();
    });

    /**
     * Forgets the GPS dialog reference when that dialog reports a data change.
     */
    private OnDataChangeListener mDataChangeListener = (issuer, info) -> mCoordListener = null;

    /**
     * Builds the fragment with its arguments in a Bundle, which survives recreation, so onCreate
     * reads request type, id, outlet and mode from the arguments each time.
     */
    public static RequestCreationFormFragment newInstance(int requestTypeId, String requestId, long olId, boolean viewMode) {
        RequestCreationFormFragment fragment = new RequestCreationFormFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(BUNDLE_KEY_REQUEST_TYPE, requestTypeId);
        arguments.putString(BUNDLE_KEY_REQUEST_ID, requestId);
        arguments.putLong(BUNDLE_KEY_OUTLET_ID, olId);
        arguments.putBoolean(BUNDLE_KEY_VIEW_MODE, viewMode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the listeners are fields of the new instance, so a restored GPS dialog
        // found by its tag must be given them again or its results would not reach this form.
        Fragment gpsFragment = getFragmentManager().findFragmentByTag("GPSListenerDialog");
        if (savedInstanceState != null && gpsFragment != null) {
            mCoordListener = (OutletGpsListenerDialog) gpsFragment;
            mCoordListener.setOnGpsListener(mGpsListener);
            mCoordListener.setOnDismissListener(mGpsDismissListener);
        }

        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        // Created before the time-edit test below, which formats the stored times with it.
        mSimpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        mEditTextHelper = new EditTextSecureHelper();

        // Id of the request left unsaved; null is turned into an empty string so the comparison
        // with the model id further down stays a plain string test.
        String savedRequestId = MainDbProvider.queryForString(DbRequests.getUnsavedRequestSql());
        if (savedRequestId == null) {
            savedRequestId = "";
        }

        // Maps the int argument from newInstance back to the request type that selects every
        // helper call below.
        mRequestType = ERequestType.getEntryById(getArguments().getInt(BUNDLE_KEY_REQUEST_TYPE));

        String requestId = getArguments().getString(BUNDLE_KEY_REQUEST_ID);
        mOutletId = getArguments().getLong(BUNDLE_KEY_OUTLET_ID, 0);
        isViewMode = getArguments().getBoolean(BUNDLE_KEY_VIEW_MODE);

        // Questionnaire screens open read-only in view mode and for deactivation; each exit path
        // in this class sets the flag back to false.
        Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(isViewMode || mRequestType == ERequestType.OutletDelete);

        // Loads the draft through the helper that matches the request type; later code reads
        // mModel without a null check.
        switch (mRequestType) {
            case OutletCreation:
                mModel = DbRequestCreateOutlet.getRequest(requestId, isViewMode, null);
                break;
            case OutletEdit:
                mModel = DbRequestEditOutlet.getRequest(requestId, mOutletId, isViewMode, null);
                break;
            case OutletDelete:
                mModel = DbRequestDeleteOutlet.getRequest(requestId, mOutletId, isViewMode, null);
                break;
        }

        // A fresh start derives the address from the model; a restored one takes the text the user
        // had, which may already include the address from a dialog.
        mOlAddress = savedInstanceState == null ? getInitialAddress() : savedInstanceState.getString(BUNDLE_KEY_OUTLET_ADDRESS);
        mWasGetCoordsAttempt = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_COORDS_ATTEMPT);
        // Times already set to something other than midnight count as an edit attempt
        mWasTimeEditAttempt = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_TIME_EDIT_ATTEMPT) ||
                              (mModel.mOpenTime != 0 || mModel.mCloseTime != 0 || mModel.mBreakFrom != 0 || mModel.mBreakTo != 0) &&
                              !(
                                      mSimpleTimeFormat.format(JulianDay.julianDayToDate(mModel.mOpenTime)).equals("00:00") &&
                                      mSimpleTimeFormat.format(JulianDay.julianDayToDate(mModel.mCloseTime)).equals("00:00") &&
                                      mSimpleTimeFormat.format(JulianDay.julianDayToDate(mModel.mBreakFrom)).equals("00:00") &&
                                      mSimpleTimeFormat.format(JulianDay.julianDayToDate(mModel.mBreakTo)).equals("00:00"));

        // A restored name avoids a new lookup and keeps a name picked from the network dialog.
        mNetworkName = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_KEY_NETWORK_NAME) : DbNetworks.getNetworkName(mModel.mNetworkId);

        // Asks the questionnaire module to clear responses for this request id before the
        // questionnaire presence check runs.
        ModuleEvent clearResponsesEvent = new ModuleEvent("DbQResponses.clearUnnecessaryResponses");
        clearResponsesEvent.put("requestId", mModel.mRequestId);
        ModuleManager.getInstance().notifyEvent(clearResponsesEvent);
        mHasQuestionnaire = MainDbProvider.hasRows(DbQuestionnaireList.getQuestionnairesForOuletRequestSql());

        // A deactivation request gets its questionnaire responses prepared from the outlet at
        // once, since its questionnaire screens open read-only.
        if (mHasQuestionnaire && mRequestType == ERequestType.OutletDelete) {
            fillDeleteRequestQuestionnaires();
        }

        // -2 marks an existing outlet without a network
        if (mModel.mNetworkId == Integer.MIN_VALUE && mRequestType != ERequestType.OutletCreation) {
            // Only edit and delete drafts with no network get the "no network" label; a creation
            // draft keeps Integer.MIN_VALUE, so checkNetwork still reports the field as required.
            mNetworkName = getString(R.string.label_outlet_request_not_network);
            mModel.mNetworkId = -2;
        }

        // Shows again the dialog that was open when the fragment was destroyed, using the same
        // check that raised it.
        if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_SAVE_ATTEMPT)) {
            if (mRequestType == ERequestType.OutletDelete) {
                checkReasonSelected();
            } else {
                checkContentQuestionnaire();
            }
        }

        // Content files are set up only on a first start for a request other than the stored
        // unsaved one, so resuming that draft or recreating the fragment keeps the files already
        // attached.
        if (savedInstanceState == null && !mModel.mRequestId.equals(savedRequestId)) {
            DbContentFiles.initOutletRequestContent(getContentEntityType(), mModel.mRequestId);
        }
        // Needs the main thread's looper, which onCreate runs on.
        mDialogHandler = new Handler();

        // Logs creation here and an open in onStart, each under the event for the request type.
        logActivity(Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();

        logActivity(Activity.Open);
    }

    /**
     * Maps the request type to its log event; any other type logs nothing.
     */
    private void logActivity(Activity activity) {
        switch (mRequestType) {
            case OutletCreation:
                Logger.log(Event.RequestCreateOutlet, activity);
                break;
            case OutletEdit:
                Logger.log(Event.RequestEditOutlet, activity);
                break;
            case OutletDelete:
                Logger.log(Event.RequestDeleteOutlet, activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each time button passes its own view id and current stored value; updateTimeString later
        // uses that id to choose both the button to relabel and the model field to set.
        switch (v.getId()) {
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
            case R.id.frg_outlet_request_fact_address:
                updateAddress();
                break;
            case R.id.frg_outlet_request_delivery_mode:
                updateDeliveryType();
                break;
            case R.id.frg_outlet_request_network:
                updateNetwork();
                break;
        }
    }

    @Override
    public void onAddressSelected(int newKladrId, String addressFull) {
        // The error is cleared on any selection. A new KLADR id that is not -1 replaces the
        // address, wipes the house details and enables house, block and place, while letters and
        // flat wait for the watchers. A -1 shows the cannot-define label with details cleared and
        // disabled. Picking the same id again leaves the typed details as they were.
        mOlAddressButton.setError(null);
        if (newKladrId != mModel.mKladrId && newKladrId != -1) {
            mOlAddress = addressFull;
            mOlAddressButton.setText(addressFull);
            mModel.mOlAddress = addressFull;

            clearAddressDetails();
            mHouseEditText.setEnabled(true);
            mBlockEditText.setEnabled(true);
            mPlaceEditText.setEnabled(true);
        } else if (newKladrId == -1) {
            mModel.mOlAddress = getString(R.string.label_outlet_request_cant_define_address);
            mOlAddressButton.setText(mModel.mOlAddress);
            mOlAddress = mModel.mOlAddress;
            clearAddressDetails();
        }
        // The id is stored in every branch, so checkAddress passes for -1 too and fails only for
        // Integer.MIN_VALUE.
        mModel.mKladrId = newKladrId;
        setRequestData();
    }

    @Override
    public void onSelectDeliveryTypes(String selectedDeliveries) {
        // Only the label changes here; setRequestData is not called.
        mDeliveryTextView.setText(selectedDeliveries);
    }

    @Override
    public void onNetworkSelected(int networkId, String networkName) {
        // Format and delivery depend on the network, so a change resets the format to
        // Integer.MIN_VALUE and the first spinner item and clears delivery. The required error is
        // refreshed only when one is already shown.
        if (mModel.mNetworkId == Integer.MIN_VALUE || networkId != mModel.mNetworkId) {
            mModel.mNetworkId = networkId;
            mNetworkName = networkName;
            mNetworkButton.setText(mNetworkName);

            mModel.mExternalFormatId = Integer.MIN_VALUE;
            mFormatSpinner.setSelection(0);
            mDeliveryTextView.setText("");

            if (mNetworkButton.getError() != null) {
                mNetworkButton.setError(networkId == Integer.MIN_VALUE ? getString(R.string.label_required_field) : null);
            }
        }
        // Runs even when the network did not change, reloading formats and setting the enabled
        // state of format and delivery.
        updateFormatsSpinner();
        checkNetworkUndefined();
        setRequestData();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Marks the edit so checkTime validates on save. The Calendar starts from now and only
        // hour and minute are replaced, so the stored value carries today's date and the current
        // seconds.
        mWasTimeEditAttempt = true;
        Calendar timeOfDay = Calendar.getInstance();
        timeOfDay.set(Calendar.HOUR_OF_DAY, hourOfDay);
        timeOfDay.set(Calendar.MINUTE, minute);

        updateTimeString(view.getId(), timeOfDay);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Inflated without a parent and added to the container given by ToolbarFragment.
        View view = inflater.inflate(R.layout.frg_outlet_create_request, null);
        container.addView(view);

        mFragmentToolbar.setTitle(R.string.label_outlet_request_title);
        // The subtitle follows the request type; anything other than edit or delete gets the
        // creation text.
        int title;
        switch (mRequestType) {
            case OutletEdit:
                title = R.string.label_outlet_request_edit;
                break;
            case OutletDelete:
                title = R.string.label_outlet_request_delete;
                break;
            default:
                title = R.string.label_outlet_request_create;
        }
        mFragmentToolbar.setSubtitle(title);

        mOlNameEditText = (EditText) view.findViewById(R.id.frg_outlet_request_fact_name);
        mEditTextHelper.secureEditText(mOlNameEditText);
        mOlAddressButton = (Button) view.findViewById(R.id.frg_outlet_request_fact_address);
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

        // Deactivation leaves only comment and closure reason editable; creation and edit unlock
        // the outlet fields, hide the closure reason row and attach listeners.
        if (mRequestType == ERequestType.OutletDelete) {
            initDeleteRequestForm();
        } else {
            initCreateEditRequestForm();
        }

        EditTextSecureHelper editTextSecureHelper = new EditTextSecureHelper();
        editTextSecureHelper.secureEditText(mOlNameEditText);

        // Runs after the watchers from initCreateEditRequestForm are attached, so filling house
        // and block text here also enables their letter and flat fields and reformats the address.
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The model itself is not put in the bundle: onPause pushes it through setRequestData, and
        // onCreate loads it again through getRequest, so only view-level state is kept here.
        outState.putString(BUNDLE_KEY_OUTLET_ADDRESS, mOlAddress);
        outState.putString(BUNDLE_KEY_NETWORK_NAME, mNetworkName);
        outState.putInt(BUNDLE_KEY_FORMAT_ID, mModel.mExternalFormatId);
        outState.putBoolean(BUNDLE_KEY_COORDS_ATTEMPT, mWasGetCoordsAttempt);
        outState.putBoolean(BUNDLE_KEY_SAVE_ATTEMPT, mIncorrectSaveAttempt);
        outState.putBoolean(BUNDLE_KEY_TIME_EDIT_ATTEMPT, mWasTimeEditAttempt);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Copies the typed text into the model and writes the draft, so edits survive leaving the
        // screen.
        fillModelTextFields();
        setRequestData();
    }

    @Override
    protected void onNavigationBackClick() {
        // An editable form asks before throwing the draft away and sets RESULT_CANCELED only on
        // OK; view mode leaves at once. Both paths cancel the working sets and reset the
        // questionnaire view-mode flag.
        if (!isViewMode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(Html.fromHtml(getString(R.string.msg_price_cut_price_exit)));

            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                logActivity(Activity.Back);
                cancelRequest();
                dialog.dismiss();
                getActivity().setResult(android.app.Activity.RESULT_CANCELED);
                Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(false);
                getActivity().finish();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.show();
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

        MenuItem item;

        item = menu.add(Menu.NONE, MENU_ID_ADD_CONTENT, Menu.NONE, R.string.label_outlet_request_menu_photo)
                .setIcon(R.drawable._ic_ab_took_photo);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // The GPS item appears only for an editable form whose latitude and longitude are both
        // exactly zero; for example latitude 0 with longitude 30.5 hides it.
        if (!isViewMode && mModel.mLatitude == 0 && mModel.mLongitude == 0) {
            item = menu.add(Menu.NONE, MENU_ID_GET_COORDINATES, Menu.NONE, R.string.label_outlet_menu_gps)
                    .setIcon(R.drawable._ic_ab_gps);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        if (mHasQuestionnaire) {
            item = menu.add(Menu.NONE, MENU_ID_QUESTIONARE, Menu.NONE, R.string.label_outlet_request_menu_questionnaire)
                    .setIcon(R.drawable._ic_ab_todo_list);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        if (!isViewMode) {
            item = menu.add(Menu.NONE, MENU_ID_SAVE, Menu.NONE, R.string.label_pos_save)
                    .setIcon(R.drawable._ic_ab_done);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case MENU_ID_ADD_CONTENT:
                final Intent intent = new Intent(getActivity(), ContentActivity.class);
                int contentType = getContentEntityType();

                // Content is read-only in view mode or when mSyncStatus is 0. With 0 the CDB id
                // and type keys are sent and empty tabs are shown; any other value sends the MDB
                // keys.
                intent.putExtra("ContentActivity.EXTRAS_KEY_READ_ONLY_ID", isViewMode || mModel.mSyncStatus == 0);
                if (mModel.mSyncStatus == 0) {
                    intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", mModel.mRequestId);
                    intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", contentType);
                    intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
                } else {
                    intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mModel.mRequestId);
                    intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", contentType);
                }
                startActivityForResult(intent, ACTIVITY_CODE_COMPLETION_CONTENT);
                break;
            case MENU_ID_GET_COORDINATES:
                // When permission is already granted coordinates are fetched now; otherwise the
                // answer arrives in onRequestPermissionsResult with CODE_PERMISSION_LOCATION.
                Permissions permissions = Permissions.getPermissionToLocation();
                permissions.setToSnackBarView(R.id.frg_outlet_request_scrollview);
                if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_LOCATION)) {
                    getCoordinates();
                }
                break;
            case MENU_ID_QUESTIONARE:
                answerQuestionnaire();
                break;
            case MENU_ID_SAVE:
                saveRequest();
            default:
                isHandled = super.onMenuItemClick(item);
        }
        return isHandled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a granted location request starts the GPS dialog; other codes go straight to the
        // superclass.
        if (requestCode == CODE_PERMISSION_LOCATION && Permissions.validatePermission(grantResults)) {
            getCoordinates();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void getCoordinates() {
        // Showing the dialog is moved into a later main-thread message instead of running inside
        // the menu or permission callback that called this.
        mDialogHandler.post(() -> {
            if (mLatitudeTextView.getError() != null || mLongitudeTextView.getError() != null) {
                mLongitudeTextView.setError(null);
                mLatitudeTextView.setError(null);
            }
            // The tag must match the one onCreate searches for, or a dialog open during recreation
            // would not be reattached.
            mCoordListener = OutletGpsListenerDialog.newInstance(mModel.mRequestId, mDataChangeListener, this);
            mCoordListener.setOnGpsListener(mGpsListener);
            mCoordListener.setOnDismissListener(mGpsDismissListener);
            mCoordListener.show(getFragmentManager(), "GPSListenerDialog");
        });
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_request_title;
    }

    private void fillModelTextFields() {
        // The address comes from the button text, so after formatAddress the model holds the full
        // composed string with house, flat, block and place, trimmed.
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

    private String getInitialAddress() {
        // A -1 KLADR id shows the cannot-define label and any other id is looked up; deactivation
        // ignores both and shows the address stored on the draft.
        String firsyAddress = mModel.mKladrId == -1 ? getString(R.string.label_outlet_request_cant_define_address) : AddressDialogFragment.getAddressFromKladr(mModel.mKladrId);

        return mRequestType == ERequestType.OutletDelete ? mModel.mOlAddress : firsyAddress;
    }

    private void saveRequest() {
        // Text fields are copied first so every check sees what is on screen. Answers are required
        // only for create and edit requests that have a questionnaire.
        fillModelTextFields();
        boolean isContentAdded = DbRequests.requestHasContent(mModel.mRequestId);
        boolean isQuestionnAnswered = true;
        if (mRequestType != ERequestType.OutletDelete && mHasQuestionnaire) {
            isQuestionnAnswered = DbRequests.requestHasResponses(mModel.mRequestId);
        }
        // Coordinates count as attempted when the GPS dialog was dismissed or either value is
        // nonzero.
        boolean isGetCoordAttempt = mWasGetCoordsAttempt || !(mModel.mLongitude == 0 && mModel.mLatitude == 0);

        // The single & makes every check run, so each missing field gets its error marker in one
        // tap: an empty name with no network flags both. Deactivation needs a closure reason other
        // than -1; the other types need content.
        if (checkName() & checkAddress() & checkNetwork() & checkTime() & checkCoords() &
                (mRequestType == ERequestType.OutletDelete ? mModel.mCloseReason != -1 : isContentAdded) &
                isQuestionnAnswered) {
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
            // The request is saved first, then the questionnaire responses and content working
            // sets are committed.
            DbQResponses.saveWorkingSet();
            DbContentFiles.saveWorkingSet(null);
            getActivity().setResult(android.app.Activity.RESULT_OK);

            // A deactivation waits for the user to confirm a message that depends on the mobile
            // module mode before the activity finishes; other types finish at once.
            if (mRequestType.equals(ERequestType.OutletDelete)) {
                boolean isMobileModuleMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
                int deactivationMessageId = isMobileModuleMode ? R.string.label_outlet_request_deactivation_message_mobile :
                                                                R.string.label_outlet_request_deactivation_message_swe;
                new AlertDialog.Builder(getContext())
                        .setMessage(deactivationMessageId)
                        .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(false);
                            getActivity().finish();
                        })
                        .create()
                        .show();
            } else {
                Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(false);
                getActivity().finish();
            }
        } else if (isGetCoordAttempt) {
            if (mRequestType == ERequestType.OutletDelete) {
                checkReasonSelected();
            } else if (!TextUtils.isEmpty(mModel.mOlName) && mModel.mKladrId != Integer.MIN_VALUE && mModel.mNetworkId != Integer.MIN_VALUE && checkTime()) {
                checkContentQuestionnaire();
            }
        }
    }

    private void checkReasonSelected() {
        // Shows nothing when a reason is chosen. The flag is true while the dialog is up and reset
        // on dismissal, so recreation during that time shows it again.
        if (mModel.mCloseReason == -1) {
            mIncorrectSaveAttempt = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(String.format("%s: \n%s", getString(R.string.label_outlet_request_required_fields),
                    getString(R.string.label_outlet_request_closure_reason)));
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
            builder.setOnDismissListener(dialog -> mIncorrectSaveAttempt = false);
            builder.show();
        }
    }

    private void cancelRequest() {
        // Discards the draft through the helper for the type, then the questionnaire responses and
        // content working sets.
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
     * Runs only after a time edit and never for deactivation. Working hours count as set when
     * either value is nonzero and they are not both 00:00, and then closing must be strictly after
     * opening: 09:00 to 09:00 fails and 09:00 to 18:00 passes.
     */
    private boolean checkTime() {
        boolean result = true;
        if (mWasTimeEditAttempt && mRequestType != ERequestType.OutletDelete) {
            Calendar openTime = Calendar.getInstance();
            Calendar closeTime = Calendar.getInstance();
            Calendar breakStart = Calendar.getInstance();
            Calendar breakFinish = Calendar.getInstance();
            openTime.setTime(JulianDay.julianDayToDate(mModel.mOpenTime));
            closeTime.setTime(JulianDay.julianDayToDate(mModel.mCloseTime));
            breakStart.setTime(JulianDay.julianDayToDate(mModel.mBreakFrom));
            breakFinish.setTime(JulianDay.julianDayToDate(mModel.mBreakTo));

            boolean worksTimeDefined = (mModel.mOpenTime != 0 || mModel.mCloseTime != 0) &&
                                        !((mSimpleTimeFormat.format(JulianDay.julianDayToDate(mModel.mOpenTime)).equals("00:00")) &&
                                       (mSimpleTimeFormat.format(JulianDay.julianDayToDate(mModel.mCloseTime)).equals("00:00")));
            if (worksTimeDefined && (closeTime.get(Calendar.HOUR_OF_DAY) < openTime.get(Calendar.HOUR_OF_DAY) ||
                    closeTime.get(Calendar.HOUR_OF_DAY) == openTime.get(Calendar.HOUR_OF_DAY) && closeTime.get(Calendar.MINUTE) <= openTime.get(Calendar.MINUTE))) {
                mOpenTimeButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                mCloseTimeButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                result = false;
            } else {
                mOpenTimeButton.setError(null);
                mCloseTimeButton.setError(null);
            }

            // The same midnight rule decides whether a break is set at all.
            boolean breakTimeDefined = (mModel.mBreakFrom != 0 || mModel.mBreakTo != 0) &&
                                       !((mSimpleTimeFormat.format(JulianDay.julianDayToDate(mModel.mBreakFrom)).equals("00:00")) &&
                                       (mSimpleTimeFormat.format(JulianDay.julianDayToDate(mModel.mBreakTo)).equals("00:00")));

            // Break ends are compared with working hours by hour of day only: with 09:00 to 18:00,
            // a 13:00 to 14:00 break passes and a 19:00 start fails.
            boolean properBreakStartTime = breakStart.get(Calendar.HOUR_OF_DAY) >= openTime.get(Calendar.HOUR_OF_DAY) &&
                                            breakStart.get(Calendar.HOUR_OF_DAY) <= closeTime.get(Calendar.HOUR_OF_DAY);
            boolean properBreakFinishTime = breakFinish.get(Calendar.HOUR_OF_DAY) <= closeTime.get(Calendar.HOUR_OF_DAY) &&
                                                breakFinish.get(Calendar.HOUR_OF_DAY) >= openTime.get(Calendar.HOUR_OF_DAY);
            // A set break fails when it does not end strictly after it starts or either end lies
            // outside working hours; both break buttons then show the error, and otherwise both
            // errors are cleared.
            if (breakTimeDefined && (breakFinish.get(Calendar.HOUR_OF_DAY) < breakStart.get(Calendar.HOUR_OF_DAY) || breakFinish.get(Calendar.HOUR_OF_DAY) == breakStart.get(Calendar.HOUR_OF_DAY)
                    && breakFinish.get(Calendar.MINUTE) <= breakStart.get(Calendar.MINUTE) || !properBreakStartTime || !properBreakFinishTime)) {
                mBreakFromButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                mBreakToButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                result = false;
            } else {
                mBreakFromButton.setError(null);
                mBreakToButton.setError(null);
            }
        }

        return result;
    }

    /**
     * Name is required for create and edit only; an error set here is refreshed by the name
     * watcher as the user types.
     */
    private boolean checkName() {
        boolean result = true;
        if (mRequestType != ERequestType.OutletDelete) {
            if (TextUtils.isEmpty(mModel.mOlName)) {
                result = false;
                mOlNameEditText.setError(getString(R.string.label_required_field));
            }
        }
        return result;
    }

    /**
     * Integer.MIN_VALUE means no address chosen; -1, the cannot-define case, is accepted.
     */
    private boolean checkAddress() {
        boolean result = true;
        if (mRequestType != ERequestType.OutletDelete) {
            if (mModel.mKladrId == Integer.MIN_VALUE) {
                result = false;
                mOlAddressButton.setError(getString(R.string.label_required_field));
            }
        }
        return result;
    }

    /**
     * The form scrolls to the network field only when name and address are valid, so it is the
     * first field still missing.
     */
    private boolean checkNetwork() {
        boolean result = true;
        if (mRequestType != ERequestType.OutletDelete) {
            if (mModel.mNetworkId == Integer.MIN_VALUE) {
                result = false;
                if (!TextUtils.isEmpty(mModel.mOlName) && mModel.mKladrId != Integer.MIN_VALUE && getView() != null) {
                    int[] networkLocationOnScreen = {0, 0};
                    mNetworkButton.getLocationOnScreen(networkLocationOnScreen);
                    getView().findViewById(R.id.frg_outlet_request_scrollview).scrollTo(0, networkLocationOnScreen[1]);
                }
                mNetworkButton.setError(getString(R.string.label_required_field));
            }
        }
        return result;
    }

    /**
     * Applies to every request type: it passes once coordinates were attempted or either value is
     * nonzero. The scroll happens only when name, address and network are valid.
     */
    private boolean checkCoords() {
        boolean result = true;
        if (!mWasGetCoordsAttempt && mModel.mLongitude == 0 && mModel.mLatitude == 0) {
            result = false;
            if (!TextUtils.isEmpty(mModel.mOlName) && mModel.mKladrId != Integer.MIN_VALUE && mModel.mNetworkId != Integer.MIN_VALUE && getView() != null) {
                int[] locationOnScreen = {0, 0};
                mLongitudeTextView.getLocationOnScreen(locationOnScreen);
                getView().findViewById(R.id.frg_outlet_request_scrollview).scrollTo(locationOnScreen[0], locationOnScreen[1]);
            }
            mLongitudeTextView.setError(getString(R.string.label_required_field));
            mLatitudeTextView.setError(getString(R.string.label_required_field));
        }
        return result;
    }

    /**
     * The message lists the photo label when content is missing and the questionnaire label when
     * answers are missing, with a newline between them only when both appear; %n after the heading
     * is the platform line separator.
     */
    private void checkContentQuestionnaire() {
        boolean isContentAdded = DbRequests.requestHasContent(mModel.mRequestId);
        boolean isQuestionnAnswered = DbRequests.requestHasResponses(mModel.mRequestId);

        if (!isContentAdded || (mHasQuestionnaire && !isQuestionnAnswered)) {
            mIncorrectSaveAttempt = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(String.format("%s:%n%s%s", getString(R.string.label_outlet_request_required_fields),
                    (isContentAdded ? "" : getString(R.string.label_outlet_request_menu_photo)),
                    (mHasQuestionnaire && !isQuestionnAnswered ? (isContentAdded ? "" : "\n") +
                            getString(R.string.label_outlet_request_menu_questionnaire) : "")));
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
            builder.setOnDismissListener(dialog -> mIncorrectSaveAttempt = false);
            builder.show();
        }
    }

    /**
     * The single place the draft is written, called after each change; in view mode the stored
     * request is never touched.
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

    /**
     * Details are filled only for a set address whose KLADR id is neither Integer.MIN_VALUE nor
     * -1; otherwise clearAddressDetails also blanks the model's details and disables the inputs.
     */
    private void initViews() {
        mOlNameEditText.setText(mModel.mOlName);
        mOlAddressButton.setText(mOlAddress);

        if (!TextUtils.isEmpty(mOlAddress) && mModel.mKladrId != Integer.MIN_VALUE && mModel.mKladrId != -1) {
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

        // A stored 0 shows as an empty button.
        mOpenTimeButton.setText(formatTime(mModel.mOpenTime));
        mCloseTimeButton.setText(formatTime(mModel.mCloseTime));
        mBreakFromButton.setText(formatTime(mModel.mBreakFrom));
        mBreakToButton.setText(formatTime(mModel.mBreakTo));

        mLatitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLatitude));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates((float) mModel.mLongitude));

        mNetworkButton.setText(mNetworkName);
        // Delivery text comes from the database for this request, not from the model.
        mDeliveryTextView.setText(DbNetworks.getSelectedDeliveryTypes(mModel.mRequestId, isViewMode));

        mCommentEditText.setText(mModel.mComment);

        initSpinners();
    }

    /**
     * Formats load for the current network before the listener is attached, and
     * checkNetworkUndefined then overrides the enabled state set by the form setup.
     */
    private void initSpinners() {
        updateFormatsSpinner();
        checkNetworkUndefined();

        mFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An empty selection stores Integer.MIN_VALUE; otherwise the item's string id is
                // parsed to an int and the draft is written.
                mModel.mExternalFormatId = mFormatSpinner.getSelectedItem() != null ? Integer.valueOf(((SpinnerItemModel) mFormatSpinner.getSelectedItem()).mId) : Integer.MIN_VALUE;
                setRequestData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (mRequestType == ERequestType.OutletDelete) {
            // The closure reason spinner is filled only for deactivation; an empty selection
            // stores -1, the value saveRequest rejects.
            mClosureReasonSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbRequestDeleteOutlet.getClosureReasons()));
            mClosureReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mModel.mCloseReason = mClosureReasonSpinner.getSelectedItem() != null ? Integer.valueOf(((SpinnerItemModel) mClosureReasonSpinner.getSelectedItem()).mId) : -1;
                    setRequestData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            updateSpinnerSelection(mClosureReasonSpinner, mModel.mCloseReason);
        }
    }

    private void checkNetworkUndefined() {
        // Any negative network id, Integer.MIN_VALUE or -2, disables format and delivery and
        // clears them. Otherwise they are enabled only for editable create or edit forms, and the
        // format spinner also needs at least one item.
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

    private void initDeleteRequestForm() {
        // Only comment and closure reason follow view mode; the network button is always disabled
        // for deactivation.
        mCommentEditText.setEnabled(!isViewMode);
        mClosureReasonSpinner.setEnabled(!isViewMode);
        mNetworkButton.setEnabled(false);
    }

    private void initCreateEditRequestForm() {
        mOlNameEditText.setEnabled(!isViewMode);
        mOlAddressButton.setEnabled(!isViewMode);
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

        // Click listeners and text watchers exist only in edit mode, so a view-mode form cannot
        // open any dialog.
        if (!isViewMode) {
            mOpenTimeButton.setOnClickListener(this);
            mCloseTimeButton.setOnClickListener(this);
            mBreakFromButton.setOnClickListener(this);
            mBreakToButton.setOnClickListener(this);
            mOlAddressButton.setOnClickListener(this);
            mDeliveryTextView.setOnClickListener(this);
            mNetworkButton.setOnClickListener(this);

            initTextFields();
        }
    }

    private void updateFormatsSpinner() {
        // The command is created once and re-run with each new network id, and its items feed the
        // spinner adapter.
        if (networkFormatsSqlCommand == null) {
            networkFormatsSqlCommand = DbNetworks.getNetworkExternalFormats(String.valueOf(mModel.mNetworkId));
        } else {
            networkFormatsSqlCommand.update(String.valueOf(mModel.mNetworkId));
        }

        // The first call creates the adapter and later calls swap its items, so the listener from
        // initSpinners stays attached.
        if (mFormatSpinner.getAdapter() == null) {
            mFormatSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(),
                    networkFormatsSqlCommand.getItems()));
        } else {
            ((DbCollectionSpinnerAdapter) mFormatSpinner.getAdapter()).setItems(networkFormatsSqlCommand.getItems());
        }

        // Selects the format stored on the model in the new list.
        updateSpinnerSelection(mFormatSpinner, mModel.mExternalFormatId);
    }

    /**
     * Integer.MIN_VALUE or no adapter selects index 0. Otherwise items from index 1 are searched
     * by parsed id, so index 0 never matches: id 7 held at index 3 selects 3, and an id not found
     * leaves the current selection.
     */
    private void updateSpinnerSelection(Spinner spinner, int id) {
        DbCollectionSpinnerAdapter spinnerAdapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        if (id == Integer.MIN_VALUE || spinnerAdapter == null) {
            spinner.setSelection(0);
        } else {
            int count = spinnerAdapter.getCount();
            for (int i = 1; i < count; i++) {
                if (Integer.parseInt(spinnerAdapter.getItem(i).mId) == id) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    private void initTextFields() {
        mOlNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Acts only once saving has flagged the name; the error stays only while both the
                // model name and the typed text are empty.
                if (mOlNameEditText.getError() != null) {
                    mOlNameEditText.setError(TextUtils.isEmpty(mModel.mOlName) && s.length() == 0 ?
                            getString(R.string.label_required_field) : null);
                }
            }
        });

        // Shared by the fields whose changes only need the address label rebuilt.
        TextWatcher addressWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                formatAddress();
            }
        };

        mHouseEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the house clears and disables its letter and flat; those setText calls
                // also fire their own watchers, which reformat the address.
                boolean isHouseDefined = mHouseEditText.length() > 0;
                mHouseLetterEditText.setEnabled(isHouseDefined);
                mHouseLetterEditText.setText(isHouseDefined ? mHouseLetterEditText.getText() : "");

                mFlatEditText.setEnabled(isHouseDefined);
                mFlatEditText.setText(isHouseDefined ? mFlatEditText.getText() : "");
                formatAddress();
            }
        });

        mHouseLetterEditText.addTextChangedListener(addressWatcher);
        mFlatEditText.addTextChangedListener(addressWatcher);

        mBlockEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Block letter follows the block field the same way letter and flat follow the
                // house.
                mBlockLetterEditText.setEnabled(mBlockEditText.length() > 0);
                mBlockLetterEditText.setText(mBlockEditText.length() > 0 ? mBlockLetterEditText.getText() : "");
                formatAddress();
            }
        });

        mBlockLetterEditText.addTextChangedListener(addressWatcher);
        mPlaceEditText.addTextChangedListener(addressWatcher);
    }

    private void updateAddress() {
        // An address dialog already held under its class-name tag is reused and shown only when
        // not yet added, so repeated taps do not stack dialogs.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(AddressDialogFragment.class.getName());
        if (fragment == null) {
            fragment = new AddressDialogFragment();
        }

        if (!fragment.isAdded()) {
            fragment.setTargetFragment(this, 0);
            ((AddressDialogFragment) fragment).show(getActivity().getSupportFragmentManager(), AddressDialogFragment.class.getName());
        }
    }

    private void updateNetwork() {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(NetworkDialogFragment.class.getName());
        if (fragment == null) {
            // A new dialog receives the current network id; an existing one has that id written
            // into its arguments before it is shown.
            fragment = NetworkDialogFragment.newInstance(mModel.mNetworkId);
        } else {
            fragment.getArguments().putInt("BUNDLE_KEY_NETWORK_ID", mModel.mNetworkId);
        }

        if (!fragment.isAdded()) {
            fragment.setTargetFragment(this, 0);
            ((NetworkDialogFragment) fragment).show(getActivity().getSupportFragmentManager(), NetworkDialogFragment.class.getName());
        }
    }

    private void updateDeliveryType() {
        // A new dialog is built with the current network id as a string; the dialog is shown again
        // on every tap.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(DeliveryTypesDialogFragment.class.getName());
        if (fragment == null) {
            fragment = DeliveryTypesDialogFragment.newInstance(String.valueOf(mModel.mNetworkId));
        }
        fragment.setTargetFragment(this, 0);
        ((DeliveryTypesDialogFragment) fragment).show(getActivity().getSupportFragmentManager(), DeliveryTypesDialogFragment.class.getName());
    }

    private void changeTime(int id, double timeInJulianDay) {
        // An unset time of 0 opens the picker at the current time; otherwise it opens at the
        // stored value.
        Calendar currentTime = Calendar.getInstance();
        if (timeInJulianDay != 0) {
            currentTime.setTime(JulianDay.julianDayToDate(timeInJulianDay));
        }
        // The button id goes with the picker so the chosen time can be routed back to that button
        // and its model field.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(id, currentTime);
        timePickerDialog.setTargetFragment(this, 0);
        timePickerDialog.show(getFragmentManager(), DIALOG_TAG_TIME_PICKER);
    }

    private void updateTimeString(int buttonId, Calendar timeOfDay) {
        // The label updates only while the view exists, but the model is updated and written
        // either way.
        if (getView() != null) {
            Button timeButton = (Button) getView().findViewById(buttonId);
            timeButton.setText(mSimpleTimeFormat.format(timeOfDay.getTimeInMillis()));
        }

        switch (buttonId) {
            case R.id.frg_outlet_request_works_from:
                // Each case converts the whole Calendar, so the stored Julian day includes today's
                // date as well as the chosen time.
                mModel.mOpenTime = JulianDay.dateToJulianDay(timeOfDay);
                break;
            case R.id.frg_outlet_request_works_till:
                mModel.mCloseTime = JulianDay.dateToJulianDay(timeOfDay);
                break;
            case R.id.frg_outlet_request_break_from:
                mModel.mBreakFrom = JulianDay.dateToJulianDay(timeOfDay);
                break;
            case R.id.frg_outlet_request_break_till:
                mModel.mBreakTo = JulianDay.dateToJulianDay(timeOfDay);
                break;
        }

        setRequestData();
    }

    private String formatTime(double timeInJulianDay) {
        // 0 means unset and yields an empty string; other values are shown as HH:mm.
        return timeInJulianDay == 0 ? "" : mSimpleTimeFormat.format(JulianDay.julianDayToDate(timeInJulianDay));
    }

    /**
     * Builds the label from the base address and the detail fields for create and edit. With base
     * "Main St", house "12", letter "A" and flat "5" it yields "Main St, 12A" then a space, the
     * flat label and "5", followed by trailing spaces. The comma ignores the flat field, and the
     * result is trimmed only later in fillModelTextFields.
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

                String formattedAddress = String.format(
                        "%s%s %s%s%s %s%s %s",
                        mOlAddress,
                        house.length() <= 0 && houseLetter.length() <= 0 && block.length() <= 0 && blockLetter.length() <= 0 && place.length() <= 0 ? "" : ",",
                        house,
                        houseLetter,
                        flat.length() > 0 ? String.format(" %s %s", getString(R.string.label_outlet_request_flat_short), flat) : "",
                        block.length() > 0 ? String.format("%s %s", getString(R.string.label_outlet_request_block_short), block) : "",
                        blockLetter,
                        place.length() > 0 ? String.format("%s %s", getString(R.string.label_outlet_request_place_short), place) : "");

                mOlAddressButton.setText(formattedAddress);
            } else {
                // With no base address the model's address is blanked and its KLADR id reset to
                // Integer.MIN_VALUE, so checkAddress fails on the next save.
                mModel.mOlAddress = "";
                mModel.mKladrId = Integer.MIN_VALUE;
            }
        }
    }

    private void clearAddressDetails() {
        // The model's details are blanked first; the blanked inputs fire their watchers, which
        // rebuild the address label.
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

    /**
     * Clears the text before disabling the field, so the watchers still run on the change.
     */
    private void disableTextInput(EditText editText) {
        editText.setText("");
        editText.setEnabled(false);
    }

    private void answerQuestionnaire() {
        // Exactly one questionnaire opens straight in the pager with outlet and request ids. Zero,
        // several or a null cursor push the list fragment onto the back stack instead, but only
        // when it is not already present.
        try (Cursor cursor = MainDbProvider.query(DbQuestionnaireList.getQuestionnairesForOuletRequestSql())) {
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                Intent startIntent = new Intent(getActivity(), QuestionnairePagerActivity.class);
                startIntent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", cursor.getString(0));
                startIntent.putExtra("BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE", true);

                startIntent.putExtra("BUNDLE_KEY_OUTLET_ID", mOutletId);
                startIntent.putExtra("BUNDLE_KEY_OUTLET_REQUEST_ID", mModel.mRequestId);

                startActivity(startIntent);
            } else {
                Fragment requestQuestionnaire = getActivity().getSupportFragmentManager().findFragmentByTag(RequestQuestionnaireFragment.class.getName());
                if (requestQuestionnaire == null) {
                    requestQuestionnaire = RequestQuestionnaireFragment.newInstance(mOutletId, mModel.mRequestId);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, requestQuestionnaire, RequestQuestionnaireFragment.class.getName())
                            .addToBackStack(RequestQuestionnaireFragment.class.getName()).commit();
                }
            }
        }
    }

    private void fillDeleteRequestQuestionnaires() {
        // For each questionnaire row in turn: back up the content working set, ask the module to
        // build the response working set for this outlet, document and request, mark those
        // responses for saving, then save them locally as a non-draft.
        try (Cursor cursor = MainDbProvider.query(DbQuestionnaireList.getQuestionnairesForOuletRequestSql())) {
            while (cursor.moveToNext()) {
                String docId = cursor.getString(0);
                DbContentFiles.backupWorkingSet();

                ModuleEvent responsesEvent = new ModuleEvent("DbQResponses.makeWorkingSet");
                responsesEvent.put("outlet", mOutletId);
                responsesEvent.put("document_id", docId);
                responsesEvent.put("requestId", mModel.mRequestId);

                ModuleManager.getInstance().notifyEvent(responsesEvent);

                DbRequestDeleteOutlet.markResponsesForSave(docId);

                ModuleEvent eventLocalSave = new ModuleEvent("DbQResponses.localSave");
                eventLocalSave.put("draft", false);
                ModuleManager.getInstance().notifyEvent(eventLocalSave);
            }
        }
    }

    /**
     * Maps the request type to the content type passed to content setup and the content screen; 0
     * when no case matches.
     */
    private int getContentEntityType() {
        int type = 0;
        switch (mRequestType) {
            case OutletCreation:
                type = ContentTypes.ApplicationOutletCreate.getValue();
                break;
            case OutletEdit:
                type = ContentTypes.ApplicationOutletEdit.getValue();
                break;
            case OutletDelete:
                type = ContentTypes.ApplicationOutletDeActivation.getValue();
                break;
        }
        return type;
    }

    @Override
    public void onOpenLocationSettingsClick() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
