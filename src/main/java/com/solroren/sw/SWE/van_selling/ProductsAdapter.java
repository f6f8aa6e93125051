/*
 * Binds a document's product lines into list rows that show product name and quantity, caching the
 * two text views in a ViewHolder stored as the row tag; each row's item id is its product id.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentProductModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class ProductsAdapter extends EntityListAdapter<DocumentProductModel> {

    protected ProductsAdapter(Context context, List<DocumentProductModel> collection) {
        super(context, collection);
    }

    @Override
    public long getItemId(int position) {
        // Using productId as the row id ties ListView ids to products; two lines for the same
        // product in one document would share an id.
        return mCollection.get(position).productId;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        final ViewHolder holder = new ViewHolder();
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_products_list_row, null);

        holder.mProductName = (TextView) view.findViewById(R.id.item_products_list_row_product_name);
        holder.mProductQuantity = (TextView) view.findViewById(R.id.item_products_list_row_confirmed_quantity);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        final DocumentProductModel model = mCollection.get(position);

        viewHolder.mProductName.setText(model.productName);
        // quantity is converted with String.valueOf, so it appears in Java's default text form for
        // its type, with no unit or rounding applied.
        viewHolder.mProductQuantity.setText(String.valueOf(model.quantity));
    }

    private class ViewHolder {
        TextView mProductName;
        TextView mProductQuantity;
    }

}
