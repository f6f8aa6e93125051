/*
 * Binds the frg_copy_visit_details layout, a LinearLayout root with a copy button, three
 * checkboxes, three LinearLayout areas and a ListView, each exposed as a final field. The inflate
 * overloads delegate to bind, which looks up all eight children one by one in a fixed order and
 * builds the binding only when every one is present. The first child found missing ends the
 * search, and its resource name goes into a NullPointerException, so a returned binding always
 * holds all eight views.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgCopyVisitDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnVisitDetailsCopy;

  @NonNull
  public final CheckBox faCopyVisitCheckboxDistribution;

  @NonNull
  public final CheckBox faCopyVisitCheckboxFacing;

  @NonNull
  public final CheckBox faCopyVisitCheckboxOrder;

  @NonNull
  public final LinearLayout faCopyVisitDistributionArea;

  @NonNull
  public final LinearLayout faCopyVisitFacingArea;

  @NonNull
  public final ListView faCopyVisitListView;

  @NonNull
  public final LinearLayout faCopyVisitOrderArea;

  /**
   * The constructor is private, so instances come only from bind, after every view has been
   * checked.
   */
  private FrgCopyVisitDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnVisitDetailsCopy,
      @NonNull CheckBox faCopyVisitCheckboxDistribution,
      @NonNull CheckBox faCopyVisitCheckboxFacing, @NonNull CheckBox faCopyVisitCheckboxOrder,
      @NonNull LinearLayout faCopyVisitDistributionArea,
      @NonNull LinearLayout faCopyVisitFacingArea, @NonNull ListView faCopyVisitListView,
      @NonNull LinearLayout faCopyVisitOrderArea) {
    this.rootView = rootView;
    this.btnVisitDetailsCopy = btnVisitDetailsCopy;
    this.faCopyVisitCheckboxDistribution = faCopyVisitCheckboxDistribution;
    this.faCopyVisitCheckboxFacing = faCopyVisitCheckboxFacing;
    this.faCopyVisitCheckboxOrder = faCopyVisitCheckboxOrder;
    this.faCopyVisitDistributionArea = faCopyVisitDistributionArea;
    this.faCopyVisitFacingArea = faCopyVisitFacingArea;
    this.faCopyVisitListView = faCopyVisitListView;
    this.faCopyVisitOrderArea = faCopyVisitOrderArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgCopyVisitDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgCopyVisitDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, shapes the root's layout parameters. The root is added to it only
    // when attachToParent is true, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.frg_copy_visit_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgCopyVisitDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in this order: button, three checkboxes, three areas, then the list view. id
    // always holds the id of the lookup in progress, so on failure it names the first missing
    // view. For example, a layout lacking both the list view and the order area reports the list
    // view id, since the order area is never searched for.
    missingId: {
      id = R.id.btn_visit_details_copy;
      AppCompatButton btnVisitDetailsCopy = ViewBindings.findChildViewById(rootView, id);
      if (btnVisitDetailsCopy == null) {
        break missingId;
      }

      id = R.id.fa_copy_visit_checkbox_distribution;
      CheckBox faCopyVisitCheckboxDistribution = ViewBindings.findChildViewById(rootView, id);
      if (faCopyVisitCheckboxDistribution == null) {
        break missingId;
      }

      id = R.id.fa_copy_visit_checkbox_facing;
      CheckBox faCopyVisitCheckboxFacing = ViewBindings.findChildViewById(rootView, id);
      if (faCopyVisitCheckboxFacing == null) {
        break missingId;
      }

      id = R.id.fa_copy_visit_checkbox_order;
      CheckBox faCopyVisitCheckboxOrder = ViewBindings.findChildViewById(rootView, id);
      if (faCopyVisitCheckboxOrder == null) {
        break missingId;
      }

      id = R.id.fa_copy_visit_distribution_area;
      LinearLayout faCopyVisitDistributionArea = ViewBindings.findChildViewById(rootView, id);
      if (faCopyVisitDistributionArea == null) {
        break missingId;
      }

      id = R.id.fa_copy_visit_facing_area;
      LinearLayout faCopyVisitFacingArea = ViewBindings.findChildViewById(rootView, id);
      if (faCopyVisitFacingArea == null) {
        break missingId;
      }

      id = R.id.fa_copy_visit_list_view;
      ListView faCopyVisitListView = ViewBindings.findChildViewById(rootView, id);
      if (faCopyVisitListView == null) {
        break missingId;
      }

      id = R.id.fa_copy_visit_order_area;
      LinearLayout faCopyVisitOrderArea = ViewBindings.findChildViewById(rootView, id);
      if (faCopyVisitOrderArea == null) {
        break missingId;
      }

      // All eight views are known to be non-null here, and the root cast requires the layout's
      // root to be a LinearLayout.
      return new FrgCopyVisitDetailsBinding((LinearLayout) rootView, btnVisitDetailsCopy,
          faCopyVisitCheckboxDistribution, faCopyVisitCheckboxFacing, faCopyVisitCheckboxOrder,
          faCopyVisitDistributionArea, faCopyVisitFacingArea, faCopyVisitListView,
          faCopyVisitOrderArea);
    }
    // This line is reached only through break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
