/*
 * Adapter that feeds questionnaire sections from a SectionsNavigator into a spinner. The closed
 * spinner always shows the questionnaire name and the navigator's current section. The drop-down
 * lists every section with highlight, state styling and icons. Calling dataChanged(true) switches
 * the adapter to refresh mode, where the list collapses to a single progress indicator until
 * dataChanged(false) restores it.
 */
package com.solroren.sw.module.questionnaire;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.db.DbQRInfo;

public class SectionNavSpinnerAdapter extends BaseAdapter {
    private SectionsNavigator mNavigator;
    private Context mContext;
    private boolean mIsRefreshMode;
    private boolean mIsNavigatorMainNameShown = true;

    public SectionNavSpinnerAdapter(Context context, SectionsNavigator navigator) {
        mContext = context;
        mNavigator = navigator;
    }

    @Override
    public int getCount() {
        // In refresh mode a single row is reported so that the drop-down holds exactly one
        // progress view.
        return mIsRefreshMode ? 1 : mNavigator.getSectionCount();
    }

    @Override
    public Object getItem(int position) {
        // Delegates straight to the navigator; the position is not range-checked here.
        return mNavigator.getSection(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String name;
        View view = (convertView == null) ?
                LayoutInflater.from(mContext).inflate(R.layout.qr_section_navigator_main_view, null) :
                convertView;
        if (convertView == null) {
            // The collapsed spinner shows the navigator's current section, not the section at the
            // given position.
            Section section = (Section) getItem(mNavigator.getCurrentPos());
            TextView tv = view.findViewById(R.id.qr_section_navigator_main_name);
            tv.setText(mNavigator.getQRModel().getName());
            tv.setVisibility(mIsNavigatorMainNameShown ? View.VISIBLE : View.GONE);

            tv = view.findViewById(R.id.qr_section_navigator_main_section_name);
            name = getSectionName(section);
            tv.setText(name);
        }
        return view;
    }

    private String getSectionName(Section section)
    {
        String sectionName = section.getName();
        if (section.isRepeatable()) {
            // Repeatable sections carry their step number after two spaces, e.g. name "Room" at
            // step 2 gives "Room  (2)".
            return sectionName  + "  (" + section.getStepNumber() + ")";
        }
        return sectionName;
    }

    private String getSectionNameFull(Section section)
    {
        String sectionName = getSectionName(section);

        // When the navigator's special-survey check is true, the section's first answer from
        // DbQRInfo is appended after a space to the short name.
        if (mNavigator.isMattoniSpecialSurvey()) {
            String answer = DbQRInfo.getFirstAnswer(section);
            sectionName += " " + answer;
        }
        return sectionName;
    }

    public void setNavigatorMainNameShown(boolean isNavigatorMainNameShown) {
        mIsNavigatorMainNameShown = isNavigatorMainNameShown;
    }

    public void dataChanged(boolean isRefreshMode) {
        // The mode is set before notifying so that the getCount and getDropDownView calls
        // triggered by the notification already see the new mode.
        mIsRefreshMode = isRefreshMode;
        super.notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Refresh mode bypasses section lookup entirely and shows only the spinner indicator.
        if (mIsRefreshMode) return getProgressView();
        View view;
        String name;
        final Section section = (Section) getItem(position);
        // Hidden sections still occupy a position, so an empty placeholder View is returned to
        // keep positions aligned with the navigator.
        if (!section.isVisible()) {
            return new View(mContext);
        }

        // Dividers are cleared on the host list so rows sit flush against each other.
        if (parent instanceof ListView) {
            ((ListView)parent).setDivider(new ColorDrawable(ContextCompat.getColor(mContext, com.solroren.sw.corelib.R.color.transparent)));
            ((ListView)parent).setDividerHeight(0);
        }
        view = LayoutInflater.from(mContext).inflate(R.layout.qr_section_navigator_dropdown_view, null);
        // The row for the navigator's current position gets the dark background and all other rows
        // get white.
        view.setBackgroundResource((mNavigator.getCurrentPos() == position) ? com.solroren.sw.corelib.R.color._color_black_75 : com.solroren.sw.corelib.R.color._color_white);
        TextView tv = (TextView) view.findViewById(R.id.qr_section_navigator_dropdown_section_name);
        name = getSectionNameFull(section);
        tv.setText(name);
        // Outside view mode, unvisited sections get black text and stay enabled; visited sections,
        // or any section in view mode, are shown disabled.
        if (!Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.get() && !section.isVisited()) {
            tv.setTextColor(Color.BLACK);
        }
        tv.setEnabled(!Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.get() && !section.isVisited());

        ImageView iv = (ImageView) view.findViewById(R.id.qr_section_navigator_dropdown_conditional);
        iv.setVisibility(section.isConditional() ? View.VISIBLE : View.INVISIBLE);

        iv = (ImageView) view.findViewById(R.id.qr_section_navigator_dropdown_invalid);
        // The invalid marker is hidden for valid sections and for sections that allow exit and lie
        // past the furthest visited step of their repeat block, e.g. step 3 with max visited step
        // 2 hides it.
        boolean isInvalidSectionHidden = section.isValid() ||
                (section.isExitAllowed() && section.getStepNumber() > mNavigator.getMaxVisitedStep(section.getRepeatBlockId()));
        iv.setVisibility(isInvalidSectionHidden ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    private View getProgressView() {
        LinearLayout rootView = new LinearLayout(mContext);
        rootView.setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(mContext);
        Resources res = mContext.getResources();
        // Converts 60dp to pixels for the current density, e.g. 120px at density 2.0, and uses it
        // for both width and height.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, res.getDisplayMetrics());
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(px, px));
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(res.getColor(com.solroren.sw.corelib.R.color._color_blue), PorterDuff.Mode.SRC_IN);

        rootView.addView(progressBar);
        return rootView;
    }
}
