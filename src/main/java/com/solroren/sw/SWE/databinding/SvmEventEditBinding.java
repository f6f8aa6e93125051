/*
 * Gives typed access to an event editing form whose root is a ScrollView, binding seventeen child
 * views: text fields, labels, containers and a FlowLayout. Callers get an instance from one of the
 * inflate methods or from bind on an existing view, and each of these routes ends in bind. bind
 * checks the children one at a time in a fixed order, records each id in a shared local before its
 * lookup and leaves the labeled block at the first miss, so the thrown message names exactly one
 * id. Every public field is final and set only through the private constructor after all lookups
 * succeed.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.FlowLayout;

public final class SvmEventEditBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which narrows the ViewBinding return type to
   * ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout svmEventEditAttendeesContainer;

  @NonNull
  public final TextView svmEventEditAttendeesQty;

  @NonNull
  public final LinearLayout svmEventEditAuditContainer;

  @NonNull
  public final TextView svmEventEditAuditDate;

  @NonNull
  public final TextView svmEventEditAuditMerch;

  /**
   * This comes from com.solroren.sw.corelib.widget, not the platform. The view with this id in the
   * layout must be that class or a subclass.
   */
  @NonNull
  public final FlowLayout svmEventEditChipsOrgStrHolder;

  @NonNull
  public final EditText svmEventEditDescription;

  @NonNull
  public final TextView svmEventEditEventItemsAdd;

  @NonNull
  public final RelativeLayout svmEventEditEventItemsAddLayout;

  @NonNull
  public final TextView svmEventEditEventItemsTitle;

  @NonNull
  public final TextView svmEventEditOrgStrAdd;

  @NonNull
  public final LinearLayout svmEventEditOutletsContainer;

  @NonNull
  public final TextView svmEventEditOutletsQty;

  @NonNull
  public final EditText svmEventEditTitle;

  @NonNull
  public final LinearLayout svmEventEditWarehousesContainer;

  @NonNull
  public final TextView svmEventEditWarehousesQty;

  @NonNull
  public final TextView svmEventOrgStructureCaption;

  /**
   * Only bind calls this constructor, and it does so only when every lookup has returned a view,
   * which is what keeps every field non-null.
   */
  private SvmEventEditBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout svmEventEditAttendeesContainer, @NonNull TextView svmEventEditAttendeesQty,
      @NonNull LinearLayout svmEventEditAuditContainer, @NonNull TextView svmEventEditAuditDate,
      @NonNull TextView svmEventEditAuditMerch, @NonNull FlowLayout svmEventEditChipsOrgStrHolder,
      @NonNull EditText svmEventEditDescription, @NonNull TextView svmEventEditEventItemsAdd,
      @NonNull RelativeLayout svmEventEditEventItemsAddLayout,
      @NonNull TextView svmEventEditEventItemsTitle, @NonNull TextView svmEventEditOrgStrAdd,
      @NonNull LinearLayout svmEventEditOutletsContainer, @NonNull TextView svmEventEditOutletsQty,
      @NonNull EditText svmEventEditTitle, @NonNull LinearLayout svmEventEditWarehousesContainer,
      @NonNull TextView svmEventEditWarehousesQty, @NonNull TextView svmEventOrgStructureCaption) {
    this.rootView = rootView;
    this.svmEventEditAttendeesContainer = svmEventEditAttendeesContainer;
    this.svmEventEditAttendeesQty = svmEventEditAttendeesQty;
    this.svmEventEditAuditContainer = svmEventEditAuditContainer;
    this.svmEventEditAuditDate = svmEventEditAuditDate;
    this.svmEventEditAuditMerch = svmEventEditAuditMerch;
    this.svmEventEditChipsOrgStrHolder = svmEventEditChipsOrgStrHolder;
    this.svmEventEditDescription = svmEventEditDescription;
    this.svmEventEditEventItemsAdd = svmEventEditEventItemsAdd;
    this.svmEventEditEventItemsAddLayout = svmEventEditEventItemsAddLayout;
    this.svmEventEditEventItemsTitle = svmEventEditEventItemsTitle;
    this.svmEventEditOrgStrAdd = svmEventEditOrgStrAdd;
    this.svmEventEditOutletsContainer = svmEventEditOutletsContainer;
    this.svmEventEditOutletsQty = svmEventEditOutletsQty;
    this.svmEventEditTitle = svmEventEditTitle;
    this.svmEventEditWarehousesContainer = svmEventEditWarehousesContainer;
    this.svmEventEditWarehousesQty = svmEventEditWarehousesQty;
    this.svmEventOrgStructureCaption = svmEventOrgStructureCaption;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmEventEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmEventEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because true would make the inflater return the parent rather than
    // the ScrollView root that bind needs. The parent, when given, still supplies layout params,
    // and attaching happens by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.svm_event_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmEventEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // The order of these checks decides which id is reported when several are absent. For
      // example, if both the attendees quantity view and the title field were missing, the
      // attendees quantity id is reported because it is checked earlier.
      id = R.id.svm_event_edit_attendees_container;
      // findChildViewById returns the first match below rootView, so if an id occurs more than
      // once, the first view found is the one bound.
      LinearLayout svmEventEditAttendeesContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditAttendeesContainer == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_attendees_qty;
      TextView svmEventEditAttendeesQty = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditAttendeesQty == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_audit_container;
      LinearLayout svmEventEditAuditContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditAuditContainer == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_audit_date;
      TextView svmEventEditAuditDate = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditAuditDate == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_audit_merch;
      TextView svmEventEditAuditMerch = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditAuditMerch == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_chips_org_str_holder;
      // The lookup's return type is generic, so a view of another class under this id fails with
      // ClassCastException at this assignment instead of reaching the missing-id branch; the same
      // holds for every typed lookup here.
      FlowLayout svmEventEditChipsOrgStrHolder = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditChipsOrgStrHolder == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_description;
      EditText svmEventEditDescription = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditDescription == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_event_items_add;
      TextView svmEventEditEventItemsAdd = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditEventItemsAdd == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_event_items_add_layout;
      RelativeLayout svmEventEditEventItemsAddLayout = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditEventItemsAddLayout == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_event_items_title;
      TextView svmEventEditEventItemsTitle = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditEventItemsTitle == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_org_str_add;
      TextView svmEventEditOrgStrAdd = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditOrgStrAdd == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_outlets_container;
      LinearLayout svmEventEditOutletsContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditOutletsContainer == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_outlets_qty;
      TextView svmEventEditOutletsQty = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditOutletsQty == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_title;
      // Two EditText fields are bound, this one and the description, and each is checked on its
      // own, so one can be reported missing while the other exists.
      EditText svmEventEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditTitle == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_warehouses_container;
      LinearLayout svmEventEditWarehousesContainer = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditWarehousesContainer == null) {
        break missingId;
      }

      id = R.id.svm_event_edit_warehouses_qty;
      TextView svmEventEditWarehousesQty = ViewBindings.findChildViewById(rootView, id);
      if (svmEventEditWarehousesQty == null) {
        break missingId;
      }

      id = R.id.svm_event_org_structure_caption;
      TextView svmEventOrgStructureCaption = ViewBindings.findChildViewById(rootView, id);
      if (svmEventOrgStructureCaption == null) {
        break missingId;
      }

      // The ScrollView cast comes only after all seventeen children are found; a root of another
      // type fails here with ClassCastException.
      return new SvmEventEditBinding((ScrollView) rootView, svmEventEditAttendeesContainer,
          svmEventEditAttendeesQty, svmEventEditAuditContainer, svmEventEditAuditDate,
          svmEventEditAuditMerch, svmEventEditChipsOrgStrHolder, svmEventEditDescription,
          svmEventEditEventItemsAdd, svmEventEditEventItemsAddLayout, svmEventEditEventItemsTitle,
          svmEventEditOrgStrAdd, svmEventEditOutletsContainer, svmEventEditOutletsQty,
          svmEventEditTitle, svmEventEditWarehousesContainer, svmEventEditWarehousesQty,
          svmEventOrgStructureCaption);
    }
    // id is still set to the lookup that failed, and getResourceName turns it into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
