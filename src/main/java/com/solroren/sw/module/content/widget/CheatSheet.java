/*
 * Shows a short toast with a view's label when the view is long-pressed. The toast is placed just
 * above the view, or below it when the view sits too near the top of the screen.
 */
package com.solroren.sw.module.content.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class CheatSheet {

    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    public static void setup(final View viewButton) {
        // The content description is read at press time, so later changes to it are picked up.
        viewButton.setOnLongClickListener(v -> showCheatSheet(v, v.getContentDescription()));
    }

    public static void setup(final View viewButton, final int textResourceId) {
        // The string resource is resolved on each long press through the view's own context.
        viewButton.setOnLongClickListener(v -> showCheatSheet(v, v.getContext().getString(textResourceId)));
    }
    public static void setup(final View viewButton, final CharSequence text) {
        viewButton.setOnLongClickListener(v -> showCheatSheet(v, text));
    }

    public static void remove(View viewButton) {
        viewButton.setOnLongClickListener(null);
    }

    private static boolean showCheatSheet(View view, CharSequence text) {
        // Returning false leaves the long click unconsumed, so an empty label shows no toast.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        final int[] screenPos = new int[2];
        final Rect displayFrame = new Rect();
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        final Context context = view.getContext();
        final int viewWidth = view.getWidth();
        final int viewHeight = view.getHeight();
        final int viewCenterX = screenPos[0] + viewWidth / 2;

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int estimatedToastWidth = metrics.widthPixels;
        // This is 48 dp in pixels, so at density 2.0 it is 96.
        final int estimatedToastHeight =
                (int) (ESTIMATED_TOAST_HEIGHT_DIPS * metrics.density);

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // A view whose top is at y=60 with density 2.0 (estimate 96) goes below: with
        // displayFrame.top 50 and height 100 the y offset is 60-50+100=110. The x offset is
        // measured from the screen centre, so a view centred at 900 on a 1080-wide screen gives
        // 900-540=360.
        if (screenPos[1] < estimatedToastHeight) {
            // Show below
            // Offsets are after decorations (e.g. status bar) are factored in
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - (estimatedToastWidth / 2),
                    screenPos[1] - displayFrame.top + viewHeight);
        } else {
            // Show above
            // Offsets are after decorations (e.g. status bar) are factored in
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                    viewCenterX - (estimatedToastWidth / 2),
                    screenPos[1] - displayFrame.top - estimatedToastHeight);
        }
        toast.show();
        return true;
    }

}
