/*
 * Turns the flat rows from DbContentPresentation into groups with their files, copies one group's
 * files into ContentFileModel objects for opening, and offers an ascending and a descending sort
 * option.
 */
package com.solroren.sw.general.presentations.content

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.supervisor.presentation.AllContentModel
import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper
import com.solroren.sw.general.presentations.db.DbContentPresentation

class ContentPresentationViewModel : ContentPresentationContract.BaseViewModel() {
    override var mSortModel: SortHelper.SortModel? = null

    /**
     * A rowType 0 row starts a group, and a rowType 1 row joins the group with the same contentId.
     * A child row that comes before its group row makes first throw NoSuchElementException, and
     * other rowType values are dropped. The groups are then sorted by file name, so the chosen
     * sort string only shapes the order inside each group.
     */
    override fun getList(mPresentationId: String?, mPresentationContentFilter: String?) = ArrayList<Pair<AllContentModel, ArrayList<AllContentModel>>>().also {
        for (model in DbContentPresentation.getListCO(mPresentationId, mSortModel?.mSortStr, mPresentationContentFilter))
            when (model.rowType) {
                0 -> it.add(Pair(model, ArrayList()))
                1 -> it.first { pair -> pair.first.contentId == model.contentId }
                    .run { second.add(model) }
            }
        if (it.size > 1) it.sortBy { pair -> pair.first.contentFileName }
    }

    /**
     * Gives the indices start until end: (0, 4) yields 0..3, and a null end yields an empty range.
     */
    override fun rangeExcluded(start: Int, end: Int?) = if (end != null) start..end.minus(1) else IntRange.EMPTY

    /**
     * Rebuilds the whole grouped list, so the index matches the adapter only while the data and
     * the sort are unchanged; a groupPos out of range throws.
     */
    override fun getListContentFileModel(mPresentationId: String?, groupPos: Int, mPresentationContentFilter: String?) =
        getList(mPresentationId, mPresentationContentFilter)[groupPos].second.map {
            ContentFileModel(it.contentFileId, it.contentId, it.contentFileName,
                it.contentFileUniqueName, it.readyToUse, it.contentType, it.localPath, it.isViewed)
        }

    override fun getSortList(): ArrayList<SortHelper.SortModel> =
        ArrayList<SortHelper.SortModel>().apply {
            // The third value reaches the query as mSortStr; 1001 is the id the fragment reports
            // as selected.
            add(SortHelper.SortModel(1001, R.string.svm_sort_asc, " COLLATE LOCALIZED ASC "))
            add(SortHelper.SortModel(1002, R.string.svm_sort_desc, " COLLATE LOCALIZED DESC "))
        }
    }
