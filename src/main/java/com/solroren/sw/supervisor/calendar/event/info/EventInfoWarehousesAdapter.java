/*
 * Adapts the warehouse rows of an event for a list. The rows come from an EventWarehousesCmd that
 * the adapter keeps, and update re-runs that command and replaces the items. bindView colours each
 * name and, only for entries marked as checked, shows the last session and an edit icon. Every
 * start icon is enabled by one flag fixed at construction. Taps on the edit and start icons go to
 * optional listeners with the entry's mW_Id. The listener setters return the adapter, so calls can
 * be chained.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventInfoWarehouseModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

public class EventInfoWarehousesAdapter extends EntityListAdapter<EventInfoWarehouseModel>
{

    private OnStartVisitSelectorListener visitListener;
    private OnSessionSelectorListener mSessionSelectedListener;

    /**
     * The command is kept so that update can re-run the same query and read its refreshed items.
     */
    private DbEventInfoItems.EventWarehousesCmd eventWarehousesCmd;
    private boolean mCanStartVisit;

    /**
     * The first item list is read from items.getItems() here, so items must not be null.
     */
    protected EventInfoWarehousesAdapter(Context context, DbEventInfoItems.EventWarehousesCmd items,
                                         boolean canStartVisit)
    {
        super(context, items.getItems());
        eventWarehousesCmd = items;
        mCanStartVisit = canStartVisit;
    }

    @Override
    protected View newView(ViewGroup parent, int position)
    {
        // With a null parent, the layout params of the row's root in the XML are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.svm_event_info_warehouse_list_row, null);
        ViewHolder viewHolder = new ViewHolder(view);
        // bindView reads the ViewHolder back from the tag, so every view it binds must have been
        // created by newView.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int position)
    {
        final EventInfoWarehouseModel entry = mCollection.get(position);
        final ViewHolder holder = (ViewHolder) view.getTag();

        holder.warehouseName.setText(entry.mName);

        // Both branches set the colour and the visibility, so a row's look depends only on the
        // current entry and not on what the view showed before.
        if (entry.mWasChecked)
        {
            holder.warehouseName.setTextColor(mContext.getResources().getColor(R.color._color_blue));
            holder.lastSession.setVisibility(View.VISIBLE);
            holder.lastSession.setText(entry.mLastSession);
            holder.sessionEdit.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.warehouseName.setTextColor(mContext.getResources().getColor(R.color._color_black_950));
            holder.lastSession.setVisibility(View.GONE);
            holder.sessionEdit.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind so that it captures this row's entry; the
        // adapter's listener field is read at tap time, so a listener set after binding still
        // works.
        holder.sessionEdit.setOnClickListener(v -> {
            if (mSessionSelectedListener != null)
                mSessionSelectedListener.onSessionSelected(entry.mW_Id);
        });

        // The flag applies to every row, whatever the entry holds; the click listener is attached
        // either way.
        holder.startVisit.setEnabled(mCanStartVisit);
        holder.startVisit.setOnClickListener(v -> {
            if (visitListener != null)
                visitListener.onStartVisitSelected(entry.mW_Id, entry.mCanEditSession, entry.mSessionId);
        });
    }

    /**
     * Runs the command's update with the given event, outlet and time, then hands the new list to
     * setItems.
     */
    public void update(String eventId, String outletId, String dateTime)
    {
        if (eventWarehousesCmd == null)
            return;

        eventWarehousesCmd.update(eventId, outletId, dateTime);
        setItems(eventWarehousesCmd.getItems());
    }

    /**
     * Every position returns -1, so item ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position)
    {
        return -1;
    }

    public EventInfoWarehousesAdapter setOnStartVisitSelectedListener(OnStartVisitSelectorListener listener)
    {
        visitListener = listener;
        return this;
    }

    public EventInfoWarehousesAdapter setOnSessionSelectedListener(OnSessionSelectorListener listener)
    {
        mSessionSelectedListener = listener;
        return this;
    }

    public interface OnStartVisitSelectorListener
    {
        void onStartVisitSelected(String outletId, boolean canEditSession, String sessionId);
    }

    public interface OnSessionSelectorListener
    {
        void onSessionSelected(String outletId);
    }

    /**
     * Lookups are done once per inflated row. bindView reads only warehouseName, lastSession,
     * sessionEdit and startVisit.
     */
    private class ViewHolder
    {
        TextView warehouseName;
        TextView lastSession;
        ImageView startVisit;
        ImageView sessionEdit;

        LinearLayout showMoreLayout;
        TextView factAddress;
        TextView network;
        TextView subTypeM;
        TextView customerName;
        TextView customerOwner;
        TextView lastVisit;

        ImageView groupIndicator;

        TextView typeLabel;

        public ViewHolder(View view)
        {
            warehouseName = view.findViewById(R.id.svm_event_info_outlet_list_header_view_title);
            lastSession = view.findViewById(R.id.svm_event_info_outlet_list_header_view_session);
            sessionEdit = view.findViewById(R.id.svm_event_info_outlet_list_header_view_session_edit);
            startVisit = view.findViewById(R.id.svm_event_info_outlet_list_header_view_start);

            showMoreLayout = view.findViewById(R.id.svm_event_info_outlet_list_head_view_detail_container);
            factAddress = view.findViewById(R.id.svm_event_info_outlet_list_head_view_address);
            network = view.findViewById(R.id.svm_event_info_outlet_list_head_view_network);
            subTypeM = view.findViewById(R.id.svm_event_info_outlet_list_head_view_sub_type_m);
            customerName = view.findViewById(R.id.svm_event_info_outlet_list_head_view_customer_name);
            customerOwner = view.findViewById(R.id.svm_event_info_outlet_list_head_view_customer_owner);
            lastVisit = view.findViewById(R.id.svm_event_info_outlet_list_head_view_last_visit);

            groupIndicator = view.findViewById(R.id.svm_event_info_outlet_list_header_view_group_indicator);

            typeLabel = view.findViewById(R.id.svm_outlets_label_sub_type_m);
        }
    }

}
