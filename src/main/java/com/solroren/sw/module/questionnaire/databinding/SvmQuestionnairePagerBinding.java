/*
 * Binds the svm_questionnaire_pager layout, a RelativeLayout root holding a bar spinner, divider,
 * filter header list, info icon, status text, back/next/complete/exit buttons and their container,
 * a NonSwappableViewPager, photo report buttons, a repeat section header, a title bar and a timer
 * header with its text. Instances come from either inflate method or from bind on an existing
 * tree. bind resolves all sixteen required children in a fixed order. It either returns a binding
 * holding every reference or throws a NullPointerException naming the first missing ID. The fields
 * are final and set once, so the binding never looks views up again.
 */
package com.solroren.sw.module.questionnaire.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.widgets.NonSwappableViewPager;

public final class SvmQuestionnairePagerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Spinner svmQuestionnaireBarSpinner;

  /**
   * Typed as plain View, so any view class placed under svm_questionnaire_divider is accepted.
   */
  @NonNull
  public final View svmQuestionnaireDivider;

  @NonNull
  public final RecyclerView svmQuestionnaireFilterHeader;

  @NonNull
  public final ImageView svmQuestionnaireInfo;

  @NonNull
  public final TextView svmQuestionnaireIrStatuses;

  @NonNull
  public final AppCompatButton svmQuestionnairePagerBack;

  @NonNull
  public final LinearLayout svmQuestionnairePagerButtons;

  @NonNull
  public final AppCompatButton svmQuestionnairePagerComplete;

  @NonNull
  public final AppCompatButton svmQuestionnairePagerExit;

  @NonNull
  public final AppCompatButton svmQuestionnairePagerNext;

  /**
   * bind assigns the view found under this ID to this type. A view of another class there fails
   * with ClassCastException, not with the missing-ID error.
   */
  @NonNull
  public final NonSwappableViewPager svmQuestionnairePagerPager;

  @NonNull
  public final LinearLayout svmQuestionnairePhotoReportButtons;

  @NonNull
  public final TextView svmQuestionnaireRepeatSectionHeader;

  @NonNull
  public final LinearLayout svmQuestionnaireTitleBar;

  @NonNull
  public final FrameLayout timerHeader;

  @NonNull
  public final TextView timerInfo;

  /**
   * Private, so the only way to get an instance is through bind, which passes only non-null views
   * here.
   */
  private SvmQuestionnairePagerBinding(@NonNull RelativeLayout rootView,
      @NonNull Spinner svmQuestionnaireBarSpinner, @NonNull View svmQuestionnaireDivider,
      @NonNull RecyclerView svmQuestionnaireFilterHeader, @NonNull ImageView svmQuestionnaireInfo,
      @NonNull TextView svmQuestionnaireIrStatuses, @NonNull AppCompatButton svmQuestionnairePagerBack,
      @NonNull LinearLayout svmQuestionnairePagerButtons,
      @NonNull AppCompatButton svmQuestionnairePagerComplete,
      @NonNull AppCompatButton svmQuestionnairePagerExit,
      @NonNull AppCompatButton svmQuestionnairePagerNext,
      @NonNull NonSwappableViewPager svmQuestionnairePagerPager,
      @NonNull LinearLayout svmQuestionnairePhotoReportButtons,
      @NonNull TextView svmQuestionnaireRepeatSectionHeader,
      @NonNull LinearLayout svmQuestionnaireTitleBar, @NonNull FrameLayout timerHeader,
      @NonNull TextView timerInfo) {
    this.rootView = rootView;
    this.svmQuestionnaireBarSpinner = svmQuestionnaireBarSpinner;
    this.svmQuestionnaireDivider = svmQuestionnaireDivider;
    this.svmQuestionnaireFilterHeader = svmQuestionnaireFilterHeader;
    this.svmQuestionnaireInfo = svmQuestionnaireInfo;
    this.svmQuestionnaireIrStatuses = svmQuestionnaireIrStatuses;
    this.svmQuestionnairePagerBack = svmQuestionnairePagerBack;
    this.svmQuestionnairePagerButtons = svmQuestionnairePagerButtons;
    this.svmQuestionnairePagerComplete = svmQuestionnairePagerComplete;
    this.svmQuestionnairePagerExit = svmQuestionnairePagerExit;
    this.svmQuestionnairePagerNext = svmQuestionnairePagerNext;
    this.svmQuestionnairePagerPager = svmQuestionnairePagerPager;
    this.svmQuestionnairePhotoReportButtons = svmQuestionnairePhotoReportButtons;
    this.svmQuestionnaireRepeatSectionHeader = svmQuestionnaireRepeatSectionHeader;
    this.svmQuestionnaireTitleBar = svmQuestionnaireTitleBar;
    this.timerHeader = timerHeader;
    this.timerInfo = timerInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmQuestionnairePagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmQuestionnairePagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; parent only provides layout params. Attaching happens below
    // by addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.svm_questionnaire_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmQuestionnairePagerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup. Any null result breaks out with id still naming the
    // view that was not found, and that ID is reported. For example, if only
    // svm_questionnaire_info is missing, the spinner, divider and filter header steps pass, the
    // fourth lookup returns null, and the exception names svm_questionnaire_info. The later IDs
    // are never checked.
    missingId: {
      id = R.id.svm_questionnaire_bar_spinner;
      Spinner svmQuestionnaireBarSpinner = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireBarSpinner == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_divider;
      View svmQuestionnaireDivider = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireDivider == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_filter_header;
      RecyclerView svmQuestionnaireFilterHeader = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireFilterHeader == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_info;
      ImageView svmQuestionnaireInfo = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireInfo == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_ir_statuses;
      TextView svmQuestionnaireIrStatuses = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireIrStatuses == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_pager_back;
      AppCompatButton svmQuestionnairePagerBack = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnairePagerBack == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_pager_buttons;
      LinearLayout svmQuestionnairePagerButtons = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnairePagerButtons == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_pager_complete;
      AppCompatButton svmQuestionnairePagerComplete = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnairePagerComplete == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_pager_exit;
      AppCompatButton svmQuestionnairePagerExit = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnairePagerExit == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_pager_next;
      AppCompatButton svmQuestionnairePagerNext = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnairePagerNext == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_pager_pager;
      NonSwappableViewPager svmQuestionnairePagerPager = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnairePagerPager == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_photo_report_buttons;
      LinearLayout svmQuestionnairePhotoReportButtons = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnairePhotoReportButtons == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_repeat_section_header;
      TextView svmQuestionnaireRepeatSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireRepeatSectionHeader == null) {
        break missingId;
      }

      id = R.id.svm_questionnaire_title_bar;
      LinearLayout svmQuestionnaireTitleBar = ViewBindings.findChildViewById(rootView, id);
      if (svmQuestionnaireTitleBar == null) {
        break missingId;
      }

      id = R.id.timer_header;
      FrameLayout timerHeader = ViewBindings.findChildViewById(rootView, id);
      if (timerHeader == null) {
        break missingId;
      }

      // This is the last lookup. If timer_info alone is missing, every earlier step passes and id
      // is left at R.id.timer_info for the error message.
      id = R.id.timer_info;
      TextView timerInfo = ViewBindings.findChildViewById(rootView, id);
      if (timerInfo == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed. The cast of the root throws
      // ClassCastException if the layout root is not a RelativeLayout.
      return new SvmQuestionnairePagerBinding((RelativeLayout) rootView, svmQuestionnaireBarSpinner,
          svmQuestionnaireDivider, svmQuestionnaireFilterHeader, svmQuestionnaireInfo,
          svmQuestionnaireIrStatuses, svmQuestionnairePagerBack, svmQuestionnairePagerButtons,
          svmQuestionnairePagerComplete, svmQuestionnairePagerExit, svmQuestionnairePagerNext,
          svmQuestionnairePagerPager, svmQuestionnairePhotoReportButtons,
          svmQuestionnaireRepeatSectionHeader, svmQuestionnaireTitleBar, timerHeader, timerInfo);
    }
    // getResourceName converts the leftover numeric id into its package:type/entry name, so the
    // exception message identifies the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
