/*
 * Gives typed access to a LinearLayout holding two text views, a name and a section name. inflate
 * builds the layout from R.layout.qr_section_navigator_main_view, can add it to a parent, and
 * passes the root to bind. bind finds both children by id and throws if either one is absent.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

public final class QrSectionNavigatorMainViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView qrSectionNavigatorMainName;

  @NonNull
  public final TextView qrSectionNavigatorMainSectionName;

  private QrSectionNavigatorMainViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView qrSectionNavigatorMainName,
      @NonNull TextView qrSectionNavigatorMainSectionName) {
    this.rootView = rootView;
    this.qrSectionNavigatorMainName = qrSectionNavigatorMainName;
    this.qrSectionNavigatorMainSectionName = qrSectionNavigatorMainSectionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrSectionNavigatorMainViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrSectionNavigatorMainViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.qr_section_navigator_main_view, parent, false);
    if (attachToParent) {
      // This line is reached only when attachToParent is true. A null parent here throws
      // NullPointerException, so callers that attach must pass a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrSectionNavigatorMainViewBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // The name view is checked first, so if both are absent the error reports
    // qr_section_navigator_main_name.
    missingId: {
      id = R.id.qr_section_navigator_main_name;
      TextView qrSectionNavigatorMainName = ViewBindings.findChildViewById(rootView, id);
      if (qrSectionNavigatorMainName == null) {
        break missingId;
      }

      id = R.id.qr_section_navigator_main_section_name;
      TextView qrSectionNavigatorMainSectionName = ViewBindings.findChildViewById(rootView, id);
      if (qrSectionNavigatorMainSectionName == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after both lookups succeed, so a wrong root type shows up
      // as a ClassCastException, not as a missing-view error.
      return new QrSectionNavigatorMainViewBinding((LinearLayout) rootView,
          qrSectionNavigatorMainName, qrSectionNavigatorMainSectionName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
