/*
 * Wraps the visit-type menu layout, a FrameLayout root holding one RadioGroup, in a typed binding.
 * Both inflate overloads feed bind, which resolves the RadioGroup by id and either returns a
 * binding holding it or throws NullPointerException naming the missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgOutletDetailsVisitTypeMenuBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RadioGroup menuOutletDetailsVisitTypes;

  private FrgOutletDetailsVisitTypeMenuBinding(@NonNull FrameLayout rootView,
      @NonNull RadioGroup menuOutletDetailsVisitTypes) {
    this.rootView = rootView;
    this.menuOutletDetailsVisitTypes = menuOutletDetailsVisitTypes;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletDetailsVisitTypeMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletDetailsVisitTypeMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root; when
    // attachToParent is true the root is added to parent afterward, so parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.frg_outlet_details_visit_type_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletDetailsVisitTypeMenuBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.menu_outlet_details_visit_types;
      RadioGroup menuOutletDetailsVisitTypes = ViewBindings.findChildViewById(rootView, id);
      if (menuOutletDetailsVisitTypes == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout, even after the
      // RadioGroup lookup succeeded.
      return new FrgOutletDetailsVisitTypeMenuBinding((FrameLayout) rootView,
          menuOutletDetailsVisitTypes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
