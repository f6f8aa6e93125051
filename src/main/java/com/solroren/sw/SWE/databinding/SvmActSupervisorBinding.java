/*
 * Binds the svm_act_supervisor layout, whose root is a DrawerLayout holding a ListView and a
 * FrameLayout found by id. inflate creates the tree and passes it to bind, and bind can also take
 * a tree inflated by other means. bind checks the ListView first and the FrameLayout second,
 * stopping at the first one absent. Only after both are found does it cast the root.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmActSupervisorBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ListView svmActSupervisorDrawerMenu;

  @NonNull
  public final FrameLayout svmActSupervisorFragmentPlaceholder;

  private SvmActSupervisorBinding(@NonNull DrawerLayout rootView,
      @NonNull ListView svmActSupervisorDrawerMenu,
      @NonNull FrameLayout svmActSupervisorFragmentPlaceholder) {
    this.rootView = rootView;
    this.svmActSupervisorDrawerMenu = svmActSupervisorDrawerMenu;
    this.svmActSupervisorFragmentPlaceholder = svmActSupervisorFragmentPlaceholder;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmActSupervisorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmActSupervisorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. The root joins the parent only through the
    // addView call below, which requires a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.svm_act_supervisor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmActSupervisorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.svm_act_supervisor_drawer_menu;
      ListView svmActSupervisorDrawerMenu = ViewBindings.findChildViewById(rootView, id);
      if (svmActSupervisorDrawerMenu == null) {
        break missingId;
      }

      // This lookup is reached only after the ListView lookup succeeded, so a failure here reports
      // the resource name of svm_act_supervisor_fragment_placeholder.
      id = R.id.svm_act_supervisor_fragment_placeholder;
      FrameLayout svmActSupervisorFragmentPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (svmActSupervisorFragmentPlaceholder == null) {
        break missingId;
      }

      // The DrawerLayout cast throws ClassCastException for any other root class.
      return new SvmActSupervisorBinding((DrawerLayout) rootView, svmActSupervisorDrawerMenu,
          svmActSupervisorFragmentPlaceholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
