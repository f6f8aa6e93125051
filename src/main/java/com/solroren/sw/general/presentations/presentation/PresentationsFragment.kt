/*
 * Shows presentations as an expandable, grouped list and opens a content screen for the tapped
 * item. Changes to search, sort or a toolbar filter are written into PresentationsViewModel, and
 * updateList then rebuilds the view model's command and hands the new list to the adapter. Filters
 * are built once and kept in the base fragment's SparseArray. A child click passes the
 * presentation id and name to ContentPresentationsActivity. The current search text is added only
 * when it qualifies as a content search.
 */
package com.solroren.sw.general.presentations.presentation

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.widget.ExpandableListView
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.outlets.MultiSelectValue
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment
import com.solroren.sw.corelib.ui.toolbar.filter.Filter
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper
import com.solroren.sw.general.presentations.content.ContentPresentationsActivity
import com.solroren.sw.general.presentations.db.DbPresentation
import com.solroren.sw.general.presentations.presentation.adapter.OutletGroupMultyLevelAdapter
import com.solroren.sw.general.presentations.presentation.adapter.PresentationsAdapter
import com.solroren.sw.general.presentations.presentation.filter.PresentationsFilter
import com.solroren.sw.module.content.PresentationContentSearchUtil

open class PresentationsFragment : ToolbarFragment(), PresentationsContract.View {

    companion object {
        const val TAG_PRESENTATION_ID = "TAG_PRESENTATION_ID"
        const val TAG_PRESENTATION_NAME = "TAG_PRESENTATION_NAME"
        const val TAG_PRESENTATION_CONTENT_FILTER = "TAG_PRESENTATION_CONTENT_FILTER"
        private const val FILTER_TAG = "presentations_filter_tag"
        /**
         * These ids are the keys in the SparseArray from getFiltersList, and they pick the branch
         * in onFilterSelected.
         */
        private const val FILTER_VISIBLE_ID = 0
        private const val FILTER_TYPE_ID = 1
        private const val FILTER_OUTLET_CLASS_ID = 2
        private const val FILTER_NETWORKS_ID = 3
        private const val FILTER_CATEGORY_ID = 4
    }

    /**
     * Stays null until onCreateView runs. Because updateList uses a safe call, a refresh before
     * that point only updates the view model.
     */
    private var mAdapter: PresentationsAdapter? = null

    /**
     * Scoped to this fragment, so the filter, sort and search state outlives a configuration
     * change.
     */
    private val viewModel: PresentationsViewModel by viewModels()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mShowNavigationBack = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: FrameLayout?, savedInstanceState: Bundle?) {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated with no parent and attached to the container as the last step of this method.
        val view = inflater?.inflate(R.layout.frg_presentations, null)

        val listView = view?.findViewById<ExpandableListView>(R.id.nselvPresentationsList)
        listView?.setEmptyView(view?.findViewById(R.id.empty_view))
        // The adapter starts with the list as it stands now. The updateList call below rebuilds
        // the command and replaces the items.
        mAdapter = PresentationsAdapter(requireContext(), viewModel.list)

        listView?.setOnChildClickListener(this::onChildClick)

        listView?.setAdapter(mAdapter)

        mFragmentToolbar.setTitle(R.string.label_main_menu_presentations)
        updateList()
        container?.addView(view)
    }

    override fun onChildClick(parent: ExpandableListView?, v: android.view.View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
        // Positions map straight into the grouped pairs. For example, groupPosition 1 and
        // childPosition 2 give the third presentation of the second group, which relies on the
        // adapter showing the same list.
        val presentation = viewModel.list[groupPosition].second[childPosition]
        var intent = Intent(activity, ContentPresentationsActivity::class.java)
        intent.putExtra(TAG_PRESENTATION_ID, presentation.id)
        intent.putExtra(TAG_PRESENTATION_NAME, presentation.name)
        // The with block brings the searchForContent extension into scope. The search text is
        // forwarded only when that check passes.
        if (with(PresentationContentSearchUtil) { viewModel.mSearch.searchForContent() })
            intent.putExtra(TAG_PRESENTATION_CONTENT_FILTER, viewModel.mSearch)
        requireActivity().startActivity(intent)
        // Returning true marks the click as handled.
        return true
    }

    override fun getSelectedSortId(): Int {
        return 0
    }

    override fun getFiltersList(): SparseArray<Filter> {
        val filters = super.getFiltersList()
        // Entries are added only when the base class has none yet, so repeated calls return the
        // existing set rather than adding new ones.
        if (!hasFilters()) {
            filters.put(FILTER_VISIBLE_ID, Filter.FilterBuilder(Filter.Type.LIST, FILTER_VISIBLE_ID, FILTER_TAG)
                    .setFilterExtraData(ListAdapter(requireContext(), DbPresentation.getVisibleList(requireContext())))
                    .setFilterName(getString(R.string.label_presentation_filter_content_viewed))
                    .build())
            filters.put(FILTER_TYPE_ID, Filter.FilterBuilder(Filter.Type.LIST, FILTER_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(ListAdapter(requireContext(), DbPresentation.getTypeList()))
                    .setFilterName(getString(R.string.label_general_type))
                    .build())

            filters.put(FILTER_OUTLET_CLASS_ID, Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_OUTLET_CLASS_ID, FILTER_TAG)
                    .setFilterExtraData(OutletGroupMultyLevelAdapter(requireContext()))
                    .setFilterName(getString(R.string.label_tasks_filter_oltypes))
                    .build())

            filters.put(FILTER_NETWORKS_ID, Filter.FilterBuilder(Filter.Type.LIST, FILTER_NETWORKS_ID, FILTER_TAG)
                    .setFilterExtraData(ListAdapter(requireContext(), DbPresentation.getNetworksFilter()))
                    .setFilterName(getString(R.string.label_tasks_filter_networks))
                    .build())
        }

        return filters
    }

    override fun onFilterSelected(selectedFilter: Filter) {
        super.onFilterSelected(selectedFilter)
        when (selectedFilter.filterId) {
            FILTER_VISIBLE_ID -> {
                // When the filter is unselected or has no value, Integer.MIN_VALUE is passed
                // instead of an item id.
                viewModel.mPresentationsFilter.setVisible(if (
                        selectedFilter.isSelected && selectedFilter.filterValue != null) {
                    val value = selectedFilter.filterValue as ListItemValueModel
                    value.filterIntId
                } else {
                    Integer.MIN_VALUE
                })
            }
            FILTER_TYPE_ID -> {
                // A value is applied only while the filter is selected and filterValue is non-null,
                // as in the other branches.
                viewModel.mPresentationsFilter.setType( selectedFilter.filterValue?.takeIf { selectedFilter.isSelected }?.let {
                    val value = selectedFilter.filterValue as ListItemValueModel
                    value.filterIntId
                } ?: Integer.MIN_VALUE)

            }
            FILTER_OUTLET_CLASS_ID -> {

                // The selected outlet group, or null when the filter is cleared, is passed along
                // with the view model's isMarsMode flag.
                viewModel.mPresentationsFilter.setGroupFilter(
                        if (selectedFilter.isSelected && selectedFilter.filterValue != null) {
                            selectedFilter.filterValue as OutletGroupMultyLevelAdapter.OutletGroupValueModel?
                        } else {
                            null
                        },
                        viewModel.isMarsMode)
            }
            FILTER_NETWORKS_ID -> {

                viewModel.mPresentationsFilter.setNetworks(if (
                        selectedFilter.isSelected && selectedFilter.filterValue != null) {
                    val value = selectedFilter.filterValue as ListItemValueModel
                    value.filterIntId
                } else {
                    Integer.MIN_VALUE
                })
            }
            FILTER_CATEGORY_ID -> {

                viewModel.mPresentationsFilter.setClassification(if (
                        selectedFilter.isSelected && selectedFilter.filterValue != null) {
                    val value = selectedFilter.filterValue as MultiSelectValue
                    // For example, selected items with filterStringId a and b give the text 'a',
                    // 'b', while an unselected filter gives an empty string.
                    value.selected.joinToString(", ") { "'${it.filterStringId}'" }
                } else {
                    ""
                })
            }
        }

        // Whichever branch ran, the list is rebuilt so the change shows at once.
        updateList()
    }

    override fun onFiltersReset() {
        super.onFiltersReset()
        // The view model's filter is cleared before the refresh, so the list reads the reset
        // state.
        viewModel.mPresentationsFilter.resetFilters()
        updateList()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes whenever the fragment returns to the foreground, for example after coming back
        // from the content screen.
        updateList()
    }

    fun updateList() {
        // The command must be rebuilt before list is read, or the adapter would get results from
        // the previous settings.
        viewModel.updatePresentationCommand()
        mAdapter?.setItems(viewModel.list)
    }

    override fun onSearchChanged(searchQuery: String) {
        super.onSearchChanged(searchQuery)
        // onChildClick also reads the stored text when it decides whether to forward the search.
        viewModel.mSearch = searchQuery
        updateList()
    }


    override fun getFragmentNameId(): Int? {
        return R.string.label_main_menu_presentations
    }

    override fun getSortList(): ArrayList<SortHelper.SortModel> {
        return viewModel.sortList
    }

    override fun onSortChanged(sort: SortHelper.SortModel) {
        // The new sort is stored before the refresh, because updatePresentationCommand reads
        // mSortModel.
        viewModel.mSortModel = sort
        updateList()
    }
}
