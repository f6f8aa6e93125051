/*
 * Gives typed access to the toolbar and the container of its layout, the container being of the
 * app's own LinearLayoutTouchEventInterceptor type. Both inflate methods route through bind, which
 * looks up the two children and throws if either is absent, so a returned binding holds two
 * non-null views and a LinearLayout root.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.widgets.LinearLayoutTouchEventInterceptor;

public final class ActivityCustomFieldsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayoutTouchEventInterceptor actCustomFieldsContainer;

  @NonNull
  public final Toolbar activityToolbar;

  private ActivityCustomFieldsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayoutTouchEventInterceptor actCustomFieldsContainer,
      @NonNull Toolbar activityToolbar) {
    this.rootView = rootView;
    this.actCustomFieldsContainer = actCustomFieldsContainer;
    this.activityToolbar = activityToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomFieldsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomFieldsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below rather than by the inflater, so bind gets the inflated root
    // instead of the parent; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_custom_fields, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomFieldsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing required view.
    int id;
    missingId: {
      id = R.id.act_custom_fields_container;
      // The view found under this ID must really be a LinearLayoutTouchEventInterceptor, since the
      // assignment casts it to that type.
      LinearLayoutTouchEventInterceptor actCustomFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (actCustomFieldsContainer == null) {
        break missingId;
      }

      id = R.id.activity_toolbar;
      Toolbar activityToolbar = ViewBindings.findChildViewById(rootView, id);
      if (activityToolbar == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException here.
      return new ActivityCustomFieldsBinding((LinearLayout) rootView, actCustomFieldsContainer,
          activityToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
