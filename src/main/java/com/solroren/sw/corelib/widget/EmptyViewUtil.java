/*
 * Builds a new centered placeholder for a list's empty state, with an image stacked above a
 * message. It holds no state, and each call returns a fresh view tree.
 */
package com.solroren.sw.corelib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.corelib.R;

public class EmptyViewUtil {

    /**
     * Creates a layout containing image and text message, typically shown when there is no data to display.
     *
     * @param message displayed text message
     * @return view
     * @see android.widget.ListView#setEmptyView(View)
     */
    public static View addEmptyView(Context ctx, String message) {
        // The outer layout fills its parent and centers its children, so the image and text sit in
        // the middle of whatever space the parent gives.
        LinearLayout emptyView = new LinearLayout(ctx);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);

        ImageView emptyViewImage = new ImageView(ctx);
        // The platform empty id goes on the image rather than the outer layout, so a lookup by
        // that id finds the image.
        emptyViewImage.setId(android.R.id.empty);
        emptyViewImage.setImageResource(R.drawable._ic_view_empty);
        emptyViewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emptyView.addView(emptyViewImage, layoutParams);

        TextView messageView = new TextView(ctx);
        // A null or zero-length message falls back to the library's default no-data string.
        messageView.setText(TextUtils.isEmpty(message) ? ctx.getResources().getString(R.string.label_empty_list_no_data) : message);
        messageView.setTextColor(ctx.getResources().getColor(R.color._color_black_600));
        // getDimension already returns pixels, so the size is applied in pixel units to avoid
        // scaling it a second time.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen._text_size_body_1));
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return emptyView;
    }
}
