/*
 * Binds the svm_time_picker_dialog layout and exposes as final fields its done button, its
 * RadialPickerLayout and the LinearLayout with ID time_picker_dialog. Unlike the other bindings,
 * this one keeps its root as a plain View with no cast, so the layout's top element may be of any
 * view type. bind looks up the three children in order and throws a NullPointerException naming
 * the first ID it cannot find.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.datetimepicker.time.RadialPickerLayout;

public final class SvmTimePickerDialogBinding implements ViewBinding {
  /**
   * Typed as View, so getRoot also returns View, and a caller that needs the container type has to
   * cast the result itself.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatButton doneButton;

  @NonNull
  public final RadialPickerLayout timePicker;

  /**
   * Found with findChildViewById, which skips the root, so this is a LinearLayout below the root
   * and never the same object as rootView, even though its ID matches the layout's name.
   */
  @NonNull
  public final LinearLayout timePickerDialog;

  private SvmTimePickerDialogBinding(@NonNull View rootView,
      @NonNull AppCompatButton doneButton, @NonNull RadialPickerLayout timePicker,
      @NonNull LinearLayout timePickerDialog) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.timePicker = timePicker;
    this.timePickerDialog = timePickerDialog;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmTimePickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmTimePickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.svm_time_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmTimePickerDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing child view.
    int id;
    missingId: {
      id = R.id.done_button;
      AppCompatButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.time_picker;
      RadialPickerLayout timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.time_picker_dialog;
      LinearLayout timePickerDialog = ViewBindings.findChildViewById(rootView, id);
      if (timePickerDialog == null) {
        break missingId;
      }

      // rootView is passed through without a cast, so this step cannot fail; only a missing child,
      // or a child of the wrong type, stops binding.
      return new SvmTimePickerDialogBinding(rootView, doneButton, timePicker, timePickerDialog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
