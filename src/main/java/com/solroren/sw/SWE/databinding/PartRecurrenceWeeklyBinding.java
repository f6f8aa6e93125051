/*
 * Gives typed access to the four views of the part_recurrence_weekly layout, whose root is a
 * ConstraintLayout. The inflate methods build the layout and hand the root to bind. bind finds
 * editText, weekDaysContainer, weeklyLabel and weeklyTextEvery in that order. It returns a holder
 * with all of them set, or throws a NullPointerException naming the first id it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class PartRecurrenceWeeklyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the id R.id.editText, so renaming that id in the layout requires changing the
   * lookup in bind as well.
   */
  @NonNull
  public final EditText editText;

  @NonNull
  public final FrameLayout weekDaysContainer;

  @NonNull
  public final TextView weeklyLabel;

  @NonNull
  public final TextView weeklyTextEvery;

  private PartRecurrenceWeeklyBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText editText, @NonNull FrameLayout weekDaysContainer,
      @NonNull TextView weeklyLabel, @NonNull TextView weeklyTextEvery) {
    this.rootView = rootView;
    this.editText = editText;
    this.weekDaysContainer = weekDaysContainer;
    this.weeklyLabel = weeklyLabel;
    this.weeklyTextEvery = weeklyTextEvery;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartRecurrenceWeeklyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartRecurrenceWeeklyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.part_recurrence_weekly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartRecurrenceWeeklyBinding bind(@NonNull View rootView) {
    int id;
    // A break from any lookup below skips the return. id then still names the view that was not
    // found, and the code after this block uses it.
    missingId: {
      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.week_days_container;
      FrameLayout weekDaysContainer = ViewBindings.findChildViewById(rootView, id);
      if (weekDaysContainer == null) {
        break missingId;
      }

      id = R.id.weekly_label;
      TextView weeklyLabel = ViewBindings.findChildViewById(rootView, id);
      if (weeklyLabel == null) {
        break missingId;
      }

      id = R.id.weekly_text_every;
      TextView weeklyTextEvery = ViewBindings.findChildViewById(rootView, id);
      if (weeklyTextEvery == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other root type throws a ClassCastException here
      // after all lookups succeed.
      return new PartRecurrenceWeeklyBinding((ConstraintLayout) rootView, editText, weekDaysContainer,
          weeklyLabel, weeklyTextEvery);
    }
    // If week_days_container is missing, id is R.id.week_days_container when the block is left.
    // The message then ends with its package:id/week_days_container name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
