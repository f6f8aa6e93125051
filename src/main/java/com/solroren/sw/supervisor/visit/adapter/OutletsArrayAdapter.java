/*
 * Lists outlets, and each row shows a name, an address, a planned flag, an optional last-sold
 * indicator and a delete button. newView inflates a row and caches its views in a holder, and
 * bindView fills every field from the outlet at that position. All delete buttons report to one
 * listener set by the caller, which can identify the row from the position stored as the button's
 * tag.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.OutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Adapter for outlets
 * 
 */
public class OutletsArrayAdapter extends EntityListAdapter<OutletsModel>
{

    /**
     * One listener shared by every row's delete button; until it is set, buttons are given a null
     * listener.
     */
    private View.OnClickListener mClickListener;
    /**
     * Default title colors taken from the first inflated row, used to restore rows whose outlet
     * has no visit.
     */
    private ColorStateList mStateList;

    public OutletsArrayAdapter(Context context, List<OutletsModel> list)
    {
        super(context, list);
    }

    /**
     * Only rows bound after this call get the listener, because bindView is where it is attached.
     */
    public void setOnClickListener(View.OnClickListener clickListener)
    {
        mClickListener = clickListener;
    }

    @Override
    protected View newView(ViewGroup parent, int position)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_outlet, null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        if(mStateList == null)
        {
            mStateList = holder.mTitle.getTextColors();
        }
        return view;
    }

    @Override
    protected void bindView(View view, int position)
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        OutletsModel out = getItem(position);

        // GONE removes the flag from the layout for unplanned outlets instead of leaving an empty
        // space.
        holder.mPlannedFlag.setVisibility(out.mIsPlanned ? View.VISIBLE : View.GONE);

        holder.mTitle.setText(out.mName);
        holder.mAddress.setText(out.mOLAddress);

        // Deleting is allowed only for an outlet that has no visit, is not planned and is not only
        // in cloned events. For example, a planned outlet with no visit keeps a disabled button.
        holder.mDeleteBtn.setEnabled(!out.mHasVisit && !out.mIsPlanned && !out.isOnlyInClonedEvents);
        holder.mDeleteBtn.setOnClickListener(mClickListener);
        // The row position, stored as an Integer tag, tells the shared listener which outlet's
        // button was pressed.
        holder.mDeleteBtn.setTag(position);
        holder.mDeleteBtn.setClickable(true);
        // Keeping the button from taking focus lets the list row itself still receive item clicks.
        holder.mDeleteBtn.setFocusable(false);

        // Both branches set a color, so a recycled row never keeps the blue of an earlier outlet
        // that had a visit.
        if (out.mHasVisit)
        {
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color._color_blue, mContext.getTheme()));
        }
        else
        {
            holder.mTitle.setTextColor(mStateList);
        }

        // When the preference is on, the indicator is INVISIBLE and keeps its space if the
        // last-sold value is zero or less. When the preference is off, it is GONE.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get())
        {
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(out.mLastSold, R.dimen._last_sold_image_size));
            holder.mLastSoldIndicator.setVisibility(out.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id of -1.
        return -1;
    }

    private static class ViewHolder
    {
        private final TextView mTitle;
        private final ImageView mDeleteBtn;
        private final TextView mAddress;
        private final ImageView mPlannedFlag;
        private final ImageView mLastSoldIndicator;

        public ViewHolder(View view)
        {
            mTitle = (TextView) view.findViewById(R.id.item_event_title);
            mAddress = (TextView) view.findViewById(R.id.item_event_address);
            mPlannedFlag = (ImageView) view.findViewById(R.id.item_outlet_planned_flag);
            mDeleteBtn = (ImageView) view.findViewById(R.id.item_event_radio_btn);
            mLastSoldIndicator = (ImageView)view.findViewById(R.id.item_outlet_last_sold_indicator);
        }
    }
}
