/*
 * Renders daily report types as list rows. A Trax row shows only its header and responds to clicks
 * only while Trax is enabled. An available non-Trax row with questionnaire ids expands into one
 * child view per questionnaire. All questionnaire items are loaded once in a single query into one
 * flat list, which bindView slices per row by offset. notifyDataSetChanged reloads that list
 * before redrawing. Clicks on headers and children both reach the callback through values stored
 * as view tags.
 */
package com.solroren.sw.SWE.visit.navigation.daily_report;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportTypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.daily_report.db.DbDailyReport;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class DailyReportAdapter extends EntityListAdapter<DailyReportTypeModel> {
	private IReportClick mReportClick;
	/**
	 * Flat list of questionnaire items in row order, loaded on the first bind of a questionnaire
	 * row.
	 */
	private List<DailyReportModel> mItemsCollection;
	/**
	 * Kept so notifyDataSetChanged can rerun the same query.
	 */
	private DbDailyReport.DbDailyReportItemsCmd mItemsCmd;
	/**
	 * Defaults to false, so Trax rows stay greyed and unclickable until setTraxEnabled(true); the
	 * change shows on the next bind.
	 */
	private boolean mEnableTrax;

	public DailyReportAdapter(Context context, IReportClick reportClick, List<DailyReportTypeModel> data) {
		super(context, data);
		mReportClick = reportClick;
	}

	public void setTraxEnabled(boolean enable) {
		mEnableTrax = enable;
	}

	@Override
	protected View newView(ViewGroup parent, int position) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_daily_report, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.mLayout = (ViewGroup) v.findViewById(R.id.frg_daily_report_layout);
		holder.mName = (TextView) v.findViewById(R.id.frg_daily_report_type_label);
		holder.mIcon = (ImageView) v.findViewById(R.id.frg_daily_report_type_icon);
		holder.mDivider = v.findViewById(R.id.frg_daily_report_divider);
		v.setTag(holder);

		return v;
	}

	@Override
	protected void bindView(View v, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();
		DailyReportTypeModel item = getItem(position);

		holder.mName.setText(item.mTypeName);
		// A Trax row is enabled only while Trax is enabled; the icon tint below follows the same rule.
		holder.mName.setEnabled(item.isAvailable && (!item.isTrax || mEnableTrax));
		holder.mIcon.setImageDrawable(ContextCompat.getDrawable(mContext, item.isTrax ? R.drawable._ic_trax : R.drawable._ic_reports_header));

		// mClickListener casts these tags back to String, Boolean and Integer, so the stored types
		// must match.
		v.setTag(R.id.daily_report_is_trax_tag, item.isTrax);
		v.setTag(R.id.daily_report_is_trax_type_tag, item.mTraxType);
		v.setTag(R.id.daily_report_report_id_tag, item.mQuestIds);
		// Non-Trax headers get no listener; their child views carry the clicks instead.
		v.setOnClickListener(item.isTrax && item.isAvailable && mEnableTrax ? mClickListener : null);

		if (hasQuestionnaires(item)) {
			// Ids come from getAllQuestIds, joined with commas.
			if (mItemsCollection == null || mItemsCmd == null) {
				mItemsCmd = DbDailyReport.getDailyReportItems(getAllQuestIds());
				mItemsCollection = mItemsCmd.getItems();
			}

			int offset = getGroupOffset(position);
			// Reuses existing children and inflates missing ones; the flat list must hold
			// mQuestCount items for this row starting at offset.
			for (int i = 0; i < item.mQuestCount; i++) {
				if (holder.mLayout.getChildAt(i) != null) {
					initChildView(holder.mLayout.getChildAt(i), mItemsCollection.get(offset + i));
				} else {
					View childView = LayoutInflater.from(mContext)
							.inflate(R.layout.svm_item_questionnaire_list, null);
					holder.mLayout.addView(initChildView(childView, mItemsCollection.get(offset + i)));
				}
			}

			// Trims children left from a recycled row; 5 children with a count of 3 removes 2
			// views starting at index 3.
			if (holder.mLayout.getChildCount() > item.mQuestCount)
				holder.mLayout.removeViews(item.mQuestCount, holder.mLayout.getChildCount() - item.mQuestCount);
		}

		// mutate keeps the tint from spreading to other views sharing the same drawable.
		if (item.isAvailable && (!item.isTrax || mEnableTrax))
			holder.mIcon.getDrawable().mutate().clearColorFilter();
		else
			holder.mIcon.getDrawable().mutate().
					setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color._color_black_250), PorterDuff.Mode.SRC_IN));

		holder.mDivider.setVisibility(item.isAvailable && !item.isTrax ? View.VISIBLE : View.GONE);
		// Questionnaire children show only for available non-Trax rows, the same rows that show
		// the divider.
		holder.mLayout.setVisibility(!item.isAvailable || item.isTrax ? View.GONE : View.VISIBLE);
	}

	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mReportClick.onReportClick((String) v.getTag(R.id.daily_report_report_id_tag),
					(Boolean) v.getTag(R.id.daily_report_is_trax_tag),
					(Integer) v.getTag(R.id.daily_report_is_trax_type_tag));
		}
	};

	@Override
	public void notifyDataSetChanged() {
		// Reloads only after bindView has loaded the items; otherwise the first bind loads them.
		if (mItemsCmd != null && mItemsCollection != null) {
			mItemsCmd.update();
			mItemsCollection = mItemsCmd.getItems();
		}

		super.notifyDataSetChanged();
	}

	private View initChildView(View childView, DailyReportModel item) {
		((TextView) childView.findViewById(R.id.svm_item_questionnaire_list_name)).setText(item.mName);

		final TextView mFillIn = childView.findViewById(R.id.svm_item_questionnaire_list_fillin_date);

		// A null date hides the field instead of leaving stale text from a recycled child.
		if (item.mLastFillinDate != null) {
			mFillIn.setText(item.mLastFillinDate);
			mFillIn.setVisibility(View.VISIBLE);
		} else {
			mFillIn.setVisibility(View.GONE);
		}

		childView.findViewById(R.id.svm_item_questionnaire_list_state_ico)
				.setVisibility(View.VISIBLE);

		// An answered state wins over obligation: draft or completed flag, then 1 gives the urgent
		// flag, 2 the recommended one, and anything else hides the icon but keeps its space.
		if (item.isAnswered) {
			((ImageView) childView.findViewById(R.id.svm_item_questionnaire_list_state_ico))
					.setImageDrawable(ContextCompat.getDrawable(mContext, item.isDraft
							? R.drawable._ic_flag_draft
							: R.drawable._flag_completed));

		} else if (item.isObligatory == 1) {
			((ImageView) childView.findViewById(R.id.svm_item_questionnaire_list_state_ico))
					.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable._flag_urgent));

		} else  if (item.isObligatory == 2) {
			((ImageView) childView.findViewById(R.id.svm_item_questionnaire_list_state_ico))
					.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable._flag_recomended));
		} else {
			childView.findViewById(R.id.svm_item_questionnaire_list_state_ico).setVisibility(View.INVISIBLE);
		}

		// Child clicks report a non-Trax click with type 0 and this questionnaire's id.
		childView.setTag(R.id.daily_report_is_trax_tag, false);
		childView.setTag(R.id.daily_report_is_trax_type_tag, 0);
		childView.setTag(R.id.daily_report_report_id_tag, item.mQuestionnaireId);
		childView.setOnClickListener(mClickListener);

		return childView;
	}

	private String getAllQuestIds() {
		String result = "";
		// Stops before the last two rows; joining "1,2" and "3" gives "1,2,3".
		for (int i = 0; i < getCount() - 2; i++) {
			DailyReportTypeModel item = getItem(i);
			result += hasQuestionnaires(item)
					? (TextUtils.isEmpty(result) ? "" : ",") + item.mQuestIds
					: "";
		}
		return result;
	}

	// Items of each group follow the items of the loaded groups before it in the collection,
	// so this returns the collection index of the group's first item
	private int getGroupOffset(int groupPosition) {
		// With 3 items in group 0, group 1 starts at index 3.
		int offset = 0;
		for (int i = 0; i < groupPosition; i++) {
			DailyReportTypeModel group = getItem(i);
			if (hasQuestionnaires(group))
				offset += group.mQuestCount;
		}

		return offset;
	}

	// Available non-Trax rows with questionnaire ids; these rows hold questionnaire child views
	private static boolean hasQuestionnaires(DailyReportTypeModel item) {
		return item.isAvailable && !item.isTrax && !TextUtils.isEmpty(item.mQuestIds);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id -1.
		return -1L;
	}

	/**
	 * Created in newView and stored as the row's tag, so bindView avoids repeated findViewById
	 * calls.
	 */
	private class ViewHolder {
		ViewGroup mLayout;
		TextView mName;
		ImageView mIcon;
		View mDivider;
	}
}
