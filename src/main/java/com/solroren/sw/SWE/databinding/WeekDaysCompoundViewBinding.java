/*
 * Binds the week-days compound view: a FlowLayout root with seven CircularToggleButton children,
 * one per day, each held in a final field. The inflate overloads and bind form a single path. bind
 * looks the days up in alphabetical order, not calendar order, and builds the binding only when
 * all seven exist. Toggle state is not touched here; callers read or set it through the fields.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.periodic.view.CircularToggleButton;

import org.apmem.tools.layouts.FlowLayout;

public final class WeekDaysCompoundViewBinding implements ViewBinding {
  /**
   * The root is a FlowLayout from the org.apmem.tools library rather than a platform layout, so
   * getRoot returns that type.
   */
  @NonNull
  private final FlowLayout rootView;

  @NonNull
  public final CircularToggleButton friday;

  @NonNull
  public final CircularToggleButton monday;

  @NonNull
  public final CircularToggleButton saturday;

  @NonNull
  public final CircularToggleButton sunday;

  @NonNull
  public final CircularToggleButton thursday;

  @NonNull
  public final CircularToggleButton tuesday;

  @NonNull
  public final CircularToggleButton wednesday;

  /**
   * Parameters follow the same alphabetical order as the lookups. Since all seven share one type,
   * swapping two arguments would compile but bind the wrong day.
   */
  private WeekDaysCompoundViewBinding(@NonNull FlowLayout rootView,
      @NonNull CircularToggleButton friday, @NonNull CircularToggleButton monday,
      @NonNull CircularToggleButton saturday, @NonNull CircularToggleButton sunday,
      @NonNull CircularToggleButton thursday, @NonNull CircularToggleButton tuesday,
      @NonNull CircularToggleButton wednesday) {
    this.rootView = rootView;
    this.friday = friday;
    this.monday = monday;
    this.saturday = saturday;
    this.sunday = sunday;
    this.thursday = thursday;
    this.tuesday = tuesday;
    this.wednesday = wednesday;
  }

  @Override
  @NonNull
  public FlowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeekDaysCompoundViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the FlowLayout's own layout params are not resolved against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeekDaysCompoundViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the FlowLayout root comes back for bind; addView below attaches it
    // only on request.
    View root = inflater.inflate(R.layout.week_days_compound_view, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeekDaysCompoundViewBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    // The lookups run friday, monday, saturday, sunday, thursday, tuesday, wednesday, so a layout
    // missing both monday and sunday reports monday.
    missingId: {
      id = R.id.friday;
      CircularToggleButton friday = ViewBindings.findChildViewById(rootView, id);
      if (friday == null) {
        break missingId;
      }

      id = R.id.monday;
      CircularToggleButton monday = ViewBindings.findChildViewById(rootView, id);
      if (monday == null) {
        break missingId;
      }

      id = R.id.saturday;
      CircularToggleButton saturday = ViewBindings.findChildViewById(rootView, id);
      if (saturday == null) {
        break missingId;
      }

      id = R.id.sunday;
      CircularToggleButton sunday = ViewBindings.findChildViewById(rootView, id);
      if (sunday == null) {
        break missingId;
      }

      id = R.id.thursday;
      CircularToggleButton thursday = ViewBindings.findChildViewById(rootView, id);
      if (thursday == null) {
        break missingId;
      }

      id = R.id.tuesday;
      CircularToggleButton tuesday = ViewBindings.findChildViewById(rootView, id);
      if (tuesday == null) {
        break missingId;
      }

      id = R.id.wednesday;
      CircularToggleButton wednesday = ViewBindings.findChildViewById(rootView, id);
      if (wednesday == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FlowLayout.
      return new WeekDaysCompoundViewBinding((FlowLayout) rootView, friday, monday, saturday,
          sunday, thursday, tuesday, wednesday);
    }
    // Reached only through a break, so id names the first day not found in the order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
