/*
 * Wraps the simple_frame_layout layout, whose FrameLayout root is exposed both as the root and as
 * mainFrame. No child lookups take place, so bind only checks for a null root and casts it.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class SimpleFrameLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout mainFrame;

  private SimpleFrameLayoutBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout mainFrame) {
    this.rootView = rootView;
    this.mainFrame = mainFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleFrameLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleFrameLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.simple_frame_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleFrameLayoutBinding bind(@NonNull View rootView) {
    // This explicit check gives a NullPointerException naming rootView even though the parameter
    // is marked NonNull.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // mainFrame and rootView refer to the same FrameLayout, and a root of another type throws
    // ClassCastException here.
    FrameLayout mainFrame = (FrameLayout) rootView;

    return new SimpleFrameLayoutBinding((FrameLayout) rootView, mainFrame);
  }
}
