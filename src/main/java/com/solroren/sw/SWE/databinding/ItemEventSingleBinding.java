/*
 * Binds the item_event_single layout: a LinearLayout root with a radio button and a title text
 * view. Both inflate overloads hand the inflated tree to bind, which finds each child by id in
 * turn. It throws a NullPointerException that names the first id it cannot find, so a binding
 * always holds both views.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemEventSingleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton itemEventRadioBtn;

  @NonNull
  public final TextView itemEventTitle;

  private ItemEventSingleBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton itemEventRadioBtn, @NonNull TextView itemEventTitle) {
    this.rootView = rootView;
    this.itemEventRadioBtn = itemEventRadioBtn;
    this.itemEventTitle = itemEventTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventSingleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEventSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the row as the returned root. addView below
    // attaches it only on request, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_event_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventSingleBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    missingId: {
      // The radio button is searched first. If it is present but the title is missing, id holds
      // item_event_title when the block is left.
      id = R.id.item_event_radio_btn;
      RadioButton itemEventRadioBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemEventRadioBtn == null) {
        break missingId;
      }

      id = R.id.item_event_title;
      TextView itemEventTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemEventTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException for a root of any other type.
      return new ItemEventSingleBinding((LinearLayout) rootView, itemEventRadioBtn, itemEventTitle);
    }
    // The resource name of the id that was missing becomes part of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
