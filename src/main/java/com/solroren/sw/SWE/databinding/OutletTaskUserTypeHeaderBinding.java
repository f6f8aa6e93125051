/*
 * Binds the outlet_task_user_type_header layout: a LinearLayout root with a single required
 * TextView. bind resolves that label by id and throws a NullPointerException naming it if it is
 * absent. The inflate overloads create the root unattached and attach it to the parent only on
 * request.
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

public final class OutletTaskUserTypeHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView outletTaskUserTypesHeaderConfLabel;

  private OutletTaskUserTypeHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView outletTaskUserTypesHeaderConfLabel) {
    this.rootView = rootView;
    this.outletTaskUserTypesHeaderConfLabel = outletTaskUserTypesHeaderConfLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutletTaskUserTypeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutletTaskUserTypeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the header root. If attachToParent is true,
    // parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.outlet_task_user_type_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutletTaskUserTypeHeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.outlet_task_user_types_header_conf_label;
      TextView outletTaskUserTypesHeaderConfLabel = ViewBindings.findChildViewById(rootView, id);
      // There is only one lookup, so a break here always means this label is missing, and the
      // message always names this id.
      if (outletTaskUserTypesHeaderConfLabel == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, after the lookup. A wrong root type therefore
      // surfaces as a ClassCastException only when the label exists.
      return new OutletTaskUserTypeHeaderBinding((LinearLayout) rootView,
          outletTaskUserTypesHeaderConfLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
