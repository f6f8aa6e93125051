/*
 * Feeds a multi-level filter list of outlet classes: a single root "all" node, the outlet types
 * under it, and each type's subtypes. The MLAdapter base asks the nested DataProvider for the root
 * node and then for the children of any node, and the level stored in each model decides which
 * query runs. At every level, rows whose Status is 9 or whose id is not positive are excluded.
 */
package com.solroren.sw.general.territory.adapter;

import android.content.Context;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.general.territory.model.OutletTerClassValueModel;

import java.util.ArrayList;
import java.util.List;

public class OutletClassFilterAdapter extends MLAdapter<OutletTerClassValueModel> {
    public OutletClassFilterAdapter(Context context)
    {
        super(context, new DataProvider());
    }

    private static class DataProvider implements IDataProvider<OutletTerClassValueModel>
    {
        /**
         * Root row at level 0 whose ChildCount is the number of active outlet types; [name] is
         * replaced with a localized label before the query runs.
         */
        private static final String SQL_GET_ZERO_NODE = "SELECT 0 TypeId, 0 SubTypeId, '[name]' Name, count(*) ChildCount, 0 Lvl FROM tblOutletTypes t WHERE t.Status <> 9 AND t.OLType_Id > 0 ";
        /**
         * Level 1 rows. ChildCount is the count of the type's own active subtypes.
         */
        private static final String SQL_GET_TYPE = "SELECT t.OLType_Id TypeId, 0 SubTypeId, t.OLType_Name Name, 1 Lvl, ( SELECT count(*) " +
                "FROM tblOutletSubTypes st " +
                "WHERE st.Status <> 9 " +
                "AND st.OLSubType_Id > 0 AND st.OLType_Id = t.OLType_Id ) ChildCount " +
                "FROM tblOutletTypes t " +
                "WHERE t.Status <> 9 AND t.OLType_Id > 0 " +
                "ORDER BY t.OLType_Name COLLATE LOCALIZED ";
        /**
         * Level 2 rows for one type; both [id] placeholders are replaced with the parent's type
         * id, and ChildCount is fixed at 0 so subtypes are leaves.
         */
        private static final String SQL_GET_SUB_TYPE = "SELECT [id] TypeId, st.OLSubType_Id SubTypeId, st.OLSubTypeName Name, 2 Lvl, 0 ChildCount " +
                "FROM tblOutletSubTypes st " +
                "WHERE st.Status <> 9 AND st.OLSubType_Id > 0 " +
                "AND st.OLType_Id = [id] " +
                "ORDER BY st.OLSubTypeName COLLATE LOCALIZED ";

        @Override
        public OutletTerClassValueModel getZeroNode() {

            String sql = SQL_GET_ZERO_NODE.replace("[name]", SalesWorksApplication.getContext().getString(R.string.c_svm_label_all));
            return OutletTerClassValueModel.from(FiltersDao.get().getOutletTerClassValueModel(sql));
        }

        @Override
        public List<OutletTerClassValueModel> getParents(OutletTerClassValueModel parent) {
            return null;
        }

        @Override
        public List<OutletTerClassValueModel> getItems(OutletTerClassValueModel parent) {
            List<OutletTerClassValueModel> result;
            // The requested level is one below the parent: the root (level 0) yields types, a type
            // (level 1) yields its subtypes, and a subtype (level 2) gets an empty list.
            switch (parent.mLvl + 1) {
                case 1:
                    result = FiltersDao.get().getOutletTerClassValueModels(SQL_GET_TYPE).asList(OutletTerClassValueModel::new);
                    break;
                case 2:
                    String typeSql = SQL_GET_SUB_TYPE.replace("[id]", Integer.toString(parent.mTypeId));
                    result = FiltersDao.get().getOutletTerClassValueModels(typeSql).asList(OutletTerClassValueModel::new);
                    break;
                default:
                    result = new ArrayList<>();
                    break;
            }
            return result;
        }
    }
}
