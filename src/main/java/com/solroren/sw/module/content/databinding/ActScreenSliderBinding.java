/*
 * Binds the act_screen_slider layout, whose LinearLayout root holds one TouchImageViewSlidePager.
 * inflate creates the views, and bind finds the pager by ID or throws a NullPointerException that
 * names the ID when the pager is absent.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.photo_slider.TouchImageViewSlidePager;

public final class ActScreenSliderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TouchImageViewSlidePager screenSlidePagerNew;

  private ActScreenSliderBinding(@NonNull LinearLayout rootView,
      @NonNull TouchImageViewSlidePager screenSlidePagerNew) {
    this.rootView = rootView;
    this.screenSlidePagerNew = screenSlidePagerNew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActScreenSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActScreenSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. The view is added to parent only when attachToParent is true,
    // and then parent must be non-null.
    View root = inflater.inflate(R.layout.act_screen_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActScreenSliderBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, id always holds the pager's ID when the block is left early.
    missingId: {
      id = R.id.screen_slide_pager_new;
      TouchImageViewSlidePager screenSlidePagerNew = ViewBindings.findChildViewById(rootView, id);
      if (screenSlidePagerNew == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ActScreenSliderBinding((LinearLayout) rootView, screenSlidePagerNew);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
