/*
 * Shows check rules as a multi-choice list inside a filter panel and keeps the set of checked
 * positions in step with the toolbar Filter. The rules travel in the fragment arguments as a
 * nested bundle and are rebuilt unfiltered in onCreate. The checked set comes from saved state or
 * from the Filter's integer-set value. Each click is validated against the rule's filter
 * expression; the set is then rebuilt from the ListView and written to the Filter, or the filter
 * is reset when nothing is checked. checkPositions copies the set onto the ListView once the view
 * and rules exist.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityCheckRuleFilter extends CustomViewFilter implements AdapterView.OnItemClickListener {

    /**
     * Passed to performValidate to identify this filter as the source of the check.
     */
    public static final int ACTIVITY_CHECKRULE_FILTER = 1;

    private static final String RULE_LIST = "rule_list";

    private static final String BUNDLE_CHECKED_POS_ITEMS_KEY = "BUNDLE_CHECKED_POS_ITEMS_KEY";

    private List<DbActivityCheckRule.CheckRuleModel> mRuleList;
    /**
     * Positions index into mRuleList, so they match the right rules only while that list keeps the
     * order it was built with.
     */
    private HashSet<Integer> mCheckedPos = new HashSet<>();
    private ListView mListView;
    private CustomFilterAdapter mAdapter;

    public static ActivityCheckRuleFilter getInstance(List<DbActivityCheckRule.CheckRuleModel> list) {
        ActivityCheckRuleFilter filter = new ActivityCheckRuleFilter();
        Bundle args = new Bundle();
        args.putBundle(RULE_LIST, ActivityCheckRule.getRuleListBundle(list));
        filter.setArguments(args);
        return filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The -1 form filter keeps every stored rule in stored order, and the throwaway -1
        // selection is left untouched.
        if (mRuleList == null) {
            mRuleList = ActivityCheckRule.getRuleListArray(getArguments().getBundle(RULE_LIST), -1, new AtomicInteger(-1));
        }
        // Saved state takes priority over the Filter's value, so the checks in place before a
        // configuration change survive it.
        if (savedInstanceState != null) {
            mCheckedPos = (HashSet<Integer>) savedInstanceState.getSerializable(BUNDLE_CHECKED_POS_ITEMS_KEY);
        } else {
            if (mFilter.getFilterValue() != null) {
                mCheckedPos = mFilter.getIntegerSetValue();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        mAdapter = new CustomFilterAdapter(getActivity(), mRuleList);
        mListView = new ListView(getActivity());
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the checked set to the list each time the view resumes, after onCreateView has
        // built it.
        checkPositions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_CHECKED_POS_ITEMS_KEY, mCheckedPos);
    }

    @Override
    public void setFilter(Filter filter) {
        super.setFilter(filter);
        // Replaces the checked set with the one held by the new Filter.
        mCheckedPos = mFilter.getIntegerSetValue();
    }

    @Override
    public void resetViewFilter() {
        mCheckedPos.clear();
        checkPositions();
    }

    @Override
    public String getFilterTextValue() {
        StringBuilder builder = new StringBuilder();
        // This can run before onCreate, so the rule list is built from the arguments on demand.
        // With nothing checked the loop does no lookups and the list may stay null.
        if (!mCheckedPos.isEmpty() && mRuleList == null) {
            mRuleList = ActivityCheckRule.getRuleListArray(getArguments().getBundle(RULE_LIST), -1, new AtomicInteger(-1));
        }
        // Names are joined with newlines in HashSet iteration order, not list order. Positions
        // past the end of the list are skipped.
        for (Integer aMCheckedPos : mCheckedPos) {
            if (aMCheckedPos < mRuleList.size()) {
                builder.append(builder.length() == 0 ? "" : "\n").append(mRuleList.get(aMCheckedPos).name);
            }
        }
        return builder.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the rule's filter expression fails validation, the click is undone by unchecking
        // the item, and the set and Filter stay unchanged.
        if (performValidate(mAdapter.getItem(position).filterExpression, ACTIVITY_CHECKRULE_FILTER)) {
            mCheckedPos.clear();
            // The ListView has already toggled the clicked row, so the whole set is rebuilt from
            // its checked positions. The sparse array can hold false entries for unchecked rows,
            // hence the valueAt test.
            SparseBooleanArray array = mListView.getCheckedItemPositions();
            for (int i = 0, count = array.size(); i < count; i++)
                if (array.valueAt(i)) {
                    mCheckedPos.add(array.keyAt(i));
                }

            // An empty selection resets the filter instead of storing an empty set.
            if (mCheckedPos.size() != 0) {
                setFilterValueFromIntegerSet(mCheckedPos);
            } else {
                resetFilter();
            }
        } else {
            mListView.setItemChecked(position, false);
        }
    }

    /**
     * Reset existing values
     *
     * @param checkedPos checked positions
     */
    public void resetValue(HashSet<Integer> checkedPos) {
        // Keeps the caller's set object itself, so later changes made here are visible to the
        // caller.
        mCheckedPos = checkedPos;
        checkPositions();
    }

    private void checkPositions() {
        // Does nothing until the view, the set and the rules all exist. clearChoices first drops
        // checks that are no longer in the set.
        if (mListView != null && mCheckedPos != null && mRuleList != null) {
            mListView.clearChoices();
            for (int pos : mCheckedPos) {
                mListView.setItemChecked(pos, true);
            }
        }
    }

    private static class CustomFilterAdapter extends ArrayAdapter<DbActivityCheckRule.CheckRuleModel> {
        private LayoutInflater mInflater;
        private List<DbActivityCheckRule.CheckRuleModel> mRuleList;

        public CustomFilterAdapter(Context ctxt, List<DbActivityCheckRule.CheckRuleModel> list) {
            // The superclass is given no list, so getItem and getCount are overridden to read
            // mRuleList instead.
            super(ctxt, android.R.layout.simple_list_item_multiple_choice);
            mInflater = LayoutInflater.from(ctxt);
            mRuleList = list;
        }

        @Override
        public DbActivityCheckRule.CheckRuleModel getItem(int position) {
            return mRuleList.get(position);
        }

        @Override
        public int getCount() {
            return mRuleList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The root of this platform layout is a CheckedTextView, which the cast relies on.
                // The ListView sets its checked state through the multiple choice mode.
                convertView = mInflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }

            CheckedTextView ctv = (CheckedTextView) convertView;
            ctv.setText(getItem(position).name);

            return convertView;
        }
    }
}
