/*
 * Keeps one working copy of a visit in tblVisits_E next to the saved visits in tblVisits. A visit
 * is opened either fresh by createVisit or by editVisit copying today's synced visit for the same
 * project or organization, and both first call cancel to clear the related tables' working sets.
 * While the visit is open, getVisitModel and setContactType read and change its contact type. save
 * writes every related working set and then the visit row into tblVisits, while cancelVisit
 * discards the working visit. hasUnsavedData asks the related tables whether they hold pending
 * changes.
 */
package com.solroren.sw.builders.db.visit;

import android.database.Cursor;

import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQResponses;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.builders.base.EVisitType;
import com.solroren.sw.builders.db.employee.DbEmployees;
import com.solroren.sw.builders.db.needs.DbProductNeeds;
import com.solroren.sw.builders.db.object.DbObject;
import com.solroren.sw.builders.db.object.DbObjectByOrganization;
import com.solroren.sw.builders.db.organization.DbOrganization;
import com.solroren.sw.builders.db.organization.DbOrganizationNeeds;
import com.solroren.sw.builders.db.project.DbProject;
import com.solroren.sw.builders.db.stages.DbBuildingStagesList;
import com.solroren.sw.builders.db.task.DbTask;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.general.outlets_task.details.db.DbTaskDetail;

import java.io.Serializable;
import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbVisit {

    /**
     * The subquery takes the BVisitID of whichever row LIMIT 1 returns (there is no ORDER BY), so
     * this query and SET_CONTACT_TYPE_SQL both address that one working visit.
     */
    private final static String GET_VISIT_SQL = "SELECT BVisitID, ContactType FROM tblVisits_E "
                                                + "WHERE BVisitID = (SELECT BVisitID FROM tblVisits_E LIMIT 1)";

    private final static String SET_CONTACT_TYPE_SQL = "UPDATE tblVisits_E SET ContactType = [CONTACT_TYPE] "
            + "WHERE BVisitID = (SELECT BVisitID FROM tblVisits_E LIMIT 1)";

    /**
     * The union adds a blank entry with ID -1 and priority 0, so it sorts ahead of the lookup
     * entries (priority 1), which are then ordered by name; -1 matches the value getVisitModel
     * reports for a NULL ContactType.
     */
    private final static String CONTACT_TYPE_LIST_SQL =
            "SELECT ContactTypeID, Name FROM ( "
                    + "SELECT -1 ContactTypeID, '' Name, 0 priority "
                    + "UNION ALL "
                    + "SELECT cast(LKey as tinyint) ContactTypeID, LValue Name, 1 "
                    + "FROM tblGlobalLookup "
                    + "WHERE TableName = 'build.tblVisits' "
                    + "AND FieldName = 'ContactType' "
                    + ") ORDER BY priority, Name COLLATE LOCALIZED ";


    /**
     * Copies the most recent visit started on today's local date with SyncStatus 1, narrowed by
     * the [Type] filter, into the working table. EndTime is reset to now so that SAVE_SQL measures
     * added duration from this moment, and SyncStatus is rewritten by the
     * SyncStatusFlag.qrySetNotSynced expression.
     */
    private final static String EDIT_SQL =
            "INSERT INTO tblVisits_E(BVisitID, BVisitTypeID, ProjectID, OrganizationID, ContactType, "
                    + "StartTime, EndTime, DurationMS, Latitude, Longitude, Status, DLM, SyncStatus) "
                    + "SELECT BVisitID, BVisitTypeID, ProjectID, OrganizationID, ContactType, "
                    + "StartTime, julianday('now', 'localtime'), "
                    + "DurationMS, Latitude, Longitude, Status, DLM, "
                    + SyncStatusFlag.qrySetNotSynced("SyncStatus")
                    + "FROM tblVisits "
                    + "WHERE date(StartTime) = date('now', 'localtime') AND SyncStatus=1 [Type] "
                    + "ORDER BY StartTime desc "
                    + "LIMIT 1 ";

    /**
     * A new visit gets StartTime, EndTime and DLM set to now, zero duration and coordinates,
     * Status 2 and SyncStatus 1; the type ID is looked up by name, so a label with no matching
     * tblVisitTypes row leaves BVisitTypeID NULL.
     */
    private static final String CREATE_VISIT_SQL =
            "INSERT INTO tblVisits_E (BVisitID, BVisitTypeID, ProjectID, OrganizationID, ContactType, "
                    + "StartTime, EndTime, DurationMS, Latitude, Longitude, Status, DLM, SyncStatus) "
                    + "VALUES ('[BVisitID]', (SELECT BVisitTypeID FROM tblVisitTypes WHERE Name='[BVisitTypeName]'), "
                    + "[ProjectID], [OrganizationID], NULL, julianday('now', 'localtime'), julianday('now', 'localtime'), 0, 0, 0, "
                    + "2, julianday('now', 'localtime'), 1) ";

    /**
     * DurationMS grows by the seconds elapsed since EndTime: with EndTime at 10:00:00 and a save
     * at 10:05:00, the strftime difference adds 300. EndTime and DLM are then set to the save
     * time.
     */
    private static final String SAVE_SQL =
            "REPLACE INTO tblVisits(BVisitID, BVisitTypeID, ProjectID, OrganizationID, ContactType, "
                    + "StartTime, EndTime, DurationMS, Latitude, Longitude, Status, DLM, SyncStatus) "
                    + "SELECT BVisitID, BVisitTypeID, ProjectID, OrganizationID, ContactType, "
                    + "StartTime, julianday('now', 'localtime'), "
                    + "DurationMS+(strftime('%s','now','localtime')-strftime('%s',EndTime)), "
                    + "Latitude, Longitude, Status, julianday('now', 'localtime'), SyncStatus "
                    + "FROM tblVisits_E ";

    private static final String CANCEL_SQL = "DELETE FROM tblVisits_E";
    private static final String[] NOTIFICATION_TAG = { "tblVisits" };

    private static final String UNFINISHED_DATA_SQL =
            "SELECT vt.Name VisitTypeName, v.ProjectID, v.OrganizationID "
            + "FROM tblVisits_E v INNER JOIN tblVisitTypes vt ON v.BVisitTypeID=vt.BVisitTypeID LIMIT 1";

    /**
     * Matches visits started on today's local date with SyncStatus 1; getTodayVisitID appends a
     * ProjectID or OrganizationID filter.
     */
    private static final String WAS_VISIT_TODAY_SQL = "SELECT BVisitID FROM tblVisits "
                                                      + "WHERE date(StartTime) = date('now', 'localtime') "
                                                      + "AND SyncStatus=1";

    /**
     * Reads the working visit's ID and contact type. When the table has no row, both fields stay
     * null, and a NULL ContactType becomes -1.
     */
    public static VisitParameterModel getVisitModel() {
        VisitParameterModel parameters = new VisitParameterModel();

        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(GET_VISIT_SQL)));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                parameters.mVisitID = cursor.getString(cursor.getColumnIndex("BVisitID"));
                parameters.mContactType = (cursor.isNull(cursor.getColumnIndex("ContactType"))
                        ? -1
                        : cursor.getInt(cursor.getColumnIndex("ContactType")));
            }
            cursor.close();
        }

        return parameters;
    }

    /**
     * Only VisitProject filters by ProjectID; every other type matches by OrganizationID, the same
     * split createVisit uses. Returns the first matching ID, or null when nothing matches or the
     * cursor could not be opened.
     */
    public static String getTodayVisitID(EVisitType visitType, String destinationID) {
        Cursor cursor;
        if (visitType == EVisitType.VisitProject)
            cursor =
                DbBase.open(new CursorOrder(new SqlCommand(WAS_VISIT_TODAY_SQL + " AND ProjectID='"
                        + destinationID + "'")));
        else
            cursor =
                DbBase.open(new CursorOrder(new SqlCommand(WAS_VISIT_TODAY_SQL
                        + " AND OrganizationID='" + destinationID + "'")));
        
        String visitID = null;
        
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                visitID = cursor.getString(0);
            }
            cursor.close();
        }
        
        return visitID;
    }
    
    
    public static String createVisit(EVisitType visitType, String destinationID) {
        // Clears the related working sets before the new visit row is written; cancel does not
        // delete rows in tblVisits_E.
        cancel();
        String newVisitId = Commons.makeNewGuidForDB();
        String projectID = null;
        String organizationID = null;
        switch (visitType) {
            case VisitProject:
                projectID = destinationID;
                break;
            case VisitOrganization:
            case VisitOther:
                organizationID = destinationID;
                break;

            default:
                break;
        }
        // IDs are quoted as SQL strings, while an absent ID becomes the literal NULL, so a project
        // visit stores NULL in OrganizationID and an organization or other visit stores NULL in
        // ProjectID.
        DbBase.execute(new SqlCommand(CREATE_VISIT_SQL.replace("[BVisitID]", newVisitId)
                .replace("[BVisitTypeName]", visitType.getLabel())
                .replace("[ProjectID]", (projectID == null ? "NULL" : String.format("'%s'", projectID)))                
                .replace("[OrganizationID]", (organizationID == null ? "NULL" : String.format("'%s'", organizationID)))                
                ));
        return newVisitId;
    }

    public static String editVisit(EVisitType visitType, String destinationID) {
        cancel();
        String strSql;

        if (visitType == EVisitType.VisitProject) {
            // The destination ID is spliced into the [Type] placeholder, so the copy is limited to
            // today's synced visit for that project or organization.
            strSql = EDIT_SQL.replace("[Type]", " AND ProjectID='" + destinationID + "'");
        } else {
            strSql = EDIT_SQL.replace("[Type]", " AND OrganizationID='" + destinationID + "'");
        }
        DbBase.execute(new SqlCommand(strSql));
        // The ID is read back from the working table rather than from the insert. When no visit
        // today matched, the copy inserts nothing and the result is whatever getVisitModel finds,
        // which is null for an empty table.
        return getVisitModel().mVisitID;

    }
    
    public static UnfinishedVisit getUnfinishedVisit() {
        Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(UNFINISHED_DATA_SQL)));
        if (cursor.getCount() == 0)
            return null;

        DbCollection<UnfinishedVisit> unfinishedCollection =
            new DbCollection<>(UnfinishedVisit.class, cursor);
        return unfinishedCollection.getItem(0);
    }

    public static CursorOrder createContactTypeList() {
        return new CursorOrder(new SqlCommand(CONTACT_TYPE_LIST_SQL));
    }

    public static void setContactType(int contactTypeID) {
        // The ID is written as a bare number into the working row picked by the subquery, so
        // choosing the blank list entry stores -1 rather than NULL.
        String sql = SET_CONTACT_TYPE_SQL.replace("[CONTACT_TYPE]", String.valueOf(contactTypeID));
        DbBase.execute(new SqlCommand(sql));
    }

    public static void save() {
        // Save data in all tables
        DbProject.save();
        // Each related table saves its working set before SAVE_SQL copies the visit row; the
        // cancel at the end then clears those working sets.
        DbObject.save();
        DbBuildingStagesList.save();
        DbOrganization.save();
        DbTask.save();
        DbObjectByOrganization.save();
        DbOrganizationNeeds.save();
        DbEmployees.save();
        DbQResponses.saveWorkingSet();
        DbContentFiles.saveWorkingSet(null);
        DbTaskDetail.save();
        DbProductNeeds.save();

        // Save Visits
        DbBase.execute(new SqlCommand(SAVE_SQL, NOTIFICATION_TAG));

        cancel();
    }

    public static void cancel() {
        // Clear all _E tables
        DbProject.cancel();
        DbObject.cancel();
        DbBuildingStagesList.cancel();
        DbOrganization.cancel();
        DbTask.cancel();
        DbObjectByOrganization.cancel();
        DbOrganizationNeeds.cancel();
        DbEmployees.cancel();
        DbQResponses.deleteWorkingSet();
        DbContentFiles.cancelWorkingSet();
        DbTaskDetail.cancel();
        DbProductNeeds.cancel();
    }
    
    public static void cancelVisit() {
        cancel();
        // Runs after cancel, so both the related working sets and the working visit row are
        // removed.
        DbBase.execute(new SqlCommand(CANCEL_SQL));
    }

    public static boolean hasUnsavedData() {

        // Asks the tables in a fixed order and stops at the first one that reports unsaved data;
        // DbQResponses is asked last.
        boolean hasChanges = DbProject.hasUnsavedData();

        if (!hasChanges) {
            hasChanges = DbOrganization.hasUnsavedData();
        }
        
        if (!hasChanges) {
            hasChanges = DbObject.hasUnsavedData();
        }
        
        if (!hasChanges) {
            hasChanges = DbBuildingStagesList.hasUnsavedData();
        }
        
        if (!hasChanges) {
            hasChanges = DbTask.hasUnsavedData();
        }
        
        if (!hasChanges) {
            hasChanges = DbObjectByOrganization.hasUnsavedData();
        }
        
        if (!hasChanges) {
            hasChanges = DbOrganizationNeeds.hasUnsavedData();
        }
        
        if (!hasChanges) {
            hasChanges = DbEmployees.hasUnsavedData();
        }
        
        if (!hasChanges) {
            hasChanges = DbProductNeeds.hasUnsavedData();
        }
        
        if (!hasChanges) {
            hasChanges = DbQResponses.hasUnsavedData();
        }        
        
        return hasChanges;
    }

    public static class VisitParameterModel {
        @Column(name = "BVisitID")
        public String mVisitID;

        @Column(name = "ContactType")
        public Integer mContactType;
    }

    public static class ContactTypeModel implements SpinnerWidget.ISpinnerWidgetItem {

        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();

        @Column(name = "ContactTypeID")
        public int mContactTypeID;

        @Column(name = "Name")
        public String mName;

        /**
         * The spinner shows the contact type's name, so the blank -1 entry appears as an empty
         * string.
         */
        @Override
        public String getValue() {
            return mName;
        }
    }
    
    /**
     * Holds the type name and destination IDs that getUnfinishedVisit maps from
     * UNFINISHED_DATA_SQL's aliases. These are the same inputs createVisit and editVisit take to
     * open a visit.
     */
    public static class UnfinishedVisit implements Serializable {
        
        private static final long serialVersionUID = -4056412222267119645L;
        
        @Column(name = "VisitTypeName")
        public String mVisitTypeName;

        @Column(name = "ProjectID")
        public String mProjectID;

        @Column(name = "OrganizationID")
        public String mOrganizationID;
    }
}
