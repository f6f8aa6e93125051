/*
 * Builds the cursor-backed questionnaire lists: a general list tied to the current event-execution
 * session, a per-outlet visit list, a merch list with cycle periods and a per-organization list.
 * Each list is a CursorOrder wrapping a private SqlCommand subclass, which renders its SQL
 * template into mSqlCmd in its constructor. The matching update method re-renders that text with
 * new arguments or a new sort order, then calls DbBase.requery so the open cursor shows the new
 * result. Rows carry the column aliases read by QuestionnaireListModel. The three non-final
 * templates are set in the static block at the end of the class, which runs at class
 * initialization before any static method.
 */
package com.solroren.sw.supervisor.questionnaire.db;

import android.database.Cursor;

import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.core.db.collection.DbBase;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbQuestionnaireList {
    /**
     * Assigned in the trailing static block. Only its [SortOrder] placeholder is filled by
     * DbQuestionnaireListSmd.
     */
    private static String GET_QUESTIONNAIRE_LIST;
    private static String GET_VISIT_QUESTIONNAIRE_LIST;
    private static String GET_MERCH_QUESTIONNAIRE_LIST;

    /**
     * Type=1 questionnaires valid today that are linked to the organization's type. IsAnswered is
     * 1 when some response header for the document has a Dlm on today's local date. [org_id] is
     * inserted without quotes, so it is read as a numeric literal.
     */
    private static final String GET_ORGANIZATION_QUESTIONNAIRE_LIST; // @formatter:off
    static {
        GET_ORGANIZATION_QUESTIONNAIRE_LIST = "SELECT " +
        "d.Document_id QuestionnaireId, " +
        "d.Name Name, " +
        "IsObligatory, " +
        "EXISTS(SELECT 1 FROM tblResponsesH rh INNER JOIN tblQuestionnaireOnVisitByOrganizationTypes ot ON ot.Document_ID = rh.Document_Id INNER JOIN tblOrganizations o ON ot.OrganizationTypeID = o.OrganizationTypeID WHERE rh.Document_Id = d.Document_id AND date(rh.Dlm)= date('now', 'localtime')) IsAnswered " +
            "FROM tblDocuments d, tblQuestionnaireOnVisit qv, tblQuestionnaireOnVisitByOrganizationTypes ot, tblOrganizations o " +
            "WHERE d.Document_id=qv.Document_id " +
                "AND qv.Type=1 " +
                "AND julianday('now','localtime','start of day') BETWEEN qv.ValidFromDate AND qv.ValidToDate " +
                "AND d.Document_id=ot.Document_id " +
                "AND ot.OrganizationTypeID=o.OrganizationTypeID " +
                "AND o.OrganizationID = [org_id] " +
            "[sort_order]";
    }

    /**
     * These codes match the IsObligatory values 1 and 2 that the merch query's Sort column ranks.
     */
    public static final short TYPE_OBLIGATORY = 1;
    public static final short TYPE_RECOMENDED = 2;

    public static class QuestionnaireListModel {
        @Column(name = "QuestionnaireId")
        public String questionnaireId;
        @Column(name = "Name")
        public String name;
        @Column(name = "IsObligatory")
        public short isObligatory;
        @Column(name = "IsAnswered")
        public boolean isAnswered;
    }

    public static CursorOrder getQuestionnaireList() {
        return new CursorOrder(new DbQuestionnaireListSmd());
    }

    /**
     * Does nothing unless the CursorOrder came from getQuestionnaireList, because it checks the
     * type of the command provider. The requery must follow update so the cursor runs the rebuilt
     * SQL.
     */
    public static void updateQuestionnaireList(CursorOrder CO, String sortOrder) {
        if (CO.getCmdProvider() instanceof DbQuestionnaireListSmd) {
            ((DbQuestionnaireListSmd) CO.getCmdProvider()).update(sortOrder);
            DbBase.requery(CO);
        }
    }

    /**
     * Runs the general list with every placeholder cleared, so there is no ORDER BY, and reports
     * whether it returns at least one row. A null cursor gives false. The cursor is closed here.
     */
    public static boolean hasDataForActivity() {
        boolean result = false;
        Cursor cursor = DbBase.open(GET_QUESTIONNAIRE_LIST.replace("[SortOrder]", "").replace("[ext_select]", "").replace("[ext_join]", "").replace("[showtime]", ""));

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();
        }

        return result;
    }

    /**
     * A cust_Id of -1 turns off the customer filter in the outlet map check ([Cust_id]=-1 OR
     * m.Cust_id=[Cust_id]).
     */
    public static CursorOrder getVisitQuestionnaireList(long outletId,
                                                        boolean isObligatory,
                                                        long olCardId,
                                                        int cust_Id) {
        return new CursorOrder(new DbVisitQuestionnaireListCmd(outletId, isObligatory, olCardId, cust_Id));
    }

    public static void updateVisitQuestionnaireList(CursorOrder CO,
                                                    long outletId,
                                                    boolean isObligatory,
                                                    long olCardId,
                                                    int cust_Id,
                                                    String sortOrder) {
        // The same type guard as the other update methods: a CursorOrder built by another factory
        // is left unchanged and is not requeried.
        if (CO.getCmdProvider() instanceof DbVisitQuestionnaireListCmd) {
            ((DbVisitQuestionnaireListCmd) CO.getCmdProvider())
                    .update(outletId, isObligatory, olCardId, cust_Id, sortOrder);
            DbBase.requery(CO);
        }
    }

    public static CursorOrder getMerchQuestionnaireList() {
        return new CursorOrder(new DbMerchQuestionnaireCmd());
    }

    public static void updateMerchQuestionnaireList(CursorOrder CO, String sortOrder) {
        if (CO.getCmdProvider() instanceof DbMerchQuestionnaireCmd) {
            ((DbMerchQuestionnaireCmd) CO.getCmdProvider()).update(sortOrder);
            DbBase.requery(CO);
        }
    }

    /**
     * organizationId must be a numeric string, because it goes into the SQL without quotes.
     */
    public static CursorOrder getOrganizationQuestionnaireList(String organizationId) {
        return new CursorOrder(new DbOrganizationQuestionnaireListCmd(organizationId));
    }

    public static void updateOrganizationQuestionnaireList(CursorOrder CO, String organizationId, String sortOrder) {
        if (CO.getCmdProvider() instanceof DbOrganizationQuestionnaireListCmd) {
            ((DbOrganizationQuestionnaireListCmd) CO.getCmdProvider()).update(organizationId, sortOrder);
            DbBase.requery(CO);
        }
    }

    private static class DbQuestionnaireListSmd extends SqlCommand {
        /**
         * Calling update here means mSqlCmd is ready as soon as the command is built, using the
         * default order.
         */
        public DbQuestionnaireListSmd() {
            update(null);
        }
        public void update(String sortOrder) {
            // sortOrder is appended as raw SQL after ORDER BY. For example, update("Name ASC")
            // gives "ORDER BY Name ASC", and null gives obligatory rows first, then names in
            // localized order.
            String so = "ORDER BY " +
                        (sortOrder == null ? "IsObligatory DESC, Name COLLATE LOCALIZED ASC" : sortOrder);
            mSqlCmd = GET_QUESTIONNAIRE_LIST.replace("[SortOrder]", so);
        }
    }

    private static class DbVisitQuestionnaireListCmd extends SqlCommand {
        public DbVisitQuestionnaireListCmd(long outletId, boolean isObligatory, long olCardId, int cust_Id) {
            update(outletId, isObligatory, olCardId, cust_Id, null);
        }
        /**
         * With isObligatory false the [isObligatory] placeholder becomes an empty string, so
         * obligatory and optional questionnaires are both listed.
         */
        public void update(long outletId, boolean isObligatory, long olCardId, int cust_Id, String sortOrder) {
            // This fragment keeps an obligatory questionnaire when it must be filled at every
            // visit, when this outlet card holds a response and has Edit=0, or when no other card
            // of this outlet dated today holds a response. It refers to alias h, which exists only
            // in the visit template's FROM clause.
            String strIsObligatory = isObligatory
                    ? " AND qv.IsObligatory!=0 " + //qv.IsObligatory condition - it's required that if IsObligatory and
                            //questionnaire wasn't answered at currently opened outlet card and at least one time
                            //during day  - it should be retained in list
                           "AND (qv.NeedOfFillingInAtEveryVisit!=0 " +
                                "OR EXISTS(SELECT 1 FROM tblResponsesH rh, " +
                                "tblQuestionnaireResponse rq, tblOutletCardH och " +
                                "WHERE h.Document_id=rh.Document_id " +
                                "AND rh.Response_id=rq.Response_id " +
                                "AND rq.Visit_id=och.OLCard_id " +
                                "AND rq.Visit_id=[olCardId] " +
                                "AND och.Edit=0)" +

                                "OR NOT EXISTS(SELECT 1 FROM tblResponsesH rh, " +
                                "tblQuestionnaireResponse rq, tblOutletCardH och " +
                                "WHERE h.Document_id=rh.Document_id " +
                                "AND rh.Response_id=rq.Response_id " +
                                "AND rq.Visit_id=och.OLCard_id " +
                                "AND rq.Visit_id!=[olCardId] " +
                                "AND och.Ol_id=[outletId] " +
                                "AND date(och.OlCardDate)=date('now','localtime')))"
                    : "";

            // This must run before the fragment is inserted. The outer chain replaces [outletId]
            // before it inserts [isObligatory], so the fragment's own [outletId] would otherwise
            // stay unfilled.
            strIsObligatory = strIsObligatory
                    .replace("[olCardId]", String.valueOf(olCardId))
                    .replace("[outletId]", String.valueOf(outletId));

            String so = "ORDER BY ";
            if (sortOrder == null) {
                so += "IsObligatory DESC, Name COLLATE LOCALIZED ASC";
            }
            else {
                so += sortOrder;
            }

            // The order of the replace calls matters: [olCardId] is replaced last, so it also
            // reaches any copies that came in with the fragment. The numbers are written with
            // String.valueOf, so no quotes are added.
            mSqlCmd = GET_VISIT_QUESTIONNAIRE_LIST
                    .replace("[sort_order]", so)
                    .replace("[outletId]", String.valueOf(outletId))
                    .replace("[isObligatory]", strIsObligatory)
                    .replace("[Cust_id]", String.valueOf(cust_Id))
                    .replace("[olCardId]", String.valueOf(olCardId));
        }
    }

    private static class DbMerchQuestionnaireCmd extends SqlCommand {
        public DbMerchQuestionnaireCmd() {
            update(null);
        }
        /**
         * The default order is Sort DESC. Sort maps IsObligatory 1 to 2, 2 to 1 and 0 to 0, so
         * rows come in the order code 1, then 2, then 0, and by name within each.
         */
        public void update(String sortOrder) {
            String so = "ORDER BY " +
                        (sortOrder == null ? "Sort DESC, Name COLLATE LOCALIZED ASC" : sortOrder);
            mSqlCmd = GET_MERCH_QUESTIONNAIRE_LIST.replace("[sort_order]", so);
        }
    }

    private static class DbOrganizationQuestionnaireListCmd extends SqlCommand {
        public DbOrganizationQuestionnaireListCmd(String organizationId) {
            update(organizationId, null);
        }
        /**
         * Both values go into the SQL as given: organizationId unquoted and sortOrder after ORDER
         * BY.
         */
        public void update(String organizationId, String sortOrder) {
            String so = "ORDER BY " +
                    (sortOrder == null ? "IsObligatory DESC, Name COLLATE LOCALIZED ASC" : sortOrder);
            mSqlCmd = GET_ORGANIZATION_QUESTIONNAIRE_LIST
                    .replace("[org_id]", organizationId)
                    .replace("[sort_order]", so);
        }
    }

    static{
        // Lists Type=0 questionnaires valid today and mapped to an outlet in the current session
        // detail (ItemTypeId 0). A questionnaire is dropped when it already has an answer for that
        // outlet under an event that runs today with status other than 9, unless that answer is in
        // the current event and dated today. Where event types are set for a questionnaire, it is
        // listed only if an event of the current session has one of them. Each UNION ALL takes
        // rows from the tmp tables first and adds tbl rows only for Response_Id values absent from
        // tmp. IsAnswered is 1 when a response belongs to a current session, and 0 through ifnull
        // otherwise.
        GET_QUESTIONNAIRE_LIST =
                "SELECT  qv.Document_Id QuestionnaireId, d.Name Name, " +
                        " qv.IsObligatory, ifnull( " +

                        "( SELECT 1 FROM tblEventExecutionSessionD_E esdE " +

                        "INNER JOIN ( " +
                        "SELECT qrT.Response_Id, qrT.SessionId FROM tmpQuestionnaireResponse qrT " +
                        "UNION ALL " +
                        "SELECT qrR.Response_Id, qrR.SessionId FROM tblQuestionnaireResponse qrR " +
                        "WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) " +
                        ") qr ON qr.SessionId = esdE.SessionId " +

                        "INNER JOIN ( " +
                        "SELECT t.Response_Id, t.Dlm, t.Document_Id FROM tmpResponsesH t " +
                        "UNION ALL " +
                        "SELECT r.Response_Id, r.Dlm, r.Document_Id FROM tblResponsesH r " +
                        "WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) " +
                        ")rh ON rh.Response_Id = qr.Response_Id " +

                        "WHERE rh.Document_Id = d.Document_Id " +

                        ") ,0) IsAnswered " +

                        "FROM tblDocuments d " +

                        "INNER JOIN tblQuestionnaireOnVisit qv ON qv.Document_Id = d.Document_Id " +

                        "WHERE date('now','localtime') BETWEEN date(qv.ValidFromDate) AND date(qv.ValidToDate) " +

                        "AND qv.Type=0 " +
                        "AND EXISTS(SELECT 1 FROM tblEventExecutionSessionD_E d_E " +
                        "INNER JOIN tblQuestionnaireOutletMap m ON m.Ol_id=d_E.ItemId " +
                        "WHERE m.Document_Id=d.Document_Id " +
                        "AND d_E.ItemTypeId=0 " +
                        ") " +

                        "AND NOT EXISTS " +
                        "( " +
                        "SELECT 1 FROM tblEventExecutionSessionH exs " +

                        "INNER JOIN tblEventExecutionSessionD esd ON esd.SessionId = exs.SessionId " +

                        "INNER JOIN ( " +
                        "SELECT qrT.Response_Id, qrT.SessionId FROM tmpQuestionnaireResponse qrT " +
                        "UNION ALL " +
                        "SELECT qrR.Response_Id, qrR.SessionId FROM tblQuestionnaireResponse qrR " +
                        "WHERE qrR.Response_Id NOT IN (SELECT Response_Id FROM tmpQuestionnaireResponse) " +
                        ") qr ON qr.SessionId = exs.SessionId " +

                        "INNER JOIN ( " +
                        "SELECT t.Response_Id, t.Dlm, t.Document_Id FROM tmpResponsesH t " +
                        "UNION ALL " +
                        "SELECT r.Response_Id, r.Dlm, r.Document_Id FROM tblResponsesH r " +
                        "WHERE r.Response_Id NOT IN (SELECT Response_Id FROM tmpResponsesH) " +
                        ")rh ON rh.Response_Id = qr.Response_Id " +

                        "INNER JOIN tblEvents e ON e.EventId = exs.EventId " +
                        "AND date('now', 'localtime') BETWEEN date(e.DateStart) AND date(e.DateEnd) " +
                        "AND e.EventStatus <> 9 " +

                        "WHERE rh.Document_Id = qv.Document_Id  " +

                        "AND esd.ItemTypeId=0 " +
                        "AND esd.ItemId = (SELECT ItemId FROM tblEventExecutionSessionD_E) " +

                        "AND (e.EventId <> (SELECT EventId FROM tblEventExecutionSessionH_E) " +
                        "OR date(rh.Dlm) <> date('now','localtime')) " +

                        ")" +

                        "AND ( " +
                        " NOT EXISTS ( " +
                        "SELECT 1 FROM tblQuestionnaireOnVisitByEventType et " +
                        "WHERE d.Document_Id = et.Document_Id " +
                        ") " +
                        "OR EXISTS ( " +
                        "SELECT 1 FROM tblQuestionnaireOnVisitByEventType et " +
                        "INNER JOIN tblEvents ev ON ev.EventTypeId = et.EventTypeId " +
                        "INNER JOIN tblEventExecutionSessionH_E eh ON eh.EventId = ev.EventId " +
                        "WHERE d.Document_Id = et.Document_Id " +
                        ") " +
                        ") " +
                        "[SortOrder] ";

        // Lists Type=0 questionnaires valid today and mapped to the outlet, and to the customer
        // unless [Cust_id] is -1. When the pref_id 364 row has value 1, mapped customers are
        // limited to the outlet's own customer or its warehouses' customers. The LEFT JOIN picks
        // the latest completed (Status 2) response per document; tbl rows are skipped for
        // documents that have any tmp row. IsAnswered is 1 when that response's Dlm falls on
        // today's date. GROUP BY QuestionnaireId folds duplicate join rows into one per
        // questionnaire.
        GET_VISIT_QUESTIONNAIRE_LIST =
                "SELECT qv.Document_Id QuestionnaireId, d.Name Name, IsObligatory, " +
                "CASE WHEN date(r.Dlm)== date('now','localtime') THEN 1 ELSE 0 END IsAnswered " +
                "FROM tblDocuments h, tblQuestionnaireOnVisit qv " +
                "INNER JOIN tblDocuments d ON d.Document_Id = qv.Document_Id " +

                "LEFT JOIN( " +
                "SELECT t.Document_Id, Dlm FROM tmpResponsesH t " +
                "WHERE t.Status = 2 " +
                "AND Dlm =(SELECT max(Dlm) FROM tmpResponsesH WHERE t.Document_Id = Document_Id) " +
                "UNION ALL " +
                "SELECT rh.Document_Id, rh.Dlm FROM tblResponsesH rh " +
                "INNER JOIN tblQuestionnaireResponse qr ON rh.Response_Id = qr.Response_Id " +
                "INNER JOIN tblOutletCardH och ON och.OlCard_Id = qr.Visit_Id " +
                    "AND och.Ol_id = [outletId] AND och.Edit = 0 " +
                "INNER JOIN tblQuestionnaireOnVisit qVisit ON qVisit.Document_Id = rh.Document_Id " +
                "WHERE rh.Status = 2 AND rh.Dlm =(SELECT max(Dlm) FROM tblResponsesH WHERE rh.Document_Id = Document_Id) " +
                "AND NOT EXISTS(SELECT 1 FROM tmpResponsesH tmp WHERE rh.document_id = tmp.document_id) " +

                "AND (qVisit.NeedOfFillingInAtEveryVisit <> 1 OR och.OlCard_Id = " +
                        "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1)) " +

                ")r " +

                "ON r.Document_Id = qv.Document_Id " +
                "WHERE h.Document_ID=qv.Document_ID AND qv.Type=0 " +
                "AND julianday('now','localtime','start of day') BETWEEN qv.ValidFromDate AND qv.ValidToDate " +
                "AND EXISTS(SELECT 1 FROM tblQuestionnaireOutletMap m " +
                    "WHERE h.Document_ID=m.Document_ID AND m.Ol_id=[outletId] " +
                    "AND ([Cust_id]=-1 OR m.Cust_id=[Cust_id]) " +
                    "AND (NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
                    "OR m.Cust_id IN(SELECT c.cust_id FROM tblCustomers c, tblOutlets o " +
                        "WHERE o.ol_id=[outletId] AND o.cust_id=c.cust_id " +
                        "AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi " +
                            "WHERE owi.ol_id=[outletId] AND owi.W_id=wi.W_id))" +
                    "UNION SELECT w.cust_id FROM tblOutletWarehouses ow, tblWarehouses w " +
                    "WHERE ow.ol_id=[outletId] AND ow.W_id=w.W_id)))" +
                    "[isObligatory] " +
                "GROUP BY QuestionnaireId [sort_order] ";


        // Lists Type=0... no: lists Type=1 questionnaires valid today, and subquery c gives each
        // one its current period from Cycle. Cycle 1 is today; 2 runs from Monday to Sunday of
        // this week; 3 starts a week earlier; 4 is the calendar month; 5 is the quarter; any other
        // value uses the validity dates. For Cycle 5 in May, (5-1)/3*3 = 3 gives a start of April
        // 1, and adding 3 more months minus a day gives June 30. IsAnswered is 1 when the
        // document's latest response DLM falls inside that period.
        GET_MERCH_QUESTIONNAIRE_LIST =
                "SELECT n.Document_id QuestionnaireId, " +
                        "Name, IsObligatory," +
                        "EXISTS(SELECT 1 FROM tblResponsesH r WHERE r.Document_id=n.Document_id AND r.DLM=(SELECT MAX(DLM) FROM tblResponsesH WHERE Document_id=r.Document_id) " +
                        "AND julianday(r.DLM, 'start of day') BETWEEN c.DateFrom AND c.DateTo) IsAnswered, " +
                        "CASE IsObligatory WHEN 0 THEN 0 WHEN 1 THEN 2 WHEN 2 THEN 1 END Sort " +
                        "FROM (SELECT d.Document_id, Name, Details, IsObligatory FROM tblDocuments h, " +
                            "tblQuestionnaireOnVisit d WHERE h.Document_ID=d.Document_ID AND d.Type=1 AND " +
                            "date('now','localtime') BETWEEN date(d.ValidFromDate) AND date(d.ValidToDate) ) n, " +
                        "(SELECT Document_Id, CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                        "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +
                        "WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +
                        "WHEN 4 THEN julianday('now', 'localtime', 'start of month') " +
                        "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') ELSE ValidFromDate END DateFrom," +
                        "CASE Cycle WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                        "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                        "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                        "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
                        "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') ELSE ValidToDate END DateTo " +
                        "FROM tblQuestionnaireOnVisit) c " +
                        "WHERE n.Document_id=c.Document_id " +
                        "[sort_order] ";
    }
}
