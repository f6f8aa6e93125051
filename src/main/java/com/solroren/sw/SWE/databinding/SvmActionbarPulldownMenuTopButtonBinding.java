/*
 * Binds the svm_actionbar_pulldown_menu_top_button layout, a LinearLayout root holding two
 * TextViews under the ids top_button_date and top_button_weekday. inflate builds the tree and
 * always routes through bind, so the two TextView fields come from the same lookups whichever
 * entry point is used. A layout lacking either id yields a NullPointerException that names it.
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

public final class SvmActionbarPulldownMenuTopButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView topButtonDate;

  @NonNull
  public final TextView topButtonWeekday;

  private SvmActionbarPulldownMenuTopButtonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView topButtonDate, @NonNull TextView topButtonWeekday) {
    this.rootView = rootView;
    this.topButtonDate = topButtonDate;
    this.topButtonWeekday = topButtonWeekday;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmActionbarPulldownMenuTopButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmActionbarPulldownMenuTopButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching. The flag is applied by addView instead, so
    // true with a null parent fails with NullPointerException.
    View root = inflater.inflate(R.layout.svm_actionbar_pulldown_menu_top_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmActionbarPulldownMenuTopButtonBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.top_button_date;
      TextView topButtonDate = ViewBindings.findChildViewById(rootView, id);
      if (topButtonDate == null) {
        break missingId;
      }

      // This lookup is reached only once top_button_date was found, so when both are missing the
      // exception names top_button_date.
      id = R.id.top_button_weekday;
      TextView topButtonWeekday = ViewBindings.findChildViewById(rootView, id);
      if (topButtonWeekday == null) {
        break missingId;
      }

      // The cast is unchecked, so a root that is not a LinearLayout throws ClassCastException
      // after both lookups pass.
      return new SvmActionbarPulldownMenuTopButtonBinding((LinearLayout) rootView, topButtonDate,
          topButtonWeekday);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
