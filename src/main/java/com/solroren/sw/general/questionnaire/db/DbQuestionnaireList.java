/*
 * Builds the SQLite queries that list questionnaires for several screens (visits, merchandising,
 * organizations, outlet requests and event sessions) and wraps each one in a CursorOrder. Each
 * list has a SqlCommand subclass that holds the finished query text. Each command class fills its
 * query by replacing bracketed placeholders such as the sort clause and outlet or card ids, once
 * in its constructor and again whenever the matching static update method is called. The update
 * methods first check that the CursorOrder came from the matching factory, then rebuild the text,
 * and only then pass the order to DbBase.requery. Rows map onto QuestionnaireListModel through
 * column names shared by all five list queries. Three of the queries repeat one CASE block that
 * turns a Cycle code into a date window around today.
 */
package com.solroren.sw.general.questionnaire.db;

import android.database.Cursor;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

/**
 * The outer class holds no instance fields. Every list is produced by pairing a static factory
 * with a static update method that share one command class.
 */
public class DbQuestionnaireList {
    // Question priority
    public static final short TYPE_OBLIGATORY = 1;
    public static final short TYPE_RECOMENDED = 2;
    // Cycle
    public static final short CYCLE_TYPE_NOT_USE = 6;

    /**
     * Lists visit questionnaires (Type 0) for one outlet and is filled by
     * DbVisitQuestionnaireListCmd. The LEFT JOIN r picks the latest Status 2 response per document
     * and uses the saved tables only when no temp response exists for that document. IsAnswered is
     * true when that response is dated today, and Draft carries its flag. A [Cust_id] of -1 drops
     * the customer check. A row survives when Cycle is CYCLE_TYPE_NOT_USE, when it was answered on
     * card [olCardId], or when no other card of the outlet answered it inside the cycle window.
     */
    private static final String GET_VISIT_QUESTIONNAIRE_LIST = "SELECT qv.Document_Id QuestionnaireId, " +
            "h.Name Name, " +
            "qv.IsObligatory IsObligatory, " +
            "date(r.Dlm)==date('now','localtime') IsAnswered," +
            "qv.Cycle Cycle," +
            "r.Draft Draft " +
            "FROM tblDocuments h " +
            "INNER JOIN tblQuestionnaireOnVisit qv ON h.Document_Id = qv.Document_Id " +
            "LEFT JOIN(" +
                "SELECT t.Document_Id, qr.Draft, t.Dlm " +
                "FROM tmpResponsesH t " +
                "INNER JOIN tmpQuestionnaireResponse qr ON t.Response_Id = qr.Response_Id " +
                "WHERE t.Status = 2 AND t.Dlm =(SELECT max(Dlm) FROM tmpResponsesH WHERE t.Document_Id = Document_Id) " +
                "UNION ALL " +
                "SELECT rh.Document_Id, qr.Draft, rh.Dlm " +
                "FROM tblResponsesH rh " +
                "INNER JOIN tblQuestionnaireResponse qr ON rh.Response_Id = qr.Response_Id " +
                "INNER JOIN tblOutletCardH och ON och.OlCard_Id = qr.Visit_Id AND och.Ol_id = [outletId] AND och.Edit = 0 " +
                "INNER JOIN tblQuestionnaireOnVisit qVisit ON qVisit.Document_Id = rh.Document_Id " +
                "WHERE rh.Status = 2 AND rh.Dlm =(SELECT max(Dlm) FROM tblResponsesH WHERE rh.Document_Id = Document_Id) " +
                "AND NOT EXISTS(SELECT 1 FROM tmpResponsesH tmp WHERE rh.document_id = tmp.document_id) " +
                "AND (qVisit.Cycle <> " + CYCLE_TYPE_NOT_USE + " OR och.OlCard_Id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1)) " +
            ")r ON r.Document_Id = qv.Document_Id " +
            "INNER JOIN " +
            "(SELECT Document_Id, " +
            "CASE Cycle " +
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +
                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +
                "WHEN 4 THEN julianday('now', 'localtime', 'start of month') " +
                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " +
            "ELSE ValidFromDate END DateFrom," +
            "CASE Cycle " +
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
            "ELSE ValidToDate END DateTo, Cycle " +
            "FROM tblQuestionnaireOnVisit " +
            "WHERE date('now', 'localtime') BETWEEN date(ValidFromDate) AND date(ValidToDate))c " +
            "ON c.Document_Id = h.Document_Id " +
            "WHERE qv.Type=0 " +
            "AND date('now','localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) " +
            "AND EXISTS(" +
                "SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc " +
                "WHERE h.Document_ID=m.Document_ID AND m.ItemTypeId=0 AND m.ItemId=[outletId] " +
                "AND h.Document_ID=mc.Document_ID AND mc.ItemTypeId=4 AND ([Cust_id]=-1 OR mc.ItemId=[Cust_id]) " +
                "AND (" +
                    "NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) OR cast(mc.ItemId as int) " +
                    "IN(" +
                        "SELECT c.cust_id " +
                        "FROM tblCustomers c, tblOutlets o " +
                        "WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id " +
                        "AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi " +
                        "WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id))" +
                        "UNION " +
                        "SELECT w.cust_id " +
                        "FROM tblOutletWarehouses ow, tblWarehouses w " +
                        "WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id)" +
                ")" +
            ")" +
            "AND(" +
                "qv.Cycle == " + CYCLE_TYPE_NOT_USE + " OR EXISTS(" +
                    "SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och " +
                    "WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id " +
                    "AND rq.Visit_id = och.OLCard_id AND rq.Visit_id = [olCardId] AND och.Edit = 0 " +
                ")" +
                "OR NOT EXISTS(" +
                    "SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq " +
                    "WHERE h.Document_id = rh.Document_id AND rh.Response_id = rq.Response_id " +
                    "AND rq.Visit_id != [olCardId] AND rq.Ol_id = [outletId] AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo)" +
                ")" +
            ")" +
            "GROUP BY QuestionnaireId " +
            "[sort_order] ";

    /**
     * Lists Type 1, Destination 0 questionnaires valid today, with Draft always 0. The Cycle CASE,
     * shared with the visit and rule queries, sets DateFrom and DateTo. Code 1 is today only. Code
     * 2 is this Monday to Sunday: from a Wednesday, going back 7 days, on to Sunday and one day
     * further lands on this week's Monday. Code 3 starts a week earlier. Code 4 is the calendar
     * month. Code 5 is the quarter: in August, (8-1)/3*3 = 6 months gives July 1, and 9 months
     * minus a day gives September 30. Any other code keeps ValidFromDate and ValidToDate.
     */
    private static final String GET_MERCH_QUESTIONNAIRE_LIST = "SELECT n.Document_id QuestionnaireId, " +
            "Name, " +
            "IsObligatory," +
            "EXISTS(" +
                "SELECT 1 FROM tblResponsesH r " +
                "WHERE r.Document_id=n.Document_id " +
                "AND r.DLM=(SELECT MAX(DLM) FROM tblResponsesH WHERE Document_id=r.Document_id) " +
                "AND date(r.DLM, 'start of day') BETWEEN date(c.DateFrom) AND date(c.DateTo)" +
            ") IsAnswered, " +
            "c.Cycle Cycle, " +
            "CASE IsObligatory " +
                "WHEN 0 THEN 0 " +
                "WHEN 1 THEN 2 " +
                "WHEN 2 THEN 1 " +
            "END Sort, " +
            "0 Draft " +
            "FROM (SELECT d.Document_id, Name, Details, IsObligatory " +
            "FROM tblDocuments h, tblQuestionnaireOnVisit d " +
            "WHERE h.Document_ID=d.Document_ID AND d.Type=1 AND d.Destination=0 " +
            "AND date('now','localtime') BETWEEN date(d.ValidFromDate) AND date(d.ValidToDate) " +
            ") n, " +
            "(SELECT Document_Id, " +
                "CASE Cycle " +
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +
                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +
                "WHEN 4 THEN julianday('now', 'localtime', 'start of month') " +
                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " +
                "ELSE ValidFromDate " +
                "END DateFrom," +
                "CASE Cycle " +
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
                "ELSE ValidToDate " +
                "END DateTo, Cycle " +
            "FROM tblQuestionnaireOnVisit) c " +
            "WHERE n.Document_id=c.Document_id [sort_order] ";

    /**
     * Rule SQL, returned rather than run here, that yields a row when a questionnaire with the
     * requested IsObligatory is due and unanswered for an outlet card whose Edit is not 0. The
     * card's Ol_id and Cust_id must both be document subjects. When tblPreferences holds pref_id
     * 364 with prefValue 1, the customer must also be a warehouse customer linked to the outlet,
     * or the outlet's own customer when it has a base warehouse or the outlet has none. Temp and
     * saved responses are pooled. A CYCLE_TYPE_NOT_USE questionnaire counts as answered only on
     * that card dated today; others count as answered when the outlet answered them inside the
     * cycle window.
     */
    private static final String OBLIGATORY_QUESTIONNAIRE_EXISTS = "SELECT 1 FROM tblDocuments h, tblQuestionnaireOnVisit qv, " +
                "(SELECT OlCard_Id, Ol_id, Cust_id FROM tblOutletCardH WHERE Edit!=0) ch " +
                "INNER JOIN (SELECT Document_Id, " +
                "CASE Cycle " +
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +
                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +
                "WHEN 4 THEN julianday('now', 'localtime', 'start of month') " +
                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " +
                "ELSE ValidFromDate END DateFrom," +
                "CASE Cycle " +
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
                "ELSE ValidToDate END DateTo,Cycle " +
                "FROM tblQuestionnaireOnVisit " +
                "WHERE date('now', 'localtime') BETWEEN date(ValidFromDate) AND date(ValidToDate))c ON c.Document_Id = h.Document_Id " +
                "WHERE h.Document_ID=qv.Document_ID AND qv.Type=0 AND qv.IsObligatory = [isObligatory] " +
                "AND date('now', 'localtime') BETWEEN date(c.DateFrom) AND date(c.DateTo) " +
                "AND EXISTS(" +
                    "SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc " +
                    "WHERE h.Document_ID=m.Document_ID AND m.ItemTypeId=0 AND cast(m.ItemId as int)=ch.Ol_id " +
                    "AND h.Document_ID=mc.Document_ID AND mc.ItemTypeId=4 AND cast(mc.ItemId as int)=ch.Cust_id AND (" +
                    "NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) OR cast(mc.ItemId as int) " +
                        "IN(" +
                            "SELECT c.cust_id " +
                            "FROM tblCustomers c, tblOutlets o " +
                            "WHERE o.ol_id=ch.Ol_id AND o.cust_id=c.cust_id " +
                            "AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi " +
                            "WHERE owi.ol_id=ch.Ol_id AND owi.W_id=wi.W_id))" +
                            "UNION " +
                            "SELECT w.cust_id " +
                            "FROM tblOutletWarehouses ow, tblWarehouses w " +
                            "WHERE ow.ol_id=ch.Ol_id AND ow.W_id=w.W_id)" +
                    ")" +
                ")" +
                "AND NOT EXISTS(" +
                    "SELECT 1 FROM(" +
                        "SELECT tqr.Response_id, " +
                        " tqr.Visit_id, inC.Ol_id FROM tmpQuestionnaireResponse tqr INNER JOIN tblOutletCardH inC ON inC.OlCard_Id = tqr.Visit_id " +
                        "UNION ALL " +
                        "SELECT qr.Response_id, qr.Visit_id, qr.Ol_id FROM tblQuestionnaireResponse qr " +
                        ") rq," +
                        "(SELECT Document_id, Response_id, Dlm FROM tmpResponsesH WHERE Status=2 " +
                        "UNION ALL SELECT Document_id, Response_id, Dlm FROM tblResponsesH WHERE Status=2) rh " +
                    "WHERE rh.Response_id=rq.Response_id AND h.Document_id=rh.Document_id AND (" +
                        "((qv.CYCLE = "+ CYCLE_TYPE_NOT_USE +" AND EXISTS (" +
                            "SELECT 1 FROM tblOutletCardH rch " +
                            "WHERE (date(rch.OlCardDate) = date('now', 'localtime') AND rch.OLCard_id=ch.OLCard_id AND rq.Visit_id=rch.OLCard_id))) " +
                        "OR (qv.Cycle <> "+ CYCLE_TYPE_NOT_USE +" AND rq.Ol_id=ch.Ol_id " +
                        "AND date(rh.Dlm) BETWEEN date(c.DateFrom) AND date(c.DateTo))))" +
                ")";

    /**
     * Lists Type 1 questionnaires valid today that are linked, through subjects with ItemTypeId 2,
     * to the organization type of any organization in [org_id]. Several organizations can share a
     * type, so DISTINCT collapses the repeated rows. [org_id] is pasted inside IN (...), so a
     * comma-separated list such as 5,7 becomes IN (5,7). IsAnswered is true when any response to
     * the document is dated today.
     */
    private static final String GET_ORGANIZATION_QUESTIONNAIRE_LIST = "SELECT DISTINCT " +
            "d.Document_id QuestionnaireId, d.Name Name, IsObligatory, " +
            "EXISTS(" +
                "SELECT 1 FROM tblResponsesH rh " +
                "INNER JOIN tblDocumentSubjects ot ON ot.Document_ID = rh.Document_Id AND ot.ItemTypeId=2 " +
                "INNER JOIN tblOrganizations o ON ot.ItemId = o.OrganizationTypeID " +
                "WHERE rh.Document_Id = d.Document_id AND date(rh.Dlm)= date('now', 'localtime')" +
            ") IsAnswered, qv.Cycle Cycle,0 Draft FROM tblDocuments d, " +
            "tblQuestionnaireOnVisit qv, " +
            "tblDocumentSubjects ot, " +
            "tblOrganizations o " +
            "WHERE d.Document_id=qv.Document_id AND qv.Type=1 " +
            "AND date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +
            "AND d.Document_id=ot.Document_id AND ot.ItemTypeId=2 AND ot.ItemId=o.OrganizationTypeID " +
            "AND o.OrganizationID IN ([org_id]) [sort_order]";

    /**
     * Lists Type 1, Destination 1 questionnaires valid today, with Draft always 0. IsAnswered is
     * true when a response dated today belongs to a RequestID equal to the first non-null value
     * that coalesce finds among the create, edit and delete request tables, checked in that order.
     * Each of these scalar subqueries yields a single value, taken from its first row when the
     * table holds several.
     */
    private static final String GET_OUTLET_REQUEST_QUESTIONNAIRE_LIST = "SELECT " +
            "d.Document_id QuestionnaireId, d.Name Name, IsObligatory, " +
            "EXISTS( SELECT 1 FROM tblResponsesH rh " +
            "INNER JOIN tblQuestionnaireOnVisit qv ON qv.Document_ID = rh.Document_Id " +
            "WHERE rh.Document_Id = d.Document_id " +
            "AND date(rh.Dlm)= date('now', 'localtime') " +
            "AND (SELECT RequestID FROM tblQuestionnaireResponse qr " +
            "INNER JOIN tblResponsesH r ON r.Response_Id = qr.Response_Id " +
            "WHERE r.Document_Id = rh.Document_Id) = " +
            "coalesce(" +
            "(SELECT RequestID FROM tblOutletCreateRequest_E)," +
            "(SELECT RequestID FROM tblOutletEditRequest_E)," +
            "(SELECT RequestID FROM tblOutletDeleteRequest_E)) " +
            ") IsAnswered, qv.Cycle Cycle, 0 Draft " +
            "FROM tblDocuments d " +
            "INNER JOIN tblQuestionnaireOnVisit qv ON d.Document_id = qv.Document_ID " +
            "WHERE qv.Type = 1 AND qv.Destination = 1 " +
            "AND date('now', 'localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +
            "[sort_order] ";

    /**
     * Lists Type 0 questionnaires valid today for the item of ItemTypeId 0 in
     * tblEventExecutionSessionD_E. Responses pool temp and saved rows, and a saved row whose
     * Response_Id is also in the temp table is skipped, so each response counts once. IsAnswered
     * is 1 when a response to the document belongs to the current session; ifnull turns no match
     * into 0. A document is dropped when the same item answered it in a session of an event that
     * is active today and whose status is not 9, unless that response came from the current event
     * today.
     */
    private static String GET_QUESTIONNAIRE_LIST = "SELECT " +
            " qv.Document_Id QuestionnaireId, d.Name Name, " +
            " qv.IsObligatory, ifnull( ( " +
                "SELECT 1 FROM tblEventExecutionSessionD_E esdE " +
                "INNER JOIN ( " +
                    "SELECT qrT.Response_Id, qrT.SessionId FROM tmpQuestionnaireResponse qrT " +
                    "UNION ALL " +
                    "SELECT qrR.Response_Id, qrR.SessionId FROM tblQuestionnaireResponse qrR WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) " +
                ") qr ON qr.SessionId = esdE.SessionId " +
                "INNER JOIN ( " +
                    "SELECT t.Response_Id, t.Dlm, t.Document_Id FROM tmpResponsesH t " +
                    "UNION ALL " +
                    "SELECT r.Response_Id, r.Dlm, r.Document_Id FROM tblResponsesH r WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) " +
                ")rh ON rh.Response_Id = qr.Response_Id " +
                "WHERE rh.Document_Id = d.Document_Id " +
            ") ,0) IsAnswered, " +
            " qv.Cycle Cycle, 0 Draft " +
            "FROM tblDocuments d " +
            "INNER JOIN tblQuestionnaireOnVisit qv ON qv.Document_Id = d.Document_Id " +
            "WHERE date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +
            "AND qv.Type=0 " +
            // Only documents assigned to the outlet evaluated in the current session
            "AND EXISTS(" +
                "SELECT 1 FROM tblEventExecutionSessionD_E d_E " +
                "INNER JOIN tblDocumentSubjects m ON m.ItemTypeId=0 AND cast(m.ItemId as int)=d_E.ItemId " +
                "WHERE m.Document_Id=d.Document_Id AND d_E.ItemTypeId=0 " +
            ") " +
            "AND NOT EXISTS ( " +
                "SELECT 1 FROM tblEventExecutionSessionH exs " +
                "INNER JOIN tblEventExecutionSessionD esd ON esd.SessionId = exs.SessionId " +
                "INNER JOIN ( " +
                    "SELECT qrT.Response_Id, qrT.SessionId FROM tmpQuestionnaireResponse qrT " +
                    "UNION ALL " +
                    "SELECT qrR.Response_Id, qrR.SessionId FROM tblQuestionnaireResponse qrR WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) " +
                ") qr ON qr.SessionId = exs.SessionId " +
                "INNER JOIN ( " +
                    "SELECT t.Response_Id, t.Dlm, t.Document_Id FROM tmpResponsesH t " +
                    "UNION ALL " +
                    "SELECT r.Response_Id, r.Dlm, r.Document_Id FROM tblResponsesH r WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) " +
                ")rh ON rh.Response_Id = qr.Response_Id " +
                "INNER JOIN tblEvents e ON e.EventId = exs.EventId AND date('now', 'localtime') BETWEEN date(e.DateStart) AND date(e.DateEnd) " +
                    "AND e.EventStatus <> 9 " +
                "WHERE rh.Document_Id = qv.Document_Id " +
                " AND esd.ItemTypeId=0 AND esd.ItemId = (SELECT ItemId FROM tblEventExecutionSessionD_E) " +
                "AND (e.EventId <> (SELECT EventId FROM tblEventExecutionSessionH_E) OR date(rh.Dlm) <> date('now','localtime')) " +
            ") " +
            "AND (" +
                "NOT EXISTS(SELECT 1 FROM tblDocumentSubjects et WHERE d.Document_Id = et.Document_Id AND et.ItemTypeId=3) " +
                "OR EXISTS (SELECT 1 FROM tblDocumentSubjects et " +
                        "INNER JOIN tblEvents ev ON ev.EventTypeId = et.ItemId " +
                        "INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId " +
                        "WHERE d.Document_Id = et.Document_Id AND et.ItemTypeId=3" +
                ")" +
            ") [SortOrder] ";

    public static class QuestionnaireListModel {
        @Column(name = "QuestionnaireId")
        public String questionnaireId;
        @Column(name = "Name")
        public String name;
        /**
         * The merch query ranks this code by mapping 1 to 2 and 2 to 1, and getQuestionnaireRule
         * matches it against 1 or 2.
         */
        @Column(name = "IsObligatory")
        public short isObligatory;
        /**
         * The rule differs by query: a response dated today in the visit, organization and outlet
         * request lists, one inside the cycle window in the merch list, and one in the current
         * session in the event list.
         */
        @Column(name = "IsAnswered")
        public boolean isAnswered;
        /**
         * Chooses the date window in the CASE blocks. CYCLE_TYPE_NOT_USE falls to the
         * ValidFromDate to ValidToDate branch and is the code handled per visit card.
         */
        @Column(name = "Cycle")
        public short cycle;
        @Column(name = "Draft")
        public boolean isDraft;
    }

    /**
     * Builds the event-session list in default order. Keep the returned order and pass it to
     * updateQuestionnaireList to change the sort.
     */
    public static CursorOrder getQuestionnaireList() {
        return new CursorOrder(new DbQuestionnaireListSmd());
    }

    /**
     * The instanceof test guards the cast, so an order built by another factory is left untouched
     * and not requeried. Otherwise the text is rebuilt before DbBase.requery sees it.
     */
    public static void updateQuestionnaireList(CursorOrder CO, String sortOrder){
        if (CO.getCmdProvider() instanceof DbQuestionnaireListSmd){
            ((DbQuestionnaireListSmd)CO.getCmdProvider()).update(sortOrder);
            DbBase.requery(CO);
        }
    }

    /**
     * Runs the event-session list to learn whether at least one questionnaire qualifies for the
     * current session.
     */
    public static boolean hasDataForActivity(){
        // This path never goes through DbQuestionnaireListSmd.update, so the placeholders are
        // stripped here before the text reaches SQLite.
        String sql = new String(GET_QUESTIONNAIRE_LIST)
                .replace("[SortOrder]", "")
                .replace("[ext_select]", "")
                .replace("[ext_join]", "")
                .replace("[showtime]", "");
        boolean result = false;

        Cursor cursor = DbBase.open(sql);
        // A null cursor from DbBase.open counts as no data, leaving result false.
        if (cursor != null) {
            // Only the row count is needed, so no row is read, and the cursor is closed right
            // after counting.
            result = cursor.getCount() > 0;
            cursor.close();
        }
        return result;
    }

    /**
     * Returns rule SQL rather than running it: true matches IsObligatory 1 (TYPE_OBLIGATORY) and
     * false matches 2 (TYPE_RECOMENDED).
     */
    public static String getQuestionnaireRule(boolean isObligatory) {
        return OBLIGATORY_QUESTIONNAIRE_EXISTS.replace("[isObligatory]", (isObligatory ? "1" : "2"));
    }

    /**
     * Builds the visit list for one outlet, visit card and customer. Passing -1 as cust_Id accepts
     * any customer subject.
     */
    public static CursorOrder getVisitQuestionnaireList(long outletId, long olCardId, int cust_Id) {
        return new CursorOrder(new DbVisitQuestionnaireListCmd(outletId, olCardId, cust_Id));
    }

    /**
     * The text is rebuilt from the constant with all four values, so the ids must be passed again
     * even when only the sort changes.
     */
    public static void updateVisitQuestionnaireList(CursorOrder cursorOrder, long outletId, long olCardId, int cust_Id, String sortOrder) {
        if (cursorOrder.getCmdProvider() instanceof DbVisitQuestionnaireListCmd) {
            ((DbVisitQuestionnaireListCmd) cursorOrder.getCmdProvider()).update(outletId, olCardId, cust_Id, sortOrder);
            DbBase.requery(cursorOrder);
        }
    }

    /**
     * Builds the merchandising list, which needs no ids and starts in its own Sort-based order.
     */
    public static CursorOrder getMerchQuestionnaireList() {
        return new CursorOrder(new DbMerchQuestionnaireCmd());
    }

    /**
     * Same guard and order as the other update methods: replace the sort, then requery.
     */
    public static void updateMerchQuestionnaireList (CursorOrder CO,String sortOrder){
        if (CO.getCmdProvider() instanceof DbMerchQuestionnaireCmd){
            ((DbMerchQuestionnaireCmd)CO.getCmdProvider()).update(sortOrder);
            DbBase.requery(CO);
        }
    }

    /**
     * organizationId goes straight into IN (...), so it may hold one id or a comma-separated list.
     * A null value makes String.replace throw a NullPointerException.
     */
    public static CursorOrder getOrganizationQuestionnaireList(String organizationId){
        return new CursorOrder(new DbOrganizationQuestionnaireListCmd(organizationId));
    }

    /**
     * The organization ids are replaced along with the sort, so a changed selection and a changed
     * order both go through this call.
     */
    public static void updateOrganizationQuestionnaireList(CursorOrder cursorOrder, String organizationId, String sortOrder){
        if(cursorOrder.getCmdProvider() instanceof DbOrganizationQuestionnaireListCmd) {
            ((DbOrganizationQuestionnaireListCmd)cursorOrder.getCmdProvider()).update(organizationId, sortOrder);
            DbBase.requery(cursorOrder);
        }
    }

    /**
     * Returns only the Document_Id of outlet-request questionnaires valid today, with no sort and
     * no update method. Today's julian day number is compared directly with the stored bounds,
     * without the date() wrapping that the other queries use.
     */
    public static CursorOrder getQuestionnairesForOuletRequest() {
        return new CursorOrder(new SqlCommand("SELECT Document_Id " +
                "FROM tblQuestionnaireOnVisit " +
                "WHERE Destination = 1 " +
                "AND Type = 1 " +
                "AND julianday('now','localtime','start of day') " +
                "BETWEEN ValidFromDate AND ValidToDate"));
    }
    /**
     * Builds the outlet request list in default order; it is refreshed by
     * updateOutletRequestQuestionnaireList.
     */
    public static CursorOrder getOutletRequestQuestionnaireList() {
        return new CursorOrder(new DbOutletRequestQuestionnaireListCmd());
    }

    /**
     * Same guard as the others: an order made by another factory is ignored.
     */
    public static void updateOutletRequestQuestionnaireList (CursorOrder CO,String sortOrder){
        if (CO.getCmdProvider() instanceof DbOutletRequestQuestionnaireListCmd){
            ((DbOutletRequestQuestionnaireListCmd)CO.getCmdProvider()).update(sortOrder);
            DbBase.requery(CO);
        }
    }

    /**
     * Command for GET_QUESTIONNAIRE_LIST. Its text lives in the mSqlCmd field inherited from
     * SqlCommand and is replaced whole on each update.
     */
    private static class DbQuestionnaireListSmd extends SqlCommand {
        public DbQuestionnaireListSmd() {
            update(null);
        }

        public void update(final String sortOrder){
            // A null sortOrder selects the default, where COLLATE LOCALIZED is Android's
            // locale-aware collation. Any other string is placed after ORDER BY verbatim, so it
            // must be a valid ordering over the selected columns.
            String sOrder = "ORDER BY " + (sortOrder == null ? "IsObligatory DESC, Name COLLATE LOCALIZED ASC" : sortOrder);
            // Always starts from the constant, so replacements from earlier calls never pile up.
            mSqlCmd = GET_QUESTIONNAIRE_LIST
                    .replace("[SortOrder]", sOrder);
        }
    }

    private static class DbVisitQuestionnaireListCmd extends SqlCommand {
        public DbVisitQuestionnaireListCmd(long outletId, long olCardId, int cust_Id) {
            update(outletId, olCardId, cust_Id, null);
        }

        /**
         * Each replace covers every occurrence. For example, outletId 42 fills all six [outletId]
         * slots, and a cust_Id of -1 turns [Cust_id]=-1 into -1=-1, which holds for every row.
         */
        public void update(long outletId, long olCardId, int cust_Id, final String sortOrder){
            String sOrder = "ORDER BY " + (sortOrder == null ? "IsObligatory DESC, Name COLLATE LOCALIZED ASC" : sortOrder);
            mSqlCmd = GET_VISIT_QUESTIONNAIRE_LIST
                    .replace("[sort_order]", sOrder)
                    .replace("[outletId]", String.valueOf(outletId))
                    .replace("[Cust_id]", String.valueOf(cust_Id))
                    .replace("[olCardId]", String.valueOf(olCardId));
        }
    }

    /**
     * Merch command. Its default order, Sort DESC, puts IsObligatory 1 (Sort 2) first, then 2
     * (Sort 1), then 0 (Sort 0), with names ordered inside each group.
     */
    private static class DbMerchQuestionnaireCmd extends SqlCommand {
        public DbMerchQuestionnaireCmd() {
            update(null);
        }

        public void update(String sortOrder) {
            String sOrder = "ORDER BY " + (sortOrder == null ? "Sort DESC, Name COLLATE LOCALIZED ASC" : sortOrder);
            mSqlCmd = GET_MERCH_QUESTIONNAIRE_LIST
                    .replace("[sort_order]", sOrder);
        }
    }

    private static class DbOrganizationQuestionnaireListCmd extends SqlCommand {
        public DbOrganizationQuestionnaireListCmd(String organizationId){
            update(organizationId, null);
        }
        /**
         * A null sortOrder replaces [sort_order] with nothing, so this list alone has no default
         * ORDER BY; sOrder is used only when a sort is given.
         */
        public void update(String organizationId, final String sortOrder){
            String sOrder = "ORDER BY " + (sortOrder == null ? "IsObligatory DESC, Name COLLATE LOCALIZED ASC" : sortOrder);
            mSqlCmd = GET_ORGANIZATION_QUESTIONNAIRE_LIST
                    .replace("[org_id]", organizationId)
                    .replace("[sort_order]", sortOrder == null ? "" : sOrder);
        }
    }

    private static class DbOutletRequestQuestionnaireListCmd extends SqlCommand {
        public DbOutletRequestQuestionnaireListCmd() {
            update(null);
        }

        /**
         * Rebuilds from GET_OUTLET_REQUEST_QUESTIONNAIRE_LIST, whose only placeholder is the sort
         * clause.
         */
        public void update(String sortOrder) {
            String sOrder = "ORDER BY " + (sortOrder == null ? "IsObligatory DESC, Name COLLATE LOCALIZED ASC" : sortOrder);
            mSqlCmd = GET_OUTLET_REQUEST_QUESTIONNAIRE_LIST
                    .replace("[sort_order]", sOrder);
        }
    }
}
