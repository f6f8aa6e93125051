/*
 * Wraps the views of the frg_pre_order_header layout in one object that holds typed references, so
 * callers skip repeated id lookups. Both inflate overloads inflate the layout and pass its root to
 * bind. bind resolves each required child by id in a fixed order and hands them to the private
 * constructor, so bind is the only way to get an instance. The root must be a LinearLayout, and it
 * is exposed twice: through getRoot and as the root-container field. If a required child is
 * absent, bind stops at the first one and throws with that id's resource name.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgPreOrderHeaderBinding implements ViewBinding {
  /**
   * Same object as frgPreorderHeaderRootContainer. getRoot returns it to meet the ViewBinding
   * contract.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout frgPreOrderHeaderColumnRecommendedOrderContainer;

  @NonNull
  public final ImageView frgPreOrderHeaderColumnRecommendedOrderIcon;

  @NonNull
  public final TextView frgPreOrderHeaderRecommendedOrder;

  @NonNull
  public final FrameLayout frgPreOrderHeaderSummary;

  @NonNull
  public final ImageView frgPreorderHeaderPriorityList;

  @NonNull
  public final LinearLayout frgPreorderHeaderRootContainer;

  @NonNull
  public final LinearLayout frgPreorderHeaderTooltipContainer;

  @NonNull
  public final LinearLayout frgPreorderHeaderUplList;

  /**
   * Private, so every instance comes through bind, which has already null-checked each argument
   * before it arrives here.
   */
  private FrgPreOrderHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout frgPreOrderHeaderColumnRecommendedOrderContainer,
      @NonNull ImageView frgPreOrderHeaderColumnRecommendedOrderIcon,
      @NonNull TextView frgPreOrderHeaderRecommendedOrder,
      @NonNull FrameLayout frgPreOrderHeaderSummary,
      @NonNull ImageView frgPreorderHeaderPriorityList,
      @NonNull LinearLayout frgPreorderHeaderRootContainer,
      @NonNull LinearLayout frgPreorderHeaderTooltipContainer,
      @NonNull LinearLayout frgPreorderHeaderUplList) {
    this.rootView = rootView;
    this.frgPreOrderHeaderColumnRecommendedOrderContainer = frgPreOrderHeaderColumnRecommendedOrderContainer;
    this.frgPreOrderHeaderColumnRecommendedOrderIcon = frgPreOrderHeaderColumnRecommendedOrderIcon;
    this.frgPreOrderHeaderRecommendedOrder = frgPreOrderHeaderRecommendedOrder;
    this.frgPreOrderHeaderSummary = frgPreOrderHeaderSummary;
    this.frgPreorderHeaderPriorityList = frgPreorderHeaderPriorityList;
    this.frgPreorderHeaderRootContainer = frgPreorderHeaderRootContainer;
    this.frgPreorderHeaderTooltipContainer = frgPreorderHeaderTooltipContainer;
    this.frgPreorderHeaderUplList = frgPreorderHeaderUplList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent-generated layout params and is returned
   * detached.
   */
  @NonNull
  public static FrgPreOrderHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPreOrderHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag is always false because passing true would make it return parent
    // instead of the layout's own root, and bind needs that root. parent still supplies layout
    // params.
    View root = inflater.inflate(R.layout.frg_pre_order_header, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPreOrderHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a failed lookup breaks out while id still holds the id that failed, which
    // lets the code after the block name the missing view. Because lookups run in this order, only
    // the first missing view is reported when several are absent.
    missingId: {
      id = R.id.frg_pre_order_header_column_recommended_order_container;
      // The lookup's generic result is assigned to the declared type, so a view of another class
      // under this id throws ClassCastException here instead of returning null.
      LinearLayout frgPreOrderHeaderColumnRecommendedOrderContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPreOrderHeaderColumnRecommendedOrderContainer == null) {
        break missingId;
      }

      id = R.id.frg_pre_order_header_column_recommended_order_icon;
      ImageView frgPreOrderHeaderColumnRecommendedOrderIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgPreOrderHeaderColumnRecommendedOrderIcon == null) {
        break missingId;
      }

      id = R.id.frg_pre_order_header_recommended_order;
      TextView frgPreOrderHeaderRecommendedOrder = ViewBindings.findChildViewById(rootView, id);
      if (frgPreOrderHeaderRecommendedOrder == null) {
        break missingId;
      }

      id = R.id.frg_pre_order_header_summary;
      FrameLayout frgPreOrderHeaderSummary = ViewBindings.findChildViewById(rootView, id);
      if (frgPreOrderHeaderSummary == null) {
        break missingId;
      }

      id = R.id.frg_preorder_header_priority_list;
      ImageView frgPreorderHeaderPriorityList = ViewBindings.findChildViewById(rootView, id);
      if (frgPreorderHeaderPriorityList == null) {
        break missingId;
      }

      // The root container is the root itself, so it is cast instead of looked up and id is left
      // unchanged. A root that is not a LinearLayout throws ClassCastException here.
      LinearLayout frgPreorderHeaderRootContainer = (LinearLayout) rootView;

      id = R.id.frg_preorder_header_tooltip_container;
      LinearLayout frgPreorderHeaderTooltipContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgPreorderHeaderTooltipContainer == null) {
        break missingId;
      }

      id = R.id.frg_preorder_header_upl_list;
      LinearLayout frgPreorderHeaderUplList = ViewBindings.findChildViewById(rootView, id);
      if (frgPreorderHeaderUplList == null) {
        break missingId;
      }

      return new FrgPreOrderHeaderBinding((LinearLayout) rootView,
          frgPreOrderHeaderColumnRecommendedOrderContainer,
          frgPreOrderHeaderColumnRecommendedOrderIcon, frgPreOrderHeaderRecommendedOrder,
          frgPreOrderHeaderSummary, frgPreorderHeaderPriorityList, frgPreorderHeaderRootContainer,
          frgPreorderHeaderTooltipContainer, frgPreorderHeaderUplList);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
