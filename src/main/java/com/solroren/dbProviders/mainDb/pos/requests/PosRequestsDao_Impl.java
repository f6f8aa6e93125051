/*
 * Maps rows returned by raw SQL queries on the main database into POS request, equipment and
 * spare-part models. Each method first rejects a query that still holds an unfilled placeholder,
 * then runs it through MainDbProvider.query and resolves column positions by name from the
 * cursor's column names. Single-entity methods read only the first row and return null when
 * nothing comes back, list methods copy every row into an unmodifiable list, and the two ResultSet
 * methods hand back a lazy iterator over a cursor that stays open until the caller closes it.
 * Integer flag columns become booleans, with any non-zero value read as true.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

import android.database.Cursor;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Concrete data access object; each override takes a complete SELECT statement from the caller and
 * only decides how its result columns are turned into fields.
 */
final class PosRequestsDao_Impl extends PosRequestsDao {

    /**
     * Builds a movement request from the first row of the query, or returns null when the query
     * yields no rows; any rows after the first are ignored.
     */
    @Override
    public PosRequestForMovementEntity getPosRequestForMovementEntity(String sqlSelect) {

        // A placeholder is a colon, a letter, at least one more word character and a closing
        // colon, so a query still containing ":RequestId:" throws here before touching the
        // database, while ":a:" (too short) and the ":30:" in "12:30:00" (starts with a digit) do
        // not match.
        if (sqlSelect.matches(".*" + ":[A-Za-z]\\w+:" + ".*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        PosRequestForMovementEntity modelE = null;
        // Try-with-resources closes the cursor on every path, including when a getter throws, so
        // the returned entity never depends on the open cursor.
        try (Cursor c = MainDbProvider.query(sqlSelect)) {

            // moveToFirst returns false for an empty result, which leaves modelE null and makes
            // null the method's answer for "no such request".
            if (c.moveToFirst()) {
                String[] cl = c.getColumnNames();

                // Indexes are resolved once, after the row check, and reused for each getter
                // below; every name must match a column alias produced by the caller's query.
                int requestId = MainDbProvider.getColumnIndex(cl, "RequestId");
                int olIdFrom = MainDbProvider.getColumnIndex(cl, "Ol_IdFrom");
                int olIdTo = MainDbProvider.getColumnIndex(cl, "Ol_IdTo");
                int posId = MainDbProvider.getColumnIndex(cl, "POS_Id");
                int posWId = MainDbProvider.getColumnIndex(cl, "POSW_ID");
                int olCode = MainDbProvider.getColumnIndex(cl, "OL_CodeTo");
                int expectedDate = MainDbProvider.getColumnIndex(cl, "ExpectedDate");
                int canEdit = MainDbProvider.getColumnIndex(cl, "CanEdit");
                int reason = MainDbProvider.getColumnIndex(cl, "Reason");
                int comment = MainDbProvider.getColumnIndex(cl, "Comment");
                int isExported = MainDbProvider.getColumnIndex(cl, "IsExported");
                int requestStatus = MainDbProvider.getColumnIndex(cl, "RequestStatus");
                int approvedDate = MainDbProvider.getColumnIndex(cl, "ApprovedDate");
                int executedDate = MainDbProvider.getColumnIndex(cl, "ExecutedDate");
                int approvedComment = MainDbProvider.getColumnIndex(cl, "ApprovedComment");
                int executedComment = MainDbProvider.getColumnIndex(cl, "ExecutedComment");
                int confirmedComment = MainDbProvider.getColumnIndex(cl, "ConfirmedComment");
                int additionalComment = MainDbProvider.getColumnIndex(cl, "AdditionalComment");
                int isRepeated = MainDbProvider.getColumnIndex(cl, "IsRepeated");
                int authorName = MainDbProvider.getColumnIndex(cl, "AuthorName");

                modelE = new PosRequestForMovementEntity();

                // The isNull checks keep SQL NULL as Java null in the boxed fields instead of
                // letting a primitive getter produce a value such as 0.
                modelE.requestId = c.isNull(requestId) ? null : c.getString(requestId);
                // The movement request carries two outlet ids, source and destination, both read
                // as longs.
                modelE.olIdFrom = c.isNull(olIdFrom) ? null : c.getLong(olIdFrom);
                modelE.olIdTo = c.isNull(olIdTo) ? null : c.getLong(olIdTo);
                modelE.posId = c.isNull(posId) ? null : c.getInt(posId);
                modelE.posWId = c.isNull(posWId) ? null : c.getString(posWId);
                modelE.olCodeTo = c.isNull(olCode) ? null : c.getString(olCode);
                // Dates are read as doubles here, so the query must return them as numeric values
                // rather than formatted text.
                modelE.expectedDate = c.isNull(expectedDate) ? null : c.getDouble(expectedDate);
                // Flag columns are read without a null check: 1 gives true, 0 gives false, and any
                // other non-zero value such as 2 also gives true.
                modelE.canEdit = c.getLong(canEdit) != 0;
                modelE.reason = c.isNull(reason) ? null : c.getInt(reason);
                modelE.comment = c.isNull(comment) ? null : c.getString(comment);
                modelE.isExported = c.getLong(isExported) != 0;
                modelE.requestStatus = c.isNull(requestStatus) ? null : c.getInt(requestStatus);
                modelE.approvedDate = c.isNull(approvedDate) ? null : c.getDouble(approvedDate);
                modelE.executedDate = c.isNull(executedDate) ? null : c.getDouble(executedDate);
                modelE.approvedComment = c.isNull(approvedComment) ? null : c.getString(approvedComment);
                modelE.executedComment = c.isNull(executedComment) ? null : c.getString(executedComment);
                modelE.confirmedComment = c.isNull(confirmedComment) ? null : c.getString(confirmedComment);
                modelE.additionalComment = c.isNull(additionalComment) ? null : c.getString(additionalComment);
                modelE.isRepeated = c.getLong(isRepeated) != 0;
                modelE.authorName = c.isNull(authorName) ? null : c.getString(authorName);
            }
        }
        return modelE;
    }

    /**
     * Builds an install request from the first row, or null when the query returns no rows; unlike
     * the movement variant it has a single outlet id plus a POS type id and an out-of-stock flag.
     */
    @Override
    public PosRequestForInstallEntity getPosRequestForInstallEntity(String sqlSelect) {

        // Same placeholder guard as the other query methods: an unresolved ":Name:" token aborts
        // with IllegalArgumentException.
        if (sqlSelect.matches(".*" + ":[A-Za-z]\\w+:" + ".*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        PosRequestForInstallEntity modelE = null;
        try (Cursor c = MainDbProvider.query(sqlSelect)) {

            // Only the first row is mapped; an empty result leaves modelE null.
            if (c.moveToFirst()) {
                String[] cl = c.getColumnNames();

                int requestId = MainDbProvider.getColumnIndex(cl, "RequestId");
                int olId = MainDbProvider.getColumnIndex(cl, "Ol_Id");
                int posId = MainDbProvider.getColumnIndex(cl, "POS_Id");
                int posTypeId = MainDbProvider.getColumnIndex(cl, "POSType_Id");
                int posWId = MainDbProvider.getColumnIndex(cl, "POSW_Id");
                int outOfStock = MainDbProvider.getColumnIndex(cl, "OutOfStock");
                int expectedDate = MainDbProvider.getColumnIndex(cl, "ExpectedDate");
                int canEdit = MainDbProvider.getColumnIndex(cl, "CanEdit");
                int comment = MainDbProvider.getColumnIndex(cl, "Comment");
                int isExported = MainDbProvider.getColumnIndex(cl, "IsExported");
                int requestStatus = MainDbProvider.getColumnIndex(cl, "RequestStatus");
                int approvedDate = MainDbProvider.getColumnIndex(cl, "ApprovedDate");
                int executedDate = MainDbProvider.getColumnIndex(cl, "ExecutedDate");
                int approvedComment = MainDbProvider.getColumnIndex(cl, "ApprovedComment");
                int executedComment = MainDbProvider.getColumnIndex(cl, "ExecutedComment");
                int confirmedComment = MainDbProvider.getColumnIndex(cl, "ConfirmedComment");
                int additionalComment = MainDbProvider.getColumnIndex(cl, "AdditionalComment");
                int isRepeated = MainDbProvider.getColumnIndex(cl, "IsRepeated");
                int authorName = MainDbProvider.getColumnIndex(cl, "AuthorName");

                modelE = new PosRequestForInstallEntity();

                modelE.requestId = c.isNull(requestId) ? null : c.getString(requestId);
                modelE.olId = c.isNull(olId) ? null : c.getLong(olId);
                modelE.posId = c.isNull(posId) ? null : c.getInt(posId);
                modelE.posTypeId = c.isNull(posTypeId) ? null : c.getInt(posTypeId);
                modelE.posWId = c.isNull(posWId) ? null : c.getString(posWId);
                // OutOfStock is a non-null integer flag, so 0 maps to false and any non-zero value
                // to true.
                modelE.outOfStock = c.getLong(outOfStock) != 0;
                // Expected, approved and executed dates are numeric columns read as doubles, with
                // NULL kept as null.
                modelE.expectedDate = c.isNull(expectedDate) ? null : c.getDouble(expectedDate);
                modelE.canEdit = c.getLong(canEdit) != 0;
                modelE.comment = c.isNull(comment) ? null : c.getString(comment);
                modelE.isExported = c.getLong(isExported) != 0;
                modelE.requestStatus = c.isNull(requestStatus) ? null : c.getInt(requestStatus);
                modelE.approvedDate = c.isNull(approvedDate) ? null : c.getDouble(approvedDate);
                modelE.executedDate = c.isNull(executedDate) ? null : c.getDouble(executedDate);
                modelE.approvedComment = c.isNull(approvedComment) ? null : c.getString(approvedComment);
                modelE.executedComment = c.isNull(executedComment) ? null : c.getString(executedComment);
                modelE.confirmedComment = c.isNull(confirmedComment) ? null : c.getString(confirmedComment);
                modelE.additionalComment = c.isNull(additionalComment) ? null : c.getString(additionalComment);
                modelE.isRepeated = c.getLong(isRepeated) != 0;
                modelE.authorName = c.isNull(authorName) ? null : c.getString(authorName);
            }
        }
        return modelE;
    }

    /**
     * Builds a deinstall request from the first row, or null on an empty result; it reads a Reason
     * code but no AdditionalComment column.
     */
    @Override
    public PosRequestForDeinstallEntity getPosRequestForDeinstallEntity(String sqlSelect) {

        // Rejects a query that still contains an unreplaced ":Name:" token.
        if (sqlSelect.matches(".*" + ":[A-Za-z]\\w+:" + ".*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        PosRequestForDeinstallEntity modelE = null;
        try (Cursor c = MainDbProvider.query(sqlSelect)) {

            // An empty result skips the mapping and returns null.
            if (c.moveToFirst()) {
                String[] cl = c.getColumnNames();

                int requestId = MainDbProvider.getColumnIndex(cl, "RequestId");
                int olId = MainDbProvider.getColumnIndex(cl, "Ol_Id");
                int posId = MainDbProvider.getColumnIndex(cl, "POS_Id");
                int posWId = MainDbProvider.getColumnIndex(cl, "POSW_Id");
                int expectedDate = MainDbProvider.getColumnIndex(cl, "ExpectedDate");
                int reason = MainDbProvider.getColumnIndex(cl, "Reason");
                int canEdit = MainDbProvider.getColumnIndex(cl, "CanEdit");
                int comment = MainDbProvider.getColumnIndex(cl, "Comment");
                int isExported = MainDbProvider.getColumnIndex(cl, "IsExported");
                int requestStatus = MainDbProvider.getColumnIndex(cl, "RequestStatus");
                int approvedDate = MainDbProvider.getColumnIndex(cl, "ApprovedDate");
                int executedDate = MainDbProvider.getColumnIndex(cl, "ExecutedDate");
                int approvedComment = MainDbProvider.getColumnIndex(cl, "ApprovedComment");
                int executedComment = MainDbProvider.getColumnIndex(cl, "ExecutedComment");
                int confirmedComment = MainDbProvider.getColumnIndex(cl, "ConfirmedComment");
                int isRepeated = MainDbProvider.getColumnIndex(cl, "IsRepeated");
                int authorName = MainDbProvider.getColumnIndex(cl, "AuthorName");

                modelE = new PosRequestForDeinstallEntity();

                // The request id goes into mRequestId on this entity, not requestId as in the
                // other two request entities.
                modelE.mRequestId = c.isNull(requestId) ? null : c.getString(requestId);
                modelE.olId = c.isNull(olId) ? null : c.getLong(olId);
                modelE.posId = c.isNull(posId) ? null : c.getInt(posId);
                modelE.posWId = c.isNull(posWId) ? null : c.getString(posWId);
                modelE.expectedDate = c.isNull(expectedDate) ? null : c.getDouble(expectedDate);
                // Reason is an integer code here, kept null when the column is NULL.
                modelE.reason = c.isNull(reason) ? null : c.getInt(reason);
                modelE.canEdit = c.getLong(canEdit) != 0;
                modelE.comment = c.isNull(comment) ? null : c.getString(comment);
                modelE.isExported = c.getLong(isExported) != 0;
                modelE.requestStatus = c.isNull(requestStatus) ? null : c.getInt(requestStatus);
                modelE.approvedDate = c.isNull(approvedDate) ? null : c.getDouble(approvedDate);
                modelE.executedDate = c.isNull(executedDate) ? null : c.getDouble(executedDate);
                modelE.approvedComment = c.isNull(approvedComment) ? null : c.getString(approvedComment);
                modelE.executedComment = c.isNull(executedComment) ? null : c.getString(executedComment);
                modelE.confirmedComment = c.isNull(confirmedComment) ? null : c.getString(confirmedComment);
                modelE.isRepeated = c.getLong(isRepeated) != 0;
                modelE.authorName = c.isNull(authorName) ? null : c.getString(authorName);
            }
        }
        return modelE;
    }

    /**
     * Returns one list row per result row for display; an empty result gives an empty list, never
     * null.
     */
    @Override
    public List<PosRequestListModel> getPosRequestList(String sqlSelect) {

        // Unreplaced ":Name:" placeholders are refused before the query runs.
        if (sqlSelect.matches(".*" + ":[A-Za-z]\\w+:" + ".*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        PosRequestListModel modelE;
        try (Cursor c = MainDbProvider.query(sqlSelect)) {

            List<PosRequestListModel> modelList = new ArrayList<>();

            // Column positions are looked up before the loop, so they are resolved even when the
            // result has no rows.
            String[] cl = c.getColumnNames();

            int requestId = MainDbProvider.getColumnIndex(cl, "RequestId");
            int outName = MainDbProvider.getColumnIndex(cl, "OLName");
            int olCode = MainDbProvider.getColumnIndex(cl, "OL_CodeTo");
            int posTypeName = MainDbProvider.getColumnIndex(cl, "POSType_Name");
            int name = MainDbProvider.getColumnIndex(cl, "Name");
            int postName = MainDbProvider.getColumnIndex(cl, "POS_Name");

            int expectedDate = MainDbProvider.getColumnIndex(cl, "ExpectedDate");
            int reason = MainDbProvider.getColumnIndex(cl, "Reason");
            int comment = MainDbProvider.getColumnIndex(cl, "Comment");
            int canEdit = MainDbProvider.getColumnIndex(cl, "CanEdit");

            // A freshly returned cursor sits before the first row, so moveToNext both reaches the
            // first row and ends the loop after the last one; three rows give three iterations.
            while (c.moveToNext()) {
                modelE = new PosRequestListModel();

                modelE.requestId = c.isNull(requestId) ? null : c.getString(requestId);
                modelE.outletName = c.isNull(outName) ? null : c.getString(outName);
                modelE.olCodeTo = c.isNull(olCode) ? null : c.getString(olCode);
                modelE.posTypeName = c.isNull(posTypeName) ? null : c.getString(posTypeName);
                // The generic "Name" column fills warehouseName and "POS_Name" fills
                // euqipmentName, so the query must alias its columns to match these names.
                modelE.warehouseName = c.isNull(name) ? null : c.getString(name);
                modelE.euqipmentName = c.isNull(postName) ? null : c.getString(postName);

                // Unlike the entity methods, ExpectedDate and Reason are read as strings here, so
                // whatever text the query produces is shown as is.
                modelE.expectedDate = c.isNull(expectedDate) ? null : c.getString(expectedDate);
                modelE.reason = c.isNull(reason) ? null : c.getString(reason);
                modelE.comment = c.isNull(comment) ? null : c.getString(comment);
                modelE.canEdit = c.getLong(canEdit) != 0;

                modelList.add(modelE);
            }
            // Wrapping in an unmodifiable list makes add or remove by the caller throw
            // UnsupportedOperationException.
            return Collections.unmodifiableList(modelList);
        }
    }

    /**
     * Returns a lazy ResultSet whose cursor is not closed by this method; ownership passes to the
     * caller, who must call close when done iterating.
     */
    @Override
    public ResultSet<PosEntity> getPosEntitys(String sqlSelect) {
        if (sqlSelect.matches(".*" + ":[A-Za-z]\\w+:" + ".*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        // The cursor is opened outside any try block on purpose, because the returned ResultSet
        // keeps reading from it after this method returns.
        final Cursor c = MainDbProvider.query(sqlSelect);
        // Positions the cursor on the first row so the first next() reads row one; on an empty
        // result the position lands after the last row and hasNext is false straight away.
        c.moveToFirst();
        return new ResultSet<PosEntity>() {
            // These field initializers run when the anonymous ResultSet is created, once per call,
            // so the index lookups happen a single time rather than per row.
            final String[] listCol = c.getColumnNames();
            // The "ColumnId" and "ColumnName" aliases fill posId and posName.
            final int idx_posId = MainDbProvider.getColumnIndex(listCol, "ColumnId");
            final int idx_posName = MainDbProvider.getColumnIndex(listCol, "ColumnName");
            final int idx_serialNo = MainDbProvider.getColumnIndex(listCol, "Serial_No");
            final int idx_reservationDate = MainDbProvider.getColumnIndex(listCol, "ReservationDate");
            final int idx_project = MainDbProvider.getColumnIndex(listCol, "Project");
            final int idx_comment = MainDbProvider.getColumnIndex(listCol, "Comment");
            final int idx_brand = MainDbProvider.getColumnIndex(listCol, "BrandName");
            final int idx_typeId = MainDbProvider.getColumnIndex(listCol, "POSType_id");

            @Override
            public Iterator<PosEntity> iterator() {
                return new Iterator<PosEntity>() {
                    @Override
                    public boolean hasNext() {
                        // hasNext only inspects the cursor position and does not move it, so
                        // calling it repeatedly is harmless.
                        return !c.isAfterLast();
                    }

                    @Override
                    public PosEntity next() {
                        // next reads the current row first and then advances, which keeps hasNext
                        // in step with the row that will be returned next.
                        PosEntity modelE = new PosEntity();
                        // posId and typeId are read as primitives with no null check, unlike the
                        // text fields that keep NULL as null.
                        modelE.posId = c.getInt(idx_posId);
                        modelE.posName = c.isNull(idx_posName) ? null : c.getString(idx_posName);
                        modelE.serialNo = c.isNull(idx_serialNo) ? null : c.getString(idx_serialNo);
                        modelE.reservationDate = c.isNull(idx_reservationDate) ? null : c.getString(idx_reservationDate);
                        modelE.project = c.isNull(idx_project) ? null : c.getString(idx_project);
                        modelE.comment = c.isNull(idx_comment) ? null : c.getString(idx_comment);
                        modelE.brand = c.isNull(idx_brand) ? null : c.getString(idx_brand);
                        modelE.typeId = c.getInt(idx_typeId);

                        // Advancing after reading is what makes the cursor reach the after-last
                        // position that ends iteration.
                        c.moveToNext();
                        return modelE;
                    }
                };

            }

            @Override
            public void close() {
                if (!c.isClosed())
                    c.close();
            }
        };
    }

    /**
     * Lists request rows in full; each row becomes one model and an empty result gives an empty
     * unmodifiable list.
     */
    @Override
    public List<BatPosRequestModel> getBatPosRequestList(String sqlSelect) {

        // Queries with an unreplaced ":Name:" token are refused with IllegalArgumentException.
        if (sqlSelect.matches(".*" + ":[A-Za-z]\\w+:" + ".*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        BatPosRequestModel modelE;
        try (Cursor c = MainDbProvider.query(sqlSelect)) {

            List<BatPosRequestModel> modelList = new ArrayList<>();

            String[] cl = c.getColumnNames();

            int requestType = MainDbProvider.getColumnIndex(cl, "RequestType");
            int requestNr = MainDbProvider.getColumnIndex(cl, "RequestNr");
            int createdDate = MainDbProvider.getColumnIndex(cl, "Created");

            // The "Name" column fills the model's name field, and "Created" is read as text rather
            // than a numeric date.
            int createdUserName = MainDbProvider.getColumnIndex(cl, "Name");
            int serialNo = MainDbProvider.getColumnIndex(cl, "Serial_No");
            int inventNo = MainDbProvider.getColumnIndex(cl, "Invent_No");
            int canEdit = MainDbProvider.getColumnIndex(cl, "CanEdit");
            int posId = MainDbProvider.getColumnIndex(cl, "POS_Id");

            // Starts from the position before the first row, so each moveToNext visits exactly one
            // row.
            while (c.moveToNext()) {
                modelE = new BatPosRequestModel();

                // requestType and posId are read as ints with no null check, while the text
                // columns keep NULL as null.
                modelE.requestType = c.getInt(requestType);
                modelE.requestNr = c.isNull(requestNr) ? null : c.getString(requestNr);
                modelE.created = c.isNull(createdDate) ? null : c.getString(createdDate);

                modelE.name = c.isNull(createdUserName) ? null : c.getString(createdUserName);
                modelE.serialNo = c.isNull(serialNo) ? null : c.getString(serialNo);
                modelE.inventNo = c.isNull(inventNo) ? null : c.getString(inventNo);
                // CanEdit becomes true for any non-zero value.
                modelE.canEdit = c.getLong(canEdit) != 0;
                modelE.posId = c.getInt(posId);

                modelList.add(modelE);
            }
            return Collections.unmodifiableList(modelList);
        }
    }

    /**
     * Lists spare parts, pairing each value column with a Show flag that says whether that value
     * applies.
     */
    @Override
    public List<PosSparePartModel> getSparePartForRequestList(String sqlSelect) {

        // The usual guard against an unreplaced ":Name:" placeholder in the query.
        if (sqlSelect.matches(".*" + ":[A-Za-z]\\w+:" + ".*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        PosSparePartModel modelE;
        try (Cursor c = MainDbProvider.query(sqlSelect)) {

            List<PosSparePartModel> modelList = new ArrayList<>();

            String[] cl = c.getColumnNames();

            int sparePartId = MainDbProvider.getColumnIndex(cl, "SparePart_ID");
            int sparePartName = MainDbProvider.getColumnIndex(cl, "SparePartName");
            int sparePartType = MainDbProvider.getColumnIndex(cl, "SparePartTypeName");

            // The Show columns are integer flags, separate from the value columns looked up below.
            int qua = MainDbProvider.getColumnIndex(cl, "ShowQuantity");
            int pr = MainDbProvider.getColumnIndex(cl, "ShowPrice");
            int cur = MainDbProvider.getColumnIndex(cl, "ShowCurrent");
            int vol = MainDbProvider.getColumnIndex(cl, "ShowVoltage");
            int pow = MainDbProvider.getColumnIndex(cl, "ShowPower");

            int quantity = MainDbProvider.getColumnIndex(cl, "Quantity");
            int price = MainDbProvider.getColumnIndex(cl, "Price");
            // The current value comes from a column aliased "Current_", not "Current".
            int current = MainDbProvider.getColumnIndex(cl, "Current_");
            int voltage = MainDbProvider.getColumnIndex(cl, "Voltage");
            int power = MainDbProvider.getColumnIndex(cl, "Power");

            // One model per row; an empty result leaves the list empty.
            while (c.moveToNext()) {
                modelE = new PosSparePartModel();

                modelE.sparePartId = c.getInt(sparePartId);
                modelE.sparePartName = c.isNull(sparePartName) ? null : c.getString(sparePartName);
                modelE.sparePartTypeName = c.isNull(sparePartType) ? null : c.getString(sparePartType);

                // Each Show flag is non-null in the mapping: 0 gives false and any non-zero value
                // gives true.
                modelE.showQuantity = c.getLong(qua) != 0;
                modelE.showPrice = c.getLong(pr) != 0;
                modelE.showCurrent = c.getLong(cur) != 0;
                modelE.showVoltage = c.getLong(vol) != 0;
                modelE.showPower = c.getLong(pow) != 0;

                // Quantity, price, current, voltage and power are kept as text exactly as the
                // query returns them, with NULL preserved as null.
                modelE.quantity = c.isNull(quantity) ? null : c.getString(quantity);
                modelE.price = c.isNull(price) ? null : c.getString(price);
                modelE.current = c.isNull(current) ? null : c.getString(current);
                modelE.voltage = c.isNull(voltage) ? null : c.getString(voltage);
                modelE.power = c.isNull(power) ? null : c.getString(power);

                modelList.add(modelE);
            }
            return Collections.unmodifiableList(modelList);
        }
    }

    /**
     * Same column mapping as the spare-part list, but only the first row is read, and null is
     * returned when the query finds nothing.
     */
    @Override
    public PosSparePartModel getSparePartForRequest(String sqlSelect) {

        // Rejects a query whose ":Name:" placeholders were not all substituted.
        if (sqlSelect.matches(".*" + ":[A-Za-z]\\w+:" + ".*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        PosSparePartModel modelE = null;
        try (Cursor c = MainDbProvider.query(sqlSelect)) {

            // When the result is empty the index lookups are skipped and modelE stays null.
            if (c.moveToFirst()) {

                String[] cl = c.getColumnNames();

                int sparePartId = MainDbProvider.getColumnIndex(cl, "SparePart_ID");
                int sparePartName = MainDbProvider.getColumnIndex(cl, "SparePartName");
                int sparePartType = MainDbProvider.getColumnIndex(cl, "SparePartTypeName");

                int qua = MainDbProvider.getColumnIndex(cl, "ShowQuantity");
                int pr = MainDbProvider.getColumnIndex(cl, "ShowPrice");
                int cur = MainDbProvider.getColumnIndex(cl, "ShowCurrent");
                int vol = MainDbProvider.getColumnIndex(cl, "ShowVoltage");
                int pow = MainDbProvider.getColumnIndex(cl, "ShowPower");

                int quantity = MainDbProvider.getColumnIndex(cl, "Quantity");
                int price = MainDbProvider.getColumnIndex(cl, "Price");
                int current = MainDbProvider.getColumnIndex(cl, "Current_");
                int voltage = MainDbProvider.getColumnIndex(cl, "Voltage");
                int power = MainDbProvider.getColumnIndex(cl, "Power");


                modelE = new PosSparePartModel();

                modelE.sparePartId = c.getInt(sparePartId);
                modelE.sparePartName = c.isNull(sparePartName) ? null : c.getString(sparePartName);
                modelE.sparePartTypeName = c.isNull(sparePartType) ? null : c.getString(sparePartType);

                // Show flags read 1 as true and 0 as false, with any non-zero value counting as
                // true.
                modelE.showQuantity = c.getLong(qua) != 0;
                modelE.showPrice = c.getLong(pr) != 0;
                modelE.showCurrent = c.getLong(cur) != 0;
                modelE.showVoltage = c.getLong(vol) != 0;
                modelE.showPower = c.getLong(pow) != 0;

                modelE.quantity = c.isNull(quantity) ? null : c.getString(quantity);
                modelE.price = c.isNull(price) ? null : c.getString(price);
                modelE.current = c.isNull(current) ? null : c.getString(current);
                modelE.voltage = c.isNull(voltage) ? null : c.getString(voltage);
                modelE.power = c.isNull(power) ? null : c.getString(power);

            }
        }
        return modelE;
    }

    /**
     * Returns a lazy ResultSet over spare-part values; as with getPosEntitys, the caller owns the
     * open cursor and must call close.
     */
    @Override
    public ResultSet<SparePartValueEntity> getValueEntitys(String sqlSelect) {
        if (sqlSelect.matches(".*" + ":[A-Za-z]\\w+:" + ".*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // Opened without try-with-resources because iteration happens after this method has
        // returned.
        final Cursor c = MainDbProvider.query(sqlSelect);
        // Moves to row one so that the first next() returns it; with no rows the cursor is already
        // past the end and hasNext is false.
        c.moveToFirst();
        return new ResultSet<SparePartValueEntity>() {
            // Evaluated once when the ResultSet is built, so all iterators reuse the same column
            // positions.
            final String[] listCol = c.getColumnNames();
            final int idx_mId = MainDbProvider.getColumnIndex(listCol, "Id");
            final int idx_mName = MainDbProvider.getColumnIndex(listCol, "Name");
            final int idx_mParentId = MainDbProvider.getColumnIndex(listCol, "Parent_ID");
            final int idx_mChildCount = MainDbProvider.getColumnIndex(listCol, "ChildCount");
            final int idx_mLevel = MainDbProvider.getColumnIndex(listCol, "Level");

            @Override
            public Iterator<SparePartValueEntity> iterator() {
                return new Iterator<SparePartValueEntity>() {
                    @Override
                    public boolean hasNext() {
                        return !c.isAfterLast();
                    }

                    @Override
                    public SparePartValueEntity next() {
                        // Reads the row under the cursor and then steps forward, so the next call
                        // sees the following row.
                        SparePartValueEntity modelE = new SparePartValueEntity();

                        modelE.mId = c.getInt(idx_mId);
                        modelE.mName = c.isNull(idx_mName) ? null : c.getString(idx_mName);
                        // Parent_ID is nullable and stays null when the column is NULL, while id,
                        // child count and level are read as plain ints.
                        modelE.mParentId = c.isNull(idx_mParentId) ? null : c.getInt(idx_mParentId);
                        modelE.mChildCount = c.getInt(idx_mChildCount);
                        modelE.mLevel = c.getInt(idx_mLevel);

                        // Stepping forward here is what eventually makes isAfterLast true and
                        // stops the loop.
                        c.moveToNext();
                        return modelE;
                    }
                };

            }

            @Override
            public void close() {
                if (!c.isClosed())
                    c.close();
            }
        };
    }
}
