/*
 * Wraps a form layout with a ScrollView root and sixteen child views: two AppCompatButtons, four
 * EditTexts, two TextInputLayouts, four StyledSpinners, three TextViews and one CheckedTextView.
 * The two inflate overloads inflate the layout and pass its root to bind, which can also take a
 * root inflated elsewhere. bind looks up the sixteen ids one by one in alphabetical order and
 * calls the private constructor only when all of them are found. So every public field of a
 * returned holder is non-null, and a layout missing any view throws with the first missing id in
 * that order.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;

public final class SvmOutletTaskRequisiteFrgBinding implements ViewBinding {
  /**
   * The root is a ScrollView, and a ScrollView may hold only one direct child. The sixteen views
   * are therefore reached through that child, which the child-based lookup in bind allows.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * This button and the objects button below are AppCompatButtons, so the views declared under
   * their ids must be of that type or a subclass of it.
   */
  @NonNull
  public final AppCompatButton svmOutletTaskRequisiteContentIndicator;

  /**
   * The date, date-from, date-to and plan-indicator fields are plain EditTexts, so their text is
   * read and set directly through getText and setText.
   */
  @NonNull
  public final EditText svmOutletTaskRequisiteFrgDate;

  @NonNull
  public final EditText svmOutletTaskRequisiteFrgDateFrom;

  @NonNull
  public final EditText svmOutletTaskRequisiteFrgDateTo;

  /**
   * This field and the title field hold the TextInputLayout wrapper, not the text field inside it.
   * The entered text is reached through getEditText, which may return null, and error or hint text
   * is set on the wrapper.
   */
  @NonNull
  public final TextInputLayout svmOutletTaskRequisiteFrgDescription;

  /**
   * The four StyledSpinner fields are bound by id and type only. Here the holder just hands them
   * over, and how they are filled is left to callers.
   */
  @NonNull
  public final StyledSpinner svmOutletTaskRequisiteFrgExecutionObligation;

  @NonNull
  public final AppCompatButton svmOutletTaskRequisiteFrgObjects;

  @NonNull
  public final TextView svmOutletTaskRequisiteFrgOrgstructureLvl;

  @NonNull
  public final TextView svmOutletTaskRequisiteFrgSourceLvlTask;

  @NonNull
  public final StyledSpinner svmOutletTaskRequisiteFrgStatus;

  @NonNull
  public final TextView svmOutletTaskRequisiteFrgTaskAuthor;

  /**
   * A CheckedTextView keeps a checked state read through isChecked. It does not toggle that state
   * on click by itself, so any toggling must call setChecked or toggle.
   */
  @NonNull
  public final CheckedTextView svmOutletTaskRequisiteFrgTaskIndicatorDay;

  @NonNull
  public final EditText svmOutletTaskRequisiteFrgTaskPlanIndicator;

  @NonNull
  public final StyledSpinner svmOutletTaskRequisiteFrgTaskType;

  @NonNull
  public final StyledSpinner svmOutletTaskRequisiteFrgTaskTypeSvm;

  @NonNull
  public final TextInputLayout svmOutletTaskRequisiteFrgTitle;

  /**
   * The parameters follow the lookup order in bind. Several neighbours share a type, such as the
   * three EditTexts for the dates, so passing them in another order would still compile and fill
   * the wrong fields.
   */
  private SvmOutletTaskRequisiteFrgBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatButton svmOutletTaskRequisiteContentIndicator,
      @NonNull EditText svmOutletTaskRequisiteFrgDate,
      @NonNull EditText svmOutletTaskRequisiteFrgDateFrom,
      @NonNull EditText svmOutletTaskRequisiteFrgDateTo,
      @NonNull TextInputLayout svmOutletTaskRequisiteFrgDescription,
      @NonNull StyledSpinner svmOutletTaskRequisiteFrgExecutionObligation,
      @NonNull AppCompatButton svmOutletTaskRequisiteFrgObjects,
      @NonNull TextView svmOutletTaskRequisiteFrgOrgstructureLvl,
      @NonNull TextView svmOutletTaskRequisiteFrgSourceLvlTask,
      @NonNull StyledSpinner svmOutletTaskRequisiteFrgStatus,
      @NonNull TextView svmOutletTaskRequisiteFrgTaskAuthor,
      @NonNull CheckedTextView svmOutletTaskRequisiteFrgTaskIndicatorDay,
      @NonNull EditText svmOutletTaskRequisiteFrgTaskPlanIndicator,
      @NonNull StyledSpinner svmOutletTaskRequisiteFrgTaskType,
      @NonNull StyledSpinner svmOutletTaskRequisiteFrgTaskTypeSvm,
      @NonNull TextInputLayout svmOutletTaskRequisiteFrgTitle) {
    this.rootView = rootView;
    this.svmOutletTaskRequisiteContentIndicator = svmOutletTaskRequisiteContentIndicator;
    this.svmOutletTaskRequisiteFrgDate = svmOutletTaskRequisiteFrgDate;
    this.svmOutletTaskRequisiteFrgDateFrom = svmOutletTaskRequisiteFrgDateFrom;
    this.svmOutletTaskRequisiteFrgDateTo = svmOutletTaskRequisiteFrgDateTo;
    this.svmOutletTaskRequisiteFrgDescription = svmOutletTaskRequisiteFrgDescription;
    this.svmOutletTaskRequisiteFrgExecutionObligation = svmOutletTaskRequisiteFrgExecutionObligation;
    this.svmOutletTaskRequisiteFrgObjects = svmOutletTaskRequisiteFrgObjects;
    this.svmOutletTaskRequisiteFrgOrgstructureLvl = svmOutletTaskRequisiteFrgOrgstructureLvl;
    this.svmOutletTaskRequisiteFrgSourceLvlTask = svmOutletTaskRequisiteFrgSourceLvlTask;
    this.svmOutletTaskRequisiteFrgStatus = svmOutletTaskRequisiteFrgStatus;
    this.svmOutletTaskRequisiteFrgTaskAuthor = svmOutletTaskRequisiteFrgTaskAuthor;
    this.svmOutletTaskRequisiteFrgTaskIndicatorDay = svmOutletTaskRequisiteFrgTaskIndicatorDay;
    this.svmOutletTaskRequisiteFrgTaskPlanIndicator = svmOutletTaskRequisiteFrgTaskPlanIndicator;
    this.svmOutletTaskRequisiteFrgTaskType = svmOutletTaskRequisiteFrgTaskType;
    this.svmOutletTaskRequisiteFrgTaskTypeSvm = svmOutletTaskRequisiteFrgTaskTypeSvm;
    this.svmOutletTaskRequisiteFrgTitle = svmOutletTaskRequisiteFrgTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmOutletTaskRequisiteFrgBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so layout_ attributes on the ScrollView root are not applied, and
    // the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmOutletTaskRequisiteFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned root is always the inflated ScrollView. When
    // attachToParent is true, the parent must be non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.svm_outlet_task_requisite_frg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmOutletTaskRequisiteFrgBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.svm_outlet_task_requisite_content_indicator;
      // ViewBindings.findChildViewById searches the root's children and their descendants, so each
      // bound view must sit inside the ScrollView rather than be the root itself.
      AppCompatButton svmOutletTaskRequisiteContentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteContentIndicator == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_date;
      EditText svmOutletTaskRequisiteFrgDate = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgDate == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_date_from;
      EditText svmOutletTaskRequisiteFrgDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgDateFrom == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_date_to;
      EditText svmOutletTaskRequisiteFrgDateTo = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgDateTo == null) {
        break missingId;
      }

      // The lookup finds the TextInputLayout under this id, not the EditText nested inside it. A
      // mismatched type declared under this id would fail at the assignment with
      // ClassCastException.
      id = R.id.svm_outlet_task_requisite_frg_description;
      TextInputLayout svmOutletTaskRequisiteFrgDescription = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgDescription == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_execution_obligation;
      StyledSpinner svmOutletTaskRequisiteFrgExecutionObligation = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgExecutionObligation == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_objects;
      AppCompatButton svmOutletTaskRequisiteFrgObjects = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgObjects == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_orgstructure_lvl;
      TextView svmOutletTaskRequisiteFrgOrgstructureLvl = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgOrgstructureLvl == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_source_lvl_task;
      TextView svmOutletTaskRequisiteFrgSourceLvlTask = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgSourceLvlTask == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_status;
      StyledSpinner svmOutletTaskRequisiteFrgStatus = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgStatus == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_task_author;
      TextView svmOutletTaskRequisiteFrgTaskAuthor = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgTaskAuthor == null) {
        break missingId;
      }

      // Checked after the task author and before the plan indicator. If both this view and a later
      // one are missing, the error reports this one, because the lookups stop at the first miss.
      id = R.id.svm_outlet_task_requisite_frg_task_indicator_day;
      CheckedTextView svmOutletTaskRequisiteFrgTaskIndicatorDay = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgTaskIndicatorDay == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_task_plan_indicator;
      EditText svmOutletTaskRequisiteFrgTaskPlanIndicator = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgTaskPlanIndicator == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_task_type;
      StyledSpinner svmOutletTaskRequisiteFrgTaskType = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgTaskType == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_task_type_svm;
      StyledSpinner svmOutletTaskRequisiteFrgTaskTypeSvm = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgTaskTypeSvm == null) {
        break missingId;
      }

      // The title is looked up last, so its id appears in the error only when the fifteen views
      // before it were all found.
      id = R.id.svm_outlet_task_requisite_frg_title;
      TextInputLayout svmOutletTaskRequisiteFrgTitle = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgTitle == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ScrollView; a root of another type fails here
      // with ClassCastException rather than with the missing-view message.
      return new SvmOutletTaskRequisiteFrgBinding((ScrollView) rootView,
          svmOutletTaskRequisiteContentIndicator, svmOutletTaskRequisiteFrgDate,
          svmOutletTaskRequisiteFrgDateFrom, svmOutletTaskRequisiteFrgDateTo,
          svmOutletTaskRequisiteFrgDescription, svmOutletTaskRequisiteFrgExecutionObligation,
          svmOutletTaskRequisiteFrgObjects, svmOutletTaskRequisiteFrgOrgstructureLvl,
          svmOutletTaskRequisiteFrgSourceLvlTask, svmOutletTaskRequisiteFrgStatus,
          svmOutletTaskRequisiteFrgTaskAuthor, svmOutletTaskRequisiteFrgTaskIndicatorDay,
          svmOutletTaskRequisiteFrgTaskPlanIndicator, svmOutletTaskRequisiteFrgTaskType,
          svmOutletTaskRequisiteFrgTaskTypeSvm, svmOutletTaskRequisiteFrgTitle);
    }
    // Reached only by break. For example, if the status spinner is the only missing view, nine
    // lookups succeed before it, id is left at svm_outlet_task_requisite_frg_status, and the
    // message ends in a name of the form package:id/svm_outlet_task_requisite_frg_status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
