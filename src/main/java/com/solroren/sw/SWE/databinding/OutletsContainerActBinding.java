/*
 * Binds the outlets_container_act layout, whose root FrameLayout is itself the exposed main
 * container, so bind performs no child lookups. inflate creates the root unattached, adds it to
 * the parent only when asked, and bind wraps it.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class OutletsContainerActBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the same object as rootView, since bind casts the root into both fields.
   */
  @NonNull
  public final FrameLayout actOutletsMainContainer;

  private OutletsContainerActBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout actOutletsMainContainer) {
    this.rootView = rootView;
    this.actOutletsMainContainer = actOutletsMainContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutletsContainerActBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutletsContainerActBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the FrameLayout root. With attachToParent true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.outlets_container_act, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutletsContainerActBinding bind(@NonNull View rootView) {
    // No lookup touches rootView before the cast, and casting null succeeds, so without this check
    // a null root would produce a binding with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout throws a ClassCastException here.
    FrameLayout actOutletsMainContainer = (FrameLayout) rootView;

    return new OutletsContainerActBinding((FrameLayout) rootView, actOutletsMainContainer);
  }
}
