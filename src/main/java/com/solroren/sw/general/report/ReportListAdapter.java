/*
 * Adapter for the report list: each row shows the reportName of the ReportListModel at that
 * position, taken from the collection the DbCollectionAdapter base class keeps over the cursor.
 * newView builds a row and stores a ViewHolder as its tag, and bindView reads that tag back, so
 * bindView needs a view made by newView.
 */
package com.solroren.sw.general.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.general.report.db.ReportListModel;

public class ReportListAdapter extends DbCollectionAdapter<ReportListModel> {
    public ReportListAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View newView(ViewGroup viewGroup, int position) {
        ViewHolder holder = new ViewHolder();
        // Inflated with no parent, so no layout params come from a parent here, which is why the
        // lint warning is suppressed.
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_report_list_row, null);
        holder.mItemReportlistRow = (TextView) row.findViewById(R.id.item_report_list_row);
        row.setTag(holder);
        return row;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The model is fetched by adapter position from the base class collection.
        ReportListModel currentList = mCollection.getItem(position);
        holder.mItemReportlistRow.setText(currentList.reportName);
    }

    private class ViewHolder {
        TextView mItemReportlistRow;
    }
}
