/*
 * Binds the svm_actionbar_pulldown_menu_button layout, a LinearLayout root with two TextViews
 * found under button_date and button_view. Both inflate overloads end in bind. bind returns an
 * instance only when both children exist beneath the root and the root is a LinearLayout.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmActionbarPulldownMenuButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buttonDate;

  @NonNull
  public final TextView buttonView;

  private SvmActionbarPulldownMenuButtonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView buttonDate, @NonNull TextView buttonView) {
    this.rootView = rootView;
    this.buttonDate = buttonDate;
    this.buttonView = buttonView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmActionbarPulldownMenuButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmActionbarPulldownMenuButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. With attachToParent true, the next step adds the root to
    // the parent, which must then be non-null.
    View root = inflater.inflate(R.layout.svm_actionbar_pulldown_menu_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmActionbarPulldownMenuButtonBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in field order and id is reassigned before each one, so when the block is left
      // early it still holds the id that failed.
      id = R.id.button_date;
      TextView buttonDate = ViewBindings.findChildViewById(rootView, id);
      if (buttonDate == null) {
        break missingId;
      }

      id = R.id.button_view;
      TextView buttonView = ViewBindings.findChildViewById(rootView, id);
      if (buttonView == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout.
      return new SvmActionbarPulldownMenuButtonBinding((LinearLayout) rootView, buttonDate,
          buttonView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
