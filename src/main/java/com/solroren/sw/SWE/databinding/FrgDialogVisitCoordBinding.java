/*
 * Binds the visit-coordinates dialog layout: a LinearLayout root with a TableLayout, six TextViews
 * and a ProgressBar, each exposed as a non-null public field. inflate builds the view tree from
 * R.layout.frg_dialog_visit_coord and delegates to bind. bind resolves the eight children by id in
 * declaration order and constructs the binding only when none is missing. The first absent id is
 * reported by resource name in a NullPointerException, and the root is cast to LinearLayout only
 * after all lookups pass.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgDialogVisitCoordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TableLayout frgDialogCoordInfo;

  @NonNull
  public final TextView frgDialogDistance;

  @NonNull
  public final TextView frgDialogLatitude;

  @NonNull
  public final TextView frgDialogLongitude;

  @NonNull
  public final ProgressBar frgDialogProgressBar;

  @NonNull
  public final TextView frgDialogTarget;

  @NonNull
  public final TextView frgDialogTimeRemaining;

  @NonNull
  public final TextView frgDialogTitle;

  /**
   * Private; only bind calls it, after confirming that every argument is non-null.
   */
  private FrgDialogVisitCoordBinding(@NonNull LinearLayout rootView,
      @NonNull TableLayout frgDialogCoordInfo, @NonNull TextView frgDialogDistance,
      @NonNull TextView frgDialogLatitude, @NonNull TextView frgDialogLongitude,
      @NonNull ProgressBar frgDialogProgressBar, @NonNull TextView frgDialogTarget,
      @NonNull TextView frgDialogTimeRemaining, @NonNull TextView frgDialogTitle) {
    this.rootView = rootView;
    this.frgDialogCoordInfo = frgDialogCoordInfo;
    this.frgDialogDistance = frgDialogDistance;
    this.frgDialogLatitude = frgDialogLatitude;
    this.frgDialogLongitude = frgDialogLongitude;
    this.frgDialogProgressBar = frgDialogProgressBar;
    this.frgDialogTarget = frgDialogTarget;
    this.frgDialogTimeRemaining = frgDialogTimeRemaining;
    this.frgDialogTitle = frgDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, no LayoutParams are generated for the root and it stays detached.
   */
  @NonNull
  public static FrgDialogVisitCoordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgDialogVisitCoordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, so the returned view is this layout's root
    // and not the parent; attachment is done below with addView.
    View root = inflater.inflate(R.layout.frg_dialog_visit_coord, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose descendants carry these eight ids; the ids are searched below the root,
   * so the root itself is never matched against them.
   */
  @NonNull
  public static FrgDialogVisitCoordBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // The order matters only for reporting. If both latitude and title are missing, latitude is
    // the first lookup to return null, so the exception names frg_dialog_latitude.
    missingId: {
      id = R.id.frg_dialog_coord_info;
      TableLayout frgDialogCoordInfo = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogCoordInfo == null) {
        break missingId;
      }

      id = R.id.frg_dialog_distance;
      TextView frgDialogDistance = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogDistance == null) {
        break missingId;
      }

      id = R.id.frg_dialog_latitude;
      TextView frgDialogLatitude = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogLatitude == null) {
        break missingId;
      }

      id = R.id.frg_dialog_longitude;
      TextView frgDialogLongitude = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogLongitude == null) {
        break missingId;
      }

      id = R.id.frg_dialog_progress_bar;
      ProgressBar frgDialogProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogProgressBar == null) {
        break missingId;
      }

      id = R.id.frg_dialog_target;
      TextView frgDialogTarget = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogTarget == null) {
        break missingId;
      }

      id = R.id.frg_dialog_time_remaining;
      TextView frgDialogTimeRemaining = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogTimeRemaining == null) {
        break missingId;
      }

      id = R.id.frg_dialog_title;
      TextView frgDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogTitle == null) {
        break missingId;
      }

      return new FrgDialogVisitCoordBinding((LinearLayout) rootView, frgDialogCoordInfo,
          frgDialogDistance, frgDialogLatitude, frgDialogLongitude, frgDialogProgressBar,
          frgDialogTarget, frgDialogTimeRemaining, frgDialogTitle);
    }
    // id still holds the value set just before the failed lookup, which getResourceName turns into
    // a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
