/*
 * Binds the svm_full_month_by_week layout: a LinearLayout root holding a LinearLayout of day names
 * and a MonthListView. inflate creates the tree, optionally attaches it, and passes it to bind.
 * bind finds both children by id before constructing the binding, and the first one missing raises
 * a NullPointerException naming its id.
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

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.month.MonthListView;

public final class SvmFullMonthByWeekBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dayNames;

  @NonNull
  public final MonthListView list;

  private SvmFullMonthByWeekBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dayNames, @NonNull MonthListView list) {
    this.rootView = rootView;
    this.dayNames = dayNames;
    this.list = list;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmFullMonthByWeekBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmFullMonthByWeekBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_full_month_by_week, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmFullMonthByWeekBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.day_names;
      LinearLayout dayNames = ViewBindings.findChildViewById(rootView, id);
      if (dayNames == null) {
        break missingId;
      }

      // The list is found by the framework id android.R.id.list rather than an app id. If it is
      // missing, the message names android:id/list.
      id = android.R.id.list;
      MonthListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, even after both
      // lookups have succeeded.
      return new SvmFullMonthByWeekBinding((LinearLayout) rootView, dayNames, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
