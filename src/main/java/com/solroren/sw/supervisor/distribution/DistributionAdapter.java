/*
 * Drives the rows of a distribution list, where each product row shows price, distribution and
 * facing fields. Each field appears as a toggle widget, a numeric button or not at all, depending
 * on capture modes read once in the constructor. newView inflates a row, wires every clickable
 * child to this adapter and sets field visibility from those modes. bindView then fills in values,
 * enabled states, the tooltip panel, the out-of-stock reason spinner and the highlights from the
 * adapter's shared state: opened tooltips and the numpad selection are keyed by product id, and
 * checked rows by position. Clicks come back through onClick and onCheckedChanged, which find the
 * row from the tapped view's tag, change that state and call notifyDataSetChanged so every row is
 * bound again.
 */
package com.solroren.sw.supervisor.distribution;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.enums.EAutoFillingMode;
import com.solroren.sw.SWE.utils.SparseIntegerArrayParcelable;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.supervisor.calendar.Utils;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class DistributionAdapter extends EntityListAdapter<DistributionModel>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * The Bundle keys carry the class name as a prefix, which keeps them apart from other keys
     * stored in the same Bundle.
     */
    private final static String KEY_MULTI_SELECT_ENABLED = "DistributionAdapter.KEY_MULTI_SELECT_ENABLED";
    private final static String KEY_SELECTED_ITEMS = "DistributionAdapter.KEY_SELECTED_ITEMS";
    private final static String KEY_OPENED_TOOLTIPS = "DistributionAdapter.KEY_OPENED_TOOLTIPS";
    /**
     * The three capture modes are assigned only in the constructor, so the layout set by
     * setupVisibility in newView stays valid for every later bind; a null mode hides its field.
     */
    private CaptureModeEnum mFacingCaptureMode;
    private CaptureModeEnum mDistributionCaptureMode;
    private CaptureModeEnum mPriceCaptureMode;
    /**
     * When true, bindView disables every child of the row after all other binding, overriding the
     * enabled states computed there.
     */
    private boolean mDisableViews;
    /**
     * This is the highlighted position, and -1 means none; bindView also needs mSelectedViewId to
     * match one of the three field ids before it paints the highlight.
     */
    private int mSelectedPosition;

    private int mSelectedViewId;
    private EAutoFillingMode autoFillingMode;
    private int mColorNormal;
    private int mColorConcurrent;

    /**
     * These outlet ids are loaded once and passed to the UPL highlight lookup for each row.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    private OnItemSelectedListener mListener;
    /**
     * In review mode, distribution and facing are disabled on every row, while price still follows
     * only the multiselect rule.
     */
    private boolean mIsReviewMode;

    private boolean mIsMultiselectEnabled;
    /**
     * Checked rows are keyed by list position, with the product id as the value; a row counts as
     * checked only while the stored id equals the product at that position.
     */
    private SparseIntegerArrayParcelable mSelectedItems;

    /**
     * These are the product ids whose tooltip panel is open in TOOLTIP mode; this state is saved
     * and restored with the instance state.
     */
    private ArrayList<Integer> mOpenedTooltips = new ArrayList<>();
    /**
     * Records which product, and which of its numeric fields, the numpad is editing; bindView
     * marks the matching CalcButton and clears the others.
     */
    private NumPad.NumPadSelectedData<Integer> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();

    protected DistributionAdapter(Context context, List<DistributionModel> data, EAutoFillingMode autoFillingMode,
                                  String visitId, boolean isReviewMode) {
        super(context, data);
        mPriceCaptureMode = DbDistribution.getPriceCaptureMode(visitId, isReviewMode);
        mDistributionCaptureMode = DbDistribution.getDistributionCaptureMode(visitId, isReviewMode);
        mFacingCaptureMode = DbDistribution.getFacingCaptureMode(visitId, isReviewMode);
        mSelectedPosition = -1;
        mSelectedViewId = 0;
        this.autoFillingMode = autoFillingMode;

        mColorNormal = ContextCompat.getColor(mContext, R.color._color_black_950);
        mColorConcurrent = ContextCompat.getColor(mContext, R.color._color_blue);
        mUplOLIdFilter.addAll(DbUPLOutletMap.getSvmUplOutletMap());
        mIsReviewMode = isReviewMode;
        mSelectedItems = new SparseIntegerArrayParcelable();
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        return new ColorDrawable(mContext.getResources().getColor(R.color._color_black_75));
    }

    /**
     * Listeners are attached once per inflated row, and the shared handlers learn which row was
     * tapped from the position tags that bindView sets on each bind.
     */
    @Override
    protected View newView(ViewGroup parent, int type) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.svm_distribution_frg_row, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        holder.price.setOnClickListener(this);
        holder.dist.holder.setOnClickListener(this);
        holder.dist.edit.setOnClickListener(this);
        holder.facing.holder.setOnClickListener(this);
        holder.facing.edit.setOnClickListener(this);
        holder.tooltipApplyAll.setOnClickListener(this);
        holder.tooltipDistApply.setOnClickListener(this);
        holder.tooltipFacingApply.setOnClickListener(this);
        holder.tooltipPriceApply.setOnClickListener(this);
        holder.chevronDown.setOnClickListener(this);
        holder.chevronUp.setOnClickListener(this);
        holder.tooltipImage.setOnClickListener(this);
        holder.details.setOnClickListener(this);
        holder.multiSelect.setOnCheckedChangeListener(this);

        // This is posted instead of run inline, so the composite delegate is built after the row
        // is attached; bindView later reads it back from getTouchDelegate to switch the checkbox
        // area on or off.
        view.post(() -> {
            // expanding each listView row clickable bounds
            TouchDelegateComposite delegateComposite = new TouchDelegateComposite(view);
            delegateComposite.setTouchDelegate(holder.dist.holder, view);
            delegateComposite.setTouchDelegate(holder.facing.holder, view);
            view.setTouchDelegate(delegateComposite);
        });
        // Visibility depends only on the constructor's capture modes, so setting it once per
        // inflated view is enough for all later binds of that view.
        setupVisibility(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int pos) {
        final ViewHolder holder = (ViewHolder) view.getTag();
        View selected = null;
        DistributionModel item = mCollection.get(pos);

        int productId = item.productId;
        // A null drawable means the product has no UPL highlight, and the image is then removed
        // from the layout.
        Drawable upl = UPL.getUPLProdsHilightPentagon(productId, false, mUplOLIdFilter);
        holder.UPLImageView.setVisibility(upl == null ? View.GONE : View.VISIBLE);
        holder.UPLImageView.setImageDrawable(upl);

        holder.name.setText(item.productName);
        holder.name.setTextColor(item.isConcurrent ? mColorConcurrent : mColorNormal);
        // No view is chosen for any other id, and a chosen view is painted only when pos also
        // equals mSelectedPosition.
        switch (mSelectedViewId) {
            case R.id.svm_distribution_frg_row_dist_edit:
                selected = holder.dist.holder;
                break;
            case R.id.svm_distribution_frg_row_facing_edit:
                selected = holder.facing.holder;
                break;
            case R.id.svm_distribution_frg_row_price_edit:
                selected = holder.price;
                break;
        }
        if (selected != null && pos == mSelectedPosition) {
            selected.setBackgroundColor(mContext.getResources().getColor(R.color.svm_blue_focused));
        }

        // The tags are set before setChecked further down, because the checkbox listener reads its
        // row position from the tag.
        holder.price.setTag(pos);
        holder.dist.holder.setTag(pos);
        holder.dist.edit.setTag(pos);
        holder.facing.holder.setTag(pos);
        holder.facing.edit.setTag(pos);
        holder.details.setTag(pos);
        holder.multiSelect.setTag(pos);

        // The runnable reads mIsMultiselectEnabled when it runs, not when the row is bound; the
        // null check covers a row whose touch delegate has not been set.
        view.post(() -> {
            TouchDelegateComposite delegateComposite = (TouchDelegateComposite) view.getTouchDelegate();
            if (delegateComposite != null) {
                delegateComposite.setEnabled(holder.multiSelect, mIsMultiselectEnabled);
            }
        });

        boolean isSelected = false;
        if (mIsMultiselectEnabled) {
            // For example, if position 3 stored product 42 and the list now holds product 17 at
            // position 3, get returns 42, which differs, so the row shows as unchecked.
            isSelected = mSelectedItems.get(pos, -1) == item.productId;
            holder.multiSelect.setVisibility(View.VISIBLE);
            holder.details.setVisibility(View.INVISIBLE);
            // The checked-change listener stays attached, so setChecked calls onCheckedChanged
            // whenever the box state actually changes; the state it writes for this position
            // matches isSelected.
            holder.multiSelect.setChecked(isSelected);
        } else {
            holder.multiSelect.setVisibility(View.INVISIBLE);
            holder.details.setVisibility(View.VISIBLE);
        }

        // Tooltip content counts only in the two tooltip modes, and only when the item reports
        // tooltip data.
        boolean hasTooltip = (autoFillingMode.equals(EAutoFillingMode.TOOLTIP)
                || autoFillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP))
                && item.hasTooltip();

        if (hasTooltip) {
            // The tooltip fields take item.getTooltipPrice, visitDistribution and visitFacing;
            // only the price field follows the multiselect rule, while distribution and facing are
            // always enabled.
            holder.update(mPriceCaptureMode, holder.tooltipPrice, item.getTooltipPrice(),
                    !mIsMultiselectEnabled || isSelected);
            holder.update(mDistributionCaptureMode, holder.tooltipDist, item.visitDistribution, true);
            holder.update(mFacingCaptureMode, holder.tooltipFacing, item.visitFacing, true);

            holder.tooltipLayout.setTag(pos);
            holder.tooltipApplyAll.setTag(pos);
            holder.tooltipDistApply.setTag(pos);
            holder.tooltipFacingApply.setTag(pos);
            holder.tooltipPriceApply.setTag(pos);
            holder.tooltipPriceApply.setEnabled(!mIsMultiselectEnabled || isSelected);

            // The chevrons and the tooltip image carry the product id as their plain tag and the
            // row holder under distribution_view_container; changeTooltipVisibility reads both.
            holder.chevronDown.setTag(item.productId);
            holder.chevronDown.setTag(R.id.distribution_view_container, holder);
            holder.chevronUp.setTag(item.productId);
            holder.chevronUp.setTag(R.id.distribution_view_container, holder);
            holder.tooltipImage.setTag(item.productId);
            holder.tooltipImage.setTag(R.id.distribution_view_container, holder);
        }
        // The toggle image appears only in TOOLTIP mode and is enabled only when the row has
        // tooltip data.
        holder.tooltipImage.setVisibility(autoFillingMode.equals(EAutoFillingMode.TOOLTIP) ? View.VISIBLE : View.GONE);
        holder.tooltipImage.setEnabled(hasTooltip);

        final int chevronContainerVisibility;
        // In the tooltip modes a row without data gets INVISIBLE, which still takes layout space;
        // in other modes the container is GONE.
        if (autoFillingMode.equals(EAutoFillingMode.TOOLTIP)
                || autoFillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP)) {
            chevronContainerVisibility = hasTooltip ? View.VISIBLE : View.INVISIBLE;
        } else {
            chevronContainerVisibility = View.GONE;
        }
        holder.chevronContainer.setVisibility(chevronContainerVisibility);
        initTooltipVisibility(holder, mOpenedTooltips.contains(item.productId), hasTooltip);

        // The attachment icon marks items with content and is dropped while multiselect is active;
        // 0 means no drawable.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(holder.name,
                item.hasContent && !mIsMultiselectEnabled ? R.drawable._ic_attachment : 0, 0, 0, 0);

        // Price is enabled when multiselect is off or the row is checked; review mode is not taken
        // into account here.
        holder.update(mPriceCaptureMode, holder.price, item.price, !mIsMultiselectEnabled || isSelected);
        holder.update(mDistributionCaptureMode, holder.dist,
                item.distribution, !mIsReviewMode && (!mIsMultiselectEnabled || isSelected));

        // For example, with multiselect on and the row unchecked, this is false even for a
        // non-concurrent item outside review mode.
        boolean enabled = !item.isConcurrent && !mIsReviewMode && (!mIsMultiselectEnabled || isSelected);
        holder.update(mFacingCaptureMode, holder.facing, item.facing, enabled);
        // For a concurrent item, the facing widget is forced into an undefined disabled state,
        // whatever state the update above applied.
        if (mFacingCaptureMode != null && mFacingCaptureMode != CaptureModeEnum.NOT_FIX){
            if (item.isConcurrent) {
                holder.facing.capture.setState(WidgetStateEnum.STATE_UNDEFINED_DISABLED);
            }
        }
        if (mDisableViews) {
            Utils.disableViews((ViewGroup) view);
        }

        // The numpad selection is matched by product id, not by position, so the highlight follows
        // the product as rows are recycled.
        if (mSelectedViewWithId.checkId(item.productId)) {
            if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED)) {
                holder.dist.edit.setSelected();
                holder.price.resetSelection();
                holder.facing.edit.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED)) {
                holder.price.setSelected();
                holder.dist.edit.resetSelection();
                holder.facing.edit.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.FACING_SELECTED)) {
                holder.facing.edit.setSelected();
                holder.price.resetSelection();
                holder.dist.edit.resetSelection();
            }
        } else {
            holder.price.resetSelection();
            holder.dist.edit.resetSelection();
            holder.facing.edit.resetSelection();
        }

        // The spinner is considered only for toggle-style distribution with the REASON_OOS
        // preference on; the cast unboxes the stored preference value.
        boolean reasonOOSVisible = (mDistributionCaptureMode == CaptureModeEnum.PRESENCE ||
                mDistributionCaptureMode == CaptureModeEnum.ABSENCE) && (boolean) UserPrefs.getObj().REASON_OOS.get();

        holder.reasonOOS.setVisibility(reasonOOSVisible ? View.VISIBLE : View.GONE);

        // Within that case, the spinner is shown only when the distribution widget is absent, and
        // otherwise stays INVISIBLE, keeping its space.
        if (reasonOOSVisible) {
            holder.reasonOOS.setVisibility(holder.dist.capture.getState()
                    == WidgetStateEnum.STATE_ABSENT ? View.VISIBLE : View.INVISIBLE);
        }

        // When the preference is off the indicator is removed from the layout; when it is on, a
        // lastSold of 0 or less hides it but keeps its space.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(item.lastSold));
            holder.lastSoldIndicator.setVisibility(item.lastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.lastSoldIndicator.setVisibility(View.GONE);
        }

        // This must run after the visibility decision above, because initReasonOOS returns at once
        // for a spinner that is not VISIBLE.
        initReasonOOS(item, holder.reasonOOS);

    }

    /**
     * Rebuilds the spinner on every bind with a new adapter over DbDistribution.getReasonsOOS,
     * preselects the item's stored reason and then attaches a listener that saves later choices.
     */
    private void initReasonOOS(final DistributionModel item, Spinner reasonOOS) {
        if (reasonOOS.getVisibility() != View.VISIBLE) {
            return;
        }
        // The old listener is removed before the adapter and selection change, so those
        // programmatic changes do not reach a handler bound to a previous item.
        reasonOOS.setOnItemSelectedListener(null);
        DistributionReasonOOSAdapter adapter = new DistributionReasonOOSAdapter(mContext,
                DbDistribution.getReasonsOOS(), true);
        reasonOOS.setAdapter(adapter);
        if (item.outofStockReason != null) {
            reasonOOS.setSelection(adapter.getItemPosition(item.outofStockReason));
        }
        // The new listener is attached in a posted runnable, after this bind pass; each pick
        // stores the reason id on the item and saves the whole item through DbDistribution.set.
        reasonOOS.post(() -> {
            reasonOOS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    item.outofStockReason = adapter.getItem(position).mReasonId;
                    DbDistribution.set(item);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    /* don't need */
                }
            });
        });
    }

    /**
     * The flag is read only in bindView, so it affects rows as they are bound after this call.
     */
    public void setDisableViews(boolean disabled) {
        mDisableViews = disabled;
    }

    /**
     * Exactly one chevron is shown: up while the panel is open, down while it is closed.
     */
    private void setTooltipVisibility(ViewHolder holder, boolean isTooltipVisible) {
        holder.chevronDown.setVisibility(isTooltipVisible ? View.GONE : View.VISIBLE);
        holder.chevronUp.setVisibility(isTooltipVisible ? View.VISIBLE : View.GONE);

        holder.tooltipLayout.setVisibility(isTooltipVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * In TOOLTIP mode, needOpen decides; in ALWAYS_SHOW_TOOLTIP the panel follows hasTooltip and
     * both chevrons keep their space but stay hidden; any other mode removes all three views.
     */
    private void initTooltipVisibility(ViewHolder holder, boolean needOpen, boolean hasTooltip) {
        if (autoFillingMode.equals(EAutoFillingMode.TOOLTIP)) {
            setTooltipVisibility(holder, needOpen);
        } else if (autoFillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP)) {
            holder.chevronDown.setVisibility(View.INVISIBLE);
            holder.chevronUp.setVisibility(View.INVISIBLE);

            holder.tooltipLayout.setVisibility(hasTooltip ? View.VISIBLE : View.GONE);
        } else {
            holder.chevronDown.setVisibility(View.GONE);
            holder.chevronUp.setVisibility(View.GONE);

            holder.tooltipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Groups one field: a clickable holder, a numeric CalcButton and an optional toggle widget;
     * capture may be null, so each use of it in this class is guarded.
     */
    private static class ItemHolderCalc {
        View holder;
        CalcButton edit;
        CaptureModeWidget capture;

        public ItemHolderCalc(View view, int holderId, int priceId, int widgetId) {
            holder = view.findViewById(holderId);
            edit = view.findViewById(priceId);
            capture = view.findViewById(widgetId);
            if (capture != null) {
                capture.setNeedPressedState(false);
            }
        }

        /**
         * Enables the button and the widget together; the holder itself stays clickable, which is
         * why onClick checks the widget's isEnabled.
         */
        public void setEnabled(boolean enabled) {
            edit.setEnabled(enabled);
            if (capture != null) {
                capture.setEnabled(enabled);
            }
        }
    }

    /**
     * Has the same shape as ItemHolderCalc but with a plain TextView; it is used for the tooltip
     * fields, where the price field is built with widget id 0.
     */
    private static class ItemHolder {
        View holder;
        TextView edit;
        CaptureModeWidget capture;

        ItemHolder(View view, int holderId, int priceId, int widgetId) {
            holder = view.findViewById(holderId);
            edit = view.findViewById(priceId);
            capture = view.findViewById(widgetId);
            if (capture != null) {
                capture.setNeedPressedState(false);
            }
        }

        void setEnabled(boolean enabled) {
            edit.setEnabled(enabled);
            if (capture != null) {
                capture.setEnabled(enabled);
            }
        }
    }

    /**
     * Caches a row's child views; newView stores it as the row tag and bindView reads it back.
     */
    private static class ViewHolder {
        ImageView UPLImageView;
        TextView name;
        CheckBox multiSelect;
        CalcButton price;
        ItemHolderCalc dist;
        ItemHolderCalc facing;

        View chevronContainer;
        LinearLayout tooltipLayout;
        ImageView tooltipApplyAll;
        FrameLayout tooltipDistApply;
        ItemHolder tooltipDist;
        FrameLayout tooltipFacingApply;
        ItemHolder tooltipFacing;
        FrameLayout tooltipPriceApply;
        ItemHolder tooltipPrice;
        View tooltipImage;
        View chevronDown;
        View chevronUp;

        Spinner reasonOOS;
        View details;
        ImageView lastSoldIndicator;

        ViewHolder(View view) {
            UPLImageView = view.findViewById(R.id.svm_distribution_frg_row_upl_image);
            name = view.findViewById(R.id.svm_distribution_frg_row_name);
            multiSelect = view.findViewById(R.id.distribution_frg_row_multiselect);
            price = view.findViewById(R.id.svm_distribution_frg_row_price_edit);
            dist = new ItemHolderCalc(view, R.id.svm_distribution_frg_row_dist_holder, R.id.svm_distribution_frg_row_dist_edit,
                    R.id.svm_distribution_frg_row_dist);
            facing = new ItemHolderCalc(view, R.id.svm_distribution_frg_row_facing_holder,
                    R.id.svm_distribution_frg_row_facing_edit, R.id.svm_distribution_frg_row_facing);
            //Tooltip part.
            tooltipLayout = view.findViewById(R.id.svm_distribution_frg_row_tooltip_container);
            tooltipApplyAll = view.findViewById(R.id.svm_distribution_frg_row_tooltip_last_all_values);
            tooltipDistApply = view.findViewById(R.id.svm_distribution_frg_row_tooltip_last_dist_holder);
            tooltipDist = new ItemHolder(view, R.id.svm_distribution_frg_row_tooltip_last_dist_holder,
                    R.id.svm_distribution_frg_row_tooltip_last_dist_edit, R.id.svm_distribution_frg_row_tooltip_last_dist);
            tooltipFacingApply = view.findViewById(R.id.svm_distribution_frg_row_tooltip_last_facing_holder);
            tooltipFacing = new ItemHolder(view, R.id.svm_distribution_frg_row_tooltip_last_facing_holder,
                    R.id.svm_distribution_frg_row_tooltip_last_facing_edit, R.id.svm_distribution_frg_row_tooltip_last_facing);
            tooltipPriceApply = view.findViewById(R.id.svm_distribution_frg_row_tooltip_last_price_holder);
            tooltipPrice = new ItemHolder(view, R.id.svm_distribution_frg_row_tooltip_last_price_holder,
                    R.id.svm_distribution_frg_row_tooltip_last_price_edit, 0);

            tooltipImage = view.findViewById(R.id.svm_distribution_frg_previous_value);
            chevronContainer = view.findViewById(R.id.svm_distribution_frg_chevron_container);
            chevronDown = view.findViewById(R.id.svm_distribution_frg_chevron_down);
            chevronUp = view.findViewById(R.id.svm_distribution_frg_chevron_up);

            reasonOOS = view.findViewById(R.id.svm_distribution_frg_reason_oos);
            details = view.findViewById(R.id.row_frg_distribution_details);
            lastSoldIndicator = view.findViewById(R.id.svm_distribution_frg_row_last_sold_indicator);
        }

        /**
         * The holder is GONE for a null or NOT_FIX mode; PRESENCE and ABSENCE show the widget and
         * hide the text, PRICE and STOCK do the reverse, and other modes leave the children as
         * they are.
         */
        public void setVisibility(CaptureModeEnum mode, ItemHolder holder) {
            holder.holder.setVisibility(mode == null || mode == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);
            if (mode == null) return;
            switch (mode) {
                case PRESENCE:
                case ABSENCE:
                    if (holder.capture != null) {
                        holder.capture.setVisibility(View.VISIBLE);
                    }
                    holder.edit.setVisibility(View.GONE);
                    break;
                case PRICE:
                case STOCK:
                    if (holder.capture != null) {
                        holder.capture.setVisibility(View.GONE);
                    }
                    holder.edit.setVisibility(View.VISIBLE);
                    break;
                default:
                    //do nothing
                    break;
            }
        }

        public void setVisibility(CaptureModeEnum mode, ItemHolderCalc holder) {
            holder.holder.setVisibility(mode == null || mode == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);
            if (mode == null) return;
            switch (mode) {
                case PRESENCE:
                case ABSENCE:
                    holder.capture.setVisibility(View.VISIBLE);
                    holder.edit.setVisibility(View.GONE);
                    break;
                case PRICE:
                case STOCK:
                    if (holder.capture != null) {
                        holder.capture.setVisibility(View.GONE);
                    }
                    holder.edit.setVisibility(View.VISIBLE);
                    break;
                default:
                    //do nothing
                    break;
            }
        }

        /**
         * For the price button, PRESENCE and ABSENCE turn the VISIBLE from the first line into
         * GONE, so the button shows only in PRICE, STOCK or another non-NOT_FIX mode the switch
         * passes over.
         */
        public void setVisibility(CaptureModeEnum mode, CalcButton holder) {
            holder.setVisibility(mode == null || mode == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);
            if (mode == null) return;
            switch (mode) {
                case PRESENCE:
                case ABSENCE:
                    holder.setVisibility(View.GONE);
                    break;
                case PRICE:
                case STOCK:
                    holder.setVisibility(View.VISIBLE);
                    break;
                default:
                    //do nothing
                    break;
            }
        }

        /**
         * The value is written according to the mode, but the enabled state is applied in every
         * case, including a null mode.
         */
        public void update(CaptureModeEnum mode, ItemHolder holder, String value, boolean enabled) {
            if (mode != null) {
                switch (mode) {
                    case PRESENCE:
                    case ABSENCE:
                        if (holder.capture != null) {
                            holder.capture.setState(WidgetStateEnum.getStateByValueSV(value));
                        }
                        break;
                    case PRICE:
                    case STOCK:
                        // A null value is shown as "0".
                        holder.edit.setText(value == null ? "0" : value);
                        break;
                    default:
                        //do nothing
                        break;
                }
            }
            holder.setEnabled(enabled);
        }

        public void update(CaptureModeEnum mode, ItemHolderCalc holder, String value, boolean enabled) {
            if (mode != null) {
                switch (mode) {
                    case PRESENCE:
                    case ABSENCE:
                        holder.capture.setState(WidgetStateEnum.getStateByValueSV(value));
                        break;
                    case PRICE:
                    case STOCK:
                        holder.edit.setText(value == null ? "0" : value);
                        break;
                    default:
                        //do nothing
                        break;
                }
            }
            holder.setEnabled(enabled);
        }

        /**
         * For example, 12.5 becomes "12.50" and null becomes "0.00"; Locale.ENGLISH keeps a dot as
         * the decimal separator on any device locale. Other modes leave the text unchanged.
         */
        public void update(CaptureModeEnum mode, CalcButton holder, Double value, boolean enabled) {
            if (mode == CaptureModeEnum.PRICE || mode == CaptureModeEnum.STOCK) {
                holder.setText(String.format(Locale.ENGLISH, "%.2f", value != null ? value : 0.0));
            }
            holder.setEnabled(enabled);
        }
    }

    /**
     * The price button and every id not listed, including the distribution and facing buttons and
     * the tooltip apply views, go to onItemSelected, which reads the tapped view's position tag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.svm_distribution_frg_row_price_edit:
            default:
                onItemSelected(v);
                break;
            // The widget is toggled only when it is both enabled and shown; if it is disabled, the
            // tap does nothing at all. The holder is not a CalcButton, so onItemSelected informs
            // the listener but records no numpad field.
            case R.id.svm_distribution_frg_row_dist_holder:
                CaptureModeWidget distCapture = v.findViewById(R.id.svm_distribution_frg_row_dist);
                if (distCapture.isEnabled()) {
                    if (distCapture.getVisibility() == View.VISIBLE) {
                        distCapture.toggle(mDistributionCaptureMode);
                    }
                    onItemSelected(v);
                }
                break;
            case R.id.svm_distribution_frg_row_facing_holder:
                CaptureModeWidget facingCaptureMode = v.findViewById(R.id.svm_distribution_frg_row_facing);
                if (facingCaptureMode.isEnabled()) {
                    if (facingCaptureMode.getVisibility() == View.VISIBLE) {
                        facingCaptureMode.toggle(mFacingCaptureMode);
                    }
                    onItemSelected(v);
                }
                break;
            // Here the tag is a product id, and a product already in the list is closed, otherwise
            // opened.
            case R.id.svm_distribution_frg_previous_value:
                changeTooltipVisibility(v, mOpenedTooltips.contains(v.getTag()));
                break;
            case R.id.svm_distribution_frg_chevron_up:
                changeTooltipVisibility(v, true);
                break;
            case R.id.svm_distribution_frg_chevron_down:
                changeTooltipVisibility(v, false);
                break;
        }
    }

    /**
     * Here open means the panel is currently open: true closes it and drops the id, false opens it
     * and adds the id. Only closing rebinds all rows; opening changes just this row's views.
     */
    private void changeTooltipVisibility(View v, boolean open) {
        ViewHolder holder = (ViewHolder) v.getTag(R.id.distribution_view_container);
        setTooltipVisibility(holder, !open);
        // The tag is declared as Integer, so remove resolves to remove(Object) and deletes the
        // product id, not the element at that index.
        Integer tag = (Integer) v.getTag();
        if (open) {
            mOpenedTooltips.remove(tag);
            notifyDataSetChanged();
        } else {
            mOpenedTooltips.add(tag);
        }
    }

    /**
     * Nothing happens without a listener; the listener hears every tap first, and only CalcButton
     * taps also update the numpad selection.
     */
    private void onItemSelected(View v) {
        if (mListener != null) {
            mListener.onItemSelected(v, (Integer) v.getTag());
            DistributionModel model = getItem((Integer) v.getTag());
            if (v instanceof CalcButton) {
                NumPad.NumPadSelectedData.SelectedField selectedField = NumPad.NumPadSelectedData.SelectedField.NOTHING_SELECTED;
                switch (v.getId()) {
                    case R.id.svm_distribution_frg_row_dist_edit:
                        selectedField = NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED;
                        break;
                    case R.id.svm_distribution_frg_row_facing_edit:
                        selectedField = NumPad.NumPadSelectedData.SelectedField.FACING_SELECTED;
                        break;
                    case R.id.svm_distribution_frg_row_price_edit:
                        selectedField = NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED;
                        break;
                }
                // For example, tapping the facing button of product 42 stores FACING_SELECTED with
                // 42; the rebind then marks that button on whichever row holds product 42 and
                // clears the buttons on every other row.
                mSelectedViewWithId.setSelection(selectedField, model.productId);
                v.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The tooltip fields use the same three modes as the main fields.
     */
    private void setupVisibility(ViewHolder viewHolder) {
        viewHolder.setVisibility(mPriceCaptureMode, viewHolder.price);
        viewHolder.setVisibility(mDistributionCaptureMode, viewHolder.dist);
        viewHolder.setVisibility(mFacingCaptureMode, viewHolder.facing);
        viewHolder.setVisibility(mPriceCaptureMode, viewHolder.tooltipPrice);
        viewHolder.setVisibility(mDistributionCaptureMode, viewHolder.tooltipDist);
        viewHolder.setVisibility(mFacingCaptureMode, viewHolder.tooltipFacing);
    }

    /**
     * Takes effect through a rebind of all rows.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * onCheckedChanged passes no arguments, so the listener reads the checked rows through
     * getSelectedItems.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position);

        void onCheckedChanged();
    }

    public void setOnItemSelected(OnItemSelectedListener onItemSelectedListener) {
        mListener = onItemSelectedListener;
    }

    /**
     * Item ids are product ids, so an id follows its product rather than its position.
     */
    @Override
    public long getItemId(int i) {
        DistributionModel product = getItem(i);
        return product.productId;
    }

    /**
     * Turning multiselect off forgets every checked row, while turning it on keeps whatever is
     * stored.
     */
    public void setMultiselectEnabled(boolean multiselectionState) {
        mIsMultiselectEnabled = multiselectionState;
        if (!multiselectionState) mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public boolean isMultiselectEnabled() {
        return mIsMultiselectEnabled;
    }

    /**
     * The adapter's own object is returned, so changes made through it show up at the next bind.
     */
    public SparseIntegerArrayParcelable getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * This pairs with onRestoreInstanceState, which reads back the same three keys.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_MULTI_SELECT_ENABLED, mIsMultiselectEnabled);
        outState.putParcelable(KEY_SELECTED_ITEMS, mSelectedItems);
        outState.putSerializable(KEY_OPENED_TOOLTIPS, mOpenedTooltips);
    }

    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mIsMultiselectEnabled = savedInstanceState.getBoolean(KEY_MULTI_SELECT_ENABLED);
        mSelectedItems = savedInstanceState.getParcelable(KEY_SELECTED_ITEMS);
        mOpenedTooltips = (ArrayList<Integer>) savedInstanceState.getSerializable(KEY_OPENED_TOOLTIPS);
        notifyDataSetChanged();
    }

    /**
     * For example, with 5 rows, true stores positions 0 to 4, each with its product id, while
     * false leaves the set empty.
     */
    public void selectItems(boolean isAll) {
        mSelectedItems.clear();
        if (isAll) {
            for (int i = 0; i < getCount(); i++) {
                mSelectedItems.put(i, getItem(i).productId);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only CheckBox sources are handled, with the position taken from the tag set in bindView.
     * Every change, including one caused by setChecked during binding, informs the listener and
     * rebinds all rows.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView instanceof CheckBox) {
            int position = (int) buttonView.getTag();
            DistributionModel item = getItem(position);
            if (isChecked) {
                mSelectedItems.put(position, item.productId);
            } else {
                mSelectedItems.remove(position);
            }
            if (mListener != null) mListener.onCheckedChanged();
            notifyDataSetChanged();
        }
    }
}
