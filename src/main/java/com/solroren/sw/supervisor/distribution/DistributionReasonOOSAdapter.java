/*
 * Feeds a spinner of out-of-stock reasons, each row a ReasonModel read from the ReasonId and
 * ReasonValue cursor columns. Position 0 always shows a hint string instead of its model's text,
 * in both the closed view and the dropdown, so the list needs a placeholder entry at index 0.
 * getItemPosition maps a stored reason id back to a spinner index and falls back to 0, the hint.
 * setEnabled greys the closed view's text and redraws.
 */
package com.solroren.sw.supervisor.distribution;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Adapter for products out of stock Reason
 */
public class DistributionReasonOOSAdapter extends EntityListAdapter<DistributionReasonOOSAdapter.ReasonModel>
{
    /**
     * Only the closed view in bindView reads this flag; dropdown rows keep their default colour.
     */
    private boolean isEnabled = true;
    /**
     * When set, each closed view is inflated with 16sp text.
     */
    private boolean mSmallMode = false;


    public DistributionReasonOOSAdapter(Context context, List<ReasonModel> result)
    {
        super(context, result);
    }

    public DistributionReasonOOSAdapter(Context context, List<ReasonModel> result, boolean smallMode)
    {
        this(context, result);
        mSmallMode = smallMode;
    }

    @Override
    protected View newView(ViewGroup parent, int position)
    {
        // The closed view uses the app's own layout while the dropdown uses the platform one; the
        // holder looks up android.R.id.text1, so both layouts must contain that id.
        View fieldView = LayoutInflater.from(mContext).inflate(R.layout.simple_spinner_dropdown_item, parent, false);
        ViewHolder holder = new ViewHolder(fieldView);

        if (mSmallMode)
        {
            holder.mReasonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        fieldView.setTag(holder);
        return fieldView;
    }

    @Override
    protected void bindView(View view, int position)
    {
        // The holder was attached as the tag in newView, so the view must come from newView.
        ViewHolder holder = (ViewHolder) view.getTag();

        ReasonModel item = mCollection.get(position);

        String label;

        // the first item is a hint
        if (position == 0)
        {
            // The hint replaces whatever model sits at index 0.
            label = mContext.getString(R.string.label_full_info_choose_reason_oos);
        }
        else
        {
            label = item.mReasonText;
        }

        holder.mReasonTextView.setText(label);
        holder.mReasonTextView.setTextColor(isEnabled ? Color.BLACK : Color.LTGRAY); // -16777216 , -3355444
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        ViewGroup.LayoutParams lp;

        // A recycled row is reused as is; without a holder, text1 is looked up on every call.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        String label;

        if (position == 0)
        {
            label = mContext.getString(R.string.label_full_info_choose_reason_oos);
        }
        else
        {
            ReasonModel item = mCollection.get(position);
            label = item.mReasonText;
        }

        ((TextView) convertView.findViewById(android.R.id.text1)).setText(label);
        lp = convertView.getLayoutParams();
        // Row height follows the text instead of the height given by the inflated layout.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        convertView.setLayoutParams(lp);
        return convertView;
    }

    /**
     * Scans the collection in order and returns the index of the first item whose id equals
     * reason; null or an unmatched id gives 0, the hint row. For example, with ids [null, 3, 7],
     * reason 7 returns 2 and reason 9 returns 0.
     */
    public int getItemPosition(Integer reason)
    {
        if (null == reason) {
            return 0;
        }

        int position = 0;

        for (ReasonModel item : mCollection)
        {
            if (reason.equals(item.mReasonId))
            {
                position = mCollection.indexOf(item);
                break;
            }
        }

        return position;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, so ids cannot tell rows apart.
        return -1L;
    }


    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        notifyDataSetChanged();
    }

    public static class ReasonModel
    {
        @Column(name = "ReasonId", nil = true)
        public Integer mReasonId;
        @Column(name = "ReasonValue")
        public String mReasonText;

        public ReasonModel(Cursor cur)
        {
            // getInt returns a primitive, so this constructor never leaves the id null.
            mReasonId = cur.getInt(cur.getColumnIndex("ReasonId"));
            mReasonText = cur.getString(cur.getColumnIndex("ReasonValue"));
        }
    }

    private class ViewHolder
    {
        TextView mReasonTextView;

        public ViewHolder(View v)
        {
            mReasonTextView = (TextView) v.findViewById(android.R.id.text1);
        }
    }
}
