/*
 * Computes and caches the totals row shown under a table section. For each section id it builds a
 * description of each column's total and a SELECT prefix of aggregate expressions. For each page
 * (section id plus step), it appends the data source's SQL to form a full query, runs it, and
 * keeps the first result row as strings. getCountedTotal maps a column number to its value through
 * the column offsets and adds a label. initTotals must run for a page before its totals can be
 * read or recalculated.
 */
package com.solroren.sw.module.questionnaire.table_quest.totals;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.table_quest.QTDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TotalsHelper {

    private static final String TAG = "TotalsHelper";

    public static final String EMPTY = "";

    /**
     * Keyed by section id: the column descriptions, and the SELECT ... FROM ( prefix, or EMPTY
     * when no column has a total.
     */
    private final Map<String, List<TotalType>> mTotalDescription = new HashMap<>();
    private final Map<String, String> mGroupingQuery = new HashMap<>();
    /**
     * Keyed by page: the full totals query, and the first result row from its last run.
     */
    private final Map<QPageKey, String> mTotalsQuery = new HashMap<>();

    private final Map<QPageKey, List<String>> mCountedTotals = new HashMap<>();


    public void initTotals(Section section) {
        if(section == null || !section.isTable()) {return;}
        initTotalDescription(section);
        countTotalsIfNeed(section);
    }

    /**
     * Always re-runs the page's query, unlike initTotals; if the page has no cached query, an
     * empty result is stored.
     */
    public void recalculateTotals(SectionItem sectionItem) {
        if(sectionItem.isOnTableSection()) {
            QPageKey pageKey = new QPageKey(sectionItem.getSectionId(), sectionItem.getStepNumber());
            countTotals(pageKey);
        }
    }

    public String getCountedTotal(Section section, int order) {
        if(section == null) { return null; }
        QPageKey pageKey = new QPageKey(section);
        List<String> totals = mCountedTotals.get(pageKey);
        List<TotalType> totalTypes = mTotalDescription.get(section.getId());

        if(totalTypes == null || totalTypes.size() <= order) { return null; }

        TotalType totalType = totalTypes.get(order);

        // Values sit at order plus offset; for columns SUM, RELATION on item type 3 and MIN, the
        // offsets are 0, 0 and 2, so MIN at order 2 reads result column 4.
        if(totals == null || totals.size() < order + totalType.getOffset() + totalType.getLength()) {
            return null;
        }

        String result = totals.get(order + totalType.getOffset());

        if(totalType.getTotalType() == TotalType.RELATION_VALUE) {

            String refValue = totals.get(order + totalType.getOffset() + 1);
            String totalValue = totals.get(order + totalType.getOffset() + 2);

            if(result != null && refValue != null) {
                // Shows the true count and the remaining rows: with values 2, 5 and 9, 9 minus 5
                // gives 4, and the text is Rt:  2\4, since the Java literal is one backslash.
                int anotherValue = Integer.parseInt(totalValue) - Integer.parseInt(refValue);
                return getPrefix(section, order).concat(result).concat("\\").concat(String.valueOf(anotherValue));
            }
        }else if (result != null) {
            String prefix = getPrefix(section, order);
            return prefix + result;
        }
        return null;
    }

    /**
     * Needs the section's description to have been built; both EMPTY and a missing entry give
     * false.
     */
    public boolean hasAtLeastOneTotal(Section section) {
        String s = mGroupingQuery.get(section.getId());
        return !TextUtils.isEmpty(s);
    }



    /**
     * Drops only the results, so the next initTotals re-runs the cached queries.
     */
    public void clearCountedTotal() {
        mCountedTotals.clear();
    }

    private String getPrefix(Section section, int order) {
        return mTotalDescription.get(section.getId()).get(order).getPrefix();
    }

    /**
     * Order matters: the description step fills the grouping prefix that the page query is built
     * from.
     */
    private void initTotalDescription(Section section) {
        if(section == null || !section.isTable()) { return; }
        createTotalDescriptionIfNeed(section);
        createTotalsQueryForPage(section);
    }


    private void createTotalDescriptionIfNeed(Section section) {
        List<TotalType> totalType = mTotalDescription.get(section.getId());
        if(totalType == null) {
            createTotalDescription(section);
        }
    }

    private void createTotalDescription(Section section) {
        QTDataSource dataSource = section.getDataSource();
        List<TotalType> totalTypes = new ArrayList<>();

        if (dataSource != null) {
            int offset = 0;
            int columnCount = dataSource.getColumnCount();
            // Offset grows after each column, so a column's offset counts the extra columns of the
            // relation totals before it, two per relation.
            for(int i = 0; i < columnCount; ++i) {
                SectionItem item = dataSource.getItemForColumn(i);
                TotalType totalType = new TotalType(item.mValueType, item.mTotalType, offset);
                totalTypes.add(totalType);
                offset += TotalType.getOffset(item.mTotalType);
            }
        }
        mTotalDescription.put(section.getId(), totalTypes);
        createGroupingQuery(section.getId(), totalTypes);
    }

    private void createGroupingQuery(String id, List<TotalType> totalTypes) {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        boolean isNotEmpty = false;
        for (int i = 0; i < totalTypes.size(); i++) {
            TotalType totalType = totalTypes.get(i);
            isNotEmpty = isNotEmpty || totalType.isNotEmpty();
            builder.append(totalType.createGroupingQuery(i));
        }
        if(isNotEmpty) {
            // Removes the last fragment's trailing comma before FROM.
            builder.deleteCharAt(builder.length() - 1);
            builder.append(" FROM (");
            mGroupingQuery.put(id, builder.toString());
            Log.d(TAG, "createGroupingQuery() called with: id = [" + id + "], groupingQuery = " + builder);
        }else {
            mGroupingQuery.put(id, EMPTY);
        }
    }

    private void createTotalsQueryForPage(Section section) {
        QPageKey key = new QPageKey(section);
        String query = mTotalsQuery.get(key);

        if(query == null) {
            String groupingQuery = mGroupingQuery.get(section.getId());
            QTDataSource dataSource = section.getDataSource();
            String totalQuery = EMPTY;

            // With no grouping prefix or no data source, the page stores EMPTY, which countTotals
            // treats as nothing to run.
            if(!EMPTY.equals(groupingQuery) && dataSource != null) {
                totalQuery = groupingQuery + dataSource.getSqlForTotal() + ")";
            }
            mTotalsQuery.put(key, totalQuery);
            Log.d(TAG, "createTotalsQueryForPage() called with: section = " + section.getId() + ", totalsQuery = " + totalQuery);
        }
    }


    private void countTotalsIfNeed(Section section) {
        QPageKey key = new QPageKey(section);
        List<String> totals = mCountedTotals.get(key);
        if(totals == null) {
            countTotals(key);
        }
    }

    /**
     * Reads only the first row, taking each column as a string. On SQLException the values
     * gathered so far are still stored, so that page is not counted again until it is recalculated
     * or cleared.
     */
    private void countTotals(QPageKey key) {
        String calcQuery = mTotalsQuery.get(key);
        List<String> result = new ArrayList<>();
        if(!TextUtils.isEmpty(calcQuery)) {
            try (Cursor calcQueryCursor = MainDbProvider.query(calcQuery)) {
                if (calcQueryCursor != null && calcQueryCursor.moveToFirst()) {
                    for (int i = 0; i < calcQueryCursor.getColumnCount(); i++) {
                        String counted = calcQueryCursor.getString(i);
                        result.add(counted);
                    }
                }
            } catch (SQLException e) {
                Log.e(TAG, "countTotals: ", e);
            }
        }
        mCountedTotals.put(key, result);
    }
}
