/*
 * Chooses how a SectionItem's response is stored. getWriter returns a table writer for items in
 * table sections and a single writer otherwise, and write passes the item to the matching
 * DbQItemValue call.
 */
package com.solroren.sw.module.questionnaire.components;

import com.solroren.sw.module.questionnaire.db.DbQItemValue;

public abstract class ResponseWriter
{
    protected SectionItem mSectionItem;

    public static ResponseWriter getWriter(SectionItem sectionItem)
    {
        return sectionItem.mSection.isTable() ? new ResponseWriterTable(sectionItem) : new ResponseWriterSingle(sectionItem);
    }

    public ResponseWriter(SectionItem sectionItem)
    {
        mSectionItem = sectionItem;
    }

    abstract void write();

    private static class ResponseWriterTable extends ResponseWriter
    {
        public ResponseWriterTable(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void write()
        {
            // Table items without a row key are not written.
            if (mSectionItem.mRowKey != null)
            {
                DbQItemValue.setTableSubItemResponseValue(mSectionItem);
            }
        }
    }

    private static class ResponseWriterSingle extends ResponseWriter
    {
        public ResponseWriterSingle(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void write()
        {
            DbQItemValue.setSingleItemResponseValue(mSectionItem);
        }
    }
}
