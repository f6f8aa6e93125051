/*
 * Holds typed references to the views of the personal-tasks row layout, so callers need not look
 * each child up by id. Both inflate overloads load the layout and pass its root to bind. bind
 * resolves all nine children and builds the holder through the private constructor. bind can also
 * be called directly on a row view inflated elsewhere, such as a recycled list item. The fields
 * are final and set once, so a holder always refers to the tree it was built from. A missing child
 * makes bind throw instead of returning a partly filled holder.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class ItemPersonalTasksRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView itemPersonalTasksConfirmation;

  @NonNull
  public final ImageView itemPersonalTasksContent;

  @NonNull
  public final TextView itemPersonalTasksDate;

  @NonNull
  public final ImageView itemPersonalTasksExecution;

  @NonNull
  public final LinearLayout itemPersonalTasksIconContainer;

  @NonNull
  public final TextView itemPersonalTasksName;

  @NonNull
  public final ImageView itemPersonalTasksObligatory;

  @NonNull
  public final TextView itemPersonalTasksOwner;

  /**
   * Typed as a plain View, so only base View methods are available on it without a cast.
   */
  @NonNull
  public final View itemTasksDictionaryGroupSelector;

  private ItemPersonalTasksRowBinding(@NonNull FrameLayout rootView,
      @NonNull TextView itemPersonalTasksConfirmation, @NonNull ImageView itemPersonalTasksContent,
      @NonNull TextView itemPersonalTasksDate, @NonNull ImageView itemPersonalTasksExecution,
      @NonNull LinearLayout itemPersonalTasksIconContainer,
      @NonNull TextView itemPersonalTasksName, @NonNull ImageView itemPersonalTasksObligatory,
      @NonNull TextView itemPersonalTasksOwner, @NonNull View itemTasksDictionaryGroupSelector) {
    this.rootView = rootView;
    this.itemPersonalTasksConfirmation = itemPersonalTasksConfirmation;
    this.itemPersonalTasksContent = itemPersonalTasksContent;
    this.itemPersonalTasksDate = itemPersonalTasksDate;
    this.itemPersonalTasksExecution = itemPersonalTasksExecution;
    this.itemPersonalTasksIconContainer = itemPersonalTasksIconContainer;
    this.itemPersonalTasksName = itemPersonalTasksName;
    this.itemPersonalTasksObligatory = itemPersonalTasksObligatory;
    this.itemPersonalTasksOwner = itemPersonalTasksOwner;
    this.itemTasksDictionaryGroupSelector = itemTasksDictionaryGroupSelector;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPersonalTasksRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // own layout attributes are not applied until it is added to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPersonalTasksRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false lets the root get layout params from
    // the parent while adding it stays under this method's control. When attachToParent is true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.item_personal_tasks_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPersonalTasksRowBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    // A break from any lookup skips the return and falls through to the throw, with id still
    // holding the id that failed.
    missingId: {
      id = R.id.item_personal_tasks_confirmation;
      TextView itemPersonalTasksConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (itemPersonalTasksConfirmation == null) {
        break missingId;
      }

      id = R.id.item_personal_tasks_content;
      ImageView itemPersonalTasksContent = ViewBindings.findChildViewById(rootView, id);
      if (itemPersonalTasksContent == null) {
        break missingId;
      }

      id = R.id.item_personal_tasks_date;
      TextView itemPersonalTasksDate = ViewBindings.findChildViewById(rootView, id);
      if (itemPersonalTasksDate == null) {
        break missingId;
      }

      id = R.id.item_personal_tasks_execution;
      ImageView itemPersonalTasksExecution = ViewBindings.findChildViewById(rootView, id);
      if (itemPersonalTasksExecution == null) {
        break missingId;
      }

      id = R.id.item_personal_tasks_icon_container;
      LinearLayout itemPersonalTasksIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemPersonalTasksIconContainer == null) {
        break missingId;
      }

      id = R.id.item_personal_tasks_name;
      TextView itemPersonalTasksName = ViewBindings.findChildViewById(rootView, id);
      if (itemPersonalTasksName == null) {
        break missingId;
      }

      id = R.id.item_personal_tasks_obligatory;
      ImageView itemPersonalTasksObligatory = ViewBindings.findChildViewById(rootView, id);
      if (itemPersonalTasksObligatory == null) {
        break missingId;
      }

      id = R.id.item_personal_tasks_owner;
      TextView itemPersonalTasksOwner = ViewBindings.findChildViewById(rootView, id);
      if (itemPersonalTasksOwner == null) {
        break missingId;
      }

      id = R.id.item_tasks_dictionary_group_selector;
      View itemTasksDictionaryGroupSelector = ViewBindings.findChildViewById(rootView, id);
      if (itemTasksDictionaryGroupSelector == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; a root of any other type makes this
      // throw ClassCastException.
      return new ItemPersonalTasksRowBinding((FrameLayout) rootView, itemPersonalTasksConfirmation,
          itemPersonalTasksContent, itemPersonalTasksDate, itemPersonalTasksExecution,
          itemPersonalTasksIconContainer, itemPersonalTasksName, itemPersonalTasksObligatory,
          itemPersonalTasksOwner, itemTasksDictionaryGroupSelector);
    }
    // getResourceName turns the int id into its full name. For example, if the date view is
    // absent, the message ends in id/item_personal_tasks_date.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
