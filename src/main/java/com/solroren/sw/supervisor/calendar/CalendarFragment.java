/*
 * Runs the calendar screen. It keeps one shared date (mGlobalTime) and one view type
 * (mCurrentView), and swaps day, week or month child fragments in a main container; when event
 * linking is on and a subordinate is chosen, it mirrors them in a second container and forwards
 * touch and scroll between the two. The action bar spinner changes the view through
 * onNavigationItemSelected and showView, while the today button and a handler that fires at each
 * midnight move the date and refresh the title and icon. A right-hand drawer holds filters built
 * in initDrawer; each selection is copied into mFilterState, which is exposed through
 * getFilterState, and custom SQL is test-run before it is accepted. The add button,
 * startCreateEvent and ChooserDialog open the event and visit editors.
 */
package com.solroren.sw.supervisor.calendar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterValidateCallback;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.module.login.DatabaseConsistencyChecker;
import com.solroren.sw.supervisor.attendees.db.DbAttendees;
import com.solroren.sw.supervisor.calendar.day.DayFragment;
import com.solroren.sw.supervisor.calendar.day.TodayDrawable;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.calendar.event.info.EventInfoActivity;
import com.solroren.sw.supervisor.calendar.month.MonthFragment;
import com.solroren.sw.supervisor.calendar.month.MonthSyncScrollListener;
import com.solroren.sw.supervisor.calendar.subordinates.DaySyncScrollListener;
import com.solroren.sw.supervisor.calendar.subordinates.OrgstructureActivity;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.visit.EditVisitActivity;

/**
 * Serves as the spinner callback, the filter drawer's listener and validator, the click handler
 * for the add and header-cancel buttons, and the sync target both containers report their
 * scrolling to.
 */
public class CalendarFragment extends SWFragment implements ActionBar.OnNavigationListener, IFilterListener,
        IFilterValidateCallback, View.OnClickListener, DaySyncScrollListener, MonthSyncScrollListener
{
    /**
     * Shared-preferences key for the last view type; onDetach writes it and onCreate reads it only
     * when there is no saved bundle.
     */
    private static final String SHARED_PREF_CURRENT_VIEW_TAG = "calendar_view";
    private static final String FILTER_TAG = "CalendarFragment.FILTER_TAG";

    /**
     * Passed to the filter helper both when the list is built and when its values are bound, so
     * both steps work on the same stored filter set.
     */
    private static final String FORM_UUID = "{AEFA2BA7-6951-471B-87B9-9BB8616AF070}";

    /**
     * These values double as indexes into FRG_TAG_ARRAY and FRG_SUBORDINATE_TAG_ARRAY and as
     * spinner positions, so their order must match both arrays and the spinner adapter.
     */
    public static final int VIEW_TYPE_DAY = 0;
    public static final int VIEW_TYPE_WEEK = 1;
    public static final int VIEW_TYPE_MONTH = 2;

    /**
     * Keys of mFiltersList and cases in onFilterSelected; each id selects which mFilterState field
     * a filter writes.
     */
    private static final int FILTER_OUTLETS_ID = 0;
    private static final int FILTER_ATTENDEES_ID = 1;
    private static final int FILTER_CATEGORY_ID = 2;
    private static final int FILTER_CUSTOM_FILTER_ID = 3;
    /**
     * Matched in onActivityResult to recognise the result of the subordinate picker started from
     * the menu.
     */
    private static final int REQUEST_CODE_SUBORDINATE = 326;

    private static final String BUNDLE_KEY_CURRENT_VIEW = "BUNDLE_KEY_CURRENT_VIEW";
    private static final String BUNDLE_KEY_FILTER_STATE = "BUNDLE_KEY_FILTER_STATE";
    private static final String BUNDLE_KEY_FILTER_DRAWER_OPENED = "BUNDLE_KEY_FILTER_DRAWER_OPENED";
    private static final String BUNDLE_KEY_GLOBAL_TIME = "BUNDLE_KEY_GLOBAL_TIME";
    private static final String BUNDLE_KEY_EVENT_COPY_MODE = "BUNDLE_KEY_EVENT_COPY_MODE";
    private static final String BUNDLE_KEY_SUBORDINATE_ID = "BUNDLE_KEY_SUBORDINATE_ID";
    private static final String BUNDLE_KEY_SUBORDINATE_NAME = "BUNDLE_KEY_SUBORDINATE_NAME";

    private static final String FRG_DAY_TAG = "FRG_DAY_TAG";
    private static final String FRG_WEEK_TAG = "FRG_WEEK_TAG";
    private static final String FRG_MONTH_TAG = "FRG_MONTH_TAG";
    private static final String FRG_SUB_DAY_TAG = "FRG_SUB_DAY_TAG";
    private static final String FRG_SUB_WEEK_TAG = "FRG_SUB_WEEK_TAG";
    private static final String FRG_SUB_MONTH_TAG = "FRG_SUB_MONTH_TAG";

    /**
     * Indexed by mCurrentView to find the fragment in the main container; the tag at index 3 is
     * never produced by showView's switch.
     */
    private static final String[] FRG_TAG_ARRAY = new String[]{FRG_DAY_TAG, FRG_WEEK_TAG, FRG_MONTH_TAG, "FRG_CALENDAR_TAG"};
    /**
     * Holds three entries, so only day, week and month indexes are valid here.
     */
    private static final String[] FRG_SUBORDINATE_TAG_ARRAY = new String[]{FRG_SUB_DAY_TAG, FRG_SUB_WEEK_TAG, FRG_SUB_MONTH_TAG};

    private DrawerLayout mDrawerLayout;
    private Menu mActionBarMenu;
    private CalendarViewAdapter mActionBarMenuSpinnerAdapter;
    private View mFABView;
    private View mDivider;

    /**
     * Index of the active view. showView reads the old value to find the fragment to hide, then
     * overwrites it.
     */
    private int mCurrentView;
    /**
     * The date every view opens at or jumps to when views are switched; it drives the header and
     * spinner titles, is saved in the bundle and is reset to now by the today button.
     */
    private long mGlobalTime;
    private FilterHelper mFilterHelper;
    /**
     * Filters shown in the drawer, keyed by the FILTER_* ids; onFilterSelected writes changed
     * filters back into it, and isFilterSelected scans it to choose the action bar icon.
     */
    private SparseArray<Filter> mFiltersList;
    /**
     * Serializable, so it survives in the bundle. The three list filters, the favourite filter and
     * the custom filter each set one field here, and filterValidate swaps its custom SQL briefly.
     */
    public CalendarFilterState mFilterState;

    /**
     * When this is set and linking is allowed, showView also fills the subordinate container;
     * clearing it hides that container.
     */
    private String mSubordinateId;
    private String mSubrordinateName;
    private TextView mCalendarHeaderDate;
    private ImageView mCalendarHeaderCancel;
    private RelativeLayout mCalendarHeaderContainer;
    private TextView mCalendarHeaderName;

    /**
     * While true, startCreateEvent returns without opening any editor.
     */
    private boolean mEventCopyMode;
    /**
     * Read once in onCreate; the menu, container visibility and scroll-listener wiring all branch
     * on it.
     */
    private boolean isEventLinkingAllowed;

    // Posts and removes the midnight refresh so that it can be cancelled on pause
    private final Handler mTodayHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        isEventLinkingAllowed = UserPrefs.getObj().ALLOW_LINKED_EVENTS.get();

        setHasOptionsMenu(true);

        // A fresh start takes now as the date and the persisted view type. A restore takes every
        // field from the bundle, including the subordinate, which only a restore can bring back.
        if (savedInstanceState == null)
        {
            mGlobalTime = System.currentTimeMillis();
            // Falls back to week view when no view type was ever saved.
            mCurrentView = SharedPrefsHlpr.getInt(SHARED_PREF_CURRENT_VIEW_TAG, VIEW_TYPE_WEEK);
            mFilterState = new CalendarFilterState();
            mEventCopyMode = false;
        }
        else
        {
            mGlobalTime = savedInstanceState.getLong(BUNDLE_KEY_GLOBAL_TIME);
            mCurrentView = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_VIEW);
            mFilterState = (CalendarFilterState) savedInstanceState.getSerializable(BUNDLE_KEY_FILTER_STATE);
            mEventCopyMode = savedInstanceState.getBoolean(BUNDLE_KEY_EVENT_COPY_MODE);
            mSubordinateId = savedInstanceState.getString(BUNDLE_KEY_SUBORDINATE_ID);
            mSubrordinateName = savedInstanceState.getString(BUNDLE_KEY_SUBORDINATE_NAME);
        }

        // The helper gets the same bundle it writes into in onSaveInstanceState, so it can restore
        // its own filters; initDrawer then reuses them instead of building new ones.
        mFilterHelper = new FilterHelper(savedInstanceState);
        Logger.log(Event.Calendar, Activity.Create);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Runs before the layout is inflated. On first creation mCalendarHeaderDate is still null,
        // so refreshTitle inside only updates the spinner title.
        initActionBar(mCurrentView);

        mDrawerLayout = (DrawerLayout) inflater.inflate(R.layout.svm_calendar_frg, container, false);
        mFABView = mDrawerLayout.findViewById(R.id.svm_calendar_frg_add_event);
        mFABView.setOnClickListener(this);
        mDivider = mDrawerLayout.findViewById(R.id.calendar_divider);
        mCalendarHeaderContainer = (RelativeLayout) mDrawerLayout.findViewById(R.id.calendar_header);
        mCalendarHeaderCancel = (ImageView) mDrawerLayout.findViewById(R.id.calendar_header_cancel);
        mCalendarHeaderCancel.setOnClickListener(this);
        mCalendarHeaderDate = (TextView) mDrawerLayout.findViewById(R.id.calendar_header_date);
        mCalendarHeaderName = (TextView) mDrawerLayout.findViewById(R.id.calendar_header_name);

        // A subordinate name exists only after a restore or a picker result; when it does, the
        // header shows that name and the current range.
        if (mSubrordinateName != null)
        {
            mCalendarHeaderContainer.setVisibility(View.VISIBLE);
            mCalendarHeaderName.setText(mSubrordinateName);
            mCalendarHeaderDate.setText(formatTimeForCalendarHeader());
        }

        // The second container is visible only while linking is allowed and a subordinate id is
        // set; showView recomputes this on each switch.
        mDrawerLayout.findViewById(R.id.calendar_subordinate_container).setVisibility(isEventLinkingAllowed && mSubordinateId != null ? View.VISIBLE : View.GONE);
        // Must run before initHelper and before the options menu, which passes mFiltersList to the
        // helper and scans it in isFilterSelected.
        initDrawer();

        mFilterHelper.initHelper((FrameLayout) mDrawerLayout.findViewById(R.id.svm_calendar_frg_drawer_filters_container));
        return mDrawerLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is rebuilt on every invalidate, including the midnight one from
        // refreshTodayIcon, so old items are cleared first to avoid duplicates.
        menu.clear();
        if (isEventLinkingAllowed)
        {
            MenuItem addUser = menu.add(Menu.NONE, R.id.choice_of_subordinate, Menu.NONE, R.string.svm_event_links_choise_of_subordinate);
            addUser.setIcon(R.drawable.ic_add_people);
            MenuItemCompat.setShowAsAction(addUser, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem itemToday = menu.add(Menu.NONE, R.id.calendar_menu_action_bar_today, Menu.NONE, R.string.svm_goto_today);
        // A new icon is built on each rebuild, so after midnight the invalidated menu shows the
        // new day number.
        itemToday.setIcon(getTodayIcon());
        MenuItemCompat.setShowAsAction(itemToday, MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem item = menu.add(Menu.NONE, R.id.calendar_menu_action_bar_filters, Menu.NONE, R.string.svm_action_bar_filter);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The filter icon reflects whether any drawer filter is selected; refreshView updates it
        // later through mActionBarMenu.
        item.setIcon(isFilterSelected() ? R.drawable.c__ic_ab_filter_on : R.drawable.c__ic_ab_filter);

        // Kept so refreshView can swap the filter icon without rebuilding the menu; refreshView
        // needs this set.
        mActionBarMenu = menu;
        mFilterHelper.initHelperValues(this, this, mFiltersList, FORM_UUID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Reopens the filter drawer if it was open when state was saved; the flag is written in
        // onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_FILTER_DRAWER_OPENED))
        {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.Calendar, Activity.Open);
    }

    @Override
    public Integer getFragmentName()
    {
        return R.string.svm_navigation_calendar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Current time, used only by the today case.
        Time t = new Time();
        t.setToNow();

        switch (item.getItemId())
        {
            case R.id.calendar_menu_action_bar_filters:
                if (isFilterOpen())
                {
                    closeFilter();
                }
                else
                {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
                return true;

            case R.id.calendar_menu_action_bar_today:
                FragmentManager fm = getFragmentManager();
                Fragment frg = fm.findFragmentById(R.id.calendar_main_container);
                // normalize returns the time in millis, so this stores now as the shared date
                // before the views are moved.
                mGlobalTime = t.normalize(true);

                // The main container holds a DayFragment for both day and week view; any other
                // fragment found there is handled as a MonthFragment.
                if (frg instanceof DayFragment)
                {
                    ((DayFragment) frg).goTo(t.toMillis(false), false, true);
                }
                else
                {
                    ((MonthFragment) frg).goToday(t);
                }

                // The subordinate view is moved only if one is shown, so both calendars land on
                // today together.
                if (isEventLinkingAllowed && mSubordinateId != null)
                {
                    Fragment frgSub = fm.findFragmentById(R.id.calendar_subordinate_container);
                    if (frgSub instanceof DayFragment)
                    {
                        ((DayFragment) frgSub).goTo(t.toMillis(false), false, true);
                    }
                    else if (frgSub instanceof MonthFragment)
                    {
                        ((MonthFragment) frgSub).goToday(t);
                    }
                }

                // Both views now sit at today, so the spinner and header titles are recomputed
                // from the new mGlobalTime.
                refreshTitle();
                break;
            case R.id.choice_of_subordinate:
                Intent intent = new Intent(getContext(), OrgstructureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SUBORDINATE);
                break;
        }

        // The filter case returns true itself; the today and subordinate cases break out and
        // return whatever the superclass returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId)
    {
        // The adapter is told the new position first so its label matches even when the view does
        // not change.
        mActionBarMenuSpinnerAdapter.setMainView(itemPosition);
        // Skips the rebuild when the spinner re-reports the current position, as happens when
        // showView and onResume set the selected item.
        if(mCurrentView != itemPosition)
        {
            showView(itemPosition);
        }

        // The divider is shown only in month view.
        if (itemPosition == VIEW_TYPE_MONTH)
        {
            mDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            mDivider.setVisibility(View.GONE);
        }
        // Returns false, so the event is not reported as handled.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Each field written here is read back under the same key in onCreate; the drawer flag is
        // read in onActivityCreated.
        bundle.putInt(BUNDLE_KEY_CURRENT_VIEW, mCurrentView);
        bundle.putSerializable(BUNDLE_KEY_FILTER_STATE, mFilterState);
        bundle.putBoolean(BUNDLE_KEY_FILTER_DRAWER_OPENED, this.isFilterOpen());
        bundle.putLong(BUNDLE_KEY_GLOBAL_TIME, mGlobalTime);
        bundle.putBoolean(BUNDLE_KEY_EVENT_COPY_MODE, mEventCopyMode);
        bundle.putString(BUNDLE_KEY_SUBORDINATE_ID, mSubordinateId);
        bundle.putString(BUNDLE_KEY_SUBORDINATE_NAME, mSubrordinateName);
        // The filter helper writes its own state into the same bundle for its constructor to read
        // on restore.
        mFilterHelper.onSaveInstanceState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results that are not OK, such as a cancelled picker, leave the current subordinate
        // unchanged.
        if (resultCode == android.app.Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_CODE_SUBORDINATE)
            {
                String tempName = "";
                // The id is taken before the extra is checked; an empty name later clears it
                // again.
                mSubordinateId = intent.getStringExtra("EXTRAS_SELECTED_ITEMS");
                if (intent.hasExtra("EXTRAS_SELECTED_ITEMS"))
                {
                    tempName = intent.getStringExtra("EXTRAS_SELECTED_ITEM_NAME");
                }

                // An empty name clears the subordinate and hides the header. Returning from the
                // picker also runs onResume, whose showView then shows or hides the second
                // container to match.
                if (tempName.isEmpty())
                {
                    mCalendarHeaderContainer.setVisibility(View.GONE);
                    mSubordinateId = null;
                    mSubrordinateName = null;
                }
                else
                {
                    // The header is made visible only if it is not already shown, then given the
                    // picked name.
                    if (!mCalendarHeaderContainer.isShown())
                    {
                        mCalendarHeaderContainer.setVisibility(View.VISIBLE);
                    }
                    mCalendarHeaderName.setText(tempName);
                    mSubrordinateName = tempName;
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(mCurrentView);
        // showView with the current type detaches the fragment and attaches it again in the next
        // transaction, so it goes back to mGlobalTime and gets a scroll listener matching the
        // current subordinate.
        showView(mCurrentView);
        if (mActionBarMenuSpinnerAdapter != null)
            mActionBarMenuSpinnerAdapter.refresh();

        // Runs the updater at once, which refreshes title and icon now and schedules the next run
        // for midnight.
        mTodayUpdater.run();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mFilterHelper.onPause();
        // Stops the midnight runnable so it does not fire while the fragment is paused; onResume
        // starts it again.
        mTodayHandler.removeCallbacks(mTodayUpdater);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Persists the view type so the next fresh start opens the same view.
        SharedPrefsHlpr.putInt(SHARED_PREF_CURRENT_VIEW_TAG, mCurrentView);
    }

    public boolean isFilterOpen()
    {
        return mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
    }


    public void closeFilter()
    {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public long getGlobalTime()
    {
        return mGlobalTime;
    }

    public void setGlobalTime(long time)
    {
        mGlobalTime = time;
    }

    /**
     * timeEnd is accepted for the caller's convenience but is not used when choosing what to open.
     */
    public void startCreateEvent(long timeStart, long timeEnd)
    {
        if(mEventCopyMode)
            return;

        // Mode 0 opens the plain event editor; any other mode shows ChooserDialog so the user
        // picks a visit type.
        if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 0)
        {
            Time time = new Time();
            time.setToNow();

            // Truncates now to today's midnight. A start before it is refused: with today at
            // 00:00, a tap on yesterday at 15:00 shows the cannot-create dialog, while today at
            // 09:00 opens the editor.
            time.hour = 0;
            time.minute = 0;
            time.second = 0;

            if (time.toMillis(true) > timeStart)
            {
                ((SupervisorActivity)getActivity()).showCantCreateDialog();
            }
            else
            {
                startActivity(EditEventActivity.createNewEventIntent(getActivity(), timeStart, true, false));
            }
        }
        else
        {
            // The dialog only receives the start time; it reads it back from its arguments when
            // building the visit intent.
            ChooserDialog.newInstance(timeStart).show(getFragmentManager(), "chooser");
        }
        Logger.log(Event.Calendar, Activity.Click);
    }

    public void startViewEvent(String eventId, long timeStart, long timeEnd)
    {
        Intent intent = new Intent(getActivity(), EventInfoActivity.class);
        // Brings an existing info screen to the front and reuses the one on top instead of
        // stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("EXTRA_EVENT_ID", eventId);
        intent.putExtra("EXTRA_START_MILLIS", timeStart);
        intent.putExtra("EXTRA_END_MILLIS", timeEnd);
        startActivity(intent);
    }

    public void startEditVisit(EventModel eventModel, long calendarStartFromMillis, long calendarEndFromMillis)
    {
        // All-day events are passed mode 1, and all other events pass their own mMode; the
        // subordinate variant below does the same.
        Intent iEditVisit = EditVisitActivity.createEditVisitMerchAuditIntent(getContext(), eventModel.mEventId, calendarStartFromMillis,
                                                                    calendarEndFromMillis, eventModel.drawAsAllday() ? 1 : eventModel.mMode,
                                                                    true);
        startActivity(iEditVisit);
    }

    public void startViewSubordinateVisit(EventModel model, long calendarStartFromMillis, long calendarEndFromMillis)
    {
        Intent iEditVisit = EditVisitActivity.createViewSubordinateEventIntent(getContext(),
                                                                                    model.mEventId,
                                                                                    calendarStartFromMillis,
                                                                                    calendarEndFromMillis,
                                                                                    model.drawAsAllday() ? 1 : model.mMode,
                                                                                    model);
        startActivity(iEditVisit);
    }

    /**
     * Refreshes the title and today icon, then re-posts itself to run again at the next local
     * midnight.
     */
    protected Runnable mTodayUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            Time time = new Time();
            time.setToNow();
            long now = time.toMillis(true);
            time.hour = 0;
            time.minute = 0;
            time.second = 0;
            // Moves to the next day's midnight; normalize rolls overflow, so the 31st of a 31-day
            // month becomes the 1st of the next.
            time.monthDay++;
            // Delay until that midnight, e.g. now 22:15:00 gives 1 h 45 min = 6,300,000 ms.
            long delay = time.normalize(true) - now;

            // Posted before refreshing so the next run is scheduled even if a refresh throws;
            // onPause removes it.
            mTodayHandler.postDelayed(this, delay);

            refreshTitle();
            refreshTodayIcon();
        }
    };

    @Override
    public void onFilterSelected(Filter filter)
    {
        // Stores the returned filter at the index of the matching value, so the list reflects the
        // new selection.
        mFiltersList.setValueAt(mFiltersList.indexOfValue(filter), filter);
        switch (filter.getFilterId())
        {
            case FILTER_OUTLETS_ID:
                // A cleared list filter has a null value, which clears the matching state field;
                // otherwise the chosen item's string id is stored.
                mFilterState.mOutletsId = filter.getFilterValue() == null ? null : ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                break;

            case FILTER_ATTENDEES_ID:
                mFilterState.mAttendeesId = filter.getFilterValue() == null ? null : ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                break;

            case FILTER_CATEGORY_ID:
                mFilterState.mCategoryId = filter.getFilterValue() == null ? null : ((ListItemValueModel) filter.getFilterValue()).filterStringId;
                break;

            // Favourite and custom filters both supply ready SQL, which is stored as is.
            case CustomFilter.FILTER_FAVORITE_ID:
                mFilterState.mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                break;

            case FILTER_CUSTOM_FILTER_ID:
                mFilterState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                break;
        }
        // Reloads the current view with the new state and updates the filter icon.
        refreshView();
    }

    @Override
    public void onFiltersReset()
    {
        // Deselects each filter in the drawer list and clears the state, so the icon and the
        // reloaded view both show no filtering.
        for (int i = 0; i < mFiltersList.size(); i++)
        {
            mFiltersList.valueAt(i).setSelected(false);
        }
        mFilterState.reset();
        refreshView();
    }

    @Override
    public void onFilteringDone()
    {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    public boolean filterValidate(String sql, int filterId)
    {
        return filterValidate(sql);
    }

    @Override
    public boolean filterValidate(String sql)
    {
        // A null expression has nothing to test and is accepted.
        if (sql == null)
            return true;

        // An expression equal to the one already applied is accepted without running a query.
        String curSql = mFilterState.mCustomFilter;
        if (TextUtils.equals(sql, curSql))
            return true;

        // The candidate SQL is placed into the state only for the test query, then the previous
        // value is put back, so validation never changes the active filter.
        mFilterState.mCustomFilter = sql;
        boolean isValid = DbEvent.validateEventsQuery(mFilterState);
        mFilterState.mCustomFilter = curSql;
        return isValid;
    }

    @Override
    public String getFilterSqlExpression()
    {
        // Takes the expression from the fragment of the current view; it returns null if that
        // fragment is missing or of another type.
        Fragment fragment = getFragmentManager().findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);
        if (fragment != null)
        {
            if (fragment instanceof MonthFragment)
                return ((MonthFragment) fragment).getFilter();
            if (fragment instanceof DayFragment)
                return ((DayFragment) fragment).getFilter();
        }
        return null;
    }

    @Override
    public void onClick(View v)
    {
        Time t = new Time();
        t.setToNow();

        // Both buttons do nothing while the database check fails.
        if (DatabaseConsistencyChecker.isDbConsistent(getActivity()))
        {
            switch (v.getId())
            {
                // Dropping the subordinate hides the header and the second container and clears
                // both id and name, so later showView calls keep it hidden.
                case R.id.calendar_header_cancel:
                    mCalendarHeaderContainer.setVisibility(View.GONE);
                    mDrawerLayout.findViewById(R.id.calendar_subordinate_container).setVisibility(View.GONE);
                    mSubordinateId = null;
                    mSubrordinateName = null;
                    break;
                case R.id.svm_calendar_frg_add_event:
                    // Rounds the start up to the next half hour: 10:45 becomes 11:00, 10:10
                    // becomes 10:30, and 10:00 and 10:30 stay as they are.
                    if (t.minute > 30)
                    {
                        t.hour++;
                        t.minute = 0;
                    }
                    else if (t.minute > 0 && t.minute < 30)
                    {
                        t.minute = 30;
                    }
                    // The end time passed is 0; startCreateEvent ignores it.
                    startCreateEvent(t.toMillis(true), 0);
                    break;
            }
        }
    }

    public void refreshView()
    {
        FragmentManager fm = getFragmentManager();
        // Only the current view's fragment is reloaded; detached fragments of other views are left
        // as they are.
        Fragment frg = fm.findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);

        if (frg != null)
        {
            if (frg instanceof MonthFragment)
                ((MonthFragment) frg).refreshEventsView();

            if (frg instanceof DayFragment)
                ((DayFragment) frg).refreshEventsView();
        }

        // Requires mActionBarMenu, which is set only once onCreateOptionsMenu has run.
        boolean isFiltered = isFilterSelected();
        mActionBarMenu.findItem(R.id.calendar_menu_action_bar_filters).setIcon(isFiltered ? R.drawable.c__ic_ab_filter_on : R.drawable.c__ic_ab_filter);
    }

    public void refreshTitle()
    {
        // Both targets are checked for null, since this is called from initActionBar before the
        // layout exists and from the midnight runnable.
        if (mActionBarMenuSpinnerAdapter != null)
            mActionBarMenuSpinnerAdapter.setTime(mGlobalTime);

        // The header date follows the current view type: a day, a Monday-to-Sunday range, or a
        // month.
        if (mCalendarHeaderDate != null)
        {
            mCalendarHeaderDate.setText(formatTimeForCalendarHeader());
        }
    }

    public void refreshTodayIcon()
    {
        if (getActivity() != null)
        {
            // Makes the activity rebuild the menu, which calls onCreateOptionsMenu and creates a
            // new today icon.
            ActivityCompat.invalidateOptionsMenu(getActivity());
        }
    }

    public CalendarFilterState getFilterState()
    {
        return mFilterState;
    }

    /**
     * Switches the main container to the given view type, reusing a fragment that was detached
     * earlier under that type's tag or creating one at mGlobalTime.
     */
    public void showView(int type)
    {
        FragmentManager fm = getFragmentManager();

        Fragment frg_to_show = fm.findFragmentByTag(FRG_TAG_ARRAY[type]);
        // Found through the old mCurrentView, so mCurrentView must not be updated before this
        // lookup.
        Fragment frg_to_hide = fm.findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);

        if (frg_to_hide != null)
        {
            // Detaching keeps the fragment in the manager under its tag, so a later switch back
            // can reattach it.
            fm.beginTransaction().detach(frg_to_hide).commit();
        }
        // A new fragment is created at mGlobalTime and added under its type's tag. A sync listener
        // is set only while linking is allowed and a subordinate is chosen.
        if (frg_to_show == null)
        {
            switch (type)
            {
                case VIEW_TYPE_DAY:
                    frg_to_show = DayFragment.getInstance(mGlobalTime, true);
                    ((DayFragment) frg_to_show).setScrollListener(isEventLinkingAllowed && !TextUtils.isEmpty(mSubordinateId) ? this : null);
                    break;
                case VIEW_TYPE_WEEK:
                    frg_to_show = DayFragment.getInstance(mGlobalTime, false);
                    ((DayFragment) frg_to_show).setScrollListener(isEventLinkingAllowed && !TextUtils.isEmpty(mSubordinateId) ? this : null);
                    break;
                case VIEW_TYPE_MONTH:
                    frg_to_show = MonthFragment.getInstance(mGlobalTime);
                    ((MonthFragment) frg_to_show).setMultipleViewsSyncedScroll(isEventLinkingAllowed && !TextUtils.isEmpty(mSubordinateId) ? this : null);
                    break;
            }
            // Added under the tag for this type so later lookups by FRG_TAG_ARRAY[type] find it.
            fm.beginTransaction().add(R.id.calendar_main_container, frg_to_show, FRG_TAG_ARRAY[type]).commit();
        }
        else
        {
            // A reused fragment is moved to mGlobalTime and rewired, since the subordinate may
            // have changed since it was detached.
            if (frg_to_show instanceof  DayFragment)
            {
                ((DayFragment)frg_to_show).goTo(mGlobalTime, false, false);
                ((DayFragment)frg_to_show).setScrollListener(isEventLinkingAllowed && !TextUtils.isEmpty(mSubordinateId) ? this : null);
            }
            else
            {
                Time time = new Time();
                time.set(mGlobalTime);

                ((MonthFragment)frg_to_show).setMonthDisplayed(time, true);
                ((MonthFragment)frg_to_show).setMultipleViewsSyncedScroll(isEventLinkingAllowed && !TextUtils.isEmpty(mSubordinateId) ? this : null);
            }
            // Reattaching shows the fragment again with the date set just before.
            fm.beginTransaction().attach(frg_to_show).commit();
        }

        // The second container follows the same condition as its listeners; showSubordinateView
        // must run while mCurrentView still names the old type.
        if (isEventLinkingAllowed && mSubordinateId != null)
        {
            mDrawerLayout.findViewById(R.id.calendar_subordinate_container).setVisibility(View.VISIBLE);
            showSubordinateView(type);
        }
        else
        {
            mDrawerLayout.findViewById(R.id.calendar_subordinate_container).setVisibility(View.GONE);
        }

        // Updated only after both containers have used the old value to find the fragments to
        // hide.
        mCurrentView = type;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSelectedNavigationItem(mCurrentView);
    }

    /**
     * Mirrors showView for the second container, creating fragments that load the subordinate's
     * events and always report to this fragment for sync.
     */
    private void showSubordinateView(int type)
    {
        FragmentManager fm = getFragmentManager();

        Fragment frg_to_show = fm.findFragmentByTag(FRG_SUBORDINATE_TAG_ARRAY[type]);
        // Uses the old mCurrentView, which showView has not yet changed, to find the subordinate
        // fragment to hide.
        Fragment frg_to_hide = fm.findFragmentByTag(FRG_SUBORDINATE_TAG_ARRAY[mCurrentView]);

        if (frg_to_hide != null)
        {
            fm.beginTransaction().detach(frg_to_hide).commit();
        }
        if (frg_to_show == null)
        {
            switch (type)
            {
                case VIEW_TYPE_DAY:
                    frg_to_show = DayFragment.getInstance(mGlobalTime, true, mSubordinateId);
                    ((DayFragment) frg_to_show).setScrollListener(this);
                    break;
                case VIEW_TYPE_WEEK:
                    frg_to_show = DayFragment.getInstance(mGlobalTime, false, mSubordinateId);
                    ((DayFragment) frg_to_show).setScrollListener(this);
                    break;
                case VIEW_TYPE_MONTH:
                    frg_to_show = MonthFragment.getInstance(mGlobalTime, mSubordinateId);
                    ((MonthFragment) frg_to_show).setMultipleViewsSyncedScroll(this);
                    break;
            }
            fm.beginTransaction().add(R.id.calendar_subordinate_container, frg_to_show, FRG_SUBORDINATE_TAG_ARRAY[type]).commit();
        }
        else
        {
            // A reused fragment gets the current subordinate id first, since another subordinate
            // may have been picked while it was detached, and then the date.
            if (frg_to_show instanceof  DayFragment)
            {
                ((DayFragment)frg_to_show).resetSubordinateId(mSubordinateId);
                ((DayFragment)frg_to_show).goTo(mGlobalTime, false, false);
                ((DayFragment)frg_to_show).setScrollListener(this);
            }
            else
            {
                Time time = new Time();
                time.set(mGlobalTime);

                ((MonthFragment)frg_to_show).resetSubordinateId(mSubordinateId);
                ((MonthFragment)frg_to_show).setMonthDisplayed(time, true);
                ((MonthFragment)frg_to_show).setMultipleViewsSyncedScroll(this);
            }
            fm.beginTransaction().attach(frg_to_show).commit();
        }
    }

    /**
     * Builds the spinner adapter for the view types and installs it as list navigation, with this
     * fragment as the callback.
     */
    private void initActionBar(int currentView)
    {
        mActionBarMenuSpinnerAdapter = new CalendarViewAdapter(getActivity(), currentView);
        mActionBarMenuSpinnerAdapter.setMainView(currentView);
        refreshTitle();

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.svm_navigation_calendar);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(mActionBarMenuSpinnerAdapter, this);
        actionBar.setSelectedNavigationItem(currentView);
    }

    private void initDrawer()
    {
        // A helper with no filters means nothing was restored, so the list is built from scratch;
        // otherwise the helper's restored list is reused as is.
        if (mFilterHelper.getFilters() == null)
        {
            mFiltersList = mFilterHelper.initList(FORM_UUID);
            mFiltersList.put(FILTER_OUTLETS_ID, initOutletsFilter());
            mFiltersList.put(FILTER_ATTENDEES_ID, initAttendeesFilter());
            mFiltersList.put(FILTER_CATEGORY_ID, initCategoryFilter());

            // The custom-filter entry appears only when custom filters exist for this calendar.
            if (DbCustomFilters.haveCustomFilters("svmCalendar"))
            {
                Filter filterCustom = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTER_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("svmCalendar"))
                        .build();

                // If a default custom filter exists it is applied at once, so the first load is
                // already filtered by its SQL.
                if (CustomFilter.hasDefaultFilter("svmCalendar",
                        this, getActivity(), R.id.activity_frame_layout, true))
                {
                    ((CustomFilter)filterCustom).initDefaultFilter("svmCalendar");
                    mFilterState.mCustomFilter = ((CustomFilter)filterCustom).getPreparedSql();
                }

                mFiltersList.put(FILTER_CUSTOM_FILTER_ID, filterCustom);
            }
        }
        else
        {
            mFiltersList = mFilterHelper.getFilters();
        }
    }

    /**
     * A list filter over attendees from the database; the outlet and category filters below follow
     * the same pattern with their own data and ids.
     */
    private Filter initAttendeesFilter()
    {
        ListAdapter adapter = new ListAdapter<>(getActivity(), DbAttendees.getAttendeesForFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ATTENDEES_ID, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(getString(R.string.svm_calendar_filter_attendee))
                .build();
    }

    private Filter initOutletsFilter()
    {
        ListAdapter adapter = new ListAdapter<>(getActivity(), DbOutlets.getOutletsForFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_OUTLETS_ID, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(getString(R.string.svm_attendee_filter_outlets))
                .build();
    }

    private Filter initCategoryFilter()
    {
        ListAdapter adapter = new ListAdapter<>(getActivity(),
                DbEventCategoryType.getCategoryForFilter());
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_CATEGORY_ID, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(getString(R.string.svm_calendar_filter_category))
                .build();
    }

    /**
     * Builds the today icon with the current local day of month drawn into one layer.
     */
    private Drawable getTodayIcon()
    {
        // A new drawable from the constant state, made mutable below, so replacing its layer does
        // not change other drawables loaded from the same resource.
        LayerDrawable layer = (LayerDrawable) getResources().getDrawable(R.drawable.svm_today_icon).getConstantState().newDrawable();
        TodayDrawable today = new TodayDrawable(getActivity());
        Time mNow = new Time(Time.getCurrentTimezone());
        mNow.setToNow();
        mNow.normalize (false);
        today.setDayOfMonth(mNow.monthDay);
        layer.mutate();
        layer.setDrawableByLayerId(R.id.today_icon_day, today);
        return layer;
    }

    /**
     * True if any filter in the drawer list is selected; an empty list gives false.
     */
    private boolean isFilterSelected()
    {
        boolean isFiltered = false;
        for (int i = 0; i < mFiltersList.size(); i++)
        {
            if (mFiltersList.valueAt(i).isSelected())
                isFiltered = true;
        }

        return isFiltered;
    }

    /**
     * Formats the header range from mGlobalTime according to mCurrentView.
     */
    private String formatTimeForCalendarHeader()
    {
        String title;
        int mViewType = mCurrentView;

        switch (mViewType)
        {
            case VIEW_TYPE_DAY:
                title = DateUtils.formatDateTime(getActivity(), mGlobalTime,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);
                break;

            case VIEW_TYPE_WEEK:
                Time t = new Time(Time.getCurrentTimezone());
                t.set(mGlobalTime);

                int countOfWeek = 7;
                int offset;
                // Time.weekDay is 0 for Sunday, so offset counts days since Monday: Thursday (4)
                // gives 3, and Sunday gives -1, wrapped to 6.
                offset = t.weekDay - 1;
                if (offset != 0)
                {
                    if (offset < 0)
                    {
                        offset += countOfWeek;
                    }
                    // Steps back to that Monday; normalize handles month overflow, e.g. Tuesday
                    // the 2nd minus 1 day becomes the last day of the previous month.
                    t.monthDay -= offset;
                    t.normalize(true);
                }
                long startTime = t.toMillis(true);
                // The range ends six days after the Monday, so it shows Monday to Sunday.
                long endTime = startTime + DateUtils.WEEK_IN_MILLIS - DateUtils.DAY_IN_MILLIS;
                title = DateUtils.formatDateRange(getActivity(), startTime, endTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
                break;

            case VIEW_TYPE_MONTH:
                // Month view shows only month and year.
                title = DateUtils.formatDateTime(getActivity(), mGlobalTime, DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
                break;

            // Any value outside the three view types gives an empty title.
            default:
                title = "";
                break;
        }
        return title;
    }

    /**
     * Forwards a touch event from one calendar container to the day view in the other one
     * @param ev MotionEvent
     * @param layoutId layout id
     */
    @Override
    public void onViewSyncTouch(MotionEvent ev, int layoutId)
    {
        DayFragment day = null;

        // A touch in the main container goes to the subordinate day or week fragment, and one in
        // the subordinate container goes to the main one, only while a day or week view is
        // current.
        if (layoutId == R.id.calendar_main_container && (FRG_SUBORDINATE_TAG_ARRAY[mCurrentView].equals(FRG_SUB_DAY_TAG) || FRG_SUBORDINATE_TAG_ARRAY[mCurrentView].equals(FRG_SUB_WEEK_TAG)))
        {
            day = (DayFragment) getFragmentManager().findFragmentByTag(FRG_SUBORDINATE_TAG_ARRAY[mCurrentView]);
        }
        if (layoutId == R.id.calendar_subordinate_container && (FRG_TAG_ARRAY[mCurrentView].equals(FRG_DAY_TAG) || FRG_TAG_ARRAY[mCurrentView].equals(FRG_WEEK_TAG)))
        {
            day = (DayFragment) getFragmentManager().findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);
        }

        if (day != null)
        {
            day.syncScroll(ev);
        }
    }

    @Override
    public void onMonthScroll(int scrollPosition, int firstVisibleItem, int layoutId)
    {
        MonthFragment month = null;

        // Scroll from one month view is copied to the month view in the other container, only
        // while month view is current.
        if (layoutId == R.id.calendar_main_container && (FRG_SUBORDINATE_TAG_ARRAY[mCurrentView].equals(FRG_SUB_MONTH_TAG)))
        {
            month = (MonthFragment) getFragmentManager().findFragmentByTag(FRG_SUBORDINATE_TAG_ARRAY[mCurrentView]);
        }
        if (layoutId == R.id.calendar_subordinate_container && (FRG_TAG_ARRAY[mCurrentView].equals(FRG_MONTH_TAG)))
        {
            month = (MonthFragment) getFragmentManager().findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);
        }

        if (month != null)
        {
            month.syncScroll(scrollPosition, firstVisibleItem);
        }
    }

    @Override
    public void onMonthScrollStateChanged(int scrollState, int layoutId)
    {
        MonthFragment month = null;

        // Passes the scroll state the same way as onMonthScroll, so both month lists start and
        // stop flinging together.
        if (layoutId == R.id.calendar_main_container && (FRG_SUBORDINATE_TAG_ARRAY[mCurrentView].equals(FRG_SUB_MONTH_TAG)))
        {
            month = (MonthFragment) getFragmentManager().findFragmentByTag(FRG_SUBORDINATE_TAG_ARRAY[mCurrentView]);
        }
        if (layoutId == R.id.calendar_subordinate_container && (FRG_TAG_ARRAY[mCurrentView].equals(FRG_MONTH_TAG)))
        {
            month = (MonthFragment) getFragmentManager().findFragmentByTag(FRG_TAG_ARRAY[mCurrentView]);
        }

        if (month != null)
        {
            month.syncScrollChanged(scrollState);
        }
    }

    /**
     * Visit-type picker shown in supervisor mode; it needs only the start time, kept in its
     * arguments so it survives recreation.
     */
    public static class ChooserDialog extends DialogFragment
    {
        private static final String KEY_DATE_START = "key_date_start";

        public static ChooserDialog newInstance(long timeStart)
        {
            ChooserDialog dialog = new ChooserDialog();
            Bundle args = new Bundle();
            args.putLong(KEY_DATE_START, timeStart);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            String[] visitTypesMA = {getString(R.string.svm_title_merch_audit_visit),
                    getString(R.string.svm_title_territory_audit_visit),
                    getString(R.string.svm_title_visit_another)};

            // Read from the arguments set in newInstance.
            final long timeStart = getArguments().getLong(KEY_DATE_START);

            // Item 0 is preselected and tapping an item only moves the check; the positive button
            // reads the checked position.
            Dialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded).setSingleChoiceItems(visitTypesMA, 0, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // do nothing
                        }
                    })
                    .setPositiveButton(getString(R.string.svm_title_create_visit), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // getCheckedItemPosition gives the single-choice selection, starting
                            // at 0 from the preselection.
                            int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            // Positions 0 and 2 need a start on or after today's midnight;
                            // position 2 is sent as mode 3 and position 0 as mode 2.
                            if (pos == 0 || pos == 2)
                            {
                                Time time = new Time();
                                time.setToNow();

                                time.hour = 0;
                                time.minute = 0;
                                time.second = 0;

                                long timeEnd = time.toMillis(true);
                                // A start before today's midnight is refused, e.g. yesterday at
                                // 15:00 against today at 00:00.
                                if (timeEnd > timeStart)
                                {
                                    ((SupervisorActivity)getActivity()).showCantCreateDialog();
                                }
                                else
                                {
                                    // Today's midnight is passed as the end time here.
                                    startActivity(EditVisitActivity.createNewEventIntent(getActivity(), timeStart, timeEnd,
                                            pos == 2 ? 3 : 2, true));
                                }
                            }
                            else
                            {
                                // Position 1 is created with mode 1 and the start time as its end,
                                // with no date check.
                                startActivity(EditVisitActivity.createNewEventIntent(getActivity(), timeStart,
                                        timeStart, 1, true));
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }).create();

            // Only the buttons close the dialog; a tap outside it does not.
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }
}
