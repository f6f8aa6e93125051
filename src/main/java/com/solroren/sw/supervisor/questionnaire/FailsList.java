/*
 * Builds a plain, non-selectable ListView over a list of failed final rules, with one row per
 * rule. Rows are grouped visually by section. The adapter gives a row the header type when it
 * starts a new run of section names, and only those rows show the section label above the bold
 * item name and the rule description.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.questionnaire.summary_rules.FinalRulesValidator;

import java.util.List;

public class FailsList {

	private ListView mList;
	private Adapter mAdapter;
	
	/**
	 * Prepare and return a list
	 * @param context
	 * @param list
	 * @return
	 */
	public View getList(Context context, List<FinalRulesValidator.InvalideRule> list) {
		mList = new ListView(context);
		mList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mAdapter = new Adapter(context, list);
        mList.setAdapter(mAdapter);
		return mList;
	}
	
	/**
	 * Simple Table adapter
	 */
	private class Adapter extends ArrayAdapter<FinalRulesValidator.InvalideRule> {

		/**
		 * Constructor
		 * @param context
		 */
		public Adapter(Context context, List<FinalRulesValidator.InvalideRule> list) {
			super(context, -1, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null)
				view = newView(parent, position);
			bindView(view, position);
			return view;
		}
		
		@Override
		public int getViewTypeCount() {
			// There are two row layouts, header and plain, so the ListView recycles a row only
			// into a row of the same type. This keeps the label hiding that newView does once
			// correct on reuse.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Each row is compared only with the one before it. Sections A, A, B, A give types 1,
			// 0, 1, 1, so a section that reappears after another one gets a second header.
			if (position == 0)
				return 1;
			
			FinalRulesValidator.InvalideRule ir = getItem(position);
			if (!ir.sectionName.equals(getItem(position - 1).sectionName))
				return 1;
			
			return 0;
		}
		
		/**
		 * Create and return a new view
		 * @param parent
		 * @param position
		 * @return
		 */
		protected View newView(ViewGroup parent, int position) {
			View view = LayoutInflater.from(getContext())
					.inflate(R.layout.svm_item_quest_final_rule, parent, false);
			if (getItemViewType(position) == 0)
				view.findViewById(R.id.label).setVisibility(View.GONE);		
			return view;
		}
		
		/**
		 * Bind a view to a new data
		 * @param view
		 * @param position
		 */
		protected void bindView(View view, int position) {
			FinalRulesValidator.InvalideRule ir = getItem(position);
			
			if (this.getItemViewType(position) == 1) {
				((TextView)view.findViewById(R.id.label)).setText(ir.sectionName);
				((TextView)view.findViewById(R.id.value)).setText(Html.fromHtml("<b>" + ir.itemName +"</b><br/>" + ir.getDescription()));
			}
			else {
				// Plain rows hide the whole label area, not only the label, so no empty header
				// space is left above the item text.
				view.findViewById(R.id.label_area).setVisibility(View.GONE);
				((TextView)view.findViewById(R.id.value)).setText(Html.fromHtml("<b>" + ir.itemName +"</b><br/>" + ir.getDescription()));
			}

		}
	}
}
