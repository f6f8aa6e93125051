/*
 * Binds the dialog_pos_breakage layout: a caption, a list, two dividers, and the root layout
 * itself. inflate builds the view tree and passes it to bind. bind takes the root by a direct
 * cast, then looks up the four children by ID, so a returned binding holds only non-null views.
 * The first child ID not found ends bind with an exception that names it.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class DialogPosBreakageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, since bind fills it by casting the root rather than by an ID
   * lookup.
   */
  @NonNull
  public final LinearLayout baseDialogId;

  @NonNull
  public final TextView dialogPosBreakageCaption;

  @NonNull
  public final ListView dialogPosBreakageList;

  /**
   * The dividers are typed as plain View because only their existence is checked; any view class
   * under these IDs satisfies the lookup.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  private DialogPosBreakageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout baseDialogId, @NonNull TextView dialogPosBreakageCaption,
      @NonNull ListView dialogPosBreakageList, @NonNull View divider1, @NonNull View divider2) {
    this.rootView = rootView;
    this.baseDialogId = baseDialogId;
    this.dialogPosBreakageCaption = dialogPosBreakageCaption;
    this.dialogPosBreakageList = dialogPosBreakageList;
    this.divider1 = divider1;
    this.divider2 = divider2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPosBreakageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPosBreakageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_pos_breakage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPosBreakageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById searches only below rootView, so the root cannot be found by its own ID;
      // it is taken by a cast instead. This cast runs before any lookup, so a root that is not a
      // LinearLayout fails with ClassCastException first.
      LinearLayout baseDialogId = (LinearLayout) rootView;
      id = R.id.dialog_pos_breakage_caption;
      TextView dialogPosBreakageCaption = ViewBindings.findChildViewById(rootView, id);
      if (dialogPosBreakageCaption == null) {
        break missingId;
      }

      // The list is bound like any other view; nothing here supplies an adapter or items.
      id = R.id.dialog_pos_breakage_list;
      ListView dialogPosBreakageList = ViewBindings.findChildViewById(rootView, id);
      if (dialogPosBreakageList == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      // Passes the same LinearLayout twice, once as the root and once as baseDialogId.
      return new DialogPosBreakageBinding((LinearLayout) rootView, baseDialogId,
          dialogPosBreakageCaption, dialogPosBreakageList, divider1, divider2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
