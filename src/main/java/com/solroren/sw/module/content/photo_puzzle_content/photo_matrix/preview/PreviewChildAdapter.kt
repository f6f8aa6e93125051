/*
 * Shows one row of the photo grid as horizontally paged full-screen previews, one page per child.
 * The children list is read through a lambda on every count and bind, so the adapter always sees
 * the caller's current list. On each bind, onBind resets the shared views and then chooses a
 * layout from the child's type. The listener's review and deactivated flags decide how many pages
 * are counted and whether delete and add are offered. Clicks are reported back through the
 * listener as (row, column) pairs.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solroren.sw.module.content.databinding.ActivityPreviewBinding
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrixChildAdapterUtil
import com.solroren.sw.module.content.photo_puzzle_content.utils.FileNameConverter
import com.solroren.sw.module.content.photo_puzzle_content.utils.HorizontalPhotoLimit

class PreviewChildAdapter(
    private val rowPosition: Int,
    private val children: () -> List<PhotoMatrix.Child>,
    private val listener: InteractionListener
) : RecyclerView.Adapter<PreviewChildAdapter.ViewHolder>() {

    private val adapterUtil = PhotoMatrixChildAdapterUtil()

    override fun getItemCount(): Int {
        // In review or deactivated mode the last child is dropped from the count before sizeOrPref
        // is applied; for example, 4 children give 3 in those modes and 4 otherwise.
        return HorizontalPhotoLimit.sizeOrPref(
            children().size.run {
                if (listener.isReview() || listener.isDeactivated()) dec() else this
            }
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            ActivityPreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Marking holders as not recyclable keeps RecyclerView from putting them back into its
        // pool for reuse at other positions.
        holder.setIsRecyclable(false)
        holder.onBind()
    }

    inner class ViewHolder(private val viewBinding: ActivityPreviewBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {

        /**
         * These listeners are set once per holder and read adapterPosition only when clicked, so
         * they report the holder's current column, paired with the row this adapter was created
         * for.
         */
        init {
            val itemView = itemView
            // Tapping either the empty-state area or the photo area toggles the toolbar between
            // shown and hidden.
            viewBinding.llNoItemState.setOnClickListener {
                initToolbar(itemView)
            }
            viewBinding.llPhotoContent.setOnClickListener {
                initToolbar(itemView)
            }
            viewBinding.btnAddImage.setOnClickListener {
                listener.addPhoto(rowPosition to adapterPosition)
            }
            viewBinding.toolbar.iconDelete.setOnClickListener {
                listener.deletePhoto(rowPosition to adapterPosition)
            }
            viewBinding.toolbar.icBack.setOnClickListener {
                listener.onBackPressed()
            }
        }

        /**
         * The toolbar visibility is flipped on each call, and bindForAllStates makes it visible
         * again whenever the page is rebound.
         */
        private fun initToolbar(itemView: View) = viewBinding.run {
            toolbar.screenSlideToolbar.visibility =
                if (toolbar.screenSlideToolbar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }


        fun onBind() {
            viewBinding.bindForAllStates()
            // The child is looked up by adapterPosition, and a position past the end of the list
            // gives null, which is shown the same way as NONE.
            when (children().getOrNull(adapterPosition)?.type) {
                null,
                PhotoMatrix.Child.Type.NONE,
                -> viewBinding.run {
                    bindStateNone()
                }
                PhotoMatrix.Child.Type.ADDED -> viewBinding.run {
                    children().getOrNull(adapterPosition)?.let {
                        bindAddedView(it)
                    }
                }
                // An EMPTY page in deactivated mode is shown like NONE, which hides the add
                // button. Otherwise the add button stays visible from bindForAllStates.
                PhotoMatrix.Child.Type.EMPTY -> viewBinding.run {
                    if (listener.isDeactivated()) {
                        bindStateNone()
                    } else {
                        bindEmptyStateView()
                    }
                }
            }
        }


        /**
         * Resets the views that every state shares, so each rebind starts from the same base and
         * the state methods only change what differs.
         */
        private fun ActivityPreviewBinding.bindForAllStates() = apply {
            toolbar.iconSend.visibility = View.GONE
            toolbar.icBack.visibility = View.VISIBLE
            ivSelected.visibility = View.GONE
            btnAddImage.visibility = View.VISIBLE
            toolbar.screenSlideToolbar.visibility = View.VISIBLE
        }

        /**
         * Loads the photo with Glide and titles the toolbar with a name built from the child's row
         * and column. It also sets a status icon that shows the status message when tapped. Delete
         * is offered only outside review and deactivated modes.
         */
        private fun ActivityPreviewBinding.bindAddedView(item: PhotoMatrix.Child) = apply {
            ivSelected.isVisible = true
            toolbar.toolbarTitle.text =
                FileNameConverter.generateName(item.row, item.column)
            llPhotoContent.isVisible = true
            llNoItemState.isVisible = false
            toolbar.iconDelete.isVisible = !listener.isReview() && !listener.isDeactivated()
            Glide.with(itemView.context).load(item.content).into(content)
            ivSelected.setImageDrawable(
                adapterUtil.drawableForPhotoStatus(
                    itemView.context,
                    item.photoStatus,
                    item.photoStatusReason
                )
            )
            ivSelected.setOnClickListener { v ->
                adapterUtil.showStatusMessage(v.context, item.photoStatus, item.photoStatusReason)
            }
        }

        /**
         * Same as the empty state, except that the add button is also hidden, so nothing can be
         * added from this page.
         */
        private fun ActivityPreviewBinding.bindStateNone() = apply {
            toolbar.iconDelete.isVisible = false
            llPhotoContent.isVisible = false
            llNoItemState.isVisible = true
            btnAddImage.isVisible = false
        }

        private fun ActivityPreviewBinding.bindEmptyStateView() = apply {
            toolbar.iconDelete.isVisible = false
            llPhotoContent.isVisible = false
            llNoItemState.isVisible = true
        }
    }

    /**
     * Callbacks receive positions as (row, column) pairs. isReview and isDeactivated are queried
     * again on every count and bind, so a change in them shows on the next layout.
     */
    interface InteractionListener {
        fun onItemChanged(position: Pair<Int, Int>)
        fun deletePhoto(position: Pair<Int, Int>)
        fun addPhoto(position: Pair<Int, Int>)
        fun onBackPressed()
        fun isReview(): Boolean
        fun isDeactivated(): Boolean
    }

}
