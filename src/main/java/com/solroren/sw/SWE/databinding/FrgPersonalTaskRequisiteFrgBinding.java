/*
 * Holds typed references to the child views of the frg_personal_task_requisite_frg layout, whose
 * root is a ScrollView, so callers reach those views without repeated id lookups. Either inflate
 * overload inflates the layout unattached, optionally adds it to a parent, and hands the root to
 * bind. bind looks up each of seventeen child ids in a fixed order and passes them all to the
 * private constructor. If any one id is not found, bind throws a NullPointerException naming that
 * id, so a binding never exists with a view missing.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * Instances come only from bind, since the constructor is private; every field is final and set
 * once there, so the references stay fixed for the life of the binding even if the view tree later
 * changes.
 */
public final class FrgPersonalTaskRequisiteFrgBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a ScrollView rather than a plain
   * View.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView personalTaskExecutor;

  @NonNull
  public final LinearLayout personalTaskExecutorContainer;

  @NonNull
  public final View personalTaskExecutorSeparator;

  @NonNull
  public final StyledSpinner personalTaskRequisiteTypeInput;

  @NonNull
  public final CheckedTextView svmOutletTaskExecutionRequired;

  @NonNull
  public final View svmOutletTaskRequisiteCheckSeparator;

  @NonNull
  public final AppCompatButton svmOutletTaskRequisiteContentIndicator;

  /**
   * The date-from field is bound twice: this TextInputLayout and, separately, the EditText below
   * under its own id, so both ids must exist in the layout; the same holds for the date-to pair.
   */
  @NonNull
  public final TextInputLayout svmOutletTaskRequisiteFrgDateFrom;

  @NonNull
  public final EditText svmOutletTaskRequisiteFrgDateFromEdit;

  @NonNull
  public final TextInputLayout svmOutletTaskRequisiteFrgDateTo;

  @NonNull
  public final EditText svmOutletTaskRequisiteFrgDateToEdit;

  @NonNull
  public final TextInputLayout svmOutletTaskRequisiteFrgDescription;

  @NonNull
  public final TextInputLayout svmOutletTaskRequisiteFrgTitle;

  @NonNull
  public final CheckedTextView svmOutletTaskRequisiteIWantConfirm;

  @NonNull
  public final CheckedTextView svmOutletTaskRequisiteInstantNotification;

  @NonNull
  public final CheckedTextView svmOutletTaskRequisiteIsRepeated;

  @NonNull
  public final LinearLayout svmPersonalTaskRequisiteDateContainer;

  /**
   * Only stores the views it is given; bind has already checked each one for null, so nothing here
   * checks again.
   */
  private FrgPersonalTaskRequisiteFrgBinding(@NonNull ScrollView rootView,
      @NonNull TextView personalTaskExecutor, @NonNull LinearLayout personalTaskExecutorContainer,
      @NonNull View personalTaskExecutorSeparator,
      @NonNull StyledSpinner personalTaskRequisiteTypeInput,
      @NonNull CheckedTextView svmOutletTaskExecutionRequired,
      @NonNull View svmOutletTaskRequisiteCheckSeparator,
      @NonNull AppCompatButton svmOutletTaskRequisiteContentIndicator,
      @NonNull TextInputLayout svmOutletTaskRequisiteFrgDateFrom,
      @NonNull EditText svmOutletTaskRequisiteFrgDateFromEdit,
      @NonNull TextInputLayout svmOutletTaskRequisiteFrgDateTo,
      @NonNull EditText svmOutletTaskRequisiteFrgDateToEdit,
      @NonNull TextInputLayout svmOutletTaskRequisiteFrgDescription,
      @NonNull TextInputLayout svmOutletTaskRequisiteFrgTitle,
      @NonNull CheckedTextView svmOutletTaskRequisiteIWantConfirm,
      @NonNull CheckedTextView svmOutletTaskRequisiteInstantNotification,
      @NonNull CheckedTextView svmOutletTaskRequisiteIsRepeated,
      @NonNull LinearLayout svmPersonalTaskRequisiteDateContainer) {
    this.rootView = rootView;
    this.personalTaskExecutor = personalTaskExecutor;
    this.personalTaskExecutorContainer = personalTaskExecutorContainer;
    this.personalTaskExecutorSeparator = personalTaskExecutorSeparator;
    this.personalTaskRequisiteTypeInput = personalTaskRequisiteTypeInput;
    this.svmOutletTaskExecutionRequired = svmOutletTaskExecutionRequired;
    this.svmOutletTaskRequisiteCheckSeparator = svmOutletTaskRequisiteCheckSeparator;
    this.svmOutletTaskRequisiteContentIndicator = svmOutletTaskRequisiteContentIndicator;
    this.svmOutletTaskRequisiteFrgDateFrom = svmOutletTaskRequisiteFrgDateFrom;
    this.svmOutletTaskRequisiteFrgDateFromEdit = svmOutletTaskRequisiteFrgDateFromEdit;
    this.svmOutletTaskRequisiteFrgDateTo = svmOutletTaskRequisiteFrgDateTo;
    this.svmOutletTaskRequisiteFrgDateToEdit = svmOutletTaskRequisiteFrgDateToEdit;
    this.svmOutletTaskRequisiteFrgDescription = svmOutletTaskRequisiteFrgDescription;
    this.svmOutletTaskRequisiteFrgTitle = svmOutletTaskRequisiteFrgTitle;
    this.svmOutletTaskRequisiteIWantConfirm = svmOutletTaskRequisiteIWantConfirm;
    this.svmOutletTaskRequisiteInstantNotification = svmOutletTaskRequisiteInstantNotification;
    this.svmOutletTaskRequisiteIsRepeated = svmOutletTaskRequisiteIsRepeated;
    this.svmPersonalTaskRequisiteDateContainer = svmPersonalTaskRequisiteDateContainer;
  }

  /**
   * Narrows the ViewBinding return type from View to ScrollView, so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root's layout_ attributes are not turned into
   * layout params until some parent adds the view.
   */
  @NonNull
  public static FrgPersonalTaskRequisiteFrgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgPersonalTaskRequisiteFrgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true: with true, LayoutInflater returns the parent
    // instead of the inflated root, and bind needs the root. The parent is still passed so that it
    // can generate layout params for the root.
    View root = inflater.inflate(R.layout.frg_personal_task_requisite_frg, parent, false);
    // Attaching is done here instead, after inflation, so the returned binding's root is the new
    // view either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ScrollView, and the cast to it runs only after all seventeen lookups
   * succeed, so a wrong root type with every child present ends in a ClassCastException rather
   * than the missing-view error.
   */
  @NonNull
  public static FrgPersonalTaskRequisiteFrgBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each lookup first stores its id in id, so when a null result breaks out of the block, id
      // still holds the id that failed. The lookups run in field order, and with several views
      // absent only the first is reported: if the executor text view is found but the executor
      // container is not, the message names personal_task_executor_container and the later ids are
      // never checked.
      id = R.id.personal_task_executor;
      TextView personalTaskExecutor = ViewBindings.findChildViewById(rootView, id);
      if (personalTaskExecutor == null) {
        break missingId;
      }

      id = R.id.personal_task_executor_container;
      LinearLayout personalTaskExecutorContainer = ViewBindings.findChildViewById(rootView, id);
      if (personalTaskExecutorContainer == null) {
        break missingId;
      }

      id = R.id.personal_task_executor_separator;
      View personalTaskExecutorSeparator = ViewBindings.findChildViewById(rootView, id);
      if (personalTaskExecutorSeparator == null) {
        break missingId;
      }

      id = R.id.personal_task_requisite_type_input;
      // The result is typed as StyledSpinner, so the view with this id must be of that type; a
      // view of another class under this id fails with a ClassCastException at this assignment
      // rather than taking the null branch.
      StyledSpinner personalTaskRequisiteTypeInput = ViewBindings.findChildViewById(rootView, id);
      if (personalTaskRequisiteTypeInput == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_execution_required;
      CheckedTextView svmOutletTaskExecutionRequired = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskExecutionRequired == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_check_separator;
      View svmOutletTaskRequisiteCheckSeparator = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteCheckSeparator == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_content_indicator;
      AppCompatButton svmOutletTaskRequisiteContentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteContentIndicator == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_date_from;
      TextInputLayout svmOutletTaskRequisiteFrgDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgDateFrom == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_date_from_edit;
      EditText svmOutletTaskRequisiteFrgDateFromEdit = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgDateFromEdit == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_date_to;
      TextInputLayout svmOutletTaskRequisiteFrgDateTo = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgDateTo == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_date_to_edit;
      EditText svmOutletTaskRequisiteFrgDateToEdit = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgDateToEdit == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_description;
      TextInputLayout svmOutletTaskRequisiteFrgDescription = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgDescription == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_frg_title;
      TextInputLayout svmOutletTaskRequisiteFrgTitle = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteFrgTitle == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_i_want_confirm;
      CheckedTextView svmOutletTaskRequisiteIWantConfirm = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteIWantConfirm == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_instant_notification;
      CheckedTextView svmOutletTaskRequisiteInstantNotification = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteInstantNotification == null) {
        break missingId;
      }

      id = R.id.svm_outlet_task_requisite_is_repeated;
      CheckedTextView svmOutletTaskRequisiteIsRepeated = ViewBindings.findChildViewById(rootView, id);
      if (svmOutletTaskRequisiteIsRepeated == null) {
        break missingId;
      }

      id = R.id.svm_personal_task_requisite_date_container;
      LinearLayout svmPersonalTaskRequisiteDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmPersonalTaskRequisiteDateContainer == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups returned non-null views.
      return new FrgPersonalTaskRequisiteFrgBinding((ScrollView) rootView, personalTaskExecutor,
          personalTaskExecutorContainer, personalTaskExecutorSeparator,
          personalTaskRequisiteTypeInput, svmOutletTaskExecutionRequired,
          svmOutletTaskRequisiteCheckSeparator, svmOutletTaskRequisiteContentIndicator,
          svmOutletTaskRequisiteFrgDateFrom, svmOutletTaskRequisiteFrgDateFromEdit,
          svmOutletTaskRequisiteFrgDateTo, svmOutletTaskRequisiteFrgDateToEdit,
          svmOutletTaskRequisiteFrgDescription, svmOutletTaskRequisiteFrgTitle,
          svmOutletTaskRequisiteIWantConfirm, svmOutletTaskRequisiteInstantNotification,
          svmOutletTaskRequisiteIsRepeated, svmPersonalTaskRequisiteDateContainer);
    }
    // Reached only through a break, so id is the first id whose lookup failed; getResourceName
    // turns that integer into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning, so every binding that is returned has all fields non-null, as
    // the NonNull marks promise.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
