/*
 * Builds cursor orders that list the buildings of one project. The list is either a simple
 * id-and-name list or a detailed list that adds each building's stage name. The detailed list is
 * backed by DbObjectListCmd, a mutable command. update rewrites that command's SQL with a search
 * filter and sort direction, then DbBase requeries the same order.
 */
package com.solroren.sw.builders.db.object;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbObjectList
{	
	/**
	 * The inner joins drop buildings with no matching row in vwConcreteBuildingStages and
	 * tblBuildingStages. [Search] takes the filter from Utils.genSearchStr, and [SortOrder] takes
	 * the sort operator or nothing.
	 */
	private static final String OBJECT_LIST_SQL = 
		"SELECT b.BuildingID,b.Name,bs.Name StageName " +
		"FROM vwBuildings b " +
			"INNER JOIN vwConcreteBuildingStages cbs ON b.BuildingID=cbs.BuildingID " +
				"AND b.BuildingStageID=cbs.BuildingStageID " +
				"INNER JOIN tblBuildingStages bs ON bs.BuildingStageID=cbs.BuildingStageID " +
		"WHERE b.ProjectID='[ProjectID]' " +
		"[Search] ORDER BY b.Name COLLATE LOCALIZED [SortOrder]";
	
	private static final String SIMPLE_OBJECT_LIST_SQL = 
			"SELECT BuildingID ObjectID, Name ObjectName FROM vwBuildings " +
			"WHERE ProjectID='[ProjectID]' " +
			"ORDER BY ObjectName COLLATE LOCALIZED";

	public static class ObjectModel
	{
		@Column(id = true)
		public long mId = Calendar.getInstance().getTimeInMillis();
		@Column(name = "BuildingID")
		public String mObjectID;
		@Column(name = "Name")
		public String mName;
		@Column(name = "StageName")
		public String mStageName;
	}
	
	public static class SimpleObjectModel
	{
		@Column(id = true)
		public long mId = Calendar.getInstance().getTimeInMillis();
		@Column(name = "ObjectID")
		public String mObjectID;
		@Column(name = "ObjectName")
		public String mObjectName;
	}
	
	public static CursorOrder createSimpleObjectList(String projectID)
	{
		CursorOrder order = new CursorOrder(new SqlCommand(SIMPLE_OBJECT_LIST_SQL
				.replace("[ProjectID]", escapeLiteral(projectID))));
		
		return order;
	}

	private static String escapeLiteral(String value)
	{
		// Doubles single quotes so the project id cannot end the SQL literal early.
		return value.replace("'", "''");
	}

	public static CursorOrder createObjectList(String projectID)
	{
		return new CursorOrder(new DbObjectListCmd(projectID));
	}
	
	public static CursorOrder update(CursorOrder order, eSortType type, String searchString)
	{
		// Only orders made by createObjectList carry a DbObjectListCmd; any other order is
		// returned untouched and not requeried.
		if (order.getCmdProvider() instanceof DbObjectListCmd)
		{
			((DbObjectListCmd)order.getCmdProvider()).update(type, searchString);
			DbBase.requery(order);
		}
		
		return order;
	}
	
	/**
	 * Keeps the project id so each update rebuilds the SQL from the unchanged template rather than
	 * from the previous text.
	 */
	private static class DbObjectListCmd extends SqlCommand
	{
		private String mProjectID;
		
		public DbObjectListCmd(String projectID)
		{
			mNotificationTags = new String[] { "tblBuildings" };
			mProjectID = projectID;
			
			// With no sort operator, names sort ascending. The search part depends on how
			// Utils.genSearchStr treats a null string.
			update(null, null);
		}
		
		public void update(eSortType type, String searchString)
		{
			mSqlCmd = OBJECT_LIST_SQL
					.replace("[ProjectID]", escapeLiteral(mProjectID))
					.replace("[Search]", Utils.genSearchStr(
							new String[] {"b.Name", "b.ShortName"},
							searchString))
					.replace("[SortOrder]", type == null ? "" : type.getSqlOperator());		
		}
	}
}
