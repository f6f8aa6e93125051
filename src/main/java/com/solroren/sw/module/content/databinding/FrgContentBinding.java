/*
 * Binds the frg_content layout. Its RelativeLayout root holds an ExpandableListView, a
 * RecyclerView, a LinearLayout container, a divider View, a FloatingActionButton, a status
 * TextView, a no-content LinearLayout with its ImageView, and two AppCompatButtons. bind finds
 * these ten children by id in a fixed order and throws, naming the first one missing. Both inflate
 * overloads end in bind. contentView is the root itself, so that field and getRoot return the same
 * object.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.module.content.R;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public final class FrgContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ExpandableListView contentExpandableListView;

  @NonNull
  public final RecyclerView contentSimpleListView;

  /**
   * This is the same instance as rootView; bind casts the root once and passes it for both.
   */
  @NonNull
  public final RelativeLayout contentView;

  @NonNull
  public final LinearLayout frgContentButtonContainer;

  /**
   * This field is typed as plain View, so any view class carrying this id satisfies bind.
   */
  @NonNull
  public final View frgContentDivider;

  /**
   * The type comes from net.i2p.android.ext.floatingactionbutton. If the layout puts a view of
   * another class under this id, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final FloatingActionButton frgContentFab;

  @NonNull
  public final TextView frgContentIrStatuses;

  @NonNull
  public final LinearLayout frgContentNoContent;

  @NonNull
  public final ImageView frgContentNoContentImage;

  @NonNull
  public final AppCompatButton frgContentPagerSend;

  @NonNull
  public final AppCompatButton frgContentPagerSendExit;

  private FrgContentBinding(@NonNull RelativeLayout rootView,
      @NonNull ExpandableListView contentExpandableListView,
      @NonNull RecyclerView contentSimpleListView, @NonNull RelativeLayout contentView,
      @NonNull LinearLayout frgContentButtonContainer, @NonNull View frgContentDivider,
      @NonNull FloatingActionButton frgContentFab, @NonNull TextView frgContentIrStatuses,
      @NonNull LinearLayout frgContentNoContent, @NonNull ImageView frgContentNoContentImage,
      @NonNull AppCompatButton frgContentPagerSend,
      @NonNull AppCompatButton frgContentPagerSendExit) {
    this.rootView = rootView;
    this.contentExpandableListView = contentExpandableListView;
    this.contentSimpleListView = contentSimpleListView;
    this.contentView = contentView;
    this.frgContentButtonContainer = frgContentButtonContainer;
    this.frgContentDivider = frgContentDivider;
    this.frgContentFab = frgContentFab;
    this.frgContentIrStatuses = frgContentIrStatuses;
    this.frgContentNoContent = frgContentNoContent;
    this.frgContentNoContentImage = frgContentNoContentImage;
    this.frgContentPagerSend = frgContentPagerSend;
    this.frgContentPagerSendExit = frgContentPagerSendExit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachToParent true needs a non-null parent for the
    // addView below.
    View root = inflater.inflate(R.layout.frg_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgContentBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.content_expandable_list_view;
      ExpandableListView contentExpandableListView = ViewBindings.findChildViewById(rootView, id);
      if (contentExpandableListView == null) {
        break missingId;
      }

      id = R.id.content_simple_list_view;
      RecyclerView contentSimpleListView = ViewBindings.findChildViewById(rootView, id);
      if (contentSimpleListView == null) {
        break missingId;
      }

      // The cast runs after the two list lookups, so it is reached only when both lists exist.
      RelativeLayout contentView = (RelativeLayout) rootView;

      id = R.id.frg_content_button_container;
      LinearLayout frgContentButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (frgContentButtonContainer == null) {
        break missingId;
      }

      id = R.id.frg_content_divider;
      // The divider only has to exist; its type is not narrowed beyond View.
      View frgContentDivider = ViewBindings.findChildViewById(rootView, id);
      if (frgContentDivider == null) {
        break missingId;
      }

      id = R.id.frg_content_fab;
      FloatingActionButton frgContentFab = ViewBindings.findChildViewById(rootView, id);
      if (frgContentFab == null) {
        break missingId;
      }

      id = R.id.frg_content_ir_statuses;
      TextView frgContentIrStatuses = ViewBindings.findChildViewById(rootView, id);
      if (frgContentIrStatuses == null) {
        break missingId;
      }

      id = R.id.frg_content_no_content;
      LinearLayout frgContentNoContent = ViewBindings.findChildViewById(rootView, id);
      if (frgContentNoContent == null) {
        break missingId;
      }

      id = R.id.frg_content_no_content_image;
      ImageView frgContentNoContentImage = ViewBindings.findChildViewById(rootView, id);
      if (frgContentNoContentImage == null) {
        break missingId;
      }

      id = R.id.frg_content_pager_send;
      AppCompatButton frgContentPagerSend = ViewBindings.findChildViewById(rootView, id);
      if (frgContentPagerSend == null) {
        break missingId;
      }

      id = R.id.frg_content_pager_send_exit;
      AppCompatButton frgContentPagerSendExit = ViewBindings.findChildViewById(rootView, id);
      if (frgContentPagerSendExit == null) {
        break missingId;
      }

      // All ten lookups passed. rootView is cast again here, and it is the same object as
      // contentView.
      return new FrgContentBinding((RelativeLayout) rootView, contentExpandableListView,
          contentSimpleListView, contentView, frgContentButtonContainer, frgContentDivider,
          frgContentFab, frgContentIrStatuses, frgContentNoContent, frgContentNoContentImage,
          frgContentPagerSend, frgContentPagerSendExit);
    }
    // id names the lookup that broke out. getResourceName turns it into the package:id/name form
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
