/*
 * Opens a cursor over every unit, sorted by UNIT_Id with the localized name only breaking ties,
 * and maps each row to UnitModel for a spinner.
 */
package com.solroren.sw.SWE.visit.order.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

@Deprecated
public class DbUnits {

    private static final String sUnitListSQL =
            "SELECT UNIT_Id, UNIT_Name " +
                    "FROM tblUnits " +
                    "ORDER BY UNIT_Id, UNIT_Name COLLATE LOCALIZED ";

    public static Cursor getUnitListCursor() {
        return DbBase.open(new CursorOrder(new SqlCommand(sUnitListSQL)));
    }

    /**
     * Maps the two selected columns; getValue supplies the text shown in the spinner.
     */
    public static class UnitModel implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(id = true, name = "UNIT_Id")
        public int mUnitId;
        @Column(name = "UNIT_Name")
        public String mUnitName;

        @Override
        public String getValue() {
            return mUnitName;
        }
    }
}
