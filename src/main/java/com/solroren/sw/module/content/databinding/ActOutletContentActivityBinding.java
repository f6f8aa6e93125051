/*
 * Binds the act_outlet_content_activity layout. inflate builds the view tree and passes it to
 * bind, which finds the toolbar and the fragment container by ID and wraps them with the root
 * LinearLayout. If either view is absent, bind throws a NullPointerException naming the missing
 * ID, so renaming or dropping a view in the layout fails on first use.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class ActOutletContentActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar activityToolbar;

  @NonNull
  public final FrameLayout fragmentOutletContentContainer;

  private ActOutletContentActivityBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar activityToolbar, @NonNull FrameLayout fragmentOutletContentContainer) {
    this.rootView = rootView;
    this.activityToolbar = activityToolbar;
    this.fragmentOutletContentContainer = fragmentOutletContentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActOutletContentActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActOutletContentActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when a parent is given, so the parent only supplies layout
    // params and attaching happens once, below.
    View root = inflater.inflate(R.layout.act_outlet_content_activity, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActOutletContentActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its ID before searching, so breaking out leaves id set to the first view
    // not found, and the error reports that view.
    missingId: {
      id = R.id.activity_toolbar;
      Toolbar activityToolbar = ViewBindings.findChildViewById(rootView, id);
      if (activityToolbar == null) {
        break missingId;
      }

      id = R.id.fragment_outlet_content_container;
      FrameLayout fragmentOutletContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentOutletContentContainer == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, otherwise a ClassCastException
      // is thrown.
      return new ActOutletContentActivityBinding((LinearLayout) rootView, activityToolbar,
          fragmentOutletContentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
