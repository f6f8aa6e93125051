/*
 * Models one questionnaire section read from a database cursor row: its settings, a validation
 * rule, and an item list built inside the init override of a Lazy wrapper and read through getObj.
 * When a non-table section's list is built, an optional random quota trims the items first. Each
 * kept item's row in tmpResponsesSingleD is then marked selected with its value. Items are also
 * indexed by id so SectionItem code can find parents and dependents, and item changes are passed
 * on to the OnFlowChangeListener. Table sections also own a QTDataSource, and the edit row id
 * picks which stored row the items read and write.
 */
package com.solroren.sw.general.questionnaire.components;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.questionnaire.components.rule_expr_holders.QuickValidRuleHolder;
import com.solroren.sw.general.questionnaire.db.DbQItemValue;
import com.solroren.sw.general.questionnaire.db.DbQRInfo;
import com.solroren.sw.general.questionnaire.table_quest.QTDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Section {
    private String mId;
    private String mName;
    /**
     * True when the grouping-type column is nonzero; table sections skip the random quota and
     * response selection, and they get a data source.
     */
    private boolean mIsTable;
    private Lazy<List<SectionItem>> mItemList;
    private boolean mIsVisited;
    /**
     * Number of questions to keep when randomizing; zero or less turns randomizing off, and a
     * value not below the item count keeps every item.
     */
    private int mRandomQuestNumber;
    private View mCashedView;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean isTable(){ return mIsTable; }

    public void cashView(View v)
    {
        mCashedView = v;
    }

    public boolean isVisited() {
        return mIsVisited;
    }

    public List<SectionItem> getItemList() {
        return mItemList.getObj();
    }

    public View getCashedView()
    {
        return mCashedView;
    }

    private QTDataSource mDataSource;

    public boolean isRandomQuest()
    {
        return mRandomQuestNumber > 0;
    }

    /**
     * Null when no table row is being edited; reInitItemsRowId sets it for table sections and
     * resetRowId clears it.
     */
    private String mEditModeRowId; //for table views

    /**
     * Writes every item's current value through its response writer, which also notifies the
     * listener for items that have dependent sections.
     */
    public void rewriteResponses()
    {
        for (SectionItem item: mItemList.getObj())
        {
            item.writeResponse();
        }
    }

    /**
     * Re-evaluates the section rule before reading its result, so the answer reflects current
     * responses rather than those present at load time.
     */
    public boolean isValid() {
        mValidateRule.proceed();
        return mValidateRule.isValid();
    }

    /**
     * Reads sections from a cursor whose columns must follow the IDX_ order below.
     */
    public static class Loader {
        private static final int IDX_ID = 0;
        private static final int IDX_NAME = 1;
        private static final int IDX_GROUPING_TYPE = 2; // 0 - general, 1 - table
        private static final int IDX_RANDOM_QUEST_NUM = 3;
        private static final int IDX_IS_VISITED = 4;
        private static final int IDX_SORT_ORDER = 5;
        private static final int IDX_VALID_RULE_EXPR = 6;
        private static final int IDX_IS_CONDITION = 7;

        /**
         * Returns an empty list when the cursor has no rows; each row becomes one Section, and all
         * of them share the same listener.
         */
        public static List<Section> getList(Cursor cursor, OnFlowChangeListener listener) {
            final List<Section> result = new ArrayList<>();

            if (cursor.moveToFirst())
                do {
                    result.add(getSection(cursor, listener));
                }
                while (cursor.moveToNext());

            return result;
        }

        /**
         * Appends to the caller's list instead of creating a new one, so sections already in it
         * stay and the new ones follow; the same list is returned.
         */
        public static List<Section> refreshList(List<Section> result, Cursor cursor, OnFlowChangeListener listener) {
            if (cursor.moveToFirst())
                do {
                    result.add(getSection(cursor, listener));
                }
                while (cursor.moveToNext());

            return result;
        }

        private static Section getSection(Cursor cursor, OnFlowChangeListener changeListener) {
            final Section section = new Section();

            section.mId = cursor.getString(IDX_ID);
            section.mName = cursor.getString(IDX_NAME);

            section.mIsTable = cursor.getInt(IDX_GROUPING_TYPE) != 0;
            section.mRandomQuestNumber = cursor.getInt(IDX_RANDOM_QUEST_NUM);
            section.mIsVisited = cursor.getInt(IDX_IS_VISITED) != 0;
            section.mSortOrder = cursor.getInt(IDX_SORT_ORDER);

            // The rule is evaluated once here at load; isValid evaluates it again on every call.
            section.mValidateRule = new QuickValidRuleHolder(cursor.getString(IDX_VALID_RULE_EXPR)).proceed();
            section.mIsConditional = cursor.getInt(IDX_IS_CONDITION) != 0;
            section.mOnChangeListener = changeListener;
            // The id map starts empty and is filled only when the item list is built, so getItem
            // returns null before that.
            section.mItemListMap = new HashMap<>();

            // Only installs the builder; no item rows are read at this point.
            initItemList(section);

            if (section.mIsTable)
                section.mDataSource = new QTDataSource();

            return section;
        }

        private static void initItemList(final Section section) {
            section.mItemList = new Lazy<List<SectionItem>>() {
                protected void init() {
                    final List<SectionItem> items = SectionItem.Loader.getList(section, DbQRInfo.getSectionItems(section.mId));

                    if (!section.mIsTable) { //switch responses if not table
                        int cntAnswered = 0;

                        // Randomizing runs only for a positive quota smaller than the item count;
                        // for example, quota 4 with 10 items applies, while quota 10 with 10 items
                        // keeps everything.
                        if (section.mRandomQuestNumber > 0 && section.mRandomQuestNumber < items.size()) {
                            int cntRemovable = 0;
                            for (int i = 0; i < items.size(); i++) {
                                SectionItem item = items.get(i);
                                // An item counts as answered when its value is non-null and either
                                // no usable default exists or the value differs from that default.
                                cntAnswered += item.mValue.mValue != null && (item.getDefaultValue() == null || item.getDefaultValue().getValue() == null || !item.mValue.equalTo(item.getDefaultValue())) ? 1 : 0;
                                if (isRemovable(item))
                                    cntRemovable++;
                            }

                            // randomly drop unanswered items until only the required number of questions is left
                            int toClear = items.size() - (section.mRandomQuestNumber < cntAnswered ? cntAnswered : section.mRandomQuestNumber);
                            // Worked example: 10 items, quota 4, 2 answered and 7 removable give
                            // toClear 10 - 4 = 6, which stays 6 under the cap and leaves 4 items;
                            // with 6 answered, toClear is 10 - 6 = 4, and it is never more than
                            // the removable count because only removable items are taken.
                            toClear = Math.min(toClear, cntRemovable);
                            int r;
                            Random rand = new Random();
                            // Picks random indexes until enough removable items are gone; a pick
                            // that is not removable is simply retried.
                            while (toClear != 0) {
                                r = rand.nextInt(items.size());
                                SectionItem item = items.get(r);
                                if (isRemovable(item)) {
                                    items.remove(r);
                                    toClear--;
                                }
                            }


                            // Positive only when more items are answered than the quota allows;
                            // for example, 6 answered with quota 4 removes 2 more random
                            // non-divider items, possibly answered ones, so 4 remain.
                            int toErase = cntAnswered - section.mRandomQuestNumber;
                            while (toErase > 0) {
                                r = rand.nextInt(items.size());
                                SectionItem item = items.get(r);
                                if (!item.isDivider()) {
                                    items.remove(r);
                                    toErase--;
                                }
                            }
                        }

                        // Every kept item marks its response row selected, using its stored value
                        // or, when that value is null, its database default string.
                        for (SectionItem item : items) {
                            final String value = item.getValue().isNull() ? item.getDbDefaultValueStr() : item.getValue().getDbStrValue();
                            // An empty value is written as SQL NULL; any other value and the item
                            // id are passed through Utils.fixField and quoted.
                            final String query = String.format("UPDATE tmpResponsesSingleD SET Selected = 1, ResponseValue = %s WHERE Item_Id = '%s'",
                                    TextUtils.isEmpty(value) ? "NULL" : "'" + Utils.fixField(value) + "'",
                                    Utils.fixField(item.getItemId()));
                            DbBase.execute(query);

                            // When the written value equals the default string, the item's value
                            // is reset to the default object and also written through its own
                            // writer.
                            if (!TextUtils.isEmpty(value) && value.equals(item.getDbDefaultValueStr())) {
                                item.getValue().setValue(item.getDefaultValue());
                                item.writeResponse();
                            }
                        }
                    }

                    // If two items share an id, the map keeps the later one.
                    for (SectionItem item : items)
                        section.mItemListMap.put(item.getItemId(), item);
                    // The section is marked visited whenever its items are built, including table
                    // sections.
                    section.mIsVisited = true;
                    mObj = items;
                }
            };
        }
    }


    private HashMap<String, SectionItem> mItemListMap;


    private QuickValidRuleHolder mValidateRule;
    /**
     * Public so SectionItem can call getSummaryError and removeError; it is set from the listener
     * passed to the loader.
     */
    public OnFlowChangeListener mOnChangeListener;

    private boolean mIsConditional;

    /**
     * Index into mDataSource that the no-argument reInitItemsRowId reads its row from.
     */
    private int mDataSourcePosition;
    private int mSortOrder;



    public int getSortOrder()
    {
        return mSortOrder;
    }

    /**
     * Returns null for an unknown id and before the item list has been built.
     */
    public SectionItem getItem(String id)
    {
        return mItemListMap.get(id);
    }

    /**
     * Needs a listener to be set; items call this after writing a response when they have
     * dependent sections, or when a dependent item is outside this section.
     */
    public void onItemChange()
    {
        mOnChangeListener.onFlowSectionChange();
    }

    public void updateAppearance()
    {
        for (SectionItem item: mItemList.getObj())
        {
            item.updateAppearance();
        }
    }

    public void refreshItems()
    {
        for (SectionItem item: mItemList.getObj())
        {
            item.refresh();
        }
    }

    /**
     * Only table sections move their items to the new row, each item reloading its value for that
     * row; the previous edit row id is returned either way, and a non-table section keeps its
     * stored id unchanged.
     */
    public String reInitItemsRowId(String rowId)
    {
        final String oldValue = mEditModeRowId;
        if(mIsTable)
        {
            for (SectionItem item: mItemList.getObj())
            {
                item.setRowKey(rowId);
            }
            mEditModeRowId = rowId;
        }
        return oldValue;
    }

    /**
     * Does nothing without a data source; otherwise it uses the first column of the row at
     * mDataSourcePosition as the row id and refreshes the items even when no row exists there.
     */
    public void reInitItemsRowId()
    {
        if (mDataSource != null)
        {
            QTDataSource.QTRow row = mDataSource.getItem(mDataSourcePosition);
            if (null != row)
            {
                reInitItemsRowId(row.get(0));
            }
            refreshItems();
        }

    }

    public void setDataSourcePosition(int position)
    {
        mDataSourcePosition = position;
    }

    public int getDataSourcePosition()
    {
        return mDataSourcePosition;
    }

    public QTDataSource getDataSource()
    {
        return  mDataSource;
    }

    /**
     * Requeries the existing cursor, whereas requeryDataSet builds a new cursor from the items'
     * table response values.
     */
    public void refreshDataSet()
    {
        if (mDataSource != null)
        {
            mDataSource.requery();
        }
    }

    public void requeryDataSet()
    {
        if (mDataSource != null)
        {
            mDataSource.setCursor(DbQItemValue.getTableItemResponseValues(mItemList.getObj()), mItemList.getObj());
        }
    }

    public void resetRowId()
    {
        mEditModeRowId = null;
    }

    public String getEditRowId()
    {
        return mEditModeRowId;
    }

    /**
     * Ends a row edit: the row id is cleared first, then the table's data is reloaded.
     */
    public void doneRowEdit()
    {
        resetRowId();
        refreshDataSet();
    }

    public boolean isConditional()
    {
        return mIsConditional;
    }

    /**
     * Summary errors are keyed by item id.
     */
    public interface OnFlowChangeListener{
        void onFlowSectionChange();

        String getSummaryError(String key);

        void removeError(String key);
    }

    /** A non-divider item that is unanswered or still equal to its default; the random quota may remove it. */
    private static boolean isRemovable(SectionItem item) {
        return !item.isDivider() && (item.mValue.mValue == null || (item.getDefaultValue() != null
                && item.getDefaultValue().getValue() != null && item.mValue.equalTo(item.getDefaultValue())));
    }
}
