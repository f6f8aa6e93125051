/*
 * Supplies one spinner entry per calendar view. The closed view formats mMilliTime according to
 * the current main view, not the position. View 0 shows the full date and weekday; any other view
 * shows month and year. The open list shows each view's name, with the date only beside the first
 * entry. setMainView and setTime store their value and redraw, while refresh only redraws.
 */
package com.solroren.sw.supervisor.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

/**
 * Action bar list navigation of the calendar: day, week and month view (positions as the
 * VIEW_TYPE_* of CalendarFragment). The closed spinner shows the shown date and weekday.
 */
public class CalendarViewAdapter extends BaseAdapter {

    /**
     * getCount, getItem and getDropDownView all index this array, so its length sets the number of
     * entries.
     */
    private static final int[] VIEW_NAMES = {R.string.svm_calendar_view_day, R.string.svm_calendar_view_week,
            R.string.svm_calendar_view_month};

    private final Context mContext;
    private final LayoutInflater mInflater;
    private int mCurrentMainView;
    /**
     * Holds the construction time until setTime is called.
     */
    private long mMilliTime = System.currentTimeMillis();

    public CalendarViewAdapter(Context context, int viewType) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCurrentMainView = viewType;
    }

    public void setMainView(int viewType) {
        mCurrentMainView = viewType;
        notifyDataSetChanged();
    }

    public void setTime(long time) {
        mMilliTime = time;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return VIEW_NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the localized name, not the resource id.
        return mContext.getString(VIEW_NAMES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views keep their old weekday visibility, so each branch below sets it again.
        View v = convertView != null ? convertView
                : mInflater.inflate(R.layout.svm_actionbar_pulldown_menu_top_button, parent, false);
        TextView date = v.findViewById(R.id.top_button_date);
        TextView weekday = v.findViewById(R.id.top_button_weekday);
        // Switches on the main view rather than the position, so the closed spinner describes the
        // view currently shown.
        switch (mCurrentMainView) {
            case 0:
                date.setText(DateUtils.formatDateTime(mContext, mMilliTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
                weekday.setVisibility(View.VISIBLE);
                weekday.setText(DateUtils.formatDateTime(mContext, mMilliTime, DateUtils.FORMAT_SHOW_WEEKDAY));
                break;
            case 1:
                date.setText(DateUtils.formatDateTime(mContext, mMilliTime, DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
                weekday.setVisibility(View.GONE);
                break;
            // Same format as case 1, so view 1 and any other value show month and year only.
            default:
                date.setText(DateUtils.formatDateTime(mContext, mMilliTime, DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
                weekday.setVisibility(View.GONE);
                break;
        }
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : mInflater.inflate(R.layout.svm_actionbar_pulldown_menu_button, parent, false);
        ((TextView) v.findViewById(R.id.button_view)).setText(VIEW_NAMES[position]);
        ((TextView) v.findViewById(R.id.button_date)).setText(position == 0
                ? DateUtils.formatDateTime(mContext, mMilliTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH)
                : "");
        return v;
    }
}
