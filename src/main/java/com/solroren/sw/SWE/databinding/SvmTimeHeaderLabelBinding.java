/*
 * Binds the svm_time_header_label layout, a RelativeLayout that holds two AccessibleTextViews,
 * hours and minutes, and a separator TextView, all exposed as final fields. bind finds the three
 * views by ID, in that order, before building the object. If one cannot be found it throws a
 * NullPointerException with that view's resource name.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.datetimepicker.AccessibleTextView;

public final class SvmTimeHeaderLabelBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * hours and minutes are declared with the AccessibleTextView type, so the inferred lookup type
   * makes a plain TextView found under these IDs fail with ClassCastException, not with a
   * missing-view error.
   */
  @NonNull
  public final AccessibleTextView hours;

  @NonNull
  public final AccessibleTextView minutes;

  @NonNull
  public final TextView separator;

  private SvmTimeHeaderLabelBinding(@NonNull RelativeLayout rootView,
      @NonNull AccessibleTextView hours, @NonNull AccessibleTextView minutes,
      @NonNull TextView separator) {
    this.rootView = rootView;
    this.hours = hours;
    this.minutes = minutes;
    this.separator = separator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmTimeHeaderLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmTimeHeaderLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_time_header_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmTimeHeaderLabelBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      // These are short, general IDs, and a view carrying one of them anywhere below rootView
      // matches; the search tries children in order and keeps the first match it finds.
      id = R.id.hours;
      AccessibleTextView hours = ViewBindings.findChildViewById(rootView, id);
      if (hours == null) {
        break missingId;
      }

      id = R.id.minutes;
      AccessibleTextView minutes = ViewBindings.findChildViewById(rootView, id);
      if (minutes == null) {
        break missingId;
      }

      id = R.id.separator;
      TextView separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // Reached only when all three were found; the cast needs the layout's top element to be a
      // RelativeLayout, or ClassCastException is thrown here.
      return new SvmTimeHeaderLabelBinding((RelativeLayout) rootView, hours, minutes, separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
