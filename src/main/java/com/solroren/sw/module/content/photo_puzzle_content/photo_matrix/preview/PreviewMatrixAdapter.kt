/*
 * Shows the photo grid as a vertical list of rows, each holding its own horizontal
 * PreviewChildAdapter with page snapping. Assigning matrix refreshes the rows, and
 * notifyDataSetChangedWithChildren also refreshes every child adapter still held in a weak set.
 * scrollPosition is shared by all rows. When one row's pager comes to rest, the column is stored
 * and reported to the listener, and the other rows are rebound so they scroll to the same column.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.preview

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.solroren.sw.module.content.databinding.AdapterPreviewParentBinding
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.utils.VerticalPhotoLimit

import java.util.WeakHashMap

class PreviewMatrixAdapter(
    var scrollPosition: Int,
    val listener: PreviewChildAdapter.InteractionListener
) : RecyclerView.Adapter<PreviewMatrixAdapter.ViewHolder>() {

    /**
     * Assigning a new grid triggers a full refresh of all rows.
     */
    var matrix = listOf<List<PhotoMatrix.Child>>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * This is used as a set with weak keys, so child adapters that are no longer referenced drop
     * out without any explicit removal.
     */
    private val childAdapters = WeakHashMap<PreviewChildAdapter, Unit>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = AdapterPreviewParentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * Outside review and deactivated modes every row is counted. Otherwise the last row is left
     * out before sizeOrPref is applied; for example, 5 rows give 4.
     */
    override fun getItemCount(): Int {
        return VerticalPhotoLimit.sizeOrPref(
            if (!listener.isReview() && !listener.isDeactivated()) {
                matrix.size
            } else {
                matrix.size - 1
            }
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row is passed as a lambda, so the child adapter reads matrix[position] each time and
        // sees later assignments of matrix.
        holder.bind { matrix[position] }
    }

    fun notifyDataSetChangedWithChildren() {
        super.notifyDataSetChanged()
        // Reaches only the child adapters that are still alive in the weak map.
        for (adapter in childAdapters.keys) {
            adapter.notifyDataSetChanged()
        }
    }

    inner class ViewHolder(private val viewBinding: AdapterPreviewParentBinding) : RecyclerView.ViewHolder(viewBinding.root) {


        private var scrollListener: RecyclerView.OnScrollListener? = null

        /**
         * The layout manager and snap helper are attached once per holder, so each swipe settles
         * on a single page.
         */
        init {
            viewBinding.rvChild.layoutManager =
                LinearLayoutManager(viewBinding.root.context, LinearLayoutManager.HORIZONTAL, false)
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(viewBinding.rvChild)
        }

        fun bind(parent: () -> List<PhotoMatrix.Child>) = viewBinding.run {
            // A new child adapter is created on every bind with the row's current adapterPosition,
            // and it is registered so later refreshes reach it.
            rvChild.adapter = PreviewChildAdapter(adapterPosition, parent, listener).also {
                childAdapters.put(it, Unit)
            }
            // Removes the listener added on an earlier bind, so a rebound holder does not report
            // the same scroll twice.
            scrollListener?.let { rvChild.removeOnScrollListener(it) }
            rvChild.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val layoutManager = (recyclerView.layoutManager as LinearLayoutManager)
                        val firstCompletelyVisibleItemPosition =
                            layoutManager.findFirstVisibleItemPosition()

                        scrollPosition = firstCompletelyVisibleItemPosition
                        listener.onItemChanged(adapterPosition to scrollPosition)

                        // Posted so the refresh runs after the scroll callback. Rows before and
                        // after this one are rebound and scroll to the new scrollPosition, while
                        // this row is left as it is.
                        recyclerView.post {
                            notifyItemRangeChanged(0, adapterPosition)
                            notifyItemRangeChanged(adapterPosition + 1, itemCount)
                        }
                    }
                }
            }.also { scrollListener = it })
            // Every bind jumps to the shared column, which keeps all rows lined up.
            rvChild.scrollToPosition(scrollPosition)
        }

    }
}
