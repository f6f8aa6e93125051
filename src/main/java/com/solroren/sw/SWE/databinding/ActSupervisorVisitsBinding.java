/*
 * Binds the act_supervisor_visits layout, giving typed access to its ViewPager and TabLayout under
 * a LinearLayout root. The inflate overloads create the tree, and bind finds both children. If
 * either child is missing, bind throws with that view's name.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;

public final class ActSupervisorVisitsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field names begin with frg while the layout is act_supervisor_visits, because they follow
   * the child ids rather than the layout name.
   */
  @NonNull
  public final ViewPager frgSupervisorVisitPager;

  @NonNull
  public final TabLayout frgSupervisorVisitTabLayout;

  private ActSupervisorVisitsBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager frgSupervisorVisitPager,
      @NonNull TabLayout frgSupervisorVisitTabLayout) {
    this.rootView = rootView;
    this.frgSupervisorVisitPager = frgSupervisorVisitPager;
    this.frgSupervisorVisitTabLayout = frgSupervisorVisitTabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActSupervisorVisitsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActSupervisorVisitsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only supplies layout parameters. The view is added to it only when
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.act_supervisor_visits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActSupervisorVisitsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If the pager is missing, the block breaks at once with id set to frg_supervisor_visit_pager,
    // and the tab layout is never searched.
    missingId: {
      id = R.id.frg_supervisor_visit_pager;
      ViewPager frgSupervisorVisitPager = ViewBindings.findChildViewById(rootView, id);
      if (frgSupervisorVisitPager == null) {
        break missingId;
      }

      id = R.id.frg_supervisor_visit_tab_layout;
      TabLayout frgSupervisorVisitTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgSupervisorVisitTabLayout == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout.
      return new ActSupervisorVisitsBinding((LinearLayout) rootView, frgSupervisorVisitPager,
          frgSupervisorVisitTabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
