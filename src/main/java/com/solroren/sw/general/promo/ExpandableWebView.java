package com.solroren.sw.general.promo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.text.HtmlCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A custom expandable TextView component. This component shows a limited number of lines of text and a
 * button to "Show more". If the user clicks the Show more button, all the text is displayed and the button label changes
 * to "Show less". Useful for displaying large amounts of text without using a lot of screen estate.
 */
public class ExpandableWebView extends RelativeLayout implements View.OnClickListener {

    private TextView mText;
    private WebView mTextWebView;
    private AppCompatButton mButton;
    private boolean mCollapsed = true;
    Context mContext;
    private int mMaxCollapsedLines = 2;
    private boolean mLongText = false;

    public ExpandableWebView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ExpandableWebView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
        init();
    }

    public ExpandableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Gives the field a WebView before layout exists. findViews later replaces it with the one
     * from the layout.
     */
    private void init() {
        mTextWebView = new WebView(mContext);
        mTextWebView.clearCache(false);
        mTextWebView.setWebChromeClient(new WebChromeClient());
        mTextWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing while the button is hidden, which means the text fits in
        // mMaxCollapsedLines.
        if (mButton.getVisibility() == VISIBLE) {
            mCollapsed = !mCollapsed;
            mButton.setText(mCollapsed ? R.string.label_show_more : R.string.label_show_less);
            mText.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
            // Collapsed shows the truncated TextView. Expanded hides it and shows the full HTML in
            // the WebView instead.
            mTextWebView.setVisibility(mCollapsed ? GONE : VISIBLE);
            mText.setVisibility(mCollapsed ? VISIBLE : GONE);
        }
    }

    private void findViews() {
        mText = findViewById(R.id.expandable_text);
        mTextWebView = findViewById(R.id.expandable_webview);
        mText.setOnClickListener(this);
        mButton = findViewById(R.id.expand_collapse);
        mButton.setOnClickListener(this);

        mTextWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // have the text view calculate its required size from the text and
        // its width
        if (mText != null) {
            // The line count depends on the measured width, so button visibility is settled only
            // after a measure pass.
            int lineCount = ViewUtils.getTextViewLineCount(mText.getText().toString(),
                    mText.getTextSize(), mText.getMeasuredWidth());
            // If the text is long enough to need the button, show the button,
            // otherwise hide it
            mLongText = lineCount > mMaxCollapsedLines;
            mButton.setVisibility(mLongText ? VISIBLE : GONE);
        }
    }

    public void setText(String text) {
        // Empty or null text hides the whole view and loads nothing.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        if (getVisibility() != GONE) {
            // Child views are looked up on the first non-empty text, once inflation has added
            // them.
            if (mText == null) {
                findViews();
            }
            CharSequence sequence = (text != null) ? HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY) : "";
            mText.setMaxLines((mLongText && mCollapsed) ? mMaxCollapsedLines : Integer.MAX_VALUE);
            mText.setEllipsize(TextUtils.TruncateAt.END);
            if (!StringUtils.trim(sequence.toString()).equals(sequence)) {
                mText.setText(StringUtils.trim(sequence.toString()));
            }
            // %% escapes the percent sign for String.format. The raw HTML text, not the trimmed
            // copy, goes into the WebView.
            mTextWebView.loadDataWithBaseURL(null, String.format("<html><body><div style='max-width: 100%%; word-break: break-all'>%s</div></body></html>", text), "text/HTML", "UTF-8", null);
        }
    }

    public CharSequence getText() {
        if (mText == null) {
            return "";
        }
        return mText.getText();
    }

    /**
     * Takes effect on the next measure and setText.
     */
    public void setMaxCollapsedLines(int max) {
        mMaxCollapsedLines = max;
        this.invalidate();
    }
}
