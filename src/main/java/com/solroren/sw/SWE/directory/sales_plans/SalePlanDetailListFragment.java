/*
 * Shows the detail rows of one sale plan under a summary header, with search, sort and a date
 * filter. onCreate reads the plan id, name, dates, period, type and column flags from the activity
 * intent. onCreateView builds the list and the header, then starts SalePlanList. That task builds
 * the list command and the adapter once, computes the summary, creates or refreshes the summary
 * fragment, and then attaches the adapter. Later search, sort and filter events rerun the command
 * through updateSalesPlanList, and filter events also call updateSummary. Both do nothing until
 * the first load has built what they use.
 */
package com.solroren.sw.SWE.directory.sales_plans;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.sales_plans.db.DbSalesPlans;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.module.global.utils.filter.ActionBarSearchQueryFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SalePlanDetailListFragment extends ToolbarFragment implements SummaryFragment.IOnResizeListener{

	/**
	 * Used both as the key in the filters array and as the filter id checked in onFilterSelected.
	 */
	private static final int FILTER_SALES_PLANS_DATE_ID = 0;
	private static final String FILTER_TAG = "SalePlanDetailListFragment.FILTER_TAG";

	private ActionBarSearchQueryFilter mSearchFilter;
	private View mHeader;
	private ListView mListView;
	
	private SalePlanDetailListAdapter mAdapter;
	private SummaryFragment mSummaryFrg;
	private DbSalesPlans.DbSalePlanDetailListCmd mSalePlanDetailListCmd;
	
	/**
	 * setupCalendarDates fills these from the plan date strings. The same objects go to the date
	 * filter and into the default date range, so all of them share them.
	 */
	private Calendar mDateFrom = Calendar.getInstance();
	private Calendar mDateTo = Calendar.getInstance();
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	private String mFilterPlan_id = "";
	private String mFilterPlanName = "";
	private String mSalesPlanDateFrom = "";
	private String mSalesPlanDateTo = "";
	private boolean mIsMoney = false;
	private boolean mIsPackadges = false;
	private boolean mIsVolume = false;
	private boolean mIsWeight = false;
	private int mSalesPlanPeriod = 0;
	private Integer mSalesPlanType = -1;
	/**
	 * The date range passed to every query. It is null after a reset, or when the selected filter
	 * has no value.
	 */
	private Calendar[] mDateFilter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowNavigationBack = true;

		mSearchFilter = new ActionBarSearchQueryFilter();
		mSearchFilter.setSearchProjection(DbSalesPlans.SalesPlansFilter.getFilterProjection());

		// Read from the launching intent. A missing string extra leaves its field null.
		Intent intent = getActivity().getIntent();
		mFilterPlan_id = intent.getStringExtra("SALE_PLAN_ID");
		mFilterPlanName = intent.getStringExtra("SALE_PLAN_NAME");
		mSalesPlanDateFrom = intent.getStringExtra("SALE_PLAN_FROM");
		mSalesPlanDateTo = intent.getStringExtra("SALE_PLAN_TO");
		mSalesPlanPeriod = intent.getIntExtra("SALE_PLAN_PERIOD", 0);
		mSalesPlanType = intent.getIntExtra("SALE_PLAN_TYPE", -1);
		mIsMoney = intent.getBooleanExtra("SALE_PLAN_BY_MONEY", false);
		mIsPackadges = intent.getBooleanExtra("SALE_PLAN_BY_PACKAGE", false);
		mIsVolume = intent.getBooleanExtra("SALE_PLAN_BY_VOLUME", false);
		mIsWeight = intent.getBooleanExtra("SALE_PLAN_BY_WEIGHT", false);

	}

	@Override
	public Integer getFragmentNameId() {
		return R.string.label_directory_sale_plan_detail;
	}

	@Override
	public void onCreateView(LayoutInflater inflater, FrameLayout parentView, Bundle state) {
		mListView = new ListView(getActivity());
		parentView.addView(mListView);
		mFragmentToolbar.setTitle(mFilterPlanName);
		
		// Inflated into the scroll container before the task starts, because onPreExecute looks up
		// the header columns in it.
		mHeader = inflater.inflate(R.layout.act_saleplanlist_header, mScrollContainer, true);

		// Picks up a summary fragment already in the manager, so a recreated screen reuses it
		// instead of adding another.
		if (getFragmentManager() != null)
			mSummaryFrg = (SummaryFragment) getFragmentManager().findFragmentById(R.id.act_salesplanlist_header_summary);
		
		new SalePlanList().execute();
	}

	@Override
	public void onSearchChanged(String text) {
		super.onSearchChanged(text);
		
		mSearchFilter.setSearchString(text);
		// Reruns the query with the new search condition. The summary is not recomputed here.
		updateSalesPlanList();
	}
	
	@Override
	public void onSortChanged(SortHelper.SortModel newMode) {
		super.onSortChanged(newMode);
		updateSalesPlanList();
	}
	
	@Override
   public void onResize() {
		// The summary fragment calls this when it resizes, so the auto-hide setup is redone for
		// the current view.
		setupAutoHide(getView());
   }
	
	@Override
	public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add(0, R.id.sales_plans_menu_action_bar_edit_summary, 0, R.string.label_sw_actionbar_v5_total);
		MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_NEVER);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.sales_plans_menu_action_bar_edit_summary:
			// Computed at click time from the current plan, date range, search and sort. It is
			// shown in a dialog that has this fragment as its listener.
			SummaryData summaryData = DbSummaryInfo.getSalePlanSummary(mFilterPlan_id, mDateFilter, mSalesPlanPeriod, 
							mSearchFilter.getCondition(), getSort().mSortStr, mSalesPlanType, mSalesPlanDateFrom, mSalesPlanDateTo, true);
			SummaryDialogFragment.getInstance(summaryData, true, this).show(getFragmentManager(), "SummaryDialogFragment");
			return true;

		default:
			return super.onMenuItemClick(item);
		}
	}

	@Override
	protected SparseArray<Filter> getFiltersList() {
		SparseArray<Filter> filtersList = super.getFiltersList();

		// Built only when hasFilters() is false. Its default range comes from the plan's date
		// strings.
		if (!hasFilters()) {
			SalesPlanesDataFilter calendarFilter = SalesPlanesDataFilter
					.getInstance(mDateFrom, mDateTo);
			calendarFilter.setDefaultValue(mSalesPlanDateFrom, mSalesPlanDateTo);
			filtersList.put(
					FILTER_SALES_PLANS_DATE_ID,
					new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW,
							FILTER_SALES_PLANS_DATE_ID, FILTER_TAG)
							.setFilterExtraData(calendarFilter)
							.setFilterName(
									getResources().getString(
											R.string.label_outlet_contacts_date))
							.build());
		}
		return filtersList;
	}

	@Override
	public void onFilterSelected(Filter filter) {
		super.onFilterSelected(filter);
		
		if (filter.getFilterId() == FILTER_SALES_PLANS_DATE_ID) {
			// A filter without a value sets the range to null; otherwise its calendar array
			// becomes the range for both the list and the summary.
			mDateFilter =  (filter.getFilterValue() != null)? ((CustomFilter) filter).getCalendarArrayValue():null;
			updateSalesPlanList();
			updateSummary();
		}
	}
	
	@Override
	public void onFiltersReset() {
		super.onFiltersReset();
		
		mDateFilter = null;
		updateSummary();
		updateSalesPlanList();
	}
	
	private void setupCalendarDates() {
		Date dtFrom;
		Date dtTo;
		try {
			// If either string fails to parse as yyyy-MM-dd, the error is printed and neither
			// calendar changes, because both setTime calls come after both parses.
			dtFrom = mFormatter.parse(mSalesPlanDateFrom);
			dtTo = mFormatter.parse(mSalesPlanDateTo);

			mDateFrom.setTime(dtFrom);
			mDateTo.setTime(dtTo);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private class SalePlanList extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			TextView money = (TextView) mHeader.findViewById(R.id.act_salesplanlist_header_money);
			TextView pkgs = (TextView) mHeader.findViewById(R.id.act_salesplanlist_header_package);
			TextView volume = (TextView) mHeader.findViewById(R.id.act_salesplanlist_header_volume);
			TextView weight = (TextView) mHeader.findViewById(R.id.act_salesplanlist_header_weight);

			// The header columns follow the same flags as the adapter's row fields, so the
			// headings match the figures shown.
			money.setVisibility(mIsMoney ? View.VISIBLE : View.GONE);
			pkgs.setVisibility(mIsPackadges ? View.VISIBLE : View.GONE);
			volume.setVisibility(mIsVolume ? View.VISIBLE : View.GONE);
			weight.setVisibility(mIsWeight ? View.VISIBLE : View.GONE);

			// Parsing here, before doInBackground, makes the calendars hold the plan dates when
			// they become the default range.
			setupCalendarDates();
			Toast.makeText(getActivity(), R.string.label_sale_plan_list_refresh, Toast.LENGTH_LONG).show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A null command marks the first run. The command and the adapter are built only once,
			// and later changes go through updateSalesPlanList.
			if (mSalePlanDetailListCmd == null) {
				// on first load the date filter defaults to the plan period
				mDateFilter = new Calendar[2];
				mDateFilter[0] = mDateFrom;
				mDateFilter[1] = mDateTo;
				mSalePlanDetailListCmd = DbSalesPlans.createSalePlanDetailList(mFilterPlan_id, mDateFilter, mSalesPlanPeriod, mSearchFilter.getCondition(), 
						getSort().mSortStr, mSalesPlanType, null, null, false);
				mAdapter = new SalePlanDetailListAdapter(getActivity(), mSalePlanDetailListCmd.getItems(), mSalesPlanType, 
						mIsMoney, mIsPackadges, mIsVolume, mIsWeight);
			}
				
			// Computed on each run with no search condition and null date strings. updateSummary,
			// by contrast, passes the current search and the plan dates.
			SummaryData summaryData = DbSummaryInfo.getSalePlanSummary(mFilterPlan_id, mDateFilter, mSalesPlanPeriod, null, 
					getSort().mSortStr, mSalesPlanType, null, null, true);

			// Create and attach a summary fragment only while attached and none exists, also once the
			// screen was left and its state saved. Otherwise rebind the existing one to this
			// listener and refresh it on the main thread, which owns its views.
			if (mSummaryFrg == null && getActivity() != null && getFragmentManager() != null) {
				mSummaryFrg = SummaryFragment.getInstance(SalePlanDetailListFragment.this, summaryData);
				getFragmentManager().beginTransaction().replace(R.id.act_salesplanlist_header_summary, mSummaryFrg, "SummaryFragment").commitAllowingStateLoss();
			} else if (mSummaryFrg != null) {
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mSummaryFrg.reInitListener(SalePlanDetailListFragment.this);
						mSummaryFrg.reSetSummary(summaryData);
						mSummaryFrg.refreshViewAndData();
					}
				});
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Set on every run, using the adapter built on the first run.
			mListView.setAdapter(mAdapter);
			// onResize passes the root view, which is null when no view exists.
			if (getView() != null) {
				onResize();
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void updateSalesPlanList() {
		// Until the first load has built the list, that load reads the search and sort itself.
		if (mAdapter == null) {
			return;
		}
		// Re-queries with the current range, search and sort plus the plan date strings, then
		// gives the new items to the adapter.
		mSalePlanDetailListCmd.update(mFilterPlan_id, mDateFilter, mSalesPlanPeriod, 
				mSearchFilter.getCondition(), getSort().mSortStr, mSalesPlanType, mSalesPlanDateFrom, mSalesPlanDateTo, false);
		mAdapter.setItems(mSalePlanDetailListCmd.getItems());
	}
	
	private void updateSummary(){
		// Until the first load has made the summary, that load fills it.
		if (mSummaryFrg == null) {
			return;
		}
		SummaryData summaryData = DbSummaryInfo.getSalePlanSummary(
				mFilterPlan_id, mDateFilter, mSalesPlanPeriod, 
				mSearchFilter.getCondition(), getSort().mSortStr, mSalesPlanType, mSalesPlanDateFrom, mSalesPlanDateTo, true);
		// The listener is rebound before the data is reset, so resize callbacks reach this
		// instance.
		mSummaryFrg.reInitListener(SalePlanDetailListFragment.this);
		mSummaryFrg.reSetSummary(summaryData);
		mSummaryFrg.refreshViewAndData();
	}
}
