/*
 * Binds a list of DistributionModel rows to item views where price, distribution and facing are
 * shown and edited in the capture mode chosen for each, with optional last-value tooltips, a
 * multiselect checkbox, an out-of-stock reason spinner and product miniatures. newView builds a
 * ViewHolder and configures it once through setupView; bindView then refreshes it for each
 * position and tags every clickable child with that position, which onClick and onCheckedChanged
 * read back to find the model. Clicks are routed by view id to an OnItemActionListener, and each
 * click also moves the selected position and redraws the list. Selection, checked rows and opened
 * tooltips live in adapter fields keyed by position or product id, and
 * onSaveInstanceState/onRestoreInstanceState carry the multiselect flag, checked rows, selected
 * position and opened tooltips across a Bundle.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solroren.dbProviders.mainDb.visit.navigation.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.enums.EAutoFillingMode;
import com.solroren.sw.SWE.utils.SparseIntegerArrayParcelable;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.SWE.widgets.ImageDetailPopup;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.numpad.TouchDelegateComposite;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.photo_slider.GlideApp;
import com.solroren.sw.module.content.photo_slider.glide.EntityId;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.DistributionReasonOOSAdapter;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * One instance is the click and checked-change listener for every row it builds, so its handlers
 * tell rows apart only through the Integer position stored in each view's tag by bindView.
 */
public abstract class DistributionAdapter extends EntityLoaderAdapter<DistributionModel> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * UPL outlet ids for the visit's outlet, filled once in the constructor and passed to
     * UPL.getUPLProdsHilightPentagon so each row can show its highlight badge.
     */
    private final HashSet<Integer> mUplOLIdFilter = new HashSet<>();
    /**
     * Holds product ids, not positions, of rows whose tooltip is expanded in TOOLTIP mode;
     * bindView tests membership with model.mProductId, so the open state follows the product if
     * positions shift.
     */
    private ArrayList<Integer> mOpenedTooltips = new ArrayList<>();
    private boolean mIsMultiselectEnabled;
    /**
     * Records which field (price, distribution or facing) of which product currently owns the
     * numpad; bindView reads it to redraw that highlight on whichever recycled view shows the
     * product.
     */
    private NumPad.NumPadSelectedData<Integer> mSelectedViewWithId = new NumPad.NumPadSelectedData<>();
    private OnItemActionListener mListener;
    private ArrayList<Integer> mChangedItemIndexList = new ArrayList<>();
    /**
     * Product id of the last clicked row, -1 when none; initBackgroundColor paints the row with
     * this product in the selected colour.
     */
    private int mSelection = -1;
    /**
     * Image detail dialog opened from a miniature; onClick dismisses and clears it before handling
     * any other click.
     */
    private AlertDialog popup = null;
    /**
     * Product of the open image dialog; the dismiss listener resets these to "" and -1, so an id
     * of -1 means there is no dialog to reopen.
     */
    private String mImageDialogProductName = "";
    private int mImageDialogProductId = -1;

    /**
     * A null or NOT_FIX capture mode hides the matching column; STOCK and PRICE show a numeric
     * button, PRESENCE and ABSENCE a state widget.
     */
    private CaptureModeEnum mPriceCaptureMode;
    private CaptureModeEnum mDistributionCaptureMode;
    private CaptureModeEnum mFacingCaptureMode;
    private Consumer<Integer> mClickableZonesListener;

    /**
     * Decides how last values are offered: TOOLTIP shows an expandable panel per row,
     * ALWAYS_SHOW_TOOLTIP keeps it open whenever the row has last values, other modes hide it.
     */
    private EAutoFillingMode fillingMode;
    private final long mOlCardId;

    /**
     * List position of the selected row, -1 at construction; the selected indicator is drawn on
     * this row only while multiselect is off.
     */
    private int mSelectedPosition;
    private int mSelectedCalcBtnId;
    private int mColorNormal;
    private int mColorConcurrent;
    /**
     * Checked rows as position to product id; bindView counts a row as checked only when the id
     * stored at its position equals the product now at that position.
     */
    private SparseIntegerArrayParcelable mSelectedItems;

    private boolean mIsFacingEnabled;
    private boolean mIsOneLineProdName;
    private boolean mShowMiniatures;

    /**
     * Distribution or facing value treated as nothing entered: STOCK mode displays it as "0", and
     * a row whose values are all unset keeps a white background.
     */
    private static final String DEFAULT_VALUE = "-1";
    private static final String KEY_MULTI_SELECT_ENABLED = "DistributionAdapter.KEY_MULTI_SELECT_ENABLED";
    private static final String KEY_SELECTED_ITEMS = "DistributionAdapter.KEY_SELECTED_ITEMS";
    private static final String KEY_SELECTED_ID = "DistributionAdapter.KEY_SELECTED_ID";
    private static final String KEY_OPENED_TOOLTIPS = "DistributionAdapter.KEY_OPENED_TOOLTIPS";

    /**
     * Loaded once in the constructor and shared by every row's reason spinner adapter.
     */
    private final List<DistributionReasonOOSAdapter.ReasonModel> mReasonOOSList;

    protected DistributionAdapter(Fragment fragment, View emptyView, long outletId, CaptureModeEnum priceCaptureMode,
                                  CaptureModeEnum distributionCaptureMode, CaptureModeEnum facingCaptureMode,
                                  EAutoFillingMode fillingMode, boolean isFacingEnabled, long olCardId, Bundle state) {
        super(fragment, emptyView, state);
        mPriceCaptureMode = priceCaptureMode;
        mDistributionCaptureMode = distributionCaptureMode;
        mFacingCaptureMode = facingCaptureMode;
        this.fillingMode = fillingMode;
        mOlCardId = olCardId;

        mSelectedPosition = -1;
        mSelectedCalcBtnId = 0;
        // Product name colours: concurrent products use the blue colour, others the normal one.
        mColorNormal = mFragment.getResources().getColor(R.color._color_black_950);
        mColorConcurrent = mFragment.getResources().getColor(R.color._color_blue);
        mSelectedItems = new SparseIntegerArrayParcelable();

        // The UPL outlet map, preferences and reason list are read here once, so later changes to
        // them are not seen by this adapter instance.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(outletId));
        mIsFacingEnabled = isFacingEnabled;
        // True shows the product name on one line ending in an ellipsis, false lets it wrap.
        mIsOneLineProdName = Preferences.getObj().B_SHOW_FULL_PRODUCT_NAME.get();
        mShowMiniatures = UserPrefs.getObj().DISPLAY_PRODUCT_MINIATURES.get();
        mReasonOOSList = DbDistribution.getReasonsOOS();

    }


    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public Drawable getSelectedPositionBackground() {
        // Returns a new white drawable on each call.
        return new ColorDrawable(mFragment.getResources().getColor(R.color._color_white));
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // setupView applies mode-dependent visibility and listeners once per inflated row; this is
        // enough because the capture modes and facing flag are only assigned in the constructor.
        View retView = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.item_frg_distribution_row, parent, false);
        ViewHolder holder = new ViewHolder(retView);
        retView.setTag(holder);
        setupView(holder);
        // Registers the distribution and facing holders, the price button and the checkbox with a
        // TouchDelegateComposite on the row so row touches can be routed to them; posting waits
        // until the row is laid out and child bounds exist.
        retView.post(() -> {
            TouchDelegateComposite allTouches = new TouchDelegateComposite(retView);
            allTouches.setTouchDelegate(holder.dist.holder, retView);
            allTouches.setTouchDelegate(holder.facing.holder, retView);
            allTouches.setTouchDelegate(holder.priceCalcBtn, retView);
            allTouches.setTouchDelegate(holder.multiSelect, retView);

            retView.setTouchDelegate(allTouches);
        });
        return retView;
    }

    @Override
    protected void bindView(View view, int i) {
        ViewHolder vh = (ViewHolder) view.getTag();
        DistributionModel model = getItem(i);

        // Every clickable child gets the position as its tag; onClick and onCheckedChanged cast it
        // back to look up the model.
        vh.priceCalcBtn.setTag(i);
        vh.dist.setTag(i);
        vh.facing.setTag(i);
        vh.multiSelect.setTag(i);
        vh.allTooltipApply.setTag(i);
        vh.distrTooltipApply.setTag(i);
        vh.facingTooltipApply.setTag(i);
        vh.priceTooltipApply.setTag(i);
        vh.openDetails.setTag(i);

        // Null means the product has no UPL highlight, in which case the badge is removed from
        // layout.
        Drawable hilight = UPL.getUPLProdsHilightPentagon(model.mProductId, false, mUplOLIdFilter);
        initBackgroundColor(vh, model);

        if (hilight != null) {
            vh.UPLImageView.setVisibility(View.VISIBLE);
            vh.UPLImageView.setImageDrawable(hilight);
        } else
            vh.UPLImageView.setVisibility(View.GONE);

        vh.name.setText(model.mName);
        vh.name.setTextColor(model.mIsConcurrent ? mColorConcurrent : mColorNormal);
        if (mIsOneLineProdName) {
            vh.name.setSingleLine(true);
            vh.name.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            vh.name.setSingleLine(false);
            vh.name.setEllipsize(null);
        }
        // The attachment icon appears only when the product has content and multiselect is off; 0
        // clears the start drawable.
        int drawableStart = model.mHasContent && !mIsMultiselectEnabled ? R.drawable._ic_attachment : 0;
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                vh.name, drawableStart, 0, 0, 0);
        // The checkbox's delegated touch area is active only in multiselect; the null check covers
        // a row whose composite from newView has not been installed yet.
        view.post(() -> {
            TouchDelegateComposite allTouches = (TouchDelegateComposite) view.getTouchDelegate();
            if (allTouches != null) {
                allTouches.setEnabled(vh.multiSelect, mIsMultiselectEnabled);
            }
        });

        // In multiselect the checkbox replaces the details button and the selected indicator is
        // hidden; otherwise only the row at mSelectedPosition shows the indicator.
        boolean multiSelectIsChecked = false;
        if (mIsMultiselectEnabled) {
            multiSelectIsChecked = mSelectedItems.get(i, -1) == model.mProductId;
            vh.multiSelect.setVisibility(View.VISIBLE);
            vh.openDetails.setVisibility(View.INVISIBLE);
            vh.multiSelect.setChecked(multiSelectIsChecked);
            vh.selectedIndicator.setVisibility(View.INVISIBLE);
        } else {
            vh.multiSelect.setVisibility(View.INVISIBLE);
            vh.openDetails.setVisibility(View.VISIBLE);
            vh.selectedIndicator.setVisibility(i == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
        }

        // Price entry depends on the distribution value: in PRESENCE or ABSENCE it is off for the
        // absent value, "-1" or "0", in STOCK it is off for "0" or "-1", and any other mode leaves
        // it on. Example: STOCK with "5" enables price, with "0" it disables it.
        boolean enabledForMultiselect = true;

        if (mDistributionCaptureMode == CaptureModeEnum.PRESENCE || mDistributionCaptureMode == CaptureModeEnum.ABSENCE) {
            enabledForMultiselect = !model.mDistributionValue.equals(WidgetStateEnum.STATE_ABSENT.getStandardValue()) &&
                    !model.mDistributionValue.equals(DEFAULT_VALUE)
                    && !model.mDistributionValue.equals("0");
        } else if (mDistributionCaptureMode == CaptureModeEnum.STOCK) {
            enabledForMultiselect = !model.mDistributionValue.equals("0") && !model.mDistributionValue.equals(DEFAULT_VALUE);
        }

        // Tooltips need one of the two tooltip filling modes and at least one last value on the
        // model.
        boolean tooltipEnabled = (fillingMode.equals(EAutoFillingMode.TOOLTIP) ||
                fillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP))
                && model.hasLastValues();

        if (tooltipEnabled) {
            // The last-price entry is enabled under the same rule as the price button; the last
            // distribution is always enabled and the last facing follows the facing flag.
            vh.update(mPriceCaptureMode, vh.lastPrice, model.getLastPrice(),
                    mIsMultiselectEnabled ? enabledForMultiselect && multiSelectIsChecked : enabledForMultiselect);
            vh.update(mDistributionCaptureMode, vh.lastDist, model.mLastDistributionValue, true);
            vh.update(mFacingCaptureMode, vh.lastFacing, model.mLastFacingValue, mIsFacingEnabled);
            vh.facingTooltipApply.setEnabled(mIsFacingEnabled);
            vh.priceTooltipApply.setEnabled(mIsMultiselectEnabled ? enabledForMultiselect && multiSelectIsChecked : enabledForMultiselect);
            // The expand button and tooltip image carry both the position and the ViewHolder;
            // changeTooltipVisibility reads the holder through the distribution_view_container
            // key.
            vh.btnExpand.setTag(i);
            vh.btnExpand.setTag(R.id.distribution_view_container, vh);
            vh.tooltipImage.setTag(i);
            vh.tooltipImage.setTag(R.id.distribution_view_container, vh);
        }

        // The previous-value image appears only in TOOLTIP mode, and is disabled when the row has
        // no last values.
        vh.tooltipImage.setVisibility(fillingMode.equals(EAutoFillingMode.TOOLTIP) ? View.VISIBLE : View.GONE);
        vh.tooltipImage.setEnabled(tooltipEnabled);

        // The chevron area is GONE outside the tooltip modes and INVISIBLE when the row has no
        // last values, so rows with and without tooltips keep the same width.
        int visibility = View.GONE;
        if (fillingMode.equals(EAutoFillingMode.TOOLTIP) || fillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP))
            visibility = tooltipEnabled ? View.VISIBLE : View.INVISIBLE;
        vh.chevronContainer.setVisibility(visibility);
        boolean isTooltipOpened = mOpenedTooltips.contains(model.mProductId);

        initTooltipVisibility(vh, isTooltipOpened, tooltipEnabled);

        // Price needs a permitted distribution value and, in multiselect, a checked row;
        // distribution is editable unless multiselect is on and the row is unchecked.
        vh.update(mPriceCaptureMode, vh.priceCalcBtn, model.getPrice(),
                mIsMultiselectEnabled ? enabledForMultiselect && multiSelectIsChecked : enabledForMultiselect);
        vh.update(mDistributionCaptureMode, vh.dist, model.mDistributionValue,
                !mIsMultiselectEnabled || multiSelectIsChecked);
        // Concurrent products get a disabled placeholder facing: the column is drawn as a PRESENCE
        // widget in STATE_UNDEFINED_DISABLED instead of the model's facing value, unless facing is
        // hidden.
        boolean needDefaultFacing = mFacingCaptureMode != null
                && mFacingCaptureMode != CaptureModeEnum.NOT_FIX && model.mIsConcurrent;
        vh.update(needDefaultFacing ? CaptureModeEnum.PRESENCE : mFacingCaptureMode,
                vh.facing, needDefaultFacing ? WidgetStateEnum.STATE_UNDEFINED_DISABLED.getStandardValue() : model.mFacingValue,
                mIsMultiselectEnabled ? multiSelectIsChecked && mIsFacingEnabled : mIsFacingEnabled);

        // Only the field recorded for this product is drawn selected and the other two are reset;
        // a row for any other product has all three reset, clearing highlight left on a recycled
        // view.
        if (mSelectedViewWithId.checkId(model.mProductId)) {
            if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED)) {
                vh.dist.edit.setSelected();
                vh.priceCalcBtn.resetSelection();
                vh.facing.edit.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED)) {
                vh.priceCalcBtn.setSelected();
                vh.dist.edit.resetSelection();
                vh.facing.edit.resetSelection();
            } else if (mSelectedViewWithId.checkField(NumPad.NumPadSelectedData.SelectedField.FACING_SELECTED)) {
                vh.facing.edit.setSelected();
                vh.priceCalcBtn.resetSelection();
                vh.dist.edit.resetSelection();
            }
        } else {
            vh.priceCalcBtn.resetSelection();
            vh.dist.edit.resetSelection();
            vh.facing.edit.resetSelection();
        }

        // The reason spinner is used only when distribution is PRESENCE or ABSENCE style, the
        // preference is on and fewer than four zones are visible. This must follow the visibility
        // changes above, since the count reads them; with five zones visible there is no spinner,
        // with three there is.
        boolean needReasonOOS = mDistributionCaptureMode != CaptureModeEnum.STOCK &&
                mDistributionCaptureMode != CaptureModeEnum.NOT_FIX &&
                UserPrefs.getObj().REASON_OOS.get() &&
                vh.getClickableZonesCount() < 4;

        vh.reasonOOS.setVisibility(needReasonOOS ? View.VISIBLE : View.GONE);
        if (needReasonOOS) {
            // Within a row that uses the spinner it is shown only while the distribution widget is
            // in STATE_ABSENT, and is INVISIBLE otherwise so the row layout stays the same.
            vh.reasonOOS.setVisibility(vh.dist.capture.getState() == WidgetStateEnum.STATE_ABSENT ?
                    View.VISIBLE : View.INVISIBLE);
        }

        // The listener is one-shot: it receives the zone count of the first row bound after it was
        // set and is then cleared.
        if (mClickableZonesListener != null) {
            mClickableZonesListener.accept(vh.getClickableZonesCount());
            mClickableZonesListener = null;
        }

        // The last-sold indicator is drawn from model.mLastSold and hidden when that value is zero
        // or less.
        vh.lastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(model.mLastSold));
        vh.lastSoldIndicator.setVisibility(model.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);

        // Must run after the spinner visibility is settled, because initReasonOOS does nothing for
        // a spinner that is not VISIBLE.
        initReasonOOS(model, vh.reasonOOS);
        if (mShowMiniatures) {
            vh.cvImage.setVisibility(View.VISIBLE);
            // Glide loads the miniature keyed by product id and the Products content type, showing
            // the placeholder while loading and on error; the image is then tagged with its
            // position for onClick.
            GlideApp.with(view.getContext())
                    .load(new EntityId(String.valueOf(model.mProductId), ContentTypes.Products.getValue()))
                    .placeholder(R.drawable.ic_image_placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .error(R.drawable.ic_image_placeholder)
                    .into(vh.ivProductImage);
            vh.ivProductImage.setTag(i);
            vh.ivProductImage.setOnClickListener(this);
        } else {
            vh.cvImage.setVisibility(View.GONE);
        }

    }

    /**
     * Picks the row colour: the selected product gets the selected colour, otherwise any entered
     * value gets the changed colour, else white. Example: distribution "-1", facing "-1" and price
     * 0.0 stay white, while a price of 12.5 marks the row as changed. The tooltip panel takes the
     * same colour.
     */
    private void initBackgroundColor(ViewHolder vh, DistributionModel model) {
        int colorResId = R.color._color_white;
        if (mSelection == model.mProductId) {
            colorResId = R.color._color_selected_item;
        } else if (!model.mDistributionValue.equals(DEFAULT_VALUE) ||
                !model.mFacingValue.equals(DEFAULT_VALUE) ||
                (model.mPrice != null && !model.mPrice.equals(0.0))) {
            colorResId = R.color._color_changed_item;
        }
        int color = mListView.getContext().getResources().getColor(colorResId);
        vh.mFullListItem.setBackgroundColor(color);
        vh.tooltipContainer.setBackgroundColor(color);

    }


    /**
     * The consumer is called once with the clickable zone count of the next bound row; set it
     * again to receive another count.
     */
    public void setClickableZonesListener(Consumer<Integer> clickableZonesListener) {
        mClickableZonesListener = clickableZonesListener;
    }

    /**
     * Rebuilds the spinner for the bound model only when it is VISIBLE; the listener is detached
     * first so setting the adapter and the saved reason are not handled as a user choice.
     */
    private void initReasonOOS(DistributionModel model, Spinner spinner) {
        if (spinner.getVisibility() == View.VISIBLE) {
            spinner.setOnItemSelectedListener(null);

            DistributionReasonOOSAdapter adapter = new DistributionReasonOOSAdapter(mFragment.getContext(), mReasonOOSList, true);
            spinner.setAdapter(adapter);

            // A null reason leaves the spinner at the adapter's initial position.
            if (model.mOutOfStockReason != null) {
                spinner.setSelection(adapter.getItemPosition(model.mOutOfStockReason));
            }

            // The listener is attached again in a post, after this binding pass; from then on each
            // selection stores the reason on the model and writes the row's distribution, price
            // and reason to the database for this card.
            spinner.post(() -> spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    model.mOutOfStockReason = adapter.getItem(i).mReasonId;
                    // Uses the fully qualified DbDistribution of this package because the imported
                    // DbDistribution name refers to the supervisor class.
                    com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution.setDistribution(mOlCardId, String.valueOf(model.mProductId), model.mDistributionValue, String.valueOf(model.mPrice), model.mOutOfStockReason);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            }));
        }
    }

    /**
     * Only resets the stored button id to 0; the field highlight in mSelectedViewWithId is left as
     * it is.
     */
    public void resetSelectedCalcView() {
        mSelectedCalcBtnId = 0;
    }

    @Override
    public long getItemId(int i) {
        // Row ids are product ids, so an id stays with its product whatever the position.
        return getItem(i).mProductId;
    }


    /**
     * Caches the row's child views and holds the per-mode visibility and value logic, so bindView
     * can refresh a recycled row without repeated lookups.
     */
    private static class ViewHolder {
        RelativeLayout mFullListItem;
        ImageView UPLImageView;
        TextView name;
        CheckBox multiSelect;

        CalcButton priceCalcBtn;
        ItemHolderCalc dist;
        ItemHolderCalc facing;
        ItemHolder lastPrice, lastDist, lastFacing;

        View tooltipContainer;
        View allTooltipApply, distrTooltipApply, facingTooltipApply, priceTooltipApply;
        View selectedIndicator, tooltipImage, chevronContainer;
        ImageView btnExpand, openDetails, lastSoldIndicator;

        /**
         * Text shown in STOCK mode when the value is null or "-1".
         */
        String DISTRIBUTION_DEFAULT_VALUE = "0";
        Spinner reasonOOS;

        ImageView ivProductImage;
        View cvImage;


        public ViewHolder(View itemView) {
            mFullListItem = itemView.findViewById(R.id.full_item_distribution);
            UPLImageView = itemView.findViewById(R.id.distribution_frg_row_upl_image);
            name = (TextView) itemView.findViewById(R.id.distribution_frg_row_name);
            multiSelect = (CheckBox) itemView.findViewById(R.id.distribution_frg_row_multiselect);

            priceCalcBtn = (CalcButton) itemView.findViewById(R.id.distribution_frg_row_price_holder);
            dist = new ItemHolderCalc(itemView, R.id.distribution_frg_row_dist_holder,
                    R.id.distribution_frg_row_dist_edit, R.id.distribution_frg_row_dist);
            facing = new ItemHolderCalc(itemView, R.id.distribution_frg_row_facing_holder,
                    R.id.distribution_frg_row_facing_edit, R.id.distribution_frg_row_facing);

            lastPrice = new ItemHolder(itemView, R.id.distribution_frg_row_tooltip_last_price_holder,
                    R.id.distribution_frg_row_tooltip_last_price_edit, 0);
            lastDist = new ItemHolder(itemView, R.id.distribution_frg_row_tooltip_last_dist_holder,
                    R.id.distribution_frg_row_tooltip_last_dist_edit, R.id.distribution_frg_row_tooltip_last_dist);
            lastFacing = new ItemHolder(itemView, R.id.distribution_frg_row_tooltip_last_facing_holder,
                    R.id.distribution_frg_row_tooltip_last_facing_edit, R.id.distribution_frg_row_tooltip_last_facing);

            tooltipContainer = itemView.findViewById(R.id.distribution_frg_row_tooltip_container);
            allTooltipApply = itemView.findViewById(R.id.distribution_frg_row_tooltip_last_all_values);
            // These reuse the last-value holder ids, so each tooltip holder is also the click
            // target that applies that last value.
            distrTooltipApply = itemView.findViewById(R.id.distribution_frg_row_tooltip_last_dist_holder);
            facingTooltipApply = itemView.findViewById(R.id.distribution_frg_row_tooltip_last_facing_holder);
            priceTooltipApply = itemView.findViewById(R.id.distribution_frg_row_tooltip_last_price_holder);
            selectedIndicator = itemView.findViewById(R.id.distribution_frg_row_selected_indicator);
            tooltipImage = itemView.findViewById(R.id.distribution_frg_previous_value);
            chevronContainer = itemView.findViewById(R.id.distribution_frg_chevron_container);
            btnExpand = itemView.findViewById(R.id.btnExpand);

            openDetails = itemView.findViewById(R.id.row_frg_distribution_details);

            lastSoldIndicator = itemView.findViewById(R.id.item_today_outlet_task_last_sold_indicator);
            reasonOOS = itemView.findViewById(R.id.svm_distribution_frg_reason_oos);

            ivProductImage=itemView.findViewById(R.id.iv_image);
            cvImage = itemView.findViewById(R.id.cv_image);

        }

        /**
         * Counts which of five zones are VISIBLE: facing, distribution, price, previous-value
         * image and details button. The result reflects whatever visibility was last applied, so
         * call it after bindView has set those views.
         */
        public int getClickableZonesCount() {
            int clickableZonesCount = 0;

            if (facing.holder.getVisibility() == View.VISIBLE) {
                clickableZonesCount++;
            }

            if (dist.holder.getVisibility() == View.VISIBLE) {
                clickableZonesCount++;
            }

            if (priceCalcBtn.getVisibility() == View.VISIBLE) {
                clickableZonesCount++;
            }

            if (tooltipImage.getVisibility() == View.VISIBLE) {
                clickableZonesCount++;
            }

            if (openDetails.getVisibility() == View.VISIBLE) {
                clickableZonesCount++;
            }

            return clickableZonesCount;
        }


        /**
         * Hides the whole holder for a null or NOT_FIX mode; STOCK and PRICE show the text and
         * hide the capture widget, PRESENCE and ABSENCE do the reverse.
         */
        public void setVisibility(CaptureModeEnum captureMode, ItemHolder view) {
            int visibility = captureMode == null || captureMode == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE;
            view.holder.setVisibility(visibility);
            if (captureMode == null) return;
            switch (captureMode) {
                case STOCK:
                case PRICE:
                    if (view.capture != null)
                        view.capture.setVisibility(View.GONE);
                    view.edit.setVisibility(View.VISIBLE);
                    break;
                case PRESENCE:
                case ABSENCE:
                    view.capture.setVisibility(View.VISIBLE);
                    view.edit.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Same rules as the ItemHolder overload, applied to a row with a CalcButton edit.
         */
        public void setVisibility(CaptureModeEnum captureMode, ItemHolderCalc view) {
            int visibility = captureMode == null || captureMode == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE;
            view.holder.setVisibility(visibility);
            if (captureMode == null) return;
            switch (captureMode) {
                case STOCK:
                case PRICE:
                    if (view.capture != null)
                        view.capture.setVisibility(View.GONE);
                    view.edit.setVisibility(View.VISIBLE);
                    break;
                case PRESENCE:
                case ABSENCE:
                    view.capture.setVisibility(View.VISIBLE);
                    view.edit.setVisibility(View.GONE);
                    break;
            }
        }


        /**
         * The price button is shown only in STOCK or PRICE; a PRESENCE or ABSENCE mode first makes
         * it VISIBLE and then the switch hides it.
         */
        public void setVisibility(CaptureModeEnum captureMode, CalcButton btn) {
            int switcher = captureMode == null || captureMode == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE;
            btn.setVisibility(switcher);
            if (captureMode == null) return;
            switch (captureMode) {
                case STOCK:
                case PRICE:
                    btn.setVisibility(View.VISIBLE);
                    break;
                case PRESENCE:
                case ABSENCE:
                    btn.setVisibility(View.GONE);
                    break;
            }
        }


        /**
         * STOCK falls through to PRICE after mapping a null or "-1" value to "0"; for example "-1"
         * in STOCK shows "0", while "-1" in PRICE shows "-1". PRESENCE and ABSENCE set the widget
         * state from the standard value, and every mode then applies the enabled flag.
         */
        public void update(CaptureModeEnum captureMode, ItemHolder view, String value, boolean isEnabled) {
            if (captureMode != null) {
                switch (captureMode) {

                    case STOCK:
                        value = value == null || value.equals(DEFAULT_VALUE) ? DISTRIBUTION_DEFAULT_VALUE : value;
                    case PRICE:
                        view.edit.setText(value);
                        break;
                    case PRESENCE:
                    case ABSENCE:
                        view.capture.setState(WidgetStateEnum.getStateByValueStandard(value));
                        break;
                }
            }
            view.setEnabled(isEnabled);
        }

        public void update(CaptureModeEnum captureMode, ItemHolderCalc view, String value, boolean isEnabled) {
            if (captureMode != null) {
                switch (captureMode) {

                    case STOCK:
                        value = value == null || value.equals(DEFAULT_VALUE) ? DISTRIBUTION_DEFAULT_VALUE : value;
                    case PRICE:
                        view.edit.setText(value);
                        break;
                    case PRESENCE:
                    case ABSENCE:
                        view.capture.setState(WidgetStateEnum.getStateByValueStandard(value));
                        // This overload also writes the value into the numeric button, showing
                        // null or "3" as empty text.
                        value = value == null || value.equals("3") ? "" : value;
                        view.edit.setText(value);
                        break;
                }
            }
            view.setEnabled(isEnabled);
        }


        /**
         * Only STOCK and PRICE write text; for any other mode the button keeps its text and only
         * its enabled state changes.
         */
        public void update(CaptureModeEnum captureMode, CalcButton view, String value, boolean isEnabled) {
            if (captureMode != null) {
                switch (captureMode) {
                    case STOCK:
                        value = value == null || value.equals(DEFAULT_VALUE) ? DISTRIBUTION_DEFAULT_VALUE : value;
                    case PRICE:
                        view.setText(value);
                        break;
                }
            }
            view.setEnabled(isEnabled);
        }

    }

    /**
     * A last-value entry: a text view, its holder and an optional capture widget, which every use
     * checks for null.
     */
    private static class ItemHolder {
        TextView edit;
        View holder;
        CaptureModeWidget capture;

        public ItemHolder(View view, int holderId, int editId, int captureId) {
            holder = view.findViewById(holderId);
            edit = (TextView) view.findViewById(editId);
            capture = (CaptureModeWidget) view.findViewById(captureId);
            if (capture != null)
                capture.setNeedPressedState(false);
        }

        public void setEnabled(boolean isEnabled) {
            edit.setEnabled(isEnabled);
            if (capture != null)
                capture.setEnabled(isEnabled);
        }
    }


    /**
     * A live entry whose numeric part is a CalcButton; edit, capture widget and holder are all
     * made clickable and tagged together so a tap on any of them reaches onClick with the same
     * position.
     */
    private static class ItemHolderCalc {
        CalcButton edit;
        View holder;
        CaptureModeWidget capture;

        public ItemHolderCalc(View view, int holderId, int editId, int captureId) {
            holder = view.findViewById(holderId);
            edit = (CalcButton) view.findViewById(editId);
            capture = (CaptureModeWidget) view.findViewById(captureId);

            edit.setLongClickable(true);
            capture.setLongClickable(true);

            if (capture != null)
                capture.setNeedPressedState(false);
        }

        public void setEnabled(boolean isEnabled) {
            edit.setEnabled(isEnabled);
            if (capture != null)
                capture.setEnabled(isEnabled);
        }

        /**
         * One listener on all three views; onClick treats the edit, capture and holder ids of a
         * column as the same case.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            edit.setOnClickListener(listener);
            capture.setOnClickListener(listener);
            holder.setOnClickListener(listener);
        }

        /**
         * The same position on all three views, so whichever one is tapped resolves to the same
         * model.
         */
        public void setTag(int tag) {
            edit.setTag(tag);
            capture.setTag(tag);
            holder.setTag(tag);
        }

    }

    /**
     * TOOLTIP follows the row's stored open state; ALWAYS_SHOW_TOOLTIP hides the expand button and
     * shows the panel only when the row has last values; any other mode hides both.
     */
    private void initTooltipVisibility(ViewHolder vh, boolean isTooltipOpened, boolean tooltipEnabled) {
        if (fillingMode.equals(EAutoFillingMode.TOOLTIP)) {
            setTooltipVisibility(vh, isTooltipOpened);
        } else if (fillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP)) {
            vh.btnExpand.setVisibility(View.GONE);
            vh.tooltipContainer.setVisibility(tooltipEnabled ? View.VISIBLE : View.GONE);
        } else {
            vh.btnExpand.setVisibility(View.GONE);
            vh.tooltipContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opening shows the panel with an up chevron, closing hides it with a down chevron.
     */
    private void setTooltipVisibility(ViewHolder view, boolean isOpen) {
        view.btnExpand.setImageResource(isOpen ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);
        view.tooltipContainer.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }


    /**
     * Flips the clicked row's panel at once through its tagged ViewHolder. Closing removes the
     * product id and redraws the list; opening only adds it because the row is already updated.
     * The Integer cast makes remove take the object rather than an index.
     */
    private void changeTooltipVisibility(View childView, boolean isTooltipOpened, int itemIndex) {
        ViewHolder vh = (ViewHolder) childView.getTag(R.id.distribution_view_container);
        setTooltipVisibility(vh, !isTooltipOpened);
        if (isTooltipOpened) {
            mOpenedTooltips.remove((Integer) itemIndex);
            notifyDataSetChanged();
        } else {
            mOpenedTooltips.add(itemIndex);
        }
    }

    @Override
    public void onClick(View view) {
        // Any click first closes an open image dialog and forgets it.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }

        // The row's product becomes the selection through its id, while mSelectedPosition keeps
        // the list position; both are used when redrawing.
        Integer pos = (Integer) view.getTag();
        DistributionModel model = getItem(pos);
        setSelection(model.mProductId);
        mSelectedPosition = pos;
        switch (view.getId()) {
            case R.id.distribution_frg_row_price_holder:
                // Records the price button as the numpad target for this product and hands the
                // selection data to the listener's view through a tag.
                mSelectedCalcBtnId = view.getId();
                mListener.onShowPriceCalc(view, model);
                mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.PRICE_SELECTED, model.mProductId);
                view.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                break;
            case R.id.distribution_frg_row_dist:
            case R.id.distribution_frg_row_dist_holder:
            case R.id.distribution_frg_row_dist_edit:
                // In PRESENCE or ABSENCE the click toggles the widget state and passes the widget
                // on; in STOCK the numpad opens only when the numeric button itself was tapped.
                if (mDistributionCaptureMode == CaptureModeEnum.ABSENCE || mDistributionCaptureMode == CaptureModeEnum.PRESENCE) {
                    CaptureModeWidget capture = (CaptureModeWidget) view.findViewById(R.id.distribution_frg_row_dist);
                    capture.toggle(mDistributionCaptureMode);
                    mListener.onShowDistributionCalc(capture, model);
                } else if (view instanceof CalcButton) {
                    mListener.onShowDistributionCalc(view, model);
                    mSelectedCalcBtnId = view.getId();
                    mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.DISTRIBUTION_SELECTED, model.mProductId);
                    view.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                }
                break;
            case R.id.distribution_frg_row_facing:
            case R.id.distribution_frg_row_facing_holder:
            case R.id.distribution_frg_row_facing_edit:
                if (mFacingCaptureMode == CaptureModeEnum.ABSENCE || mFacingCaptureMode == CaptureModeEnum.PRESENCE) {
                    CaptureModeWidget capture = (CaptureModeWidget) view.findViewById(R.id.distribution_frg_row_facing);
                    capture.toggle(mFacingCaptureMode).getStandardValue();
                    mListener.onShowFacingCalc(capture, model);
                } else if (view instanceof CalcButton && !model.mIsConcurrent) {
                    mListener.onShowFacingCalc(view, model);
                    mSelectedCalcBtnId = view.getId();
                    mSelectedViewWithId.setSelection(NumPad.NumPadSelectedData.SelectedField.FACING_SELECTED, model.mProductId);
                    view.setTag(R.id.calculator_selected_view_tag, mSelectedViewWithId);
                }
                break;
            case R.id.distribution_frg_row_tooltip_last_dist:
            case R.id.distribution_frg_row_tooltip_last_dist_edit:
            case R.id.distribution_frg_row_tooltip_last_dist_holder:
                mListener.onDistributionTooltipClick(model);
                break;
            case R.id.distribution_frg_row_tooltip_last_facing:
            case R.id.distribution_frg_row_tooltip_last_facing_edit:
            case R.id.distribution_frg_row_tooltip_last_facing_holder:
                mListener.onFacingTooltipClick(model);
                break;
            case R.id.distribution_frg_row_tooltip_last_price_holder:
                mListener.onPriceTooltipClick(model);
                break;
            case R.id.distribution_frg_row_tooltip_last_all_values:
                mListener.onAllTooltipClick(model);
                break;
            // The expand button and the previous-value image both toggle the same open state,
            // keyed by product id.
            case R.id.btnExpand: {
                boolean isTooltipOpened = mOpenedTooltips.contains(model.mProductId);
                changeTooltipVisibility(view, isTooltipOpened, model.mProductId);
                break;
            }
            case R.id.row_frg_distribution_details:
                mListener.onDetailsClick(pos);
                break;
            case R.id.distribution_frg_previous_value: {
                boolean isTooltipOpened = mOpenedTooltips.contains(model.mProductId);
                changeTooltipVisibility(view, isTooltipOpened, model.mProductId);
                break;
            }
            case R.id.iv_image:
                showImageDialog(view.getContext(), model.mName, model.mProductId);
                break;
        }
        // Every click ends by moving the selected position to the clicked row, redrawing the list
        // and notifying the listener.
        onSelectedPositionChanged(pos);
    }

    /**
     * Reopens the image dialog from saved values; an id of 0 or less, such as the -1 reset value,
     * opens nothing.
     */
    public void setupVisibleImageDialog(Context context, String productName, int productId) {
        if (productId > 0) {
            showImageDialog(context, productName, productId);
        }
    }

    public String getImageDialogProductName() {
        return mImageDialogProductName;
    }

    public int getImageDialogProductId() {
        return mImageDialogProductId;
    }

    /**
     * Remembers the product while the dialog is up so callers can read it through the getters;
     * dismissing the dialog clears both values.
     */
    private void showImageDialog(Context context, String productName, int productId) {
        mImageDialogProductName = productName;
        mImageDialogProductId = productId;
        popup = new ImageDetailPopup().getPopup(context, productName, String.valueOf(productId), ContentTypes.Products.getValue());
        popup.setOnDismissListener(dialog -> {
            mImageDialogProductName = "";
            mImageDialogProductId = -1;
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton instanceof CheckBox) {
            int pos = (int) compoundButton.getTag();
            DistributionModel model = getItem(pos);
            if (b)
                mSelectedItems.put(pos, model.mProductId);
            else
                mSelectedItems.remove(pos);
            if (mListener != null)
                mListener.onItemSelected();
            notifyDataSetChanged();
        }
    }

    public ArrayList<Integer> getChangedItemIndexList() {
        return mChangedItemIndexList;
    }

    public int getSelection() {
        return mSelection;
    }

    public void setSelection(int selection) {
        mSelection = selection;
    }

    private void setupView(ViewHolder vh) {
        vh.setVisibility(mPriceCaptureMode, vh.priceCalcBtn);
        vh.setVisibility(mDistributionCaptureMode, vh.dist);
        vh.setVisibility(mFacingCaptureMode, vh.facing);

        vh.priceCalcBtn.setOnClickListener(this);
        vh.openDetails.setOnClickListener(this);
        vh.dist.setOnClickListener(this);
        vh.facing.setOnClickListener(mIsFacingEnabled ? this : null);
        vh.multiSelect.setOnCheckedChangeListener(this);
        int transparentColor = ContextCompat.getColor(mFragment.getContext(), R.color.transparent);
        vh.dist.holder.setBackgroundColor(transparentColor);
        vh.facing.holder.setBackgroundColor(transparentColor);

        vh.allTooltipApply.setOnClickListener(this);

        vh.distrTooltipApply.setOnClickListener(this);
        vh.facingTooltipApply.setOnClickListener(this);
        vh.priceTooltipApply.setOnClickListener(this);

        vh.setVisibility(mPriceCaptureMode, vh.lastPrice);
        vh.setVisibility(mDistributionCaptureMode, vh.lastDist);
        vh.setVisibility(mFacingCaptureMode, vh.lastFacing);


        vh.btnExpand.setOnClickListener(this);
        vh.tooltipImage.setOnClickListener(this);
    }

    /**
     * Saves the multiselect flag, checked rows, selected position and the product ids of opened
     * tooltips under the adapter's keys.
     */
    public void onSaveInstanceState(Bundle state) {
        state.putBoolean(KEY_MULTI_SELECT_ENABLED, mIsMultiselectEnabled);
        state.putParcelable(KEY_SELECTED_ITEMS, mSelectedItems);
        state.putInt(KEY_SELECTED_ID, mSelectedPosition);
        state.putSerializable(KEY_OPENED_TOOLTIPS, mOpenedTooltips);
    }

    /**
     * Expects a Bundle written by onSaveInstanceState, since the casts and parcel types assume
     * those keys; the list is redrawn afterwards.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mIsMultiselectEnabled = savedInstanceState.getBoolean(KEY_MULTI_SELECT_ENABLED, false);
        mSelectedItems = savedInstanceState.getParcelable(KEY_SELECTED_ITEMS);
        mSelectedPosition = savedInstanceState.getInt(KEY_SELECTED_ID, 0);
        mOpenedTooltips = (ArrayList<Integer>) savedInstanceState.getSerializable(KEY_OPENED_TOOLTIPS);
        notifyDataSetChanged();
    }

    /**
     * Clears all checks, then with selectAll maps every current position to its product id; the
     * listener is told after the redraw.
     */
    public void selectItems(boolean selectAll) {
        mSelectedItems.clear();
        if (selectAll) {
            for (int i = 0; i < getCount(); i++) {
                DistributionModel model = getItem(i);
                mSelectedItems.put(i, model.mProductId);
            }
        }
        notifyDataSetChanged();
        if (mListener != null)
            mListener.onItemSelected();
    }

    /**
     * Moves the selected indicator to the given position and redraws the list.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Called at the end of every onClick; updates the position and then notifies the listener if
     * one is set.
     */
    @Override
    public void onSelectedPositionChanged(int position) {
        setSelectedPosition(position);
        if (mListener != null)
            mListener.onItemSelected();
    }

    public void setActionListener(OnItemActionListener listener) {
        mListener = listener;
    }

    /**
     * Turning multiselect off drops all checked rows, so turning it back on starts with none
     * checked.
     */
    public void setMultiselectEnabled(boolean isMultiselectEnabled) {
        mIsMultiselectEnabled = isMultiselectEnabled;
        if (!isMultiselectEnabled)
            mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public boolean isMultiselectEnabled() {
        return mIsMultiselectEnabled;
    }

    /**
     * Returns the adapter's own map, so changes made by the caller affect what bindView shows.
     */
    public SparseIntegerArrayParcelable getSelectedItems() {
        return mSelectedItems;
    }


    /**
     * Receives the row actions from onClick and onCheckedChanged; show-calc callbacks get the
     * clicked view or capture widget, tooltip callbacks the model whose last values were chosen.
     */
    public interface OnItemActionListener {
        void onShowPriceCalc(View view, DistributionModel model);

        void onShowDistributionCalc(View view, DistributionModel model);

        void onShowFacingCalc(View view, DistributionModel model);

        void onItemSelected();

        void onDistributionTooltipClick(DistributionModel model);

        void onFacingTooltipClick(DistributionModel model);

        void onPriceTooltipClick(DistributionModel model);

        void onAllTooltipClick(DistributionModel model);

        void onDetailsClick(int position);
    }
}
