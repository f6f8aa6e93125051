/*
 * Builds the queries behind the organization spinners. Each create method returns a CursorOrder
 * whose rows map onto one item model, and getValue supplies the text shown. Every list except
 * profiles starts with a '-1' row kept first by a priority column. That row shows the localized
 * "all" label when showAll is true and is empty otherwise, and the table rows follow, sorted by
 * localized name.
 */
package com.solroren.sw.builders.db.organization;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbOrganizationFilters {

    /**
     * Priority 0 puts the '-1' row ahead of every real type whatever its name. Holdings, roles and
     * org structures follow the same pattern.
     */
    private static final String ORGANIZATION_TYPE_SQL = ""
    + "SELECT OrganizationTypeID, Name FROM ( SELECT '-1' OrganizationTypeID, '[AllTypes]' Name, 0 priority "
    + "UNION ALL SELECT OrganizationTypeID, Name, 1 FROM tblOrganizationTypes ) ORDER BY priority, Name COLLATE LOCALIZED";

    private static final String HOLDINGS_SQL = ""
    + "SELECT HoldingID, Name FROM ( SELECT '-1' HoldingID, '[AllHoldings]' Name, 0 priority "
    + "UNION ALL SELECT HoldingID, Name, 1 FROM tblHoldings ) ORDER BY priority, Name COLLATE LOCALIZED";

    private static final String ROLES_SQL = ""
    + "SELECT OrganizationRoleID, Name FROM ( SELECT '-1' OrganizationRoleID, '[AllRoles]' Name, 0 priority "
    + "UNION ALL SELECT OrganizationRoleID, Name, 1 FROM tblOrganizationRoles ) ORDER BY priority, Name COLLATE LOCALIZED";

    /**
     * There is no priority column here. The blank -1 row leads only because ORDER BY ProfileID is
     * numeric, so it precedes any lookup key above -1.
     */
    private static final String PROFILES_SQL = ""
    + "SELECT LKey ProfileID, LValue Name "
    + "FROM ( SELECT -1 LKey, '' LValue "
    + "UNION ALL SELECT LKey, LValue FROM tblGlobalLookup WHERE TableName='build.tblOrganizations' AND FieldName='Profile' ) "
    + "ORDER BY ProfileID";
        
    /**
     * Lists each distinct org structure of organizations with IsOwner=1, which includes rows
     * written by DbOrganization once saved.
     */
    private static final String ORGSTRUCTURE_SQL = ""
    + "SELECT * FROM ( SELECT '-1' OrgStructureID, '[AllOrgStructures]' Name, 0 priority "
    + "UNION ALL SELECT DISTINCT OrgStructureID, OrgStructureName Name, 1 FROM tblOrganizations "
    + "WHERE IsOwner=1 ) ORDER BY priority, Name COLLATE LOCALIZED ";


    public static class TypeModel implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(name = "OrganizationTypeID")
        public String mTypeID;
        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }

        /**
         * The id is the creation time in milliseconds, so items built in the same millisecond
         * share it.
         */
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
    }

    public static class HoldingModel implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(name = "HoldingID")
        public String mHoldingId;
        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }

        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
    }

    public static class RoleModel implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(name = "OrganizationRoleID")
        public String mRoleId;
        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }

        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
    }

    public static class ProfileModel implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(name = "ProfileID")
        public int mProfileId;
        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }

        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Unlike the other models, it declares no id column.
     */
    public static class OrgStructureModel implements SpinnerWidget.ISpinnerWidgetItem {
        @Column(name = "OrgStructureID")
        public String mOrgStructuteId;
        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }
    }

    public static CursorOrder createTypeList(boolean showAll) {
        // With showAll false the '-1' row is still returned, only with an empty name.
        String sql = ORGANIZATION_TYPE_SQL.replace("[AllTypes]", (showAll ? SalesWorksApplication.getContext().getString(R.string.bld_all) : ""));
        return new CursorOrder(new SqlCommand(sql));
    }

    public static CursorOrder createHoldingList(boolean showAll) {
        String sql = HOLDINGS_SQL.replace("[AllHoldings]", (showAll ? SalesWorksApplication.getContext().getString(R.string.bld_all) : ""));
        return new CursorOrder(new SqlCommand(sql));
    }

    public static CursorOrder createRoleList(boolean showAll) {
        String sql = ROLES_SQL.replace("[AllRoles]", (showAll ? SalesWorksApplication.getContext().getString(R.string.bld_all) : ""));
        return new CursorOrder(new SqlCommand(sql));
    }

    /**
     * Takes no showAll flag, and its leading -1 row always has an empty name.
     */
    public static CursorOrder createProfileList() {
        return new CursorOrder(new SqlCommand(PROFILES_SQL));
    }

    public static CursorOrder createOrgStructureList(boolean showAll) {
        String sql = ORGSTRUCTURE_SQL.replace("[AllOrgStructures]", (showAll ? SalesWorksApplication.getContext().getString(R.string.bld_all) : ""));
        return new CursorOrder(new SqlCommand(sql));
    }
}
