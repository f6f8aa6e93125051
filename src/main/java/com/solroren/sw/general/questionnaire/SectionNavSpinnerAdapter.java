/*
 * Supplies the toolbar section spinner. The closed view shows the questionnaire name and a section
 * name. The dropdown lists every section: the current one is highlighted, visited names are
 * disabled, and conditional and invalid sections show markers. In refresh mode, switched by
 * dataChanged, the count becomes one, the closed view always shows the navigator's current
 * section, and the dropdown shows an indeterminate progress bar.
 */
package com.solroren.sw.general.questionnaire;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.questionnaire.components.Section;

public class SectionNavSpinnerAdapter extends BaseAdapter {

	private Context mContext;
	private SectionsNavigator mNavigator;
	private boolean mIsRefreshMode;

	public SectionNavSpinnerAdapter(Context context, SectionsNavigator navigator) {
		mContext = context;
		mNavigator = navigator;
	}

	@Override
	public int getCount() {
		// Refresh mode reports one item, so the spinner keeps a valid selection while sections may
		// be changing.
		return mIsRefreshMode ? 1 : mNavigator.getSectionCount();
	}

	@Override
	public Object getItem(int position) {
		return mNavigator.getSection(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// In refresh mode the single position maps to the navigator's current section, so the
		// title stays correct.
		Section model = (Section) getItem(mIsRefreshMode ? mNavigator.getCurrentPos() : position);
		View cView = LayoutInflater.from(mContext).inflate(R.layout.qr_section_navigator_main_view, null);

		final TextView questionnaireName = (TextView) cView.findViewById(R.id.qr_section_navigator_main_name);
		questionnaireName.setText(mNavigator.getQRModel().getName());
		final TextView sectionName = (TextView) cView.findViewById(R.id.qr_section_navigator_main_section_name);
		sectionName.setText(model.getName());
		return cView;
	}

	/**
	 * Changes the mode and notifies at once, so the spinner rebuilds its count and views for the
	 * new mode.
	 */
	public void dataChanged(boolean refreshMode) {
		mIsRefreshMode = refreshMode;
		super.notifyDataSetChanged();
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup viewGroup) {
		final View cView;
		if (mIsRefreshMode) {
			cView = getProgressView();
		} else {
			Section model = (Section) getItem(position);
			cView = LayoutInflater.from(mContext).inflate(R.layout.qr_section_navigator_dropdown_view, null);
			// The current section gets the dark background and the others white.
			cView.setBackgroundResource(
				mNavigator.getCurrentPos() == position ? R.color._color_black_75 : R.color._color_white);
			TextView name = (TextView) cView.findViewById(R.id.qr_section_navigator_dropdown_section_name);
			name.setText(model.getName());
			// Visited sections are shown disabled, and unvisited ones stay enabled.
			name.setEnabled(!model.isVisited());
			ImageView imageView = (ImageView) cView.findViewById(R.id.qr_section_navigator_dropdown_conditional);
			imageView.setVisibility(model.isConditional() ? View.VISIBLE : View.INVISIBLE);
			ImageView invalidImageView = (ImageView) cView.findViewById(R.id.qr_section_navigator_dropdown_invalid);
			invalidImageView.setVisibility(model.isValid() ? View.INVISIBLE : View.VISIBLE);
		}
		return cView;
	}

	private View getProgressView() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setGravity(Gravity.CENTER);
		ProgressBar progresView = new ProgressBar(mContext);
		Resources resources = mContext.getResources();
		// Converts 60dp to pixels for the progress bar; at density 2.0 that is 120px square.
		final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
		progresView.setLayoutParams(params);
		progresView.setIndeterminate(true);
		progresView.getIndeterminateDrawable().setColorFilter(resources.getColor(R.color._color_blue), PorterDuff.Mode.SRC_IN);
		layout.addView(progresView);
		return layout;
	}
}
