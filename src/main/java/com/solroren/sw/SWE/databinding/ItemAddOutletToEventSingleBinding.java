/*
 * Binds the item_add_outlet_to_event_single layout, a RelativeLayout root holding two TextViews
 * and a RadioButton. bind resolves the three views in a fixed order and either returns them in a
 * binding or throws for the first one missing. Both inflate overloads defer to bind after
 * inflating.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemAddOutletToEventSingleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemEventDate;

  @NonNull
  public final RadioButton itemEventRadioBtn;

  @NonNull
  public final TextView itemEventTitle;

  private ItemAddOutletToEventSingleBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView itemEventDate, @NonNull RadioButton itemEventRadioBtn,
      @NonNull TextView itemEventTitle) {
    this.rootView = rootView;
    this.itemEventDate = itemEventDate;
    this.itemEventRadioBtn = itemEventRadioBtn;
    this.itemEventTitle = itemEventTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddOutletToEventSingleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddOutletToEventSingleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so the root view itself comes back for bind. A true
    // attachToParent with a null parent fails in addView.
    View root = inflater.inflate(R.layout.item_add_outlet_to_event_single, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddOutletToEventSingleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Example: if only the radio button is absent, the date lookup succeeds and id becomes
    // R.id.item_event_radio_btn. The null check then breaks out, and the title is never looked up.
    missingId: {
      id = R.id.item_event_date;
      TextView itemEventDate = ViewBindings.findChildViewById(rootView, id);
      if (itemEventDate == null) {
        break missingId;
      }

      id = R.id.item_event_radio_btn;
      // If a view with this id exists but is not a RadioButton, this assignment throws
      // ClassCastException instead of yielding null.
      RadioButton itemEventRadioBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemEventRadioBtn == null) {
        break missingId;
      }

      id = R.id.item_event_title;
      TextView itemEventTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemEventTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout.
      return new ItemAddOutletToEventSingleBinding((RelativeLayout) rootView, itemEventDate,
          itemEventRadioBtn, itemEventTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
