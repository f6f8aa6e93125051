/*
 * Gives typed access to the eleven views of the part_recurrence_monthly layout, whose root is a
 * LinearLayout. The views form two groups, one whose names start with monthlyAbsolute and one
 * whose names start with monthlyRelative, and every view of both groups is required. The inflate
 * methods build the layout and pass the root to bind. bind looks up each id in turn and stops at
 * the first one that is missing, throwing a NullPointerException that names it. Only when all
 * eleven are found does it call the private constructor, which stores each view once in a final
 * field.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class PartRecurrenceMonthlyBinding implements ViewBinding {
  /**
   * Private, typed as LinearLayout, and returned by getRoot without a cast on the caller's side.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText monthlyAbsoluteDaysNumber;

  @NonNull
  public final TextView monthlyAbsoluteLabel1;

  @NonNull
  public final TextView monthlyAbsoluteLabel2;

  @NonNull
  public final EditText monthlyAbsoluteMonthNumber;

  @NonNull
  public final RadioButton monthlyAbsoluteRadio;

  @NonNull
  public final TextView monthlyRelativeLabel1;

  @NonNull
  public final TextView monthlyRelativeLabel2;

  @NonNull
  public final EditText monthlyRelativeMonthNumber;

  @NonNull
  public final RadioButton monthlyRelativeRadio;

  @NonNull
  public final Spinner monthlyRelativeSpinner1;

  @NonNull
  public final Spinner monthlyRelativeSpinner2;

  /**
   * Parameters arrive in the same order that bind looks the views up. Keep the two orders aligned
   * when adding a view, because several parameters share a type and a swap would still compile.
   */
  private PartRecurrenceMonthlyBinding(@NonNull LinearLayout rootView,
      @NonNull EditText monthlyAbsoluteDaysNumber, @NonNull TextView monthlyAbsoluteLabel1,
      @NonNull TextView monthlyAbsoluteLabel2, @NonNull EditText monthlyAbsoluteMonthNumber,
      @NonNull RadioButton monthlyAbsoluteRadio, @NonNull TextView monthlyRelativeLabel1,
      @NonNull TextView monthlyRelativeLabel2, @NonNull EditText monthlyRelativeMonthNumber,
      @NonNull RadioButton monthlyRelativeRadio, @NonNull Spinner monthlyRelativeSpinner1,
      @NonNull Spinner monthlyRelativeSpinner2) {
    this.rootView = rootView;
    this.monthlyAbsoluteDaysNumber = monthlyAbsoluteDaysNumber;
    this.monthlyAbsoluteLabel1 = monthlyAbsoluteLabel1;
    this.monthlyAbsoluteLabel2 = monthlyAbsoluteLabel2;
    this.monthlyAbsoluteMonthNumber = monthlyAbsoluteMonthNumber;
    this.monthlyAbsoluteRadio = monthlyAbsoluteRadio;
    this.monthlyRelativeLabel1 = monthlyRelativeLabel1;
    this.monthlyRelativeLabel2 = monthlyRelativeLabel2;
    this.monthlyRelativeMonthNumber = monthlyRelativeMonthNumber;
    this.monthlyRelativeRadio = monthlyRelativeRadio;
    this.monthlyRelativeSpinner1 = monthlyRelativeSpinner1;
    this.monthlyRelativeSpinner2 = monthlyRelativeSpinner2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent and no attaching. The returned root has no layout params from a parent
   * until the caller adds it somewhere.
   */
  @NonNull
  public static PartRecurrenceMonthlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because the attach branch calls a method
   * on it.
   */
  @NonNull
  public static PartRecurrenceMonthlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here, so the inflater never attaches. A non-null parent still
    // supplies the root's layout params.
    View root = inflater.inflate(R.layout.part_recurrence_monthly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartRecurrenceMonthlyBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. After a break it is the one that was not found.
    int id;
    // Any null lookup breaks out of this block. That skips the return and leads to the exception
    // built from id.
    missingId: {
      id = R.id.monthly_absolute_days_number;
      EditText monthlyAbsoluteDaysNumber = ViewBindings.findChildViewById(rootView, id);
      if (monthlyAbsoluteDaysNumber == null) {
        break missingId;
      }

      id = R.id.monthly_absolute_label1;
      TextView monthlyAbsoluteLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (monthlyAbsoluteLabel1 == null) {
        break missingId;
      }

      id = R.id.monthly_absolute_label2;
      TextView monthlyAbsoluteLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (monthlyAbsoluteLabel2 == null) {
        break missingId;
      }

      id = R.id.monthly_absolute_month_number;
      EditText monthlyAbsoluteMonthNumber = ViewBindings.findChildViewById(rootView, id);
      if (monthlyAbsoluteMonthNumber == null) {
        break missingId;
      }

      id = R.id.monthly_absolute_radio;
      RadioButton monthlyAbsoluteRadio = ViewBindings.findChildViewById(rootView, id);
      if (monthlyAbsoluteRadio == null) {
        break missingId;
      }

      id = R.id.monthly_relative_label1;
      TextView monthlyRelativeLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (monthlyRelativeLabel1 == null) {
        break missingId;
      }

      id = R.id.monthly_relative_label2;
      TextView monthlyRelativeLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (monthlyRelativeLabel2 == null) {
        break missingId;
      }

      id = R.id.monthly_relative_month_number;
      EditText monthlyRelativeMonthNumber = ViewBindings.findChildViewById(rootView, id);
      if (monthlyRelativeMonthNumber == null) {
        break missingId;
      }

      id = R.id.monthly_relative_radio;
      RadioButton monthlyRelativeRadio = ViewBindings.findChildViewById(rootView, id);
      if (monthlyRelativeRadio == null) {
        break missingId;
      }

      id = R.id.monthly_relative_spinner1;
      Spinner monthlyRelativeSpinner1 = ViewBindings.findChildViewById(rootView, id);
      if (monthlyRelativeSpinner1 == null) {
        break missingId;
      }

      id = R.id.monthly_relative_spinner2;
      Spinner monthlyRelativeSpinner2 = ViewBindings.findChildViewById(rootView, id);
      if (monthlyRelativeSpinner2 == null) {
        break missingId;
      }

      // Runs only after all eleven lookups returned non-null. The root must be a LinearLayout, or
      // this cast throws a ClassCastException.
      return new PartRecurrenceMonthlyBinding((LinearLayout) rootView, monthlyAbsoluteDaysNumber,
          monthlyAbsoluteLabel1, monthlyAbsoluteLabel2, monthlyAbsoluteMonthNumber,
          monthlyAbsoluteRadio, monthlyRelativeLabel1, monthlyRelativeLabel2, monthlyRelativeMonthNumber,
          monthlyRelativeRadio, monthlyRelativeSpinner1, monthlyRelativeSpinner2);
    }
    // For example, if only monthly_relative_spinner2 is missing, the ten earlier checks pass. id
    // is then R.id.monthly_relative_spinner2, and the message ends with its
    // package:id/monthly_relative_spinner2 name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
