/*
 * Fragment form of the failed-rules list. It creates its list view in onCreateView, takes the
 * rules later through setList, and can add itself to a FragmentManager with no container. Its
 * adapter groups rows the same way, giving the section label only to the first row of each run of
 * equal section names.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.questionnaire.summary_rules.FinalRulesValidator;
import com.solroren.sw.core.widget.ListViewEmpty;

import java.util.List;

/**
 * Fragment to show a list of final rules
 *
 */
public class FailsListFr extends Fragment {

	private ListViewEmpty mList;
	private Adapter mAdapter;
	
	/**
	 * The arguments bundle is empty; the rules are supplied afterwards through setList.
	 */
	public static FailsListFr getInstance() {
		Bundle bundle = new Bundle();
		FailsListFr fr = new FailsListFr();
		fr.setArguments(bundle);

		return fr;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// This list is the fragment's whole view, and setList writes its adapter here, so setList
		// works only after onCreateView has run.
		mList = new ListViewEmpty(getActivity());
		mList.setChoiceMode(ListView.CHOICE_MODE_NONE);
		
		return mList;
	}	
	

	@Override
	public void onStart() {
		super.onStart();
	}	

	/**
	 * Set a new list
	 * @param list
	 */
	public void setList(List<FinalRulesValidator.InvalideRule> list) {
		// Each call builds a new adapter, so the previous list is replaced, not merged.
		mAdapter = new Adapter(getActivity(), list);
        mList.setAdapter(mAdapter);
	}
	
	/**
	 * Show the fragment
	 *
	 * @param fm
	 * @return
	 */		
	public Fragment show(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added with a null tag and no container id, so this transaction places it
        // inside no layout.
        ft.add(this, null);
        ft.commit();
        // Runs the commit at once, so the fragment is already added when show returns instead of
        // on a later pass of the main thread.
        fm.executePendingTransactions();
        
        return this;
  }
	
	/**
	 * Simple adapter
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
			// Header and plain rows are separate types, so a recycled row keeps the label
			// visibility that newView set for its type.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Position 0 always heads a group. Later rows head one only when their section name
			// differs from the previous row's, so A, A, B gives 1, 0, 1.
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
					.inflate(R.layout.item_quest_final_rule, null, false);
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
			else
				((TextView)view.findViewById(R.id.value)).setText(Html.fromHtml("<b>" + ir.itemName +"</b><br/>" + ir.getDescription()));
		}
	}
	
}
