/*
 * Binds the six child views of the frg_pos_relocation layout, which has a RelativeLayout root,
 * into final fields. The inflate methods create the hierarchy and pass its root to bind. bind
 * resolves each id in turn and either returns an instance holding all six or throws, naming the
 * first id it could not find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

public final class FrgPosRelocationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as the library's AddFloatingActionButton. A view under this id of any other class makes
   * the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final AddFloatingActionButton frgPosRelocationAddBtn;

  @NonNull
  public final TextView frgPosRelocationEquipmentName;

  @NonNull
  public final LinearLayout frgPosRelocationHeaderPos;

  /**
   * ListViewEmpty comes from the app's corelib package. Only the reference is held here, and this
   * class sets no adapter on it.
   */
  @NonNull
  public final ListViewEmpty frgPosRelocationList;

  @NonNull
  public final TextView frgPosRelocationOutletName;

  @NonNull
  public final TextView frgPosRelocationSerialNo;

  private FrgPosRelocationBinding(@NonNull RelativeLayout rootView,
      @NonNull AddFloatingActionButton frgPosRelocationAddBtn,
      @NonNull TextView frgPosRelocationEquipmentName,
      @NonNull LinearLayout frgPosRelocationHeaderPos,
      @NonNull ListViewEmpty frgPosRelocationList, @NonNull TextView frgPosRelocationOutletName,
      @NonNull TextView frgPosRelocationSerialNo) {
    this.rootView = rootView;
    this.frgPosRelocationAddBtn = frgPosRelocationAddBtn;
    this.frgPosRelocationEquipmentName = frgPosRelocationEquipmentName;
    this.frgPosRelocationHeaderPos = frgPosRelocationHeaderPos;
    this.frgPosRelocationList = frgPosRelocationList;
    this.frgPosRelocationOutletName = frgPosRelocationOutletName;
    this.frgPosRelocationSerialNo = frgPosRelocationSerialNo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgPosRelocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, then adds the root to parent itself, so bind always receives the
   * layout root. Passing attachToParent as true needs a non-null parent.
   */
  @NonNull
  public static FrgPosRelocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.frg_pos_relocation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgPosRelocationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view for the error message.
    int id;
    // Lookups run in field order. If the header and the list are both absent, the message names
    // frg_pos_relocation_header_pos, since it is checked first.
    missingId: {
      id = R.id.frg_pos_relocation_add_btn;
      AddFloatingActionButton frgPosRelocationAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRelocationAddBtn == null) {
        break missingId;
      }

      id = R.id.frg_pos_relocation_equipment_name;
      TextView frgPosRelocationEquipmentName = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRelocationEquipmentName == null) {
        break missingId;
      }

      id = R.id.frg_pos_relocation_header_pos;
      LinearLayout frgPosRelocationHeaderPos = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRelocationHeaderPos == null) {
        break missingId;
      }

      id = R.id.frg_pos_relocation_list;
      ListViewEmpty frgPosRelocationList = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRelocationList == null) {
        break missingId;
      }

      id = R.id.frg_pos_relocation_outlet_name;
      TextView frgPosRelocationOutletName = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRelocationOutletName == null) {
        break missingId;
      }

      id = R.id.frg_pos_relocation_serial_no;
      TextView frgPosRelocationSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (frgPosRelocationSerialNo == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all six lookups succeed.
      return new FrgPosRelocationBinding((RelativeLayout) rootView, frgPosRelocationAddBtn,
          frgPosRelocationEquipmentName, frgPosRelocationHeaderPos, frgPosRelocationList,
          frgPosRelocationOutletName, frgPosRelocationSerialNo);
    }
    // Reached only through a break. The failed numeric id is turned into its resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
