/*
 * Binds the frg_outlet_custom_fields layout, a ScrollView root holding one LinearLayout container,
 * through the same inflate-then-bind path used for the other layouts; the container is the only
 * view it looks up.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgOutletCustomFieldsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout llOutletCustomFieldsContainer;

  private FrgOutletCustomFieldsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout llOutletCustomFieldsContainer) {
    this.rootView = rootView;
    this.llOutletCustomFieldsContainer = llOutletCustomFieldsContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgOutletCustomFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgOutletCustomFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind gets the layout's own root, then attaches by hand;
    // with attachToParent true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.frg_outlet_custom_fields, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgOutletCustomFieldsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The single required child; if it is absent, the break leads to the exception below, so a
      // returned binding always has a non-null container.
      id = R.id.ll_outlet_custom_fields_container;
      LinearLayout llOutletCustomFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llOutletCustomFieldsContainer == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView; any other root type throws a
      // ClassCastException instead of returning.
      return new FrgOutletCustomFieldsBinding((ScrollView) rootView,
          llOutletCustomFieldsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
