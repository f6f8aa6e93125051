/*
 * Drives one outlet visit across its list of activities, built once per outlet, with an optional
 * customer ID and visit type. init must run before use: it fixes the new-visit flag and the
 * outlet, and can switch off ordering. save and cancel gather SQL from every activity's controller
 * and from the shared common, visit and local POS controllers. They drop duplicate statements and
 * run the rest in one database transaction, then reset related preferences. doCheckRule checks
 * each activity's rules against the database, and onSaveState/onRestoreState carry rule results
 * through a Bundle.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;

import androidx.work.WorkManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.tax_monitor.TAXNumbersMonitor;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.navigation.biz.controller.CommonController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.LocalPosController;
import com.solroren.sw.SWE.visit.navigation.biz.controller.VisitController;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.controller.Controller;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.global.visit.mars_mode.ps_calc_data.DbPsCalculation;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BizController {

    private static final String TAG = "BizController";
    /**
     * Set to true, so doCheckRule logs each rule ID before running its expression.
     */
    private static final boolean DEBUG = true;
    public static final String TAG_VALUES_IS_NEW = "TAG_VALUES_IS_NEW";
    public static final String TAG_VALUE_IS_DRAFT = "TAG_VALUE_IS_DRAFT";
    public static final String TAG_VALUE_IS_PAUSED = "TAG_VALUE_IS_PAUSED";
    public static final String TAG_VALUE_OL_CARD_ID = "TAG_VALUE_OL_CARD_ID";
    public static final String TAG_VALUE_ACTIVITY_ID = "TAG_VALUE_ACTIVITY_ID";
    /**
     * Wraps a rule's SELECT so the query returns a single 0/1 column: 1 when the rule's query
     * finds any row.
     */
    private static final String CHECK_RULE_EXPRESSION = "SELECT EXISTS (%s) ";
    /**
     * Results of doCheckRule, ordered by severity: OBLIGATORY_NOT_COMP is never replaced once set,
     * while RECOMMENDED_NOT_COMP can still become OBLIGATORY_NOT_COMP.
     */
    public static final Integer OK = 0;
    public static final Integer OBLIGATORY_NOT_COMP = 1;
    public static final Integer RECOMMENDED_NOT_COMP = 2;
    private long mOutletId;
    private boolean mIsNewVisit;
    private final List<BizNavigator.ActivityModel> mActivityList;
    /**
     * Prefix for the boolean Bundle key that records an ignored rule, kept apart from the int key
     * that holds the rule's status under its bare ID.
     */
    private static final String KEY_RULE_STATE = "KEY_RULE_STATE";

    private int mCustId;

    public BizController(long outletId) {
        mOutletId = outletId;
        // mIsNewVisit is still its default false here, so the list is built as for an existing
        // visit; init sets the real flag later.
        mActivityList = BizNavigator.createActivityList(outletId, mIsNewVisit);
    }

    public BizController(long outletId, int custId) {
        mOutletId = outletId;
        mCustId = custId;
        mActivityList = BizNavigator.createActivityList(outletId, mIsNewVisit);
    }

    public BizController(String visitType, long outletId, int custId) {
        mOutletId = outletId;
        mCustId = custId;
        mActivityList = BizNavigator.createActivityList(visitType, mIsNewVisit, outletId);
    }

    /**
     * Both checks run before the loop, because they hold for the whole visit. Integer.MAX_VALUE is
     * the second argument of the debt check. The outletId given here replaces the one from the
     * constructor.
     */
    public void init(boolean isNewVisit, long olCardId, long outletId) {
        boolean canSale = DbDebts.canSale(outletId, Integer.MAX_VALUE);
        boolean hasReturn = DbDocumentPref.hasReturnDocumentType(olCardId, outletId);
        mIsNewVisit = isNewVisit;
        mOutletId = outletId;
        ContentValues tags = new ContentValues();
        tags.put(TAG_VALUES_IS_NEW, isNewVisit);
        for (BizNavigator.ActivityModel model : mActivityList) {
            model.init(tags, mOutletId, mIsNewVisit);
            // Ordering activities always rebuild their rule list. They become unavailable when the
            // outlet may not sell and has no return document type, so a visit with returns keeps
            // ordering open even while sales are blocked.
            if (model.getActivityId().equals("act_Ordering") || model.getActivityId().equals("act_OrderingDistribution")) {
                model.setRenewRuleList(true);
                if (!canSale && !hasReturn) {
                    model.setActivityAvailability(false);
                }
            }
        }
    }

    public List<BizNavigator.ActivityModel> getActivityList() {
        return mActivityList;
    }

    /**
     * Writes one nested Bundle per activity that has rules, keyed by activity ID. It holds each
     * rule's checkStatus under the rule ID, plus a true flag under KEY_RULE_STATE+ruleId for
     * ignored rules only. Activities with no rules write nothing.
     */
    public void onSaveState(Bundle args) {
        for (BizNavigator.ActivityModel model : mActivityList) {
            if (model.getRuleList().size() > 0) {
                List<DbActivityCheckRule.CheckRuleModel> checkRules = model.getRuleList();
                Bundle ruleBundle = new Bundle();
                for (DbActivityCheckRule.CheckRuleModel ruleModel : checkRules) {
                    ruleBundle.putInt(ruleModel.ruleId, ruleModel.checkStatus);
                    if (model.isRuleIgnored(ruleModel.ruleId)) {
                        ruleBundle.putBoolean(KEY_RULE_STATE + ruleModel.ruleId, true);
                    }
                }
                args.putBundle(model.getActivityId(), ruleBundle);
            }
        }
    }

    /**
     * Reads the layout written by onSaveState, matched on activity ID. A missing status comes back
     * as 0, and a missing ignore flag as false, so only rules flagged earlier are marked ignored
     * again.
     */
    public void onRestoreState(Bundle savedInstanceState) {
        for (BizNavigator.ActivityModel model : mActivityList) {
            if (model.getRuleList().size() > 0) {
                List<DbActivityCheckRule.CheckRuleModel> checkRules = model.getRuleList();
                Bundle ruleBundle = savedInstanceState.getBundle(model.getActivityId());
                for (DbActivityCheckRule.CheckRuleModel ruleModel : checkRules) {
                    ruleModel.checkStatus = ruleBundle.getInt(ruleModel.ruleId);
                    boolean ignored = ruleBundle.getBoolean(KEY_RULE_STATE + ruleModel.ruleId, false);
                    if (ignored) {
                        model.setIgnoredRule(ruleModel.ruleId);
                    }
                }
            }
        }
    }

    /**
     * Returns the first available activity with the given ID, or null when none matches or the
     * only match is unavailable.
     */
    public BizNavigator.ActivityModel getActivityModel(String actId) {
        BizNavigator.ActivityModel res = null;
        for (BizNavigator.ActivityModel item : mActivityList) {
            if (item.isActivityAvailable()) {
                if (item.getActivityId().equals(actId)) {
                    res = item;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Puts the card ID and the three flags in one ContentValues, which every controller reads to
     * build its SQL.
     */
    public void save(long visitId, boolean isDraft, boolean isPaused) {
        ContentValues values = new ContentValues();
        values.put(TAG_VALUE_OL_CARD_ID, visitId);
        values.put(TAG_VALUES_IS_NEW, mIsNewVisit);
        values.put(TAG_VALUE_IS_DRAFT, isDraft);
        values.put(TAG_VALUE_IS_PAUSED, isPaused);
        List<String> lstSqlCommands = new ArrayList<>();
        // Questionnaire headers are written right away, outside the transaction below, and only
        // when the questionnaire activity is available.
        for (BizNavigator.ActivityModel item : mActivityList) {
            if (item.isActivityAvailable()) {
                switch (item.getActivityId()) {
                    case "act_Questionnaire":
                        DbQuestionnaireList.addVisitHeadersForQuestionnaire(mOutletId, visitId, mCustId, "");
                        break;
                }
            }
        }
        // Unlike the loop above, this asks every activity's controller for SQL, whether or not the
        // activity is available.
        for (BizNavigator.ActivityModel item : mActivityList) {
            Log.d(TAG, item.getModel().frgType.getSimpleName());
            Controller controller = item.getControllerInstance();
            lstSqlCommands.addAll(controller.getSQLtoSave(values));
        }

        // A sign that the visit completed. Visit cannot be restored
        if (!isDraft) {
            lstSqlCommands.add(DbBizVisit.getSqlToSaveOutletCardActivity(mActivityList, visitId));
        }

        // A sign that the visit completed. Paused visit cannot be restored
        if (!isPaused && !QuickOrderHelper.currentVisitIsQuickOrder()) {
            // Removes paused cards of the same outlet as the card now in edit (Edit=1), so the
            // outlet no longer has a paused visit to resume. Quick-order visits keep them.
            lstSqlCommands.add("DELETE FROM tblOutletCardH WHERE Paused=1 AND Edit=0 AND Ol_Id=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit=1)");
        }

        CommonController commonController = new CommonController();
        VisitController visitController = new VisitController();
        LocalPosController localPosController = new LocalPosController();
        lstSqlCommands.addAll(commonController.getSQLtoSave(values));
        lstSqlCommands.addAll(visitController.getSQLtoSave(values));
        lstSqlCommands.addAll(localPosController.getSQLtoSave(values));

        if (!isDraft) {
            lstSqlCommands.addAll(DbPsCalculation.getSqlToSave());
        }

        // Controllers may emit identical statements; only the first copy of each is kept, in its
        // original place.
        final List<String> lst = removeDublicates(lstSqlCommands);

        // Reset Order Promo DB state to make promo reapply to order
        DbOrderPromo.reapplyPromoOnVisitSave();

        // All statements commit or fail together. Coordinates and preferences are handled only
        // after the transaction returns.
        MainDbProvider.runInTransaction(() -> {
            for (String sql : lst) {
                MainDbProvider.execSQL(sql);
            }
        });

        DbOutletCoordinates.saveEditData();
        Preferences.getObj().S_VISITED_ACTIVITY.set("");

        Preferences.getObj().B_REFRESH_ALL_INVENTORIZATION.set(false);
    }

    /**
     * Uploads tax-number data only when the current order is marked as a return.
     */
    public void uploadVisitTaxNumberData() {
        if (new VisitController().getIsReturnForCurrentOrder()) {
            Context context = CoreApplication.getContext();
            new TAXNumbersMonitor.TAXNumberLoader().uploadVisitTaxData(context, true);
        }
    }

    public void cancel(long visitId, boolean isDraft) {
        // Cancels background work queued under this card's tag, e.g. "VERIFY_EMAIL_WORK_TAG" + 42
        // for card 42.
        WorkManager workManager = WorkManager.getInstance(CoreApplication.getContext());
        String tag =
                "VERIFY_EMAIL_WORK_TAG" +
                        visitId;
        workManager.cancelAllWorkByTag(tag);

        ContentValues values = new ContentValues();
        values.put(TAG_VALUE_OL_CARD_ID, visitId);
        List<String> lstSqlCommands = new ArrayList<>();
        // Deletes email-service rows for questionnaire responses of the edited card that exist in
        // tmpQuestionnaireResponse but have no matching row in tblQuestionnaireResponse.
        lstSqlCommands.add("DELETE FROM tblResponsesEmailService WHERE Response_Id IN ( SELECT 'fake' UNION ALL SELECT tqr.Response_Id FROM tmpQuestionnaireResponse tqr INNER JOIN tblOutletCardH och ON och.OLCard_Id = tqr.Visit_Id AND och.Edit = 1 LEFT JOIN tblQuestionnaireResponse qr ON qr.Response_Id = tqr.Response_Id WHERE qr.Response_Id ISNULL )");
        // Clears IsCurrent on current email rows whose address no longer equals the stored
        // response value from its third character on.
        lstSqlCommands.add("REPLACE INTO tblResponsesEmailService ( Id, Response_ID, Item_ID, StepNumber, ResponseStatus, Date, ErrorMessage, Email, IsCurrent ) SELECT rms.Id, rms.Response_ID, rms.Item_ID, rms.StepNumber, rms.ResponseStatus, rms.Date, rms.ErrorMessage, rms.Email, 0 FROM tblResponsesEmailService rms INNER JOIN tblQuestionnaireResponse qr ON qr.Response_Id = rms.Response_Id INNER JOIN tblOutletCardH och ON och.OLCard_Id = qr.Visit_Id AND och.Edit = 1 INNER JOIN tblResponsesSingleD rsd ON rsd.Response_Id = rms.Response_Id AND rsd.Item_Id = rms.Item_Id AND rsd.StepNumber = rms.StepNumber AND rms.IsCurrent = 1 AND substr(rsd.ResponseValue, 3) <> rms.Email");
        // Then sets IsCurrent=1 on rows whose address matches the response, for each response item
        // and step that has no current row left.
        lstSqlCommands.add("REPLACE INTO tblResponsesEmailService ( Id, Response_ID, Item_ID, StepNumber, ResponseStatus, Date, ErrorMessage, Email, IsCurrent ) SELECT rms.Id, rms.Response_ID, rms.Item_ID, rms.StepNumber, rms.ResponseStatus, rms.Date, rms.ErrorMessage, rms.Email, 1 FROM tblResponsesEmailService rms INNER JOIN tblQuestionnaireResponse qr ON qr.Response_Id = rms.Response_Id INNER JOIN tblOutletCardH och ON och.OLCard_Id = qr.Visit_Id AND och.Edit = 1 INNER JOIN tblResponsesSingleD rsd ON rsd.Response_Id = rms.Response_Id AND rsd.Item_Id = rms.Item_Id AND rsd.StepNumber = rms.StepNumber AND substr(rsd.ResponseValue, 3) = rms.Email GROUP BY rms.Response_ID, rms.Item_ID, rms.StepNumber HAVING sum(IsCurrent) = 0");
        for (BizNavigator.ActivityModel item : mActivityList) {
            Log.d(TAG, item.getModel().frgType.getSimpleName());
            Controller controller = item.getControllerInstance();
            lstSqlCommands.addAll(controller.getSQLtoCancel(values));
        }

        // A draft being cancelled drops the outlet's paused cards as well, except in quick-order
        // mode. A cancelled non-draft keeps them.
        if (isDraft) {
            // A sign that the visit completed. Paused visit cannot be cancelled
            if (!QuickOrderHelper.currentVisitIsQuickOrder()) {
                lstSqlCommands.add("DELETE FROM tblOutletCardH WHERE Paused=1 AND Edit=0 AND Ol_Id=(SELECT Ol_Id FROM tblOutletCardH WHERE Edit=1)");
            }
        }

        CommonController commonController = new CommonController();
        VisitController visitController = new VisitController();
        LocalPosController localPosController = new LocalPosController();
        lstSqlCommands.addAll(commonController.getSQLtoCancel(values));
        lstSqlCommands.addAll(visitController.getSQLtoCancel(values));
        lstSqlCommands.addAll(localPosController.getSQLtoCancel(values));
        lstSqlCommands.add(DbPsCalculation.getSqlToCancel());

        // Statements run in order inside one transaction, and each one is logged after it runs.
        final List<String> lst = removeDublicates(lstSqlCommands);

        MainDbProvider.runInTransaction(() -> {
            for (String sql : lst) {
                MainDbProvider.execSQL(sql);
                Log.d(TAG, sql);
            }
        });

        DbOutletCoordinates.cancelEditData();
        Preferences.getObj().S_VISITED_ACTIVITY.set("");

        Preferences.getObj().B_REFRESH_ALL_INVENTORIZATION.set(false);

        // Only cancel resets the questionnaire visualization modes; save leaves them as they are.
        Preferences.getObj().S_QUESTIONNAIRE_VISUALIZATION_MODES.set("");
    }

    /**
     * Keeps the first copy of each string in input order, using the TreeSet only to test for
     * membership; e.g. [A, B, A, C] gives [A, B, C]. Only exact string matches count, so one space
     * more or less makes two statements distinct.
     */
    private static List<String> removeDublicates(List<String> list) {
        List<String> res = new ArrayList<>();
        Set<String> set = new TreeSet<>();
        for (String item : list) {
            if (!set.contains(item)) {
                set.add(item);
                res.add(item);
            }
        }
        return res;
    }

    /**
     * Returns the worst result over all checked rules and stores each rule's 0/1 outcome in its
     * checkStatus. For example, an unmet recommended rule gives 2, a later unmet obligatory rule
     * raises it to 1, and a further unmet recommended rule leaves it at 1.
     */
    public Integer doCheckRule(boolean isRecommendedIgnored, boolean inOrdersOnly) {
        Integer result = OK;
        for (BizNavigator.ActivityModel item : mActivityList) {
            if (inOrdersOnly && !(item.getActivityId().equals("act_Ordering") || item.getActivityId().equals("act_OrderingDistribution"))) {
                continue;
            }

            if (!item.isActivityAvailable()) {
                continue;
            }

            // The list comes from getOrPopulateRuleList with the outlet and new-visit flag, so
            // rules are ready even if onRestoreState never ran.
            List<DbActivityCheckRule.CheckRuleModel> lst = item.getOrPopulateRuleList(mOutletId, mIsNewVisit);
            for (DbActivityCheckRule.CheckRuleModel rule : lst) {
                if (DEBUG) {
                    Log.i(TAG, "[validateSQL] check expression ok: " + rule.ruleId);
                }
                Cursor cc = null;
                try {
                    // Every semicolon is removed from the expression so that it stays one
                    // statement inside EXISTS (...), including any inside string literals.
                    String sql = String.format(CHECK_RULE_EXPRESSION, rule.checkExpression.replace(";", ""));
                    cc = MainDbProvider.query(sql);
                    if (cc.moveToFirst()) {
                        rule.checkStatus = cc.getInt(0);
                        // After OBLIGATORY_NOT_COMP, rules still run and record their status, but
                        // the result no longer changes.
                        if ((result.equals(OK) || result.equals(RECOMMENDED_NOT_COMP)) && rule.checkStatus != 0) {
                            // 1 - obligatory rule, 2 - recommended rule
                            if (rule.isObligatory == 1) {
                                result = OBLIGATORY_NOT_COMP;
                            } else if (rule.isObligatory == 2) {
                                if (!rule.isIgnored) {
                                    if (!isRecommendedIgnored) {
                                        result = RECOMMENDED_NOT_COMP;
                                    } else {
                                        // A recommended rule is skipped when this activity ignores
                                        // it or when its ID is in the stored ignore list. continue
                                        // skips the log line below, but finally still closes the
                                        // cursor.
                                        if (item.isRuleIgnored(rule.ruleId) || Preferences.getObj().L_IGNORED_RULES.get().contains(rule.ruleId)) {
                                            continue;
                                        }
                                        result = RECOMMENDED_NOT_COMP;
                                    }
                                }
                            }
                        }
                    }
                    Log.i(TAG, "check result. id:" + rule.ruleId + "; " + rule.checkStatus);
                } catch (SQLException e1) {
                    Log.e(TAG, "[validateSQL] error check expression. id:" + rule.ruleId + " '" + rule.checkExpression + "'");
                } finally {
                    if (cc != null) {
                        try {
                            cc.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Controller with no data and no check rules: hasData is always false and getCheckRule returns
     * null.
     */
    public static final class FakeBizController extends AbsController {
        @Override
        public boolean hasData(ContentValues values) {
            return false;
        }

        @Override
        public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues values) {
            return null;
        }
    }
}
