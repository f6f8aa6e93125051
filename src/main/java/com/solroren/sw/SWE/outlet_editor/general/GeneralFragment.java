/*
 * Drives the General tab of the outlet editor, showing and editing one outlet's names, addresses,
 * classification, status, customer and GPS coordinates held in the shared mOutlet. The base-class
 * hooks (findControls, updatePageData, hideControls, setupListeners, disableViews) look up the
 * views, fill them from mOutlet and per-field edit rights, and wire listeners. Text edits are
 * debounced on a java.util.Timer and then copied back into mOutlet and saved, while the spinners
 * and the subtype dialog write their ids into mOutlet at once. Coordinates cannot be typed; they
 * are changed through a GPS dialog fragment whose change callback reloads them from the database.
 */
package com.solroren.sw.SWE.outlet_editor.general;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.outlet_editor.BaseEditOutletFragment;
import com.solroren.sw.SWE.outlet_editor.general.SimpleSpinnerAdapter.DataModel;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.EOutletRequisitesForEdit;
import com.solroren.sw.StyledSpinner;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.FormatterUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GeneralFragment extends BaseEditOutletFragment implements TextWatcher,
        OutletGpsListenerDialog.OnOpenLocationSettingsListener {
    /**
     * Passed to DbRequisitesForEdit to fetch the editable-requisite map for this tab's group.
     */
    private static final Integer[] GENERAL_GROUP_ORDER = {1};
    /**
     * Fragment-manager tag used to find an already added coordinates dialog, so a second one is
     * not stacked on top of it.
     */
    private static final String FM_FRG_COORDS_TAG = "GeneralFragment.FM_FRG_COORDS_TAG";
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult acts only on
     * this code.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Debounce delay: a save runs one second after the last text change.
     */
    private final long DELAY_MILLI_SECONDS = 1000L;
    /**
     * Replaced on every text change, because a cancelled java.util.Timer rejects new tasks with
     * IllegalStateException.
     */
    private Timer timer = new Timer();

    private TextView mCoordinatesTxt;
    private ViewGroup mLatitudeWrapper;
    private ViewGroup mLongtitudeWrapper;

    private LinearLayout mRootLinear;

    private EditText mOLNameLegal;
    private EditText mOLNameActual;

    private TextInputLayout mOLAddressLegalContainer;
    private EditText mOLAddressLegal;
    private TextView mOLAddressLegalBtnAdd;

    private TextInputLayout mOLAddressActualContainer;
    private EditText mOLAddressActual;
    private TextView mOLAddressActualBtnAdd;

    private EditText mClassificationCode;
    private EditText mClassificationForeignCode;
    private StyledSpinner mClassificationSubtype;
    private EditText mTemplate;

    private StyledSpinner mStatusSpinner;
    private StyledSpinner mCustomerSpinner;

    private EditText mCoordianesLongitude;
    private EditText mCoordianesLatitude;

    /**
     * Maps a requisite detail name to its edit flag; setViewEnabled only touches fields whose name
     * is a key here, and the Boolean is unboxed when used.
     */
    private HashMap<String, Boolean> mRequisitesForEdit;

    /**
     * These listeners are built in onViewCreated before super.onViewCreated runs, so
     * setupListeners finds them set if it is called from there.
     */
    private View.OnClickListener mClickListenerAddress;
    private View.OnClickListener mClickListenerCoordinates;
    private View.OnFocusChangeListener mFocusListenerCoordinates;
    private OnDataChangeListener mGPSDataChangeListener;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI looper after
     * the current event finishes.
     */
    private Handler mDialogHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the timer, requisite map and
        // handler survive recreation of the activity.
        setRetainInstance(true);
        mRequisitesForEdit = DbRequisitesForEdit.getRequisitesForEditGroup(GENERAL_GROUP_ORDER);
        mDialogHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_outlet_general, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            Logger.log(Event.EditCreateOutletGeneral, Activity.Open);
            // The root layout is only assigned in findControls, and the visibility hint can arrive
            // before the view exists, hence the null check.
            if (mRootLinear != null)
                mRootLinear.requestFocus();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending debounced save so it does not read views that are being destroyed.
        if (timer != null) timer.cancel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When a coordinate field gains focus, the dialog opens right away if checkPermission
        // returns true; otherwise the answer to the permission prompt comes back through
        // onRequestPermissionsResult with CODE_PERMISSION_LOCATION.
        mFocusListenerCoordinates = (v, hasFocus) -> {
            if (hasFocus) {
                Permissions permissionLocation = Permissions.getPermissionToLocation();
                permissionLocation.setToSnackBarView(R.id.root_linear_layout);

                if (Permissions.checkPermission(GeneralFragment.this, permissionLocation,
                        CODE_PERMISSION_LOCATION))
                    showOutletCoordinateDialog();
            }
        };
        mClickListenerAddress = GeneralFragment.this::showAddressDialog;
        mClickListenerCoordinates = v -> showOutletCoordinateDialog();
        // The tag and value from the GPS dialog are ignored; the coordinates are re-read from the
        // database instead.
        mGPSDataChangeListener = (tag, value) -> updateGPS();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves focus to the root container so that a coordinate or subtype field does not keep
        // focus on resume and open its dialog through a focus listener.
        mRootLinear.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_PERMISSION_LOCATION) {
            // The dialog opens only when the grant results pass validation; super is still called
            // for every request code.
            if (Permissions.validatePermission(grantResults)) {
                showOutletCoordinateDialog();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens a tree list of outlet subtypes with the current one preselected; OK stores the chosen
     * id in mOutlet and refreshes the single-entry subtype spinner.
     */
    private void showSubtypeDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style._AlertDialogThemeRounded);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_outlet_subtype_dialog);

        final MultilevelAdapter adapter = new MultilevelAdapter(getActivity(), dialog);
        // A subtype id of 0 or below counts as unset and is passed as -1, so nothing is
        // preselected.
        adapter.setSelectedSubtypeId(mOutlet.getSubTypeId() > 0 ? mOutlet.getSubTypeId() : -1);
        ListView listTree = (ListView) dialog.findViewById(R.id.list_view);

        listTree.setAdapter(adapter);
        listTree.setOnItemClickListener(adapter.getOnItemClickListener());

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
            int selectedTypeId = adapter.getSelectedSubtypeId();
            // A selection of 0 means nothing was picked, so the outlet keeps its subtype; the
            // dialog is dismissed either way.
            if (selectedTypeId != 0) {
                mOutlet.setSubTypeId(selectedTypeId);
                setupSubtypeSpinner();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    protected void findControls() {
        // Requires the fragment's view to exist; getView() is dereferenced without a null check.
        View rootView = getView();

        mRootLinear = (LinearLayout) rootView.findViewById(R.id.root_linear_layout);

        mOLNameLegal = (EditText) rootView.findViewById(R.id.act_outlet_general_ol_name_legal);
        mOLNameActual = (EditText) rootView.findViewById(R.id.act_outlet_general_ol_name_actual);

        mOLAddressLegalContainer = (TextInputLayout) rootView.findViewById(R.id.act_outlet_general_ol_address_legal_container);
        mOLAddressLegal = (EditText) rootView.findViewById(R.id.act_outlet_general_ol_address_legal);
        mOLAddressLegalBtnAdd = (TextView) rootView.findViewById(R.id.act_outlet_general_ol_address_legal_btn_add);

        mOLAddressActualContainer = (TextInputLayout) rootView.findViewById(R.id.act_outlet_general_ol_address_actual_container);
        mOLAddressActual = (EditText) rootView.findViewById(R.id.act_outlet_general_ol_address_actual);
        mOLAddressActualBtnAdd = (TextView) rootView.findViewById(R.id.act_outlet_general_ol_address_actual_btn_add);

        mClassificationCode = (EditText) rootView.findViewById(R.id.act_outlet_general_classification_code);
        mClassificationForeignCode = (EditText) rootView.findViewById(R.id.act_outlet_general_classification_foreign_code);
        mClassificationSubtype = (StyledSpinner) rootView.findViewById(R.id.act_outlet_general_classification_subtype);
        mTemplate = (EditText) rootView.findViewById(R.id.act_outlet_general_template);

        mStatusSpinner = (StyledSpinner) rootView.findViewById(R.id.act_outlet_general_status_spinner);
        mCustomerSpinner = (StyledSpinner) rootView.findViewById(R.id.act_outlet_general_customer_spinner);

        mCoordianesLongitude = (EditText) rootView.findViewById(R.id.act_outlet_general_coordinates_longitude);
        mCoordianesLatitude = (EditText) rootView.findViewById(R.id.act_outlet_general_coordinates_latitude);

        mCoordinatesTxt = (TextView) rootView.findViewById(R.id.coordinates_caption);
        mLatitudeWrapper = (ViewGroup) rootView.findViewById(R.id.latitude_wrapper);
        mLongtitudeWrapper = (ViewGroup) rootView.findViewById(R.id.longtitude_wrapper);

        // The status and customer adapters are attached here, before updatePageData selects items
        // in them by id.
        setupStatusSpinner();
        setupCustomerSpinner();
        secureEditTexts();
    }

    /**
     * Hands the legal and trading names and both addresses to EditTextSecureHelper as one list.
     */
    private void secureEditTexts() {
        ArrayList<EditText> views = new ArrayList<>();
        EditTextSecureHelper secureHelper = new EditTextSecureHelper();

        views.add(mOLNameLegal);
        views.add(mOLNameActual);
        views.add(mOLAddressLegal);
        views.add(mOLAddressActual);

        secureHelper.secureEditTexts(views);
    }

    @Override
    protected void updatePageData() {
        // If setupListeners has already run, each of these setText calls fires afterTextChanged
        // and schedules a debounced save.
        mOLNameLegal.setText(mOutlet.getName());
        mOLNameActual.setText(mOutlet.getTraidingName());
        mOLAddressLegal.setText(mOutlet.getAddress());
        // The classification code field shows the numeric outlet id as text.
        mClassificationCode.setText(Long.toString(mOutlet.getOutletId()));
        mClassificationForeignCode.setText(mOutlet.getCode());
        mOLAddressActual.setText(mOutlet.getDeliveryAddress());
        mTemplate.setText(DbActivityTemplates.getTemplateName(mOutlet.getAtId()));

        // Subtype, coordinates, status and customer are loaded from the database or matched
        // against their adapters rather than copied directly.
        setupSubtypeSpinner();
        updateGPS();
        selectStatusSpinnerItem(mOutlet.getStatus());
        selectCustomerSpinnerItem(mOutlet.getCustId());

        // Per-field enabling is applied for any sync status other than 9; with status 9 the
        // enabled states are left as they are.
        if (mOutlet.getSyncStatus() != 9) {
            // Only the group named "General" is handled; every other group falls through the
            // switch untouched.
            for (EOutletRequisitesForEdit group : EOutletRequisitesForEdit.values()) {
                String groupName = group.getGroupName();
                switch (groupName) {
                    case "General":
                        EOutletRequisitesForEdit.Field[] groupFields = group.getFieldsInGroup("General");
                        setViewEnabled(groupFields);
                        break;
                }
            }
        }
    }

    /**
     * Reads both edit-mode flags once, then for each field listed in the requisite map finds its
     * view under the root layout and enables it by the field's rule; fields missing from the map
     * or from the layout are skipped.
     */
    private void setViewEnabled(EOutletRequisitesForEdit.Field[] groupFields) {
        boolean isAllowOutletEditing = allowOutletEditing();
        boolean isAllowCoordinateEditing = allowCoordinateEditing();

        for (EOutletRequisitesForEdit.Field field : groupFields) {
            if (mRequisitesForEdit.containsKey(field.detailName)) {
                View view = mRootLinear.findViewById(field.viewId);
                if (view != null) {
                    switch (field.detailName) {
                        // The coordinates entry is a container: both fields inside follow the
                        // coordinate-edit bit alone, whatever the map's flag is.
                        case "Coordinates":
                            EditText longitude = view.findViewById(R.id.act_outlet_general_coordinates_longitude);
                            EditText latitude = view.findViewById(R.id.act_outlet_general_coordinates_latitude);
                            longitude.setEnabled(isAllowCoordinateEditing);
                            latitude.setEnabled(isAllowCoordinateEditing);
                            break;
                        // In divided-address mode the text field is always disabled and the add
                        // button gets the edit right instead, so the address is edited through the
                        // address dialog. Example: edit allowed, flag true, divided on gives field
                        // disabled, button enabled.
                        case "DeliveryAddress":
                            view.setEnabled(isAllowOutletEditing &&
                                    mRequisitesForEdit.get(field.detailName) &&
                                    !UserPrefs.getObj().DIVIDE_ADDRESS_BLOCK.get());
                            if (UserPrefs.getObj().DIVIDE_ADDRESS_BLOCK.get())
                                mOLAddressActualBtnAdd.setEnabled(isAllowOutletEditing && mRequisitesForEdit.get(field.detailName));
                            break;
                        case "Address":
                            view.setEnabled(isAllowOutletEditing &&
                                    mRequisitesForEdit.get(field.detailName) &&
                                    !UserPrefs.getObj().DIVIDE_ADDRESS_BLOCK.get());
                            if (UserPrefs.getObj().DIVIDE_ADDRESS_BLOCK.get())
                                mOLAddressLegalBtnAdd.setEnabled(isAllowOutletEditing && mRequisitesForEdit.get(field.detailName));
                            break;
                        // Code, external code and template are display-only and are disabled
                        // whatever the rights are.
                        case "OLCode":
                        case "ExternalCode":
                        case "Template":
                            view.setEnabled(false);
                            break;
                        // Any other field needs both the outlet-edit bit and its own flag in the
                        // requisite map.
                        default:
                            view.setEnabled(isAllowOutletEditing && mRequisitesForEdit.get(field.detailName));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Tests bit 0x2 of the outlet's edit-mode mask; mode 0x12 gives 0x12 & 2 = 2, so editing is
     * allowed.
     */
    private boolean allowOutletEditing() {
        return (DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 2) > 0;
    }

    /**
     * Tests bit 0x10 of the same mask; mode 0x12 gives 0x12 & 0x10 = 0x10, so coordinates are
     * editable too.
     */
    private boolean allowCoordinateEditing() {
        return (DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 0x10) > 0;
    }

    /**
     * The spinner holds one entry, the current subtype name, and the real choice is made in
     * showSubtypeDialog; when no row matches, the entry is "" and isClassificatonSubtypeValid then
     * fails.
     */
    private void setupSubtypeSpinner() {
        String subTypeName = MainDbProvider.queryForString("SELECT OLSubTypeName FROM tblOutletSubTypes WHERE OLSubType_Id=?",
                mOutlet.getSubTypeId());
        if (subTypeName == null) subTypeName = "";
        List<String> subTypeList = new ArrayList<>();
        subTypeList.add(subTypeName);
        ArrayAdapter<String> subTypeAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.simple_list_item_1, subTypeList);
        mClassificationSubtype.setAdapter(subTypeAdapter);
        mClassificationSubtype.setSelection(0);
    }

    private void setupStatusSpinner() {
        String statusQuery;
        // In read-only mode every status is listed; when editing, the list is limited to keys from
        // user preferences.
        if (!isEditEnabled) {
            statusQuery = sGET_STATUS_LIST_QUERY.replace("[condition]", "");
        } else {
            // Existing outlets that are not new for sync use the editing-status list and all
            // others the creation list; the preference text is spliced verbatim into the IN
            // clause, so a value "1,2" yields "AND LKey IN (1,2) ".
            String condition = !isCreate && !SyncStatusFlag.isNew(mOutlet.getSyncStatus()) ?
                    UserPrefs.getObj().OUTLET_EDITING_STATUSES.get() :
                    UserPrefs.getObj().OUTLET_CREATION_STATUSES.get();
            statusQuery = sGET_STATUS_LIST_QUERY.replace("[condition]", "AND LKey IN ([statuses]) ")
                    .replace("[statuses]", condition);
        }
        SimpleSpinnerAdapter statusAdapter = new SimpleSpinnerAdapter(getActivity(), statusQuery);
        mStatusSpinner.setAdapter(statusAdapter);
    }

    private void setupCustomerSpinner() {
        SimpleSpinnerAdapter customerAdapter = new SimpleSpinnerAdapter(getActivity(), sGET_CUSTOMER_LIST_QUERY);
        mCustomerSpinner.setAdapter(customerAdapter);
    }

    /**
     * Linear search for the adapter row whose id equals the status; if none matches, the current
     * selection stays.
     */
    private void selectStatusSpinnerItem(int status) {
        SimpleSpinnerAdapter statusAdapter = (SimpleSpinnerAdapter) mStatusSpinner.getAdapter();
        int count = statusAdapter.getCount();
        for (int i = 0; i < count; i++) {
            DataModel item = statusAdapter.getItem(i);
            if (item.id == status) {
                mStatusSpinner.setSelection(i);
                break;
            }
        }
    }

    private void selectCustomerSpinnerItem(int custId) {
        SimpleSpinnerAdapter customerAdapter = (SimpleSpinnerAdapter) mCustomerSpinner.getAdapter();
        int count = customerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            DataModel item = customerAdapter.getItem(i);
            if (item.id == custId) {
                // setSelection with animate false jumps straight to the matching customer row.
                mCustomerSpinner.setSelection(i, false);
                break;
            }
        }
    }

    private void updateGPS() {
        // Both values stay 0 when the outlet has no coordinates row, and are formatted that way.
        float[] coordinates = new float[2];

        // try-with-resources closes the cursor even if reading a column throws.
        try (Cursor cursor = MainDbProvider.query(DbOutletCoordinates.getCoordinatesByOlId(mOutlet.getOutletId()))) {
            if (cursor.moveToFirst()) {
                coordinates[0] = cursor.getFloat(cursor.getColumnIndex("Longitude"));
                coordinates[1] = cursor.getFloat(cursor.getColumnIndex("Latitude"));
            }
        }

        mCoordianesLongitude.setText(FormatterUtility.initCoordinates(coordinates[0]));
        mCoordianesLatitude.setText(FormatterUtility.initCoordinates(coordinates[1]));
    }

    @Override
    protected void disableViews() {
        // Same bit 0x2 test as allowOutletEditing: without it the base class disables the views.
        if ((DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 2) == 0) {
            super.disableViews();
        } else {
            // Outlet editing is allowed: only the read-only controls get disabled
            ArrayList<View> controlArrrayList = getDisableControls();
            if (controlArrrayList != null) {
                for (View v : controlArrrayList) {
                    v.setEnabled(false);
                }
            }
        }
    }

    /**
     * Code, foreign code and template are always read-only; both address fields join them in
     * divided-address mode, where they change only through the address dialog.
     */
    protected ArrayList<View> getDisableControls() {
        ArrayList<View> arrayList = new ArrayList<>();
        arrayList.add(mClassificationCode);
        arrayList.add(mClassificationForeignCode);
        arrayList.add(mTemplate);
        if (UserPrefs.getObj().DIVIDE_ADDRESS_BLOCK.get()) {
            arrayList.add(mOLAddressLegal);
            arrayList.add(mOLAddressActual);
        }

        return arrayList;
    }

    /**
     * Walks the view tree depth-first, adding each view, the given one included, to the list and
     * disabling it.
     */
    protected void getAllViews(View v, ArrayList<View> arrayList) {
        arrayList.add(v);
        v.setEnabled(false);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                getAllViews(vg.getChildAt(i), arrayList);
            }
        }
    }

    @Override
    protected void hideControls() {
        // With GPS turned off in preferences, the caption and both coordinate wrappers are removed
        // from the layout.
        if (!UserPrefs.getObj().USE_GPS.get()) {
            mCoordinatesTxt.setVisibility(View.GONE);
            mLatitudeWrapper.setVisibility(View.GONE);
            mLongtitudeWrapper.setVisibility(View.GONE);
        }
        if (!isMultiCustomerMode()) {
            mCustomerSpinner.setVisibility(View.GONE);
        }
        if (!UserPrefs.getObj().DIVIDE_ADDRESS_BLOCK.get()) {
            mOLAddressLegalBtnAdd.setVisibility(View.GONE);
            mOLAddressActualBtnAdd.setVisibility(View.GONE);
        } else {
            // In divided-address mode the add buttons stay visible and the address containers get
            // a left padding.
            mOLAddressLegalContainer.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr), 0, 0, 0);
            mOLAddressActualContainer.setPadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr), 0, 0, 0);
        }
    }

    /**
     * The customer query always returns a placeholder row plus one row per customer, so one
     * customer gives 2 rows and shows the spinner, while an empty table gives 1 row and hides it.
     */
    public boolean isMultiCustomerMode() {
        return MainDbProvider.rowCount(sGET_CUSTOMER_LIST_QUERY) > 1;
    }

    @Override
    protected void setupListeners() {
        // Every watched text field resets the same debounce timer through afterTextChanged.
        mOLNameLegal.addTextChangedListener(this);
        mOLNameActual.addTextChangedListener(this);
        mOLAddressLegal.addTextChangedListener(this);
        mOLAddressActual.addTextChangedListener(this);

        mOLAddressLegalBtnAdd.setOnClickListener(mClickListenerAddress);
        mOLAddressActualBtnAdd.setOnClickListener(mClickListenerAddress);

        mClassificationForeignCode.addTextChangedListener(this);
        mClassificationCode.addTextChangedListener(this);
        mTemplate.addTextChangedListener(this);
        // The subtype spinner is never picked directly: a click, or gaining focus after a 150 ms
        // delay, opens the subtype dialog.
        mClassificationSubtype.getEditText().setOnClickListener(v -> showSubtypeDialog());
        mClassificationSubtype.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.postDelayed(this::showSubtypeDialog, 150);
            }
        });

        mStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the spinner's selected position rather than the callback argument, stores
                // that row's id as the outlet status, and mirrors its text into the spinner's edit
                // text.
                DataModel item = (DataModel) mStatusSpinner.getAdapter().getItem(
                        mStatusSpinner.getSelectedItemPosition());
                mOutlet.setStatus(item.id);
                mStatusSpinner.getEditText().setText(((DataModel) mStatusSpinner.getAdapter().getItem(
                        mStatusSpinner.getSelectedItemPosition())).value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Marks the selected view with the empty-parameter error when one exists.
                if (parent instanceof Spinner && parent.getSelectedView() != null) {
                    ((TextView) parent.getSelectedView()).setError(
                            getString(R.string.label_outlet_parameter_empty));
                }
            }
        });
        mCustomerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected customer id, which is -1 for the placeholder row, then
                // validates at once so the error marker is set or cleared.
                mOutlet.setCustId(((DataModel) mCustomerSpinner.getAdapter().getItem(
                        mCustomerSpinner.getSelectedItemPosition())).id);
                mCustomerSpinner.getEditText().setText(((DataModel) mCustomerSpinner.getAdapter()
                        .getItem(mCustomerSpinner.getSelectedItemPosition())).value);
                isSpinnerDataValid(mCustomerSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (parent instanceof Spinner && parent.getSelectedView() != null) {
                    ((TextView) parent.getSelectedView()).setError(
                            getString(R.string.label_outlet_parameter_empty));
                }
            }
        });

        // TYPE_NULL keeps the soft keyboard away, so coordinates are changed only through the GPS
        // dialog opened by click or focus.
        mCoordianesLongitude.setInputType(InputType.TYPE_NULL);
        mCoordianesLatitude.setInputType(InputType.TYPE_NULL);
        mCoordianesLongitude.setOnClickListener(mClickListenerCoordinates);
        mCoordianesLatitude.setOnClickListener(mClickListenerCoordinates);
        mCoordianesLongitude.setOnFocusChangeListener(mFocusListenerCoordinates);
        mCoordianesLatitude.setOnFocusChangeListener(mFocusListenerCoordinates);
    }

    @Override
    public boolean validateViews() {
        // The non-short-circuit & makes both checks run, so every invalid field gets its error
        // marker even when an earlier one failed.
        return getView() != null && isSpinnersDataValid() & isTextDataValid();
    }

    @Override
    public void saveData() {
        checkTextDataAndSave();
    }

    @Override
    public boolean validateData() {
        // A customer id of -1 is the placeholder row and a subtype id of 0 is unset; the four
        // texts must be non-empty both in mOutlet and in the views.
        return mOutlet.getCustId() != -1 && mOutlet.getSubTypeId() != 0 &&
                mOutlet.getName().length() != 0 && mOutlet.getAddress().length() != 0 &&
                mOutlet.getTraidingName().length() != 0 && mOutlet.getDeliveryAddress().length() != 0 &&
                isTextDataValid();
    }

    private boolean isSpinnersDataValid() {
        // Again & instead of && so the subtype marker is updated even when the customer check
        // fails.
        return isSpinnerDataValid(mCustomerSpinner) & isClassificatonSubtypeValid();
    }

    /**
     * Valid when the selected entry's text is non-empty; setupSubtypeSpinner puts "" there when
     * the subtype lookup finds nothing.
     */
    private boolean isClassificatonSubtypeValid() {
        if (mClassificationSubtype.getSelectedItem() != null
                && !TextUtils.isEmpty(mClassificationSubtype.getAdapter()
                .getItem(mClassificationSubtype.getSelectedItemPosition()).toString())) {

            setSpinnerError(mClassificationSubtype, false);
            return true;
        } else {
            setSpinnerError(mClassificationSubtype, true);
            return false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each change cancels the pending save and schedules a new one, so edits at 0 s, 0.5 s and
        // 0.9 s give one save near 1.9 s; the task runs on the timer's background thread, not the
        // UI thread.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               checkTextDataAndSave();
                           }
                       },
                DELAY_MILLI_SECONDS
        );
    }

    private void checkTextDataAndSave() {
        // Nothing is written while any of the four required fields is empty; the status, customer
        // and subtype are set elsewhere.
        if (!isTextDataValid()) return;
        mOutlet.setName(mOLNameLegal.getText().toString());
        mOutlet.setTraidingName(mOLNameActual.getText().toString());
        mOutlet.setAddress(mOLAddressLegal.getText().toString());
        mOutlet.setCode(mClassificationForeignCode.getText().toString());
        mOutlet.setDeliveryAddress(mOLAddressActual.getText().toString());
        mOutlet.save();
    }

    /**
     * Checks all four fields without stopping at the first empty one, so each shows or clears its
     * own error.
     */
    private boolean isTextDataValid() {
        List<EditText> requiredItems = new ArrayList<>();
        requiredItems.add(mOLNameLegal);
        requiredItems.add(mOLNameActual);
        requiredItems.add(mOLAddressLegal);
        requiredItems.add(mOLAddressActual);
        boolean allDataIsValid = true;
        for (EditText item : requiredItems) {
            if (!isEditTextEmpty(item)) allDataIsValid = false;
        }
        return allDataIsValid;
    }

    /**
     * Returns false for an empty field and true otherwise, a null field included; setError is
     * posted because this can run on the timer thread.
     */
    private boolean isEditTextEmpty(@Nullable EditText editText) {
        if (editText == null) return true;

        if (TextUtils.isEmpty(editText.getText())) {
            editText.post(() -> editText.setError(getString(R.string.label_outlet_parameter_empty)));
            return false;
        } else {
            editText.post(() -> editText.setError(null));
        }

        return true;
    }

    /**
     * Passes only when the selected row's id is above 0, so the -1 placeholder fails; with an
     * empty adapter it returns false without setting an error.
     */
    private boolean isSpinnerDataValid(StyledSpinner styledSpinner) {
        if (styledSpinner.getSelectedItem() != null && ((DataModel) styledSpinner
                .getSelectedItem()).id > 0) {
            setSpinnerError(styledSpinner, false);
            return true;
        } else {
            if (styledSpinner.getAdapter().getCount() > 0) {
                setSpinnerError(styledSpinner, true);
                return false;
            }
        }
        return false;
    }

    /**
     * Sets the shared empty-parameter message on the spinner's edit text, or clears it when the
     * flag is false.
     */
    private void setSpinnerError(StyledSpinner styledSpinner, boolean isSpinnerEmpty) {
        if (styledSpinner.getEditText() != null) {
            styledSpinner.getEditText().setError(isSpinnerEmpty ?
                    getString(R.string.label_outlet_parameter_empty) : null);
        }
    }

    /**
     * Posted to the handler so the fragment transaction runs after the current focus, click or
     * permission callback; an existing dialog found by tag is shown again instead of adding a new
     * one.
     */
    public void showOutletCoordinateDialog() {
        mDialogHandler.post(()-> {
            FragmentManager fm = getFragmentManager();

            Fragment frg = fm.findFragmentByTag(FM_FRG_COORDS_TAG);
            if (frg == null) {
                OutletGpsListenerDialog df = OutletGpsListenerDialog.newInstance(mOutlet.getOutletId(), true,
                        mGPSDataChangeListener, this);
                fm
                        .beginTransaction()
                        .add(df, FM_FRG_COORDS_TAG)
                        .commit();
            } else {
                fm.beginTransaction().show(frg).commit();
            }
        });
    }

    /**
     * Splits the address text on ";" into zip, town, street and house, so "12345;Town" fills only
     * the first two fields; the legal field is chosen by the button id, and any other caller edits
     * the delivery address.
     */
    public void showAddressDialog(View view) {
        Dialog dialog = new Dialog(getActivity(), R.style._AlertDialogThemeRounded);
        dialog.setContentView(R.layout.dialog_edit_address);
        EditText itemAddress = (view.getId() == R.id.act_outlet_general_ol_address_legal_btn_add) ?
                mOLAddressLegal : mOLAddressActual;

        EditText editZipCode = (EditText) dialog.findViewById(R.id.id_edit_adrees_zip_code);
        EditText editTown = (EditText) dialog.findViewById(R.id.id_edit_adrees_town);
        EditText editStreet = (EditText) dialog.findViewById(R.id.id_edit_adrees_street);
        EditText editHouse = (EditText) dialog.findViewById(R.id.id_edit_adrees_house);

        Button btnAddrOk = (Button) dialog.findViewById(R.id.btn_ok);

        String addressStr = itemAddress.getText().toString();
        String[] addressSubStrings = addressStr.split(";");
        editZipCode.setText(addressSubStrings.length > 0 ? addressSubStrings[0] : "");
        editTown.setText(addressSubStrings.length > 1 ? addressSubStrings[1] : "");
        editStreet.setText(addressSubStrings.length > 2 ? addressSubStrings[2] : "");
        editHouse.setText(addressSubStrings.length > 3 ? addressSubStrings[3] : "");

        btnAddrOk.setOnClickListener(v -> {
            // If any part is filled, all four are joined with ";" (only a town gives ";Town;;");
            // if all are empty, the address is cleared.
            if (!editZipCode.getText().toString().isEmpty() || !editTown.getText().toString().isEmpty()
                    || !editStreet.getText().toString().isEmpty() || !editHouse.getText().toString().isEmpty()) {
                itemAddress.setText(editZipCode.getText() + ";"
                        + editTown.getText() + ";" + editStreet.getText() + ";"
                        + editHouse.getText());
            } else {
                itemAddress.setText("");
            }

            dialog.dismiss();
        });

        dialog.show();
        // The layout is set after show() so the dialog window spans the screen width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onOpenLocationSettingsClick() {
        // Opens the system location settings screen when asked by the GPS dialog.
        Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(gpsOptionsIntent);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_general_caption;
    }

    private static final String sGET_CUSTOMER_COUNT_QUERY =
            "SELECT count(*) FROM tblCustomers";

    /**
     * A -1 row with an empty name is joined in front of the customers; the ORDER BY sorts the
     * combined rows, the placeholder included.
     */
    private static final String sGET_CUSTOMER_LIST_QUERY =
            "SELECT -1 LKey, '' LValue " +
                    "UNION ALL " +
                    "SELECT cust_id _id, Cust_Name LValue " +
                    "FROM tblCustomers " +
                    "ORDER BY Cust_Name COLLATE LOCALIZED";

    /**
     * "[condition]" is replaced by setupStatusSpinner; since key 255 is excluded, every row's
     * SortOrder is 1000+LKey (key 3 gives 1003), so statuses come in key order.
     */
    private static final String sGET_STATUS_LIST_QUERY =
            "SELECT  LKey as LKey, LValue, (LKey!=255)*1000+LKey SortOrder " +
                    "FROM tblGlobalLookup " +
                    "WHERE lower(TableName)='tbloutlets' AND lower(FieldName)='status' [condition] " +
                    "AND LKey!=255 ORDER BY SortOrder";

}
