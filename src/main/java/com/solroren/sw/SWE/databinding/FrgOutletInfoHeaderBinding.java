/*
 * Binds the views of the R.layout.frg_outlet_info_header layout, whose root is a LinearLayout,
 * into one object whose public final fields hold twenty views of that layout. Callers either use
 * inflate, which inflates the layout and passes the result to bind, or call bind directly on a
 * view tree they already have. bind looks up each view by its R.id under the root, stops at the
 * first one it cannot find and throws a NullPointerException naming that id, so a returned binding
 * never holds a null field. No field changes after construction.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solroren.sw.SWE.R;

/**
 * Implements ViewBinding so code that handles any binding can reach the root through getRoot. The
 * class is final and its constructor private, so bind, reached directly or through inflate, is the
 * only way an instance is made.
 */
public final class FrgOutletInfoHeaderBinding implements ViewBinding {
  /**
   * The layout's root, kept private and exposed through getRoot. bind casts the view it is given
   * to LinearLayout, so a root of any other class fails with ClassCastException before this field
   * is set.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout frgMapAndButtonReceiveCoordinateContainer;

  @NonNull
  public final FrameLayout frgMapContainer;

  @NonNull
  public final LinearLayout frgOutletInfoButtonContainer;

  /**
   * One of four FloatingActionButton fields. They are typed as the Material Components class, so
   * callers can use that class's own API directly without a cast.
   */
  @NonNull
  public final FloatingActionButton frgOutletInfoContentButton;

  @NonNull
  public final LinearLayout frgOutletInfoContentButtonContainer;

  @NonNull
  public final FloatingActionButton frgOutletInfoK2AppButton;

  @NonNull
  public final LinearLayout frgOutletInfoK2AppButtonContainer;

  /**
   * Bound as a plain ImageView. Nothing in this class attaches listeners or content to any field;
   * the caller does that after binding.
   */
  @NonNull
  public final ImageView frgOutletInfoLastVisitEditButton;

  @NonNull
  public final TextView frgOutletInfoLastVisitTime;

  @NonNull
  public final LinearLayout frgOutletInfoLastVisitTimeContainer;

  @NonNull
  public final TextView frgOutletInfoOutletName;

  @NonNull
  public final FloatingActionButton frgOutletInfoOverviewReportButton;

  @NonNull
  public final TextView frgOutletInfoOverviewReportButtonCaption;

  @NonNull
  public final LinearLayout frgOutletInfoOverviewReportButtonContainer;

  @NonNull
  public final FloatingActionButton frgOutletInfoPowerBiAppButton;

  @NonNull
  public final LinearLayout frgOutletInfoPowerBiAppButtonContainer;

  /**
   * Declared as a RelativeLayout, not a button class. The assignment in bind casts to that type,
   * so a view of another class under frg_outlet_info_task_button throws ClassCastException there.
   */
  @NonNull
  public final RelativeLayout frgOutletInfoTaskButton;

  @NonNull
  public final AppCompatButton frgOutletPaveTheRouteButton;

  @NonNull
  public final AppCompatButton frgOutletReceiveCoordinatesButton;

  @NonNull
  public final FrameLayout frgOutletReceiveCoordinatesContainer;

  private FrgOutletInfoHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout frgMapAndButtonReceiveCoordinateContainer,
      @NonNull FrameLayout frgMapContainer, @NonNull LinearLayout frgOutletInfoButtonContainer,
      @NonNull FloatingActionButton frgOutletInfoContentButton,
      @NonNull LinearLayout frgOutletInfoContentButtonContainer,
      @NonNull FloatingActionButton frgOutletInfoK2AppButton,
      @NonNull LinearLayout frgOutletInfoK2AppButtonContainer,
      @NonNull ImageView frgOutletInfoLastVisitEditButton, @NonNull TextView frgOutletInfoLastVisitTime,
      @NonNull LinearLayout frgOutletInfoLastVisitTimeContainer,
      @NonNull TextView frgOutletInfoOutletName,
      @NonNull FloatingActionButton frgOutletInfoOverviewReportButton,
      @NonNull TextView frgOutletInfoOverviewReportButtonCaption,
      @NonNull LinearLayout frgOutletInfoOverviewReportButtonContainer,
      @NonNull FloatingActionButton frgOutletInfoPowerBiAppButton,
      @NonNull LinearLayout frgOutletInfoPowerBiAppButtonContainer,
      @NonNull RelativeLayout frgOutletInfoTaskButton,
      @NonNull AppCompatButton frgOutletPaveTheRouteButton,
      @NonNull AppCompatButton frgOutletReceiveCoordinatesButton,
      @NonNull FrameLayout frgOutletReceiveCoordinatesContainer) {
    this.rootView = rootView;
    this.frgMapAndButtonReceiveCoordinateContainer = frgMapAndButtonReceiveCoordinateContainer;
    this.frgMapContainer = frgMapContainer;
    this.frgOutletInfoButtonContainer = frgOutletInfoButtonContainer;
    this.frgOutletInfoContentButton = frgOutletInfoContentButton;
    this.frgOutletInfoContentButtonContainer = frgOutletInfoContentButtonContainer;
    this.frgOutletInfoK2AppButton = frgOutletInfoK2AppButton;
    this.frgOutletInfoK2AppButtonContainer = frgOutletInfoK2AppButtonContainer;
    this.frgOutletInfoLastVisitEditButton = frgOutletInfoLastVisitEditButton;
    this.frgOutletInfoLastVisitTime = frgOutletInfoLastVisitTime;
    this.frgOutletInfoLastVisitTimeContainer = frgOutletInfoLastVisitTimeContainer;
    this.frgOutletInfoOutletName = frgOutletInfoOutletName;
    this.frgOutletInfoOverviewReportButton = frgOutletInfoOverviewReportButton;
    this.frgOutletInfoOverviewReportButtonCaption = frgOutletInfoOverviewReportButtonCaption;
    this.frgOutletInfoOverviewReportButtonContainer = frgOutletInfoOverviewReportButtonContainer;
    this.frgOutletInfoPowerBiAppButton = frgOutletInfoPowerBiAppButton;
    this.frgOutletInfoPowerBiAppButtonContainer = frgOutletInfoPowerBiAppButtonContainer;
    this.frgOutletInfoTaskButton = frgOutletInfoTaskButton;
    this.frgOutletPaveTheRouteButton = frgOutletPaveTheRouteButton;
    this.frgOutletReceiveCoordinatesButton = frgOutletReceiveCoordinatesButton;
    this.frgOutletReceiveCoordinatesContainer = frgOutletReceiveCoordinatesContainer;
  }

  /**
   * Returns the same LinearLayout that bind received, typed as LinearLayout rather than View so
   * callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes get no parent to produce layout
   * parameters for, and the view is attached nowhere. The caller must add getRoot() to a view tree
   * itself.
   */
  @NonNull
  public static FrgOutletInfoHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it. When it
   * is false, parent may be null and is only passed to the inflater.
   */
  @NonNull
  public static FrgOutletInfoHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters suited to
    // parent from the root's layout attributes without attaching the view. Attaching is done
    // separately below, so bind always receives the inflated root itself.
    View root = inflater.inflate(R.layout.frg_outlet_info_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs after any attach, so if a required id is missing the exception is thrown with the view
    // already added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree that carries this layout's ids under a LinearLayout root, not only one
   * produced by inflate.
   */
  @NonNull
  public static FrgOutletInfoHeaderBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block and is reported by its resource name.
    int id;
    // id is written before each lookup, so after a break it still holds the id that was not found.
    // The code after the block reads it to build the message.
    missingId: {
      id = R.id.frg_map_and_button_receive_coordinate_container;
      // findChildViewById returns null when no view under rootView has the id, which triggers the
      // break. The assignment also casts to the declared type, so a view of the wrong class under
      // this id throws ClassCastException rather than breaking out.
      LinearLayout frgMapAndButtonReceiveCoordinateContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgMapAndButtonReceiveCoordinateContainer == null) {
        break missingId;
      }

      // Checks run in this fixed order and stop at the first failure. If both frg_map_container
      // and frg_outlet_info_outlet_name are absent, only frg_map_container is reported; the second
      // is reported once the first exists.
      id = R.id.frg_map_container;
      FrameLayout frgMapContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgMapContainer == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_button_container;
      LinearLayout frgOutletInfoButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoButtonContainer == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_content_button;
      FloatingActionButton frgOutletInfoContentButton = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoContentButton == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_content_button_container;
      LinearLayout frgOutletInfoContentButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoContentButtonContainer == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_k2_app_button;
      FloatingActionButton frgOutletInfoK2AppButton = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoK2AppButton == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_k2_app_button_container;
      LinearLayout frgOutletInfoK2AppButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoK2AppButtonContainer == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_last_visit_edit_button;
      ImageView frgOutletInfoLastVisitEditButton = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoLastVisitEditButton == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_last_visit_time;
      TextView frgOutletInfoLastVisitTime = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoLastVisitTime == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_last_visit_time_container;
      LinearLayout frgOutletInfoLastVisitTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoLastVisitTimeContainer == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_outlet_name;
      TextView frgOutletInfoOutletName = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoOutletName == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_overview_report_button;
      FloatingActionButton frgOutletInfoOverviewReportButton = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoOverviewReportButton == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_overview_report_button_caption;
      TextView frgOutletInfoOverviewReportButtonCaption = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoOverviewReportButtonCaption == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_overview_report_button_container;
      LinearLayout frgOutletInfoOverviewReportButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoOverviewReportButtonContainer == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_power_bi_app_button;
      FloatingActionButton frgOutletInfoPowerBiAppButton = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoPowerBiAppButton == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_power_bi_app_button_container;
      LinearLayout frgOutletInfoPowerBiAppButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoPowerBiAppButtonContainer == null) {
        break missingId;
      }

      id = R.id.frg_outlet_info_task_button;
      RelativeLayout frgOutletInfoTaskButton = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletInfoTaskButton == null) {
        break missingId;
      }

      id = R.id.frg_outlet_pave_the_route_button;
      AppCompatButton frgOutletPaveTheRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletPaveTheRouteButton == null) {
        break missingId;
      }

      id = R.id.frg_outlet_receive_coordinates_button;
      AppCompatButton frgOutletReceiveCoordinatesButton = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletReceiveCoordinatesButton == null) {
        break missingId;
      }

      id = R.id.frg_outlet_receive_coordinates_container;
      FrameLayout frgOutletReceiveCoordinatesContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgOutletReceiveCoordinatesContainer == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned a view, so every argument is non-null. The
      // cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new FrgOutletInfoHeaderBinding((LinearLayout) rootView,
          frgMapAndButtonReceiveCoordinateContainer, frgMapContainer, frgOutletInfoButtonContainer,
          frgOutletInfoContentButton, frgOutletInfoContentButtonContainer,
          frgOutletInfoK2AppButton, frgOutletInfoK2AppButtonContainer,
          frgOutletInfoLastVisitEditButton, frgOutletInfoLastVisitTime,
          frgOutletInfoLastVisitTimeContainer, frgOutletInfoOutletName,
          frgOutletInfoOverviewReportButton, frgOutletInfoOverviewReportButtonCaption,
          frgOutletInfoOverviewReportButtonContainer, frgOutletInfoPowerBiAppButton,
          frgOutletInfoPowerBiAppButtonContainer, frgOutletInfoTaskButton,
          frgOutletPaveTheRouteButton, frgOutletReceiveCoordinatesButton,
          frgOutletReceiveCoordinatesContainer);
    }
    // getResourceName turns the numeric id into its full name, the app package followed by :id/
    // and the entry, for example :id/frg_map_container, so the message names the view instead of
    // an integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException rather than returning null, so a caller never receives a
    // partly bound object. The exception is unchecked, so inflate and its callers need not declare
    // it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
