/*
 * Binds the frg_merch_audit layout, rooted in a LinearLayout, to six children: four TextViews, a
 * ListViewEmpty list and a LinearLayout. Both inflate overloads produce the view tree and pass it
 * to bind, which resolves the six ids in a fixed order and throws on the first one missing. A
 * binding therefore only exists with every view present, and its final fields keep it tied to that
 * one view tree.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public final class FrgMerchAuditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView frgMerchAuditDate;

  @NonNull
  public final TextView frgMerchAuditEndTime;

  @NonNull
  public final ListViewEmpty frgMerchAuditListview;

  @NonNull
  public final TextView frgMerchAuditMerch;

  @NonNull
  public final TextView frgMerchAuditStartTime;

  @NonNull
  public final LinearLayout frgMerchAuditTimeLayout;

  /**
   * Only bind constructs instances, after checking each argument is non-null.
   */
  private FrgMerchAuditBinding(@NonNull LinearLayout rootView, @NonNull TextView frgMerchAuditDate,
      @NonNull TextView frgMerchAuditEndTime, @NonNull ListViewEmpty frgMerchAuditListview,
      @NonNull TextView frgMerchAuditMerch, @NonNull TextView frgMerchAuditStartTime,
      @NonNull LinearLayout frgMerchAuditTimeLayout) {
    this.rootView = rootView;
    this.frgMerchAuditDate = frgMerchAuditDate;
    this.frgMerchAuditEndTime = frgMerchAuditEndTime;
    this.frgMerchAuditListview = frgMerchAuditListview;
    this.frgMerchAuditMerch = frgMerchAuditMerch;
    this.frgMerchAuditStartTime = frgMerchAuditStartTime;
    this.frgMerchAuditTimeLayout = frgMerchAuditTimeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgMerchAuditBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the layout with no parent, so it is neither given parent layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgMerchAuditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root, which bind expects.
    View root = inflater.inflate(R.layout.frg_merch_audit, parent, false);
    // Attaching dereferences parent, so attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgMerchAuditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null, so a later view is never searched
      // once an earlier one is missing.
      id = R.id.frg_merch_audit_date;
      TextView frgMerchAuditDate = ViewBindings.findChildViewById(rootView, id);
      if (frgMerchAuditDate == null) {
        break missingId;
      }

      id = R.id.frg_merch_audit_end_time;
      TextView frgMerchAuditEndTime = ViewBindings.findChildViewById(rootView, id);
      if (frgMerchAuditEndTime == null) {
        break missingId;
      }

      id = R.id.frg_merch_audit_listview;
      ListViewEmpty frgMerchAuditListview = ViewBindings.findChildViewById(rootView, id);
      if (frgMerchAuditListview == null) {
        break missingId;
      }

      id = R.id.frg_merch_audit_merch;
      TextView frgMerchAuditMerch = ViewBindings.findChildViewById(rootView, id);
      if (frgMerchAuditMerch == null) {
        break missingId;
      }

      // Example: if date, end time, list and merch text are found but the start time is not, id is
      // frg_merch_audit_start_time when the block is left and the time layout is not searched.
      id = R.id.frg_merch_audit_start_time;
      TextView frgMerchAuditStartTime = ViewBindings.findChildViewById(rootView, id);
      if (frgMerchAuditStartTime == null) {
        break missingId;
      }

      id = R.id.frg_merch_audit_time_layout;
      LinearLayout frgMerchAuditTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgMerchAuditTimeLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a LinearLayout.
      return new FrgMerchAuditBinding((LinearLayout) rootView, frgMerchAuditDate,
          frgMerchAuditEndTime, frgMerchAuditListview, frgMerchAuditMerch, frgMerchAuditStartTime,
          frgMerchAuditTimeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
