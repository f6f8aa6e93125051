/*
 * Builds and runs a SQLite query for the distinct target types that a facing place has evaluation
 * links for under one merchandising standard valid today, each with its label from the global
 * lookup table. getEnabledPages creates the command, update fills the two id placeholders, and
 * getItems maps the rows to ListItemValueModel.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.filters.db;

import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbMerchFilters
{
    /**
     * Columns are aliased FilterIntId, FilterValue and an empty FilterStringId. The standard
     * counts when the start of today in local time lies between Begin_Time and End_Time, and rows
     * are ordered by TargetType.
     */
    private static final String sGET_ENABLED_PAGES = "SELECT DISTINCT fpmeul.TargetType FilterIntId, gl.LValue FilterValue, '' FilterStringId " +
            "FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
            "INNER JOIN tblMerchandisingStandards ms " +
            "ON fpmeul.FP_Id='[FP_Id]' AND fpmeul.MS_ID=ms.MS_ID AND julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time " +
            "AND fpmeul.MS_ID = [MS_ID] " +
            "INNER JOIN tblGlobalLookup gl " +
            "ON gl.TableName='tblFacingPlacesMSEvaluationUnitLinks' AND gl.LKey=fpmeul.TargetType " +
            "ORDER BY fpmeul.TargetType";

    public static MerchPagesSC getEnabledPages(String fPId, int mSId)
    {
        return new MerchPagesSC(fPId, mSId);
    }

    public static class MerchPagesSC extends SqlCmd
    {
        private MerchPagesSC(String fPId, int mSId)
        {
            update(fPId, mSId);
        }

        public List<ListItemValueModel> getItems()
        {
            // Runs whatever mSqlCmd holds at call time, so calling update first changes the
            // result.
            return FiltersDao.get().getListItemValueModels(mSqlCmd).asList(ListItemValueModel::new);
        }

        /**
         * A null fPId becomes an empty literal, so only rows whose FP_Id is empty can match.
         */
        public void update(String fPId, int mSId)
        {
            // single quotes are doubled so the id stays inside its SQL string literal
            this.mSqlCmd = sGET_ENABLED_PAGES
                    .replace("[FP_Id]", fPId == null ? "" : fPId.replace("'", "''"))
                    .replace("[MS_ID]", Integer.toString(mSId));
        }
    }
}
