/*
 * Builds and runs the SQL behind the presentation list, its filter choices and its activity
 * checks. PresentationCommand keeps the list query as text. It is built in init with no filters
 * and the default sort, rebuilt on each update call and run by getItems, so new filters take
 * effect only after update. The shared SQL_LIST template is also filled with session-scoped id
 * subqueries to test whether any presentation exists for an activity. The remaining functions read
 * filter choices from lookup, network and outlet tables, and record a visit in tblActivityVisited.
 */
package com.solroren.sw.general.presentations.db

import android.content.Context
import android.util.Log

import com.solroren.dbProviders.MainDbProvider
import com.solroren.dbProviders.mainDb.filters.FiltersDao
import com.solroren.dbProviders.mainDb.filters.ListItemValueEntity
import com.solroren.dbProviders.mainDb.supervisor.presentation.AllPresentationModel
import com.solroren.dbProviders.mainDb.supervisor.presentation.ContentDao
import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.db.binders.Preferences
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel
import com.solroren.sw.general.presentations.presentation.filter.PresentationsFilter
import com.solroren.sw.module.content.PresentationContentSearchUtil
import com.solroren.sw.pluginApi.prefs.MobileModuleMode

object DbPresentation {

    fun createList(): PresentationCommand {
        return PresentationCommand()
    }

    class PresentationCommand {
        /**
         * Holds the SQL text from the latest update; init fills it, so it is never empty when
         * getItems runs.
         */
        private var mSqlCmd = ""

        init {
            // Builds the default query so that getItems works before any update call.
            update(null, "", "")
        }

        fun update(
                presentationsFilter: PresentationsFilter?,
                searchFilter: String?,
                sort: String?
        ) {
            // A missing filter object leaves the type and visibility placeholders empty; the
            // template's WHERE 1 lets filter fragments start with AND.
            val typeFilter = presentationsFilter?.getComplexFilter() ?: ""

            // Each replace changes every occurrence of its placeholder; the search condition comes
            // from genSearchStrFor on the presentation name, and a null result becomes empty.
            mSqlCmd = SQL_LIST
                    .replace(
                            "[presentationsFilter]",
                            typeFilter
                    )
                    .replace(
                            "[searchFilter]",
                            PresentationContentSearchUtil.genSearchStrFor(arrayOf("p.PresentationName"), searchFilter) ?: ""
                    )
                    .replace(
                            "[sortFilter]",
                            if (sort.isNullOrEmpty()) {
                                "p.Type DESC, isViewed ASC, Dlm DESC, p.PresentationName COLLATE LOCALIZED DESC "
                            } else {
                                // A non-empty sort replaces the whole ORDER BY list, including the
                                // default columns.
                                sort
                            }
                    )
                    .replace(
                            "[isVisibleFilter]",
                            presentationsFilter?.getVisible() ?: ""
                    )

            Log.i("PresentationCommand", mSqlCmd)
        }

        /**
         * Runs whatever query text the latest update or init built.
         */
        fun getItems(): MutableList<AllPresentationModel> {
            return ContentDao.get().getAllPresentationModels(mSqlCmd)
        }
    }

    /**
     * Ids of presentations whose subjects match items of the given session in
     * tblEventExecutionSessionD; hasReviewDataForActivity fills the SessionId placeholder.
     */
    private const val KNOWN_SESSION_ID = "" +
            "SELECT PresentationId " +
            "FROM tblPresentationSubjects s INNER JOIN tblEventExecutionSessionD e " +
            "ON e.ItemTypeId = s.ItemTypeId AND e.ItemId = s.ItemId " +
            "WHERE SessionId = '[\$\$SessionId\$\$]'"
    /**
     * Same subject match against tblEventExecutionSessionD_E, with no session condition.
     */
    private const val UNKNOWN_SESSION_ID = "" +
            "SELECT PresentationId " +
            "FROM tblPresentationSubjects s INNER JOIN tblEventExecutionSessionD_E e " +
            "ON e.ItemTypeId = s.ItemTypeId " +
            "AND e.ItemId = s.ItemId " +
            ""

    /**
     * Yields one row per presentation. The inner joins keep only presentations linked to content
     * (entity type 7) that has at least one file, and the lookup left join adds the type's label.
     * IsViewed compares the newest view of the presentation's files with their newest change: a
     * positive difference gives 1, anything else 0. With no view rows the difference is NULL, and
     * ifnull turns it into 0. [isVisibleFilter] sits after GROUP BY, so its text must be valid in
     * that position.
     */
    private const val SQL_LIST = "" +
            "SELECT " +
            "p.PresentationId PresentationId, " +
            "p.PresentationName PresentationName, " +
            "p.Comment Comment, " +
            "date(p.StartDate) StartDate, " +
            "date(p.EndDate) EndDate, " +
            "p.Cycle Cycle, " +
            "p.IsObligatory IsObligatory, " +
            "ifnull(p.Type, -1) Type, " +
            "p.Status Status, " +
            "gl.FilterValue FilterValue, " +
            "ifnull((max(cfv.DateTo) - max(cf.Dlm))>0, 0) IsViewed, " +
            "strftime('%Y-%m-%d, %H:%M:%S', max(cf.Dlm)) Dlm " +
            "FROM tblPresentation p " +
            "LEFT JOIN (" +
            "SELECT " +
            "LKey FilterIntId, " +
            "LValue FilterValue, " +
            "'' FilterStringId " +
            "FROM tblGlobalLookup " +
            "WHERE TableName = 'tblPresentation' AND FieldName = 'Type' " +
            "ORDER BY LKey" +
            ") gl ON p.Type = gl.FilterIntId " +
            "INNER JOIN tblContentByEntity cbe ON cbe.EntityTypeId = 7 AND cbe.EntityId = p.PresentationId " +
            "INNER JOIN tblContentFiles cf ON cf.ContentID = cbe.ContentID " +
            "LEFT JOIN tblContentFilesViewed cfv ON cfv.EntityTypeId = 7 " +
            "AND cfv.Item_id = p.PresentationId " +
            "AND cfv.ContentFileID = cf.ContentFileID " +
            "WHERE 1 [presentationsFilter] " +
            "[searchFilter] " +
            "GROUP BY p.PresentationId " +
            "[isVisibleFilter] " +
            "ORDER BY [sortFilter] "

    /**
     * Same lookup as the gl subquery inside SQL_LIST; it supplies the choices for the type filter.
     */
    private const val SQL_TYPES = "" +
            "SELECT LKey FilterIntId, LValue FilterValue, '' FilterStringId " +
            "FROM tblGlobalLookup " +
            "WHERE TableName='tblPresentation' AND FieldName='Type' " +
            "ORDER BY LKey"

    /**
     * OlCard_Id takes SessionId from a scalar subquery; SQLite uses the first row it finds, or
     * NULL when the table is empty.
     */
    private const val SQL_SAVE_ACTIVITY_VISITED = "" +
            "REPLACE INTO tblActivityVisited(OlCard_Id, ActivityId, ItemId)" +
            " VALUES(" +
            "(SELECT SessionId FROM tblEventExecutionSessionH_E), " +
            "'svm_Presentation' , " +
            "'[ItemId]')"

    /**
     * Each lookup row is wrapped in a ListItemValueModel.
     */
    fun getTypeList(): MutableList<ListItemValueModel> {
        return FiltersDao.get().getListItemValueModels(SQL_TYPES).asList {
            ListItemValueModel(it)
        }
    }

    /**
     * Two fixed choices; their ids 0 and 1 line up with the 0/1 values of the IsViewed column.
     */
    fun getVisibleList(context: Context): List<ListItemValueModel> {
        return arrayListOf(
                ListItemValueEntity().also {
                    it.filterIntId = 0
                    it.filterStringId = ""
                    it.filterValue = context.getString(R.string.label_presentation_filter_unviewed)
                },
                ListItemValueEntity().also {
                    it.filterIntId = 1
                    it.filterStringId = ""
                    it.filterValue = context.getString(R.string.label_presentation_filter_viewed)
                }
            ).map {
                ListItemValueModel(it)
            }
    }

    /**
     * itemId must be non-null, since !! throws otherwise; quotes are doubled before the id is put
     * into the quoted literal.
     */
    fun saveVisitedItem(itemId: String?) {
        val sqlStr = SQL_SAVE_ACTIVITY_VISITED.replace("[ItemId]", escapeLiteral(itemId!!))
        MainDbProvider.execSQL(sqlStr)
    }

    /**
     * Returns networks that own at least one outlet listed among the presentation subjects.
     */
    fun getNetworksFilter(): MutableList<ListItemValueModel> {
        val mobilePlanRestrictionsDisabled: Boolean
        = MainDbProvider
                    .queryForInt(
                            "SELECT Value FROM tblMobileModuleUserOptions WHERE Code='DisableOutletsRestrictionsForPresentations'"
                    ) == 1

        val usePreviousPresentationControl = Preferences.getObj().mmMode ==
                MobileModuleMode.Supervisor

        // tblOutletsUncut is read only when the option DisableOutletsRestrictionsForPresentations
        // equals 1 and the module runs in Supervisor mode; every other combination reads
        // tblOutlets.
        val olFilter = "WHERE n.Network_Id IN  (" +
                "SELECT " +
                "o.Network_Id " +
                "FROM " +
                (if (mobilePlanRestrictionsDisabled && usePreviousPresentationControl) {
                    "tblOutletsUncut"
                } else {
                    "tblOutlets"
                }) +
                " o WHERE o.OL_Id IN(SELECT ItemId FROM tblPresentationSubjects ps ))"

        val sqlCmd = SQL_FETCH_NETWORKS.replace("[ol_ids_scope]", olFilter)
        return FiltersDao.get().getListItemValueModels(sqlCmd).asList {
            ListItemValueModel(it)
        }
    }

    /**
     * Fills SQL_LIST with no search, visibility or sort input and limits it to presentations
     * matched by UNKNOWN_SESSION_ID. It returns true when at least one row comes back, so a
     * presentation without files does not count.
     */
    fun hasDataForActivity(): Boolean {
        val sqlCmd = SQL_LIST
                .replace("[presentationsFilter]", "AND p.PresentationId IN (" + UNKNOWN_SESSION_ID + ")")
                .replace("[searchFilter]", "")
                .replace("[isVisibleFilter]", "")
                .replace("[sortFilter]", "p.PresentationId")

        return MainDbProvider.hasRows(sqlCmd)
    }

    /**
     * Works like hasDataForActivity but is scoped to the given session's items; sessionId must be
     * non-null and has its quotes doubled before insertion.
     */
    fun hasReviewDataForActivity(sessionId: String?): Boolean {
        val sqlCmd = SQL_LIST
                .replace("[presentationsFilter]", "AND p.PresentationId IN (" + KNOWN_SESSION_ID.replace("[\$\$SessionId\$\$]", escapeLiteral(sessionId!!)) + ")")
                .replace("[searchFilter]", "")
                .replace("[isVisibleFilter]", "")
                .replace("[sortFilter]", "p.PresentationId")

        return MainDbProvider.hasRows(sqlCmd)
    }

    /**
     * Doubles single quotes, e.g. a'b becomes a''b, so the value stays within its quoted literal.
     */
    private fun escapeLiteral(value: String): String = value.replace("'", "''")

    /**
     * sortOrder is the constant 1 on every row, so the order comes down to the network name under
     * the LOCALIZED collation.
     */
    private const val SQL_FETCH_NETWORKS = "" +
            "SELECT " +
            "n.Network_Id AS FilterIntId, " +
            "'' AS FilterStringId, " +
            "n.Network_Name AS FilterValue, " +
            "1 sortOrder" +
            " FROM tblNetworks n [ol_ids_scope]" +
            " ORDER BY sortOrder ASC, Network_Name COLLATE LOCALIZED"
}
