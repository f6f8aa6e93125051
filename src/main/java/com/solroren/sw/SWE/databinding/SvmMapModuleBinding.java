/*
 * Binds the svm_map_module layout, whose root is a RelativeLayout holding a ProgressBar and a
 * WebView. inflate creates the tree, attaches it when asked, and passes it to bind. bind looks up
 * the progress bar first and the web view second, then builds the instance. A missing child ends
 * binding with a NullPointerException naming the first id not found.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmMapModuleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar svmMapProgressBar;

  @NonNull
  public final WebView svmMapWebView;

  private SvmMapModuleBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar svmMapProgressBar, @NonNull WebView svmMapWebView) {
    this.rootView = rootView;
    this.svmMapProgressBar = svmMapProgressBar;
    this.svmMapWebView = svmMapWebView;
  }

  /**
   * Returns the RelativeLayout type itself, a covariant override of ViewBinding.getRoot, so
   * callers need no cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmMapModuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmMapModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_map_module, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmMapModuleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.svm_map_progressBar;
      ProgressBar svmMapProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (svmMapProgressBar == null) {
        break missingId;
      }

      id = R.id.svm_map_webView;
      WebView svmMapWebView = ViewBindings.findChildViewById(rootView, id);
      if (svmMapWebView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after both lookups pass; any other root class
      // throws ClassCastException here.
      return new SvmMapModuleBinding((RelativeLayout) rootView, svmMapProgressBar, svmMapWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
