/*
 * Shows event names in a list, in either a single-choice mode with a title only or a multi-choice
 * mode where each row also has a checkbox. In multi-choice mode a row is ticked when its event id
 * is in a collection the caller passes in. The two-argument constructor keeps single mode, and the
 * three-argument one switches to multi mode and stores that collection. Both newView and bindView
 * set the title and the tick state, so a freshly inflated row is already filled.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.EventModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.Collection;
import java.util.List;

/**
 * Adapter for displaying events in list
 * 
 */
public class EventsArrayAdapter extends EntityListAdapter<EventModel>
{
    public static final int MODE_SINGLE_CHOISE = 1;
    public static final int MODE_MULTY_CHOICE = 2;

    /**
     * Ids of the events shown as ticked. Only the multi-choice constructor sets it and only that
     * mode reads it, so it stays null in single mode.
     */
    private Collection<String> mSelectedEvents;

    private int mMode = MODE_SINGLE_CHOISE;

    public EventsArrayAdapter(Context context, List<EventModel> list )
    {
        super(context, list);
    }
    
    /**
     * The collection is kept by reference, so changes the caller makes to it show up the next time
     * a row is bound.
     */
    public EventsArrayAdapter(Context context, List<EventModel> list,  Collection<String> selectedEvents)
    {
        super(context, list);
        mMode = MODE_MULTY_CHOICE;
        mSelectedEvents = selectedEvents;
    }
    

    /** {@inheritDoc} */
    @Override
    protected View newView(ViewGroup parent, int position)
    {
        View view = LayoutInflater.from(mContext).inflate(getLayout(), null);
        // The holder looks up the checkbox only in multi mode, so in single mode its checkbox
        // field is null; that is why every use below is guarded by the mode check.
        ViewHolder holder = new ViewHolder(view, mMode);
        view.setTag(holder);
        
        EventModel event = getItem(position);
        holder.mTitle.setText(event.mName);
        if (mMode == MODE_MULTY_CHOICE)
        {
            holder.mSelected.setChecked(mSelectedEvents.contains(event.mEventId));
        }
        return view;
    }

    /** {@inheritDoc} */
    @Override
    protected void bindView(View view, int position)
    {
        ViewHolder holder = (ViewHolder)view.getTag();
        EventModel event = getItem(position);
        holder.mTitle.setText(event.mName);
        if(mMode == MODE_MULTY_CHOICE)
        {
            holder.mSelected.setChecked(mSelectedEvents.contains(event.mEventId));
        }
    }

    private int getLayout() 
    {
        // The multi-choice layout must contain the checkbox id that the holder looks up, or the
        // tick calls would hit null.
        return mMode == MODE_MULTY_CHOICE ? R.layout.item_event_multy : R.layout.item_event_single;
    }

    /** {@inheritDoc} */
    @Override
    public long getItemId(int position) 
    {
        // Every row reports the same id of -1.
        return -1;
    }
    
    private static class ViewHolder 
    {
        private final TextView  mTitle;
        private final CheckBox  mSelected;
        
        public ViewHolder(View view, int mode)
        {
            mTitle = (TextView)view.findViewById(R.id.item_event_title);
            mSelected = mode == MODE_MULTY_CHOICE ? 
                        (CheckBox)view.findViewById(R.id.item_event_radio_btn) : null;
        }
    }

}
