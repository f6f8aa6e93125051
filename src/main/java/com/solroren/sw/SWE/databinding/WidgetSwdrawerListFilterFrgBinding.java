/*
 * Gives typed access to the widget_swdrawer_list_filter_frg layout: a LinearLayout root containing
 * a ListView, an ImageView, a CheckedTextView, a RelativeLayout and a TextView. inflate produces
 * the view tree and hands its root to bind. bind searches for the five children by ID in the order
 * the constructor takes them. The private constructor runs only after all five lookups succeed, so
 * a returned binding has no null fields. A missing child ends bind with a NullPointerException
 * naming that child's resource.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class WidgetSwdrawerListFilterFrgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up first, so its ID is the one reported when every child is missing.
   */
  @NonNull
  public final ListView subFiltersList;

  @NonNull
  public final ImageView swdrawerListFilterDefaultCheckAll;

  /**
   * Cast to CheckedTextView when assigned in bind. A view with this ID of another type throws
   * ClassCastException there instead of a binding being returned.
   */
  @NonNull
  public final CheckedTextView swdrawerListFilterDefaultCheckmark;

  /**
   * A RelativeLayout found by ID below rootView; this class does not resolve its own children.
   */
  @NonNull
  public final RelativeLayout swdrawerListFilterDefaultItem;

  @NonNull
  public final TextView swdrawerListFilterDefaultTextview;

  private WidgetSwdrawerListFilterFrgBinding(@NonNull LinearLayout rootView,
      @NonNull ListView subFiltersList, @NonNull ImageView swdrawerListFilterDefaultCheckAll,
      @NonNull CheckedTextView swdrawerListFilterDefaultCheckmark,
      @NonNull RelativeLayout swdrawerListFilterDefaultItem,
      @NonNull TextView swdrawerListFilterDefaultTextview) {
    this.rootView = rootView;
    this.subFiltersList = subFiltersList;
    this.swdrawerListFilterDefaultCheckAll = swdrawerListFilterDefaultCheckAll;
    this.swdrawerListFilterDefaultCheckmark = swdrawerListFilterDefaultCheckmark;
    this.swdrawerListFilterDefaultItem = swdrawerListFilterDefaultItem;
    this.swdrawerListFilterDefaultTextview = swdrawerListFilterDefaultTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSwdrawerListFilterFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, leaving the root detached and without container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSwdrawerListFilterFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout parameters for that
    // container while still returning the root itself for bind.
    View root = inflater.inflate(R.layout.widget_swdrawer_list_filter_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSwdrawerListFilterFrgBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.sub_filters_list;
      ListView subFiltersList = ViewBindings.findChildViewById(rootView, id);
      if (subFiltersList == null) {
        break missingId;
      }

      id = R.id.swdrawer_list_filter_default_check_all;
      ImageView swdrawerListFilterDefaultCheckAll = ViewBindings.findChildViewById(rootView, id);
      if (swdrawerListFilterDefaultCheckAll == null) {
        break missingId;
      }

      id = R.id.swdrawer_list_filter_default_checkmark;
      CheckedTextView swdrawerListFilterDefaultCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (swdrawerListFilterDefaultCheckmark == null) {
        break missingId;
      }

      id = R.id.swdrawer_list_filter_default_item;
      RelativeLayout swdrawerListFilterDefaultItem = ViewBindings.findChildViewById(rootView, id);
      if (swdrawerListFilterDefaultItem == null) {
        break missingId;
      }

      id = R.id.swdrawer_list_filter_default_textview;
      TextView swdrawerListFilterDefaultTextview = ViewBindings.findChildViewById(rootView, id);
      if (swdrawerListFilterDefaultTextview == null) {
        break missingId;
      }

      // Reached only if all five lookups returned non-null views; rootView must be a LinearLayout
      // for this cast.
      return new WidgetSwdrawerListFilterFrgBinding((LinearLayout) rootView, subFiltersList,
          swdrawerListFilterDefaultCheckAll, swdrawerListFilterDefaultCheckmark,
          swdrawerListFilterDefaultItem, swdrawerListFilterDefaultTextview);
    }
    // For example, if the list, image and checkmark are found but the RelativeLayout is not, id
    // holds R.id.swdrawer_list_filter_default_item and its full resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
