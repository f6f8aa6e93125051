/*
 * Builds and runs the SQL behind distribution and facing capture during an outlet visit.
 * Statements are kept as text templates, and chained String.replace calls fill their bracketed
 * placeholders, so the order of replacements matters wherever an inserted piece carries a
 * placeholder of its own. DbDistributionListCmd turns a DistributionListState plus user and global
 * preferences into the product list query. The static setters write rows flagged Edit=1 for the
 * visit in progress and fire Notifier events. getSQLtoSave and getSQLtoCancel return statements
 * that turn those rows into saved Edit=0 rows or drop them. Most queries find the visit being
 * worked on as the tblOutletCardH row whose Edit is not 0.
 */
package com.solroren.sw.SWE.visit.navigation.distribution.db;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.visit.navigation.distribution.DistributionDao;
import com.solroren.dbProviders.mainDb.visit.navigation.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.visit.navigation.distribution.DistributionListState;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.AltClassificationFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class to access data to fill out Distribution
 *
 */
public class DbDistribution
{
    private static final String TAG = "DbDistribution";

    /**
     * Both tables share the columns OLCard_Id, Product_Id, Edit, IsSetup, Price and IsPresent, so
     * several templates below are written once with a [TABLE] placeholder and filled with either
     * name.
     */
    private static final String TABLE_DISTRIBUTION = "tblOutletDistribution";
    private static final String TABLE_FACING = "tblOutletFacing";

    /**
     * Column expressions passed with the search text to Utils.genSearchStr; ifnull turns a NULL
     * column into an empty string, so a missing code or name does not make the whole condition
     * NULL. The npc alias comes from the PLU join in DISTRIBUTION_LIST_SQL.
     */
    private static final String[] SEARCH_CONDITION_SQL = {
            "ifnull(ProductCode, '')"
            ,"ifnull(LocalProductCode, '')"
            ,"ifnull(ProductName, '')"
            ,"ifnull(ProductShortName, '')"
            ,"ifnull(LocalProductName, '')"
            ,"ifnull(LocalProductShortName, '')"
            ,"ifnull(EANCode, '')"
            //must stay last: it is dropped when PLU codes are not shown
            ,"ifnull(npc.PLU, '')"
    };

    /**
     * Yields 1 when at least one of the listed UPL ids has Type 2, else 0; [UPLIds] must be a
     * comma separated id list.
     */
    private static final String GET_NOT_IS_CONTRACT_LIST = "SELECT exists(SELECT 1 FROM tblUPLProperties WHERE UPL_Id IN ([UPLIds]) AND Type = 2)";

    /**
     * Stock per product from the warehouses linked to the outlet, united with the base warehouses
     * of the customers on the outlet's visit cards; UNION drops rows repeated in both halves. Both
     * [outletId] slots are filled only after this text is spliced into GET_BASE_PRODUCT_LIST.
     */
    private static final String WAREHOUSE_SELECTION_ON_OUTLET_BINDING = "SELECT ps.Product_Id, ps.Stock FROM tblProductStocks ps INNER JOIN tblProducts pp ON ps.Product_Id = pp.Product_Id WHERE ps.W_Id IN ( SELECT ow.W_id FROM tblOutletWarehouses ow WHERE ow.OL_Id = [outletId]) UNION SELECT  ps.Product_Id, ps.Stock FROM tblProductStocks ps INNER JOIN tblProducts pp ON ps.Product_Id = pp.Product_Id WHERE ps.W_Id IN ( SELECT c.WarehouseBaseID FROM tblCustomers c WHERE c.Cust_id in ( SELECT Cust_Id FROM tblOutletCardH WHERE Ol_id = [outletId])) ";
    /**
     * Stock per product from every warehouse listed in tblWarehouseRelations, with no tie to the
     * outlet.
     */
    private static final String WAREHOUSE_SELECTION_WITHOUT_OUTLET_BINDING = "SELECT tps.Product_id, tps.Stock FROM tblProductStocks tps LEFT JOIN tblProducts tp ON tp.Product_Id = tps.Product_Id WHERE tps.W_Id IN( SELECT W_Id FROM tblWarehouseRelations) ";

    /**
     * Selects the values to copy from the outlet's latest saved visit that has distribution or
     * facing rows, for the same org structure. currentVisit takes the first card whose Edit is not
     * 0. If that earlier visit used other capture modes, the CASE yields NULL, so
     * df.OlCard_Id=lv.OlCard_Id matches nothing and no values come through. Only products of the
     * customer's activity types are kept. [ALL_VALUE] 0 skips products already edited in the
     * current visit, while 1 keeps all. [HLCodeExpression] and [joinForBaseProduct] add the HLCode
     * column needed when values are grouped per base product.
     */
    private static final String LAST_VALUES_SELECT_TEMPLATE_SQL =
            "WITH " +
            //получаем выезд, для которого происходит заполнение (там уже отфильтрованы  выезды)
            "currentVisit AS (SELECT OLCard_Id, Ol_Id, OrgStructureID, Cust_Id, DistributionCaptureMode, FacingCaptureMode FROM tblOutletCardH WHERE Edit!=0 LIMIT 1)" +

            //ищем последний выезд с данными в любом из режимов
            ", lastVisitWithData AS (" +
                            "SELECT " +
                            "CASE WHEN (v.DistributionCaptureMode=ch.DistributionCaptureMode AND v.FacingCaptureMode=ch.FacingCaptureMode) THEN ch.OLCard_Id " +
                                    "ELSE NULL " +
                            "END OLCard_Id " +
                            "FROM tblOutletCardH ch, currentVisit v " +
                            "LEFT JOIN (SELECT DISTINCT OLCard_Id FROM tblOutletFacing) f " +
                                "ON f.OLCard_Id=ch.OLCard_Id " +
                            "LEFT JOIN (SELECT DISTINCT OLCard_Id FROM tblOutletDistribution) d " +
                                "ON d.OLCard_Id=ch.OLCard_Id " +
                            "WHERE ch.Edit=0 " +
                                "AND v.OlCard_Id!=ch.OlCard_Id " +
                                "AND v.Ol_Id=ch.Ol_Id " +
                                "AND v.OrgStructureID=ch.OrgStructureID " +
                                "AND (f.OLCard_Id NOTNULL OR d.OLCard_Id NOTNULL) " +
                            "ORDER BY ch.OlCardDate DESC, ch.BeginTime DESC " +
                            "LIMIT 1" +
            ")" +

            //получаем список продуктов, относящихся к контрагенту данного визита
            ", product_list AS (" +
                            "SELECT DISTINCT p.Product_Id " +
                            "FROM currentVisit v, tblCustomersActTypesLinks cl, tblProductsActTypesLinks p " +
                                "WHERE /*[singleProductFilter]*/ " +
                                "v.Cust_id=cl.Cust_id " +
                                "AND cl.ActivityType=p.ActivityType" +
            ")" +
            //нужно ли подставлять цены из предыдущего визита?
            ", pref AS (SELECT Value copyPrice FROM tblMobileModuleUserOptions WHERE Code='ShowPriceCount')" +

            " SELECT cv.OLCard_Id, df.Product_Id, 1 Edit, CASE WHEN pref.copyPrice THEN df.Price ELSE NULL END Price, df.IsSetup, df.IsPresent " +
                    "[HLCodeExpression]" +
            "FROM [TABLE] df, lastVisitWithData lv, currentVisit cv, pref, product_list [joinForBaseProduct]" +
            "WHERE df.OlCard_Id=lv.OlCard_Id " +
                "AND product_list.Product_Id=df.Product_Id " +
                "AND ([ALL_VALUE] OR NOT EXISTS(SELECT 1 FROM [TABLE] df2 WHERE df2.OlCard_Id=cv.OLCard_Id AND df2.Product_Id=df.Product_Id AND df2.Edit=1)) " +
            "GROUP BY df.Product_Id ";

    /**
     * Returns a row when either table would give the insert at least one row. The placeholders get
     * the same values as in AUTO_FILLING_INSERT_TEMPLATE_SQL, so the check and the inserts agree.
     */
    private static final String IS_EXISTS_DATA_FOR_AUTO_FILLING_SQL =
            "SELECT 1 WHERE EXISTS (" +
                    LAST_VALUES_SELECT_TEMPLATE_SQL
                            .replace("[TABLE]", "tblOutletDistribution")
                            .replace("[ALL_VALUE]", "0")
                            .replace("[HLCodeExpression]", "")
                            .replace("[joinForBaseProduct]", "")

                    //если Factor аналогично
                    + ") OR EXISTS (" +
                            LAST_VALUES_SELECT_TEMPLATE_SQL
                                    .replace("[TABLE]", "tblOutletFacing")
                                    .replace("[ALL_VALUE]", "0")
                                    .replace("[HLCodeExpression]", "")
                                    .replace("[joinForBaseProduct]", "")

                                    + ")";

    /**
     * [TABLE] is left in place here and filled per target table, so each insert reads from the
     * same table it writes. With [ALL_VALUE] 0, rows already entered in the current visit are not
     * overwritten. Price is copied only when the ShowPriceCount option value is truthy.
     */
    private static final String AUTO_FILLING_INSERT_TEMPLATE_SQL =
            "INSERT INTO [TABLE] (OlCard_Id, Product_Id, Edit, Price, IsSetup, IsPresent) " +
                    LAST_VALUES_SELECT_TEMPLATE_SQL
                                    .replace("[ALL_VALUE]", "0")
                                    .replace("[HLCodeExpression]", "")
                                    .replace("[joinForBaseProduct]", "");

    /**
     * Distribution first, then facing; fillDataFromLastVisit hands both to one execBlock call.
     */
    private static final String[] AUTO_FILLING_INSERTS_SQL = {
            AUTO_FILLING_INSERT_TEMPLATE_SQL.replace("[TABLE]", TABLE_DISTRIBUTION),
            AUTO_FILLING_INSERT_TEMPLATE_SQL.replace("[TABLE]", TABLE_FACING)
    };

    /**
     * The -1 row with priority 1 sorts ahead of all real subcategories and carries the label for
     * products without a subcategory; getSubcategoryFilter turns -1 into an IS NULL test.
     * getSubCategories replaces [NullSubcategories] with a localized string.
     */
    private static final String GET_SUBCATEGORIES_SQL =
                    "SELECT " +
                    "-1 FilterIntId, '[NullSubcategories]' FilterValue, 1 priority, ('') FilterStringId " +
                    " UNION ALL " +
                    "SELECT " +
                    "ProdSubCategory_ID, ProdSubCategoryShortName, 2 priority, ('') FilterStringId " +
                    " FROM tblProductSubCategory " +
                    "ORDER BY priority, FilterValue COLLATE LOCALIZED ";

    /**
     * Leaving out unit 0 matches update, where mUnitId 0 means no unit filter.
     */
    private static final String GET_UNITS_SQL =
            "SELECT " +
            "(UNIT_Id) FilterIntId, (UNIT_Name) FilterValue, ('') FilterStringId " +
            "FROM tblUnits " +
            "WHERE UNIT_Id !=0 " +
            "ORDER BY UNIT_Id COLLATE LOCALIZED ";

    /**
     * Holds the product list query for one visit. The constructor builds it through update,
     * getItems runs it, and getItem builds a one-product variant without disturbing the list
     * query. Only the built strings are stored, so each update needs the state passed again.
     */
    public static class DbDistributionListCmd {
            /**
             * List query from the last update call with isSelectOneProduct false; getItem restores
             * it after building its own text.
             */
            private String mSqlCmd;
            private final long mOlCardId;
            /**
             * Chain of filter fragments before FilterHelper.setupGps is applied; getFilter exposes
             * it.
             */
            private StringBuilder mSqlFilterExpression;
            private String mSqlOneProduct;

        private DbDistributionListCmd(long olCardId, DistributionListState state) {
            mOlCardId = olCardId;
            update(state);
        }

        /**
         * Runs the stored list query, so the result reflects the state given to the last update,
         * not later changes to that state.
         */
        public List<DistributionModel> getItems() {
            return DistributionDao.get().getDistributionModels(mSqlCmd);
        }

        /**
         * Rebuilds with isSelectOneProduct true so that mSqlOneProduct matches the given state,
         * then swaps the comment marker for a Product_Id test. String.replace changes every
         * occurrence, so when previous values are used, the product_list CTE of the last-visit
         * subquery is narrowed to the same product. For itemId 35 the text becomes
         * "p.Product_Id=35 AND c.OlCard_Id=...".
         */
        public DistributionModel getItem(DistributionListState state, int itemId) {
            update(state, true);
            return DistributionDao.get().getDistributionModel(mSqlOneProduct.replace("/*[singleProductFilter]*/",
                    "p.Product_Id=" + itemId + " AND"));
        }

        /**
         * Checks only the list query, not mSqlOneProduct.
         */
        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        /**
         * Returns the raw fragment chain, without the FilterHelper.setupGps step that is applied
         * when the query is built.
         */
        public String getFilter() {
            return mSqlFilterExpression.toString();
        }

        public String getSqlCmd() {
            return mSqlCmd;
        }

        public void update(DistributionListState state) {
            update(state, false);
        }

        /**
         * Builds the query in stages: filter fragments from the state, the ORDER BY expression,
         * the last-sold join, the subqueries with previous-visit values, and then one of two query
         * shapes chosen by the base product preference. Each fragment built here starts with AND
         * or is empty, so the fragments can be chained after the fixed WHERE conditions.
         */
        public void update(DistributionListState state, boolean isSelectOneProduct) {
            String queryBase, order, customFilter, favoritesFilter, rulesFilter, quantityValueFilter, facingValueFilter, filtrationQuery;

            final String classifierFilter = getClassifierFilter(state.mFilterProductInfo);
            final String subCategoryFilter = getSubcategoryFilter(state.mSubCategoryId);
            final String filterAltClassification = getAltClassificationFilter(state.mFilterAltClassificationInfo);
            final String brandFilter = getBrandFilter(state.mBrandId);
            // 0 means no unit filter; for example, mUnitId 4 gives " AND p.Unit_id=4".
            final String unitId = state.mUnitId == 0 ? "" : " AND p.Unit_id=" + state.mUnitId;
            final String uplFilter = getUplFilter(state.mUPLFilter);

            String[] searchTemplate = null;
            // Arrays.copyOf with the length minus one leaves the shared static array untouched
            // while omitting its last entry, so no PLU column is searched.
            if ((boolean) UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get())
                searchTemplate = SEARCH_CONDITION_SQL;
            else
                searchTemplate = Arrays.copyOf(SEARCH_CONDITION_SQL, SEARCH_CONDITION_SQL.length - 1);
            final String search = DbDistribution.getSearchString(state.mSearchText, searchTemplate);
            boolean filterFlag = false;

            // filterFlag is true when the chosen UPL ids include one of Type 2; only then does the
            // UPL filter also go into the base product subquery through [contractListFiltration].
            if(state.mUPLFilter != null){
                filterFlag = !DbDistribution.getNotIsContractList(state.mUPLFilter);
            }
            //Expression for UPL Sort by Priority
            String uplSortedByPriorityQuery = "";
            //Expression for UPL Sort by sort order
            String uplSortedByOrderQuery = "";
            // A single product needs no ordering, so ORDER BY 1 is used. A user sort orders by the
            // Name column. Otherwise products follow UPL priority and UPL sort order when
            // ProductCache provides those subqueries, then p.SortOrder.
            if (isSelectOneProduct) {
                order = "1";
            } else if (!state.mSortType.equals(eSortType.eOff)) {
                order = "Name " + state.mSortType.getSqlOperator();
            } else {
                String orderBy = "";
                String query = ProductCache.getUPLSortByPrioritySubquery();
                // The priority join is skipped when a UPL sort type is set. A product without a
                // priority gets 255 and falls after ranked ones; for example, priorities 1, none
                // and 3 sort as 1, 3, none.
                if (query != null && state.mUplSortType.equals(eSortType.eOff)) {
                    uplSortedByPriorityQuery = "LEFT JOIN ("+query+") usp ON p.Product_Id=usp.Product_Id ";
                    orderBy = " ifnull(usp.uplPriority, 255),";
                }

                query = ProductCache.getUPLSortBySortorderSubquery();
                if (query != null) {
                    // 2147483647 is Integer.MAX_VALUE, so products absent from the UPL sort order
                    // come after all listed ones.
                    orderBy += " ifnull(uso.uplSortOrder, 2147483647),";
                    uplSortedByOrderQuery = "LEFT JOIN ("+query+") uso ON p.Product_Id=uso.Product_Id ";
                }

                order = orderBy + " p.SortOrder ASC ";
            }

            customFilter = (state.mCustomFilter != null) ? state.mCustomFilter : "";
            favoritesFilter = (state.mFavoritesFilter != null) ? state.mFavoritesFilter : "";
            rulesFilter = (state.mRulesFilterExpression != null) ? state.mRulesFilterExpression : "";
            // The quantity filter keeps only products whose edited distribution row has a Price
            // other than 0. A product without such a row yields NULL in the test and is dropped as
            // well.
            quantityValueFilter = state.isQuantityFilterEnabled() ? DISTRIBUTION_QUANTITY_FILTER : "";

            // mLastSoldFilter is spliced into IN(...) as it stands, so it must be a comma
            // separated list of last-sold type ids; "1,3" keeps products sold to this outlet under
            // type 1 or 3.
            if (!TextUtils.isEmpty(state.mLastSoldFilter)) {
                filtrationQuery = (" AND EXISTS(SELECT 1 FROM tblLastSoldProducts lsp " +
                                  "WHERE lsp.OL_Id=[outletId] " +
                                  "AND lsp.Product_Id=p.Product_Id " +
                                  "AND lsp.LastSoldProductType_Id IN([lastSoldTypes]))")
                                  .replace("[outletId]", Long.toString(state.mOutletId))
                                  .replace("[lastSoldTypes]", state.mLastSoldFilter);
            } else {
                filtrationQuery = "";
            }
            facingValueFilter = state.isFacingFilterEnabled() ? DISTRIBUTION_FACING_FILTER : "";
            // Fragments are joined with spaces into one chain that replaces [$$filter$$] after the
            // fixed WHERE conditions; an empty fragment adds only blanks.
            mSqlFilterExpression = new StringBuilder(classifierFilter)
                    .append(" ").append(classifierFilter)
                    .append(" ").append(subCategoryFilter)
                    .append(" ").append(filterAltClassification)
                    .append(" ").append(brandFilter)
                    .append(" ").append(unitId)
                    .append(" ").append(uplFilter)
                    .append(" ").append(customFilter)
                    .append(" ").append(favoritesFilter)
                    .append(" ").append(quantityValueFilter)
                    .append(rulesFilter)
                    .append(" ").append(filtrationQuery)
                    .append(" ").append(quantityValueFilter)
                    .append(facingValueFilter)
                    .append(rulesFilter).append(" ");

            final String joinLastSold;
            // With the goods-in-order preference, each product gets a bit mask of last-sold
            // colours, two bits per ColorID. The low bit is set when the focus list's
            // UseColorOfCountry is 0, and the high bit is set otherwise, including when there is
            // no focus list. For ColorID 2 the pair sits at shift 2, giving 4, 8, or 12 when both
            // occur; sum(DISTINCT) counts a repeated value once. Focus lists restricted to user
            // types count only when linked to the current user's type. Without the preference,
            // LastSold is the constant 0.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                joinLastSold = (" LEFT JOIN (SELECT lsp.Product_Id," +
                        //для каждой пары 2 бита, если и для страны и типа цвет одинаковый, получится 11(3)
                        "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lspt.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldProducts lsp, tblLastSoldProductTypes lspt " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lspt.Focus_Id " +
                        //с учетом пользовательских факусов для текущего пользователя
                        "LEFT JOIN (SELECT DISTINCT ft.Focus_Id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes ut, tblFocusListsUserTypes ft " +
                        "WHERE u.OrgStructureID=ut.OrgStructureID AND ut.UserType_id=ft.UserType_id) fut " +
                        "ON fut.Focus_Id=fl.Focus_Id " +
                        "WHERE lsp.Ol_Id=[outletId] AND lsp.LastSoldProductType_Id=lspt.LastSoldProductType_Id /*AND lsp.Product_Id=[productId]*/ " +
                        "AND (ifnull(fl.UseUserTypes,0)=0 OR fut.Focus_Id IS NOT NULL) " +
                        "GROUP BY lsp.Product_Id) ls " +
                        "ON ls.Product_id=p.Product_id ")
                                .replace("[outletId]", String.valueOf(state.mOutletId));
            } else {
                joinLastSold = null;
            }

            String outletId = Long.toString(state.mOutletId);
            // Both flags are read once here and shape the joins for last values and the base
            // product list below.
            boolean mUsePreviousValues = (boolean) UserPrefs.getObj().USE_PREVIOUS_DISTRIBUTION_VALUES.get();
            boolean mUseWarehouseSelection =
                    Preferences.getObj().B_WAREHOUSE_SELECTION_MODE.get();

            //если значения из предыдущего выезда берем по всем заведенным выездам, с помощью sum
            //но при этом в режимах наличия и отсутствия нельзя, поэтому используем avg с проверкой знчения
            //значения price берутся только в случае, когда в меню настроек разрешено
            final CaptureModeEnum distributionMode = DbDistribution.getCurrentDistributionMode();
            final CaptureModeEnum facingMode = DbDistribution.getCurrentFacingMode();

            // In presence or absence mode, previous values are averaged and mapped back to a code:
            // 1.0 when the average is at most 1.5, otherwise 2.0. Values 1, 1, 2 average 1.33 and
            // give 1.0, while values 1, 2, 2 give 2.0. Other modes sum the values. Facing makes
            // the same choice separately from its own mode.
            String selectForLastDistributionQuery =
                     (distributionMode == CaptureModeEnum.PRESENCE || distributionMode == CaptureModeEnum.ABSENCE) ?
                            SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION)
                            : SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", "sum(last.IsPresent)");

            String selectForLastFacingQuery =
                    (facingMode == CaptureModeEnum.PRESENCE || facingMode == CaptureModeEnum.ABSENCE) ?
                            SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION)
                            : SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace("[aggregationParameter]", "sum(last.IsPresent)");

            // Saved before mSqlCmd is overwritten, so a one-product build can restore the list
            // query at the end.
            final String previousSqlCmd = mSqlCmd;

            // Without previous values, a single constant row is joined with no ON clause, so every
            // product gets 0 for LastDistrValue and LastPrice. With them, the last-visit template
            // is wrapped as a derived table whose join condition is filled in later through
            // [LastDistrHLCodeExpression].
            String joinForLastDistributionQuery = !mUsePreviousValues ? "(SELECT 0 IsPresent, 0 Price )" + " lastDist " :
                    "([selectForLastDistr] " +
                    LAST_VALUES_SELECT_TEMPLATE_SQL
                        .replace("[TABLE]", TABLE_DISTRIBUTION)
                        .replace("[ALL_VALUE]", "1")
                        + ") [LastDistrHLCodeExpression] ";

            String joinForLastFacingQuery = !mUsePreviousValues ? "(SELECT 0 IsPresent ) " + "lastFacing " :
                    "([selectForLastFacing] " +
                    LAST_VALUES_SELECT_TEMPLATE_SQL
                            .replace("[TABLE]", TABLE_FACING)
                            .replace("[ALL_VALUE]", "1")
                            + ") [LastFacingHLCodeExpression] ";

            // Fills the placeholders shared by both query shapes. The joins for last values
            // contain no [OlCardId]; their own placeholders are filled by the later replace
            // chains.
            queryBase = DISTRIBUTION_LIST_SQL
                    .replace("[OlCardId]", Long.toString(mOlCardId))
                    .replace("[joinForLastDistr]", joinForLastDistributionQuery)
                    .replace("[joinForLastFacing]", joinForLastFacingQuery)
                    .replace("[SEARCH]", search)
                    .replace("[SORT_ORDER]", order)
                    .replace("[uplSortByOrderQuery]", uplSortedByOrderQuery)
                    .replace("[uplSortByPriorityQuery]", uplSortedByPriorityQuery)
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[lastSoldExpression]", joinLastSold != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", joinLastSold == null ? "" : joinLastSold);

            // In base product mode, each group of products sharing an HLCode shows as one row. The
            // spliced subquery picks the representative with min over three flag characters
            // followed by the id padded to 12 digits, then drops the flags with substr from
            // position 4. Product 34 with a price gives "000000000000034" and wins over product 7
            // with only stock, "100000000000007", so the result is 34. A priced product wins
            // first, then one with stock, then one with UPL quantity, then the lowest id.
            // Concurrent products are appended as they are.
            if((boolean) UserPrefs.getObj().B_SHOW_ONE_PRODUCT_FROM_PRODUCTS_LIST_INCLUDED_IN_BASEPRODUCT_LIST.get()) {
                // [outletId] must be replaced after [priorityExpression], because the inserted
                // base product text holds that placeholder. With previous values, last values are
                // grouped per HLCode and joined on it, and LastPrice becomes 0.0 when the
                // aggregated code is 2.0. Name is taken from the Name column of the base product
                // subquery.
                mSqlCmd = queryBase
                        .replace("[priorityExpression]",
                                mUseWarehouseSelection ?
                                        GET_BASE_PRODUCT_LIST.replace("[warehouseSelectionExpression]",
                                                WAREHOUSE_SELECTION_ON_OUTLET_BINDING)
                                        : GET_BASE_PRODUCT_LIST.replace("[warehouseSelectionExpression]",
                                        WAREHOUSE_SELECTION_WITHOUT_OUTLET_BINDING))
                        .replace("[outletId]", outletId)
                        .replace("[priceChooserSubquery]", mUsePreviousValues ? "CASE WHEN lastDist.IsPresent = 2.0 THEN 0.0 ELSE lastDist.Price END LastPrice, " : "lastDist.Price LastPrice, ")
                        .replace("[nameExpression]", "p.Name ")
                        .replace("[contractListFiltration]", filterFlag ? uplFilter : "")
                        .replace("[selectForLastDistr]", mUsePreviousValues ? selectForLastDistributionQuery : "")
                        .replace("[selectForLastFacing]", mUsePreviousValues ? selectForLastFacingQuery : "")
                        .replace("[LastDistrHLCodeExpression]", mUsePreviousValues ? "last GROUP BY last.hlcode) lastDist ON lastDist.hlcode = p.hlcode " : "lastDist ON lastDist.Product_Id=p.Product_Id ")
                        .replace("[LastFacingHLCodeExpression]", mUsePreviousValues ? "last GROUP BY last.hlcode) lastFacing ON lastFacing.hlcode = p.hlcode " : "lastFacing ON lastFacing.Product_Id=p.Product_Id ")
                        .replace("[HLCodeExpression]", mUsePreviousValues ? ", p.HLCode " : "")
                        .replace("[joinForBaseProduct]", mUsePreviousValues ? "LEFT JOIN tblProducts p on p.Product_id = df.Product_id " : "");
            } else {
                // This mode joins tblProducts directly, picks the name from the se preference
                // flags, joins last values per Product_Id, and empties the base product
                // placeholders.
                mSqlCmd = queryBase
                        .replace("[nameExpression]", NAME_EXPRESSION)
                        .replace("[contractListFiltration]", "")
                        .replace("[priorityExpression]", "tblProducts ")
                        .replace("[priceChooserSubquery]", "lastDist.Price LastPrice, ")
                        .replace("[selectForLastDistr]", "")
                        .replace("[selectForLastFacing]", "")
                        .replace("[LastDistrHLCodeExpression]", "lastDist ON lastDist.Product_Id=p.Product_Id ")
                        .replace("[LastFacingHLCodeExpression]", "lastFacing ON lastFacing.Product_Id=p.Product_Id ")
                        .replace("[HLCodeExpression]", "")
                        .replace("[joinForBaseProduct]", "");
            }

            // the single product query is kept apart, the list query stays unchanged
            if (isSelectOneProduct) {
                // The one-product text goes to mSqlOneProduct, and the list query built before
                // this call is put back.
                mSqlOneProduct = mSqlCmd;
                mSqlCmd = previousSqlCmd;
            }
        }
    }

    /**
     * productIds is spliced into IN(...), so several ids give one row each. An empty price becomes
     * SQL NULL, so COALESCE keeps the price already stored for that visit and product, or 0.0 when
     * there is none. When selective distribution is active, the write and the filler rows for
     * other products of the same HLCode go to one execBlock call. In both branches
     * tblOutletDistribution listeners are notified after the write.
     */
    public static void setDistribution(
            long olCardId,
            //can be one product_id or set of product_id's ("34,35,36")
            String productIds,
            String isPresent,
            String price) {
        String sql = SET_DISTRIBUTION_VALUE_SQL
                .replace("[TABLE]", TABLE_DISTRIBUTION)
                .replace("[OlCardId]", String.valueOf(olCardId))
                .replace("[PRODUCT_ID]", productIds)
                .replace("[PRICE]", TextUtils.isEmpty(price) ? "null" : price)
                .replace("[PRESENCE]", isPresent)
                .replace("[OutOfStockReason]", "null")
                .replace("[IS_FACING]", "0");

        if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
            MainDbProvider.execBlock(new String[]{sql, SET_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY
                    .replace("[OlCardId]", Long.toString(olCardId))
                    .replace("[PRODUCT_ID]", productIds)
                    .replace("[distributionNecessarySubquery]", OrderRecommendedParamHolder.getSelectiveDistributionQuery())});
            Notifier.tblOutletDistribution.fireEvent();
        } else {
            MainDbProvider.execSQL(sql);
            Notifier.tblOutletDistribution.fireEvent();
        }
    }

    /**
     * Same write as the overload above, but it also stores an out-of-stock reason; null or -1 is
     * written as SQL NULL, and any other value as its number.
     */
    public static void setDistribution(
            long olCardId,
            //can be one product_id or set of product_id's ("34,35,36")
            String productIds,
            String isPresent,
            String price,
            Integer outOfStcokReason
    ) {
        String sql = SET_DISTRIBUTION_VALUE_SQL
                .replace("[TABLE]", TABLE_DISTRIBUTION)
                .replace("[OlCardId]", String.valueOf(olCardId))
                .replace("[PRODUCT_ID]", productIds)
                .replace("[PRICE]", TextUtils.isEmpty(price) ? "null" : price)
                .replace("[PRESENCE]", isPresent)
                .replace("[OutOfStockReason]", outOfStcokReason == null || outOfStcokReason == -1  ? "null" : String.valueOf(outOfStcokReason))
                .replace("[IS_FACING]", "0");

        if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
            MainDbProvider.execBlock(new String[]{sql, SET_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY
                    .replace("[OlCardId]", Long.toString(olCardId))
                    .replace("[PRODUCT_ID]", productIds)
                    .replace("[distributionNecessarySubquery]", OrderRecommendedParamHolder.getSelectiveDistributionQuery())});
            Notifier.tblOutletDistribution.fireEvent();
        } else {
            MainDbProvider.execSQL(sql);
            Notifier.tblOutletDistribution.fireEvent();
        }
    }


    /**
     * Writes facing values for the given products with [IS_FACING] 1, which leaves out products
     * whose IsConcurrent is 1, then notifies tblOutletFacing listeners. factor fills the
     * [PRESENCE] slot, and no filler rows are written here.
     */
    public static void setFacing(long olCardId,
                                 String productIds,
                                 String factor,
                                 String price
    ) {
        String sql = SET_FACING_VALUE_SQL
                .replace("[OlCardId]", String.valueOf(olCardId))
                .replace("[PRODUCT_ID]", productIds)
                .replace("[PRICE]", TextUtils.isEmpty(price) ? "null" : price)
                .replace("[PRESENCE]", factor)
                .replace("[OutOfStockReason]", "null")
                .replace("[IS_FACING]", "1");

        MainDbProvider.execSQL(sql);
        Notifier.tblOutletFacing.fireEvent();
    }

    /**
     * Statement order matters. The deletes remove earlier saved Edit=0 rows only while edited rows
     * exist, so they must run before the updates turn Edit=1 into Edit=0. In the other order the
     * EXISTS test would find nothing, and the old rows would remain beside the new ones. Nothing
     * runs here; the caller executes the list.
     */
    public static List<String> getSQLtoSave(long olCardId) {
        final ArrayList<String> r = new ArrayList<String>();
        r.add(DELETE_OLD_DISTRIBUTION_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        r.add(DELETE_OLD_FACING_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        r.add(SAVE_DISTRIBUTION_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        r.add(SAVE_FACING_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        return r;
    }

    /**
     * Drops only the in-progress Edit=1 rows of the visit, leaving saved values as they were.
     */
    public static List<String> getSQLtoCancel(long olCardId) {
        final ArrayList<String> r = new ArrayList<String>();
        r.add(CANCEL_DISTRIBUTION_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        r.add(CANCEL_FACING_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        return r;
    }

    /**
     * Builds a throwaway command for the state only to check that its list query is valid SQL.
     */
    public static boolean validateDistributionListQuery(long olCardId, DistributionListState state) {
        return (new DbDistributionListCmd(olCardId, state)).validateSql();
    }

    /**
     * Rewrites each edited row of the visit with IsSetup and IsPresent set to 0 and no
     * out-of-stock reason, keeping its price; saved rows are untouched.
     */
    public static void resetEnteredDistribution(long olCardId) {
        final String sql = RESET_ENTERED_DISTRIBUTION_QUERY.replace("[visitId]", Long.toString(olCardId));
        MainDbProvider.execSQL(sql);
        Notifier.tblOutletDistribution.fireEvent();
    }

    /**
     * Auto-filling: copies distribution and facing of the outlet's last visit with data (same capture
     * modes) into the current visit where nothing is entered yet. True when there was data to copy.
     */
    public static boolean fillDataFromLastVisit() {
        // Returns false before any write when neither table has values to copy; the check fills
        // the template the same way as the inserts.
        if (!MainDbProvider.hasRows(IS_EXISTS_DATA_FOR_AUTO_FILLING_SQL))
            return false;
        // Listeners of both tables are notified even when only one of the inserts added rows.
        MainDbProvider.execBlock(AUTO_FILLING_INSERTS_SQL);
        Notifier.tblOutletDistribution.fireEvent();
        Notifier.tblOutletFacing.fireEvent();
        return true;
    }

    /**
     * Looks at Edit=1 rows of any visit, not of one given visit.
     */
    public static boolean hasDistributionEntered() {
        return MainDbProvider.hasRows(DISTRIBUTION_HAS_DATA_QUERY);
    }

    /**
     *
     * @return true if there are no documents other than return documents
     */
    public static boolean hasOnlyReturnDocuments() {
        // Ordering by IsReturn puts a 0 first whenever any edited order is not a return, so 1
        // comes back only when every edited order is a return.
        return MainDbProvider.queryForInt(1, HAS_ONLY_RETURN_DOCUMENTS) == 1;
    }

    /**
     * Reads the mode code from the visit whose Edit is not 0 and maps it through
     * CaptureModeEnum.getModeById; the facing mode below works the same way with
     * FacingCaptureMode.
     */
    public static CaptureModeEnum getCurrentDistributionMode() {
        return CaptureModeEnum.getModeById(MainDbProvider.queryForInt(GET_DISTRIBUTION_MODE));
    }

    public static CaptureModeEnum getCurrentFacingMode() {
        return CaptureModeEnum.getModeById(MainDbProvider.queryForInt(GET_FACING_MODE));
    }

    public static String[] getSearchProjection() {
        return new String[]{ "Name" };
    }

    /**
     * An empty or null search yields no condition; otherwise the template columns and the text go
     * to Utils.genSearchStr.
     */
    private static String getSearchString(String searchStr, String[] searchStrTemplate) {
        if (!TextUtils.isEmpty(searchStr)) {
            return Utils.genSearchStr(searchStrTemplate, searchStr);
        } else {
            return "";
        }
    }

    /**
     * Classifier kinds are joined with OR inside one parenthesis opened by the first non-null
     * list, so a product matches if it fits any of them. For categories [1,2], no groups and types
     * [5], the result is " AND (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (5) ) ". A null
     * model, or one with all lists null, gives an empty string.
     */
    private static String getClassifierFilter(ProductFiltersTreeAdapter.ProductInfoModel filterProductInfo) {
        StringBuilder filterClassifier = new StringBuilder();
        if (filterProductInfo != null) {
            if (filterProductInfo.categories != null) {
                filterClassifier
                        .append(" AND (ProdCategory_Id IN (")
                        .append(TextUtils.join(",", filterProductInfo.categories))
                        .append(") ");
            }

            if (filterProductInfo.groups != null) {
                filterClassifier
                        .append(filterProductInfo.categories != null ? " OR " : " AND (")
                        .append(" ProdGroup_Id IN (")
                        .append(TextUtils.join(",", filterProductInfo.groups))
                        .append(") ");
            }

            if (filterProductInfo.types != null) {
                filterClassifier
                        .append((filterProductInfo.categories != null || filterProductInfo.groups != null) ? " OR " : " AND (")
                        .append(" ProductType_Id IN (")
                        .append(TextUtils.join(",", filterProductInfo.types))
                        .append(") ");
            }

            // Closes the parenthesis only when one of the branches above opened it.
            if (filterProductInfo.categories != null || filterProductInfo.groups != null || filterProductInfo.types != null) {
                filterClassifier.append(") ");
            }
        }

        return filterClassifier.toString();
    }

    /**
     * -1 selects products without a subcategory, matching the first entry of getSubCategories. 0
     * means no filter, and any other id is an exact match.
     */
    private static String getSubcategoryFilter(final int subCategoryId) {
        String subCategoryFilter;
        if (subCategoryId == -1)
            subCategoryFilter = " AND p.ProdSubCategory_ID IS NULL";
        else if (subCategoryId == 0)
            subCategoryFilter = "";
        else
            subCategoryFilter = " AND p.ProdSubCategory_ID=" + subCategoryId;
        return subCategoryFilter;
    }

    /***
     * Build the query to apply the alternative classification filter.
     */
    private static String getAltClassificationFilter(AltClassificationFiltersTreeAdapter.AltClassificationInfoModel filterClassification) {
        String sqlFilter = "";
        // A null model or null list means no filter; an empty list keeps products that have any
        // alternative classification link.
        if (filterClassification != null && filterClassification.altClassifications != null) {
            if (filterClassification.altClassifications.size() == 0) {
                sqlFilter = " AND p.Product_Id IN(SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl)";
            } else {
                // With the AND preference, each group from
                // DbOrdering.getAltClassificationFilterGrouped becomes its own IN subquery, so a
                // product must be linked to a class from every group. Otherwise one subquery
                // accepts any of the classes. The strings from DbOrdering come right after IN and
                // must bring their own parentheses.
                if (Preferences.getObj().B_FILTER_PRODUCTS_ALT_CLASSIFICATION_BY_AND.get()) {
                    List<String> filterGroup = DbOrdering.getAltClassificationFilterGrouped(filterClassification);
                    for(String expressionTerm : filterGroup){
                        sqlFilter += " AND p.Product_Id IN(SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl WHERE pacl.PAClas_ID IN" + expressionTerm + ")";
                    }
                } else {
                    sqlFilter = " AND p.Product_Id IN(SELECT pacl.Product_Id FROM tblProductAltClassificationLinks pacl WHERE pacl.PAClas_ID IN" + DbOrdering.getAltClassificationFilterStr(filterClassification) + ")";
                }
            }
        }
        return sqlFilter;
    }

    /***
     * Build the query to apply the brand filter.
     */
    private static String getBrandFilter(MultiSelectValue filterBrands) {
        String sqlFilter = "";
        // Builds "(,3,7)" from selected brands 3 and 7, then removes the first comma to get
        // "(3,7)"; with nothing selected, no filter is added.
        if (filterBrands != null && filterBrands.getSelectedSize() != 0) {
            List<ListItemValueModel> list = filterBrands.getSelected();
            String collectionString = "(";
            for (ListItemValueModel listItemValueModel : list)
                collectionString += ("," + listItemValueModel.filterIntId);
            collectionString += ")";
            sqlFilter = " AND p.ProductBrand_Id IN" + collectionString.replaceFirst(",", "");
        }
        return sqlFilter;
    }

    /**
     * Matches products listed in the chosen UPLs either by Product_Id with objectType 1 or by
     * HLCode with objectType 3; an empty or null id list adds no condition.
     */
    private static String getUplFilter(String uplFilter) {
        String uplFilterForQuery = "";
        if (!TextUtils.isEmpty(uplFilter)){
            uplFilterForQuery = UPL_FILTER_CONDITION_SQL
                    .replace("[UPL_FILTER_ITEMS]", uplFilter);
        }
        return uplFilterForQuery;
    }

    public static List<ListItemValueModel> getUnits() {
        return FiltersDao.get().getListItemValueModels(GET_UNITS_SQL).asList(ListItemValueModel::new);
    }

    /**
     * The application context is needed only for the localized label of the no-subcategory entry.
     */
    public static List<ListItemValueModel> getSubCategories() {
        Context context = SalesWorksApplication.getContext();
        return FiltersDao.get().getListItemValueModels(GET_SUBCATEGORIES_SQL.replace("[NullSubcategories]", context.getString(R.string.label_order_null_subcategories))).asList(ListItemValueModel::new);
    }


    /**
     * The returned command keeps the visit id and the built SQL for later getItems, getItem and
     * update calls.
     */
    public static DbDistributionListCmd createDistributionList(long olCardId, DistributionListState state) {
        return new DbDistributionListCmd(olCardId, state);
    }

    /**
     * The option row drives the result: the LEFT JOIN keeps it even when the product has no
     * distribution row, and the Edit flag of that row is not checked.
     */
    public static Integer getDistribution(long olcardId, int productId) {
        final String sql = GET_DISTRIBUTION
                .replace("[visit_id]", String.valueOf(olcardId))
                .replace("[product_id]", String.valueOf(productId));
        // A NULL column becomes a null Integer instead of 0.
        return MainDbProvider.queryFor(c -> c.isNull(0) ? null : c.getInt(0), sql);
    }

    /**
     * Reads only the edited row; a NULL reason gives null.
     */
    public static Integer getOOSReasonByDistribution(long olcardId, long productId) {
        final String sql = GET_REASON_OOS_BY_DISTRIBUTION
                .replace("[visit_id]", String.valueOf(olcardId))
                .replace("[product_id]", String.valueOf(productId));
        return MainDbProvider.queryFor(c -> c.isNull(0) ? null : c.getInt(0), sql);
    }

    /**
     * Sets the reason on the product's row for the visit id passed as clientId, whatever its Edit
     * flag; null clears it.
     */
    public static void setOOSReason(long clientId, long productId, Integer value) {
        final String sql = SET_OOS_REASON
                .replace("[visit_id]", String.valueOf(clientId))
                .replace("[product_id]", String.valueOf(productId))
                .replace("[value]", value == null ? "null" : String.valueOf(value));
        MainDbProvider.execSQL(sql);
    }

    /**
     * True when none of the given UPL ids has Type 2.
     */
    public static boolean getNotIsContractList(String uplIds){
        return MainDbProvider.queryForInt(GET_NOT_IS_CONTRACT_LIST.replace("[UPLIds]",uplIds)) == 0;
    }

    /**
     * Fills a visit's distribution from questionnaire answers. The edit value read here selects
     * which card the product list reads and is written into the new rows. Rows with Edit above 0
     * are deleted first, so earlier edits are replaced while saved Edit=0 rows stay; the delete
     * and the insert are two separate calls.
     */
    public static void initDistributionFromQuestionnaireCR(long mTaskId) {
        final long olId = DbOutletCoordinates.getOutletForVisit(mTaskId);
        final long start = System.currentTimeMillis();
        final int edit = MainDbProvider.queryForInt(0, SQL_IS_EDITING_VISIT.replace("[OLCard_Id]", String.valueOf(mTaskId)));
        Log.d(TAG, "initDistributionFromQuestionnaireCR: edit = " + edit);
        // [productsList] is replaced before [edit], so the [edit] slot inside the spliced product
        // list query is filled too.
        final String sql = SQL_INSERT_DISTRIBUTION
                .replace("[OLCard_Id]", String.valueOf(mTaskId))
                .replace("[productsList]", formProductsList(mTaskId, olId))
                .replace("[edit]", String.valueOf(edit))
                .replace("[DistributionCaptureMode]", String.valueOf(UserPrefs.getObj().DISTRIBUTION_CAPTURE_MODE.get()));

        MainDbProvider.execSQL(SQL_DELETE_PREVIOUS_DATA.replace("[OLCard_Id]", String.valueOf(mTaskId)));
        MainDbProvider.execSQL(sql);
        com.solroren.sw.logback.Log.d(TAG, "initDistributionFromQuestionnaire end, duration ms = " + (System.currentTimeMillis() - start));
    }

    /**
     * Returns the query for the ids of products shown for the visit in the chosen list mode, with
     * [edit] still in place for the caller to fill. In base product mode, one product per HLCode
     * group comes back, picked by price, stock and UPL quantity as in update.
     */
    public static String formProductsList(long olCardId, long outletId) {
        boolean useWarehouseSelection = Preferences.getObj().B_WAREHOUSE_SELECTION_MODE.get();
        String sql = DISTRIBUTION_LIST_SQL_IDS.replace("[OlCardId]", Long.toString(olCardId));
        if ((boolean) UserPrefs.getObj().B_SHOW_ONE_PRODUCT_FROM_PRODUCTS_LIST_INCLUDED_IN_BASEPRODUCT_LIST.get()) {
            return sql
                    .replace("[priorityExpression]",
                            useWarehouseSelection ?
                                    GET_BASE_PRODUCT_LIST.replace("[warehouseSelectionExpression]",
                                            WAREHOUSE_SELECTION_ON_OUTLET_BINDING)
                                    : GET_BASE_PRODUCT_LIST.replace("[warehouseSelectionExpression]",
                                    WAREHOUSE_SELECTION_WITHOUT_OUTLET_BINDING))
                    .replace("[outletId]", Long.toString(outletId))
                    .replace("[contractListFiltration]", "");
        } else {
            return sql
                    .replace("[contractListFiltration]", "")
                    .replace("[priorityExpression]", "tblProducts ");
        }
    }

    private static final String GET_DISTRIBUTION =
            //в режимах 0 и 3 возвращается сохраненное IsPresent (NULL, если строки нет), в остальных режимах -1
            "SELECT ifnull(val, IsPresent) distr FROM ( " +
                "SELECT " +
                "d.IsPresent, CASE o.Value WHEN 0 THEN NULL WHEN 3 THEN NULL ELSE -1 END val " +
                "FROM tblMobileModuleUserOptions o " +
                "LEFT JOIN tblOutletDistribution d  " +
                    "ON d.OLCard_Id = [visit_id] AND d.Product_Id = [product_id] " +
                "WHERE o.Code LIKE 'DistributionCaptureMode' " +
            ") ";
    private static final String GET_REASON_OOS_BY_DISTRIBUTION =
            "SELECT d.OutOfStockReason " +
            "FROM tblOutletDistribution d " +
            "WHERE d.OLCard_Id = [visit_id] AND d.Product_Id = [product_id] AND d.Edit = 1 ";
    private static final String SET_OOS_REASON =
            "UPDATE tblOutletDistribution SET OutOfStockReason = [value] " +
            "WHERE OLCard_Id = [visit_id] AND Product_Id = [product_id] ";

    private static final String HAS_ONLY_RETURN_DOCUMENTS =
            "SELECT h.IsReturn FROM tblOutletOrderH h WHERE h.Edit <> 0 ORDER BY h.IsReturn LIMIT 1 ";

    private static final String GET_DISTRIBUTION_MODE =
            "SELECT h.DistributionCaptureMode FROM tblOutletCardH h WHERE h.Edit <> 0 ";
    private static final String GET_FACING_MODE =
            "SELECT h.FacingCaptureMode FROM tblOutletCardH h WHERE h.Edit <> 0 ";

    /**
     * Yields 1 only for the given card while its Edit is 1, and no row otherwise.
     */
    private static final String SQL_IS_EDITING_VISIT =
            "SELECT 1 FROM tblOutletCardH WHERE OLCard_Id = [OLCard_Id] AND Edit = 1";
    private static final String SQL_DELETE_PREVIOUS_DATA =
            "DELETE FROM " + TABLE_DISTRIBUTION + " WHERE OLCard_Id = [OLCard_Id] AND Edit > 0";
    /**
     * Questionnaire quantities are summed per product and kept only for products in the visit's
     * list. In capture modes 0 and 3, a positive sum becomes 1 and zero or less becomes 2; other
     * modes store the sum itself. Quantities 2 and 3 give 5, stored as 1 in mode 0 and as 5 in
     * mode 1.
     */
    private static final String SQL_INSERT_DISTRIBUTION =
            "WITH grouped AS ( SELECT OLCard_Id, Product_Id, sum(Quantity) present " +
                "FROM tblProductsAvailabilityFromQuestionnaire " +
                "WHERE OLCard_Id = [OLCard_Id] GROUP BY Product_Id ), " +
            "distrProducts AS ([productsList] ) " +
            "REPLACE INTO " + TABLE_DISTRIBUTION + " " +
            "SELECT g.OLCard_Id, p.Product_Id, [edit], 0.0, 0, " +
                "CASE WHEN [DistributionCaptureMode] IN (0, 3) THEN ( CASE WHEN present > 0 THEN 1 ELSE 2 END ) ELSE present END IsPresent, NULL " +
            "FROM grouped g INNER JOIN distrProducts p ON p.Product_Id = g.Product_Id";

    private static final String DISTRIBUTION_HAS_DATA_QUERY =
            "SELECT 1 FROM " + TABLE_DISTRIBUTION + " WHERE Edit=1 LIMIT 1";

    private static final String RESET_ENTERED_DISTRIBUTION_QUERY =
            "REPLACE INTO " + TABLE_DISTRIBUTION + " (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent, OutOfStockReason) " +
                "SELECT OLCard_Id, Product_Id, Edit, 0, Price, 0, null " +
                "FROM " + TABLE_DISTRIBUTION + " WHERE OLCard_Id=[visitId] AND Edit=1";

    private static final String CANCEL_DISTRIBUTION_QUERY =
            "DELETE FROM " + TABLE_DISTRIBUTION + " WHERE OLCard_Id=[visitId] AND Edit=1";
    private static final String CANCEL_FACING_QUERY =
            "DELETE FROM " + TABLE_FACING + " WHERE OLCard_Id=[visitId] AND Edit=1";

    /**
     * The EXISTS guard keeps saved values when nothing was edited, so saving an untouched visit
     * does not erase them.
     */
    private static final String DELETE_OLD_DISTRIBUTION_QUERY =
            "DELETE FROM " + TABLE_DISTRIBUTION + " " +
            "WHERE OLCard_Id=[visitId] AND Edit=0 " +
                "AND EXISTS (SELECT 1 FROM " + TABLE_DISTRIBUTION + " WHERE OLCard_Id=[visitId] AND Edit=1)";
    private static final String DELETE_OLD_FACING_QUERY =
            "DELETE FROM " + TABLE_FACING + " " +
            "WHERE OLCard_Id=[visitId] AND Edit=0 " +
                "AND EXISTS (SELECT 1 FROM " + TABLE_FACING + " WHERE OLCard_Id=[visitId] AND Edit=1)";
    /**
     * Afterwards the visit has no Edit=1 rows left in this table.
     */
    private static final String SAVE_DISTRIBUTION_QUERY =
            "UPDATE " + TABLE_DISTRIBUTION + " SET Edit=0 WHERE OLCard_Id=[visitId] AND Edit=1";
    private static final String SAVE_FACING_QUERY =
            "UPDATE " + TABLE_FACING + " SET Edit=0 WHERE OLCard_Id=[visitId] AND Edit=1";

    /**
     * Added only when the state enables them; they refer to the aliases d and f of the edited rows
     * in DISTRIBUTION_LIST_SQL.
     */
    private static final String DISTRIBUTION_QUANTITY_FILTER = " AND d.Price != 0 ";
    private static final String DISTRIBUTION_FACING_FILTER = " AND f.IsPresent != 0 ";

    /**
     * useLocalNames is true only when both preferences summed for it in the se subquery are set;
     * useFullProductNames then chooses between full and short names.
     */
    private static final String NAME_EXPRESSION =
            "CASE WHEN useLocalNames THEN CASE WHEN useFullProductNames THEN p.LocalProductName ELSE p.LocalProductShortName END " +
            "ELSE CASE WHEN useFullProductNames THEN p.ProductName ELSE p.ProductShortName END END ";

    /**
     * Both subqueries are joined with OR inside one parenthesis, so a product qualifies when it is
     * listed itself or through its HLCode.
     */
    private static final String UPL_FILTER_CONDITION_SQL =
            "AND (p.Product_Id IN (SELECT ui.Item_id "
                    + "FROM tblUplProperties up "
                    + "INNER JOIN tblUplPropertiesByItem ui "
                    + "ON up.upl_id=ui.upl_id "
                    + "WHERE up.upl_id IN([UPL_FILTER_ITEMS])"
                    + " AND up.upl_id=ui.upl_id"
                    + " AND up.objectType=1) "
                    + "OR p.HLCode IN (SELECT ui.Item_id "
                    + "FROM tblUplProperties up "
                    + "INNER JOIN tblUplPropertiesByItem ui "
                    + "ON up.upl_id=ui.upl_id "
                    + "WHERE up.upl_id IN([UPL_FILTER_ITEMS])"
                    + " AND up.objectType=3 )) ";

    /**
     * Non-weight products take the presence cast to an integer, while weight products keep three
     * decimals, so 2.75 gives 2 for a piece product and 2.75 for a weight product. Prices are
     * rounded to two decimals and clamped to 0..9999999.99, and presence is clamped to 0..9999.
     * Missing values fall back to the row already stored for the visit, then to 0. With
     * [IS_FACING] 1, products whose IsConcurrent is 1 are skipped.
     */
    private static final String SET_DISTRIBUTION_VALUE_SQL =
            "REPLACE INTO " + TABLE_DISTRIBUTION + " (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent, OutOfStockReason)" +
                    " SELECT [OlCardId], p.Product_Id, 1, 0," +
                    " max(min(round(COALESCE([PRICE], t.Price, 0.0),2),9999999.99),0.0)," +
                    " max(min(COALESCE(presence, t.IsPresent, 0.0), 9999), 0)," +
                    " [OutOfStockReason] OutOfStockReason " +
                    "FROM (SELECT cast([PRESENCE] as int) presence, Product_Id " +
                        "FROM tblProducts WHERE (CASE WHEN 1 = [IS_FACING] THEN IsConcurrent != 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) AND IsProductWeight=0 " +
                        "UNION ALL " +
                        "SELECT round([PRESENCE],3), Product_Id " +
                        "FROM tblProducts WHERE (CASE WHEN 1 = [IS_FACING] THEN IsConcurrent != 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) AND IsProductWeight!=0 " +
                        ") p " +
                    "LEFT JOIN " + TABLE_DISTRIBUTION + " t " +
                    "ON p.Product_Id=t.Product_Id " +
                    "AND t.OlCard_Id=[OlCardId] ";

    /**
     * For each product that shares a non-empty HLCode with the written ones, is not one of them,
     * and is marked distributionNecessary by the selective distribution subquery, adds an edited
     * row with price and presence 0, unless the product already has an edited row.
     */
    private static final String SET_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY =
            "REPLACE INTO " + TABLE_DISTRIBUTION + " (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent)" +
                    " SELECT [OlCardId], p.Product_id, 1, 0, 0.0, 0" +
                    " FROM tblProducts p, ([distributionNecessarySubquery]) s, (SELECT HLCode FROM tblProducts WHERE Product_id IN([PRODUCT_ID]) AND length(HLCode)>0) a" +
                    " WHERE p.Product_id NOT IN([PRODUCT_ID])" +
                        " AND p.Product_id=s.Productid AND s.distributionNecessary" +
                        " AND p.HLCode=a.HLCode AND NOT EXISTS(SELECT 1 FROM " + TABLE_DISTRIBUTION + " WHERE OLCard_Id=[OlCardId] AND Product_id=p.Product_id AND Edit=1)";

    /**
     * Uses the same clamping and rounding as the distribution template, but has no out-of-stock
     * column.
     */
    private static final String SET_FACING_VALUE_SQL =
            "REPLACE INTO " + TABLE_FACING + " (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent)" +
                    " SELECT [OlCardId], p.Product_Id, 1, 0," +
                    " max(min(round(COALESCE([PRICE], t.Price, 0.0),2),9999999.99),0.0)," +
                    " max(min(COALESCE(presence, t.IsPresent, 0.0), 9999), 0)" +
                    " FROM (SELECT cast([PRESENCE] as int) presence, Product_Id " +
                        "FROM tblProducts WHERE (CASE WHEN 1 = [IS_FACING] THEN IsConcurrent != 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) AND IsProductWeight=0 " +
                        "UNION ALL " +
                        "SELECT round([PRESENCE],3), Product_Id " +
                        "FROM tblProducts WHERE (CASE WHEN 1 = [IS_FACING] THEN IsConcurrent != 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) AND IsProductWeight!=0 " +
                        ") p " +
                    "LEFT JOIN " + TABLE_FACING + " t " +
                    "ON p.Product_Id=t.Product_Id " +
                    "AND t.OlCard_Id=[OlCardId] ";

    /**
     * Opening of a grouping select wrapped around the last-visit template. Prices are summed, and
     * [aggregationParameter] decides how IsPresent is combined; the caller closes it with "last
     * GROUP BY last.hlcode)".
     */
    private static final String SELECT_FOR_LAST_DISTRIBUTION_QUERY =
            "SELECT last.OLCard_Id, last.Product_Id, 1 Edit, sum(last.Price) Price, last.IsSetup, [aggregationParameter] IsPresent, last.HLCode FROM(";
    /**
     * Treats the values as presence codes 1 and 2 and rounds their average to the nearer code,
     * with ties going to 1.
     */
    private static final String CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION = "CASE WHEN (avg(last.IsPresent))<=1.5 THEN 1.0 ELSE 2.0 END";

    /**
     * Id-only form of the list query, used to limit questionnaire rows. Unlike
     * DISTRIBUTION_LIST_SQL, it reads the card with the Edit value given through [edit] and has no
     * filters, search or ordering.
     */
    private static final String DISTRIBUTION_LIST_SQL_IDS =
            "SELECT p.Product_Id Product_Id " +
            "FROM [priorityExpression] p, (SELECT DISTINCT p.Product_Id FROM tblProductsActTypesLinks p, tblOutletCardH c, tblCustomersActTypesLinks cl WHERE c.OlCard_Id=[OlCardId] AND c.Edit=[edit] AND c.Cust_id=cl.Cust_id AND cl.ActivityType=p.ActivityType) pa, " +
            "(SELECT " +
                "sum(prefValue AND pref_id IN(52,53))=2 useLocalNames," +
                "sum(prefValue AND pref_id=350) useFullProductNames," +
                "sum(prefValue AND pref_id=52)=0 globalProductMode " +
                "FROM tblPreferences WHERE " +
                "pref_id IN (52, 53, 350)" +
            ") se " +
            "WHERE p.Product_Id=pa.Product_Id " +
            "AND (se.globalProductMode OR p.LocalProductCode IS NOT NULL OR p.IsConcurrent) " +
            "AND p.IsBonuse=0 ";

    /**
     * Current-visit values come from rows with Edit=1; DistrValue and FacingValue are -1 when no
     * such row exists. The pa subquery limits products to the activity types of the visit's
     * customer. A product is kept when the se flags enable global mode, when it has a local code,
     * or when it is concurrent; bonus products are left out. HasContent is true when product
     * content is registered for the id, and the PLU join supplies the network code used in search.
     */
    private static final String DISTRIBUTION_LIST_SQL = "SELECT " +
            "d.Price Price, p.Product_Id Product_Id,p.IsProductWeight IsProductWeight, " +
            "[nameExpression] Name, " +
            "ifnull(p.IsConcurrent, 0) IsConcurrent, ifnull(d.IsPresent, -1) DistrValue, d.OutOfStockReason OutOfStockReason, ifnull(f.IsPresent, -1) FacingValue, md.ExpirationDate ExpirationDate, e.Estimate_qty Estimate," +
            "lastDist.IsPresent LastDistrValue, lastFacing.IsPresent LastFacingValue, " +

            "[priceChooserSubquery] content.Product_Id IS NOT NULL HasContent, [lastSoldExpression] LastSold " +

            "FROM [priorityExpression] p, (" +
                    "SELECT DISTINCT p.Product_Id FROM tblProductsActTypesLinks p, tblOutletCardH c, tblCustomersActTypesLinks cl " +
                    "WHERE /*[singleProductFilter]*/ c.OlCard_Id=[OlCardId] AND c.Edit=1 AND c.Cust_id=cl.Cust_id AND cl.ActivityType=p.ActivityType" +
                    ") pa, " +
            "(SELECT " +
                "sum(prefValue AND pref_id IN(52,53))=2 useLocalNames," +
                "sum(prefValue AND pref_id=350) useFullProductNames," +
                "sum(prefValue AND pref_id=52)=0 globalProductMode " +
                    "FROM tblPreferences " +
                    "WHERE pref_id IN (52, 53, 350)" +
            ") se " +
            "[uplSortByOrderQuery] " +
            "[uplSortByPriorityQuery] " +

            "LEFT JOIN " + TABLE_DISTRIBUTION + " d " +
                "ON d.OlCard_Id=[OlCardId] AND d.Product_id=p.Product_id AND d.Edit=1 " +
            "LEFT JOIN " + TABLE_FACING + " f " +
                "ON f.OlCard_Id=[OlCardId] AND f.Product_id=p.Product_id AND f.Edit=1 " +
            "LEFT JOIN tblOutletEstimateOrder_E e " +
                "ON e.OlCard_Id=[OlCardId] AND e.Product_Id=p.Product_Id " +
            "LEFT JOIN vwProductExpirationDate md " +
                "ON md.OlCard_Id=[OlCardId] AND md.Product_Id=p.Product_Id " +
            "LEFT JOIN (SELECT n.Product_Id, n.PLU, ch.OLCard_Id " +
            "FROM tblOutlets o " +
            "LEFT JOIN tblNetworkProductCodes n ON n.Network_id = o.Network_id " +
            "LEFT JOIN tblOutletCardH ch ON ch.OL_Id = o.OL_Id " +
            "WHERE ch.Edit = 1) npc ON npc.Product_Id = p.Product_Id AND npc.OLCard_Id = [OlCardId] " +
            "LEFT JOIN [joinForLastDistr] " +
            "LEFT JOIN [joinForLastFacing] " +
            "LEFT JOIN ( SELECT (CAST(EntityId AS integer)) Product_Id FROM  tblContentByEntity "
            + "WHERE EntityTypeId =  "
            + ContentTypes.Products.getValue()
            + " GROUP BY EntityId ) content ON content.Product_Id = p.Product_Id " +
            "[lastSoldQuery] " +

            "WHERE p.Product_Id=pa.Product_Id AND (se.globalProductMode OR p.LocalProductCode IS NOT NULL OR p.IsConcurrent) " +
            "AND p.IsBonuse=0 [$$filter$$] [SEARCH] " +
            "ORDER BY [SORT_ORDER] ";

    //[outletId]
    private static final String GET_BASE_PRODUCT_LIST = "(SELECT cast(substr( min((p.Price IS NULL) || ((p.Stock IS NULL)*(p.Price IS NULL)) || ((p.Qty IS NULL)*(p.Price IS NULL)*(p.Stock IS NULL)) || substr('00000000000000000000'||p.Product_Id,-12,12)),4)  as int) Product_Id, prod.IsProductWeight IsProductWeight, coalesce(pc.ProductCombineShortName,( CASE WHEN useLocalNames THEN CASE WHEN useFullProductNames THEN prod.LocalProductName ELSE prod.LocalProductShortName END ELSE CASE WHEN useFullProductNames THEN prod.ProductName ELSE prod.ProductShortName END END)) Name, ifnull(prod.IsConcurrent, 0) IsConcurrent, prod.LocalProductCode LocalProductCode, prod.ProductCode, prod.ProductName, prod.ProductShortName, prod.LocalProductName, prod.LocalProductShortName,prod.IsBonuse IsBonuse, prod.HLCode HLCode, prod.EANCode, prod.SortOrder, prod.ProdCategory_Id, prod.ProdGroup_Id ProdGroup_Id, prod.ProdSubCategory_ID, prod.ProductType_Id, prod.ServiceBit,prod.ProductBrand_Id " +
            "FROM (SELECT p.Product_Id Product_Id, pc.ProductCombineName Name, ifnull(p.IsConcurrent, 0) IsConcurrent, p.HLCode HLCode, p.SortOrder, pl.Price, stock1.Stock, existance.Qty " +
            "FROM tblProducts p " +
            "LEFT JOIN tblProductCombine pc " +
            "ON p.HlCode = pc.HLCode " +
            "LEFT JOIN (SELECT p.Product_Id, pbi.Qty " +
            "FROM tblProducts p " +
            "INNER JOIN tblUPLPropertiesByItem pbi ON p.Product_Id = pbi.Item_Id " +
            "WHERE pbi.UPL_ID IN (SELECT UPL_ID FROM tblUPLProperties WHERE UPL_Id IN (SELECT UPL_ID FROM tblOutletUPLMap WHERE OL_ID = [outletId]) AND ObjectType = 1 AND Type = 0)) existance " +
            "ON existance.Product_Id = p.Product_Id " +
            "LEFT JOIN ([warehouseSelectionExpression]) stock1 " +
            "ON p.Product_Id = stock1.product_id " +
            "LEFT JOIN " +
            "(SELECT pl.Product_Id, pl.Price " +
            "FROM tblPriceList pl  " +
            "WHERE pl.PayForm_Id IN " +
            "(SELECT PayForm_Id FROM tblPayForms WHERE IsBasePayment = 1 AND Cust_Id = (SELECT Cust_Id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1)) " +
            "UNION " +
            "SELECT pl.Product_Id, pl.Price " +
            "FROM tblPriceList pl " +
            "WHERE pl.PayForm_Id in (SELECT PayForm_Id FROM tblOutletPayForms WHERE ol_id = [outletId] )) pl " +
            "ON pl.Product_Id = p.Product_Id " +
            "WHERE p.IsConcurrent = 0 " +
            "[contractListFiltration]) p, " +
            "(SELECT sum(prefValue AND pref_id IN (52, 53)) = 2 useLocalNames, sum(prefValue AND pref_id = 350) useFullProductNames " +
            "FROM tblPreferences " +
            "WHERE pref_id IN (52, 53, 350)) " +
            "LEFT JOIN tblProductCombine pc ON p.HlCode = pc.HLCode " +
            "LEFT JOIN tblProducts prod ON p.Product_id = prod.Product_Id " +
            "GROUP BY COALESCE(prod.HLCode,prod.Product_id) " +
            "UNION ALL " +
            "SELECT p.Product_Id Product_Id, p.IsProductWeight IsProductWeight, " +
            "CASE WHEN useLocalNames THEN CASE WHEN useFullProductNames THEN p.LocalProductName ELSE p.LocalProductShortName END ELSE CASE WHEN useFullProductNames THEN p.ProductName ELSE p.ProductShortName END END Name, " +
            "ifnull(p.IsConcurrent, 0) IsConcurrent, p.LocalProductCode LocalProductCode, p.ProductCode, p.ProductName, p.ProductShortName, p.LocalProductName, p.LocalProductShortName, p.IsBonuse IsBonuse, p.HLCode HLCode, p.EANCode,p.SortOrder, p.ProdCategory_Id, p.ProdGroup_Id ProdGroup_Id, p.ProdSubCategory_ID, p.ProductType_Id, p.ServiceBit,p.ProductBrand_Id " +
            "FROM tblProducts p, " +
            "(SELECT sum(prefValue AND pref_id IN (52, 53)) = 2 useLocalNames, sum(prefValue AND pref_id = 350) useFullProductNames " +
            "FROM tblPreferences " +
            "WHERE pref_id IN (52, 53, 350)) " +
            "WHERE p.isConcurrent = 1) ";

}
