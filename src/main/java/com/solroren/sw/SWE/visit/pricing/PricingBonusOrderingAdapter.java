/*
 * List adapter over the outlet-bonus cursor that shows each product's name, ordered quantity,
 * remaining bonus stock and stock. Tapping a row opens the quantity calculator through a
 * CalculatorHelper owned by this adapter, and a long press shows the product-info dialog.
 * Quantities are shown as whole numbers through updateFormat, which CalculatorHelper also uses.
 */
package com.solroren.sw.SWE.visit.pricing;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.visit.pricing.db.PricingBonusOrderingRowModel;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

import java.util.Locale;

public class PricingBonusOrderingAdapter extends DbCollectionAdapter<PricingBonusOrderingRowModel> {
    
    private CalculatorHelper mCalculatorHelper;
    
    protected PricingBonusOrderingAdapter(Context context, Order order, Visit visit, Cursor cursor, GT_SWCalculator.IRefreshListCallback refreshListCallback) {
        super(context, cursor);
        // The context is cast to FragmentActivity here, so the adapter has to be built with an
        // activity context; the helper gets this adapter so it can look rows up by position.
        mCalculatorHelper = new CalculatorHelper((FragmentActivity) mContext, order, visit, this, refreshListCallback);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_pricing_bonus_ordering_row, null);

        LinearLayout layoutHolder = (LinearLayout) row.findViewById(R.id.item_pricing_bonus_ordering_row_holder);
        // Rows alternate between two selector backgrounds according to the position they were
        // created for.
        layoutHolder.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white : R.drawable.list_selector_2_white);

        holder.mProductName = (TextView)row.findViewById(R.id.item_pricing_bonus_ordering_row_product_name);
        holder.mOrderedQty = (TextView)row.findViewById(R.id.item_pricing_bonus_ordering_row_ordered_qty);
        holder.mBonusStockQty = (TextView)row.findViewById(R.id.item_pricing_bonus_ordering_row_bonusStock_qty);
        holder.mStockQty = (TextView) row.findViewById(R.id.item_pricing_bonus_ordering_row_stock_qty);

        row.setTag(holder);

        return row;
    }

    @Override
    protected void bindView(View view, int position) {

        final ViewHolder holder = (ViewHolder) view.getTag();
        final PricingBonusOrderingRowModel model = mCollection.getItem(position);

        // The position is stored on the holder on every bind, so the click listener opens the
        // calculator for the row currently shown.
        holder.mPosition = position;

        holder.mProductName.setText(model.mProductName);
        holder.mOrderedQty.setText(updateFormat(model.mOrderedQtyFld));
        holder.mStockQty.setText(updateFormat(model.mStockQtyFld));
        // Passing the stored ordered quantity as the entered count makes getBonusOrdered return
        // mBonusOrderedQtyFld unchanged, so the cell shows bonus stock minus bonus already
        // ordered, e.g. 20 - 8 = 12.
        holder.mBonusStockQty.setText(updateFormat(model.mBonusStockQtyFld - getBonusOrdered(model, model.mOrderedQtyFld)));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalculatorHelper.showCalculator(-1, holder.mPosition, null);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showProductInfoDialog(model.mProductId);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Truncates toward zero and prints an integer with ASCII digits, so 3.9 becomes "3" and -2.5
     * becomes "-2".
     */
    public static String updateFormat(double value) {
        return String.format(Locale.ENGLISH, "%d", (long) value);
    }

    /**
     * Uses the same projection as CalculatorHelper.getBonusOrdered. When the entered count
     * differs, the stored ordered quantity is swapped for it, with returnable tare counting as
     * zero, e.g. 8 + 5 - 2 = 11; otherwise the stored total is returned, and a null row gives 0.
     */
    private Double getBonusOrdered(PricingBonusOrderingRowModel rowModel, double enteredCount) {
        Double bonusOrdered = 0.0;
        if (rowModel != null) {
            boolean wasChangedValue = rowModel.mOrderedQtyFld !=  enteredCount;
            if (wasChangedValue) {
                double qtyToCount = rowModel.mIsReturnableFld && rowModel.mIsTareFld ?
                        0 : enteredCount;
                bonusOrdered = rowModel.mBonusOrderedQtyFld + qtyToCount - rowModel.mOrderedQtyFld;
            } else {
                bonusOrdered = rowModel.mBonusOrderedQtyFld;
            }
        }
        return bonusOrdered;
    }

    private void showProductInfoDialog(int productId) {
        ProductInfoFragment infoFragment = ProductInfoFragment.getInstance(productId, -1, null);
        infoFragment.show(((androidx.fragment.app.FragmentActivity) mContext).getSupportFragmentManager(), ProductInfoFragment.class.getSimpleName());
    }
    
    private class ViewHolder {
        int mPosition;
        TextView mProductName;
        TextView mOrderedQty;
        TextView mBonusStockQty;
        TextView mStockQty;
    }
}
