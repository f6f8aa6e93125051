/*
 * Shows the photo matrix as a vertical list of rows. Each row hosts a horizontal RecyclerView
 * driven by a new ChildAdapter. Setting isSelectionMode, synced or matrix rebinds every row, and
 * each rebind builds child adapters that carry the current flags. A child adapter reads its row
 * lazily from matrix and asks the shared stitchStatus function with (childIndex, row). Created
 * child adapters are tracked weakly, so notifyDataSetChangedWithChildren can refresh rows and
 * cells together.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.gallery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solroren.sw.module.content.databinding.ParentRecyclerBinding
import com.solroren.sw.module.content.image_stitcher.StitchStatus
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.utils.VerticalPhotoLimit
import java.util.WeakHashMap

class PhotoMatrixAdapter(
    private val listener: ChildAdapter.InteractionListener?,
    val stitchStatus: (childIndex: Int, row: Int) -> StitchStatus
) :
    RecyclerView.Adapter<PhotoMatrixAdapter.ViewHolder>() {

    var isSelectionMode: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var synced: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var matrix: List<List<PhotoMatrix.Child>> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Used as a weak set. An entry drops out once its ChildAdapter is no longer referenced, for
     * example after a row rebind replaces it, so the map does not grow with every bind.
     */
    private val childAdapters: WeakHashMap<ChildAdapter, Unit> = WeakHashMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ParentRecyclerBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    /**
     * The row count comes from VerticalPhotoLimit.sizeOrPref rather than straight from
     * matrix.size.
     */
    override fun getItemCount(): Int = VerticalPhotoLimit.sizeOrPref(matrix.size)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The lambda indexes matrix each time it is called, so the child adapter always sees the
        // current matrix field for this position.
        holder.bind { matrix[position] }
    }

    inner class ViewHolder(private val viewBinding: ParentRecyclerBinding)
        : RecyclerView.ViewHolder(viewBinding.root) {
        init {
            // The layout manager is set once per holder. Only the adapter is replaced on each
            // bind.
            viewBinding.rvChild.layoutManager = LinearLayoutManager(viewBinding.rvChild.context, LinearLayoutManager.HORIZONTAL, false)
        }
        fun bind(parent: () -> List<PhotoMatrix.Child>) {
            // The row index handed to ChildAdapter is fixed when the row is bound. The
            // stitch-status closure reads adapterPosition each time it is called.
            viewBinding.rvChild.adapter = ChildAdapter(
                listener,
                adapterPosition,
                { childIndex -> stitchStatus(childIndex, adapterPosition) },
                parent,
                isSelectionMode,
                synced)
                .also {
                    childAdapters[it] = Unit
                }
        }
    }

    fun notifyDataSetChangedWithChildren() {
        // Rebinding the rows alone would create fresh child adapters. Notifying the tracked ones
        // as well refreshes any that are still attached.
        super.notifyDataSetChanged()
        childAdapters.keys.forEach {
            it.notifyDataSetChanged()
        }
    }
}
