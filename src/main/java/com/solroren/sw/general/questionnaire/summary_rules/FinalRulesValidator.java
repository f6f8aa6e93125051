/*
 * Checks the final rules of one document and reports, for each questionnaire item, which rules
 * failed. validate drives a fixed pipeline over shared fields. Rules are loaded for mDocumentId
 * and square brackets in their expressions become braces. Every braced id in the validation
 * expressions becomes a key of mItemsValues, and DbFinalRules fills in the responses. Each
 * validation expression is evaluated with the responses substituted as literals, and the result is
 * stored per paramId in mParamsValidationRes. Each rule's params expression is then evaluated from
 * those 1/0 results. Failed rules are grouped by itemId into InvalidRule objects, returned in
 * insertion order.
 */
package com.solroren.sw.general.questionnaire.summary_rules;

import android.text.TextUtils;

import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.general.questionnaire.summary_rules.db.DbFinalRules;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class FinalRulesValidator
{
    private static final Logger LOG = Logger.getLogger(FinalRulesValidator.class);
    /**
     * Keyed by braced item id such as {abc}. createItemsRespMap fills in the ids and
     * DbFinalRules.getItemsRespValues fills in the responses.
     */
    private Map<String, DbFinalRules.QItemValue> mItemsValues;
    private final String mDocumentId;
    /**
     * Holds the result of each rule's own validation expression, keyed by paramId. A later rule
     * with the same paramId overwrites an earlier one.
     */
    private Map<String, Boolean> mParamsValidationRes = new HashMap<>();
    /**
     * A LinkedHashMap, so the returned list keeps the order in which each item first failed.
     */
    private Map<String, InvalidRule> mInvalidRules = new LinkedHashMap<>();

    /**
     * Split pattern that consumes everything up to an opening brace, or from a closing brace to
     * the next opening brace, leaving only the text inside braces; see parseValidationExpr.
     */
    private static final String FIND_GUID_REGEX = "([^\\}]{0,}\\{|(\\}[^\\{]{0,}))";
    private static SimpleDateFormat formatDate = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    private static SimpleDateFormat formatDateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);
    private static SimpleDateFormat formatToDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public FinalRulesValidator(String documentId)
    {
        mDocumentId = documentId;
    }

    public List<InvalidRule> validate()
    {
        List<DbFinalRules.QFinalRuleModel> rules = new DbCollection<DbFinalRules.QFinalRuleModel>(DbFinalRules.QFinalRuleModel.class,
                DbFinalRules.getInvalidItems(mDocumentId)).asList();

        rules = replaceBraces(rules);

        LOG.info("----Rules Before. Start---");
        for (DbFinalRules.QFinalRuleModel model : rules)
            LOG.info(String.valueOf(model.itemName));
        LOG.info("----Rules Before. End---");


        mItemsValues = createItemsRespMap(rules);

        LOG.info("----Items Before. Start---");
        for (DbFinalRules.QItemValue itemRef : mItemsValues.values())
            LOG.info(String.valueOf(itemRef.responseValue));

        LOG.info("----Items Before. End---");


        // evaluateValidationExpression reads responseValue from the map entries its expression
        // names, so this must run before validateRuleParams.
        DbFinalRules.getItemsRespValues(mItemsValues);


        LOG.info("----Items After. Start---");
        for (DbFinalRules.QItemValue itemRef : mItemsValues.values())
            LOG.info(String.valueOf(itemRef.responseValue));
        LOG.info("----Items After. End---");


        mParamsValidationRes = validateRuleParams(rules);

        LOG.info("----After Validation. Start---");
        for (Map.Entry<String, Boolean> entry : mParamsValidationRes.entrySet())
            LOG.info(entry.getKey() + " " + String.valueOf(entry.getValue()));
        LOG.info("----After Validation. End---");

        validateRules(rules);

        LOG.info("----Rule result. Start---");
        for (DbFinalRules.QFinalRuleModel rule : rules)
        {
            // Copies the param's own result onto the rule so that InvalidRule.addDescription can
            // decide which param text to show.
            rule.isValidParam = mParamsValidationRes.get(rule.paramId);

            InvalidRule invalideRule = mInvalidRules.get(rule.itemId);

            // Only failing rules are recorded, and one InvalidRule per itemId collects every
            // failing rule of that item.
            if (!rule.isValidRule)
            {
                if (invalideRule == null)
                {
                    invalideRule = new InvalidRule(rule.itemName, rule.itemId, rule.sectionName);
                }
                invalideRule.addDescription(rule);
                mInvalidRules.put(rule.itemId, invalideRule);
            }

            LOG.info(rule.ruleId + " RESP: " + rule.responseValue + " NAME: " + rule.itemName + " DV: " + rule.paramDisplayValue +
                    " IS VALID: " + rule.isValidRule + " " + rule.isValidParam);
        }
        LOG.info("----Rule result. End---");


        LOG.info("----Invalide rules. Start---");
        for (InvalidRule ir : mInvalidRules.values())
        {
            LOG.info(ir.getDescription());
        }
        LOG.info("----Invalide rules. End---");

        // Returned as a new list, so later changes to mInvalidRules do not show through it.
        return new ArrayList<>(mInvalidRules.values());
    }

    private void validateRules(List<DbFinalRules.QFinalRuleModel> rules)
    {
        for (DbFinalRules.QFinalRuleModel rule : rules)
        {
            // A non-empty params expression combines several param results. Without one, the rule
            // simply takes its own param's result.
            if (!TextUtils.isEmpty(rule.paramsExpression))
                rule.isValidRule = evaluateParamsExpression(rule.paramsExpression);
            else
                rule.isValidRule = mParamsValidationRes.get(rule.paramId);
        }
    }

    private Map<String, Boolean> validateRuleParams(List<DbFinalRules.QFinalRuleModel> rules)
    {
        Map<String, Boolean> ruleParamValidationRes = new HashMap<>();
        for (DbFinalRules.QFinalRuleModel ruleModel : rules)
        {
            boolean evalRes;
            try
            {
                // Any exception while substituting or evaluating counts the param as invalid, and
                // isNot then keeps the value it was loaded with.
                evalRes = evaluateValidationExpression(ruleModel.validationExpression);
                ruleModel.isNot = isNot(ruleModel.paramsExpression, ruleModel.paramId);
            }
            catch (Exception e)
            {
                evalRes = false;
                LOG.error("[ValidateRuleParams] Invalide rule expression SET VALIDATION RESULT TO FALSE");
                e.printStackTrace();
            }

            ruleParamValidationRes.put(ruleModel.paramId, evalRes);
        }
        return ruleParamValidationRes;
    }

    private boolean isNot(String paramsExpression, String paramId)
    {
        // Looks for the param compared to zero, such as {p1} = 0 or {p1}=0, in the params
        // expression, which marks a rule that expects this param to be false.
        Pattern pattern = Pattern.compile("(" + paramId.replace("{", "\\{").replace("}", "\\}") + "\\s*=\\s*0)");
        Matcher matcher = pattern.matcher(paramsExpression);
        return matcher.find();
    }

    private List<DbFinalRules.QFinalRuleModel> replaceBraces(List<DbFinalRules.QFinalRuleModel> rules)
    {
        // The returned list is a shallow copy; the expression fields are rewritten on the shared
        // model objects themselves.
        List<DbFinalRules.QFinalRuleModel> newBraces = new ArrayList<>(rules);
        for (DbFinalRules.QFinalRuleModel ruleModel : rules)
        {
            // paramsExpression is converted only when validationExpression is non-empty.
            if (!TextUtils.isEmpty(ruleModel.validationExpression))
            {
                ruleModel.validationExpression = ruleModel.validationExpression.replace("[", "{").replace("]", "}");
                ruleModel.paramsExpression = ruleModel.paramsExpression.replace("[", "{").replace("]", "}");
            }
        }
        return newBraces;
    }

    private boolean evaluateParamsExpression(String expr)
    {
        // Each known paramId is replaced by 1 or 0. For example, with {p1} false and {p2} true,
        // {p1} = 0 AND {p2} becomes 0 = 0 AND 1.
        for (String paramId : mParamsValidationRes.keySet())
            expr = expr.replace(paramId, mParamsValidationRes.get(paramId) ? "1" : "0");

        return DbFinalRules.evaluateExpression(expr);
    }

    private boolean evaluateValidationExpression(String expr) throws Exception
    {
        for (String itemId : mItemsValues.keySet())
        {
            // Only ids that occur in this expression are substituted, though the loop visits every
            // id collected from all rules.
            if (!expr.contains(itemId))
                continue;
            String itemValue = "";
            // The first two characters of the stored response are dropped. A shorter response
            // throws here, which validateRuleParams turns into false.
            String response = mItemsValues.get(itemId).responseValue.substring(2);

            // An empty answer becomes the literal NULL, whatever the value type.
            if (TextUtils.isEmpty(response))
                itemValue = "NULL";
            else
            {
                // Each value type becomes a quoted SQL-style literal with single quotes doubled.
                // Text stays a string, and types 1 to 3 are cast to NUMERIC; type 3 first maps
                // false and true to 0 and 1. Types 4 to 6 are wrapped in date, time or datetime.
                // Any other type leaves itemValue empty, so the id is simply removed from the
                // expression.
                switch (mItemsValues.get(itemId).valueType)
                {
                    case 0:
                        // string literal: quotes inside the answer are doubled
                        itemValue = "'" + response.replace("'", "''") + "'";
                        break;
                    case 1:
                        itemValue = numericLiteral(response);
                        break;
                    case 2:
                        itemValue = numericLiteral(response);
                        break;
                    case 3:
                        itemValue = numericLiteral(response.replace("false", "0").replace("true", "1"));
                        break;
                    case 4:
                        itemValue = "date('" + getTime(response).replace("'", "''") + "')";
                        break;
                    case 5:
                        itemValue = "time('" + response.replace("'", "''") + "')";
                        break;
                    case 6:
                        itemValue = "datetime('" + response.replace("'", "''") + "')";
                        break;
                }
            }
            expr = expr.replace(itemId, itemValue);
        }
        return DbFinalRules.evaluateExpression(expr);
    }

    private static String numericLiteral(String value)
    {
        return "CAST('" + value.replace("'", "''") + "' AS NUMERIC)";
    }

    private Map<String, DbFinalRules.QItemValue> createItemsRespMap(List<DbFinalRules.QFinalRuleModel> rules)
    {
        Map<String, DbFinalRules.QItemValue> itemsValues = new HashMap<>();
        for (DbFinalRules.QFinalRuleModel model : rules)
        {
            if (!TextUtils.isEmpty(model.validationExpression))
            {
                model.validationExpression = model.validationExpression.replace("[", "{").replace("]", "}");
                itemsValues.putAll(parseValidationExpr(new String[]{model.validationExpression}));
            }
        }
        return itemsValues;
    }

    private Map<String, DbFinalRules.QItemValue> parseValidationExpr(String[] expressions)
    {
        Map<String, DbFinalRules.QItemValue> map = new HashMap<>();
        for (int i = 0; i < expressions.length; i++)
        {
            // For example, {a} = 1 AND {b} > 2 splits into empty, a, empty, b. Empty pieces are
            // skipped, and the rest become the keys {a} and {b} with no response yet.
            String[] items = expressions[i].split(FIND_GUID_REGEX);
            for (int j = 0; j < items.length; j++)
            {
                if (!TextUtils.isEmpty(items[j]))
                {
                    DbFinalRules.QItemValue itemValue = new DbFinalRules.QItemValue();
                    itemValue.itemId = "{" + items[j] + "}";
                    map.put("{" + items[j] + "}", itemValue);
                }
            }
        }
        return map;
    }


    private static String getTime(String time)
    {
        try
        {
            // Tries date with time first, then date only, which gives midnight, and reformats to
            // yyyy-MM-dd HH:mm:ss. If both parses fail, the text is returned unchanged.
            time = formatToDateTime.format(formatDateTime.parse(time));
        } catch (Exception e)
        {
            try
            {
                time = formatToDateTime.format(formatDate.parse(time));
            }
            catch (Exception ignore)
            {

            }
        }
        return time;
    }


    /**
     * Failure report for one item. Each failing rule's param is kept as a Model keyed by paramId,
     * and getDescription joins their HTML texts.
     */
    public static class InvalidRule
    {
        private final List<String> descriptions = new ArrayList<>();
        private final Map<String, Model> map = new HashMap<>();

        public final String sectionName;
        public final String itemName;
        public final String itemId;
        private boolean isHard;

        private class Model
        {
            private static final String FONT_END = "</font>";
            private static final String FONT_WHITE = "<font color=\"#FAFAFA\">";

            String description;
            boolean hardSoft;
            String color;
            String ruleName;
            String paramsExpr;

            Model(DbFinalRules.QFinalRuleModel rule)
            {
                // A false ruleType marks a hard rule, drawn red; otherwise the rule is soft and
                // drawn orange.
                hardSoft = !rule.ruleType;
                color = hardSoft ? "#FF0000" : "#FF9900";
                ruleName = FONT_WHITE + "<i>" + rule.ruleName + "</i>" + FONT_END;
                paramsExpr = rule.paramsExpression;
            }

        }

        public InvalidRule(String itemName, String itemId, String sectionName)
        {
            this.sectionName = sectionName;
            this.itemName = itemName;
            this.itemId = itemId;
        }

        public void addDescription(DbFinalRules.QFinalRuleModel rule)
        {
            // Rules that share a paramId update one Model. That Model's paramsExpr shrinks as each
            // param id is removed from it, so each param id is judged at most once per Model.
            Model model = map.get(rule.paramId);
            if (model == null)
                model = new Model(rule);

            isHard = isHard || model.hardSoft;

            if (model.paramsExpr.contains(rule.paramId))
            {
                // With isNot the rule wants the param to be false, so the text is shown when the
                // param passed; otherwise it is shown when the param failed.
                if (rule.isNot ? rule.isValidParam : !rule.isValidParam)
                    model.description = "<font color=\"" + model.color + "\"><![CDATA[" + rule.paramDisplayValue + "]]></font>";

                model.paramsExpr = model.paramsExpr.replace(rule.paramId, "");
            }
            map.put(rule.paramId, model);
        }

        /**
         * Overload that records a colour-coded free text and raises isHard the same way as the
         * rule overload.
         */
        public void addDescription(String descr, boolean hardSoft)
        {
            isHard = isHard || hardSoft;
            String s = hardSoft ? "#FF0000" : "#FF9900";
            descriptions.add("<br/><font color=\"" + s + "\">" + descr + "</font>");
        }

        public String getDescription()
        {

            StringBuilder builder = new StringBuilder();

            boolean firstTime = true;

            // Joins the non-null descriptions with <br/> between them, in HashMap iteration order
            // rather than the order they were added. With none, the result is an empty string.
            for (Iterator<Model> it = map.values().iterator(); it.hasNext(); )
            {
                Model model = it.next();

                if (firstTime && model.description != null)
                    firstTime = false;
                else if (model.description != null)
                    builder.append("<br/>");

                if (model.description != null)
                    builder.append(model.description);
            }

            return builder.toString();
        }

        public boolean isHard()
        {
            return isHard;
        }
    }
}
