/*
 * Pairs a view id with a color value. Instances are built only through valueOf, and the class has
 * no setters.
 */
package com.solroren.sw.corelib.widget.colorpicker;

public final class PaletteColorType {

    private int id;
    private int color;

    private PaletteColorType(int id, int color) {
        this.id = id;
        this.color = color;
    }

    public static PaletteColorType valueOf(int id, int color) {
        return new PaletteColorType(id, color);
    }

    public int getId() {
        return id;
    }

    public int getColor() {
        return color;
    }
}
