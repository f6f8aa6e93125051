/*
 * Loads the rows of a table section from a SQL command and builds, for each row, copies of the
 * section's items that carry that row's key, value, error message and scan method. Each row starts
 * with four fixed columns, followed by three blocks of one column per item: values, errors and
 * scan methods. setCursor must run before the per-column getters. requery rebuilds everything from
 * the same command and items, and a connected adapter is notified after each load.
 */
package com.solroren.sw.module.questionnaire.table_quest;

import android.database.Cursor;
import android.database.SQLException;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.ValidateRuleHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QTDataSource
{
    /**
     * These are the four leading columns, so the value block begins at index 4, which matches
     * getValueStartIndex.
     */
    public static final int ENTITY_ROW_ID_COLUMN_INDEX = 0;
    public static final int ENTITY_NAME_COLUMN_INDEX = ENTITY_ROW_ID_COLUMN_INDEX + 1;
    public static final int ENTITY_PRODUCT_HAS_CONTENT = ENTITY_NAME_COLUMN_INDEX + 1;
    public static final int ENTITY_ADDITIONAL_FIELDS_COLUMN_INDEX = ENTITY_PRODUCT_HAS_CONTENT + 1;

    private TableSectionSqlCmd mSqlCmd;
    private List<QTRow> mRows;
    public boolean mIsResponsesInited;
    private RecyclerView.Adapter mAdapter = null;
    /**
     * mItems holds one template item per column, and mAllItems holds one array of cloned items per
     * row, in row order.
     */
    private SectionItem[] mItems;
    private List<SectionItem[]> mAllItems;

    //region METHOD: set cursor
    public void setCursor(TableSectionSqlCmd cmd, List<SectionItem> itemList)
    {
        mSqlCmd = cmd;
        // A null command clears the rows but keeps mItems and mAllItems from the previous load.
        mRows = null;
        if (mSqlCmd == null)
            return;
        readRows();
        // If the read failed, mRows is still null from above and the item arrays are left
        // untouched.
        if (mRows == null)
            return;

        final int columnCount = itemList.size();
        mItems = new SectionItem[columnCount];
        itemList.toArray(mItems);

        mAllItems = new ArrayList<>();

        int valueStartIndex = getValueStartIndex();
        int errorStartIndex = getErrorStartIndex();
        int scanMethodStartIndex = getScanMethodStartIndex();

        // With 3 items, values sit in columns 4–6, errors in 7–9 and scan methods in 10–12, so
        // each row needs at least 13 columns.
        for (QTRow moveData : mRows) {
            SectionItem[] sectionItems = new SectionItem[columnCount];
            for (int i = 0; i < columnCount; i++) {
                SectionItem temp = itemList.get(i);
                // Each row gets its own copy, so a row key, value or rule set here does not change
                // the other rows or the template.
                SectionItem clone = new SectionItem(temp);
                String rowKey = moveData.get(0);
                String value = moveData.get(valueStartIndex + i);
                String errorMessage = moveData.get(errorStartIndex + i);
                // parseInt throws if the scan-method field is null or not a whole number.
                int scanMethod = Integer.parseInt(moveData.get(scanMethodStartIndex + i));
                clone.setValidateRule(new ValidateRuleHolder(temp.getValidationRuleExpr(), errorMessage));
                clone.mScanMethod = scanMethod;
                clone.setRowKey(rowKey, value);
                sectionItems[i] = clone;
            }
            mAllItems.add(sectionItems);
        }
        notifyDataChanged();
    }

    private void readRows()
    {
        try {
            // Each cursor row is mapped to a QTRow. On an SQLException a toast is shown and mRows
            // keeps its prior value.
            mRows = MainDbProvider.queryForList(QTRow::new,mSqlCmd.getSqlCommand());
        } catch (SQLException e) {
            Toast.makeText(CoreApplication.getContext(), "Something wrong with db", Toast.LENGTH_SHORT).show();
        }

    }
    //endregion

    //region METHOD: get count
    public int getCount()
    {
        return mRows == null ? 0 : mRows.size();
    }
    //endregion

    public int getValueStartIndex()
    {
        return 4;
    }

    /**
     * These block offsets depend on mItems, so they are only valid after setCursor has built it.
     */
    public int getErrorStartIndex() {
        return 4 + mItems.length;
    }

    public int getScanMethodStartIndex() {
        return 4 + mItems.length * 2;
    }


    //region METHOD: get Item
    public QTRow getItem(int rowItem)
    {
        // An index below zero or past the end returns null instead of throwing.
        return mRows == null || mRows.size() <= rowItem|| rowItem<0 ? null : mRows.get(rowItem);
    }

    public SectionItem getItemForColumn(int column) {
        return mItems[column];
    }

    public int getColumnCount() {
        return  mItems == null ? 0 : mItems.length;
    }

    public SectionItem[] getAllItemsSection(int position) {
        // position indexes mAllItems, which holds the same row order as mRows.
        return mAllItems.get(position);
    }

    /**
     * @return true if list is empty at the moment
     */
    public boolean isEmpty() {
        return mAllItems == null || mAllItems.isEmpty();
    }
    //endregion

    //region METHOD: connect adapter
    public void connectAdapter(RecyclerView.Adapter adapter)
    {
        mAdapter = adapter;
    }
    //endregion

    public String getSqlForTotal()
    {
        // Requires a command to have been set by setCursor.
        return mSqlCmd.getSqlNoManualFilters();
    }

    //region METHOD: requery
    public void requery()
    {
        if (mSqlCmd != null) {
            // Rows are re-read and the per-row item copies are rebuilt from the same items.
            if (mItems != null) {
                setCursor(mSqlCmd, Arrays.asList(mItems));
                return;
            }
            // Reached only when no item set was built yet, so only the raw rows are refreshed.
            readRows();
            notifyDataChanged();
        }
    }
    //endregion

    //region METHOD: is not valid
    public boolean isNotValid()
    {
        // True when responses are marked initialised but no command has been set.
        return mIsResponsesInited && mSqlCmd == null;
    }
    //endregion

    //region METHOD: notify changed
    public void notifyDataChanged()
    {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
    //endregion

    public void updateAppearanceTableItem(String itemId, String rowKey) {
        // Finds the row whose first item carries rowKey, then the item with itemId in that row,
        // and reruns its validation for that row and refreshes its look. It stops at the first
        // match.
        if (mItems.length > 0) {
            for (int i = 0; i < mAllItems.size(); i++) {
                SectionItem[] sectionItems = mAllItems.get(i);
                if (sectionItems[0].mRowKey.equals(rowKey)) {
                    for (SectionItem sectionItem : sectionItems) {
                        if (sectionItem.getItemId().equals(itemId)) {
                            sectionItem.proceedValidateRule(rowKey);
                            sectionItem.updateAppearance();
                            return;
                        }
                    }
                }
            }
        }
    }

    //region METHOD: destroy
    public final void destroy()
    {
    }
    //endregion

    //region CLASS: QTRow
    public static class QTRow
    {
        private final String[] mFields;

        /**
         * Each column is copied as a string, so the field count always equals the cursor's column
         * count.
         */
        QTRow(Cursor cursor)
        {
            mFields = new String[cursor.getColumnCount()];
            for (int i=0; i<mFields.length; i++){
                mFields[i] = cursor.getString(i);
            }
        }

        public String get(int index){
            return mFields[index];
        }

        public int getFieldsCount(){
           return mFields.length;
        }
    }
    //endregion
}
