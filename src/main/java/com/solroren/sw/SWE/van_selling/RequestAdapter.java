/*
 * Lists van-selling requests, one row per request with a done icon, request number, creation date
 * and time, type and status names and a sync icon. newView inflates the row and caches its views
 * in a ViewHolder stored as the view's tag, and bindView reads that tag and fills it from the
 * model at the position. Type and status codes become display text through the RequestNamesFromGL
 * singleton.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.van_selling.RequestListModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.van_selling.db.RequestNamesFromGL;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RequestAdapter extends EntityListAdapter<RequestListModel> {

    /** Date Format for Date TextView */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

    private class ViewHolder {
        public ImageView isDoneIco;
        public TextView requestNumber;
        public TextView createdDate;
        public TextView type;
        public TextView status;
        public ImageView syncIco;
    }

    public RequestAdapter(Context context, List<RequestListModel> collection) {
        super(context, collection);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of -1, so ids cannot tell rows apart.
        return -1;
    }

    @Override
    protected void bindView(View view, int position) {
        // Force pick up format corresponding to current timezone
        DATE_FORMAT.setTimeZone(TimeZone.getDefault());

        ViewHolder holder = (ViewHolder) view.getTag();

        final RequestListModel model = mCollection.get(position);

        // The done icon depends only on whether a document already exists for the request.
        holder.isDoneIco.setImageResource(model.hasDocument ?
                R.drawable.ic_van_done : R.drawable.ic_van_no_done);
        holder.requestNumber.setText(model.requestNumber);
        // createdDate is held as a Julian day number and is turned into a Date before being
        // formatted as day-month-year with 24-hour time.
        holder.createdDate.setText(DATE_FORMAT.format(
                JulianDay.julianDayToDate(model.createdDate)));
        holder.type.setText(RequestNamesFromGL.getInstance().getTypeName(model.type));
        holder.status.setText(RequestNamesFromGL.getInstance().getStatusName(model.status));
        // The synced icon needs both a zero sync status and a non-zero request status; for
        // example, syncStatus 0 with status 0 still shows the non-synced icon.
        holder.syncIco.setImageResource((model.syncStatus == 0 && model.status!=0) ?
                R.drawable._ic_status_visit_synced : R.drawable._ic_status_visit_non_synced);

    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();

        LayoutInflater inf = LayoutInflater.from(mContext);
        final View view = inf.inflate(R.layout.item_van_selling_requests_row, null);

        holder.isDoneIco = view.findViewById(R.id.item_van_selling_request_row_is_done);
        holder.requestNumber = view.findViewById(R.id.item_van_selling_request_row_number);
        holder.createdDate = view.findViewById(R.id.item_van_selling_request_row_date);
        holder.type = view.findViewById(R.id.item_van_selling_request_row_type);
        holder.status = view.findViewById(R.id.item_van_selling_request_row_status);
        holder.syncIco = view.findViewById(R.id.item_van_selling_request_row_synced);

        view.setTag(holder);
        return view;
    }

}
