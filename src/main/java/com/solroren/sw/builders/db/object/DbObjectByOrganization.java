/*
 * Stages links between buildings, organizations and organization roles in the editing table
 * tblBuildingByOrganization_E, then commits them or discards them.
 * createObjectOrganizationRoleList reads the role list. setModel, updateRoles and
 * cleanUnreferenced write changes into the staging table. save copies the staged rows into
 * tblBuildingByOrganization and then clears the staging table through cancel. Each SQL text is a
 * template whose bracketed placeholders are filled with String.replace, and most string values
 * first pass through escapeLiteral. The staging table is state shared across calls, so edits build
 * up there until save or cancel runs.
 */
package com.solroren.sw.builders.db.object;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.sw.SWSync.SyncStatusFlag;
import com.solroren.sw.builders.ui.dialogs.CheckBoxListDialog;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;
import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbObjectByOrganization
{
	/**
	 * Lists every organization role left-joined to the roles this organization holds on the
	 * building with Status 2. Checked is 1 for held roles and 0 otherwise, and BuildingID and
	 * OrganizationID are null on rows for roles not held.
	 */
	private static final String OBJECT_ORGANIZATION_ROLE_LIST_SQL = 
				"SELECT y.BuildingID BuildingID, y.OrganizationID OrganizationID, y.Name OrganizationName, x.OrganizationRoleID RoleID, x.Name RoleName, y.OrganizationRoleID IS NOT NULL Checked " +
				"FROM(" +
					"SELECT OrganizationRoleID, Name " +
					"FROM tblOrganizationRoles " +
				") x LEFT JOIN (" +
					" SELECT r.OrganizationRoleID, bo.OrganizationID, b.BuildingID, o.Name " +
					"FROM vwBuildings b, vwBuildingByOrganization bo, tblOrganizationRoles r, vwOrganizations o " +
					"WHERE b.BuildingID='[ObjectID]' " +
						"AND b.BuildingID=bo.buildingId " +
						"AND bo.OrganizationID='[OrganizationID]' " +
						"AND bo.OrganizationRoleID=r.OrganizationRoleID " +
						"AND bo.OrganizationID = o.OrganizationID " +
						"AND bo.Status=2 " +
				") y ON x.OrganizationRoleID=y.OrganizationRoleID " +
				"ORDER BY RoleName COLLATE LOCALIZED";

	/**
	 * The first branch copies an existing link, keeping its IsActive and marking it not synced.
	 * The second branch adds a fresh active row only when Status is 2, and LIMIT 1 keeps only the
	 * first row produced. ActiveFrom keeps its old value only when the visit named in tblVisits_E
	 * exists in tblVisits; otherwise it becomes the local time now.
	 */
	private static final String SET_SQL =
				"REPLACE INTO tblBuildingByOrganization_E(BuildingId, OrganizationID, ActiveFrom, OrganizationRoleID, Status, DLM, IsActive, SyncStatus) " +
				"SELECT '[BuildingID]', '[OrganizationID]', CASE WHEN EXISTS(SELECT 1 FROM tblVisits WHERE BVisitID=(SELECT BVisitID FROM tblVisits_E LIMIT 1)) THEN julianday(ActiveFrom) ELSE julianday('now', 'localtime') END, '[OrganizationRoleID]', [Status], julianday('now', 'localtime'), IsActive, " + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " " +
				"FROM vwBuildingByOrganization " +
				"WHERE BuildingId='[BuildingID]' " +
					"AND OrganizationID='[OrganizationID]' " +
					"AND OrganizationRoleID='[OrganizationRoleID]' " +
				"UNION ALL " +
				"SELECT '[BuildingID]', '[OrganizationID]', julianday('now', 'localtime'), '[OrganizationRoleID]', [Status], julianday('now', 'localtime'), 1, 1 " +
				"WHERE [Status]=2 LIMIT 1";

	/**
	 * Runs in order as one block. It first sets IsActive=0 on each committed link that has a
	 * staged counterpart, then writes every staged row into the committed table with REPLACE.
	 */
	private static final String[] SAVE_SQL = new String[] {
		"UPDATE tblBuildingByOrganization SET IsActive=0 WHERE " +
			"EXISTS (SELECT 1 FROM tblBuildingByOrganization_E WHERE tblBuildingByOrganization.BuildingID=tblBuildingByOrganization_E.BuildingID AND tblBuildingByOrganization.OrganizationID=tblBuildingByOrganization_E.OrganizationID AND tblBuildingByOrganization.OrganizationRoleID=tblBuildingByOrganization_E.OrganizationRoleID )",
		"REPLACE INTO tblBuildingByOrganization(BuildingId, OrganizationID, ActiveFrom, OrganizationRoleID, Status, DLM, IsActive, SyncStatus) " +
			"SELECT BuildingId, OrganizationID, julianday(ActiveFrom), OrganizationRoleID, Status, DLM, IsActive, SyncStatus " +
			"FROM tblBuildingByOrganization_E "

	};
	
	private static final String[] CANCEL_SQL = new String[] {
		"DELETE FROM tblBuildingByOrganization_E"
	}; 
	
	/**
	 * Stages Status 2 for checked roles the organization does not yet hold on the building, and
	 * Status 9 for held roles that are no longer checked. For example, held A,B and checked B,C
	 * stage C with 2 and A with 9. [CheckedIDs] must be a comma-separated list of quoted role ids.
	 */
	private static final String UPDATE_REFERENCES_SQL = 
			"REPLACE INTO tblBuildingByOrganization_E ( " +
					"buildingId, OrganizationID, OrganizationRoleID, ActiveFrom, Status, DLM, isActive, SyncStatus " +
					") SELECT " +
					"'[ObjectID]' buildingId, '[OrganizationID]' OrganizationID, OrganizationRoleID, julianday('now', 'localtime') ActiveFrom, 2 Status, julianday('now', 'localtime') DLM, 1 isActive, 1 SyncStatus " +
					"FROM tblOrganizationRoles r " +
					"WHERE OrganizationRoleID IN ([CheckedIDs]) " +
					"AND NOT EXISTS ( " +
					"SELECT 1 FROM vwBuildingByOrganization " +
					"WHERE buildingID='[ObjectID]' " +
					"AND OrganizationID='[OrganizationID]' " +
					"AND r.OrganizationRoleID=OrganizationRoleID " +
					"AND Status=2 " +
					") " +
					"UNION ALL " +
					"SELECT  '[ObjectID]' buildingId, '[OrganizationID]' OrganizationID, OrganizationRoleID, julianday('now', 'localtime') ActiveFrom, 9 Status, julianday('now', 'localtime') DLM, 1 isActive, 1 SyncStatus " +
					"FROM tblOrganizationRoles r " +
					"WHERE OrganizationRoleID NOT IN ([CheckedIDs]) " +
					"AND EXISTS ( " +
					"SELECT 1 FROM vwBuildingByOrganization " +
					"WHERE buildingID='[ObjectID]' " +
					"AND OrganizationID='[OrganizationID]' " +
					"AND r.OrganizationRoleID=OrganizationRoleID " +
					"AND Status=2 " +
					") ";
	
	/**
	 * Restages every committed link of the organization on the building with Status 9 and the
	 * current time, with bit 1 set in SyncStatus.
	 */
	private static final String DELETE_REFERENCES_SQL = 
			"REPLACE INTO tblBuildingByOrganization_E(" +
					"buildingId, organizationID, organizationRoleID, ActiveFrom, Status, DLM, isActive, SyncStatus" +
					") SELECT " +
					"buildingId,organizationID,organizationRoleID,julianday('now', 'localtime') ActiveFrom,9 Status,julianday('now', 'localtime') DLM,isActive,SyncStatus|1 " +
					"FROM tblBuildingByOrganization " +
					"WHERE buildingID='[ObjectID]' " +
					"AND OrganizationID='[OrganizationID]' ";
	
	/**
	 * Deletes staged rows with role id '-1'. With [CleanAll]=1 it deletes all of them; otherwise
	 * it deletes only those whose organization already holds another role on the building with
	 * Status 2.
	 */
	private static final String CLEAN_UNREFERENCED_SQL = 
			"DELETE FROM tblBuildingByOrganization_E " +
					"WHERE OrganizationRoleID='-1' " +
					"AND (1=[CleanAll] OR EXISTS (" +
					"SELECT 1 FROM vwBuildingByOrganization " +
					"WHERE Status=2 " +
					"AND BuildingID='[BuildingID]' " +
					"AND tblBuildingByOrganization_E.OrganizationID=vwBuildingByOrganization.OrganizationID " +
					"AND OrganizationRoleID<>'-1'" +
			"))";
	
	/**
	 * Matches the pseudo building ids that addProjectOrganizationReference stages; in LIKE, '%'
	 * matches any run of characters.
	 */
	private static final String DELETE_FAKE_SQL = 
			"DELETE FROM tblBuildingByOrganization_E " +
					"WHERE buildingID LIKE 'PROJECT_[ProjectID]'";
	
	public static class ObjectByOrganizationModel implements CheckBoxListDialog.ICheckBoxListItem
	{
		/**
		 * Defaults to the creation time in milliseconds.
		 */
		@Column(id = true)
		public long mId = Calendar.getInstance().getTimeInMillis();
		@Column(name = "Checked")
		public boolean mChecked;
		@Column(name = "BuildingID")
		public String mObjectID;
		@Column(name = "OrganizationID")
		public String mOrganizationID;
		@Column(name = "RoleID")
		public String mRoleID;
		@Column(name = "RoleName")
		public String mRoleName;
		
		/**
		 * Written unquoted into [Status] by setModel. The default 2 lets SET_SQL insert a new row
		 * when no link exists yet.
		 */
		public int mStatus = 2;
		
		@Override
		public String getName()
		{
			return mRoleName;
		}

		@Override
		public boolean isChecked()
		{
			return mChecked;
		}

		@Override
		public void setChecked(boolean checked)
		{
			mChecked = checked;
		}
	}
	
	public static CursorOrder createObjectOrganizationRoleList(String objectID, String organizationID)
	{
		// Only builds the command; callers such as isRolesChanged run it through DbBase.open.
		CursorOrder order = new CursorOrder(new SqlCommand(OBJECT_ORGANIZATION_ROLE_LIST_SQL
				.replace("[ObjectID]", escapeLiteral(objectID))
				.replace("[OrganizationID]", escapeLiteral(organizationID))));

		return order;
	}
	
	public static void setModel(ObjectByOrganizationModel model)
	{
		// A null role id becomes '-1', the placeholder role that cleanUnreferenced later removes.
		DbBase.execute(new SqlCommand(
				SET_SQL
						.replace("[BuildingID]", escapeLiteral(model.mObjectID))
						.replace("[OrganizationID]", escapeLiteral(model.mOrganizationID))
						.replace("[Status]", String.valueOf(model.mStatus))
						.replace("[OrganizationRoleID]", model.mRoleID == null
								? "-1" : escapeLiteral(model.mRoleID))));
	}

	/**
	 * Doubles each single quote so the value stays inside one SQL string literal, e.g. a'b becomes
	 * a''b. A null value throws NullPointerException.
	 */
	private static String escapeLiteral(String value)
	{
		return value.replace("'", "''");
	}

	/**
	 * Stages a '-1' role link under the pseudo building id PROJECT_ plus the project id. The
	 * default Status 2 makes SET_SQL insert the row when none exists.
	 */
	public static void addProjectOrganizationReference(String projectID,
			String organizationID)
	{
		ObjectByOrganizationModel model = new ObjectByOrganizationModel();
		model.mObjectID = "PROJECT_" + projectID;
		model.mOrganizationID = organizationID;
		setModel(model);
	}
	
	public static void cleanUnreferenced(String buildingID)
	{
		// A null building id sets CleanAll=1 with an empty building id, so every staged '-1' row
		// is deleted.
		DbBase.execute(new SqlCommand(CLEAN_UNREFERENCED_SQL.replace("[CleanAll]",
				buildingID == null ? "1" : "0").replace("[BuildingID]", buildingID == null ? "" : escapeLiteral(buildingID))));
	}

	public static void save()
	{
		// Project placeholders are removed first so SAVE_SQL never commits them. cancel then
		// empties the staging table, so hasUnsavedData returns false afterwards.
		deleteFake();
		
		DbBase.executeBlock(new SqlCommand(SAVE_SQL));
		
		cancel();
	}
	
	public static void cancel()
	{
		DbBase.executeBlock(new SqlCommand(CANCEL_SQL));
	}
	
	public static boolean hasUnsavedData()
	{
		// True as soon as any staged row exists.
		return DbBase.hasRows("SELECT 1 FROM tblBuildingByOrganization_E LIMIT 1");
	}

	public static void updateRoles(String objectID, String projectID,
			String organizationID, ArrayList<String> roles)
	{
		if (!isRolesChanged(objectID, organizationID, roles))
		{
			// The three statements run as one block: restage every current link of the
			// organization as Status 9, drop the project placeholders, then stage the adds and
			// removals.
			String delete = DELETE_REFERENCES_SQL.replace("[ObjectID]", escapeLiteral(objectID)).replace("[OrganizationID]", escapeLiteral(organizationID));
			String deleteFake = DELETE_FAKE_SQL.replace("[ProjectID]", escapeLiteral(projectID));
			// Role ids must already be quoted, as isRolesChanged builds them. An empty list
			// becomes 'FAKE' so that IN () never appears in the SQL.
			String checkedIDs = roles.size() == 0 ? "'FAKE'" : TextUtils.join(",", roles);
			String setSQL = UPDATE_REFERENCES_SQL.replace("[ObjectID]", escapeLiteral(objectID)).replace("[OrganizationID]", escapeLiteral(organizationID)).replace("[CheckedIDs]", checkedIDs);
			DbBase.executeBlock(new SqlCommand(new String[]{delete, deleteFake, setSQL}));
		}
	}

	/**
	 * Collects the checked role ids from the role-list query, each wrapped in single quotes and in
	 * role-name order. It then compares them with List.equals, so the same ids in another order
	 * compare unequal.
	 */
	private static boolean isRolesChanged(String objectID, String organizationID, ArrayList<String> roles)
	{
		ArrayList<String> checkedRoles = new ArrayList<>();
		CursorOrder objectOrganizationRoles = DbObjectByOrganization.createObjectOrganizationRoleList(
				objectID, organizationID);
		Cursor cursor = DbBase.open(objectOrganizationRoles);
		boolean isObjectRoleList;
		while (cursor.moveToNext())
		{
			isObjectRoleList = cursor.getInt(cursor
					.getColumnIndex("Checked")) == 1;
			if (isObjectRoleList)
			{
				checkedRoles.add("'" + cursor
						.getString(cursor
								.getColumnIndex("RoleID")) + "'");
			}
		}
		return checkedRoles.equals(roles);
	}
	
	public static void deleteFake()
	{
		// Passing '%' removes the placeholder rows of every project.
		DbBase.execute(new SqlCommand(DELETE_FAKE_SQL.replace("[ProjectID]", "%")));
	}
}
