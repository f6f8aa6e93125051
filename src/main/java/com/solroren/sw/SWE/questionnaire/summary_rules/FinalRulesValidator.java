/*
 * Checks the final rules of one questionnaire document and returns the items whose rules fail.
 * validate loads the document's rules and turns square brackets into braces. It then collects the
 * braced item GUIDs named in each validation expression and has DbFinalRules fill in their
 * responses. Each validation expression, with those responses substituted as SQL literals, yields
 * a boolean per rule parameter; these booleans are substituted as 1 or 0 into each rule's params
 * expression to decide the rule. The steps share state through mItemsValues and
 * mParamsValidationRes, so they must run in the order validate uses. Failed rules are grouped per
 * item into InvalideRule objects, which build HTML-coloured descriptions.
 */
package com.solroren.sw.SWE.questionnaire.summary_rules;

import android.text.TextUtils;
import android.util.Log;

import com.solroren.sw.general.questionnaire.summary_rules.db.DbFinalRules;
import com.solroren.sw.general.questionnaire.summary_rules.db.DbFinalRules.QFinalRuleModel;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FinalRulesValidator {

    /**
     * Split pattern that matches either text running up to an opening brace or a closing brace
     * with the text after it, so splitting keeps only what lies inside braces. For example, "{a} >
     * 5 AND {b}" splits into "", "a", "", "b".
     */
    private static final String FIND_GUID_REGEX = "([^\\}]{0,}\\{|(\\}[^\\{]{0,}))";
    /**
     * Accepts an optionally signed decimal with optional exponent and surrounding spaces, such as
     * "12", "-3.5" or ".5e2"; "12abc" does not match.
     */
    private static final Pattern NUMERIC_VALUE = Pattern.compile("\\s*[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?\\s*");
    /**
     * The day-first input formats below are parsed and then rewritten in formatToDateTime's
     * year-first layout.
     */
    private static SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    private static SimpleDateFormat formatDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
    private static SimpleDateFormat formatToDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Keys are GUIDs including their braces, exactly as they appear in the expressions, so they
     * can be replaced textually.
     */
    private Map<String, DbFinalRules.QItemValue> mItemsValues;
    private List<DbFinalRules.QFinalRuleModel> mRules;
    /**
     * Parameter id mapped to the result of its validation expression; validate replaces this map
     * with a fresh one.
     */
    private Map<String, Boolean> mParamsValidationRes = new HashMap<>();
    /**
     * Insertion-ordered, so the returned list follows the order in which items first failed.
     */
    private Map<String, InvalideRule> mInvalideRules = new LinkedHashMap<>();
    private final String mDocumentId;

    public FinalRulesValidator(String mDocumentId) {
        this.mDocumentId = mDocumentId;
    }

    public List<InvalideRule> validate() {
        // Rule rows for this document come from DbFinalRules.getInvalidItems.
        mRules = new DbCollection<QFinalRuleModel>(QFinalRuleModel.class, DbFinalRules.getInvalidItems(mDocumentId)).asList();

        //replace [] on {} in expr so Guid regex can work with it correctly
        mRules = replaceBraces(mRules);

        for (QFinalRuleModel r : mRules){
            Log.i("----Rules Before---", r.itemName + "");
        }
        //Get items and store their GUIDs from expressions
        mItemsValues = createItemsRespMap(mRules);
        for (DbFinalRules.QItemValue qi : mItemsValues.values()){
            Log.i("----Items Before---", qi.responseValue + "");
        }
        //Fill items with their response
        DbFinalRules.getItemsRespValues(mItemsValues);
        for (DbFinalRules.QItemValue qi : mItemsValues.values()){
            Log.i("----Items After---", qi.responseValue + "");
        }
        //Validate parameters from expressions and save their results
        mParamsValidationRes = validateRuleParams(mRules);
        for (Map.Entry<String, Boolean> e : mParamsValidationRes.entrySet()){
            Log.i("----After Validation---", e.getKey() + " " + e.getValue());
        }
        //Evaluate params expression with their results of validation
        validateRules(mRules);

        // Rules that pass leave the item's group untouched. Each failing rule is added to the
        // single InvalideRule for its itemId, so two failing rules on one item give one entry
        // holding two parameter descriptions.
        for (QFinalRuleModel rule : mRules) {
            //Getting value of parameter validation
            rule.isValidParam = mParamsValidationRes.get(rule.paramId);
            InvalideRule invalideRule = mInvalideRules.get(rule.itemId);
            if (!rule.isValidRule) {
                if (invalideRule == null) {
                    invalideRule = new InvalideRule(rule.itemName, rule.itemId, rule.sectionName);
                }
                invalideRule.addDescription(rule);
                // Putting an existing key again does not change its position in the LinkedHashMap.
                mInvalideRules.put(rule.itemId, invalideRule);
            }
            Log.i("----Rule result---", rule.ruleId + " RESP: " + rule.responseValue + " NAME: " + rule.itemName + " DV: "
                    + rule.paramDisplayValue + " IS VALID: " + rule.isValidRule + " " + rule.isValidParam);
        }
        for (FinalRulesValidator.InvalideRule ir : mInvalideRules.values()){
            Log.i("----Invalide rules---", ir.getDescription() + "");
        }
        // A new list is returned, so callers can change it without touching mInvalideRules.
        return new ArrayList<>(mInvalideRules.values());
    }

    private void validateRules(List<QFinalRuleModel> rules) {
        for (QFinalRuleModel r : rules) {
            // A rule with a params expression is decided by that combined expression; without one,
            // its own parameter result is used.
            if (!TextUtils.isEmpty(r.paramsExpression)) {
                r.isValidRule = evaluateParamsExpression(r.paramsExpression);
            } else {
                r.isValidRule = mParamsValidationRes.get(r.paramId);
            }
        }
    }

    /**
     * If several rules share a paramId, the result of the last one wins.
     */
    private Map<String, Boolean> validateRuleParams(List<QFinalRuleModel> rules) {
        Map<String, Boolean> ruleParamValidationRes = new HashMap<>();
        for (QFinalRuleModel r : rules) {
            boolean evalRes;
            try {
                evalRes = evaluateValidationExpression(r.validationExpression);
                // isNot is set only if the evaluation did not throw.
                r.isNot = isNot(r.paramsExpression, r.paramId);
            } catch (Exception e) {
                // Any failure, including a malformed expression or a response that cannot be read,
                // counts as a failed parameter instead of stopping the whole validation.
                evalRes = false;
                Log.e("ValidateRuleParams", "Invalide rule expression SET VALIDATION RESULT TO FALSE");
                e.printStackTrace();
            }
            ruleParamValidationRes.put(r.paramId, evalRes);
        }
        return ruleParamValidationRes;
    }

    /**
     * Метод определения была ли у параметра правила условие НЕ
     *
     * @param paramsExpression выражение, относящее к параметру правила
     * @param paramId          идентификатор параметра правила
     * @return условие НЕ было или нет
     */
    private boolean isNot(String paramsExpression, String paramId) {
        // The braces in the id are escaped because they are regex metacharacters. For example,
        // "{p1}" matches "{p1}=0 OR {p2}" and gives true.
        Pattern p = Pattern.compile("(" + paramId.replace("{", "\\{").replace("}", "\\}")
                + "\\s*=\\s*0)");
        Matcher m = p.matcher(paramsExpression);
        return m.find();
    }

    /**
     * Метод замены [] на {} в строке выражений
     *
     * @param rules список правил
     * @return список правил с замененными [] на {}
     */
    private List<QFinalRuleModel> replaceBraces(List<QFinalRuleModel> rules) {
        // The returned list holds the same rule objects, which are changed in place.
        List<QFinalRuleModel> newBraces = new ArrayList<>(rules);

        for (QFinalRuleModel r : rules) {
            // The params expression is rewritten only when the validation expression is non-empty.
            if (!TextUtils.isEmpty(r.validationExpression)) {
                r.validationExpression = r.validationExpression.replace("[", "{").replace("]", "}");
                r.paramsExpression = r.paramsExpression.replace("[", "{").replace("]", "}");
            }
        }
        return newBraces;
    }

    /**
     * Метод вычисления выражения с параметрами
     *
     * @param expr         выражение с параметрами
     * @return результат выражения (false - не валидно, true - валидно)
     */
    private boolean evaluateParamsExpression(final String expr) {
        String newExpr = expr;

        // Every known parameter id is replaced by its result. For example, "{p1} AND NOT {p2}"
        // with p1 valid and p2 invalid becomes "1 AND NOT 0".
        for (String itParamId : mParamsValidationRes.keySet()) {
            newExpr = newExpr.replace(itParamId, mParamsValidationRes.get(itParamId) ? "1" : "0");
        }

        return DbFinalRules.evaluateExpression(newExpr);
    }

    /**
     * Метод вычисления выражения с условиями
     *
     * @param expr выражение с условиями
     * @return результат выражения
     * @throws Exception
     */
    private boolean evaluateValidationExpression(final String expr) throws Exception {
        String newExpr = expr;

        // Only items that occur in this expression are substituted.
        for (String itemId : mItemsValues.keySet()) {
            if (!expr.contains(itemId)) {
                continue;
            }
            String itemValue = "";
            // Drops the first two characters of the stored response. A response that is shorter
            // than two characters, or null, throws here, and validateRuleParams records false.
            String response = mItemsValues.get(itemId).responseValue.substring(2);
            if (TextUtils.isEmpty(response)) {
                itemValue = "NULL";
            } else {
                // Code 0 becomes a quoted string with its quotes doubled (O'Neil becomes
                // 'O''Neil'). Codes 1 and 2 go through toSqlNumeric, and code 3 maps false and
                // true to 0 and 1 first. Code 4 is wrapped in date() after getTime, and codes 5
                // and 6 in time() and datetime(). Any other code substitutes an empty string.
                switch (mItemsValues.get(itemId).valueType) {
                    case 0:
                        // quotes inside the text are doubled to keep the SQL literal intact
                        itemValue = "'" + response.replace("'", "''") + "'";
                        break;
                    case 1:
                        itemValue = toSqlNumeric(response);
                        break;
                    case 2:
                        itemValue = toSqlNumeric(response);
                        break;
                    case 3:
                        itemValue = toSqlNumeric(response.replace("false", "0").replace("true", "1"));
                        break;
                    case 4:
                        itemValue = "date('" + getTime(response).replace("'", "''") + "')";
                        break;
                    case 5:
                        itemValue = "time(" + toSqlNumeric(response) + ")";
                        break;
                    case 6:
                        itemValue = "datetime(" + toSqlNumeric(response) + ")";
                        break;
                    default:
                        break;
                }
            }
            // String.replace swaps every occurrence of the GUID, not just the first.
            newExpr = newExpr.replace(itemId, itemValue);
        }

        return DbFinalRules.evaluateExpression(newExpr);
    }

    /**
     * Метод для парсинга валидационного выражения правила для извлечения из буквального представления
     * элемента его GUID
     *
     * @param rules список правил
     * @return мапу GUID элемента и его значения
     */
    private Map<String, DbFinalRules.QItemValue> createItemsRespMap(List<QFinalRuleModel> rules) {

        // A GUID used by several rules ends up as a single entry holding a fresh, empty
        // QItemValue.
        Map<String, DbFinalRules.QItemValue> itemsValues = new HashMap<>();

        for (QFinalRuleModel m : rules) {
            if (!TextUtils.isEmpty(m.validationExpression)) {
                m.validationExpression = m.validationExpression.replace("[", "{").replace("]", "}");
                itemsValues.putAll(parseValidationExpr(new String[]{m.validationExpression}));
            }
        }
        return itemsValues;
    }

    private Map<String, DbFinalRules.QItemValue> parseValidationExpr(String[] expressions) {
        Map<String, DbFinalRules.QItemValue> map = new HashMap<>();
        for (int i = 0; i < expressions.length; i++) {
            String[] items = expressions[i].split(FIND_GUID_REGEX);
            for (int j = 0; j < items.length; j++) {
                if (!TextUtils.isEmpty(items[j])) {
                    DbFinalRules.QItemValue itemValue = new DbFinalRules.QItemValue();
                    // The braces removed by the split are put back so the key matches the text in
                    // the expressions.
                    itemValue.itemId = "{" + items[j] + "}";
                    map.put("{" + items[j] + "}", itemValue);
                }
            }
        }
        return map;
    }

    private static String toSqlNumeric(String value) {
        // Numeric text is inserted as it is; anything else becomes a quoted SQL string with its
        // single quotes doubled.
        if (NUMERIC_VALUE.matcher(value).matches()) {
            return value;
        }
        return "'" + value.replace("'", "''") + "'";
    }

    private static String getTime(String time) {
        // The date-and-time format is tried first because parsing a date-time string with the
        // date-only format can succeed without reading the whole text, which would drop the time.
        // If both parses fail, the input is returned unchanged.
        try {
            time = formatToDateTime.format(formatDateTime.parse(time));
        } catch (Exception e) {
            try {
                time = formatToDateTime.format(formatDate.parse(time));
            } catch (Exception ex) {

            }
        }
        return time;
    }

    /**
     * Invalid item with the descriptions of its failed rule parameters
     */
    public static class InvalideRule {
        private final List<String> descriptions = new ArrayList<>();
        /**
         * One Model per parameter id, built on that parameter's first failing rule.
         */
        private final Map<String, Model> map = new HashMap<>();
        /**
         * Becomes true once any added rule parameter or string description is hard, and never
         * resets.
         */
        private boolean isHard;
        public final String sectionName;
        public final String itemName;
        public final String itemId;

        public InvalideRule(String itemName, String itemId, String sectionName) {
            this.sectionName = sectionName;
            this.itemName = itemName;
            this.itemId = itemId;
        }

        public void addDescription(DbFinalRules.QFinalRuleModel rule) {
            Model model = map.get(rule.paramId);
            // A repeated paramId reuses its Model.
            if (model == null) {
                model = new Model(rule);
            }
            isHard = isHard || model.hardSoft;
            //Build param description string
            if (model.paramsExpr.contains(rule.paramId)) {
                // With isNot the parameter appears as "= 0" in the params expression, so a valid
                // parameter is the failing case; otherwise an invalid parameter is.
                if (rule.isNot ? rule.isValidParam : !rule.isValidParam) {
                    model.description = "<font color=\"" + model.color + "\"><![CDATA["
                            + rule.paramDisplayValue + "]]></font>";
                }
                // Removing the id ensures each parameter is described at most once; later calls
                // for the same id skip this block.
                model.paramsExpr = model.paramsExpr.replace(rule.paramId, "");
            }
            map.put(rule.paramId, model);
        }

        /**
         * String descriptions are stored as separate lines, red when hard and orange otherwise.
         */
        public void addDescription(final String descr, boolean hardSoft) {
            isHard = isHard || hardSoft;
            String s = hardSoft ? "#FF0000" : "#FF9900";
            descriptions.add("<br/><font color=\"" + s + "\">"
                    + descr + "</font>");
        }

        /**
         * Joins the non-null model descriptions with "<br/>" and no leading break, in HashMap
         * iteration order; it returns an empty string when none are set.
         */
        public String getDescription() {
            StringBuilder builder = new StringBuilder();
            boolean firstTime = true;
            for (Model model : map.values()) {
                if (firstTime && model.description != null) {
                    firstTime = false;
                } else {
                    if (model.description != null) {
                        builder.append("<br/>");
                    }
                }

                if (model.description != null) {
                    builder.append(model.description);
                }
            }
            return builder.toString();
        }

        public boolean isHard() {
            return isHard;
        }

        private class Model {
            private final static String FONT_WHITE = "<font color=\"#FAFAFA\">";
            private final static String FONT_END = "</font>";
            String description;
            boolean hardSoft;
            String color;
            String ruleName;
            String paramsExpr;

            Model(DbFinalRules.QFinalRuleModel rule) {
                // A false ruleType counts as hard and is shown in red; a true ruleType is soft and
                // shown in orange.
                hardSoft = !rule.ruleType;
                color = hardSoft ? "#FF0000" : "#FF9900";
                ruleName = FONT_WHITE + "<i>" + rule.ruleName + "</i>" + FONT_END;
                // Working copy of the params expression, from which addDescription removes each
                // parameter id it has handled.
                paramsExpr = rule.paramsExpression;
            }
        }
    }
}
