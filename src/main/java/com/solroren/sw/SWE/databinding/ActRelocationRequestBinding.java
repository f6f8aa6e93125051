/*
 * Binds the act_relocation_request layout and exposes its ViewPager and TabLayout as typed final
 * fields on a LinearLayout root. inflate creates the tree, and bind finds both children. If either
 * child is missing, bind fails with that view's resource name, so a binding exists only when both
 * views do.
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

public final class ActRelocationRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager actRelocationRequestPager;

  @NonNull
  public final TabLayout actRelocationRequestTabLayout;

  /**
   * Only bind calls this constructor, and only after both children have been found.
   */
  private ActRelocationRequestBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager actRelocationRequestPager,
      @NonNull TabLayout actRelocationRequestTabLayout) {
    this.rootView = rootView;
    this.actRelocationRequestPager = actRelocationRequestPager;
    this.actRelocationRequestTabLayout = actRelocationRequestTabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActRelocationRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActRelocationRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout root itself. When
    // attaching is asked for, addView does it, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.act_relocation_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActRelocationRequestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The pager is searched before the tab layout. Whichever lookup fails first leaves its id in
    // id, so with no pager the message names act_relocation_request_pager.
    missingId: {
      id = R.id.act_relocation_request_pager;
      ViewPager actRelocationRequestPager = ViewBindings.findChildViewById(rootView, id);
      if (actRelocationRequestPager == null) {
        break missingId;
      }

      id = R.id.act_relocation_request_tab_layout;
      TabLayout actRelocationRequestTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (actRelocationRequestTabLayout == null) {
        break missingId;
      }

      return new ActRelocationRequestBinding((LinearLayout) rootView, actRelocationRequestPager,
          actRelocationRequestTabLayout);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the failure message
    // shows a readable view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
