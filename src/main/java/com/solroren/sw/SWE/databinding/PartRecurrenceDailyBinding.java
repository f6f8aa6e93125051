/*
 * Gives typed access to the four views of the part_recurrence_daily layout, whose root is a
 * ConstraintLayout. The inflate methods build that layout and hand the root to bind. bind finds
 * dailyDaysNumber, dailyLabel, dailyRadio1 and dailyRadio2 in that order. It either returns a
 * holder with all four set or throws a NullPointerException naming the first id it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class PartRecurrenceDailyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText dailyDaysNumber;

  @NonNull
  public final TextView dailyLabel;

  @NonNull
  public final RadioButton dailyRadio1;

  @NonNull
  public final RadioButton dailyRadio2;

  private PartRecurrenceDailyBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText dailyDaysNumber, @NonNull TextView dailyLabel,
      @NonNull RadioButton dailyRadio1, @NonNull RadioButton dailyRadio2) {
    this.rootView = rootView;
    this.dailyDaysNumber = dailyDaysNumber;
    this.dailyLabel = dailyLabel;
    this.dailyRadio1 = dailyRadio1;
    this.dailyRadio2 = dailyRadio2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartRecurrenceDailyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartRecurrenceDailyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.part_recurrence_daily, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartRecurrenceDailyBinding bind(@NonNull View rootView) {
    int id;
    // Labeled so that any failed lookup can jump past the return with a single break. id keeps the
    // value of the lookup that failed.
    missingId: {
      id = R.id.daily_days_number;
      EditText dailyDaysNumber = ViewBindings.findChildViewById(rootView, id);
      if (dailyDaysNumber == null) {
        break missingId;
      }

      id = R.id.daily_label;
      TextView dailyLabel = ViewBindings.findChildViewById(rootView, id);
      if (dailyLabel == null) {
        break missingId;
      }

      id = R.id.daily_radio1;
      RadioButton dailyRadio1 = ViewBindings.findChildViewById(rootView, id);
      if (dailyRadio1 == null) {
        break missingId;
      }

      id = R.id.daily_radio2;
      RadioButton dailyRadio2 = ViewBindings.findChildViewById(rootView, id);
      if (dailyRadio2 == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The root must be a ConstraintLayout, or this
      // cast throws.
      return new PartRecurrenceDailyBinding((ConstraintLayout) rootView, dailyDaysNumber, dailyLabel,
          dailyRadio1, dailyRadio2);
    }
    // If daily_radio1 is missing, the checks for daily_days_number and daily_label have already
    // passed. id is then R.id.daily_radio1, and the message ends with id/daily_radio1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
