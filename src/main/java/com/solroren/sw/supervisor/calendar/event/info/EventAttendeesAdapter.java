/*
 * Binds attendee-and-session models to inflated rows, and keeps each row's name text view and
 * start image view in a holder stored as the view's tag. newView builds and tags a row, and
 * bindView reads that holder back before filling it, so bindView depends on newView having set the
 * tag first.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventAttendeesAndSessionsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class EventAttendeesAdapter extends EntityListAdapter<EventAttendeesAndSessionsModel> {
    protected EventAttendeesAdapter(Context context, List<EventAttendeesAndSessionsModel> items) {
        super(context, items);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // With a null parent, the row is inflated without any parent layout params applied to its
        // root.
        View view = LayoutInflater.from(mContext).inflate(R.layout.svm_event_info_attendees_row, null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        EventAttendeesAndSessionsModel item = getItem(position);
        // Rows without an attendee name show an empty name.
        holder.name.setText(item.attendeeName);
        // The start icon is disabled on every row, whatever the item holds.
        holder.start.setEnabled(false);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id of -1, so ids cannot tell rows apart.
        return -1;
    }

    private class ViewHolder {
        TextView name;
        ImageView start;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.svm_event_info_attendees_row_name);
            start = (ImageView) view.findViewById(R.id.svm_event_info_attendees_row_start);
        }
    }

}
