/*
 * Turns the failed-rule list from FinalRulesValidator into a stand-alone vertical view. getList
 * runs an ArrayAdapter over the list and stacks every row it produces, instead of giving the
 * adapter to a ListView. Each row shows the item name and its HTML failure text. A page heading
 * appears only on the first row of each run of equal section names, so equal sections read as one
 * group only when they are adjacent.
 */
package com.solroren.sw.general.questionnaire.summary_rules;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.List;

public class FailsList
{
    public View getList(Context context, List<FinalRulesValidator.InvalidRule> list)
    {
        // Rows are built up front by calling getView for each position with no parent. An empty
        // list gives a layout hidden with GONE, so it takes no space.
        Adapter adapter = new Adapter(context, list);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < adapter.getCount(); i++)
            layout.addView(adapter.getView(i, null, null));

        if (adapter.getCount() == 0)
            layout.setVisibility(View.GONE);
        return layout;
    }

    private class Adapter extends ArrayAdapter<FinalRulesValidator.InvalidRule>
    {

        public Adapter(Context context, List<FinalRulesValidator.InvalidRule> list)
        {
            // The -1 layout resource is never used, because getView inflates its own row layout.
            super(context, -1, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.quest_final_rule_item_row, parent, false);
            final FinalRulesValidator.InvalidRule ir = getItem(position);

            TextView name = (TextView) view.findViewById(R.id.final_rule_item);
            name.setText(ir.itemName);

            TextView error = (TextView) view.findViewById(R.id.final_rule_item_error);
            error.setText(Html.fromHtml(ir.getDescription()));

            TextView sectionTv = (TextView) view.findViewById(R.id.final_rule_page_name);

            if (  getItemViewType(position) == 1 )
                sectionTv.setText(getContext().getString(R.string.label_questionnaires_page, ir.sectionName));
            else
                sectionTv.setVisibility(View.GONE);
            return view;
        }

        @Override
        public int getViewTypeCount()
        {
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            int type = 0;
            // Example: section names A, A, B give types 1, 0, 1, so headings show on rows 0 and 2.
            if (position == 0)
                type = 1;
            else if (!getItem(position).sectionName.equals(getItem(position - 1).sectionName))
                type = 1;
            return type;
        }
    }
}
