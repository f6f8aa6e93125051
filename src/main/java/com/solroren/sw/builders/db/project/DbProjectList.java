/*
 * Builds SQL-backed cursors of projects for list screens. There are three lists: all projects, the
 * projects an organization is already linked to through Status=2 building links, and the projects
 * it can still connect to. The two filterable lists keep their SQL in a SqlCommand subclass whose
 * update method re-expands a template. The static update method uses this to put new filter,
 * search and sort values on an existing CursorOrder and then requery it. The organization-linked
 * list is a plain SqlCommand built once, with no filter update.
 */
package com.solroren.sw.builders.db.project;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbProjectList
{
    // Projects in which the organization has no active building link yet
    private static final String CONNECT_PROJECT_LIST_SQL = "SELECT p.ProjectID ProjectID, p.Name Name, pt.Name Type, p.OrgStructureName Owner " +
            "From vwProjects p " +
            "INNER JOIN tblProjectTypes pt ON p.ProjectTypeID=pt.ProjectTypeID " +
            "LEFT JOIN ( SELECT p.ProjectID PID FROM vwProjects p " +
            "INNER JOIN vwBuildings b ON b.ProjectID=p.ProjectID " +
            "INNER JOIN vwBuildingByOrganization bo ON bo.buildingId=b.BuildingID " +
            "INNER JOIN vwOrganizations o ON o.OrganizationID=bo.OrganizationID " +
            " WHERE o.OrganizationID='[OrganizationID]' AND bo.Status=2) x ON p.ProjectID=x.PID " +
            "WHERE x.PID IS NULL [ProjectTypeID] [NetworkProgramID]" +
            " [Search] [Stage] ORDER BY p.Name COLLATE LOCALIZED [SortOrder]";

    // Object and role names are concatenated with a '\u2205\u2207' separator
    private static final String PROJECTS_BY_ORGANIZATION_SQL = "SELECT ProjectID, ProjectName," +
            " group_concat(ObjectName,'\u2205\u2207') ObjectNames, group_concat(RoleName,'\u2205\u2207') RoleNames" +
            " FROM ( SELECT p.ProjectID ProjectID, p.Name ProjectName, b.Name ObjectName, r.Name RoleName, r.SortOrder SortOrder" +
            " FROM vwProjects p" +
            " INNER JOIN vwBuildings b ON b.ProjectID=p.ProjectID" +
            " INNER JOIN vwBuildingByOrganization bo ON bo.buildingId = b.BuildingID" +
            " INNER JOIN vwOrganizations o ON o.OrganizationID=bo.OrganizationID" +
            " INNER JOIN tblOrganizationRoles r ON bo.OrganizationRoleID=r.OrganizationRoleID" +
            " WHERE o.OrganizationID='[OrganizationID]' AND bo.Status=2" +
            " UNION ALL" +
            " SELECT p.ProjectID ProjectID, p.Name ProjectName, '' ObjectName, '' RoleName, '' SortOrder" +
            " FROM vwProjects p" +
            " INNER JOIN vwBuildingByOrganization bo ON substr(bo.buildingId, 9) = p.ProjectID" +
            " INNER JOIN vwOrganizations o ON o.OrganizationID = bo.OrganizationID" +
            " WHERE o.OrganizationID='[OrganizationID]' AND bo.Status=2" +
            " ORDER BY ObjectName COLLATE LOCALIZED, SortOrder" +
            " ) GROUP BY ProjectID ORDER BY ProjectName COLLATE LOCALIZED";

    /**
     * Template for the unrestricted list; "WHERE 1=1" lets each bracketed filter be either empty
     * or an "AND ..." clause without treating the first one differently.
     */
    private static final String PROJECT_LIST_SQL = "SELECT p.ProjectID, p.Name Name, pt.Name Type, p.OrgStructureName Owner " +
            "FROM vwProjects p " +
            "INNER JOIN tblProjectTypes pt ON p.ProjectTypeID = pt.ProjectTypeID " +
            "WHERE 1=1 [ProjectTypeID] [NetworkProgramID] [Stage] [OrgstructureId]" +
            " [Search] ORDER BY p.Name COLLATE LOCALIZED [SortOrder] ";

    /**
     * Row model for the organization-linked query; each field is bound to the result column named
     * in its annotation.
     */
    public static class ProjectModel
    {
        /**
         * The id column defaults to the creation time in milliseconds rather than coming from the
         * query.
         */
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
        @Column(name = "ProjectID")
        public String mProjectID;
        @Column(name = "ProjectName")
        public String mName;
        /**
         * Holds the group_concat of object names for one project, joined by the separator noted on
         * the query.
         */
        @Column(name = "ObjectNames")
        public String mObjectNames;
        @Column(name = "RoleNames")
        public String mRoleNames;
    }

    /**
     * Row model for the two filterable list queries, whose columns are aliased Name, Type and
     * Owner.
     */
    public static class SimpleProjectModel
    {
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
        @Column(name = "ProjectID")
        public String mProjectID;
        @Column(name = "Name")
        public String mName;
        @Column(name = "Type")
        public String mType;
        @Column(name = "Owner")
        public String mOwnerName;
    }

    /**
     * Starts the unfiltered list; the command's constructor has already expanded the template with
     * every filter empty and eOff sorting.
     */
    public static CursorOrder createProjectList()
    {
        return new CursorOrder(new DbProjectListCmd());
    }

    /**
     * Only the two filterable command types are recognised; for any other provider, such as the
     * organization-linked list, nothing changes and src is returned as is. The connect list has no
     * org-structure filter, so orgStructureId is dropped for it. A requery follows each update so
     * the cursor reads the rebuilt SQL.
     */
    public static CursorOrder update(CursorOrder src, String projectTypeID, String networkProgramID, Integer stage, String orgStructureId, eSortType sortType, String searchText)
    {
        if (src.getCmdProvider() instanceof DbProjectListCmd)
        {
            ((DbProjectListCmd) src.getCmdProvider()).update(projectTypeID, networkProgramID, stage, orgStructureId, sortType, searchText);
            DbBase.requery(src);
        }
        else if (src.getCmdProvider() instanceof DbConnectProjectLisCmd)
        {
            ((DbConnectProjectLisCmd) src.getCmdProvider()).update(projectTypeID, networkProgramID, stage, sortType, searchText);
            DbBase.requery(src);
        }
        return src;
    }

    /**
     * The first branch of the query gives one row per linked building with its role. The second
     * adds a row with empty names for links matched on substr(buildingId, 9) against the project
     * id. Grouping by ProjectID then folds these rows into the concatenated ObjectNames and
     * RoleNames columns.
     */
    public static CursorOrder createProjectByOrganizationList(String organizationID)
    {
        String sqlCmd = PROJECTS_BY_ORGANIZATION_SQL.replace("[OrganizationID]", organizationID);
        return new CursorOrder(new SqlCommand(sqlCmd));
    }

    /**
     * Lists projects with no Status=2 building link for this organization; the LEFT JOIN with
     * "x.PID IS NULL" keeps only projects absent from that subquery.
     */
    public static CursorOrder createConnectProjectList(String organizationID)
    {
        return new CursorOrder(new DbConnectProjectLisCmd(organizationID));
    }

    /**
     * Owns the SQL text of the unfiltered list; update overwrites mSqlCmd in place.
     */
    private static class DbProjectListCmd extends SqlCommand
    {
        public DbProjectListCmd()
        {
            // Expanding once at construction means mSqlCmd holds no raw placeholders even before
            // the first filter update.
            update(null, null, null, null, eSortType.eOff, null);
        }

        /**
         * A null or "-1" id, or a null or -1 stage, leaves its placeholder empty; otherwise it
         * becomes an AND clause. For example, projectTypeID "5" gives "AND p.ProjectTypeID='5'"
         * and stage 3 gives "AND p.Stage=3". Search text goes through Utils.genSearchStr over Name
         * and ShortName, and a null sortType adds nothing after the ORDER BY.
         */
        public void update(String projectTypeID, String networkProgramID, Integer stage, String orgStructureId, eSortType sortType, String searchText)
        {
            mSqlCmd = PROJECT_LIST_SQL
                    .replace("[ProjectTypeID]", projectTypeID != null && !projectTypeID.equals("-1") ? String.format("AND p.ProjectTypeID='%s'", projectTypeID) : "")
                    .replace("[NetworkProgramID]", networkProgramID != null && !networkProgramID.equals("-1") ? String.format("AND p.NetworkProgramID='%s'", networkProgramID) : "")
                    .replace("[Stage]", stage != null && !stage.equals(-1) ? String.format("AND p.Stage=%d", stage) : "")
                    .replace("[OrgstructureId]", orgStructureId != null && !orgStructureId.equals("-1") ? String.format("AND p.OrgStructureID='%s'", orgStructureId) : "")
                    .replace("[Search]", Utils.genSearchStr(new String[] { "p.Name", "p.ShortName" }, searchText))
                    .replace("[SortOrder]", sortType == null ? "" : sortType.getSqlOperator());
        }
    }

    /**
     * Same pattern as DbProjectListCmd, but bound to one organization for its whole lifetime.
     */
    private static class DbConnectProjectLisCmd extends SqlCommand
    {
        private final String organizationID;

        public DbConnectProjectLisCmd(String organizationID)
        {
            this.organizationID = organizationID;
            // The organization id must be assigned before this call, because update substitutes it
            // into the template.
            update(null, null, null, eSortType.eOff, null);
        }

        public void update(String projectTypeID, String networkProgramID, Integer stage, eSortType sortType, String searchText)
        {
            // [OrganizationID] is refilled from the stored field on every update, so changing
            // filters never drops the organization.
            mSqlCmd = CONNECT_PROJECT_LIST_SQL.replace("[OrganizationID]", organizationID)
                    .replace("[ProjectTypeID]", projectTypeID != null && !projectTypeID.equals("-1") ? String.format("AND p.ProjectTypeID='%s'", projectTypeID) : "")
                    .replace("[NetworkProgramID]", networkProgramID != null && !networkProgramID.equals("-1") ? String.format("AND p.NetworkProgramID='%s'", networkProgramID) : "")
                    .replace("[Stage]", stage != null && !stage.equals(-1) ? String.format("AND p.Stage=%d", stage) : "")
                    .replace("[Search]", Utils.genSearchStr(new String[] { "p.Name", "p.ShortName" }, searchText))
                    .replace("[SortOrder]", sortType == null ? "" : sortType.getSqlOperator());
        }
    }
}
