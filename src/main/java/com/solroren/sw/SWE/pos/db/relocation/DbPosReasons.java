/*
 * Supplies cursor requests for the lookup lists of reasons for point-of-sale deinstall and
 * movement, plus the spinner model each row maps into.
 */
package com.solroren.sw.SWE.pos.db.relocation;

import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbPosReasons {

   private static final String POS_REASON_LIST_SQL = "SELECT LKey ColumnId, LValue ColumnName "
            + "FROM tblGlobalLookup "
            + "WHERE TableName='pos.tblRequestForDeinstall' AND FieldName='Reason' "
            + "ORDER BY ColumnName COLLATE LOCALIZED";

   private static final String POS_MOVEMENT_REASON_LIST_SQL = "SELECT LKey ColumnId, LValue ColumnName "
            + "FROM tblGlobalLookup "
            + "WHERE TableName='pos.tblRequestForMovement' AND FieldName='Reason' "
            + "ORDER BY ColumnName COLLATE LOCALIZED";

   public static CursorOrder createPosDeinstallReasonList() {
      return new CursorOrder(new SqlCommand(POS_REASON_LIST_SQL));
   }

   public static CursorOrder createPosMovementReasonList() {
      return new CursorOrder(new SqlCommand(POS_MOVEMENT_REASON_LIST_SQL));
   }
   
   public static class PosReasonModel implements SpinnerWidget.ISpinnerWidgetItem {
      
      /**
       * This id has no column name and is filled in the constructor, not from the query.
       */
      @Column(id = true)
      public long id;
      
      @Column(name = "ColumnId")
      public int reasonId;

      @Column(name = "ColumnName")
      public String reasonName;

      public PosReasonModel()
      {
          // The id comes from the current time in milliseconds, so models created within the same
          // millisecond share an id.
          id = Calendar.getInstance().getTimeInMillis();
      }

      @Override
      public String getValue() {
         return reasonName;
      }
   }
}
