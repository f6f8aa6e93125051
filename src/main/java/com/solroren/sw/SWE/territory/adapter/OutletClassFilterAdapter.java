/*
 * Supplies a multilevel filter list of outlet classes: a root "all" node, outlet types at level 1
 * and their subtypes at level 2. Each level is loaded by filling placeholders in SQL templates and
 * running the result through FiltersDao. In limited mode, an extra clause keeps only the types or
 * subtypes used by outlets whose ids are in tmpOutletsIds. The B_MARS_MODE preference decides
 * whether that clause matches through tblOutletSubTypeLinks or through the subtype stored on each
 * outlet.
 */
package com.solroren.sw.SWE.territory.adapter;

import android.content.Context;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.general.territory.model.OutletTerClassValueModel;

import java.util.ArrayList;
import java.util.List;

public class OutletClassFilterAdapter extends MLAdapter<OutletTerClassValueModel> {

    public OutletClassFilterAdapter(Context context, boolean isLimitedOutlets) {
        super(context, new DataProvider(isLimitedOutlets));
    }

    private static class DataProvider implements IDataProvider<OutletTerClassValueModel> {

        /**
         * The root node's ChildCount is the number of types with Status other than 9 and a
         * positive id. [name] is replaced with the localized "all" label, and the row is fixed at
         * Lvl 0.
         */
        private static final String SQL_GET_ZERO_NODE =
                "SELECT 0 TypeId, 0 SubTypeId, '[name]' Name, count(*) ChildCount, 0 Lvl " +
                "FROM tblOutletTypes t WHERE t.Status <> 9 AND t.OLType_Id > 0 ";

        /**
         * [ol_ids_scope] becomes one of the scope clauses below or an empty string. ChildCount
         * counts the matching subtypes of each type, using the same Status and id conditions.
         */
        private static final String SQL_GET_TYPE =
                "SELECT t.OLType_Id TypeId, 0 SubTypeId, t.OLType_Name Name, 1 Lvl, " +
                "( SELECT count(*) FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id > 0 AND st.OLType_Id = t.OLType_Id ) ChildCount " +
                "FROM tblOutletTypes t WHERE t.Status <> 9 AND t.OLType_Id > 0 [ol_ids_scope] ORDER BY t.OLType_Name COLLATE LOCALIZED ";

        /**
         * [id] appears twice, and String.replace substitutes both. For example, parent type 7
         * yields TypeId 7 and the condition OLType_Id = 7.
         */
        private static final String SQL_GET_SUB_TYPE =
                "SELECT [id] TypeId, st.OLSubType_Id SubTypeId, st.OLSubTypeName Name, 2 Lvl, 0 ChildCount " +
                "FROM tblOutletSubTypes st WHERE st.Status <> 9 AND st.OLSubType_Id > 0 AND st.OLType_Id = [id] [ol_ids_scope] ORDER BY st.OLSubTypeName COLLATE LOCALIZED ";

        /**
         * Non-MARS type scope: reaches types through the subtype stored directly on each listed
         * outlet in tblOutlets.
         */
        private static final String SQL_TYPES_BY_OUTLETS =
                    "AND t.OLType_Id IN (SELECT ost.OLType_Id FROM tblOutletSubTypes ost INNER JOIN tblOutlets o ON o.OLSubType_Id = ost.OLSubType_Id WHERE o.OL_Id IN(SELECT OL_Id from tmpOutletsIds))";

        /**
         * MARS type scope: reaches types through the tblOutletSubTypeLinks rows of the listed
         * outlets.
         */
        private static final String SQL_MARS_TYPES_BY_OUTLETS =
                    "AND t.OLType_Id IN (SELECT OLType_Id FROM tblOutletSubTypes ost INNER JOIN tblOutletSubTypeLinks ostl ON ost.OLSubType_Id = ostl.OLSubType_Id " +
                    "WHERE ostl.OL_id IN (SELECT OL_Id from tmpOutletsIds))";

        /**
         * Non-MARS subtype scope: keeps the subtypes stored directly on the listed outlets.
         */
        private static final String SQL_SUBTYPES_BY_OUTLET =
                    "AND st.OLSubType_Id IN (SELECT o.OLSubType_Id FROM tblOutlets o WHERE o.OL_Id IN(SELECT OL_Id from tmpOutletsIds))";

        /**
         * MARS subtype scope: keeps the subtypes linked to the listed outlets through
         * tblOutletSubTypeLinks.
         */
        private static final String SQL_MARS_SUBTYPES_BY_OUTLET =
                    "AND st.OLSubType_Id IN (SELECT ostl.OLSubType_Id FROM tblOutletSubTypeLinks ostl INNER JOIN tbloutlets o ON o.OL_Id = ostl.OL_Id " +
                    "WHERE o.OL_Id IN(SELECT OL_Id from tmpOutletsIds))";

        /**
         * When true, every type and subtype query is narrowed to outlets in tmpOutletsIds, so an
         * empty table yields no items.
         */
        private boolean mIsLimitedOutlets;

        public DataProvider(boolean isLimitedOutlets) {
            mIsLimitedOutlets = isLimitedOutlets;
        }

        @Override
        public OutletTerClassValueModel getZeroNode() {
            return OutletTerClassValueModel.from(FiltersDao.get().getOutletTerClassValueModel(SQL_GET_ZERO_NODE.replace("[name]", SalesWorksApplication.getContext().getString(R.string.c_svm_label_all))));
        }

        @Override
        public List<OutletTerClassValueModel> getParents(OutletTerClassValueModel item) {
            return null;
        }

        @Override
        public List<OutletTerClassValueModel> getItems(OutletTerClassValueModel parent) {
            // Children sit one level below their parent. The root (Lvl 0) gets types, a type (Lvl
            // 1) gets subtypes, and a subtype (Lvl 2) falls through to the default case.
            switch (parent.mLvl + 1) {
                case 1: {
                    FiltersDao filtersDao = FiltersDao.get();
                    // from outlet types
                    String sql = OutletClassFilterAdapter.DataProvider.SQL_GET_TYPE.replace("[ol_ids_scope]",
                            mIsLimitedOutlets ? Preferences.getObj().B_MARS_MODE.get() ? DataProvider.SQL_MARS_TYPES_BY_OUTLETS : DataProvider.SQL_TYPES_BY_OUTLETS : "");
                    return filtersDao.getOutletTerClassValueModels(sql).asList(OutletTerClassValueModel::new);
                }
                case 2: {
                    FiltersDao filtersDao = FiltersDao.get();
                    // from outlet sub types
                    String sql = OutletClassFilterAdapter.DataProvider.SQL_GET_SUB_TYPE.replace("[id]", Integer.toString(parent.mTypeId));
                    // This applies the same limited and MARS choice as for types, but with the
                    // subtype clauses.
                    sql = sql.replace("[ol_ids_scope]", mIsLimitedOutlets ? Preferences.getObj().B_MARS_MODE.get() ? DataProvider.SQL_MARS_SUBTYPES_BY_OUTLET : DataProvider.SQL_SUBTYPES_BY_OUTLET : "");
                    return filtersDao.getOutletTerClassValueModels(sql).asList(OutletTerClassValueModel::new);
                }
                default:
                    // Leaf and unexpected levels get an empty list rather than null.
                    return new ArrayList<>();
            }
        }
    }
}
