/*
 * Binds the item_event_joined_supervisors layout, whose LinearLayout root holds one text view.
 * Both inflate overloads pass the new tree to bind, which finds that child by id and throws if it
 * is absent. bind takes the container field from the root itself rather than from a lookup.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemEventJoinedSupervisorsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout svmEventLinkEmployeeValuesContainer;

  @NonNull
  public final TextView svmEventLinkSupName;

  private ItemEventJoinedSupervisorsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout svmEventLinkEmployeeValuesContainer,
      @NonNull TextView svmEventLinkSupName) {
    this.rootView = rootView;
    this.svmEventLinkEmployeeValuesContainer = svmEventLinkEmployeeValuesContainer;
    this.svmEventLinkSupName = svmEventLinkSupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventJoinedSupervisorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEventJoinedSupervisorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching. It is added to parent only when attachToParent is
    // true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_event_joined_supervisors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventJoinedSupervisorsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    missingId: {
      // The cast happens before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before the text view is searched for.
      LinearLayout svmEventLinkEmployeeValuesContainer = (LinearLayout) rootView;

      // This is the only required child, so a miss always reports svm_event_Link_sup_name.
      id = R.id.svm_event_Link_sup_name;
      TextView svmEventLinkSupName = ViewBindings.findChildViewById(rootView, id);
      if (svmEventLinkSupName == null) {
        break missingId;
      }

      return new ItemEventJoinedSupervisorsBinding((LinearLayout) rootView,
          svmEventLinkEmployeeValuesContainer, svmEventLinkSupName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
