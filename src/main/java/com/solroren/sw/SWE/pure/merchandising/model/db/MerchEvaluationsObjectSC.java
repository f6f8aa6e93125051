/*
 * Builds the SQLite query behind the merchandising object evaluation screen. It works in one of
 * two modes, chosen by whether mObject_Id is null. In list mode it returns one row per evaluated
 * object, with its evaluation results and target values packed into delimited strings. In item
 * mode it returns one row per evaluation unit of the single object mObject_Id. getQuery fills the
 * bracketed placeholders of a large template using the inherited sort, search, UPL,
 * evaluation-unit, product and POS filter state. getProductFilter and getPosFilter supply the
 * WHERE fragments for the product and POS subqueries.
 */
package com.solroren.sw.SWE.pure.merchandising.model.db;

import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations.EUObjectEvaluationsListEntry;
import com.solroren.sw.builders.base.Utils;

/**
 * The query text is rebuilt from the current inherited fields on every getQuery call, so filter
 * changes only take effect on the next call.
 */
public class MerchEvaluationsObjectSC extends MerchEvaluationsBaseSC {
    /**
     * Both labels are resolved from app resources once, when the instance is built. They become
     * the display names of the synthetic "all" rows obj0 and obj6.
     */
    private String sLabelAllProducts = SalesWorksApplication.getContext().getString(R.string.label_merchandising_all_products);
    private String sLabelAllEquipmet = SalesWorksApplication.getContext().getString(R.string.label_merchandising_all_equipment);
    /**
     * Read once at construction, so a later change to the preference is not seen by an existing
     * instance.
     */
    private boolean mSortByUplPriority = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get();
    private static final long CATEGORY_ENTRY_ALL = 0;
    private static final long ENTRY_NULL = 9223372036854775807L;

    /**
     * Each fpmol row matches at most one objN subquery, because every LEFT JOIN is keyed on a
     * distinct ObjectType. That lets the coalesce over obj0 to obj10 pick the one that matched.
     * Result values come from three joins: mor and mor_e, bound to the card with Edit=1, and
     * mor_h, bound by HiberID to the outlet of an edited card that has no Edit=0 row. The final
     * WHERE drops type 5 and type 9 objects whose product or POS row was excluded by
     * [ProductFilter] or [PosFilter]. Other types pass even without a match. [FP_Id], [MS_Id] and
     * [TargetType] remain placeholders after getQuery.
     */
    private static final String sSqlCmdObjects = "" +
            "[Prefix] " +
            "FROM " +
            "	tblFacingPlacesMSObjectLinks fpmol, " +
            "	tblFacingPlacesMSEvaluationUnitLinks fpmeul, " +
            "	tblEvaluationUnits eu " +
            "ON fpmol.FP_Id='[FP_Id]' " +
            "AND fpmol.MS_Id=[MS_Id] " +
            "AND ([TargetType]=1 AND fpmol.ObjectType IN(0,2,3,4,5,10) OR [TargetType]=2 AND fpmol.ObjectType IN(6,8,9))" +
            "AND fpmeul.FP_Id=fpmol.FP_Id " +
            "AND fpmeul.MS_Id=fpmol.MS_Id " +
            "AND fpmeul.TargetType=[TargetType] " +
            "AND eu.EU_Id=fpmeul.EU_Id " +
            "LEFT JOIN (SELECT '0' Id, '[All_Products]' Name, 0 IsConcurrent, 0 SortOrder, '' SearchColumn) obj0 " +
            "ON fpmol.ObjectType=0 " +
            "AND obj0.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT ProdGroup_Id Id, (CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN ProdGroupName ELSE ProdGroupShortName END) Name, IsConcurrent, SortOrder, (ifnull(ProdGroup_Id,'')||'ø'||ifnull(ProdGroupShortName,'')||'ø'||ifnull(ProdGroupName,'')) SearchColumn FROM tblProductGroups) obj2 " +
            "ON fpmol.ObjectType=2 " +
            "AND obj2.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT ProductType_id Id, (CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN ProdTypeName ELSE ProductTypeShortName END) Name, IsConcurrent, SortOrder, (ifnull(ProductType_id,'')||'ø'||ifnull(ProductTypeShortName,'')||'ø'||ifnull(ProdTypeName,'')) SearchColumn FROM tblProductTypes) obj3 " +
            "ON fpmol.ObjectType=3 " +
            "AND obj3.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT HLCode Id, ProductCombineShortName Name, IsConcurrent, ProductCombineShortName SortOrder, (ifnull(HLCode,'')||'ø'||ifnull(ProductCombineShortName,'')||'ø'||ifnull(ProductCombineName,'')) SearchColumn FROM tblProductCombine) obj4 " +
            "ON fpmol.ObjectType=4 " +
            "AND obj4.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT Product_Id Id, CASE WHEN (SELECT sum(PrefValue)=2 FROM tblPreferences WHERE Pref_id IN(52,53)) THEN CASE WHEN (SELECT (PrefValue = 1) FROM tblPreferences WHERE Pref_id = 350) THEN ifnull(LocalProductName, ProductName) ELSE ifnull(LocalProductShortName, ProductShortName) END ELSE CASE WHEN (SELECT (PrefValue = 1) FROM tblPreferences WHERE Pref_id = 350) THEN ProductName ELSE ProductShortName END END Name, IsConcurrent, SortOrder, (ifnull(ProductCode,'')||'ø'||ifnull(ProductShortName,'')||'ø'||ifnull(ProductName,'')||'ø'||ifnull(LocalProductName,'')||'ø'||ifnull(EANCode,'')) SearchColumn FROM tblProducts p WHERE 1=1 [ProductFilter]) obj5 " +
            "ON fpmol.ObjectType=5 " +
            "AND obj5.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT '0' Id, '[All_Equipment]' Name, 0 IsConcurrent, 0 SortOrder, '' SearchColumn) obj6 " +
            "ON fpmol.ObjectType=6 " +
            "AND obj6.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT POSType_Id Id, POSType_Name Name, 0 IsConcurrent, POSType_Name SortOrder, (ifnull(POSType_ID,'')||'ø'||ifnull(POSType_Name,'')) SearchColumn FROM tblPOSTypes) obj8 " +
            "ON fpmol.ObjectType=8 " +
            "AND obj8.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT p.POS_Id Id, p.POS_Name Name, p.IsConcurrent, p.POSType_Id SortOrder, (ifnull(POS_Name,'')||'ø'||ifnull(Serial_No,'')||'ø'||ifnull(Invent_No,''))  SearchColumn FROM tblPOS p INNER JOIN tblPOSTypes pt ON p.POSType_Id=pt.POSType_Id INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id=pg.POSGroup_Id INNER JOIN tblPOSCategories pc ON pg.POSCategory_Id=pc.POSCategory_Id WHERE 1=1 [PosFilter]) obj9 " +
            "ON fpmol.ObjectType=9 " +
            "AND obj9.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT ProductBrand_ID Id, ProductBrand_Name Name, 0 IsConcurrent, 0 SortOrder, (ifnull(ProductBrand_ID,'')||'ø'||ifnull(ProductBrand_Name,'')||'ø'||ifnull(ProductBrandCode,'')) SearchColumn FROM tblProductBrands) obj10  " +
            "ON fpmol.ObjectType=10 " +
            "AND obj10.Id=fpmol.Object_Id " +
            "LEFT JOIN tblMSObjectResult mor " +
            "ON mor.OLCard_ID=(SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
            "AND mor.MS_ID=fpmeul.MS_ID " +
            "AND mor.FP_ID=fpmeul.FP_ID " +
            "AND mor.EU_ID=fpmeul.EU_ID " +
            "AND mor.Object_id=fpmol.Object_id " +
            "AND mor.ObjectType=fpmol.ObjectType " +
            "LEFT JOIN tblMSObjectResult_E mor_e " +
            "ON mor_e.OLCard_Id=(SELECT OLCard_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
            "AND mor_e.MS_ID=fpmeul.MS_ID " +
            "AND mor_e.FP_ID=fpmeul.FP_ID " +
            "AND mor_e.EU_ID=fpmeul.EU_ID " +
            "AND mor_e.Object_id=fpmol.Object_id " +
            "AND mor_e.ObjectType=fpmol.ObjectType " +
            "LEFT JOIN hMSObjectResult mor_h " +
            "ON mor_h.HiberID=(SELECT OL_id FROM tblOutletCardH ch_e WHERE ch_e.Edit=1 AND NOT EXISTS(SELECT 1 FROM tblOutletCardH ch WHERE ch.Edit=0 AND ch.OLCard_Id=ch_e.OLCard_Id)) " +
            "AND mor_h.MS_ID=fpmeul.MS_ID " +
            "AND mor_h.FP_ID=fpmeul.FP_ID " +
            "AND mor_h.EU_ID=fpmeul.EU_ID " +
            "AND mor_h.Object_id=fpmol.Object_id " +
            "AND mor_h.ObjectType=fpmol.ObjectType " +
            "[UPLPriority] " +
            "WHERE " +
            "	(fpmol.ObjectType!=5 OR obj5.Id NOT NULL) AND " +
            "	(fpmol.ObjectType!=9 OR obj9.Id NOT NULL) " +
            "[Suffix] ";

    /**
     * Evaluation units without a WHEN branch evaluate to 1, so they never exclude an object.
     * Combined with min(list.res) and HAVING res, an object is kept only if every unit that has a
     * branch matches. Example: with a branch for EU 7 requiring '1', an object whose EU 7 value is
     * '0' gets res 0, hence min 0, and is dropped.
     */
    private static final String sEUFilter = " CASE [when] ELSE 1 END ";
    /**
     * For each UPL item linked to the edited card's outlet and customer, of the given object type
     * and active on today's local date, this takes the smallest priority. Objects with no match
     * get NULL, which the list prefix turns into 255.
     */
    private static final String sUPL_PRIORITY_QUERY =
            " LEFT JOIN (SELECT CAST(i.item_id AS int) Object_Id, min(i.priority) uplPriority " +
                    " FROM tblOutletUPLMap m, tblUPLProperties u, tblUplPropertiesByItem i, tblUPLPropertiesByCustomer upc, " +
                    " (SELECT Ol_Id, Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) ch " +
                    " WHERE m.Ol_id=ch.Ol_id AND m.UPL_id=u.UPL_id AND u.type IN(0,2,3,7) " +
                    " AND u.ObjectType=[UPLObjectType] " +
                    " AND date('now', 'localtime') BETWEEN date(u.Begin_time) AND date(u.End_time) " +
                    " AND i.upl_id=u.upl_id AND u.UPL_Id=upc.UPL_Id AND upc.Cust_id=ch.Cust_id GROUP BY i.item_id) uPR " +
                    " ON uPR.Object_Id=fpmol.Object_Id ";

    /**
     * An object passes if it is an item of a selected UPL with the same object type. When
     * [UPLObjectType] is 1, it also passes if its product's HLCode is an item of a selected
     * objectType 3 UPL, or its ProdGroup_Id is an item of a selected objectType 4 UPL.
     */
    private static final String sUplFilterCondition =
            "AND (\n" +
                    " fpmol.Object_id IN\n" +
                    " (\n" +
                    " SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui\n" +
                    " WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND  up.objectType=[UPLObjectType]\n" +
                    " ) \n" + // закрываю фильтрацию чистых мероприятий
                    " OR \n" +
                    " ( [UPLObjectType]=1 AND\n" + // открываю условия, учитывающие при фильтрации в базовом мероприятии в том числе и группы товаров и категории
                    " ((SELECT HLCode\n" +
                    "\tFROM tblProducts\n" +
                    "\tWHERE\tProduct_Id=fpmol.Object_id LIMIT 1) IN \n" +
                    "(SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui\n" +
                    "WHERE up.objectType = 3 AND up.upl_id = ui.upl_id AND up.upl_id IN([uplFilterItems]))\n" +
                    "OR (SELECT ProdGroup_Id FROM tblProducts\n" +
                    "WHERE Product_Id=fpmol.Object_id LIMIT 1) IN \n" +
                    "(SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui\n" +
                    "WHERE up.objectType = 4 AND up.upl_id = ui.upl_id AND up.upl_id IN([uplFilterItems]))\n" +
                    ")\n" +// закрываю фильтрацию базового мероприятия
                    ")\n" + // закрываю условие filterByOneOf
                    ") \n"; // закрываю основные скобки

    /**
     * The inner select yields one row per object and evaluation unit; the outer select groups them
     * by Object_id. Each unit becomes a record of ShortName, value, Required and Eu_Id joined by
     * '∅∇', and records are joined by '⊗⊕'. ltrim strips the leading separator. Example:
     * "Shelf∅∇5∅∇1∅∇7". The resolved value prefers mor_e, then mor_h, then mor. The target string
     * uses '⓿⓿' for units hidden on the device or lacking a target value.
     */
    private static String sPrefixList =
            "SELECT list.FP_Id,list.MS_Id,list.ObjectType,list.Object_id,list.ProductQty,list.FaceQty,list.Price,list.ObjShortName,list.IsConcurrent,min(list.res) res,ltrim(group_concat('⊗⊕'||ShortName||'∅∇'||CASE WHEN DataType=2 THEN CASE coalesce(list.ResultValueE, list.ResultValueH, list.ResultValue, '') WHEN '0' THEN '[Label_No]' WHEN '1' THEN '[Label_Yes]' ELSE '[Label_Nothing]' END ELSE coalesce(list.ResultValueE, list.ResultValueH, list.ResultValue, '') END ||'∅∇'||Required||'∅∇'||Eu_Id,''), '⊗⊕') evaluations," +
                    "ltrim(group_concat('⊗⊕' || CASE WHEN NOT ShowInPDA THEN '⓿⓿' WHEN DataType = 1 THEN ifnull((SELECT ValueCaption FROM tblEvaluationUnitLookupItems WHERE TargetValue=Value_ID AND list.EU_id=EU_id LIMIT 1),'⓿⓿') " +
                    "WHEN DataType = 2 THEN CASE WHEN TargetValue='0' THEN '[Label_No]' WHEN TargetValue='1' THEN '[Label_Yes]' ELSE '⓿⓿' END ELSE CASE WHEN TargetValue IS NULL THEN '⓿⓿' ELSE CASE WHEN LENGTH(IFNULL(TargetValue, '')) = 0 THEN '⓿⓿' ELSE TargetValue END END END, ''), '⊗⊕' ) evaluationsTargetValues " +
                    "FROM (" +
                    "SELECT fpmol.FP_Id,fpmol.MS_Id,fpmol.ObjectType,fpmol.Object_id,ROUND(fpmol.ProductQty,2) ProductQty,ROUND(fpmol.FaceQty,2) FaceQty,ROUND(fpmol.Price,2) Price,coalesce(obj0.Name, obj2.Name, obj3.Name, obj4.Name, obj5.Name, obj6.Name, obj8.Name, obj9.Name, obj10.Name) ObjShortName," +
                    "coalesce(obj0.SortOrder, obj2.SortOrder, obj3.SortOrder, obj4.SortOrder, obj5.SortOrder, obj6.SortOrder, obj8.SortOrder, obj9.SortOrder, obj10.SortOrder) SortOrder, coalesce(obj0.Id, obj2.Id, obj3.Id, obj4.Id, obj5.Id, obj6.Id, obj8.Id, obj9.Id, obj10.Id) Id," +
                    "coalesce(obj0.IsConcurrent, obj2.IsConcurrent, obj3.IsConcurrent, obj4.IsConcurrent, obj5.IsConcurrent, obj6.IsConcurrent, obj8.IsConcurrent, obj9.IsConcurrent, obj10.IsConcurrent) IsConcurrent," +
                    "[euFilter] res,eu.ShortName,eu.DataType,mor_e.ResultValue ResultValueE,mor_h.ResultValue ResultValueH,mor.ResultValue ResultValue,fpmeul.Required,eu.Eu_Id,fpmeul.ShowInPDA,fpmeul.TargetValue,ifnull(uplPriority, 255) uplPriority ";

    /**
     * Item mode skips grouping and returns the resolved value per evaluation unit, using the same
     * mor_e, mor_h, mor precedence as the list prefix.
     */
    private static String sPrefixItem = "SELECT " +
            "fpmol.Object_id, fpmeul.Eu_Id, eu.ShortName, " +
            "coalesce(mor_e.ResultValue, mor_h.ResultValue, mor.ResultValue, '') ResultValue, " +
            "eu.DataType, fpmeul.Required ";

    /**
     * These conditions are appended directly after the template's WHERE clause, so each inserted
     * fragment must begin with its own AND.
     */
    private static String sSuffixList =
            "[UPL_Filter_Condition] " +
                    "[Search_Condition] " +
                    "ORDER BY [SortColumnEvaluations]) list GROUP BY Object_id " +
                    "HAVING res " +
                    "ORDER BY [SortColumnObjects] ";

    /**
     * Object_Id is compared as a quoted string, and evaluation units are ordered the same way the
     * list mode orders them.
     */
    private static String sSuffixItem = "AND fpmol.Object_Id='[Object_Id]' ORDER BY fpmeul.SortOrder,eu.ShortName";

    @Override
    protected String getQuery() {
        // The default one-row join keeps the uplPriority column defined, so ifnull(uplPriority,
        // 255) still resolves when the priority join is not used.
        String uplPriority = " LEFT JOIN (SELECT NULL uplPriority) ";
        String sortColumnObjects;
        String sortColumnEvaluations = "fpmeul.SortOrder,eu.ShortName";
        String search_Condition = "";

        // With sorting off, priority ordering is used only when an object type is set and the
        // preference is on; otherwise objects sort by SortOrder, then Id. Any sort type other than
        // eAsc sorts names descending.
        if (mSortType.equals(eSortType.eOff)) {
            if (mUPLObjectType != -1 && mSortByUplPriority) {
                uplPriority = sUPL_PRIORITY_QUERY
                        .replace("[UPLObjectType]", mUPLObjectType + "");
                sortColumnObjects = "uplPriority";
            } else
                sortColumnObjects = "SortOrder, Id ";
        } else {
            sortColumnObjects = "ObjShortName " + (mSortType.equals(eSortType.eAsc) ? "ASC" : "DESC");
        }

        // The search runs over the SearchColumn of whichever object subquery matched, which joins
        // several name and code fields with 'ø'.
        if (mSearchText != null && mSearchText.length() > 0) {
            search_Condition = Utils.genSearchStr(new String[]{"coalesce(obj0.SearchColumn, obj2.SearchColumn, obj3.SearchColumn, obj4.SearchColumn, obj5.SearchColumn, obj6.SearchColumn, obj8.SearchColumn, obj9.SearchColumn, obj10.SearchColumn)"}, mSearchText);
        }
        // The value "1" lets every row pass. Only entries with a non-empty result add a WHEN
        // branch, and single quotes in the value are doubled so it stays inside the SQL literal.
        // An empty mEUEntries list therefore also yields "1".
        String euFilter = "1";
        if (mEUEntries != null) {
            StringBuilder filter = new StringBuilder();
            for (EUObjectEvaluationsListEntry obj : mEUEntries) {
                if (!TextUtils.isEmpty(obj.getResultValue())) {
                    filter.append(" WHEN eu.Eu_Id = " + obj.getEU_Id() + " THEN coalesce(mor_e.ResultValue,mor_h.ResultValue,mor.ResultValue,'')='"
                            + obj.getResultValue().replace("'", "''") + "' ");
                }
            }
            if (TextUtils.isEmpty(filter.toString())) {
                euFilter = "1";
            } else {
                euFilter = sEUFilter.replace("[when]", filter.toString());
            }
        }

        // The UPL filter items come from DbUplFiltering when filtering is enabled for this object
        // type. Otherwise they fall back to mNewUPLItems, and if both are empty the UPL condition
        // is omitted entirely.
        String uplFilterItems = null;
        if (mUPLObjectType != -1 &&
                DbUplFiltering.isFilteringEnabled(mUPLObjectType)) {
            uplFilterItems = DbUplFiltering.getUplFilterItemString(mUPLObjectType);
        }

        if (TextUtils.isEmpty(uplFilterItems))
            uplFilterItems = TextUtils.isEmpty(mNewUPLItems) ? null : mNewUPLItems;

        // The order of these replace calls matters. [Prefix] and [Suffix] are inserted before the
        // placeholders they carry ([euFilter], [Object_Id], [UPL_Filter_Condition],
        // [Search_Condition], [SortColumn...]) are replaced. In item mode, the list-only
        // placeholders are absent, so their replace calls change nothing.
        String sqlCmd = sSqlCmdObjects.replace("[All_Products]", sLabelAllProducts)
                .replace("[All_Equipment]", sLabelAllEquipmet)
                .replace("[Prefix]", (mObject_Id == null) ? sPrefixList.replace("[euFilter]", euFilter) : sPrefixItem)
                .replace("[Suffix]", (mObject_Id == null) ? sSuffixList : sSuffixItem)
                .replace("[Object_Id]", "" + mObject_Id)
                .replace("[UPL_Filter_Condition]", TextUtils.isEmpty(uplFilterItems) ?
                        "" : sUplFilterCondition.replace("[uplFilterItems]", uplFilterItems)
                        .replace("[UPLObjectType]", mUPLObjectType + ""))
                .replace("[Search_Condition]", search_Condition)
                .replace("[UPLPriority]", uplPriority)
                .replace("[SortColumnEvaluations]", sortColumnEvaluations)
                .replace("[SortColumnObjects]", sortColumnObjects)
                .replace("[ProductFilter]", getProductFilter())
                .replace("[PosFilter]", getPosFilter());
        return sqlCmd;
    }

    /**
     * Joins the non-null category, group and type lists with OR inside a single "AND (...)" block;
     * it returns an empty string when mProductInfo or all three lists are null. Example:
     * categories [1,2] and types [5] give " AND (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN
     * (5) ) ".
     */
    private String getProductFilter() {
        StringBuilder sqlFilter = new StringBuilder();
        if (mProductInfo != null) {
            if (mProductInfo.mCategories != null) {
                sqlFilter.append(" AND (ProdCategory_Id IN (").append(TextUtils.join(",", mProductInfo.mCategories)).append(") ");
            }
            if (mProductInfo.mGroups != null) {
                sqlFilter.append(mProductInfo.mCategories != null ? " OR " : " AND (").append(" ProdGroup_Id IN (")
                        .append(TextUtils.join(",", mProductInfo.mGroups)).append(") ");
            }
            if (mProductInfo.mTypes != null) {
                sqlFilter.append(mProductInfo.mCategories == null && mProductInfo.mGroups == null ? " AND (" : " OR ")
                        .append(" ProductType_Id IN (").append(TextUtils.join(",", mProductInfo.mTypes)).append(") ");
            }
            if (mProductInfo.mCategories != null || mProductInfo.mGroups != null || mProductInfo.mTypes != null) {
                sqlFilter.append(") ");
            }
        }
        return sqlFilter.toString();
    }

    /**
     * A value of -1 means no restriction at that level, and each id that is set is ANDed onto the
     * POS subquery. Example: category 3 with group and type at -1 gives " AND
     * pc.POSCategory_Id=3".
     */
    private String getPosFilter() {
        String sqlFilter = "";
        if (mPosInfo != null) {
            if (mPosInfo.mCategoryId != -1L) {
                sqlFilter += String.format(" AND pc.POSCategory_Id=%d", mPosInfo.mCategoryId);
            }
            if (mPosInfo.mGroupId != -1L) {
                sqlFilter += String.format(" AND pg.POSGroup_Id=%d", mPosInfo.mGroupId);
            }
            if (mPosInfo.mTypeId != -1L) {
                sqlFilter += String.format(" AND pt.POSType_Id=%d", mPosInfo.mTypeId);
            }
        }
        return sqlFilter;
    }

    /**
     * Only list mode returns table names, both of them edit-result tables; item mode returns null.
     */
    @Override
    public String[] getNotificationTags() {
        return (mObject_Id == null) ? new String[]{"tblMSCommonResult_E", "tblMSObjectResult_E"} : null;
    }
}
