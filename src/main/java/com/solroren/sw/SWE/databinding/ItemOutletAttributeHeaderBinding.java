/*
 * Binds a header row for outlet attributes, rooted in a LinearLayout. The row holds a title
 * TextView, an ImageButton chevron and a divider view. The inflate overloads build the view and
 * call bind. bind finds the three children in that order and throws with the resource name of the
 * first one missing. After a successful bind, every field is non-null and cannot be reassigned.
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

public final class ItemOutletAttributeHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemOutletAttributeHeader;

  @NonNull
  public final ImageButton itemOutletAttributeHeaderChevron;

  @NonNull
  public final View itemOutletAttributeHeaderDivider;

  private ItemOutletAttributeHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemOutletAttributeHeader,
      @NonNull ImageButton itemOutletAttributeHeaderChevron,
      @NonNull View itemOutletAttributeHeaderDivider) {
    this.rootView = rootView;
    this.itemOutletAttributeHeader = itemOutletAttributeHeader;
    this.itemOutletAttributeHeaderChevron = itemOutletAttributeHeaderChevron;
    this.itemOutletAttributeHeaderDivider = itemOutletAttributeHeaderDivider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOutletAttributeHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOutletAttributeHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when present, shapes the root's layout params. It receives the view only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_outlet_attribute_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOutletAttributeHeaderBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.item_outlet_attribute_header;
      TextView itemOutletAttributeHeader = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletAttributeHeader == null) {
        break missingId;
      }

      id = R.id.item_outlet_attribute_header_chevron;
      // The chevron must be an ImageButton or a subclass; a differently typed view with this ID
      // throws ClassCastException.
      ImageButton itemOutletAttributeHeaderChevron = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletAttributeHeaderChevron == null) {
        break missingId;
      }

      id = R.id.item_outlet_attribute_header_divider;
      View itemOutletAttributeHeaderDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemOutletAttributeHeaderDivider == null) {
        break missingId;
      }

      // Reached only when all three lookups returned views; the root must also be a LinearLayout
      // for the cast.
      return new ItemOutletAttributeHeaderBinding((LinearLayout) rootView,
          itemOutletAttributeHeader, itemOutletAttributeHeaderChevron,
          itemOutletAttributeHeaderDivider);
    }
    // For example, if the header text and chevron exist but the divider does not, id equals
    // item_outlet_attribute_header_divider here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
