/*
 * Gives typed references to the children of a list row whose root is a RelativeLayout holding
 * three TextViews and one ImageView. inflate creates the row from its layout resource, adds it to
 * a parent if asked, and calls bind. bind looks up the four children by id in a fixed order and
 * either builds the binding or throws, naming the first id it could not find. The public fields
 * are the only handles on the children, and getRoot returns the row itself.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;

/**
 * The constructor is private, so a binding exists only after all four lookups in bind have
 * succeeded, and none of its fields is null.
 */
public final class SvmItemQuestionnaireListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView svmItemQuestionnaireListFillinDate;

  @NonNull
  public final TextView svmItemQuestionnaireListName;

  @NonNull
  public final TextView svmItemQuestionnaireListOrgStructureName;

  @NonNull
  public final ImageView svmItemQuestionnaireListStateIco;

  private SvmItemQuestionnaireListBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView svmItemQuestionnaireListFillinDate,
      @NonNull TextView svmItemQuestionnaireListName,
      @NonNull TextView svmItemQuestionnaireListOrgStructureName,
      @NonNull ImageView svmItemQuestionnaireListStateIco) {
    this.rootView = rootView;
    this.svmItemQuestionnaireListFillinDate = svmItemQuestionnaireListFillinDate;
    this.svmItemQuestionnaireListName = svmItemQuestionnaireListName;
    this.svmItemQuestionnaireListOrgStructureName = svmItemQuestionnaireListOrgStructureName;
    this.svmItemQuestionnaireListStateIco = svmItemQuestionnaireListStateIco;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmItemQuestionnaireListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the row is inflated without parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmItemQuestionnaireListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the addView below does the attaching, so
    // bind always sees the row root rather than the parent.
    View root = inflater.inflate(R.layout.svm_item_questionnaire_list, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmItemQuestionnaireListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A null from any lookup leaves this block and skips the constructor, so the code after the
    // block runs only for an absent view.
    missingId: {
      id = R.id.svm_item_questionnaire_list_fillin_date;
      TextView svmItemQuestionnaireListFillinDate = ViewBindings.findChildViewById(rootView, id);
      if (svmItemQuestionnaireListFillinDate == null) {
        break missingId;
      }

      id = R.id.svm_item_questionnaire_list_name;
      TextView svmItemQuestionnaireListName = ViewBindings.findChildViewById(rootView, id);
      if (svmItemQuestionnaireListName == null) {
        break missingId;
      }

      id = R.id.svm_item_questionnaire_list_org_structure_name;
      TextView svmItemQuestionnaireListOrgStructureName = ViewBindings.findChildViewById(rootView, id);
      if (svmItemQuestionnaireListOrgStructureName == null) {
        break missingId;
      }

      id = R.id.svm_item_questionnaire_list_state_ico;
      ImageView svmItemQuestionnaireListStateIco = ViewBindings.findChildViewById(rootView, id);
      if (svmItemQuestionnaireListStateIco == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout.
      return new SvmItemQuestionnaireListBinding((RelativeLayout) rootView,
          svmItemQuestionnaireListFillinDate, svmItemQuestionnaireListName,
          svmItemQuestionnaireListOrgStructureName, svmItemQuestionnaireListStateIco);
    }
    // id still holds the failed lookup: if the date and name views are found but the org structure
    // view is not, the message names svm_item_questionnaire_list_org_structure_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
