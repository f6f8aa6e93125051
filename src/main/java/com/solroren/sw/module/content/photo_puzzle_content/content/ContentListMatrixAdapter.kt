/*
 * Shows each content group as a list row with its name, a photo status line and a grid of photo
 * tiles, and also answers the group and child queries of the content adapter contract. On each
 * bind it builds the group's file list through ContentFileModelProvider, lays it out as a
 * PhotoMatrix and hands the cells to a per-row ContentChildAdapter. Row taps, tile taps and delete
 * or deactivate taps go to the two edit listeners. Status helpers and child adapters are cached by
 * content id in maps that setItems does not clear. The add ability is settled once at
 * construction.
 */
package com.solroren.sw.module.content.photo_puzzle_content.content

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.content.ContentModel
import com.solroren.sw.corelib.db.binders.UserPrefs
import com.solroren.sw.corelib.function.Action2
import com.solroren.sw.corelib.utils.SpamProtectedAction
import com.solroren.sw.module.content.ContentTypes
import com.solroren.sw.module.content.EntityArg
import com.solroren.sw.module.content.adapter.ContentFileListAdapter
import com.solroren.sw.module.content.adapter.ContentListExpandableAdapter.OnContentEdit
import com.solroren.sw.module.content.adapter.ContentListExpandableAdapter.OnContentFileEdit
import com.solroren.sw.module.content.databinding.SimpleContentAdapterBinding
import com.solroren.sw.module.content.db.DbContent
import com.solroren.sw.module.content.photo_puzzle_content.ContentFileModelProvider
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel
import com.solroren.sw.module.content.photo_report.PhotoReportHelper

class ContentListMatrixAdapter(private var items: ArrayList<ContentModel>,
                               private var startConfig: EntityArg,
                               private var addAbility: Boolean,
                               private val readOnly: Boolean,
                               private var outlet: Long = DbContent.WITHOUT_OL_ID,
                               private val onContentFileEditListener: OnContentFileEdit,
                               private val onContentEditListener: OnContentEdit,
                               private val context: Context)
    : RecyclerView.Adapter<ContentListMatrixAdapter.ViewHolder>(),
        ContentAdapter,
        ContentChildAdapter.InteractionListener {

    /**
     * Keyed by content id, so each helper is built once per id and then reused, though its
     * statuses are still refreshed on every bind.
     */
    private var photoReportHelpers = mutableMapOf<String, PhotoReportHelper>()
    /**
     * One child adapter per content id; binding a row with the same id again replaces the earlier
     * entry.
     */
    private var childAdaptersMap = mutableMapOf<String, ContentChildAdapter>()

    /**
     * Example: with the preference off, only the OutletImages entity type forces addAbility to
     * false; every other type keeps the value passed in.
     */
    init {
        // Outlet photos can only be added when the user preference allows it
        addAbility = addAbility && (UserPrefs.getObj().PHOTO_FOR_OUTLET.get() || startConfig.mEntityType != ContentTypes.OutletImages.value)
    }

    override fun setItems(items: ArrayList<ContentModel>) {
        this.items = items
        // A full refresh is used because the new list may differ from the old one in size and
        // order.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            onContentFileEditListener,
            SimpleContentAdapterBinding.inflate(LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemName.text = item.mContentName

        // Rows that allowAddMdb accepts get a delete action, and all other rows are only
        // deactivated. The position is captured when the row is bound.
        if (allowAddMdb(position))
            holder.deactivateContent.setOnClickListener { onContentEditListener.onDeleteContent(position) }
        else
            holder.deactivateContent.setOnClickListener { onContentEditListener.onDeactivateContent(position) }

        holder.deactivateContent.visibility = if (!readOnly) View.VISIBLE else View.GONE

        val enable = !item.mDeactivated
        holder.itemName.isEnabled = enable
        holder.deactivateContent.isEnabled = enable

        val contentFile = if (items.size > position) items[position] else ContentModel()
        // Deactivated rows hide the status and also clear its text, so a recycled view does not
        // keep an old status.
        holder.itemStatus.visibility = if (contentFile.mDeactivated) View.GONE else View.VISIBLE
        holder.itemStatus.text = if (contentFile.mDeactivated) "" else getPhotoStatusText(contentFile)

        initPhotoMatrix(holder, position)
    }

    private fun initPhotoMatrix(holder: ViewHolder, position: Int) {
        val contentModel = if (items.size > position) items[position] else ContentModel()
        val contentFileModelProvider = ContentFileModelProvider(
            contentModel,
            HelperModel(
                startConfig,
                addAbility,
                readOnly,
                outlet,
                true
            )
        )
        val matrix = PhotoMatrix(contentFileModelProvider.getContentFileModel(), false)
        // A 1x1 matrix whose only cell is EMPTY means there is nothing to show, so the grid is
        // hidden. Otherwise the span count is the width of the first row; for example, a 2x3
        // matrix gives a 3-column grid.
        if (matrix.matrix.size == 1 && matrix.matrix[0].size == 1
                && matrix.matrix[0][0].type == PhotoMatrix.Child.Type.EMPTY) {
            holder.photoContainer.visibility = View.GONE
        } else {
            // The row position is passed in so that tile clicks can report their group back
            // through onItemClick.
            val adapter = ContentChildAdapter(this, position)
            adapter.matrix = matrix.matrix
            holder.photoRecyclerView.apply {
                layoutManager = GridLayoutManager(context, matrix.matrix[0].size)
                this.adapter = adapter
            }
            childAdaptersMap[contentModel.mContentId] = adapter
            holder.photoContainer.visibility = View.VISIBLE
        }
    }

    private fun getPhotoStatusText(item: ContentModel): String {
        // The cache is filled on first use, so the helper is only constructed the first time an id
        // is bound.
        val photoReportHelper = photoReportHelpers[item.mContentId] ?: initPhotoReportHelper(item)
        photoReportHelper.updateAllStatuses(context)
        return photoReportHelper.getStatusesText(context)
    }

    private fun initPhotoReportHelper(item: ContentModel) =
        PhotoReportHelper(item.mContentId, startConfig.mIsReview).also {
            photoReportHelpers[item.mContentId] = it
        }

    /**
     * Each row is one content group, so the group count and the row count are the same.
     */
    override val groupCount: Int get() = itemCount

    override fun getAllChildOfGroup(groupPosition: Int): ArrayList<ContentFileModel> {
        val contentModel = items[groupPosition]
        return ContentFileModelProvider(
            contentModel,
            HelperModel(
                startConfig,
                addAbility,
                readOnly,
                outlet,
                true
            )
        ).getContentFileModel()
    }

    override fun getGroup(groupPosition: Int) = items[groupPosition]

    /**
     * Rebuilds the whole file list on every call and then indexes into it, so an out-of-range
     * childPosition throws.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): ContentFileModel {
        val contentModel = items[groupPosition]
        return ContentFileModelProvider(
            contentModel,
            HelperModel(startConfig, addAbility, readOnly, outlet, true)
        ).getContentFileModel()[childPosition]
    }

    override fun getItemModel(groupPosition: Int): ContentFileListAdapter? = null

    /**
     * All four conditions must hold. For example, addAbility true, not read-only, mSyncStatus 1
     * and mFromTmp true gives true, while mSyncStatus 0 alone makes it false.
     */
    override fun allowAddMdb(groupPosition: Int) =
        addAbility && !readOnly && items[groupPosition].mSyncStatus != 0 && items[groupPosition].mFromTmp

    /**
     * A tile click asks for a new file of type 0 in that group, just as a row tap does, but it
     * calls the listener directly rather than through the wrapped action.
     */
    override fun onItemClick(position: Int) {
        onContentFileEditListener.onAddNewContentFile(position, 0)
    }

    override fun setMultiselect(isMultiselect: Boolean) {}

    inner class ViewHolder(onContentFileEditListener: OnContentFileEdit,
                           private val viewBinding: SimpleContentAdapterBinding
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        /**
         * The callback is wrapped in SpamProtectedAction, and its action is cast back to Action2,
         * which the unchecked suppression covers.
         */
        @Suppress("UNCHECKED_CAST")
        private val onAddNewContentAction =
                SpamProtectedAction(Action2<Int, Int> { position, type ->
                    onContentFileEditListener.onAddNewContentFile(position, type)
                }).action as Action2<Int, Int>

        val container = viewBinding.container
        val itemName = viewBinding.itemName
        val itemStatus = viewBinding.itemStatus
        val photoContainer: View = viewBinding.horizontalScrollView
        val deactivateContent = viewBinding.deactivateContent
        val photoRecyclerView = viewBinding.photoMatrix

        init {
            // adapterPosition is read when the click happens, not when the row was bound. During
            // layout changes it can be RecyclerView.NO_POSITION (-1).
            container.setOnClickListener { onAddNewContentAction.run(adapterPosition, 0) }
        }
    }
}
