/*
 * Loads questionnaire rows from the main database into a QPropsList. It builds raw SQL text and
 * reads each cursor row by fixed column positions. There are three queries: one for questionnaires
 * bound to organization types, one for a single visit at an outlet, and a merchandiser query that
 * also works out each questionnaire's current cycle window and whether a recent response falls
 * inside it. Every query must return its columns in the order the IDX constants expect, so
 * changing a SELECT list means changing those constants too.
 */
package com.solroren.sw.module.questionnaire.units;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.questionnaire.QProps;
import com.solroren.sw.module.questionnaire.QPropsList;

public class DbQList {
    public static final String NAME               = "Name";
    /**
     * Column positions shared by all three queries, in this order: Document_id, Name, Details,
     * IsObligatory, HasActualResponses, Cycle.
     */
    private static final int IDX_DOCUMENT_ID        = 0;
    private static final int IDX_NAME               = IDX_DOCUMENT_ID + 1;
    private static final int IDX_DETAILS            = IDX_NAME + 1;
    private static final int IDX_IS_OBLIGATORY      = IDX_DETAILS + 1;
    private static final int IDX_HAS_ACTUAL_RESPONSES = IDX_IS_OBLIGATORY + 1;
    private static final int IDX_CYCLE = IDX_HAS_ACTUAL_RESPONSES + 1;

    /**
     * Passes all nulls, so the private overload uses the merchandiser query. That query lists
     * today's valid type 1 questionnaires whose Destination is not 1 and builds a window from
     * Cycle: 1 is today, 2 is this Monday to Sunday, 3 starts a week earlier, 4 is the calendar
     * month, 5 is a three-month block, and anything else uses the validity dates. For cycle 5 in
     * month 5, (5-1)/3*3 = 3, so the window runs from the start of the year plus 3 months to plus
     * 6 months minus one day. HasActualResponses is 1 when the latest response's day falls in that
     * window.
     */
    public static QPropsList getQPList() {
        return getQPList(null, null, null, null);
    }

    /**
     * The SQL matches organizations by OrganizationTypeID against subjects of ItemTypeId 2, for
     * type 1 questionnaires valid today. It fixes IsObligatory and HasActualResponses to 0 for
     * every row. organizationIds is pasted into IN (...) as given, so it must be comma-separated
     * ids.
     */
    public static QPropsList getQPList(String organizationIds) {
        QPropsList qPropsList = new QPropsList();
        //get questionnaires
        try(Cursor cursor = MainDbProvider.query(getUriQListForOrganizationType(organizationIds))) {
            QProps qProps;
            while (cursor.moveToNext()) {
                qProps = new QProps(
                        cursor.getString(IDX_DOCUMENT_ID),
                        cursor.getString(IDX_NAME),
                        cursor.getString(IDX_DETAILS),
                        cursor.getInt(IDX_IS_OBLIGATORY),
                        cursor.getInt(IDX_HAS_ACTUAL_RESPONSES) != 0,
                        cursor.getInt(IDX_CYCLE));
                qPropsList.add(qProps);
            }
        }
        return qPropsList;

    }

    /**
     * @return List of questionnaires for visit
     */
    private static QPropsList getQPList(Long outletId, Boolean isObligatory,
                                        Long olCardId, Integer custId) {
        QPropsList qPropsList = new QPropsList();
        // The visit query needs all four values. If any of them is null, the merchandiser query is
        // used instead.
        String uri = isObligatory == null || olCardId == null || outletId == null || custId == null ?
                DbQList.SQL_QLIST_FOR_MERCHANDISER :
                getUriQListForVizit(outletId, isObligatory, olCardId, custId);
        //get questionnaires
        try (Cursor cursor = MainDbProvider.query(uri)) {
            QProps qProps;
            while (cursor.moveToNext()) {
                qProps = new QProps(
                        cursor.getString(IDX_DOCUMENT_ID),
                        cursor.getString(IDX_NAME),
                        cursor.getString(IDX_DETAILS),
                        cursor.getInt(IDX_IS_OBLIGATORY),
                        cursor.getInt(IDX_HAS_ACTUAL_RESPONSES) != 0,
                        cursor.getInt(IDX_CYCLE));
                qPropsList.add(qProps);
            }
        }
        return qPropsList;
    }

    /**
     * @return String SQL statement for merchandiser
     * @param organizationIds comma-separated organization ids
     */
    private static String getUriQListForOrganizationType(String organizationIds) {
        // Document_id
        // Name
        // Details
        // IsObligatory (always 0 here)
        return "SELECT d.Document_id Document_id, d.Name, d.Details," +
                " 0 IsObligatory, 0 HasActualResponses, qv.Cycle Cycle" +
                " FROM tblDocuments d, tblQuestionnaireOnVisit qv, tblDocumentSubjects ot, tblOrganizations o" +
                " WHERE d.Document_id=qv.Document_id" + " AND qv.Type=1" +
                " AND julianday('now','localtime','start of day')" +
                " BETWEEN qv.ValidFromDate AND qv.ValidToDate" +
                " AND d.Document_id=ot.Document_id" +
                " AND ot.ItemTypeId=2" +
                " AND ot.ItemId=o.OrganizationTypeID" +
                " AND o.OrganizationID IN (" + organizationIds + ")";//don't forgot about IDX, top

    }


    /**
     * @return String SQL statement for single (not merchandiser) vizit
     */
    private static String getUriQListForVizit(long outletId, boolean isObligatory,
                                              long olCardId, int custId) {
        // Each id is concatenated inside brackets, as [value], and [isObligatory] marks where the
        // obligatory filter goes. The outlet must be an ItemTypeId 0 subject and a customer an
        // ItemTypeId 4 subject. Preference 364 narrows the customer to the outlet's own customer
        // or its warehouse customers, and preference 480 can require a matching outlet owner.
        String uri = "SELECT d.Document_id, Name, Details, IsObligatory, 0 hasActualResponses, d.Cycle Cycle" +
                " FROM tblDocuments h, tblQuestionnaireOnVisit d" +
                " WHERE h.Document_ID=d.Document_ID" +
                " AND d.Type=0" +
                " AND julianday('now','localtime','start of day')" +
                " BETWEEN d.ValidFromDate AND d.ValidToDate" +
                " AND EXISTS(SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc" +
                " LEFT JOIN tblOutletOwners oo ON oo.Ol_id=" + outletId + " AND oo.OrgStructureID=m.OrgStructureID" +
                " WHERE h.Document_ID=m.Document_ID" +
                " AND m.ItemTypeId=0" +
                " AND m.ItemId=" + outletId +
                " AND h.Document_ID=mc.Document_ID" +
                " AND mc.ItemTypeId=4" + //customer
                " AND (["+custId+"]=-1 OR cast(mc.ItemId as int)=["+custId+"])" +
                " AND (NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1)" +
                " OR cast(mc.ItemId as int) IN(SELECT c.cust_id FROM tblCustomers c, tblOutlets o" +
                " WHERE o.ol_id=" + outletId +
                " AND o.cust_id=c.cust_id" +
                " AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=" + outletId + " AND owi.W_id=wi.W_id))" +
                "UNION" +
                " SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w" +
                " WHERE ow.ol_id=" + outletId + " AND ow.W_id=w.W_id))" +
                " AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id)" +
                ")[isObligatory]";

        // Stays empty when isObligatory is false, so the placeholder is simply removed and both
        // obligatory and optional questionnaires are listed.
        String rafId = "";
        if (isObligatory) {
            // Only obligatory questionnaires pass. Each must also need filling at every visit, or
            // already have a response on this card with Edit 0, or have no response today from
            // another card of this outlet.
            rafId = " AND d.IsObligatory!=0 AND (d.NeedOfFillingInAtEveryVisit!=0" +
                    " OR EXISTS(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och" +
                    " WHERE h.Document_id=rh.Document_id" +
                    " AND rh.Response_id=rq.Response_id" +
                    " AND rq.Visit_id=och.OLCard_id" +

                    //(1) edit in card
                    " AND rq.Visit_id=["+olCardId+"]" +
                    " AND och.Edit=0)" +

                    //(2) or no edit for session
                    "OR NOT EXISTS(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och" +
                    " WHERE h.Document_id=rh.Document_id" +
                    " AND rh.Response_id=rq.Response_id" +
                    " AND rq.Visit_id=och.OLCard_id" +

                    //new visit only, not for edit-card
                    " AND rq.Visit_id!=["+olCardId+"]" +
                    " AND och.Ol_id=["+outletId+"]" +
                    " AND date(och.OlCardDate)=date('now','localtime')" +
                    "))";
        }

        // Must run before the id replacements below, because rafId itself contains bracketed
        // olCardId and outletId values that those replacements strip.
        uri = uri.replace("[isObligatory]", rafId);

        //insert params
        uri = uri.replace("["+olCardId+"]", String.valueOf(olCardId));
        // Each replace turns a bracketed value back into the bare number; for example, outletId 42
        // written as [42] becomes 42.
        uri = uri.replace("["+outletId+"]", String.valueOf(outletId));
        // For custId -1, "[-1]=-1" becomes "-1=-1", which is true, so any customer subject
        // matches.
        uri = uri.replace("["+custId+"]", String.valueOf(custId));
        return uri;
    }

    // Merchandiser
    private static final String SQL_QLIST_FOR_MERCHANDISER =
                    //get questionnaires ActualResponses ...
                    "SELECT n.Document_id Document_id, Name, Details, IsObligatory," +
                    "EXISTS(SELECT 1" +
                    " FROM tblResponsesH r" +
                    " WHERE r.Document_id=n.Document_id" +
                    " AND r.DLM=(SELECT MAX(DLM) FROM tblResponsesH WHERE Document_id=r.Document_id)" +
                    " AND julianday(r.DLM, 'start of day') BETWEEN c.DateFrom AND c.DateTo" +
                    ") HasActualResponses, c.Cycle Cycle" +

                    //... by AvailableCycle:
                    // StartDate/FinishDate,
                    // Id, Name, Details, IsObligatory

                    " FROM (SELECT d.Document_id, Name, Details, IsObligatory" +
                    " FROM tblDocuments h, tblQuestionnaireOnVisit d" +
                    " WHERE h.Document_ID=d.Document_ID" +
                    " AND d.Type=1" +
                    " AND date('now','localtime') BETWEEN date(d.ValidFromDate) AND date(d.ValidToDate)" +
                    " AND d.Destination <> 1" +
                    " ) n," +
                    // Id, DateFrom, DateTo, Cycle
                    " (SELECT Document_Id," +
                    " CASE Cycle" +
                    " WHEN 1 THEN julianday('now', 'localtime', 'start of day')" +
                    " WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day')" +
                    " WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day')" +
                    " WHEN 4 THEN julianday('now', 'localtime', 'start of month')" +
                    " WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month')" +
                    " ELSE ValidFromDate END DateFrom," +
                    "CASE Cycle" +
                    " WHEN 1 THEN julianday('now', 'localtime', 'start of day')" +
                    " WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +
                    " WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0')" +
                    " WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day')" +
                    " WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day')" +
                    " ELSE ValidToDate END DateTo," +
                    " Cycle" +
                    " FROM tblQuestionnaireOnVisit) c" +
                    " WHERE n.Document_id=c.Document_id";
}
