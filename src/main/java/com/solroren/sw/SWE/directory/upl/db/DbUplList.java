/*
 * Builds and runs the query that lists the items of one object type attached to a given UPL, each
 * with its quantity and price range from tblUplPropertiesByItem. A UplListCmd keeps the object
 * type and UPL id, fills the inherited mSqlCmd from the SQL_GET_LIST template in its constructor,
 * and can refill it through update with a product type filter. getItems then runs whatever mSqlCmd
 * currently holds through UplsDao. Three private helpers map the object type to the key column,
 * the name expression and the source table that are put into the template.
 */
package com.solroren.sw.SWE.directory.upl.db;

import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplsDao;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;

import java.util.List;

/**
 * Access to Database for UPL lists
 */
public class DbUplList
{
    public static UplListCmd createUplList(int mUplObjectType, int mUplId)
    {
        return new UplListCmd(mUplObjectType, mUplId);
    }

    public static class UplListCmd extends SqlCmd
    {
        private final int mUplObjectType;
        private final int mUplId;

        public UplListCmd(int uplObjectType, int uplId)
        {
            mUplObjectType = uplObjectType;
            mUplId = uplId;
            // Builds the unfiltered query at once, so getItems works without an explicit update
            // call.
            update(0);
        }

        public List<UplListModel> getItems()
        {
            return UplsDao.get().getUplsList(mSqlCmd);
        }

        /**
         * Rebuilds mSqlCmd from the template; productTypeId narrows the rows only for the products
         * type and is ignored when it is 0 or for any other type.
         */
        public void update(int productTypeId)
        {
            EUplObjectType uplType = EUplObjectType.fromInt(mUplObjectType);
            // Only products and product types select a real SortOrder in the outer query; other
            // types select the constant 0 under that name.
            boolean isSortByOrder = uplType == EUplObjectType.eUplObjectTypeProducts
                    ||  uplType == EUplObjectType.eUplObjectTypeProductType;

            // Each ORDER BY prefix ends with a comma because Name ASC always follows it: with
            // priority sorting on for products this gives "UPL_Priority_SO , SortOrder , Name
            // ASC", and with it off for a POS list the prefix is empty and only Name sorts.
            String sortBy = "";
            if(Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get())
            {
                sortBy += "UPL_Priority_SO " + (isSortByOrder ? ", SortOrder " : "") + ", ";
            }
            else
            {
                sortBy += isSortByOrder ? " SortOrder, " : "";
            }
            // Positions and articles get no x.SortOrder column in the inner select; the product
            // filter is placed inside the join condition, so for products with type 5 only items
            // of that type are joined.
            mSqlCmd = SQL_GET_LIST
                    .replace("[SORT_ORDER_SELECT]", (isSortByOrder ? " SortOrder " : "0 SortOrder "))
                    .replace("[FIELD_ID]", getKeyFieldName(uplType))
                    .replace("[FIELD_NAME]", getShortName(uplType))
                    .replace("[TABLE]", getTableName(uplType))
                    .replace("[UPL_ID]", String.valueOf(mUplId))
                    .replace("[SORT_ORDER_TABLE]", uplType != EUplObjectType.eUplObjectTypePos
                            && uplType != EUplObjectType.eUplObjectTypeArticle ? ", x.SortOrder AS SortOrder " : "")
                    .replace("[FILTER_PRODUCT]", uplType == EUplObjectType.eUplObjectTypeProducts && productTypeId != 0
                            ? String.format(" AND x.ProductType_ID = %d ", productTypeId) : "")
                    .replace("[SORT_ORDER]", sortBy);
        }
    }

    /**
     * The inner select joins each stored item row to its source table by matching item_id with the
     * key cast to text; a missing price or quantity comes back as -1, and prices are rounded to
     * two decimals.
     */
    private static final String SQL_GET_LIST =
            " SELECT (Id_Field) id, (Name) Name, "
                    + "(ProductQty) ProductQty, (minPrice) minPrice, (maxPrice) maxPrice,"
                    + "[SORT_ORDER_SELECT]"
            + " FROM "
            + " ( SELECT x.[FIELD_ID] AS Id_Field, "
                    + " Priority AS UPL_Priority_,"
                    + " [FIELD_NAME] AS Name,"
                    + " i.priority AS UPL_Priority_SO,"
                    + " IFNULL("
                        + "ROUND(i.minPrice, 2)"
                        + " ,- 1) AS minPrice,"
                    + " IFNULL("
                        + "ROUND(i.maxPrice, 2)"
                        + " ,- 1) AS maxPrice,"
                    + " IFNULL(i.qty ,- 1) AS ProductQty"
                        + " [SORT_ORDER_TABLE]"
                + " FROM tblUplPropertiesByItem i"
                + " INNER JOIN "
                + " [TABLE] x"
                + " ON"
                + " ( i.upl_id = [UPL_ID]"
                + " AND i.item_id = cast(Id_Field as text)"
                        + " [FILTER_PRODUCT]"
                + " )"
            + " )"
            + " ORDER BY [SORT_ORDER] Name ASC ";

    /**
     * Source for products, with one row per product: the LEFT JOIN keeps products that have no
     * local names, and max() reduces several local names to one, so the name expression can fall
     * back to the base name.
     */
    private static final String SQL_TABLE =
        "( SELECT p.Product_Id, " +
        "p.ProductType_Id, " +
        "p.ProductName, " +
        "p.ProductShortName, " +
        "p.SortOrder, " +
        "max(l.LocalProductName) LocalProductName, " +
        "max(l.LocalProductShortName) LocalProductShortName " +
        "FROM tblProducts p " +
        "LEFT JOIN tblLocalProducts l " +
        "ON p.Product_Id = l.Product_Id " +
        "GROUP BY p.Product_Id, " +
        "p.ProductType_Id, " +
        "p.ProductName, " +
        "p.ProductShortName, " +
        "p.SortOrder ) ";

    private DbUplList()
    {
    }

    /**
     * Any type without its own case, products included, uses Product_id.
     */
    private static String getKeyFieldName(EUplObjectType uplType)
    {
        String returnString;
        switch (uplType)
        {
            case eUplObjectTypeProductType:
                returnString = "ProductType_id";
                break;

            case eUplObjectTypePos:
                returnString = "POS_id";
                break;

            case eUplObjectTypeArticle:
                returnString = "HLCode";
                break;

            case eUplObjectTypeProductGroups:
                returnString = "ProdGroup_Id";
                break;

            default:
                returnString = "Product_id";
                break;
        }
        return returnString;
    }

    private static String getShortName(EUplObjectType uplType)
    {
        String returnString;
        switch (uplType)
        {
            case eUplObjectTypeProductType:
                returnString = "ProductTypeShortName";
                break;

            case eUplObjectTypePos:
                returnString = "POS_Name";
                break;

            case eUplObjectTypeArticle:
                returnString = "ProductCombineShortName";
                break;

            case eUplObjectTypeProductGroups:
                returnString = "ProdGroupShortName";
                break;

            default:
                // Builds a fallback expression from two preferences: with short names and local
                // names on it gives ifnull(LocalProductShortName, ProductShortName), and with
                // local names off both arguments are the same base column.
                final boolean useShort = !Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get();
                returnString = "ifnull(" + (Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get() ? "Local" : "") +
                        "Product" + (useShort ? "Short" : "") + "Name, Product" + (useShort ? "Short" : "") +
                        "Name)";
        }
        return returnString;
    }

    private static String getTableName(EUplObjectType uplType)
    {
        String returnString;
        switch (uplType)
        {
            case eUplObjectTypeProductType:
                // Product types
                returnString = "tblProductTypes";
                break;

            case eUplObjectTypePos:
                // Pos
                returnString = "tblPos";
                break;

            case eUplObjectTypeArticle:
                // Article
                returnString = "tblProductCombine";
                break;

            case eUplObjectTypeProductGroups:
                // Product groups
                returnString = "tblProductGroups";
                break;

            default:
                // Products read from the SQL_TABLE derived table rather than a plain table, which
                // is why it exposes SortOrder and the local name columns.
                returnString = SQL_TABLE;
                break;
        }
        return returnString;
    }
}
