/*
 * Shows one building stage in a spinner-style widget: its name plus start and finish values, each
 * with its own label, and a click opens the spinner dialog. initLayoutVariables picks the outer
 * and row layout ids from XML attributes or defaults, and init resolves the label strings and
 * inflates the outer layout. initSpinner installs a cursor-backed adapter whose dialog rows show
 * the same three fields. updateWidget reads the item at mSelectedPosition from that adapter and
 * writes it into the six text views. Items are cast to BuildingStageModel, so the row class given
 * to initSpinner must yield that type.
 */
package com.solroren.sw.builders.widgets;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.builders.db.stages.DbBuildingStagesList;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.SpinnerWidget;

/**
 * Concrete spinner widget:
 * spinnerTemplate - spinner layout (with text views inside, that must have defined ids:
 *              widget_spinner_label - defines widget's label
 *              widget_spinner_value - defines widget's value
 *              widget_spinner_start_label
 *              widget_spinner_start_value
 *              widget_spinner_finish_label
 *              widget_spinner_finish_value)
 * itemTemplate - spinner dialog row layout (with text views inside, that must have defined ids:
 *              bld_stages_row_name - defines item row value
 *              bld_stages_row_start
 *              bld_stages_row_finish)
 * label - gets widget default label text value from string resources
 * startLabel - gets widget default start label text value from string resources
 * finishLabel - gets widget default finish label text value from string resources
 * singleLine - defines if widget value will be shown in a single line or not
 */
public class ConcreteStagesSpinnerWidget extends SpinnerWidget {

    /**
     * Views for the stage start and finish values and their labels, looked up by id in init from
     * the outer template; findViewById leaves a field null if the template lacks that id.
     */
    protected TextView mTextViewStartValue;
    protected TextView mTextViewStartLabel;
    protected TextView mTextViewFinishValue;
    protected TextView mTextViewFinishLabel;
    /**
     * Label texts resolved from the startLabel and finishLabel string resources; each stays unset
     * when its attribute is absent.
     */
    protected String mDefaultStartLabel;
    protected String mDefaultFinishLabel;

    public ConcreteStagesSpinnerWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initLayoutVariables(AttributeSet attrs) {
        // Without XML attributes the default outer and row layouts are used and values stay on one
        // line; with attributes, any missing one falls back to the same default.
        if (attrs == null) {
            mSpinnerLayoutTemplateId = R.layout.bld_widget_spinner;
            mItemLayoutTemplateId = R.layout.bld_widget_spinner_row;
            mSingleLine = true;
        } else {
            // Attributes are read from the app's own namespace, so the layout XML must declare
            // them under that namespace prefix.
            mSpinnerLayoutTemplateId = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                    "spinnerTemplate", R.layout.bld_widget_spinner);
            mItemLayoutTemplateId = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                    "itemTemplate", R.layout.bld_widget_spinner_row);
            mSingleLine = attrs.getAttributeBooleanValue(
                    "http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                    "singleLine", true);
        }
    }

    @Override
    protected void init(AttributeSet attrs) {
        // -1 marks "no resource given": getAttributeResourceValue returns it when the attribute is
        // absent, and the matching default label is then left as it was.
        Integer labelResId = -1;
        Integer startLabelResId = -1;
        Integer finishLabelResId = -1;
        if (attrs != null) {
            labelResId = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                    "label", -1);
            startLabelResId = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                    "startLabel", -1);
            finishLabelResId = attrs.getAttributeResourceValue(
                    "http://schemas.android.com/apk/res/com.solroren.sw.SWE",
                    "finishLabel", -1);
        }
        if (labelResId != -1) {
            mDefaultLabel = getContext().getString(labelResId);
        }
        if (startLabelResId != -1) {
            mDefaultStartLabel = getContext().getString(startLabelResId);
        }
        if (finishLabelResId != -1) {
            mDefaultFinishLabel = getContext().getString(finishLabelResId);
        }

        // Inflating with attachToRoot true adds the template's views to this widget and returns
        // this widget, so the lookups below search the widget's own tree.
        LayoutInflater li = LayoutInflater.from(getContext()).cloneInContext(getContext());
        View inflatedView = li.inflate(mSpinnerLayoutTemplateId, this, true);
        mTextViewValue = (TextView) inflatedView.findViewById(R.id.widget_spinner_value);
        mTextViewLabel = (TextView) inflatedView.findViewById(R.id.widget_spinner_label);
        mTextViewStartValue = (TextView) inflatedView.findViewById(R.id.widget_spinner_start_value);
        mTextViewStartLabel = (TextView) inflatedView.findViewById(R.id.widget_spinner_start_label);
        mTextViewFinishValue = (TextView) inflatedView.findViewById(R.id.widget_spinner_finish_value);
        mTextViewFinishLabel = (TextView) inflatedView.findViewById(R.id.widget_spinner_finish_label);

        // For multi-line display each value view drops the single-line limit and the ellipsis, so
        // long text wraps instead of being cut off with "...".
        if (!mSingleLine) {
            mTextViewValue.setSingleLine(false);
            mTextViewValue.setEllipsize(null);
            mTextViewStartValue.setSingleLine(false);
            mTextViewStartValue.setEllipsize(null);
            mTextViewFinishValue.setSingleLine(false);
            mTextViewFinishValue.setEllipsize(null);
        }

        setTextOrGone(mTextViewLabel, mDefaultLabel);
        setTextOrGone(mTextViewStartLabel, mDefaultStartLabel);
        setTextOrGone(mTextViewFinishLabel, mDefaultFinishLabel);
        // Clicking anywhere on the widget opens the selection dialog.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinnerDialog();
            }
        });
    }

    @Override
    protected void updateWidget() {
        DbBuildingStagesList.BuildingStageModel shownItem;

        // The selected item is shown only if an adapter exists and mSelectedPosition lies in
        // 0..getCount()-1; for example, position -1, or a position past the end of a cursor that
        // has since shrunk, falls back to a new empty BuildingStageModel instead of reading out of
        // range.
        if (mAdapter != null && mSelectedPosition >= 0 && mSelectedPosition < mAdapter.getCount()) {
            shownItem = (DbBuildingStagesList.BuildingStageModel) mAdapter.getItem(mSelectedPosition);
        } else {
            shownItem = new DbBuildingStagesList.BuildingStageModel();
        }

        // Labels are reapplied on every refresh, then the item's name, start and finish strings.
        setTextOrGone(mTextViewLabel, mDefaultLabel);
        setTextOrGone(mTextViewStartLabel, mDefaultStartLabel);
        setTextOrGone(mTextViewFinishLabel, mDefaultFinishLabel);

        setValueTextOrHide(mTextViewValue, shownItem.getValue());
        setValueTextOrHide(mTextViewStartValue, shownItem.getStartStr());
        setValueTextOrHide(mTextViewFinishValue, shownItem.getFinishStr());

    }

    @Override
    public void initSpinner(Cursor cursor, Class<?> mapRowClass) {
        // Replaces any existing adapter with one that uses the stage row layout, registers the
        // inherited dataSetObserver so cursor changes reach the widget, then refreshes the shown
        // values at once.
        mAdapter = new SpinnerWidgetAdapter4Stages(getContext(), cursor, mapRowClass);
        mAdapter.registerDataSetObserver(dataSetObserver);
        updateWidget();
    }


    /**
     * Cursor-backed adapter for the dialog list; each row shows a stage's name, start and finish
     * in the row template chosen by initLayoutVariables.
     */
    protected class SpinnerWidgetAdapter4Stages extends
            DbCollectionAdapter<ISpinnerWidgetItem> {

        public SpinnerWidgetAdapter4Stages(Context context, Cursor cursor,
                                           Class<?> itemClass) {
            super(context, cursor, itemClass);
        }
        /**
         * Must return a new inflated view of the right layout
         *
         * @param parent parent Viewgroup reference to give to the inflater
         * @param cursorPosition position of the item
         * @return the new inflated view
         */
        @Override
        protected View newView(ViewGroup parent, int cursorPosition) {
            // The row is inflated with attachToRoot false, so it gets the parent's layout params
            // but is attached by the list itself; the ViewHolder in the tag spares bindView
            // repeated findViewById calls.
            ViewHolder vh = new ViewHolder();
            View view = LayoutInflater.from(mContext).inflate(mItemLayoutTemplateId, parent, false);
            view.setTag(vh);
            vh.mValue = (TextView) view.findViewById(R.id.bld_stages_row_name);
            vh.mStartValue = (TextView) view.findViewById(R.id.bld_stages_row_start);
            vh.mFinishValue = (TextView) view.findViewById(R.id.bld_stages_row_finish);
            return view;
        }

        /**
         * Bind the cursor's data to the view
         *
         * @param view     view to bind data into
         * @param position cursor position to read data in
         */
        @Override
        protected void bindView(View view, int position) {
            ViewHolder vh = (ViewHolder) view.getTag();
            // Items are cast to BuildingStageModel, so the collection must hold that type even
            // though the adapter is typed for ISpinnerWidgetItem.
            DbBuildingStagesList.BuildingStageModel item =
                    (DbBuildingStagesList.BuildingStageModel) mCollection.getItem(position);

            setValueTextOrHide(vh.mValue, item.getValue());
            setValueTextOrHide(vh.mStartValue, item.getStartStr());
            setValueTextOrHide(vh.mFinishValue, item.getFinishStr());
        }

        /**
         * A null view is skipped, so a row template may omit a column. A null value makes the view
         * INVISIBLE rather than GONE, which keeps its space so row columns stay aligned, and its
         * text is cleared.
         */
        protected void setValueTextOrHide(TextView valueView, String itemValue) {
            if (valueView!=null) {
                if (itemValue!=null) {
                    valueView.setVisibility(View.VISIBLE);
                } else {
                    valueView.setVisibility(View.INVISIBLE);
                }
                valueView.setText(itemValue);
            }
        }

        /**
         * Caches the three row text views found in newView.
         */
        class ViewHolder {
            TextView mValue;
            TextView mStartValue;
            TextView mFinishValue;

        }

    }

}
