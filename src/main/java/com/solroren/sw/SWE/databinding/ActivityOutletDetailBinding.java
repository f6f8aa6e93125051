/*
 * Wraps a layout whose root view is the only bound view: bind does no child lookup, so
 * activityOutletDetail and the root are the same FrameLayout object.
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

public final class ActivityOutletDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityOutletDetail;

  private ActivityOutletDetailBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityOutletDetail) {
    this.rootView = rootView;
    this.activityOutletDetail = activityOutletDetail;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOutletDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOutletDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always gets the layout root; when attachToParent is
    // true the parent must be non-null.
    View root = inflater.inflate(R.layout.activity_outlet_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOutletDetailBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this check is the only validation besides the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root other than a FrameLayout fails this cast with ClassCastException.
    FrameLayout activityOutletDetail = (FrameLayout) rootView;

    return new ActivityOutletDetailBinding((FrameLayout) rootView, activityOutletDetail);
  }
}
