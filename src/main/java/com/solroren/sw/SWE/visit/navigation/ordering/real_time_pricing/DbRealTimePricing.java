/*
 * Runs the local SQLite work behind real-time pricing. It reads the web configuration, the order
 * header and the order's item list that RTPricingModel sends out, and writes the item prices of an
 * Order back into tblOutletOrderD. Each query is a string template whose [OrderNo], [ProductCode]
 * and [RowPrice] markers are filled with String.replace before MainDbProvider runs it. savePrices
 * does all its updates inside one runInTransaction call and prices a tare row from the product row
 * handled just before it. deleteTare and returnPriceListPrices rewrite an order's detail rows
 * directly.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model.Item;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model.Order;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;

import java.util.List;

public class DbRealTimePricing
{

    /**
     * Takes only the most recent configuration row, by DLM descending.
     */
    private static final String CODE_LIST_VALUES_SQL = "SELECT Client, SalesOrganization, ParameterForWeb, UrlWeb FROM tblCustCodelistConfWeb ORDER BY DLM DESC LIMIT 1";

    /**
     * Columns, in the order HeaderDocumentValues reads them: execution date as YYYYMMDD, outlet
     * code, code of the staff member on the main link of the card's org structure, and 'R' for a
     * return order or 'N' otherwise.
     */
    private static final String HEADER_DOCUMENT_VALUES_SQL = "SELECT strftime( '%Y%m%d', ooh.OrderExecutionDate ) ExecutionDate, o.Ol_Code, s.Staff_Code, CASE WHEN ooh.IsReturn THEN 'R' ELSE 'N' END FROM tblOutletOrderH ooh INNER JOIN tblOutletCardH och ON och.OLCard_Id = ooh.OLCard_Id INNER JOIN tblOutlets o ON o.OL_Id = och.OL_Id INNER JOIN tblStaffOrganizationalStructureLinks sosl ON sosl.OrgStructureID = och.OrgStructureID AND sosl.IsMain INNER JOIN tblStaff s ON s.Staff_id = sosl.Staff_id WHERE ooh.OrderNo = [OrderNo]";

    /**
     * Flattens every edited detail row into one string of code;unit;quantity triples, all joined
     * by ';', so two rows give for example "A1;PC;4;B2;BOX;2"; the quantity counts returnable plus
     * ordered units.
     */
    private static final String DOCUMENT_ITEMS_SQL = "SELECT group_concat( p.ProductCode || ';' || u.UNIT_Name || ';' || ( ood.Product_qty + ood.IsReturnable ), ';' ) FROM tblOutletOrderD ood INNER JOIN tblProducts p ON ood.Product_Id = p.Product_Id INNER JOIN tblUnits u ON p.Unit_Id = u.UNIT_Id WHERE ood.OrderNo = [OrderNo] AND ood.Edit > 0";

    /**
     * Sets BasePrice and Price to the row price divided by the row's total quantity; the 100000000
     * factor stands on both sides of the division and cancels, so a row price of 12 over 4 units
     * gives 3. If that unit price is below 0.0083, both columns keep their old values.
     */
    private static final String EDIT_PRICE_SQL = "UPDATE tblOutletOrderD SET BasePrice = CASE WHEN [RowPrice] * 100000000 / ((IsReturnable + Product_qty) * 100000000 ) < 0.0083 THEN BasePrice ELSE [RowPrice] * 100000000 / ((IsReturnable + Product_qty) * 100000000 ) END, Price = CASE WHEN [RowPrice] * 100000000 / ((IsReturnable + Product_qty) * 100000000 ) < 0.0083 THEN Price ELSE [RowPrice] * 100000000 / ((IsReturnable + Product_qty) * 100000000 ) END WHERE Edit > 0 AND OrderNo = [OrderNo] AND Product_Id = (SELECT Product_Id FROM tblProducts WHERE ProductCode = '[ProductCode]')";

    /**
     * The LEFT JOIN keeps the product row even when the order has no edited line with positive
     * quantity for it; the fifth column is then NULL instead of the row being dropped.
     */
    private static final String GET_PRODUCT_MODEL_BY_CODE = "SELECT p.Product_Id, ProductCode, IsTare, IsExchangeBottle, ood.IsReturnable + ood.Product_qty FROM tblProducts p LEFT JOIN tblOutletOrderD ood ON ood.Product_Id = p.Product_Id AND Edit > 0 AND OrderNo = [OrderNo] AND (ood.IsReturnable + ood.Product_qty) > 0 WHERE ProductCode = '[ProductCode]' LIMIT 1";

    /**
     * Removes only Edit = 1 detail rows of tare products; rows with other Edit values stay.
     */
    private static final String DELETE_TARE = "DELETE FROM tblOutletOrderD WHERE OrderNo = [OrderNo] AND Edit = 1 AND Product_Id IN ( SELECT Product_Id FROM tblProducts WHERE IsTare )";

    /**
     * For each Edit = 1 detail row of an edited order, writes Price and BasePrice from the base
     * order's line for the same product when there is one, otherwise from the price list for the
     * order's pay form, and copies every other column unchanged. Rows with no price list entry for
     * that pay form are not touched. REPLACE INTO overwrites a row only where it clashes with an
     * existing one on a unique key.
     */
    private static final String RETURN_PRICE_LIST_PRICES = "REPLACE INTO tblOutletOrderD ( OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, Edit, LocalProductCode, PromotionPeriodId, ConsumerUnitId, PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, ReturnReasonId ) SELECT d.OrderNo, d.Product_Id, ifnull(bo.Price, pl.Price), d.Discount, ifnull(bo.Price, pl.Price), d.IsReturnable, d.Product_qty, d.VAT, d.Recommend_qty, d.Edit, d.LocalProductCode, d.PromotionPeriodId, d.ConsumerUnitId, d.PromoActivities_ID, d.DiscountWithoutPromo, d.BasePriceWithoutPromo, d.QtyWithoutPromo, d.ReturnReasonId FROM tblOutletOrderH h, tblOutletOrderD d, tblPriceList pl LEFT JOIN tblOutletOrderD bo ON bo.OrderNo = h.BaseOrderNo AND bo.Product_id = d.Product_id WHERE h.OrderNo = [OrderNo] AND h.Edit != 0 AND h.OrderNo = d.OrderNo AND d.Edit = 1 AND pl.PayForm_Id = h.PayForm_Id AND pl.Product_Id = d.Product_Id";

    private static final String HAS_PRODUCTS_IN_ORDER_SQL = "SELECT * FROM tblOutletOrderD WHERE OrderNo = [OrderNo] AND Edit > 0";

    /**
     * Lists the orders whose outlet card has SyncStatus = 1.
     */
    private static final String GET_NOT_SYNCED_ORDERS = "SELECT ooh.OrderNo FROM tblOutletOrderH ooh INNER JOIN tblOutletCardH och ON och.OLCard_Id = ooh.OLCard_Id WHERE och.SyncStatus = 1";

    public static CodeListValues getCodeListValues()
    {
        return MainDbProvider.queryFor( CodeListValues::new, CODE_LIST_VALUES_SQL );
    }

    public static boolean hasProductsInOrder( long orderNo )
    {
        String sql = HAS_PRODUCTS_IN_ORDER_SQL.replace( "[OrderNo]", String.valueOf( orderNo ) );
        return MainDbProvider.hasRows( sql );
    }

    public static HeaderDocumentValues getHeaderDocumentValues( long orderNo )
    {
        String sql = HEADER_DOCUMENT_VALUES_SQL.replace( "[OrderNo]", String.valueOf( orderNo ) );
        return MainDbProvider.queryFor( HeaderDocumentValues::new, sql );
    }

    public static String getDocumentItems( long orderNo )
    {
        String sql = DOCUMENT_ITEMS_SQL.replace( "[OrderNo]", String.valueOf( orderNo ) );
        return MainDbProvider.queryForString( sql );
    }

    /**
     * Walks the items in order and looks each product code up in the local catalogue; a code that
     * is not found is skipped and does not become previous. Non-tare products get their unit price
     * rewritten by EDIT_PRICE_SQL, and tare products go through DBProductsOrdered.packOrdering
     * instead. An empty item list returns before any transaction is opened.
     */
    public static void savePrices( long orderNo, Order order )
    {
        final List< Item > items = order.getItems();
        if ( items.isEmpty() )
            return;

        MainDbProvider.runInTransaction( () ->
        {
            // Last product found in the catalogue, tare or not; a tare row is only priced when
            // this holds a non-tare product.
            ProductInfoModel previous = null;
            for ( int i = 0; i < items.size(); i++ )
            {
                Item         item        = items.get( i );
                String       productCode = item.getProductCode();
                ProductInfoModel current     = getProductByCode( productCode, orderNo );
                if ( current == null )
                    continue;

                if ( !current.isTare() )
                {
                    double rowPrice = item.getNetRowPrice();
                    // A zero or negative row price leaves the stored price as it is.
                    if ( rowPrice > 0 )
                    {
                        // Single quotes in the product code are doubled so that it stays one SQL
                        // string literal.
                        String editPriceSql = EDIT_PRICE_SQL.replace( "[RowPrice]", String.valueOf( rowPrice ) )
                                                             .replace( "[OrderNo]", String.valueOf( orderNo ) )
                                                             .replace( "[ProductCode]", productCode.replace( "'", "''" ) );
                        MainDbProvider.execSQL( editPriceSql );
                    }

                }
                // a tare row is priced per unit of the non-tare product right before it
                else if ( Preferences.getObj().B_INCLUDE_PACKAGING_IN_ORDER.get() && previous != null && !previous.isTare() )
                {
                    int    unitQty;
                    double tarePcs;
                    // Exchange bottles are passed as units and other tare as pieces: with a
                    // previous quantity of 10 and a tare quantity of 10, an exchange bottle gives
                    // unitQty 20 and tarePcs 0, and other tare gives unitQty 0 and tarePcs 20.
                    if ( current.isExchangeBottle() )
                    {
                        unitQty = ( int ) ( current.getQtyInOrder() + previous.getQtyInOrder() );
                        tarePcs = 0;
                    }
                    else
                    {
                        unitQty = 0;
                        tarePcs = previous.getQtyInOrder() + current.getQtyInOrder();
                    }

                    double total      = item.getNetRowPrice();
                    // Divides the tare line's total by the preceding product's quantity and rounds
                    // to nine decimals, so a total of 25 over 10 units gives 2.5.
                    double totalPrice = Math.round( total * 1e9 / previous.getQtyInOrder() ) / 1e9;

                    DBProductsOrdered.packOrdering( orderNo, current.getProductId(), totalPrice, totalPrice, unitQty, tarePcs, 0 );

                }

                previous = current;
            }

        } );

    }

    /**
     * savePrices skips the item whenever this lookup yields null.
     */
    private static ProductInfoModel getProductByCode( String productCode, long orderNo )
    {
        String requestSql = GET_PRODUCT_MODEL_BY_CODE.replace( "[ProductCode]", productCode.replace( "'", "''" ) ).replace( "[OrderNo]", String.valueOf( orderNo ) );
        return MainDbProvider.queryFor( ProductInfoModel::new, requestSql );
    }

    public static void deleteTare( long orderNo )
    {
        String deleteSql = DELETE_TARE.replace( "[OrderNo]", String.valueOf( orderNo ) );
        MainDbProvider.execSQL( deleteSql );
    }

    public static void returnPriceListPrices( long orderNo )
    {
        String updateSql = RETURN_PRICE_LIST_PRICES.replace( "[OrderNo]", String.valueOf( orderNo ) );
        MainDbProvider.execSQL( updateSql );
    }

    public static List< Long > getNotSyncedOrders()
    {
        List< Long > notSynced = MainDbProvider.queryForList( cursor -> cursor.getLong( 0 ), GET_NOT_SYNCED_ORDERS );
        Log.d( "RealTimePricing", "getNotSyncedOrders = " + notSynced );
        return notSynced;
    }

}
