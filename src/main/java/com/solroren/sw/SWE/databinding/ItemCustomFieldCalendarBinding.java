package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

/**
 * Typed view holder for item_custom_field_calendar: a from/to pair of edit fields, each with an
 * image button, plus customFieldExtraData. All five views are required.
 */
public final class ItemCustomFieldCalendarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText customFieldCalendarFrom;

  @NonNull
  public final ImageView customFieldCalendarFromBtn;

  @NonNull
  public final EditText customFieldCalendarTo;

  @NonNull
  public final ImageView customFieldCalendarToBtn;

  @NonNull
  public final LinearLayout customFieldExtraData;

  private ItemCustomFieldCalendarBinding(@NonNull LinearLayout rootView,
      @NonNull EditText customFieldCalendarFrom, @NonNull ImageView customFieldCalendarFromBtn,
      @NonNull EditText customFieldCalendarTo, @NonNull ImageView customFieldCalendarToBtn,
      @NonNull LinearLayout customFieldExtraData) {
    this.rootView = rootView;
    this.customFieldCalendarFrom = customFieldCalendarFrom;
    this.customFieldCalendarFromBtn = customFieldCalendarFromBtn;
    this.customFieldCalendarTo = customFieldCalendarTo;
    this.customFieldCalendarToBtn = customFieldCalendarToBtn;
    this.customFieldExtraData = customFieldExtraData;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomFieldCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root's layout_* attributes are not resolved until the view is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomFieldCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Attaching happens below, so bind always sees the
    // inflated root.
    View root = inflater.inflate(R.layout.item_custom_field_calendar, parent, false);
    // True with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomFieldCalendarBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in field order: from, from button, to, to button, extra data. Only the first
    // failure is reported.
    missingId: {
      id = R.id.custom_field_calendar_from;
      EditText customFieldCalendarFrom = ViewBindings.findChildViewById(rootView, id);
      if (customFieldCalendarFrom == null) {
        break missingId;
      }

      id = R.id.custom_field_calendar_from_btn;
      ImageView customFieldCalendarFromBtn = ViewBindings.findChildViewById(rootView, id);
      if (customFieldCalendarFromBtn == null) {
        break missingId;
      }

      id = R.id.custom_field_calendar_to;
      EditText customFieldCalendarTo = ViewBindings.findChildViewById(rootView, id);
      if (customFieldCalendarTo == null) {
        break missingId;
      }

      id = R.id.custom_field_calendar_to_btn;
      ImageView customFieldCalendarToBtn = ViewBindings.findChildViewById(rootView, id);
      if (customFieldCalendarToBtn == null) {
        break missingId;
      }

      // customFieldExtraData uses the same ID name, custom_field_extra_data, as the bool and
      // numeric item layouts.
      id = R.id.custom_field_extra_data;
      LinearLayout customFieldExtraData = ViewBindings.findChildViewById(rootView, id);
      if (customFieldExtraData == null) {
        break missingId;
      }

      // Unchecked cast: a root that is not a LinearLayout throws ClassCastException.
      return new ItemCustomFieldCalendarBinding((LinearLayout) rootView, customFieldCalendarFrom,
          customFieldCalendarFromBtn, customFieldCalendarTo, customFieldCalendarToBtn,
          customFieldExtraData);
    }
    // Converts the missing view's ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
