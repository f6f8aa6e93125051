/*
 * Wraps the part_warehouse_inventorization layout so callers reach its two container layouts,
 * comment field and condition spinner through typed fields instead of repeated id lookups. Both
 * inflate overloads end in bind, which finds the four children by id in a fixed order. It either
 * builds the holder or throws, naming the first id it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class PartWarehouseInventorizationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout additionalQuestionsContainer;

  @NonNull
  public final LinearLayout additionalQuestionsContainerRoot;

  @NonNull
  public final EditText frgDialogEditEquipmentMkComment;

  @NonNull
  public final Spinner frgDialogEditEquipmentMkTechConditionSpinner;

  private PartWarehouseInventorizationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout additionalQuestionsContainer,
      @NonNull LinearLayout additionalQuestionsContainerRoot,
      @NonNull EditText frgDialogEditEquipmentMkComment,
      @NonNull Spinner frgDialogEditEquipmentMkTechConditionSpinner) {
    this.rootView = rootView;
    this.additionalQuestionsContainer = additionalQuestionsContainer;
    this.additionalQuestionsContainerRoot = additionalQuestionsContainerRoot;
    this.frgDialogEditEquipmentMkComment = frgDialogEditEquipmentMkComment;
    this.frgDialogEditEquipmentMkTechConditionSpinner = frgDialogEditEquipmentMkTechConditionSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartWarehouseInventorizationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until something
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PartWarehouseInventorizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done here rather than by the inflater, because the inflater would otherwise
    // return the parent instead of the layout's own root. The parent is still passed so the root's
    // layout params are built for it. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.part_warehouse_inventorization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartWarehouseInventorizationBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when the labeled block is left early it still holds the id
    // of the first view that was not found.
    int id;
    missingId: {
      id = R.id.additional_questions_container;
      LinearLayout additionalQuestionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (additionalQuestionsContainer == null) {
        break missingId;
      }

      id = R.id.additional_questions_container_root;
      LinearLayout additionalQuestionsContainerRoot = ViewBindings.findChildViewById(rootView, id);
      if (additionalQuestionsContainerRoot == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_mk_comment;
      EditText frgDialogEditEquipmentMkComment = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentMkComment == null) {
        break missingId;
      }

      id = R.id.frg_dialog_edit_equipment_mk_tech_condition_spinner;
      Spinner frgDialogEditEquipmentMkTechConditionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (frgDialogEditEquipmentMkTechConditionSpinner == null) {
        break missingId;
      }

      // The cast requires the passed view to be a LinearLayout; any other root type fails here
      // with ClassCastException, even after all four children were found.
      return new PartWarehouseInventorizationBinding((LinearLayout) rootView,
          additionalQuestionsContainer, additionalQuestionsContainerRoot,
          frgDialogEditEquipmentMkComment, frgDialogEditEquipmentMkTechConditionSpinner);
    }
    // getResourceName turns the numeric id into a full resource name of the form package:id/entry,
    // so the message names the view and not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
