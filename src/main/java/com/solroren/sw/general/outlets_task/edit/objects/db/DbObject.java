/*
 * Builds the SQL behind an outlet-task object picker and hands it to two DAOs: one query for the
 * list of object kinds that currently have data, and one query per kind for the items in it.
 * createObjectGroupList returns rows whose GroupId equals one of the integer keys declared here,
 * so a chosen group's id can be passed straight to getObjectList. Each item query returns a Name
 * and a ParentName column, which gives every kind the same row shape in ObjectDao. The group query
 * reuses the item query strings, so editing one changes both what is listed and when its group is
 * offered.
 */
package com.solroren.sw.general.outlets_task.edit.objects.db;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectDao;
import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectModel;
import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupDao;
import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbObject {
    /**
     * Each key is also typed as a bare literal in GET_OBJECTS_SQL, and tblAlternativeUI is matched
     * on key + 1. Renumbering a constant without editing those literals breaks the link between a
     * group row and the query it opens.
     */
    public static final int OBJECT_PROD_CATEGORY_KEY = 0;
    public static final int OBJECT_PROD_GROUP_KEY = 1;
    public static final int OBJECT_PROD_TYPE_KEY = 2;
    public static final int OBJECT_PROD_SUBTYPE_KEY = 3;
    public static final int OBJECT_COMBINE_KEY = 4;
    public static final int OBJECT_PROD_BRANDS_KEY = 5;
    public static final int OBJECT_PRODUCTS_KEY = 6;
    public static final int OBJECT_POS_CATEGORY_KEY = 7;
    public static final int OBJECT_POS_GROUP_KEY = 8;
    public static final int OBJECT_POS_TYPE_KEY = 9;
    public static final int OBJECT_POS_BRAND_KEY = 10;
    public static final int OBJECT_NO_INVENT_POS_KEY = 11;
    public static final int OBJECT_INVENT_POS_KEY = 12;
    public static final int OBJECT_INVESTMENTS_KEY = 13;

    /**
     * Kinds without a parent select a literal null ParentName, so every query yields the same two
     * columns. All results are sorted by Name with the LOCALIZED collation.
     */
    private static final String GET_PROD_CATEGORY_QUERY = "SELECT null ParentName, pc.ProdCategoryName Name FROM tblProductCategory pc ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_PROD_GROUP_QUERY = "SELECT pg.ProdGroupName Name, pc.ProdCategoryName ParentName FROM tblProductGroups pg, tblProductCategory pc WHERE pg.ProdCategory_Id = pc.ProdCategory_Id ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_PROD_TYPE_QUERY = "SELECT pt.ProdTypeName Name, pg.ProdGroupName ParentName FROM tblProductTypes pt, tblProductGroups pg WHERE pg.ProdGroup_Id = pt.ProdGroup_Id ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_PROD_SUBTYPE_QUERY = "SELECT null ParentName, psc.ProdSubCategoryName Name FROM tblProductSubCategory psc ORDER BY Name COLLATE LOCALIZED";
    /**
     * Rows whose Status is 9 are left out here and in the other queries that filter on Status.
     */
    private static final String GET_COMBINE_QUERY = "SELECT null ParentName, pc.ProductCombineName Name FROM tblProductCombine pc WHERE pc.Status!=9 ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_PROD_BRANDS_QUERY = "SELECT null ParentName, pb.ProductBrand_Name Name FROM tblProductBrands pb ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_PRODUCTS_QUERY = "SELECT p.ProductName Name, pb.ProductBrand_Name ParentName FROM tblProducts p LEFT JOIN tblProductBrands pb ON p.ProductBrand_ID= pb.ProductBrand_ID WHERE p.Status!=9 ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_POS_CATEGORY_QUERY = "SELECT null ParentName, pc.POSCategory_name Name FROM tblPOSCategories pc ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_POS_GROUP_QUERY = "SELECT pg.POSGroup_Name Name, pc.POSCategory_name ParentName FROM tblPOSGroups pg, tblPOSCategories pc WHERE pg.POSCategory_ID = pc.POSCategory_ID ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_POS_TYPE_QUERY = "SELECT pt.POSType_Name Name, pg.POSGroup_Name ParentName FROM tblPOSTypes pt, tblPOSGroups pg WHERE pg.POSGroup_Id = pt.POSGroup_Id ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_POS_BRAND_QUERY = "SELECT null ParentName, pb.POSBrand_Name Name FROM tblPOSBrands pb WHERE Status!=9 ORDER BY Name COLLATE LOCALIZED";
    /**
     * This query and the next split tblPOS on IsInvent: this one keeps rows equal to 0 and the
     * next keeps every other value. A NULL IsInvent makes both conditions unknown, so such a row
     * appears in neither list.
     */
    private static final String GET_NO_INVENT_POS_QUERY = "SELECT p.POS_Name Name, pb.POSBrand_Name ParentName FROM tblPOS p, tblPOSBrands pb WHERE p.POSBrand_Id=pb.POSBrand_Id AND p.IsInvent=0 AND p.Status!=9 ORDER BY Name COLLATE LOCALIZED";
    private static final String GET_INVENT_POS_QUERY = "SELECT p.POS_Name Name, pb.POSBrand_Name ParentName FROM tblPOS p, tblPOSBrands pb WHERE p.POSBrand_Id= pb.POSBrand_Id AND NOT p.IsInvent=0 AND p.Status!=9 ORDER BY Name COLLATE LOCALIZED";
    /**
     * The LEFT JOIN keeps investments that have no classification, and their ParentName comes back
     * null.
     */
    private static final String GET_INVESTMENTS_QUERY = "SELECT c.Name ParentName, i.Name Name FROM tblInvestments i LEFT JOIN tblInvestmentClassification c ON c.InvestmentClassificationId=i.InvestmentClassificationId WHERE i.Status!=9 ORDER BY Name COLLATE LOCALIZED";

    /**
     * Each branch yields one row only when its item query has rows (WHERE EXISTS), so empty kinds
     * are never offered. For child kinds, hasParent is a scalar subquery over the parent query: it
     * gives 1 when the parent has any row, and NULL rather than 0 when it is empty. Column names
     * come from the first branch, so GroupName_ is the name used by the outer select. The outer
     * select prefers a tblAlternativeUI title for the current locale over the resource label. For
     * example, product groups (GroupId 1) match KeyValue 2. Rows are then ordered by their
     * displayed title, not by key.
     */
    private static final String GET_OBJECTS_SQL = "SELECT GroupId, ifnull(au.FieldValue, s.GroupName_) GroupName, hasParent FROM ( " +
            "SELECT 0 GroupId, '[OBJECT_PROD_CATEGORY_KEY]' GroupName_, 0 hasParent WHERE EXISTS (" + GET_PROD_CATEGORY_QUERY + ") " +
            "UNION ALL SELECT 1 GroupId, '[OBJECT_PROD_GROUP_KEY]' GroupName, (SELECT 1 FROM (" + GET_PROD_CATEGORY_QUERY + ")) hasParent WHERE EXISTS (" + GET_PROD_GROUP_QUERY + ") " +
            "UNION ALL SELECT 2 GroupId, '[OBJECT_PROD_TYPE_KEY]' GroupName, (SELECT 1 FROM (" + GET_PROD_GROUP_QUERY + ")) hasParent WHERE EXISTS (" + GET_PROD_TYPE_QUERY + ") " +
            "UNION ALL SELECT 3 GroupId, '[OBJECT_PROD_SUBTYPE_KEY]' GroupName, 0 hasParent WHERE EXISTS (" + GET_PROD_SUBTYPE_QUERY + ") " +
            "UNION ALL SELECT 4 GroupId, '[OBJECT_COMBINE_KEY]' GroupName, 0 hasParent WHERE EXISTS (" + GET_COMBINE_QUERY + ") " +
            "UNION ALL SELECT 5 GroupId, '[OBJECT_PROD_BRANDS_KEY]' GroupName, 0 hasParent WHERE EXISTS (" + GET_PROD_BRANDS_QUERY + ") " +
            "UNION ALL SELECT 6 GroupId, '[OBJECT_PRODUCTS_KEY]' GroupName, (SELECT 1 FROM (" + GET_PROD_BRANDS_QUERY + ")) hasParent WHERE EXISTS (" + GET_PRODUCTS_QUERY + ") " +
            "UNION ALL SELECT 7 GroupId, '[OBJECT_POS_CATEGORY_KEY]' GroupName, 0 hasParent WHERE EXISTS (" + GET_POS_CATEGORY_QUERY + ") " +
            "UNION ALL SELECT 8 GroupId, '[OBJECT_POS_GROUP_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_CATEGORY_QUERY + ")) hasParent WHERE EXISTS (" + GET_POS_GROUP_QUERY + ") " +
            "UNION ALL SELECT 9 GroupId, '[OBJECT_POS_TYPE_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_GROUP_QUERY + ")) hasParent WHERE EXISTS (" + GET_POS_TYPE_QUERY + ") " +
            "UNION ALL SELECT 10 GroupId, '[OBJECT_POS_BRAND_KEY]' GroupName, 0 hasParent WHERE EXISTS (" + GET_POS_BRAND_QUERY + ") " +
            "UNION ALL SELECT 11 GroupId, '[OBJECT_NO_INVENT_POS_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_BRAND_QUERY + ")) hasParent WHERE EXISTS (" + GET_NO_INVENT_POS_QUERY + ") " +
            "UNION ALL SELECT 12 GroupId, '[OBJECT_INVENT_POS_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_BRAND_QUERY + ")) hasParent WHERE EXISTS (" + GET_INVENT_POS_QUERY + ") " +
            "UNION ALL SELECT 13 GroupId, '[OBJECT_INVESTMENTS_KEY]' GroupName, (SELECT 1 FROM tblInvestmentClassification) hasParent WHERE EXISTS (" + GET_INVESTMENTS_QUERY + ") " +
            ") s LEFT JOIN tblAlternativeUI au ON au.TableName='tblOutletTaskTemplates' AND au.KeyName='Object' AND au.Localization='[mobileLocale]' AND au.KeyValue=(s.GroupId+1)" +
            " ORDER BY GroupName COLLATE LOCALIZED";

    /**
     * Fills the bracketed placeholders in GET_OBJECTS_SQL with localized resource labels and the
     * device locale, then runs the query. Each placeholder occurs once in the template, and
     * String.replace swaps every occurrence.
     */
    public static List<ObjectsGroupModel> createObjectGroupList() {
        Context context = SalesWorksApplication.getContext();
        // Only the first configured locale is used. Its language tag (for example "en-US") is
        // inserted literally and compared as-is with tblAlternativeUI.Localization, so a row
        // stored under a different form of the tag will not override the label.
        String localName = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).toLanguageTag();

        // Every label lands between single quotes in the SQL, which is why it goes through
        // sqlLabel instead of being inserted directly.
        String sql = GET_OBJECTS_SQL
                .replace("[OBJECT_PROD_CATEGORY_KEY]", sqlLabel(context, R.string.label_outlet_task_product_categories))
                .replace("[OBJECT_PROD_GROUP_KEY]", sqlLabel(context, R.string.label_outlet_task_product_groups))
                .replace("[OBJECT_PROD_TYPE_KEY]", sqlLabel(context, R.string.label_upl_object_type_product_type))
                .replace("[OBJECT_PROD_SUBTYPE_KEY]", sqlLabel(context, R.string.label_outlet_task_product_subtype))
                .replace("[OBJECT_COMBINE_KEY]", sqlLabel(context, R.string.label_upl_object_type_articuls))
                .replace("[OBJECT_PROD_BRANDS_KEY]", sqlLabel(context, R.string.label_outlet_task_product_brands))
                .replace("[OBJECT_PRODUCTS_KEY]", sqlLabel(context, R.string.label_upl_object_type_products))
                .replace("[OBJECT_POS_CATEGORY_KEY]", sqlLabel(context, R.string.label_outlet_task_pos_category))
                .replace("[OBJECT_POS_GROUP_KEY]", sqlLabel(context, R.string.label_outlet_task_pos_groups))
                .replace("[OBJECT_POS_TYPE_KEY]", sqlLabel(context, R.string.label_outlet_task_pos_type))
                .replace("[OBJECT_POS_BRAND_KEY]", sqlLabel(context, R.string.label_outlet_task_pos_brands))
                .replace("[OBJECT_NO_INVENT_POS_KEY]", sqlLabel(context, R.string.label_outlet_task_no_invent_pos))
                .replace("[OBJECT_INVENT_POS_KEY]", sqlLabel(context, R.string.label_outlet_task_invent_pos))
                .replace("[OBJECT_INVESTMENTS_KEY]",sqlLabel(context, R.string.svm_event_execution_title_investment))
                .replace("[mobileLocale]", localName);

        return ObjectsGroupDao.get().getObjectGroupList(sql);
    }

    /**
     * Reads the string resource and passes it through Utils.fixField before it is spliced into a
     * quoted SQL literal.
     */
    private static String sqlLabel(Context context, int resId) {
        return Utils.fixField(context.getString(resId));
    }

    /**
     * Selects the item query for one object kind. The expected input is a GroupId from
     * createObjectGroupList or one of the key constants. A key outside 0..13 matches no case, so
     * sql keeps its initial value and is still handed to the DAO.
     */
    public static List<ObjectModel> getObjectList(int objectKey) {
        String sql = "";
        switch (objectKey) {
            case OBJECT_PROD_CATEGORY_KEY:
                sql = GET_PROD_CATEGORY_QUERY;
                break;
            case OBJECT_PROD_GROUP_KEY:
                sql = GET_PROD_GROUP_QUERY;
                break;
            case OBJECT_PROD_TYPE_KEY:
                sql = GET_PROD_TYPE_QUERY;
                break;
            case OBJECT_PROD_SUBTYPE_KEY:
                sql = GET_PROD_SUBTYPE_QUERY;
                break;
            case OBJECT_COMBINE_KEY:
                sql = GET_COMBINE_QUERY;
                break;
            case OBJECT_PROD_BRANDS_KEY:
                sql = GET_PROD_BRANDS_QUERY;
                break;
            case OBJECT_PRODUCTS_KEY:
                sql = GET_PRODUCTS_QUERY;
                break;
            case OBJECT_POS_CATEGORY_KEY:
                sql = GET_POS_CATEGORY_QUERY;
                break;
            case OBJECT_POS_GROUP_KEY:
                sql = GET_POS_GROUP_QUERY;
                break;
            case OBJECT_POS_TYPE_KEY:
                sql = GET_POS_TYPE_QUERY;
                break;
            case OBJECT_POS_BRAND_KEY:
                sql = GET_POS_BRAND_QUERY;
                break;
            case OBJECT_NO_INVENT_POS_KEY:
                sql = GET_NO_INVENT_POS_QUERY;
                break;
            case OBJECT_INVENT_POS_KEY:
                sql = GET_INVENT_POS_QUERY;
                break;
            case OBJECT_INVESTMENTS_KEY:
                sql = GET_INVESTMENTS_QUERY;
                break;
        }

        // Each returned ObjectModel row comes from the Name and ParentName columns that every
        // query here selects.
        return ObjectDao.get().getObjectsList(sql);
    }
}
