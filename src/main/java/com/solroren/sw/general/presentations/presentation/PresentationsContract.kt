/*
 * Declares the presentations contracts. The view answers child clicks in an expandable list.
 * BaseViewModel holds the grouped list, sort options, current sort, filter, search text and a
 * database command, which updatePresentationCommand rebuilds from them.
 */
package com.solroren.sw.general.presentations.presentation

import android.widget.ExpandableListView
import androidx.lifecycle.ViewModel
import com.solroren.dbProviders.mainDb.supervisor.presentation.AllPresentationModel
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper
import com.solroren.sw.general.presentations.db.DbPresentation
import com.solroren.sw.general.presentations.presentation.filter.PresentationsFilter

interface PresentationsContract {

    interface View {
        fun onChildClick(parent: ExpandableListView?, v: android.view.View?, groupPosition: Int, childPosition: Int, id: Long): Boolean
    }

    abstract class Model {

    }

    abstract class BaseViewModel : ViewModel() {
        /**
         * Presentations grouped as pairs of a group title and its presentations.
         */
        abstract val list: List<Pair<String, List<AllPresentationModel>>>

        abstract val sortList: ArrayList<SortHelper.SortModel>

        abstract var mPresentationCommand: DbPresentation.PresentationCommand

        abstract var mSortModel: SortHelper.SortModel?

        abstract var mPresentationsFilter: PresentationsFilter

        abstract var mSearch : String

        /**
         * PresentationsFragment first sets the sort, filter or search fields and then calls this
         * before reading list, so the list reflects those values.
         */
        abstract fun updatePresentationCommand()

        abstract val isMarsMode: Boolean
    }

}
