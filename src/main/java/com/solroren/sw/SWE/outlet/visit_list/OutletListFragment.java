/*
 * Shows the outlets of one route, or of all routes, as a selectable list with toolbar search, sort
 * and filters, and a route summary header above it. The route id and status filter come from the
 * activity's intent extras and are overridden by saved state. onCreateView builds a CursorOrder
 * through DbOutlets.createOutletList and opens it. Later filter, search, sort and database tag
 * changes call updateOutletList, which re-runs the query on that same CursorOrder. A tap on a row
 * is passed to OutletsActivity and also written into the fragment arguments, so the selection and
 * scroll position survive re-creation. The report callback lives from onCreate to onDestroy, while
 * the database change listener is active only between onResume and onPause.
 */
package com.solroren.sw.SWE.outlet.visit_list;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.db.units.DbMobileModuleUser;
import com.solroren.sw.SWE.directory.outlets.db.DbOutlets;
import com.solroren.sw.SWE.directory.outlets.db.OutletListModel;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.outlet.OutletsActivity;
import com.solroren.sw.SWE.outlet_editor.NewOutletPagerActivity;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.FilterSqlCommand;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;

import java.util.HashMap;
import java.util.HashSet;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

public class OutletListFragment extends ToolbarFragment implements
		SummaryFragment.IOnResizeListener, AdapterView.OnItemClickListener {
	private static final int FILTER_ID_CUSTOM = 0;
	private static final int FILTER_ID_STATUS = 1;
	private static final String FORM_UUID = "{A0E2794C-F3F3-42B7-8125-B95E71A57215}";
	private static final String FILTER_TAG = "OutletsListFragment.FILTER_TAG";
	private static final String BUNDLE_CUSTOM_FILTER_KEY = "OutletListFragment.BUNDLE_CUSTOM_FILTER_KEY";
	private static final String BUNDLE_FAVORITES_FILTER_KEY = "OutletListFragment.BUNDLE_FAVORITES_FILTER_KEY";
	private static final String BUNDLE_SELECTED_OUTLET_POS_KEY = "OutletListFragment.BUNDLE_SELECTED_OUTLET_POS_KEY";
	private static final String BUNDLE_FROM_VISIT_FLAG = "from_visit_flag";
	private static final String BUNDLE_DIALOG_MESSAGE_ID = "BUNDLE_DIALOG_MESSAGE_ID";

	private static final String OUTLET_STATE_FILTER_VALUE = "OUTLET_STATE_FILTER_VALUE";
	/**
	 * Sentinel for "no saved selection"; a saved position equal to it never replaces the position
	 * taken from the arguments.
	 */
	private static final int DEFAULT_SELECTED_POS = Integer.MIN_VALUE;

	/**
	 * The same key is used in the fragment arguments and in the saved instance state, which
	 * onCreateView reads in that order.
	 */
	private String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";
	private String mCurrentRoad;
	private boolean mIsRoutesOrdered = false;
	private ListView mListView;
	private boolean mFromVisitFlag = true;
	private long mRouteId = -1;
	private OutletListAdapter mAdapter;
	/**
	 * 255 means no status restriction. Resetting the filters, or deselecting the status filter,
	 * returns it to 255, while intent extras may start it at 2.
	 */
	private int mFilterStatus = 255;
	private ReportEnvironmentCallback mReportCallback;
	private String mCustomFilter;
	private String mFavoritesFilter;
	private int mDialogMessageId;
	private CursorOrder mCursorOrder;

	/**
	 * A change to either tag makes mChangeListener re-run the outlet query.
	 */
	private final String[] mChangeTAGS = { OutletCardGPSDBUnit.COORD_UPDATE_TAG, "tblOutletCardH" };
    
    /**
     * Puts the route id into the report environment under both keys and limits report scope to the
     * outlets activity. The id is fixed at construction, so it is the one known when onCreate
     * finished.
     */
    private static class ReportsCallback implements ReportEnvironmentCallback {
    	private final long mRouteId;
    	
    	public ReportsCallback(long routeId) {
			mRouteId = routeId;
        }

		@Override
		public void getReportEnvironment(ContentValues envValues, HashSet<EReportActivity> activityScope) {
			envValues.put("RouteId", mRouteId);
			envValues.put("RouteIdStr", mRouteId);
			activityScope.add(EReportActivity.act_Outlets);
		}    	
    };

	/**
	 * The engine may call this off the UI thread, so the requery is posted to it. A detached
	 * fragment, which has no activity, skips the update.
	 */
	private final ChangeListener mChangeListener = new ChangeListener() {
		@Override
		public void onChanged(Object inciter) {
			FragmentActivity act = getActivity();
			if (act != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateOutletList();
					}
				});
			}
		}
	};

	/**
	 * onCreate reads this flag back with getArguments(), so the fragment must be built here; a
	 * fragment without arguments would fail there.
	 */
	public static OutletListFragment getInstance(boolean isFromVisit) {
		OutletListFragment fragment = new OutletListFragment();
		Bundle args = new Bundle();
		args.putBoolean(BUNDLE_FROM_VISIT_FLAG, isFromVisit);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mShowNavigationBack = true;

		// Intent extras are read first so that saved state below can override them.
		// initCurrentRoute and ReportsCallback then both use the final mRouteId.
		initFromIntentBundle();
		mFromVisitFlag = getArguments().getBoolean(BUNDLE_FROM_VISIT_FLAG);

		if (savedInstanceState != null) {
			mRouteId = savedInstanceState.getLong("ROUTE_ID_KEY");
			mFilterStatus = savedInstanceState.getInt(OUTLET_STATE_FILTER_VALUE);
		}

		initCurrentRoute();
		mReportCallback = new ReportsCallback(mRouteId);
		Reports.registerCallback(mReportCallback);
	}

	@Override
	public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
		// Saved state wins, even if it holds null. Otherwise a non-empty current value is kept,
		// and an empty string becomes null.
		mCustomFilter = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_CUSTOM_FILTER_KEY) : (!TextUtils.isEmpty(mCustomFilter) ? mCustomFilter : null);
		mFavoritesFilter = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_FAVORITES_FILTER_KEY) : (!TextUtils.isEmpty(mFavoritesFilter) ? mFavoritesFilter : null);
		// An empty query gives ""; otherwise the text is turned into a condition over the outlet
		// search projection.
		String search = TextUtils.isEmpty(getSearchQuery()) ? "" : Utils.genSearchStr(DbOutlets.getSearchProjection(), getSearchQuery());
		// In visit mode the status is forced to 2 and mFilterStatus is ignored. updateOutletList
		// passes the same arguments, so the two calls must stay in step.
		mCursorOrder = DbOutlets.createOutletList(
							mRouteId,
							(mFromVisitFlag ? 2 : mFilterStatus),
							mFromVisitFlag,
							0,
							search,
							getSort() != null ? getSort().mSortStr : "",
							mCustomFilter,
							mFavoritesFilter);
		Cursor data = DbBase.open(mCursorOrder);

		// onItemClick stores the selection in the arguments. The saved position replaces it only
		// when it is real and the cursor has rows. For example, a saved 3 with an empty cursor
		// keeps the argument value.
		int selectedPosition = getArguments().getInt(BUNDLE_SELECTED_OUTLET_POS_KEY, DEFAULT_SELECTED_POS);
		if (savedInstanceState != null) {
			int position = savedInstanceState.getInt(BUNDLE_SELECTED_OUTLET_POS_KEY);
			if (position != DEFAULT_SELECTED_POS && data.getCount() > 0) {
				selectedPosition = position;
			}
		}

		mAdapter = new OutletListAdapter(getActivity(), data, selectedPosition, mFromVisitFlag);
		mAdapter.setSelectedItemPos(selectedPosition);

		mFragmentToolbar.setTitle(mFromVisitFlag ? R.string.label_outlets_visit_title : R.string.label_outlets_title);

		mListView = new ListView(getActivity());
		mListView.setAdapter(mAdapter);
		// The scroll state in the arguments, written on each item click, takes priority over the
		// one in the saved state.
		Parcelable bundle = getArguments().getParcelable(BUNDLE_LIST_STATE);
		if (bundle != null) {
			mListView.onRestoreInstanceState(bundle);
		} else if (savedInstanceState != null) {
			bundle = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
			if (bundle != null)
				mListView.onRestoreInstanceState(bundle);
		}

		mListView.setOnItemClickListener(this);

		container.addView(mListView);

		// The header goes into the toolbar's scroll container, not into the list container.
		View headerView = inflater.inflate(R.layout.act_outletlist_header, mScrollContainer, true);

		TextView route = (TextView) headerView.findViewById(R.id.act_outletlist_header_route);
		if (mIsRoutesOrdered) {
			Drawable img = getResources().getDrawable(R.drawable._ic_list_header);
			route.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
		}

		// mCurrentRoad was set by initCurrentRoute in onCreate, before this runs.
		route.setText(Html.fromHtml(String.format("%s: <b>%s</b>",
				getString(R.string.label_general_route).toUpperCase(),
				mCurrentRoad.toUpperCase())));
		initHeaderArea(false);
		
		// A summary dialog restored by the fragment manager gets fresh route totals and this
		// fragment as its resize listener again. A pending message id means the dialog was open,
		// so it is shown again.
		if (savedInstanceState != null) {
			final SummaryDialogFragment summaryDialogFragment = (SummaryDialogFragment) getChildFragmentManager()
					.findFragmentByTag(SummaryDialogFragment.class.getSimpleName());
			if (summaryDialogFragment != null) {
				summaryDialogFragment.setSummaryData(DbSummaryInfo.getRouteSummary(mRouteId));
				summaryDialogFragment.setListener(this);
			}
			mDialogMessageId = savedInstanceState.getInt(BUNDLE_DIALOG_MESSAGE_ID);
			if (mDialogMessageId != 0) {
				showDialogMessage();
			}
		}
	}

	@Override
	public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
		// The create-outlet entry appears only when the user permission value equals 1.
		if (DbMobileModuleUser.getAllowEditOutlet() == 1) {
			MenuItem item = menu.add(Menu.NONE,
					R.id.outletlist_menu_action_bar_new,
					Menu.NONE,
					R.string.label_outlet_menu_outlet_new);
			item.setIcon(R.drawable.ic_menu_actbar_outlet_new);
			MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
		}

		MenuItem item = menu.add(Menu.NONE,
				R.id.outletlist_menu_action_bar_edit_summary,
				Menu.NONE,
				R.string.label_sw_actionbar_v5_total);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);

		item = menu.add(Menu.NONE,
				R.id.outletlist_menu_action_bar_map,
				Menu.NONE,
				R.string.label_outlet_menu_show_all_ol_on_map);

		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);

		item = menu.add(Menu.NONE,
				R.id.outletlist_menu_action_bar_report,
				Menu.NONE,
				R.string.label_reports);

		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.outletlist_menu_action_bar_new:
				startActivity(NewOutletPagerActivity.createIntent(getActivity(), -1L, false));
				return true;
			case R.id.outletlist_menu_action_bar_edit_summary:
				// Totals are read again on each tap, so the dialog reflects the current database.
				SummaryData total = DbSummaryInfo.getRouteSummary(mRouteId);
				SummaryDialogFragment summaryDialog = SummaryDialogFragment.getInstance(total, true, this);
				summaryDialog.show(getChildFragmentManager(), SummaryDialogFragment.class.getSimpleName());
				return true;
			case R.id.outletlist_menu_action_bar_map:
				Intent outletMapIntent = new Intent(getActivity(), GoogleMapEventActivity.class);
				// Built from every row of the adapter's current cursor, so the map shows only
				// outlets passing the active search and filters. A repeated outlet id keeps the
				// last display name.
				HashMap<Long, String> outletsList = new HashMap<Long, String>();
				DbCollection<OutletListModel> outletListWithCoords = new DbCollection<>(OutletListModel.class, mAdapter.getCursor());
				for (int i = 0; i < outletListWithCoords.getCount(); i++) {
					outletsList.put(outletListWithCoords.getItem(i).outletId, outletListWithCoords.getItem(i).outletDisplayName);
				}
				outletMapIntent.putExtra("OUTLET_LIST", outletsList);
				startActivity(outletMapIntent);
				return true;
			case R.id.outletlist_menu_action_bar_report:
				Intent reportActivity = new Intent(getActivity(), ReportActivity.class);
				reportActivity.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Outlets.getValue());
				getActivity().startActivity(reportActivity);
				return true;
		}
		return super.onMenuItemClick(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Changes made while the fragment was paused have no listener, which is why the list is
		// requeried below.
		DbEngineProvider.getDbEngine().registerTagChangeListener(mChangeTAGS, mChangeListener);

		// The same callback is taken off and put back on each resume.
		if (mReportCallback != null) {
			Reports.unregisterCallback(mReportCallback);
			Reports.registerCallback(mReportCallback);
		}
		// The route name and summary are read again so that edits made in other screens appear in
		// the header.
		initCurrentRoute();
		initHeaderArea(true);
		DbBase.requery(mCursorOrder);
		mAdapter.getSelectedItemPos();
	}

	@Override
	public void onPause() {
		super.onPause();
		DbEngineProvider.getDbEngine().unRegisterTagChangeListener(mChangeTAGS, mChangeListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each value written here is read back under the same key in onCreate or onCreateView.
		super.onSaveInstanceState(outState);
		if (mAdapter != null) {
			outState.putInt(BUNDLE_SELECTED_OUTLET_POS_KEY, mAdapter.getSelectedItemPos());
		}
		outState.putString(BUNDLE_CUSTOM_FILTER_KEY, mCustomFilter);
		outState.putString(BUNDLE_FAVORITES_FILTER_KEY, mFavoritesFilter);
		outState.putInt(BUNDLE_DIALOG_MESSAGE_ID, mDialogMessageId);

		outState.putLong("ROUTE_ID_KEY", mRouteId);
		outState.putInt(OUTLET_STATE_FILTER_VALUE, mFilterStatus);

		if (mListView != null) {
			outState.putParcelable(BUNDLE_LIST_STATE, mListView.onSaveInstanceState());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		Reports.unregisterCallback(mReportCallback);
	}

	@Override
	protected String getFormUIID() {
		return FORM_UUID;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the row that is already selected does nothing. The cast requires OutletsActivity
		// as the host.
		if (position != mAdapter.getSelectedPosition()) {
			OutletListModel outletItem = mAdapter.getItem(position);
			((OutletsActivity)getActivity()).onOutletSelected(outletItem.outletId, mRouteId);
			mAdapter.setSelectedItemPos(position);
			// Writing the selection and scroll state into the arguments lets a re-created view
			// restore them even when there is no saved instance state.
			getArguments().putInt(BUNDLE_SELECTED_OUTLET_POS_KEY, mAdapter.getSelectedItemPos());
			getArguments().putParcelable(BUNDLE_LIST_STATE, mListView.onSaveInstanceState());
		}
	}

	@Override
	protected SparseArray<Filter> getFiltersList() {
		// Filters are added only while the base class reports none, so they are built once. The
		// status filter is left out in visit mode, where the status is fixed at 2.
		SparseArray<Filter> filtersList = super.getFiltersList();
		if (!hasFilters()) {
			Filter customFilter = initCustomFilter();
			if (customFilter != null) {
				filtersList.put(FILTER_ID_CUSTOM, customFilter);
			}

			if (!mFromVisitFlag) {
				Filter statusFilter = initStatusFilter();
				if (statusFilter != null) {
					filtersList.put(FILTER_ID_STATUS, statusFilter);
				}
			}
		}
		return filtersList;
	}

	@Override
	public void onFilterSelected(Filter selectedFilter) {
		super.onFilterSelected(selectedFilter);
		switch (selectedFilter.getFilterId()) {
			// favorites filter
			case -777:
			{
				// The favorites filter is handled as a CustomFilter, and its prepared SQL joins
				// the query as a separate clause.
				mFavoritesFilter = ((CustomFilter)selectedFilter).getPreparedSql();
				updateOutletList();
				break;
			}
			case FILTER_ID_CUSTOM:
			{
				mCustomFilter = ((CustomFilter)selectedFilter).getPreparedSql();
				updateOutletList();
				break;
			}
			case FILTER_ID_STATUS:
			{
				// A selected list item supplies its int id as the status. Deselecting falls back
				// to 255, meaning no status restriction.
				mFilterStatus = selectedFilter.isSelected() ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : 255;
				updateOutletList();
				break;
			}
		}
	}

	@Override
	public void onFiltersReset() {
		super.onFiltersReset();
		// All three filter values go back to their unfiltered state, even if the intent started
		// the status at 2.
		mFilterStatus = 255;
		mCustomFilter = null;
		mFavoritesFilter = null;
		updateOutletList();
	}

	@Override
	public boolean filterValidate(String sql) {
		boolean isOk = true;
		// A null expression, or one equal to the active custom filter, is accepted without a
		// query. Any other is checked against the database for this route.
		if (sql != null && !TextUtils.equals(mCustomFilter, sql)) {
			isOk = DbOutlets.validateFilterQuery(mRouteId, true, sql);
		} 		
		return isOk;
	}

	@Override
	public String getFilterSqlExpression() {
		// Exposes the filter clause of the query currently behind the list.
		return FilterSqlCommand.getSqlFilterSafe(mCursorOrder);		
	}
	
	@Override
	public void onSearchChanged(String search) {
		updateOutletList();
	}

	@Override
	public void onSortChanged(SortHelper.SortModel sort) {
		updateOutletList();
	}

	@Override
	public void onResize() {
		// Runs when the summary header changes size, so the toolbar auto-hide is set up again for
		// the new layout.
		setupAutoHide(getView());
	}

	/**
	 * Creates the summary fragment on first use. Otherwise it reattaches this listener and
	 * replaces the data, and redraws only when isOnlyRefresh is true, as it is from onResume. The
	 * replace is committed asynchronously.
	 */
	public void initHeaderArea(final boolean isOnlyRefresh) {
        FragmentManager mng = getChildFragmentManager();
        SummaryFragment summaryFrg = (SummaryFragment) mng.findFragmentById(R.id.act_outletlist_header_summary);

        SummaryData summaryData = DbSummaryInfo.getRouteSummary(mRouteId);

        if (summaryFrg == null) {
            summaryFrg = SummaryFragment.getInstance(this, summaryData);
            mng.beginTransaction().replace(R.id.act_outletlist_header_summary, summaryFrg, "SummaryFragment").commit();
        } else {
            summaryFrg.reInitListener(this);
            if (isOnlyRefresh) {
            	summaryFrg.reSetSummary(summaryData);
                summaryFrg.refreshView();
            } else {
                summaryFrg.reSetSummary(summaryData);
            }
        }
	}

	private Filter initStatusFilter() {
		// The status choices are read again each time the filter is built.
		ListAdapter adapter = new ListAdapter(getActivity(), com.solroren.sw.general.pos.requests.outlets.db.DbOutlets.getFilterStatus());
		return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG)
				.setFilterExtraData(adapter)
				.setFilterName(getResources().getString(R.string.label_outlet_general_other_status))
				.build();
	}

	private Filter initCustomFilter() {
		Filter filter = null;
		// Returns null when no custom filters exist for "route", and getFiltersList then leaves
		// the custom filter out.
		if (DbCustomFilters.haveCustomFilters("route")) {
			filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
					.setFilterName(getResources().getString(R.string.label_outlet_custom_filter))
					.setFilterExtraData(CustomFilters.getInstance("route"))
					.build();
		}
		return filter;
	}

	private void initCurrentRoute() {
		// This label stays when no route is found, and mIsRoutesOrdered then keeps its previous
		// value.
		mCurrentRoad = getString(R.string.label_outlet_all_routes);

		com.solroren.dbProviders.mainDb.SWE.directory.route.RouteShortModel current = DbRoute.getRoute(mRouteId, true);
		if (current != null) {
			mCurrentRoad = current.name;
            mIsRoutesOrdered = current.isOrdered;
		}
	}

	private void initFromIntentBundle() {
		Bundle data = getActivity().getIntent().getExtras();
		if (data != null) {
			// With extras, the default route id is -2, or -1 when the show-all preference is on or
			// the screen was opened from directories. The default status is 255 from directories
			// and 2 otherwise. Without extras, the field defaults of -1 and 255 stay.
			long defValue = -2;

			if (Preferences.getObj().B_SHOW_ALL_OUTLETS_ROUTE.get()
					|| data.getBoolean("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", false)) {
				defValue = -1;
			}

			mRouteId = data.getLong("ROUTE_ID_KEY", defValue);

			int defStatus = data.getBoolean("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", false) ? 255 : 2;
			mFilterStatus = data.getInt(OUTLET_STATE_FILTER_VALUE, defStatus);
		}
	}

	/**
	 * Re-runs the query on mCursorOrder, so it relies on onCreateView having created that order
	 * first.
	 */
	private void updateOutletList() {
		String search = TextUtils.isEmpty(getSearchQuery()) ? "" : Utils.genSearchStr(DbOutlets.getSearchProjection(), getSearchQuery());
		DbOutlets.updateOutletList(
				mCursorOrder,
				mRouteId,
				(mFromVisitFlag ? 2 : mFilterStatus),
				mFromVisitFlag,
				0,
				search,
				getSort() != null ? getSort().mSortStr : "",
				mCustomFilter,
				mFavoritesFilter);
	}
	
	private void showDialogMessage() {
		// The id is always replaced by the no-coordinates message. Dismissing clears it to 0, so
		// onCreateView does not show the dialog again after re-creation.
		mDialogMessageId = R.string.msg_outlet_no_ol_coordinates;
		new AlertDialog.Builder(getActivity())
				.setMessage(mDialogMessageId)
				.setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mDialogMessageId = 0;				
					}
				})
				.create()
				.show();
	}

	@Override
	public Integer getFragmentNameId() {
		return null;
	}
}
