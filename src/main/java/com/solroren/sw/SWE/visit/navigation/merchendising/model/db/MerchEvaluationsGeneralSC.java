/*
 * Loads the general evaluation list: each unit linked to the chosen facing place, standard and
 * target type, with its current result and target value, as GeneralListEntry rows. getQuery fills
 * the sort, search and rule-filter placeholders, and the base getSqlCommand fills the rest.
 * initDataSynchronously replaces the cached list that getData returns.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.GeneralListEntry;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;

import java.util.ArrayList;
import java.util.List;

public class MerchEvaluationsGeneralSC extends MerchEvaluationsBaseSC<GeneralListEntry>
{
    /**
     * The result is the first non-null of mcr_e, then mcr_h from hMSCommonResult, then mcr. For
     * DataType 2, '0' and '1' become the No and Yes captions. The target value is wrapped in
     * brackets; a null or empty value collapses to empty text. For example, TargetValue '5' on a
     * plain unit becomes '[5]'.
     */
    private static final String sSqlCmdGeneral =
            "SELECT fpmeul.FP_Id,fpmeul.MS_Id,fpmeul.EU_Id,eu.ShortName,COALESCE(mcr_e.ResultValue, mcr_h.ResultValue, mcr.ResultValue) ResultValue,CASE WHEN eu.DataType=2 THEN CASE COALESCE(mcr_e.ResultValue, mcr_h.ResultValue, mcr.ResultValue) WHEN '0' THEN '[Label_No]' WHEN '1' THEN '[Label_Yes]' ELSE NULL END ELSE COALESCE(mcr_e.ResultValue, mcr_h.ResultValue, mcr.ResultValue) END ResultValueDisplayText,eu.DataType,fpmeul.Required," +
                    "ifnull(nullif('['||CASE WHEN eu.DataType=2 AND fpmeul.TargetValue='0' THEN '[Label_No]' WHEN eu.DataType=2 AND fpmeul.TargetValue='1' THEN '[Label_Yes]' WHEN eu.DataType=1 THEN (SELECT ValueCaption FROM tblEvaluationUnitLookupItems WHERE fpmeul.TargetValue=Value_ID AND eu.EU_id=EU_id LIMIT 1) ELSE fpmeul.TargetValue END||']','[]'),'') TargetValue," +
                    "fpmeul.ShowInPDA ShowTargetValue " +
            "FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu " +
                    "LEFT JOIN tblMSCommonResult mcr ON mcr.OLCard_Id=(SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND mcr.FP_Id=fpmeul.FP_Id AND mcr.MS_Id=fpmeul.MS_Id AND mcr.EU_Id=fpmeul.EU_Id " +
                    "LEFT JOIN tblMSCommonResult_E mcr_e ON mcr_e.OLCard_Id=(SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND mcr_e.FP_Id=fpmeul.FP_Id AND mcr_e.MS_Id=fpmeul.MS_Id AND mcr_e.EU_Id=fpmeul.EU_Id " +
                    "LEFT JOIN (SELECT mcr_int.* FROM hMSCommonResult mcr_int, tblOutletCardH ch WHERE mcr_int.HiberID=ch.Ol_Id AND ch.Edit=1 AND NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE OlCard_Id=ch.OlCard_Id AND Edit=0)) mcr_h ON mcr_h.FP_Id=fpmeul.FP_Id AND mcr_h.MS_Id=fpmeul.MS_Id AND mcr_h.EU_Id=fpmeul.EU_Id " +
            "WHERE fpmeul.EU_Id=eu.EU_Id " +
                    "AND fpmeul.TargetType=[TargetType] " +
                    "AND fpmeul.FP_Id='[FP_Id]' " +
                    "AND fpmeul.MS_Id=[MS_Id] " +
                    "[Search_Condition] " +
                    "[filter_rule_Condition] " +
                    "/*[filter_to_validate]*/ " +
            "ORDER BY [SortColumn]";

    /**
     * Starts empty so getData does not return null before the first load.
     */
    private List<GeneralListEntry> mData = new ArrayList<>();

    @Override
    public void setQueryParams(ListStateHolder state)
    {
        setQueryParams(state.mTargetType, state.mFPId, state.mFPStandard, state.mRulesFilterExpression);
    }

    @Override
    public List<GeneralListEntry> getData()
    {
        return mData;
    }

    @Override
    public void initDataSynchronously()
    {
        mData = MainDbProvider.queryForList(GeneralListEntry::new, getSqlCommand());
    }

    @Override
    public void destroy()
    {
        super.destroy();
        // Runs after the observer is removed. Callers still holding the list from getData see it
        // emptied.
        mData.clear();
    }

    @Override
    protected String getQuery() {
        // With sort off, rows are ordered by fpmeul.SortOrder and then name. eAsc gives
        // eu.ShortName ASC, and any other value gives DESC.
        String query =  sSqlCmdGeneral.replace("[SortColumn]", mSortType == eSortType.eOff ? "fpmeul.SortOrder, eu.ShortName " : ("eu.ShortName " + (mSortType == eSortType.eAsc ? "ASC" : "DESC")))
                .replace("[Search_Condition]", (mSearchText!= null && mSearchText.length() > 0)
                        ? ("AND eu.ShortName LIKE '%" + mSearchText.replace("^", "^^")
                                                                        .replace("_", "^_")
                                                                        .replace("%", "^%") + "%' ESCAPE '^'")
                        : "")
                .replace("[filter_rule_Condition]", mRulesFilterExpression != null ? mRulesFilterExpression : "");

        return query;
    }
}
