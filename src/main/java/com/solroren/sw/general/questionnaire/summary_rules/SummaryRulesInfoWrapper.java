/*
 * Runs the final-rules validation for one document once, when constructed, and keeps the invalid
 * rules it returns both as a list and as a map from item id to description. Callers can then ask
 * whether there is anything to show, build a scrollable view of the failures, or check validity,
 * which only hard failures break.
 */
package com.solroren.sw.general.questionnaire.summary_rules;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solroren.sw.general.questionnaire.summary_rules.FinalRulesValidator.InvalidRule;

import java.util.HashMap;
import java.util.List;

public class SummaryRulesInfoWrapper {

    private List<InvalidRule> mIRList;
    /**
     * Keyed by item id, so when several invalid rules share an item, the description that comes
     * later in the list overwrites the earlier one.
     */
    private HashMap<String, String> mIRMap;

    public SummaryRulesInfoWrapper(String documentId) {
        FinalRulesValidator frv = new FinalRulesValidator(documentId);
        mIRList = frv.validate();
        mIRMap = new HashMap<String, String>();
        for (InvalidRule ir: mIRList) {
            mIRMap.put(ir.itemId, ir.getDescription());
        }
    }

    public boolean hasInfo() {
        return !mIRList.isEmpty();
    }

    public View getInfoView(Context con) {
        ScrollView scrollView = new ScrollView(con);
        LinearLayout layout = new LinearLayout(con);
        layout.setOrientation(LinearLayout.VERTICAL);
        FailsList fl = new FailsList();
        layout.addView(fl.getList(con, mIRList));
        scrollView.addView(layout);
        return scrollView;
    }

    /**
     * Soft failures alone still count as valid, and an empty or null list gives true.
     */
    public boolean isValid() {
        boolean result = true;
        if (mIRList != null) {
            for(InvalidRule ir : mIRList) {
                if(ir.isHard()) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public HashMap<String, String> getSummaryErrors() {
        return mIRMap;
    }
}
