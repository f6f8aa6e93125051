/*
 * Links a section item to its on-screen widget. Subclasses supply the layout and the value
 * handling, while this base reacts to user edits, pushes item state into the widget and opens the
 * content screen. The constructor registers the model with its item, and setQuestionnaireWidget
 * must be called before update or any widget callback, since those use mWidgetView. A lock counter
 * tells programmatic value writes apart from user changes, so onChangeReaction runs only for edits
 * made while the widget is enabled and no write is in progress.
 */
package com.solroren.sw.general.questionnaire.components;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.solroren.sw.SWE.content.ContentActivity;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.general.questionnaire.db.DbQItemValue;
import com.solroren.sw.general.questionnaire.enums.MDBContentState;
import com.solroren.sw.general.questionnaire.enums.ResponseFormat;
import com.solroren.sw.general.questionnaire.widgets.ActionListener;
import com.solroren.sw.general.questionnaire.widgets.QuestionnaireWidget;

import java.util.ArrayList;

public abstract class QCtrlModelAbs implements ActionListener {
    /**
     * Request code passed to startActivityForResult, so the hosting activity receives the content
     * screen's result under this code.
     */
    public static final int REQUEST_CODE_CONTENT = 25;

    protected final SectionItem mSectionItem;
    protected QuestionnaireWidget mWidgetView;
    /**
     * Depth of value writes or change reactions now running; while it is non-zero, onValueChanged
     * ignores widget callbacks.
     */
    protected int mLockCount = 0;

    public QCtrlModelAbs(final SectionItem sectionItem) {
        mSectionItem = sectionItem;

        mSectionItem.connectWidgetModel(this);
    }

    @Override
    public void onValueChanged() {
        if ((!mWidgetView.isEnabled()) || (mLockCount != 0))
            return;

        // Held during the reaction, so a widget value change caused by it re-enters onValueChanged
        // and returns at once instead of recursing.
        ++mLockCount;
        mSectionItem.clearFinalRule();

        onChangeReaction();

        --mLockCount;
    }

    @Override
    public void onLaunchContent() {
        Intent intent = new Intent(mWidgetView.getContext(), ContentActivity.class);

        /* CDB content logic */
        if (mSectionItem.getUseContentCDB())
        {
            intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", mSectionItem.getItemId());
            intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.CdbContent.getValue());
        }

        /* MDB content logic */
        boolean isMdbContent = (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() != ResponseFormat.Answer && mSectionItem.getResponseFormat() != ResponseFormat.ContentConditional)
                || (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional
                && mSectionItem.canCreateConditionalContent());

        // MDB content applies when MDB is on and the format is neither Answer nor
        // ContentConditional, or when the format is ContentConditional and conditional content can
        // be created; for example, Answer format with MDB on gives false.
        if(isMdbContent)
        {
            intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.MdbContent.getValue());
            intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mSectionItem.getItemId() + mSectionItem.mResponseId);
        }

        // With neither CDB nor MDB content, the built intent is dropped and no screen opens.
        if (!(mSectionItem.getUseContentCDB() || isMdbContent))
            return;

        // we do not necessarily have a content but we must see empty content tabs
        intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
        ((Activity) mWidgetView.getContext()).startActivityForResult(intent, REQUEST_CODE_CONTENT);
    }

    protected abstract void clearValue();

    public void update() {
        boolean visible = mSectionItem.isAccessible();
        mWidgetView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Enabled state is first set from visibility and the disabled flag; the branch below may
        // overwrite it using the disabled flag alone.
        mWidgetView.setEnabled(visible && (!mSectionItem.getIsDisabled()));
        // Entered when the item is visible, or when it is hidden but disabled; in the
        // hidden-disabled case the widget stays gone but still gets its value, error text and
        // content state.
        if (visible || mSectionItem.getIsDisabled()) {
            mWidgetView.setEnabled(!mSectionItem.getIsDisabled());
            setValue(mSectionItem.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
            setContentState();
        }
        /* if for some reason we defined as not visible, but
        * actually it has a default flag checked, but also it contains empty values
        * Where is the empty value, red shadow appears and actually it looks meh.
        * So here we clean the entire component for it to make proper logic onRendering and
        * onChange anything. */
        else {
            // Hidden, enabled items are cleared unless their value's text equals the default value
            // string; for example, a null value is cleared, while a value matching the default is
            // kept.
            if (mSectionItem.getValue().mValue == null || !mSectionItem.getValue().mValue.toString()
                    .equals(mSectionItem.getDefaultValueStr())) {
                mWidgetView.setErrorText("");
                clearValue();
            }
        }
    }

    abstract protected int getLayoutId();

    public void setQuestionnaireWidget(QuestionnaireWidget widgetView) {
        mWidgetView = widgetView;
        mWidgetView.setCaption(mSectionItem.getCaption());
        mWidgetView.setCaptionTextColor(mSectionItem.getHighlightFlag(), mSectionItem.getHighlightTextColor());
        // Registers this model as the widget's listener, so user edits reach onValueChanged.
        mWidgetView.setValueChangedListener(this);
        setContentState();
    }

    /**
     * Default no-op for controls that do not take multiple values.
     */
    protected void doSetValues(ArrayList<Value<?>> mValues) {
        // do nothing
    }

    abstract protected void doSetValue(Value<?> mValue);

    abstract protected void onChangeReaction();

    protected void setValue(Value<?> mValue) {
        // The lock is held while doSetValue runs, so the widget's change callback is ignored and a
        // programmatic write never triggers onChangeReaction.
        ++mLockCount;
        doSetValue(mValue);
        --mLockCount;
    }

    /**
     * Set content state. [CDB or MDB]
     */
    private void setContentState() {
        if (mSectionItem.getUseContentCDB()) {
            mWidgetView.setCDBContentState(DbQItemValue.getCDBContentState(mSectionItem.getItemId()));
        }

        if (mSectionItem.getUseContentMDB()) {
            // Items in Answer format show no MDB state at all.
            if (mSectionItem.getResponseFormat() != ResponseFormat.Answer) {
                MDBContentState mdbState;

                // ContentConditional items that cannot create content are shown as disabled
                // without a database lookup; other formats read their state by item ID and
                // response ID.
                if (mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional && !mSectionItem.canCreateConditionalContent())
                    mdbState = MDBContentState.ContentDisabled;
                else
                    mdbState = DbQItemValue.getMDBContentState(mSectionItem.getItemId(), mSectionItem.mResponseId);

                mWidgetView.setMDBContentState(mdbState, mSectionItem.getResponseFormat());
            }
        }
    }
}
