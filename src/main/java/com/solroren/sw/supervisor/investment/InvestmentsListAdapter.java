/*
 * Binds InvestmentModel rows, showing name, price with two decimals and a quantity button, and
 * passes each quantity tap on to an OnItemSelectedListener that opens the NumPad. The highlighted
 * quantity is tracked by the item's guid in NumPadSelectedData, not by list position, so after a
 * reload or re-sort the highlight stays with the same item. A separate integer position serves the
 * base adapter's selection background.
 */
package com.solroren.sw.supervisor.investment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.investment.InvestmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.supervisor.calendar.Utils;

import java.util.List;

public class InvestmentsListAdapter extends EntityListAdapter<InvestmentModel> implements View.OnClickListener {
    /**
     * Holds the guid of the item whose quantity button is selected, together with which field is
     * selected. bindView checks both.
     */
    private NumPad.NumPadSelectedData<String> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();
    /**
     * -1 means no row is selected.
     */
    private int mSelectedPosition = -1;
    private boolean mDisableViews;
    private OnItemSelectedListener mListener;

    private static class ViewHolder {
        TextView mInvestName;
        TextView mPrise;
        CalcButton mCount;
    }

    protected InvestmentsListAdapter(Context context, List<InvestmentModel> list) {
        super(context, list);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.svm_investment_frg_row, null);

        viewHolder.mInvestName = (TextView) view.findViewById(R.id.svm_investment_frg_row_name);
        viewHolder.mPrise = (TextView) view.findViewById(R.id.svm_investment_frg_row_price);
        viewHolder.mCount = (CalcButton) view.findViewById(R.id.svm_investment_frg_row_qty);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {

        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        final InvestmentModel item = mCollection.get(position);

        viewHolder.mInvestName.setText(item.mName);
        // String.format uses the default locale, so a price of 12.5 shows as "12.50" or "12,50"
        // depending on the device.
        viewHolder.mPrise.setText(String.format("%.2f", item.mPrice));
        viewHolder.mCount.setText(String.valueOf(item.mOty));
        // The button's tag holds the row position that onClick reads. It is set again on every
        // bind because row views are reused for other positions.
        viewHolder.mCount.setTag(position);
        viewHolder.mCount.setOnClickListener(this);

        if (mDisableViews) {
            // In review mode every bound row view is disabled.
            Utils.disableViews((ViewGroup) view);
        }

        // The quantity button is highlighted only when both the guid and the quantity field match
        // the stored selection; every other row is reset, which clears the highlight from reused
        // views.
        if (mSelectedViewWithId.checkId(item.mGuid) && mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.QTY_SELECTED)) {
            viewHolder.mCount.setSelected();
        } else {
            viewHolder.mCount.resetSelection();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids do not stay with an item when the list changes.
        return position;
    }

    /***********************************************************************************************
     * Selection
     **********************************************************************************************/
    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int pPosition) {
        mSelectedPosition = pPosition;
        notifyDataSetChanged();
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        return new ColorDrawable(mContext.getResources().getColor(R.color._color_black_75));
    }

    /***********************************************************************************************
     * Item listener
     **********************************************************************************************/
    public void setOnItemSelected(OnItemSelectedListener pListener) {
        mListener = pListener;
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            int position = (int) view.getTag();
            // The listener runs before the selection is updated, so the fragment handles the tap
            // first. The selection is then stored by the tapped item's guid, and the selection
            // data is attached to the view under the calculator tag key.
            mListener.onItemSelected(view, (Integer) view.getTag());
            mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.QTY_SELECTED, getItem(position).mGuid);
            view.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position);
    }

    public void setDisableViews(boolean pDisableViews) {
        this.mDisableViews = pDisableViews;
    }
}
