/*
 * Lists reports as single text rows: each ReportListModel shows its reportName in the
 * item_report_list_row TextView, and its reportId serves as the row id. newView inflates the row
 * and caches the TextView in a ViewHolder stored as the view tag, and bindView reads that tag to
 * fill the text.
 */
package com.solroren.sw.module.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class ReportListAdapter extends EntityListAdapter<ReportListModel> {

    /**
     * Holds the row's TextView so bindView avoids repeating findViewById.
     */
    private class ViewHolder {
        TextView mItemReportlistRow;
    }

    public ReportListAdapter(final Context context, final List<ReportListModel> models) {
        super(context, models);
    }

    @Override
    protected View newView(final ViewGroup parent, final int position) {
        ViewHolder holder = new ViewHolder();
        // Inflating with a null parent means the root layout_ attributes in the row XML are not
        // applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_list_row, null);

        holder.mItemReportlistRow = (TextView) view.findViewById(R.id.item_report_list_row);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(final View view, final int position) {
        // The tag must hold the ViewHolder set in newView, or this cast fails.
        ViewHolder holder = (ViewHolder) view.getTag();
        ReportListModel model = mCollection.get(position);
        holder.mItemReportlistRow.setText(model.reportName);
    }

    @Override
    public ReportListModel getItem(final int position) {
        return mCollection.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // reportId is widened to long as the row's item id.
        return (long) getItem(position).reportId;
    }
}
