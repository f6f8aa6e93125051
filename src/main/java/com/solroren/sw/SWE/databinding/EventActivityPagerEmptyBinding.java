/*
 * Wraps the event_activity_pager_empty layout, whose LinearLayout root has no views bound by id,
 * so the binding carries only that root. bind does no lookups: it checks the root for null and
 * casts it.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.SWE.R;

public final class EventActivityPagerEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private EventActivityPagerEmptyBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventActivityPagerEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventActivityPagerEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the LinearLayout root, not the parent, is what bind receives.
    View root = inflater.inflate(R.layout.event_activity_pager_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventActivityPagerEmptyBinding bind(@NonNull View rootView) {
    // With no child lookups there is no id to report, so a null root is rejected here by name.
    // Without this check, the cast below would accept null and getRoot would return it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new EventActivityPagerEmptyBinding((LinearLayout) rootView);
  }
}
