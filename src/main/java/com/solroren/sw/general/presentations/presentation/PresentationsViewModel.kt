/*
 * Keeps the current filter, search text and chosen sort for the presentations screen, and passes
 * them to a list command from DbPresentation when updatePresentationCommand is called. The list
 * property reads the command's items and groups them into (key, items) pairs for an expandable
 * list, so a changed filter, search or sort only shows up there after updatePresentationCommand
 * has run. Three sort choices are offered, and all of them put p.Type DESC first.
 */
package com.solroren.sw.general.presentations.presentation

import com.solroren.dbProviders.mainDb.supervisor.presentation.AllPresentationModel
import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.db.binders.Preferences
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper
import com.solroren.sw.general.presentations.db.DbPresentation
import com.solroren.sw.general.presentations.presentation.filter.PresentationsFilter

class PresentationsViewModel : PresentationsContract.BaseViewModel() {

    override var mSortModel: SortHelper.SortModel? = null
    override var mPresentationsFilter = PresentationsFilter()
    override var mPresentationCommand = DbPresentation.createList()
    override var mSearch = ""


    /**
     * groupBy keeps the order in which keys first appear and the item order inside each group, so
     * the SQL sort decides both; for example, items with filterValue A, B, A become [(A, [1st,
     * 3rd]), (B, [2nd])].
     */
    override val list: List<Pair<String, List<AllPresentationModel>>> get() {
        return mPresentationCommand.getItems().groupBy { it.filterValue }.toList()
    }

    override fun updatePresentationCommand() {
        // If no sort has been chosen, a null sort string is passed.
        mPresentationCommand.update(mPresentationsFilter, mSearch, mSortModel?.mSortStr)
    }

    /**
     * A new list is built on every read, and each entry pairs an id constant with its label
     * resource and SQL ORDER BY fragment.
     */
    override val sortList get() = arrayListOf(
        SortHelper.SortModel(
            SORT_DEFAULT,
            R.string.svm_sort_default,
            SORT_DEFAULT_SQL
        ),
        SortHelper.SortModel(
            NAME_SORT_ASC,
            R.string.svm_sort_asc,
            NAME_SORT_ASC_SQL
        ),
        SortHelper.SortModel(
            NAME_SORT_DESC,
            R.string.svm_sort_desc,
            NAME_SORT_DESC_SQL
        )
    )

    override val isMarsMode: Boolean get() = Preferences.getObj().B_MARS_MODE.get()

    companion object {
        const val SORT_DEFAULT = 0
        const val NAME_SORT_ASC = 1
        const val NAME_SORT_DESC = 2

        // Default order: by type, then unviewed rows before viewed ones, then newest Dlm, then
        // name descending.
        const val SORT_DEFAULT_SQL = "p.Type DESC, isViewed ASC, Dlm DESC, p.PresentationName COLLATE LOCALIZED DESC "
        const val NAME_SORT_ASC_SQL = "p.Type DESC, p.PresentationName COLLATE LOCALIZED ASC "
        const val NAME_SORT_DESC_SQL = "p.Type DESC, p.PresentationName COLLATE LOCALIZED DESC "
    }
}
