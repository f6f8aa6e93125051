/*
 * Gives typed access to the check box and button of a layout whose root is a ScrollView. Both
 * inflate methods end in bind, which finds the check box first and then the button, throwing with
 * the ID of whichever is missing first, so a returned binding holds two non-null views.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class BleSwipeRefreshTutorialDialogBinding implements ViewBinding {
  /**
   * Typed as ScrollView, so getRoot returns the scroll container itself rather than a generic
   * View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckBox swipeRefreshTutorialFrgNotShowMore;

  @NonNull
  public final AppCompatButton swipeRefreshTutorialFrgOkButton;

  private BleSwipeRefreshTutorialDialogBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox swipeRefreshTutorialFrgNotShowMore,
      @NonNull AppCompatButton swipeRefreshTutorialFrgOkButton) {
    this.rootView = rootView;
    this.swipeRefreshTutorialFrgNotShowMore = swipeRefreshTutorialFrgNotShowMore;
    this.swipeRefreshTutorialFrgOkButton = swipeRefreshTutorialFrgOkButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static BleSwipeRefreshTutorialDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BleSwipeRefreshTutorialDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens through the addView below, never in the inflater, so bind receives the
    // ScrollView root; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.ble_swipe_refresh_tutorial_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BleSwipeRefreshTutorialDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing required view.
    int id;
    missingId: {
      id = R.id.swipe_refresh_tutorial_frg_not_show_more;
      CheckBox swipeRefreshTutorialFrgNotShowMore = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshTutorialFrgNotShowMore == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_tutorial_frg_ok_button;
      // The view found under this ID must be an AppCompatButton or the assignment fails with
      // ClassCastException.
      AppCompatButton swipeRefreshTutorialFrgOkButton = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshTutorialFrgOkButton == null) {
        break missingId;
      }

      // Reached only when both views are found; the root must be a ScrollView for this cast to
      // succeed.
      return new BleSwipeRefreshTutorialDialogBinding((ScrollView) rootView,
          swipeRefreshTutorialFrgNotShowMore, swipeRefreshTutorialFrgOkButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
