/*
 * Gives typed access to a LinearLayout holding two image views and a section-name text view.
 * inflate builds the layout from R.layout.qr_section_navigator_dropdown_view and can add it to a
 * parent, then bind finds the three children by id. bind returns an instance only when every child
 * is found and the root is a LinearLayout; otherwise it throws before any binding is created.
 */
package com.solroren.sw.module.questionnaire.databinding;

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

import com.solroren.sw.module.questionnaire.R;

public final class QrSectionNavigatorDropdownViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView qrSectionNavigatorDropdownConditional;

  @NonNull
  public final ImageView qrSectionNavigatorDropdownInvalid;

  @NonNull
  public final TextView qrSectionNavigatorDropdownSectionName;

  private QrSectionNavigatorDropdownViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView qrSectionNavigatorDropdownConditional,
      @NonNull ImageView qrSectionNavigatorDropdownInvalid,
      @NonNull TextView qrSectionNavigatorDropdownSectionName) {
    this.rootView = rootView;
    this.qrSectionNavigatorDropdownConditional = qrSectionNavigatorDropdownConditional;
    this.qrSectionNavigatorDropdownInvalid = qrSectionNavigatorDropdownInvalid;
    this.qrSectionNavigatorDropdownSectionName = qrSectionNavigatorDropdownSectionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrSectionNavigatorDropdownViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrSectionNavigatorDropdownViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false keeps the parent's layout params but returns this
    // layout's root instead of the parent, so bind always receives the root of this layout.
    View root = inflater.inflate(R.layout.qr_section_navigator_dropdown_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrSectionNavigatorDropdownViewBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // The lookups run in this order: conditional, invalid, then section name. The first null
    // leaves the block with id still set to that view's id, so later views are not searched.
    missingId: {
      id = R.id.qr_section_navigator_dropdown_conditional;
      ImageView qrSectionNavigatorDropdownConditional = ViewBindings.findChildViewById(rootView, id);
      if (qrSectionNavigatorDropdownConditional == null) {
        break missingId;
      }

      id = R.id.qr_section_navigator_dropdown_invalid;
      ImageView qrSectionNavigatorDropdownInvalid = ViewBindings.findChildViewById(rootView, id);
      if (qrSectionNavigatorDropdownInvalid == null) {
        break missingId;
      }

      id = R.id.qr_section_navigator_dropdown_section_name;
      TextView qrSectionNavigatorDropdownSectionName = ViewBindings.findChildViewById(rootView, id);
      if (qrSectionNavigatorDropdownSectionName == null) {
        break missingId;
      }

      // The fields are final and set only here, after all three lookups returned non-null, so a
      // caller holding a binding can read all three views without null checks.
      return new QrSectionNavigatorDropdownViewBinding((LinearLayout) rootView,
          qrSectionNavigatorDropdownConditional, qrSectionNavigatorDropdownInvalid,
          qrSectionNavigatorDropdownSectionName);
    }
    // For example, a missing section-name view yields a message ending in the resource name of
    // qr_section_navigator_dropdown_section_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
