/*
 * Builds and runs the SQLite query behind the merchandising evaluation list. It has two modes:
 * with no object id it returns one row per evaluated object, with that object's evaluations packed
 * into delimited text columns. With an object id it returns that object's evaluation rows one by
 * one. getQuery fills placeholders in one large template with sort, search, UPL,
 * evaluation-result, rule, product and POS fragments, built from base-class state set through
 * setQueryParams. initDataSynchronously runs the command and stores the list that getData returns,
 * and destroy empties it.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.ProductsPosListEntry;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

import java.util.ArrayList;
import java.util.List;

public class MerchEvaluationsObjectSC extends MerchEvaluationsBaseSC<ProductsPosListEntry> {
    private static final long ENTRY_NULL = Long.MAX_VALUE;
    private static final long CATEGORY_ENTRY_ALL = 0;
    /**
     * Template for the per-row res value: [when] receives one WHEN clause per filtered evaluation
     * unit, and rows of any other unit fall to ELSE 1, so they never reject an object.
     */
    private static final String sEUFilter = " CASE [when] ELSE 1 END ";
    /**
     * Priority join: for the outlet card being edited it takes, per item, the lowest priority
     * among UPLs linked to that outlet and its customer, active today and of the substituted
     * [UPLObjectType]. Items in no such UPL get no row, so uplPriority stays null for them.
     */
    private static final String sUPL_PRIORITY_QUERY = " LEFT JOIN (SELECT CAST(i.item_id AS int) Object_Id, min(i.priority) uplPriority " +
            "FROM tblOutletUPLMap m, tblUPLProperties u, tblUplPropertiesByItem i, tblUPLPropertiesByCustomer upc, " +
            "(SELECT Ol_Id, Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) ch WHERE m.Ol_id=ch.Ol_id AND m.UPL_id=u.UPL_id AND u.type IN(0,2,3,7) " +
            "AND u.ObjectType=[UPLObjectType] AND date('now', 'localtime') BETWEEN date(u.Begin_time) AND date(u.End_time) AND i.upl_id=u.upl_id AND " +
            "u.UPL_Id=upc.UPL_Id AND upc.Cust_id=ch.Cust_id GROUP BY i.item_id) uPR ON uPR.Object_Id=fpmol.Object_Id ";
    /**
     * Each fpmol.ObjectType joins only its own objN lookup, so at most one supplies Id, Name,
     * SortOrder, IsConcurrent and SearchColumn. Types 0 and 6 match one synthetic row with id '0'
     * and the "all" label. The final WHERE drops product and POS links whose lookup found nothing,
     * which is how [ProductFilter] and [PosFilter] inside obj5 and obj9 narrow the list.
     */
    private static final String sSqlCmdObjects = "[Prefix] FROM tblFacingPlacesMSObjectLinks fpmol, tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu " +
            "ON fpmol.FP_Id='[FP_Id]' " +
            "AND fpmol.MS_Id=[MS_Id] " +
            "AND ([TargetType]=1 AND fpmol.ObjectType IN(0,2,3,4,5,10) OR [TargetType]=2 AND fpmol.ObjectType IN(6,8,9))" +
            "AND fpmeul.FP_Id=fpmol.FP_Id " +
            "AND fpmeul.MS_Id=fpmol.MS_Id " +
            "AND fpmeul.TargetType=[TargetType] " +
            "AND eu.EU_Id=fpmeul.EU_Id " +
            "LEFT JOIN (SELECT '0' Id, '[All_Products]' Name, 0 IsConcurrent, 0 SortOrder, '' SearchColumn) obj0 ON fpmol.ObjectType=0 AND obj0.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT ProdGroup_Id Id, " +
            "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN ProdGroupName ELSE ProdGroupShortName END) Name, " +
            "IsConcurrent, " +
            "SortOrder, " +
            "(ifnull(ProdGroup_Id,'')||'\u00f8'||ifnull(ProdGroupShortName,'')||'\u00f8'||ifnull(ProdGroupName,'')) SearchColumn " +
            "FROM tblProductGroups) obj2 ON fpmol.ObjectType=2 AND obj2.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT ProductType_id Id, " +
            "(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN ProdTypeName ELSE ProductTypeShortName END) Name, " +
            "IsConcurrent, " +
            "SortOrder, " +
            "(ifnull(ProductType_id,'')||'\u00f8'||ifnull(ProductTypeShortName,'')||'\u00f8'||ifnull(ProdTypeName,'')) SearchColumn " +
            "FROM tblProductTypes) obj3 ON fpmol.ObjectType=3 AND obj3.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT HLCode Id, " +
            "ProductCombineShortName Name, " +
            "IsConcurrent, " +
            "ProductCombineShortName SortOrder, " +
            "(ifnull(HLCode,'')||'\u00f8'||ifnull(ProductCombineShortName,'')||'\u00f8'||ifnull(ProductCombineName,'')) SearchColumn " +
            "FROM tblProductCombine) obj4 ON fpmol.ObjectType=4 AND obj4.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT Product_Id Id, " +
            "CASE WHEN (SELECT sum(PrefValue)=2 FROM tblPreferences WHERE Pref_id IN(52,53)) " +
            "THEN " +
            "CASE WHEN (SELECT (PrefValue = 1) FROM tblPreferences WHERE Pref_id = 350) THEN ifnull(LocalProductName, ProductName) ELSE ifnull(LocalProductShortName, ProductShortName) END " +
            "ELSE " +
            "CASE WHEN (SELECT (PrefValue = 1) FROM tblPreferences WHERE Pref_id = 350) THEN ProductName ELSE ProductShortName END " +
            "END Name, " +
            "IsConcurrent, " +
            "SortOrder, " +
            "(ifnull(ProductCode,'')||'\u00f8'||ifnull(ProductShortName,'')||'\u00f8'||ifnull(ProductName,'')||'\u00f8'||ifnull(LocalProductName,'')||'\u00f8'||ifnull(EANCode,'')) SearchColumn " +
            "FROM tblProducts p " +
            "WHERE 1=1 [ProductFilter]" +
            ") obj5 ON fpmol.ObjectType=5 AND obj5.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT '0' Id, '[All_Equipment]' Name, 0 IsConcurrent, 0 SortOrder, '' SearchColumn) obj6 ON fpmol.ObjectType=6 AND obj6.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT POSType_Id Id, POSType_Name Name, 0 IsConcurrent, POSType_Name SortOrder, (ifnull(POSType_ID,'')||'\u00f8'||ifnull(POSType_Name,'')) SearchColumn FROM tblPOSTypes) obj8 ON fpmol.ObjectType=8 AND obj8.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT p.POS_Id Id, p.POS_Name Name, p.IsConcurrent, p.POSType_Id SortOrder, (ifnull(POS_Name,'')||'\u00f8'||ifnull(Serial_No,'')||'\u00f8'||ifnull(Invent_No,''))  SearchColumn " +
            "FROM tblPOS p " +
            "INNER JOIN tblPOSTypes pt ON p.POSType_Id=pt.POSType_Id " +
            "INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id=pg.POSGroup_Id " +
            "INNER JOIN tblPOSCategories pc ON pg.POSCategory_Id=pc.POSCategory_Id " +
            "WHERE 1=1 [PosFilter]" +
            ") obj9 ON fpmol.ObjectType=9 AND obj9.Id=fpmol.Object_Id " +
            "LEFT JOIN (SELECT ProductBrand_ID Id, ProductBrand_Name Name, 0 IsConcurrent, 0 SortOrder, (ifnull(ProductBrand_ID,'')||'\u00f8'||ifnull(ProductBrand_Name,'')||'\u00f8'||ifnull(ProductBrandCode,'')) SearchColumn FROM tblProductBrands) obj10 ON fpmol.ObjectType=10 AND obj10.Id=fpmol.Object_Id " +
            "LEFT JOIN tblMSObjectResult mor ON mor.OLCard_ID=(SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND mor.MS_ID=fpmeul.MS_ID AND mor.FP_ID=fpmeul.FP_ID AND mor.EU_ID=fpmeul.EU_ID AND mor.Object_id=fpmol.Object_id AND mor.ObjectType=fpmol.ObjectType " +
            "LEFT JOIN tblMSObjectResult_E mor_e ON mor_e.OLCard_Id=(SELECT OLCard_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND mor_e.MS_ID=fpmeul.MS_ID AND mor_e.FP_ID=fpmeul.FP_ID AND mor_e.EU_ID=fpmeul.EU_ID AND mor_e.Object_id=fpmol.Object_id AND mor_e.ObjectType=fpmol.ObjectType " +
            "LEFT JOIN hMSObjectResult mor_h ON mor_h.HiberID=" +
            "(SELECT OL_id FROM tblOutletCardH ch_e WHERE ch_e.Edit=1 AND NOT EXISTS(SELECT 1 FROM tblOutletCardH ch WHERE ch.Edit=0 AND ch.OLCard_Id=ch_e.OLCard_Id)) AND mor_h.MS_ID=fpmeul.MS_ID " +
            "AND mor_h.FP_ID=fpmeul.FP_ID " +
            "AND mor_h.EU_ID=fpmeul.EU_ID " +
            "AND mor_h.Object_id=fpmol.Object_id " +
            "AND mor_h.ObjectType=fpmol.ObjectType " +
            "[UPLPriority] " +
            "WHERE (fpmol.ObjectType!=5 OR obj5.Id NOT NULL) AND (fpmol.ObjectType!=9 OR obj9.Id NOT NULL) " +
            "[Suffix] ";

    /**
     * Keeps objects that are items of the UPLs listed in [uplFilterItems] (a comma list placed
     * inside IN(...)) with a matching objectType. When [UPLObjectType] is 1, a product also passes
     * if its HLCode is an item of a selected objectType 3 UPL, or its ProdGroup_Id is an item of a
     * selected objectType 4 UPL.
     */
    static final String sUplFilterCondition =
            " ( fpmol.Object_id IN ( " +
                    "SELECT ui.Item_id " +
                    "FROM tblUplProperties up, tblUplPropertiesByItem ui " +
                    "WHERE up.upl_id IN([uplFilterItems]) " +
                    "AND up.upl_id=ui.upl_id " +
                    "AND  up.objectType=[UPLObjectType] " +
                    ")  OR  " +
                    "( [UPLObjectType]=1 AND ((SELECT HLCode\tFROM tblProducts WHERE\tProduct_Id=fpmol.Object_id LIMIT 1) " +
                    "IN " +
                    "(SELECT ui.Item_id " +
                    "FROM tblUplProperties up, " +
                    "tblUplPropertiesByItem ui " +
                    "WHERE up.objectType = 3 " +
                    "AND up.upl_id = ui.upl_id " +
                    "AND up.upl_id IN([uplFilterItems]))" +
                    "OR (SELECT ProdGroup_Id FROM tblProducts WHERE Product_Id=fpmol.Object_id LIMIT 1) " +
                    "IN " +
                    "(SELECT ui.Item_id " +
                    "FROM tblUplProperties up, " +
                    "tblUplPropertiesByItem ui " +
                    "WHERE up.objectType = 4 " +
                    "AND up.upl_id = ui.upl_id " +
                    "AND up.upl_id IN([uplFilterItems]))) ) ) ";

    /**
     * getQuery uses the list pair when mObject_Id is null and the item pair otherwise.
     */
    private static String sPrefixList, sPrefixItem, sSuffixList, sSuffixItem;

    static {
        // The inner query yields one row per object and evaluation unit. The outer query groups by
        // object and takes min(res), so one failing unit rejects the object. It packs the
        // evaluations into one string: one marker pair starts each record, another pair splits its
        // fields (short name, shown result, Required, Eu_Id, DataType), and ltrim strips the
        // leading marker. Results prefer the _E table, then h, then the base table. DataType 2
        // results are shown as yes, no or nothing labels.
        sPrefixList =
                "SELECT list.FP_Id,list.MS_Id,list.ObjectType,list.Object_id,list.ProductQty,list.FaceQty,list.Price,list.ObjShortName," +
                        "list.IsConcurrent," +
                        "min(list.res) res," +
                        "ltrim(group_concat('\u2297\u2295'||ShortName||'\u2205\u2207'||CASE WHEN DataType=2 THEN CASE coalesce(list.ResultValueE, list.ResultValueH, list.ResultValue, '') WHEN '0' THEN '[Label_No]' WHEN '1' THEN '[Label_Yes]' ELSE '[Label_Nothing]' END ELSE coalesce(list.ResultValueE, list.ResultValueH, list.ResultValue, '') END ||'\u2205\u2207'||Required||'\u2205\u2207'||Eu_Id||'\u2205\u2207'||DataType,''), '\u2297\u2295') evaluations," +
                        "ltrim(group_concat('\u2297\u2295' || CASE WHEN NOT ShowInPDA THEN '\u24ff\u24ff' WHEN DataType = 1 THEN ifnull((SELECT ValueCaption FROM tblEvaluationUnitLookupItems WHERE TargetValue=Value_ID AND list.EU_id=EU_id LIMIT 1),'\u24ff\u24ff') WHEN DataType = 2 THEN CASE WHEN TargetValue='0' THEN '[Label_No]' WHEN TargetValue='1' THEN '[Label_Yes]' ELSE '\u24ff\u24ff' END ELSE CASE WHEN TargetValue IS NULL THEN '\u24ff\u24ff' ELSE CASE WHEN LENGTH(IFNULL(TargetValue, '')) = 0 THEN '\u24ff\u24ff' ELSE TargetValue END END END, ''), '\u2297\u2295' ) evaluationsTargetValues " +
                        "FROM (" +
                        "SELECT fpmol.FP_Id,fpmol.MS_Id,fpmol.ObjectType,fpmol.Object_id,ROUND(fpmol.ProductQty,2) ProductQty,ROUND(fpmol.FaceQty,2) FaceQty,ROUND(fpmol.Price,2) Price," +
                        "coalesce(obj0.Name, obj2.Name, obj3.Name, obj4.Name, obj5.Name, obj6.Name, obj8.Name, obj9.Name, obj10.Name) ObjShortName," +
                        "coalesce(obj0.SortOrder, obj2.SortOrder, obj3.SortOrder, obj4.SortOrder, obj5.SortOrder, obj6.SortOrder, obj8.SortOrder, obj9.SortOrder, obj10.SortOrder) SortOrder," +
                        " coalesce(obj0.Id, obj2.Id, obj3.Id, obj4.Id, obj5.Id, obj6.Id, obj8.Id, obj9.Id, obj10.Id) Id," +
                        "coalesce(obj0.IsConcurrent, obj2.IsConcurrent, obj3.IsConcurrent, obj4.IsConcurrent, obj5.IsConcurrent, obj6.IsConcurrent, obj8.IsConcurrent, obj9.IsConcurrent, obj10.IsConcurrent) IsConcurrent," +
                        "[euFilter] res," +
                        "eu.ShortName,eu.DataType,mor_e.ResultValue ResultValueE,mor_h.ResultValue ResultValueH,mor.ResultValue ResultValue,fpmeul.Required,eu.Eu_Id,fpmeul.ShowInPDA,fpmeul.TargetValue,ifnull(uplPriority, 255) uplPriority ";
        // One row per evaluation unit of the object, with the result coalesced to '' when no
        // result table has a value.
        sPrefixItem =
                "SELECT fpmol.Object_id, fpmeul.Eu_Id, eu.ShortName, " +
                        "coalesce(mor_e.ResultValue, mor_h.ResultValue, mor.ResultValue, '') ResultValue, " +
                        "eu.DataType, fpmeul.Required ";
        // Only this suffix holds the UPL, search, rule and sort placeholders, so item mode ignores
        // those filters. HAVING res keeps an object only when min(res) is non-zero.
        sSuffixList =
                "[UPL_Filter_Condition] [Search_Condition] [filter_rule_Condition] /*[filter_to_validate]*/  " +
                        "ORDER BY [SortColumnEvaluations]) list " +
                        "GROUP BY Object_id HAVING res ORDER BY [SortColumnObjects] ";
        // The object id is quoted, so it is compared as text.
        sSuffixItem =
                "AND fpmol.Object_Id='[Object_Id]' ORDER BY fpmeul.SortOrder,eu.ShortName";
    }

    /**
     * Starts empty, so getData returns a list even before the first load.
     */
    private List<ProductsPosListEntry> mData = new ArrayList<>();
    private String sLabelAllProducts = SalesWorksApplication.getContext().getString(R.string.label_merchandising_all_products);
    private String sLabelAllEquipmet = SalesWorksApplication.getContext().getString(R.string.label_merchandising_all_equipment);
    /**
     * Read once at construction, so a later change of the preference needs a new instance.
     */
    private boolean mSortByUplPriority = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get();

    /**
     * [Prefix] and [Suffix] must be substituted before the placeholders they contain, and
     * [euFilter] is filled inside sPrefixList before insertion. Example: mObject_Id null, sort
     * eDesc and no filters give res 1 for every object and the order "ObjShortName DESC".
     */
    @Override
    protected String getQuery() {
        // The default join supplies a null uplPriority column, so ifnull(uplPriority, 255)
        // resolves even without the priority subquery.
        String sSearchCondition, sSortColumnObjects, sEUFilterCondition, sUplPriority = " LEFT JOIN (SELECT NULL uplPriority) ";
        // With sorting off, objects follow ascending UPL priority when a UPL object type is set
        // and the preference is on. Priorities 1, none and 3 sort as 1, 3, then the unranked
        // object at 255. Otherwise the order is lookup SortOrder, then Id.
        if (mSortType.equals(eSortType.eOff))
        {
            if (mUPLObjectType != -1 && mSortByUplPriority) {
                sUplPriority = sUPL_PRIORITY_QUERY.replace("[UPLObjectType]", String.valueOf(mUPLObjectType));
                sSortColumnObjects = "uplPriority";
            } else {
                sSortColumnObjects = "SortOrder, Id ";
            }

        } else {
            // eAsc gives ASC; any other non-off type gives DESC.
            sSortColumnObjects = "ObjShortName ";
            sSortColumnObjects += mSortType.equals(eSortType.eAsc)?"ASC":"DESC";
        }
        // Matching runs against the SearchColumn of whichever lookup supplied the object, so codes
        // and alternate names match too.
        if (mSearchText != null && mSearchText.length() > 0 )
        {
            sSearchCondition = Utils.genSearchStr(new String[]{"coalesce(obj0.SearchColumn, obj2.SearchColumn, obj3.SearchColumn, obj4.SearchColumn, obj5.SearchColumn, obj6.SearchColumn, obj8.SearchColumn, obj9.SearchColumn, obj10.SearchColumn)"}, mSearchText);
        }
        else{
            sSearchCondition = "";
        }

        // Example: EU 7 with "5" and String EU 9 with "ab" give WHEN eu.Eu_Id = 7 THEN ...='5'
        // WHEN eu.Eu_Id = 9 THEN ... LIKE '%ab%'. An object then stays only if unit 7's result is
        // exactly 5 and unit 9's result contains ab.
        if (mEUEntries!=null)
        {
            StringBuilder sFilterCase = new StringBuilder();
            for (EUObjectEvaluationsListEntry entry:mEUEntries)
            {
                if (entry.getResultValue()!=null)
                {
                    // Non-empty String values match as substrings; all other values match by
                    // equality. An empty String value therefore matches only objects without a
                    // result, since missing results coalesce to ''. Single quotes are doubled to
                    // keep the value inside the SQL literal.
                    if (entry.getDataType() == EvaluationType.String && !entry.getResultValue().equals("")){
                        sFilterCase.append(" WHEN eu.Eu_Id = ").append(entry.getEU_Id()).append(" THEN coalesce(mor_e.ResultValue,mor_h.ResultValue,mor.ResultValue,'') LIKE '%").append(entry.getResultValue().replace("'", "''")).append("%' ");
                    }
                    else{
                        sFilterCase.append(" WHEN eu.Eu_Id = ").append(entry.getEU_Id()).append(" THEN coalesce(mor_e.ResultValue,mor_h.ResultValue,mor.ResultValue,'')='").append(entry.getResultValue().replace("'", "''")).append("' ");
                    }
                }
            }

            // With no usable entries, res is the constant 1 and every object passes.
            if(!TextUtils.isEmpty(sFilterCase.toString())){
                sEUFilterCondition = sEUFilter.replace("[when]", sFilterCase.toString());
            }
            else {
                sEUFilterCondition = "1";
            }

        }
        else
            sEUFilterCondition = "1";

        // Items from DbUplFiltering for this object type take precedence. mNewUPLItems is used
        // only when that yields nothing, and with neither the UPL condition is omitted.
        final String uplItems = mUPLObjectType != -1 && DbUplFiltering.isFilteringEnabled(mUPLObjectType) ?
                DbUplFiltering.getUplFilterItemString(mUPLObjectType) : null;
        final String uplFilterItemString = !TextUtils.isEmpty(uplItems) ?
                uplItems : (!TextUtils.isEmpty(mNewUPLItems) ? mNewUPLItems : null);

        final String uplFilterCondition = !TextUtils.isEmpty(uplFilterItemString) ?
                " AND " + sUplFilterCondition.replace("[uplFilterItems]", uplFilterItemString)
                        .replace("[UPLObjectType]", String.valueOf(mUPLObjectType)) :
                "";

        return sSqlCmdObjects.replace("[All_Products]", sLabelAllProducts)
                .replace("[All_Equipment]", sLabelAllEquipmet)
                .replace("[Prefix]", mObject_Id == null ? sPrefixList.replace("[euFilter]", sEUFilterCondition) : sPrefixItem)
                .replace("[Suffix]", mObject_Id == null ? sSuffixList : sSuffixItem)
                .replace("[filter_rule_Condition]", mRulesFilterExpression == null?"":mRulesFilterExpression)
                .replace("[Object_Id]", mObject_Id+"")
                .replace("[UPL_Filter_Condition]", uplFilterCondition)
                .replace("[Search_Condition]", sSearchCondition)
                .replace("[UPLPriority]", sUplPriority)
                .replace("[SortColumnEvaluations]", "fpmeul.SortOrder,eu.ShortName")
                .replace("[SortColumnObjects]", sSortColumnObjects)
                .replace("[ProductFilter]", getProductFilter())
                .replace("[PosFilter]", getPosFilter());
    }

    /**
     * Returns an AND (...) clause whose parts are joined by OR, so a product passes when it is in
     * any given category, group or type. Example: categories 1,2 and type 5 give " AND
     * (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (5) ) ". Without product info or lists it
     * returns "".
     */
    private String getProductFilter() {
        StringBuilder filter = new StringBuilder();
        if (mProductInfo != null) {
            if (mProductInfo.mCategories != null) {
                filter.append(" AND (")
                        .append("ProdCategory_Id IN (").append(TextUtils.join(",", mProductInfo.mCategories)).append(") ");
            }
            if (mProductInfo.mGroups != null) {
                filter.append(mProductInfo.mCategories != null ? " OR " : " AND (")
                        .append(" ProdGroup_Id IN (").append(TextUtils.join(",", mProductInfo.mGroups)).append(") ");
            }
            if (mProductInfo.mTypes != null) {
                filter.append(mProductInfo.mCategories != null || mProductInfo.mGroups != null ? " OR " : " AND (")
                        .append(" ProductType_Id IN (").append(TextUtils.join(",", mProductInfo.mTypes)).append(") ");
            }
            if (mProductInfo.mCategories != null || mProductInfo.mGroups != null || mProductInfo.mTypes != null) {
                filter.append(") ");
            }
        }
        return filter.toString();
    }

    /**
     * POS conditions are joined by AND, so each id other than -1 narrows the match. Category 3,
     * group -1 and type 8 yield " AND pc.POSCategory_Id=3 AND pt.POSType_Id=8".
     */
    private String getPosFilter() {
        String filter = "";
        if (mPosInfo != null) {
            if (mPosInfo.mCategoryId != -1L)
                filter += String.format(" AND pc.POSCategory_Id=%d", mPosInfo.mCategoryId);

            if (mPosInfo.mGroupId != -1L)
                filter += String.format(" AND pg.POSGroup_Id=%d", mPosInfo.mGroupId);

            if (mPosInfo.mTypeId != -1L)
                filter += String.format(" AND pt.POSType_Id=%d", mPosInfo.mTypeId);
        }
        return filter;
    }

    /**
     * Passes the holder's object type through getUPLFilterObjectType before handing everything to
     * the base overload.
     */
    @Override
    public void setQueryParams(ListStateHolder aListStateHolder)
    {
            setQueryParams(aListStateHolder.mTargetType, aListStateHolder.mFPId, aListStateHolder.mFPStandard,
                    aListStateHolder.getObjectType().getUPLFilterObjectType(), aListStateHolder.mUPLIds, aListStateHolder.mProductInfo,
                    aListStateHolder.mPOSInfo, aListStateHolder.mEUFilterEntries, aListStateHolder.mRulesFilterExpression);
    }

    /**
     * Only list mode subscribes, to tblMSCommonResult_E; item mode returns an empty array.
     */
    @Override
    public Notifier[] getNotificationTags() {
        return mObject_Id == null ? new Notifier[] {Notifier.tblMSCommonResult_E} : new Notifier[0];
    }

    @Override
    public List<ProductsPosListEntry> getData() {
        return mData;
    }

    /**
     * Assigns the list mapped from getSqlCommand's rows to mData, so getData afterwards returns
     * that list.
     */
    @Override
    public void initDataSynchronously() {
        mData = MainDbProvider.queryForList(ProductsPosListEntry::new, getSqlCommand());
    }

    /**
     * Clears the list in place after base cleanup, so a caller still holding it from getData sees
     * it empty.
     */
    @Override
    public void destroy() {
        super.destroy();
        mData.clear();
    }
}
