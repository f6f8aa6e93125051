/*
 * Binds the svm_report layout, whose FrameLayout root holds a TextView, a ProgressBar and a
 * WebView, and exposes the three as final fields. inflate creates the views and passes the root to
 * bind. bind finds each child by ID before constructing the object, or throws a
 * NullPointerException naming the first ID it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmReportBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView svmReportErrorUrl;

  @NonNull
  public final ProgressBar svmReportProgressBar;

  @NonNull
  public final WebView svmReportWebView;

  private SvmReportBinding(@NonNull FrameLayout rootView, @NonNull TextView svmReportErrorUrl,
      @NonNull ProgressBar svmReportProgressBar, @NonNull WebView svmReportWebView) {
    this.rootView = rootView;
    this.svmReportErrorUrl = svmReportErrorUrl;
    this.svmReportProgressBar = svmReportProgressBar;
    this.svmReportWebView = svmReportWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates first and then passes the root to bind, as the one-argument form does; parent is
   * dereferenced only when attachToParent is true, so a null parent combined with true fails at
   * addView.
   */
  @NonNull
  public static SvmReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmReportBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    // Lookups run error URL, then progress bar, then web view; id is reassigned before each one,
    // so a break leaves the failing ID in it for the message below.
    missingId: {
      id = R.id.svm_report_error_url;
      TextView svmReportErrorUrl = ViewBindings.findChildViewById(rootView, id);
      if (svmReportErrorUrl == null) {
        break missingId;
      }

      id = R.id.svm_report_progressBar;
      ProgressBar svmReportProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (svmReportProgressBar == null) {
        break missingId;
      }

      id = R.id.svm_report_webView;
      WebView svmReportWebView = ViewBindings.findChildViewById(rootView, id);
      if (svmReportWebView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, so a layout with a different top element fails
      // with ClassCastException even after all three lookups pass.
      return new SvmReportBinding((FrameLayout) rootView, svmReportErrorUrl, svmReportProgressBar,
          svmReportWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
