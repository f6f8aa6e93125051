/*
 * Lists the products of a van-selling order request, one row each with the product name, van
 * stock, a second stock or difference column, and a calculator button showing a quantity in its
 * consumer unit. Request type 3 changes the layout: the warehouse-stock column is hidden, the
 * difference column shows the ordered quantity and the button shows warehouse stock. When the
 * adapter is editable, tapping the button hands the row's model and the button to the
 * IOnShowCalcCallback given at construction.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.van_selling.OrderRequestProductModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.van_selling.db.DbRequests;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.utils.FormatterUtility;

import java.util.LinkedHashMap;
import java.util.List;

public class RequestOrderProductsAdapter extends EntityListAdapter<OrderRequestProductModel> {

    private short mRequestType;
    private boolean mIsEditable;
    private IOnShowCalcCallback mOnShowCalcCallback;

    public RequestOrderProductsAdapter(Context context, List<OrderRequestProductModel> collection,
                                       IOnShowCalcCallback onShowCalcCallback, short requestType, boolean isEditable) {
        super(context, collection);
        mOnShowCalcCallback = onShowCalcCallback;
        mRequestType = requestType;
        mIsEditable = isEditable;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of -1.
        return -1;
    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The model comes from the button's tag, which bindView sets together with this
            // listener.
            OrderRequestProductModel model = (OrderRequestProductModel) view.getTag();
            mOnShowCalcCallback.onShowCalc(model, view);
        }
    };


    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();

        LayoutInflater inf = LayoutInflater.from(mContext);
        final View view = inf.inflate(R.layout.item_van_selling_request_ordered_products_row, null);

        holder.mProductName = view.findViewById(R.id.item_van_selling_request_ordered_products_row_prod_name);
        holder.mVanStock = view.findViewById(R.id.item_van_selling_request_ordered_products_row_van_stock);
        holder.mCalcButton = view.findViewById(R.id.item_van_selling_request_ordered_products_row_button);

        // Only one of mDifference and mWarehouseStock is looked up per row, depending on request
        // type; bindView branches on the same type, so the other field stays null and is never
        // touched.
        if (mRequestType == 3) {
            view.findViewById(R.id.item_van_selling_request_ordered_products_row_warehouse_stock).setVisibility(View.GONE);
            view.findViewById(R.id.item_van_selling_request_ordered_products_row_difference).setVisibility(View.VISIBLE);
            holder.mDifference = view.findViewById(R.id.item_van_selling_request_ordered_products_row_difference);
        } else
            holder.mWarehouseStock = view.findViewById(R.id.item_van_selling_request_ordered_products_row_warehouse_stock);
        // A read-only adapter disables the button here and also never attaches the click listener
        // in bindView.
        holder.mCalcButton.setEnabled(mIsEditable);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(final View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();

        OrderRequestProductModel model = mCollection.get(position);


        holder.mProductName.setText(model.productName);

        // The consumer-unit map for the product supplies the unit name printed after the quantity
        // on the button, looked up by the row's consumerUnitId.
        LinkedHashMap<Integer, ConsumerUnitInfo> units = DbConsumerUnits.getConsumerUnits(model.productId);

        holder.mVanStock.setText(formatQtyValue(model, model.vanStocks));


        if (mRequestType == 3) {
            holder.mDifference.setText(formatQtyValue(model, model.qty));
            holder.mCalcButton.setText(String.format("%s %s",
                    formatQtyValue(model, model.warehouseStocks),
                    units.get(model.consumerUnitId).getName()));
        } else {
            holder.mWarehouseStock.setText(formatQtyValue(model, model.warehouseStocks));
            // The quantity is shown without its sign, so a qty of -5 appears as 5.
            holder.mCalcButton.setText(String.format("%s %s",
                    formatQtyValue(model, Math.abs(model.qty)),
                    units.get(model.consumerUnitId).getName()));
        }

        if (mIsEditable) {
            holder.mCalcButton.setOnClickListener(onClickListener);
            holder.mCalcButton.setTag(model);
        }

    }


    /**
     * Formats a quantity for the given product. With consumerUnitId 0 it passes a unit quantity of
     * 1.0 and true as the fourth argument; otherwise it passes the unit quantity read from
     * DbRequests for that product and unit, with false.
     */
    public static String formatQtyValue(OrderRequestProductModel model, double qty) {
        if (model.consumerUnitId == 0) {
            return FormatterUtility.updateFormat(model.isWeight, qty, 1.0, true, false);
        }
        double unitQty = DbRequests.getUnitQty(model.productId, model.consumerUnitId);
        return FormatterUtility.updateFormat(model.isWeight, qty, unitQty, false, false);

    }

    private class ViewHolder {
        public TextView mProductName;
        public TextView mVanStock;
        public CalcButton mCalcButton;
        public TextView mDifference;
        public TextView mWarehouseStock;
    }

    public interface IOnShowCalcCallback {
        void onShowCalc(OrderRequestProductModel model, View view);
    }
}
