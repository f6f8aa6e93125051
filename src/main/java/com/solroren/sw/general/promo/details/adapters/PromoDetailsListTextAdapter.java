/*
 * Adapts a list of strings to rows that each show one string, rendered as HTML, in a single text
 * view. getView reuses a recycled row when one is given and otherwise asks newView to inflate one;
 * bindView then looks up that row's text view and fills it.
 */
package com.solroren.sw.general.promo.details.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class PromoDetailsListTextAdapter extends ArrayAdapter<String>
{
    private TextView mTextView;

    public PromoDetailsListTextAdapter(Context context, ArrayList<String> objects)
    {
        super(context, R.layout.item_promo_details_list_text, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null)
        {
            v = newView(parent, position);
        }
        bindView(v,position);
        return v;
    }

    protected View newView(ViewGroup parent, int position)
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_promo_details_list_text,null);
        mTextView = view.findViewById(R.id.promo_details_list_item_text);
        // Rows are disabled once, at creation, and a recycled row keeps that state.
        view.setEnabled(false);
        return view;
    }

    public void bindView(View convertView, int position)
    {
        String text = getItem(position);
        // Take the text view of the row being bound, which may be a recycled one
        mTextView = convertView.findViewById(R.id.promo_details_list_item_text);
        // Html.fromHtml turns markup in the item into styled text, so tags in the string are
        // rendered rather than shown literally.
        mTextView.setText(Html.fromHtml(text));
    }
}
