/*
 * Fills a grid with one cell per content item, showing the item's name in bold until it has been
 * viewed, its download date, and a preview icon chosen by readiness and file type. newView
 * inflates a cell and stores its child views in a FileViewHolder on the tag, and bindView fills
 * that holder through bindFileView. A ready image or video with a local path gets a Glide
 * thumbnail loaded from that path. Other ready items get an icon for their mime type, and items
 * that are not ready get a generic file icon. Taps on a cell's container go to the listener set by
 * setAdapterItemClick, which is a no-op until set.
 */
package com.solroren.sw.general.presentations.content.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solroren.dbProviders.mainDb.supervisor.presentation.AllContentModel
import com.solroren.sw.SWE.R
import com.solroren.sw.SWE.SalesWorksApplication
import com.solroren.sw.corelib.general.adapters.EntityListAdapter
import com.solroren.sw.module.content.ContentUtils
import com.solroren.sw.module.content.widget.StretchImageView

class ContentPresentationsGridAdapter(private val mContext: Context, private val list: List<AllContentModel>) : EntityListAdapter<AllContentModel>(mContext, list) {

    /**
     * Glide shows the placeholder drawable while a thumbnail loads and switches to the error
     * drawable if loading fails.
     */
    private val mRequestOptions = RequestOptions()
            .error(R.drawable._ic_preview_file)
            .placeholder(R.drawable._ic_preview_broken)

    private var itemClick: OnClickListener = object : OnClickListener {
        override fun onClickListener(childPosition: Int) {}
    }

    fun setAdapterItemClick(itemClick: (Int) -> Unit) {
        this.itemClick = object : OnClickListener {
            override fun onClickListener(childPosition: Int) {
                itemClick(childPosition)
            }
        }
    }

    override fun newView(parent: ViewGroup?, position: Int): View {
        val holder = FileViewHolder()
        // With attachToRoot set to false, the parent's layout params are still applied, but the
        // grid itself adds the view.
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_presentation_content_grid_item_child, parent, false)
        holder.rlContainer = v.findViewById(R.id.rlContainer)
        holder.mContentFileName = v.findViewById(R.id.content_file_item_name)
        holder.tvTimeData = v.findViewById(R.id.tvTimeData)
        holder.mIcon = v.findViewById(R.id.content_file_item_icon)
        v.tag = holder
        return v
    }

    override fun bindView(view: View?, position: Int) {
        // The view must come from newView, because a null view or a tag that is not a
        // FileViewHolder makes this cast throw.
        bindFileView(view?.tag as FileViewHolder, position)
    }

    /**
     * Every item reports the id -1, so ids cannot tell items apart.
     */
    override fun getItemId(position: Int): Long = -1

    private fun isSupportedExtensions(localPath: String): Boolean {
        return ContentUtils.isImageFile(localPath) || ContentUtils.isVideoFile(localPath)
    }

    private fun bindFileView(fileViewHolder: FileViewHolder, position: Int) {
        val file = list[position]
        val title = file.contentFileName
        fileViewHolder.mContentFileName?.apply {
            text = title
            setTypeface(null, if (file.isViewed) Typeface.NORMAL else Typeface.BOLD)
        }
        // The listener is set again on every bind, so a recycled cell reports its new position and
        // not the old one.
        fileViewHolder.rlContainer?.setOnClickListener { itemClick.onClickListener(position) }
        fileViewHolder.tvTimeData?.text = file.downloadDate
        // Resetting the icon first stops a recycled cell from showing the previous item's picture
        // before the new one is chosen.
        fileViewHolder.mIcon?.setImageResource(R.drawable._ic_preview_broken)

        val hasLocalPath = !TextUtils.isEmpty(file.localPath)
        // This is set on every bind and is false without a local path, so a recycled cell loses an
        // earlier video marking.
        fileViewHolder.mIcon?.setVideoType(hasLocalPath && ContentUtils.isVideoFile(file.localPath))

        if (file.readyToUse) {
            // isSupported is already false when there is no local path. A ready item whose path
            // ContentUtils sees as neither image nor video therefore takes the mime-type branch.
            val isSupported = if (hasLocalPath) isSupportedExtensions(file.localPath) else false
            if (isSupported && hasLocalPath) {
                fileViewHolder.mIcon?.setAllowStretch(true)
                fileViewHolder.mIcon?.scaleType = ImageView.ScaleType.FIT_XY
                loadImage(file, fileViewHolder.mIcon)
            } else {
                fileViewHolder.mIcon?.scaleType = ImageView.ScaleType.CENTER
                fileViewHolder.mIcon?.setAllowStretch(false)

                // The mime type comes from contentFileUniqueName, not from localPath.
                val mimeType = ContentUtils.getMimeType(file.contentFileUniqueName)
                val icon = ContentUtils.getIconForMimeType(mContext, mimeType)
                if (icon == null) {
                    fileViewHolder.mIcon?.setImageResource(R.drawable._ic_preview_broken)
                } else {
                    fileViewHolder.mIcon?.setImageDrawable(icon)
                }
            }
        } else {
            // Items that are not ready skip thumbnail and mime lookups entirely.
            fileViewHolder.mIcon?.setAllowStretch(false)
            fileViewHolder.mIcon?.setImageResource(R.drawable._ic_preview_file)
        }
    }

    private fun loadImage(file: AllContentModel, icon: ImageView?) {
        if (icon != null) {
            Glide.with(SalesWorksApplication.getContext())
                    .load("file://${file.localPath}")
                    .apply(mRequestOptions)
                    .into(icon)
        }
    }

    /**
     * All fields are nullable and every use goes through a safe call, so a layout that lacks one
     * of these ids simply skips that part of the cell.
     */
    private class FileViewHolder {
        var rlContainer: View? = null
        var mContentFileName: TextView? = null
        var tvTimeData: TextView? = null
        var mIcon: StretchImageView? = null
    }

    interface OnClickListener {
        fun onClickListener(childPosition: Int)
    }
}
