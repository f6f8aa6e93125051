/*
 * Runs the final-rule validation once, at construction, and keeps its failures for the summary
 * dialog. The list feeds the row view and the hard-rule check. A map from item id to HTML
 * description serves getSummaryErrors. Each new wrapper repeats the validation and its database
 * work.
 */
package com.solroren.sw.module.questionnaire.summary_rules;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solroren.sw.module.questionnaire.SectionsNavigator;

import java.util.HashMap;
import java.util.List;

public class SummaryRulesInfoWrapper {
    private List<FinalRulesValidator.InvalidRule> mIRList;
    private HashMap<String, String> mIRMap;

    public SummaryRulesInfoWrapper(SectionsNavigator navigator) {
        mIRList = new FinalRulesValidator(navigator).validate();
        mIRMap = new HashMap<>();
        // Item ids in the list are unique, because the validator groups failures by item id.
        for (FinalRulesValidator.InvalidRule ir : mIRList) {
            mIRMap.put(ir.itemId, ir.getDescription());
        }

    }

    public boolean hasInfo() {
        return !mIRList.isEmpty();
    }

    /**
     * Wraps the rows in a ScrollView because FailsList builds them all into a plain LinearLayout.
     */
    public View getInfoView(Context ctx, ISummaryRulesPageNavigator rulePageNavigator) {
        ScrollView scrollView = new ScrollView(ctx);
        LinearLayout mainContainer = new LinearLayout(ctx);
        mainContainer.setOrientation(LinearLayout.VERTICAL);

        FailsList failsList = new FailsList(rulePageNavigator);
        View fails = failsList.getList(ctx, mIRList);
        mainContainer.addView(fails);
        scrollView.addView(mainContainer);
        return scrollView;
    }

    /**
     * True when no failed rule is hard, including when nothing failed.
     */
    public boolean isValid() {
        if (mIRList != null) {
            for (FinalRulesValidator.InvalidRule ir : mIRList) {
                if (ir.isHard()) return false;
            }
        }
        return true;
    }

    public HashMap<String, String> getSummaryErrors() {
        return mIRMap;
    }
}
