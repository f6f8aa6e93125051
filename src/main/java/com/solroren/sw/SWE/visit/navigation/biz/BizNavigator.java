/*
 * Resolves visit activity ids to screen descriptions and wraps each one in a per-outlet
 * ActivityModel that decides availability and which check rules apply. A static table maps
 * built-in ids to a Model holding fragment class, controller class, title and icon. getActToFrg
 * copies that table, adds custom questionnaire-style activities from DbActivityTemplates and
 * applies localized titles. Both createActivityList overloads look ids up in that copy, so ids
 * with no entry are dropped. An ActivityModel creates its controller when constructed.
 * isActivityAvailable stays false and getRuleList stays null until init runs, because init fills
 * the content values that the controller and the rule queries read.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.directory.debts.DebtsMLListFragment;
import com.solroren.sw.SWE.visit.navigation.biz.controller.BatPosRelocationRequestsController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.BatPosRepairRequestsController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.DebtsController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.DistributionController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.GeneralController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.InventorizationController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.LocalPosController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.MerchendisingController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.OrderingController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.OrderingDistributionController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.PosEquipmentController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.PresentationController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.PriceCutController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.PromoController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.QuestionnaireAsActController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.QuestionnaireController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.TaskController;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.distribution.DistributionFragment;
import com.solroren.sw.SWE.visit.navigation.inventorization.InventorizationFragment;
import com.solroren.sw.SWE.visit.navigation.kubp.POSInventoryFragment;
import com.solroren.sw.SWE.visit.navigation.kubp.TPOFragment;
import com.solroren.sw.SWE.visit.navigation.local_pos.LocalPosFragment;
import com.solroren.sw.SWE.visit.navigation.merchendising.MerchendisingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderFinishingHelper;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingPagerFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.navigation.pos.PosFragment;
import com.solroren.sw.SWE.visit.navigation.pos_requests_bat.BatPosRequestsFragment;
import com.solroren.sw.SWE.visit.navigation.presentation.PresentationFragment;
import com.solroren.sw.SWE.visit.navigation.price_cut.PriceCutFragment;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.navigation.pricing.PricingFragment;
import com.solroren.sw.SWE.visit.navigation.promo.PromoFragment;
import com.solroren.sw.SWE.visit.navigation.questionnaire.QuestionnaireFragment;
import com.solroren.sw.SWE.visit.navigation.task.TaskSingleView;
import com.solroren.sw.SWE.visit.navigation.tmar.TMARFragment;
import com.solroren.sw.SWE.visit.navigation.visit_report.VisitEndReportController;
import com.solroren.sw.SWE.visit.navigation.visit_report.VisitEndReportFragment;
import com.solroren.sw.SWE.visit.navigation.visit_report.VisitStartReportController;
import com.solroren.sw.SWE.visit.navigation.visit_report.VisitStartReportFragment;
import com.solroren.sw.corelib.controller.ActivityVisitState;
import com.solroren.sw.corelib.controller.Controller;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.alt_classification.AltClassificationBizFragment;
import com.solroren.sw.general.alt_classification.AltClassificationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BizNavigator {

    /**
     * Flag value for entries that need no distinguishing flag; only the two ordering entries in
     * sActToFrg set 1 or 2.
     */
    public static final int NO_FLAG = -1;

    /**
     * Describes one activity screen: the tag, the fragment and controller classes to instantiate,
     * and either a string resource title or a literal title.
     */
    public static class Model {
        public final String frgTag;
        public final int titleRes;
        public final int iconRes;
        public final int flag;
        /**
         * Only non-final field, because getActToFrg resets it to null and then overwrites it with
         * a localized name each time the map is rebuilt.
         */
        public String title;
        public final Class<? extends BizFragment> frgType;
        public final Class<? extends Controller> bizController;

        public Model(String frgTag, Class<? extends BizFragment> frgType, Class<? extends Controller> controller, int titleRes, int iconRes, int flag) {
            this.frgTag = frgTag;
            this.titleRes = titleRes;
            this.title = null;
            this.iconRes = iconRes;
            this.frgType = frgType;
            this.bizController = controller;
            this.flag = flag;
        }

        /**
         * Used for custom activities whose name comes from the database; titleRes is set to -1 so
         * callers can tell no resource title exists.
         */
        public Model(String frgTag, Class<? extends BizFragment> frgType, Class<? extends Controller> controller, String title, int iconRes, int flag) {
            this.frgTag = frgTag;
            this.titleRes = -1;
            this.title = title;
            this.iconRes = iconRes;
            this.frgType = frgType;
            this.bizController = controller;
            this.flag = flag;
        }
    }

    /**
     * Defaults flag to NO_FLAG; the six-argument overload is used only where a flag must be set.
     */
    private static Model create(String frgTag, Class<? extends BizFragment> frgType, Class<? extends Controller> controller, int titleRes, int iconRes) {
        return create(frgTag, frgType, controller, titleRes, iconRes, NO_FLAG);
    }

    private static Model create(String frgTag, Class<? extends BizFragment> frgType, Class<? extends Controller> controller, int titleRes, int iconRes, int flag) {
        return new Model(frgTag, frgType, controller, titleRes, iconRes, flag);
    }

    private static Model create(String frgTag, Class<? extends BizFragment> frgType, Class<? extends Controller> controller, String title, int iconRes) {
        return new Model(frgTag, frgType, controller, title, iconRes, NO_FLAG);
    }

    /**
     * Built-in id to Model table, filled once in a double-brace initializer. ORDERING and
     * ORDERING_DISTR share OrderingPagerFragment and differ only by controller, title and flag 1
     * or 2. The two request-list ids likewise share BatPosRequestsFragment with different
     * controllers.
     */
    private static final Map<String, Model> sActToFrg = new HashMap<String, Model>() {{
        put(BizOutlet.Activity.DISTRIBUTION, create(BizOutlet.Activity.DISTRIBUTION, DistributionFragment.class, DistributionController.class, R.string.label_outlet_menu_distribution, R.drawable._ic_distribution_header));
        put(BizOutlet.Activity.POS_INVENTORY, create(BizOutlet.Activity.POS_INVENTORY, InventorizationFragment.class, InventorizationController.class, R.string.label_pos_inventorization, R.drawable._ic_inventory_header));
        put(BizOutlet.Activity.LOCAL_POS_LIST, create(BizOutlet.Activity.LOCAL_POS_LIST, LocalPosFragment.class, LocalPosController.class, R.string.label_outlet_menu_local_equipment, R.drawable._ic_local_pos_header));
        put(BizOutlet.Activity.MERCHANDISING, create(BizOutlet.Activity.MERCHANDISING, MerchendisingFragment.class, MerchendisingController.class, R.string.label_outlet_menu_merchandising, R.drawable._ic_merchandising_header));
        put(BizOutlet.Activity.POS_LIST, create(BizOutlet.Activity.POS_LIST, PosFragment.class, PosEquipmentController.class, R.string.label_outlet_menu_equipment, R.drawable._ic_equipment_header));
        put(BizOutlet.Activity.ORDERING, create(BizOutlet.Activity.ORDERING, OrderingPagerFragment.class, OrderingController.class, R.string.label_outlet_menu_order_sale, R.drawable._ic_order_header, 1));
        put(BizOutlet.Activity.ORDERING_DISTR, create(BizOutlet.Activity.ORDERING_DISTR, OrderingPagerFragment.class, OrderingDistributionController.class, R.string.label_outlet_menu_order_sale_distribution, R.drawable._ic_order_header, 2));
        put(BizOutlet.Activity.PRICE_CUT, create(BizOutlet.Activity.PRICE_CUT, PriceCutFragment.class, PriceCutController.class, R.string.label_outlet_menu_price_cut, R.drawable._ic_prices_header));
        put(BizOutlet.Activity.PRICING, create(BizOutlet.Activity.PRICING, PricingFragment.class, BizController.FakeBizController.class, R.string.label_outlet_menu_pricing, R.drawable._ic_contract_header));
        put(BizOutlet.Activity.QUESTIONNAIRE, create(BizOutlet.Activity.QUESTIONNAIRE, QuestionnaireFragment.class, QuestionnaireController.class, R.string.label_outlet_menu_questioning, R.drawable._ic_survey_header));
        put(BizOutlet.Activity.TASK, create(BizOutlet.Activity.TASK, TaskSingleView.class, TaskController.class, R.string.label_outlet_menu_tasks, R.drawable._ic_tasks_for_tt_header));
        put(BizOutlet.Activity.DEBTS, create(BizOutlet.Activity.DEBTS, DebtsMLListFragment.class, DebtsController.class, R.string.label_outlet_menu_debts, R.drawable._ic_debt_header));
        put(BizOutlet.Activity.PRESENTATION, create(BizOutlet.Activity.PRESENTATION, PresentationFragment.class, PresentationController.class, R.string.label_outlet_menu_presentation, R.drawable._ic_presentation_header));
        put(BizOutlet.Activity.ALT_CLASSIF, create(BizOutlet.Activity.ALT_CLASSIF, AltClassificationBizFragment.class, AltClassificationController.class, R.string.label_alt_classification_title, R.drawable._ic_classification_header));
        put(BizOutlet.Activity.PROMO, create(BizOutlet.Activity.PROMO, PromoFragment.class, PromoController.class, R.string.label_promo_activity, R.drawable._ic_promo));
        put(BizOutlet.Activity.VISIT_START_REPORT, create(BizOutlet.Activity.VISIT_START_REPORT, VisitStartReportFragment.class, VisitStartReportController.class, R.string.label_outlet_menu_visit_report_start, R.drawable.ic_activity_report_before_visit));
        put(BizOutlet.Activity.VISIT_END_REPORT, create(BizOutlet.Activity.VISIT_END_REPORT, VisitEndReportFragment.class, VisitEndReportController.class, R.string.label_outlet_menu_visit_report_end, R.drawable.ic_activity_report_after_visit));
        put(BizOutlet.Activity.TMAR, create(BizOutlet.Activity.TMAR, TMARFragment.class, GeneralController.class, R.string.label_outlet_menu_tmar, R.drawable.ic_activity_tmar));
        put(BizOutlet.Activity.POS_INVENTORY_XO, create(BizOutlet.Activity.POS_INVENTORY_XO, POSInventoryFragment.class, GeneralController.class, R.string.label_outlet_menu_pos_inventory, R.drawable.ic_inventory_xo));
        put(BizOutlet.Activity.TPO, create(BizOutlet.Activity.TPO, TPOFragment.class, GeneralController.class, R.string.label_outlet_menu_tpo, R.drawable.ic_working_with_tpo));
        put(BizOutlet.Activity.POS_REPAIR_REQUEST_LIST, create(BizOutlet.Activity.POS_REPAIR_REQUEST_LIST, BatPosRequestsFragment.class, BatPosRepairRequestsController.class, R.string.label_pos_request_repair, R.drawable._ic_btn_request_repair_gray));
        put(BizOutlet.Activity.POS_RELOCATION_REQUEST_LIST, create(BizOutlet.Activity.POS_RELOCATION_REQUEST_LIST, BatPosRequestsFragment.class, BatPosRelocationRequestsController.class, R.string.label_pos_request_relocation, R.drawable._ic_equipment_header));
    }};

    /**
     * Returns an empty list when the id is unknown and a one-element list otherwise. checkVisit
     * and olId are passed on to ActivityModel unchanged.
     */
    public static ArrayList<ActivityModel> createActivityList(String activity, boolean checkVisit, long olId) {
        ArrayList<ActivityModel> result = new ArrayList<>(0);
        Model model;
        if ((model = getActToFrg().get(activity)) != null) {
            result.add(new ActivityModel(activity, model, checkVisit, olId));
        }
        return result;
    }

    /**
     * Output order follows the order in which BizOutlet.getActivities returns rows. Rows whose
     * name has no Model are skipped, and the Activity visibility flag is not consulted here. The
     * map is built once before the loop, so each activity does not repeat the template queries.
     */
    public static ArrayList<ActivityModel> createActivityList(long outletUid, boolean checkVisit) {
        ArrayList<BizOutlet.Activity> activities = BizOutlet.getActivities(outletUid);
        ArrayList<ActivityModel> result = new ArrayList<>(activities.size());
        Map<String, Model> a2f = BizNavigator.getActToFrg();
        for (BizOutlet.Activity item : activities) {
            Model model;
            if ((model = a2f.get(item.name)) != null) {
                result.add(new ActivityModel(item.name, model, checkVisit, outletUid));
            }
        }
        return result;
    }

    /**
     * Reads the outlet's activity rows again on every call and checks by name only. For example,
     * "act_PreOrder" is found here even though it has no entry in sActToFrg.
     */
    public static boolean isActivityAvailable(long outletUid, String activityName) {
        ArrayList<BizOutlet.Activity> activities = BizOutlet.getActivities(outletUid);
        for (BizOutlet.Activity item : activities) {
            if (item.name.equals(activityName))
                return true;
        }
        return false;
    }

    /**
     * The HashMap copy keeps the same Model objects as sActToFrg, so clearing title here also
     * clears it on the static entries. Custom activities are added before localization runs, so a
     * localized name can override a custom title too. A custom id equal to a built-in id replaces
     * the built-in entry in this copy only.
     */
    private static Map<String, Model> getActToFrg() {
        Map<String, Model> m = new HashMap<String, Model>(sActToFrg);
        for (Model model : m.values()) model.title = null;
        for (Pair<String, String> item : DbActivityTemplates.getCustomActivities()) {
            m.put(item.first,
                    create(item.first, QuestionnaireFragment.class, QuestionnaireAsActController.class,
                            item.second, R.drawable._ic_survey_header));
        }
        for (Pair<String, String> act : DbActivityTemplates.getLocalizedActNames()) {
            Model model = m.get(act.first);
            if (model != null) {
                model.title = act.second;
            }
        }
        return m;
    }

    /**
     * Per-activity state for one outlet: a controller instance, the content values handed to it,
     * the availability result, the check rules and the rules the user chose to ignore.
     */
    public static class ActivityModel {
        public final static int VISIT_LOCKED = 1;
        public final static int VISIT_WAIT = 2;
        public final static int VISIT_AVAILABLE = 3;

        /**
         * Created reflectively, so the controller class needs an accessible no-argument
         * constructor; otherwise this stays null.
         */
        private Controller mControllerInstance;
        private Model mModel;
        private String mActivityId;
        private ContentValues mContentValues;
        private boolean mIsActivityAvailable;
        private HashSet<String> mIgnoredRules;
        private List<DbActivityCheckRule.CheckRuleModel> mRuleList;
        /**
         * When true, getOrPopulateRuleList rebuilds the rule list on every call instead of
         * returning the list built by init.
         */
        private boolean mIsRenewRuleList;
        /**
         * One of VISIT_LOCKED, VISIT_WAIT or VISIT_AVAILABLE; starts locked and changes only
         * through setVisitState.
         */
        private int mVisitState = VISIT_LOCKED;
        private long mOlId;

        public ActivityModel(String activityId, Model model, boolean checkVisit, long outletId) {
            mModel = model;
            mActivityId = activityId;
            mOlId = outletId;
            mContentValues = new ContentValues();
            mIsRenewRuleList = false;
            // The constructor's checkVisit argument is not stored; rule filtering uses the flag
            // passed later to init.
            try {
                mControllerInstance =
                        mModel.bizController == null ? null : mModel.bizController.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                mControllerInstance = null;
                e.printStackTrace();
            }
        }

        public ActivityModel init(ContentValues cv, long outletId, boolean checkVisit) {
            // Replaces any earlier values rather than merging, so repeated init calls don't keep
            // keys from a previous outlet.
            mContentValues.clear();
            mContentValues.putAll(cv);
            // Added after putAll, so the activity id always wins over a same-named key in cv.
            mContentValues.put("TAG_VALUE_ACTIVITY_ID", mActivityId);
            mOlId = outletId;
            // ordering activities are blocked while orders can't be taken
            mIsActivityAvailable =
                    (!UserPrefs.getObj().ALLOW_REQUESTS_TO_FINISH_ORDERS.get()
                            || (!mActivityId.equals(BizOutlet.Activity.ORDERING)
                            && !mActivityId.equals(BizOutlet.Activity.ORDERING_DISTR)))
                            || OrderFinishingHelper.canTakeOrders();

            // The controller's own data check can only narrow availability; it never turns a
            // blocked ordering activity back on.
            mIsActivityAvailable = (mIsActivityAvailable && mControllerInstance.hasData(
                    mContentValues));
            // init passes its checkVisit flag in the isVDApproved position, which only matters to
            // the price-cut check for ordering activities.
            populateRuleList(outletId, checkVisit);
            return this;
        }

        public ActivityModel setRenewRuleList(boolean isRenewRuleList) {
            mIsRenewRuleList = isRenewRuleList;
            return this;
        }

        public Controller getControllerInstance() {
            return mControllerInstance;
        }

        public boolean isActivityAvailable() {
            return mIsActivityAvailable;
        }

        public void setActivityAvailability(boolean isActivityAvailable) {
            mIsActivityAvailable = isActivityAvailable;
        }

        public String getActivityId() {
            return mActivityId;
        }

        public ActivityVisitState activityState(long olId) {
            if (DbBizVisit.isActivityVisited(String.valueOf(olId), getActivityId()))
                return ActivityVisitState.VISITED;
            return ActivityVisitState.NOT_VISITED;
        }

        public Model getModel() {
            return mModel;
        }

        public List<DbActivityCheckRule.CheckRuleModel> getRuleList() {
            return mRuleList;
        }

        /**
         * When renewal is off, this returns the list from the last init without querying again.
         */
        public List<DbActivityCheckRule.CheckRuleModel> getOrPopulateRuleList(long outletUid,
                boolean isVDApproved) {
            if (mIsRenewRuleList) {
                populateRuleList(outletUid, isVDApproved);
            }
            return getRuleList();
        }

        /**
         * A null or empty set means no rule is ignored; the set is created lazily by
         * setIgnoredRule.
         */
        public boolean isRuleIgnored(String rule) {
            return mIgnoredRules != null && !mIgnoredRules.isEmpty()
                    && mIgnoredRules.contains(rule);
        }

        public void setIgnoredRule(String rule) {
            if (mIgnoredRules == null) {
                mIgnoredRules = new HashSet<>();
            }
            mIgnoredRules.add(rule);
        }

        public void clearIgnoredRules() {
            // Drops the whole set, so isRuleIgnored returns false for every rule afterwards.
            mIgnoredRules = null;
        }

        public int getVisitState() {
            return mVisitState;
        }

        public void setVisitState(int state) {
            mVisitState = state;
        }

        /**
         * Builds a SQL condition that hides some forms from rule checking, loads matching rules
         * for this activity, then appends the controller's extra rules.
         */
        private void populateRuleList(long outletUid, boolean isVDApproved) {

            String formFilter;

            // Only the two ordering activities get a per-form exclusion list. Each "closed" flag
            // below means that form group stays in the check, and every group not closed is added
            // to the hidden list.
            if (mActivityId.equals(BizOutlet.Activity.ORDERING)
                    || mActivityId.equals(BizOutlet.Activity.ORDERING_DISTR)) {
                boolean isPreOrderAvailable = BizNavigator.isActivityAvailable(outletUid, "act_PreOrder");
                // Pre-order forms stay checked only when the outlet has act_PreOrder,
                // multicustomer pre-order is available, and pricing is disabled.
                boolean preOrderClosed =
                        (isPreOrderAvailable && DbPreOrder.isPreOrderAvailableMulticustomer())
                                && !Preferences.getObj().B_PRICING_ENABLED.get();
                boolean priceCutClosed = (Preferences.getObj().B_PRICING_ENABLED.get()
                        && DbPriceCut.hasPriceCutData(outletUid, isVDApproved));
                // Uses mOlId, which init has just set to outletUid, so it refers to the same
                // outlet as the other checks.
                boolean bonusesClosed =
                        Preferences.getObj().B_PRICING_ENABLED.get() && DbPricingBonusOrdering.hasBonuses(
                                mOlId);

                // forms excluded from the rule check
                StringBuilder hiddenForms = new StringBuilder();

                if (!preOrderClosed) {
                    hiddenForms.append(FilterForms.PreOrder.mFormId + "," +
                            FilterForms.PreOrderTotal.mFormId);
                }

                if (!priceCutClosed) {
                    // The comma goes in only when something is already written, so the list never
                    // starts with a separator.
                    if (!TextUtils.isEmpty(hiddenForms)) {
                        hiddenForms.append(",");
                    }
                    hiddenForms.append(FilterForms.PriseCut.mFormId + "," +
                            FilterForms.DocumentsList.mFormId);
                }

                if (!bonusesClosed) {
                    if (!TextUtils.isEmpty(hiddenForms)) {
                        hiddenForms.append(",");
                    }
                    hiddenForms.append(FilterForms.OrderingBP.mFormId);
                }
                // ifnull makes rules with a NULL FormFilter compare as 1, so they are hidden only
                // if 1 is among the hidden form ids.
                formFilter = "ifnull(FormFilter, 1) NOT IN ( " + hiddenForms + ")";
            } else {
                // Non-ordering activities use the condition that MerchendisingController provides
                // for forms not in a pager.
                formFilter = MerchendisingController.getFormConditionNotInPager();
            }

            // The returned list is extended in place below, so the controller's rules follow the
            // database rules.
            List<DbActivityCheckRule.CheckRuleModel> models =
                    DbActivityCheckRule.getCheckRule(mActivityId, formFilter);

            List<DbActivityCheckRule.CheckRuleModel> ruleList =
                    mControllerInstance.getCheckRule(mContentValues);
            // A controller may return null to add no rules of its own.
            if (ruleList != null) {
                models.addAll(ruleList);
            }
            // After the first build, the same list object is cleared and refilled, so callers
            // holding the getRuleList result see the new rules.
            if (mRuleList == null) {
                mRuleList = models;
            } else {
                mRuleList.clear();
                mRuleList.addAll(models);
            }
        }
    }
}
