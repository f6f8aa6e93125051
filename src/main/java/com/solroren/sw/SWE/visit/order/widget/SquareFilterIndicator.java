/*
 * Draws a small square split into a 2x2 grid of plain views, where each cell is either a fixed
 * color or transparent. The constructor nests two horizontal rows inside this vertical layout, and
 * every cell and row gets equal weight. The side length is computed once from BASE_HEIGHT and the
 * display's scaledDensity, and onMeasure uses it for both dimensions. Callers then pass a four-bit
 * mask to initIndicator to choose which cells are colored.
 */
package com.solroren.sw.SWE.visit.order.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Square indicator with a fixed size (BASE_HEIGHT scaled by the display density).
 * 4 cells to set various colors combinations.
 */
@Deprecated
public class SquareFilterIndicator extends LinearLayout {

    private static final int BASE_HEIGHT = 20;
    // todo in resources
    private static final int[] COLORS = new int[]
            {Color.parseColor("#FF00FF"), Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * Suffixes give the row and column in the grid: 1_1 is top-left and 2_2 is bottom-right.
     */
    private final View mCell_1_1;
    private final View mCell_1_2;
    private final View mCell_2_1;
    private final View mCell_2_2;

    private int mSquareHeight;


    public SquareFilterIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(LinearLayout.VERTICAL);
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // The cast truncates toward zero: a scaledDensity of 2.0 gives 40 px, while 1.33 gives
        // 26.6, which becomes 26 px.
        mSquareHeight = (int) (BASE_HEIGHT * scaledDensity);
        this.setMinimumHeight(mSquareHeight);
        this.setMinimumWidth(mSquareHeight);

        LinearLayout topRow = new LinearLayout(context);
        LinearLayout bottomRow = new LinearLayout(context);

        mCell_1_1 = new View(context);
        mCell_1_2 = new View(context);
        mCell_2_1 = new View(context);
        mCell_2_2 = new View(context);

        // MATCH_PARENT with weight 1.0 for both cells splits each row into two equal halves; the
        // two rows split the height the same way.
        topRow.addView(mCell_1_1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1.0f));
        topRow.addView(mCell_1_2, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1.0f));

        bottomRow.addView(mCell_2_1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1.0f));
        bottomRow.addView(mCell_2_2, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1.0f));

        this.addView(topRow, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1.0f));
        this.addView(bottomRow, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1.0f));
    }

    /**
     * Ignores whatever specs the parent passes and gives mSquareHeight to super.onMeasure for both
     * width and height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // fixing width . lets it be a valid square
        super.onMeasure(mSquareHeight, mSquareHeight);
    }


    /**
     * Bit 1 colors the top-left cell, bit 2 the top-right, bit 4 the bottom-left and bit 8 the
     * bottom-right, using COLORS[0..3] in that order. A clear bit sets color 0, which is fully
     * transparent, and bits above 8 are ignored. For example, a mask of 5 (binary 0101) colors the
     * top-left and bottom-left cells and leaves the other two clear.
     */
    public void initIndicator(int colorBitMask) {

        int val = colorBitMask & 1;
        mCell_1_1.setBackgroundColor(val == 0 ? 0 : COLORS[0]);

        val = colorBitMask & 2;
        mCell_1_2.setBackgroundColor(val == 0 ? 0 : COLORS[1]);

        val = colorBitMask & 4;
        mCell_2_1.setBackgroundColor(val == 0 ? 0 : COLORS[2]);


        val = colorBitMask & 8;
        mCell_2_2.setBackgroundColor(val == 0 ? 0 : COLORS[3]);
    }


}
