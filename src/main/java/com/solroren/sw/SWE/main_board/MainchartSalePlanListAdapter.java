/*
 * Feeds a RecyclerView with a mixed list of sale plan rows, header rows and plan rows, where each
 * model's getType picks the row kind. onCreateViewHolder inflates a title or a plan holder for
 * that kind, and onBindViewHolder casts the model at the position to the matching subclass. A plan
 * row shows actual against plan as a percentage, animates its progress bar up to that value and
 * tints the bar and the actual text with a colour from the report name. updateItems replaces the
 * whole list and redraws every row.
 */
package com.solroren.sw.SWE.main_board;

import android.animation.ObjectAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.ColorUtils;
import com.solroren.sw.module.reports.BaseMainchartSalePlanModel;
import com.solroren.sw.module.reports.MainchartSalePlanHeaderModel;
import com.solroren.sw.module.reports.MainchartSalePlanModel;

import java.util.List;

public class MainchartSalePlanListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<BaseMainchartSalePlanModel> mBaseMainchartSalePlanModels;

	/**
	 * These must equal the values the models' getType returns, since that result is used as the
	 * view type.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CONTENT = 1;
	private final LayoutInflater mLayoutInflater;

	public MainchartSalePlanListAdapter(LayoutInflater inflater, List<BaseMainchartSalePlanModel> items) {
		mBaseMainchartSalePlanModels = items;
		mLayoutInflater = inflater;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case TYPE_HEADER:
				return new TitleReportHolder(mLayoutInflater, parent);
			case TYPE_CONTENT:
				return new ListReportHolder(mLayoutInflater, parent);
			default:
				return null;

		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast depends on the model at this position being the subclass that matches its type.
		switch (holder.getItemViewType()) {
			case TYPE_HEADER:
				((TitleReportHolder) holder).bindTitleReportHolder((MainchartSalePlanHeaderModel) mBaseMainchartSalePlanModels.get(position));
				break;
			case TYPE_CONTENT:
				((ListReportHolder) holder).bindListReportHolder((MainchartSalePlanModel) mBaseMainchartSalePlanModels.get(position));
				break;
		}
	}


	@Override
	public int getItemViewType(int position) {
		return mBaseMainchartSalePlanModels.get(position).getType();
	}

	@Override
	public int getItemCount() {
		return mBaseMainchartSalePlanModels.size();
	}

	public void updateItems(List<BaseMainchartSalePlanModel> mainChartSalePlanModel) {
		mBaseMainchartSalePlanModels = mainChartSalePlanModel;
		notifyDataSetChanged();
	}
	

	static class ListReportHolder extends RecyclerView.ViewHolder {
		private TextView mNameReport;
		private TextView mPercentCompletionPlan;
		private TextView mPlannedValue;
		private TextView mActualValue;
		private ProgressBar mProgressCompletion;

		private ListReportHolder(LayoutInflater layoutInflater, ViewGroup parent) {
			super(layoutInflater.inflate(R.layout.item_charts_layout_reports, parent, false));
			mNameReport = itemView.findViewById(R.id.item_charts_layout_reports_name_report);
			mPercentCompletionPlan = itemView.findViewById(R.id.item_charts_layout_reports_percent_completion_plan);
			mProgressCompletion = itemView.findViewById(R.id.item_charts_layout_reports_progress_comletion);
			mPlannedValue = itemView.findViewById(R.id.item_charts_layout_reports_planned_value);
			mActualValue = itemView.findViewById(R.id.item_charts_layout_reports_actual_value);
		}

		private void bindListReportHolder(MainchartSalePlanModel mainchartSalePlanModel) {
			mNameReport.setText(mainchartSalePlanModel.getNameReport());
			double actualValue = (mainchartSalePlanModel.getFactValue());
			double plannedValue = mainchartSalePlanModel.getPlannedValue();
			double result;
			// An actual value of -1 marks a missing fact: the percent becomes -1 and the actual
			// text is hidden. Example: actual 45, planned 60 gives 45 / 60 * 100 = 75.0.
			if (actualValue == -1) {
				result = -1;
				mActualValue.setVisibility(View.GONE);
			} else {
				result = (actualValue /plannedValue) * 100;
				mActualValue.setVisibility(View.VISIBLE);
			}
			// A -1 result prints as 0; otherwise two decimals, so 75.0 with trend "up" reads
			// "75.00%(up)".
			mPercentCompletionPlan.setText(
					(result == -1
							? 0
							: String.format("%.2f", result))
							+ String.format("%%(%s)", mainchartSalePlanModel.getTrend()));
			// The int cast truncates, so 99.9 gives 99; the bar is then animated from 0 to this
			// value.
			mProgressCompletion.setProgress((int) result);
			setProgressBarColor(mainchartSalePlanModel.getNameReport());
			progressBarAnimation(mProgressCompletion, (int) result);
			// String.format uses the default locale, so the decimal separator follows the device
			// settings.
			mPlannedValue.setText(String.format("%.1f", plannedValue));
			mActualValue.setText(String.format("%.1f", actualValue));
		}

		private void progressBarAnimation(ProgressBar progressBar, int progress) {
			// Each bind restarts the animation, moving the progress property from 0 to the target
			// over 1000 ms at a steady rate.
			ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", 0, progress);
			animation.setDuration(1000);
			animation.setInterpolator(new LinearInterpolator());
			animation.start();
		}

		private void setProgressBarColor( String nameReport) {
			Drawable progressDrawable = mProgressCompletion.getProgressDrawable();
			// The progress drawable is treated as a LayerDrawable, and only its layer at index 1
			// is tinted, using SRC_IN.
			LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
			Drawable secondDrawable = layerDrawable.getDrawable(1);
			secondDrawable.setColorFilter(ColorUtils.stringToColor(nameReport), PorterDuff.Mode.SRC_IN);
			mActualValue.setTextColor(ColorUtils.stringToColor(nameReport));
		}

	}

	static class TitleReportHolder extends RecyclerView.ViewHolder {
		private TextView mTitleRepor;
		private TextView mDayTo;
		private View mDevider;


		private TitleReportHolder(LayoutInflater layoutInflater, ViewGroup parent) {
			super(layoutInflater.inflate(R.layout.item_charts_layout_reports_header, parent, false));
			mTitleRepor = itemView.findViewById(R.id.item_charts_layout_reports_header_title);
			mDayTo = itemView.findViewById(R.id.item_charts_layout_reports_header_day_to);
			mDevider = itemView.findViewById(R.id.item_charts_layout_reports_header_divider);
		}

		private void bindTitleReportHolder(MainchartSalePlanHeaderModel titleReportModel) {
			mTitleRepor.setText(titleReportModel.getNameReport());
			mDayTo.setText(titleReportModel.getDayTo());
			// The divider is hidden for the row whose model reports itself as the first title.
			if (titleReportModel.isTitleFirst()) mDevider.setVisibility(View.GONE);
		}
	}
}
