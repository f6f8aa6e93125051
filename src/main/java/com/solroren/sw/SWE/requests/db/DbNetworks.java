/*
 * Builds and runs the SQL used to pick an outlet's network, its external formats and its delivery
 * types while a request is edited. Each query comes from a constant template whose bracketed
 * placeholders are replaced: network ids go through numericId, and text values go through
 * Utils.fixField. Chosen delivery types are kept in the _E working table; setDeliveryTypes clears
 * it and then refills it, and the delivery type list marks the types found there as checked. The
 * two command classes keep a prepared query string that update() rebuilds when the network or the
 * search text changes.
 */
package com.solroren.sw.SWE.requests.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.requests.NetworkDialogFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbNetworks {
    /**
     * The two negative ids are pseudo-networks that are added to the network list next to the real
     * rows from tblNetworks.
     */
    public static final int CANT_DEFINE_NETWORK_ID = -1;
    public static final int NOT_IN_NETWORK_ID = -2;
    /**
     * Copies a request's saved delivery type links into the working table; [value_from_outlet] can
     * take SQL_DELIVERY_TYPES_FROM_OUTLET or be left empty.
     */
    public static final String FILL_DELIVERY_TYPES = "REPLACE INTO tblOutletRequestActivityTypeDeliveryTypeLinks_E (RequestID, ActivityType, DeliveryType_ID, DLM, Status) " +
            "SELECT RequestID, ActivityType, DeliveryType_ID, DLM, Status FROM tblOutletRequestActivityTypeDeliveryTypeLinks WHERE RequestID = '[REQUEST_ID]' [value_from_outlet]";
    /**
     * Adds the outlet's current links, found through the request's Ol_Id in [table_name], only
     * when the request has no saved links of its own.
     */
    public static final String SQL_DELIVERY_TYPES_FROM_OUTLET = "UNION ALL SELECT '[REQUEST_ID]', ActivityType, DeliveryType_ID, julianday('now', 'localtime'), Status " +
            "FROM tblOutletActivityTypeDeliveryTypeLinks " +
            "WHERE OL_id = (SELECT Ol_Id FROM [table_name] WHERE RequestID = '[REQUEST_ID]') " +
            "AND NOT EXISTS (SELECT 1 FROM tblOutletRequestActivityTypeDeliveryTypeLinks WHERE RequestID = '[REQUEST_ID]')";
    private static final String CLEAR_DELIVERY_TYPES_TEMP_SQL = "DELETE FROM tblOutletRequestActivityTypeDeliveryTypeLinks_E";
    /**
     * RequestID comes from the first create, edit or delete working table that has a row, in that
     * order; one row is inserted for each activity type that links this network to the delivery
     * type.
     */
    private static final String SET_DELIVERY_TYPES_SQL = "INSERT INTO tblOutletRequestActivityTypeDeliveryTypeLinks_E " +
            "(RequestID, ActivityType, DeliveryType_ID, DLM, Status, SyncStatus) " +
            "SELECT coalesce((SELECT RequestID FROM tblOutletCreateRequest_E),(SELECT RequestID FROM tblOutletEditRequest_E),(SELECT RequestID FROM tblOutletDeleteRequest_E)) " +
            "RequestID, ActivityType, [delivery_type] DeliveryType_ID, julianday('now', 'localtime'), 2 Status, 1 SyncStatus " +
            "FROM (SELECT ActivityType FROM tblNetworkDeliveryTypeLinks WHERE DeliveryType_ID = [delivery_type] AND Network_Id = [network_id])";

    private static final String GET_NETWORK_EXTERNAL_FORMATS_SQL = "SELECT ExternalFormat_ID ColumnId, ExternalFormatName ColumnName " +
            "FROM tblNetworkExternalFormats " +
            "WHERE Network_id = [network_id] " +
            "ORDER BY ExternalFormatName COLLATE LOCALIZED ASC";
    /**
     * Sort orders 0 and 1 put the not-in-network entry first and the cannot-define entry second,
     * then the real networks (2) by name; [search_string] filters the outer alias n.
     */
    private static final String GET_NETWORKS_SQL = "SELECT n.ColumnId ColumnId, n.ColumnName ColumnName, n.SortOrder SortOrder " +
            "FROM (SELECT Network_Id ColumnId, Network_Name ColumnName, 2 SortOrder FROM tblNetworks " +
            "UNION SELECT " + NOT_IN_NETWORK_ID + ", '[not_network]', 0 " +
            "UNION SELECT " + CANT_DEFINE_NETWORK_ID + ", '[cant_define]', 1 )n [search_string] " +
            "ORDER BY SortOrder, ColumnName COLLATE LOCALIZED ASC ";
    /**
     * Checked is 1 when the working table has any link for the delivery type, whatever its
     * RequestID; GROUP BY merges the rows produced by several matching activity types.
     */
    private static final String GET_NETWORK_DELIVERY_TYPES_SQL = "SELECT dt.DeliveryType_ID FilterIntId, dt.DeliveryTypeName FilterValue, adtl.RequestID NOTNULL Checked " +
            "FROM tblDeliveryTypes dt " +
            "INNER JOIN tblActivityTypes at ON at.Mine = 1 " +
            "INNER JOIN tblNetworkDeliveryTypeLinks ndt ON ndt.ActivityType = at.ActivityType AND ndt.Network_id = [network_id] AND ndt.DeliveryType_ID = dt.DeliveryType_ID " +
            "LEFT JOIN tblOutletRequestActivityTypeDeliveryTypeLinks_E adtl ON adtl.DeliveryType_ID = dt.DeliveryType_ID " +
            "GROUP BY dt.DeliveryType_ID " +
            "ORDER BY dt.DeliveryTypeName COLLATE LOCALIZED ASC";
    private static final String GET_SELECTED_DELIVERY_TYPES = "SELECT dt.DeliveryType_ID FilterIntId, dt.DeliveryTypeName FilterValue " +
            "FROM tblDeliveryTypes dt " +
            "INNER JOIN [table_name] adtl ON adtl.DeliveryType_ID = dt.DeliveryType_ID " +
            "WHERE RequestID = '[REQUEST_ID]' " +
            "GROUP BY dt.DeliveryType_ID " +
            "ORDER BY dt.DeliveryTypeName COLLATE LOCALIZED ASC";

    public static NetworkFormatsSqlCommand getNetworkExternalFormats(String networkId) {
        return new NetworkFormatsSqlCommand(networkId);
    }

    public static NetworksSqlCommand getOutletNetworks(String searchStr) {
        return new NetworksSqlCommand(searchStr);
    }

    /**
     * Uses the networks query filtered by id, so -1 and -2 return their localized labels; an
     * unknown id returns "".
     */
    public static String getNetworkName(int networkId) {
        String networkName = null;
        try (android.database.Cursor cursor = MainDbProvider.query(
                GET_NETWORKS_SQL.replace("[not_network]", Utils.fixField(SalesWorksApplication.getContext().getString(R.string.label_outlet_request_not_network)))
                        .replace("[cant_define]", Utils.fixField(SalesWorksApplication.getContext().getString(R.string.label_outlet_request_cant_define_network)))
                        .replace("[search_string]", "WHERE n.ColumnId = " + networkId))) {
            if (cursor.moveToFirst()) {
                networkName = cursor.getString(1);
            }
        }

        return networkName == null ? "" : networkName;
    }

    /**
     * Parsing lets only a whole number reach the SQL, for example " 0042 " becomes "42"; text that
     * is not a number throws NumberFormatException.
     */
    private static String numericId(String id) {
        return String.valueOf(Long.parseLong(id.trim()));
    }

    public static List<CheckBoxListValueModel> getNetworkDeliveryTypes(String networkId) {
        return MainDbProvider.queryForList(cursor -> new CheckBoxListValueModel(cursor),
                GET_NETWORK_DELIVERY_TYPES_SQL.replace("[network_id]", numericId(networkId)));
    }

    /**
     * Only the array's values are used as delivery type ids and its keys are ignored; an empty
     * array just clears the working table.
     */
    public static void setDeliveryTypes(SparseArray selectedTypes, String networkId) {
        String networkIdValue = numericId(networkId);
        MainDbProvider.execSQL(CLEAR_DELIVERY_TYPES_TEMP_SQL);
        for (int i = 0; i < selectedTypes.size(); i++) {
            MainDbProvider.execSQL(SET_DELIVERY_TYPES_SQL
                    .replace("[delivery_type]", String.valueOf(selectedTypes.valueAt(i)))
                    .replace("[network_id]", networkIdValue));
        }
    }

    /**
     * isMainTable chooses between the saved link table and the _E working table.
     */
    public static String getSelectedDeliveryTypes(@NonNull String requestId, boolean isMainTable) {
        String fullList = "";
        try (Cursor cursor = MainDbProvider.query(GET_SELECTED_DELIVERY_TYPES
                .replace("[REQUEST_ID]", Utils.fixField(requestId))
                .replace("[table_name]", isMainTable ? "tblOutletRequestActivityTypeDeliveryTypeLinks" : "tblOutletRequestActivityTypeDeliveryTypeLinks_E"))) {
            while (cursor.moveToNext()) {
                // Joins names with newlines, so rows A and B give "A\nB"; with no rows the result
                // stays "".
                fullList += (fullList.length() == 0 ? "" : "\n") + cursor.getString(1);
            }
        }
        return fullList;
    }

    /**
     * Keeps the external formats query for one network; update() swaps the network without making
     * a new object.
     */
    public static class NetworkFormatsSqlCommand {
        private String mSqlCmd;

        public NetworkFormatsSqlCommand(String networkId) {
            update(networkId);
        }

        public List<SpinnerItemModel> getItems() {
            return SpinnerDao.get().getSpinnerItemModels(mSqlCmd);
        }

        public void update(String networkId) {
            mSqlCmd = GET_NETWORK_EXTERNAL_FORMATS_SQL.replace("[network_id]", numericId(networkId));
        }
    }

    /**
     * Instances come only from getOutletNetworks because the constructor is private; the query is
     * stored in the inherited mSqlCmd.
     */
    public static class NetworksSqlCommand extends SqlCmd {
        private NetworksSqlCommand(String searchStr) {
            update(searchStr);
        }

        /**
         * The filter is wrapped in % so it matches anywhere in a name; an empty or null filter
         * leaves out the WHERE clause entirely.
         */
        public void update(String filterValue) {
            mSqlCmd = GET_NETWORKS_SQL.replace("[not_network]", Utils.fixField(SalesWorksApplication.getContext().getString(R.string.label_outlet_request_not_network)))
                    .replace("[cant_define]", Utils.fixField(SalesWorksApplication.getContext().getString(R.string.label_outlet_request_cant_define_network)))
                    .replace("[search_string]", TextUtils.isEmpty(filterValue) ? "" :
                            "WHERE ColumnName LIKE '%" + Utils.fixField(filterValue) + "%' COLLATE LOCALIZED ");
        }

        /**
         * Each cursor row becomes one dialog item, in the query's sort order.
         */
        public List<NetworkDialogFragment.SpinnerItemModel> getItems() {
            return MainDbProvider.queryForList(cursor -> new NetworkDialogFragment.SpinnerItemModel(cursor), mSqlCmd);
        }
    }
}
