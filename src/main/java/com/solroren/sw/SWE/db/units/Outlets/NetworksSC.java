/*
 * Lists networks by id and name, sorted with locale-aware collation and optionally filtered by a
 * network type set through setQueryParams; a static helper reads the type of a single network.
 */
package com.solroren.sw.SWE.db.units.Outlets;

import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class NetworksSC extends SqlCommand {
    private static final String sSqlCmd = "SELECT Network_Id, Network_Name FROM tblNetworks [WhereCondition] ORDER BY Network_Name COLLATE LOCALIZED";
    private Integer mType = null;

    /**
     * Returns NetworkTypeID by network id, or -1 if not found
     */
    public static int getNetworkTypeIdByNetworkId(final int networkId){
        Cursor cursor = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(){
            @Override
            public String getSqlCommand(){
                return "SELECT NetworkType_ID FROM tblNetworks WHERE Network_Id=" + String.valueOf(networkId);
            }
        }));
        int networkTypeId = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return networkTypeId;
    }

    @Override
    public String getSqlCommand() {
		String whereCondition = "";
		// Null and -1 both leave the placeholder empty, so all networks are listed; type 3 gives "
		// WHERE NetworkType_ID = 3".
		if(mType != null && !mType.toString().equals("-1"))
			whereCondition = " WHERE NetworkType_ID = " + mType.toString();

        return sSqlCmd.replace("[WhereCondition]", whereCondition);
    }

    /**
     * Takes effect the next time getSqlCommand builds the SQL, since mType is read there each
     * time.
     */
    public void setQueryParams(Integer type) {
		mType = type;
    }
}
