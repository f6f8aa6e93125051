/*
 * Builds and drives the main board's navigation menu: it decides which menu entries the user's
 * profile and preferences allow, tracks which one is selected, and swaps the fragment shown in the
 * activity's frame when the selection changes. On creation the working-day flags and task badge
 * count are computed from preferences and the database, or read back from a saved Bundle. The item
 * list is built next, then the adapter, and finally a first screen is chosen. Selecting an item
 * either replaces the frame's fragment, reusing a detached fragment with the same tag when one
 * exists, or starts an activity or background action without changing the selection. A shared
 * Bundle carries arguments from the selection code into the next newly created fragment.
 */
package com.solroren.sw.SWE.main_board;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.directory.DirectoriesBoardFragment;
import com.solroren.sw.SWE.information.InformationListFragment;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.SWE.informational_catalogs.InfoCatalogFragment;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.print.cr.CashRegisterFragment;
import com.solroren.sw.SWE.routes.RouteContainerFragment;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.SWE.telegram.TelegramHelper;
import com.solroren.sw.SWE.territory.TerritoryFragment;
import com.solroren.sw.SWE.unloadxml.UnloadXmlFragment;
import com.solroren.sw.SWE.van_selling.VanSelling;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.outlets_task.tasks_list.TasksDictionaryFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.general.personal_task.tasks_list.PersonalTasksListFragment;
import com.solroren.sw.general.presentations.presentation.PresentationsFragment;
import com.solroren.sw.general.promo.PromoDictionaryFragment;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.ContentDeliveryInfoActivity;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.login.DatabaseConsistencyChecker;
import com.solroren.sw.module.questionnaire.quest_for_merch.QuestionnairesForMerchFragment;
import com.solroren.sw.module.reports.ReportsFragment;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.plugin.tracking.impl.TimeTrackFragment;
import com.solroren.sw.pluginApi.prefs.GpsTrackingMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Main menu controller
 */
public class MainMenuController
{
    /**
     * Bundle keys written by onSaveInstanceState and read back by the constructor; both sides must
     * use the same key for each value.
     */
    private final static String SELECTED_POSITION = "SELECTED_POSITION";
    private final static String BADGE_COUNT_MAP = "BADGE_COUNT_MAP";
    private final static String USE_WORKING_DAY = "USE_WORKING_DAY";
    private final static String NEED_TO_DISABLE = "NEED_TO_DISABLE";

    /**
     * Index of the first menu item, which is the screen the back press returns to before the
     * activity may be left.
     */
    private final static int INDEX_FIRST_ELEMENT = 0;

    /**
     * True when day tracking is on and the profile has a work day; it decides whether a
     * working-day item appears in the menu at all.
     */
    private boolean mUseWorkingDay;
    /**
     * True while the working day still has to be opened; while set, the working-day item is placed
     * first and the information screen is not auto-opened.
     */
    private boolean mNeedToDisable;
    /**
     * Badge counts keyed by menu item resource id; only the tasks item id is filled, and the tasks
     * item's hasBadge reads it.
     */
    private HashMap<Integer, Integer> mBadgeCountMap;
    private ArrayList<NavigationMenuAdapter.NavItem> mNavigationMenuItems;
    private NavigationMenuAdapter mNavigationMenuAdapter;

    private ToolbarActivity mContext;

    /**
     * Interface for detachable fragment
     */

    public interface Detachable
    {
        /**
         * Detach fragment
         */
        void detach();
    }

    /**
     * Creates main menu controller
     *
     * @param context        Context to use
     * @param savedInstance  Saved state, or null on first creation
     */
    MainMenuController(ToolbarActivity context, Bundle savedInstance)
    {
        // The map must exist before recalculate, which puts the tasks count into it.
        mBadgeCountMap = new HashMap<>();
        mContext = context;

        if (savedInstance == null)
            recalculate();
        else
        {
            // Restored state replaces the computed values; if the Bundle has no map,
            // mBadgeCountMap becomes null and updateBadgeCount below creates a new one.
            mUseWorkingDay = savedInstance.getBoolean(USE_WORKING_DAY);
            mNeedToDisable = savedInstance.getBoolean(NEED_TO_DISABLE);
            mBadgeCountMap = (HashMap<Integer, Integer>) savedInstance.getSerializable(BADGE_COUNT_MAP);
        }

        // Items must be built before the adapter and before getPositionByTag, which searches this
        // list.
        mNavigationMenuItems = createNavigationMenuItems();
        mNavigationMenuAdapter = new NavigationMenuAdapter(mContext, this);

        // Runs after the adapter exists because updateBadgeCount calls notifyDataSetChanged on it.
        updateBadgeCount();

        // Returns -1 when the profile has no information item, and 0 cannot happen for it because
        // the first slot always holds the dashboard or the working day.
        int position = getPositionByTag(EMainBoard.INFORMATION.getDetailName());

        // Open information first only when there is unviewed read-on-login information
        if (savedInstance != null || position <= 0 || mNeedToDisable || DbInformation.getUnViewedReadOnLoginInfoCount() <= 0)
            position = INDEX_FIRST_ELEMENT;
        // On first creation the first screen is opened without a consistency check; mBundle is
        // already initialized here because field initializers run before the constructor body. On
        // restore only the highlighted index is set, and no fragment is replaced.
        if (savedInstance == null)
            setSelectedPosition(position, false);
        else
            mNavigationMenuAdapter.setSelectedPosition(savedInstance.getInt(SELECTED_POSITION));
    }

    /**
     * Stores exactly the values the constructor reads back when savedInstance is not null; the
     * item list itself is rebuilt from these flags.
     */
    void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(USE_WORKING_DAY, mUseWorkingDay);
        outState.putBoolean(NEED_TO_DISABLE, mNeedToDisable);
        outState.putInt(SELECTED_POSITION, mNavigationMenuAdapter.getSelectedPosition());
        outState.putSerializable(BADGE_COUNT_MAP, mBadgeCountMap);
    }

    /**
     * @return Returns mark whether it is allowed to exit this activity
     */
    public boolean allowToExit()
    {
        // Only the first item counts as a place to leave from; from anywhere else the back press
        // first returns to the first item and reports false, so a second press is needed to exit.
        boolean allowToExit = mNavigationMenuAdapter.getSelectedPosition() == INDEX_FIRST_ELEMENT;

        if (!allowToExit)
            setSelectedPosition(INDEX_FIRST_ELEMENT, false);
        return allowToExit;
    }

    /**
     * Updates main menu
     */
    public void update()
    {
        // Flags are recomputed before the list is rebuilt because createNavigationMenuItems
        // chooses the leading items from them.
        recalculate();
        mNavigationMenuItems = createNavigationMenuItems();
        mNavigationMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Updates badge count
     */
    public void updateBadgeCount()
    {
        // Covers a restored state whose Bundle held no badge map.
        if (mBadgeCountMap == null)
            mBadgeCountMap = new HashMap<Integer, Integer>();
        // Overwrites the tasks count with a fresh value from the database, then redraws so the
        // tasks item's hasBadge is asked again.
        mBadgeCountMap.put(R.id.mainboard_item_tasks, DbTaskStatusChange.getTasksNotificationCount());
        mNavigationMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Recalculates first menu's item and updates the view
     */
    void updateNeedToDisable()
    {
        GpsTrackingMode timeAndLocationModeTracking = Preferences.getObj()
                .E_TIME_AND_LOCATION_MODE_TRACKING.get();

        // Can only turn the flag off, never on, because it is ANDed with its current value; once
        // the working day is opened, or tracking no longer requires time, the flag clears.
        mNeedToDisable = mNeedToDisable
                && (timeAndLocationModeTracking == GpsTrackingMode.RequireTime || timeAndLocationModeTracking == GpsTrackingMode.RequireTimeAndLocation)
                && !DbUserProfilesScreenDetails.workingDayWasOpened();

        // Must run after the flag update, since the swap checks that mNeedToDisable is now false.
        changePositionWorkedDayInMenu();

        mNavigationMenuAdapter.notifyDataSetChanged();

    }

    /**
     * Changes position worked day in menu item
     */
    private void changePositionWorkedDayInMenu()
    {
        // Applies only to a list built while the working day was required, which starts with
        // working day then dashboard; a list built without that requirement already has the
        // dashboard first and is left unchanged.
        if (mUseWorkingDay && !mNeedToDisable && mNavigationMenuItems.get(0).getTag().equals(EMainBoard.WORKING_DAY.getDetailName())
                && mNavigationMenuItems.get(1).getTag().equals(EMainBoard.DASHBOARD.getDetailName()))
        {
            // Example: [WorkingDay, Dashboard, Visits] with index 0 selected becomes [Dashboard,
            // WorkingDay, Visits] and the selection moves to 1, so the working-day screen that is
            // open stays highlighted while the dashboard becomes the first item.
            Collections.swap(mNavigationMenuItems, 1, 0);
            mNavigationMenuAdapter.setSelectedPosition(1);
        }
    }

    /**
     * Sets selected position by tag
     *
     * @param tag Item's tag
     */
    public void setSelectedPosition(String tag)
    {
        // An unknown tag gives -1 and is ignored; a found one is opened with the database
        // consistency check turned on.
        int position = getPositionByTag(tag);
        if (position > -1)
            setSelectedPosition(position, true);
    }


    /**
     * This is shared argument storage for replaceFragment. It is cleared before the reports and
     * main board report cases fill it, and emptied after each replaceFragment call.
     */
    private Bundle mBundle = new Bundle();

    /**
     * Sets selected position
     *
     * @param position            Position to set
     * @param needCheckConsistent Whether database consistency should be checked
     */
    public void setSelectedPosition(int position, boolean needCheckConsistent)
    {
        // Selecting the item that is already selected does nothing, and when the check is
        // requested an inconsistent database blocks every item.
        int selectedPosition = mNavigationMenuAdapter.getSelectedPosition();

        if ((needCheckConsistent && !DatabaseConsistencyChecker.isDbConsistent(mContext))
                || position == selectedPosition)
            return;

        // The adapter's item at this position supplies the resource id that picks the case and the
        // tag that names the fragment in the fragment manager.
        NavigationMenuAdapter.NavItem navItem = (NavigationMenuAdapter.NavItem) mNavigationMenuAdapter.getItem(position);
        int id = navItem.getId();
        String tag = navItem.getTag();

        switch (id)
        {
            // Most cases follow the same order: mark the item selected, redraw, set the drawer
            // lock, and then replace the fragment, so the highlight changes before the new screen
            // is committed.
            case R.id.mainboard_item_visits: //visits
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(false);
                replaceFragment(tag, RouteContainerFragment.class);
                ((MainBoardActivity) mContext).checkNRunImport();
                break;
            case R.id.mainboard_item_reports: //reports fragment
            {
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(true);

                // Clears any leftover values so ReportsFragment receives only this flag as its
                // arguments.
                mBundle.clear();
                mBundle.putBoolean("BUNDLE_MAINBOARD_REPORTS", false);
                replaceFragment(tag, ReportsFragment.class);
            }
            break;
            case R.id.mainboard_item_directories: //directories
            {
                // Local product code preferences are reset only while the main database is open.
                if (MainDbProvider.isOpened())
                    ProductCache.resetLocalCodesPreferences();
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(true);
                replaceFragment(tag, DirectoriesBoardFragment.class);
            }
            break;
            case R.id.mainboard_item_working_day: //time tracking
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(true);
                replaceFragment(tag, TimeTrackFragment.class);
                break;
            case R.id.mainboard_item_main: //main board
            {
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(true);

                // When reports are attached to the main board activity, they replace the charts
                // screen; the return skips the charts path below, and the import check still runs
                // first.
                if (DbReport.hasReportForActivity(EReportActivity.act_MainBoard_Report.getActValue()))
                {
                    loadMainBoardReports(tag);
                    ((MainBoardActivity)mContext).checkNRunImport();
                    return;
                }

                replaceFragment(tag, MainChartsFragment.class);
                ((MainBoardActivity)mContext).checkNRunImport();

            }
            break;
            case R.id.mainboard_item_tasks: //task dictionary
            {
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(true);
                replaceFragment(tag, TasksDictionaryFragment.class);
            }
            break;
            case R.id.mainboard_item_upload_orders:
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(true);
                replaceFragment(tag, UnloadXmlFragment.class);
                break;
            case R.id.mainboard_item_personal_tasks: //personal tasks
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(false);
                replaceFragment(tag, PersonalTasksListFragment.class);
                break;
            case R.id.mainboard_item_informational_catalogs: // informational catalogs
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(false);
                replaceFragment(tag, InfoCatalogFragment.class);
                break;
            // Starts a tax number load for the active database without changing the selection or
            // the shown fragment.
            case R.id.mainboard_item_get_invoice_numbers: // get invoice numbers - tax numbers
                TAXNumbersMonitor.TAXNumberLoader taxNumberLoader = new TAXNumbersMonitor.TAXNumberLoader();
                taxNumberLoader.addToDbList(MainDbProvider.getActiveDbName());
                taxNumberLoader.startTread(mContext);
                break;
            case R.id.mainboard_item_questionnaires_for_merchandisers: // questionnaires for merchendisers
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(true);
                replaceFragment(tag, QuestionnairesForMerchFragment.class);
                break;
            case R.id.mainboard_item_presentations: //presentations
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(false);
                replaceFragment(tag, PresentationsFragment.class);
                break;
            case R.id.mainboard_item_information: //information
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(false);
                replaceFragment(tag, InformationListFragment.class);
                break;
            case R.id.mainboard_item_work_with_ekka: //work with e-cashier
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(false);
                replaceFragment(tag, CashRegisterFragment.class);
                break;
            case R.id.mainboard_item_daily_planning: //daily planning
            {
                // getLaunchIntentForPackage gives null when the package is not installed, which is
                // handled by the toast in the else branch.
                Intent daylyPlaning = mContext.getPackageManager().getLaunchIntentForPackage("com.nitralabs.m1_mm");
                if (daylyPlaning != null)
                    mContext.startActivity(daylyPlaning);
                else
                    Toast.makeText(mContext, R.string.label_main_menu_daily_planning_install, Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.mainboard_item_van_selling: //van selling (warehouse)
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(false);
                replaceFragment(tag, VanSelling.class);
                break;
            case R.id.mainboard_item_promo_dictionary: //promo dictionary
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(false);
                replaceFragment(tag, PromoDictionaryFragment.class);
                break;
            // Opens a separate activity; the selection and the frame's fragment stay as they were.
            case R.id.mainboard_item_file_content_delivery:
                mContext.setDrawerLocked(false);
                mContext.startActivity(new Intent(mContext, ContentDeliveryInfoActivity.class));
                break;
            case R.id.mainboard_item_bi_tool:
                // The menu only includes this item when the URL preference is non-empty, so a
                // blank URL is not passed here from the menu.
                new BiToolHelper().startBiTool(mContext, Preferences.getObj().S_URL_BI_TOOL.get());
                break;
            case R.id.mainboard_item_territory:
                mNavigationMenuAdapter.setSelectedPosition(position);
                mNavigationMenuAdapter.notifyDataSetChanged();
                mContext.setDrawerLocked(false);
                replaceFragment(tag, TerritoryFragment.class);
                break;
            // Like the items above it that start an activity or an external app, this one leaves
            // the current selection unchanged.
            case R.id.mainboard_item_telegram:
                new TelegramHelper().launchTelegram(mContext);
                break;

        }
    }

    private void loadMainBoardReports(String tag)
    {

        // Converts the enum to its int value and back again, which yields the main board report
        // constant itself.
        EReportActivity reportEnums = EReportActivity.fromInt(EReportActivity.act_MainBoard_Report.getValue());
        // Only the number of reports found picks the screen: exactly one opens it directly, while
        // zero or several show the reports list.
        List<ReportListModel> foundReports = DbReport.getReportList(reportEnums.getActValue());
        // Cleared before both branches, so the list fragment is created with empty arguments.
        mBundle.clear();

        if (foundReports.size()==1)
        {

            int reportId = foundReports.get(0).reportId;
            String reportName = foundReports.get(0).reportName;

            ContentValues environmentVals = new ContentValues();

            HashSet<EReportActivity> reportActivities = new HashSet<>();
            reportActivities.add(reportEnums);

            Reports.getReportEnvironment(environmentVals, reportActivities);

            // When no environment values are produced, route id 1 is used for both route keys so
            // the report still gets values to run with.
            if (environmentVals.size() == 0)
            {
                environmentVals.put("RouteIdStr", 1);
                environmentVals.put("RouteId", 1);
            }

            // Id, name and environment are passed as the new fragment's arguments under these
            // keys; replaceFragment copies them and then clears mBundle.
            mBundle.putInt("ReportViewActivity.REPORT_ID", reportId);
            mBundle.putString("ReportViewActivity.REPORT_NAME", reportName);
            mBundle.putParcelable("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", environmentVals);
            replaceFragment(tag, MainReportViewFragment.class);
        }
        else
        {
            replaceFragment(tag, MainReportsFragment.class);
        }

    }

    /**
     * @return Returns adapter for items
     */
    public NavigationMenuAdapter getNavigationMenuAdapter()
    {
        // Returns the same adapter instance for the whole life of the controller; update only
        // changes the data behind it.
        return mNavigationMenuAdapter;
    }

    /**
     * @return Returns items
     */
    public List<NavigationMenuAdapter.NavItem> getNavigationMenuItems()
    {
        // Returns the live list, so changes made by update or the working-day swap are seen
        // through this reference.
        return mNavigationMenuItems;
    }

    /**
     * @return Returns the mark whether the working day needs to be opened
     */
    public boolean isNeedToDisable()
    {
        return mNeedToDisable;
    }

    /**
     * @return Returns the mapping of identifier to badge count
     */
    public Map<Integer, Integer> getBadgeCountMap()
    {
        // Returns the live map, not a copy; it can be null only between a restore without a saved
        // map and the following updateBadgeCount call.
        return mBadgeCountMap;
    }

    /**
     * Gets position by tag
     *
     * @param tag Tag to find
     * @return Returns position
     */
    public int getPositionByTag(String tag)
    {
        // Linear search that returns the first item whose tag is equal, or -1 when none matches.
        for (int i = 0; i < mNavigationMenuItems.size(); i++)
        {
            if (mNavigationMenuItems.get(i).getTag().equals(tag))
                return i;
        }
        return -1;
    }

    /**
     * Recalculates use working day, need to disable flag and badge count
     */
    private void recalculate()
    {
        // Example: with RequireTime, a profile that has a work day and a day not yet opened, both
        // flags become true; with NoDayTracking both become false whatever the database says.
        GpsTrackingMode timeAndLocationMode = Preferences.getObj().E_TIME_AND_LOCATION_MODE_TRACKING.get();
        mUseWorkingDay = timeAndLocationMode != GpsTrackingMode.NoDayTracking
                && DbUserProfilesScreenDetails.hasWorkDay();

        // mNeedToDisable can only be true when mUseWorkingDay is true, which
        // createNavigationMenuItems relies on for its branches.
        mNeedToDisable = mUseWorkingDay
                && (timeAndLocationMode == GpsTrackingMode.RequireTime || timeAndLocationMode == GpsTrackingMode.RequireTimeAndLocation)
                && !DbUserProfilesScreenDetails.workingDayWasOpened();

        // No redraw here because in the constructor the adapter does not exist yet; callers notify
        // the adapter themselves.
        mBadgeCountMap.put(R.id.mainboard_item_tasks, DbTaskStatusChange.getTasksNotificationCount());
    }

    /**
     * Creates navigation menu items
     *
     * @return Returns menu items
     */
    private ArrayList<NavigationMenuAdapter.NavItem> createNavigationMenuItems()
    {
        // Leading items depend on the working-day flags: working day then dashboard while the day
        // must be opened, dashboard then working day when tracking is used but not required, and
        // the dashboard alone otherwise.
        ArrayList<NavigationMenuAdapter.NavItem> navItems = new ArrayList<>();
        if (mUseWorkingDay && mNeedToDisable)
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_working_day, R.string.r_label_working_day,
                    R.drawable.r__ic_btn_workday, EMainBoard.WORKING_DAY.getDetailName()));
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_main, R.string.label_main_menu_main,
                    R.drawable._ic_reports_header, EMainBoard.DASHBOARD.getDetailName()));
        }
        else if (mUseWorkingDay && !mNeedToDisable)
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_main, R.string.label_main_menu_main,
                    R.drawable._ic_reports_header, EMainBoard.DASHBOARD.getDetailName()));
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_working_day, R.string.r_label_working_day,
                    R.drawable.r__ic_btn_workday, EMainBoard.WORKING_DAY.getDetailName()));

        }
        else
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_main, R.string.label_main_menu_main,
                    R.drawable._ic_reports_header, EMainBoard.DASHBOARD.getDetailName()));
        }

        // Every later item appears only when its name is in the profile's detail list, some also
        // gated by a preference, and they are added in the fixed order below, which is the order
        // shown in the menu.
        final List<String> aDetailsViews = DbUserProfilesScreenDetails.getProfilesDetailsList();

        if (aDetailsViews.contains(EMainBoard.VISITS.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_visits, R.string.label_main_charts_title_routes,
                    R.drawable.ic_btn_visit, EMainBoard.VISITS.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.TERRITORY.getDetailName()) && Preferences.getObj().B_USE_TERRITORY.get())
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_territory, R.string.label_main_menu_territory,
                    R.drawable._ic_teritory_header, EMainBoard.TERRITORY.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.TASKS.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_tasks, R.string.label_main_menu_tasks,
                    R.drawable._ic_todo_list, EMainBoard.TASKS.getDetailName()) {
                // This anonymous subclass gives the tasks item a badge when its count in the map
                // is above zero; recalculate and updateBadgeCount both put the tasks id, so the
                // lookup finds a value.
                @Override
                public boolean hasBadge() {
                    return MainMenuController.this.getBadgeCountMap().get(getId()) > 0;
                }
            });
        }

        if (aDetailsViews.contains(EMainBoard.REPORTS.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_reports, R.string.label_main_menu_reports,
                    R.drawable._ic_html_reports, EMainBoard.REPORTS.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.DIRECTORIES.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_directories, R.string.label_directory_board_title,
                    R.drawable.ic_btn_directories, EMainBoard.DIRECTORIES.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.QUESTIONNAIRES_FOR_MERCHANDISERS.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_questionnaires_for_merchandisers, R.string.label_main_menu_questionnaires_for_merch,
                    R.drawable.ic_questionnarie_director, EMainBoard.QUESTIONNAIRES_FOR_MERCHANDISERS.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.PERSONAL_TASKS.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_personal_tasks, R.string.label_main_menu_personal_tasks,
                    R.drawable.ic_personal_tasks, EMainBoard.PERSONAL_TASKS.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.GET_INVOICE_NUMBERS.getDetailName())
                && Preferences.getObj().B_ENABLE_ACQUIRE_TAX_NUMBERS.get())
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_get_invoice_numbers, R.string.label_main_menu_get_invoice_numbers,
                    R.drawable.ic_btn_invoice_number, EMainBoard.GET_INVOICE_NUMBERS.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.INFORMATIONAL_CATALOGS.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_informational_catalogs, R.string.label_main_menu_informational_catalog,
                    R.drawable.ic_btn_catalogs, EMainBoard.INFORMATIONAL_CATALOGS.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.PRESENTATIONS.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_presentations, R.string.label_main_menu_presentations,
                    R.drawable._ic_presentation_header, EMainBoard.PRESENTATIONS.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.INFORMATION.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_information, R.string.label_main_menu_information,
                    R.drawable._ic_information, EMainBoard.INFORMATION.getDetailName()));
        }

        // The upload orders item is left out whenever the B_MARS_MODE preference is on, even if
        // the profile lists it.
        if (aDetailsViews.contains(EMainBoard.UPLOAD_ORDERS.getDetailName())
                && !Preferences.getObj().B_MARS_MODE.get())
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_upload_orders, R.string.label_main_menu_upload_orders,
                    R.drawable.ic_btn_xml, EMainBoard.UPLOAD_ORDERS.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.WORK_WITH_EKKA.getDetailName())
                && UserPrefs.getObj().ALLOW_C_REGISTER.get())
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_work_with_ekka, R.string.label_cash_register_title,
                    R.drawable.ic_btn_cash_register, EMainBoard.WORK_WITH_EKKA.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.DAILY_PLANNING.getDetailName())
                && Boolean.valueOf(Preferences.getObj().B_SHOW_DAILY_MEETING_ON_MAINBOARD.get()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_daily_planning, R.string.label_main_menu_daily_planning,
                    R.drawable.ic_btn_daily_planing, EMainBoard.DAILY_PLANNING.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.VAN_SELLING.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_van_selling, R.string.label_van_selling_warehouse,
                    R.drawable.ic_van_storage, EMainBoard.VAN_SELLING.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.PROMO_DICTIONARY.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_promo_dictionary, R.string.promo_dictionary_title,
                    R.drawable._ic_promo, EMainBoard.PROMO_DICTIONARY.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.FILE_CONTENT_DELIVERY.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_file_content_delivery, R.string.file_content_delivery_title,
                    R.drawable._ic_content_delivery_gray, EMainBoard.FILE_CONTENT_DELIVERY.getDetailName()));
        }

        if (aDetailsViews.contains(EMainBoard.TELEGRAM.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_telegram, R.string.telegram_title,
                    R.drawable._ic_telegram, EMainBoard.TELEGRAM.getDetailName()));
        }

        // The BI tool item needs both a non-empty URL preference and the profile entry, since
        // selecting it passes that URL along.
        if (!TextUtils.isEmpty(Preferences.getObj().S_URL_BI_TOOL.get())
                && aDetailsViews.contains(EMainBoard.BI_TOOL.getDetailName()))
        {
            navItems.add(new NavigationMenuAdapter.NavItem(R.id.mainboard_item_bi_tool, R.string.label_main_menu_bi_tool,
                    R.drawable._ic_bitool, EMainBoard.BI_TOOL.getDetailName()));
        }

        return navItems;
    }

    /**
     * Shows the fragment for the tag in the activity's frame; earlier fragments are detached
     * rather than removed, so returning to an item reattaches the same instance with its state.
     */
    private void replaceFragment(String tag, Class<? extends Fragment> fragmentClass)
    {
        FragmentManager fm = mContext.getSupportFragmentManager();

        Fragment currentFragment = fm.findFragmentById(R.id.activity_frame_layout);
        FragmentTransaction ft = fm.beginTransaction();
        if (currentFragment != null)
        {
            // The fragment's own detach hook runs before the transaction detaches it, giving it a
            // chance to react first.
            if (currentFragment instanceof Detachable)
                ((Detachable) currentFragment).detach();
            ft.detach(currentFragment);
        }

        // A fragment found by tag is one detached earlier by this method, and attaching it again
        // keeps its original arguments, so mBundle has no effect on it.
        Fragment nextFragment = fm.findFragmentByTag(tag);
        // Informational catalogs are always given a freshly created instance, even when one with
        // the same tag already exists.
        if (nextFragment == null
                || tag.equals(EMainBoard.INFORMATIONAL_CATALOGS.getDetailName()))
        {
            try
            {
                // Reflection creation needs a public no-argument constructor; on failure the error
                // is printed, nothing is added, and the commit still applies the detach of the
                // current fragment.
                nextFragment = fragmentClass.newInstance();
            }
            catch (InstantiationException | IllegalAccessException e)
            {
                e.printStackTrace();
            }
            if (nextFragment != null)
            {
                // Only newly created toolbar fragments are switched to using the navigation drawer
                // here; reattached ones keep the setting they got when first created.
                if (nextFragment instanceof ToolbarFragment)
                    ((ToolbarFragment) nextFragment).setUseNavigationDrawer(true);

                // A copy of the shared bundle becomes the arguments of each newly created fragment.
                // Cases that need specific arguments clear and refill it just before calling
                // replaceFragment.
                if (mBundle != null)
                    nextFragment.setArguments(new Bundle(mBundle));
                // The tag given here is what findFragmentByTag uses on later calls to find and
                // reattach this fragment.
                ft.add(R.id.activity_frame_layout, nextFragment, tag);
            }
        }
        else
            ft.attach(nextFragment);

        // commit schedules the transaction rather than running it at once, so the new fragment is
        // not attached yet when this method returns.
        ft.commit();
        // Emptied after every call so arguments meant for one fragment never leak into the next
        // one created.
        mBundle.clear();
    }
}
