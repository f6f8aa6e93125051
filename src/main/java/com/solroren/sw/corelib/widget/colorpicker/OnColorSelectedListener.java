package com.solroren.sw.corelib.widget.colorpicker;

/**
 * The callback used to indicate the user selected a palette
 */
public interface OnColorSelectedListener {
    /**
     * Indicates the user selected the given color
     *
     * @param color The color the user selected.
     */
    public void onColorSelected(int color);
}
