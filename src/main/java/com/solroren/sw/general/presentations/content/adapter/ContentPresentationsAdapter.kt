/*
 * Shows a two-level expandable list in which each group row displays the name of its lead item
 * with a chevron for its expanded state, and each group that has items expands into a single child
 * row holding a grid of those items. Each time a child row is bound, it gets a new grid adapter
 * over the group's item list. That adapter passes item clicks up to whatever listener
 * setAdapterItemClick installed, adding the group position. setItems replaces the whole group list
 * and triggers a rebind. Until a listener is set, the default no-op one ignores clicks.
 */
package com.solroren.sw.general.presentations.content.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.solroren.dbProviders.mainDb.supervisor.presentation.AllContentModel
import com.solroren.sw.SWE.R

class ContentPresentationsAdapter(private val mContext: Context, private var mGroups: ArrayList<Pair<AllContentModel, ArrayList<AllContentModel>>>) : BaseExpandableListAdapter() {

    private var itemClick: OnClickListener = object : OnClickListener {
            override fun onClickListener(groupPosition: Int, childPosition: Int) {}
        }

    /**
     * Group ids are plain positions, so they shift whenever setItems brings in a list in a
     * different order.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds() = true

    override fun getGroupCount() = mGroups.size

    /**
     * A group never has more than one child: the grid row that holds all its items. A group with
     * an empty item list reports zero children, so it has nothing to expand.
     */
    override fun getChildrenCount(groupPosition: Int): Int = if (mGroups[groupPosition].second.isNotEmpty()) 1 else 0

    override fun getGroup(groupPosition: Int) = mGroups[groupPosition]

    /**
     * Since each group reports one child at most, the list only asks for position 0 here, which
     * returns the group's first item and not the grid's contents.
     */
    override fun getChild(groupPosition: Int, childPosition: Int) = mGroups[groupPosition].second[childPosition]

    override fun isEmpty() = groupCount == 0

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var convertViewLocal = convertView
        if (convertViewLocal == null) {
            convertViewLocal = LayoutInflater.from(mContext).inflate(R.layout.item_presentations_group, null)
            convertViewLocal.tag = GroupViewHolder(convertViewLocal)
        }

        val holder = convertViewLocal.tag as GroupViewHolder

        // The header shows the pair's first element, while the grid shows the items in the second
        // element.
        holder.routeNameTextView?.text = mGroups[groupPosition].first.contentFileName

        // The chevron points up when the group is expanded and down when it is collapsed.
        holder.routeDetailImageView?.setImageResource(
                when (isExpanded) {
                    true -> R.drawable._chevron_dist_up
                    false -> R.drawable._chevron_dist_down
                }
        )
        return convertViewLocal
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        var convertViewLocal = convertView
        if (convertViewLocal == null) {
            convertViewLocal = LayoutInflater.from(mContext).inflate(R.layout.item_presentation_content_grid_child, null)
            convertViewLocal.tag = ChildViewHolder(convertViewLocal)
        }

        (convertViewLocal.tag as ChildViewHolder?)?.gridView?.apply {
            // A new grid adapter is built on every bind, so a recycled row always shows the
            // current group's items. The lambda captures groupPosition, so a tap on grid cell 3 in
            // group 1 is reported as (1, 3).
            adapter = ContentPresentationsGridAdapter(mContext, mGroups[groupPosition].second).apply {
                setAdapterItemClick {
                    // This reads the outer itemClick field at tap time, so a listener set after
                    // the row was bound still receives the click.
                    this@ContentPresentationsAdapter.itemClick.onClickListener(groupPosition, it)
                }
            }
        }

        return convertViewLocal
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    private class GroupViewHolder(row: View) {
        var routeNameTextView: TextView? = row.findViewById(R.id.item_route_row_name)
        var routeDetailImageView: ImageView? = row.findViewById(R.id.item_route_row_group_selector)
    }

    private class ChildViewHolder(row: View) {
        var gridView: GridView? = row.findViewById(R.id.item_child_contentfile_gridview)
    }

    /**
     * The adapter keeps the passed list itself, so later edits by the caller appear only after
     * another notifyDataSetChanged.
     */
    fun setItems(toList: ArrayList<Pair<AllContentModel, ArrayList<AllContentModel>>>) {
        mGroups = toList

        notifyDataSetChanged()
    }

    /**
     * Each call replaces the previous listener, so only the latest callback receives clicks.
     */
    fun setAdapterItemClick(itemClick: (Int, Int) -> Unit) {
        this.itemClick = object : OnClickListener {
            override fun onClickListener(groupPosition: Int, childPosition: Int) {
                itemClick(groupPosition, childPosition)
            }
        }
    }

    interface OnClickListener {
        fun onClickListener(groupPosition: Int, childPosition: Int)
    }
}
