/*
 * Builds and rebinds the input controls shown in the cells of a questionnaire table, one control
 * per SectionItem. createView inflates a fresh layout and updateView reuses an existing one. Both
 * pick a control model from the item's control type through createModel, and the model supplies
 * the layout id. initView then attaches the model to the widget, loads the stored value and wires
 * the row listeners. Each nested model moves values in both directions:
 * setQuestionnaireWidget/doSetValue push the item's stored value into the widget, and
 * onChangeReaction writes widget edits back into the SectionItem. The static row-key helpers split
 * composite row keys into their parts.
 */
package com.solroren.sw.module.questionnaire.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastPopUpDataListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.base.BaseQuestionnaireWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDateInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableDateTimeInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableMultipleChoiceInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableQuestionnaireWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableSpinnerInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableStringInputWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableThreeStateCheckbox;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableTimeInputWidget;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class TableSectionItemFactory {
    /**
     * Request code passed to startActivityForResult when a content-only cell opens
     * ContentActivity, so the hosting activity can recognise the result.
     */
    public static final int REQUEST_CODE_CONTENT_TABLE = 125;

    /**
     * Control type codes read from SectionItem.getControlType(); value 5 has no entry, so
     * createModel throws for it like any other unknown code.
     */
    public static final int CTRL_TYPE_EDIT = 0;
    public static final int CTRL_TYPE_SPINNER = 1;
    public static final int CTRL_TYPE_DATETIME = 2;
    public static final int CTRL_TYPE_CHECKBOX = 3;
    public static final int CTRL_TYPE_TARGET = 4;
    public static final int CTRL_TYPE_MULTIPLE_CHOICE = 6;
    public static final int CTRL_TYPE_CONTENT_ONLY = 7;

    /**
     * The model is built before inflation because its getLayoutId() picks the layout (for example
     * integer vs. double input). The view is inflated without a parent, so the root element of
     * each layout must itself be the widget class initView casts to.
     */
    public static View createView(Context context, SectionItem item, OnSaveLastSelectedInputWidgetListener onSaveLastSelectedInputWidgetListener,
                                  OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedListener, OnSaveLastPopUpDataListener onSaveLastPopUpDataListener,
                                  int listItemPosition, int rowPosition, int responseId) {
        QTableCtrlModelAbs ctrlModel = createModel(item);
        View view = LayoutInflater.from(context).inflate(ctrlModel.getLayoutId(), null);
        initView(view, item, onSaveLastSelectedInputWidgetListener, onRemoveLastSelectedListener, onSaveLastPopUpDataListener,
                listItemPosition, rowPosition, ctrlModel, responseId);
        return view;
    }

    /**
     * Used when an existing view is recycled for another item or row: a new model is created and
     * bound to the same view without inflating again. The view must already have the widget type
     * that this item's model expects, or the casts in initView fail.
     */
    public static void updateView(View view, SectionItem item, OnSaveLastSelectedInputWidgetListener onSaveLastSelectedInputWidgetListener,
                                  OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedListener, OnSaveLastPopUpDataListener onSaveLastPopUpDataListener, int listItemPosition,
                                  int rowPosition, int responseId) {
        QTableCtrlModelAbs ctrlModel = createModel(item);
        initView(view, item, onSaveLastSelectedInputWidgetListener, onRemoveLastSelectedListener, onSaveLastPopUpDataListener,
                listItemPosition, rowPosition, ctrlModel, responseId);
    }

    /**
     * Maps the control type to its model; each model receives the item and later reads its value
     * type and content. Unknown codes, including 5, throw IllegalArgumentException instead of
     * returning null.
     */
    private static QTableCtrlModelAbs createModel(SectionItem item) {
        QTableCtrlModelAbs ctrlModel;

        switch (item.getControlType()) {
            case CTRL_TYPE_EDIT:
                ctrlModel = new QTableCtrlModelTextEdit(item);
                break;
            case CTRL_TYPE_SPINNER:
                ctrlModel = new QTableCtrlModelSpinner(item);
                break;
            case CTRL_TYPE_DATETIME:
                ctrlModel = new QTableCtrlModelDateTimePicker(item);
                break;
            case CTRL_TYPE_CHECKBOX:
                ctrlModel = new QTableCtrlModelThreeStateCheckbox(item);
                break;
            case CTRL_TYPE_TARGET:
                ctrlModel = new QTableCtrlModelTargetTextEdit(item);
                break;
            case CTRL_TYPE_MULTIPLE_CHOICE:
                ctrlModel = new QTableCtrlModelMultipleChoice(item);
                break;
            case CTRL_TYPE_CONTENT_ONLY:
                ctrlModel = new QTableCtrlModelContentOnly(item);
                break;
            default:
                throw new IllegalArgumentException("QCtrlModel could not create");
        }
        return ctrlModel;
    }

    /**
     * Binding order matters: the model is attached and its value loaded first, then the listeners
     * are set. Only the multiple-choice, spinner, date/time and checkbox widgets receive the
     * remove listener, while only string/target and date/time widgets get the list item position.
     * Only date/time widgets get the row position and the pop-up data listener.
     */
    private static void initView(View view, SectionItem item, OnSaveLastSelectedInputWidgetListener onSaveLastSelectedInputWidgetListener,
                                 OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener,
                                 OnSaveLastPopUpDataListener onSaveLastPopUpDataListener, int listItemPosition,
                                 int rowPosition, QTableCtrlModelAbs ctrlModel, int responseId) {
        int controlType;

        if (ctrlModel != null) {
            // These casts assume the view came from the model's own layout; a view from another
            // control type throws ClassCastException here.
            ctrlModel.setQuestionnaireWidget((TableQuestionnaireWidget) view, responseId);
            ((BaseQuestionnaireWidget) view).setBarcodeScanningVisibility(item.isBarcodeScanningVisible());
            ctrlModel.update();
        }
        // Listener wiring is skipped entirely for the ContentOnly response format. The
        // content-only control type has no case below, so it also gets no listeners under other
        // formats.
        if(!item.getResponseFormat().equals(ResponseFormat.ContentOnly)) {
            controlType = item.getControlType();
            switch (controlType) {
                case CTRL_TYPE_MULTIPLE_CHOICE:
                    ((TableMultipleChoiceInputWidget) view).setOnRemoveLastSelectedInputWidgetListener(onRemoveLastSelectedInputWidgetListener);
                    break;
                case CTRL_TYPE_EDIT:
                // Edit and target controls share TableStringInputWidget, so they are wired
                // identically.
                case TableSectionItemFactory.CTRL_TYPE_TARGET:
                    ((TableStringInputWidget) view).setOnSaveLastSelectedInputWidgetListener(onSaveLastSelectedInputWidgetListener);
                    ((TableStringInputWidget) view).setListItemPosition(listItemPosition);
                    break;
                case CTRL_TYPE_SPINNER:
                    ((TableSpinnerInputWidget) view).setOnRemoveLastSelectedInputWidgetListener(onRemoveLastSelectedInputWidgetListener);
                    break;
                case CTRL_TYPE_DATETIME:
                    // The date, time and date-time widgets are all assignable to
                    // TableDateTimeInputWidget, so whichever branch matches, the same four setters
                    // are called below through one variable.
                    TableDateTimeInputWidget dateTime;
                    if (view instanceof TableDateInputWidget)
                        dateTime = ((TableDateInputWidget) view);
                    else if (view instanceof TableTimeInputWidget)
                        dateTime = ((TableTimeInputWidget) view);
                    else dateTime = ((TableDateTimeInputWidget) view);

                    dateTime.setOnRemoveLastSelectedInputWidgetListener(onRemoveLastSelectedInputWidgetListener);
                    dateTime.setOnSaveLastDialogDataListener(onSaveLastPopUpDataListener);
                    dateTime.setListItemPosition(listItemPosition);
                    dateTime.setPositionInViewGroup(rowPosition);
                    break;
                case CTRL_TYPE_CHECKBOX:
                    ((TableThreeStateCheckbox) view).setOnRemoveLastSelectedInputWidgetListener(onRemoveLastSelectedInputWidgetListener);
                    break;
            }
        }
    }
    /**
     * Toolkit method for getting rowKey
     *
     * @param rowKey row key
     * @return index following the ';' delimiter
     */
    public static int getRowKeyIndex(String rowKey) {
        // If rowKey has no ';', indexOf returns -1 and the result is 0, so getRowKey then returns
        // the whole key. Example: "ab;cd" gives 3.
        return rowKey.indexOf(';') + 1;
    }

    /**
     * Pairs with getRowKeyIndex: "ab;cd" with index 3 yields "cd". An index past the end throws
     * StringIndexOutOfBoundsException.
     */
    public static String getRowKey(String rowKey, int indexOfDelimiter) {
        return rowKey.substring(indexOfDelimiter);
    }

    /**
     * Keeps everything up to and including the '}' that closes the first "}{" pair, e.g. "{A}{B}"
     * gives "{A}". If "}{" is absent, indexOf is -1 and the result is the empty string.
     */
    public static String getItemId(String rowKey) {
        return rowKey.substring(0, rowKey.indexOf("}{") + 1);
    }

    /**
     * ===================Control Models===================
     */

    /**
     * Simple EditText control
     */
    public static class QTableCtrlModelTextEdit extends QTableCtrlModelAbs {

        public QTableCtrlModelTextEdit(SectionItem model) {
            super(model);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget widgetView, int responseId) {
            super.setQuestionnaireWidget(widgetView, responseId);
            // The stored value is pushed into the widget as soon as the model is attached, so a
            // recycled view never shows the previous row's text.
            doSetValue(mSectionItem.getValue(), null);
        }

        @Override
        protected void onChangeReaction() {
            // Every manual edit sets mScanMethod to 1 before the value is stored, marking the
            // value as coming from the text field rather than from any other input path.
            mSectionItem.mScanMethod = 1;
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            // Unlike the other models, this one refreshes the item's appearance instead of setting
            // error text on the widget.
            mSectionItem.updateAppearance();
        }

        @Override
        public int getLayoutId() {
            // Unknown value types fall back to the plain string input layout.
            switch (mSectionItem.getValueType()) {
                case ValueFactory.VALUE_TYPE_INTEGER:
                    return R.layout.svm_grid_questionnaire_integer_input;
                case ValueFactory.VALUE_TYPE_DOUBLE:
                    return R.layout.svm_grid_questionnaire_double_input;
                case ValueFactory.VALUE_TYPE_STRING:
                    return R.layout.svm_grid_questionnaire_string_input;
                case ValueFactory.VALUE_TYPE_LONG:
                    return R.layout.svm_grid_questionnaire_long_input;
                default:
                    return R.layout.svm_grid_questionnaire_string_input;
            }
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            // The model becomes null while the widget shows an empty string, so both sides read as
            // empty.
            mWidgetView.setValue("");
        }

        @Override
        protected void doSetValue(Value<?> value, String id) {
            mWidgetView.setValue(value.getStrValue());
        }
    }

    /**
     * Spinner
     */
    public static class QTableCtrlModelSpinner extends QTableCtrlModelAbs {
        /**
         * Rebuilt on every doSetValue from a copy of the item's spinner content, so removing and
         * inserting blank entries never changes the item's own list. Index 0 always holds the
         * blank entry.
         */
        private ArrayList<TableSpinnerInputWidget.SpinnerListModel> mValueList;
        /**
         * External code of the last matched entry; setSelection only overwrites it when it finds a
         * match, so a failed match leaves the previous code in place.
         */
        private String mExternalCode = "";

        public QTableCtrlModelSpinner(SectionItem item) {
            super(item);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget widgetView, int responseId) {
            super.setQuestionnaireWidget(widgetView, responseId);
            // The selection is restored from the stored value together with the stored external
            // code.
            doSetValue(mSectionItem.getValue(), mSectionItem.getValueExternalCode());
        }

        @Override
        protected void onChangeReaction() {
            // An empty selection clears both the external code and the value. Otherwise
            // setSelection is run again to look up the entry's external code, and that code is
            // stored before the value itself.
            if (mWidgetView.getValue().equals("")) {
                mSectionItem.setValueExternalCode("");
                mSectionItem.setValueFromObservable(null);
            } else {
                setSelection((String) mWidgetView.getValue(), null);
                mSectionItem.setValueExternalCode(getExternalCode());
                mSectionItem.setValueFromObservable(mWidgetView.getValue());
            }

            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String id) {
            // The list is rebuilt before the selection is applied because setSelection searches
            // mValueList, and positions must line up with the source given to the widget.
            mValueList = new ArrayList<>(mSectionItem.getTableSpinnerContent());
            addEmptyElement();
            ((TableSpinnerInputWidget) mWidgetView).setItemSource(mValueList);
            setSelection(value.getStrValue(), id);
        }

        /**
         * Two passes: first an entry must match both external code and rule value, then, if
         * nothing matched, the first entry with the same rule value wins. Position 0 is the blank
         * entry, so 0 means "no match". Example: list [blank, (A,x1), (A,x2)]; value "A" with code
         * "x2" selects 2, and with no code selects 1.
         */
        private void setSelection(String value, String externalCode) {
            int selectedPosition = 0;
            if (!TextUtils.isEmpty(externalCode)) {
                for (int index = 0; index < mValueList.size(); index++) {
                    if (externalCode.equals(mValueList.get(index).externalCode) && value.equals(mValueList.get(index).ruleValue)) {
                        mExternalCode = mValueList.get(index).externalCode;
                        selectedPosition = index;
                        break;
                    }
                }
            }
            // Runs when the first pass found nothing or was skipped; an empty value leaves the
            // blank entry selected.
            if (selectedPosition == 0 && !TextUtils.isEmpty(value))
                for (int index = 0; index < mValueList.size(); index++) {
                    if (value.equals(mValueList.get(index).ruleValue)) {
                        selectedPosition = index;
                        mExternalCode = mValueList.get(index).externalCode;
                        break;
                    }
                }

            ((TableSpinnerInputWidget) mWidgetView).setSelectedPosition(selectedPosition);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_grid_questionnaire_spinner_input;
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            ((TableSpinnerInputWidget) mWidgetView).setSelectedPosition(AdapterView.INVALID_POSITION);
        }

        /**
         * Add empty value to spinner list
         * if list already contains that kind of value - remove it
         *
         * @return true if no empty value was in the list,
         * or false otherwise
         */
        private boolean addEmptyElement() {
            boolean isValueExist = true;
            // Collects the indexes of every entry whose ruleValue is empty. After they are
            // removed, one fresh blank is inserted at index 0, so the list ends up with exactly
            // one blank entry, always first.
            ArrayList<Integer> listOfIndexes = new ArrayList<>(2);
            int size = mValueList.size();
            for (int i = 0; i < size; i++) {
                if (mValueList.get(i).ruleValue.equals("")) {
                    listOfIndexes.add(i);
                    isValueExist = false;
                }
            }
            // remove from the end so the remaining indexes stay valid
            for (int i = listOfIndexes.size() - 1; i >= 0; i--) {
                mValueList.remove((int) listOfIndexes.get(i));
            }
            listOfIndexes.clear();
            TableSpinnerInputWidget.SpinnerListModel temp = new TableSpinnerInputWidget.SpinnerListModel("", new MultiValueRuleHolder.Codes("", "", 0));
            mValueList.add(0, temp);
            return isValueExist;
        }

        private String getExternalCode() {
            return mExternalCode;
        }
    }

    /**
     * Date/DateTime/Time picker
     */
    public static class QTableCtrlModelDateTimePicker extends QTableCtrlModelAbs {
        public QTableCtrlModelDateTimePicker(SectionItem item) {
            super(item);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget widgetView, int responseId) {
            super.setQuestionnaireWidget(widgetView, responseId);
            // The raw value object is passed here, not its string form, so the widget receives the
            // stored date/time value directly.
            doSetValue(mSectionItem.getValue(), null);
        }

        @Override
        protected void onChangeReaction() {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            // Error text is recalculated after each change so validation reflects the value just
            // stored.
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            // After clearing, the model holds null but the widget shows a new GregorianCalendar,
            // i.e. the current date and time.
            mWidgetView.setValue(new GregorianCalendar());
        }

        @Override
        protected void doSetValue(Value<?> value, String id) {
            mWidgetView.setValue(value.getValue());
        }

        @Override
        protected int getLayoutId() {
            switch (mSectionItem.getValueType()) {
                case ValueFactory.VALUE_TYPE_DATE_TIME:
                    return R.layout.svm_grid_questionnaire_date_time_input;
                case ValueFactory.VALUE_TYPE_DATE:
                    return R.layout.svm_grid_questionnaire_date_input;
                case ValueFactory.VALUE_TYPE_TIME:
                    return R.layout.svm_grid_questionnaire_time_input;
                default:
                    return R.layout.svm_grid_questionnaire_date_time_input;
            }
        }
    }

    /**
     * Three state check box
     */
    public static class QTableCtrlModelThreeStateCheckbox extends QTableCtrlModelAbs {
        public QTableCtrlModelThreeStateCheckbox(SectionItem item) {
            super(item);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget widgetView, int responseId) {
            super.setQuestionnaireWidget(widgetView, responseId);
            doSetValue(mSectionItem.getValue(), null);
        }

        @Override
        protected void onChangeReaction() {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            // The third state is set with the string "null", not a Java null reference.
            mWidgetView.setValue("null");
        }

        @Override
        protected void doSetValue(Value<?> value, String id) {
            mWidgetView.setValue(value.getValue());
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_grid_questionnaire_three_state_checkbox_input;
        }
    }

    /**
     * Plan/fact widget
     */
    public static class QTableCtrlModelTargetTextEdit extends QTableCtrlModelAbs {
        public QTableCtrlModelTargetTextEdit(SectionItem item) {
            super(item);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget widgetView, int responseId) {
            super.setQuestionnaireWidget(widgetView, responseId);
            doSetValue(mSectionItem.getValue(), null);
        }

        @Override
        protected void onChangeReaction() {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        public int getLayoutId() {
            // Only numeric types have dual layouts; any other value type falls back to the dual
            // integer layout.
            switch (mSectionItem.getValueType()) {
                case ValueFactory.VALUE_TYPE_INTEGER:
                    return R.layout.svm_grid_questionnaire_dual_integer_input;
                case ValueFactory.VALUE_TYPE_DOUBLE:
                    return R.layout.svm_grid_questionnaire_dual_double_input;
                case ValueFactory.VALUE_TYPE_LONG:
                    return R.layout.svm_grid_questionnaire_dual_long_input;
                default:
                    return R.layout.svm_grid_questionnaire_dual_integer_input;
            }
        }

        @Override
        protected void clearValue() {
            mSectionItem.setNullValue();
            mWidgetView.setValue("");
        }

        @Override
        protected void doSetValue(Value<?> value, String id) {
            mWidgetView.setValue(value.getStrValue());
        }
    }

    public static class QTableCtrlModelMultipleChoice extends QTableCtrlModelAbs {
        /**
         * List of choice entries whose isChecked flags drive both the widget and the external-code
         * string built from checked entries.
         */
        private ArrayList<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> mValueMultipleList;

        public QTableCtrlModelMultipleChoice(SectionItem item) {
            super(item);
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget widgetView, int responseId) {
            super.setQuestionnaireWidget(widgetView, responseId);
            // The caption is set here, unlike the other models, so the multiple-choice widget
            // shows the item's caption.
            widgetView.setCaption(mSectionItem.getCaption(), responseId);
            mValueMultipleList = mSectionItem.getTableMultipleChoiceContent();
            // With a stored value, doSetValue marks the matching entries checked and refreshes the
            // external code. Without one, the content list is shown exactly as returned by the
            // item.
            if (!mSectionItem.getValue().isNull()) {
                doSetValue(mSectionItem.getValue(), mSectionItem.getValueExternalCode());
            } else {
                ((TableMultipleChoiceInputWidget) mWidgetView).setItemSource(mValueMultipleList);
            }
        }

        @Override
        protected void onChangeReaction() {
            // An empty value stores a null external code, whereas the spinner stores an empty
            // string. Otherwise the code string is rebuilt from the checked entries and stored
            // before the value.
            if (mWidgetView.getValue().equals("")) {
                mSectionItem.setValueExternalCode(null);
                mSectionItem.setValueFromObservable(null);
            } else {
                mSectionItem.setValueExternalCode(getExternalCodeString());
                mSectionItem.setValueFromObservable(mWidgetView.getValue());
            }
            mSectionItem.updateAppearance();

            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String id) {
            // Checking happens before the list is handed to the widget, so the widget's first
            // render already shows the stored selections.
            mValueMultipleList = getMultipleChoiceList(value.getStrValue());
            ((TableMultipleChoiceInputWidget) mWidgetView).setItemSource(mValueMultipleList);
            mWidgetView.setValue(value.getStrValue());
            mSectionItem.setValueExternalCode(getExternalCodeString());
        }

        @Override
        protected int getLayoutId() {
            return R.layout.svm_grid_questionnaire_multi_choice_input;
        }

        @Override
        protected void clearValue() {
            // Only the model is nulled; the widget and the isChecked flags are left as they are.
            mSectionItem.setNullValue();
        }

        /**
         * The stored value is a ';'-separated list of rule values, and each part checks the first
         * entry with that ruleValue. Entries are only ever set to checked here, never unchecked,
         * and the list is changed in place. Example: "a;b" over entries a, b, c checks a and b. A
         * trailing ';' adds nothing because split drops trailing empty strings.
         */
        private ArrayList<TableMultipleChoiceInputWidget.TableMultipleChoiceModel> getMultipleChoiceList(String ruleValue) {
            String[] valueSplit = ruleValue.split(";");
            for (String aValueSplit : valueSplit) {
                for (int j = 0; j < mValueMultipleList.size(); j++)
                    if (aValueSplit.equals(mValueMultipleList.get(j).ruleValue)) {
                        mValueMultipleList.get(j).isChecked = true;
                        break;
                    }

            }
            return mValueMultipleList;
        }

        /**
         * Joins the external codes of checked entries in list order, each followed by ';', e.g.
         * "x1;x3;". It returns an empty string when nothing is checked.
         */
        private String getExternalCodeString() {
            String externalCode;
            StringBuilder builder = new StringBuilder();
            for (TableMultipleChoiceInputWidget.TableMultipleChoiceModel model : mValueMultipleList) {
                if (model.isChecked) {
                    builder.append(model.externalCode);
                    builder.append(";");
                }
            }
            externalCode = builder.toString();

            return externalCode;
        }
    }

    /**
     * Content Only
     */
    public static class QTableCtrlModelContentOnly extends QTableCtrlModelAbs {
        public QTableCtrlModelContentOnly(SectionItem item) {
            super(item);
        }

        /**
         * Content-only cells hold no direct answer, so clearing and setting a value both do
         * nothing and the cell's state comes from attached content.
         */
        @Override
        protected void clearValue() {
            // do nothing
        }

        @Override
        public void setQuestionnaireWidget(TableQuestionnaireWidget widgetView, int responseId) {
            super.setQuestionnaireWidget(widgetView, responseId);
        }

        @Override
        protected void onChangeReaction() {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String id) {
            // do nothing
        }

        @Override
        public int getLayoutId() {
            return R.layout.svm_grid_questionnaire_content_only;
        }

        @Override
        protected void setContentState() {
            // Applies only when MDB content is enabled and the format is not Answer. A
            // ContentConditional item that may not create content is shown disabled, and its
            // content records for this item and response are unregistered. Every other case reads
            // the stored state by entity id.
            if (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() != ResponseFormat.Answer) {
                MDBContentState mdbContentState;
                if (mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional && !mSectionItem.canCreateConditionalContent()) {
                    mdbContentState = MDBContentState.ContentDisabled;
                    DbContent.unregisterContentsFromMdb(DbQItemValue.getContentIdsByResponseId(mSectionItem.getItemId(), mSectionItem.mResponseId));
                } else {
                    mdbContentState = DbQItemValue.getMDBContentState(getEntityId());
                }
                mWidgetView.setMDBContentState(mdbContentState, mSectionItem.getResponseFormat());
            }
        }

        @Override
        public void onLaunchContent() {
            /* init Intent */
            Intent intent = new Intent(mWidgetView.getContext(), ContentActivity.class);
            // The caption is passed as the activity title only in this one module mode.
            if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
                intent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME", mSectionItem.getCaption());
            }

            /* set MDB params to the intent (if needed) */
            boolean needMDB = (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() != ResponseFormat.Answer && mSectionItem.getResponseFormat() != ResponseFormat.ContentConditional) || (
                    mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional && mSectionItem.canCreateConditionalContent());
            // needMDB is true when MDB content is enabled and the format is either neither Answer
            // nor ContentConditional, or ContentConditional with permission to create content. In
            // that case the file count limit, entity type and entity id are added.
            if (needMDB) {
                String entityId = getEntityId();
                intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_FILE_COUNT_LIMIT", mSectionItem.getMDBContentCountLimit());
                intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.MdbContent.getValue());
                intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", entityId);
            }
            /* set CDB params to intent (if needed) */
            if (mSectionItem.getUseContentCDB() || needMDB) {
                // The activity starts only if CDB content or MDB content applies; otherwise the
                // tap does nothing. The widget's context must be an Activity, since it is cast to
                // one to start it for a result.
                intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
                intent.putExtra("ContentActivity.EXTRAS_KEY_IS_REVIEW", mIsReview);
                ((Activity) mWidgetView.getContext()).startActivityForResult(intent, REQUEST_CODE_CONTENT_TABLE);
            }
        }

        /**
         * The id is built by plain concatenation with no separators: item id, response id, then
         * the step number on repeatable sections or "1" otherwise. Example: item "I", response 7,
         * not repeatable gives "I71". For ContentByObject it becomes "I71;R" with row key "R", so
         * each table row gets its own content.
         */
        private String getEntityId() {
            String entityId = mSectionItem.getItemId()
                    + mSectionItem.mResponseId
                    + (mSectionItem.isOnRepeatableSection() ? mSectionItem.getStepNumber() : "1");
            if (mSectionItem.getResponseFormat() == ResponseFormat.ContentByObject) {
                entityId += ";" + mSectionItem.mRowKey;
            }
            return entityId;
        }
    }
}
