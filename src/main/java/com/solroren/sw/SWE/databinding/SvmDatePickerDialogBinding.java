/*
 * Binds the date picker dialog layout: a date animator, day, month and year labels, fragment
 * variants of the labels, two holder layouts, the month-and-day container and a done button. The
 * inflate overloads build the tree and call bind. bind looks up all eleven views in a fixed order
 * and builds the binding only when every one is present. The first missing view aborts the search,
 * and its id names the exception.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.datetimepicker.AccessibleLinearLayout;
import com.solroren.sw.corelib.widget.datetimepicker.AccessibleTextView;
import com.solroren.sw.corelib.widget.datetimepicker.date.AccessibleDateAnimator;

public final class SvmDatePickerDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AccessibleDateAnimator animator;

  @NonNull
  public final TextView datePickerDay;

  @NonNull
  public final TextView datePickerDayFrag;

  @NonNull
  public final TextView datePickerMonth;

  @NonNull
  public final AccessibleLinearLayout datePickerMonthAndDay;

  @NonNull
  public final TextView datePickerMonthFrag;

  @NonNull
  public final LinearLayout datePickerSelectedDateHolder;

  @NonNull
  public final LinearLayout datePickerSelectedFragmentDateHolder;

  @NonNull
  public final AccessibleTextView datePickerYear;

  @NonNull
  public final TextView datePickerYearFrag;

  @NonNull
  public final AppCompatButton done;

  /**
   * Several parameters share the type TextView or LinearLayout, so swapping two of them in the
   * call inside bind would still compile while wiring the wrong views. Keep that call's argument
   * order matching this list.
   */
  private SvmDatePickerDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AccessibleDateAnimator animator, @NonNull TextView datePickerDay,
      @NonNull TextView datePickerDayFrag, @NonNull TextView datePickerMonth,
      @NonNull AccessibleLinearLayout datePickerMonthAndDay, @NonNull TextView datePickerMonthFrag,
      @NonNull LinearLayout datePickerSelectedDateHolder,
      @NonNull LinearLayout datePickerSelectedFragmentDateHolder,
      @NonNull AccessibleTextView datePickerYear, @NonNull TextView datePickerYearFrag,
      @NonNull AppCompatButton done) {
    this.rootView = rootView;
    this.animator = animator;
    this.datePickerDay = datePickerDay;
    this.datePickerDayFrag = datePickerDayFrag;
    this.datePickerMonth = datePickerMonth;
    this.datePickerMonthAndDay = datePickerMonthAndDay;
    this.datePickerMonthFrag = datePickerMonthFrag;
    this.datePickerSelectedDateHolder = datePickerSelectedDateHolder;
    this.datePickerSelectedFragmentDateHolder = datePickerSelectedFragmentDateHolder;
    this.datePickerYear = datePickerYear;
    this.datePickerYearFrag = datePickerYearFrag;
    this.done = done;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmDatePickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmDatePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters, because the inflater is told not to attach.
    // The view is added afterwards when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.svm_date_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmDatePickerDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each block below first assigns id and then searches. A null result breaks out with id naming
    // that view. For example, if date_picker_day and done are both missing, only date_picker_day
    // is reported, because the search stops there.
    missingId: {
      id = R.id.animator;
      // The generic lookup is cast to the declared type at each assignment. A view found under
      // this id with another class throws ClassCastException here instead of returning null.
      AccessibleDateAnimator animator = ViewBindings.findChildViewById(rootView, id);
      if (animator == null) {
        break missingId;
      }

      id = R.id.date_picker_day;
      TextView datePickerDay = ViewBindings.findChildViewById(rootView, id);
      if (datePickerDay == null) {
        break missingId;
      }

      id = R.id.date_picker_day_frag;
      TextView datePickerDayFrag = ViewBindings.findChildViewById(rootView, id);
      if (datePickerDayFrag == null) {
        break missingId;
      }

      id = R.id.date_picker_month;
      TextView datePickerMonth = ViewBindings.findChildViewById(rootView, id);
      if (datePickerMonth == null) {
        break missingId;
      }

      id = R.id.date_picker_month_and_day;
      // This view must be an AccessibleLinearLayout, not a plain LinearLayout, for the
      // assignment's cast to succeed.
      AccessibleLinearLayout datePickerMonthAndDay = ViewBindings.findChildViewById(rootView, id);
      if (datePickerMonthAndDay == null) {
        break missingId;
      }

      id = R.id.date_picker_month_frag;
      TextView datePickerMonthFrag = ViewBindings.findChildViewById(rootView, id);
      if (datePickerMonthFrag == null) {
        break missingId;
      }

      id = R.id.date_picker_selected_date_holder;
      LinearLayout datePickerSelectedDateHolder = ViewBindings.findChildViewById(rootView, id);
      if (datePickerSelectedDateHolder == null) {
        break missingId;
      }

      id = R.id.date_picker_selected_fragment_date_holder;
      // This holder is separate from date_picker_selected_date_holder and is checked on its own,
      // so a layout missing either holder fails.
      LinearLayout datePickerSelectedFragmentDateHolder = ViewBindings.findChildViewById(rootView, id);
      if (datePickerSelectedFragmentDateHolder == null) {
        break missingId;
      }

      id = R.id.date_picker_year;
      // The year label must be an AccessibleTextView, unlike the plain TextView labels around it.
      AccessibleTextView datePickerYear = ViewBindings.findChildViewById(rootView, id);
      if (datePickerYear == null) {
        break missingId;
      }

      id = R.id.date_picker_year_frag;
      TextView datePickerYearFrag = ViewBindings.findChildViewById(rootView, id);
      if (datePickerYearFrag == null) {
        break missingId;
      }

      id = R.id.done;
      // The done button is the last lookup, so it is reported only when all ten earlier views were
      // found.
      AppCompatButton done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new SvmDatePickerDialogBinding((LinearLayout) rootView, animator, datePickerDay,
          datePickerDayFrag, datePickerMonth, datePickerMonthAndDay, datePickerMonthFrag,
          datePickerSelectedDateHolder, datePickerSelectedFragmentDateHolder, datePickerYear,
          datePickerYearFrag, done);
    }
    // id here holds the first view that was not found, and it is converted to its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
