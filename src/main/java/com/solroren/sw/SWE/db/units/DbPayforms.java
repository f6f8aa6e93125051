/*
 * Exposes payment forms as a read-only data set reached through content URIs. A static helper
 * builds the single-item URI. The nested data source matches three URI patterns and turns each
 * into a query over tblPayforms. A single item is read straight from the table by id, while the
 * two list patterns fill a templated UNION subquery with order-type, outlet and customer filters
 * taken from fixed path positions. Match ids index both the URI pattern array and the content-type
 * array, so the two arrays must stay aligned.
 */
package com.solroren.sw.SWE.db.units;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solroren.sw.SWE.db.DataSourceReadOnlyUnit;
import com.solroren.sw.SWE.db.utils.RuleKeeper;
import com.solroren.sw.SWE.db.utils.RuleKeeper.Rule;

import ra.db.XSQLiteQueryBuilder;
import ra.dbengine.ISQLDatabase;

/**
 * Payforms layer contains Payforms Data Set definitions
 */
public class DbPayforms implements BaseColumns, SysInfoStatusColumns
{
    /**
     * URI path segments
     */
    private static final String PAYFORMS = "payforms";
    private static final String PAYFORM  = "payform";
    private static final String CUSTOMER = "customer";
    /**
     * Serves as the literal path label placed before the outlet id in the set URI pattern.
     */
    public static final String OUTLET    = "Ol_Id";

    /**
     * payform columns expected to be exposed
     */
    public static final String PAYFORM_ID = "PayForm_Id";
    public static final String PAYFORMNAME = "PayFormName";
    public static final String PAYFORMTYPE = "PayFormType";
    public static final String CREDITDAYS = "CreditDays";
    public static final String ORDERTYPE = "OrderType";
    public static final String PRINTORDER = "PrintOrder";
    public static final String PRINTCHECK = "PrintCheck";
    public static final String PRICEPRECISION = "PricePrecision";
    public static final String DISCOUNTCORRECTION = "DiscountCorrection";
    public static final String ISBASEPAYMENT = "IsBasePayment";
    public static final String ISPRODUCTDISCOUNT = "IsProductDiscount";
    public static final String ISRECOMMENDED = "IsRecommended";
    public static final String ALLOWPREDEFINEDDISCOUNTS = "AllowPredefinedDiscounts";
    public static final String PRINTCHECKONLY = "PrintCheckOnly";
    public static final String VATCALCMODE = "VatCalcMode";

    /**
     * Creates an URI to access {@link DbPayforms.PayFormsDS#PAYFORM_CONTENT_TYPE_ITEM} data set
     *
     * @param PayFormId - ID of payform to be get
     * @return the URI
     */
    public static Uri getUriPayform(int PayFormId)
    {
        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
        uriBuilder.authority("com.softserveinc.ssbs.swdata");
        uriBuilder.appendPath(PAYFORM);
        // The id becomes path segment 1, which is where query reads it for the item match; for
        // example, id 7 gives the path payform/7, matching the pattern payform/#.
        uriBuilder.appendPath(Integer.toString(PayFormId));
        return uriBuilder.build();
    }

    /**
     * Read-only data source whose query handles the three URI shapes listed in sUris and throws
     * IllegalArgumentException for any other match id.
     */
    public static class PayFormsDS extends DataSourceReadOnlyUnit
    {
        /**
         * Applied whenever the caller passes a null or empty sort order.
         */
        public static final String DEFAULT_SORT_ORDER = PAYFORM_ID + " ASC";

        private static final String TABLE_NAME = "tblPayforms";
        /**
         * The content types
         */
        private static final int CONTENT_TYPES_COUNT = 3;
        /**
         * Content-type indices mirror the URI match ids below (0 item, 1 set, 2 by order type),
         * because getType indexes sTypes directly with a match id.
         */
        private static final int PAYFORM_CONTENT_TYPE_ITEM = 0;
        private static final int PAYFORMS_CONTENT_TYPE_DIR = 1;
        private static final int PAYFORMS_BY_ORDERTYPE_CONTENT_TYPE_DIR = 2;
        private static final int URI_MATCH_COUNT = 3;
        private static final int URI_MATCH_ID_PAYFORM_ITEM = 0;

        private static final int URI_MATCH_ID_PAYFORMS_BY_ORDERTYPE_SET = 2;

        private static final int URI_MATCH_ID_PAYFORMS_SET = 1;

        /**
         * Command for the base view of payforms.
         * IsRecommended - means that the payform is available for all customers.
         * [COL_LIST] - will be substituted by a concatenated list of projection fields.
         */
        private static final String sBaseQueryCommand =
                "(SELECT DISTINCT * FROM ("
                        + "SELECT [COL_LIST] "
                        + "FROM tblPayforms pf "
                        + "WHERE pf.status=2 "
                        + "AND pf.IsPreOrder=0 "
                        + "AND (pf.IsBasePayment!=0 OR pf.IsRecommended!=0) "
                        + "[ORDER_TYPE_MACRO]"
                        + "[custFilter] "
                        + "UNION ALL "
                        + "SELECT [COL_LIST] "
                        + "FROM tblPayforms pf "
                        + "INNER JOIN tblOutletPayForms opf ON pf.status=2 "
                        + "AND pf.IsPreOrder=0 "
                        + "AND pf.IsBasePayment=0 "
                        + "AND pf.PayForm_Id=opf.PayForm_Id "
                        + "[OUTLET_ID_MACRO] "
                        + "AND pf.IsRecommended=0 "
                        + "[ORDER_TYPE_MACRO]"
                        + "[custFilter]))"
        ;
        /**
         * Placeholders in sBaseQueryCommand; String.replace substitutes every occurrence, so both
         * UNION branches receive the same text.
         */
        private static final String sColumnsFilterExpression = "[COL_LIST]";
        private static final String sOrderTypeFilterExpression = "[ORDER_TYPE_MACRO]";
        private static final String sOutletIdFilterExpression = "[OUTLET_ID_MACRO]";
        private static final String[] sTypes;
        /**
         * The URI's
         */
        private static final String[] sUris;

        /**
         * Fills the pattern and type arrays once per class load, before getUris or getType can be
         * called.
         */
        static
        {
            sUris = new String[URI_MATCH_COUNT];
            sUris[URI_MATCH_ID_PAYFORM_ITEM] = PAYFORM + "/#";
            // A matching path has fixed positions: 0 payforms, 1 Ol_Id, 2 outlet id, 3 OrderType,
            // 4 order type, 5 customer, 6 customer id; query reads indices 2, 4 and 6.
            sUris[URI_MATCH_ID_PAYFORMS_SET] = PAYFORMS + "/" + OUTLET + "/#" + "/" + ORDERTYPE + "/#" + "/" + CUSTOMER + "/#";
            // Here the order type is segment 2, for example payforms/OrderType/3.
            sUris[URI_MATCH_ID_PAYFORMS_BY_ORDERTYPE_SET] = PAYFORMS + "/" + ORDERTYPE + "/#";

            sTypes = new String[CONTENT_TYPES_COUNT];
            sTypes[PAYFORM_CONTENT_TYPE_ITEM] = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/"
                    + "com.softserveinc.ssbs.swdata" + "." + PAYFORM;
            sTypes[PAYFORMS_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
                    + "com.softserveinc.ssbs.swdata" + "." + PAYFORMS;
            // The segment name is appended without a separator, so this subtype ends in
            // payformsOrderType.
            sTypes[PAYFORMS_BY_ORDERTYPE_CONTENT_TYPE_DIR] = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
                    + "com.softserveinc.ssbs.swdata" + "." + PAYFORMS + ORDERTYPE;
         }

        /**
         * Query method called from the base class
         *
         * @param uriMatchId - Match Id of URI. See {@link PayFormsDS#sUris}
         * @param uri - The URI to query. This can potentially have a record ID if this
         * is a request for a specific record.
         * @param db - {@link ra.dbengine.ISQLDatabase} to be queried against
         * @param projection - The list of columns to put into the cursor
         * @param selection - A selection criteria to apply when filtering rows
         * @param selectionArgs - You may include ?s in selection
         * which will be replaced by the values from selectionArgs
         * @param sortOrder - How the rows in the cursor should be sorted
         * @return - the Cursor with the query result
         */

        @Override
        protected Cursor query(int uriMatchId,
                               Uri uri,
                               ISQLDatabase db,
                               String[] projection,
                               String selection,
                               String[] selectionArgs,
                               String sortOrder)
        {

            // The same column list fills both UNION branches, which keeps their column counts
            // equal as UNION requires.
            String columnsFilter = produceColumnList(projection);
            // The template is parenthesised so the filled text can be passed to setTables as a
            // subquery source; DISTINCT over the union collapses repeated rows, such as one
            // payform linked to several outlets when no outlet filter is applied.
            String tableName = sBaseQueryCommand
                    .replace(sColumnsFilterExpression, columnsFilter);
            // Outlet and customer filters stay empty unless the full set URI supplies them, so in
            // the by-order-type case those macros are simply erased.
            String outletIdFilter = "";
            String custFilter = "";

            XSQLiteQueryBuilder qb = new XSQLiteQueryBuilder();

            switch (uriMatchId)
            {
                case URI_MATCH_ID_PAYFORM_ITEM:
                    // The id comes from path segment 1 and is placed into the condition as given;
                    // the macro-filled template is not used for a single item.
                    qb.appendWhere(PAYFORM_ID + "="
                                           + uri.getPathSegments().get(1));
                    //single item is read straight from the table
                    qb.setTables(TABLE_NAME);
                    break;

                case URI_MATCH_ID_PAYFORMS_SET:
                    // Both UNION branches receive this order-type condition because the macro
                    // appears in each.
                    String orderTypeFilter = " AND pf.OrderType=" + uri.getPathSegments().get(4);
                    // Only the second branch carries the outlet macro, so only outlet-linked
                    // payforms are limited to this outlet; base and recommended payforms from the
                    // first branch are not.
                    outletIdFilter = " AND opf.Ol_Id=" + uri.getPathSegments().get(2);
                    // In the first branch this keeps recommended payforms plus those whose Cust_id
                    // equals segment 6; the second branch already requires IsRecommended=0, so
                    // there only the customer match can pass.
                    custFilter = " AND (pf.IsRecommended OR pf.Cust_id=" + uri.getPathSegments().get(6) + ")";
                    tableName = tableName
                            .replace(sOrderTypeFilterExpression, orderTypeFilter)
                            .replace(sOutletIdFilterExpression, outletIdFilter)
                            .replace("[custFilter]", custFilter);
                    qb.setTables(tableName);
                    break;

                case URI_MATCH_ID_PAYFORMS_BY_ORDERTYPE_SET:
                    // Reuses the variable declared in the previous case; for this pattern the
                    // order type sits in segment 2.
                    orderTypeFilter = " AND pf.OrderType=" + uri.getPathSegments().get(2);
                    // With empty outlet and customer filters, the second branch returns
                    // outlet-linked payforms of every outlet for the given order type.
                    tableName = tableName
                            .replace(sOrderTypeFilterExpression, orderTypeFilter)
                            .replace(sOutletIdFilterExpression, outletIdFilter)
                            .replace("[custFilter]", custFilter);
                    qb.setTables(tableName);
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Unknown URI or Data Set doesn't allow query: " + uri);
            }

            /* If no sort order is specified use the default */
            String orderBy;
            // TextUtils.isEmpty treats null and the empty string alike, so both fall back to
            // DEFAULT_SORT_ORDER.
            if (TextUtils.isEmpty(sortOrder))
            {
                orderBy = DEFAULT_SORT_ORDER;
            }
            else
            {
                orderBy = sortOrder;
            }

            /* Set projection */
            qb.setProjectionMap(getProjection());

            // The caller's selection and arguments are applied on top of the table or subquery
            // chosen above; no GROUP BY or HAVING is passed.
            return qb.query(db, projection, selection, selectionArgs,
                            null, null, orderBy);
        }

        @Override
        public String getType(int uriMatchId)
        {
            // Relies on content-type indices equalling match ids; an id outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            return sTypes[uriMatchId];
        }

        @Override
        public String[] getUris()
        {
            return sUris;
        }

        /**
         * Produces a substitute for [COL_LIST] macro
         * @param projection list of fields to produce out
         * @return substitute for [COL_LIST] macro
         */
        private static String produceColumnList(String[] projection)
        {
            // PayForm_Id always comes first, so the id column is present even when the projection
            // omits it.
            String strResult = "pf." + PAYFORM_ID;
            for(String s : projection)
            {
                // Case-insensitive checks drop a repeated PayForm_Id and the _count and _id names;
                // for example, {"_id","PayFormName","payform_id"} yields
                // "pf.PayForm_Id,pf.PayFormName".
                if ((s.compareToIgnoreCase(PAYFORM_ID) != 0)
                    && (s.compareToIgnoreCase(BaseColumns._COUNT) != 0)
                    && (s.compareToIgnoreCase(BaseColumns._ID) != 0))
                    strResult += (",pf." + s);
            }
            return strResult;
        }

        @Override
        protected void populateRuleKeeper(RuleKeeper ruleKeeper)
        {
            // Each entry pairs an exposed column with the column named last; _ID is paired with
            // PayForm_Id, the column that produceColumnList always selects.
            ruleKeeper.add(BaseColumns._ID, null, null, Rule.NO_ACTION, Rule.NO_ACTION, PAYFORM_ID);
            ruleKeeper.add(PAYFORM_ID, null, null, Rule.NO_ACTION, Rule.NO_ACTION, PAYFORM_ID);
            ruleKeeper.add(PAYFORMNAME, null, null, Rule.NO_ACTION, Rule.NO_ACTION, PAYFORMNAME);
            ruleKeeper.add(PAYFORMTYPE, null, null, Rule.NO_ACTION, Rule.NO_ACTION, PAYFORMTYPE);
            ruleKeeper.add(CREDITDAYS, null, null, Rule.NO_ACTION, Rule.NO_ACTION, CREDITDAYS);

            ruleKeeper.add(ORDERTYPE, null, null, Rule.NO_ACTION, Rule.NO_ACTION, ORDERTYPE);
            ruleKeeper.add(PRINTORDER, null, null, Rule.NO_ACTION, Rule.NO_ACTION, PRINTORDER);
            ruleKeeper.add(PRINTCHECK, null, null, Rule.NO_ACTION, Rule.NO_ACTION, PRINTCHECK);
            ruleKeeper.add(PRICEPRECISION, null, null, Rule.NO_ACTION, Rule.NO_ACTION, PRICEPRECISION);
            ruleKeeper.add(DISCOUNTCORRECTION, null, null, Rule.NO_ACTION, Rule.NO_ACTION, DISCOUNTCORRECTION);
            ruleKeeper.add(ISBASEPAYMENT, null, null, Rule.NO_ACTION, Rule.NO_ACTION, ISBASEPAYMENT);
            ruleKeeper.add(ISPRODUCTDISCOUNT, null, null, Rule.NO_ACTION, Rule.NO_ACTION, ISPRODUCTDISCOUNT);

            ruleKeeper.add(ISRECOMMENDED, null, null, Rule.NO_ACTION, Rule.NO_ACTION, ISRECOMMENDED);
            ruleKeeper.add(ALLOWPREDEFINEDDISCOUNTS, null, null, Rule.NO_ACTION, Rule.NO_ACTION, ALLOWPREDEFINEDDISCOUNTS);
            ruleKeeper.add(PRINTCHECKONLY, null, null, Rule.NO_ACTION, Rule.NO_ACTION, PRINTCHECKONLY);

            ruleKeeper.add(VATCALCMODE, null, null, Rule.NO_ACTION, Rule.NO_ACTION, VATCALCMODE);
        }

    }

}
