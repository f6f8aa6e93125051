/*
 * Inflates the dialog_alert_scrollable layout, or wraps an existing one, giving typed access to
 * its ScrollView root and the single message TextView inside it. The inflate overloads delegate to
 * bind, which either returns a binding with the text view resolved or throws a
 * NullPointerException naming the missing id.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogAlertScrollableBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView dialogTextMsg;

  private DialogAlertScrollableBinding(@NonNull ScrollView rootView,
      @NonNull TextView dialogTextMsg) {
    this.rootView = rootView;
    this.dialogTextMsg = dialogTextMsg;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlertScrollableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAlertScrollableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lets the inflater derive layout params; attachment happens through addView,
    // and only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_alert_scrollable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAlertScrollableBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; `id` holds the one reported when missing.
    int id;
    missingId: {
      id = R.id.dialog_text_msg;
      TextView dialogTextMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogTextMsg == null) {
        break missingId;
      }

      // The root must be a ScrollView; any other view type makes this cast throw.
      return new DialogAlertScrollableBinding((ScrollView) rootView, dialogTextMsg);
    }
    // getResourceName turns the numeric id back into its full package:type/entry name so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
