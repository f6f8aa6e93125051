/*
 * Binds the views of the svm_distribution_frg_header layout to typed fields, so callers read them
 * without their own findViewById calls. Either inflate method builds the layout, optionally
 * attaches it to a parent, and then hands the root to bind. bind uses the root itself as the
 * columns view, then looks up the other 13 children in a fixed order. It returns a fully populated
 * binding, or it throws as soon as one required child is missing. Every field is final, so a
 * binding always reflects the view tree it was created from.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmDistributionFrgHeaderBinding implements ViewBinding {
  /**
   * Root of the inflated header, returned by getRoot; bind casts whatever view it is given to
   * LinearLayout, so any other root type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView: bind assigns the root itself here instead of looking up a
   * child, so anything done to one is done to the other.
   */
  @NonNull
  public final LinearLayout svmDistributionFrgHeaderColumns;

  @NonNull
  public final TextView svmDistributionFrgHeaderDist;

  @NonNull
  public final TextView svmDistributionFrgHeaderFacing;

  @NonNull
  public final LinearLayout svmDistributionFrgHeaderFacingContainer;

  @NonNull
  public final ImageView svmDistributionFrgHeaderFacingIcon;

  @NonNull
  public final TextView svmDistributionFrgHeaderLastInfo;

  @NonNull
  public final TextView svmDistributionFrgHeaderPq;

  @NonNull
  public final LinearLayout svmDistributionFrgHeaderPqContainer;

  @NonNull
  public final ImageView svmDistributionFrgHeaderPqIcon;

  @NonNull
  public final ImageView svmDistributionFrgHeaderPriorityList;

  @NonNull
  public final TextView svmDistributionFrgHeaderReasonOos;

  @NonNull
  public final LinearLayout svmDistributionFrgHeaderUplList;

  @NonNull
  public final LinearLayout svmDistributionFrgHeaderUplTooltipContainer;

  @NonNull
  public final TextView svmDistributionPlaceForTooltipImage;

  /**
   * Stores the views as given; bind passes them by position, so adding or reordering a view means
   * editing the fields, this parameter list and the call in bind together.
   */
  private SvmDistributionFrgHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout svmDistributionFrgHeaderColumns,
      @NonNull TextView svmDistributionFrgHeaderDist, @NonNull TextView svmDistributionFrgHeaderFacing,
      @NonNull LinearLayout svmDistributionFrgHeaderFacingContainer,
      @NonNull ImageView svmDistributionFrgHeaderFacingIcon,
      @NonNull TextView svmDistributionFrgHeaderLastInfo, @NonNull TextView svmDistributionFrgHeaderPq,
      @NonNull LinearLayout svmDistributionFrgHeaderPqContainer,
      @NonNull ImageView svmDistributionFrgHeaderPqIcon,
      @NonNull ImageView svmDistributionFrgHeaderPriorityList,
      @NonNull TextView svmDistributionFrgHeaderReasonOos,
      @NonNull LinearLayout svmDistributionFrgHeaderUplList,
      @NonNull LinearLayout svmDistributionFrgHeaderUplTooltipContainer,
      @NonNull TextView svmDistributionPlaceForTooltipImage) {
    this.rootView = rootView;
    this.svmDistributionFrgHeaderColumns = svmDistributionFrgHeaderColumns;
    this.svmDistributionFrgHeaderDist = svmDistributionFrgHeaderDist;
    this.svmDistributionFrgHeaderFacing = svmDistributionFrgHeaderFacing;
    this.svmDistributionFrgHeaderFacingContainer = svmDistributionFrgHeaderFacingContainer;
    this.svmDistributionFrgHeaderFacingIcon = svmDistributionFrgHeaderFacingIcon;
    this.svmDistributionFrgHeaderLastInfo = svmDistributionFrgHeaderLastInfo;
    this.svmDistributionFrgHeaderPq = svmDistributionFrgHeaderPq;
    this.svmDistributionFrgHeaderPqContainer = svmDistributionFrgHeaderPqContainer;
    this.svmDistributionFrgHeaderPqIcon = svmDistributionFrgHeaderPqIcon;
    this.svmDistributionFrgHeaderPriorityList = svmDistributionFrgHeaderPriorityList;
    this.svmDistributionFrgHeaderReasonOos = svmDistributionFrgHeaderReasonOos;
    this.svmDistributionFrgHeaderUplList = svmDistributionFrgHeaderUplList;
    this.svmDistributionFrgHeaderUplTooltipContainer = svmDistributionFrgHeaderUplTooltipContainer;
    this.svmDistributionPlaceForTooltipImage = svmDistributionPlaceForTooltipImage;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers can use layout methods
   * without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes have no parent to resolve against,
   * and the view is returned unattached.
   */
  @NonNull
  public static SvmDistributionFrgHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because addView is called on it
   * directly.
   */
  @NonNull
  public static SvmDistributionFrgHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets the inflater build layout params from parent when one is given. It
    // also returns the inflated root rather than the parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.svm_distribution_frg_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmDistributionFrgHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      // Taken from the root before any child lookup, so a root that is not a LinearLayout fails
      // here with ClassCastException before any child is checked.
      LinearLayout svmDistributionFrgHeaderColumns = (LinearLayout) rootView;

      // id is set before each lookup so that after a break it still holds the view that was not
      // found.
      id = R.id.svm_distribution_frg_header_dist;
      // findChildViewById searches only the root's descendants and returns a generic type. A view
      // with this id but another class therefore fails with ClassCastException on assignment
      // rather than yielding null.
      TextView svmDistributionFrgHeaderDist = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderDist == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_header_facing;
      TextView svmDistributionFrgHeaderFacing = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderFacing == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_header_facing_container;
      LinearLayout svmDistributionFrgHeaderFacingContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderFacingContainer == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_header_facing_icon;
      ImageView svmDistributionFrgHeaderFacingIcon = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderFacingIcon == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_header_last_info;
      TextView svmDistributionFrgHeaderLastInfo = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderLastInfo == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_header_pq;
      TextView svmDistributionFrgHeaderPq = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderPq == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_header_pq_container;
      LinearLayout svmDistributionFrgHeaderPqContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderPqContainer == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_header_pq_icon;
      ImageView svmDistributionFrgHeaderPqIcon = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderPqIcon == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_header_priority_list;
      ImageView svmDistributionFrgHeaderPriorityList = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderPriorityList == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_header_reason_oos;
      TextView svmDistributionFrgHeaderReasonOos = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderReasonOos == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_header_upl_list;
      LinearLayout svmDistributionFrgHeaderUplList = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderUplList == null) {
        break missingId;
      }

      id = R.id.svm_distribution_frg_header_upl_tooltip_container;
      LinearLayout svmDistributionFrgHeaderUplTooltipContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionFrgHeaderUplTooltipContainer == null) {
        break missingId;
      }

      id = R.id.svm_distribution_place_for_tooltip_image;
      TextView svmDistributionPlaceForTooltipImage = ViewBindings.findChildViewById(rootView, id);
      if (svmDistributionPlaceForTooltipImage == null) {
        break missingId;
      }

      // Reached only when all 13 lookups succeed; the root appears twice in the arguments, as
      // rootView and as the columns view.
      return new SvmDistributionFrgHeaderBinding((LinearLayout) rootView,
          svmDistributionFrgHeaderColumns, svmDistributionFrgHeaderDist,
          svmDistributionFrgHeaderFacing, svmDistributionFrgHeaderFacingContainer,
          svmDistributionFrgHeaderFacingIcon, svmDistributionFrgHeaderLastInfo,
          svmDistributionFrgHeaderPq, svmDistributionFrgHeaderPqContainer,
          svmDistributionFrgHeaderPqIcon, svmDistributionFrgHeaderPriorityList,
          svmDistributionFrgHeaderReasonOos, svmDistributionFrgHeaderUplList,
          svmDistributionFrgHeaderUplTooltipContainer, svmDistributionPlaceForTooltipImage);
    }
    // Example: if svm_distribution_frg_header_pq is absent, id still holds that R.id value,
    // getResourceName gives its package:id/entry name, and the message ends with it. The String
    // reuses the label's name, which Java allows because labels have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
