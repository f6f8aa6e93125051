/*
 * Binds warehouse product rows into list cells showing the name, an initial value, warehouse and
 * van balances and a required order, and routes taps on the editable cells to a calculator. The
 * constructor flags decide once per cell which balance columns exist, while setSelectedWarehouse
 * later gates editing of the warehouse balance. Tapping a value cell reports it through
 * IShowCalcListener, records the product and field in a shared selection object and rebinds the
 * list so only that cell is highlighted. The info button opens a product dialog.
 */
package com.solroren.sw.SWE.directory.warehouse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.SWE.directory.warehouse.ProductWarehouseRowModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;

import java.util.List;

public class WarehouseListAdapter extends EntityListAdapter<ProductWarehouseRowModel>
{
    /**
     * Stays false until setSelectedWarehouse receives a non-null name; while it is false, no
     * warehouse balance cell can be edited.
     */
    private boolean mWarehouseSelected = false;
    private boolean mWarehouseExists = false;
    private boolean mVANExists = false;
    private IShowCalcListener mShowCalcListener;
    /**
     * A single selection shared by all rows: a product id plus which of its fields is active, read
     * in bindView and written by the click listener.
     */
    private NumPad.NumPadSelectedData<Integer> mSelectedViewWithId =
            new NumPad.NumPadSelectedData<>();

    public WarehouseListAdapter(Context context, List<ProductWarehouseRowModel> iData,
                                IShowCalcListener listener, boolean isWarehouseExists,
                                boolean isVanExists)
    {
        super(context, iData);
        mShowCalcListener = listener;
        mWarehouseExists = isWarehouseExists;
        mVANExists = isVanExists;
    }

    public interface IShowCalcListener
    {
        void onShowCalc(View editField, ProductWarehouseRowModel tag);
    }

    @Override
    protected View newView(ViewGroup parent, int viewType)
    {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_warehouse_row, null);

        holder.mProductName = (TextView) view.findViewById(R.id.item_warehouse_row_product_name);

        // van balance button (editable)
        holder.mVANBalance = (CalcButton) view.findViewById(R.id.item_warehouse_row_balance_van);
        holder.mOrder = (CalcButton) view.findViewById(R.id.item_warehouse_row_order);
        // Column visibility is decided when the cell is created, from the flags given to the
        // constructor, and is not revisited in bindView.
        if (!mVANExists)
        {
            holder.mVANBalance.setVisibility(View.GONE);
        }

        // warehouse balance (editable)
        holder.mWarehouseBalance = (CalcButton) view.findViewById(R.id.item_warehouse_row_balance_warehouse);

        if (!mWarehouseExists)
        {
            holder.mWarehouseBalance.setVisibility(View.GONE);
        }

        // init van balance or order
        holder.mInitBalanceOrder = (TextView) view.findViewById(R.id.item_warehouse_row_init_balance);

        holder.mUplImage = (ImageView) view.findViewById(R.id.item_warehouse_row_upl_image);
        holder.mHolder = view.findViewById(R.id.item_warehouse_row_text_holder);
        holder.mInfoBtn = (ImageView)view.findViewById(R.id.holder_item_warehouse_info);

        // The holder is stored as the view's tag so bindView can reuse the looked-up children
        // instead of searching again.
        view.setTag(holder);

        return view;
    }

    @Override
    protected void bindView(View view, int position)
    {
        ViewHolder holder = (ViewHolder) view.getTag();

        ProductWarehouseRowModel row = mCollection.get(position);
        // Writes the current index into the row model on every bind, so the model carries its
        // latest list position.
        row.mPosition = position;

        // The row model is the tag of every clickable child; the listeners read it back to know
        // which product was tapped.
        holder.mInfoBtn.setOnClickListener(mOnLongClickListener);
        holder.mInfoBtn.setTag(row);

        holder.mProductName.setText(row.mProductName);
        holder.mProductName.setTag(row);

        // init van or order
        String value = DbWarehouses.getFormattedNewValue(row.mIsProductWeight,
                row.mIniStock);
        holder.mInitBalanceOrder.setText(value);
        holder.mInitBalanceOrder.setTag(row);
        // The initial value is display only and is disabled on every bind.
        holder.mInitBalanceOrder.setEnabled(false);

        // warehouse balance
        if (mWarehouseExists)
        {
            String warehouseStocks = DbWarehouses.getFormattedNewValue(
                    row.mIsProductWeight,
                    row.mWarehouseStocks);
            holder.mWarehouseBalance.setText(warehouseStocks);
            holder.mWarehouseBalance.setTag(row);

            // Editable only when the row allows it and a warehouse is selected; the listener is
            // attached only then, while the enabled state is set on each bind.
            if (row.mEditWareHouseBalance && mWarehouseSelected)
            {
                holder.mWarehouseBalance.setOnClickListener(mOnClickListener);
            }
            holder.mWarehouseBalance.setEnabled(row.mEditWareHouseBalance && mWarehouseSelected);
        }

        // van balance
        if (mVANExists)
        {
            String vanStocks = DbWarehouses.getFormattedNewValue(row.mIsProductWeight,
                    row.mVanStocks);
            holder.mVANBalance.setText(vanStocks);
            holder.mVANBalance.setTag(row);

            if (row.mEditVANBalance)
            {
                holder.mVANBalance.setOnClickListener(mOnClickListener);
            }
            holder.mVANBalance.setEnabled(row.mEditVANBalance);
        }

        value = DbWarehouses.getFormattedNewValue(
                row.mIsProductWeight,
                row.mRequired);
        holder.mOrder.setText(value);
        holder.mOrder.setTag(row);

        // The order cell can be edited only when a van column exists.
        if (mVANExists)
        {
            holder.mOrder.setOnClickListener(mOnClickListener);
        }
        holder.mOrder.setEnabled(mVANExists);

        // UPL highlight icon, hidden when the product has none
        Drawable uplImage = UPL.getUPLProdsHilightPentagon(row.mProductId, false, null);
        holder.mUplImage.setImageDrawable(uplImage);
        holder.mUplImage.setVisibility(null == uplImage ? View.GONE : View.VISIBLE);

        // Only the row matching the stored product id highlights one cell and clears the other
        // two; all other rows clear all three, which removes an earlier highlight after
        // notifyDataSetChanged.
        if (mSelectedViewWithId.checkId(row.mProductId))
        {
            if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.VAN_BALANCE))
            {
                holder.mVANBalance.setSelected();
                holder.mOrder.resetSelection();
                holder.mWarehouseBalance.resetSelection();
            }
            else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED))
            {
                holder.mOrder.setSelected();
                holder.mVANBalance.resetSelection();
                holder.mWarehouseBalance.resetSelection();
            }
            else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.WAREHOUSE_BALANCE))
            {
                holder.mWarehouseBalance.setSelected();
                holder.mVANBalance.resetSelection();
                holder.mOrder.resetSelection();
            }
        }
        else
        {
            holder.mVANBalance.resetSelection();
            holder.mOrder.resetSelection();
            holder.mWarehouseBalance.resetSelection();
        }
    }

    /**
     * Caches the child views of one cell.
     */
    private class ViewHolder
    {
        public TextView mProductName;
        public TextView mInitBalanceOrder;
        public CalcButton mOrder;
        public CalcButton mVANBalance;
        public CalcButton mWarehouseBalance;
        public ImageView mUplImage;
        public View mHolder;
        public ImageView mInfoBtn;
    }

    /**
     * Opens ProductInfoFragment as a dialog on the hosting activity, so mContext must be a
     * FragmentActivity or the cast fails.
     */
    private void showProductDialog(int productId, String custId)
    {
        ProductInfoFragment.getInstance(productId,
                -1, custId)
                .show(((FragmentActivity) mContext).getSupportFragmentManager(),
                "ProductInfoFragment");
    }

    /**
     * Attached as a plain click listener on the info button; the row model comes from the button's
     * tag set in bindView.
     */
    private View.OnClickListener mOnLongClickListener = view ->
    {
        ProductWarehouseRowModel rowModel = (ProductWarehouseRowModel)view.getTag();
        showProductDialog(rowModel.mProductId, rowModel.mCustId);
    };

    //mark the clicked cell as selected and invoke calculator
    private View.OnClickListener mOnClickListener = view ->
    {
        // The calculator is asked to open before the selection is recorded; a view id outside the
        // three cells leaves NOTHING_SELECTED.
        ProductWarehouseRowModel model = (ProductWarehouseRowModel) view.getTag();
        mShowCalcListener.onShowCalc(view, model);

        NumPad.NumPadSelectedData.SelectedField selectedField =
                NumPad.NumPadSelectedData.SelectedField.NOTHING_SELECTED;
        switch (view.getId())
        {
            case R.id.item_warehouse_row_balance_van:
                selectedField = NumPad.NumPadSelectedData.SelectedField.VAN_BALANCE;
                break;
            case R.id.item_warehouse_row_order:
                selectedField = NumPad.NumPadSelectedData.SelectedField.ORDER_SELECTED;
                break;
            case R.id.item_warehouse_row_balance_warehouse:
                selectedField = NumPad.NumPadSelectedData.SelectedField.WAREHOUSE_BALANCE;
                break;
        }
        mSelectedViewWithId.setSelection(selectedField, model.mProductId);
        // The shared selection object itself is also tagged onto the tapped view under
        // calculator_selected_view_tag.
        view.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);

        // Rebinds every visible row so the highlight moves to the new cell.
        notifyDataSetChanged();
    };

    public void setSelectedWarehouse(String selectedWareHouse)
    {
        mWarehouseSelected = selectedWareHouse != null;
    }

    @Override
    public long getItemId(int position)
    {
        ProductWarehouseRowModel model = mCollection.get(position);
        return model.mProductId;
    }
}
