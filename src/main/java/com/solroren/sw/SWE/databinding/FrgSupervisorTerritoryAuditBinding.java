/*
 * Binds the frg_supervisor_territory_audit layout, a LinearLayout root with one ListView, to typed
 * fields. Both inflate overloads end in bind, which finds the list by id and returns the binding,
 * or throws a NullPointerException naming the id when the list is absent.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgSupervisorTerritoryAuditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView frgSupervisorTerritoryAuditList;

  private FrgSupervisorTerritoryAuditBinding(@NonNull LinearLayout rootView,
      @NonNull ListView frgSupervisorTerritoryAuditList) {
    this.rootView = rootView;
    this.frgSupervisorTerritoryAuditList = frgSupervisorTerritoryAuditList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgSupervisorTerritoryAuditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgSupervisorTerritoryAuditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params while attachment is deferred to the branch below.
    View root = inflater.inflate(R.layout.frg_supervisor_territory_audit, parent, false);
    // With attachToParent true, a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgSupervisorTerritoryAuditBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block keeps id set to the lookup that failed.
    missingId: {
      id = R.id.frg_supervisor_territory_audit_list;
      ListView frgSupervisorTerritoryAuditList = ViewBindings.findChildViewById(rootView, id);
      if (frgSupervisorTerritoryAuditList == null) {
        break missingId;
      }

      // Requires the root element of the layout to be a LinearLayout, or ClassCastException is
      // thrown.
      return new FrgSupervisorTerritoryAuditBinding((LinearLayout) rootView,
          frgSupervisorTerritoryAuditList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
