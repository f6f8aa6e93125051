/*
 * Keeps employee edits and meeting-participant choices in two buffer tables,
 * tblOrganizationEmployees_E and tblVisitEmployees_E, until save() copies them into the main
 * tables or cancel() empties them. The visit in question is always the first row of tblVisits_E,
 * read inside each SQL statement. Employee lists come from a DbEmployeesListCmd whose SQL text is
 * rebuilt by filling placeholders, then re-run through updateEmployeeList(). Position and
 * department lists feed the filter spinners, and their synthetic "-1" row is the value the list
 * command treats as "no filter".
 */
package com.solroren.sw.builders.db.employee;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.io.Serializable;
import java.util.ArrayList;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbEmployees {
    /**
     * Active departments plus one synthetic row with Guid '-1' and priority 0, so that row sorts
     * ahead of every real department. getDepartmentList() replaces its '[ALL]' label but keeps the
     * row itself.
     */
    private static final String EMPLOYEE_DEPARTMENT_SQL =
            "SELECT Name, Guid " +
            "FROM ( " +
                        "SELECT Name, OrganizationDepartmentID Guid, 1 priority FROM vwOrganizationDepartments " +
                            "WHERE isActive = 1 " +
                        "UNION ALL " +
                        "SELECT '[ALL]' Name, '-1' Guid, 0 priority " +
                ") " +
            "ORDER BY priority, Name COLLATE LOCALIZED";

    /**
     * Same shape as the department query, but positions are not filtered by an active flag. The
     * '-1' row is the value DbEmployeesListCmd.update() reads as "any position".
     */
    private static final String EMPLOYEE_POSITIONS_SQL =
            "SELECT Name, Guid " +
            "FROM ( " +
                    "SELECT  Name, EmployeePositionID Guid, 1 priority FROM tblEmployeePositions " +
                    "UNION ALL " +
                    "SELECT '[ALL]' Name, '-1' Guid, 0 priority " +
                ") " +
            "ORDER BY priority, Name COLLATE LOCALIZED";

    /**
     * Writes one buffer row marking an employee as picked (Status 2) or unpicked (Status 9) for
     * the current visit, with DLM set to local now. If tblVisits_E is empty, the scalar subquery
     * yields NULL for BVisitID.
     */
    private static final String SELECT_UNSELECT_EMPLOYEE_SQL =
            "REPLACE INTO tblVisitEmployees_E (BVisitID, OrganizationEmployeeID, Status, DLM) " +
            "VALUES ((SELECT BVisitID FROM tblVisits_E LIMIT 1), '[EmployeeID]', [Status], julianday('now', 'localtime')) ";

    /**
     * Placeholders in square brackets are filled by DbEmployeesListCmd.update(). Selected is true
     * when the employee has a Status 2 row for the current visit in the buffer. Failing that, a
     * saved Status 2 row in tblVisitEmployees also counts, but only when the buffer has no row at
     * all for that visit and employee. A buffered Status 9 therefore hides an earlier saved
     * selection. The INNER JOINs drop employees whose position, department or organization has no
     * matching row. [SORT] is appended after the name collation.
     */
    private static final String EMPLOYEE_LIST_SQL =
            "SELECT oe.OrganizationEmployeeID EmployeeID, " +
                    "oe.OrganizationID OrganizationID, " +
                    "oe.Name EmployeeName, " +
                    "oe.EmployeePositionID PositionID, " +
                    "ep.Name PositionName, " +
                    "oe.OrganizationDepartmentID DepartmentID, " +
                    "od.Name DepartmentName, " +
                    "oe.CellPhone CellPhone, " +
                    "oe.WorkPhone WorkPhone, " +
                    "oe.MakeDecisions MakeDecisions, " +
                        "EXISTS (SELECT 1 FROM " +
                            "(SELECT BVisitID, OrganizationEmployeeID FROM tblVisitEmployees_E WHERE Status=2 " +
                                "UNION ALL " +
                                "SELECT BVisitID, OrganizationEmployeeID FROM tblVisitEmployees m " +
                                    "WHERE Status=2 " +
                                    "AND NOT EXISTS (" +
                                    "SELECT 1 FROM tblVisitEmployees_E e " +
                                        "WHERE e.OrganizationEmployeeID = m.OrganizationEmployeeID AND e.BVisitID=m.BVisitID" +
                                    ")" +
                            ")" +
                            "WHERE BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1)" +
                            "AND OrganizationEmployeeID = oe.OrganizationEmployeeID) Selected, " +
                    "oe.Code Code, " +
                    "oe.BirthDate BirthDate, " +
                    "oe.Address Address, " +
                    "oe.Email Email, " +
                    "oe.Comment Comment, " +
                    "o.Name OrganizationName " +
            "FROM vwOrganizationEmployees oe " +
                "INNER JOIN tblEmployeePositions ep ON ep.EmployeePositionID=oe.EmployeePositionID " +
                "INNER JOIN tblOrganizationDepartments od ON oe.OrganizationDepartmentID=od.OrganizationDepartmentID " +
                "INNER JOIN vwOrganizations o ON oe.OrganizationID = o.OrganizationID " +
            "WHERE oe.OrganizationID IN ([OrganizationIDs]) [POSITION_FILTER] [DEPARTMENT_FILTER] [SEARCH] " +
            "ORDER BY oe.Name COLLATE LOCALIZED [SORT]";

    /**
     * The second SELECT is a blank row carrying the requested ID. An unknown ID therefore still
     * returns one row, which getEmployeeModel() can read as a new, empty employee. Name columns
     * are '' because this query has no joins. BirthDate is turned into a Julian day number to
     * match EmployeeModel.mBirthDate.
     */
    private static final String GET_EMPLOYEE_SQL =
            "SELECT OrganizationEmployeeID EmployeeID, " +
                    "OrganizationID, " +
                    "Name EmployeeName, " +
                    "EmployeePositionID PositionID, " +
                    "'' PositionName, " +
                    "OrganizationDepartmentID DepartmentID, " +
                    "'' DepartmentName, " +
                    "CellPhone, " +
                    "WorkPhone, " +
                    "MakeDecisions, " +
                    "0 Selected, " +
                    "Code, " +
                    "julianday(BirthDate) BirthDate, " +
                    "Address, " +
                    "Email, " +
                    "Comment, " +
                    "'' OrganizationName " +
            "FROM vwOrganizationEmployees " +
            "WHERE OrganizationEmployeeID = '[EmployeeID]' " +
                "UNION ALL " +
                "SELECT " +
                    "'[EmployeeID]'," +
                    "''," +
                    "''," +
                    "''," +
                    "NULL," +
                    "''," +
                    "''," +
                    "''," +
                    "''," +
                    "''," +
                    "''," +
                    "''," +
                    "0," +
                    "''," +
                    "''," +
                    "''," +
                    "'' OrganizationName " +
            "LIMIT 1; ";


    /**
     * Runs as one block from save(), and the statements must stay in this order. The UPDATE that
     * clears IsActive comes before the REPLACE from the buffer. If it ran after, it would also
     * match the rows just copied under the same IDs. The first statement copies every Status 2
     * buffer row, not only those of the current visit. The photo copy lists no target columns, so
     * it depends on the column order of tblOrganizationEmployeesPhotos.
     */
    private static final String[] SAVE_SQL = new String[]{
                //Перенести в tblVisitEmployees (Создание и редактирование b2b встерч)
                "REPLACE INTO tblVisitEmployees " +
                    "( BVisitID, OrganizationEmployeeID, Status, DLM ) " +
                    "SELECT BVisitID, OrganizationEmployeeID, Status, DLM " +
                    "FROM tblVisitEmployees_E " +
                    "WHERE Status=2",
                //Удалить не отмеченые активные
                "DELETE FROM tblVisitEmployees " +
                    "WHERE BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1) " +
                    "AND OrganizationEmployeeID IN (SELECT OrganizationEmployeeID FROM tblVisitEmployees_E WHERE Status = 9) ",
                //Пометка, что сотрудник был отредактирован
                "UPDATE tblOrganizationEmployees " +
                    "SET IsActive=0 " +
                    "WHERE EXISTS ( SELECT 1 " +
                        "FROM tblOrganizationEmployees_E " +
                        "WHERE tblOrganizationEmployees.OrganizationEmployeeID=tblOrganizationEmployees_E.OrganizationEmployeeID )",
                //Перенести tblOrganizationEmployees
                "REPLACE INTO tblOrganizationEmployees(" +
                        "OrganizationEmployeeID, " +
                        "ActiveFrom, " +
                        "OrganizationID, " +
                        "BVisitID, " +
                        "Name, " +
                        "Code, " +
                        "BirthDate, " +
                        "EmployeePositionID, " +
                        "OrganizationDepartmentID, " +
                        "Address, " +
                        "WorkPhone, " +
                        "CellPhone, " +
                        "Email, " +
                        "Comment, " +
                        "MakeDecisions, " +
                        "Status, " +
                        "DLM, " +
                        "IsActive, " +
                        "SyncStatus) " +
                "SELECT " +
                        "OrganizationEmployeeID, " +
                        "julianday(ActiveFrom), " +
                        "OrganizationID, " +
                        "BVisitID, " +
                        "Name, " +
                        "Code, " +
                        "BirthDate, " +
                        "EmployeePositionID, " +
                        "OrganizationDepartmentID, " +
                        "Address, " +
                        "WorkPhone, " +
                        "CellPhone, " +
                        "Email, " +
                         "Comment, " +
                        "MakeDecisions, " +
                        "Status, " +
                        "DLM, " +
                        "IsActive, " +
                        "SyncStatus " +
                "FROM tblOrganizationEmployees_E ",
                //Перенести tblOrganizationEmployeesPhotos
                "REPLACE INTO tblOrganizationEmployeesPhotos " +
                "SELECT " +
                        "OrganizationEmployeeID, " +
                        "Photo , " +
                        "1, " + //isActive
                        "null " + //SyncStatus
                "FROM tblOrganizationEmployees_E"};

    /**
     * Empties both buffer tables. save() runs this after copying, and it is also the way to
     * discard edits.
     */
    private static final String[] CANCEL_SQL = new String[]{
            "DELETE FROM tblOrganizationEmployees_E",
            "DELETE FROM tblVisitEmployees_E"
    };

    /**
     * Returns an empty list: the command's constructor uses no organizations, so the query matches
     * nothing until updateEmployeeList() supplies IDs.
     */
    public static CursorOrder createEmployeeList(){
        return new CursorOrder(new DbEmployeesListCmd());
    }

    /**
     * update() joins the IDs verbatim into the IN (...) list, so each ID is quoted here. For
     * example, an ID of A becomes 'A' in the SQL.
     */
    public static CursorOrder createEmployeeList(String organizationID){
        ArrayList<String> organizations = new ArrayList<>();
        organizations.add("'" + Utils.fixField(organizationID) + "'");
        DbEmployeesListCmd command = new DbEmployeesListCmd();
        command.update(organizations, null, null, null, null);
        return new CursorOrder(command);
    }

    public static class EmployeeModel implements Serializable {
        private static final long serialVersionUID = 7397526236666173982L;

        /**
         * Defaults to the creation time in milliseconds rather than a database key.
         */
        @Column(id = true)
        public long mId = System.currentTimeMillis();
        @Column(name = "EmployeeID")
        public String mEmployeeID;
        @Column(name = "EmployeeName")
        public String mName;
        @Column(name = "OrganizationID")
        public String mOrganizationID;
        @Column(name = "OrganizationName")
        public String mOrganizationName;
        @Column(name = "PositionID")
        public String mPositionID;
        @Column(name = "PositionName")
        public String mPositionName;
        @Column(name = "DepartmentID")
        public String mDepartmentID;
        @Column(name = "DepartmentName")
        public String mDepartmentName;
        @Column(name = "CellPhone")
        public String mCellPhone;
        @Column(name = "WorkPhone")
        public String mWorkPhone;
        @Column(name = "Email")
        public String mEmail;
        @Column(name = "MakeDecisions")
        public boolean mMakeDecisions;
        @Column(name = "Comment")
        public String mComment;
        @Column(name = "Address")
        public String mAddress;
        /**
         * Nullable so that a missing birth date stays null instead of 0. setEmployeeModel() then
         * writes NULL for it.
         */
        @Column(name = "BirthDate", nil = true)
        public Double mBirthDate;
        @Column(name = "Code")
        public String mCode;
        @Column(name = "Selected")
        public boolean mSelected;

        /**
         * Two models are equal whenever their hashCode values match. Fields left out of hashCode,
         * such as organization, code, names and Selected, play no part.
         */
        @Override
        public boolean equals(Object o) {
            return (o instanceof EmployeeModel) && (hashCode() == o.hashCode());
        }

        @Override
        public int hashCode() {
            // Folds the editable fields with the usual 31 multiplier. A null string and an empty
            // string both add 0. The first step with an empty employee ID gives 31 * 17 = 527. The
            // birth date is hashed through the string form of JulianDay.julianDateToJulianTime.
            int result = 17;
            result = 31 * result + (TextUtils.isEmpty(mEmployeeID) ? 0 : mEmployeeID.hashCode());
            result = 31 * result + (TextUtils.isEmpty(mName) ? 0 : mName.hashCode());
            result = 31 * result + (mBirthDate == null ? 0 : String.valueOf(JulianDay.julianDateToJulianTime(mBirthDate)).hashCode());
            result = 31 * result + (TextUtils.isEmpty(mPositionID) ? 0 : mPositionID.hashCode());
            result = 31 * result + (TextUtils.isEmpty(mDepartmentID) ? 0 : mDepartmentID.hashCode());
            result = 31 * result + (TextUtils.isEmpty(mAddress) ? 0 : mAddress.hashCode());
            result = 31 * result + (TextUtils.isEmpty(mWorkPhone) ? 0 : mWorkPhone.hashCode());
            result = 31 * result + (TextUtils.isEmpty(mCellPhone) ? 0 : mCellPhone.hashCode());
            result = 31 * result + (TextUtils.isEmpty(mEmail) ? 0 : mEmail.hashCode());
            result = 31 * result + (TextUtils.isEmpty(mComment) ? 0 : mComment.hashCode());
            result = 31 * result + (mMakeDecisions ? 1 : 0);

            return result;
         }
    }

    /**
     * Holds the list SQL in mSqlCmd. The CursorOrder keeps this command as its provider, so
     * updateEmployeeList() can rewrite the text and requery the same cursor.
     */
    private static class DbEmployeesListCmd extends SqlCommand{
        public DbEmployeesListCmd() {
            // Tags the command with the employee buffer table name.
            mNotificationTags = new String[] { "tblOrganizationEmployees_E" };
        // starts with no organizations, so the list is empty until update() is called
        update(new ArrayList<String>(), null, null, null, null);
        }

        /**
         * Rebuilds mSqlCmd from EMPLOYEE_LIST_SQL on each call, so earlier filters never carry
         * over. Each entry of mOrganizationIDs must already be quoted. Position and department IDs
         * that are null or "-1" add no condition. A null sort type adds nothing. The search clause
         * comes from Utils.genSearchStr on oe.Name.
         */
        private void update(ArrayList<String> mOrganizationIDs, String mPositionID, String mDepartmentID, String mSearch, eSortType eSortType) {
            String ids;
            // An empty IN () list is not valid SQL, so a placeholder ID stands in and keeps the
            // statement valid.
            if (mOrganizationIDs.size() == 0) {
                // placeholder id that matches no organization
                ids = "'FAKE'";
            } else {
                // For example, entries 'A' and 'B' become IN ('A','B').
                ids = TextUtils.join(",", mOrganizationIDs);
            }
            // Example: position P1 with department "-1" adds only "AND oe.EmployeePositionID =
            // 'P1'".
            mSqlCmd = EMPLOYEE_LIST_SQL.replace("[OrganizationIDs]", ids)
                    .replace("[POSITION_FILTER]", (mPositionID != null && !mPositionID.equals("-1")) ?
                            String.format("AND oe.EmployeePositionID = '%s'", Utils.fixField(mPositionID)) : "")
                    .replace("[DEPARTMENT_FILTER]", (mDepartmentID != null && !mDepartmentID.equals("-1")) ?
                            String.format("AND oe.OrganizationDepartmentID = '%s'", Utils.fixField(mDepartmentID)) : "")
                    .replace("[SORT]", (eSortType != null) ? eSortType.getSqlOperator() : "")
                    .replace("[SEARCH]", Utils.genSearchStr(new String[] { "oe.Name" }, mSearch));
        }
    }

    /**
     * Acts only on cursors made by createEmployeeList(); any other CursorOrder is left untouched
     * without error. The command text must change before DbBase.requery() runs, or the old query
     * would be re-run.
     */
    public static void updateEmployeeList(CursorOrder cur, ArrayList<String> mOrganizationIDs, String mPositionID, String mDepartmentID, String mSearch, eSortType eSortType) {
        if (cur.getCmdProvider() instanceof DbEmployeesListCmd) {
            ((DbEmployeesListCmd) cur.getCmdProvider()).update(mOrganizationIDs, mPositionID, mDepartmentID, mSearch, eSortType);
            DbBase.requery(cur);
        }
    }

    /**
     * Convenience form for one organization. It quotes the ID the same way as
     * createEmployeeList(String).
     */
    public static void updateEmployeeList(CursorOrder cur, String mOrganizationID, String mPositionID, String mDepartmentID, String mSearch, eSortType eSortType) {
        ArrayList<String> organizationIDs = new ArrayList<>();
        organizationIDs.add("'" + Utils.fixField(mOrganizationID) + "'");
        updateEmployeeList(cur, organizationIDs, mPositionID, mDepartmentID, mSearch, eSortType);
    }

    /**
     * Reads through GET_EMPLOYEE_SQL, so an unknown ID still gives a model with that ID and empty
     * fields.
     */
    public static EmployeeModel getEmployeeModel(String employeeID) {
        Cursor cur = DbBase.open(new CursorOrder(
                new SqlCommand(GET_EMPLOYEE_SQL.replace("[EmployeeID]", Utils.fixField(employeeID)))));

        DbCollection<EmployeeModel> collection = new DbCollection<>(EmployeeModel.class, cur);
        return collection.getItem(0);
    }

    /**
     * Fills SET_EMPLOYEE_SQL and writes the result into the employee buffer. A null mEmployeeID
     * gets a new GUID from Commons.makeNewGuidForDB(). Null text fields become the literal NULL;
     * other values are escaped with Utils.fixField and quoted. Position, department and
     * organization IDs are quoted by the template itself. The birth date goes in as a bare number.
     */
    public static void setEmployeeModel(EmployeeModel entity){
        DbBase.execute(new SqlCommand(SET_EMPLOYEE_SQL
                .replace("[EmployeeID]", entity.mEmployeeID == null ? Commons.makeNewGuidForDB() : Utils.fixField(entity.mEmployeeID))
                .replace("[OrganizationID]", Utils.fixField(entity.mOrganizationID))
                .replace("[Name]",(entity.mName == null ? "NULL" : String.format("'%s'", Utils.fixField(entity.mName))))
                .replace("[Code]", (entity.mCode == null ? "NULL" : String.format("'%s'", Utils.fixField(entity.mCode))))
                .replace("[BirthDate]", (entity.mBirthDate == null ? "NULL" : String.valueOf(entity.mBirthDate)))
                .replace("[EmployeePositionID]", Utils.fixField(entity.mPositionID))
                .replace("[OrganizationDepartmentID]", Utils.fixField(entity.mDepartmentID))
                .replace("[Address]",(entity.mAddress == null ? "NULL" : String.format("'%s'", Utils.fixField(entity.mAddress))))
                .replace("[WorkPhone]",(entity.mWorkPhone == null ? "NULL" : String.format("'%s'", Utils.fixField(entity.mWorkPhone))))
                .replace("[CellPhone]", (entity.mCellPhone == null ? "NULL" : String.format("'%s'", Utils.fixField(entity.mCellPhone))))
                .replace("[Email]", (entity.mEmail == null ? "NULL" : String.format("'%s'", Utils.fixField(entity.mEmail))))
                .replace("[Comment]", (entity.mComment == null ? "NULL" : String.format("'%s'", Utils.fixField(entity.mComment))))
                .replace("[MakeDecisions]", (entity.mMakeDecisions ? "1" : "0"))));
    }
    /**
     * The first SELECT handles an employee already in vwOrganizationEmployees. It keeps the view's
     * Status and IsActive and marks the row not synced. ActiveFrom is kept only when the current
     * visit already exists in tblVisits; otherwise it becomes local now. The second SELECT builds
     * a new employee with Status 2, IsActive 1 and SyncStatus 1. In both branches the photo is
     * taken from the buffer row first, then from tblOrganizationEmployeesPhotos. julianday() on a
     * numeric birth date treats it as a Julian day number.
     */
    private static final String SET_EMPLOYEE_SQL = "REPLACE INTO tblOrganizationEmployees_E(" +
            "OrganizationEmployeeID, " +
            "ActiveFrom, " +
            "OrganizationID, " +
            "BVisitID, " +
            "Name, " +
            "Code, " +
            "BirthDate, " +
            "EmployeePositionID, " +
            "OrganizationDepartmentID, " +
            "Address, " +
            "WorkPhone, " +
            "CellPhone, " +
            "Email, " +
            "Comment, " +
            "MakeDecisions, " +
            "Status, " +
            "DLM, " +
            "IsActive, " +
            "SyncStatus, " +
            "Photo" +
            ") " +
        "SELECT " +
            "OrganizationEmployeeID, " +
            "CASE WHEN EXISTS(SELECT 1 FROM tblVisits WHERE BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1))" +
                    "THEN julianday(ActiveFrom)" +
                    "ELSE julianday('now', 'localtime') " +
            "END, " +
            "OrganizationID, " +
            "(SELECT BVisitID FROM tblVisits_E LIMIT 1), " +
            "[Name], " +
            "[Code], " +
            "julianday([BirthDate]), " +
            "'[EmployeePositionID]', " +
            "'[OrganizationDepartmentID]', " +
            "[Address], " +
            "[WorkPhone], " +
            "[CellPhone], " +
            "[Email], " +
            "[Comment], " +
            "[MakeDecisions], " +
            "Status, " +
            "julianday('now', 'localtime'), " +
            "IsActive, + " +
            SyncStatusFlag.qrySetNotSynced("SyncStatus") + ", " +
            "(SELECT ee.Photo FROM tblOrganizationEmployees_E ee WHERE ee.OrganizationEmployeeID = '[EmployeeID]' " +
                "UNION ALL " +
            "SELECT ep.Photo FROM tblOrganizationEmployeesPhotos ep WHERE ep.OrganizationEmployeeID = '[EmployeeID]' LIMIT 1) " +
        "FROM vwOrganizationEmployees " +
        "WHERE OrganizationEmployeeID='[EmployeeID]' " +
        "UNION ALL " +
        "SELECT " +
            "'[EmployeeID]', " +
            "julianday('now', 'localtime'), " +
            "'[OrganizationID]', " +
            "(SELECT BVisitID FROM tblVisits_E LIMIT 1), " +
            "[Name], " +
            "[Code], " +
            "julianday([BirthDate]), " +
            "'[EmployeePositionID]', " +
            "'[OrganizationDepartmentID]', " +
            "[Address], " +
            "[WorkPhone], " +
            "[CellPhone], " +
            "[Email], " +
            "[Comment], " +
            "[MakeDecisions], " +
            "2, " +
            "julianday('now', 'localtime'), " +
            "1, " +
            "1, " +
            "(SELECT ee.Photo FROM tblOrganizationEmployees_E ee WHERE ee.OrganizationEmployeeID = '[EmployeeID]' " +
                "UNION ALL " +
            "SELECT ep.Photo FROM tblOrganizationEmployeesPhotos ep WHERE ep.OrganizationEmployeeID = '[EmployeeID]' LIMIT 1) " +
        "";



    /**
     * With showAll false, the synthetic '-1' row stays but its label becomes empty.
     */
    public static CursorOrder getPositionsList(Context context, boolean showAll) {
        String sql = EMPLOYEE_POSITIONS_SQL;
        sql = sql.replace("[ALL]", showAll? context.getResources().getString(R.string.bld_all): "");
        return new CursorOrder(new SqlCommand(sql));
    }

    /**
     * Same label handling as getPositionsList(), applied to the department query.
     */
    public static CursorOrder getDepartmentList(Context context, boolean showAll) {
        String sql = EMPLOYEE_DEPARTMENT_SQL;
        sql = sql.replace("[ALL]", showAll ? context.getResources().getString(
                R.string.bld_all) : "");
        return new CursorOrder(new SqlCommand(sql));
    }

    /**
     * Status 2 means picked and 9 means unpicked. EMPLOYEE_LIST_SQL reads these codes for
     * Selected, and SAVE_SQL reads them to copy or delete rows. Nothing reaches tblVisitEmployees
     * until save().
     */
    public static void selectMeetingParticipant(String ID, boolean select) {
        String str = SELECT_UNSELECT_EMPLOYEE_SQL;
        str = str.replace("[EmployeeID]", Utils.fixField(ID)).replace("[Status]", select ? "2" : "9");
        DbBase.execute(new SqlCommand(str));
    }

    /**
     * The buffers are cleared only after the copy block, because clearing first would leave
     * nothing to copy. cancel() runs even though only the copy carries NOTIFICATION_TAGS.
     */
    public static void save() {
        DbBase.executeBlock(new SqlCommand(SAVE_SQL, NOTIFICATION_TAGS));
        cancel();
    }

    /**
     * Tables written by SAVE_SQL, passed with it so listeners on those tables can react.
     */
    private static final String[] NOTIFICATION_TAGS = new String[] {
        "tblVisitEmployees",
        "tblOrganizationEmployees",
        "tblOrganizationEmployeesPhotos"
    };

    /**
     * Clears both buffers and passes no notification tags.
     */
    public static void cancel() {
        DbBase.executeBlock(new SqlCommand(CANCEL_SQL));
    }

    /**
     * Row type for EMPLOYEE_POSITIONS_SQL. mPositionID holds the Guid column, which is "-1" for
     * the synthetic row.
     */
    public static class PositionModel implements SpinnerWidget.ISpinnerWidgetItem{
        @Column(id = true)
        public long id = System.currentTimeMillis();
        @Column(name = "Name")
        public String mPositionName;
        @Column(name = "Guid")
        public String mPositionID;

        /**
         * The spinner shows the position name.
         */
        @Override
        public String getValue() {
            return mPositionName;
        }
    }

    /**
     * Row type for EMPLOYEE_DEPARTMENT_SQL, built the same way as PositionModel.
     */
    public static class DepartmentModel implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(id = true)
        public long mId = System.currentTimeMillis();
        @Column(name = "Name")
        public String mDepartmentName;
        @Column(name = "Guid")
        public String mDepartmentID;

        @Override
        public String getValue() {
            return mDepartmentName;
        }
    }

    /**
     * Stores a photo in the employee buffer. The statement has two ? markers, one per SELECT
     * branch, so the same bytes are bound twice. LIMIT 1 keeps a single row. An employee found in
     * vwOrganizationEmployees keeps its view columns with the new photo. Otherwise a new buffer
     * row is made with empty organization, position and department, Status 2, IsActive 1 and
     * SyncStatus 1.
     */
    public static void setEmployeePhoto(byte[] photo, String mEmployeeID){
        final String SET_EMPLOYEE_PHOTO = "REPLACE INTO tblOrganizationEmployees_E(" +
                "OrganizationEmployeeID, " +
                "ActiveFrom, " +
                "OrganizationID, " +
                "BVisitID, " +
                "Name, " +
                "Code, " +
                "BirthDate, " +
                "EmployeePositionID, " +
                "OrganizationDepartmentID, " +
                "Address, " +
                "WorkPhone, " +
                "CellPhone, " +
                "Email, " +
                "Photo, " +
                "Comment, " +
                "MakeDecisions, " +
                "Status, " +
                "DLM, " +
                "IsActive, " +
                "SyncStatus" +
                ") " +
              "SELECT " +
                "OrganizationEmployeeID, " +
                "ActiveFrom, " +
                "OrganizationID, " +
                "BVisitID, " +
                "Name, " +
                "Code, " +
                "BirthDate, " +
                "EmployeePositionID, " +
                "OrganizationDepartmentID, " +
                "Address, " +
                "WorkPhone, " +
                "CellPhone, " +
                "Email, " +
                "?, " +
                "Comment, " +
                "MakeDecisions, " +
                "Status, " +
                "julianday('now', 'localtime'), " +
                "IsActive, " +
                "SyncStatus " +
              "FROM vwOrganizationEmployees " +
              "WHERE OrganizationEmployeeID = '[EmployeeID]' " +
            "UNION ALL " +
              " SELECT " +
                "'[EmployeeID]'," +
                "julianday('now', 'localtime'), " +
                "'', " +
                "null, " +
                "null, " +
                "null, " +
                "null, " +
                "'', " +
                "'', " +
                "null, " +
                "null, " +
                "null, " +
                "null, " +
                "?, " +
                "null, " +
                "0, " +
                "2, " +
                "julianday('now', 'localtime'), " +
                "1, " +
                "1 " +
                "LIMIT 1 ";

        // Only the ID is placed into the text; the blob goes through binding.
        DbBase.executeBind(SET_EMPLOYEE_PHOTO.replace("[EmployeeID]", Utils.fixField(mEmployeeID)), new Object[]{photo, photo});
    }

    /**
     * Returns the buffered photo first and the saved one second, or null when neither table has a
     * row. The cursor is closed before returning.
     */
    public static byte[] getEmployeePhoto(String mEmployeeID){
        final String GET_EMPLOYEE_PHOTO =   "SELECT Photo " +
                                            "FROM (" +
                                                " SELECT Photo " +
                                                "FROM tblOrganizationEmployees_E " +
                                                "WHERE OrganizationEmployeeId = '[employeeID]' " +
                                                "UNION ALL " +
                                                "SELECT Photo " +
                                                "from tblOrganizationEmployeesPhotos " +
                                                "WHERE OrganizationEmployeeId = '[employeeID]') " +
                                            "LIMIT 1 ";

        byte[] empPhoto = null;

        Cursor cur = DbBase.open(new CursorOrder (
                new SqlCommand(GET_EMPLOYEE_PHOTO.replace("[employeeID]", Utils.fixField(mEmployeeID)))));

        if (cur.moveToFirst()) {
            empPhoto = cur.getBlob(0);
        }
        cur.close();
        return empPhoto;
    }

    /**
     * True while either buffer holds any row, that is, while there are edits that neither save()
     * nor cancel() has cleared.
     */
    public static boolean hasUnsavedData(){
        final String emplsActualVisit = "SELECT 1 FROM tblOrganizationEmployees_E LIMIT 1";
        final String saveBV = "SELECT 1 FROM tblVisitEmployees_E LIMIT 1";

        return DbBase.hasRows(emplsActualVisit) || DbBase.hasRows(saveBV);
    }
}
