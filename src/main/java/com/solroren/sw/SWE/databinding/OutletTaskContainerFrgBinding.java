/*
 * Binds the outlet_task_container_frg layout, a LinearLayout with two FrameLayout containers. bind
 * requires only the list container. The details container is stored as found, so it is null
 * whenever the inflated layout lacks it, and callers must check it before use. inflate creates the
 * root unattached, adds it to the parent only when asked, and delegates to bind.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class OutletTaskContainerFrgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Unlike the other fields here, this one is nullable; it holds whatever the lookup returned,
   * including null.
   */
  @Nullable
  public final FrameLayout outletTaskDetailsContainer;

  @NonNull
  public final FrameLayout outletTaskListContainer;

  private OutletTaskContainerFrgBinding(@NonNull LinearLayout rootView,
      @Nullable FrameLayout outletTaskDetailsContainer,
      @NonNull FrameLayout outletTaskListContainer) {
    this.rootView = rootView;
    this.outletTaskDetailsContainer = outletTaskDetailsContainer;
    this.outletTaskListContainer = outletTaskListContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OutletTaskContainerFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OutletTaskContainerFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view this layout's root. The parent, when given, is
    // used for layout params and is attached to below only on request.
    View root = inflater.inflate(R.layout.outlet_task_container_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OutletTaskContainerFrgBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // The details container is optional and may be absent from the layout.
      id = R.id.outlet_task_details_container;
      // There is no null check, so a missing details view leaves this null instead of breaking
      // out. id is then overwritten by the next lookup.
      FrameLayout outletTaskDetailsContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.outlet_task_list_container;
      FrameLayout outletTaskListContainer = ViewBindings.findChildViewById(rootView, id);
      // The list container is the only view whose absence aborts bind. Because id was reassigned
      // just above, the message names outlet_task_list_container.
      if (outletTaskListContainer == null) {
        break missingId;
      }

      return new OutletTaskContainerFrgBinding((LinearLayout) rootView,
          outletTaskDetailsContainer, outletTaskListContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
