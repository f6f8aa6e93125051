/*
 * Row model for a two-column cursor, with the id in column 0 and a string value in column 1. getId
 * ignores the given index and always reads the id field.
 */
package com.solroren.sw.SWE.other_model;

import gueei.binding.cursor.IdField;
import gueei.binding.cursor.RowModel;
import gueei.binding.cursor.StringField;

public class BaseRowModel extends RowModel {

    private static final int FILTER_FIELD_ID = 0;
    private static final int FILTER_FIELD_VALUE = 1;
    public final IdField FieldId = new IdField(FILTER_FIELD_ID);
    public final StringField FieldValue = new StringField(FILTER_FIELD_VALUE);

    @Override
    public long getId(int idIndex) {
        return FieldId.get().longValue();
    }

    @Override
    public String toString() {
        // Calls toString on both field values, so both must hold values when this runs.
        return "{ FieldId: " + FieldId.get().toString() + "; FieldValue: " + FieldValue.get().toString() + " }";
    }
}
