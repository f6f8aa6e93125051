/*
 * Feeds the shared multi-level list adapter with a three-level outlet classification tree: groups,
 * their types and each type's subtypes, under a root node whose label and child count come from
 * the database. getQuery looks one level below the parent, so each node's Lvl decides which query
 * runs. Each listing query skips rows with Status 9 and rows with non-positive ids.
 */
package com.solroren.sw.supervisor.outlets;

import android.content.Context;
import android.database.Cursor;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.core.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.supervisor.outlets.db.OutletClassificationValueModel;

import java.util.List;

/**
 * {@link OutletClassificationValueModel} - object which we pull to retrieve data from DB <br/>
 * {@link DataProvider} - class responsible for binding data from DB <br/>
 */
public class OutletClassificationFilterAdapter extends MLAdapter<OutletClassificationValueModel> {


    public OutletClassificationFilterAdapter(Context context) {
        super(context, new DataProvider(context.getString(R.string.c_svm_label_all)));
    }

    /**
     * Implementation of Interface to load data for filter
     */
    private static class DataProvider implements IDataProvider<OutletClassificationValueModel> {

        /**
         * Rows are tagged Lvl 1, and ChildCount is the number of that group's types that are not
         * in status 9.
         */
        private static final String SQL_GET_GROUP =
                "SELECT g.OLGroup_Id Id, g.OLGroup_Name Name, 1 Lvl, ( SELECT count(*) FROM tblOutletTypes t " +
                        "WHERE t.Status <> 9 " +
                        "AND t.OLGroup_Id = g.OLGroup_Id ) ChildCount " +
                        "FROM tblOutletGroups g " +
                        "WHERE g.Status <> 9 " +
                        "AND g.OLGroup_Id > 0 ";

        private static final String SQL_GET_TYPE =
                "SELECT t.OLType_Id Id, t.OLType_Name Name, 2 Lvl, ( SELECT count(*) FROM tblOutletSubTypes st " +
                        "WHERE st.Status <> 9 " +
                        "AND st.OLSubType_Id > 0 AND st.OLType_Id = t.OLType_Id ) ChildCount " +
                        "FROM tblOutletTypes t " +
                        "WHERE t.Status <> 9 AND t.OLType_Id > 0 " +
                        "AND t.OLGroup_Id = [id]";

        /**
         * Subtypes are leaves, tagged Lvl 3 with a ChildCount fixed at 0.
         */
        private static final String SQL_GET_SUB_TYPE =
                "SELECT st.OLSubType_Id Id, st.OLSubTypeName Name, 3 Lvl, 0 ChildCount " +
                        "FROM tblOutletSubTypes st " +
                        "WHERE st.Status <> 9 AND st.OLSubType_Id > 0 " +
                        "AND st.OLType_Id = [id] ";

        /**
         * Returns a single row with Id 0 and Lvl 0, the label as Name, and the number of visible
         * groups as ChildCount.
         */
        private static final String SQL_GET_ZERO_NODE =
                "SELECT 0 Id, '[name]' Name, count(*) ChildCount, 0 Lvl " +
                        "FROM tblOutletGroups t " +
                        "WHERE t.Status <> 9 AND t.OLGroup_Id > 0 ";

        private String mHeadLabel;

        public DataProvider(String headLabel) {
            mHeadLabel = headLabel;
        }

        @Override
        public Cursor getQuery(OutletClassificationValueModel parent) {
            Cursor c = null;
            // For example, the root has mLvl 0, so level 1 loads the groups. A group with mLvl 1
            // and mId 12 loads the types where OLGroup_Id = 12. A subtype with mLvl 3 gives level
            // 4, which matches no case and returns null.
            int level = parent.mLvl + 1;
            switch (level) {
                case 1:
                    c = DbBase.open(SQL_GET_GROUP);
                    break;
                case 2:
                    c = DbBase.open(SQL_GET_TYPE.replace("[id]", Integer.toString(parent.mId)));
                    break;
                case 3:
                    c = DbBase.open(SQL_GET_SUB_TYPE.replace("[id]", Integer.toString(parent.mId)));
                    break;
            }
            return c;
        }

        @Override
        public List<OutletClassificationValueModel> getParrents(OutletClassificationValueModel parent) {
            // parents does not exist for Outlet classification
            return null;
        }

        /**
         * Builds the root from SQL, so its ChildCount holds the current count of visible groups; a
         * label such as All's enters the query as 'All''s'.
         */
        @Override
        public OutletClassificationValueModel getZeroNode() {
            // the label is placed inside an SQL string literal, so quotes are doubled
            DbCollection<OutletClassificationValueModel> zeroCollection =
                    new DbCollection<>(OutletClassificationValueModel.class,
                            DbBase.open(SQL_GET_ZERO_NODE.replace("[name]", mHeadLabel.replace("'", "''"))));
            // The zero-node query is an aggregate without GROUP BY, so it always yields exactly
            // one row, and item 0 is the root.
            return zeroCollection.getItem(0);
        }
    }
}
