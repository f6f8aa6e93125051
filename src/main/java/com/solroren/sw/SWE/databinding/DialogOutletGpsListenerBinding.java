/*
 * Binds the dialog_outlet_gps_listener layout, exposing its progress bar and its time-remaining
 * text as typed fields. inflate builds the view tree and passes it to bind. bind looks up both
 * children by ID before constructing the binding, so every field of a returned instance is
 * non-null. If either view is absent, bind throws immediately and names the missing ID, using the
 * resource name from the view's own Resources.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogOutletGpsListenerBinding implements ViewBinding {
  /**
   * Private root; getRoot exposes it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar dialogOlgpsTimeProgress;

  @NonNull
  public final TextView dialogOlgpsTimeRemaining;

  private DialogOutletGpsListenerBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar dialogOlgpsTimeProgress,
      @NonNull TextView dialogOlgpsTimeRemaining) {
    this.rootView = rootView;
    this.dialogOlgpsTimeProgress = dialogOlgpsTimeProgress;
    this.dialogOlgpsTimeRemaining = dialogOlgpsTimeRemaining;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOutletGpsListenerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOutletGpsListenerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached even when a parent is given, so the parent only shapes layout params.
    // Adding the root happens once, in the branch below, and that branch needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_outlet_gps_listener, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOutletGpsListenerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id is overwritten before each one. After a break, it
    // therefore identifies the first view that was not found.
    missingId: {
      id = R.id.dialog_olgps_time_progress;
      ProgressBar dialogOlgpsTimeProgress = ViewBindings.findChildViewById(rootView, id);
      if (dialogOlgpsTimeProgress == null) {
        break missingId;
      }

      id = R.id.dialog_olgps_time_remaining;
      TextView dialogOlgpsTimeRemaining = ViewBindings.findChildViewById(rootView, id);
      if (dialogOlgpsTimeRemaining == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here, after both children were found.
      return new DialogOutletGpsListenerBinding((LinearLayout) rootView, dialogOlgpsTimeProgress,
          dialogOlgpsTimeRemaining);
    }
    // getResourceName turns the int ID back into its full resource name, so the message shows a
    // readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
