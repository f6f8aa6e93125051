/*
 * Binds the dialog_list_new layout, whose LinearLayout root is exposed twice, as getRoot() and as
 * baseDialogId, next to one required ListView. Both inflate overloads delegate to bind. bind casts
 * the root, looks up the list and throws NullPointerException naming id_dialog_list_value if the
 * list is absent.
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

public final class DialogListNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Always the same object as the one getRoot() returns.
   */
  @NonNull
  public final LinearLayout baseDialogId;

  @NonNull
  public final ListView idDialogListValue;

  private DialogListNewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout baseDialogId,
      @NonNull ListView idDialogListValue) {
    this.rootView = rootView;
    this.baseDialogId = baseDialogId;
    this.idDialogListValue = idDialogListValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListNewBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is returned without a parent and unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_list_new, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListNewBinding bind(@NonNull View rootView) {
    // The root itself is the base dialog container; the list child is required.
    LinearLayout baseDialogId = (LinearLayout) rootView;

    // id is assigned the list's id before the lookup, so a break leaves it ready for the error
    // below.
    int id;
    missingId: {
      id = R.id.id_dialog_list_value;
      ListView idDialogListValue = ViewBindings.findChildViewById(rootView, id);
      if (idDialogListValue == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as baseDialogId, so both fields refer to the
      // same view.
      return new DialogListNewBinding((LinearLayout) rootView, baseDialogId, idDialogListValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names id_dialog_list_value by its full resource name, because that is the only
    // id looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
