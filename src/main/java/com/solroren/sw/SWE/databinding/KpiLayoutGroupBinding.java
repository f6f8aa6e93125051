/*
 * Binds the kpi_layout_group layout, whose only required child is a single text view, to a typed
 * field. Either inflate overload produces the root and passes it to bind, which checks that one
 * child and builds the binding.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class KpiLayoutGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView kpiGroupName;

  private KpiLayoutGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView kpiGroupName) {
    this.rootView = rootView;
    this.kpiGroupName = kpiGroupName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KpiLayoutGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KpiLayoutGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that the returned view is the layout's own root, which bind casts to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.kpi_layout_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KpiLayoutGroupBinding bind(@NonNull View rootView) {
    // With only one child to find, the check throws directly instead of using a labeled block; the
    // message ends in :id/kpi_group_name.
    int id = R.id.kpi_group_name;
    TextView kpiGroupName = ViewBindings.findChildViewById(rootView, id);
    if (kpiGroupName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new KpiLayoutGroupBinding((ConstraintLayout) rootView, kpiGroupName);
  }
}
