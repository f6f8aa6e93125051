/*
 * Builds SQL text and runs it through MainDbProvider for the investments screen. Edits are written
 * to an editing table (the _E suffix) and are copied to the main per-session table by save or
 * dropped by cancel. The list query is a template whose placeholders DbInvestmentsListCmd fills in
 * from an InvestmentsListState, a sort expression and a search text. User strings are quoted by
 * doubling single quotes before they are substituted.
 */
package com.solroren.sw.supervisor.investment.db;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.investment.InvestmentDao;
import com.solroren.dbProviders.mainDb.supervisor.investment.InvestmentModel;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.investment.InvestmentsListState;

import java.util.List;

public class DbInvestment {
    /**
     * Aliases the columns to the FilterIntId, FilterValue and FilterStringId shape read by
     * FiltersDao, and leaves out the unit with id 0.
     */
    private static final String GET_UNITS_SQL = "SELECT (UNIT_Id) FilterIntId, (UNIT_Name) FilterValue," +
            "('') FilterStringId FROM tblUnits WHERE UNIT_Id !=0 ORDER BY UNIT_Name COLLATE LOCALIZED ";

    /**
     * The recursive CTE pairs each classification with itself and with every ancestor as initial.
     * For a chain A to B to C it yields (A,A), (B,B), (C,C), (B,A), (C,B) and (C,A), so
     * initial='A' selects A, B and C. WHERE 1 lets each substituted fragment begin with AND.
     */
    private static final String GET_INVESTMENTS_LIST_SQL =
            "WITH classifier AS " +
                    "(SELECT InvestmentClassificationId, InvestmentClassificationId initial " +
                    "FROM tblInvestmentClassification " +
                    "UNION ALL " +
                    "SELECT c.InvestmentClassificationId, p.initial " +
                    "FROM tblInvestmentClassification c, classifier p " +
                    "WHERE c.ParentId=p.InvestmentClassificationId) " +
                    "SELECT t.InvestmentId InvestmentId, " +
                    "i.InvestmentQty InvestmentQty, " +
                    "t.Name Name, " +
                    "t.Price Price " +
                    "FROM tblInvestments t " +
                    "LEFT JOIN vwInvestmentBySession i " +
                    "ON i.InvestmentId=t.InvestmentId " +
                    "AND i.SessionId= [$$session$$]" +
                    "WHERE 1 [$$filter$$] [$$additionalFilter$$] [selection] [sortOrder]";

    private static final String HAS_UNSAVED_DATA_SQL =
            "SELECT 1 FROM tblInvestmentBySession_E LIMIT 1";

    /**
     * The session comes from the first row of the session header edit table, Status is fixed at 2
     * and Dlm is the current local Julian day. A conflicting row is replaced, not duplicated.
     */
    private static final String SET_INVESTMENT_SQL =
            "INSERT OR REPLACE INTO tblInvestmentBySession_E " +
                    "(SessionId, InvestmentId, InvestmentQty, Price, Status, Dlm) " +
                    "VALUES ( (SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1), '[InvestmentId]', [InvestmentQty], [Price], 2, julianday('now', 'localtime') ) ";

    /**
     * Copies the edit rows into the main table without deleting them, and only cancel clears the
     * edit table.
     */
    private static final String SAVE_SQL =
            "INSERT OR REPLACE INTO tblInvestmentBySession SELECT SessionId, InvestmentId, InvestmentQty, Price, Status, Dlm FROM tblInvestmentBySession_E";

    private static final String CANCEL_SQL =
            "DELETE FROM tblInvestmentBySession_E ";

    private static final String HAS_DATA_SQL =
            "SELECT 1 FROM tblInvestments LIMIT 1 ";

    private static final String HAS_REVIEW_DATA_SQL =
            "SELECT 1 from tblInvestmentBySession WHERE SessionId = '[$$sessionId$$]'";

    public static String[] getSearchProjection() {
        return new String[]{
                "Name",
        };
    }

    public static List<ListItemValueModel> getUnits() {
        return FiltersDao.get().getListItemValueModels(GET_UNITS_SQL).asList(value -> new ListItemValueModel(value));
    }

    public static DbInvestmentsListCmd createInvestmentsList(InvestmentsListState listState) {
        return new DbInvestmentsListCmd(listState);
    }

    public static boolean validateInvestmentsListQuery(InvestmentsListState listState) {
        return new DbInvestmentsListCmd(listState).validateSql();
    }

    public static void save() {
        MainDbProvider.execSQL(SAVE_SQL);
    }

    public static void cancel() {
        MainDbProvider.execSQL(CANCEL_SQL);
    }

    public static void set(InvestmentModel model) {
        // The id is quoted with doubled single quotes. Quantity and price are inserted unquoted as
        // their Java string forms.
        MainDbProvider.execSQL(SET_INVESTMENT_SQL
                .replace("[InvestmentId]", model.mGuid.replace("'", "''"))
                .replace("[InvestmentQty]", String.valueOf(model.mOty))
                .replace("[Price]", String.valueOf(model.mPrice)));
    }

    public static boolean hasUnsavedData() {
        // These checks select 1 when a row exists, so a result above 0 means at least one row.
        return MainDbProvider.queryForLong(HAS_UNSAVED_DATA_SQL) > 0;
    }

    public static boolean hasDataForActivity() {
        return MainDbProvider.queryForLong(HAS_DATA_SQL) > 0;
    }

    public static boolean hasReviewDataForActivity(String sessionId) {
        // sessionId must be non-null, because replace is called on it.
        return MainDbProvider.queryForLong(HAS_REVIEW_DATA_SQL.replace("[$$sessionId$$]", sessionId.replace("'", "''"))) > 0;
    }

    public static class DbInvestmentsListCmd {

        private StringBuilder mSqlFilterExpression;
        private String mSqlCmd;

        /**
         * The first build has no sort or text filter. Callers can call update again later to
         * rebuild the command.
         */
        private DbInvestmentsListCmd(InvestmentsListState listState) {
            update(listState, null, null);
        }

        public void update(InvestmentsListState listState, String sortBy, String textFilter) {
            // sortBy is inserted as is after ORDER BY, so it must already be valid SQL.
            String sortExpression = TextUtils.isEmpty(sortBy) ? "" : "ORDER BY " + sortBy;

            String classFilter = listState.mCurrentClassificationGuid != null ?
                    "AND t.InvestmentClassificationId IN(SELECT InvestmentClassificationId FROM classifier WHERE initial='[rootId]')".replace("[rootId]", listState.mCurrentClassificationGuid.replace("'", "''")) : "";
            // mUnitsId is checked for null before it is unboxed by Integer.toString.
            String unitIdFilter = (listState.mUnitsId != null ?
                    "AND t.Unit_Id=" + Integer.toString(listState.mUnitsId) : "");
            String strFilter = TextUtils.isEmpty(textFilter) ? "" : Utils.genSearchStr(getSearchProjection(), textFilter);

            String additionalFilter = "";
            if (listState.isPriceFilterEnabled())
                additionalFilter += " AND t.Price != 0 ";
            if (listState.isQuantityFilterEnabled())
                additionalFilter += " AND InvestmentQty != 0 ";

            String mCustomFilter;
            if (TextUtils.isEmpty(listState.mCustomFilter)) {
                mCustomFilter = "";
            } else {
                mCustomFilter = listState.mCustomFilter;
            }

            String favoriteFilter;
            if (TextUtils.isEmpty(listState.mFavoritesFilter)) {
                favoriteFilter = "";
            } else {
                favoriteFilter = listState.mFavoritesFilter;
            }

            String mRuleFilter;
            if (TextUtils.isEmpty(listState.mRulesFilterExpression)) {
                mRuleFilter = "";
            } else {
                mRuleFilter = listState.mRulesFilterExpression;
            }

            String sessionId;
            // Without an explicit session, the list joins to the session of the current edit
            // header, the same subquery that set uses.
            if (TextUtils.isEmpty(listState.getSessionId())) {
                sessionId = "(SELECT SessionId FROM tblEventExecutionSessionH_E LIMIT 1)";
            } else {
                sessionId = "'" + listState.getSessionId().replace("'", "''") + "'";
            }

            // Collects the structural filters. getFilter returns this raw text, while the query
            // uses the version returned by FilterHelper.setupGps.
            mSqlFilterExpression = new StringBuilder(classFilter)
                    .append(" ")
                    .append(unitIdFilter)
                    .append(" ")
                    .append(mCustomFilter)
                    .append(" ")
                    .append(favoriteFilter)
                    .append(mRuleFilter);

            // String.replace substitutes every occurrence of each placeholder, so each fragment is
            // filled in once per placeholder.
            mSqlCmd = GET_INVESTMENTS_LIST_SQL.replace("[sortOrder]", sortExpression)
                    .replace("[selection]", strFilter)
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[$$additionalFilter$$]", additionalFilter)
                    .replace("[$$session$$]", sessionId);
        }

        public List<InvestmentModel> getItems() {
            // Runs the command built by the most recent update.
            return InvestmentDao.get().getInvestmentModels(mSqlCmd);
        }

        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        public String getFilter() {
            return mSqlFilterExpression.toString();
        }
    }
}
