/*
 * Base for SQL commands over merchandising evaluation results: subclasses supply a template
 * through getQuery and this class fills in the shared placeholders. All the setQueryParams
 * overloads lead to the nine-argument one, which sets every parameter, so fields that are not
 * passed are reset to -1 or null rather than kept. getSqlCommand fills the target type id, facing
 * place id, MS id and the yes, no and placeholder labels. Object, UPL, product, POS and entry
 * parameters, sort type and search text are only stored for subclasses.
 */
package com.solroren.sw.SWE.pure.merchandising.model.db;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations.EUObjectEvaluationsListEntry;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;

import java.util.List;

import ra.dbengine.SqlCommand;

public abstract class MerchEvaluationsBaseSC extends SqlCommand
{
    /**
     * Read once when the class is first initialized, so later calls reuse the strings from that
     * moment.
     */
    private static String sLabelYes = SalesWorksApplication.getContext().getString(R.string.label_yes);
    private static String sLabelNo = SalesWorksApplication.getContext().getString(R.string.label_no);
    private static String sLabelNothing = SalesWorksApplication.getContext().getString(R.string.fake_string);

    protected TargetType mTargetType = TargetType.Unknown;
    protected String mFP_Id = "";
    protected int mMS_Id = -1;
    protected String mObject_Id = null;
    protected int mUPLObjectType = -1;
    protected String mNewUPLItems;

    protected ListStateHolder.ProductModel mProductInfo;
    protected ListStateHolder.PosModel mPosInfo;

    protected List<EUObjectEvaluationsListEntry> mEUEntries;

    protected eSortType mSortType = eSortType.eOff;

    protected abstract String getQuery();

    public void setQueryParams(TargetType targetType, String fp_id, int ms_id)
    {
        // Short forms pass -1 as the object type and null for every object, UPL, model and list
        // argument.
        setQueryParams(targetType, fp_id, ms_id, -1, null, null, null, null, null);
    }

    public void setQueryParams(TargetType targetType, String fp_id, int ms_id, int object_type,
                               String newUPLItems, ListStateHolder.ProductModel productInfo, ListStateHolder.PosModel posInfo, List<EUObjectEvaluationsListEntry> euEntries)
    {
        setQueryParams(targetType, fp_id, ms_id, object_type, newUPLItems, null,  productInfo, posInfo, euEntries);
    }

    public void setQueryParams(TargetType targetType, String fp_id, int ms_id, String object_id)
    {
        setQueryParams(targetType, fp_id, ms_id, -1, null, object_id, null, null, null);
    }

    public void setQueryParams(TargetType targetType, String fp_id, int ms_id, int object_type,
                               String newUPLItems, String object_id,
                               ListStateHolder.ProductModel productInfo, ListStateHolder.PosModel posInfo, List<EUObjectEvaluationsListEntry> euEntries)
    {
        mTargetType = targetType;
        mFP_Id = fp_id;
        mMS_Id = ms_id;
        mObject_Id = object_id;
        mUPLObjectType = object_type;
        mNewUPLItems = newUPLItems;

        mProductInfo = productInfo;
        mPosInfo = posInfo;
        mEUEntries = euEntries;
    }

    public void setSortParam(eSortType sortType)
    {
        mSortType = sortType;
    }

    protected String mSearchText;

    public void setSearchText(String searchText)
    {
        // Single quotes are doubled so the text can go inside a quoted SQL literal, e.g. it's
        // becomes it''s; searchText must not be null.
        mSearchText = searchText.replace("'", "''");
    }

    @Override
    public String getSqlCommand()
    {
        // A null facing place id is inserted as an empty string.
        String sQuery = getQuery().replace("[TargetType]", String.valueOf(mTargetType.getId()))
                .replace("[FP_Id]", mFP_Id == null ? "" : mFP_Id)
                .replace("[MS_Id]", String.valueOf(mMS_Id))
                .replace("[Label_Yes]", sLabelYes)
                .replace("[Label_No]", sLabelNo)
                .replace("[Label_Nothing]", sLabelNothing);
        return sQuery;
    }

    @Override
    public String[] getNotificationTags()
    {
        // The two result tables whose changes concern this command.
        return new String[] {"tblMSCommonResult_E", "tblMSObjectResult_E"};
    }

}
