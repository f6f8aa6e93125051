/*
 * Binds the 27 child views of the svm_distribution_frg_row layout, whose root is a RelativeLayout,
 * to typed fields for one row. Several of these are the project's own CaptureModeWidget and
 * CalcButton classes. Either inflate method creates the row, optionally attaches it to a parent,
 * and then passes the root to bind. bind looks up every child in field order, breaking out at the
 * first one that is absent. Only after every lookup succeeds does it cast the root and build the
 * immutable binding. If a child is missing, it throws and names that child.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;

public final class SvmDistributionFrgRowBinding implements ViewBinding {
  /**
   * Returned by getRoot. Unlike the header binding, the root is not reused as any child field, and
   * it is cast to RelativeLayout only at the end of bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox distributionFrgRowMultiselect;

  @NonNull
  public final ImageView rowFrgDistributionDetails;

  @NonNull
  public final FrameLayout svmDistributionFrgChevronContainer;

  @NonNull
  public final ImageView svmDistributionFrgChevronDown;

  @NonNull
  public final ImageView svmDistributionFrgChevronUp;

  @NonNull
  public final ImageView svmDistributionFrgPreviousValue;

  @NonNull
  public final Spinner svmDistributionFrgReasonOos;

  @NonNull
  public final CaptureModeWidget svmDistributionFrgRowDist;

  /**
   * Typed as the project's CalcButton; bind assigns the found view to this exact type, so the
   * layout must declare this class for the id or bind fails with ClassCastException.
   */
  @NonNull
  public final CalcButton svmDistributionFrgRowDistEdit;

  @NonNull
  public final FrameLayout svmDistributionFrgRowDistHolder;

  @NonNull
  public final CaptureModeWidget svmDistributionFrgRowFacing;

  @NonNull
  public final CalcButton svmDistributionFrgRowFacingEdit;

  @NonNull
  public final FrameLayout svmDistributionFrgRowFacingHolder;

  @NonNull
  public final ImageView svmDistributionFrgRowLastSoldIndicator;

  @NonNull
  public final TextView svmDistributionFrgRowName;

  @NonNull
  public final CalcButton svmDistributionFrgRowPriceEdit;

  @NonNull
  public final LinearLayout svmDistributionFrgRowTooltipContainer;

  @NonNull
  public final ImageView svmDistributionFrgRowTooltipLastAllValues;

  @NonNull
  public final CaptureModeWidget svmDistributionFrgRowTooltipLastDist;

  /**
   * The tooltip's edit views are plain TextViews while the row's own edit views are CalcButtons.
   * If a layout element's class changes, the field, the constructor parameter and the local in
   * bind must all change with it.
   */
  @NonNull
  public final TextView svmDistributionFrgRowTooltipLastDistEdit;

  @NonNull
  public final FrameLayout svmDistributionFrgRowTooltipLastDistHolder;

  @NonNull
  public final CaptureModeWidget svmDistributionFrgRowTooltipLastFacing;

  @NonNull
  public final TextView svmDistributionFrgRowTooltipLastFacingEdit;

  @NonNull
  public final FrameLayout svmDistributionFrgRowTooltipLastFacingHolder;

  @NonNull
  public final TextView svmDistributionFrgRowTooltipLastPriceEdit;

  @NonNull
  public final FrameLayout svmDistributionFrgRowTooltipLastPriceHolder;

  @NonNull
  public final ImageView svmDistributionFrgRowUplImage;

  /**
   * Assigns each view as given; bind passes all 28 arguments by position, and several adjacent
   * parameters share a type. Reordering fields here without reordering the call in bind would
   * compile yet bind views to the wrong fields.
   */
  private SvmDistributionFrgRowBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox distributionFrgRowMultiselect,
      @NonNull ImageView rowFrgDistributionDetails,
      @NonNull FrameLayout svmDistributionFrgChevronContainer,
      @NonNull ImageView svmDistributionFrgChevronDown, @NonNull ImageView svmDistributionFrgChevronUp,
      @NonNull ImageView svmDistributionFrgPreviousValue,
      @NonNull Spinner svmDistributionFrgReasonOos,
      @NonNull CaptureModeWidget svmDistributionFrgRowDist,
      @NonNull CalcButton svmDistributionFrgRowDistEdit,
      @NonNull FrameLayout svmDistributionFrgRowDistHolder,
      @NonNull CaptureModeWidget svmDistributionFrgRowFacing,
      @NonNull CalcButton svmDistributionFrgRowFacingEdit,
      @NonNull FrameLayout svmDistributionFrgRowFacingHolder,
      @NonNull ImageView svmDistributionFrgRowLastSoldIndicator,
      @NonNull TextView svmDistributionFrgRowName,
      @NonNull CalcButton svmDistributionFrgRowPriceEdit,
      @NonNull LinearLayout svmDistributionFrgRowTooltipContainer,
      @NonNull ImageView svmDistributionFrgRowTooltipLastAllValues,
      @NonNull CaptureModeWidget svmDistributionFrgRowTooltipLastDist,
      @NonNull TextView svmDistributionFrgRowTooltipLastDistEdit,
      @NonNull FrameLayout svmDistributionFrgRowTooltipLastDistHolder,
      @NonNull CaptureModeWidget svmDistributionFrgRowTooltipLastFacing,
      @NonNull TextView svmDistributionFrgRowTooltipLastFacingEdit,
      @NonNull FrameLayout svmDistributionFrgRowTooltipLastFacingHolder,
      @NonNull TextView svmDistributionFrgRowTooltipLastPriceEdit,
      @NonNull FrameLayout svmDistributionFrgRowTooltipLastPriceHolder,
      @NonNull ImageView svmDistributionFrgRowUplImage) {
    this.rootView = rootView;
    this.distributionFrgRowMultiselect = distributionFrgRowMultiselect;
    this.rowFrgDistributionDetails = rowFrgDistributionDetails;
    this.svmDistributionFrgChevronContainer = svmDistributionFrgChevronContainer;
    this.svmDistributionFrgChevronDown = svmDistributionFrgChevronDown;
    this.svmDistributionFrgChevronUp = svmDistributionFrgChevronUp;
    this.svmDistributionFrgPreviousValue = svmDistributionFrgPreviousValue;
    this.svmDistributionFrgReasonOos = svmDistributionFrgReasonOos;
    this.svmDistributionFrgRowDist = svmDistributionFrgRowDist;
    this.svmDistributionFrgRowDistEdit = svmDistributionFrgRowDistEdit;
    this.svmDistributionFrgRowDistHolder = svmDistributionFrgRowDistHolder;
    this.svmDistributionFrgRowFacing = svmDistributionFrgRowFacing;
    this.svmDistributionFrgRowFacingEdit = svmDistributionFrgRowFacingEdit;
    this.svmDistributionFrgRowFacingHolder = svmDistributionFrgRowFacingHolder;
    this.svmDistributionFrgRowLastSoldIndicator = svmDistributionFrgRowLastSoldIndicator;
    this.svmDistributionFrgRowName = svmDistributionFrgRowName;
    this.svmDistributionFrgRowPriceEdit = svmDistributionFrgRowPriceEdit;
    this.svmDistributionFrgRowTooltipContainer = svmDistributionFrgRowTooltipContainer;
    this.svmDistributionFrgRowTooltipLastAllValues = svmDistributionFrgRowTooltipLastAllValues;
    this.svmDistributionFrgRowTooltipLastDist = svmDistributionFrgRowTooltipLastDist;
    this.svmDistributionFrgRowTooltipLastDistEdit = svmDistributionFrgRowTooltipLastDistEdit;
    this.svmDistributionFrgRowTooltipLastDistHolder = svmDistributionFrgRowTooltipLastDistHolder;
    this.svmDistributionFrgRowTooltipLastFacing = svmDistributionFrgRowTooltipLastFacing;
    this.svmDistributionFrgRowTooltipLastFacingEdit = svmDistributionFrgRowTooltipLastFacingEdit;
    this.svmDistributionFrgRowTooltipLastFacingHolder = svmDistributionFrgRowTooltipLastFacingHolder;
    this.svmDistributionFrgRowTooltipLastPriceEdit = svmDistributionFrgRowTooltipLastPriceEdit;
    this.svmDistributionFrgRowTooltipLastPriceHolder = svmDistributionFrgRowTooltipLastPriceHolder;
    this.svmDistributionFrgRowUplImage = svmDistributionFrgRowUplImage;
  }

  /**
   * Narrows ViewBinding's View return type to RelativeLayout for callers that need layout-specific
   * methods.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes are not resolved against one and the row is left
   * unattached, for a caller such as a list adapter to add it later.
   */
  @NonNull
  public static SvmDistributionFrgRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since addView is called on it otherwise.
   */
  @NonNull
  public static SvmDistributionFrgRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row root itself, not the parent. It still lets
    // a non-null parent supply layout params, so the manual addView below attaches a properly
    // configured view.
    View root = inflater.inflate(R.layout.svm_distribution_frg_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Attaching happens before bind, so a row with a missing child has already been added to
    // parent when bind throws.
    return bind(root);
  }

  @NonNull
  public static SvmDistributionFrgRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      // Lookups run in field order, and id is updated before each one so that after a break it
      // names the first absent view.
      id = R.id.distribution_frg_row_multiselect;
      // findChildViewById searches only below rootView, never the root itself. Its generic result
      // is cast on assignment, so a view with the right id but the wrong class throws
      // ClassCastException here rather than returning null.
      CheckBox distributionFrgRowMultiselect = ViewBindings.findChildViewById(rootView, id);
      if (distributionFrgRowMultiselect == null) {
        break missingId;
      }

      id = R.id.row_frg_distribution_details;
      ImageView rowFrgDistributionDetails = ViewBindings.findChildViewById(rootView, id);
      if (rowFrgDistributionDetails == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_chevron_container;
      FrameLayout svmDistributionFrgChevronContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgChevronContainer == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_chevron_down;
      ImageView svmDistributionFrgChevronDown = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgChevronDown == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_chevron_up;
      ImageView svmDistributionFrgChevronUp = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgChevronUp == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_previous_value;
      ImageView svmDistributionFrgPreviousValue = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgPreviousValue == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_reason_oos;
      Spinner svmDistributionFrgReasonOos = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgReasonOos == null) {
        break missingId;
      }

      // The three CaptureModeWidget lookups (row dist, row facing and the tooltip pair) depend on
      // the layout using that class for these ids; any other view type fails on this assignment.
      id = R.id.svm_distribution_frg_row_dist;
      CaptureModeWidget svmDistributionFrgRowDist = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowDist == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_dist_edit;
      CalcButton svmDistributionFrgRowDistEdit = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowDistEdit == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_dist_holder;
      FrameLayout svmDistributionFrgRowDistHolder = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowDistHolder == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_facing;
      CaptureModeWidget svmDistributionFrgRowFacing = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowFacing == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_facing_edit;
      CalcButton svmDistributionFrgRowFacingEdit = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowFacingEdit == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_facing_holder;
      FrameLayout svmDistributionFrgRowFacingHolder = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowFacingHolder == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_last_sold_indicator;
      ImageView svmDistributionFrgRowLastSoldIndicator = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowLastSoldIndicator == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_name;
      TextView svmDistributionFrgRowName = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowName == null) {
        break missingId;
      }

      // Price has only a CalcButton in the row, with no CaptureModeWidget or holder, unlike dist
      // and facing, so there is one lookup here instead of three.
      id = R.id.svm_distribution_frg_row_price_edit;
      CalcButton svmDistributionFrgRowPriceEdit = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowPriceEdit == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_tooltip_container;
      LinearLayout svmDistributionFrgRowTooltipContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowTooltipContainer == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_tooltip_last_all_values;
      ImageView svmDistributionFrgRowTooltipLastAllValues = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowTooltipLastAllValues == null) {
        break missingId;
      }

      // The tooltip views repeat the widget, edit and holder triple used for dist and facing.
      // Price has only an edit and a holder, which gives eight tooltip-related lookups counting
      // the container and the all-values image.
      id = R.id.svm_distribution_frg_row_tooltip_last_dist;
      CaptureModeWidget svmDistributionFrgRowTooltipLastDist = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowTooltipLastDist == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_tooltip_last_dist_edit;
      TextView svmDistributionFrgRowTooltipLastDistEdit = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowTooltipLastDistEdit == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_tooltip_last_dist_holder;
      FrameLayout svmDistributionFrgRowTooltipLastDistHolder = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowTooltipLastDistHolder == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_tooltip_last_facing;
      CaptureModeWidget svmDistributionFrgRowTooltipLastFacing = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowTooltipLastFacing == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_tooltip_last_facing_edit;
      TextView svmDistributionFrgRowTooltipLastFacingEdit = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowTooltipLastFacingEdit == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_tooltip_last_facing_holder;
      FrameLayout svmDistributionFrgRowTooltipLastFacingHolder = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowTooltipLastFacingHolder == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_tooltip_last_price_edit;
      TextView svmDistributionFrgRowTooltipLastPriceEdit = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowTooltipLastPriceEdit == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_tooltip_last_price_holder;
      FrameLayout svmDistributionFrgRowTooltipLastPriceHolder = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowTooltipLastPriceHolder == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_row_upl_image;
      ImageView svmDistributionFrgRowUplImage = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgRowUplImage == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeed. The root is cast here, after every child check,
      // so a non-RelativeLayout root that has all children fails with ClassCastException rather
      // than the missing-view error.
      return new SvmDistributionFrgRowBinding((RelativeLayout) rootView,
          distributionFrgRowMultiselect, rowFrgDistributionDetails,
          svmDistributionFrgChevronContainer, svmDistributionFrgChevronDown,
          svmDistributionFrgChevronUp, svmDistributionFrgPreviousValue,
          svmDistributionFrgReasonOos, svmDistributionFrgRowDist, svmDistributionFrgRowDistEdit,
          svmDistributionFrgRowDistHolder, svmDistributionFrgRowFacing, svmDistributionFrgRowFacingEdit,
          svmDistributionFrgRowFacingHolder, svmDistributionFrgRowLastSoldIndicator,
          svmDistributionFrgRowName, svmDistributionFrgRowPriceEdit,
          svmDistributionFrgRowTooltipContainer, svmDistributionFrgRowTooltipLastAllValues,
          svmDistributionFrgRowTooltipLastDist, svmDistributionFrgRowTooltipLastDistEdit,
          svmDistributionFrgRowTooltipLastDistHolder, svmDistributionFrgRowTooltipLastFacing,
          svmDistributionFrgRowTooltipLastFacingEdit, svmDistributionFrgRowTooltipLastFacingHolder,
          svmDistributionFrgRowTooltipLastPriceEdit, svmDistributionFrgRowTooltipLastPriceHolder,
          svmDistributionFrgRowUplImage);
    }
    // Example: if svm_distribution_frg_row_name is absent, the loop breaks with id equal to that
    // R.id value. getResourceName returns its package:id/entry name, and the thrown message ends
    // with it. Because the message uses the name rather than the raw integer, the failing view can
    // be found in the layout file.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
