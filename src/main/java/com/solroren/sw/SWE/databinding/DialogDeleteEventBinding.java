/*
 * Inflates the dialog_delete_event layout, or wraps an existing one, giving typed access to its
 * LinearLayout root and the ListView it contains. The inflate overloads hand the new view to bind.
 * bind returns a binding only once the list is found and otherwise throws a NullPointerException
 * naming the missing id.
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

public final class DialogDeleteEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView dialogDeleteEventList;

  private DialogDeleteEventBinding(@NonNull LinearLayout rootView,
      @NonNull ListView dialogDeleteEventList) {
    this.rootView = rootView;
    this.dialogDeleteEventList = dialogDeleteEventList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeleteEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeleteEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflater call: the parent only shapes layout params, and
    // addView attaches the root when requested.
    View root = inflater.inflate(R.layout.dialog_delete_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeleteEventBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; `id` holds the one reported when missing.
    int id;
    // The labeled block lets a failed lookup share the single throw below.
    missingId: {
      id = R.id.dialog_delete_event_list;
      ListView dialogDeleteEventList = ViewBindings.findChildViewById(rootView, id);
      if (dialogDeleteEventList == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new DialogDeleteEventBinding((LinearLayout) rootView, dialogDeleteEventList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
