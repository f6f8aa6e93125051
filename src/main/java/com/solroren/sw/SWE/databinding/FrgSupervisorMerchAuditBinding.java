/*
 * Binds the frg_supervisor_merch_audit layout, a FrameLayout root holding one ExpandableListView,
 * to typed fields. Inflation always passes through bind, which checks that the list exists and
 * throws otherwise, so a returned binding always has a non-null list.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgSupervisorMerchAuditBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ExpandableListView frgSupervisorMerchAuditList;

  private FrgSupervisorMerchAuditBinding(@NonNull FrameLayout rootView,
      @NonNull ExpandableListView frgSupervisorMerchAuditList) {
    this.rootView = rootView;
    this.frgSupervisorMerchAuditList = frgSupervisorMerchAuditList;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgSupervisorMerchAuditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgSupervisorMerchAuditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; the view is attached just when attachToParent is set,
    // and then parent must not be null.
    View root = inflater.inflate(R.layout.frg_supervisor_merch_audit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgSupervisorMerchAuditBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out here with id still set, and the code after the block uses it for
    // the error.
    missingId: {
      id = R.id.frg_supervisor_merch_audit_list;
      ExpandableListView frgSupervisorMerchAuditList = ViewBindings.findChildViewById(rootView, id);
      if (frgSupervisorMerchAuditList == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout.
      return new FrgSupervisorMerchAuditBinding((FrameLayout) rootView, frgSupervisorMerchAuditList);
    }
    // Reached only when frg_supervisor_merch_audit_list is absent; getResourceName turns the id
    // into its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
