/*
 * Decides which event activity pages a pager shows, and supplies each page's fragment class,
 * title, icon and activity id by position. A static table maps activity name strings to fragment
 * classes. The no-argument constructor builds pages from the current session's activities in the
 * order they are returned, keeping those that pass hasDataForActivity. The one-string constructor
 * walks the whole table and keeps pages that pass hasReviewDataForActivity for that id. Titles and
 * icons are then built from the finished page list, so all lists share one position index.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.content.Context;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.Activity;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.execute.SessionDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.alt_classification.AltClassificationFragment;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;
import com.solroren.sw.general.outlets_task.tasks_list.EventTasksListFragment;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbOutletTasks;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.supervisor.calendar.db.DbEvent;
import com.solroren.sw.supervisor.distribution.DistributionFragment;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;
import com.solroren.sw.supervisor.inventorization.InventorizationFragment;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.investment.InvestmentFragment;
import com.solroren.sw.supervisor.investment.db.DbInvestment;
import com.solroren.sw.supervisor.outlet_inventorization.OutletInventorizationFragment;
import com.solroren.sw.supervisor.pos.PosListFragment;
import com.solroren.sw.supervisor.presentation.PresentationFragment;
import com.solroren.sw.supervisor.presentation.db.DbPresentation;
import com.solroren.sw.supervisor.questionnaire.QuestionnaireList;
import com.solroren.sw.supervisor.warehouse.repairs.WarehousePosRepairsFragment;
import com.solroren.sw.supervisor.warehouse.repairs.db.DbWarehousePosEquipment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventPagerNavigator {

    /**
     * Activity name keys, matched exactly against activity names from the session and against
     * names in the localized-title pairs.
     */
    public static final String PAGE_INVESTMENT  = "svm_Investment";
    public static final String PAGE_DISTRIBUTION = "svm_Distribution";
    public static final String PAGE_TASK = "svm_Task";
    public static final String PAGE_PRESENTATION = "svm_Presentation";
    public static final String PAGE_EQUIPMENT = "svm_POSEquipment";
    public static final String PAGE_QUESTIONNAIRE = "svm_Questionnaire";
    public static final String PAGE_ALTERNATIVE_CLASSIFICATION = "svm_AltClassification";
    public static final String PAGE_WAREHOUSE_POS_INVENTORY = "svm_WarehousePosInventory";
    public static final String PAGE_WAREHOUSE_POS_REPAIRS = "svm_POSRepairInWarehouse";
    public static final String PAGE_OUTLET_POS_INVENTORY = "svm_POSOutletInventory";

    /**
     * Returned by both getPagePosition overloads when nothing matches.
     */
    public static final int PAGE_HIDDEN = -1;

    /**
     * Each class appears once here, and every class has a branch in the title and icon builders,
     * which keeps those lists the same length as the page list.
     */
    private static HashMap<String, Class<? extends Fragment>> ALL_PAGES_MAP = new HashMap<>();

    static {
        ALL_PAGES_MAP.put(PAGE_INVESTMENT, InvestmentFragment.class);
        ALL_PAGES_MAP.put(PAGE_DISTRIBUTION, DistributionFragment.class);
        ALL_PAGES_MAP.put(PAGE_TASK, EventTasksListFragment.class);
        ALL_PAGES_MAP.put(PAGE_PRESENTATION, PresentationFragment.class);
        ALL_PAGES_MAP.put(PAGE_QUESTIONNAIRE, QuestionnaireList.class);
        ALL_PAGES_MAP.put(PAGE_WAREHOUSE_POS_INVENTORY, InventorizationFragment.class);
        ALL_PAGES_MAP.put(PAGE_OUTLET_POS_INVENTORY, OutletInventorizationFragment.class);
        ALL_PAGES_MAP.put(PAGE_EQUIPMENT, PosListFragment.class);
        ALL_PAGES_MAP.put(PAGE_WAREHOUSE_POS_REPAIRS, WarehousePosRepairsFragment.class);
        ALL_PAGES_MAP.put(PAGE_ALTERNATIVE_CLASSIFICATION, AltClassificationFragment.class);
    }

    /**
     * Page classes in display order; titles, icons and, in execution mode only, activity ids are
     * parallel lists indexed the same way.
     */
    private List<Class<? extends Fragment>> mPageList;
    private List<String> mPageListTitle;
    /**
     * Filled only by createPageList, so it stays null for a navigator built with the review
     * constructor.
     */
    private List<String> mPageListActivityId;
    private List<Integer> mPageListIcon;
    /**
     * True when the event has a non-zero outlet; most pages require it before they count as having
     * data.
     */
    private boolean mHasOutlet;

    public EventPagerNavigator() {
        // Clears the distribution page's static scroll position before pages are built. mHasOutlet
        // is set before createPageList because the data checks read it.
        DistributionFragment.mListViewScrollPos = null;
        mHasOutlet = DbEvent.getOutletForActivity() != 0;
        mPageList = createPageList();
        initTitleAndIcon();
    }

    /**
     * Review constructor: the string goes to createReviewPageList as the id passed to each review
     * check, and no activity ids are recorded.
     */
    public EventPagerNavigator(String activityId) {
        DistributionFragment.mListViewScrollPos = null;
        mHasOutlet = DbEvent.getOutletForActivity() != 0;
        mPageList = createReviewPageList(activityId);
        initTitleAndIcon();
    }

    private void initTitleAndIcon() {
        // Must run after mPageList is assigned, since both builders walk it.
        mPageListTitle = createPageListTitle();
        mPageListIcon = createPageListIcon();
    }

    public String getPageTag(int position) {
        // The simple class name serves as the tag, so tags stay unique while each class appears
        // once.
        return mPageList.get(position).getSimpleName();
    }

    public CharSequence getPageTitle(int position) {
        return mPageListTitle.get(position);
    }

    public String getPageActivityId(int position) {
        // Review-mode navigators have no activity ids, so every position returns the empty string
        // there instead of indexing a null list.
        if (mPageListActivityId == null || mPageListActivityId.isEmpty()) {
            return "";
        }
        return mPageListActivityId.get(position);
    }

    public List<String> getPageActivityIdList() {
        // Returns a new empty list when ids were never built, otherwise the internal list itself,
        // so changes made by a caller reach this navigator.
        if (mPageListActivityId == null) {
            return new ArrayList<>();
        }
        return mPageListActivityId;
    }

    public int getPageIcon(int position) {
        return mPageListIcon.get(position);
    }

    public Fragment createPageFragment(int position) {
        Fragment fragment = null;
        try {
            // Reflection needs an accessible no-argument constructor; any exception, including one
            // from an out-of-range position, is swallowed and the method returns null.
            fragment = mPageList.get(position).newInstance();
            // InventorizationFragment is told its own pager position after construction.
            if (fragment instanceof InventorizationFragment){
                ((InventorizationFragment)fragment).setEventPosition(position);
            }
        } catch (Exception ignored) {
        }
        return fragment;
    }

    public int getCount() {
        return mPageList.size();
    }

    public int getPagePosition(Class<? extends Fragment> page){
        // Classes are compared by identity, and indexOf then gives the first position holding that
        // class.
        for (Class<? extends Fragment> fr:mPageList){
            if (fr == page){
                return mPageList.indexOf(fr);
            }
        }
        return PAGE_HIDDEN;
    }

    public int getPagePosition(String activityId) {
        // In review mode this list is a fresh empty one, so the method returns PAGE_HIDDEN there.
        for (String actId:getPageActivityIdList()){
            if (actId.equals(activityId)){
                return mPageListActivityId.indexOf(actId);
            }
        }
        return PAGE_HIDDEN;
    }

    /*this summary get data about all available activities for current session that has data for it*/
    private ArrayList<Class<? extends Fragment>> createPageList() {
        ArrayList<Class<? extends Fragment>> activitiesList = new ArrayList<>();
        mPageListActivityId = new ArrayList<>();
        int idCurrentSession = 0;
        List<Activity> activities = SessionDao.get().getActivitiesForCurrentSession(idCurrentSession);
        for (Activity activity : activities) {
            // Names missing from the table give null and are skipped, as are known pages without
            // data. The class and the name are appended together so both lists keep the same
            // index. For example, activities svm_Task, an unknown name, then svm_Presentation,
            // with an outlet and data for both known ones, give pages [EventTasksListFragment,
            // PresentationFragment] and ids [svm_Task, svm_Presentation].
            Class <? extends Fragment> page  = ALL_PAGES_MAP.get(activity.mActName);
            if (page != null) {
                if (hasDataForActivity(page)) {
                    activitiesList.add(page);
                    mPageListActivityId.add(activity.mActName);
                }
            }
        }
        return activitiesList;
    }

    private ArrayList<Class<? extends Fragment>> createReviewPageList(String sessionId) {
        ArrayList<Class<? extends Fragment>> activitiesList = new ArrayList<>();
        // Iterates HashMap keys, so review page order follows hash iteration order, not the order
        // of the constants or of any session.
        Set<String> keys = ALL_PAGES_MAP.keySet();
        for (String key : keys) {
            Class<? extends Fragment> page = ALL_PAGES_MAP.get(key);
            if (page != null) {
                if (hasReviewDataForActivity(page, sessionId)) {
                    activitiesList.add(page);
                }
            }
        }
        return activitiesList;
    }

    private boolean hasReviewDataForActivity(Class<? extends Fragment> page, String sessionId) {
        // Chained conditionals pick the data source per class. Unlike execution mode, only the
        // alternative-classification page also needs an outlet, and a class without a branch
        // yields false. The outlet inventory check calls a different DbInventorization, written
        // fully qualified because the warehouse one is imported under the same simple name.
        return page == InvestmentFragment.class
                ? DbInvestment.hasReviewDataForActivity(sessionId)
                : page == DistributionFragment.class
                ? DbDistribution.hasReviewDataForActivity(sessionId)
                : page == EventTasksListFragment.class
                ? DbOutletTasks.hasReviewDataForActivity(sessionId)
                : page == PresentationFragment.class
                ? DbPresentation.hasReviewDataForActivity(sessionId)
                : page == QuestionnaireList.class
                ? DbQuestionnaireList.hasReviewDataForActivity(sessionId)
                : page == InventorizationFragment.class
                ? DbInventorization.hasReviewDataForActivity(sessionId)
                : page == WarehousePosRepairsFragment.class
                ? DbWarehousePosEquipment.hasReviewDataForActivity(sessionId)
                : page == OutletInventorizationFragment.class
                ? com.solroren.sw.general.outlet_inventorization.db.DbInventorization.hasReviewDataForActivity(sessionId)
                : page == PosListFragment.class
                ? DbPosEquipment.hasReviewDataForActivity(sessionId)
                : page == AltClassificationFragment.class && mHasOutlet
                ? DbAltClassification.hasReviewDataForActivity(sessionId)
                : false;
    }

    private boolean hasDataForActivity(Class<? extends Fragment> page) {
        // Starts false, so a class with no branch, or an outlet-only page when mHasOutlet is
        // false, is left out.
        boolean hasData = false;
        // Investment, distribution, tasks, questionnaire, POS list, outlet inventory and
        // alternative classification need an outlet; presentation, warehouse inventory and
        // warehouse repairs are checked without one.
        if (page == InvestmentFragment.class && mHasOutlet) {
            hasData = DbInvestment.hasDataForActivity();
        } else if (page == DistributionFragment.class && mHasOutlet) {
            hasData = DbDistribution.hasDataForActivity();
        } else if (page == EventTasksListFragment.class && mHasOutlet) {
            hasData = DbOutletTasks.hasDataForActivity();
        } else if (page == PresentationFragment.class) {
            hasData = DbPresentation.hasDataForActivity();
        } else if (page == QuestionnaireList.class && mHasOutlet) {
            hasData = DbQuestionnaireList.hasDataForActivity();
        } else if (page == InventorizationFragment.class) {
            hasData = DbInventorization.hasDataForActivity();
        } else if (page == WarehousePosRepairsFragment.class) {
            hasData = DbWarehousePosEquipment.hasDataForActivity();
        } else if (page == PosListFragment.class && mHasOutlet) {
            // With an outlet, the POS list page is shown without any database check unless the
            // classification type is 2 and applying POS changes is off. Type 2 with changes off
            // hides it; type 2 with changes on, or any other type, shows it.
            if (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get().intValue() != 2 ||
                    Preferences.getObj().B_APPLY_POS_CHANGES.get()) {
                hasData = true;
            }
        } else if (page == OutletInventorizationFragment.class && mHasOutlet) {
            hasData = com.solroren.sw.general.outlet_inventorization.db.DbInventorization.hasDataForActivity();
        } else if (page == AltClassificationFragment.class && mHasOutlet) {
            // Shown purely from the user preference, whose stored value is cast to boolean.
            if ((boolean) UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.get()) {
                hasData = true;
            }
        }
        return hasData;
    }

    private List<String> createPageListTitle() {
        List<String> pageListTitle = new ArrayList<>(mPageList.size());
        // Localized names arrive as (activity name, title) pairs and go into a map keyed by name;
        // a repeated name keeps its last title.
        List<Pair<String, String>> activitiesNames = DbActivityTemplates.getLocalizedActNames();
        Map<String, String> activitiesNamesMap = new HashMap<>(activitiesNames.size());
        for (Pair<String, String> name : activitiesNames) {
            activitiesNamesMap.put(name.first, name.second);
        }
        Context context = SalesWorksApplication.getContext();
        // Each page uses its localized title when the map has one under its key, otherwise a
        // bundled string resource. For example, with a pair (svm_Task, X) the tasks page is titled
        // X; without it, the tasks title resource is used.
        for (Class<? extends Fragment> pageClass : mPageList) {
            if (pageClass == InvestmentFragment.class) {
                if (activitiesNamesMap.get(PAGE_INVESTMENT) == null) {
                    pageListTitle.add(context.getString(R.string.svm_event_execution_title_investment));
                } else {
                        pageListTitle.add(activitiesNamesMap.get(PAGE_INVESTMENT));
                    }
            } else if (pageClass == DistributionFragment.class) {
                if (activitiesNamesMap.get(PAGE_DISTRIBUTION) == null) {
                    pageListTitle.add(context.getString(R.string.svm_event_execution_title_distribution));
                } else {
                        pageListTitle.add(activitiesNamesMap.get(PAGE_DISTRIBUTION));
                    }
            } else if (pageClass == EventTasksListFragment.class) {
                if (activitiesNamesMap.get(PAGE_TASK) == null) {
                    pageListTitle.add(context.getString(R.string.svm_event_execution_title_tasks));
                } else {
                        pageListTitle.add(activitiesNamesMap.get(PAGE_TASK));
                    }
            } else if (pageClass == PresentationFragment.class) {
                if (activitiesNamesMap.get(PAGE_PRESENTATION) == null) {
                    pageListTitle.add(context.getString(R.string.svm_event_execution_title_presentation));
                } else {
                        pageListTitle.add(activitiesNamesMap.get(PAGE_PRESENTATION));
                    }
            } else if (pageClass == QuestionnaireList.class) {
                if (activitiesNamesMap.get(PAGE_QUESTIONNAIRE) == null) {
                    pageListTitle.add(context.getString(R.string.svm_event_execution_title_questionnaire));
                } else {
                        pageListTitle.add(activitiesNamesMap.get(PAGE_QUESTIONNAIRE));
                    }
            } else if (pageClass == InventorizationFragment.class) {
                // The warehouse inventory page is looked up under PAGE_WAREHOUSE_POS_INVENTORY and
                // the outlet one under PAGE_OUTLET_POS_INVENTORY, each with its own fallback
                // resource.
                if (activitiesNamesMap.get(PAGE_WAREHOUSE_POS_INVENTORY) == null) {
                    pageListTitle.add(context.getString(R.string.label_mk_inventorization_title));
                } else {
                    pageListTitle.add(activitiesNamesMap.get(PAGE_WAREHOUSE_POS_INVENTORY));
                }
            } else if (pageClass == WarehousePosRepairsFragment.class) {
                if (activitiesNamesMap.get(PAGE_WAREHOUSE_POS_REPAIRS) == null) {
                    pageListTitle.add(context.getString(R.string.warehouse_repairs_event_title));
                } else {
                    pageListTitle.add(activitiesNamesMap.get(PAGE_WAREHOUSE_POS_REPAIRS));
                }
            } else if (pageClass == OutletInventorizationFragment.class) {
                if (activitiesNamesMap.get(PAGE_OUTLET_POS_INVENTORY) == null) {
                    pageListTitle.add(context.getString(R.string.svm_event_execution_title_inventorization));
                } else {
                    pageListTitle.add(activitiesNamesMap.get(PAGE_OUTLET_POS_INVENTORY));
                }
            } else if (pageClass == PosListFragment.class) {
                if (activitiesNamesMap.get(PAGE_EQUIPMENT) == null) {
                    pageListTitle.add(context.getString(R.string.svm_event_execution_title_equipment));
                } else {
                    pageListTitle.add(activitiesNamesMap.get(PAGE_EQUIPMENT));
                }
            } else if (pageClass == AltClassificationFragment.class) {
                if (activitiesNamesMap.get(PAGE_ALTERNATIVE_CLASSIFICATION) == null) {
                    pageListTitle.add(context.getResources().getString(R.string.label_alt_classification_title));
                } else {
                    pageListTitle.add(activitiesNamesMap.get(PAGE_ALTERNATIVE_CLASSIFICATION));
                }
            }
        }
        return pageListTitle;
    }

    private List<Integer> createPageListIcon() {
        // One icon per page, in page order; the warehouse and outlet inventory pages share the
        // same inventory icon.
        List<Integer> pageListIcon = new ArrayList<>(mPageList.size());
        for (Class<? extends Fragment> pageClass : mPageList) {
            if (pageClass == InvestmentFragment.class) {
                pageListIcon.add(R.drawable._ic_investment_header);
            } else if (pageClass == DistributionFragment.class) {
                pageListIcon.add(R.drawable._ic_distribution_header);
            } else if (pageClass == EventTasksListFragment.class) {
                pageListIcon.add(R.drawable._ic_tasks_for_tt_header);
            } else if (pageClass == PresentationFragment.class) {
                pageListIcon.add(R.drawable._ic_presentation_header);
            } else if (pageClass == QuestionnaireList.class) {
                pageListIcon.add(R.drawable._ic_questionnaire_header);
            } else if (pageClass == InventorizationFragment.class) {
                pageListIcon.add(R.drawable._ic_inventory_header);
            } else if (pageClass == WarehousePosRepairsFragment.class) {
                pageListIcon.add(R.drawable._ic_local_pos_header);
            } else if (pageClass == PosListFragment.class) {
                pageListIcon.add(R.drawable._ic_equipment_header);
            } else if (pageClass == OutletInventorizationFragment.class) {
                pageListIcon.add(R.drawable._ic_inventory_header);
            } else if (pageClass == AltClassificationFragment.class) {
                pageListIcon.add(R.drawable._ic_classification_header);
            }
        }
        return pageListIcon;
    }
}
