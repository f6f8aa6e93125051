/*
 * Builds and runs the SQLite queries behind price-cut entry for one outlet. These list the items
 * of the outlet's active item lists with their edited and saved values, write per-item edits into
 * the working table tblCutPriceInfo_E, and produce check queries that find items still missing
 * required values. Most queries join three shared fragments: a column list that opens a
 * parenthesized subquery, a FROM/JOIN body with bracketed placeholder tokens, and a suffix that
 * joins saved and edited rows, picks one list per item and closes the parenthesis. Each caller
 * fills the placeholders with String.replace before the text is run. Edits stay in
 * tblCutPriceInfo_E until SAVE_WS_QUERIES copies them into tblCutPriceInfo or CANCEL_WS_QUERY
 * discards them.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut.PriceCutDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut.PriceCutModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.price_cut.PriceCutFilterState;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DbPriceCut
{
    /**
     * Run in array order to commit the working edits. First every edit row is copied into
     * tblCutPriceInfo, with all copied rows stamped with the single latest DLM of the edit table
     * as their Date and the '-1' price-type marker turned back into NULL. Then rows the helper
     * reports as not synced, and whose prices, quantity, price type and comment are all empty, are
     * deleted, so an edit that cleared every field removes the record instead of storing a blank
     * one. Last the edit table is emptied, which must follow the copy or the edits would be lost.
     */
    public static final String[] SAVE_WS_QUERIES = {
        "REPLACE INTO tblCutPriceInfo(OL_Id, UPL_ID, Item_Id, Date, PriceInit, PriceOut, SalOut_Qty, Dlm, PriceTypeID, Comment, SyncStatus)" +
            " SELECT OL_Id, UPL_ID, Item_Id, (SELECT max(DLM) FROM tblCutPriceInfo_E), PriceInit, PriceOut, SalOut_Qty, Dlm, (CASE WHEN PriceTypeID = '-1' THEN null ELSE PriceTypeID END), Comment, SyncStatus " +
            "FROM tblCutPriceInfo_E ",

        "DELETE FROM tblCutPriceInfo " +
            "WHERE (IFNULL(PriceInit,.0)=.0) AND " +
            "(IFNULL(PriceOut,.0)=.0) AND " +
            "(IFNULL(SalOut_Qty,.0)=.0) AND " +
            "(IFNULL(PriceTypeID,'-1')='-1') AND " +
            "(IFNULL(Comment,'')='') AND " +
            SyncStatusFlag.qryIsNotSynced("SyncStatus"),

        "DELETE FROM tblCutPriceInfo_E"
    };

    /**
     * The statement has no WHERE clause, so it discards the working edits of every outlet at once.
     */
    public static final String CANCEL_WS_QUERY = "DELETE FROM tblCutPriceInfo_E";

    /**
     * Runs the query built by getHasPriceCutDataQuery, whose single HasData column is 1 when at
     * least one list item is visible for the outlet, and maps that value to a boolean.
     */
    public static boolean hasPriceCutData(long olId, boolean isNewVisit)
    {
        return MainDbProvider.queryForLong(getHasPriceCutDataQuery(Long.toString(olId), isNewVisit)) > 0;
    }

    /**
     * True when at least one edit row exists for the outlet; the id is concatenated as a long, so
     * it needs no quoting.
     */
    public static boolean hasPriceCutInfo(long olId)
    {
        return MainDbProvider.queryForLong("SELECT 1 FROM tblCutPriceInfo_E WHERE Ol_Id = " + olId) > 0;
    }

    /**
     * The command builds its SQL in the constructor, so the returned object is ready for
     * getItems() without a further update call.
     */
    public static DbPriceCutItemsListCmd createPriceCutItemsList(long olId, boolean isNewVisit, PriceCutFilterState filterState)
    {
        return new DbPriceCutItemsListCmd(olId, isNewVisit, filterState);
    }

    /**
     * Builds the same list command as createPriceCutItemsList but passes its SQL to validateSql
     * instead of executing it, so the custom, favorites and rules expressions in the filter state
     * are checked as part of the full query.
     */
    public static boolean validatePriceCutQuery(long olId, boolean isNewVisit, PriceCutFilterState filterState)
    {
        return MainDbProvider.validateSql(new DbPriceCutItemsListCmd(olId, isNewVisit, filterState).getSqlCommand());
    }

    /**
     * The first row is a placeholder entry with id -1 whose label token is replaced by a localized
     * string in getSubCategoryList. Priority 1 versus 2 keeps it above every real subcategory, and
     * the real ones are then ordered by name with Android's LOCALIZED collation. The empty
     * FilterStringId column gives both branches the same shape.
     */
    private static final String SUB_CATEGORY_SQL =
        "SELECT -1 FilterIntId, '[NullSubcategories]' FilterValue, 1 priority, ('') FilterStringId " +
        "UNION ALL " +
        "SELECT ProdSubCategory_ID FilterIntId, ProdSubCategoryShortName FilterValue, 2 priority, ('') FilterStringId " +
        "FROM tblProductSubCategory " +
        "ORDER BY priority, FilterValue COLLATE LOCALIZED ";

    public static List<ListItemValueModel> getSubCategoryList()
    {
        Context context = SalesWorksApplication.getContext();
        // The token is replaced before the query runs, otherwise the literal '[NullSubcategories]'
        // text would appear as the label; each returned entity is wrapped into a
        // ListItemValueModel.
        return FiltersDao.get().getListItemValueModels(SUB_CATEGORY_SQL
                .replace("[NullSubcategories]", context.getString(R.string.label_order_null_subcategories)))
                .asList(entity -> new ListItemValueModel(entity));
    }

    /**
     * Keeps only items with a positive output price, taken from the working edit first and the
     * saved record second, with -1 when neither exists. It names the cpie and cpi aliases, so it
     * works only in the suffix's [columnFilter] slot, inside the subquery that picks the list for
     * an item; when it fails there, no list id is found and the item row drops out.
     */
    public static final String sOUTER_PRICE_FILTER = "AND IFNULL(cpie.PriceOut, IFNULL(cpi.PriceOut, -1)) > 0";

    /**
     * True when tblPriceTypes has at least one row.
     */
    public static boolean hasPriceTypes()
    {
        return MainDbProvider.queryForLong(SQL_HAS_PRICE_TYPES) > 0;
    }

    /**
     * Returns a query that yields a row for each visible item still lacking an input price. The
     * unfiltered list (no item restriction, no filter expressions, no column or rule filter) is
     * inserted as the [table] derived table, so the check covers every item of the outlet whatever
     * the screen currently filters.
     */
    public static String getInputPriceCheckRule(long olId, boolean isNewVisit)
    {
        return SQL_REQUIRED_INPUT_PRICES
                .replace("[table]", SQL_PREFIX_PRICE_CUT_LIST + SQL_PRICE_CUT_LIST
                        .replace("[hasDataCheck]", "0")
                        .replace("[itemsFilter]", "")
                        .replace("[outletId]", Long.toString(olId))
                        .replace("[$$filter$$]", "")
                        + getSqlSuffixWithEmptyColumnFilter(isNewVisit)
                );
    }

    /**
     * Suffix for every unfiltered query: the output-price and rule filters stay empty, and
     * [isNewVisit] becomes 1 or 0. With 0, lists of cycle 0 show all items and accept any latest
     * saved record; with 1 they go through the cycle test, where dividing by a cycle of 0 gives
     * NULL in SQLite, so no saved record is joined.
     */
    private static String getSqlSuffixWithEmptyColumnFilter(boolean isNewVisit)
    {
        return SQL_SUFIX_PRICE_CUT_LIST_GENEREAL
                .replace("[columnFilter]", "")
                .replace("[$$ruleFilter$$]", "")
                .replace("[isNewVisit]", isNewVisit ? "1" : "0");
    }

    /**
     * Same construction as the input-price check, but tests PriceOut against preferences 167 and
     * 406.
     */
    public static String getOutputPriceCheckRule(long olId, boolean isNewVisit)
    {
        return SQL_REQUIRED_OUTPUT_PRICES
                .replace("[table]", SQL_PREFIX_PRICE_CUT_LIST + SQL_PRICE_CUT_LIST
                        .replace("[hasDataCheck]", "0")
                        .replace("[itemsFilter]", "")
                        .replace("[outletId]", Long.toString(olId))
                        .replace("[$$filter$$]", "")
                        + getSqlSuffixWithEmptyColumnFilter(isNewVisit)
                );
    }

    /**
     * Same construction, testing SalOut_Qty against preferences 108 and 407.
     */
    public static String getSalesVolumeCheckRule(long olId, boolean isNewVisit)
    {
        return SQL_REQUIRED_SALES_VOLUME
                .replace("[table]", SQL_PREFIX_PRICE_CUT_LIST + SQL_PRICE_CUT_LIST
                        .replace("[hasDataCheck]", "0")
                        .replace("[itemsFilter]", "")
                        .replace("[outletId]", Long.toString(olId))
                        .replace("[$$filter$$]", "")
                        + getSqlSuffixWithEmptyColumnFilter(isNewVisit)
                );
    }

    /**
     * Same construction, returning items that have a price entered but no price type name.
     */
    public static String getPriceTypeCheckRule(long olId, boolean isNewVisit)
    {
        return SQL_REQUIRED_PRICE_TYPE
                .replace("[table]", SQL_PREFIX_PRICE_CUT_LIST + SQL_PRICE_CUT_LIST
                        .replace("[hasDataCheck]", "0")
                        .replace("[itemsFilter]", "")
                        .replace("[outletId]", Long.toString(olId))
                        .replace("[$$filter$$]", "")
                        + getSqlSuffixWithEmptyColumnFilter(isNewVisit)
                );
    }

    /**
     * List command for the screen: update() stores the full list query in the inherited mSqlCmd
     * and the product-level filter expression in mSqlFilterExpression, and getItems() then runs
     * mSqlCmd. Calling update() again with a new filter state or item set rebuilds both.
     */
    public static class DbPriceCutItemsListCmd extends FilterSqlCommand
    {
        /**
         * A null item set means no item restriction.
         */
        public DbPriceCutItemsListCmd(long olId, boolean isNewVisit, PriceCutFilterState filterState)
        {
            update(olId, isNewVisit, filterState, null);
        }

        /**
         * Runs the query built by the last update(); it does not rebuild it.
         */
        public List<PriceCutModel> getItems()
        {
            return PriceCutDao.get().getPriceCutList(this.mSqlCmd);
        }

        /**
         * Builds the query in layers. An item-id restriction goes into the list join, and
         * product-level filters go inside the products branch of the item union. A rules
         * expression and the optional output-price check go to the outer query. Last, a wrapper
         * applies the search string and sort order. The filter state is read unconditionally, so
         * it must not be null.
         */
        public void update(long olId, boolean isNewVisit, PriceCutFilterState filterState, HashSet<String> hashSet)
        {
            // Starts with a space so the fragment stays separated from the preceding SQL even when
            // nothing else is appended.
            StringBuilder sbItemsFilter = new StringBuilder(" ");

            // An item set restricts the list only when it is non-null and either has entries or
            // the filter state requires a type; a null set, or an empty set without that
            // requirement, leaves all items. Example: {"12", "O'K"} becomes AND upi.Item_Id
            // IN('12','O''K'), because quoteLiteral doubles the apostrophe.
            if (hashSet != null && (hashSet.size() > 0 || filterState.isTypeRequired()))
            {
                if (hashSet.size() > 0)
                {
                    Iterator<String> iterator = hashSet.iterator();
                    sbItemsFilter.append("AND upi.Item_Id IN('");
                    sbItemsFilter.append(quoteLiteral(iterator.next()));

                    while (iterator.hasNext())
                    {
                        sbItemsFilter.append("','");
                        sbItemsFilter.append(quoteLiteral(iterator.next()));
                    }

                    sbItemsFilter.append("')");
                }
                else if (filterState.isTypeRequired())
                {
                    // An empty set with a required type compares the item id against -1 rather
                    // than leaving the list unrestricted.
                    sbItemsFilter.append("AND upi.Item_Id=-1");
                }
            }

            String subcategoryColumnFilter = "";

            // Integer.MAX_VALUE selects products without a subcategory, 0 applies no subcategory filter
            if (filterState.getSubCategoryId() == Integer.MAX_VALUE)
            {
                subcategoryColumnFilter = " AND ProdSubCategory_ID IS NULL ";
            }
            else if (filterState.getSubCategoryId() != 0)
            {
                subcategoryColumnFilter = " AND ProdSubCategory_ID=" + filterState.getSubCategoryId();
            }

            // Combines the category, group and type lists into one parenthesized OR group joined
            // to the rest by AND. The first non-null list opens the group and later ones add OR.
            // Example: categories [1,2] and types [5] give AND (ProdCategory_Id IN (1,2) OR
            // ProductType_Id IN (5) ).
            StringBuilder strbPrdHierarchyCategory = new StringBuilder();

            if (filterState.getProductCategories() != null)
            {
                strbPrdHierarchyCategory.append(" AND (ProdCategory_Id IN (");
                strbPrdHierarchyCategory.append(TextUtils.join(",", filterState.getProductCategories()));
                strbPrdHierarchyCategory.append(") ");
            }

            if (filterState.getProductGroups() != null)
            {
                strbPrdHierarchyCategory.append((filterState.getProductCategories() != null) ? " OR " : " AND (");
                strbPrdHierarchyCategory.append(" ProdGroup_Id IN (");
                strbPrdHierarchyCategory.append(TextUtils.join(",", filterState.getProductGroups()));
                strbPrdHierarchyCategory.append(") ");
            }

            if (filterState.getProductTypes() != null)
            {
                strbPrdHierarchyCategory.append((filterState.getProductCategories() != null || filterState.getProductGroups() != null) ? " OR " : " AND (");
                strbPrdHierarchyCategory.append(" ProductType_Id IN (");
                strbPrdHierarchyCategory.append(TextUtils.join(",", filterState.getProductTypes()));
                strbPrdHierarchyCategory.append(") ");
            }

            // Closes the group only if one was opened, keeping the parentheses balanced.
            if (filterState.getProductCategories() != null || filterState.getProductGroups() != null || filterState.getProductTypes() != null)
            {
                strbPrdHierarchyCategory.append(") ");
            }

            // Each optional expression gets a leading space only when present; empty or null
            // values add nothing. The custom and favorites expressions join the product filter
            // below, while the rules expression goes to the end of the suffix's WHERE.
            String customFilter = (TextUtils.isEmpty(filterState.getCustomFilter())) ? "" : " " + filterState.getCustomFilter();
            String favoritesFilter = (TextUtils.isEmpty(filterState.getFavoritesFilter())) ? "" : " " + filterState.getFavoritesFilter();
            String rulesFilter = (TextUtils.isEmpty(filterState.getRulesFilterExpression())) ? "" : " " + filterState.getRulesFilterExpression();

            // This expression replaces [$$filter$$], which follows the WHERE of the tblProducts
            // branch in the item union, so the subcategory, hierarchy, custom and favorites
            // filters narrow only product rows; combine and product-type rows are not affected.
            mSqlFilterExpression = new StringBuilder();
            mSqlFilterExpression.append(subcategoryColumnFilter).append(strbPrdHierarchyCategory.toString()).append(customFilter).append(favoritesFilter);

            // Joins the prefix, body and suffix into one parenthesized derived table. [outletId]
            // occurs several times in the body and [isNewVisit] twice in the suffix, and
            // String.replace substitutes every occurrence.
            mSqlCmd = new StringBuilder(SQL_PREFIX_PRICE_CUT_LIST)
                .append(SQL_PRICE_CUT_LIST
                        .replace("[hasDataCheck]", "0")
                        .replace("[itemsFilter]", sbItemsFilter)
                        .replace("[outletId]", Long.toString(olId))
                        .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                )
                .append(SQL_SUFIX_PRICE_CUT_LIST_GENEREAL
                        .replace("[columnFilter]", filterState.isPriceOutFilterEnabled() ? sOUTER_PRICE_FILTER : "")
                        .replace("[$$ruleFilter$$]", rulesFilter)
                        .replace("[isNewVisit]", isNewVisit ? "1" : "0")
                ).toString();

            StringBuilder sbSqlSearch = new StringBuilder("SELECT * FROM ");
            // CodePLU is last in sSearchFields, so dropping the final element removes the PLU code
            // from searching when the preference hides it; a field added after CodePLU would be
            // dropped instead.
            String[] searchFields = UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get() ? sSearchFields : Arrays.copyOf(sSearchFields, sSearchFields.length - 1);
            // Wraps the derived table so the search text and ORDER BY can use its output column
            // names. WHERE 1 is always true, so the text from genSearchStr is the only restriction
            // added here. An empty sort order falls back to DEFAULT_SORT_ORDER.
            mSqlCmd = sbSqlSearch
                    .append(mSqlCmd).append(" WHERE 1 ")
                    .append(Utils.genSearchStr(searchFields, filterState.getSearchString()))
                    .append(" ORDER BY ")
                    .append(TextUtils.isEmpty(filterState.getSortOrder()) ? DEFAULT_SORT_ORDER : filterState.getSortOrder()).toString();
        }
    }

        /* ================================ Price cut sqls =========================================================*/
        private static final String SQL_HAS_PRICE_TYPES = "SELECT count(*) cntPriceTypes FROM tblPriceTypes";

        /**
         * Shared FROM body. It joins the outlet's item lists of Type 1 that are active today
         * (local date between begin and end), limited to the customer of the outlet card in edit,
         * or to any customer when no card is in edit. maxtype keeps only the highest ObjectType
         * among those lists (0, 1 or 3), and the Items union supplies rows of that type matched on
         * Item_Id: combines (3), products (1) named according to preferences, or product types
         * (0). [hasDataCheck] set to 1 makes the product branch condition true whatever the
         * preferences. npc adds the network PLU code for the card in edit, and content flags
         * products that have attached content.
         */
        private static final String SQL_PRICE_CUT_LIST = "FROM " +
                "tblUPLProperties up, tblUPLPropertiesByItem upi, tblOutletUPLMap oum, tblUPLPropertiesByCustomer upc " +
                "ON up.UPL_Id=oum.UPL_Id AND up.Type=1 AND up.UPL_Id=upi.UPL_Id [itemsFilter] " +
                "AND DATE('now','localtime') BETWEEN DATE(up.begin_time) AND DATE(up.end_time) AND oum.OL_ID=[outletId] AND up.UPL_Id=upc.UPL_Id " +
                "AND (upc.Cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1)) " +
                "INNER JOIN " +
                "(SELECT max(up.ObjectType) ObjectType " +
                "FROM tblUPLProperties up, tblOutletUPLMap oum, tblUPLPropertiesByCustomer upc " +
                "WHERE up.UPL_Id=oum.UPL_Id  AND up.Type=1 AND up.ObjectType IN (0,1,3) " +
                "AND DATE('now','localtime') BETWEEN DATE(up.begin_time) AND DATE(up.end_time) " +
                "AND oum.OL_ID=[outletId] AND up.UPL_Id=upc.UPL_Id AND (upc.Cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1)) " +
                ") maxtype " +
                "ON up.ObjectType=maxtype.ObjectType INNER JOIN (" +
                "SELECT 3 ObjectType, HLCode Item_Id, ProductCombineShortName ItemName, IsConcurrent, 0 AS IsProductWeight " +
                "FROM tblProductCombine UNION ALL " +
                "SELECT 1, CAST(Product_Id AS TEXT)," +
                "CASE WHEN (priceCutMode='1' OR (priceCutMode='0' AND useLocalNamesOffMode)) " +
                "THEN (CASE WHEN useFullProductNames THEN ifnull(LocalProductName, ProductName) ELSE ifnull(LocalProductShortName, ProductShortName) END) " +
                "ELSE (CASE WHEN useFullProductNames THEN ProductName ELSE ProductShortName END) END," +
                "IsConcurrent,IsProductWeight " +
                "FROM tblProducts,(SELECT sum(PrefValue)=2 useLocalNamesOffMode FROM tblPreferences WHERE Pref_id IN(52,53))," +
                "(SELECT (SELECT (PrefValue = 1) FROM tblPreferences WHERE Pref_id = 350 ) useFullProductNames), " +
                "(SELECT (SELECT PrefValue FROM tblPreferences WHERE Pref_id = 450) priceCutMode), " +
                "(SELECT (SELECT PrefValue='0' FROM tblPreferences WHERE Pref_id = 52) isGlobalCoding) " +
                "WHERE " +
                "([hasDataCheck] OR " +
                "((priceCutMode='0' OR priceCutMode ISNULL) AND (isGlobalCoding OR localProductCode IS NOT NULL)) OR " +
                "((priceCutMode='0' OR priceCutMode ISNULL) AND (isGlobalCoding OR localProductCode IS NULL)) OR " +
                "(priceCutMode='1' AND localProductCode IS NOT NULL) OR (priceCutMode='1' AND localProductCode IS NULL) OR " +
                "priceCutMode='2')  [$$filter$$] " +
                "UNION ALL SELECT 0, CAST(ProductType_Id AS TEXT)," +
                "CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN ProdTypeName ELSE ProductTypeShortName END ProductTypeShortName," +
                "IsConcurrent,0 AS IsProductWeight FROM tblProductTypes" +
                ") Items ON Items.ObjectType=maxtype.ObjectType AND Items.Item_Id=upi.Item_Id " +
                "LEFT JOIN " +
                "(SELECT n.Product_Id, n.PLU, ch.OLCard_Id FROM tblOutlets o " +
                "LEFT JOIN tblNetworkProductCodes n ON n.Network_id = o.Network_id " +
                "LEFT JOIN tblOutletCardH ch ON ch.OL_Id = o.OL_Id " +
                "WHERE ch.Edit = 1) npc ON npc.Product_Id=Items.Item_Id " +
                "AND npc.OLCard_Id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1 AND OL_ID=[outletId] LIMIT 1) " +
                "LEFT JOIN ( " +
                "SELECT (CAST(EntityId AS integer)) Product_Id " +
                "FROM tblContentByEntity " +
                "WHERE EntityTypeId = 0 " +
                "GROUP BY EntityId " +
                ") content ON content.Product_Id = Items.Item_Id ";

        /**
         * Column list of the list query; it opens the parenthesis that the suffix closes. Missing
         * prices and quantity become -1 (edited value first, then saved) and a missing price type
         * becomes '-1'; these are the markers the check queries and priceCutItemChanged test for.
         * Priority is filled only when preference 109 equals 1.
         */
        private static final String SQL_PREFIX_PRICE_CUT_LIST =
            "(SELECT (up.UPL_Id) UPL_Id," +
            "(upi.Item_Id) Item_Id," +
            "(upi.SortOrder) SortOrder," +
            "(upi.rowId) Position," +
            "ItemName Name," +
            "IFNULL(MinPrice,.0) MinPrice," +
            "IFNULL(MaxPrice,.0) MaxPrice," +
            "IFNULL(cpie.PriceInit, IFNULL(cpi.PriceInit, -1)) PriceInit," +
            "IFNULL(cpie.PriceOut, IFNULL(cpi.PriceOut, -1)) PriceOut," +
            "IFNULL(cpie.SalOut_Qty,IFNULL(cpi.SalOut_Qty, -1)) SalOut_Qty," +
            "(Items.IsConcurrent) IsConcurrent," +
            "(Items.IsProductWeight) IsProductWeight," +
            "(maxtype.ObjectType) ObjectType," +
            "CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=109)=1 THEN upi.Priority ELSE '' END Priority," +
            "coalesce(cpie.PriceTypeID, cpi.PriceTypeID, '-1') PriceTypeID," +
            "IFNULL(pt.Name,'') PriceTypeName," +
            "coalesce(cpie.Comment, cpi.Comment,'') Comment," +
            "content.Product_Id IS NOT NULL HasContent, " +
            "npc.PLU CodePLU ";

        /**
         * cpi is the latest saved record for the outlet, list and item, used only if it is dated
         * within the current cycle, whose start is begin + floor(days since begin / cycle) *
         * cycle. Example: begin day 0, cycle 7, today day 16 gives 16/7 = 2, so records from day
         * 14 on count. cpie is the working edit. The WHERE keeps one list per item (lowest Cycle,
         * then UPL_ID). Unless the cycle is 0 on a non-new visit, it also keeps only items whose
         * saved values still miss something the preferences require.
         */
        private static final String SQL_SUFIX_PRICE_CUT_LIST_GENEREAL =
            "LEFT JOIN tblCutPriceInfo cpi ON " +
            "cpi.OL_Id=oum.OL_Id AND cpi.UPL_Id=up.UPL_Id AND cpi.Item_Id=upi.Item_Id AND " +
            "((cycle=0 AND [isNewVisit]=0) OR " +
            "julianday(cpi.Date, 'start of day') >= (julianday(up.Begin_time, 'start of day')+CAST(julianday('now','localtime', 'start of day')-julianday(up.Begin_time, 'start of day') AS INTEGER)/cycle*cycle)) AND " +
            "cpi.Date=(SELECT MAX(cpi1.Date) FROM tblCutPriceInfo cpi1 WHERE cpi1.OL_Id=oum.OL_Id AND cpi1.UPL_Id=up.UPL_Id AND cpi1.Item_Id=upi.Item_Id) " +
            "LEFT JOIN tblCutPriceInfo_E cpie ON cpie.OL_Id=oum.OL_Id AND cpie.UPL_Id=up.UPL_Id AND cpie.Item_Id=upi.Item_Id " +
            "LEFT JOIN tblPriceTypes pt ON pt.PriceTypeID= IFNULL(cpie.PriceTypeID, cpi.PriceTypeID) " +
            "LEFT JOIN tblPreferences Pref107 ON Pref107.Pref_Id=107 " +
            "LEFT JOIN tblPreferences Pref167 ON Pref167.Pref_Id=167 " +
            "LEFT JOIN tblPreferences Pref108 ON Pref108.Pref_Id=108 " +
            "WHERE up.UPL_Id=(SELECT up1.UPL_ID " +
            "FROM tblUPLProperties up1, tblUPLPropertiesByItem upi1, tblOutletUPLMap oum1, tblUPLPropertiesByCustomer upc " +
            "WHERE up1.UPL_ID=upi1.UPL_ID AND up1.UPL_ID=oum1.UPL_ID AND up1.Type=1 AND up1.ObjectType=maxtype.ObjectType " +
            "AND oum1.OL_ID=oum.OL_ID AND upi1.Item_id=upi.Item_id [columnFilter] AND up1.UPL_Id=upc.UPL_Id AND " +
            "(upc.Cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1))  " +
            "ORDER BY up1.Cycle, up1.UPL_ID LIMIT 1) " +
            "AND ((up.cycle=0 AND [isNewVisit]=0) OR " +
            "((IFNULL(cpi.PriceInit,.0)=.0 AND (Pref107.PrefValue=0 OR Pref107.PrefValue=1 AND (Items.IsConcurrent=1 OR Pref167.PrefValue=1) OR Pref107.PrefValue=2 AND (Items.IsConcurrent=0 OR Pref167.PrefValue=2))) OR " +
            "(IFNULL(cpi.PriceOut,.0)=.0 AND (Pref167.PrefValue=0 OR Pref167.PrefValue=1 AND Items.IsConcurrent=1 OR Pref167.PrefValue=2 AND Items.IsConcurrent=0)) OR " +
            "(Pref167.PrefValue = 3 AND Pref107.PrefValue = 3 AND Pref108.PrefValue !=3 AND IFNULL(cpi.SalOut_Qty,.0)=.0))) [$$ruleFilter$$] ) ";

        /**
         * Closes the parenthesis opened by SQL_PREFIX_UPL_INFO in place of the full suffix, so the
         * list-info query joins no saved or edited rows.
         */
        private static final String SQL_SUFIX_UPL_INFO = ")";

        /**
         * Opens a one-row derived table whose HasData column is 1 when the body matches any row.
         * HAS_DATA is a compile-time constant, so it can be used here before its declaration.
         */
        private static final String SQL_PREFIX_HAS_DATA = "(SELECT count(*) > 0 " + DbPriceCut.HAS_DATA + " ";

        /**
         * DISTINCT collapses the per-item rows of the body to one row per list name, date range
         * and object type.
         */
        private static final String SQL_PREFIX_UPL_INFO = "(SELECT DISTINCT (up.UPLName) UPLName, DATE(up.Begin_Time) Begin_Time, DATE(up.End_Time) End_Time, (maxtype.ObjectType) ObjectType ";

        /**
         * Yields a row for each item whose input price is -1 (neither edited nor saved) when
         * preference 107 applies to it and preference 405 also applies. For both, value 0 covers
         * all items, 1 covers items with IsConcurrent = 1 and 2 covers items with IsConcurrent =
         * 0; a 107 value above 3 also covers all items. A missing preference row leaves PrefValue
         * NULL, so no row is returned.
         */
        private static final String SQL_REQUIRED_INPUT_PRICES =
            "SELECT 1 FROM (SELECT PriceInit, IsConcurrent FROM [table]) priceCut LEFT JOIN tblPreferences Pref107 ON Pref107.Pref_Id = 107 LEFT JOIN tblPreferences Pref405 ON Pref405.Pref_Id = 405 WHERE (priceCut.PriceInit = -1 AND (Pref107.PrefValue = 0 OR (Pref107.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR (Pref107.PrefValue = 2 AND priceCut.IsConcurrent = 0) OR Pref107.PrefValue > 3)) AND (Pref405.PrefValue = 0 OR (Pref405.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR (Pref405.PrefValue = 2 AND priceCut.IsConcurrent = 0))";

        /**
         * Same pattern for output prices, with preferences 167 and 406.
         */
        private static final String SQL_REQUIRED_OUTPUT_PRICES =
                "SELECT 1 FROM (SELECT PriceOut, IsConcurrent FROM [table]) priceCut LEFT JOIN tblPreferences Pref167 ON Pref167.Pref_Id = 167 LEFT JOIN tblPreferences Pref406 ON Pref406.Pref_Id = 406 WHERE (priceCut.PriceOut = -1 AND (Pref167.PrefValue = 0 OR (Pref167.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR (Pref167.PrefValue = 2 AND priceCut.IsConcurrent = 0) OR Pref167.PrefValue > 3)) AND (Pref406.PrefValue = 0 OR (Pref406.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR (Pref406.PrefValue = 2 AND priceCut.IsConcurrent = 0))";

        /**
         * Yields a row for each item with an input or output price above zero but an empty price
         * type name; the -1 markers are not above zero, so items without prices never match.
         */
        private static final String SQL_REQUIRED_PRICE_TYPE =
                "SELECT 1 FROM (SELECT PriceInit, PriceOut, SalOut_Qty, PriceTypeName, IsConcurrent FROM [table]) priceCut WHERE length(priceCut.PriceTypeName) = 0 AND (priceCut.PriceInit > 0 OR priceCut.PriceOut > 0 )";

        /**
         * Same pattern for sales quantity, with preferences 108 and 407.
         */
        private static final String SQL_REQUIRED_SALES_VOLUME =
                "SELECT 1 FROM (SELECT SalOut_Qty, IsConcurrent FROM [table]) priceCut LEFT JOIN tblPreferences Pref108 ON Pref108.Pref_Id = 108 LEFT JOIN tblPreferences Pref407 ON Pref407.Pref_Id = 407 WHERE (priceCut.SalOut_Qty = -1 AND (Pref108.PrefValue = 0 OR (Pref108.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR (Pref108.PrefValue = 2 AND priceCut.IsConcurrent = 0) OR Pref108.PrefValue > 3)) AND (Pref407.PrefValue = 0 OR (Pref407.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR (Pref407.PrefValue = 2 AND priceCut.IsConcurrent = 0))";

        /**
         * Output column names of the list query used for text search; CodePLU must stay last for
         * the trimming in update().
         */
        private static final String[] sSearchFields =
                {"Name", "Item_Id", "UPL_Id", "PriceTypeName", "Comment", "CodePLU"};

        /**
         * Used when the filter state has no sort order: the list's sort order, then the row id of
         * the list entry (Position).
         */
        private static final String DEFAULT_SORT_ORDER = "SortOrder, Position";

        private static final String HAS_DATA = "HasData";

        /**
         * Produces SELECT HasData FROM (SELECT count(*) > 0 HasData ...), using the unfiltered
         * body with [hasDataCheck] set to 1 and the full suffix, so the count follows the list's
         * cycle and missing-value rules. The method call binds before +, so replace applies only
         * to SQL_PRICE_CUT_LIST.
         */
        private static String getHasPriceCutDataQuery(String outletId, boolean isNewVisit)
        {
            return "SELECT " + HAS_DATA + " FROM " + SQL_PREFIX_HAS_DATA + SQL_PRICE_CUT_LIST
                    .replace("[hasDataCheck]", "1")
                    .replace("[itemsFilter]", "")
                    .replace("[outletId]", outletId)
                    .replace("[$$filter$$]", "")
                    + getSqlSuffixWithEmptyColumnFilter(isNewVisit);
        }

        /**
         * Row of getUPLInfo; the dates come back as DATE() text.
         */
        public static class UPLInfoModel
        {
            @Column(name = "UPLName")
            public String uplName;

            @Column(name = "Begin_Time")
            public String beginTime;

            @Column(name = "End_Time")
            public String endTime;

            @Column(name = "ObjectType")
            public int objectType;

            /**
             * Reads each value by column name, so the column order of the query does not matter.
             */
            public UPLInfoModel(Cursor cursor)
            {
                uplName = cursor.getString(cursor.getColumnIndex("UPLName"));
                beginTime = cursor.getString(cursor.getColumnIndex("Begin_Time"));
                endTime = cursor.getString(cursor.getColumnIndex("End_Time"));
                objectType = cursor.getInt(cursor.getColumnIndex("ObjectType"));
            }
        }

        /**
         * Lists the active item lists of the outlet from the unfiltered body, wrapped in SELECT *
         * FROM (...) and closed by SQL_SUFIX_UPL_INFO, so no cycle or missing-value filtering
         * applies.
         */
        public static List<UPLInfoModel> getUPLInfo(long olId)
        {
            String sql = "SELECT * FROM " + SQL_PREFIX_UPL_INFO + SQL_PRICE_CUT_LIST
                    .replace("[hasDataCheck]", "0")
                    .replace("[itemsFilter]", "")
                    .replace("[outletId]", Long.toString(olId))
                    .replace("[$$filter$$]", "") +
                    SQL_SUFIX_UPL_INFO;

            return MainDbProvider.queryForList(UPLInfoModel::new, sql);
        }

        /**
         * Nothing is copied to tblCutPriceInfo; all edits are dropped.
         */
        public static void cancel()
        {
            MainDbProvider.execSQL(CANCEL_WS_QUERY);
        }

        /**
         * Doubles single quotes so a value can sit inside a SQL string literal; a null value is
         * returned as null.
         */
        private static String quoteLiteral(String value)
        {
            return value == null ? null : value.replace("'", "''");
        }

        /**
         * Stores one edit row for each list of the outlet that holds the item, as selected by the
         * shared body; DISTINCT drops repeated list ids. A value of -1 means not entered and is
         * written as NULL. Date is today's start of day as a Julian day number, Dlm is the current
         * Julian time, and SyncStatus is 1.
         */
        public static void priceCutItemChanged(long olId, String itemId, double priceInit, double priceOut, double salOutQty, String priceTypeId, String comment)
        {
            // The shared body passes through String.format here, so it must not contain a %
            // character. The first and last '%s' both receive the item id: one is the inserted
            // value, the other limits the body to that item.
            final String insertSql = "REPLACE INTO " +
                    "tblCutPriceInfo_E(OL_Id, UPL_ID, Item_Id, Date, PriceInit, PriceOut, SalOut_Qty, PriceTypeID, Comment, Dlm, SyncStatus) " +
                    "SELECT DISTINCT %d, up.UPL_Id, '%s', julianday('now','localtime', 'start of day'), %s, %s, %s, %s, '%s', julianday('now','localtime'), 1 " +
                    SQL_PRICE_CUT_LIST
                           .replace("[hasDataCheck]", "0")
                           .replace("[itemsFilter]", "")
                           .replace("[outletId]", Long.toString(olId))
                           .replace("[$$filter$$]", "") +
                            " AND upi.Item_Id='%s'";

            // Locale.ENGLISH keeps %d free of locale-specific digits, and Double.toString always
            // uses a dot. The price type id gets its quotes here, while the comment is quoted by
            // the template.
            MainDbProvider.execSQL(String.format(Locale.ENGLISH, insertSql,
                    olId,
                    quoteLiteral(itemId),
                    (priceInit == -1.0d) ? "null" : Double.toString(priceInit),
                    (priceOut == -1.0d) ? "null" : Double.toString(priceOut),
                    (salOutQty != -1.0d) ? Double.toString(salOutQty) : "null",
                    String.format(Locale.ENGLISH, "'%s'", quoteLiteral(priceTypeId)),
                    comment.replace("'", "''"),
                    quoteLiteral(itemId)));
        }

}
