/*
 * Moves lists of check-rule models through Android Bundles and builds the rule list for a
 * merchandising page. getRuleListBundle flattens a list into a count entry plus one serializable
 * entry per index. getRuleListArray reads it back, optionally filtering by form id and moving a
 * caller-held selected index onto the filtered list. generateNewListBundle loads the rules for a
 * page code and keeps those whose form belongs to an enabled merchandising target. It then fills
 * in the entity and group placeholders and packs the result with getRuleListBundle.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.os.Bundle;

import com.solroren.sw.SWE.visit.navigation.merchendising.filters.db.DbMerchFilters;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityCheckRule {

    public static final String CHECK_RULE_COUNT = "ActivityCheckRule.CHECK_RULE_COUNT";
    public static final String CHECK_RULE_LIST = "ActivityCheckRule.CHECK_RULE_LIST";
    public static final String SELECTED_RULE = "ActivityCheckRule.SELECTED_RULE";

    /**
     * Each model is stored under its list index as a string key, so a list of three gives entries
     * "0", "1" and "2" plus the count 3. getRuleListArray must read with the same scheme.
     */
    public static Bundle getRuleListBundle(List<DbActivityCheckRule.CheckRuleModel> list) {
        Bundle args = new Bundle();
        int count = list.size();
        args.putInt(CHECK_RULE_COUNT, count);
        for (int i = 0; i < count; i++)
            args.putSerializable(String.valueOf(i), list.get(i));
        return args;
    }

    public static List<DbActivityCheckRule.CheckRuleModel> getRuleListArray(Bundle args, int formFilter, AtomicInteger selectedIndex) {
        int checkRuleCount = args.getInt(CHECK_RULE_COUNT);
        List<DbActivityCheckRule.CheckRuleModel> ruleList = new ArrayList<>(checkRuleCount);
        boolean isSelectedItemInArray = false;
        for (int i = 0; i < checkRuleCount; ++i) {
            DbActivityCheckRule.CheckRuleModel modelRule = (DbActivityCheckRule.CheckRuleModel) args.getSerializable(String.valueOf(i));
            // A formFilter of -1 keeps every entry, even a null one. Otherwise a rule is kept when
            // its form equals the requested one. It is also kept when its form is not a known
            // FilterForms id and the request is for the ordering or standards-list form.
            if (formFilter == -1 || (modelRule != null && ((!FilterForms.contains(modelRule.formFilter)
                    && (formFilter == FilterForms.Ordering.mFormId
                    || formFilter == FilterForms.Merchandising_StandartsList.mFormId))
                    || formFilter == modelRule.formFilter))) {
                ruleList.add(modelRule);
            }
            // selectedIndex holds a position in the unfiltered bundle on entry and a position in
            // ruleList on exit. It moves to the last kept rule at or before it: with rules 0..3,
            // only 0 and 2 kept and selection 1, it becomes 0. Later iterations cannot match again
            // because the new value is never above i.
            if (selectedIndex.get() == i) {
                // if index not deleted
                selectedIndex.set(ruleList.size() - 1);
                isSelectedItemInArray = true;
            }
        }

        // A selection that matches no stored position, such as 7 for four rules, becomes the last
        // index of ruleList, or -1 if nothing was kept. A selection of -1 on entry stays -1.
        if (!isSelectedItemInArray && selectedIndex.get() != -1) {
            // if index deleted select last
            selectedIndex.set(ruleList.size() - 1);
        }

        return ruleList;
    }

    public static Bundle generateNewListBundle(String pageCode, String formEntity, int groupId) {
        ArrayList<DbActivityCheckRule.CheckRuleModel> list = new ArrayList<>();
        List<DbActivityCheckRule.CheckRuleModel> listTemp = DbActivityCheckRule.getCheckRule(pageCode, "1=1");

        for (int i = 0; i < listTemp.size(); ++i) {
            DbActivityCheckRule.CheckRuleModel item = listTemp.get(i);
            // The enabled pages are looked up for each rule. A rule survives only if its form id
            // is one that getMerchForms produces for those pages.
            if (getMerchForms(DbMerchFilters.getEnabledPages(formEntity, groupId).getItems()).contains(item.formFilter)) {
                // The models returned by getCheckRule are changed in place. checkExpression is
                // used without a null check, while filterExpression may be null.
                item.checkExpression = item.checkExpression
                        .replace("[FP_Id]", formEntity)
                        .replace("[MS_Id]", String.valueOf(groupId));

                if (item.filterExpression != null) {
                    item.filterExpression = item.filterExpression
                            .replace("[FP_Id]", formEntity)
                            .replace("[MS_Id]", String.valueOf(groupId));
                }

                list.add(item);
            }
        }

        return getRuleListBundle(list);
    }

    /**
     * Maps each page's target type to its merchandising form id. General, Products and Pos give
     * three different forms, any other type adds nothing, and repeated types give repeated ids.
     */
    private static List<Integer> getMerchForms(List<ListItemValueModel> models) {
        List<Integer> list = new ArrayList<>();
        for (ListItemValueModel model : models) {
            switch (TargetType.fromId(model.filterIntId)) {
                case General:
                    list.add(FilterForms.Merchandising_General.mFormId);
                    break;
                case Products:
                    list.add(FilterForms.Merchandising_Production.mFormId);
                    break;
                case Pos:
                    list.add(FilterForms.Merchandising_Equipment.mFormId);
                    break;
            }
        }
        return list;
    }
}
