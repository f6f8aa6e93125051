/*
 * Shows one visit activity as a card with an icon, title, visit indicator, comment button, alert
 * mark and a collapsible container of check-rule rows or document summaries. The owner rebuilds
 * the container with clearRule and then addRule per rule or updateDocumentView. It then calls
 * updateViewState(int) to label the toggler from the child count and updateViewState(State) to
 * apply the enabled, expanded and alert flags. Every click on the card, its comment and toggler
 * views, and the rule rows goes to the single onClick. That method dispatches by view id to the
 * OnTargetItemClickListener, passing the rule position kept in the clicked view's tag.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.controller.ActivityVisitState;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;

import java.io.Serializable;
import java.util.List;

class TargetItemWidget extends LinearLayout implements View.OnClickListener {
    private LinearLayoutCompat mRuleContainer;
    private CardView mCardView;
    private View mDoneIndicator;
    private ImageView mItemIcon;
    private TextView mItemTitle;
    private ImageView mItemComment;
    private View mItemAlert;
    private View mRuleToggler;
    private View mActivityRow;
    private TextView mRuleTogglerLabel;
    /**
     * Colours are resolved once in init so that addRule, which runs once per rule, does not query
     * resources each time.
     */
    private int mColorActivityAvailable;
    private int mColorActivityUnAvailable;
    private int mColorRuleObligatory;
    private int mColorRuleNotObligatory;
    private int mColorRuleDone;
    private int mColorRuleIgnored;
    private int mColorBlack;

    private OnTargetItemClickListener mListener;

    public TargetItemWidget(Context context) {
        super(context, null);
        init();
    }

    public TargetItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called by both constructors before any setter, because every setter dereferences the child
     * views found here.
     */
    private void init() {
        Resources resources = getContext().getResources();
        mColorRuleObligatory = resources.getColor(R.color._activity_check_rule_obligatory);
        mColorRuleNotObligatory = resources.getColor(R.color._activity_check_rule_not_obligatory);
        mColorRuleDone = resources.getColor(R.color._activity_check_rule_done);
        mColorRuleIgnored = resources.getColor(R.color.gray);
        mColorActivityAvailable = resources.getColor(R.color._activity_available);
        mColorActivityUnAvailable = resources.getColor(R.color._activity_unavailable);
        mColorBlack = resources.getColor(android.R.color.black);

        // Inflating with this as the root attaches the layout's views directly into this
        // LinearLayout, so findViewById below searches this widget.
        inflate(getContext(), R.layout.frg_target_item, this);

        // Overrides whatever layout params the XML attributes supplied: full parent width, height
        // wrapping the card and its rules.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mCardView = findViewById(R.id.frg_target_item_cv);
        mDoneIndicator = findViewById(R.id.v_active_indicator);
        mItemIcon = findViewById(R.id.frg_target_item_icon);
        mItemTitle = findViewById(R.id.frg_target_item_title);
        mItemComment = findViewById(R.id.frg_target_item_comment);
        mItemAlert = findViewById(R.id.frg_target_item_alert);
        mRuleToggler = findViewById(R.id.frg_target_item_rule_toggler);
        mRuleTogglerLabel = findViewById(R.id.frg_target_item_rule_toggler_label);

        mRuleContainer = findViewById(R.id.frg_target_item_rule_container);
        // SHOW_DIVIDER_MIDDLE draws a divider only between children, so a single rule row or
        // document block gets no line.
        mRuleContainer.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_MIDDLE);
        mRuleContainer.setDividerDrawable(getContext().getResources().getDrawable(R.color._color_black_150));

        mActivityRow = findViewById(R.id.frg_target_item_activity);

        // Only the comment and toggler views are wired here; updateViewState(State) wires the card
        // and addRule wires each rule row and its icons.
        mItemComment.setOnClickListener(this);
        mRuleToggler.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // mListener is used without a null check, so setTargetItemListener must be called before
        // the widget can receive clicks.
        switch (view.getId()) {
            case R.id.frg_target_item_rule_icon:
                // The tag is the Integer position that addRule stored on the row and its icons,
                // auto-boxed from int and unboxed back here.
                mListener.onRuleDescriptionClick(this, (Integer) view.getTag());
                break;
            case R.id.frg_target_item_rule_ignore_icon:
                mListener.onRuleIgnoreClick(this, (Integer) view.getTag());
                break;
            case R.id.frg_target_item_rule:
                mListener.onRuleClick(this, (Integer) view.getTag());
                break;
            case R.id.frg_target_item_comment:
                mListener.onCommentClick(this);
                break;
            case R.id.frg_target_item_cv:
                mListener.onActivityClick(this);
                break;
            case R.id.frg_target_item_rule_toggler:
                mListener.onRuleContainerClick(this);
                break;
        }
    }

    public void setTitle(String title) {
        mItemTitle.setText(title);
    }

    /**
     * The resource id is mapped to a possibly customised field name through FieldsNameMapping,
     * using the application context rather than this view's context.
     */
    public void setTitle(int resource) {
        String fieldTitle = FieldsNameCustomizer.getCustomFieldNameById(resource,
                SalesWorksApplication.getContext(),
                FieldsNameMapping.getResourceIdsMap());

        setTitle(fieldTitle);
    }

    public void setIcon(int resource) {
        mItemIcon.setImageResource(resource);
    }

    public void setIcon(Drawable drawable) {
        mItemIcon.setImageDrawable(drawable);
    }

    public void setIndicatorState(ActivityVisitState activityVisitState) {
        // UNKNOWN hides the indicator. The drawable chosen below is still applied, so only VISITED
        // gets the visited image and every other state gets the not-visited one.
        if (activityVisitState == ActivityVisitState.UNKNOWN) {
            mDoneIndicator.setVisibility(View.GONE);
        } else {
            mDoneIndicator.setVisibility(View.VISIBLE);
        }
        if (activityVisitState == ActivityVisitState.VISITED) {
            mDoneIndicator.setBackground(getResources().getDrawable(R.drawable.ic_indicator_state_visited, null));
        } else {
            mDoneIndicator.setBackground(getResources().getDrawable(R.drawable.ic_indicator_state_not_visited, null));
        }
    }

    public void setCommentAvailable(boolean available) {
        // True shows the view-comment icon for an existing comment, false the new-comment icon.
        mItemComment.setImageResource(available ? R.drawable._ic_comment_view : R.drawable._ic_comment_new);
    }

    public void setTargetItemListener(OnTargetItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Appends one summary block after whatever the container already holds; nothing is cleared
     * here. The toggler is hidden and the container forced visible. For three notes, rows 0, 1 and
     * 2 are added and only row 2 has its divider hidden. An empty list still adds an empty block.
     */
    public void updateDocumentView(List<DbDocument.DocumentNote> notes) {
        mRuleToggler.setVisibility(View.GONE);
        mRuleContainer.setVisibility(View.VISIBLE);

        View v = LayoutInflater.from(getContext()).inflate(R.layout.item_order_list, null);
        LinearLayout docContainer = v.findViewById(R.id.lv_row_container);
        for (int i = 0; i < notes.size(); i++) {
            DbDocument.DocumentNote d = notes.get(i);
            View docView = LayoutInflater.from(getContext()).inflate(R.layout.item_order_row, null);
            TextView name = docView.findViewById(R.id.tv_order_row1_name);
            name.setText(d.documentName);
            ((TextView) docView.findViewById(R.id.tv_order_row1_qty)).setText(String.valueOf(d.documentCount));
            ((TextView) docView.findViewById(R.id.tv_order_row1_sum)).setText(d.documentValue);
            if (i == notes.size() - 1)
                docView.findViewById(R.id.divider).setVisibility(View.GONE);
            docContainer.addView(docView);
        }

        mRuleContainer.addView(v);
    }

    /**
     * The toggler appears only when the container has children. The label is formatted with
     * checkRulesSize and the child count, in that order. The count includes a document block if
     * updateDocumentView added one.
     */
    public void updateViewState(int checkRulesSize) {
        int children = mRuleContainer.getChildCount();
        mRuleToggler.setVisibility(children == 0 ? GONE : VISIBLE);
        mRuleTogglerLabel.setText(String.format(getContext().getString(R.string.target_activity_item_rule_count_label),
                checkRulesSize,
                children));
    }

    public void updateViewState(State s) {
        if (s.isEnabled()) {
            // Having document notes forces the container open and the chevron up, whatever the
            // expand flag says.
            mRuleContainer.setVisibility(s.isRuleContainerExpand() || s.hasDocumentNotes() ? VISIBLE : GONE);
            mRuleTogglerLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    s.isRuleContainerExpand() || s.hasDocumentNotes() ? R.drawable._chevron_up : R.drawable._chevron_down,
                    0);
        } else {
            // A disabled item hides both the container and the toggler, regardless of the expand
            // and document flags.
            mRuleContainer.setVisibility(GONE);
            mRuleToggler.setVisibility(GONE);
        }

        // Disable card when activity is not available
        mCardView.setOnClickListener(s.isEnabled() ? this : null);
        mItemTitle.setEnabled(s.isEnabled());
        // The background colour is the only visual cue of availability besides the title's enabled
        // state.
        mCardView.setCardBackgroundColor(s.isEnabled() ? mColorActivityAvailable : mColorActivityUnAvailable);

        mItemAlert.setVisibility(s.isAlert() ? View.VISIBLE : View.GONE);
    }

    /**
     * Removes rule rows and any document block alike, since both live in the same container.
     */
    public void clearRule() {
        mRuleContainer.removeAllViews();
    }

    /**
     * Builds one rule row whose position is stored as a tag on the row, the description icon and,
     * when shown, the ignore icon, so onClick can report it. A satisfied rule (checkStatus 0) gets
     * the done colour and gray text. Otherwise isObligatory picks the colours. For example,
     * checkStatus 1 with isObligatory 2 and isIgnored false gives the not-obligatory indicator and
     * a visible, clickable ignore icon. An isObligatory value outside 1 to 3 keeps the
     * available-activity indicator colour and the layout's text colour.
     */
    public void addRule(int position, DbActivityCheckRule.CheckRuleModel ruleModel, boolean isExcludable) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.frg_target_item_rule, null);

        view.setTag(position);

        TextView ruleLabel = view.findViewById(R.id.frg_target_item_rule_label);
        ruleLabel.setText(ruleModel.name);
        view.setOnClickListener(this);

        int ignoreIconVisibility = View.GONE;

        // checkStatus 0 means the rule is satisfied
        ruleLabel.setEnabled(ruleModel.checkStatus != 0);

        int indicatorColor = mColorActivityAvailable;

        View ruleIgnore = view.findViewById(R.id.frg_target_item_rule_ignore_icon);

        View informerIcon = view.findViewById(R.id.frg_target_item_rule_icon);
        informerIcon.setTag(position);
        // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether or not
        // a description exists.
        informerIcon.setVisibility(TextUtils.isEmpty(ruleModel.description) ? View.INVISIBLE : View.VISIBLE);
        informerIcon.setOnClickListener(this);

        if (ruleModel.checkStatus == 0) {
            indicatorColor = mColorRuleDone;

            // mColorRuleIgnored is the gray colour, reused here for satisfied rules.
            ruleLabel.setTextColor(mColorRuleIgnored);
        } else {
            switch (ruleModel.isObligatory) {
                case 1:
                    indicatorColor = mColorRuleObligatory;
                    ruleLabel.setTextColor(mColorBlack);
                    break;
                case 2:
                    indicatorColor = mColorRuleNotObligatory;

                    if (!ruleModel.isIgnored) {
                        ruleIgnore.setOnClickListener(this);
                        ruleIgnore.setTag(position);

                        ignoreIconVisibility = View.VISIBLE;
                    } else {
                        ruleLabel.setTextColor(mColorRuleIgnored);
                    }

                    break;
                // Case 3 uses the gray indicator with black text, unlike an ignored optional rule,
                // which has gray text.
                case 3:
                    indicatorColor = mColorRuleIgnored;
                    ruleLabel.setTextColor(mColorBlack);
                    break;
            }
        }

        // Applied after the switch, so the ignore icon stays GONE in every case except an optional
        // rule that is not yet ignored.
        ruleIgnore.setVisibility(ignoreIconVisibility);

        View indicator = view.findViewById(R.id.frg_target_item_rule_indicator);
        ((GradientDrawable) indicator.getBackground()).setColor(indicatorColor);

        mRuleContainer.addView(view);
    }

    /**
     * Each position argument is the value the owner passed to addRule for that row.
     */
    public interface OnTargetItemClickListener {
        void onRuleClick(View view, int position);

        void onCommentClick(View view);

        void onActivityClick(View view);

        void onRuleDescriptionClick(View view, int position);

        void onRuleIgnoreClick(View view, int position);

        void onRuleContainerClick(View view);
    }

    /**
     * Defaults to disabled, collapsed, no alert and no document notes. Only setIsEnabled and
     * setIsRuleContainerExpand return this for chaining; setAlert and setHasDocumentNotes return
     * nothing. Being Serializable, it can be stored in a Bundle alongside other state.
     */
    public static class State implements Serializable {
        private boolean mIsEnabled;
        private boolean mIsRuleContainerExpand;
        private boolean mIsAlert;
        private boolean hasDocumentNotes;

        public State() {
            this(false);
        }

        public State(boolean isEnabled) {
            mIsEnabled = isEnabled;
            mIsRuleContainerExpand = false;
            mIsAlert = false;
        }

        public boolean hasDocumentNotes() {
            return hasDocumentNotes;
        }

        public void setHasDocumentNotes(boolean hasDocumentNotes) {
            this.hasDocumentNotes = hasDocumentNotes;
        }

        public boolean isEnabled() {
            return mIsEnabled;
        }

        public State setIsEnabled(boolean isEnabled) {
            mIsEnabled = isEnabled;
            return this;
        }

        public boolean isRuleContainerExpand() {
            return mIsRuleContainerExpand;
        }

        public State setIsRuleContainerExpand(boolean isRuleContainerExpand) {
            mIsRuleContainerExpand = isRuleContainerExpand;
            return this;
        }

        public boolean isAlert() {
            return mIsAlert;
        }

        public void setAlert(boolean isAlert) {
            mIsAlert = isAlert;
        }
    }
}
