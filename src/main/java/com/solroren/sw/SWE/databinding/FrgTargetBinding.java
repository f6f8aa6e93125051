/*
 * Binds the frg_target layout, a RelativeLayout root with nine required children, to typed final
 * fields: five TextViews, an ImageView, a RecyclerView, a LinearLayout and a FrameLayout. Both
 * inflate overloads inflate the layout and hand the tree to bind, which searches for each child by
 * id in a fixed order. The first id not found ends the search and is reported in a
 * NullPointerException. Only when all nine are found does bind call the private constructor, so
 * every field of a returned binding is non-null.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class FrgTargetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView frgTargetGpsMarker;

  @NonNull
  public final ImageView frgTargetGpsMarkerNoCoordinates;

  @NonNull
  public final RecyclerView frgTargetList;

  @NonNull
  public final TextView frgTargetOlAddr;

  @NonNull
  public final TextView frgTargetOlCode;

  @NonNull
  public final TextView frgTargetOlName;

  @NonNull
  public final LinearLayout frgTargetOlinfo;

  @NonNull
  public final FrameLayout timerHeader;

  @NonNull
  public final TextView timerInfo;

  /**
   * Private, so instances come only from bind, after each view has passed its null check.
   */
  private FrgTargetBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView frgTargetGpsMarker,
      @NonNull ImageView frgTargetGpsMarkerNoCoordinates, @NonNull RecyclerView frgTargetList,
      @NonNull TextView frgTargetOlAddr, @NonNull TextView frgTargetOlCode,
      @NonNull TextView frgTargetOlName, @NonNull LinearLayout frgTargetOlinfo,
      @NonNull FrameLayout timerHeader, @NonNull TextView timerInfo) {
    this.rootView = rootView;
    this.frgTargetGpsMarker = frgTargetGpsMarker;
    this.frgTargetGpsMarkerNoCoordinates = frgTargetGpsMarkerNoCoordinates;
    this.frgTargetList = frgTargetList;
    this.frgTargetOlAddr = frgTargetOlAddr;
    this.frgTargetOlCode = frgTargetOlCode;
    this.frgTargetOlName = frgTargetOlName;
    this.frgTargetOlinfo = frgTargetOlinfo;
    this.timerHeader = timerHeader;
    this.timerInfo = timerInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgTargetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgTargetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false gives the root layout params from the parent
    // without adding it; adding is done below only on request.
    View root = inflater.inflate(R.layout.frg_target, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgTargetBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id at the lookup that failed, so once one view is missing, the views after
    // it are never searched.
    missingId: {
      id = R.id.frg_target_gps_marker;
      TextView frgTargetGpsMarker = ViewBindings.findChildViewById(rootView, id);
      if (frgTargetGpsMarker == null) {
        break missingId;
      }

      id = R.id.frg_target_gps_marker_no_coordinates;
      ImageView frgTargetGpsMarkerNoCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (frgTargetGpsMarkerNoCoordinates == null) {
        break missingId;
      }

      id = R.id.frg_target_list;
      // The generic lookup result is cast at this assignment, so a view of another type under
      // frg_target_list throws ClassCastException.
      RecyclerView frgTargetList = ViewBindings.findChildViewById(rootView, id);
      if (frgTargetList == null) {
        break missingId;
      }

      id = R.id.frg_target_ol_addr;
      TextView frgTargetOlAddr = ViewBindings.findChildViewById(rootView, id);
      if (frgTargetOlAddr == null) {
        break missingId;
      }

      id = R.id.frg_target_ol_code;
      TextView frgTargetOlCode = ViewBindings.findChildViewById(rootView, id);
      if (frgTargetOlCode == null) {
        break missingId;
      }

      id = R.id.frg_target_ol_name;
      TextView frgTargetOlName = ViewBindings.findChildViewById(rootView, id);
      if (frgTargetOlName == null) {
        break missingId;
      }

      id = R.id.frg_target_olinfo;
      LinearLayout frgTargetOlinfo = ViewBindings.findChildViewById(rootView, id);
      if (frgTargetOlinfo == null) {
        break missingId;
      }

      id = R.id.timer_header;
      FrameLayout timerHeader = ViewBindings.findChildViewById(rootView, id);
      if (timerHeader == null) {
        break missingId;
      }

      id = R.id.timer_info;
      TextView timerInfo = ViewBindings.findChildViewById(rootView, id);
      if (timerInfo == null) {
        break missingId;
      }

      // This cast requires the layout's top element to be a RelativeLayout.
      return new FrgTargetBinding((RelativeLayout) rootView, frgTargetGpsMarker,
          frgTargetGpsMarkerNoCoordinates, frgTargetList, frgTargetOlAddr, frgTargetOlCode,
          frgTargetOlName, frgTargetOlinfo, timerHeader, timerInfo);
    }
    // Example: the seven frg_target views are found but timer_header is missing, so id is
    // R.id.timer_header, timer_info is never looked up, and the message ends with the full name of
    // timer_header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
