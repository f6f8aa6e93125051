/*
 * Wraps the outlet task creation layout: a LinearLayout root holding a LockableViewPager and a
 * material TabLayout. Inflation goes through bind, which returns a holder only when both views are
 * found by id and throws otherwise. The pager and the tab strip are exposed as separate fields, so
 * any linking of the two is left to the caller.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.compat.LockableViewPager;

public final class SvmOutletTaskCreateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as LockableViewPager, so the view declared under this id must be that class or a
   * subclass of it, or the assignment in bind fails.
   */
  @NonNull
  public final LockableViewPager svmOutletTaskCreatePager;

  @NonNull
  public final TabLayout svmOutletTaskTabLayout;

  private SvmOutletTaskCreateBinding(@NonNull LinearLayout rootView,
      @NonNull LockableViewPager svmOutletTaskCreatePager,
      @NonNull TabLayout svmOutletTaskTabLayout) {
    this.rootView = rootView;
    this.svmOutletTaskCreatePager = svmOutletTaskCreatePager;
    this.svmOutletTaskTabLayout = svmOutletTaskTabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmOutletTaskCreateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmOutletTaskCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to build layout parameters; attaching is done below, and it needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_outlet_task_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmOutletTaskCreateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.svm_outlet_task_create_pager;
      // The pager is looked up first, so if both views are missing, the error names the pager id.
      LockableViewPager svmOutletTaskCreatePager = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskCreatePager == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_tab_layout;
      TabLayout svmOutletTaskTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskTabLayout == null) {
        break missingId;
      }

      return new SvmOutletTaskCreateBinding((LinearLayout) rootView, svmOutletTaskCreatePager,
          svmOutletTaskTabLayout);
    }
    // Control reaches this point only through break; a successful lookup of both views has already
    // returned inside the labeled block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
