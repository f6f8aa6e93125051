package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;

/**
 * One outlet custom field on the edit screen: builds its input view for the field's model, copies
 * the input into the model and hands the model to the listener for storing.
 */
public abstract class ViewProvider {

    /** Stores a field of an outlet. */
    public interface SaveDataListener {
        void saveCustomFields(long outletId, CustomFieldsDataModel model);
    }

    protected final CustomFieldsDataModel mData;
    protected final Context mContext;
    protected final long mOutletId;
    /** Id of the input view, unique in the screen. */
    protected final int mViewId = View.generateViewId();
    protected LinearLayout mError;
    protected LinearLayout mErrorIcon;
    private SaveDataListener mSaveDataListener;

    public ViewProvider(CustomFieldsDataModel data, Context context, Long outletId) {
        mData = data;
        mContext = context;
        mOutletId = outletId;
    }

    public abstract View getView(boolean isEnabled);

    /** The input view, which is enabled, disabled or focused by the screen. */
    public abstract View getViewToEnabled();

    public abstract boolean isViewEmpty();

    public abstract int getViewLevelRequired();

    public boolean isViewRequired() {
        return mData.isRequired();
    }

    /** Copies the input into the model; fields that write the model on every change keep this. */
    public void saveValue() {
    }

    public CustomFieldsDataModel getModel() {
        return mData;
    }

    public void setSaveDataListener(SaveDataListener listener) {
        mSaveDataListener = listener;
    }

    public void save() {
        saveValue();
        if (mSaveDataListener != null)
            mSaveDataListener.saveCustomFields(mOutletId, mData);
    }

    /** Shows or hides the mark of an empty required field. */
    public void setErrorIcon(boolean show) {
        if (mErrorIcon != null)
            mErrorIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
