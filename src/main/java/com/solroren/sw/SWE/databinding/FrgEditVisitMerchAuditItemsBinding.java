/*
 * Binds the frg_edit_visit_merch_audit_items layout, rooted in a ScrollView, to eight typed child
 * views. Callers either inflate through one of the two inflate overloads or pass an already
 * inflated view to bind, and both paths end in bind. bind resolves the ids one after another in a
 * fixed order and stops at the first that cannot be found, throwing with that id's resource name.
 * A binding therefore exists only when all eight views were found, and its final fields keep it
 * tied to the view tree it was built from.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgEditVisitMerchAuditItemsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ExpandableListView frgEditVisitOutletAgentsListView;

  @NonNull
  public final ImageView frgEditVisitOutletExpandableTpIcon;

  @NonNull
  public final ImageView frgEditVisitOutletExpandableTtIcon;

  @NonNull
  public final LinearLayout frgEditVisitOutletHeaderTpLayout;

  @NonNull
  public final LinearLayout frgEditVisitOutletHeaderTtLayout;

  @NonNull
  public final LinearLayout frgEditVisitOutletLayoutListViewAgents;

  @NonNull
  public final LinearLayout frgEditVisitOutletLayoutListViewEmpty;

  @NonNull
  public final ListViewEmpty frgEditVisitOutletListViewEmpty;

  /**
   * Private; bind is the only caller, and it passes views already checked non-null in the same
   * order as these parameters.
   */
  private FrgEditVisitMerchAuditItemsBinding(@NonNull ScrollView rootView,
      @NonNull ExpandableListView frgEditVisitOutletAgentsListView,
      @NonNull ImageView frgEditVisitOutletExpandableTpIcon,
      @NonNull ImageView frgEditVisitOutletExpandableTtIcon,
      @NonNull LinearLayout frgEditVisitOutletHeaderTpLayout,
      @NonNull LinearLayout frgEditVisitOutletHeaderTtLayout,
      @NonNull LinearLayout frgEditVisitOutletLayoutListViewAgents,
      @NonNull LinearLayout frgEditVisitOutletLayoutListViewEmpty,
      @NonNull ListViewEmpty frgEditVisitOutletListViewEmpty) {
    this.rootView = rootView;
    this.frgEditVisitOutletAgentsListView = frgEditVisitOutletAgentsListView;
    this.frgEditVisitOutletExpandableTpIcon = frgEditVisitOutletExpandableTpIcon;
    this.frgEditVisitOutletExpandableTtIcon = frgEditVisitOutletExpandableTtIcon;
    this.frgEditVisitOutletHeaderTpLayout = frgEditVisitOutletHeaderTpLayout;
    this.frgEditVisitOutletHeaderTtLayout = frgEditVisitOutletHeaderTtLayout;
    this.frgEditVisitOutletLayoutListViewAgents = frgEditVisitOutletLayoutListViewAgents;
    this.frgEditVisitOutletLayoutListViewEmpty = frgEditVisitOutletLayoutListViewEmpty;
    this.frgEditVisitOutletListViewEmpty = frgEditVisitOutletListViewEmpty;
  }

  /**
   * Hands back the same ScrollView bind received, typed to the layout's root class.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgEditVisitMerchAuditItemsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgEditVisitMerchAuditItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout params without adding the view
    // yet.
    View root = inflater.inflate(R.layout.frg_edit_visit_merch_audit_items, parent, false);
    // parent is only dereferenced here, so asking to attach requires a non-null parent even though
    // the parameter is nullable.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgEditVisitMerchAuditItemsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is assigned before its lookup, so a break leaves id at the view that failed.
      id = R.id.frg_edit_visit_outlet_agents_list_view;
      ExpandableListView frgEditVisitOutletAgentsListView = ViewBindings.findChildViewById(rootView, id);
      if (frgEditVisitOutletAgentsListView == null) {
        break missingId;
      }

      // Example: if the agents list is found but this icon is not, the break leaves id at
      // frg_edit_visit_outlet_expandable_tp_icon, the six later lookups are skipped and the
      // message names this icon.
      id = R.id.frg_edit_visit_outlet_expandable_tp_icon;
      ImageView frgEditVisitOutletExpandableTpIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgEditVisitOutletExpandableTpIcon == null) {
        break missingId;
      }

      id = R.id.frg_edit_visit_outlet_expandable_tt_icon;
      ImageView frgEditVisitOutletExpandableTtIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgEditVisitOutletExpandableTtIcon == null) {
        break missingId;
      }

      id = R.id.frg_edit_visit_outlet_header_tp_layout;
      LinearLayout frgEditVisitOutletHeaderTpLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgEditVisitOutletHeaderTpLayout == null) {
        break missingId;
      }

      id = R.id.frg_edit_visit_outlet_header_tt_layout;
      LinearLayout frgEditVisitOutletHeaderTtLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgEditVisitOutletHeaderTtLayout == null) {
        break missingId;
      }

      id = R.id.frg_edit_visit_outlet_layout_list_view_agents;
      LinearLayout frgEditVisitOutletLayoutListViewAgents = ViewBindings.findChildViewById(rootView, id);
      if (frgEditVisitOutletLayoutListViewAgents == null) {
        break missingId;
      }

      id = R.id.frg_edit_visit_outlet_layout_list_view_empty;
      LinearLayout frgEditVisitOutletLayoutListViewEmpty = ViewBindings.findChildViewById(rootView, id);
      if (frgEditVisitOutletLayoutListViewEmpty == null) {
        break missingId;
      }

      id = R.id.frg_edit_visit_outlet_list_view_empty;
      ListViewEmpty frgEditVisitOutletListViewEmpty = ViewBindings.findChildViewById(rootView, id);
      if (frgEditVisitOutletListViewEmpty == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; the cast throws ClassCastException if
      // rootView is not a ScrollView.
      return new FrgEditVisitMerchAuditItemsBinding((ScrollView) rootView,
          frgEditVisitOutletAgentsListView, frgEditVisitOutletExpandableTpIcon,
          frgEditVisitOutletExpandableTtIcon, frgEditVisitOutletHeaderTpLayout,
          frgEditVisitOutletHeaderTtLayout, frgEditVisitOutletLayoutListViewAgents,
          frgEditVisitOutletLayoutListViewEmpty, frgEditVisitOutletListViewEmpty);
    }
    // getResourceName turns the failing int id into its resource name, so the exception names the
    // view instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
