/*
 * Offers a multi-choice list of check rules as a toolbar filter and stores the chosen rules as a
 * set of list positions in the shared Filter. The rules travel in the fragment arguments, packed
 * by getRuleListBundle and unpacked by getRuleListArray without form filtering, so positions index
 * the full list in its original order. Checked positions come from saved state, else from the
 * Filter's value, and reach the ListView in onResume once the view exists. Each click is validated
 * against the rule's filter expression before the selection is accepted.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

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

import androidx.annotation.NonNull;

import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.DbActivityCheckRule.CheckRuleModelSvm;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityCheckRuleFilterSvm extends CustomViewFilter implements AdapterView.OnItemClickListener {
    public static final int ACTIVITY_CHECKRULE_FILTER = 1;

    // No form filtering / no tracked position
    private static final int NO_FILTER = -1;

    /**
     * Positions into mRuleList, not rule ids; they stay meaningful only while the list keeps its
     * order.
     */
    private HashSet<Integer> mCheckedPos = new HashSet<>();
    private List<DbActivityCheckRule.CheckRuleModelSvm> mRuleList;
    private ListView mListView;
    private CustomFilterAdapter mAdapter;

    private static final String BUNDLE_CHECKED_POS_ITEMS_KEY = "BUNDLE_CHECKED_POS_ITEMS_KEY";

    public static final String CHECK_RULE_COUNT = "ActivityCheckRule.CHECK_RULE_COUNT";
    private static final String RULE_LIST = "rule_list";

    /**
     * Each rule is stored under its index as key, with the count under CHECK_RULE_COUNT, so every
     * rule must be Serializable.
     */
    public static ActivityCheckRuleFilterSvm getInstance(List<CheckRuleModelSvm> ruleList) {
        ActivityCheckRuleFilterSvm filter = new ActivityCheckRuleFilterSvm();
        Bundle bundle = new Bundle();
        bundle.putBundle(RULE_LIST, getRuleListBundle(ruleList));
        filter.setArguments(bundle);

        return filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // NO_FILTER for both form and tracked position keeps every rule in order.
        if (mRuleList == null) {
            mRuleList = getRuleListArray(getArguments().getBundle(RULE_LIST), NO_FILTER, new AtomicInteger(NO_FILTER));
        }

        if (savedInstanceState != null) {
            mCheckedPos = (HashSet<Integer>) savedInstanceState.getSerializable(BUNDLE_CHECKED_POS_ITEMS_KEY);
        } else if (mFilter.getFilterValue() != null) {
            mCheckedPos = mFilter.getIntegerSetValue();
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
        // Attaching a new Filter reloads the selection from its integer-set value.
        mCheckedPos = mFilter.getIntegerSetValue();
    }

    @Override
    public void resetViewFilter() {
        mCheckedPos.clear();
        checkPositions();
    }

    @Override
    public String getFilterTextValue() {
        StringBuilder filterTextValue = new StringBuilder();

        // Can run before onCreate has unpacked the rules, so the list is rebuilt here when there
        // are names to show.
        if (!mCheckedPos.isEmpty() && mRuleList == null) {
            mRuleList = getRuleListArray(getArguments().getBundle(RULE_LIST), NO_FILTER, new AtomicInteger(NO_FILTER));
        }

        // One rule name per line, in HashSet iteration order rather than list order.
        for (int position : mCheckedPos) {
            filterTextValue.append(filterTextValue.length() == 0 ? "" : "\n");
            filterTextValue.append(mRuleList.get(position).name);
        }

        return filterTextValue.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView has already toggled the clicked row, so on success the selection is rebuilt
        // from its checked positions; on failure only that row is unchecked again and the filter
        // value stays as it was.
        if (performValidate(mAdapter.getItem(position).filterExpression, ACTIVITY_CHECKRULE_FILTER)) {
            mCheckedPos.clear();

            SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
            for (int i = 0, cnt = checkedItemPositions.size(); i < cnt; i++) {
                if (checkedItemPositions.valueAt(i)) {
                    mCheckedPos.add(checkedItemPositions.keyAt(i));
                }
            }

            // An empty selection clears the filter instead of storing an empty set.
            if (mCheckedPos.size() != 0) {
                setFilterValueFromIntegerSet(mCheckedPos);
            } else {
                resetFilter();
            }
        } else {
            mListView.setItemChecked(position, false);
        }
    }

    public void resetValue(HashSet<Integer> checkedPositions) {
        mCheckedPos = checkedPositions;
        checkPositions();
    }

    private void checkPositions() {
        // Does nothing until view, positions and rules all exist; onResume retries once the view
        // is built.
        if (mListView != null && mCheckedPos != null && mRuleList != null) {
            mListView.clearChoices();
            for (int i : mCheckedPos) {
                mListView.setItemChecked(i, true);
            }
        }
    }

    private static Bundle getRuleListBundle(@NonNull List<CheckRuleModelSvm> ruleList) {
        Bundle bundle = new Bundle();
        int listSize = ruleList.size();
        bundle.putInt(CHECK_RULE_COUNT, listSize);
        for (int i = 0; i < listSize; i++) {
            bundle.putSerializable(String.valueOf(i), ruleList.get(i));
        }
        return bundle;
    }


    /**
     * With formId NO_FILTER every rule is kept; otherwise a rule is kept when its formFilter
     * equals formId, or when its formFilter is not a known FilterForms entry and formId is the
     * ordering or merchandising-standards form. atomicCheckRulePosition goes in as an index in the
     * full list and comes out as an index in the kept list.
     */
    private static List<CheckRuleModelSvm> getRuleListArray(@NonNull Bundle ruleListBundle, int formId, AtomicInteger atomicCheckRulePosition) {
        int listSize = ruleListBundle.getInt(CHECK_RULE_COUNT);
        List<CheckRuleModelSvm> ruleList = new ArrayList<>(listSize);

        boolean isSuccess = false;
        for (int i = 0; i < listSize; i++) {
            CheckRuleModelSvm checkRule = (CheckRuleModelSvm) ruleListBundle.getSerializable(String.valueOf(i));
            if (formId == NO_FILTER ||
                    (checkRule != null && (!FilterForms.contains(checkRule.formFilter) && (formId == FilterForms.Ordering.mFormId || formId == FilterForms.Merchandising_StandartsList.mFormId)
                            || formId == checkRule.formFilter))) {
                ruleList.add(checkRule);
            }

            // At the tracked index the position becomes the last kept slot, e.g. keeping rules 0,
            // 2 and 3 with tracked index 3 gives 2; if rule i itself was dropped it points at the
            // kept rule before it, or -1 if none.
            if (atomicCheckRulePosition.get() == i) {
                atomicCheckRulePosition.set(ruleList.size() - 1);
                isSuccess = true;
            }
        }

        // A tracked index past the list falls back to the last kept rule; NO_FILTER stays, since
        // no i equals -1.
        if (!isSuccess && atomicCheckRulePosition.get() != NO_FILTER) {
            atomicCheckRulePosition.set(ruleList.size() - 1);
        }

        return ruleList;
    }

    /**
     * Serves rules from its own list rather than ArrayAdapter's storage, which is why getItem and
     * getCount are overridden.
     */
    private static class CustomFilterAdapter extends ArrayAdapter<DbActivityCheckRule.CheckRuleModelSvm> {
        private LayoutInflater mInflater;
        private List<DbActivityCheckRule.CheckRuleModelSvm> mRuleList;

        public CustomFilterAdapter(Context context, List<DbActivityCheckRule.CheckRuleModelSvm> ruleList) {
            super(context, android.R.layout.simple_list_item_multiple_choice);
            mInflater = LayoutInflater.from(context);
            mRuleList = ruleList;
        }

        @Override
        public DbActivityCheckRule.CheckRuleModelSvm getItem(int i) {
            return mRuleList.get(i);
        }

        @Override
        public int getCount() {
            return mRuleList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows; the root of the platform multiple-choice row layout is cast to
            // CheckedTextView.
            if (convertView == null) {
                convertView = mInflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            CheckedTextView checkedTextView = (CheckedTextView) convertView;
            checkedTextView.setText(getItem(position).name);

            return checkedTextView;
        }
    }
}
