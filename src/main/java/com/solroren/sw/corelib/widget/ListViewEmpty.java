/*
 * A full-size vertical container that wraps a ListView with two alternative placeholders: an
 * image-and-message empty view and a large indeterminate spinner. The ListView itself shows
 * whichever placeholder is registered while its adapter is empty, and setProggresState chooses
 * which one that is. Most public methods forward to the inner list, so callers can use this widget
 * much like a ListView. Saved state is the list's own state.
 */
package com.solroren.sw.corelib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solroren.sw.corelib.R;

public class ListViewEmpty extends LinearLayout {

    private TextView messageView;
    private ImageView emptyViewImage;
    /**
     * Created by initListView during construction; every forwarding method relies on it being set.
     */
    private ListView mListView;
    private LinearLayout progressView;
    private LinearLayout emptyView;

    public ListViewEmpty(Context context) {
        this(context, null);
    }

    public ListViewEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);

        // The optional label attribute supplies the message, and the typed array is recycled as
        // soon as it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Widget);
        String message = a.getString(R.styleable.Widget_label);
        a.recycle();

        emptyView = new LinearLayout(context);
        emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);

        emptyViewImage = new ImageView(context);
        emptyViewImage.setId(android.R.id.empty);
        emptyViewImage.setImageResource(R.drawable._ic_view_empty);
        emptyViewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        emptyView.addView(emptyViewImage, layoutParams);

        messageView = new TextView(context);
        // A missing or empty label falls back to the default no-data string.
        messageView.setText(TextUtils.isEmpty(message) ? getResources().getString(R.string.label_empty_list_no_data) : message);
        messageView.setTextColor(context.getResources().getColor(R.color._color_black_600));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen._text_size_body_1));
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyView.addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden at first; the ListView shows it only while it is the registered empty view and
        // the adapter is empty.
        emptyView.setVisibility(GONE);
        // Children are added in the order empty view, progress view, list.
        addView(emptyView);

        progressView = getProgressView(context);
        addView(progressView);

        // Must run after emptyView exists, because initListView registers it as the list's empty
        // view.
        initListView(context, attrs);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes a drawable resource id.
     */
    public void setIcon(int icon) {
        emptyViewImage.setImageResource(icon);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setMessage(int msgId) {
        messageView.setText(msgId);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    public void setSelection(int position) {
        mListView.setSelection(position);
    }

    public void clearChoices() {
        mListView.clearChoices();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mListView.setOnItemLongClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mListView.setOnScrollListener(listener);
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

    @Override
    public boolean canScrollVertically(int direction) {
        return mListView.canScrollVertically(direction);
    }

    public int getLastVisiblePosition() {
        return mListView.getLastVisiblePosition();
    }

    public SparseBooleanArray getCheckedItemPositions() {
        return mListView.getCheckedItemPositions();
    }

    public ListView getListView() {
        return mListView;
    }

    public void setListId(int id) {
        mListView.setId(id);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        return mListView.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        mListView.onRestoreInstanceState(state);
    }

    /**
     * Provide view with progress bar that will be shown as an indicator of loading list data.
     *
     * @return view
     */
    private LinearLayout getProgressView(Context context) {
        LinearLayout progressView = new LinearLayout(context);
        progressView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView.setGravity(Gravity.CENTER);
        final ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        Resources r = context.getResources();
        // 60dp converted to pixels for the current display; at density 2.0 that is 120px on each
        // side.
        float px60dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics());
        final ViewGroup.LayoutParams pbLp = new ViewGroup.LayoutParams((int) px60dp, (int) px60dp);
        progressBar.setLayoutParams(pbLp);
        progressBar.setIndeterminate(true);
        // SRC_IN tints the spinner drawable blue while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(r.getColor(R.color._color_blue),
                PorterDuff.Mode.SRC_IN);
        progressView.addView(progressBar);
        // Stays hidden until setProggresState(true) makes it the list's empty view.
        progressView.setVisibility(GONE);
        return progressView;
    }

    /**
     * Manages whether progress bar will be shown or empty view
     *
     * @param isShownProgress true to show the progress bar while the list is empty
     */
    public void setProggresState(boolean isShownProgress) {
        if (isShownProgress) {
            // The outgoing placeholder is hidden explicitly, because setEmptyView manages the
            // visibility of only the view it currently holds.
            emptyView.setVisibility(GONE);
            mListView.setEmptyView(progressView);
        } else {
            progressView.setVisibility(GONE);
            mListView.setEmptyView(emptyView);
        }
    }

    /**
     * Creates the inner list view from the given attributes.
     */
    public void initListView(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListViewEmpty);
        boolean isNestedScroll;
        try {
            // nested_scroll defaults to false when the attribute is absent.
            isNestedScroll = a.getBoolean(R.styleable.ListViewEmpty_nested_scroll, false);
        } finally {
            a.recycle();
        }

        // The same attribute set is passed to the inner ListView, so list attributes declared on
        // this widget apply to it.
        mListView = new ListView(context, attrs);
        if (isNestedScroll)
            mListView.setNestedScrollingEnabled(true);
        // A fixed default id that setListId can replace.
        mListView.setId(R.id.list_view_empty);
        mListView.setEmptyView(emptyView);
    }
}
