/*
 * Builds a cursor over the distinct projects in which an organization has at least one Status=2
 * building link, returning only project id and name.
 */
package com.solroren.sw.builders.db.project;

import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbProjectListContact
{
    private static final String PROJECT_LIST_SQL =
            "SELECT p.ProjectID ProjectID, p.Name ProjectName " +
            "FROM vwProjects p " +
            "INNER JOIN vwBuildingByOrganization bo ON bo.OrganizationID = '[OrganizationID]' AND bo.Status = 2 " +
            "INNER JOIN vwBuildings b ON b.ProjectID = p.ProjectID AND b.BuildingID=bo.buildingId " +
            "GROUP BY p.ProjectID, p.Name";

    public static class ProjectModel
    {
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
        @Column(name = "ProjectID")
        public String mProjectID;
        @Column(name = "ProjectName")
        public String mName;
    }

    /**
     * The organization filter sits in a join condition; GROUP BY collapses a project with several
     * linked buildings into one row.
     */
    public static CursorOrder createProjectList(String organizationID)
    {
        String sqlCmd = PROJECT_LIST_SQL.replace("[OrganizationID]", organizationID);
        return new CursorOrder(new SqlCommand(sqlCmd));
    }
}
