/*
 * Defines the contract for a content presentation screen. A View refreshes a grouped list and
 * reacts to clicks on child items in it. A base ViewModel supplies that grouped list, the content
 * files for each group, the sort options and the selected sort.
 */
package com.solroren.sw.general.presentations.content

import android.content.Intent
import androidx.lifecycle.ViewModel
import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.supervisor.presentation.AllContentModel
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper

interface ContentPresentationContract {

    interface View {
        fun updateList()
        fun onClickListener(groupPosition: Int, childPosition: Int)
        fun getSpecialIntent(childItem: ContentFileModel, isImage: Boolean, isMainTable: Boolean, list: List<ContentFileModel>): Intent?
    }

            abstract class BaseViewModel: ViewModel() {
                /**
                 * Each pair holds a group entry and its child entries. The presentation id and the
                 * filter may be null.
                 */
                abstract fun getList(mPresentationId: String?, contentFileFilter: String?): ArrayList<Pair<AllContentModel, ArrayList<AllContentModel>>>
                abstract fun getListContentFileModel(mPresentationId: String?, groupPosition: Int, contentFileFilter: String?): List<ContentFileModel>
                /**
                 * groupCount may be null.
                 */
                abstract fun rangeExcluded(start: Int, groupCount: Int?): IntRange
                abstract fun getSortList(): ArrayList<SortHelper.SortModel>
                abstract var mSortModel: SortHelper.SortModel?
    }

    abstract class Model {

    }
}
