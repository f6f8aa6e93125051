/*
 * Chooses how a section item's response is saved: items in a table section get the table writer,
 * and all others get the single-item writer, both of which hand off to DbQItemValue.
 */
package com.solroren.sw.general.questionnaire.components;

import com.solroren.sw.general.questionnaire.db.DbQItemValue;

public abstract class ResponseWriter {

    protected SectionItem mSectionItem;

    public static ResponseWriter getWriter(SectionItem sectionItem) {
        if (sectionItem.mSection.isTable())
            return new ResponseWriterTable(sectionItem);

        return new ResponseWriterSingle(sectionItem);
    }

    public ResponseWriter(SectionItem sectionItem){
        mSectionItem = sectionItem;
    }

    abstract void write();

    // ---- ResponseWriterSingle ----
    private static class ResponseWriterSingle extends ResponseWriter {

        public ResponseWriterSingle(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        public void write() {
            DbQItemValue.setSingleItemResponseValue(mSectionItem);
        }
    }
    // ---- ResponseWriterTable ----
    private static class ResponseWriterTable extends ResponseWriter {

        public ResponseWriterTable(SectionItem sectionItem) {
            super(sectionItem);
        }

        @Override
        public void write() {
            // write value in case if row already exist (created)
            if ((mSectionItem.mRowKey != null)) {
                DbQItemValue.setTableSubItemResponseValue(mSectionItem);
            }
        }
    }
}
