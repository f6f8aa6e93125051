/*
 * Feeds an ExpandableListView from (header text, child presentations) pairs of the same shape as
 * the view model's grouped list. Group and child views are inflated only when no recycled view is
 * given, and a holder stored in the view tag keeps the found subviews for later reuse. Child rows
 * show the name in bold while unviewed, the date, and a comment field that is hidden when the
 * comment is null. setItems swaps in a new list and notifies the list view so it redraws.
 */
package com.solroren.sw.general.presentations.presentation.adapter

import android.content.Context
import android.graphics.Typeface.BOLD
import android.graphics.Typeface.NORMAL
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView

import com.solroren.dbProviders.mainDb.supervisor.presentation.AllPresentationModel
import com.solroren.sw.SWE.R

class PresentationsAdapter(
    private val mContext: Context,
    private var mGroups: List<Pair<String, List<AllPresentationModel>>>
) : BaseExpandableListAdapter() {

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return mGroups[groupPosition].second[childPosition]
    }

    /**
     * The id is the position inside its group and is not taken from the model.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        val childPresentationModel = mGroups[groupPosition].second[childPosition]
        var view = convertView

        // The holder is made once per inflated view, so recycled views skip the findViewById
        // lookups.
        if (view == null) {
            val layoutInflater = LayoutInflater.from(mContext)
            view = layoutInflater.inflate(R.layout.item_presentations_child, null)
            view!!.tag = ChildViewHolder(view)
        }

        // The cast is to a nullable type, so a view with a null tag yields a null holder and
        // binding is skipped.
        with(view.tag as ChildViewHolder?) {
            this?.apply {
                tvPresentationName?.text = childPresentationModel.name
                // Presentations not yet viewed are shown in bold
                tvPresentationName?.setTypeface(null, if (!childPresentationModel.isViewed) BOLD else NORMAL)
                tvPresentationData?.text = childPresentationModel.dateDlm
                // Visibility is set in both branches because a recycled row may still be GONE from
                // an earlier item with no comment.
                if (childPresentationModel.comment == null) {
                    tvPresentationComment?.visibility = GONE
                } else {
                    tvPresentationComment?.visibility = VISIBLE
                    tvPresentationComment?.text = childPresentationModel.comment
                }
            }
        }
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return mGroups[groupPosition].second.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return mGroups[groupPosition]
    }

    override fun getGroupCount(): Int {
        return mGroups.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View {
        var view = convertView
        if (view == null) {
            (parent as? ExpandableListView)?.expandGroup(groupPosition)
            view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_presentations_group, null)
            view!!.tag = GroupViewHolder(view)
        }

        val holder = view.tag as GroupViewHolder
        // A null group key shows the label_debt_others text instead.
        holder.routeNameTextView?.let { textView ->
            textView.text = mGroups[groupPosition].first
                ?: view.context?.getString(R.string.label_debt_others)
        }
        // The chevron points up while the group is expanded and down while it is collapsed.
        holder.routeDetailImageView?.setImageResource(
            if (isExpanded) R.drawable._chevron_dist_up else R.drawable._chevron_dist_down
        )

        return view
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
    }

    /**
     * Empty means there are no groups, so a group with no children still counts as content.
     */
    override fun isEmpty(): Boolean {
        return groupCount == 0
    }

    /**
     * The given list is stored as is, not copied, and the notification makes the list view call
     * the getters above again.
     */
    fun setItems(toList: List<Pair<String, List<AllPresentationModel>>>) {
        mGroups = toList
        notifyDataSetChanged()
    }

    private class ChildViewHolder(view: View) {
        val tvPresentationName = view.findViewById<TextView>(R.id.tvPresentationName)
        val tvPresentationData = view.findViewById<TextView>(R.id.tvPresentationData)
        val tvPresentationComment = view.findViewById<TextView>(R.id.tvPresentationComment)
    }

    private class GroupViewHolder(row: View) {
        var routeNameTextView: TextView? = row.findViewById(R.id.item_route_row_name)
        var routeDetailImageView: ImageView? =
            row.findViewById(R.id.item_route_row_group_selector)
    }
}
