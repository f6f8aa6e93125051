/*
 * Turns failed final rules into clickable rows, one per invalid item, stacked in a vertical
 * LinearLayout instead of a scrolling list. The private adapter serves only as a row factory:
 * getList asks it for every position and adds each view. Each row shows the item name and its HTML
 * description, plus the section name on the first row of each section. Tapping a row passes the
 * item id to the navigator given to the constructor.
 */
package com.solroren.sw.module.questionnaire.summary_rules;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.module.questionnaire.R;

import java.util.List;

public class FailsList {
    private ISummaryRulesPageNavigator mRulePageNavigator;

    public FailsList(ISummaryRulesPageNavigator rulePageNavigator){
        mRulePageNavigator = rulePageNavigator;
    }

    /**
     * Every row is inflated at once with no recycling, so the result can sit inside an outer
     * scroll view. An empty list yields a layout hidden with GONE.
     */
    public View getList(Context ctx, List<FinalRulesValidator.InvalidRule> mIRList) {
        Adapter adapter = new Adapter(ctx, mIRList);
        LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < adapter.getCount(); i++)
            ll.addView(adapter.getView(i, null, null));
        if (adapter.getCount() == 0)
            ll.setVisibility(View.GONE);
        return ll;
    }

    private class Adapter extends ArrayAdapter<FinalRulesValidator.InvalidRule> {
        public Adapter(Context context, List<FinalRulesValidator.InvalidRule> list) {
            // The resource id -1 is never used, because getView inflates its own layout.
            super(context, -1, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.quest_final_rule_item_row, parent, false);
            final FinalRulesValidator.InvalidRule item = getItem(position);
            TextView fri = v.findViewById(R.id.final_rule_item);
            fri.setText(item.itemName);

            TextView rie = v.findViewById(R.id.final_rule_item_error);
            rie.setText(Html.fromHtml(item.getDescription()));

            TextView pageName = v.findViewById(R.id.final_rule_page_name);
            if (getItemViewType(position) == 1) {
                pageName.setText(item.sectionName);
            } else {
                pageName.setVisibility(View.GONE);
            }

            // The captured item makes the click send that row's own item id.
            v.setOnClickListener(view -> mRulePageNavigator.moveToPage(item.itemId));
            return v;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the start of a run of one section. For sections A, A, B the types are
            // 1, 0, 1, so the page name appears above the first A row and above the B row only.
            return position == 0
                    || !getItem(position).sectionName.equals(getItem(position - 1).sectionName)
                    ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }
}
