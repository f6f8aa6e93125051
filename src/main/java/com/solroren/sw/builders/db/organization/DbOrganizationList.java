/*
 * Builds the SQL-backed organization lists that are handed out as CursorOrder objects. Four public
 * factories cover the main list (ordinary or "other" organizations), organizations not yet linked
 * to a project, and organizations linked to a project with their building and role names. The two
 * filterable lists keep their command object inside the CursorOrder, and update() rewrites that
 * command's SQL from the current filters and then requeries. Each query is a template whose
 * bracketed markers are replaced with filter clauses or with "", and string values are quoted
 * through escapeLiteral.
 */
package com.solroren.sw.builders.db.organization;

import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbOrganizationList
{
    /**
     * Only rows with Status=2 are kept. The building joins can match one organization several
     * times, one row per linked building, so DISTINCT collapses those copies into one row per
     * organization.
     */
    private static final String ORGANIZATION_LIST_SQL = "SELECT DISTINCT o.OrganizationID, o.Name Name, ors.Name Role, o.OrgStructureName Owner " +
            "FROM vwOrganizations o " +
            "LEFT JOIN vwBuildingByOrganization bbo ON bbo.Status=2 AND o.OrganizationID=bbo.OrganizationID " +
            "LEFT JOIN vwBuildings b ON bbo.BuildingID=b.BuildingID " +
            "INNER JOIN tblOrganizationRoles ors on ors.OrganizationRoleID = o.OrganizationRoleID " +
            "WHERE o.Status=2 [IS_OTHER] [TYPE_ID] [HOLDING_ID] [ROLE_ID] [ORGSTRUCTURE_ID] [SEARCH] " +
            "ORDER BY o.Name COLLATE LOCALIZED [SORT] ";

    /**
     * Uses an anti-join: the subquery collects organizations linked through an active building
     * link to a building of the project, and "x.OID IS NULL" keeps only the organizations that are
     * not in that set.
     */
    private static final String CONNECT_ORGANIZATION_LIST_SQL = "SELECT vo.OrganizationID, vo.Name, ors.Name Role, vo.OrgStructureName Owner " +
            "FROM vwOrganizations vo " +
            "LEFT JOIN ( " +
            "SELECT o.OrganizationID OID " +
            "FROM vwOrganizations o, vwBuildingByOrganization bo, vwBuildings b " +
            "WHERE b.ProjectID = '[ProjectID]' AND o.OrganizationID = bo.OrganizationID AND bo.buildingId = b.BuildingID AND bo.Status=2 " +
            ") x ON vo.OrganizationID=x.OID " +
            "INNER JOIN tblOrganizationRoles ors on ors.OrganizationRoleID = vo.OrganizationRoleID " +
            "WHERE x.OID IS NULL AND IsOther != 1 [TYPE_ID] [HOLDING_ID] [ROLE_ID] [SEARCH] " +
            "ORDER BY vo.Name COLLATE LOCALIZED [SORT] ";

    /**
     * Each organization in the project gets one row, with its building names and role names joined
     * by group_concat. The first UNION branch gives links to the project's buildings. The second
     * gives links whose buildingId, from the 9th character on, equals the project ID, and supplies
     * empty building and role names. The inner ORDER BY sorts by building name, then role
     * SortOrder, before grouping.
     */
    private static final String ORGANIZATIONS_BY_PROJECT_SQL = "SELECT OrganizationID, OrganizationName, " +
            "group_concat(BuildingName,'∅∇') ObjectNames, group_concat(RoleName,'∅∇') RoleNames " +
            "FROM " +
            "(SELECT o.OrganizationID OrganizationID, o.Name OrganizationName, b.Name BuildingName, r.Name RoleName, r.SortOrder SortOrder " +
            "FROM vwOrganizations o, vwBuildingByOrganization bo, vwBuildings b, tblOrganizationRoles r " +
            "WHERE b.ProjectID='[ProjectID]' AND o.OrganizationID=bo.OrganizationID AND bo.buildingId=b.BuildingID " +
            "AND bo.OrganizationRoleID=r.OrganizationRoleID AND bo.Status=2 " +
            "UNION ALL " +
            "SELECT o.OrganizationID OrganizationID, o.Name OrganizationName, '' BuildingName, '' RoleName, '' SortOrder " +
            "FROM vwProjects p, vwOrganizations o, vwBuildingByOrganization bo " +
            "WHERE p.ProjectID='[ProjectID]' AND o.OrganizationID=bo.OrganizationID AND substr(bo.buildingId, 9)=p.ProjectID AND bo.Status=2 " +
            "ORDER BY BuildingName COLLATE LOCALIZED, SortOrder " +
            ") " +
            "GROUP BY OrganizationID " +
            "ORDER BY OrganizationName COLLATE LOCALIZED";

    public static CursorOrder createOrganizationList()
    {
        // Passing false makes the list filter on o.IsOther=0; createOrganizationOtherList passes
        // true and gets o.IsOther=1.
        return new CursorOrder(new DbOrganizationListCmd(false));
    }

    public static CursorOrder createOrganizationOtherList()
    {
        return new CursorOrder(new DbOrganizationListCmd(true));
    }

    /**
     * Dispatches on the command type held by src. The connect list takes no org-structure filter,
     * so orgStructureId is dropped for it. requery runs in every case, even when src holds neither
     * command type and its SQL is unchanged.
     */
    public static void update(CursorOrder src, String organizationTypeId, String holdingId, String roleId, String orgStructureId, eSortType sortType, String searchText)
    {
        if(src.getCmdProvider() instanceof DbOrganizationListCmd)
        {
            ((DbOrganizationListCmd) src.getCmdProvider()).update(organizationTypeId, holdingId, roleId, orgStructureId, sortType, searchText);
        }else if (src.getCmdProvider() instanceof DbConnectOrganizationListCmd)
        {
            ((DbConnectOrganizationListCmd) src.getCmdProvider()).update(organizationTypeId, holdingId, roleId,  sortType, searchText);
        }
        DbBase.requery(src);
    }

    public static CursorOrder createOrganizationsByProjectList(String projectID)
    {
        // projectID must not be null, because escapeLiteral calls replace on it.
        return new CursorOrder(new SqlCommand(ORGANIZATIONS_BY_PROJECT_SQL.replace("[ProjectID]", escapeLiteral(projectID))));
    }

    /**
     * Doubles single quotes so the value stays inside its quoted SQL literal, e.g. a'b becomes
     * a''b. A null value throws NullPointerException.
     */
    private static String escapeLiteral(String value)
    {
        return value.replace("'", "''");
    }

    public static CursorOrder createConnectOrganizationList(String projectId)
    {
        return new CursorOrder(new DbConnectOrganizationListCmd(projectId));
    }

    /**
     * Keeps the main list's SQL in the inherited mSqlCmd so it can be rebuilt in place each time
     * the filters change.
     */
    private static class DbOrganizationListCmd extends SqlCommand
    {

        private final boolean mIsOther;

        public DbOrganizationListCmd(boolean isOther)
        {
            mNotificationTags = new String[]
                    {
                            "tblOrganizations",
                    };
            mIsOther = isOther;
            // Builds the unfiltered query right away, so mSqlCmd is set before the CursorOrder
            // first runs it.
            update(null, null, null, null, null, null);
        }

        /**
         * A null filter or "-1" adds no clause. Any other value adds an AND condition; for example
         * organizationTypeID "5" yields AND o.OrganizationTypeID='5'. A null sortType leaves the
         * ORDER BY as just o.Name.
         */
        public void update(String organizationTypeID, String holdingID, String roleId, String orgStructureId, eSortType sortType, String searchText)
        {
            mSqlCmd = ORGANIZATION_LIST_SQL
                    .replace("[IS_OTHER]", mIsOther ? "AND o.IsOther=1" : "AND o.IsOther=0")
                    .replace("[TYPE_ID]", organizationTypeID != null && !organizationTypeID.equals("-1") ? String.format("AND o.OrganizationTypeID='%s'", escapeLiteral(organizationTypeID)) : "")
                    .replace("[HOLDING_ID]", holdingID != null && !holdingID.equals("-1") ? String.format("AND o.HoldingID='%s'", escapeLiteral(holdingID)) : "")
                    .replace("[ROLE_ID]", roleId != null && !roleId.equals("-1") ? String.format("AND o.OrganizationRoleID='%s'", escapeLiteral(roleId)) : "")
                    .replace("[ORGSTRUCTURE_ID]", orgStructureId != null && !orgStructureId.equals("-1") ? String.format("AND o.OrgStructureID='%s'", escapeLiteral(orgStructureId)) : "")
                    .replace("[SEARCH]", Utils.genSearchStr(new String[]{"o.Name", "o.ShortName"}, searchText))
                    .replace("[SORT]", sortType == null ? "" : sortType.getSqlOperator());
        }
    }

    /**
     * Same rebuild-in-place scheme for the not-yet-linked list. The project ID is fixed at
     * construction and quoted again each time update runs.
     */
    private static class DbConnectOrganizationListCmd extends SqlCommand
    {
        private final String mProjectId;

        public DbConnectOrganizationListCmd(String projectId)
        {
            mNotificationTags = new String[]
                    {
                            "tblOrganizations",
                    };
            mProjectId = projectId;
            update(null, null, null, null, null);
        }

        /**
         * Filters use the vo alias of this query and follow the same null/"-1" rule as the main
         * list.
         */
        public void update(String organizationTypeID, String holdingID, String roleId, eSortType sortType, String searchText)
        {
            mSqlCmd = CONNECT_ORGANIZATION_LIST_SQL
                    .replace("[ProjectID]", escapeLiteral(mProjectId))
                    .replace("[TYPE_ID]", organizationTypeID != null && !organizationTypeID.equals("-1") ? String.format("AND vo.OrganizationTypeID='%s'", escapeLiteral(organizationTypeID)) : "")
                    .replace("[HOLDING_ID]", holdingID != null && !holdingID.equals("-1") ? String.format("AND vo.HoldingID='%s'", escapeLiteral(holdingID)) : "")
                    .replace("[ROLE_ID]", roleId != null && !roleId.equals("-1") ? String.format("AND vo.OrganizationRoleID='%s'", escapeLiteral(roleId)) : "")
                    .replace("[SEARCH]", Utils.genSearchStr(new String[]{"vo.Name", "vo.ShortName"}, searchText))
                    .replace("[SORT]", sortType == null ? "" : sortType.getSqlOperator());
        }
    }

    /**
     * Field names match the column aliases of ORGANIZATIONS_BY_PROJECT_SQL. mObjectNames and
     * mRoleNames hold the group_concat results.
     */
    public static class OrganizationModel
    {
        @Column(name = "OrganizationID")
        public String mOrganizationID;

        @Column(name = "OrganizationName")
        public String mName;

        @Column(name = "ObjectNames")
        public String mObjectNames;

        @Column(name = "RoleNames")
        public String mRoleNames;

        /**
         * The id comes from the clock when the object is created, not from the query.
         */
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Matches the Name, Role and Owner columns produced by both the main list query and the
     * connect list query.
     */
    public static class SimpleOrganizationModel
    {
        @Column(name = "OrganizationID")
        public String mOrganizationID;

        @Column(name = "Name")
        public String mName;

        @Column(name = "Role")
        public String mRole;

        @Column(name = "Owner")
        public String mOwnerName;

        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
    }

}
