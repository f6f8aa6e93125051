/*
 * Table-cell counterpart of QCtrlModelAbs. It binds a SectionItem to a TableQuestionnaireWidget
 * with the same lock-count guard and the same value, error and clearing logic in update, but it
 * neither launches content nor manages content links. setContentState is an empty hook.
 */
package com.solroren.sw.module.questionnaire.components;

import android.text.TextUtils;
import android.view.View;

import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableQuestionnaireWidget;

public abstract class QTableCtrlModelAbs extends QCtrlModelParent implements ActionListener
{

    protected TableQuestionnaireWidget mWidgetView;
    protected int mLockCount = 0;
    protected final SectionItem mSectionItem;

    public QTableCtrlModelAbs(SectionItem sectionItem)
    {
        mSectionItem = sectionItem;
        mSectionItem.connectWidgetModel(this);
    }

    @Override
    public void onValueChanged()
    {
        if ((mWidgetView.isEnabled()) && (mLockCount == 0))
        {
            mLockCount++;

            mSectionItem.clearFinalRule();
            onChangeReaction();

            mLockCount--;
        }
    }

    @Override
    public void onLaunchContent()
    {
        // do nothing, override if you need to do something
    }

    @Override
    public void onScanBarcode()
    {
        if (mWidgetView.getContext() instanceof QuestionnairePagerActivity)
        {
            ((QuestionnairePagerActivity)mWidgetView.getContext()).scanBarCode(mSectionItem);
        }
    }

    @Override
    public void update()
    {
        boolean accessible = mSectionItem.isAccessible();
        mWidgetView.setVisibility((accessible && !mSectionItem.isHidden() ? View.VISIBLE : View.GONE));
        // This setting stands only for items that are neither accessible nor disabled, where it
        // disables the widget; every other case is overwritten a few lines below.
        mWidgetView.setEnabled((accessible && !mSectionItem.getIsDisabled()));
        mWidgetView.updateScanImage(mSectionItem);

        if (accessible || mSectionItem.getIsDisabled())
        {
            mWidgetView.setEnabled(!mSectionItem.getIsDisabled());
            setValue(mSectionItem.getValue(), mSectionItem.getValueExternalCode());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
            setContentState();
        }
        else
        {
            // Same clearing rule as the non-table model: clear when the value is null or differs
            // from the mapped value, or from the default when no mapped value exists.
            if (mSectionItem.getValue().isNull() ||
                    (!TextUtils.isEmpty(mSectionItem.getMappedValueStr()) && !mSectionItem.getValue().getStrValue().equals(mSectionItem.getMappedValueStr())) ||
                            (TextUtils.isEmpty(mSectionItem.getMappedValueStr()) && !mSectionItem.getValue().getStrValue().equals(mSectionItem.getDefaultValueStr())))
            {
                mWidgetView.setErrorText("");
                clearValue();
            }
        }
    }

    protected void setContentState()
    {
        // Hook for subclasses; does nothing by default
    }

    public void setQuestionnaireWidget(TableQuestionnaireWidget questionnaireWidget, int position)
    {
        mWidgetView = questionnaireWidget;

        // The caption is set together with the cell's row position.
        mWidgetView.setCaption(mSectionItem.getCaption(), position);
        mWidgetView.setValueChangedListener(this);
        setContentState();
    }

    protected void setValue(Value<?> value, String valueExternalCode)
    {
        // The lock keeps the widget's change callback from treating this write as a user edit.
        mLockCount++;
        doSetValue(value, valueExternalCode);
        mLockCount--;
    }
}
