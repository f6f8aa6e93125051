/*
 * Shared base for questionnaire control models. It holds the review flag read by subclasses and
 * declares the layout, value-writing, change-reaction and clearing hooks they implement; update
 * does nothing here.
 */
package com.solroren.sw.module.questionnaire.components;

public abstract class QCtrlModelParent
{

    protected boolean mIsReview;

    public void update()
    {

    }

    public void setIsReview(boolean isReview)
    {
        mIsReview = isReview;
    }

    protected abstract int getLayoutId();

    protected abstract void doSetValue(Value<?> value, String valueExternalCode);

    protected abstract void onChangeReaction();

    protected abstract void clearValue();
}
