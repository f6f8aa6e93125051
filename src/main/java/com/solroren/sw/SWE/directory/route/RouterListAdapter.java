/*
 * Binds route rows for the route list. newView inflates a row and stores a ViewHolder in its tag,
 * and bindView reads that holder back to fill the row from the model at the given position. Every
 * view handed to bindView must therefore come from newView. Item ids come from the route model's
 * id rather than from the position.
 */
package com.solroren.sw.SWE.directory.route;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class RouterListAdapter extends EntityListAdapter<RouteListModel>
{
    protected RouterListAdapter(Context context, List<RouteListModel> collection)
    {
        super(context, collection);
    }

    @Override
    protected View newView(ViewGroup parent, int viewType)
    {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_route_row, null);
        convertView.setTag(new ViewHolder(convertView));
        return convertView;
    }

    @Override
    protected void bindView(View view, int position)
    {
        ViewHolder vh = (ViewHolder) view.getTag();
        RouteListModel model = mCollection.get(position);

        // INVISIBLE keeps the indicator's space in the layout, whereas the visit date below uses
        // GONE and takes no space when it is empty.
        vh.orderedIndicatorImageView.setVisibility(model.isOrdered ? View.VISIBLE : View.INVISIBLE);
        vh.routeNameTextView.setText(model.name);
        vh.routeNameTextView.setTextColor(mContext.getResources().getColor(model.isCurrentDay
                ? R.color._color_blue
                : R.color.c__text_color_950));
        vh.visitDateTextView.setText(model.visitDate);

        vh.visitDateTextView.setVisibility(TextUtils.isEmpty(model.visitDate) ? View.GONE : View.VISIBLE);

        // outletsCount is a numeric string: "1000" or more shows the more-than-thousand text,
        // "999" is shown as it is, and text that is not a number makes Integer.valueOf throw
        // NumberFormatException.
        String outletsCountText =  Integer.valueOf(model.outletsCount) >= 1000 ?
                mContext.getResources().getString(R.string.more_than_thousand)
                : model.outletsCount;
        vh.outletsCountTextView.setText(outletsCountText);

        vh.routeDetailImageView.setImageResource(R.drawable._disclosure_selector);
    }

    @Override
    public long getItemId(int position)
    {
        // Returns the route id rather than the position, so the id handed to item click listeners
        // is the route's own id.
        return getItem(position).id;
    }

    private class ViewHolder
    {
        ImageView orderedIndicatorImageView;
        TextView routeNameTextView;
        TextView visitDateTextView;
        TextView outletsCountTextView;
        ImageView routeDetailImageView;

        public ViewHolder(View convertView)
        {
            orderedIndicatorImageView = (ImageView) convertView.findViewById(R.id.item_route_row_ordered_indicator);
            routeNameTextView = (TextView) convertView.findViewById(R.id.item_route_row_name);
            visitDateTextView = (TextView) convertView.findViewById(R.id.item_route_row_visit_date);
            outletsCountTextView = (TextView) convertView.findViewById(R.id.item_route_row_outlets_count);
            routeDetailImageView = (ImageView) convertView.findViewById(R.id.item_route_row_group_selector);
        }
    }
}
