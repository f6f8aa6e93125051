/*
 * Shows one content item's photos as a grid in a RecyclerView, shaped by a matrix of
 * PhotoMatrix.Child cells. Setting matrix updates the row and column counts and refreshes the
 * grid, and each cell maps its flat adapter position back to a row and column. Only ADDED cells
 * are enabled and show a Glide-loaded image with a status icon, while other cells hide both views.
 * A tap on any enabled cell reports the adapter's contentPosition rather than the cell's position.
 */
package com.solroren.sw.module.content.photo_puzzle_content.content

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solroren.sw.module.content.databinding.ContentChildItemBinding
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrixChildAdapterUtil

class ContentChildAdapter(
    private val listener: InteractionListener?,
    private val contentPosition: Int
) : RecyclerView.Adapter<ContentChildAdapter.ViewHolder>() {

    interface InteractionListener {
        fun onItemClick(position: Int)
    }

    var columnCount: Int = 2
    var rowCount: Int = 2
    var matrix: List<List<PhotoMatrix.Child>> = emptyList()
        set(value) {
            field = value
            // setup row/column count
            rowCount = value.size
            // The matrix needs at least one row, since first() throws on an empty list. All rows
            // take the first row's width.
            columnCount = value.first().size

            notifyDataSetChanged()
        }
    private val adapterUtil = PhotoMatrixChildAdapterUtil()

    /**
     * For example, a 3-row, 2-column matrix gives 6 cells.
     */
    override fun getItemCount() = rowCount * columnCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ContentChildItemBinding.inflate(inflater, parent, false)

        return ViewHolder(listener, binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind()
    }

    inner class ViewHolder(
        listener: InteractionListener?,
        private val viewBinding: ContentChildItemBinding
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        init {
            // Every cell reports the parent content position, so the listener learns which content
            // item was tapped, not which photo.
            itemView.setOnClickListener { listener?.onItemClick(contentPosition) }
        }

        fun onBind() {
            // Positions run row by row: with 2 columns, position 5 gives row 2 and column 1.
            val row = adapterPosition / columnCount
            val column = adapterPosition - columnCount * row

            val item = matrix[row][column]
            when (item.type) {
                PhotoMatrix.Child.Type.ADDED -> bindAddedView(item)
                else -> bindStateNone()
            }
        }

        private fun bindStateNone() = itemView.apply {
            // Disabled, so the cell's click listener from init does not fire on touch.
            isEnabled = false

            viewBinding.placeholder.isInvisible = true
            viewBinding.ivSelected.isInvisible = true
        }

        private fun bindAddedView(
            item: PhotoMatrix.Child
        ) = itemView.apply {
            isEnabled = true

            viewBinding.placeholder.isVisible = true
            // Loading is skipped when content is null.
            item.content?.let { path ->
                Glide.with(context)
                    .load(path)
                    .centerCrop()
                    .into(viewBinding.placeholder)
            }

            viewBinding.ivSelected.isVisible = true
            viewBinding.ivSelected.setImageDrawable(
                adapterUtil.drawableForPhotoStatus(
                    context, item.photoStatus, item.photoStatusReason,
                )
            )
            // Tapping the status icon shows the message for this photo's status and reason.
            viewBinding.ivSelected.setOnClickListener {
                adapterUtil.showStatusMessage(it.context, item.photoStatus, item.photoStatusReason)
            }
        }
    }
}
