/*
 * Binds each PromoModel to an item_promo_list_row view, keeping its child views in a ViewHolder
 * stored as the view's tag. What a row shows depends on its own data and on settings read at bind
 * time: the status mode from PromoStatusHelper, the special display mode, the highlight colour
 * mode and the standalone comment setting. The selected promo id and an enable flag decide which
 * row shows the selector, and both setters redraw the list.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.promo.ExpandableWebView;

import java.util.List;

public class PromoListAdapter extends EntityListAdapter<PromoModel> {
    /**
     * Id of the row to mark; the fragment passes -1 when nothing is selected.
     */
    private long mSelectedPromo;
    private boolean mEnableSelectedItem = true;

    private PromoStatusHelper mPromoStatusHelper;

    protected PromoListAdapter(Context context, List<PromoModel> list, long selectedPromo) {
        super(context, list);
        this.mSelectedPromo = selectedPromo;
        this.mPromoStatusHelper = PromoStatusHelper.get();
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // Inflated without a parent, so the layout's root layout parameters are not applied; the
        // ViewHolder in the tag lets bindView skip repeated findViewById calls.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_promo_list_row, null);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(final View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        PromoModel item = getItem(position);

        holder.selector.setBackgroundColor(view.getResources().getColor(R.color._color_brand));
        // An unselected row's selector is INVISIBLE rather than GONE, so it still takes up its
        // space and rows keep the same layout.
        holder.selector.setVisibility(mEnableSelectedItem && mSelectedPromo == item.mPromoId ?
                View.VISIBLE : View.INVISIBLE);

        holder.promoName.setText(item.mPromoName);

        holder.promoName.setTextColor(ContextCompat.getColor(mContext, hasWarning(item) ?
                R.color._color_brand : R.color._color_black_950));

        holder.period.setText(item.mDateFrom + " - " + item.mDateTo);
        holder.promoMechanic.setText(item.mPromoMechanic);

        // In status mode the mechanic text loses its start, top and bottom padding and the status
        // is shown; status 0 gives empty text, other ids resolve through PromoStatus.getById, so 2
        // shows msg_promo_status_reject.
        if (mPromoStatusHelper.usePromoStatus()) {
            holder.promoMechanic.setPadding(0, 0, holder.promoMechanic.getPaddingEnd(), 0);
            holder.promoStatus.setVisibility(View.VISIBLE);
            holder.promoStatus.setText(item.mAgreementStatus == 0 ? "" : mContext.getResources()
                    .getString(PromoStatusHelper.PromoStatus.getById(item.mAgreementStatus).getResNameId()));
        } else {
            holder.promoStatus.setVisibility(View.GONE);
        }

        // Planned and active indicators exclude each other: a planned promo shows the planned
        // marker and removes the active one, and without the special mode the whole indicator
        // holder is removed.
        if(Preferences.getObj().B_USE_SPECIAL_PROMO_DISPLAY_MODE.get()) {
            holder.plannedIndicator.setVisibility(item.mIsPlannned ? View.VISIBLE : View.INVISIBLE);
            holder.activeIndicator.setVisibility(item.mIsPlannned ? View.GONE : View.VISIBLE);
        }else{
            holder.indicatorHolder.setVisibility(View.GONE);
        }

        if (Preferences.getObj().I_PROMO_HIGHLIGHT_COLOR.get() == 1) {
            holder.colourIndicator.setVisibility(View.VISIBLE);
            Resources resources = mContext.getResources();
            // mutate() gives this row its own drawable state, so tinting it with mHighlightColor
            // does not change other rows that use the same resource.
            Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.promo_highlight, mContext.getTheme()).mutate();
            drawable.setColorFilter(new PorterDuffColorFilter(item.mHighlightColor, PorterDuff.Mode.SRC_IN));
            holder.colourIndicator.setBackground(drawable);
        } else {
            holder.colourIndicator.setVisibility(View.GONE);
            holder.comment.setPadding(0, 0, 2, 0);
        }

        // With the standalone comment setting off, both the comment view and its label are
        // removed.
        if (Preferences.getObj().B_DISPLAY_STANDALONE_PROMO_COMMENT.get()) {
            holder.comment.setText(item.mPromoComment);
        } else {
            holder.comment.setVisibility(View.GONE);
            holder.commentLabel.setVisibility(View.GONE);
        }

    }

    // An active promo that is not yet agreed is highlighted when promo statuses are in use
    private boolean hasWarning(PromoModel item) {
        // Statuses 0 and 2 both count: an active promo with mAgreementStatus 2 is drawn in the
        // brand colour, and one with status 1 in the default black.
        return mPromoStatusHelper.usePromoStatus() && item.mIsActive &&
                item.mAgreementStatus != PromoStatusHelper.PromoStatus.AGREE.getId();
    }

    @Override
    public long getItemId(int position) {
        // Each row reports -1, so callers find a row's promo through getItem(position).mPromoId.
        return -1;
    }

    private class ViewHolder {
        TextView promoName;
        TextView period;
        TextView promoMechanic;
        TextView promoStatus;
        View selector;
        View indicatorHolder;
        TextView activeIndicator;
        TextView plannedIndicator;
        TextView commentLabel;
        ExpandableWebView comment;
        View colourIndicator;

        public ViewHolder(View parentView) {
            promoName = (TextView) parentView.findViewById(R.id.item_promo_row_name);
            period = (TextView) parentView.findViewById(R.id.item_promo_row_period);
            promoMechanic = (TextView) parentView.findViewById(R.id.item_promo_row_mechanic);
            promoStatus = parentView.findViewById(R.id.item_promo_row_status);
            selector = parentView.findViewById(R.id.item_promo_row_selector);
            indicatorHolder = parentView.findViewById(R.id.item_promo_row_indicator_holder);
            activeIndicator = (TextView) parentView.findViewById(R.id.item_promo_row_active_indicator);
            plannedIndicator = (TextView) parentView.findViewById(R.id.item_promo_row_planned_indicator);
            commentLabel =  parentView.findViewById(R.id.item_promo_activity_comments);
            comment = parentView.findViewById(R.id.item_promo_activity_comment_expandable);
            colourIndicator = parentView.findViewById(R.id.item_promo_colour_indicator);
        }
    }

    /**
     * Both setters call notifyDataSetChanged, so visible rows rebind and the selector moves at
     * once.
     */
    public void setSelectedEnable(boolean mSelectedEnable) {
        mEnableSelectedItem = mSelectedEnable;
        notifyDataSetChanged();
    }

    public void setSelectedPromo(long selectedPromo) {
        this.mSelectedPromo = selectedPromo;
        notifyDataSetChanged();
    }

    public long getSelectedPromo() {
        return mSelectedPromo;
    }
}
