/*
 * Adapter for pre-order product rows. Each row shows a UPL highlight, name, price, recommended
 * quantity, units and a quantity CalcButton. Tapping the quantity button notifies the
 * OnQuantityClickListener and marks that product as the NumPad selection. The row is then rebound
 * so the highlight follows the product id through view recycling. Read-only mode disables the
 * button and ignores taps. Subclasses must supply what EntityLoaderAdapter leaves abstract.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order.PreOrder;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;
import com.solroren.sw.corelib.upl.UPL;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public abstract class PreOrderAdapter extends EntityLoaderAdapter<PreOrder> implements View.OnClickListener {

    public interface OnQuantityClickListener {
        public void onQuantityClick(View v, int position);
    }

    private boolean mReadOnly;
    private OnQuantityClickListener mListener;
    /**
     * Ids from the outlet's UPL map, filled once in the constructor and passed to UPL when
     * choosing the highlight drawable.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    private boolean mIsPreOrderTotal = false;
    /**
     * Holds the selected product id and field, so a recycled row for that product shows the
     * highlight again when it is bound.
     */
    private NumPad.NumPadSelectedData<Long> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();
    /**
     * Read once at construction, so a later preference change needs a new adapter.
     */
    private final boolean mShowRecommendedOrderColumn;

    protected PreOrderAdapter(Fragment fragment, View view, boolean isPreOrderTotal, long outletId, Bundle savedInstanceState) {
        super(fragment, view, savedInstanceState);
        mIsPreOrderTotal = isPreOrderTotal;
        final List<Integer> uplOL = DbUPLOutletMap.getUplOutletMap(outletId);
        mUplOLIdFilter.addAll(uplOL);
        mShowRecommendedOrderColumn = Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get();
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.item_frg_pre_order_row, null);
        // Posted so it runs after the current inflate and bind pass. The composite touch delegate
        // is built from the quantity holder and installed on the row.
        view.post(() -> {
            TouchDelegateComposite touchDelegateComposite = new TouchDelegateComposite(view);
            touchDelegateComposite.setTouchDelegate(view
                    .findViewById(R.id.item_frg_pre_order_row_quantity_holder), view);
            view.setTouchDelegate(touchDelegateComposite);
        });
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();

        final PreOrder item = getItem(position);

        // A null drawable means no highlight applies, and the indicator is then hidden.
        final Drawable drawable = UPL.getUPLProdsHilightPentagon((int) item.mId,
                Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get(),
                mUplOLIdFilter);

        holder.uplIndicator.setImageDrawable(drawable);
        holder.uplIndicator.setVisibility(drawable == null ? View.GONE : View.VISIBLE);

        holder.name.setText(item.mProductName);
        // Locale.ENGLISH keeps a dot decimal separator, so 12.5 shows as "12.50" on any device.
        holder.price.setText(String.format(Locale.ENGLISH, "%.2f", item.mPrice));
        holder.recommendedOrder.setText(item.mRecommend_qty);
        holder.quantityCalcButton.setText(item.mQuantity);
        holder.quantityCalcButton.setEnabled(!mReadOnly);
        holder.units.setText(item.mUnits);
        // Rows are recycled, so the position tag is reset on every bind for onClick to read.
        holder.quantityCalcButton.setTag(position);
        holder.quantityCalcButton.setOnClickListener(this);
        // Highlighted only when the stored id matches this item and the stored field is the
        // quantity.
        if (mSelectedViewWithId.checkId(item.mId) && mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.QTY_SELECTED)) {
            holder.quantityCalcButton.setSelected();
        } else {
            holder.quantityCalcButton.resetSelection();
        }
    }

    @Override
    public long getItemId(int position) {
        PreOrder item = getItem(position);
        // A missing item reports id 0.
        return item == null ? 0 : item.mId;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // Taps do nothing when no listener is set or the adapter is read-only.
        if (mListener != null && !mReadOnly) {
            mListener.onQuantityClick(v, position);
            mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.QTY_SELECTED, getItem(position).mId);
            // The selection data uses its own tag key, so the position tag set in bindView is
            // kept.
            v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
            // Rebinding this position applies the new highlight.
            refresh(position, false, false);
        }
    }

    public void setOnQuantityClickListener(OnQuantityClickListener listener) {
        mListener = listener;
    }

    private class ViewHolder {

        public ImageView uplIndicator;
        public TextView name;
        public TextView price;
        public TextView recommendedOrder;
        public TextView units;
        public CalcButton quantityCalcButton;

        public ViewHolder(View view) {
            uplIndicator = (ImageView) view.findViewById(R.id.item_frg_pre_order_row_upl_indicator);
            name = (TextView) view.findViewById(R.id.item_frg_pre_order_row_product_name);
            price = (TextView) view.findViewById(R.id.item_frg_pre_order_row_price);
            recommendedOrder = (TextView) view.findViewById(R.id.item_frg_pre_order_row_recommended_order);
            // Hidden when the preference is off or in pre-order total mode. Both flags are set in
            // the constructor, before any holder is built.
            recommendedOrder.setVisibility((!mShowRecommendedOrderColumn || mIsPreOrderTotal) ? View.GONE : View.VISIBLE);
            units = (TextView) view.findViewById(R.id.item_frg_pre_order_row_units);
            quantityCalcButton = (CalcButton) view.findViewById(R.id.item_frg_pre_order_row_quantity_holder);
        }
    }
}
