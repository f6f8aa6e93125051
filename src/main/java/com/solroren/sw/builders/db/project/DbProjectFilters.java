/*
 * Supplies the rows for four filter spinners, for stage, project type, network program and owning
 * org structure, as CursorOrder objects built from SQL. Each query puts a synthetic entry with ID
 * -1 ahead of the real rows by sorting on a priority column, then orders the rest by name with
 * LOCALIZED collation. That entry's label is the localized bld_all string or an empty string,
 * chosen by the caller's flag. The nested model classes map these rows and return the name as the
 * spinner text.
 */
package com.solroren.sw.builders.db.project;

import android.content.Context;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.Calendar;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbProjectFilters {

    /**
     * Stage IDs are LKey values from tblGlobalLookup cast as tinyint; -1 is used for the all
     * entry, whose label placeholder createStageList replaces.
     */
    private final static String sStageListSQL = "SELECT * FROM ( "
            + "SELECT -1 StageID, '[AllStages]' Name, 0 priority "
            + "UNION ALL "
            + "SELECT cast(LKey as tinyint) StageID, LValue Name, 1 FROM tblGlobalLookup WHERE TableName='build.tblProjects' AND FieldName='Stage' "
            + ") ORDER BY priority, Name COLLATE LOCALIZED ";

    private final static String sTypeListSQL = "SELECT * FROM ( "
            + "SELECT '-1' ProjectTypeID, '[AllTypes]' Name, 0 priority "
            + "UNION ALL "
            + "SELECT ProjectTypeID, Name, 1 FROM tblProjectTypes "
            + ") ORDER BY priority, Name COLLATE LOCALIZED ";

    private final static String sNetworkProgramListSQL = "SELECT * FROM ( "
            + "SELECT '-1' NetworkProgramID, '[AllNetworkPrograms]' Name, 0 priority "
            + "UNION ALL "
            + "SELECT NetworkProgramID, Name, 1 FROM tblNetworkPrograms "
            + ") ORDER BY priority, Name COLLATE LOCALIZED ";

    /**
     * Only org structures of projects with IsOwner=1, with DISTINCT removing repeated ID and name
     * pairs.
     */
    private final static String sOrgStructureListSQL = "SELECT * FROM ( "
            + "SELECT '-1' OrgStructureID, '[AllOrgStructures]' Name, 0 priority "
            + "UNION ALL "
            + "SELECT DISTINCT OrgStructureID, OrgStructureName Name, 1 FROM tblProjects WHERE IsOwner=1 "
            + ") ORDER BY priority, Name COLLATE LOCALIZED ";

    /**
     * Class for manage stage model
     */
    public static class StageModel implements SpinnerWidget.ISpinnerWidgetItem {
        /**
         * Defaults to the creation time in milliseconds, so objects created within the same
         * millisecond get equal values.
         */
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();

        @Column(name = "StageID")
        public int mStageID;

        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }
    }

    /**
     * Class for manage type model
     */
    public static class TypeModel implements SpinnerWidget.ISpinnerWidgetItem {

        /**
         * Same creation-time default as StageModel.mId.
         */
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();

        @Column(name = "ProjectTypeID")
        public String mProjectTypeID;

        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }
    }

    /**
     * Class for manage network programs model
     */
    public static class NetworkProgramModel implements SpinnerWidget.ISpinnerWidgetItem {

        /**
         * Same creation-time default as StageModel.mId.
         */
        @Column(id = true)
        public long mId = Calendar.getInstance().getTimeInMillis();

        @Column(name = "NetworkProgramID")
        public String mNetworkProgramID;

        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }
    }

    /**
     * Class for manage org structures model
     */
    public static class OrgStructureModel implements SpinnerWidget.ISpinnerWidgetItem {

        /**
         * Unlike the other three models, this one has no mId field, and no column is marked as the
         * id.
         */
        @Column(name = "OrgStructureID")
        public String mOrgStructureID;

        @Column(name = "Name")
        public String mName;

        @Override
        public String getValue() {
            return mName;
        }
    }

    /**
     * With isNeedAddAll false the -1 row is still returned, only with an empty name; it is never
     * dropped from the list.
     */
    public static CursorOrder createStageList(boolean isNeedAddAll) {
        Context ctx = SalesWorksApplication.getContext();
        String allItem = isNeedAddAll ? ctx.getString(R.string.bld_all) : "";
        return new CursorOrder(
                new SqlCommand(sStageListSQL.replace("[AllStages]", allItem)));
    }

    /**
     * Same all-entry handling as createStageList, with ID '-1' as text because ProjectTypeID is a
     * string.
     */
    public static CursorOrder createTypeList(boolean isNeedAddAll) {
        Context ctx = SalesWorksApplication.getContext();
        String allItem = isNeedAddAll ? ctx.getString(R.string.bld_all) : "";
        return new CursorOrder(
                new SqlCommand(sTypeListSQL.replace("[AllTypes]", allItem)));
    }

    /**
     * Same all-entry handling as createTypeList, applied to tblNetworkPrograms.
     */
    public static CursorOrder createNetworkProgramList(boolean isNeedAddAll) {
        Context ctx = SalesWorksApplication.getContext();
        String allItem = isNeedAddAll ? ctx.getString(R.string.bld_all) : "";
        return new CursorOrder(
                new SqlCommand(sNetworkProgramListSQL.replace("[AllNetworkPrograms]", allItem)));
    }

    /**
     * Same all-entry handling; the real rows come only from projects already in tblProjects marked
     * IsOwner=1.
     */
    public static CursorOrder createOrgStructureList(boolean isNeedAddAll) {
        Context ctx = SalesWorksApplication.getContext();
        String allItem = isNeedAddAll ? ctx.getString(R.string.bld_all) : "";
        return new CursorOrder(
                new SqlCommand(sOrgStructureListSQL.replace("[AllOrgStructures]", allItem)));
    }
}
