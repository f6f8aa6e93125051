/*
 * Binds the frg_daily_plans layout, a LinearLayout root holding a ListView, and exposes the root a
 * second time under its own field. Both inflate overloads delegate to bind, which needs only the
 * list to be found by id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgDailyPlansBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView frgDailyPlansListview;

  /**
   * Refers to the same object as rootView and getRoot, since bind assigns the root itself to this
   * field.
   */
  @NonNull
  public final LinearLayout frgDailyPlansRootContainer;

  private FrgDailyPlansBinding(@NonNull LinearLayout rootView,
      @NonNull ListView frgDailyPlansListview,
      @NonNull LinearLayout frgDailyPlansRootContainer) {
    this.rootView = rootView;
    this.frgDailyPlansListview = frgDailyPlansListview;
    this.frgDailyPlansRootContainer = frgDailyPlansRootContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgDailyPlansBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgDailyPlansBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_daily_plans, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgDailyPlansBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.frg_daily_plans_listview;
      ListView frgDailyPlansListview = ViewBindings.findChildViewById(rootView, id);
      if (frgDailyPlansListview == null) {
        break missingId;
      }

      // The root container is not looked up; it is the root view cast to LinearLayout. It
      // therefore cannot be missing and needs no id check, but a root of another type throws
      // ClassCastException here.
      LinearLayout frgDailyPlansRootContainer = (LinearLayout) rootView;

      return new FrgDailyPlansBinding((LinearLayout) rootView, frgDailyPlansListview,
          frgDailyPlansRootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
