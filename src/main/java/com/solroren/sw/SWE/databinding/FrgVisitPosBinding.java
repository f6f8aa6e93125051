/*
 * Binds the frg_visit_pos layout, whose root FrameLayout is also exposed as frgVisitPosListView.
 * No child lookup is needed, and both fields refer to one view.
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

public final class FrgVisitPosBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout frgVisitPosListView;

  private FrgVisitPosBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout frgVisitPosListView) {
    this.rootView = rootView;
    this.frgVisitPosListView = frgVisitPosListView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgVisitPosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgVisitPosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.frg_visit_pos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgVisitPosBinding bind(@NonNull View rootView) {
    // With no child to look up, this check is the only guard before the casts; a root that is not
    // a FrameLayout still throws ClassCastException below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout frgVisitPosListView = (FrameLayout) rootView;

    return new FrgVisitPosBinding((FrameLayout) rootView, frgVisitPosListView);
  }
}
