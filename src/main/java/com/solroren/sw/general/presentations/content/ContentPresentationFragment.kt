/*
 * Shows the content files of one presentation as an expandable list, grouped by content item, and
 * opens the file a user taps. onCreate reads the presentation id, name and content filter from the
 * hosting activity's intent. onCreateView builds the adapter from the view model's grouped list
 * and expands the groups. onResume and sort changes reload the list through updateList. A tap
 * re-reads that group's files and checks that the file is ready and on disk, then launches either
 * the photo slider with the group's usable images or an ACTION_VIEW intent through a file provider
 * URI, marks the file as viewed and refreshes the adapter.
 */
package com.solroren.sw.general.presentations.content

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.viewModels
import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.content.FileProviderUtils
import com.solroren.sw.corelib.logging.Activity
import com.solroren.sw.corelib.logging.Event
import com.solroren.sw.corelib.logging.Logger
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper
import com.solroren.sw.general.presentations.content.adapter.ContentPresentationsAdapter
import com.solroren.sw.general.presentations.db.DbContentPresentation
import com.solroren.sw.module.content.ContentUtils
import com.solroren.sw.module.content.photo_slider.FullScreenPhotoSliderActivity
import java.io.File
import java.net.URLConnection

class ContentPresentationFragment : ToolbarFragment(), ContentPresentationContract.View {

    private val viewModel: ContentPresentationViewModel by viewModels()

    private var mPresentationId: String? = null
    private var mPresentationName: String? = null
    private var mPresentationContentFilter: String? = null

    private var mContentPresentationsAdapter: ContentPresentationsAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mShowNavigationBack = true
        // The retained instance keeps its fields across configuration changes; onCreateView
        // builds a new adapter for each new view so it uses the current context.
        retainInstance = true
        // These values come from the activity intent, not from fragment arguments or
        // savedInstanceState, and a missing extra leaves null, which is passed as-is to every view
        // model query.
        mPresentationId = requireActivity().intent.getStringExtra("TAG_PRESENTATION_ID")
        mPresentationName = requireActivity().intent.getStringExtra("TAG_PRESENTATION_NAME")
        mPresentationContentFilter = requireActivity().intent.getStringExtra("TAG_PRESENTATION_CONTENT_FILTER")
        Logger.log(Event.PresentationContent, Activity.Create)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("TAG_PRESENTATION_ID", mPresentationId)
        outState.putString("TAG_PRESENTATION_NAME", mPresentationName)
        outState.putString(
            "TAG_PRESENTATION_CONTENT_FILTER",
            mPresentationContentFilter
        )
    }

    override fun onStart() {
        super.onStart()
        Logger.log(Event.PresentationContent, Activity.Open)
    }

    override fun onCreateView(inflater: LayoutInflater?, frame: FrameLayout?, savedInstanceState: Bundle?) {
        super.onCreateView(inflater, frame, savedInstanceState)
        // Inflated without a parent; the view is attached to the toolbar frame at the end of this
        // method.
        val rootView = inflater?.inflate(R.layout.frg_presentations_content, null)
        val eLV = rootView?.findViewById<ExpandableListView>(R.id.nselvContentList)

        // The adapter and its click callback are created for each new view so that they use the
        // current context; the list is grouped by content item and sorted by the current
        // mSortModel.
        mContentPresentationsAdapter = ContentPresentationsAdapter(requireContext(), viewModel.getList(mPresentationId, mPresentationContentFilter))
        mContentPresentationsAdapter?.setAdapterItemClick { groupPosition, childPosition -> onClickListener(groupPosition, childPosition)}

        eLV?.setEmptyView(rootView?.findViewById(R.id.empty_view))
        eLV?.setAdapter(mContentPresentationsAdapter)
        // rangeExcluded(0, groupCount) yields 0 until groupCount, so for 3 groups it expands 0, 1
        // and 2, and the list opens with every group expanded; a null adapter gives an empty
        // range.
        for (idx in viewModel.rangeExcluded(0, mContentPresentationsAdapter?.groupCount)) {
            eLV?.expandGroup(idx)
        }
        mFragmentToolbar.setTitle(mPresentationName)
        frame?.addView(rootView)
    }

    override fun onClickListener(groupPosition: Int, childPosition: Int) {
        Logger.log(Event.Content, Activity.Click)
        // The group's children are rebuilt from the database with the same id, filter and sort
        // that the adapter used, so childPosition indexes the same order the user sees.
        val listChildItem = viewModel.getListContentFileModel(mPresentationId, groupPosition, mPresentationContentFilter)

        val childItem = listChildItem[childPosition]
        val isImage = ContentUtils.isImageFile(childItem.localPath)

        // Ready state is checked before the file's existence; a null localPath is tested as an
        // empty path.
        if (!childItem.readyToUse) {
            Toast.makeText(activity, R.string.msg_content_not_available, Toast.LENGTH_SHORT).show()
            return
        } else if (!File(childItem.localPath ?: "").exists()) {
            Toast.makeText(activity, R.string.msg_content_not_exists, Toast.LENGTH_SHORT)
                .show()
            return
        }

        // Becomes true only when the activity extras hold that key; no extras gives false.
        val isMainTable = try
        {
            requireActivity().intent.extras?.containsKey("ContentActivity.EXTRAS_KEY_OUTLET_ID")?: false
        } catch (ex: NullPointerException)
        {
            ex.printStackTrace()
            false
        }
        val intent = getSpecialIntent(childItem, isImage, isMainTable, listChildItem)
        try {
            // Images open in the in-app slider with request code 29; other files go to an external
            // viewer, and the adapter is refreshed straight after the launch.
            if (isImage)
                this.startActivityForResult(intent, 29)
            else {
                startActivity(intent)
                mContentPresentationsAdapter?.notifyDataSetChanged()
            }
            // Marking runs only after the launch call returns without throwing, so a failed launch
            // leaves the file unviewed.
            DbContentPresentation.markPresentationContentAsViewed(childItem.contentFileId, mPresentationId)
            mContentPresentationsAdapter?.notifyDataSetChanged()
        } catch (e: ActivityNotFoundException) {
            val msg = getString(R.string.msg_no_program_find)
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
        catch (ex: Exception){
            val msg = getString(R.string.msg_error_open_file)
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun getSpecialIntent(
        childItem: ContentFileModel,
        isImage: Boolean,
        isMainTable: Boolean,
        list: List<ContentFileModel>
    ): Intent {
        val intent: Intent
        if (isImage) {
            // The slider gets only files that exist, are images and are ready to use. The tapped
            // item passed the same checks and is an element of the same list, so indexOf finds it
            // in the filtered list: with the first image missing and the third one tapped, the
            // start page is 1.
            val photoSlideList = list
                .filter { File(it.localPath ?: "").exists() && ContentUtils.isImageFile(it.localPath) && it.readyToUse }

            val bundle = ArrayList(photoSlideList)
            intent = Intent(activity, FullScreenPhotoSliderActivity::class.java)
            intent.putExtra(
                FullScreenPhotoSliderActivity.BUNDLE_IS_MAIN_TABLE,
                isMainTable
            )
            intent.putExtra(FullScreenPhotoSliderActivity.BUNDLE_CONTENT_FILE_LIST, bundle)
            intent.putExtra(
                FullScreenPhotoSliderActivity.BUNDLE_POSITION_PAGE,
                bundle.indexOf(childItem)
            )
        } else {
            intent = Intent(Intent.ACTION_VIEW)
            // The stored content type is used unless it is empty; otherwise the JDK file-name map
            // guesses a type from the path, which can give null.
            val contentType =
                if (TextUtils.isEmpty(childItem.contentType))
                    URLConnection.getFileNameMap()
                        .getContentTypeFor(childItem.localPath)
                else
                    childItem.contentType
            // The file provider URI together with FLAG_GRANT_READ_URI_PERMISSION lets the external
            // app read the local file.
            val uri = FileProviderUtils.getFileProviderUri(requireContext(), childItem.localPath)
            intent.setDataAndType(uri, contentType)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        return intent
    }

    override fun updateList() {
        // Re-runs the grouped query with the current sort. It is called on resume and after each
        // sort change, so viewed marks appear on return from a viewer.
        mContentPresentationsAdapter?.setItems(viewModel.getList(mPresentationId, mPresentationContentFilter))
    }

    override fun onCreateToolbarMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateToolbarMenu(menu, inflater)
        // Search and filter have no handler here, so those toolbar items are hidden.
        menu.findItem(R.id.menu_search)?.isVisible = false
        menu.findItem(R.id.menu_filter)?.isVisible = false
    }

    override fun getSortList(): ArrayList<SortHelper.SortModel> = viewModel.getSortList()

    override fun onSortChanged(sort: SortHelper.SortModel?) {
        // The sort is stored in the view model, which keeps it across configuration changes;
        // getList reads it on each call.
        viewModel.mSortModel = sort
        updateList()
    }

    /**
     * 1001 is the id of the ascending entry in the view model's sort list.
     */
    override fun getSelectedSortId(): Int = 1001


    override fun getFragmentNameId(): Int? {
        return R.string.svm_event_execution_title_content
    }

    override fun onResume() {
        super.onResume()
        updateList()
    }
}
