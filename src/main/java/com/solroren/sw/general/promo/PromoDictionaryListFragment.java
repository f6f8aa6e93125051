/*
 * Shows the promo dictionary as an expandable list in one of two modes: grouped by promo activity
 * or grouped by outlet, switched from a toolbar item. initList builds a database command and an
 * adapter for the current mode from the promo filter and the outlet filters, showList attaches
 * that adapter, and updateList reruns the command after a search, sort or filter change. The mode,
 * the selected positions, the expanded group ids, the filters and whether the list had data are
 * saved to the bundle and restored in onCreateView. onActivityCreated then re-expands groups by
 * id, and group and child clicks pass a promo id to a parent fragment that implements the
 * selection listener.
 */
package com.solroren.sw.general.promo;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.promo.PromoActivityModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.EmptyViewUtil;
import com.solroren.sw.general.promo.db.DbPromoDictionary;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.util.ArrayList;

/**
 * Fragment with promo activity dictionary
 */
public class PromoDictionaryListFragment extends ToolbarFragment implements GroupIndicatorClickListener,
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupClickListener {

	/**
	 * Marks no selected group or child; showList only forwards a selection when both positions
	 * differ from it.
	 */
	public static final int UNSELECTED_POSITION = -1;

	private static final String TAG_PROMO_ACTIVITY = "TAG_PROMO_ACTIVITY"; //promo adapter type. Extract by activity
	private static final String TAG_PROMO_OUTLET = "TAG_PROMO_OUTLET"; //promo adapter type. Extract by outlet
	/**
	 * Bundle key for mAdapterType, so the chosen mode survives recreation.
	 */
	private static final String TAG_ADAPTER_TYPE = "TAG_ADAPTER_TYPE";
	private static final String BUNDLE_GROUP_POSITION_KEY = "BUNDLE_GROUP_POSITION_KEY";
	private static final String BUNDLE_CHILD_POSITION_KEY = "BUNDLE_CHILD_POSITION_KEY";
	private static final String BUNDLE_EXPANDED_GROUPS_KEY = "BUNDLE_EXPANDED_GROUPS_KEY";
	private static final String BUNDLE_LIST_HAS_ELEMENTS = "BUNDLE_LIST_HAS_ELEMENTS";

	private static final String BUNDLE_FILTER_STATE = "BUNDLE_FILTER_STATE";
	private static final String BUNDLE_OUTLETS_FILTER_STATE = "BUNDLE_OUTLETS_FILTER_STATE";

	/**
	 * Sort option ids handed to SortHelper; getSelectedSortId returns either SORT_DATE_ASC_ID or
	 * SORT_NAME_ASC_ID as the default.
	 */
	private static final int SORT_DATE_ASC_ID = 1005;
	private static final int SORT_DATE_DESC_ID = 1006;
	private static final int SORT_NAME_ASC_ID = 1007;
	private static final int SORT_NAME_DESC_ID = 1008;

	private static final String FILTER_TAG = "PromoDictionaryFragment.FILTER_TAG";
	/**
	 * Negative ids keep the two promo filters apart from the outlet filters put at keys 0 to 12 in
	 * getFiltersList; onFilterSelected handles these two ids itself and hands every other id to
	 * mOutletFilters.
	 */
	private static final int FILTER_ID_PROMO_CLIENT = -1;
	private static final int FILTER_ID_PROMO_BRAND = -2;

	/**
	 * Built in onCreateView but only added to the container when the list has elements;
	 * onActivityCreated attaches its listeners either way.
	 */
	private ExpandableListView mList;

	/**
	 * Only one adapter and one command of the current mode are in use: initList sets the other
	 * mode's adapter to null, so every handler branches on mAdapterType before touching them.
	 */
	private PromoActivitiesDictionaryListAdapter mAdapterPromoActivity;
	private PromoOutletsDictionaryListAdapter mAdapterPromoOutlet;
	private DbPromoDictionary.DbPromoActivitiesListCmd dbPromoActivitiesListCmd;
	private DbPromoDictionary.DbPromoOutletsListCmd dbPromoOutletsListCmd;

	//saved states
	private ArrayList<String> mExpandedGroups = new ArrayList<>(); //expanded groups list (of promo activity list or promo outlet list)
	/**
	 * Last clicked group and child positions; both are reset to -1 on a mode switch and handed to
	 * the adapter when initList builds it.
	 */
	private int mGroupPosition = -1;
	private int mChildPosition = -1;
	/**
	 * Either TAG_PROMO_ACTIVITY or TAG_PROMO_OUTLET, always compared with equals.
	 */
	private String mAdapterType = TAG_PROMO_ACTIVITY;
	/**
	 * Decides in onCreateView whether the list or an empty view is added; on first creation it
	 * comes from the first query result, on recreation from the bundle.
	 */
	private boolean mListHasElements = false;

	//filter state
	private PromoFilter mFilterState;
	/**
	 * Outlet-based filters; on first creation their initial outlet scope is loaded from
	 * DbPromoDictionary.getOutletListForFilter.
	 */
	private OutletFilters mOutletFilters;


	//=========================================================================
	// Initialization
	//=========================================================================

	public static PromoDictionaryListFragment getInstance() {
		return new PromoDictionaryListFragment();
	}

	@Override
	public Integer getFragmentNameId() {
		return R.string.promo_dictionary_title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inside MainBoardActivity the toolbar shows the navigation drawer, anywhere else a back
		// button.
		if (requireActivity() instanceof MainBoardActivity) {
			mUseNavigationDrawer = true;
		} else {
			mShowNavigationBack = true;
		}
		mToolbarUseMode = 2;
	}

	@Override
	public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
		// State is restored before initList because the query and the adapter it builds depend on
		// the mode, the positions and both filter objects.
		if (savedInstanceState != null) {
			//restore selected adapter state
			mAdapterType = savedInstanceState.getString(TAG_ADAPTER_TYPE);
			mGroupPosition = savedInstanceState.getInt(BUNDLE_GROUP_POSITION_KEY);
			mChildPosition = savedInstanceState.getInt(BUNDLE_CHILD_POSITION_KEY);
			mExpandedGroups = savedInstanceState.getStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY);
			//restore filters state
			mFilterState = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE);
			mOutletFilters = savedInstanceState.getParcelable(BUNDLE_OUTLETS_FILTER_STATE);
		}
		// Still null here on first creation or when the bundle held no filter; a new PromoFilter
		// takes its default sort order from the preferences.
		if (mFilterState == null) {
			mFilterState = new PromoFilter();
		}
		if (mOutletFilters == null) {
			mOutletFilters = new OutletFilters();
			mOutletFilters.mInitialOutletsScope = DbPromoDictionary.getOutletListForFilter();
		}

		// Must run before the emptiness check below, which reads the command this call creates.
		initList();

		// The title depends on the mobile module mode: one string for SalesWorks, another for
		// every other mode.
		getToolbarActivity().setTitle(Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
				? R.string.promo_dictionary_title
				: R.string.promo_dictionary_title_mk);

		mList = new ExpandableListView(getActivity());
		// A null indicator hides the default group arrows; expanding and collapsing go through
		// onIndicatorClick instead.
		mList.setGroupIndicator(null);
		mList.setId(R.id.promo_dictionary_list);

		if (savedInstanceState == null) {
			//case 1: first creation.
			if(!mListHasElements)
				mListHasElements = mAdapterType.equals(TAG_PROMO_ACTIVITY)
						? !dbPromoActivitiesListCmd.getItems().isEmpty()
						: !dbPromoOutletsListCmd.getItems().isEmpty();
		} else {
			//case 2: recreation.
			mListHasElements = savedInstanceState.getBoolean(BUNDLE_LIST_HAS_ELEMENTS);
		}
		// A non-empty result adds the list with its adapter; otherwise an empty placeholder view
		// fills the container.
		if(mListHasElements) {
			showList();
			container.addView(mList);
		} else {
			container.addView(EmptyViewUtil.addEmptyView(getContext(), null));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Listeners are attached here, after onCreateView has created mList and the adapter.
        mList.setOnGroupClickListener(this);
        mList.setOnGroupCollapseListener(this);
        mList.setOnGroupExpandListener(this);
        mList.setOnChildClickListener(this);

        //groups expansion control
		if (mExpandedGroups.size() != 0) {
            // Expanded groups are stored as group id strings, not positions, so each group's id is
            // matched against the saved list; saved ids ["12"] expand whichever position now
            // returns getGroupId 12. Each expandGroup call also fires onGroupExpand, which skips
            // ids already listed.
            if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
                int count = mAdapterPromoActivity.getGroupCount();
                for (int i = 0; i < count; i++) {
                    long groupId = mAdapterPromoActivity.getGroupId(i);
                    if (mExpandedGroups.contains(String.valueOf(groupId))) {
                        mList.expandGroup(i);
                    }
                }
            } else {
                int count = mAdapterPromoOutlet.getGroupCount();
                for (int i = 0; i < count; i++) {
                    long groupId = mAdapterPromoOutlet.getGroupId(i);
                    if (mExpandedGroups.contains(String.valueOf(groupId))) {
                        mList.expandGroup(i);
                    }
                }
            }
        }
	}

	@Override
	protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateToolbarMenu(menu, menuInflater);
		// Adds the mode switch item, always shown in the toolbar.
		menu.add(0, R.id.ab_promo_dictionary_switch_mode, 0, R.string.label_promo_dictionary_mode)
				.setIcon(R.drawable._ic_ab_change)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.ab_promo_dictionary_switch_mode:
				mAdapterType = mAdapterType.equals(TAG_PROMO_ACTIVITY)
						? TAG_PROMO_OUTLET
						: TAG_PROMO_ACTIVITY;
				// Positions and expanded ids refer to the previous mode's groups, so they are
				// cleared before initList builds the new command and adapter and showList puts
				// that adapter on the list.
				mGroupPosition = -1;
				mChildPosition = -1;
				mExpandedGroups.clear();
				initList(); //refresh data for new adapter type
				showList();
				mExpandedGroups.clear();
				return true;
		}
		return super.onMenuItemClick(item);
	}


	//=========================================================================
	// Save state on orientation change / pause / stop etc
	//=========================================================================

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Every key written here is read back in onCreateView; expanded groups are kept as id
		// strings rather than positions.
		outState.putString(TAG_ADAPTER_TYPE, mAdapterType);
		outState.putInt(BUNDLE_GROUP_POSITION_KEY, mGroupPosition);
		outState.putInt(BUNDLE_CHILD_POSITION_KEY, mChildPosition);
		outState.putStringArrayList(BUNDLE_EXPANDED_GROUPS_KEY, mExpandedGroups);
		outState.putParcelable(BUNDLE_FILTER_STATE, mFilterState);
		outState.putParcelable(BUNDLE_OUTLETS_FILTER_STATE, mOutletFilters);
		outState.putBoolean(BUNDLE_LIST_HAS_ELEMENTS, mListHasElements);
		super.onSaveInstanceState(outState);
	}


	//=========================================================================
	// Search
	//=========================================================================

	@Override
	protected ArrayList<SortHelper.SortModel> getSortList() {
		// Each option carries an SQL ORDER BY fragment built from PromoFilter constants; the date
		// options break ties by promo type and then by name.
		ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
		sortList.add(new SortHelper.SortModel(SORT_DATE_ASC_ID,
				getString(R.string.label_promo_sort_date_asc),
				PromoFilter.SORT_ASC_DATE + "," + PromoFilter.SORT_ASC_TYPE + "," + PromoFilter.SORT_ASC_NAME));
		sortList.add(new SortHelper.SortModel(SORT_DATE_DESC_ID,
				getString(R.string.label_promo_sort_date_desc),
				PromoFilter.SORT_DESC_DATE + "," + PromoFilter.SORT_ASC_TYPE + "," + PromoFilter.SORT_ASC_NAME));
		sortList.add(new SortHelper.SortModel(SORT_NAME_ASC_ID,
				getString(R.string.label_promo_sort_name_asc),
				PromoFilter.SORT_ASC_NAME));
		sortList.add(new SortHelper.SortModel(SORT_NAME_DESC_ID,
				getString(R.string.label_promo_sort_name_desc),
				PromoFilter.SORT_DESC_NAME));
		return sortList;
	}

	@Override
	public void onSearchChanged(String searchStr) {
		super.onSearchChanged(searchStr);

		// The search text is stored in the promo filter and the query reruns with it.
		mFilterState.setSearchFilter(searchStr);
		updateList();
	}

	@Override
	public void onSortChanged(SortHelper.SortModel sortModel) {
		super.onSortChanged(sortModel);
		// Name ascending is appended as the final tie breaker; for the name options this repeats
		// the name key, so name descending becomes Name DESC followed by Name ASC.
		mFilterState.setSortOrder(sortModel.mSortStr + "," + PromoFilter.SORT_ASC_NAME);
		updateList();
	}


	@Override
	protected int getSelectedSortId() {
		// in special promo display mode (B_USE_SPECIAL_PROMO_DISPLAY_MODE = true)
		// sorting by date should be by default,
		// else - by Name
		return Preferences.getObj().B_USE_SPECIAL_PROMO_DISPLAY_MODE.get()
				? SORT_DATE_ASC_ID
				: SORT_NAME_ASC_ID;

	}


	//=========================================================================
	// Filters
	//=========================================================================

	@Override
	protected SparseArray<Filter> getFiltersList() {
		SparseArray<Filter> filtersList = super.getFiltersList();

		// if outside has filters - no need set filtersList
		if (!hasFilters()) {
			// Promo filters go to negative keys and outlet filters to keys 0 to 12; keys 5 and 6
			// are only filled in Supervisor mode.
			filtersList.put(FILTER_ID_PROMO_CLIENT, initPromoClientFilter());
			filtersList.put(FILTER_ID_PROMO_BRAND, initPromoBrandFilter());

			Filter geoFilter = mOutletFilters.initGeographyMultiLevelFilter(getActivity());
			// Starts a new group of filters after the two promo filters.
			geoFilter.setIsStartOfNewGroup(true);
			filtersList.put(0, geoFilter);
			filtersList.put(1,
					mOutletFilters.initClassificationFilter(getActivity()));
			filtersList.put(2,
					mOutletFilters.initAltClassificationFilter(getActivity()));

			if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
				// The responsible person filter is passed to the route filter so the route filter
				// can depend on it; the network type filter is passed to the network filter in the
				// same way.
				Filter respPersonFilter = mOutletFilters.initResponsiblePersonFilter(getActivity(), true);
				filtersList.put(5, respPersonFilter);
				filtersList.put(6,
						mOutletFilters.initRouteFilter(getActivity(), respPersonFilter));
			}

			Filter outletNetworkTypeFilter = mOutletFilters.initNetworkTypeFilter(getActivity());
			filtersList.put(7, outletNetworkTypeFilter);
			filtersList.put(8,
					mOutletFilters.initNetworkFilter(getActivity(), outletNetworkTypeFilter));
			filtersList.put(9, mOutletFilters.initFormatFilter(getActivity()));
			filtersList.put(10, mOutletFilters.initStatusFilter(getActivity()));
			filtersList.put(12,
					mOutletFilters.initNetworkExtFormatsFilter(getActivity()));
		}
		return filtersList;
	}

	@Override
	public void onFilterSelected(Filter filter) {
		super.onFilterSelected(filter);
		ListItemValueModel listItem;

		switch (filter.getFilterId()) {
			case FILTER_ID_PROMO_CLIENT:
				// A cleared selection leaves a null value and stores an empty string, while
				// clearFilters stores null instead.
				listItem = (ListItemValueModel)filter.getFilterValue();
				mFilterState.setPromoClient(listItem != null ? listItem.filterStringId : "");
				break;

			case FILTER_ID_PROMO_BRAND:
				listItem = (ListItemValueModel)filter.getFilterValue();
				mFilterState.setPromoBrand(listItem != null ? listItem.filterStringId : "");
				break;

			default:
				// Outlet filters get the full filter list, rebuilt by getFiltersList on each call.
				mOutletFilters.onFilterSelected(filter, getFiltersList(), getContext());
				break;
		}
		// Selection moves to group 0, child 0 before the query reruns with the new filter.
		setSelectedPosition(0, 0);
		updateList();
	}

	@Override
	public void onFiltersReset() {
		super.onFiltersReset();

		// Only client and brand are cleared in the promo filter; the sort order and the search
		// text are kept.
		mFilterState.clearFilters();
		mOutletFilters.clean();

		setSelectedPosition(0, 0);
		updateList();
	}

	@Override
	public String getFilterSqlExpression() {
		// Comes from the activities command whenever one has been created; null before the first
		// initList in activity mode.
		if (dbPromoActivitiesListCmd != null) {
			return dbPromoActivitiesListCmd.getSqlFilter().toString();
		}
		return null;
	}


	//=========================================================================
	// Expandable list handlers
	//=========================================================================

	//expand or collapse selected group
	@Override
	public void onIndicatorClick(int groupPosition) {
		// Expanded state is read from mExpandedGroups by group id rather than from the list; the
		// resulting collapse or expand fires onGroupCollapse or onGroupExpand, which keeps that
		// list current.
		if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
			if (mExpandedGroups.contains(String.valueOf(mAdapterPromoActivity.getGroupId(groupPosition)))) {
				mList.collapseGroup(groupPosition);
			} else {
                mList.expandGroup(groupPosition);
            }
		} else {
            if (mExpandedGroups.contains(String.valueOf(mAdapterPromoOutlet.getGroupId(groupPosition)))) {
                mList.collapseGroup(groupPosition);
            } else {
                mList.expandGroup(groupPosition);
            }
        }
	}

	//select specified child of passed group
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
							 long id) {
		// In activity mode the promo sent is the group's id even when a child is clicked; in
		// outlet mode it is the clicked child's activity id.
		if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            mAdapterPromoActivity.getChild(groupPosition, childPosition);
            mAdapterPromoActivity.setSelectedPosition(groupPosition,childPosition);
            performSelection(mAdapterPromoActivity.getGroup(groupPosition).mId);
        } else {
            PromoActivityModel activityModel = mAdapterPromoOutlet.getChild(groupPosition, childPosition);
            mAdapterPromoOutlet.setSelectedPosition(groupPosition, childPosition);
            performSelection(activityModel.mId);
        }
		// Returning true marks the click as handled after the positions are stored for saving.
		mGroupPosition = groupPosition;
		mChildPosition = childPosition;
		return true;
	}

	//clicking on the group corresponding to the promo activity. Get expand\collapse and details controls
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// The listener is removed and restored after 1000 ms, so further taps within that second
		// are ignored.
		mList.setOnGroupClickListener(null); //reset click listener to prevent multi click
		mList.postDelayed(() -> mList.setOnGroupClickListener(PromoDictionaryListFragment.this), 1000);

		// In activity mode a group click selects that promo and marks the group with child -1; in
		// outlet mode no promo is sent.
		if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            performSelection(mAdapterPromoActivity.getGroup(groupPosition).mId);
            mAdapterPromoActivity.setSelectedPosition(groupPosition, -1);
        } else {
            mAdapterPromoOutlet.getGroup(groupPosition);
        }
		mGroupPosition = groupPosition;
		mChildPosition = -1;
		// Returning true also keeps the list from expanding or collapsing the group on click, so
		// that only happens through the indicator.
		return true; //false - use default group click handling (with expand/collapse), true - custom handling
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Ids come from the current adapter and must match the strings onGroupExpand stored.
		if (mAdapterType.equals(TAG_PROMO_ACTIVITY))
		    mExpandedGroups.remove(String.valueOf(mAdapterPromoActivity.getGroupId(groupPosition)));
		else
            mExpandedGroups.remove(String.valueOf(mAdapterPromoOutlet.getGroupId(groupPosition)));
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		String idStr;
		if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            idStr = String.valueOf(mAdapterPromoActivity.getGroupId(groupPosition));
            // The contains check keeps the list free of duplicates, since expandGroup calls from
            // onActivityCreated also land here.
            if (!mExpandedGroups.contains(idStr))
                mExpandedGroups.add(idStr);

        } else {
            idStr = String.valueOf(mAdapterPromoOutlet.getGroupId(groupPosition));
            if (!mExpandedGroups.contains(idStr))
                mExpandedGroups.add(idStr);
        }
	}


	//=========================================================================
	// Private methods
	//=========================================================================

	private void setSelectedPosition(int groupPosition, int childPosition) {
		// Routes the selection to whichever adapter the current mode uses.
		if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
            mAdapterPromoActivity.setSelectedPosition(groupPosition, childPosition);
            return;
        }
		mAdapterPromoOutlet.setSelectedPosition(groupPosition, childPosition);
	}

	private Filter initPromoClientFilter() {
		// Lists clients from DbPromoDictionary; FILTER_ID_PROMO_CLIENT lets onFilterSelected
		// recognise this filter, and initPromoBrandFilter builds the brand filter the same way.
		ListAdapter adapter = new ListAdapter<>(getActivity(),
				DbPromoDictionary.getClientFilter(getActivity()));
		return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_CLIENT, FILTER_TAG)
				.setFilterExtraData(adapter)
				.setFilterName(getString(R.string.label_promo_client_filter))
				.build();
	}

	private Filter initPromoBrandFilter() {
		ListAdapter adapter = new ListAdapter<>(getActivity(),
				DbPromoDictionary.getBrandFilter(getActivity()));
		return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_PROMO_BRAND, FILTER_TAG)
				.setFilterExtraData(adapter)
				.setFilterName(getString(R.string.label_promo_brand_filter))
				.build();
	}

	//init adapter for using in the list
	private void initList() {
		// Drops the other mode's adapter, runs a fresh query with both filters, builds the adapter
		// from its items with this fragment passed in, then pushes the stored positions and
		// filters into it.
		if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
			mAdapterPromoOutlet = null;
			dbPromoActivitiesListCmd = DbPromoDictionary.getPromoActivitiesList(mFilterState,
					mOutletFilters);
			mAdapterPromoActivity =new PromoActivitiesDictionaryListAdapter(getActivity(),
					dbPromoActivitiesListCmd.getItems(), this);
			mAdapterPromoActivity.setSelectedPosition(mGroupPosition, mChildPosition);
			mAdapterPromoActivity.setFilters(mFilterState, mOutletFilters);
		} else { //adapter for showing promo outlets
			mAdapterPromoActivity = null;
			dbPromoOutletsListCmd = DbPromoDictionary.getPromoOutletsList(mFilterState,
					mOutletFilters);
			mAdapterPromoOutlet = new PromoOutletsDictionaryListAdapter(getActivity(),
					dbPromoOutletsListCmd.getItems(), this);
			mAdapterPromoOutlet.setSelectedPosition(mGroupPosition, mChildPosition);
            mAdapterPromoOutlet.setFilters(mFilterState, mOutletFilters);
		}
	}

	//showing data by list
	private void showList() {
		// Replaces the list's adapter; the selection is forwarded only when both group and child
		// are set, so a group-only selection with child -1 is not reapplied here.
		if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
			mList.setAdapter(mAdapterPromoActivity);
			if (mGroupPosition != UNSELECTED_POSITION && mChildPosition != UNSELECTED_POSITION) {
				mAdapterPromoActivity.setSelectedPosition(mGroupPosition, mChildPosition);
			}
		} else {
			mList.setAdapter(mAdapterPromoOutlet);
			if (mGroupPosition != UNSELECTED_POSITION && mChildPosition != UNSELECTED_POSITION) {
				mAdapterPromoOutlet.setSelectedPosition(mGroupPosition, mChildPosition);
			}
		}
	}

	//update data by current adapters
	private void updateList() {
		// Reruns the existing command through update instead of creating a new one, gives its
		// items to the same adapter and refreshes it; initList must have run for the current mode
		// first.
		if (mAdapterType.equals(TAG_PROMO_ACTIVITY)) {
			dbPromoActivitiesListCmd.update(mFilterState, mOutletFilters);
			mAdapterPromoActivity.setGroups(dbPromoActivitiesListCmd.getItems());
			mAdapterPromoActivity.setFilters(mFilterState, mOutletFilters);
			mAdapterPromoActivity.notifyDataSetChanged();
		} else {
			dbPromoOutletsListCmd.update(mFilterState, mOutletFilters);
			mAdapterPromoOutlet.setGroups(dbPromoOutletsListCmd.getItems());
			mAdapterPromoOutlet.setFilters(mFilterState, mOutletFilters);
			mAdapterPromoOutlet.notifyDataSetChanged();
		}
	}

	private void performSelection(long promoId) {
		// The id reaches the parent fragment as a string only when that fragment implements
		// OnPromoSelectionListener; otherwise the click selects nothing outside the list.
		Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof PromoDetailsActivity.OnPromoSelectionListener)
			((PromoDetailsActivity.OnPromoSelectionListener)parentFragment)
					.onPromoSelection(String.valueOf(promoId));
	}
}
