/*
 * Renders a questionnaire into a LinearLayout: an optional header, then one row per
 * QuestionnaireItem, each row a caption with an input bound to a named attribute of
 * InventorizationModel. Subclasses supply the item list through initList(), plus validation and
 * clearing. initList() runs from this constructor, before any subclass field initializers. init()
 * draws the views, and update() rebuilds the list and redraws. Inputs write straight back into the
 * model, so the model always holds the current answers.
 */
package com.solroren.sw.supervisor.inventorization.appearance;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.core.widget.TextViewCompat;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.inventorization.widget.ThreeStateCheckBox;

import java.util.List;

public abstract class QuestionnaireController {
    protected List<QuestionnaireItem> list;
    protected LinearLayout parent;
    protected InventorizationModel model;
    protected boolean isVisible = true;
    protected boolean isEnabled = true;

    public QuestionnaireController(LinearLayout parent, InventorizationModel model) {
        this.parent = parent;
        this.model = model;
        initList();
    }

    @IntDef({
            VISIBLE,
            GONE
    })
    public @interface Visibility {
    }

    /**
     * These are this class's own codes, not the View visibility constants, so they cannot be
     * passed to View.setVisibility().
     */
    public static final int
            VISIBLE = 0,
            GONE = 1;

    /**
     * Only stores a flag; a hidden controller's init() returns early and leaves whatever views the
     * parent already holds.
     */
    public QuestionnaireController setVisibility(@Visibility int visibility) {
        isVisible = visibility == VISIBLE;
        return this;
    }

    public QuestionnaireController init() {
        if (!isVisible)
            return this;

        // Clearing first means repeated init() calls replace the rows instead of appending
        // duplicates.
        parent.removeAllViews();

        View header = initHeader();
        if (header != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            params.bottomMargin = dp(5);
            header.setLayoutParams(params);
            parent.addView(header);
        }

        for (QuestionnaireItem item : list) {
            View row = initRow(item);
            parent.addView(row);
        }

        return this;
    }

    protected View initRow(QuestionnaireItem item) {
        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        View inputView = addInputView(item, relativeLayout);
        relativeLayout.addView(inputView);
        inputView.setEnabled(isEnabled);

        TextView textView = new TextView(parent.getContext());
        TextViewCompat.setTextAppearance(textView, R.style._TextAppearance_Caption);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The caption takes the width left of the input by anchoring to the id that addInputView()
        // gives the input.
        params.addRule(RelativeLayout.START_OF, inputView.getId());
        params.rightMargin = dp(5);
        textView.setLayoutParams(params);
        relativeLayout.addView(textView);
        textView.setText(parent.getContext().getString(item.getStringId()));

        return relativeLayout;
    }

    abstract void initList();

    protected View addInputView(QuestionnaireItem item, ViewGroup container) {
        ThreeStateCheckBox checkbox = new ThreeStateCheckBox(parent.getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        checkbox.setLayoutParams(params);
        // The view id is the item's position in list plus one, since RelativeLayout ignores id 0 as an anchor.
        checkbox.setId(list.indexOf(item) + 1);
        // A stored value that is neither null nor Boolean would throw ClassCastException here.
        Boolean bValue = (Boolean) model.getAttribute(item.getDbFieldName());
        checkbox.setState(booleanToState(bValue));
        // Each state change is written into the model at once, so there is no separate save step.
        checkbox.setOnStateChangedListener((oldState, newState) -> model.setAttribute(item.getDbFieldName(), stateToBoolean(newState)));

        return checkbox;

    }

    // State 0 means no value, 1 checked, 2 unchecked
    private Boolean stateToBoolean(int state) {
        Boolean bValue;
        if (state == 0)
            bValue = null;
        else bValue = state == 1;
        return bValue;
    }

    /**
     * Inverse of stateToBoolean(): null gives 0, true gives 1, false gives 2.
     */
    private int booleanToState(Boolean bValue) {
        int state;
        if (bValue == null)
            state = 0;
        else if (bValue) state = 1;
        else state = 2;
        return state;
    }

    protected int dp(int value) {
        // Density is cast to int before the multiply, so fractions are dropped: at density 2.75,
        // dp(5) is 2 * 5 = 10, and at 1.5 it is 5.
        return value * (int) (parent.getContext().getResources().getDisplayMetrics().density);
    }

    protected View initHeader() {
        TextView header = new TextView(parent.getContext());
        TextViewCompat.setTextAppearance(header, R.style._TextAppearance_Caption);
        header.setText(R.string.label_mk_pos_appearance);

        return header;
    }

    /**
     * With a null argument the current model is kept; the item list is recreated before the views
     * are redrawn.
     */
    public void update(InventorizationModel _model) {
        if (parent == null)
            return;

        if (_model != null)
            model = _model;

        initList();
        init();
    }

    /**
     * Answers are wiped only on an enabled-to-disabled change. In the shown subclasses clear()
     * itself calls update(), so the views are drawn once with isEnabled still true and again below
     * with the new flag.
     */
    public void setEnabled(boolean state) {
        if (isEnabled && !state)
            clear();

        isEnabled = state;
        update(null);
    }

    /**
     * Only null counts as missing, so a false answer still passes.
     */
    protected <T> boolean isFieldValid(T field) {
        return (field != null);
    }

    public abstract boolean isValid();

    public abstract void clear();
}
