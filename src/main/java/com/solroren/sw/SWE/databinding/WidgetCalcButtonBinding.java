/*
 * Binds the calc button widget layout: a FrameLayout root with selector and title TextViews and
 * two holder views, a FrameLayout and a LinearLayout. Unlike the other fields, the holder field is
 * the root itself, taken by cast rather than by id, so widgetCalcButtonHolder and getRoot return
 * the same object. bind checks the four remaining ids in order and throws naming the first one
 * missing.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class WidgetCalcButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the same view as rootView, both set from the root passed to bind.
   */
  @NonNull
  public final FrameLayout widgetCalcButtonHolder;

  @NonNull
  public final TextView widgetCalcButtonSelector;

  @NonNull
  public final FrameLayout widgetCalcButtonSelectorHolder;

  @NonNull
  public final TextView widgetCalcButtonTitle;

  @NonNull
  public final LinearLayout widgetCalcButtonTitleHolder;

  /**
   * Called only from bind; rootView and widgetCalcButtonHolder receive the same view.
   */
  private WidgetCalcButtonBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout widgetCalcButtonHolder, @NonNull TextView widgetCalcButtonSelector,
      @NonNull FrameLayout widgetCalcButtonSelectorHolder, @NonNull TextView widgetCalcButtonTitle,
      @NonNull LinearLayout widgetCalcButtonTitleHolder) {
    this.rootView = rootView;
    this.widgetCalcButtonHolder = widgetCalcButtonHolder;
    this.widgetCalcButtonSelector = widgetCalcButtonSelector;
    this.widgetCalcButtonSelectorHolder = widgetCalcButtonSelectorHolder;
    this.widgetCalcButtonTitle = widgetCalcButtonTitle;
    this.widgetCalcButtonTitleHolder = widgetCalcButtonTitleHolder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetCalcButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent for the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetCalcButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind gets the FrameLayout root that also becomes the holder.
    View root = inflater.inflate(R.layout.widget_calc_button, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetCalcButtonBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // The holder is the root view itself, so it has no id check. A root that is not a
      // FrameLayout throws ClassCastException here, before any child lookup.
      FrameLayout widgetCalcButtonHolder = (FrameLayout) rootView;

      // The order is selector, selector holder, title, then title holder; for example, a layout
      // lacking both holders reports widget_calc_button_selector_holder.
      id = R.id.widget_calc_button_selector;
      TextView widgetCalcButtonSelector = ViewBindings.findChildViewById(rootView, id);
      if (widgetCalcButtonSelector == null) {
        break missingId;
      }

      id = R.id.widget_calc_button_selector_holder;
      FrameLayout widgetCalcButtonSelectorHolder = ViewBindings.findChildViewById(rootView, id);
      if (widgetCalcButtonSelectorHolder == null) {
        break missingId;
      }

      id = R.id.widget_calc_button_title;
      TextView widgetCalcButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (widgetCalcButtonTitle == null) {
        break missingId;
      }

      id = R.id.widget_calc_button_title_holder;
      LinearLayout widgetCalcButtonTitleHolder = ViewBindings.findChildViewById(rootView, id);
      if (widgetCalcButtonTitleHolder == null) {
        break missingId;
      }

      // The root is cast a second time here, so the first two arguments are the same reference.
      return new WidgetCalcButtonBinding((FrameLayout) rootView, widgetCalcButtonHolder,
          widgetCalcButtonSelector, widgetCalcButtonSelectorHolder, widgetCalcButtonTitle,
          widgetCalcButtonTitleHolder);
    }
    // Reached only through a break; the holder never causes one, so id is always one of the four
    // child ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
