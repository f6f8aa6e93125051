/*
 * Binds the views of the frg_task_detail_requisite_container layout to typed final fields, so
 * callers can reach each one without their own lookups. Either inflate overload builds the view
 * tree and passes its root to bind. bind can also be called directly on a tree that was inflated
 * elsewhere. bind looks up every id under the root in a fixed order, stops at the first id that
 * finds nothing, and throws with that id's resource name. The private constructor runs only after
 * every lookup has succeeded, and the object then just holds the references it was given.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets_task.details.ExpandableTextView;
import com.solroren.sw.general.outlets_task.details.StyledSpinner;

/**
 * Holds one field per id that bind resolves, plus the root. The constructor is private, so the
 * static methods are the only way to get an instance, and all of them finish in bind's checks.
 * Every field is final and is set once, so the binding always points at the tree it was built
 * from, even if that tree is re-inflated later.
 */
public final class FrgTaskDetailRequisiteContainerBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot. It is typed LinearLayout because bind casts the view
   * it receives to that class. Binding to a root of any other class fails with a
   * ClassCastException after all child lookups have passed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contExecutionState;

  /**
   * This spinner and the one below are both declared as StyledSpinner. If the layout gives either
   * id a view of a different class, the assignment in bind throws a ClassCastException instead of
   * the missing-view exception.
   */
  @NonNull
  public final StyledSpinner contTaskExecutionStatusStyledSpinner;

  @NonNull
  public final StyledSpinner contTaskIncompleteReasonStyledSpinner;

  @NonNull
  public final ImageView expandCollapse;

  @NonNull
  public final TextView expandableText;

  @NonNull
  public final RelativeLayout frgContentButton;

  @NonNull
  public final ImageView frgTaskActualAmountEdit;

  @NonNull
  public final TextView frgTaskConfirmatorComment;

  @NonNull
  public final ImageView frgTaskConfirmatorCommentEdit;

  @NonNull
  public final TextView frgTaskConfirmatorDate;

  @NonNull
  public final ImageView frgTaskConfirmatorIcon;

  @NonNull
  public final TextView frgTaskConfirmatorName;

  @NonNull
  public final TextView frgTaskConfirmatorOrgLevel;

  @NonNull
  public final TextView frgTaskConfirmatorShowMore;

  @NonNull
  public final ImageView frgTaskContentIndicator;

  /**
   * A ProgressBar typed field, so callers can change progress or visibility without a cast. Its
   * presence is checked like every other field, so a layout without it cannot be bound at all.
   */
  @NonNull
  public final ProgressBar frgTaskContentProgress;

  @NonNull
  public final TextView frgTaskCreationDate;

  @NonNull
  public final TextView frgTaskCreationModule;

  @NonNull
  public final TextView frgTaskCreationOrgLevel;

  @NonNull
  public final TextView frgTaskCreatorName;

  @NonNull
  public final TextView frgTaskCreatorShowMore;

  @NonNull
  public final LinearLayout frgTaskDateContainer;

  @NonNull
  public final LinearLayout frgTaskDayTaskContainer;

  @NonNull
  public final TextView frgTaskDayTaskStart;

  @NonNull
  public final LinearLayout frgTaskDescriptionContainer;

  @NonNull
  public final LinearLayout frgTaskDetailActualAmountContainer;

  @NonNull
  public final TextView frgTaskDetailActualAmountText;

  /**
   * Declared only as View, so bind accepts any view class under this id, and callers get just the
   * View API unless they cast.
   */
  @NonNull
  public final View frgTaskDetailAdditionalView;

  @NonNull
  public final LinearLayout frgTaskDetailConfirmatorContainer;

  @NonNull
  public final LinearLayout frgTaskDetailConfirmatorMoreContainer;

  @NonNull
  public final LinearLayout frgTaskDetailCreatorMoreContainer;

  @NonNull
  public final LinearLayout frgTaskDetailExecutorContainer;

  @NonNull
  public final LinearLayout frgTaskDetailExecutorMoreContainer;

  @NonNull
  public final LinearLayout frgTaskDetailHistoryLayout;

  @NonNull
  public final TextView frgTaskDetailPlannedAmount;

  @NonNull
  public final LinearLayout frgTaskDetailPlannedAmountContainer;

  @NonNull
  public final LinearLayout frgTaskDetailRequisiteInfoContainer;

  @NonNull
  public final TextView frgTaskDetailTaskStatus;

  @NonNull
  public final TextView frgTaskDetailTaskType;

  @NonNull
  public final LinearLayout frgTaskDetailTypeContainer;

  @NonNull
  public final TextView frgTaskEndDate;

  @NonNull
  public final TextView frgTaskExecutorComment;

  @NonNull
  public final ImageView frgTaskExecutorCommentEdit;

  @NonNull
  public final TextView frgTaskExecutorDate;

  @NonNull
  public final ImageView frgTaskExecutorIcon;

  @NonNull
  public final TextView frgTaskExecutorName;

  @NonNull
  public final TextView frgTaskExecutorOrgLevel;

  @NonNull
  public final TextView frgTaskExecutorShowMore;

  /**
   * Held in its own field, separate from expandableText and expandCollapse. bind finds those two
   * by searching from the root, not from inside this view, so they are listed independently of it
   * here.
   */
  @NonNull
  public final ExpandableTextView frgTaskExpandableDescription;

  @NonNull
  public final TextView frgTaskOutletAddress;

  /**
   * The editable comment field and its TextInputLayout wrapper below are kept as separate
   * references. Text can be read from this EditText, and hint or error state can be set on the
   * layout, without walking the hierarchy.
   */
  @NonNull
  public final EditText frgTaskOutletComment;

  @NonNull
  public final TextInputLayout frgTaskOutletCommentInputLayout;

  @NonNull
  public final TextView frgTaskOutletName;

  @NonNull
  public final TextView frgTaskStartDate;

  @NonNull
  public final LinearLayout outletCommentContainer;

  @NonNull
  public final ImageButton rgTaskOutletInfoButton;

  /**
   * A SwitchCompat, so its checked state and listener are reachable directly. The companion
   * TextView below is a separate view with its own id and is not the switch's own label.
   */
  @NonNull
  public final SwitchCompat taskExecutionState;

  @NonNull
  public final TextView taskExecutionStateText;

  /**
   * Only bind calls this, passing the root and then one view per field in the same order as the
   * declarations. Each argument has already been null-checked there, so the constructor does no
   * checks of its own and only copies references.
   */
  private FrgTaskDetailRequisiteContainerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contExecutionState,
      @NonNull StyledSpinner contTaskExecutionStatusStyledSpinner,
      @NonNull StyledSpinner contTaskIncompleteReasonStyledSpinner,
      @NonNull ImageView expandCollapse, @NonNull TextView expandableText,
      @NonNull RelativeLayout frgContentButton, @NonNull ImageView frgTaskActualAmountEdit,
      @NonNull TextView frgTaskConfirmatorComment, @NonNull ImageView frgTaskConfirmatorCommentEdit,
      @NonNull TextView frgTaskConfirmatorDate, @NonNull ImageView frgTaskConfirmatorIcon,
      @NonNull TextView frgTaskConfirmatorName, @NonNull TextView frgTaskConfirmatorOrgLevel,
      @NonNull TextView frgTaskConfirmatorShowMore, @NonNull ImageView frgTaskContentIndicator,
      @NonNull ProgressBar frgTaskContentProgress, @NonNull TextView frgTaskCreationDate,
      @NonNull TextView frgTaskCreationModule, @NonNull TextView frgTaskCreationOrgLevel,
      @NonNull TextView frgTaskCreatorName, @NonNull TextView frgTaskCreatorShowMore,
      @NonNull LinearLayout frgTaskDateContainer, @NonNull LinearLayout frgTaskDayTaskContainer,
      @NonNull TextView frgTaskDayTaskStart, @NonNull LinearLayout frgTaskDescriptionContainer,
      @NonNull LinearLayout frgTaskDetailActualAmountContainer,
      @NonNull TextView frgTaskDetailActualAmountText, @NonNull View frgTaskDetailAdditionalView,
      @NonNull LinearLayout frgTaskDetailConfirmatorContainer,
      @NonNull LinearLayout frgTaskDetailConfirmatorMoreContainer,
      @NonNull LinearLayout frgTaskDetailCreatorMoreContainer,
      @NonNull LinearLayout frgTaskDetailExecutorContainer,
      @NonNull LinearLayout frgTaskDetailExecutorMoreContainer,
      @NonNull LinearLayout frgTaskDetailHistoryLayout,
      @NonNull TextView frgTaskDetailPlannedAmount,
      @NonNull LinearLayout frgTaskDetailPlannedAmountContainer,
      @NonNull LinearLayout frgTaskDetailRequisiteInfoContainer,
      @NonNull TextView frgTaskDetailTaskStatus, @NonNull TextView frgTaskDetailTaskType,
      @NonNull LinearLayout frgTaskDetailTypeContainer, @NonNull TextView frgTaskEndDate,
      @NonNull TextView frgTaskExecutorComment, @NonNull ImageView frgTaskExecutorCommentEdit,
      @NonNull TextView frgTaskExecutorDate, @NonNull ImageView frgTaskExecutorIcon,
      @NonNull TextView frgTaskExecutorName, @NonNull TextView frgTaskExecutorOrgLevel,
      @NonNull TextView frgTaskExecutorShowMore,
      @NonNull ExpandableTextView frgTaskExpandableDescription,
      @NonNull TextView frgTaskOutletAddress, @NonNull EditText frgTaskOutletComment,
      @NonNull TextInputLayout frgTaskOutletCommentInputLayout,
      @NonNull TextView frgTaskOutletName, @NonNull TextView frgTaskStartDate,
      @NonNull LinearLayout outletCommentContainer, @NonNull ImageButton rgTaskOutletInfoButton,
      @NonNull SwitchCompat taskExecutionState, @NonNull TextView taskExecutionStateText) {
    // Plain field stores with no validation. The @NonNull promise on every field depends on bind's
    // checks having run first.
    this.rootView = rootView;
    this.contExecutionState = contExecutionState;
    this.contTaskExecutionStatusStyledSpinner = contTaskExecutionStatusStyledSpinner;
    this.contTaskIncompleteReasonStyledSpinner = contTaskIncompleteReasonStyledSpinner;
    this.expandCollapse = expandCollapse;
    this.expandableText = expandableText;
    this.frgContentButton = frgContentButton;
    this.frgTaskActualAmountEdit = frgTaskActualAmountEdit;
    this.frgTaskConfirmatorComment = frgTaskConfirmatorComment;
    this.frgTaskConfirmatorCommentEdit = frgTaskConfirmatorCommentEdit;
    this.frgTaskConfirmatorDate = frgTaskConfirmatorDate;
    this.frgTaskConfirmatorIcon = frgTaskConfirmatorIcon;
    this.frgTaskConfirmatorName = frgTaskConfirmatorName;
    this.frgTaskConfirmatorOrgLevel = frgTaskConfirmatorOrgLevel;
    this.frgTaskConfirmatorShowMore = frgTaskConfirmatorShowMore;
    this.frgTaskContentIndicator = frgTaskContentIndicator;
    this.frgTaskContentProgress = frgTaskContentProgress;
    this.frgTaskCreationDate = frgTaskCreationDate;
    this.frgTaskCreationModule = frgTaskCreationModule;
    this.frgTaskCreationOrgLevel = frgTaskCreationOrgLevel;
    this.frgTaskCreatorName = frgTaskCreatorName;
    this.frgTaskCreatorShowMore = frgTaskCreatorShowMore;
    this.frgTaskDateContainer = frgTaskDateContainer;
    this.frgTaskDayTaskContainer = frgTaskDayTaskContainer;
    this.frgTaskDayTaskStart = frgTaskDayTaskStart;
    this.frgTaskDescriptionContainer = frgTaskDescriptionContainer;
    this.frgTaskDetailActualAmountContainer = frgTaskDetailActualAmountContainer;
    this.frgTaskDetailActualAmountText = frgTaskDetailActualAmountText;
    this.frgTaskDetailAdditionalView = frgTaskDetailAdditionalView;
    this.frgTaskDetailConfirmatorContainer = frgTaskDetailConfirmatorContainer;
    this.frgTaskDetailConfirmatorMoreContainer = frgTaskDetailConfirmatorMoreContainer;
    this.frgTaskDetailCreatorMoreContainer = frgTaskDetailCreatorMoreContainer;
    this.frgTaskDetailExecutorContainer = frgTaskDetailExecutorContainer;
    this.frgTaskDetailExecutorMoreContainer = frgTaskDetailExecutorMoreContainer;
    this.frgTaskDetailHistoryLayout = frgTaskDetailHistoryLayout;
    this.frgTaskDetailPlannedAmount = frgTaskDetailPlannedAmount;
    this.frgTaskDetailPlannedAmountContainer = frgTaskDetailPlannedAmountContainer;
    this.frgTaskDetailRequisiteInfoContainer = frgTaskDetailRequisiteInfoContainer;
    this.frgTaskDetailTaskStatus = frgTaskDetailTaskStatus;
    this.frgTaskDetailTaskType = frgTaskDetailTaskType;
    this.frgTaskDetailTypeContainer = frgTaskDetailTypeContainer;
    this.frgTaskEndDate = frgTaskEndDate;
    this.frgTaskExecutorComment = frgTaskExecutorComment;
    this.frgTaskExecutorCommentEdit = frgTaskExecutorCommentEdit;
    this.frgTaskExecutorDate = frgTaskExecutorDate;
    this.frgTaskExecutorIcon = frgTaskExecutorIcon;
    this.frgTaskExecutorName = frgTaskExecutorName;
    this.frgTaskExecutorOrgLevel = frgTaskExecutorOrgLevel;
    this.frgTaskExecutorShowMore = frgTaskExecutorShowMore;
    this.frgTaskExpandableDescription = frgTaskExpandableDescription;
    this.frgTaskOutletAddress = frgTaskOutletAddress;
    this.frgTaskOutletComment = frgTaskOutletComment;
    this.frgTaskOutletCommentInputLayout = frgTaskOutletCommentInputLayout;
    this.frgTaskOutletName = frgTaskOutletName;
    this.frgTaskStartDate = frgTaskStartDate;
    this.outletCommentContainer = outletCommentContainer;
    this.rgTaskOutletInfoButton = rgTaskOutletInfoButton;
    this.taskExecutionState = taskExecutionState;
    this.taskExecutionStateText = taskExecutionStateText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgTaskDetailRequisiteContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgTaskDetailRequisiteContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the inflated layout root rather than parent. That is
    // the view bind needs to search from, whether or not it is attached afterwards.
    View root = inflater.inflate(R.layout.frg_task_detail_requisite_container, parent, false);
    if (attachToParent) {
      // Attaching is done here, after inflation, so the value passed on to bind is still the
      // layout's own root and never the parent container.
      parent.addView(root);
    }
    // bind runs whether or not the root was attached. Its lookups search only under root, so
    // attaching has no effect on which views are found.
    return bind(root);
  }

  @NonNull
  public static FrgTaskDetailRequisiteContainerBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    // A labeled block rather than a chain of nested ifs. Any break jumps past the return straight
    // to the throw at the end, so there is one exit on success and one on failure. The label
    // shares its name with a later local variable, which is allowed because labels and variables
    // are separate namespaces in Java.
    missingId: {
      id = R.id.cont_execution_state;
      // This is the first id checked. A root that is not a ViewGroup, or a layout without this
      // container, fails here before any other view is examined.
      LinearLayout contExecutionState = ViewBindings.findChildViewById(rootView, id);
      if (contExecutionState == null) {
        break missingId;
      }

      id = R.id.cont_task_execution_status_styled_spinner;
      // findChildViewById is generic, so the found view is cast to the declared type on
      // assignment. A view of the wrong class under this id raises a ClassCastException rather
      // than taking the null branch.
      StyledSpinner contTaskExecutionStatusStyledSpinner = ViewBindings.findChildViewById(rootView, id);
      if (contTaskExecutionStatusStyledSpinner == null) {
        break missingId;
      }

      id = R.id.cont_task_incomplete_reason_styled_spinner;
      StyledSpinner contTaskIncompleteReasonStyledSpinner = ViewBindings.findChildViewById(rootView, id);
      if (contTaskIncompleteReasonStyledSpinner == null) {
        break missingId;
      }

      id = R.id.expand_collapse;
      ImageView expandCollapse = ViewBindings.findChildViewById(rootView, id);
      if (expandCollapse == null) {
        break missingId;
      }

      id = R.id.expandable_text;
      TextView expandableText = ViewBindings.findChildViewById(rootView, id);
      if (expandableText == null) {
        break missingId;
      }

      id = R.id.frg_content_button;
      RelativeLayout frgContentButton = ViewBindings.findChildViewById(rootView, id);
      if (frgContentButton == null) {
        break missingId;
      }

      id = R.id.frg_task_actual_amount_edit;
      ImageView frgTaskActualAmountEdit = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskActualAmountEdit == null) {
        break missingId;
      }

      id = R.id.frg_task_confirmator_comment;
      TextView frgTaskConfirmatorComment = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskConfirmatorComment == null) {
        break missingId;
      }

      id = R.id.frg_task_confirmator_comment_edit;
      ImageView frgTaskConfirmatorCommentEdit = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskConfirmatorCommentEdit == null) {
        break missingId;
      }

      id = R.id.frg_task_confirmator_date;
      TextView frgTaskConfirmatorDate = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskConfirmatorDate == null) {
        break missingId;
      }

      id = R.id.frg_task_confirmator_icon;
      ImageView frgTaskConfirmatorIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskConfirmatorIcon == null) {
        break missingId;
      }

      id = R.id.frg_task_confirmator_name;
      TextView frgTaskConfirmatorName = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskConfirmatorName == null) {
        break missingId;
      }

      id = R.id.frg_task_confirmator_org_level;
      TextView frgTaskConfirmatorOrgLevel = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskConfirmatorOrgLevel == null) {
        break missingId;
      }

      id = R.id.frg_task_confirmator_show_more;
      TextView frgTaskConfirmatorShowMore = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskConfirmatorShowMore == null) {
        break missingId;
      }

      id = R.id.frg_task_content_indicator;
      ImageView frgTaskContentIndicator = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskContentIndicator == null) {
        break missingId;
      }

      id = R.id.frg_task_content_progress;
      ProgressBar frgTaskContentProgress = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskContentProgress == null) {
        break missingId;
      }

      id = R.id.frg_task_creation_date;
      TextView frgTaskCreationDate = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskCreationDate == null) {
        break missingId;
      }

      id = R.id.frg_task_creation_module;
      TextView frgTaskCreationModule = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskCreationModule == null) {
        break missingId;
      }

      id = R.id.frg_task_creation_org_level;
      TextView frgTaskCreationOrgLevel = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskCreationOrgLevel == null) {
        break missingId;
      }

      id = R.id.frg_task_creator_name;
      TextView frgTaskCreatorName = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskCreatorName == null) {
        break missingId;
      }

      id = R.id.frg_task_creator_show_more;
      TextView frgTaskCreatorShowMore = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskCreatorShowMore == null) {
        break missingId;
      }

      id = R.id.frg_task_date_container;
      LinearLayout frgTaskDateContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDateContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_day_task_container;
      LinearLayout frgTaskDayTaskContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDayTaskContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_day_task_start;
      TextView frgTaskDayTaskStart = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDayTaskStart == null) {
        break missingId;
      }

      id = R.id.frg_task_description_container;
      LinearLayout frgTaskDescriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_actual_amount_container;
      LinearLayout frgTaskDetailActualAmountContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailActualAmountContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_actual_amount_text;
      TextView frgTaskDetailActualAmountText = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailActualAmountText == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_additional_view;
      // The declared type here is View, so any class of view under this id passes. Only a missing
      // view can stop the bind at this step.
      View frgTaskDetailAdditionalView = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailAdditionalView == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_confirmator_container;
      LinearLayout frgTaskDetailConfirmatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailConfirmatorContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_confirmator_more_container;
      LinearLayout frgTaskDetailConfirmatorMoreContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailConfirmatorMoreContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_creator_more_container;
      LinearLayout frgTaskDetailCreatorMoreContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailCreatorMoreContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_executor_container;
      LinearLayout frgTaskDetailExecutorContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailExecutorContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_executor_more_container;
      LinearLayout frgTaskDetailExecutorMoreContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailExecutorMoreContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_history_layout;
      LinearLayout frgTaskDetailHistoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailHistoryLayout == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_planned_amount;
      TextView frgTaskDetailPlannedAmount = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailPlannedAmount == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_planned_amount_container;
      LinearLayout frgTaskDetailPlannedAmountContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailPlannedAmountContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_requisite_info_container;
      LinearLayout frgTaskDetailRequisiteInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailRequisiteInfoContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_task_status;
      TextView frgTaskDetailTaskStatus = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailTaskStatus == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_task_type;
      TextView frgTaskDetailTaskType = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailTaskType == null) {
        break missingId;
      }

      id = R.id.frg_task_detail_type_container;
      LinearLayout frgTaskDetailTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskDetailTypeContainer == null) {
        break missingId;
      }

      id = R.id.frg_task_end_date;
      TextView frgTaskEndDate = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskEndDate == null) {
        break missingId;
      }

      id = R.id.frg_task_executor_comment;
      TextView frgTaskExecutorComment = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskExecutorComment == null) {
        break missingId;
      }

      id = R.id.frg_task_executor_comment_edit;
      ImageView frgTaskExecutorCommentEdit = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskExecutorCommentEdit == null) {
        break missingId;
      }

      id = R.id.frg_task_executor_date;
      TextView frgTaskExecutorDate = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskExecutorDate == null) {
        break missingId;
      }

      id = R.id.frg_task_executor_icon;
      ImageView frgTaskExecutorIcon = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskExecutorIcon == null) {
        break missingId;
      }

      id = R.id.frg_task_executor_name;
      TextView frgTaskExecutorName = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskExecutorName == null) {
        break missingId;
      }

      id = R.id.frg_task_executor_org_level;
      TextView frgTaskExecutorOrgLevel = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskExecutorOrgLevel == null) {
        break missingId;
      }

      id = R.id.frg_task_executor_show_more;
      TextView frgTaskExecutorShowMore = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskExecutorShowMore == null) {
        break missingId;
      }

      id = R.id.frg_task_expandable_description;
      // The custom view class is checked only through this assignment. A plain TextView placed
      // under this id in the layout would throw a ClassCastException here, even though the id is
      // present.
      ExpandableTextView frgTaskExpandableDescription = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskExpandableDescription == null) {
        break missingId;
      }

      id = R.id.frg_task_outlet_address;
      TextView frgTaskOutletAddress = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskOutletAddress == null) {
        break missingId;
      }

      id = R.id.frg_task_outlet_comment;
      // The EditText and the TextInputLayout two steps below are checked separately. A layout that
      // keeps the wrapper but renames the inner field fails at this step, and the exception names
      // this id.
      EditText frgTaskOutletComment = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskOutletComment == null) {
        break missingId;
      }

      id = R.id.frg_task_outlet_comment_input_layout;
      TextInputLayout frgTaskOutletCommentInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskOutletCommentInputLayout == null) {
        break missingId;
      }

      id = R.id.frg_task_outlet_name;
      TextView frgTaskOutletName = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskOutletName == null) {
        break missingId;
      }

      id = R.id.frg_task_start_date;
      TextView frgTaskStartDate = ViewBindings.findChildViewById(rootView, id);
      if (frgTaskStartDate == null) {
        break missingId;
      }

      id = R.id.outlet_comment_container;
      LinearLayout outletCommentContainer = ViewBindings.findChildViewById(rootView, id);
      if (outletCommentContainer == null) {
        break missingId;
      }

      id = R.id.rg_task_outlet_info_button;
      ImageButton rgTaskOutletInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (rgTaskOutletInfoButton == null) {
        break missingId;
      }

      id = R.id.task_execution_state;
      // Requires the SwitchCompat class, or a subclass of it, under this id. A framework Switch
      // placed here would fail the cast on assignment.
      SwitchCompat taskExecutionState = ViewBindings.findChildViewById(rootView, id);
      if (taskExecutionState == null) {
        break missingId;
      }

      id = R.id.task_execution_state_text;
      // This is the last lookup. Reaching the return means every id in the list resolved to a
      // non-null view of the declared type.
      TextView taskExecutionStateText = ViewBindings.findChildViewById(rootView, id);
      if (taskExecutionStateText == null) {
        break missingId;
      }

      // The root is cast here, after all child checks, so a root of the wrong class is reported
      // only when every child lookup has already succeeded. Arguments follow the constructor's
      // parameter order exactly. Swapping two arguments of the same type would still compile but
      // bind the wrong views.
      return new FrgTaskDetailRequisiteContainerBinding((LinearLayout) rootView, contExecutionState,
          contTaskExecutionStatusStyledSpinner, contTaskIncompleteReasonStyledSpinner, expandCollapse,
          expandableText, frgContentButton, frgTaskActualAmountEdit, frgTaskConfirmatorComment,
          frgTaskConfirmatorCommentEdit, frgTaskConfirmatorDate, frgTaskConfirmatorIcon,
          frgTaskConfirmatorName, frgTaskConfirmatorOrgLevel, frgTaskConfirmatorShowMore,
          frgTaskContentIndicator, frgTaskContentProgress, frgTaskCreationDate,
          frgTaskCreationModule, frgTaskCreationOrgLevel, frgTaskCreatorName,
          frgTaskCreatorShowMore, frgTaskDateContainer, frgTaskDayTaskContainer,
          frgTaskDayTaskStart, frgTaskDescriptionContainer, frgTaskDetailActualAmountContainer,
          frgTaskDetailActualAmountText, frgTaskDetailAdditionalView,
          frgTaskDetailConfirmatorContainer, frgTaskDetailConfirmatorMoreContainer,
          frgTaskDetailCreatorMoreContainer, frgTaskDetailExecutorContainer,
          frgTaskDetailExecutorMoreContainer, frgTaskDetailHistoryLayout,
          frgTaskDetailPlannedAmount, frgTaskDetailPlannedAmountContainer,
          frgTaskDetailRequisiteInfoContainer, frgTaskDetailTaskStatus, frgTaskDetailTaskType,
          frgTaskDetailTypeContainer, frgTaskEndDate, frgTaskExecutorComment,
          frgTaskExecutorCommentEdit, frgTaskExecutorDate, frgTaskExecutorIcon,
          frgTaskExecutorName, frgTaskExecutorOrgLevel, frgTaskExecutorShowMore,
          frgTaskExpandableDescription, frgTaskOutletAddress, frgTaskOutletComment,
          frgTaskOutletCommentInputLayout, frgTaskOutletName, frgTaskStartDate,
          outletCommentContainer, rgTaskOutletInfoButton, taskExecutionState,
          taskExecutionStateText);
    }
    // The break leaves id at the value of the lookup that failed, because each step assigns id
    // before it searches. The name has the form package:type/entry, for example
    // "com.solroren.sw.SWE:id/expand_collapse" when the expand_collapse view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so callers either get a complete binding or an exception
    // and never a partly filled one. The message is the fixed prefix followed by the resource name
    // that getResourceName resolved from the failing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
