/*
 * Shows the van's remaining products as a list where each row gives the product name and its
 * quantity, formatted by DbWarehouses according to whether the product is sold by weight. Rows are
 * built in newView with a ViewHolder stored as the row's tag and filled in bindView. Tapping a
 * row's text holder opens ProductInfoFragment for that product.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.SWE.van_selling.RemainderProductModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class RemainProductsAdapter extends EntityListAdapter<RemainderProductModel> {


    protected RemainProductsAdapter(Context context, List<RemainderProductModel> collection) {
        super(context, collection);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the product ids, so each row's id follows its product rather than its
        // position in the list.
        return mCollection.get(i).mProductId;
    }

    /**
     * Reads the model that bindView stores as the tag of the clicked text holder; the row root's
     * tag holds the ViewHolder instead, so the two tags must not be swapped.
     */
    private View.OnClickListener mOnClickListener = view -> showProductDialog( ((RemainderProductModel)view.getTag()).mProductId );

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();

        LayoutInflater inf = LayoutInflater.from(mContext);
        final View view = inf.inflate(R.layout.item_remainder_products_list_row, null);

        holder.mHolder = view.findViewById(R.id.item_van_remainder_row_text_holder);
        holder.mProductName = view.findViewById(R.id.item_remainder_products_list_row_product_name);
        holder.mProductNumber = view.findViewById(R.id.item_remainder_products_list_row_number);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();

        final RemainderProductModel product = mCollection.get(position);
        holder.mHolder.setOnClickListener(mOnClickListener);
        holder.mHolder.setTag(product);

        holder.mProductName.setText(product.productName);
        holder.mProductNumber.setText(DbWarehouses.getFormattedNewValue(product.isProductWeight,product.number));
    }

    private void showProductDialog(int productId) {
        // mContext must be a FragmentActivity, because its support fragment manager hosts the
        // dialog; any other context fails the cast.
        ProductInfoFragment productInfoFragment = ProductInfoFragment.getInstance(productId, -1, "");
        productInfoFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), "ProductInfoFragment");
    }

    private class ViewHolder {
        View mHolder;
        TextView mProductName;
        TextView mProductNumber;
    }
}
