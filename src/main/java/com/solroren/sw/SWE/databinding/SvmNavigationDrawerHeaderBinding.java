/*
 * Wraps the navigation drawer header layout: a LinearLayout root holding four text views and one
 * image view, each found by id. The inflate overloads inflate the layout and hand the root to
 * bind, and bind may also be called on a root inflated elsewhere. bind checks the five views in a
 * fixed order and builds the holder only if all are present, so every public field is non-null on
 * a returned instance. A layout that lacks any of them ends in an exception that names the first
 * missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmNavigationDrawerHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView svmNavigationDrawerHeaderDistance;

  @NonNull
  public final TextView svmNavigationDrawerHeaderLastVisitInfo;

  @NonNull
  public final TextView svmNavigationDrawerHeaderSubtitle;

  @NonNull
  public final TextView svmNavigationDrawerHeaderTitle;

  /**
   * Unlike the four fields above it, this one is an ImageView, so image methods such as
   * setImageResource can be called on it without a cast.
   */
  @NonNull
  public final ImageView svmNavigationGpsMarkerNoCoordinates;

  private SvmNavigationDrawerHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView svmNavigationDrawerHeaderDistance,
      @NonNull TextView svmNavigationDrawerHeaderLastVisitInfo,
      @NonNull TextView svmNavigationDrawerHeaderSubtitle,
      @NonNull TextView svmNavigationDrawerHeaderTitle,
      @NonNull ImageView svmNavigationGpsMarkerNoCoordinates) {
    this.rootView = rootView;
    this.svmNavigationDrawerHeaderDistance = svmNavigationDrawerHeaderDistance;
    this.svmNavigationDrawerHeaderLastVisitInfo = svmNavigationDrawerHeaderLastVisitInfo;
    this.svmNavigationDrawerHeaderSubtitle = svmNavigationDrawerHeaderSubtitle;
    this.svmNavigationDrawerHeaderTitle = svmNavigationDrawerHeaderTitle;
    this.svmNavigationGpsMarkerNoCoordinates = svmNavigationGpsMarkerNoCoordinates;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmNavigationDrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no container to build layout parameters from, so
    // layout_ attributes on the layout's root are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmNavigationDrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that bind always receives the inflated root itself; attaching,
    // when asked for, is done by addView on the next line.
    View root = inflater.inflate(R.layout.svm_navigation_drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmNavigationDrawerHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.svm_navigation_drawer_header_distance;
      // ViewBindings.findChildViewById looks through the root's children, so each bound view must
      // sit below the root rather than be the root itself.
      TextView svmNavigationDrawerHeaderDistance = ViewBindings.findChildViewById(rootView, id);
      if (svmNavigationDrawerHeaderDistance == null) {
        break missingId;
      }

      id = R.id.svm_navigation_drawer_header_last_visit_info;
      TextView svmNavigationDrawerHeaderLastVisitInfo = ViewBindings.findChildViewById(rootView, id);
      if (svmNavigationDrawerHeaderLastVisitInfo == null) {
        break missingId;
      }

      id = R.id.svm_navigation_drawer_header_subtitle;
      TextView svmNavigationDrawerHeaderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (svmNavigationDrawerHeaderSubtitle == null) {
        break missingId;
      }

      id = R.id.svm_navigation_drawer_header_title;
      TextView svmNavigationDrawerHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (svmNavigationDrawerHeaderTitle == null) {
        break missingId;
      }

      // The lookups run in alphabetical order of their ids, so when several views are missing,
      // this one is reported only if the four before it were all found.
      id = R.id.svm_navigation_gps_marker_no_coordinates;
      ImageView svmNavigationGpsMarkerNoCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (svmNavigationGpsMarkerNoCoordinates == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order. Four of them are TextViews, so
      // swapping two of them would still compile and fill the wrong fields.
      return new SvmNavigationDrawerHeaderBinding((LinearLayout) rootView,
          svmNavigationDrawerHeaderDistance, svmNavigationDrawerHeaderLastVisitInfo,
          svmNavigationDrawerHeaderSubtitle, svmNavigationDrawerHeaderTitle,
          svmNavigationGpsMarkerNoCoordinates);
    }
    // For example, if only the subtitle is missing, the first two lookups succeed, id is left at
    // svm_navigation_drawer_header_subtitle, and the message ends in a name of the form
    // package:id/svm_navigation_drawer_header_subtitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
