/*
 * Lists the organizations that have an active link (Status=2) to any building of a given project,
 * one row per organization ordered by name, and maps each row to OrganizationModel. The project ID
 * is quoted into the SQL template.
 */
package com.solroren.sw.builders.db.organization;

import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbOrganizationListContact
{
    /**
     * The inner joins drop organizations with no matching building, and GROUP BY collapses one
     * organization linked to several of the project's buildings into a single row.
     */
    private static final String ORGANIZATION_LIST_SQL = "SELECT o.OrganizationID OrganizationID, o.Name OrganizationName " +
            "FROM vwOrganizations o " +
            "INNER JOIN vwBuildingByOrganization bo ON o.OrganizationID = bo.OrganizationID AND bo.Status=2 " +
            "INNER JOIN vwBuildings b ON b.ProjectID = '[ProjectID]' AND bo.buildingId = b.BuildingID " +
            "GROUP BY o.OrganizationID " +
            "ORDER BY o.Name";

    public static CursorOrder createOrganizationsList(String projectID)
    {
        // projectID must not be null; its single quotes are doubled before substitution.
        return new CursorOrder(new SqlCommand(ORGANIZATION_LIST_SQL.replace("[ProjectID]", escapeLiteral(projectID))));
    }

    private static String escapeLiteral(String value)
    {
        return value.replace("'", "''");
    }

    public static class OrganizationModel
    {
        @Column(name = "OrganizationID")
        public String mOrganizationID;

        @Column(name = "OrganizationName")
        public String mName;

        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
    }

}
