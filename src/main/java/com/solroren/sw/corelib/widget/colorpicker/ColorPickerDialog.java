/*
 * A dialog fragment around a ColorPickerPalette. newInstance puts the title in the arguments and
 * the selection in a field, onCreateDialog builds the palette with this dialog as its listener,
 * and onColorSelected forwards the pick, redraws the palette and closes. The selected color is
 * saved in the instance state, but the listener lives only in a field, so after recreation it has
 * to be set again.
 */
package com.solroren.sw.corelib.widget.colorpicker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog with the event color palette; picking a color reports it and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment implements OnColorSelectedListener {
    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_SELECTED_COLOR = "selected_color";

    private OnColorSelectedListener mListener;
    private ColorPickerPalette mPalette;
    private int mSelectedColor;

    public static ColorPickerDialog newInstance(int titleResId, int selectedColor) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        dialog.setArguments(args);
        // The color goes into a field, not the arguments, so it survives recreation only through
        // onSaveInstanceState.
        dialog.setColors(selectedColor);
        return dialog;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mListener = listener;
    }

    /** Marks the selected color. */
    public void setColors(int selectedColor) {
        mSelectedColor = selectedColor;
        // Before onCreateDialog there is no palette yet; the field is drawn once the palette is
        // built.
        if (mPalette != null)
            mPalette.drawPalette(selectedColor);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The restored color replaces the one from newInstance; getInt gives 0 if the key is
        // missing.
        if (savedInstanceState != null)
            mSelectedColor = savedInstanceState.getInt(KEY_SELECTED_COLOR);
        mPalette = new ColorPickerPalette(requireContext());
        mPalette.setOnColorSelectedListener(this);
        mPalette.drawPalette(mSelectedColor);
        return new AlertDialog.Builder(requireContext())
                .setTitle(requireArguments().getInt(KEY_TITLE_ID))
                .setView(mPalette)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        if (mListener != null)
            mListener.onColorSelected(color);
        // Moves the ring to the new color before the dialog closes.
        setColors(color);
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_COLOR, mSelectedColor);
    }
}
