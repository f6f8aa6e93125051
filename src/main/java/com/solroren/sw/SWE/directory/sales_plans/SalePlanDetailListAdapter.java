/*
 * Binds sale plan detail rows into list items. Each row shows the product name, up to four figures
 * whose visibility is fixed by the flags given at construction, and an optional highlight icon.
 * The plan type given at construction decides which object kind the icon is looked up for. Each
 * view carries a ViewHolder in its tag, so binding reads its children without searching the view
 * again.
 */
package com.solroren.sw.SWE.directory.sales_plans;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalePlanDetailsListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.enums.ESalePlanType;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;

import java.util.List;
import java.util.Locale;

public class SalePlanDetailListAdapter extends EntityListAdapter<DbSalePlanDetailsListModel> {

	/**
	 * These column flags apply to every row and match the header columns the list screen shows.
	 */
	private boolean mIsMoney;
	private boolean mIsPackadges;
	private boolean mIsVolume;
	private boolean mIsWeight;

	/**
	 * Compared with ESalePlanType values in bindView to choose the icon lookup.
	 */
	private Integer mCurrentPlaneType;

	protected SalePlanDetailListAdapter(Context context, List<DbSalePlanDetailsListModel> list, Integer currentPlaneType, 
										boolean isMoney, boolean isPackadges, boolean isVolume, boolean isWeight) {
		super(context, list);
		mCurrentPlaneType = currentPlaneType;

		mIsMoney = isMoney;
		mIsPackadges = isPackadges;
		mIsVolume = isVolume;
		mIsWeight = isWeight;
	}

	@Override
	protected View newView(ViewGroup parent, int position) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_sale_plan_detail_row, null);
		view.setTag(new ViewHolder(view));
		return view;
	}

	@Override
	protected void bindView(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		DbSalePlanDetailsListModel item = mCollection.get(position);

		holder.productName.setText(item.product_name);

		holder.total.setVisibility(mIsMoney ? View.VISIBLE : View.GONE);
		holder.packages.setVisibility(mIsPackadges ? View.VISIBLE : View.GONE);
		holder.volume.setVisibility(mIsVolume ? View.VISIBLE : View.GONE);
		holder.weight.setVisibility(mIsWeight ? View.VISIBLE : View.GONE);

		// Locale.US keeps a dot separator: money 1234.5 shows as 1234.50, packages 3.6 as 4 and
		// volume 0.1234 as 0.123. Hidden fields still get their text.
		holder.total.setText(String.format(Locale.US, "%.2f", item.money));
		holder.packages.setText(String.format(Locale.US, "%.0f", item.packages));
		holder.volume.setText(String.format(Locale.US, "%.3f", item.volume));
		holder.weight.setText(String.format(Locale.US, "%.3f", item.weight));

		// Stays null when the plan type matches neither products nor product types, and the icon
		// is then hidden.
		Drawable d = null;
		
		if(mCurrentPlaneType == ESalePlanType.typeByProducts.getValue()) {
			d = UPL.getUPLSPHighlightPentagon(item.itemId, EUplObjectType.eUplObjectTypeProducts);
		}
		if (mCurrentPlaneType == ESalePlanType.typeByProductType.getValue()) {
			d = UPL.getUPLSPHighlightPentagon(item.itemId, EUplObjectType.eUplObjectTypeProductType);
		}
		
		if (d != null){
			holder.UPLImageView.setVisibility(View.VISIBLE);
			holder.UPLImageView.setImageDrawable(d);
		} else {
			// The drawable is cleared before hiding, so a view bound earlier does not show its old
			// icon if it becomes visible again.
			holder.UPLImageView.setImageDrawable(null);
			holder.UPLImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the model's itemId, the same id that is used for the icon lookup.
		return mCollection.get(position).itemId;
	}

	private class ViewHolder {
		TextView productName;
		TextView total;
		TextView packages;
		TextView volume;
		TextView weight;
		ImageView UPLImageView;
		public ViewHolder(View v) {
			productName = (TextView) v.findViewById(R.id.item_sales_plans_row_name);
			total = (TextView) v.findViewById(R.id.item_sales_plans_row_total);
			packages = (TextView) v.findViewById(R.id.item_sales_plans_row_packages);
			volume = (TextView) v.findViewById(R.id.item_sales_plans_row_volume);
			weight = (TextView) v.findViewById(R.id.item_sales_plans_row_weight);
			UPLImageView = (ImageView) v.findViewById(R.id.item_sales_plans_row_upl_image);
		}
	}
}
