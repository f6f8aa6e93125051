/*
 * Lists inventoried POS units at one warehouse location, optionally limited to one POS type, as
 * items for a spinner widget. createPOSList returns a DbPosListCmd whose SQL text is built at
 * construction and rebuilt by update. Each getItems call runs the current SQL and copies every
 * entity into a PosModel.
 */
package com.solroren.sw.general.pos.requests.db;

import com.solroren.dbProviders.mainDb.pos.requests.PosEntity;
import com.solroren.dbProviders.mainDb.pos.requests.PosRequestsDao;
import com.solroren.sw.corelib.compat.widgets.SpinnerWidget;

import java.util.Calendar;
import java.util.List;

public class DbPos {
    /**
     * Only units with a non-empty serial, TechnicalCondition 1 or 2 and IsInvent=1 are listed,
     * ordered by serial. A missing ReservationDate becomes an empty string. The brand join is a
     * LEFT JOIN, so units with no brand still appear, with a null BrandName.
     */
    private static final String POS_LIST_SQL =
            "SELECT p.POS_Id ColumnId, p.POS_Name ColumnName, " +
            "p.Serial_No Serial_No, p.Invent_No Invent_No, ifnull(strftime('%d.%m.%Y',p.ReservationDate),'') ReservationDate, " +
            "p.Project Project, p.Comment Comment, ps.POSType_Name POSType_Name, ps.POSType_id POSType_id, bi.POSBrand_Name BrandName" +
            " FROM tblPOSLocation l" +
            " INNER JOIN tblPOSTypes ps ON ps.POSType_id = p.POSType_Id" +
            " INNER JOIN tblPOS p ON p.POS_Id = l.POS_ID" +
            " LEFT JOIN tblPOSBrands bi on bi.POSBrand_Id = p.POSBrand_ID" +
            " WHERE p.Serial_No <> '' AND l.POSW_ID = '[POSW_ID]' AND p.TechnicalCondition IN (1,2)" +
            " AND p.IsInvent = 1" +
            " [FILTERS]" +
            " ORDER BY Serial_No ";

    public static DbPosListCmd createPOSList(int POSTypeId, String posWhId) {
        return new DbPosListCmd(POSTypeId, posWhId);
    }

    public static class PosModel extends PosEntity implements SpinnerWidget.ISpinnerWidgetItem {

        public long id;

        public PosModel(PosEntity other) {
            // id is the construction time in milliseconds, not a database key; models built within
            // the same millisecond get the same value.
            id = Calendar.getInstance().getTimeInMillis();
            posId = other.posId;
            posName = other.posName;
            serialNo = other.serialNo;
            reservationDate = other.reservationDate;
            project = other.project;
            comment = other.comment;
            brand = other.brand;
            typeId = other.typeId;
        }

        public static PosModel from(PosEntity other) {
            // A null entity gives null instead of a model.
            return other == null ? null : new PosModel(other);
        }

        @Override
        public String getValue() {
            // The spinner shows the POS name.
            return posName;
        }
    }

    public static class DbPosListCmd {
        private String mSqlCmd;

        public List<PosModel> getItems() {
            // The query runs again on each call, so results reflect the data at call time and the
            // SQL from the latest update.
            return PosRequestsDao.get().getPosEntitys(mSqlCmd).asList(PosModel::new);
        }

        private DbPosListCmd(int POSTypeId, String posWhId) {
            update(POSTypeId, posWhId);
        }

        /**
         * Example: POSTypeId 5 and posWhId "A'1" produce "l.POSW_ID = 'A''1'" and " AND
         * ps.POSType_Id = 5 ". A POSTypeId of -1 leaves [FILTERS] empty, so every type is listed.
         */
        public void update(int POSTypeId, String posWhId) {
            mSqlCmd = POS_LIST_SQL
                    // Quotes are doubled since the id is placed inside an SQL string literal
                    .replace("[POSW_ID]", posWhId.replace("'", "''"))
                    .replace("[FILTERS]", POSTypeId != -1 ?
                            // First filter (POS Type)
                            String.format(" AND ps.POSType_Id = %s ", String.valueOf(POSTypeId)) : ""
                    );
        }
    }
}
