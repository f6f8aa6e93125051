/*
 * Builds the SQL behind a two-level picker: first a list of object groups that actually contain
 * data, labelled with localized strings, then the Name/ParentName rows of one chosen group. Each
 * group key maps to one query constant. GET_OBJECTS_SQL embeds those same queries in EXISTS
 * checks, so it reports only non-empty groups and flags whether each group's parent level has
 * rows. A caller takes a GroupId from createObjectGroupList and passes it to getObjectList, which
 * wraps the matching query in a DbObjectsListCmd. The rows map onto ObjectModel by column name.
 */
package com.solroren.sw.general.outlets_task.objects.db;

import android.content.Context;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.utils.Utils;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class DbObject {

    /**
     * Keys 0 to 13 equal the literal GroupId values written into GET_OBJECTS_SQL and the cases of
     * DbObjectsListCmd.update, so renumbering one means changing all three places.
     */
    public static final int OBJECT_PROD_CATEGORY_KEY = 0;
    public static final int OBJECT_PROD_GROUP_KEY    = 1;
    public static final int OBJECT_PROD_TYPE_KEY     = 2;
    public static final int OBJECT_PROD_SUBTYPE_KEY  = 3;
    public static final int OBJECT_COMBINE_KEY       = 4;
    public static final int OBJECT_PROD_BRANDS_KEY   = 5;
    public static final int OBJECT_PRODUCTS_KEY      = 6;
    public static final int OBJECT_POS_CATEGORY_KEY  = 7;
    public static final int OBJECT_POS_GROUP_KEY     = 8;
    public static final int OBJECT_POS_TYPE_KEY      = 9;
    public static final int OBJECT_POS_BRAND_KEY     = 10;
    public static final int OBJECT_NO_INVENT_POS_KEY = 11;
    public static final int OBJECT_INVENT_POS_KEY    = 12;
    public static final int OBJECT_INVESTMENTS_KEY    = 13;

    private static final String GET_PROD_CATEGORY_QUERY =
            "SELECT null ParentName, pc.ProdCategoryName Name FROM tblProductCategory pc " +
                    "ORDER BY Name COLLATE LOCALIZED";

    /**
     * The inner join keeps only groups whose ProdCategory_Id matches a category row, so an empty
     * category table also makes this query empty.
     */
    private static final String GET_PROD_GROUP_QUERY =
            "SELECT pg.ProdGroupName Name, pc.ProdCategoryName ParentName " +
                    "FROM tblProductGroups pg, tblProductCategory pc " +
                    "WHERE pg.ProdCategory_Id = pc.ProdCategory_Id " +
                    "ORDER BY Name COLLATE LOCALIZED";

    /**
     * As with groups, product types appear only when they join to an existing product group, whose
     * name becomes ParentName.
     */
    private static final String GET_PROD_TYPE_QUERY =
            "SELECT pt.ProdTypeName Name, pg.ProdGroupName ParentName " +
                    "FROM tblProductTypes pt, tblProductGroups pg " +
                    "WHERE pg.ProdGroup_Id = pt.ProdGroup_Id " +
                    "ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_PROD_SUBTYPE_QUERY =
            "SELECT null ParentName, psc.ProdSubCategoryName Name " +
                    "FROM tblProductSubCategory psc " +
                    "ORDER BY Name COLLATE LOCALIZED";

    /**
     * Rows with Status 9 are excluded, and so are rows with a NULL Status, because NULL != 9 is
     * not true in SQL.
     */
    private static final String GET_COMBINE_QUERY =
            "SELECT null ParentName, pc.ProductCombineName Name FROM tblProductCombine pc " +
            "WHERE pc.Status!=9 " +
            "ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_PROD_BRANDS_QUERY =
            "SELECT null ParentName, pb.ProductBrand_Name Name FROM tblProductBrands pb " +
                    "ORDER BY Name COLLATE LOCALIZED";

    /**
     * The LEFT JOIN keeps products that have no matching brand; for them ParentName comes back
     * NULL rather than the row being dropped.
     */
    private static final String GET_PRODUCTS_QUERY =
            "SELECT p.ProductName Name, pb.ProductBrand_Name ParentName " +
                    "FROM tblProducts p " +
                    "LEFT JOIN tblProductBrands pb ON p.ProductBrand_ID= pb.ProductBrand_ID " +
                    "WHERE p.Status!=9 " +
                    "ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_POS_CATEGORY_QUERY =
            "SELECT null ParentName, pc.POSCategory_name Name FROM tblPOSCategories pc " +
                    "ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_POS_GROUP_QUERY =
            "SELECT pg.POSGroup_Name Name, pc.POSCategory_name ParentName " +
                    "FROM tblPOSGroups pg, tblPOSCategories pc " +
                    "WHERE pg.POSCategory_ID = pc.POSCategory_ID " +
                    "ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_POS_TYPE_QUERY =
            "SELECT pt.POSType_Name Name, pg.POSGroup_Name ParentName " +
                    "FROM tblPOSTypes pt, tblPOSGroups pg " +
                    "WHERE pg.POSGroup_Id = pt.POSGroup_Id " +
                    "ORDER BY Name COLLATE LOCALIZED";

    /**
     * The unqualified Status resolves to tblPOSBrands, the only table in this query.
     */
    private static final String GET_POS_BRAND_QUERY =
            "SELECT null ParentName, pb.POSBrand_Name Name " +
                    "FROM tblPOSBrands pb " +
                    "WHERE Status!=9 " +
                    "ORDER BY Name COLLATE LOCALIZED";

    /**
     * This list and GET_INVENT_POS_QUERY split POS rows on IsInvent = 0 versus NOT IsInvent = 0; a
     * row whose IsInvent is NULL satisfies neither test, so it appears in neither list.
     */
    private static final String GET_NO_INVENT_POS_QUERY =
            "SELECT p.POS_Name Name, pb.POSBrand_Name ParentName " +
                    "FROM tblPOS p, tblPOSBrands pb " +
                    "WHERE p.POSBrand_Id=pb.POSBrand_Id AND p.IsInvent=0 AND p.Status!=9 " +
                    "ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_INVENT_POS_QUERY =
            "SELECT p.POS_Name Name, pb.POSBrand_Name ParentName " +
                    "FROM tblPOS p, tblPOSBrands pb " +
                    "WHERE p.POSBrand_Id= pb.POSBrand_Id AND NOT p.IsInvent=0 AND p.Status!=9 " +
                    "ORDER BY Name COLLATE LOCALIZED";

    /**
     * Investments without a matching classification are kept through the LEFT JOIN, with a NULL
     * ParentName.
     */
    private static final String GET_INVESTMENTS_QUERY =
            "SELECT c.Name ParentName, i.Name Name " +
                    "FROM tblInvestments i " +
                    "LEFT JOIN tblInvestmentClassification c ON c.InvestmentClassificationId=i.InvestmentClassificationId " +
                    "WHERE i.Status!=9 " +
                    "ORDER BY Name COLLATE LOCALIZED";

    /**
     * Row holder for every list query: the column annotations tie mParentName and mName to the
     * ParentName and Name aliases, so each query must keep those exact aliases.
     */
    public static class ObjectModel {
        @Column(name = "ParentName")
        public String mParentName;

        @Column(name = "Name")
        public String mName;
    }

    // Bracketed group names are placeholders, replaced with localized labels in createObjectGroupList()
    private static String GET_OBJECTS_SQL =
            "SELECT GroupId, GroupName, hasParent FROM ( " +
            " SELECT 0 GroupId, '[OBJECT_PROD_CATEGORY_KEY]' GroupName, 0 hasParent " +
                  " WHERE EXISTS (" + GET_PROD_CATEGORY_QUERY + ") " +
            " UNION ALL " +
            " SELECT 1 GroupId, '[OBJECT_PROD_GROUP_KEY]' GroupName, (SELECT 1 FROM (" + GET_PROD_CATEGORY_QUERY + ")) hasParent " +
                   " WHERE EXISTS (" + GET_PROD_GROUP_QUERY + ") " +
            " UNION ALL " +
            " SELECT 2 GroupId, '[OBJECT_PROD_TYPE_KEY]' GroupName, (SELECT 1 FROM (" + GET_PROD_GROUP_QUERY + ")) hasParent " +
                   " WHERE EXISTS (" + GET_PROD_TYPE_QUERY + ") " +
            " UNION ALL " +
            " SELECT 3 GroupId, '[OBJECT_PROD_SUBTYPE_KEY]' GroupName, 0 hasParent " +
                   " WHERE EXISTS (" + GET_PROD_SUBTYPE_QUERY + ") " +
            " UNION ALL " +
            " SELECT 4 GroupId, '[OBJECT_COMBINE_KEY]' GroupName, 0 hasParent " +
                   " WHERE EXISTS (" + GET_COMBINE_QUERY + ") " +
            " UNION ALL " +
            " SELECT 5 GroupId, '[OBJECT_PROD_BRANDS_KEY]' GroupName, 0 hasParent " +
                   " WHERE EXISTS (" + GET_PROD_BRANDS_QUERY + ") " +
            " UNION ALL " +
            " SELECT 6 GroupId, '[OBJECT_PRODUCTS_KEY]' GroupName, (SELECT 1 FROM (" + GET_PROD_BRANDS_QUERY + ")) hasParent " +
                   " WHERE EXISTS (" + GET_PRODUCTS_QUERY + ") " +
            " UNION ALL " +
            " SELECT 7 GroupId, '[OBJECT_POS_CATEGORY_KEY]' GroupName, 0 hasParent " +
                   " WHERE EXISTS (" + GET_POS_CATEGORY_QUERY + ") " +
            " UNION ALL " +
            " SELECT 8 GroupId, '[OBJECT_POS_GROUP_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_CATEGORY_QUERY + ")) hasParent " +
                   " WHERE EXISTS (" + GET_POS_GROUP_QUERY + ") " +
            " UNION ALL " +
            " SELECT 9 GroupId, '[OBJECT_POS_TYPE_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_GROUP_QUERY + ")) hasParent " +
                   " WHERE EXISTS (" + GET_POS_TYPE_QUERY + ") " +
            " UNION ALL " +
            " SELECT 10 GroupId, '[OBJECT_POS_BRAND_KEY]' GroupName, 0 hasParent " +
                   " WHERE EXISTS (" + GET_POS_BRAND_QUERY + ") " +
            " UNION ALL " +
            " SELECT 11 GroupId, '[OBJECT_NO_INVENT_POS_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_BRAND_QUERY + ")) hasParent " +
                   " WHERE EXISTS (" + GET_NO_INVENT_POS_QUERY + ") " +
            " UNION ALL " +
            " SELECT 12 GroupId, '[OBJECT_INVENT_POS_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_BRAND_QUERY + ")) hasParent " +
                   " WHERE EXISTS (" +  GET_INVENT_POS_QUERY + ") " +
            " UNION ALL " +
            " SELECT 13 GroupId, '[OBJECT_INVESTMENTS_KEY]' GroupName, (SELECT 1 FROM tblInvestmentClassification) hasParent " +
                   " WHERE EXISTS (" +  GET_INVESTMENTS_QUERY + ") " +
            " ) ORDER BY GroupName COLLATE LOCALIZED";

    /**
     * Each UNION branch yields one row only when its WHERE EXISTS finds data, so empty groups are
     * absent. hasParent is 0 for top-level groups; for child groups it is 1 when the parent query
     * returns a row and NULL otherwise. Example: tblPOSBrands has rows and every tblPOS row has
     * IsInvent 1, so group 12 appears with hasParent 1 and group 11 does not. Rows are ordered by
     * the localized label, so display order need not follow GroupId.
     */
    public static CursorOrder createObjectGroupList()
    {
        // Labels are fetched at call time, so the group names follow the locale active when the
        // list is built.
        Context context = SalesWorksApplication.getContext();

        // Each bracketed token occurs once in GET_OBJECTS_SQL and sits inside a quoted SQL
        // literal; each label goes through Utils.fixField before it is spliced in. No token is a
        // substring of another, so the order of the replace calls does not matter.
        String objectListText = GET_OBJECTS_SQL
                .replace("[OBJECT_PROD_CATEGORY_KEY]",  Utils.fixField(context.getString(R.string.label_outlet_task_product_categories)))
                .replace("[OBJECT_PROD_GROUP_KEY]",     Utils.fixField(context.getString(R.string.label_outlet_task_product_groups)))
                .replace("[OBJECT_PROD_TYPE_KEY]",      Utils.fixField(context.getString(R.string.label_upl_object_type_product_type)))
                .replace("[OBJECT_PROD_SUBTYPE_KEY]",   Utils.fixField(context.getString(R.string.label_outlet_task_product_subtype)))
                .replace("[OBJECT_COMBINE_KEY]",        Utils.fixField(context.getString(R.string.label_upl_object_type_articuls)))
                .replace("[OBJECT_PROD_BRANDS_KEY]",    Utils.fixField(context.getString(R.string.label_outlet_task_product_brands)))
                .replace("[OBJECT_PRODUCTS_KEY]",       Utils.fixField(context.getString(R.string.label_upl_object_type_products)))
                .replace("[OBJECT_POS_CATEGORY_KEY]",   Utils.fixField(context.getString(R.string.label_outlet_task_pos_category)))
                .replace("[OBJECT_POS_GROUP_KEY]",      Utils.fixField(context.getString(R.string.label_outlet_task_pos_groups)))
                .replace("[OBJECT_POS_TYPE_KEY]",       Utils.fixField(context.getString(R.string.label_outlet_task_pos_type)))
                .replace("[OBJECT_POS_BRAND_KEY]",      Utils.fixField(context.getString(R.string.label_outlet_task_pos_brands)))
                .replace("[OBJECT_NO_INVENT_POS_KEY]",  Utils.fixField(context.getString(R.string.label_outlet_task_no_invent_pos)))
                .replace("[OBJECT_INVENT_POS_KEY]",     Utils.fixField(context.getString(R.string.label_outlet_task_invent_pos)))
                .replace("[OBJECT_INVESTMENTS_KEY]",    Utils.fixField(context.getString(R.string.svm_event_execution_title_investment)));

        // Only the finished SQL text is handed on here; the CursorOrder wraps a plain SqlCommand
        // with no further parameters.
        return new CursorOrder(new SqlCommand(objectListText));
    }

    /**
     * ObjectGroupKey should be one of the OBJECT_*_KEY constants, normally the GroupId read from
     * createObjectGroupList, so the caller receives the same query whose EXISTS check made that
     * group visible.
     */
    public static CursorOrder getObjectList(int ObjectGroupKey)
    {
        return new CursorOrder(new DbObjectsListCmd(ObjectGroupKey));
    }

    /**
     * Command whose SQL is picked once, in the constructor, by writing the inherited mSqlCmd
     * field; nothing in it changes the query afterwards.
     */
    private static class DbObjectsListCmd extends SqlCommand {
        public DbObjectsListCmd(int ObjectGroupKey) { update(ObjectGroupKey); }

        private void update(int ObjectGroupKey)
        {
            // Each case assigns exactly one query constant, one-to-one with the key values 0 to
            // 13.
            switch (ObjectGroupKey)
            {
                case OBJECT_PROD_CATEGORY_KEY:
                    mSqlCmd = GET_PROD_CATEGORY_QUERY;
                    break;
                case OBJECT_PROD_GROUP_KEY:
                    mSqlCmd = GET_PROD_GROUP_QUERY;
                    break;
                case OBJECT_PROD_TYPE_KEY:
                    mSqlCmd = GET_PROD_TYPE_QUERY;
                    break;
                case OBJECT_PROD_SUBTYPE_KEY:
                    mSqlCmd = GET_PROD_SUBTYPE_QUERY;
                    break;
                case OBJECT_COMBINE_KEY:
                    mSqlCmd = GET_COMBINE_QUERY;
                    break;
                case OBJECT_PROD_BRANDS_KEY:
                    mSqlCmd = GET_PROD_BRANDS_QUERY;
                    break;
                case OBJECT_PRODUCTS_KEY:
                    mSqlCmd = GET_PRODUCTS_QUERY;
                    break;
                case OBJECT_POS_CATEGORY_KEY:
                    mSqlCmd = GET_POS_CATEGORY_QUERY;
                    break;
                case OBJECT_POS_GROUP_KEY:
                    mSqlCmd = GET_POS_GROUP_QUERY;
                    break;
                case OBJECT_POS_TYPE_KEY:
                    mSqlCmd = GET_POS_TYPE_QUERY;
                    break;
                case OBJECT_POS_BRAND_KEY:
                    mSqlCmd = GET_POS_BRAND_QUERY;
                    break;
                case OBJECT_NO_INVENT_POS_KEY:
                    mSqlCmd = GET_NO_INVENT_POS_QUERY;
                    break;
                case OBJECT_INVENT_POS_KEY:
                    mSqlCmd = GET_INVENT_POS_QUERY;
                    break;
                case OBJECT_INVESTMENTS_KEY:
                    mSqlCmd = GET_INVESTMENTS_QUERY;
                    break;
                // For any other key no query is assigned, and mSqlCmd keeps whatever value
                // SqlCommand gave it.
                default:
                    break;
            }
        }
    }
}
