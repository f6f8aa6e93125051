/*
 * Base controller that binds a SectionItem to its QuestionnaireWidget for non-table questions. The
 * constructor registers the model with the item. setQuestionnaireWidget must run before update or
 * any listener callback, since those dereference the widget. update copies visibility, enabled
 * state, value, error text and content indicators from the item, and adds or removes content links
 * in the database for content response formats. mLockCount suppresses onValueChanged while the
 * model writes a value into the widget itself, so these writes do not trigger onChangeReaction.
 */
package com.solroren.sw.module.questionnaire.components;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;
import com.solroren.sw.module.questionnaire.email_check.EmailActionListener;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.EmailInputWidget;
import com.solroren.sw.module.questionnaire.widgets.QuestionnaireWidget;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;

public abstract class QCtrlModelAbs extends QCtrlModelParent implements ActionListener
{

    public static final int REQUEST_CODE_CONTENT = 25;
    private static final String TAG = "QCtrlModelAbs";
    protected QuestionnaireWidget mWidgetView;
    /**
     * Non-zero while the model is writing to the widget or reacting to a change; onValueChanged
     * ignores events in that state.
     */
    protected int mLockCount = 0;
    protected final SectionItem mSectionItem;

    public QCtrlModelAbs(SectionItem sectionItem)
    {
        mSectionItem = sectionItem;
        mSectionItem.connectWidgetModel(this);
    }

    @Override
    public void onValueChanged()
    {
        // Changes from a disabled widget, and changes raised during setValue or a running
        // reaction, are ignored.
        if ((mWidgetView.isEnabled()) && (mLockCount == 0))
        {
            // Holding the lock around onChangeReaction makes any value change it causes skip a
            // nested reaction.
            mLockCount++;

            mSectionItem.clearFinalRule();
            onChangeReaction();

            mLockCount--;
        }
    }

    @Override
    public void onLaunchContent()
    {
        Intent intent = new Intent(mWidgetView.getContext(), ContentActivity.class);
        // The caption is sent as a title only in this one mobile module mode.
        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks)
        {
            intent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME", mSectionItem.getCaption());
        }
        if (mSectionItem.getUseContentCDB())
        {
            intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", mSectionItem.getItemId());
            intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.CdbContent.getValue());
        }

        // MDB content is shown when it is enabled and the format is neither Answer nor
        // ContentConditional, or when the format is ContentConditional and the item allows
        // conditional content; Answer never shows it.
        boolean showMdbContent = (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() != ResponseFormat.Answer &&
                mSectionItem.getResponseFormat() != ResponseFormat.ContentConditional) ||
                (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional && mSectionItem.canCreateConditionalContent());

        if (showMdbContent)
        {
            intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_FILE_COUNT_LIMIT", mSectionItem.getMDBContentCountLimit());
            intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.MdbContent.getValue());
            intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", getEntityId());
        }

        // The content screen opens only if at least one content tab applies; otherwise the call
        // does nothing.
        if (mSectionItem.getUseContentCDB() || showMdbContent)
        {
            intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
            intent.putExtra("ContentActivity.EXTRAS_KEY_IS_REVIEW", mIsReview);
            // Content is read-only when the last response had content and this response is not in
            // the reset set.
            intent.putExtra("ContentActivity.EXTRAS_KEY_READ_ONLY_ID", mSectionItem.hadLastResponseContent() && !isResponseReset());
            ((Activity) mWidgetView.getContext()).startActivityForResult(intent, REQUEST_CODE_CONTENT);
        }
    }

    @Override
    public void onScanBarcode()
    {
        Log.d(TAG, "onScanBarcode: ");
        // Barcode scanning is forwarded only when the widget is hosted by
        // QuestionnairePagerActivity.
        if (mWidgetView.getContext() instanceof QuestionnairePagerActivity)
        {
            ((QuestionnairePagerActivity)mWidgetView.getContext()).scanBarCode(mSectionItem);
        }
    }

    @Override
    public void update()
    {
        boolean accessible = mSectionItem.isAccessible();
        mWidgetView.setVisibility(accessible && !mSectionItem.isHidden() ? View.VISIBLE : View.GONE);

        if (!mSectionItem.getIsDisabled())
        {
            // Taps anywhere on the widget are forwarded to its input; the listener is only set for
            // items that are not disabled.
            mWidgetView.setOnClickListener(view -> mWidgetView.performClickOnInput());
        }

        // content groups
        if (hasToUnregisterContent(accessible))
        {
            String contentIds = DbQItemValue.getContentIdsForItem(getEntityId());
            if (!TextUtils.isEmpty(contentIds))
            {
                Log.d(TAG, "UnregisterContent contentIds: " + contentIds);
                DbContent.unregisterContentsFromMdb(contentIds);
            }
        }

        // Content from the previous visit is linked only when this entity has no content ids yet,
        // so the copy happens at most once while links exist.
        if (!mIsReview && accessible && mSectionItem.mUsePreviousVisitContent &&
                mSectionItem.hadLastResponseContent() && !isResponseReset() &&
                TextUtils.isEmpty(DbQItemValue.getContentIdsForItem(getEntityId())))
        {
            Log.d(TAG, "createContentLinksFromLast mLastResponseContentIds: " + mSectionItem.mLastResponseContentIds
                    + ", EntityId = " + getEntityId());
            DbQItemValue.createContentLinksFromLast(mSectionItem.mLastResponseContentIds, getEntityId());
        }

        mWidgetView.updateScanImage(mSectionItem);

        // Disabled items still show their value and errors even when not accessible.
        if (accessible || mSectionItem.getIsDisabled())
        {
            mWidgetView.setEnabled(!mSectionItem.getIsDisabled());
            setValue(mSectionItem.getValue(), mSectionItem.getValueExternalCode());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
            setContentState();
        }
        else
        {
            // An inaccessible, enabled item is cleared when its value is null or differs from the
            // mapped value, or from the default when no mapped value exists. For example, mapped
            // "A" with value "B" is cleared, while an empty mapping, default "X" and value "X" is
            // kept.
            if (mSectionItem.getValue().isNull() ||
                    (!TextUtils.isEmpty(mSectionItem.getMappedValueStr()) && !mSectionItem.getValue().getStrValue().equals(mSectionItem.getMappedValueStr())) ||
                            (TextUtils.isEmpty(mSectionItem.getMappedValueStr()) && !mSectionItem.getValue().getStrValue().equals(mSectionItem.getDefaultValueStr())))
            {
                mWidgetView.setErrorText("");
                clearValue();
            }
        }
    }

    private boolean isResponseReset()
    {
        // A response counts as reset when its id is in the preference set of responses whose
        // prefilled values are reset.
        return Preferences.getObj().S_RESPONSES_TO_RESET_PREFILLED.get().contains(mSectionItem.mResponseId);
    }

    private boolean hasToUnregisterContent(boolean accessible)
    {
        return !mIsReview && ((!accessible && (mSectionItem.getResponseFormat() == ResponseFormat.ContentOnly ||
                mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional)) ||
                (mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional && !mSectionItem.canCreateConditionalContent()));
    }

    public void setQuestionnaireWidget(QuestionnaireWidget questionnaireWidget)
    {
        mWidgetView = questionnaireWidget;

        mWidgetView.setCaption(mSectionItem.getCaption());
        mWidgetView.setCaptionTextOptions(mSectionItem.getHighlightFlag(), mSectionItem.getHighlightTextColor(),
                                          mIsReview || mSectionItem.getIsDisabled(), mSectionItem.getControlType());

        mWidgetView.setValueChangedListener(this);
        if (!TextUtils.isEmpty(mSectionItem.getQuestionHint()))
        {
            mWidgetView.setQRHint(mSectionItem.getQuestionHint());
        }
        setContentState();

        // Email actions are wired only when both the widget and this model support them.
        if (mWidgetView instanceof EmailInputWidget && this instanceof EmailActionListener)
        {
            ((EmailInputWidget) mWidgetView).setEmailActionListener((EmailActionListener) this);
        }
    }

    protected void setValue(Value<?> value, String valueExternalCode)
    {
        // Holding the lock makes the widget's change callback ignore this programmatic write.
        mLockCount++;
        doSetValue(value, valueExternalCode);
        mLockCount--;
    }

    /**
     * Hook for models that accept several values; the base ignores them.
     */
    protected void doSetValues(ArrayList<Value<?>> values)
    {
        // no-op by default
    }

    private void setContentState()
    {
        if (mSectionItem.getUseContentCDB())
        {
            mWidgetView.setCDBContentState(DbQItemValue.getCDBContentState(mSectionItem.getItemId()));
        }
        if (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() != ResponseFormat.Answer)
        {
            // Conditional items that cannot create content show ContentDisabled without a database
            // lookup.
            MDBContentState state = mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional && !mSectionItem.canCreateConditionalContent() ?
                    MDBContentState.ContentDisabled : DbQItemValue.getMDBContentState(getEntityId());
            mWidgetView.setMDBContentState(state, mSectionItem.getResponseFormat());
        }
    }

    private String getEntityId()
    {
        // The entity key combines item id, response id and step number with +; the same key is
        // used for content lookups, links and the launch extras.
        return mSectionItem.getItemId() + mSectionItem.mResponseId + mSectionItem.getStepNumber();
    }
}
