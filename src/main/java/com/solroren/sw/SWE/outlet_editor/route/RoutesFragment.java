/*
 * Edits an outlet's route-related data: its geography, network type, network, external format,
 * parent company, visit cycle, frequency and day, next visit dates and the routes it is bound to.
 * findControls binds the views and fills the spinner adapters. updatePageData then selects the
 * outlet's current values, and setupListeners wires changes that write straight into mOutlet. The
 * selection helpers cast adapters that findControls installs, so it must run before them. The
 * spinner listeners share mTempNetworkId, mExternalFormatId, mType and mIsLoading. Route bindings
 * go through RouteBindingDataProvider and are redrawn by updateRoutes after every change.
 */
package com.solroren.sw.SWE.outlet_editor.route;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.outlet_editor.BaseEditOutletFragment;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.EOutletRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.route.db.DragSortDataProvider;
import com.solroren.sw.SWE.outlet_editor.route.db.RouteBindingDataProvider;
import com.solroren.sw.SWE.outlet_editor.route.model.RouteBindingDataModel;
import com.solroren.sw.SWE.outlet_editor.route.view.DragSortDialog;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.StyledSpinner;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import static java.util.Calendar.DAY_OF_MONTH;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.YEAR;

/**
 * Implements TextWatcher itself so that the three free-text visit fields share one debounced copy
 * into the outlet.
 */
public class RoutesFragment extends BaseEditOutletFragment implements TextWatcher {

    /**
     * Each lookup query returns an _id column and an _value column, which queryList and
     * queryStringList read as column 0 and column 1.
     */
    private static final String sGET_GEOGRAPHY_ALL = "SELECT GeographyId as _id, GeographyName as _value FROM tblGeography";
    /**
     * The leading row has the string id '-1' and a NULL name, so the spinner's first choice is
     * empty. Its ids are compared as strings in setParentCompaniesSpinnerSelection and in the
     * selection listener.
     */
    private static final String sGET_PARENT_COMPANIES = "SELECT '-1' _id, NULL _value UNION ALL SELECT PComp_Id as _id, PComp_Name as _value FROM tblParentCompanies ORDER BY PComp_Name COLLATE LOCALIZED";
    /**
     * [networkId] is replaced as text before running. A negative network id lists formats bound to
     * no network; any other id lists formats bound to that network. Either way a -1/NULL row
     * leads.
     */
    private static final String sGET_EXTERNAL_FORMATS = "SELECT -1 _id, NULL _value UNION ALL SELECT ExternalFormat_ID as _id, ExternalFormatName as _value FROM tblNetworkExternalFormats WHERE ([networkId]<0 AND Network_id IS NULL) OR (Network_id=[networkId]) ORDER BY ExternalFormatName COLLATE LOCALIZED";
    /**
     * Uses the same network rule as sGET_EXTERNAL_FORMATS to test whether one format id lies
     * inside a network's scope.
     */
    private static final String sCHECK_EXTERNAL_CODE_BY_NETWORK = "SELECT 1 FROM tblNetworkExternalFormats WHERE (Network_id=[networkId] OR ([networkId]<0 AND Network_id IS NULL)) AND ExternalFormat_ID=[externalFormatId]";
    /**
     * [AllNetworkTypeName] is replaced with a localized label for the -1 row. The __x column (0
     * for that row, 1 for real types) sorts it first.
     */
    private static final String sGET_NETWORK_TYPES = "SELECT -1 _id, '[AllNetworkTypeName]' _value, 0 __x UNION ALL SELECT NetworkType_ID as _id, NetworkTypeName as _value, 1 FROM tblNetworkTypes ORDER BY __x, NetworkTypeName COLLATE LOCALIZED";
    /**
     * Two placeholder rows with ids -2 and -1 and NULL names come before real networks, because
     * SQLite sorts NULL first in ascending order. [WhereCondition] is filled by
     * networkQueryBuilder, or replaced as raw text with nothing.
     */
    private static final String sGET_NETWORK = "SELECT -2 _id, NULL _value UNION ALL SELECT -1 _id, NULL _value UNION ALL SELECT Network_Id AS _id, Network_Name AS _value FROM tblNetworks [WhereCondition] ORDER BY Network_Name COLLATE LOCALIZED";
    /**
     * Matches only when the network has the given type and a Status value of 2.
     */
    private static final String sGET_NETWORK_BELONGS_NETWORK_TYPE = "SELECT Network_Id FROM tblNetworks WHERE Network_Id = [NetworkId] AND NetworkType_ID = [NetworkTypeId] AND Status = 2";

    /**
     * Group keys passed to DbRequisitesForEdit to load the edit permissions for this page.
     */
    private static final Integer[] ROUTES_GROUP_ORDER = new Integer[] {
            5
    };

    /**
     * Maps a requisite detail name to whether that field may be edited. Fields whose names are
     * absent are left untouched by setViewEnabled.
     */
    private HashMap<String, Boolean> mRequisitesForEdit;

    private final String DATE_FORMAT = "dd-MM-yyyy";
    /**
     * Debounce window, in milliseconds, for copying text-field edits into the outlet.
     */
    private final long DELAY_MILLI_SECONDS = 1000;

    /**
     * Replaced on every text change, because a cancelled java.util.Timer cannot schedule new
     * tasks.
     */
    private Timer timer = new Timer();
    private LinearLayout mRootLinear;
    private StyledSpinner mGeography;
    private StyledSpinner mNetworkTypesSpinner;
    private StyledSpinner mNetworksSpinner;
    private StyledSpinner mExternalFormatSpinner;
    private StyledSpinner mParentCompaniesSpinner;
    private EditText mVisitCycle;
    private EditText mVisitFrequency;
    private EditText mVisitingDay;
    private EditText mNextVisitingDayFarmer;
    private EditText mNextVisitingDayHunter;
    private ImageView mEditMembershipBtn;
    /**
     * Bit flags for the outlet's edit mode. Only the bit with value 4 is read here.
     */
    int mEditOutletMode;

    /**
     * When true, the membership button stays visible and each route row gets its edit menu. When
     * false, both are hidden.
     */
    private boolean mChangeBindingToRoute;

    /**
     * Every binding last loaded for the outlet, including inactive ones that updateRoutes skips.
     * onRouteTimeChanged saves the whole array back.
     */
    private RouteBindingDataModel[] mRoutesList;
    private LinearLayout mRoutesContainer;
    /**
     * Set just before the time picker opens, because the picker callback receives only the time
     * and needs this id to find the route.
     */
    private long mJustClickedRouteId;
    /**
     * Network type id last chosen in the type spinner. It stays null until
     * changeNetworksSpinnerCursor first runs, and networkQueryBuilder then adds no filter.
     */
    private Integer mType = null;
    /**
     * Raised only when updatePageData selects the outlet's own network type. The type listener
     * then keeps the current network instead of checking it against the type, and clears the flag.
     */
    private boolean mIsLoading = false;

    private MaterialDatePicker<Long> mDatePickerFarmerDialog;
    private MaterialDatePicker<Long> mDatePickerHunterDialog;

    /**
     * A negative time in millis (set as -1) marks that no next-visit date is set.
     */
    private Calendar mNextVisitingDayFarmerCalendar = Calendar.getInstance();
    private Calendar mNextVisitingDayHunterCalendar = Calendar.getInstance();

    /**
     * Network id the page treats as chosen, starting from the outlet. The type listener reapplies
     * it after every reload of the network list and sets it to -2 when the chosen type excludes
     * it.
     */
    private int mTempNetworkId;
    /**
     * The outlet's external format id. It is reset to -1 when a network change puts the old format
     * out of scope.
     */
    private int mExternalFormatId;

    /**
     * Returns the type of the given network, or -1 when no row exists. The id is concatenated into
     * the SQL text.
     */
    public static int getNetworkTypeIdByNetworkId(int networkId) {
        return MainDbProvider.queryForInt(-1, "SELECT NetworkType_ID FROM tblNetworks WHERE Network_Id" + "=" + networkId);
    }

    /**
     * Keeps the instance across configuration changes, loads the page's edit permissions and reads
     * the outlet's edit mode. It uses mOutlet, so the outlet must already be available here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        mRequisitesForEdit = DbRequisitesForEdit.getRequisitesForEditGroup(ROUTES_GROUP_ORDER);

        mEditOutletMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());
        // For example, mode 6 gives 6 & 4 = 4, so bindings are editable; mode 3 gives 0, so they
        // are not.
        mChangeBindingToRoute = (mEditOutletMode & 4) > 0 ;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Puts focus on the root layout so it is not left on a field such as geography, whose
        // focus listener opens the picker dialog.
        mRootLinear.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.frg_outlet_route, null);

        // Snapshots the ids before any listener changes the outlet, so updatePageData can select
        // the original values.
        mTempNetworkId = mOutlet.getNetworkId();
        mExternalFormatId = mOutlet.getExternalFormatId();
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.EditCreateOutletRoutes, Activity.Open);
            if (mRootLinear != null)
                mRootLinear.requestFocus();
        }
    }

    /**
     * Hides the membership button when the edit-mode bit for route binding is clear.
     */
    @Override
    protected void disableViews() {
        if (!mChangeBindingToRoute)
            mEditMembershipBtn.setVisibility(View.GONE);
    }

    @Override
    protected void findControls() {
        View root = requireView();
        mRootLinear = (LinearLayout) root.findViewById(R.id.act_outlet_routes_root);
        mGeography = (StyledSpinner) root.findViewById(R.id.act_outlet_routes_geography_spinner);
        mNetworkTypesSpinner = (StyledSpinner) root.findViewById(R.id.act_outlet_routes_network_type_spinner);
        mNetworksSpinner = (StyledSpinner) root.findViewById(R.id.act_outlet_routes_network_spinner);
        mExternalFormatSpinner = (StyledSpinner) root.findViewById(R.id.act_outlet_routes_external_format_spinner);
        mParentCompaniesSpinner = (StyledSpinner) root.findViewById(R.id.act_outlet_routes_parents_companies_spinner);
        mVisitCycle = ((TextInputLayout) root.findViewById(R.id.act_outlet_routes_visit_cycle)).getEditText();
        mVisitFrequency = ((TextInputLayout) root.findViewById(R.id.act_outlet_routes_visit_frequency)).getEditText();
        mVisitingDay = ((TextInputLayout) root.findViewById(R.id.act_outlet_routes_visiting_day)).getEditText();
        mNextVisitingDayFarmer = ((TextInputLayout) root.findViewById(R.id.act_outlet_routes_next_day_visiting_farmer)).getEditText();
        mNextVisitingDayHunter = ((TextInputLayout) root.findViewById(R.id.act_outlet_routes_next_day_visiting_hunter)).getEditText();
        mEditMembershipBtn = (ImageView) root.findViewById(R.id.routes_popup_menu);

        // Adapters are installed here, before updatePageData selects items in them. The format
        // list starts from the outlet's own network.
        setupNetworkTypesSpinner();
        setupNetworksSpinner();
        setupExtFormatsSpinner(mOutlet.getNetworkId());
        setupParentCompaniesSpinner();
        mRoutesContainer = (LinearLayout) root.findViewById(R.id.routes_container);

        // Per-field enablement is skipped entirely when the outlet's sync status is 9.
        if (mOutlet.getSyncStatus() != 9) {
            for (EOutletRequisitesForEdit route : EOutletRequisitesForEdit.values()) {
                switch (route.getGroupName()) {
                    case "Routes":
                        setViewEnabled(route.getFieldsInGroup("Routes"));
                        break;
                }
            }
        }
    }

    /**
     * For each field with an entry in mRequisitesForEdit, enables its view to match that entry,
     * but only while isEditEnabled is true; otherwise the view is disabled. Views not found in the
     * layout are skipped.
     */
    private void setViewEnabled(EOutletRequisitesForEdit.Field[] fields) {
        for (EOutletRequisitesForEdit.Field field : fields) {
            if (mRequisitesForEdit.containsKey(field.detailName)) {
                View view = mRootLinear.findViewById(field.viewId);

                if (view != null) {
                    view.setEnabled(isEditEnabled ? mRequisitesForEdit.get(field.detailName) : false);
                }


                // The external format spinner follows the Network permission, because its list
                // depends on the chosen network.
                if (field.detailName.equals("Network")) {
                    mExternalFormatSpinner.setEnabled(isEditEnabled ? mRequisitesForEdit.get(field.detailName) : false);
                }
            }
        }
    }

    /**
     * Reads column 0 as a long id and column 1 as a string label for the spinner adapters.
     */
    private List<Pair<Long, Object>> queryList(String query) {
        return MainDbProvider.queryForList(cursor ->
                new Pair<>(cursor.getLong(0), cursor.getString(1)), query);
    }

    /**
     * Same as queryList but keeps ids as strings. Its rows come in the same order as the adapter
     * built from the same query, so list positions line up with spinner positions.
     */
    private List<Pair<String, Object>> queryStringList(String query) {
        return MainDbProvider.queryForList(cursor ->
                new Pair<>(cursor.getString(0), cursor.getString(1)), query);
    }

    /**
     * The spinner holds exactly one item, the outlet's geography name, or an empty string when the
     * lookup returns null; the actual choice is made in showGeographyDialog. The source query is
     * wrapped as a subquery and filtered by the outlet's geography id bound to the ? parameter.
     */
    private void setupGeographySpinner() {
        List<Object> list = new ArrayList<>();
        String query = "SELECT _value FROM ([sourceSql]) s WHERE _id=?";
        String geographyName = MainDbProvider.queryForString(query.replace("[sourceSql]", sGET_GEOGRAPHY_ALL), mOutlet.getGeographyId());
        // An empty item here makes validateGeography report the field as empty.
        list.add(geographyName == null ? "" : geographyName);
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.simple_list_item_1, list);
        mGeography.setAdapter(adapter);
        mGeography.setSelection(0);
    }

    private void setupParentCompaniesSpinner() {
        SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), queryList(sGET_PARENT_COMPANIES));
        mParentCompaniesSpinner.setAdapter(adapter);
    }

    /**
     * Rebuilds the format adapter for one network. Callers reset the selection afterwards.
     */
    private void setupExtFormatsSpinner(int networkId) {

        SpinnerAdapter adapter =
                new SpinnerAdapter(getActivity(), queryList(sGET_EXTERNAL_FORMATS.replace("[networkId]", Integer.toString(networkId))));
        mExternalFormatSpinner.setAdapter(adapter);

    }

    /**
     * Uses NetworkSpinnerAdapter, which hides the first placeholder row from the dropdown.
     */
    private void setupNetworksSpinner() {
        NetworkSpinnerAdapter adapter = new NetworkSpinnerAdapter(getActivity(), queryList(sGET_NETWORK));
        mNetworksSpinner.setAdapter(adapter);
    }

    private void setupNetworkTypesSpinner() {
        SpinnerAdapter adapter =
                new SpinnerAdapter(getActivity(),
                        queryList(sGET_NETWORK_TYPES.replace("[AllNetworkTypeName]", getString(R.string.label_outlet_routes_all_network_type))));
        mNetworkTypesSpinner.setAdapter(adapter);
    }

    /**
     * Stores the chosen type id in mType and swaps the network list in place for one filtered by
     * that type. The cast works because NetworkSpinnerAdapter extends SpinnerAdapter.
     */
    private void changeNetworksSpinnerCursor() {
        mType = (int) mNetworkTypesSpinner.getAdapter().getItemId(mNetworkTypesSpinner.getSelectedItemPosition());
        SpinnerAdapter adapter = (SpinnerAdapter) mNetworksSpinner.getAdapter();
        adapter.setItems(queryList(networkQueryBuilder(sGET_NETWORK)));
    }

    /**
     * Selects the first row whose id matches. When none matches, the selection is left unchanged.
     * For example, -2 selects the -2 placeholder row.
     */
    private void setNetworksSpinnerSelection(int networkId) {
        SpinnerAdapter adapter = (SpinnerAdapter) mNetworksSpinner.getAdapter();
        final int devisionCount = adapter.getCount();

        for (int i = 0; i < devisionCount; ++i) {
            if (adapter.getItemId(i) == networkId) {
                mNetworksSpinner.setSelection(i);
                break;
            }
        }
    }

    private void setExtFormatsSpinnerSelection(int externalFormatId) {
        SpinnerAdapter adapter = (SpinnerAdapter) mExternalFormatSpinner.getAdapter();
        final int devisionCount = adapter.getCount();

        for (int i = 0; i < devisionCount; ++i) {
            if (adapter.getItemId(i) == externalFormatId) {
                mExternalFormatSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Does nothing for a null or empty id. Otherwise it re-runs the adapter's query to get string
     * ids and selects the matching position.
     */
    private void setParentCompaniesSpinnerSelection(String parentCompanyId) {

        if (TextUtils.isEmpty(parentCompanyId)) {
            return;
        }
        List<Pair<String, Object>> list = queryStringList(sGET_PARENT_COMPANIES);

        for (int i = 0; i < list.size(); ++i) {
            if (parentCompanyId.equals(list.get(i).first)) {
                mParentCompaniesSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * mIsLoading is raised only when a matching row is found, so the listener treats just this
     * selection as page loading.
     */
    private void setNetworkTypesSpinnerSelection(int networkTypeId) {
        SpinnerAdapter adapter = (SpinnerAdapter) mNetworkTypesSpinner.getAdapter();
        final int devisionCount = adapter.getCount();

        for (int i = 0; i < devisionCount; ++i) {
            if (adapter.getItemId(i) == networkTypeId) {
                // Set before setSelection, because the selection listener reads the flag when it
                // fires.
                mIsLoading = true;
                mNetworkTypesSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Applies the outlet's values in order: parent company, then network type (derived from the
     * outlet's network, giving -1, the all-types row, when there is none), then network and
     * external format from the snapshots taken in onCreateView, then geography, routes, text
     * fields and next-visit dates.
     */
    @Override
    protected void updatePageData() {
        setParentCompaniesSpinnerSelection(mOutlet.getParentCompId());
        setNetworkTypesSpinnerSelection(getNetworkTypeIdByNetworkId(mOutlet.getNetworkId()));
        setNetworksSpinnerSelection(mTempNetworkId);
        setExtFormatsSpinnerSelection(mExternalFormatId);
        setupGeographySpinner();

        updateRoutes();

        // setText skips empty values, so a field keeps its current text when the outlet has none.
        setText(mVisitCycle, mOutlet.getVisitCycle());
        setText(mVisitFrequency, mOutlet.getVisitFrequencyText());
        setText(mVisitingDay, mOutlet.getVisitingDay());

        refreshDate();
    }

    /**
     * Reloads the bindings, clears the container and adds one row per active route. Each row has a
     * visit time label and, when binding may be changed, a popup menu for ordering or time.
     */
    private void updateRoutes() {
        mRoutesList = RouteBindingDataProvider.get(mOutlet.getOutletId(), mIsStartedFromSupervisor);

        mRoutesContainer.removeAllViews();

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        String timeStrFormat = getString(R.string.label_outlet_routes_visiting_time);

        for (RouteBindingDataModel route : mRoutesList) {
            // Inactive bindings get no row, though they stay in mRoutesList.
            if (!route.isActive())
                continue;

            View row = inflater.inflate(R.layout.item_outlet_route_row, null);
            TextView tvRouteName = (TextView) row.findViewById(R.id.route_name);
            // Ordered routes show a leading icon; a resource id of 0 means no drawable.
            tvRouteName.setCompoundDrawablesWithIntrinsicBounds(route.isOrdered() ? R.drawable._ic_route_ordered : 0, 0, 0, 0);
            tvRouteName.setText(route.getRouteName());
            TextView tvVisitTime = (TextView) row.findViewById(R.id.visit_time);

            // The label's format string takes the route's visiting time text as its single
            // argument.
            tvVisitTime.setText(String.format(timeStrFormat, route.getVisitingTimeStr()));

            // One PopupMenu is built per row, anchored at that row's button, and its lambda
            // captures that row's route.
            if (mChangeBindingToRoute) {
                PopupMenu routeItemOptionMenu = new PopupMenu(getActivity(), row.findViewById(R.id.edit_route_order_btn));
                routeItemOptionMenu.getMenuInflater().inflate(R.menu.outlet_routes_edit_menu, routeItemOptionMenu.getMenu());
                row.findViewById(R.id.edit_route_order_btn).setOnClickListener(v -> routeItemOptionMenu.show());

                routeItemOptionMenu.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.edit_route_order:
                            // Opens the drag-sort dialog with this route's ordering data and the
                            // outlet id.
                            DragSortDialog.getInstance(DragSortDataProvider.get(route.getRouteId(), mIsStartedFromSupervisor), route.getRouteId(), mOutlet.getOutletId(), mIsStartedFromSupervisor).show(getParentFragmentManager(), "DRAG_SORT_DIALOG");
                            break;
                        case R.id.edit_route_time:
                            mJustClickedRouteId = route.getRouteId();
                            showTimePickerDialog(route);
                            break;
                        default:break;
                    }
                    return true;
                });
            }
            else {
                row.findViewById(R.id.edit_route_order_btn).setVisibility(View.GONE);
            }
            mRoutesContainer.addView(row);
        }

        // Only active rows are counted, so an outlet whose bindings are all inactive shows the add
        // icon.
        if (mRoutesContainer.getChildCount() != 0) {
            mEditMembershipBtn.setImageResource(R.drawable._ic_btn_edit);
        } else {
            mEditMembershipBtn.setImageResource(R.drawable.btn_filter_addfilter);
        }
    }

    /**
     * A calendar with no date (negative millis) is set to now, so the picker opens on today.
     * Confirming the picker calls onDateSetFarmer.
     */
    private void showDatePickerFarmerDialog() {
        if (mNextVisitingDayFarmerCalendar.getTimeInMillis() < 0) {
            mNextVisitingDayFarmerCalendar.setTimeInMillis(System.currentTimeMillis());
        }

        mDatePickerFarmerDialog = MaterialDatePicker.Builder.<Long>datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(mNextVisitingDayFarmerCalendar))
                .build();

        mDatePickerFarmerDialog.addOnPositiveButtonClickListener(selection -> onDateSetFarmer(selection));
        mDatePickerFarmerDialog.show(getActivity().getSupportFragmentManager(), "DIALOG_TAG_DATE_PICKER_FARMER");
    }

    private void showDatePickerHunterDialog() {
        if (mNextVisitingDayHunterCalendar.getTimeInMillis() < 0) {
            mNextVisitingDayHunterCalendar.setTimeInMillis(System.currentTimeMillis());
        }

        mDatePickerHunterDialog = MaterialDatePicker.Builder.<Long>datePicker()
                .setTitleText(R.string.select_date)
                .setSelection(Utils.getTimeForSelection(mNextVisitingDayHunterCalendar))
                .build();

        mDatePickerHunterDialog.addOnPositiveButtonClickListener(selection -> onDateSetHunter(selection));
        mDatePickerHunterDialog.show(getActivity().getSupportFragmentManager(), "DIALOG_TAG_DATE_PICKER_HUNTER");
    }

    /**
     * Builds a calendar for today at the route's hour and minute. When Commons.hasHoneycomb() is
     * false it shows DateTimeDialog; otherwise it shows the library TimePickerDialog. Both paths
     * end in onRouteTimeChanged.
     */
    private void showTimePickerDialog(RouteBindingDataModel route) {
        int visitHour = route.getVisitingTime().get(Calendar.HOUR_OF_DAY);
        int visitMinute = route.getVisitingTime().get(Calendar.MINUTE);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, visitHour);
        calendar.set(Calendar.MINUTE, visitMinute);

        if (!Commons.hasHoneycomb()) {
            new DateTimeDialog(getActivity(), EDialogType.ShortTime, calendar, this::onRouteTimeChanged)
                .show();
        }
        else {
            final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                    (view, hourOfDay, minute) -> {
                        Calendar cl = Calendar.getInstance();
                        cl.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cl.set(Calendar.MINUTE, minute);
                        onRouteTimeChanged(cl);
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)
            );

            final FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            // Runs pending fragment transactions first, so isAdded reflects a show that is still
            // queued and a quick second tap does not add the dialog twice.
            fragmentManager.executePendingTransactions();

            if (timePickerDialog != null && !timePickerDialog.isAdded()) {
                timePickerDialog.show(fragmentManager, "DIALOG_TIME_PICKER");
            }
        }
    }

    /**
     * Sets the time on the first route whose id equals mJustClickedRouteId, saves the whole array
     * and redraws the rows. With no match, the array is saved unchanged.
     */
    private void onRouteTimeChanged(Calendar time) {
        for (RouteBindingDataModel route : mRoutesList)
        {
            if (route.getRouteId() == mJustClickedRouteId)
            {
                route.setVisitingTime(time);
                break;
            }
        }
        RouteBindingDataProvider.set(mOutlet.getOutletId(), mRoutesList, mIsStartedFromSupervisor);
        updateRoutes();
    }

    /**
     * Opens a multi-level geography picker with the outlet's geography preselected, unless it is
     * null or "-1". OK stores the chosen id and refreshes the spinner label unless the adapter
     * returns "-2". The dialog is dismissed in both cases.
     */
    private void showGeographyDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style._AlertDialogThemeRounded);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_outlet_subtype_dialog);

        MultilevelGeographyAdapter adapter = new MultilevelGeographyAdapter(getActivity(), dialog);
        String selectedGeographyId = mOutlet.getGeographyId();

        if (selectedGeographyId != null && !selectedGeographyId.equals("-1"))
            adapter.setSelectedGeographyId(selectedGeographyId);

        ListView listView = (ListView) dialog.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter.getOnItemClickListener());

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(v -> {
                String geographyId = adapter.getSelectedGeographyId();
                if (!"-2".equals(geographyId)) {
                    mOutlet.setGeographyId(geographyId);
                    setupGeographySpinner();
                }
                dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Converts the outlet's Julian-day values into the two calendars. A value of 0 or less becomes
     * -1 millis, meaning no date. The text is then queued on each view.
     */
    private void refreshDate() {
        double nextDayVisitFarmer = mOutlet.getJuliandayNextDayVisitFarmer();
        if (nextDayVisitFarmer <= 0)
            mNextVisitingDayFarmerCalendar.setTimeInMillis(-1);
        else
            mNextVisitingDayFarmerCalendar.setTime(JulianDay.julianDayToDate(nextDayVisitFarmer));

        // text should be set with delay
        mNextVisitingDayFarmer.post(() -> {
            // Only a positive time is formatted as day-month-year; the -1 marker clears the field.
            if (mNextVisitingDayFarmerCalendar.getTimeInMillis() > 0)
                mNextVisitingDayFarmer.setText(android.text.format.DateFormat.format(DATE_FORMAT, mNextVisitingDayFarmerCalendar));
            else
                mNextVisitingDayFarmer.setText("");
        });

        double nextDayVisitHunter = mOutlet.getJuliandayNextDayVisitHunter();
        if (nextDayVisitHunter <= 0)
            mNextVisitingDayHunterCalendar.setTimeInMillis(-1);
        else
            mNextVisitingDayHunterCalendar.setTime(JulianDay.julianDayToDate(nextDayVisitHunter));

        // text should be set with delay
        mNextVisitingDayHunter.post(() -> {
            if (mNextVisitingDayHunterCalendar.getTimeInMillis() > 0)
                mNextVisitingDayHunter.setText(android.text.format.DateFormat.format(DATE_FORMAT, mNextVisitingDayHunterCalendar));
            else
                mNextVisitingDayHunter.setText("");
        });
    }

    /**
     * Shows every binding, loaded fresh rather than from mRoutesList, in a membership list. OK
     * saves the adapter's changes and redraws the rows; Cancel just closes.
     */
    private void showRouteMembershipDialog() {
        final Dialog dialog = new Dialog(new ContextThemeWrapper(getActivity(),
                android.R.style.Theme_Holo_Light_Dialog_MinWidth));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_outlet_routes_membership);

        TextView titleText = (TextView) dialog.findViewById(R.id.dialog_routes_membership_title);
        titleText.setText(getString(R.string.label_outlet_routes_belong_to_route));

        // A separate copy, so edits made in the dialog do not touch mRoutesList until they are
        // saved and reloaded.
        RouteBindingDataModel[] routes = RouteBindingDataProvider.get(mOutlet.getOutletId(), mIsStartedFromSupervisor);

        final RoutesAdapter adapter = new RoutesAdapter(getActivity(), R.layout.item_ol_routes_row, routes, mOutlet.getOutletId());
        ListView listView = (ListView) dialog.findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(v -> {
            adapter.saveChanges(mIsStartedFromSupervisor);

            updateRoutes();

            dialog.dismiss();
        });

        Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    /**
     * The field fails when the single spinner item is empty, that is, when the outlet's geography
     * has no name.
     */
    private boolean validateGeography() {
        if (TextUtils.isEmpty((String) mGeography.getSelectedItem()) && mGeography.getEditText() != null) {
            mGeography.getEditText().setError(getString(R.string.label_outlet_parameter_empty));
            return false;
        }
        else {
            mGeography.getEditText().setError(null);
            return true;
        }
    }

    /**
     * Negative ids belong to the -1 and -2 placeholder rows, so selecting one counts as no network
     * chosen.
     */
    private boolean validateNetwork() {
        if (mNetworksSpinner.getSelectedItemId() < 0 && mNetworksSpinner.getEditText() != null)
        {
            mNetworksSpinner.getEditText().setError(getString(R.string.label_outlet_parameter_empty));
            return false;
        }
        else{
            mNetworksSpinner.getEditText().setError(null);
            return true;
        }
    }

    @Override
    public boolean validateViews() {
        // Both checks run before combining, so each field shows its own error even when the other
        // also fails.
        boolean geographyResult = validateGeography();
        boolean networkResult = validateNetwork();
        return networkResult && geographyResult;
    }

    /**
     * Fails when the outlet has no geography id, or when the selected network row has id 0.
     */
    @Override
    public boolean validateData() {
        if (TextUtils.isEmpty(mOutlet.getGeographyId()) ||
                mNetworksSpinner != null && mNetworksSpinner.getSelectedItemId() == 0)
            return false;
        return true;
    }

    /**
     * Hides the membership button in read-only mode, hides geography when a preference geography
     * id is set, and hides the next-visit fields unless the additional-parameters preference is
     * on.
     */
    @Override
    protected void hideControls() {
        if (!isEditEnabled) {
            mEditMembershipBtn.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(Outlet.getPrefGeographyId())) {
            mGeography.setVisibility(View.GONE);
        }

        if (!Preferences.getObj().B_OUTLET_ROUTE_SHOW_ADDITIONAL_PARAMETERS.get()) {
            mNextVisitingDayFarmer.setVisibility(View.GONE);
            mNextVisitingDayHunter.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupListeners() {

        // Reloads the network list for the chosen type and reselects mTempNetworkId. After a user
        // change, a network outside the type resets to row 0 and -2. For example, with type 3 and
        // network 10 not of type 3, hasRows returns false, so row 0 is selected. With the
        // all-types row (-1), any network other than -2 is kept.
        mNetworkTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                changeNetworksSpinnerCursor();
                setNetworksSpinnerSelection(mTempNetworkId);
                if (mIsLoading)
                    mIsLoading = false;
                else if (isNetworkInNetworkType() == false) {
                    mNetworksSpinner.setSelection(0);
                    mTempNetworkId = -2;
                }

                // Mirrors the chosen label into the spinner's text field. Validation is posted 100
                // ms later on this thread's Handler rather than run inside the callback.
                mNetworkTypesSpinner.getEditText().setText((String)mNetworkTypesSpinner.getSelectedItem());
                new Handler().postDelayed( () -> validateNetwork(), 100);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Acts only when the chosen id differs from the outlet's: it writes the id to the outlet
        // and mTempNetworkId and, if the current format is outside the new network's scope,
        // reloads formats and selects the -1 row. For example, network 10 with format 7 changed to
        // 12 queries format 7 for network 12; with no row, the list is rebuilt.
        mNetworksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                int networkId = (int) id;
                    if (networkId != mOutlet.getNetworkId()) {
                        mOutlet.setNetworkId(networkId);
                        mTempNetworkId = networkId;

                        // Selecting row 0 fires the format listener, which writes -1 into the
                        // outlet as well.
                        if (externalFormatScopeChanged(networkId)) {
                            setupExtFormatsSpinner(networkId);
                            mExternalFormatId = -1;
                            mExternalFormatSpinner.setSelection(0);
                        }
                    }

                mNetworksSpinner.getEditText().setText((String) mNetworksSpinner.getSelectedItem());
                new Handler().postDelayed( () -> validateNetwork(), 100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mExternalFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                // Reads the id from the adapter by position and writes it straight into the
                // outlet.
                mExternalFormatId = (int)mExternalFormatSpinner.getAdapter().getItemId(position);
                mOutlet.setExternalFormatId(mExternalFormatId);
                mExternalFormatSpinner.getEditText().setText((String)mExternalFormatSpinner.getSelectedItem());
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mParentCompaniesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                // Re-runs the query to map the spinner position to a string id; position 0 gives
                // the '-1' placeholder id.
                List<Pair<String, Object>> list = queryStringList(sGET_PARENT_COMPANIES);
                mOutlet.setParentCompId(list.get(position).first);
                mParentCompaniesSpinner.getEditText().setText((String)mParentCompaniesSpinner.getSelectedItem());
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // A tap or gaining focus opens the geography dialog; on focus it waits 150 ms first.
        mGeography.getEditText().setOnClickListener(v -> showGeographyDialog());
        mGeography.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                v.postDelayed(() -> showGeographyDialog(), 150);
        });

        mEditMembershipBtn.setOnClickListener(v -> showRouteMembershipDialog());

        // All three fields report to this fragment's afterTextChanged, which debounces the copy
        // into the outlet.
        mVisitCycle.addTextChangedListener(this);
        mVisitFrequency.addTextChangedListener(this);
        mVisitingDay.addTextChangedListener(this);

        // TYPE_NULL stops typed input, so a date can only come from the picker opened on tap.
        mNextVisitingDayFarmer.setInputType(InputType.TYPE_NULL);
        mNextVisitingDayFarmer.setOnClickListener(v -> showDatePickerFarmerDialog());

        mNextVisitingDayHunter.setInputType(InputType.TYPE_NULL);
        mNextVisitingDayHunter.setOnClickListener(v -> showDatePickerHunterDialog());
    }

    /**
     * Returns true when the current format id has no row within the given network's scope. For
     * example, mExternalFormatId -1 never matches a real format id, so the format list is
     * reloaded.
     */
    private boolean externalFormatScopeChanged(int networkId) {
        String query = sCHECK_EXTERNAL_CODE_BY_NETWORK.replace("[networkId]", Integer.toString(networkId));
        query = query.replace("[externalFormatId]", Integer.toString(mExternalFormatId));
        return !MainDbProvider.hasRows(query);
    }

    /**
     * Three cases: with a real type and a real network, the database decides; otherwise any
     * network id except -2 counts as belonging; -2 never does. mType is unboxed here, and
     * changeNetworksSpinnerCursor sets it just before the only call.
     */
    private boolean isNetworkInNetworkType() {
        if (mType > 0 && mTempNetworkId > 0){
            String query = sGET_NETWORK_BELONGS_NETWORK_TYPE.replace("[NetworkId]", String.valueOf(mTempNetworkId));
            query = query.replace("[NetworkTypeId]", String.valueOf(mType));
            return MainDbProvider.hasRows(query);
        }else if (mTempNetworkId != -2)
            return true;
        return false;
    }

    /**
     * A null type or -1 gives no filter; type 3 gives " WHERE NetworkType_ID = 3".
     */
    private String networkQueryBuilder(String query) {
        String whereCondition = mType == null || mType.toString().equals("-1") ? "" :
                " WHERE NetworkType_ID = " + mType.toString();
        return query.replace("[WhereCondition]", whereCondition);
    }

    /**
     * Writes only non-empty text, so the field's existing contents survive null or empty outlet
     * values.
     */
    private void setText(EditText editText, String text) {
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        }
    }

    /**
     * Copies the three text fields into the outlet without saving it. It is called from the
     * Timer's background thread and from saveData.
     */
    private void checkDataAndSave() {
        mOutlet.setVisitCycle(mVisitCycle.getText().toString());
        mOutlet.setVisitFrequencyText(mVisitFrequency.getText().toString());
        mOutlet.setVisitingDay(mVisitingDay.getText().toString());
    }

    /**
     * Stores the chosen date as a Julian day only when one is set, redisplays both dates from the
     * outlet and then saves the outlet.
     */
    private void checkDataAndSaveFarmer() {
        if (mNextVisitingDayFarmerCalendar.getTimeInMillis() > 0) {
            mOutlet.setJuliandayNextDayVisitFarmer(JulianDay.dateToJulianDay(mNextVisitingDayFarmerCalendar));
        }
        refreshDate();
        mOutlet.save();
    }

    private void checkDataAndSaveHunter() {
        if (mNextVisitingDayHunterCalendar.getTimeInMillis() > 0) {
            mOutlet.setJuliandayNextDayVisitHunter(JulianDay.dateToJulianDay(mNextVisitingDayHunterCalendar));
        }
        refreshDate();
        mOutlet.save();
    }

    /**
     * The guard skips the copy when findControls has not run, because mVisitCycle is then still
     * null.
     */
    @Override
    public void saveData() {
        // Most changes are applied to the outlet as they are made; the text fields are copied here
        // so that edits still waiting for the delayed copy are not lost.
        if (mVisitCycle != null)
            checkDataAndSave();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Each edit cancels the pending copy and schedules a new one DELAY_MILLI_SECONDS later on a
     * fresh Timer thread. For example, three keystrokes 300 ms apart produce a single copy one
     * second after the last.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               checkDataAndSave();
                           }
                       },
                DELAY_MILLI_SECONDS
        );
    }

    /**
     * MaterialDatePicker returns midnight UTC, so the date is read in UTC. Reading it in a zone
     * west of UTC would give the day before. Only year, month and day are set on the local
     * calendar, and then the date is saved.
     */
    public void onDateSetFarmer(Long l) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(l);

        mNextVisitingDayFarmerCalendar.set(calendar.get(YEAR), calendar.get(MONTH), calendar.get(DAY_OF_MONTH));
        checkDataAndSaveFarmer();
    }

    public void onDateSetHunter(Long l) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(l);

        mNextVisitingDayHunterCalendar.set(calendar.get(YEAR), calendar.get(MONTH), calendar.get(DAY_OF_MONTH));
        checkDataAndSaveHunter();
    }

    /**
     * Returns a string resource id used as this page's title.
     */
    @Override
    public Integer getFragmentName() {
        return R.string.label_route_title;
    }

    /**
     * Hides position 0, the first network placeholder row, from the dropdown by returning an empty
     * TextView marked GONE.
     */
    public class NetworkSpinnerAdapter extends SpinnerAdapter {

        public NetworkSpinnerAdapter(Context context, List<Pair<Long, Object>> items) {
            super(context, items);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            if (position == 0){
                view = new TextView(RoutesFragment.this.getContext());
                view.setVisibility(View.GONE);
            }else {
                // Passes null instead of convertView so a recycled hidden TextView from position 0
                // is never reused for a real row.
                view = super.getDropDownView(position, null, parent);
            }
            return view;
        }
    }
}
