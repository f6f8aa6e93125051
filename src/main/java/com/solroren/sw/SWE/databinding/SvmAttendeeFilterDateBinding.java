/*
 * Binds the svm_attendee_filter_date layout, a RelativeLayout root holding a LinearLayout and four
 * AppCompatButton views found by id. inflate creates the tree and passes it to bind, which looks
 * up the five children one after another. The binding is built only when all five are present. The
 * first absent child, in the order filter_holder, apply, clean, end, start, becomes the resource
 * name in the thrown NullPointerException, and later ones are not checked.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmAttendeeFilterDateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout filterHolder;

  @NonNull
  public final AppCompatButton svmAttendeeFilterDateApplyButton;

  @NonNull
  public final AppCompatButton svmAttendeeFilterDateCleanButton;

  @NonNull
  public final AppCompatButton svmAttendeeFilterDateEnd;

  @NonNull
  public final AppCompatButton svmAttendeeFilterDateStart;

  private SvmAttendeeFilterDateBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout filterHolder,
      @NonNull AppCompatButton svmAttendeeFilterDateApplyButton,
      @NonNull AppCompatButton svmAttendeeFilterDateCleanButton,
      @NonNull AppCompatButton svmAttendeeFilterDateEnd,
      @NonNull AppCompatButton svmAttendeeFilterDateStart) {
    this.rootView = rootView;
    this.filterHolder = filterHolder;
    this.svmAttendeeFilterDateApplyButton = svmAttendeeFilterDateApplyButton;
    this.svmAttendeeFilterDateCleanButton = svmAttendeeFilterDateCleanButton;
    this.svmAttendeeFilterDateEnd = svmAttendeeFilterDateEnd;
    this.svmAttendeeFilterDateStart = svmAttendeeFilterDateStart;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent-derived layout parameters and is left
   * detached.
   */
  @NonNull
  public static SvmAttendeeFilterDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmAttendeeFilterDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters during inflation. Attaching is done by
    // addView when attachToParent is true, and a null parent in that case throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.svm_attendee_filter_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmAttendeeFilterDateBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one is reported by its resource name.
    int id;
    // id is reassigned before each lookup, so at the break it names the lookup that returned null.
    // For example, if only the end button is missing, the first three lookups succeed and the
    // message names svm_attendee_filter_date_end.
    missingId: {
      id = R.id.filter_holder;
      LinearLayout filterHolder = ViewBindings.findChildViewById(rootView, id);
      if (filterHolder == null) {
        break missingId;
      }

      id = R.id.svm_attendee_filter_date_apply_button;
      AppCompatButton svmAttendeeFilterDateApplyButton = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeFilterDateApplyButton == null) {
        break missingId;
      }

      id = R.id.svm_attendee_filter_date_clean_button;
      AppCompatButton svmAttendeeFilterDateCleanButton = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeFilterDateCleanButton == null) {
        break missingId;
      }

      id = R.id.svm_attendee_filter_date_end;
      AppCompatButton svmAttendeeFilterDateEnd = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeFilterDateEnd == null) {
        break missingId;
      }

      id = R.id.svm_attendee_filter_date_start;
      AppCompatButton svmAttendeeFilterDateStart = ViewBindings.findChildViewById(rootView, id);
      if (svmAttendeeFilterDateStart == null) {
        break missingId;
      }

      // The RelativeLayout cast is unchecked, so a root of another class throws
      // ClassCastException. The constructor arguments follow the field order, with end before
      // start, matching the lookup order above.
      return new SvmAttendeeFilterDateBinding((RelativeLayout) rootView, filterHolder,
          svmAttendeeFilterDateApplyButton, svmAttendeeFilterDateCleanButton,
          svmAttendeeFilterDateEnd, svmAttendeeFilterDateStart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
