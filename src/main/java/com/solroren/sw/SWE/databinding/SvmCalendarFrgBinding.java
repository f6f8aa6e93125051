/*
 * Holds typed references to the views of the calendar screen layout, whose root is a DrawerLayout
 * with ten children bound here. Either inflate overload inflates the layout and passes its root to
 * bind, and bind can also take a view inflated elsewhere. bind searches the ids in a fixed order.
 * It builds the binding only when every id is found; otherwise it throws, naming the first id that
 * is missing.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

public final class SvmCalendarFrgBinding implements ViewBinding {
  /**
   * Cast from the view given to bind; getRoot returns this same object.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Declared as a plain View, so any view class under this id passes the typed assignment in bind.
   */
  @NonNull
  public final View calendarDivider;

  @NonNull
  public final RelativeLayout calendarHeader;

  @NonNull
  public final ImageView calendarHeaderCancel;

  @NonNull
  public final TextView calendarHeaderDate;

  @NonNull
  public final TextView calendarHeaderName;

  @NonNull
  public final FrameLayout calendarMainContainer;

  @NonNull
  public final FrameLayout calendarSubordinateContainer;

  /**
   * A Space is bound like every other child, so its id must stay in the layout, or bind throws.
   */
  @NonNull
  public final Space spaceCenter;

  /**
   * Comes from the imported floating action button library, not from the platform. The layout must
   * use this class or a subclass under this id, or bind's assignment throws ClassCastException.
   */
  @NonNull
  public final AddFloatingActionButton svmCalendarFrgAddEvent;

  @NonNull
  public final FrameLayout svmCalendarFrgDrawerFiltersContainer;

  private SvmCalendarFrgBinding(@NonNull DrawerLayout rootView, @NonNull View calendarDivider,
      @NonNull RelativeLayout calendarHeader, @NonNull ImageView calendarHeaderCancel,
      @NonNull TextView calendarHeaderDate, @NonNull TextView calendarHeaderName,
      @NonNull FrameLayout calendarMainContainer,
      @NonNull FrameLayout calendarSubordinateContainer, @NonNull Space spaceCenter,
      @NonNull AddFloatingActionButton svmCalendarFrgAddEvent,
      @NonNull FrameLayout svmCalendarFrgDrawerFiltersContainer) {
    this.rootView = rootView;
    this.calendarDivider = calendarDivider;
    this.calendarHeader = calendarHeader;
    this.calendarHeaderCancel = calendarHeaderCancel;
    this.calendarHeaderDate = calendarHeaderDate;
    this.calendarHeaderName = calendarHeaderName;
    this.calendarMainContainer = calendarMainContainer;
    this.calendarSubordinateContainer = calendarSubordinateContainer;
    this.spaceCenter = spaceCenter;
    this.svmCalendarFrgAddEvent = svmCalendarFrgAddEvent;
    this.svmCalendarFrgDrawerFiltersContainer = svmCalendarFrgDrawerFiltersContainer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmCalendarFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so no parent builds the root's layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmCalendarFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the DrawerLayout root rather than the
    // parent. The parent is used only to build layout params.
    View root = inflater.inflate(R.layout.svm_calendar_frg, parent, false);
    if (attachToParent) {
      // Runs without a null check, so attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmCalendarFrgBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is then reported.
    int id;
    // The return inside this block is its only normal exit. Reaching the lines after it means a
    // lookup failed, and id still holds that lookup's id.
    missingId: {
      // Lookups run in alphabetical id order. Example: if calendar_header_date and
      // svm_calendar_frg_add_event are both absent, the search breaks with id set to
      // calendar_header_date, and only that id is reported.
      id = R.id.calendar_divider;
      View calendarDivider = ViewBindings.findChildViewById(rootView, id);
      if (calendarDivider == null) {
        break missingId;
      }

      id = R.id.calendar_header;
      RelativeLayout calendarHeader = ViewBindings.findChildViewById(rootView, id);
      if (calendarHeader == null) {
        break missingId;
      }

      id = R.id.calendar_header_cancel;
      ImageView calendarHeaderCancel = ViewBindings.findChildViewById(rootView, id);
      if (calendarHeaderCancel == null) {
        break missingId;
      }

      id = R.id.calendar_header_date;
      TextView calendarHeaderDate = ViewBindings.findChildViewById(rootView, id);
      if (calendarHeaderDate == null) {
        break missingId;
      }

      id = R.id.calendar_header_name;
      TextView calendarHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (calendarHeaderName == null) {
        break missingId;
      }

      id = R.id.calendar_main_container;
      FrameLayout calendarMainContainer = ViewBindings.findChildViewById(rootView, id);
      if (calendarMainContainer == null) {
        break missingId;
      }

      id = R.id.calendar_subordinate_container;
      FrameLayout calendarSubordinateContainer = ViewBindings.findChildViewById(rootView, id);
      if (calendarSubordinateContainer == null) {
        break missingId;
      }

      id = R.id.space_center;
      Space spaceCenter = ViewBindings.findChildViewById(rootView, id);
      if (spaceCenter == null) {
        break missingId;
      }

      id = R.id.svm_calendar_frg_add_event;
      AddFloatingActionButton svmCalendarFrgAddEvent = ViewBindings.findChildViewById(rootView, id);
      if (svmCalendarFrgAddEvent == null) {
        break missingId;
      }

      id = R.id.svm_calendar_frg_drawer_filters_container;
      FrameLayout svmCalendarFrgDrawerFiltersContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmCalendarFrgDrawerFiltersContainer == null) {
        break missingId;
      }

      // Reached only once all ten views were found; a root that is not a DrawerLayout throws
      // ClassCastException here.
      return new SvmCalendarFrgBinding((DrawerLayout) rootView, calendarDivider, calendarHeader,
          calendarHeaderCancel, calendarHeaderDate, calendarHeaderName, calendarMainContainer,
          calendarSubordinateContainer, spaceCenter, svmCalendarFrgAddEvent,
          svmCalendarFrgDrawerFiltersContainer);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
