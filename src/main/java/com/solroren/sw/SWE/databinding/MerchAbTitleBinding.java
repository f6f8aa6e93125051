/*
 * Binds a FrameLayout root holding a LinearLayout, a Spinner, two text views and an image view.
 * inflate builds R.layout.merch_ab_title and passes the root to bind. bind looks up the five
 * children in field order and either returns a binding with all of them or throws for the first
 * one missing. getRoot gives back the FrameLayout that bind received.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class MerchAbTitleBinding implements ViewBinding {
  /**
   * This is the view handed to bind, cast to FrameLayout. Unlike the other fields, it is not found
   * by ID.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout layout;

  @NonNull
  public final Spinner merchAbSpinner;

  @NonNull
  public final TextView merchFilterAbLabel;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView visitRingBellIcon;

  private MerchAbTitleBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout layout,
      @NonNull Spinner merchAbSpinner, @NonNull TextView merchFilterAbLabel,
      @NonNull TextView title, @NonNull ImageView visitRingBellIcon) {
    this.rootView = rootView;
    this.layout = layout;
    this.merchAbSpinner = merchAbSpinner;
    this.merchFilterAbLabel = merchFilterAbLabel;
    this.title = title;
    this.visitRingBellIcon = visitRingBellIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MerchAbTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used by the inflater for layout params only. addView attaches the root when
   * attachToParent is true, and a null parent then throws NullPointerException.
   */
  @NonNull
  public static MerchAbTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.merch_ab_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing child makes bind throw after the root may already have been added to the parent.
    return bind(root);
  }

  /**
   * Each generic lookup result is cast to its declared type. A view with the right ID but the
   * wrong class, such as a non-Spinner under merch_ab_spinner, throws ClassCastException. If
   * merch_filter_ab_label and visit_ring_bell_icon are both missing, the break fires at the label
   * and only that ID is named.
   */
  @NonNull
  public static MerchAbTitleBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its ID.
    int id;
    missingId: {
      id = R.id.layout;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.merch_ab_spinner;
      Spinner merchAbSpinner = ViewBindings.findChildViewById(rootView, id);
      if (merchAbSpinner == null) {
        break missingId;
      }

      id = R.id.merch_filter_ab_label;
      TextView merchFilterAbLabel = ViewBindings.findChildViewById(rootView, id);
      if (merchFilterAbLabel == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.visit_ring_bell_icon;
      ImageView visitRingBellIcon = ViewBindings.findChildViewById(rootView, id);
      if (visitRingBellIcon == null) {
        break missingId;
      }

      // This line runs only after all five lookups are non-null. A root that is not a FrameLayout
      // throws ClassCastException here.
      return new MerchAbTitleBinding((FrameLayout) rootView, layout, merchAbSpinner,
          merchFilterAbLabel, title, visitRingBellIcon);
    }
    // The message carries the full package:type/entry name of the ID held in id at the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
