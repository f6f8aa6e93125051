/*
 * Gives callers typed references to a fixed set of child views in the distribution row layout, so
 * each view is found by id only once. The inflate methods build the view tree from
 * R.layout.item_frg_distribution_row and pass its root to bind. bind looks up each required child
 * under that root in a fixed order and hands them all to the private constructor, or throws naming
 * the first id it could not find. The root must be a FrameLayout, since bind casts it. After
 * construction every field is final and points at a view inside the same tree that getRoot
 * returns.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;

/**
 * Implements ViewBinding so generic code can reach the row's top-level view through getRoot
 * without knowing the concrete class.
 */
public final class ItemFrgDistributionRowBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot; the public fields below point at descendants
     * of this view, not at the root itself.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView btnExpand;

    @NonNull
    public final CardView cvImage;

    @NonNull
    public final FrameLayout distributionFrgChevronContainer;

    @NonNull
    public final ImageView distributionFrgPreviousValue;

    @NonNull
    public final CaptureModeWidget distributionFrgRowDist;

    @NonNull
    public final CalcButton distributionFrgRowDistEdit;

    @NonNull
    public final FrameLayout distributionFrgRowDistHolder;

    @NonNull
    public final CaptureModeWidget distributionFrgRowFacing;

    @NonNull
    public final CalcButton distributionFrgRowFacingEdit;

    @NonNull
    public final FrameLayout distributionFrgRowFacingHolder;

    @NonNull
    public final CheckBox distributionFrgRowMultiselect;

    @NonNull
    public final TextView distributionFrgRowName;

    @NonNull
    public final CalcButton distributionFrgRowPriceHolder;

    /**
     * Typed as plain View, so any view class carrying this id satisfies bind, and callers get only
     * View methods without a cast.
     */
    @NonNull
    public final View distributionFrgRowSelectedIndicator;

    @NonNull
    public final LinearLayout distributionFrgRowTooltipContainer;

    @NonNull
    public final ImageView distributionFrgRowTooltipLastAllValues;

    @NonNull
    public final CaptureModeWidget distributionFrgRowTooltipLastDist;

    /**
     * Unlike the row's own edit fields, which are CalcButton, the tooltip's last-value edit fields
     * are typed TextView, so CalcButton-specific calls are not available on them.
     */
    @NonNull
    public final TextView distributionFrgRowTooltipLastDistEdit;

    @NonNull
    public final FrameLayout distributionFrgRowTooltipLastDistHolder;

    @NonNull
    public final CaptureModeWidget distributionFrgRowTooltipLastFacing;

    @NonNull
    public final TextView distributionFrgRowTooltipLastFacingEdit;

    @NonNull
    public final FrameLayout distributionFrgRowTooltipLastFacingHolder;

    @NonNull
    public final TextView distributionFrgRowTooltipLastPriceEdit;

    @NonNull
    public final FrameLayout distributionFrgRowTooltipLastPriceHolder;

    @NonNull
    public final ImageView distributionFrgRowUplImage;

    @NonNull
    public final RelativeLayout fullItemDistribution;

    @NonNull
    public final ImageView itemTodayOutletTaskLastSoldIndicator;

    @NonNull
    public final ImageView ivImage;

    @NonNull
    public final LinearLayout rowFrgDistributionContainer;

    @NonNull
    public final ImageView rowFrgDistributionDetails;

    @NonNull
    public final Spinner svmDistributionFrgReasonOos;

    private ItemFrgDistributionRowBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnExpand,
            @NonNull CardView cvImage, @NonNull FrameLayout distributionFrgChevronContainer,
            @NonNull ImageView distributionFrgPreviousValue,
            @NonNull CaptureModeWidget distributionFrgRowDist,
            @NonNull CalcButton distributionFrgRowDistEdit,
            @NonNull FrameLayout distributionFrgRowDistHolder,
            @NonNull CaptureModeWidget distributionFrgRowFacing,
            @NonNull CalcButton distributionFrgRowFacingEdit,
            @NonNull FrameLayout distributionFrgRowFacingHolder, @NonNull CheckBox distributionFrgRowMultiselect,
            @NonNull TextView distributionFrgRowName, @NonNull CalcButton distributionFrgRowPriceHolder,
            @NonNull View distributionFrgRowSelectedIndicator,
            @NonNull LinearLayout distributionFrgRowTooltipContainer,
            @NonNull ImageView distributionFrgRowTooltipLastAllValues,
            @NonNull CaptureModeWidget distributionFrgRowTooltipLastDist,
            @NonNull TextView distributionFrgRowTooltipLastDistEdit,
            @NonNull FrameLayout distributionFrgRowTooltipLastDistHolder,
            @NonNull CaptureModeWidget distributionFrgRowTooltipLastFacing,
            @NonNull TextView distributionFrgRowTooltipLastFacingEdit,
            @NonNull FrameLayout distributionFrgRowTooltipLastFacingHolder,
            @NonNull TextView distributionFrgRowTooltipLastPriceEdit,
            @NonNull FrameLayout distributionFrgRowTooltipLastPriceHolder,
            @NonNull ImageView distributionFrgRowUplImage, @NonNull RelativeLayout fullItemDistribution,
            @NonNull ImageView itemTodayOutletTaskLastSoldIndicator, @NonNull ImageView ivImage,
            @NonNull LinearLayout rowFrgDistributionContainer, @NonNull ImageView rowFrgDistributionDetails,
            @NonNull Spinner svmDistributionFrgReasonOos) {
        this.rootView = rootView;
        this.btnExpand = btnExpand;
        this.cvImage = cvImage;
        this.distributionFrgChevronContainer = distributionFrgChevronContainer;
        this.distributionFrgPreviousValue = distributionFrgPreviousValue;
        this.distributionFrgRowDist = distributionFrgRowDist;
        this.distributionFrgRowDistEdit = distributionFrgRowDistEdit;
        this.distributionFrgRowDistHolder = distributionFrgRowDistHolder;
        this.distributionFrgRowFacing = distributionFrgRowFacing;
        this.distributionFrgRowFacingEdit = distributionFrgRowFacingEdit;
        this.distributionFrgRowFacingHolder = distributionFrgRowFacingHolder;
        this.distributionFrgRowMultiselect = distributionFrgRowMultiselect;
        this.distributionFrgRowName = distributionFrgRowName;
        this.distributionFrgRowPriceHolder = distributionFrgRowPriceHolder;
        this.distributionFrgRowSelectedIndicator = distributionFrgRowSelectedIndicator;
        this.distributionFrgRowTooltipContainer = distributionFrgRowTooltipContainer;
        this.distributionFrgRowTooltipLastAllValues = distributionFrgRowTooltipLastAllValues;
        this.distributionFrgRowTooltipLastDist = distributionFrgRowTooltipLastDist;
        this.distributionFrgRowTooltipLastDistEdit = distributionFrgRowTooltipLastDistEdit;
        this.distributionFrgRowTooltipLastDistHolder = distributionFrgRowTooltipLastDistHolder;
        this.distributionFrgRowTooltipLastFacing = distributionFrgRowTooltipLastFacing;
        this.distributionFrgRowTooltipLastFacingEdit = distributionFrgRowTooltipLastFacingEdit;
        this.distributionFrgRowTooltipLastFacingHolder = distributionFrgRowTooltipLastFacingHolder;
        this.distributionFrgRowTooltipLastPriceEdit = distributionFrgRowTooltipLastPriceEdit;
        this.distributionFrgRowTooltipLastPriceHolder = distributionFrgRowTooltipLastPriceHolder;
        this.distributionFrgRowUplImage = distributionFrgRowUplImage;
        this.fullItemDistribution = fullItemDistribution;
        this.itemTodayOutletTaskLastSoldIndicator = itemTodayOutletTaskLastSoldIndicator;
        this.ivImage = ivImage;
        this.rowFrgDistributionContainer = rowFrgDistributionContainer;
        this.rowFrgDistributionDetails = rowFrgDistributionDetails;
        this.svmDistributionFrgReasonOos = svmDistributionFrgReasonOos;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        // Returns the same view object bind received, cast to FrameLayout, so adding it to a
        // parent or changing it affects the tree the fields point into.
        return rootView;
    }

    @NonNull
    public static ItemFrgDistributionRowBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no ViewGroup to build layout params for the root
        // from, so the returned row carries no parent-derived layout params until something adds
        // it to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemFrgDistributionRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToParent false, so a non-null parent is used only to build
        // the root's layout params; attaching is done separately below.
        View root = inflater.inflate(R.layout.item_frg_distribution_row, parent, false);
        // Passing attachToParent true with a null parent makes parent.addView throw
        // NullPointerException before any lookup runs.
        if (attachToParent) {
            parent.addView(root);
        }
        // Runs after the root has been added to the parent, so if a required id is missing the
        // exception from bind leaves the inflated root already attached.
        return bind(root);
    }

    @NonNull
    public static ItemFrgDistributionRowBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so that, after a break, it still holds the id whose
        // lookup just failed, and the code after the block can name it.
        int id;
        // Each of the 31 lookups breaks out of this block on null, skipping straight to the throw
        // below; only when every lookup succeeds does control reach the return. Lookups run in a
        // fixed order, so the first missing id in that order is the one reported.
        missingId: {
            id = R.id.btnExpand;
            // findChildViewById returns null when no descendant has the id. A view that has the id
            // but a different class is not treated as missing; the assignment to the typed local
            // fails with ClassCastException instead.
            ImageView btnExpand = ViewBindings.findChildViewById(rootView, id);
            if (btnExpand == null) {
                break missingId;
            }

            id = R.id.cv_image;
            CardView cvImage = ViewBindings.findChildViewById(rootView, id);
            if (cvImage == null) {
                break missingId;
            }

            id = R.id.distribution_frg_chevron_container;
            FrameLayout distributionFrgChevronContainer = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgChevronContainer == null) {
                break missingId;
            }

            id = R.id.distribution_frg_previous_value;
            ImageView distributionFrgPreviousValue = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgPreviousValue == null) {
                break missingId;
            }

            // The dist group is looked up as three separate views (the capture widget, its
            // CalcButton edit, and the holder frame), and each one must exist on its own.
            id = R.id.distribution_frg_row_dist;
            CaptureModeWidget distributionFrgRowDist = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowDist == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_dist_edit;
            CalcButton distributionFrgRowDistEdit = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowDistEdit == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_dist_holder;
            FrameLayout distributionFrgRowDistHolder = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowDistHolder == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_facing;
            CaptureModeWidget distributionFrgRowFacing = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowFacing == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_facing_edit;
            CalcButton distributionFrgRowFacingEdit = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowFacingEdit == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_facing_holder;
            FrameLayout distributionFrgRowFacingHolder = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowFacingHolder == null) {
                break missingId;
            }

            // A CheckBox is required even when the row is not in a multi-select state, so the
            // layout must always contain this id.
            id = R.id.distribution_frg_row_multiselect;
            CheckBox distributionFrgRowMultiselect = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowMultiselect == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_name;
            TextView distributionFrgRowName = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowName == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_price_holder;
            CalcButton distributionFrgRowPriceHolder = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowPriceHolder == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_selected_indicator;
            // Typed as View, so this check only tests that the id exists and places no limit on
            // the view's class.
            View distributionFrgRowSelectedIndicator = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowSelectedIndicator == null) {
                break missingId;
            }

            // The tooltip container and the tooltip children below are all looked up from the same
            // root rather than from the container, so they only need to appear somewhere under
            // rootView.
            id = R.id.distribution_frg_row_tooltip_container;
            LinearLayout distributionFrgRowTooltipContainer = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowTooltipContainer == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_tooltip_last_all_values;
            ImageView distributionFrgRowTooltipLastAllValues = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowTooltipLastAllValues == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_tooltip_last_dist;
            CaptureModeWidget distributionFrgRowTooltipLastDist = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowTooltipLastDist == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_tooltip_last_dist_edit;
            TextView distributionFrgRowTooltipLastDistEdit = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowTooltipLastDistEdit == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_tooltip_last_dist_holder;
            FrameLayout distributionFrgRowTooltipLastDistHolder = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowTooltipLastDistHolder == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_tooltip_last_facing;
            CaptureModeWidget distributionFrgRowTooltipLastFacing = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowTooltipLastFacing == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_tooltip_last_facing_edit;
            TextView distributionFrgRowTooltipLastFacingEdit = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowTooltipLastFacingEdit == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_tooltip_last_facing_holder;
            FrameLayout distributionFrgRowTooltipLastFacingHolder = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowTooltipLastFacingHolder == null) {
                break missingId;
            }

            // The tooltip price has only an edit text and a holder, with no CaptureModeWidget,
            // unlike the tooltip dist and facing groups; code that loops over the three groups
            // cannot treat price the same way.
            id = R.id.distribution_frg_row_tooltip_last_price_edit;
            TextView distributionFrgRowTooltipLastPriceEdit = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowTooltipLastPriceEdit == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_tooltip_last_price_holder;
            FrameLayout distributionFrgRowTooltipLastPriceHolder = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowTooltipLastPriceHolder == null) {
                break missingId;
            }

            id = R.id.distribution_frg_row_upl_image;
            ImageView distributionFrgRowUplImage = ViewBindings.findChildViewById(rootView, id);
            if (distributionFrgRowUplImage == null) {
                break missingId;
            }

            // This RelativeLayout is found by id as a descendant and is a different view from
            // rootView, which bind takes as a FrameLayout.
            id = R.id.full_item_distribution;
            RelativeLayout fullItemDistribution = ViewBindings.findChildViewById(rootView, id);
            if (fullItemDistribution == null) {
                break missingId;
            }

            id = R.id.item_today_outlet_task_last_sold_indicator;
            ImageView itemTodayOutletTaskLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
            if (itemTodayOutletTaskLastSoldIndicator == null) {
                break missingId;
            }

            id = R.id.iv_image;
            ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
            if (ivImage == null) {
                break missingId;
            }

            id = R.id.row_frg_distribution_container;
            LinearLayout rowFrgDistributionContainer = ViewBindings.findChildViewById(rootView, id);
            if (rowFrgDistributionContainer == null) {
                break missingId;
            }

            id = R.id.row_frg_distribution_details;
            ImageView rowFrgDistributionDetails = ViewBindings.findChildViewById(rootView, id);
            if (rowFrgDistributionDetails == null) {
                break missingId;
            }

            // Last required lookup; reaching the line after this block means all 31 child views
            // were found.
            id = R.id.svm_distribution_frg_reason_oos;
            Spinner svmDistributionFrgReasonOos = ViewBindings.findChildViewById(rootView, id);
            if (svmDistributionFrgReasonOos == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after every lookup has succeeded, so a root of
            // another type still fails here with ClassCastException rather than with the
            // missing-view message.
            return new ItemFrgDistributionRowBinding((FrameLayout) rootView, btnExpand, cvImage,
                    distributionFrgChevronContainer, distributionFrgPreviousValue, distributionFrgRowDist,
                    distributionFrgRowDistEdit, distributionFrgRowDistHolder, distributionFrgRowFacing,
                    distributionFrgRowFacingEdit, distributionFrgRowFacingHolder, distributionFrgRowMultiselect,
                    distributionFrgRowName, distributionFrgRowPriceHolder, distributionFrgRowSelectedIndicator,
                    distributionFrgRowTooltipContainer, distributionFrgRowTooltipLastAllValues,
                    distributionFrgRowTooltipLastDist, distributionFrgRowTooltipLastDistEdit,
                    distributionFrgRowTooltipLastDistHolder, distributionFrgRowTooltipLastFacing,
                    distributionFrgRowTooltipLastFacingEdit, distributionFrgRowTooltipLastFacingHolder,
                    distributionFrgRowTooltipLastPriceEdit, distributionFrgRowTooltipLastPriceHolder,
                    distributionFrgRowUplImage, fullItemDistribution, itemTodayOutletTaskLastSoldIndicator, ivImage,
                    rowFrgDistributionContainer, rowFrgDistributionDetails, svmDistributionFrgReasonOos);
        }
        // getResourceName turns the numeric id into a readable name of the form
        // package:type/entry, for example a failed cv_image lookup yields a name ending in
        // id/cv_image; an id unknown to these resources makes this call throw
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // The message is the fixed prefix joined with the resource name, so a missing cv_image
        // gives "Missing required view with ID: " followed by the full name ending in id/cv_image.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
