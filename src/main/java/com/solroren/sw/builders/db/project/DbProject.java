/*
 * Reads and edits one project through the staging table tblProjects_E. getProjectModel loads a
 * project row, or a placeholder when none matches, and setModel writes edited values into the
 * staging table. save copies staged rows into tblProjects and then clears staging, while cancel
 * clears it without copying, and hasUnsavedData reports whether anything is staged. Values enter
 * the SQL text by placeholder replacement, with each string first passed through Utils.fixField.
 */
package com.solroren.sw.builders.db.project;

import android.text.TextUtils;

import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.io.Serializable;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbProject {

    /**
     * LIMIT 1 applies to the whole union, so only the first row is returned; if vwProjects has no
     * match, only the default row remains, carrying the requested ID, empty texts, Stage -1 and
     * '-1' type and network program IDs, so getItem(0) still has a row to map.
     */
    private final static String GET_PROJECT_SQL = "SELECT ProjectID, Code, Name, ShortName, Stage, ProjectTypeID, " +
            "NetworkProgramID, Information, URL FROM vwProjects WHERE ProjectID='[ProjectID]' " +
            "UNION ALL " +
            "SELECT '[ProjectID]', '', '', '', -1, '-1', '-1', '', ''  LIMIT 1 ";

    /**
     * A project found in vwProjects keeps its Status and IsActive, and keeps its ActiveFrom only
     * when the staged visit from tblVisits_E exists in tblVisits, else now. An unknown project
     * falls to the second branch with Status 2, IsActive 1, SyncStatus 1 and ActiveFrom now.
     * Quoted placeholders receive bare values, while [Code], [Information] and [URL] receive NULL
     * or a ready-quoted literal.
     */
    private final static String SET_PROJECT_SQL = "REPLACE INTO tblProjects_E(ProjectID, ActiveFrom, BVisitID, Code, " +
            "Name, ShortName, Stage, ProjectTypeID, NetworkProgramID, Information, URL, OrgStructureID, " +
            "IsOwner, OrgStructureName, Status, DLM, IsActive, SyncStatus) " +
            "SELECT " +
            "ProjectID, " +
            "CASE WHEN EXISTS(SELECT 1 FROM tblVisits WHERE BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1)) " +
            "THEN julianday(ActiveFrom) " +
            "ELSE julianday('now', 'localtime') " +
            "END, " +
            "(SELECT BVisitID FROM tblVisits_E LIMIT 1), " +
            "[Code], " +
            "'[Name]', " +
            "'[ShortName]', " +
            "[Stage], " +
            "'[ProjectTypeID]', " +
            "'[NetworkProgramID]', " +
            "[Information], " +
            "[URL], " +
            "(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), " +
            "1, " +
            "(SELECT MerchName FROM tblMobileModuleUser LIMIT 1), " +
            "Status, " +
            "julianday('now', 'localtime'), " +
            "IsActive, " +
                    SyncStatusFlag.qrySetNotSynced("SyncStatus") + " " +
            "FROM vwProjects WHERE ProjectID='[ProjectID]' " +
            "UNION ALL " +
            "SELECT " +
            "'[ProjectID]', " +
            "julianday('now', 'localtime'), " +
            "(SELECT BVisitID FROM tblVisits_E LIMIT 1) BVisitID, " +
            "[Code], " +
            "'[Name]', " +
            "'[ShortName]', " +
            "[Stage], " +
            "'[ProjectTypeID]', " +
            "'[NetworkProgramID]', " +
            "[Information], " +
            "[URL], " +
            "(SELECT OrgStructureID FROM tblMobileModuleUser), " +
            "1, " +
            "(SELECT MerchName FROM tblMobileModuleUser), " +
            "2, " +
            "julianday('now', 'localtime'), " +
            "1, " +
            "1 " +
            "LIMIT 1";

    /**
     * Executed together as one block, in order: first every tblProjects row that has a staged
     * counterpart is set inactive, then the staged rows are written into tblProjects by REPLACE.
     */
    private final static String[] SAVE_SQL = {
            "UPDATE tblProjects SET IsActive=0 WHERE EXISTS (SELECT 1 FROM tblProjects_E WHERE tblProjects.ProjectID=tblProjects_E.ProjectID )",
            "REPLACE INTO tblProjects(ProjectID, ActiveFrom, BVisitID, Code, Name, ShortName, Stage, ProjectTypeID, NetworkProgramID, " +
                    "Information, URL, OrgStructureID, IsOwner, OrgStructureName, Status, DLM, IsActive, SyncStatus) " +
                    "SELECT " +
                    "ProjectID, julianday(ActiveFrom), BVisitID, Code, Name, ShortName, Stage, ProjectTypeID, NetworkProgramID, " +
                    "Information, URL, OrgStructureID, IsOwner, OrgStructureName, Status, DLM, IsActive, SyncStatus " +
                    "FROM tblProjects_E "
    };

    private final static String CANCEL_SQL = "DELETE FROM tblProjects_E";
    /**
     * Table tags passed only with the save block; setModel and cancel execute without them.
     */
    private final static String[] NOTIFICATION_TAGS_PROJECT = new String[]{"tblProjects"};

    /**
     * Returns the first mapped row; because of the default branch in GET_PROJECT_SQL, an unknown
     * ID still yields a model with that ID, Stage -1 and '-1' IDs.
     */
    public static ProjectModel getProjectModel(String projectId) {
        return new DbCollection<ProjectModel>(ProjectModel.class,
                DbBase.open(new CursorOrder(
                        new SqlCommand(GET_PROJECT_SQL.replace("[ProjectID]", Utils.fixField(projectId))))))
                .getItem(0);
    }

    /**
     * A null mProjectID gets a new key from Commons.makeNewGuidForDB. Code and ShortName are
     * written as NULL on every call. Information and URL are quoted here or become NULL, since
     * their placeholders are unquoted; Stage is written as its number.
     */
    public static void setModel(ProjectModel model) {
        DbBase.execute(new SqlCommand(
                SET_PROJECT_SQL
                        .replace("[ProjectID]", (model.mProjectID == null) ? Commons.makeNewGuidForDB() : Utils.fixField(model.mProjectID))
                        .replace("[Code]", "NULL")
                        .replace("[Name]", Utils.fixField(model.mName))
                        .replace("[ShortName]", "NULL")
                        .replace("[Stage]", String.valueOf(model.mStage))
                        .replace("[ProjectTypeID]", Utils.fixField(model.mProjectTypeID))
                        .replace("[NetworkProgramID]", Utils.fixField(model.mNetworkProgramID))
                        .replace("[Information]", (model.mInformation == null) ? "NULL" : String.format("'%s'", Utils.fixField(model.mInformation)))
                        .replace("[URL]", (model.mURL == null) ? "NULL" : String.format("'%s'", Utils.fixField(model.mURL)))
        ));
    }

    /**
     * Copies staged rows first, then empties tblProjects_E via cancel, so a later hasUnsavedData
     * call finds no rows.
     */
    public static void save() {
        DbBase.executeBlock(new SqlCommand(SAVE_SQL, NOTIFICATION_TAGS_PROJECT));
        cancel();
    }

    /**
     * Deletes every staged row, not just those of one project.
     */
    public static void cancel() {
        DbBase.execute(new SqlCommand(CANCEL_SQL));
    }

    /**
     * True when tblProjects_E holds at least one row.
     */
    public static boolean hasUnsavedData() {
        return DbBase.hasRows("SELECT 1 FROM tblProjects_E LIMIT 1");
    }

    public static class ProjectModel implements Serializable {
        private static final long serialVersionUID = -8853381713218360503L;

        @Column(id = true, name = "ProjectID")
        public String mProjectID;

        @Column(name = "Name")
        public String mName;

        @Column(name = "Stage")
        public int mStage;

        @Column(name = "ProjectTypeID")
        public String mProjectTypeID;

        @Column(name = "NetworkProgramID")
        public String mNetworkProgramID;

        @Column(name = "Information")
        public String mInformation;

        @Column(name = "URL")
        public String mURL;

        /**
         * Strings are compared with TextUtils.equals, so two nulls count as equal, and Stage is
         * compared by value; true only when all seven fields match, and model must not be null
         * since its fields are read directly.
         */
        public boolean equalsProject(ProjectModel model) {
            return TextUtils.equals(model.mProjectID, mProjectID) &&
                    TextUtils.equals(model.mName, mName) &&
                    model.mStage == mStage &&
                    TextUtils.equals(model.mProjectTypeID, mProjectTypeID) &&
                    TextUtils.equals(model.mNetworkProgramID, mNetworkProgramID) &&
                    TextUtils.equals(model.mInformation, mInformation) &&
                    TextUtils.equals(model.mURL, mURL);
        }

    }
}
