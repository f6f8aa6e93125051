/*
 * Evaluates a questionnaire's final rules against the current responses and groups the failures by
 * item. validate sets the order of work. Rules are loaded, and unprocessed expressions are
 * rewritten into SQL and saved. Brackets in params expressions become braces. Every rule parameter
 * is evaluated into a paramId-to-boolean map. Each rule's verdict then comes from that map, or
 * from its params expression with the map's values substituted. Failed rules are folded into
 * InvalidRule objects keyed by item id; these carry HTML descriptions and whether any hard rule
 * failed.
 */
package com.solroren.sw.module.questionnaire.summary_rules;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.questionnaire.QFinalRuleModel;
import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireDao;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.questionnaire.SectionsNavigator;
import com.solroren.sw.module.questionnaire.summary_rules.db.DbFinalRules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FinalRulesValidator {
    private static final String TAG = "FinalRulesValidator";
    private final String mDocumentId;

    //{func([itemId])}
    private static final Pattern FUNC_ITEM_PATTERN = Pattern.compile("((sum|count|min|max|avg)\\s*\\(\\s*)?\\[([0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12})]\\s*(\\))?",
            Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
    /**
     * SQL prefix for rewritten expressions. It builds a CTE r with one row per selected,
     * non-deleted response whose step is not -1. In r, v is the response value after its first two
     * characters, typed by the item's ValueType; for booleans it is a comparison of the whole
     * uppercased value. i is the item id. The trailing SELECT is completed by the rewritten
     * expression.
     */
    private final static String sITEM_RESPONSES_HEADER =
            "WITH r AS (" +
                    "SELECT " +
                    "CASE i.ValueType" +
                    " WHEN 1 THEN cast(substr(r.ResponseValue,3) as integer)" + //Numeric
                    " WHEN 2 THEN cast(substr(r.ResponseValue,3) as real)" + //Decimal
                    " WHEN 3 THEN upper(r.ResponseValue)='B_TRUE'" + //Boolean
                    " ELSE substr(r.ResponseValue,3)" + //String
                    " END v," +
                    "r.Item_Id i " +
                    "FROM tmpResponsesSingleD r, tblDocumentItems i " +
                    "WHERE r.StepNumber<>-1 AND r.Deleted=0 AND r.Selected=1 AND r.Item_Id=i.Item_Id" +
                    ")" +
                    "SELECT ";
    /**
     * validate fills this from validateRuleParams. validateRules and evaluateParamsExpression read
     * it, so it must be set before they run.
     */
    private Map<String, Boolean> mParamsValidationRes = new HashMap<>();
    /**
     * The LinkedHashMap keeps failed items in the order their first failing rule appears, which is
     * the order the rows are listed.
     */
    private Map<String, InvalidRule> mInvalidRules = new LinkedHashMap<>();

    public FinalRulesValidator(SectionsNavigator navigator) {
        mDocumentId = navigator.getQRModel().getQuestionnaireId();
    }

    public static class InvalidRule {
        public final String itemName;
        public final String itemId;
        public final String sectionName;
        private final Map<String, Model> map = new HashMap<>();
        private final List<String> descriptions = new ArrayList<>();
        private boolean isHard;

        public InvalidRule(String itemName, String itemId, String sectionName) {
            this.sectionName = sectionName;
            this.itemName = itemName;
            this.itemId = itemId;
        }

        /**
         * A repeated parameter id reuses its Model. Removing the id from paramsExpr afterwards
         * means a description is written at most once per parameter. Text is set only when the
         * parameter is in the state that breaks the rule: valid for an "= 0" condition, invalid
         * otherwise. A parameter absent from paramsExpr adds no text but still counts toward
         * isHard.
         */
        public void addDescription(QFinalRuleModel qFinalRuleModel) {
            Model model = map.get(qFinalRuleModel.paramId);
            if (model == null) {
                model = new Model(qFinalRuleModel);
            }

            isHard = isHard || model.hardSoft;

            if (model.paramsExpr.contains(qFinalRuleModel.paramId)) {
                //check "isNot" model value for detection what a state needed
                boolean isNeeded;
                if (qFinalRuleModel.isNot) {
                    isNeeded = qFinalRuleModel.isValidParam;
                } else {
                    isNeeded = !qFinalRuleModel.isValidParam;
                }
                if (isNeeded)
                    model.description = "<font color=\"" + model.color + "\"><![CDATA[" + qFinalRuleModel.paramDisplayValue + "]]></font>";
                model.paramsExpr = model.paramsExpr.replace(qFinalRuleModel.paramId, "");
            }
            map.put(qFinalRuleModel.paramId, model);
        }

        /**
         * Joins the non-null descriptions with <br/>, with no separator before the first. Order
         * follows the HashMap, so it is not fixed. Returns an empty string when no parameter
         * produced text.
         */
        public String getDescription() {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (Model model : map.values()) {
                if (isFirst && model.description != null) {
                    isFirst = false;
                } else if (model.description != null) {
                    sb.append("<br/>");
                }

                if (model.description != null)
                    sb.append(model.description);
            }
            return sb.toString();
        }

        public boolean isHard() {
            return isHard;
        }

        private class Model {
            String ruleName;
            String paramsExpr;
            String description;
            String color;
            boolean hardSoft;

            Model(QFinalRuleModel qFinalRuleModel) {
                // A false ruleType means a hard rule, shown in red; soft rules are shown in
                // orange.
                hardSoft = !qFinalRuleModel.ruleType;
                color = hardSoft ? "#FF0000" : "#FF9900";
                ruleName = "<font color=\"#FAFAFA\"><i>" + qFinalRuleModel.ruleName + "</i></font>";
                paramsExpr = qFinalRuleModel.paramsExpression;
            }

            private static final String FONT_WHITE = "<font color=\"#FAFAFA\">";
            private static final String FONT_END = "</font>";
        }
    }

    /**
     * The steps depend on this order: braces before evaluation, parameter results before rule
     * results, and rule results before grouping. Each failing rule goes into the InvalidRule for
     * its item, which is created on the first failure. The result is a new list of the map's
     * values.
     */
    public List<InvalidRule> validate() {
        List<QFinalRuleModel> rules = getQFinalRuleModels();
        List<QFinalRuleModel> fRules = replaceBraces(rules);
        Log.i(TAG, "----Rules Before. Start---");
        for (QFinalRuleModel rule : fRules) {
            Log.i(TAG, String.valueOf(rule.itemName));
        }
        Log.i(TAG, "----Rules Before. End---");
        mParamsValidationRes = validateRuleParams(fRules);
        Log.i(TAG, "----After Validation. Start---");
        for (String key : mParamsValidationRes.keySet()) {
            Log.i(TAG, key + " " + mParamsValidationRes.get(key));
        }
        Log.i(TAG, "----After Validation. End---");
        validateRules(fRules);
        Log.i(TAG, "----Rule result. Start---");
        for (QFinalRuleModel rule : fRules) {
            // The parameter result is copied onto the rule so addDescription can tell which state
            // caused the failure.
            rule.isValidParam = mParamsValidationRes.get(rule.paramId);
            InvalidRule invalidRule = mInvalidRules.get(rule.itemId);
            if (!rule.isValidRule) {
                if (invalidRule == null) {
                    invalidRule = new InvalidRule(rule.itemName, rule.itemId, rule.sectionName);
                }
                invalidRule.addDescription(rule);
                mInvalidRules.put(rule.itemId, invalidRule);
            }
            Log.i(TAG, rule.ruleId + " RESP: " + rule.responseValue + " NAME: " + rule.itemName
                    + " DV: " + rule.paramDisplayValue + " IS VALID: " + rule.isValidRule + " " + rule.isValidParam);
        }
        Log.i(TAG, "----Rule result. End---");
        Log.i(TAG, "----Invalide rules. Start---");
        for (InvalidRule invalidRule : mInvalidRules.values()) {
            Log.i(TAG, invalidRule.getDescription());
        }
        Log.i(TAG, "----Invalide rules. End---");
        return new ArrayList<>(mInvalidRules.values());
    }

    private List<QFinalRuleModel> getQFinalRuleModels() {
        String invalidItemsSql = DbFinalRules.getInvalidItemsSql(mDocumentId);
        List<QFinalRuleModel> rules = QuestionnaireDao.get().getQFinalRuleModels(invalidItemsSql);
        prepareUnprocessedRules(rules);
        return rules;
    }

    /**
     * Only rules not yet marked processed are rewritten. They are written back with one
     * updateProcessedRules call, and nothing is written when every rule is already processed.
     */
    private void prepareUnprocessedRules(List<QFinalRuleModel> rules) {
        List<QFinalRuleModel> unProcessedRules = new ArrayList<>();
        for (QFinalRuleModel rule : rules) {
            if (!rule.isProcessed) {
                prepareValidationExpression(rule);
                unProcessedRules.add(rule);
            }
        }

        if (!unProcessedRules.isEmpty())
            DbFinalRules.updateProcessedRules(unProcessedRules);
    }

    /**
     * Example: "sum([x]) > 5", where x is an item id, becomes the header followed by
     * "ifnull((SELECT SUM(v) FROM r WHERE i='{X}'),0) > 5". A bare [x], or a function without its
     * closing bracket, becomes a plain value lookup. ifnull turns an unanswered item into 0.
     */
    private void prepareValidationExpression(QFinalRuleModel rule) {
        Matcher m = FUNC_ITEM_PATTERN.matcher(rule.validationExpression);

        StringBuffer p = new StringBuffer(sITEM_RESPONSES_HEADER);
        String[] tokens = new String[4];
        // The four groups are the function prefix, the function name, the item id and the closing
        // bracket.
        while (m.find() && m.groupCount() == 4) {
            for (int i = 0; i < tokens.length; i++) {
                tokens[i] = m.group(i + 1);
            }
            String replacement;
            if (tokens[0] == null || tokens[3] == null) {
                replacement = "ifnull((SELECT v FROM r WHERE i='{" + tokens[2].toUpperCase() + "}'),0)";
            } else {
                replacement = "ifnull((SELECT " + tokens[1].toUpperCase() + "(v) FROM r WHERE i='{" + tokens[2].toUpperCase() + "}'),0)";
            }
            m.appendReplacement(p, replacement);
        }
        // tokens keeps the last match, so tokens[2] is set only if something matched. With no
        // match the expression stays unchanged and gets no header.
        if (tokens[2] != null) {
            m.appendTail(p);
            rule.validationExpression = p.toString();
        }
    }

    private void validateRules(List<QFinalRuleModel> fRules) {
        for (QFinalRuleModel rule : fRules) {
            if (!TextUtils.isEmpty(rule.paramsExpression)) {
                // комплексное правило
                rule.isValidRule = evaluateParamsExpression(rule.paramsExpression);
            } else {
                //простое правило
                rule.isValidRule = mParamsValidationRes.get(rule.paramId);
            }
        }
    }

    /**
     * Each validation expression is evaluated through DbFinalRules. An exception records false for
     * that parameter and skips the isNot check. A parameter id seen twice keeps its last result.
     */
    private Map<String, Boolean> validateRuleParams(List<QFinalRuleModel> rules) {
        Map<String, Boolean> validationResultMap = new HashMap<>();
        boolean isValid;
        for (QFinalRuleModel rule : rules) {
            try {
                isValid = DbFinalRules.evaluateExpression(rule.validationExpression, true);
                rule.isNot = isNot(rule.paramsExpression, rule.paramId);
            } catch (Exception e) {
                Log.e(TAG, "[ValidateRuleParams] Invalide rule expression " + "SET VALIDATION RESULT TO FALSE");
                isValid = false;
                e.printStackTrace();
            }
            validationResultMap.put(rule.paramId, isValid);
        }
        return validationResultMap;
    }

    private boolean isNot(String expression, String paramId) {
        // Only the braces in the id are escaped for the regex. The pattern finds "id = 0" with
        // optional spaces, which marks the parameter as negated in its expression.
        String str = "(" + paramId.replace("{", "\\{").replace("}", "\\}") + "\\s*=\\s*0)";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(expression);
        return matcher.find(); //for NOT-Rules
    }

    /**
     * The new list holds the same rule objects, so the brackets are swapped on the rules
     * themselves. Rules with an empty validation expression keep their brackets.
     */
    private List<QFinalRuleModel> replaceBraces(List<QFinalRuleModel> rules) {
        List<QFinalRuleModel> fRules = new ArrayList<>(rules);
        for (QFinalRuleModel frm : rules) {
            if (!TextUtils.isEmpty(frm.validationExpression)) {
                String newParamsExpr = frm.paramsExpression.replace("[", "{");
                newParamsExpr = newParamsExpr.replace("]", "}");
                frm.paramsExpression = newParamsExpr;
            }
        }
        return fRules;
    }


    /**
     * Every known parameter id is replaced by 1 or 0. For example, "{p} = 0" with p valid becomes
     * "1 = 0", which then evaluates false through DbFinalRules.
     */
    private boolean evaluateParamsExpression(String expression) {
        for (String key : mParamsValidationRes.keySet()) {
            boolean val = mParamsValidationRes.get(key);
            expression = expression.replace(key, val ? "1" : "0");
        }
        return DbFinalRules.evaluateExpression(expression, false);
    }
}
