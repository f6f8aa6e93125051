/*
 * Builds one SQL query for active product types, each paired with its product group. It returns
 * the rows as ListItemValueModel items whose id and label come from the FilterIntId and
 * FilterValue columns, sorted by label.
 */
package com.solroren.sw.SWE.directory.upl.db;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbProductTypes
{
    private DbProductTypes()
    {
    }

    /**
     * The displayed name is the full ProdTypeName when the tblPreferences row read here holds 1,
     * otherwise the short name; only rows whose group status and type status are both 2 pass.
     */
    private static final String SQL_PRODUCT_TYPES =
            " SELECT ProductType_id FilterIntId, ProductTypeShortName FilterValue," +
            " '' FilterStringId FROM ( SELECT DISTINCT pt.ProductType_id, " +
            " ( CASE WHEN ( SELECT PrefValue FROM tblPreferences" +
            " WHERE Pref_Id = 350 ) = 1 THEN pt.ProdTypeName" +
            " ELSE pt.ProductTypeShortName END ) ProductTypeShortName, pg.SortOrder" +
            " AS GroupSortOrder, pg.ProdGroup_ID, pt.SortOrder AS TypeSortOrder," +
            " pg.IsConcurrent, pg.Status AS GroupStatus, pt.Status AS TypeStatus" +
            " FROM tblProductTypes pt INNER JOIN tblProductGroups pg ON pg.ProdGroup_ID = pt.ProdGroup_ID )" +
            " WHERE GroupStatus = 2 AND TypeStatus = 2 [FILTER]" +
            " ORDER BY FilterValue ASC ";

    public static List<ListItemValueModel> createProductTypesList(int productGroupId)
    {
        // A productGroupId of 0 drops the [FILTER] placeholder; 7 turns it into "AND ProdGroup_ID
        // = 7 ".
        String sqlCmd = SQL_PRODUCT_TYPES.replace("[FILTER]", productGroupId != 0
                ? String.format("AND ProdGroup_ID = %d ", productGroupId) : "");

        return FiltersDao.get().getListItemValueModels(sqlCmd).asList(ListItemValueModel::new);
    }
}
