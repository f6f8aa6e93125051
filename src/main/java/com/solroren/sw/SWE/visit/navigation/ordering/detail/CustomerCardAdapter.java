/*
 * Fills a list with the recent visit history of one product, rows coming from
 * DbOrderDetail.getLatestVisitsList. Each row shows date, document number and, per preferences
 * read once when the adapter is built, last distribution, order, shipment, computed sale and
 * estimate. getView inflates and fills every row itself, so the empty newView and bindView take no
 * part. When no visit row carries data the adapter reports zero rows. The sale column compares a
 * row with the row below it in position, and the first row with the current distribution passed to
 * the constructor.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail.CustomerCardModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.DbOrderDetail;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;

public class CustomerCardAdapter extends EntityListAdapter<CustomerCardModel> {

    private Context mContext;
    private double mCurrentDistribution;
    private int mCurrentDistributionModeId;
    /**
     * Dialog text prefix: the order document label followed by a space.
     */
    private String mMessageDocNo = null;
	/**
	 * Column switches are read only at construction; a changed preference shows only in a new
	 * adapter.
	 */
	private boolean mShowDistribution = Preferences.getObj().B_SHOW_LAST_DISTRIBUTION.get();
	private boolean mShowOrdering = Preferences.getObj().B_SHOW_LAST_ORDERING.get();
	private boolean mShowLastSalOut = Preferences.getObj().B_SHOW_LAST_SAL_OUT.get();
	private boolean mShowEstimate = UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get();
	private boolean mShowSale = Preferences.getObj().B_SHOW_LAST_SOLD_QUANTITY.get();

    public CustomerCardAdapter(Context context, int productId, double distribution, int distributionModeId) {
        super(context, DbOrderDetail.getLatestVisitsList(productId));
        mCurrentDistribution = distribution;
        mCurrentDistributionModeId = distributionModeId;
        mContext = context;

        mMessageDocNo = mContext.getResources().getString(R.string.label_order_document) + " ";
    }

    @Override
    public long getItemId(int position) {
        return mCollection.get(position).mProductId;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected void bindView(View view, int cursorPosition) {

    }

    @Override
    public int getCount() {
        // Three rows all with mHasData false give 0, so the list shows nothing rather than blank
        // rows.
        return mCollection.size() != 0 && !isAllVisitsEmpty() ? mCollection.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused.
        final View v = LayoutInflater.from(mContext).inflate(R.layout.row_customer_card, null);
        final LinearLayout dateAndDockNumContainer = v.findViewById(R.id.row_customer_card_date_and_dock_num_container);
        final TextView dateTextView = v.findViewById(R.id.row_customer_card_date);
        final TextView documentNumberTextView = v.findViewById(R.id.row_customer_card_document_number);

        final FrameLayout distribFrame = v.findViewById(R.id.row_customer_card_distribution);
        final TextView orderTextView = v.findViewById(R.id.row_customer_card_order);
        final TextView estimateTextView = v.findViewById(R.id.row_customer_card_estimate);
        final TextView shipmentTextView = v.findViewById(R.id.row_customer_card_shipment);
        final TextView saleTextView = v.findViewById(R.id.row_customer_card_sale);

        CustomerCardModel modelItem = getItem(position);

        dateTextView.setText(modelItem.mDate);

        documentNumberTextView.setText(Long.toString(modelItem.mDocumentNo));
        // Tapping the date and number area shows the label and document number in a dialog.
        dateAndDockNumContainer.setOnClickListener(view -> new AlertDialog.Builder(mContext).setMessage(mMessageDocNo + documentNumberTextView.getText()).show());

        if (mShowDistribution) {
            final TextView distribTextView = (TextView) distribFrame.findViewById(R.id.row_customer_card_distribution_text);
            final CaptureModeWidget distributionCaptureWidget = (CaptureModeWidget) distribFrame.findViewById(R.id.row_customer_card_distribution_capture);
            // STOCK shows the number, with null or "-1" shown as "0". PRESENCE and ABSENCE switch
            // to the capture widget. NOT_FIX shows an empty text.
            switch (CaptureModeEnum.getModeById(modelItem.mDistributionMode)) {
                case STOCK:
                    distribTextView.setText((modelItem.mDistribution == null || modelItem.mDistribution.equals("-1") ? "0" : modelItem.mDistribution));
                    distributionCaptureWidget.setVisibility(View.GONE);
                    distribTextView.setVisibility(View.VISIBLE);
                    break;
                case PRESENCE:
                case ABSENCE:
                    distributionCaptureWidget.setState(WidgetStateEnum.getStateByValueStandard(modelItem.mDistribution));
                    distributionCaptureWidget.setVisibility(View.VISIBLE);
                    distribTextView.setVisibility(View.GONE);
                    break;
                case NOT_FIX:
                    distribTextView.setText("");
                    distributionCaptureWidget.setVisibility(View.GONE);
                    distribTextView.setVisibility(View.VISIBLE);
                    break;
            }

            distribFrame.setVisibility(View.VISIBLE);
        } else {
            distribFrame.setVisibility(View.GONE);
        }

        if (mShowOrdering) {
            orderTextView.setText(modelItem.mOrdered);
            orderTextView.setVisibility(View.VISIBLE);
        } else {
            orderTextView.setVisibility(View.GONE);
        }

        if (mShowLastSalOut) {
            shipmentTextView.setText(modelItem.mLastSold);
            shipmentTextView.setVisibility(View.VISIBLE);
        } else {
            shipmentTextView.setVisibility(View.GONE);
        }

        if (mShowSale) {
            saleTextView.setVisibility(View.VISIBLE);
            // First row: its distribution plus last sold minus the current distribution, clamped
            // at zero. For example 10 + 5 - 12 gives 3.0, while 10 + 0 - 12 gives 0.0. It is
            // computed only when both this row and the current visit use STOCK mode. parseInt
            // needs integer text, with null read as 0.
            if (position == 0) {
                String sale = "";
                if (modelItem.mDistributionMode == CaptureModeEnum.STOCK.getId()
                        && mCurrentDistributionModeId == CaptureModeEnum.STOCK.getId()) {
                    double saleValue = Integer.parseInt((modelItem.mDistribution != null ? modelItem.mDistribution : "0"))
                            + Integer.parseInt((modelItem.mLastSold != null ? modelItem.mLastSold : "0"))
                            - mCurrentDistribution;
                    if (saleValue < 0) {
                        saleValue = 0;
                    }
                    sale = String.valueOf(saleValue);
                } else {//при value - разница не возможна
                    sale = "-";
                }
                saleTextView.setText(sale);
            } else {
                // Later rows compare with the previous position: 4 + 3 - 9 shows -2, as this
                // branch has no clamp and is integer arithmetic.
                CustomerCardModel cardModelItem = getItem(position - 1);
                String sale = "";
                if (modelItem.mDistributionMode == CaptureModeEnum.STOCK.getId()
                        && cardModelItem.mDistributionMode == CaptureModeEnum.STOCK.getId()) {
                    sale = String.valueOf(Integer.parseInt((modelItem.mDistribution != null ? modelItem.mDistribution : "0"))
                            + Integer.parseInt((modelItem.mLastSold != null ? modelItem.mLastSold : "0"))
                            - Integer.parseInt((cardModelItem.mDistribution != null ? cardModelItem.mDistribution : "0")));
                } else {//при value - разница не возможна
                    sale = "-";
                }
                saleTextView.setText(sale);
            }
        } else {
            saleTextView.setVisibility(View.GONE);
        }

        if (mShowEstimate) {
            estimateTextView.setVisibility(View.VISIBLE);
            estimateTextView.setText(modelItem.mEstimate);
        } else {
            estimateTextView.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * True for an empty collection as well as when no row has mHasData.
     */
    private boolean isAllVisitsEmpty() {
        for (int index = 0; index < mCollection.size(); index++) {
            if (getItem(index).mHasData)
                return false;
        }
        return true;
    }

}
