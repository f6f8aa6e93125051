/*
 * Reads an outlet row into a spinner-ready model, either directly by id or through a cursor
 * request that callers can open themselves.
 */
package com.solroren.sw.SWE.pos.db.relocation;

import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbOutlets
{
	/**
	 * A placeholder row with id -1, customer -1 and an empty name is joined with UNION ALL to the
	 * real outlets. The [Ol_Id] token is replaced by an id filter applied to the outer select.
	 */
	private static final String GET_SQL = "SELECT * FROM ("
										+ "SELECT -1 Ol_Id, -1 Cust_Id, '' OLName, 0 priopity "
										+ "UNION ALL "
										+ "SELECT Ol_Id, Cust_Id, OLName, 1 priority FROM tblOutlets ORDER BY priority, OLName)"
										+ "WHERE 1=1[Ol_Id]";
	
	public static OutletModel get(long ol_Id)
	{
		DbCollection<OutletModel> collection = new DbCollection<OutletModel>(OutletModel.class, DbBase.open(getOutletCO(ol_Id)));
		// The filter on OL_Id leaves at most the matching row, and item 0 is that row.
		return collection.getItem(0);
	}
	
    public static CursorOrder getOutletCO(long ol_Id)
    {
    	return new CursorOrder(new SqlCommand(GET_SQL.replace("[Ol_Id]", " AND OL_Id=" + String.valueOf(ol_Id))));
    }
    
    public static class OutletModel implements SpinnerWidget.ISpinnerWidgetItem
    {
        @Column(name = "Ol_Id", id = true)
        public long olId;
        
        @Column(name = "Cust_Id")
        public int custId;

        @Column(name = "OLName")
        public String oLName;

        @Override
        public String getValue()
        {
            // The spinner shows the outlet name.
            return oLName;
        }
    }
}
