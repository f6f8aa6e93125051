/*
 * Gives typed access to a block with a LinearLayout root that serves as the links container,
 * together with employee and supervisor value containers, an image, a chevron and an outer
 * container. Every inflate call ends in bind, which casts the root and then looks up seven
 * children in a fixed order. At the first absent child it throws with that child's resource name,
 * so an instance is built only when every lookup succeeds. The root object is held twice, as the
 * private root and as the public links container field.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;

public final class SvmEventEditIncludeAccessionToEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout svmEventEditLinksContainer;

  @NonNull
  public final TextView svmEventLinkEmployeeName;

  @NonNull
  public final LinearLayout svmEventLinkEmployeeValuesContainer;

  @NonNull
  public final ImageView svmEventLinkImage;

  @NonNull
  public final LinearLayout svmEventLinkSupervisor;

  @NonNull
  public final LinearLayout svmEventLinkSupervisorValuesContainer;

  @NonNull
  public final ImageView svmEventLinksChevron;

  @NonNull
  public final LinearLayout svmEventLinksGlobalContainer;

  private SvmEventEditIncludeAccessionToEventBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout svmEventEditLinksContainer,
      @NonNull TextView svmEventLinkEmployeeName,
      @NonNull LinearLayout svmEventLinkEmployeeValuesContainer, @NonNull ImageView svmEventLinkImage,
      @NonNull LinearLayout svmEventLinkSupervisor,
      @NonNull LinearLayout svmEventLinkSupervisorValuesContainer,
      @NonNull ImageView svmEventLinksChevron, @NonNull LinearLayout svmEventLinksGlobalContainer) {
    this.rootView = rootView;
    this.svmEventEditLinksContainer = svmEventEditLinksContainer;
    this.svmEventLinkEmployeeName = svmEventLinkEmployeeName;
    this.svmEventLinkEmployeeValuesContainer = svmEventLinkEmployeeValuesContainer;
    this.svmEventLinkImage = svmEventLinkImage;
    this.svmEventLinkSupervisor = svmEventLinkSupervisor;
    this.svmEventLinkSupervisorValuesContainer = svmEventLinkSupervisorValuesContainer;
    this.svmEventLinksChevron = svmEventLinksChevron;
    this.svmEventLinksGlobalContainer = svmEventLinksGlobalContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmEventEditIncludeAccessionToEventBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root is returned detached and without container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmEventEditIncludeAccessionToEventBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false because true would return the parent rather than the LinearLayout root
    // that bind needs; attaching happens by hand below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_event_edit_include_accession_to_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmEventEditIncludeAccessionToEventBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // The links container is the root itself, so it is cast rather than looked up;
      // findChildViewById searches only below the root and could not find it. This cast runs
      // before any child check, so a root of another type fails with ClassCastException before any
      // missing id can be reported.
      LinearLayout svmEventEditLinksContainer = (LinearLayout) rootView;

      // From here on, id is set before each lookup so that a break leaves it naming the child that
      // was not found.
      id = R.id.svm_event_Link_employee_name;
      TextView svmEventLinkEmployeeName = ViewBindings.findChildViewById(rootView, id);
      if (svmEventLinkEmployeeName == null) {
        break missingId;
      }

      id = R.id.svm_event_Link_employee_values_container;
      LinearLayout svmEventLinkEmployeeValuesContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmEventLinkEmployeeValuesContainer == null) {
        break missingId;
      }

      id = R.id.svm_event_Link_image;
      ImageView svmEventLinkImage = ViewBindings.findChildViewById(rootView, id);
      if (svmEventLinkImage == null) {
        break missingId;
      }

      id = R.id.svm_event_link_supervisor;
      LinearLayout svmEventLinkSupervisor = ViewBindings.findChildViewById(rootView, id);
      if (svmEventLinkSupervisor == null) {
        break missingId;
      }

      id = R.id.svm_event_Link_supervisor_values_container;
      LinearLayout svmEventLinkSupervisorValuesContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmEventLinkSupervisorValuesContainer == null) {
        break missingId;
      }

      id = R.id.svm_event_links_chevron;
      ImageView svmEventLinksChevron = ViewBindings.findChildViewById(rootView, id);
      if (svmEventLinksChevron == null) {
        break missingId;
      }

      id = R.id.svm_event_links_global_container;
      LinearLayout svmEventLinksGlobalContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmEventLinksGlobalContainer == null) {
        break missingId;
      }

      // rootView is passed twice, as the root and as the links container, so getRoot and
      // svmEventEditLinksContainer return the same object.
      return new SvmEventEditIncludeAccessionToEventBinding((LinearLayout) rootView,
          svmEventEditLinksContainer, svmEventLinkEmployeeName, svmEventLinkEmployeeValuesContainer,
          svmEventLinkImage, svmEventLinkSupervisor, svmEventLinkSupervisorValuesContainer,
          svmEventLinksChevron, svmEventLinksGlobalContainer);
    }
    // getResourceName converts the last id tried, the one that failed, into its resource name for
    // the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
