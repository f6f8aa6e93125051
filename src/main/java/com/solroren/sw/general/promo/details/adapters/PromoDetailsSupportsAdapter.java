/*
 * Adapts SimpleModelNameComment items to rows with a name and a comment, both rendered from HTML.
 * newView inflates a row and tags it with a ViewHolder, and bindView reads that holder back to
 * fill the row. The mHolder field is shared and is overwritten by every newView and bindView call.
 * As a result it always points to the holder of the row most recently created or bound.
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
import com.solroren.sw.general.promo.model.SimpleModelNameComment;

import java.util.ArrayList;

public class PromoDetailsSupportsAdapter extends ArrayAdapter<SimpleModelNameComment>
{
    /**
     * Holder of the last row created or bound, not of any particular position; collapseAll acts on
     * it.
     */
    public ViewHolder mHolder;

    public PromoDetailsSupportsAdapter(Context context, ArrayList<SimpleModelNameComment> objects)
    {
        super(context, R.layout.item_promo_details_products, objects);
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
        mHolder = new ViewHolder();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_promo_details_products,null);
        mHolder.mTextView = view.findViewById(R.id.promo_details_product_item);
        mHolder.mCommentTextView = view.findViewById(R.id.promo_details_products_item_comment);
        view.setTag(mHolder);
        return view;
    }

    public void bindView(View convertView, int position)
    {
        mHolder = (ViewHolder) convertView.getTag();

        SimpleModelNameComment fieldModel = getItem(position);

        mHolder.mTextView.setText(Html.fromHtml(fieldModel.getName()));
        // A null comment is cleared to an empty string so that a recycled row does not keep the
        // previous item's comment.
        if (fieldModel.getComment() != null)
        {
            mHolder.mCommentTextView.setText(Html.fromHtml(fieldModel.getComment()));
        }
        else
        {
            mHolder.mCommentTextView.setText("");
        }
        convertView.setEnabled(false);
    }

    /**
     * Hides the comment view of only the row held in mHolder, then invalidates the data set to
     * force the list to rebind. bindView never changes visibility, so that comment view stays
     * hidden when its row is reused.
     */
    public void collapseAll()
    {
        mHolder.mCommentTextView.setVisibility(View.GONE);
        notifyDataSetInvalidated();
    }

    /**
     * Lookup cache stored in each row's tag; its fields are reached only from within this adapter.
     */
    private static class ViewHolder
    {
        private TextView mTextView;
        private TextView mCommentTextView;
    }
}
