/*
 * Maps the widget_multilevel layout onto typed fields: a LinearLayout root containing a
 * LinearLayout header and a ListView. Construction always goes through bind, reached either
 * directly or after inflate. bind finds the header and then the list by ID before building the
 * object. If either is absent, bind throws NullPointerException with the resource name of that ID,
 * so no binding is ever created with a missing child.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class WidgetMultilevelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout widgetMultilevelHeader;

  @NonNull
  public final ListView widgetMultilevelList;

  private WidgetMultilevelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout widgetMultilevelHeader, @NonNull ListView widgetMultilevelList) {
    this.rootView = rootView;
    this.widgetMultilevelHeader = widgetMultilevelHeader;
    this.widgetMultilevelList = widgetMultilevelList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetMultilevelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetMultilevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout parameters come from parent when one is given, but attaching is deferred to the
    // addView call below.
    View root = inflater.inflate(R.layout.widget_multilevel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetMultilevelBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.widget_multilevel_header;
      LinearLayout widgetMultilevelHeader = ViewBindings.findChildViewById(rootView, id);
      if (widgetMultilevelHeader == null) {
        break missingId;
      }

      id = R.id.widget_multilevel_list;
      ListView widgetMultilevelList = ViewBindings.findChildViewById(rootView, id);
      if (widgetMultilevelList == null) {
        break missingId;
      }

      return new WidgetMultilevelBinding((LinearLayout) rootView, widgetMultilevelHeader,
          widgetMultilevelList);
    }
    // id records the last lookup attempted, so the resource name is that of the header or the
    // list, whichever was found missing first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
