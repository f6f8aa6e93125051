/*
 * A vertical layout filled by drawPalette, which rebuilds every swatch on each call: the colors
 * from Utils.getColors() fill horizontal rows of COLUMNS, each one a clickable oval view. A click
 * reports the swatch's color to the listener without changing the ring here, so the caller redraws
 * with the new color, as ColorPickerDialog does.
 */
package com.solroren.sw.corelib.widget.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Rows of round swatches, one per color of {@link Utils#getColors()}, each with that entry's view
 * id. The selected swatch has a ring; a click reports its color.
 */
public class ColorPickerPalette extends LinearLayout {
    private static final int COLUMNS = 4;

    private OnColorSelectedListener mListener;

    public ColorPickerPalette(Context context) {
        this(context, null);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mListener = listener;
    }

    public void drawPalette(int selectedColor) {
        removeAllViews();
        // 48dp in pixels for this screen, e.g. 144 px at density 3; the margin is a sixth of that,
        // 24 px, and the ring stroke is half the margin, 12 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int margin = size / 6;
        LinearLayout row = null;
        PaletteColorType[] colors = Utils.getColors();
        for (int i = 0; i < colors.length; i++) {
            // A new row starts at indexes 0, 4, 8 and so on; e.g. 10 colors give rows of 4, 4 and
            // 2.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            // Final local copy, captured by the click listener below.
            final int color = colors[i].getColor();
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            // Compared by full ARGB value, so every swatch equal to selectedColor gets a ring.
            if (color == selectedColor)
                swatch.setStroke(margin / 2, Color.DKGRAY);
            View view = new View(getContext());
            // Each swatch takes the id of its palette entry.
            view.setId(colors[i].getId());
            view.setBackground(swatch);
            view.setSelected(color == selectedColor);
            view.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.onColorSelected(color);
            });
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(view, params);
        }
    }
}
