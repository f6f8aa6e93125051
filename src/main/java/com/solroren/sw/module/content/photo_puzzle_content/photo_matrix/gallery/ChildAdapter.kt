/*
 * Shows one row of the photo grid as a horizontal list of cells. Each bind reads the row's current
 * child list through the children function, so the cells follow later changes without a new
 * adapter. The child's type picks the cell's look. An added photo gets a Glide image, a
 * stitch-status background and either a selection mark or a status icon. An empty cell shows a
 * camera prompt unless selection mode, sync or deactivation blanks it, and any other cell is
 * hidden and disabled. Clicks and long clicks go to the InteractionListener with this row's index
 * and the cell's position.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.gallery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.databinding.ChildRecyclerBinding
import com.solroren.sw.module.content.image_stitcher.StitchStatus
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrixChildAdapterUtil
import com.solroren.sw.module.content.photo_puzzle_content.utils.HorizontalPhotoLimit

class ChildAdapter(
        private val listener: InteractionListener?,
        private val rowPosition: Int,
        private val stitchStatus: (childIndex: Int) -> StitchStatus,
        private val children: () -> List<PhotoMatrix.Child>,
        private var isSelectedMode: Boolean,
        private var synced: Boolean)
    :
RecyclerView.Adapter<ChildAdapter.ViewHolder>()
{
    private val adapterUtil = PhotoMatrixChildAdapterUtil()
    /**
     * The count comes from HorizontalPhotoLimit.sizeOrPref, not straight from the list size, which
     * is why onBind looks items up with getOrNull.
     */
    override fun getItemCount(): Int = HorizontalPhotoLimit.sizeOrPref(children().size)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ChildRecyclerBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ViewHolder(rowPosition, listener, binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind()
    }

    /**
     * Inner class, so each holder reads the adapter's isSelectedMode, children, stitchStatus and
     * adapterUtil directly.
     */
    inner class ViewHolder(rowPosition: Int, listener: InteractionListener?,
                          private val viewBinding: ChildRecyclerBinding
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        init {

                // adapterPosition and isSelectedMode are read when the tap happens, not when the
                // cell was bound.
                itemView.setOnClickListener {
                    listener?.onItemClick(rowPosition, adapterPosition, isSelectedMode)
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                itemView.setOnLongClickListener {
                    listener?.onItemLongClick(rowPosition, adapterPosition)
                    true
                }

        }

        fun onBind() {
            // The holder is marked non-recyclable, so RecyclerView will not hand it to another
            // position.
            setIsRecyclable(false)
            // A position past the end of the current list yields null instead of throwing, and a
            // null item is drawn blank.
            val item = children().getOrNull(adapterPosition)
            when {
                item != null && item.type == PhotoMatrix.Child.Type.ADDED -> bindAddedView(item)
                item?.type == PhotoMatrix.Child.Type.NONE -> bindStateNone()
                // Deactivated content shows an EMPTY cell as a blank, disabled cell, so no camera
                // prompt appears.
                item?.type == PhotoMatrix.Child.Type.EMPTY -> if (listener?.isDeactivated() == true) {
                    bindStateNone()
                } else {
                    bindEmptyStateView()
                }
                item?.type == null -> bindStateNone()
            }
        }

        /**
         * INVISIBLE rather than GONE keeps the cell's size, so the row stays aligned. Because the
         * view is disabled, touches do not reach the click listener.
         */
        private fun bindStateNone() = itemView.apply {
            isEnabled = false
            viewBinding.ivCamera.isInvisible = true
            viewBinding.placeholder.isInvisible = true
            viewBinding.ivSelected.isInvisible = true
            viewBinding.imageOverlay.isInvisible = true
        }

        private fun bindAddedView(item: PhotoMatrix.Child) = itemView.apply {
            isEnabled = true
            viewBinding.ivCamera.isInvisible = true
            viewBinding.placeholder.isInvisible = false
            // content holds the image file name. When it is null, no load is started for this
            // cell.
            item.content?.let { imageFileName ->
                Glide
                    .with(context)
                    .load(imageFileName)
                    .centerCrop()
                    .into(viewBinding.placeholder)
            }

            // The background shows this cell's stitch status. The parent adapter's callback adds
            // the row index to the cell position.
            viewBinding.placeholder.background = adapterUtil.drawableForStitchStatus(context, stitchStatus(adapterPosition))
            viewBinding.ivSelected.isInvisible = false
            // There are three cases. A selected item in selection mode gets the overlay and the
            // selected icon, and its icon tap is removed. An unselected item in selection mode has
            // its icon cleared. In normal mode the cell shows its photo-status icon.
            if (isSelectedMode && item.isSelected()) {
                viewBinding.imageOverlay.isInvisible = false
                viewBinding.ivSelected.setImageDrawable(context.getDrawable(R.drawable._ic_photo_selected))
                viewBinding.ivSelected.setOnClickListener(null)
            }
            else if (isSelectedMode) {
                viewBinding.ivSelected.setImageDrawable(null)
            } else {
                viewBinding.imageOverlay.isVisible = false

                viewBinding.ivSelected.setImageDrawable(
                    adapterUtil.drawableForPhotoStatus(
                        context,
                        item.photoStatus,
                        item.photoStatusReason
                    )
                )

                // The listener captures this item, so a tap reports the status of the photo bound
                // here.
                viewBinding.ivSelected.setOnClickListener {
                    adapterUtil.showStatusMessage(it.context, item.photoStatus, item.photoStatusReason)
                }

            }
        }

        /**
         * Unlike bindStateNone, this uses isVisible, so hidden views become GONE. In selection
         * mode or when synced, an empty cell is disabled and shows nothing. Otherwise it is an
         * enabled capture prompt.
         */
        private fun bindEmptyStateView() = itemView.apply {
            viewBinding.ivSelected.isVisible = false
            viewBinding.imageOverlay.isVisible = false
            if (isSelectedMode || synced) {
                isEnabled = false
                viewBinding.ivCamera.isVisible = false
                viewBinding.placeholder.isVisible = false
            } else {
                isEnabled = true
                viewBinding.ivCamera.isVisible = true
                viewBinding.placeholder.isVisible = true
            }

        }
    }

    /**
     * x is the row index and y the cell position within the row, as the ViewHolder passes them.
     * isDeactivated is queried on every bind of an EMPTY cell.
     */
    interface InteractionListener {
        fun isDeactivated(): Boolean
        fun onItemLongClick(x: Int, y: Int)
        fun onItemClick(x: Int, y: Int, isSelectedMode: Boolean)
    }
}
