/*
 * Builds and runs the SQL behind a three-level product tree of categories, groups and types. Each
 * public method takes one of three query templates and fills its bracketed placeholders: a shared
 * product subquery, an optional local-code filter, and a parent or child-level condition. It then
 * hands the finished text to OrderingDao and maps each row to a ProductTreeListModel. Only
 * classification entries that own at least one product with a non-zero price for the payment form
 * of the selected order header are returned.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.OrderingDao;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.List;

public class DbProductFilter {
    /**
     * Depth codes written into each row's Level and ChildLevel columns; a ChildLevel of LEVEL_NONE
     * marks a row that cannot be expanded.
     */
    public final static int LEVEL_NONE = 0;
    public final static int LEVEL_CATEGORIES = 1;
    public final static int LEVEL_GROUPS = 2;
    public final static int LEVEL_TYPES = 3;
    /**
     * The templates write Long.MAX_VALUE into the id columns a level does not own, so those values
     * compare equal to this constant when passed back in.
     */
    public final static long L_VALUE_ALL = Long.MAX_VALUE; // id value meaning "all" (no filtering by this level)

    /**
     * Lists the category, group and type of each product that has a non-zero price in the price
     * list for the payment form of the order header whose Edit matches preference -1000;
     * [localProductsFilter] lives only inside this text.
     */
    private final static String filteringConditionSubQuery =
            "SELECT p.ProdCategory_Id, p.ProdGroup_Id, p.ProductType_Id " +
                    "FROM  tblProducts p, " +
                    "tblOutletOrderH oh, " +
                    "(SELECT p.Product_Id Product_Id " +
                    "FROM tblProducts p, " +
                    "tblPriceList l, " +
                    "(SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue " +
                    "FROM tblPreferences WHERE Pref_Id=-1000))pf " +
                    "WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0 " + "[localProductsFilter]" + ")pso " +
                    "WHERE pso.Product_id = p.Product_id " +
                    "AND oh.Edit != 0 ";

    //Categories
    private final static String sGetCategories =
            "SELECT DISTINCT " +
                    "c.ProdCategory_Id Id, " +
                    "c.ProdCategory_Id ProdCategory_Id, " +
                    Long.MAX_VALUE + " ProdGroup_Id, " +
                    Long.MAX_VALUE + " ProductType_Id, " +
                    "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN c.ProdCategoryName ELSE c.ProdCategoryShortName END) LevelName, " +
                    LEVEL_CATEGORIES + " Level, " +
                    "[childLevel] ChildLevel " +
                    "FROM tblProductCategory c " +
                    "INNER JOIN ( " + "[filteringConditionSubQuery]" + " " +
                    "GROUP BY p.ProdCategory_Id)" + ' ' +
                    "cond ON cond.ProdCategory_Id  = c.ProdCategory_Id " +
                    "WHERE c.ProdCategory_Id <> 0 " +
                    "AND c.IsConcurrent=0 " +
                    "AND c.Status=2 " +
                    "ORDER BY c.SortOrder ASC, LevelName ASC, c.ProdCategory_Id ASC";

    //Groups
    private final static String sGetGroups =
            "SELECT DISTINCT " +
                    "g.ProdCategory_Id || ';' || g.ProdGroup_Id Id, " +
                    "g.ProdCategory_Id ProdCategory_Id, " +
                    "g.ProdGroup_Id ProdGroup_Id, " +
                    Long.MAX_VALUE + " ProductType_Id, " +
                    "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN g.ProdGroupName ELSE g.ProdGroupShortName END) LevelName, " +
                    LEVEL_GROUPS + " Level, " +
                    "[childLevel] ChildLevel " +
                    "FROM tblProductGroups g " +
                    "INNER JOIN ( " + "[filteringConditionSubQuery]" + " " +
                    "GROUP BY p.ProdGroup_Id)" + ' ' +
                    "cond ON cond.ProdGroup_Id  = g.ProdGroup_Id " +
                    "WHERE g.IsConcurrent=0 " +
                    "AND g.ProdGroup_Id <> 0 " +
                    "AND g.Status=2 " +
                    "[categoryCondition] " +
                    "ORDER BY g.SortOrder ASC, LevelName ASC, g.ProdGroup_Id ASC";

    //Types
    private final static String sGetTypes =
            "SELECT DISTINCT " +
                    "g.ProdCategory_Id || ';' || t.ProdGroup_Id || ';' || t.ProductType_Id Id, " +
                    "g.ProdCategory_Id ProdCategory_Id, " +
                    "t.ProdGroup_Id ProdGroup_Id, " +
                    "t.ProductType_Id ProductType_Id, " +
                    "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN t.ProdTypeName ELSE t.ProductTypeShortName END) LevelName, " +
                    LEVEL_TYPES + " Level, " +
                    LEVEL_NONE + " ChildLevel " +
                    "FROM tblProductTypes t, " +
                    "tblProductGroups g " +
                    "INNER JOIN ( " + "[filteringConditionSubQuery]" + " " +
                    "GROUP BY p.ProductType_Id)" + ' ' +
                    "cond ON cond.ProductType_Id  = t.ProductType_Id " +
                    "WHERE g.ProdGroup_Id=t.ProdGroup_Id " +
                    "AND t.ProductType_Id <> 0 " +
                    "[condition] " +
                    "AND t.Status=2 " +
                    "AND g.Status=2 " +
                    "AND g.IsConcurrent=0 " +
                    "ORDER BY t.SortOrder ASC, LevelName ASC, t.ProductType_Id ASC";

    /**
     * Returns active, non-concurrent categories with priced products, ordered by sort order, then
     * name, then id; iterationLevel becomes every row's ChildLevel, so the caller decides what
     * expanding a category loads.
     */
    public static List<ProductTreeListModel> getCategories(int iterationLevel) {
        // With local product coding enabled, only products carrying a local code count toward a
        // level; otherwise the placeholder is simply removed.
        String localProductFilter = Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0
                ? "AND p.localProductCode IS NOT NULL " : "";
        // The subquery must be spliced in before [localProductsFilter] is replaced, because that
        // placeholder exists only inside the subquery and would otherwise stay in the SQL.
        String sActualGetCategories = sGetCategories
                .replace("[childLevel]", Integer.toString(iterationLevel))
                .replace("[filteringConditionSubQuery]", filteringConditionSubQuery)
                .replace("[localProductsFilter]", localProductFilter);

        return OrderingDao.get().getProductTreeListEntitys(sActualGetCategories).asList(ProductTreeListModel::new);
    }

    /**
     * Returns groups with priced products, each with ChildLevel set to iterationLevel and an Id of
     * the form category;group; passing L_VALUE_ALL lists groups from every category, as needed
     * when the tree starts at the group level.
     */
    public static List<ProductTreeListModel> getGroups(long prodCategoryId, int iterationLevel) {
        String categoryCondition = prodCategoryId == L_VALUE_ALL ? "" : "AND g.ProdCategory_Id = " + prodCategoryId;
        String localProductFilter = Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0
                ? "AND p.localProductCode IS NOT NULL " : "";
        // Same splice order as in getCategories; [childLevel] can be replaced last because the
        // subquery contains no such placeholder.
        String sActualGetGroups = sGetGroups
                .replace("[filteringConditionSubQuery]", filteringConditionSubQuery)
                .replace("[categoryCondition]", categoryCondition)
                .replace("[localProductsFilter]", localProductFilter)
                .replace("[childLevel]", Integer.toString(iterationLevel));
        return OrderingDao.get().getProductTreeListEntitys(sActualGetGroups).asList(ProductTreeListModel::new);
    }

    /**
     * Type rows always get ChildLevel LEVEL_NONE and an Id of the form category;group;type, so
     * they are the leaves of the tree.
     */
    public static List<ProductTreeListModel> getTypes(long idCategory, long idGroup) {
        // A concrete group wins over the category: (7, L_VALUE_ALL) yields a category-7 filter,
        // (7, 12) a group-12 filter, and two L_VALUE_ALL values leave types unfiltered. A category
        // row expanded straight to types passes its Long.MAX_VALUE group column and so lands in
        // the category branch.
        String condition = idGroup != L_VALUE_ALL
                ? "AND g.ProdGroup_Id= " + idGroup
                : idCategory == L_VALUE_ALL
                ? ""
                : "AND g.ProdCategory_Id = " + idCategory;
        String localProductFilter = Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0
                ? "AND p.localProductCode IS NOT NULL " : "";
        String sActualGetTypes = sGetTypes
                .replace("[filteringConditionSubQuery]", filteringConditionSubQuery)
                .replace("[condition]", condition)
                .replace("[localProductsFilter]", localProductFilter);
        return OrderingDao.get().getProductTreeListEntitys(sActualGetTypes).asList(ProductTreeListModel::new);
    }

}
