/*
 * Binds the ol_ca_request_group_header layout: a LinearLayout root holding a required ImageButton
 * and a required TextView. Both inflate overloads route through bind, which looks up the two
 * children in order and builds the binding only when both exist. Otherwise it throws an exception
 * naming the missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class OlCaRequestGroupHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton olCaRequestHeaderChevron;

  @NonNull
  public final TextView olCaRequestHeaderText;

  private OlCaRequestGroupHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton olCaRequestHeaderChevron, @NonNull TextView olCaRequestHeaderText) {
    this.rootView = rootView;
    this.olCaRequestHeaderChevron = olCaRequestHeaderChevron;
    this.olCaRequestHeaderText = olCaRequestHeaderText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OlCaRequestGroupHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OlCaRequestGroupHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps root as the layout's own view rather than the parent. The parent,
    // if given, only provides LayoutParams, and attaching below needs it non-null.
    View root = inflater.inflate(R.layout.ol_ca_request_group_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The chevron is checked first, so if both children are missing only
   * ol_ca_request_header_chevron is reported. A root that is not a LinearLayout fails at the cast
   * with ClassCastException.
   */
  @NonNull
  public static OlCaRequestGroupHeaderBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.ol_ca_request_header_chevron;
      ImageButton olCaRequestHeaderChevron = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestHeaderChevron == null) {
        break missingId;
      }

      id = R.id.ol_ca_request_header_text;
      TextView olCaRequestHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (olCaRequestHeaderText == null) {
        break missingId;
      }

      return new OlCaRequestGroupHeaderBinding((LinearLayout) rootView, olCaRequestHeaderChevron,
          olCaRequestHeaderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
