/*
 * Binds the content_binding_list_item layout: a LinearLayout root holding one CheckBox and two
 * TextViews, exposed as final fields. inflate creates the view tree and hands it to bind, which
 * fails fast if any of the three ids is absent instead of returning a partly filled holder.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

public final class ContentBindingListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox contentBindingCheck;

  @NonNull
  public final TextView contentBindingDescription;

  @NonNull
  public final TextView contentBindingName;

  private ContentBindingListItemBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox contentBindingCheck, @NonNull TextView contentBindingDescription,
      @NonNull TextView contentBindingName) {
    this.rootView = rootView;
    this.contentBindingCheck = contentBindingCheck;
    this.contentBindingDescription = contentBindingDescription;
    this.contentBindingName = contentBindingName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentBindingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentBindingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding manually below keeps the returned View the layout root in both
    // cases, which bind needs for its cast.
    View root = inflater.inflate(R.layout.content_binding_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentBindingListItemBinding bind(@NonNull View rootView) {
    // Lookups run checkbox, description, name; if several are missing only the first in this order
    // is reported, e.g. with description and name both absent the message names
    // content_binding_description.
    int id;
    missingId: {
      id = R.id.content_binding_check;
      CheckBox contentBindingCheck = ViewBindings.findChildViewById(rootView, id);
      if (contentBindingCheck == null) {
        break missingId;
      }

      id = R.id.content_binding_description;
      TextView contentBindingDescription = ViewBindings.findChildViewById(rootView, id);
      if (contentBindingDescription == null) {
        break missingId;
      }

      id = R.id.content_binding_name;
      TextView contentBindingName = ViewBindings.findChildViewById(rootView, id);
      if (contentBindingName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout.
      return new ContentBindingListItemBinding((LinearLayout) rootView, contentBindingCheck,
          contentBindingDescription, contentBindingName);
    }
    // getResourceName yields the full package:id/name form of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
