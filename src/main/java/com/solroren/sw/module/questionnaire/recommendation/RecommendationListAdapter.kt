/*
 * Positions below the header's adapterBias are fixed rows. The remaining positions index into
 * items after subtracting that bias, so getItemCount, getItemViewType and onBindViewHolder all
 * depend on the same bias. Until setHeaderData is called the bias is 0, and only recommendation
 * rows appear. Every data change redraws the whole list. The report row remembers on the header
 * whether its report was loaded, and reloads it on its refresh button.
 */
package com.solroren.sw.module.questionnaire.recommendation

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solroren.sw.module.content.ContentTypes
import com.solroren.sw.module.content.photo_slider.glide.EntityId
import com.solroren.sw.module.questionnaire.databinding.ItemRecFilterBinding
import com.solroren.sw.module.questionnaire.databinding.ItemRecReportBinding
import com.solroren.sw.module.questionnaire.databinding.ItemRecommendationBinding
import com.solroren.sw.module.reports.ReportAssistant

/**
 * Shelf recommendations of one response: the KPI report row and the list header row first (as many
 * as RecScriptModel.getAdapterBias gives), then one row per recommendation, unchecked ones first.
 * Confirming a row marks it checked and hands it to onConfirm.
 */
class RecommendationListAdapter(
    private val context: Context,
    private val olId: Long,
    private val responseId: String,
    private val onConfirm: (ShelfRecommendationModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setHeaderData is called; its adapterBias and isHasReport decide the leading rows.
     */
    private var header: RecScriptModel? = null
    private var items: List<ShelfRecommendationModel> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setHeaderData(recScript: RecScriptModel) {
        header = recScript
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<ShelfRecommendationModel>) {
        items = list
        notifyDataSetChanged()
    }

    /**
     * Marks the model and resorts, which moves it behind every unchecked row if it is in items.
     */
    fun setChecked(model: ShelfRecommendationModel) {
        model.isChecked = true
        resortList()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun resortList() {
        // False sorts before true, so unchecked rows come first, each group ordered by
        // productPriority. Example: unchecked 3, checked 1, unchecked 1 becomes unchecked 1,
        // unchecked 3, checked 1.
        items = items.sortedWith(compareBy({ it.isChecked }, { it.productPriority }))
        notifyDataSetChanged()
    }

    /**
     * Read on each call, so a new header changes the row count at once.
     */
    private val bias get() = header?.adapterBias ?: 0

    override fun getItemCount() = bias + items.size

    override fun getItemViewType(position: Int) = when {
        // With bias 2 and a report, position 0 is the report, 1 the filter row, and 2 onward
        // items[0], items[1] and so on. With bias 1 and no report, position 0 is the filter row.
        position >= bias -> TYPE_ITEM
        position == 0 && header?.isHasReport == true -> TYPE_REPORT
        else -> TYPE_FILTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_REPORT -> ReportHolder(ItemRecReportBinding.inflate(inflater, parent, false))
            // The filter row binds nothing, so an anonymous holder is enough.
            TYPE_FILTER -> object : RecyclerView.ViewHolder(ItemRecFilterBinding.inflate(inflater, parent, false).root) {}
            else -> ItemHolder(ItemRecommendationBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Filter holders need no binding; item positions subtract bias to index items.
        when (holder) {
            is ReportHolder -> holder.bind()
            is ItemHolder -> holder.bind(items[position - bias])
        }
    }

    private inner class ReportHolder(private val binding: ItemRecReportBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            val recScript = header ?: return
            // The flag lives on the header, so rebinding after a scroll does not reload. Refresh
            // reloads regardless.
            if (!recScript.isReportLoaded) load(recScript)
            binding.btnRefresh.setOnClickListener { load(recScript) }
        }

        @SuppressLint("SetJavaScriptEnabled")
        private fun load(recScript: RecScriptModel) {
            val assistant = ReportAssistant(2)
            // olId and responseId reach the report under the keys OL_id and Response_id.
            val env = ContentValues().apply {
                put("OL_id", olId)
                put("Response_id", responseId)
            }
            // On failure the flag stays unset, so the next bind tries again.
            if (assistant.prepareReport(recScript.kpiReportId, env)) {
                binding.wvReport.settings.javaScriptEnabled = true
                binding.wvReport.loadUrl("file://" + assistant.reportLocation)
                recScript.isReportLoaded = true
            }
        }
    }

    private inner class ItemHolder(private val binding: ItemRecommendationBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(model: ShelfRecommendationModel) {
            binding.tvProductName.text = model.productName
            binding.tvShelfGoodsMoving.text = model.getShelfRecStr(context)
            binding.tvEstTime.visibility = View.GONE
            Glide.with(context)
                .load(EntityId(model.productId.toString(), ContentTypes.Products.value))
                .into(binding.ivProduct)
            binding.btnConfirm.isEnabled = !model.isChecked
            binding.ivBtnConfirm.alpha = if (model.isChecked) 0.4f else 1f
            binding.btnConfirm.setOnClickListener {
                // Guards against a second onConfirm for a checked row. This handler neither
                // resorts the list nor redraws the row.
                if (!model.isChecked) {
                    model.isChecked = true
                    onConfirm(model)
                }
            }
        }
    }

    private companion object {
        const val TYPE_REPORT = 0
        const val TYPE_FILTER = 1
        const val TYPE_ITEM = 2
    }
}
