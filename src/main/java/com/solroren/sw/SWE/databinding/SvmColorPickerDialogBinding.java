/*
 * Binds the color picker dialog layout, whose root is a ScrollView holding a single
 * ColorPickerPalette. The inflate overloads build the tree and pass it to bind. bind returns a
 * binding only when the palette is found, and throws otherwise.
 */
package com.solroren.sw.SWE.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.colorpicker.ColorPickerPalette;

public final class SvmColorPickerDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ColorPickerPalette colorPicker;

  private SvmColorPickerDialogBinding(@NonNull ScrollView rootView,
      @NonNull ColorPickerPalette colorPicker) {
    this.rootView = rootView;
    this.colorPicker = colorPicker;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SvmColorPickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SvmColorPickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout parameters. Attaching is done by hand below, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.svm_color_picker_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SvmColorPickerDialogBinding bind(@NonNull View rootView) {
    int id;
    // The palette is the only required view here, so the labeled block has a single exit path.
    missingId: {
      id = R.id.color_picker;
      ColorPickerPalette colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ScrollView; bind on any other root type throws
      // ClassCastException.
      return new SvmColorPickerDialogBinding((ScrollView) rootView, colorPicker);
    }
    // A missing palette ends here, and the exception text carries the resource name of
    // color_picker.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
