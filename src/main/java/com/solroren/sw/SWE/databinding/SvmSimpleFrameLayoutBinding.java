/*
 * Binds the svm_simple_frame_layout layout, which needs no child lookups: its single FrameLayout
 * root is exposed both through getRoot and as mainFrame.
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

public final class SvmSimpleFrameLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the very same object as rootView, because bind casts the one root view for both
   * fields.
   */
  @NonNull
  public final FrameLayout mainFrame;

  private SvmSimpleFrameLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout mainFrame) {
    this.rootView = rootView;
    this.mainFrame = mainFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmSimpleFrameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmSimpleFrameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_simple_frame_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmSimpleFrameLayoutBinding bind(@NonNull View rootView) {
    // With no child lookups that could fail, this null check is the only validation bind performs;
    // a null root throws a NullPointerException with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout throws ClassCastException here, before any binding object
    // is built.
    FrameLayout mainFrame = (FrameLayout) rootView;

    return new SvmSimpleFrameLayoutBinding((FrameLayout) rootView, mainFrame);
  }
}
