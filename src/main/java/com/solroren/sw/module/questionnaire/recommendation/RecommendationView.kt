/*
 * Shows the recommendation list for one response and reloads it from DBRecommendation each time
 * the view becomes visible. The constructor inflates the layout into this view, binds the list,
 * placeholder and alert views, and sets an adapter whose callback stores the chosen item and marks
 * it checked. setupView chooses between placeholder and list from the stored script's flags and
 * the loaded items.
 */
package com.solroren.sw.module.questionnaire.recommendation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solroren.sw.module.questionnaire.R

class RecommendationView(context: Context, private val olId: Long, private val responseId: String): RelativeLayout(context) {

    private lateinit var rvList: RecyclerView
    private lateinit var phNoData: View
    private lateinit var tvAlert: TextView
    private var adapter: RecommendationListAdapter? = null

    /**
     * Assigns the lateinit views before rvList.adapter is set below. inflate with attachToRoot
     * true returns this view, so the lookups search its own children.
     */
    init {
        LayoutInflater.from(context)?.apply {
            inflate(R.layout.frg_recommendation_list, this@RecommendationView, true)?.run {
                rvList = findViewById(R.id.rv_list)
                phNoData = findViewById(R.id.ll_no_data)
                tvAlert = findViewById(R.id.tv_alert)
            }
        }
        // The lambda uses a safe call on adapter because the property is still null while the
        // lambda is being built.
        adapter = RecommendationListAdapter(context, olId, responseId) {
            DBRecommendation.replaceRec(listOf(it))
            adapter?.setChecked(it)
        }
        rvList.adapter = adapter
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Also fires when an ancestor's visibility changes, so data is reloaded each time the view
        // is shown.
        if (visibility == VISIBLE) setupView()
    }

    private fun setupView() {
        val recsScript = DBRecommendation.getRecsScript(responseId)
        if (recsScript != null) {
            if (recsScript.isHasRecScript || recsScript.isHasReport) {
                phNoData.visibility = GONE
            } else {
                phNoData.visibility = VISIBLE
                return
            }

            adapter?.setHeaderData(recsScript)
            recsScript.recommendationScript?.let {
                val list = DBRecommendation.getRecsListByResponseId(
                    recsScript.recommendationScript, olId.toString(), responseId,
                    recsScript.contentFileId
                )

                if (list.isEmpty()) {
                    adapter?.setData(emptyList())
                    adapter?.resortList()
                }

                // merge only when every recommendation is bound to a response and a session
                if (list.isNotEmpty() && list.all { rec -> rec.responseId != null && rec.sessionId != null }) {
                    // Reached only when every item has both ids. A single unbound item sends the
                    // list to the else branch, and the adapter keeps whatever data it held before.
                    DBRecommendation.margeRecs(list)
                    adapter?.setData(list)
                } else {
                    // With a report, the placeholder stays hidden as set above.
                    if (recsScript.isHasReport) return
                    phNoData.visibility = VISIBLE
                    // For unbound items, the placeholder shows whatever text tvAlert already
                    // holds.
                    if (list.isEmpty()) tvAlert.text = context.getString(R.string.label_rec_no_found)
                    return
                }

                adapter?.resortList()
            }
        } else {
            // No stored script for this response, so only the placeholder is shown.
            phNoData.visibility = VISIBLE
        }
    }
}
