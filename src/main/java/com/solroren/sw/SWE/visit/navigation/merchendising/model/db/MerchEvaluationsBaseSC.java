/*
 * Holds the shared parameters and requery wiring for merchandising evaluation list queries;
 * subclasses supply the query text, the loading and the row type. The setQueryParams overloads
 * fill the fields, and getSqlCommand fills the common placeholders of the text from getQuery.
 * After registerRequeryEvent, a notification on the tblMSCommonResult_E tag reloads the data and
 * then calls the registered listener. destroy detaches that observer.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model.db;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

import java.util.List;

public abstract class MerchEvaluationsBaseSC<T> extends SqlCmd
{
    /**
     * These captions are read from application resources once, when the class is initialized.
     */
    private static String sLabelYes = SalesWorksApplication.getContext().getString(R.string.label_yes);
    private static String sLabelNo = SalesWorksApplication.getContext().getString(R.string.label_no);
    private static String sLabelNothing = SalesWorksApplication.getContext().getString(R.string.fake_string);
    /**
     * For storing and further processing/displaying list of EU and their current possible init values
     */
    protected List<EUObjectEvaluationsListEntry> mEUEntries;
    protected TargetType mTargetType = TargetType.Unknown;
    protected String mFP_Id = "";
    protected String mRulesFilterExpression;//should contain filter_rule_Condition
    protected int mMS_Id = -1;
    protected String mObject_Id = null;
    protected int mUPLObjectType = -1;
    protected String mNewUPLItems;
    protected eSortType mSortType = eSortType.eOff;
    protected String mSearchText;
    protected ListStateHolder.ProductModel mProductInfo;
    protected ListStateHolder.PosModel mPosInfo;

    /**
     * The same Runnable instance goes to both observe and unobserve, so destroy detaches exactly
     * what registerRequeryEvent attached.
     */
    private Runnable mObserver = this::onRequery;
    private OnChangeListener mRequeryListener = null;
    
    public abstract void setQueryParams(ListStateHolder state);

    public void setQueryParams(TargetType targetType, String fpId, int msId, String filter)
    {
        // This overload sets object type to -1 and passes null for the object ids, models and
        // initial values.
        setQueryParams(targetType, fpId, msId, -1, null, null, null,null, null,filter);
    }

    public void setQueryParams(TargetType targetType, String fpId, int msId, int objectType, String objectIds,
                               ListStateHolder.ProductModel productModel,
                               ListStateHolder.PosModel posModel,
                               List<EUObjectEvaluationsListEntry> initValues, String filter)
    {
        setQueryParams(targetType, fpId, msId, objectType, objectIds,null, productModel, posModel, initValues, filter);
    }
    /**
     * Every overload ends here and all ten fields are overwritten without validation. A shorter
     * overload therefore resets the fields it omits to -1 or null.
     */
    public void setQueryParams(TargetType targetType, String fpId, int msId, int objectType, String objectIds, String objectId,
                               ListStateHolder.ProductModel productModel,
                               ListStateHolder.PosModel posModel,
                               List<EUObjectEvaluationsListEntry> initValues, String filter)
    {
        mTargetType = targetType;
        mFP_Id = fpId;
        mMS_Id = msId;
        mObject_Id = objectId;
        mUPLObjectType = objectType;
        mNewUPLItems = objectIds;
        mProductInfo = productModel;
        mPosInfo = posModel;
        mEUEntries = initValues;
        mRulesFilterExpression = filter;
    }

    public void setSortParam(eSortType value)
    {
        mSortType = value;
    }
    //escapes single quotes of the search text for use in SQL literals
    public void setSearchText(String searchText) { mSearchText = searchText == null ? "" : searchText.replace("'", "''"); }

    /**
     * Fills the subclass text with the target type id, facing place, standard and the three
     * captions. A null FP_Id is written as empty text.
     */
    @Override
    public String getSqlCommand() {
        String query = getQuery().replace("[TargetType]", String.valueOf(mTargetType.getId()))
                .replace("[FP_Id]", mFP_Id == null ? "" : mFP_Id)
                .replace("[MS_Id]", String.valueOf(mMS_Id))
                .replace("[Label_Yes]", sLabelYes)
                .replace("[Label_No]", sLabelNo)
                .replace("[Label_Nothing]", sLabelNothing);

        return query;
    }

    public abstract List<T> getData();
    
    protected abstract String getQuery();

    public abstract void initDataSynchronously();

    public void refreshDataSynchronously()
    {
        initDataSynchronously();
    }

    /**
     * destroy unobserves using a fresh call to getNotificationTags, so an override must return the
     * same tags every time.
     */
    public void registerRequeryEvent()
    {
        Notifier.observe(getNotificationTags(), mObserver);
    }

    public void destroy()
    {
        Notifier.unobserve(getNotificationTags(), mObserver);
    }

    public interface OnChangeListener {
        void onChanged();
    }

    public void setOnRequeryListener(OnChangeListener listener)
    {
        mRequeryListener = listener;
    }

    /**
     * Reloads before notifying, so the listener reads fresh data through getData.
     */
    private void onRequery()
    {
        initDataSynchronously();
        // Copying to a local means a concurrent setOnRequeryListener(null) between the check and
        // the call cannot cause a NullPointerException.
        OnChangeListener listener = mRequeryListener;
        if (listener != null) {
            listener.onChanged();
        }
    }

    @Override
    public Notifier[] getNotificationTags() {
        return new Notifier[]{Notifier.tblMSCommonResult_E};
    }

}
