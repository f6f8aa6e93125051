/*
 * List adapter showing one row per bonus-priced product with its name, ordered quantity, stock and
 * remaining bonus stock, and writing quantity changes to the database. A tap on a row's quantity
 * button goes through onClick, which passes the row position to the OnErrorMessage owner so it can
 * open a numeric pad, then records the product as selected so rebinding highlights it. Before
 * saving, the owner calls checkStockNegative, then updateOrderedQty, updateWarehouseStock and
 * updateBonusOrdered with the model still holding its old ordered quantity. Editing is switched
 * off for every row when DbOrdering reports a paid or printed order.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.bonus_ordering.PricingBonusOrderingModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.compat.widgets.SmartOnClickListener;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.utils.FormatterUtility;

import java.util.List;
import java.util.Locale;

public class PricingBonusOrderingAdapter extends EntityListAdapter<PricingBonusOrderingModel>
        implements View.OnClickListener {

    /**
     * Stored as the row's tag in newView and fetched again in bindView, so each row looks up its
     * views only once.
     */
    private class ViewHolder {
        int mPosition;
        TextView mProductName;
        TextView mBonusStockQty;
        TextView mStockQty;
        CalcButton mOrderedQryContainer;
    }

    public interface OnErrorMessage {
        void onErrorMessageShow(View v, int position);
    }

    private long mOutletId;
    private Order mOrder;
    private OnErrorMessage mErrorMessage;
    /**
     * Shared selection state: bindView highlights the row whose product id matches it, and onClick
     * also stores it on the clicked view under calculator_selected_view_tag.
     */
    private NumPad.NumPadSelectedData<Integer> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();
    /**
     * Forwards quantity-button clicks to onClick; it is attached only when editing is enabled.
     */
    private SmartOnClickListener mSmartOnClickListener = new SmartOnClickListener(300) {
        @Override
        public void smartOnClick(View v) {
            PricingBonusOrderingAdapter.this.onClick(v);
        }
    };
    private boolean mEditEnabled;

    protected PricingBonusOrderingAdapter(Context context, long orderNo,
                                          List<PricingBonusOrderingModel> list,
                                          long outletId,
                                          OnErrorMessage errorMessage) {
        super(context, list);
        mOutletId = outletId;
        mErrorMessage = errorMessage;
        mOrder = Order.getOrder(orderNo);
        // Read once per adapter, so a change in paid or printed orders takes effect only when a
        // new adapter is built, as the fragment does on every refresh.
        mEditEnabled = !DbOrdering.isExistsPaidOrPrintedOrders();
    }

    @Override
    protected View newView(ViewGroup parent, final int position) {
        ViewHolder viewHolder = new ViewHolder();
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_frg_pricing_bonus_ordering_row, null);
        viewHolder.mProductName = convertView.findViewById(R.id.item_frg_pricing_bonus_ordering_row_product_name);
        viewHolder.mBonusStockQty = convertView.findViewById(R.id.item_frg_pricing_bonus_ordering_row_bonus_stock_qty);
        viewHolder.mStockQty = convertView.findViewById(R.id.item_frg_pricing_bonus_ordering_row_stock_qty);
        viewHolder.mOrderedQryContainer = convertView.findViewById(R.id.item_frg_pricing_bonus_ordering_row_ordered_qty_container);


        // With editing off, the button gets the disabled background and no click listener, so taps
        // on it do nothing.
        if (!mEditEnabled)
            viewHolder.mOrderedQryContainer.setBackgroundResource(R.drawable._ic_edit_calc_disabled);

        viewHolder.mOrderedQryContainer.setOnClickListener(mEditEnabled ? mSmartOnClickListener : null);

        // Posted to run later on the UI thread, after the row exists, and installs a composite
        // touch delegate on the row for the quantity button.
        convertView.post(() -> {
            final TouchDelegateComposite composite = new TouchDelegateComposite(convertView);
            composite.setTouchDelegate(viewHolder.mOrderedQryContainer, convertView);
            convertView.setTouchDelegate(composite);
        });

        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    protected void bindView(View convertView, int position) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        PricingBonusOrderingModel model = mCollection.get(position);

        viewHolder.mPosition = position;
        viewHolder.mProductName.setText(model.mProductName);
        viewHolder.mOrderedQryContainer.setText(FormatterUtility.updateFormat(model.mProductIsWeight, model.mOrderedQtyFld, 1, true));
        viewHolder.mStockQty.setText(FormatterUtility.updateFormat(model.mProductIsWeight, model.mStockQtyFld, 1, true));
        // Remaining bonus stock uses the unchanged ordered quantity, so getBonusOrdered returns
        // mBonusOrderedQtyFld, e.g. bonus stock 10 and bonus ordered 3 shows 7.
        viewHolder.mBonusStockQty.setText(FormatterUtility.updateFormat(model.mProductIsWeight, (model.mBonusStockQtyFld - getBonusOrdered(model, model.mOrderedQtyFld).doubleValue()), 1, true));
        // onClick reads this position back from the tag.
        viewHolder.mOrderedQryContainer.setTag(position);

        // Recycled views may carry an old highlight, so it is cleared whenever the product id or
        // selected field does not match.
        if (mSelectedViewWithId.checkId(model.mProductId) &&
                mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.BONUS_PRODUCT_SELECTED))
            viewHolder.mOrderedQryContainer.setSelected();
        else
            viewHolder.mOrderedQryContainer.resetSelection();
    }

    /**
     * The cast truncates toward zero, e.g. 2.9 gives "2" and -1.5 gives "-1".
     */
    protected static String updateFormat(double quantity) {
        return String.format(Locale.ENGLISH, "%d", (long) quantity);
    }

    /**
     * Projects the bonus ordered quantity if the row's ordered quantity became orederedQty: bonus
     * ordered plus the change, with returnable tare counted as 0. E.g. bonus 3, ordered 2, new 5
     * gives 6; for returnable tare, 3 + 0 - 2 gives 1. A null model gives 0.
     */
    private Double getBonusOrdered(PricingBonusOrderingModel model, double orederedQty) {
        Double bonusBalance = 0.0;
        if (model != null) {
            if (model.mOrderedQtyFld != orederedQty) {
                if (model.mIsReturnableFld && model.mIsTareFld)
                    orederedQty = 0.0;

                bonusBalance = model.mBonusOrderedQtyFld + orederedQty - model.mOrderedQtyFld;
            } else
                bonusBalance = model.mBonusOrderedQtyFld;
        }
        return bonusBalance;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }

    /**
     * Zero deletes the ordered line, a positive value creates or updates it, and a negative value
     * writes nothing. For returnable tare the quantity goes to tareOrdStock, truncated to int, and
     * the ordered quantity becomes 0.
     */
    protected void updateOrderedQty(PricingBonusOrderingModel model, double newOrdQty) {
        int productId = model.mProductId;
        double price = model.mBonusPriceFld;

        if (newOrdQty > 0) {
            int tareOrdStock = 0;

            // returnable tare is stored as tare stock instead of ordered quantity
            if (model.mIsTareFld && model.mIsReturnableFld) {
                tareOrdStock = (int) newOrdQty;
                newOrdQty = 0;
            }

            if (DBProductsOrdered.isProductOrdered(mOrder.getOrderNo(), productId))
                DBProductsOrdered.updateProductOrdering(mOrder.getOrderNo(), productId,
                        price, null, price, tareOrdStock, newOrdQty, model.mBonusVatFld, 0, true);
            else
                DBProductsOrdered.createProductOrdering(mOrder.getOrderNo(), productId,
                        price, null, price, tareOrdStock, newOrdQty, model.mBonusVatFld, 0, true);
        } else if (newOrdQty == 0)
            DBProductsOrdered.deleteProductOrdering(mOrder.getOrderNo(), productId, true);
    }

    /**
     * Passes both the model's current ordered quantity and the new one to
     * DbProductStocks.updateIfNeeded.
     */
    protected void updateWarehouseStock(final PricingBonusOrderingModel model, double newOrdQty) {
        int productId = model.mProductId;
        DbProductStocks.updateIfNeeded(mOrder.getOrderNo(), productId, model.mOrderedQtyFld, newOrdQty);
    }

    /**
     * Stores the projected bonus ordered quantity for this outlet and product, so it must run
     * while the model still holds its old ordered quantity.
     */
    protected void updateBonusOrdered(PricingBonusOrderingModel model, double newOrdQty) {
        int mProductId = model.mProductId;
        double qty = getBonusOrdered(model, newOrdQty);
        DbPricingBonusOrdering.updateBonusOrderedItem(mOutletId, mProductId, qty);
    }

    /**
     * With stock accounting on and a changed quantity, the balance is stock plus old ordered minus
     * new, e.g. stock 4, ordered 2, new 7 gives -1. Otherwise it is the stock as is; a null order
     * or model gives 0.
     */
    private Double getProductBalance(PricingBonusOrderingModel model, double orderedQty) {
        Double productBalance = 0.0;
        if (mOrder != null && model != null) {
            if (model.mOrderedQtyFld != orderedQty && model.mStockAccountingFld) {
                if (model.mIsReturnableFld && model.mIsTareFld)
                    orderedQty = 0.0;

                productBalance = model.mStockQtyFld + model.mOrderedQtyFld - orderedQty;
            } else
                productBalance = model.mStockQtyFld;
        }
        return productBalance;
    }

    /**
     * Fails when stock accounting forbids negative stock and the product balance drops below 0.
     * Otherwise it fails only on a negative bonus balance, e.g. bonus stock 5, bonus ordered 3,
     * ordered 2, new 5 gives 5 - 6 = -1.
     */
    protected boolean checkStockNegative(PricingBonusOrderingModel model, double orderedQty) {
        if (model.mStockAccountingFld && !model.mStockNegativeFld && (getProductBalance(model, orderedQty) < 0))
            return false;
        return !(getBonusBalance(model, orderedQty) < 0);
    }

    private Double getBonusBalance(PricingBonusOrderingModel model, double orderedQty) {
        return model.mBonusStockQtyFld - getBonusOrdered(model, orderedQty);
    }

    @Override
    public void onClick(View v) {
        // The owner's callback runs before the selection is recorded on the shared data.
        int position = (Integer) v.getTag();
        mErrorMessage.onErrorMessageShow(v, position);
        mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.BONUS_PRODUCT_SELECTED,
                getItem(position).mProductId);
        v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
    }
}
