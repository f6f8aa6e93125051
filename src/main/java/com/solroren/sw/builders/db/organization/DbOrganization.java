/*
 * Edits one organization through the staging table tblOrganizations_E. getOrganizationModel reads
 * a row, or a placeholder row, into an OrganizationModel, and setOrganizationModel writes the
 * edited model into staging. save copies the staged rows into tblOrganizations and then empties
 * staging, while cancel discards them. Staging is shared state, so an edit ends only once save or
 * cancel runs after setOrganizationModel.
 */
package com.solroren.sw.builders.db.organization;

import android.database.Cursor;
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

public class DbOrganization {
    public static final String ORGSTRUCTURE_ID = "OrgStructureID";
    public static final String ORGSTRUCTURE_NAME = "MerchName";

    /**
     * Passed as the notification tags of the SqlCommand built in save.
     */
    private static final String[] NOTIFICATION_TAGS_ORGANIZATION = {"tblOrganizations"};

    /**
     * The second SELECT is a fallback row with the requested ID, empty texts and '-1' for type,
     * holding, profile and role. LIMIT 1 keeps the view's row, listed first, when the ID exists,
     * so an unknown ID still yields one row.
     */
    private static final String GET_ORGANIZATION_SQL = ""
    + "SELECT OrganizationID, Code, Name, OrganizationTypeID, HoldingID, Profile, OrganizationRoleID, URL, OrgStructureID, IsOwner, OrgStructureName, Information "
    + "FROM vwOrganizations "
    + "WHERE OrganizationID = '[OrganizationID]' "
	+ "UNION ALL "
	+ "SELECT '[OrganizationID]' ,'', '', '-1', '-1', '-1', '-1', '', '', '', '', '' "
	+ "LIMIT 1";

    /**
     * The first SELECT yields a row only for an ID already in vwOrganizations and keeps its Status
     * and IsActive. ActiveFrom stays old only if the staged visit is already in tblVisits, else it
     * becomes now. The UNION ALL row covers a new ID with Status 2 and IsActive 1. Quoted
     * placeholders take escaped raw text, while unquoted ones receive NULL or an already quoted
     * value.
     */
    private static final String SET_ORGANIZATION_SQL = ""
	+ "REPLACE INTO tblOrganizations_E(OrganizationID, ActiveFrom, BVisitID, Code, Name, ShortName, OrganizationTypeID,"
	+ " HoldingID, URL, OrgStructureID, IsOwner, OrgStructureName, Information, Profile, IsOther,"
	+ " OrganizationRoleID, Status, DLM, IsActive, SyncStatus) "
	+ "SELECT OrganizationID,"
	+ " CASE WHEN EXISTS(SELECT 1 FROM tblVisits WHERE BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1)) "
	+ " THEN julianday(ActiveFrom) ELSE julianday('now', 'localtime') END,"
	+ " (SELECT BVisitID FROM tblVisits_E LIMIT 1),"
	+ " [Code],"
	+ " '[Name]',"
	+ " '', " // ShortName
	+ " '[OrganizationTypeID]',"
	+ " '[HoldingID]',"
	+ " [URL],"
	+ " (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), "
	+ " 1,"
	+ " (SELECT MerchName FROM tblMobileModuleUser LIMIT 1),"
	+ " [Information],"
	+ " [Profile],"
	+ " 0,"
	+ " [RoleID],"
	+ " Status,"
	+ " julianday('now', 'localtime'),"
	+ " IsActive, "
    + SyncStatusFlag.qrySetNotSynced("SyncStatus")
	+ " FROM vwOrganizations WHERE OrganizationID='[OrganizationID]' "
	+ "UNION ALL SELECT '[OrganizationID]',"
	+ " julianday('now', 'localtime'),"
	+ " (SELECT BVisitID FROM tblVisits_E LIMIT 1) BVisitID,"
	+ " [Code],"
	+ " '[Name]',"
	+ " '',"
	+ " '[OrganizationTypeID]',"
	+ " '[HoldingID]',"
	+ " [URL],"
	+ " (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1),"
	+ " 1,"
	+ " (SELECT MerchName FROM tblMobileModuleUser LIMIT 1),"
	+ " [Information],"
	+ " [Profile],"
	+ " 0,"
	+ " [RoleID],"
	+ " 2,"
	+ " julianday('now', 'localtime'),"
	+ " 1,"
	+ " 1 "
	+ "LIMIT 1";

    private static final String CANCEL_SQL = ""
	+ "DELETE FROM tblOrganizations_E";

	/**
	 * Runs in this order: first mark each live organization that has a staged copy inactive, then
	 * copy every staged row in.
	 */
	private static final String[] SAVE_SQL = {
		"UPDATE tblOrganizations "
		+ "SET IsActive=0 "
		+ "WHERE EXISTS ( SELECT 1 FROM tblOrganizations_E WHERE tblOrganizations.OrganizationID=tblOrganizations_E.OrganizationID )",

		"REPLACE INTO tblOrganizations(OrganizationID, ActiveFrom, BVisitID, Code, Name, ShortName, OrganizationTypeID,"
		+ " HoldingID, URL, OrgStructureID, IsOwner, OrgStructureName, Information, Profile, IsOther, OrganizationRoleID,"
		+ " Status, DLM, IsActive, SyncStatus) SELECT OrganizationID, julianday(ActiveFrom), BVisitID, Code, Name,"
		+ " ShortName, OrganizationTypeID, HoldingID, URL, OrgStructureID, IsOwner, OrgStructureName, Information,"
		+ " Profile, IsOther, OrganizationRoleID, Status, DLM, IsActive, SyncStatus FROM tblOrganizations_E "};

	public static class OrganizationModel implements Serializable {
	    private static final long serialVersionUID = 5934247385876945231L;

        @Column(name = "OrganizationID", id = true)
	    public String mOrganizationID;

        @Column(name = "Name")
        public String mName;

        @Column(name = "OrganizationTypeID")
	    public String mOrganizationTypeID;

        @Column(name = "HoldingID")
	    public String mHoldingID;

        @Column(name = "OrganizationRoleID")
	    public String mOrganizationRoleID;

        /**
         * Holds -1 when no profile is set, and setOrganizationModel writes -1 as NULL.
         */
        @Column(name = "Profile")
	    public int mProfileID;

        @Column(name = "URL")
	    public String mURL;

        @Column(name = "Information")
	    public String mInformation;

        /**
         * TextUtils.equals treats two nulls as equal, and org itself must be non-null.
         */
        public boolean equalsOrganization(OrganizationModel org) {
            return TextUtils.equals(org.mOrganizationID, mOrganizationID)
                    && TextUtils.equals(org.mName, mName)
                    && TextUtils.equals(org.mOrganizationTypeID, mOrganizationTypeID)
                    && TextUtils.equals(org.mHoldingID, mHoldingID)
                    && TextUtils.equals(org.mOrganizationRoleID, mOrganizationRoleID)
                    && org.mProfileID == mProfileID
                    && TextUtils.equals(org.mURL, mURL)
                    && TextUtils.equals(org.mInformation, mInformation);
        }
	}

	/**
	 * For an unknown ID the model gets that ID, an empty name and -1 in the type, holding, role
	 * and profile fields.
	 */
	public static OrganizationModel getOrganizationModel(String orgID) {
	    Cursor cursor = DbBase.open(new CursorOrder(new SqlCommand(
                GET_ORGANIZATION_SQL.replace("[OrganizationID]", Utils.fixField(orgID)))));

        return new DbCollection<OrganizationModel>(OrganizationModel.class, cursor)
                .getItem(0);
    }

	public static void setOrganizationModel(OrganizationModel organization) {
		// Each replace swaps every occurrence, so it fills both halves of the UNION. A null ID
		// gets a fresh GUID and is staged as new. mURL "abc" gives 'abc' and null gives NULL.
		// Profile 3 gives '3' and -1 gives NULL.
		DbBase.execute(new SqlCommand(
	    	SET_ORGANIZATION_SQL
			.replace("[OrganizationID]", Utils.fixField(organization.mOrganizationID == null
			        ? Commons.makeNewGuidForDB()
			        : organization.mOrganizationID))
			.replace("[Code]", "NULL")
			.replace("[Name]", Utils.fixField(organization.mName))
			.replace("[OrganizationTypeID]", Utils.fixField(organization.mOrganizationTypeID))
			.replace("[HoldingID]", Utils.fixField(organization.mHoldingID))
			.replace("[URL]", organization.mURL == null
			        ? "NULL"
			        : String.format("'%s'", Utils.fixField(organization.mURL)))
			.replace("[Information]", organization.mInformation == null
			        ? "NULL"
			        : String.format("'%s'", Utils.fixField(organization.mInformation)))
			.replace("[RoleID]", organization.mOrganizationRoleID == null
			        ? "NULL"
			        : String.format("'%s'", Utils.fixField(organization.mOrganizationRoleID)))
			.replace("[Profile]", organization.mProfileID == -1
                    ? "NULL"
                    : String.format("'%s'", organization.mProfileID))));
	}

	/**
	 * Staging is cleared only after the block has run, so hasUnsavedData stays true until the copy
	 * is done.
	 */
	public static void save() {
		DbBase.executeBlock(new SqlCommand(SAVE_SQL, NOTIFICATION_TAGS_ORGANIZATION));
		cancel();
	}

	public static void cancel() {
		DbBase.execute(new SqlCommand(CANCEL_SQL));
	}

	public static boolean hasUnsavedData(){
		return DbBase.hasRows("SELECT 1 FROM tblOrganizations_E LIMIT 1");
	}
}
