/*
 * A vertical list container that fills its FrameLayout parent on a white background. It stacks an
 * empty-state panel (an image over a caption) above a ListView built from the same XML attributes.
 * The panel is registered as the list's empty view, so the framework shows the panel and hides the
 * list while the adapter is null or has no rows, and does the reverse once rows appear. Callers
 * reach the inner list through the delegating methods or through getListView.
 */
package com.solroren.sw.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class ListViewEmpty extends LinearLayout {

    private ListView mListView;

    public ListViewEmpty(Context context) {
        this(context, null);
    }

    public ListViewEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);

        // reading attributes
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.Widget);
        // Reads the string at index 2 of the Widget styleable. When the attribute is not set,
        // getString returns null and the caption stays blank.
        String emptyText = attrsArray.getString(2);
        // The TypedArray must be recycled once its values are read, which is why the text is
        // copied out first.
        attrsArray.recycle();

        // creating empty-view to add
        final LinearLayout emptyLayout = new LinearLayout(context);
        emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        emptyLayout.setGravity(Gravity.CENTER);

        ImageView emptyImageView = new ImageView(context);
        // Gives the image the framework's standard empty id, so lookups by android.R.id.empty
        // inside this layout find it.
        emptyImageView.setId(android.R.id.empty);
        emptyImageView.setImageResource(R.drawable._ic_view_empty);
        emptyImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        emptyLayout.addView(emptyImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView emptyTextView = new TextView(context);
        emptyTextView.setText(emptyText);
        emptyTextView.setTextColor(context.getResources().getColor(R.color._color_black_250));
        // getDimension already returns pixels, so the size is applied as PX to avoid scaling it a
        // second time.
        emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen._text_size_caption));
        emptyTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyLayout.addView(emptyTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Starts hidden; from here on, ListView.setEmptyView switches the panel between VISIBLE
        // and GONE to match the adapter's contents.
        emptyLayout.setVisibility(View.GONE);
        addView(emptyLayout);

        // Passing the same attrs lets list attributes set on this widget in XML also style the
        // inner ListView.
        mListView = new ListView(context, attrs);
        mListView.setId(android.R.id.list);
        // Both children are MATCH_PARENT in a vertical layout, but only one is visible at a time,
        // so the visible child takes the whole area.
        mListView.setEmptyView(emptyLayout);
        addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Each public method below hands its call straight to the inner ListView.
     */
    public void setSelection(int position) {
        mListView.setSelection(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mListView.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        mListView.setOnItemLongClickListener(onItemLongClickListener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mListView.setOnScrollListener(onScrollListener);
    }

    public void setChoiceMode(int mode) {
        mListView.setChoiceMode(mode);
    }

    public void setItemChecked(int position, boolean value) {
        mListView.setItemChecked(position, value);
    }

    public ListAdapter getAdapter() {
        return mListView.getAdapter();
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public int getFirstVisiblePosition() {
        return mListView.getFirstVisiblePosition();
    }

    public int getLastVisiblePosition() {
        return mListView.getLastVisiblePosition();
    }

    /**
     * The framework returns null here when the choice mode is CHOICE_MODE_NONE, so callers should
     * call setChoiceMode first.
     */
    public SparseBooleanArray getCheckedItemPositions() {
        return mListView.getCheckedItemPositions();
    }

    /**
     * Gives access to ListView features that have no delegate here.
     */
    public ListView getListView() {
        return mListView;
    }
}
