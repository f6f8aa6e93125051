/*
 * Binds a fragment layout whose FrameLayout root holds a ViewSwitcher. The inflate overloads
 * create the tree and call bind. bind returns the binding once the switcher is found, and throws
 * with its resource name otherwise.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmDayWeekFrgBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewSwitcher svmDayWeekFrgSwitcher;

  /**
   * bind is the only caller, and it runs after the switcher lookup has succeeded.
   */
  private SvmDayWeekFrgBinding(@NonNull FrameLayout rootView,
      @NonNull ViewSwitcher svmDayWeekFrgSwitcher) {
    this.rootView = rootView;
    this.svmDayWeekFrgSwitcher = svmDayWeekFrgSwitcher;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmDayWeekFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmDayWeekFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent for layout parameters but does not attach. Attaching happens
    // below on request, and needs parent to be non-null.
    View root = inflater.inflate(R.layout.svm_day_week_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmDayWeekFrgBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The switcher is the single required child, so any failure here reports
      // svm_day_week_frg_switcher.
      id = R.id.svm_day_week_frg_switcher;
      ViewSwitcher svmDayWeekFrgSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (svmDayWeekFrgSwitcher == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root; any other root type throws ClassCastException.
      return new SvmDayWeekFrgBinding((FrameLayout) rootView, svmDayWeekFrgSwitcher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
