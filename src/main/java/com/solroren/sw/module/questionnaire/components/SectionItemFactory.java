/*
 * Turns questionnaire SectionItem entries into row views: the control type chooses a QCtrlModelAbs
 * subclass, that model names the layout to inflate, and the inflated view is cast to
 * QuestionnaireWidget and bound to the model through setQuestionnaireWidget followed by update.
 * Each model copies the stored value into its widget through doSetValue and writes user edits back
 * to the SectionItem in onChangeReaction. The review-aware createView keeps its own mapping, while
 * the list path (createView and updateView) shares createModel and initView, which also attach
 * focus and dialog listeners. The e-mail model also keeps a verification status that it updates
 * from DbEmailCheck, from a WorkManager unique job it watches through LiveData, and from a
 * one-minute cooldown timer.
 */
package com.solroren.sw.module.questionnaire.components;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.solroren.sw.corelib.utils.SWECore;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.rule_expr_holders.MultiValueRuleHolder;
import com.solroren.sw.module.questionnaire.email_check.DbEmailCheck;
import com.solroren.sw.module.questionnaire.email_check.EmailActionListener;
import com.solroren.sw.module.questionnaire.email_check.VerifyEmailWork;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import com.solroren.sw.module.questionnaire.signature.SignatureActivity;
import com.solroren.sw.module.questionnaire.widgets.DateInputWidget;
import com.solroren.sw.module.questionnaire.widgets.DateTimeInputWidget;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastPopUpDataListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.OpeningGroupWidget;
import com.solroren.sw.module.questionnaire.widgets.QuestionnaireWidget;
import com.solroren.sw.module.questionnaire.widgets.SpinnerInputWidget;
import com.solroren.sw.module.questionnaire.widgets.StringInputWidget;
import com.solroren.sw.module.questionnaire.widgets.ThreeStateCheckbox;
import com.solroren.sw.module.questionnaire.widgets.TimeInputWidget;
import com.solroren.sw.module.questionnaire.widgets.base.BaseQuestionnaireWidget;
import com.solroren.sw.module.questionnaire.widgets.multiple_choice_input_widget.MultipleChoiceInputWidget;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SectionItemFactory
{
    /**
     * Control type codes compared with section.getControlType(); both switches below map them to
     * models, but createModel has no case for CTRL_TYPE_SIGNATURE and throws for it.
     */
    public final static int CTRL_TYPE_EDIT = 0;
    public final static int CTRL_TYPE_SPINNER = 1;
    public final static int CTRL_TYPE_DATETIME = 2;
    public final static int CTRL_TYPE_CHECKBOX = 3;
    public final static int CTRL_TYPE_TARGET = 4;
    public final static int CTRL_TYPE_DIVIDER = 5;
    public final static int CTRL_TYPE_MULTIPLE_CHOICE = 6;
    public final static int CTRL_TYPE_CONTENT_ONLY = 7;
    public final static int CTRL_TYPE_OPENING_GROUP_CLICKABLE = 8;
    public final static int CTRL_TYPE_CLOSING_GROUP = 9;
    public final static int CTRL_TYPE_EMAIL = 10;
    public final static int CTRL_TYPE_SIGNATURE = 11;
    /**
     * Scan method codes stored in SectionItem.mScanMethod; QCtrlModelTextEdit sets
     * SCAN_METHOD_MANUAL whenever the user edits the text.
     */
    public static final int SCAN_METHOD_AUTO = 0;
    public static final int SCAN_METHOD_MANUAL = 1;

    /**
     * Review-aware builder: an unrecognised control type leaves the model null, so the method
     * returns a null view instead of throwing. Unlike createModel, this switch gives opening
     * groups their clickable model and also handles signatures.
     */
    public static View createView(Context context, SectionItem section, OnSaveLastPopUpDataListener saveDialogListener, int groupPosition, boolean isReview)
    {
        View view = null;
        QCtrlModelAbs qCtrlModel;
        switch (section.getControlType())
        {
            case CTRL_TYPE_EDIT:
                qCtrlModel = new QCtrlModelTextEdit(section);
                break;
            case CTRL_TYPE_SPINNER:
                qCtrlModel = new QCtrlModelSpinner(section);
                break;
            case CTRL_TYPE_DATETIME:
                qCtrlModel = new QCtrlModelDateTimePicker(section);
                break;
            case CTRL_TYPE_CHECKBOX:
                qCtrlModel = new QCtrlModelThreeStateCheckbox(section);
                break;
            case CTRL_TYPE_TARGET:
                qCtrlModel = new QCtrlModelTargetTextEdit(section);
                break;
            case CTRL_TYPE_DIVIDER:
                qCtrlModel = new QCtrlModelDivider(section);
                break;
            case CTRL_TYPE_MULTIPLE_CHOICE:
                qCtrlModel = new QCtrlModelMultipleChoice(section);
                break;
            case CTRL_TYPE_CONTENT_ONLY:
                qCtrlModel = new QCtrlModelContentOnly(section);
                break;
            case CTRL_TYPE_OPENING_GROUP_CLICKABLE:
                qCtrlModel = new QCtrlModelOpeningGroup(section);
                break;
            case CTRL_TYPE_CLOSING_GROUP:
                qCtrlModel = new QCtrlModelClosingGroup(section);
                break;
            case CTRL_TYPE_EMAIL:
                qCtrlModel = new QCtrlModelEmailEdit(section);
                break;
            case CTRL_TYPE_SIGNATURE:
                qCtrlModel = new QCtrlModelSignature(section);
                break;
            default:
                qCtrlModel = null;
                break;
        }

        if (qCtrlModel != null)
        {
            qCtrlModel.setIsReview(isReview);
            // No parent is passed, so the view comes back detached and the caller must add it to a
            // container.
            view = LayoutInflater.from(context).inflate(qCtrlModel.getLayoutId(), null);
            // The NFC icon applies only to the plain string layout, which text edits also fall
            // back to for unknown value types. The Activity cast runs only after the layout check
            // passes, so any context works for other layouts.
            if (qCtrlModel.getLayoutId() == R.layout.svm_questionnaire_string_input && SWECore.getNfcStatus((Activity) context))
            {
                ((StringInputWidget) view).setValueDrawable(R.drawable.ic_scanned_nfc_questionary);
            }
            ((BaseQuestionnaireWidget) view).setBarcodeScanningVisibility(section.isBarcodeScanningVisible());
            // Dialog listeners are attached only to real date/time inputs. Date and time widgets
            // are checked before the general date-time widget, and the else branch covers the
            // date-time layout.
            if (!section.getResponseFormat().equals(ResponseFormat.ContentOnly) && section.getControlType() == CTRL_TYPE_DATETIME)
            {
                if (view instanceof DateInputWidget)
                {
                    ((DateInputWidget) view).setPositionInViewGroup(groupPosition);
                    ((DateInputWidget) view).setOnSaveLastDialogDataListener(saveDialogListener);
                }
                else if (view instanceof TimeInputWidget)
                {
                    ((TimeInputWidget) view).setPositionInViewGroup(groupPosition);
                    ((TimeInputWidget) view).setOnSaveLastDialogDataListener(saveDialogListener);
                }
                else
                {
                    ((DateTimeInputWidget) view).setPositionInViewGroup(groupPosition);
                    ((DateTimeInputWidget) view).setOnSaveLastDialogDataListener(saveDialogListener);
                }
            }
            // The widget is bound only after its listeners are in place, so the model fills a
            // fully configured widget with the stored value.
            qCtrlModel.setQuestionnaireWidget((QuestionnaireWidget) view);
            qCtrlModel.update();
        }

        return view;
    }

    /**
     * List-row builder. createModel throws IllegalArgumentException for unmapped types such as
     * signature, so this path never returns null.
     */
    public static View createView(Context context, SectionItem section, OnSaveLastSelectedInputWidgetListener lastFocusListener, OnRemoveLastSelectedInputWidgetListener lastFocusRemoveListener, OnSaveLastPopUpDataListener saveDialogListener, int sectionPos, int groupPosition)
    {
        QCtrlModelAbs qCtrlModel = createModel(section);

        View view = LayoutInflater.from(context).inflate(qCtrlModel.getLayoutId(), null);

        initView(context, view, section, lastFocusListener, lastFocusRemoveListener, saveDialogListener, sectionPos, groupPosition, qCtrlModel);

        return view;
    }

    /**
     * Rebinds an existing row view to a new model. The view must have been inflated for the layout
     * this section's model names, because initView casts it by control type.
     */
    public static void updateView(Context context, View view, SectionItem section, OnSaveLastSelectedInputWidgetListener lastFocusListener, OnRemoveLastSelectedInputWidgetListener lastFocusRemoveListener, OnSaveLastPopUpDataListener saveDialogListener, int sectionPos, int groupPosition)
    {
        QCtrlModelAbs qCtrlModel = createModel(section);

        initView(context, view, section, lastFocusListener, lastFocusRemoveListener, saveDialogListener, sectionPos, groupPosition, qCtrlModel);
    }

    /**
     * Maps the control type to a new model. Opening groups get a plain QCtrlModelDivider here, so
     * on this path they show the divider layout and ignore toggles.
     */
    private static QCtrlModelAbs createModel(SectionItem section)
    {
        QCtrlModelAbs qCtrlModel;
        switch (section.getControlType())
        {
            case CTRL_TYPE_EDIT:
                qCtrlModel = new QCtrlModelTextEdit(section);
                break;
            case CTRL_TYPE_MULTIPLE_CHOICE:
                qCtrlModel = new QCtrlModelMultipleChoice(section);
                break;
            case CTRL_TYPE_CHECKBOX:
                qCtrlModel = new QCtrlModelThreeStateCheckbox(section);
                break;
            case CTRL_TYPE_SPINNER:
                qCtrlModel = new QCtrlModelSpinner(section);
                break;
            case CTRL_TYPE_DATETIME:
                qCtrlModel = new QCtrlModelDateTimePicker(section);
                break;
            case CTRL_TYPE_TARGET:
                qCtrlModel = new QCtrlModelTargetTextEdit(section);
                break;
            case CTRL_TYPE_DIVIDER:
            case CTRL_TYPE_OPENING_GROUP_CLICKABLE:
                qCtrlModel = new QCtrlModelDivider(section);
                break;
            case CTRL_TYPE_CLOSING_GROUP:
                qCtrlModel = new QCtrlModelClosingGroup(section);
                break;
            case CTRL_TYPE_CONTENT_ONLY:
                qCtrlModel = new QCtrlModelContentOnly(section);
                break;
            case CTRL_TYPE_EMAIL:
                qCtrlModel = new QCtrlModelEmailEdit(section);
                break;
            default:
                throw new IllegalArgumentException("QCtrlModel could not create");
        }

        return qCtrlModel;
    }

    /**
     * Binds the model to the view, then wires listeners by control type. Dividers, group rows,
     * content-only rows and e-mail rows match no case, so they get no listeners.
     */
    private static void initView(Context context, View view, SectionItem section, OnSaveLastSelectedInputWidgetListener lastFocusListener, OnRemoveLastSelectedInputWidgetListener lastFocusRemoveListener, OnSaveLastPopUpDataListener saveDialogListener, int sectionPos, int groupPosition, QCtrlModelAbs qCtrlModel)
    {
        if(qCtrlModel != null)
        {
            if(qCtrlModel.getLayoutId() == R.layout.svm_questionnaire_string_input && SWECore.getNfcStatus((Activity) context))
            {
                ((StringInputWidget) view).setValueDrawable(R.drawable.ic_scanned_nfc_questionary);
            }
            qCtrlModel.setQuestionnaireWidget((QuestionnaireWidget) view);
            qCtrlModel.update();
        }

        // Items whose response format is ContentOnly take no input, so they get no focus or dialog
        // listeners even when their control type would call for them.
        if (!section.getResponseFormat().equals(ResponseFormat.ContentOnly))
        {
            switch (section.getControlType())
            {
                // Edit and target rows both use StringInputWidget subclasses; they record the row
                // position together with the listener that saves the last focused input.
                case SectionItemFactory.CTRL_TYPE_EDIT:
                    ((StringInputWidget) view).setOnSaveLastSelectedInputWidgetListener(lastFocusListener);
                    ((StringInputWidget) view).setListItemPosition(sectionPos);
                    break;
                case SectionItemFactory.CTRL_TYPE_TARGET:
                    ((StringInputWidget) view).setOnSaveLastSelectedInputWidgetListener(lastFocusListener);
                    ((StringInputWidget) view).setListItemPosition(sectionPos);
                    break;
                // Choice-style widgets only receive the listener that clears the saved focused
                // input.
                case SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE:
                    ((MultipleChoiceInputWidget) view).setOnRemoveLastSelectedInputWidgetListener(lastFocusRemoveListener);
                    break;
                case SectionItemFactory.CTRL_TYPE_SPINNER:
                    ((SpinnerInputWidget) view).setOnRemoveLastSelectedInputWidgetListener(lastFocusRemoveListener);
                    break;
                case SectionItemFactory.CTRL_TYPE_CHECKBOX:
                    ((ThreeStateCheckbox) view).setOnRemoveLastSelectedInputWidgetListener(lastFocusRemoveListener);
                    break;
                case SectionItemFactory.CTRL_TYPE_DATETIME:
                    // All three pickers are DateTimeInputWidget types, so one variable carries
                    // them. Each gets the remove listener, the dialog-data listener, the list
                    // position and the position inside its group.
                    DateTimeInputWidget dialogWidget = view instanceof DateInputWidget ? (DateInputWidget) view :
                            view instanceof TimeInputWidget ? (TimeInputWidget) view : (DateTimeInputWidget) view;
                    dialogWidget.setOnRemoveLastSelectedInputWidgetListener(lastFocusRemoveListener);
                    dialogWidget.setOnSaveLastDialogDataListener(saveDialogListener);
                    dialogWidget.setListItemPosition(sectionPos);
                    dialogWidget.setPositionInViewGroup(groupPosition);
                    break;
            }
        }
    }


    /**
     * Tracks e-mail verification. An edit or clear sets the status to NOT_VERIFIED, or EMPTY for
     * blank text. verifyEmail records the address, sets VERIFYING, queues a unique WorkManager job
     * and starts a one-minute cooldown. When that job ends as SUCCEEDED or FAILED, the status is
     * read again from DbEmailCheck.
     */
    public static class QCtrlModelEmailEdit extends QCtrlModelAbs implements EmailActionListener
    {

        /**
         * Status codes. getStatusFromDb relies on their order: VERIFYING, ERROR, VALID and
         * NOT_VALID (1 to 4) count as current, while NOT_VERIFIED (0) and EMPTY (-1) do not.
         */
        public static final int NOT_VERIFIED = 0;
        public static final int VERIFYING = 1;
        public static final int ERROR = 2;
        public static final int VALID = 3;
        public static final int NOT_VALID = 4;
        public static final int EMPTY = -1;
        /**
         * Address passed to the most recent verifyEmail call.
         */
        private String lastVerifyingValue;
        private int status;
        /**
         * Whether the address shown matches the current verification record; an edit clears it and
         * verifyEmail sets it.
         */
        private boolean isCurrent = true;
        /**
         * Non-null only during the 60-second cooldown after verifyEmail, and getVerifyEnabled
         * returns false while it is set.
         */
        private CountDownTimer mTimer;
        /**
         * Unique work name built from response id, item id and step number; both the enqueued job
         * and the LiveData observer use it, so it must be set before either runs.
         */
        private String workName;

        public QCtrlModelEmailEdit(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widget)
        {
            super.setQuestionnaireWidget(widget);
            // The value is set first because getStatusFromDb reads the widget text to decide on
            // EMPTY, and workName is built before observeEmailVerification, which looks the job up
            // by that name.
            doSetValue(mSectionItem.getValue(), null);
            getStatusFromDb();
            workName = mSectionItem.mResponseId + mSectionItem.mItemId + mSectionItem.getStepNumber();
            observeEmailVerification(widget.getContext());
        }

        /**
         * Watches the unique job for this item while the owning lifecycle is active. Because row
         * views can be rebound, the observer from any earlier binding is removed first.
         */
        private void observeEmailVerification(Context context)
        {
            LifecycleOwner lifecycleOwner = getLifecycleOwner(context);
            if (lifecycleOwner == null) return;

            View widgetView = (View) mWidgetView;
            // The layout resource id serves as the tag key, which View.setTag(int, Object)
            // requires to be a resource id; the tag holds a Runnable that detaches the earlier
            // observer.
            Object previousRemover = widgetView.getTag(R.layout.svm_questionnaire_email_input);
            if (previousRemover instanceof Runnable) ((Runnable) previousRemover).run();

            LiveData<List<WorkInfo>> workInfosLiveData = WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData(workName);
            Observer<List<WorkInfo>> observer = workInfos ->
            {
                // Only the first WorkInfo is read. On either final state, the result is taken from
                // DbEmailCheck rather than from the job's output data.
                if (workInfos != null && workInfos.size() > 0)
                {
                    WorkInfo.State workStatus = workInfos.get(0).getState();
                    if ((workStatus == WorkInfo.State.SUCCEEDED) || (workStatus == WorkInfo.State.FAILED))
                    {
                        getStatusFromDb();
                    }

                    Log.d("EmailInputWidget", workStatus + ", " + workInfos);
                }
            };
            workInfosLiveData.observe(lifecycleOwner, observer);
            // Stores the removal action on the view so the next binding of this view can detach
            // this observer.
            widgetView.setTag(R.layout.svm_questionnaire_email_input, (Runnable) () -> workInfosLiveData.removeObserver(observer));

        }

        /**
         * Any edit stores the new text, then invalidates the previous verification in memory and
         * in the database before the appearance is refreshed.
         */
        @Override
        protected void onChangeReaction()
        {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            setIsNotCurrent();
            mSectionItem.updateAppearance();
        }

        @Override
        protected void doSetValue(Value<?> value, String externalCode)
        {
            mWidgetView.setValue(value.getStrValue());
            mWidgetView.setHint(value.getPreResponseValue());
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.svm_questionnaire_email_input;
        }

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            mWidgetView.setValue("");
            setIsNotCurrent();
        }

        @Override
        public void setIsNotCurrent()
        {
            // Blank text gives EMPTY so verification stays disabled; any other text gives
            // NOT_VERIFIED, which enables it.
            status = TextUtils.isEmpty(mWidgetView.getValue().toString()) ? EMPTY : NOT_VERIFIED;
            isCurrent = false;
            DbEmailCheck.setNotCurrent(mSectionItem.mResponseId, mSectionItem.mItemId, mSectionItem.getStepNumber());
        }

        /**
         * The old record for this response, item and step is marked not current before the new
         * address is inserted, so only the new row is current. Then the job is queued, the icon
         * refreshed and the cooldown started.
         */
        @Override
        public void verifyEmail(String email, Context context)
        {
            lastVerifyingValue = email;
            DbEmailCheck.setNotCurrent(mSectionItem.mResponseId, mSectionItem.mItemId, mSectionItem.getStepNumber());
            DbEmailCheck.insertNewMail(mSectionItem.mResponseId, mSectionItem.mItemId, mSectionItem.getStepNumber(), email);
            isCurrent = true;
            status = VERIFYING;
            createWorkRequest(email, context);
            mWidgetView.updateScanImage(mSectionItem);
            startTimer();
        }

        @Override
        public int getStatus()
        {
            return status;
        }

        @Override
        public boolean getVerifyEnabled()
        {
            // Verification is offered only outside review, only when there is something to retry
            // or check, and only after the cooldown. For example, ERROR with the timer still
            // running gives false, and VERIFYING gives false at any time.
            return !mIsReview && (status == NOT_VERIFIED || status == ERROR || status == NOT_VALID) && mTimer == null;
        }

        /**
         * Walks the ContextWrapper chain down to the first LifecycleOwner. The context must sit
         * inside one; otherwise the cast to ContextWrapper fails once the chain ends.
         */
        private LifecycleOwner getLifecycleOwner(Context context)
        {
            while (!(context instanceof LifecycleOwner))
            {
                context = ((ContextWrapper) context).getBaseContext();
            }

            return (LifecycleOwner) context;
        }

        private void getStatusFromDb()
        {
            // Blank text gives EMPTY without reading the database; otherwise the stored status for
            // response, item and step is used. With status 3 (VALID), isCurrent becomes true.
            status = TextUtils.isEmpty(mWidgetView.getValue().toString()) ? EMPTY : DbEmailCheck.getCurrentStatus(mSectionItem.mResponseId, mSectionItem.mItemId, mSectionItem.getStepNumber());
            isCurrent = status >= VERIFYING;
            mWidgetView.updateScanImage(mSectionItem);
        }

        /**
         * The job waits for a connected network and gets the item keys and address as input. Its
         * tag joins the visit id, which groups every verification job of that visit under one tag.
         */
        private void createWorkRequest(String email, Context context)
        {
            String visitId = DbEmailCheck.getVisitByResponse(mSectionItem.mResponseId);
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            OneTimeWorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(VerifyEmailWork.class).
                            setConstraints(constraints)
                            .setInputData(new Data.Builder()
                                    .putString("RESPONSE_ID_PARAM", mSectionItem.mResponseId)
                                    .putString("ITEM_ID_PARAM", mSectionItem.mItemId)
                                    .putString("STEP_NUMBER_PARAM", String.valueOf(mSectionItem.getStepNumber()))
                                    .putString("EMAIL_ADDRESS_PARAM", email)
                                    .build())
                            .addTag("VERIFY_EMAIL_WORK_TAG" + visitId)
                            .build();

            // REPLACE cancels any pending or running job with the same name, so only the latest
            // address for this item is verified.
            WorkManager.getInstance(context).beginUniqueWork(workName, ExistingWorkPolicy.REPLACE, workRequest).enqueue();
        }

        /**
         * Creates the timer only when none is running, so calling verifyEmail again does not
         * extend the cooldown. Total time and tick interval are both 60000 ms, and only onFinish
         * does work.
         */
        private void startTimer()
        {
            if (mTimer == null)
            {
                mTimer = new CountDownTimer(60000, 60000)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {

                    }

                    @Override
                    public void onFinish()
                    {
                        // Clearing the timer lets getVerifyEnabled return true again; the icon is
                        // refreshed to show that.
                        mTimer = null;
                        mWidgetView.updateScanImage(mSectionItem);
                    }
                };
                mTimer.start();
            }
        }

    }

    /**
     * Plain text input whose layout follows the value type. Edits mark the item as manually
     * entered before the value is stored.
     */
    public static class QCtrlModelTextEdit extends QCtrlModelAbs
    {

        public QCtrlModelTextEdit(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widget)
        {
            super.setQuestionnaireWidget(widget);
            doSetValue(mSectionItem.getValue(), null);
        }

        @Override
        protected void onChangeReaction()
        {
            // A manual edit overrides any earlier scan method recorded for this item.
            mSectionItem.mScanMethod = SCAN_METHOD_MANUAL;
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mSectionItem.updateAppearance();
        }

        @Override
        protected void doSetValue(Value<?> value, String externalCode)
        {
            mWidgetView.setValue(value.getStrValue());
            mWidgetView.setHint(value.getPreResponseValue());
        }

        @Override
        public int getLayoutId()
        {
            // For example, VALUE_TYPE_LONG gives the long input. Unknown types fall back to the
            // string layout, which the builders may also give the NFC icon.
            switch (mSectionItem.getValueType())
            {
                case ValueFactory.VALUE_TYPE_STRING:
                    return R.layout.svm_questionnaire_string_input;
                case ValueFactory.VALUE_TYPE_LONG:
                    return R.layout.svm_questionnaire_long_input;
                case ValueFactory.VALUE_TYPE_INTEGER:
                    return R.layout.svm_questionnaire_integer_input;
                case ValueFactory.VALUE_TYPE_DOUBLE:
                    return R.layout.svm_questionnaire_double_input;
                default:
                    return R.layout.svm_questionnaire_string_input;
            }
        }

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            mWidgetView.setValue("");
        }
    }

    /**
     * Paired input that shows the item's default value as the target next to the entered value.
     * Each edit recomputes the error text.
     */
    public static class QCtrlModelTargetTextEdit extends QCtrlModelAbs
    {
        public QCtrlModelTargetTextEdit(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widget)
        {
            super.setQuestionnaireWidget(widget);
            doSetValue(mSectionItem.getValue(), null);
            ((StringInputWidget) mWidgetView).setTargetValue(mSectionItem.getDefaultValue().getStrValue());
        }

        @Override
        protected void onChangeReaction()
        {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String externalCode)
        {
            mWidgetView.setValue(value.getStrValue());
            mWidgetView.setHint(value.getPreResponseValue());
        }

        @Override
        public int getLayoutId()
        {
            // Integer and any unknown value type share the dual integer layout.
            switch (mSectionItem.getValueType())
            {
                case ValueFactory.VALUE_TYPE_LONG:
                    return R.layout.svm_questionnaire_dual_long_input;
                case ValueFactory.VALUE_TYPE_DOUBLE:
                    return R.layout.svm_questionnaire_dual_double_input;
                case ValueFactory.VALUE_TYPE_INTEGER:
                default:
                    return R.layout.svm_questionnaire_dual_integer_input;
            }
        }

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            mWidgetView.setValue("");
        }
    }

    /**
     * Drop-down model. Its entries are copied from the section item, with a single empty entry at
     * index 0, so index 0 means nothing chosen. A selection is stored as both its rule value and
     * its external code.
     */
    public static class QCtrlModelSpinner extends QCtrlModelAbs
    {
        private ArrayList<SpinnerInputWidget.SpinnerListModel> mValueList;
        /**
         * External code of the entry last matched by setSelection; it keeps its previous value
         * when no entry matches.
         */
        private String mExternalCode = "";

        public QCtrlModelSpinner(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widget)
        {
            super.setQuestionnaireWidget(widget);
            // The initial selection comes from the stored value together with the stored external
            // code.
            doSetValue(mSectionItem.getValue(), mSectionItem.getValueExternalCode());
        }

        @Override
        protected void onChangeReaction()
        {
            // An empty widget value means the leading empty entry is selected, so both the
            // external code and the value are cleared.
            if (mWidgetView.getValue().equals(""))
            {
                mSectionItem.setValueExternalCode("");
                mSectionItem.setValueFromObservable(null);
            }
            else
            {
                // Matches the chosen rule value again, with no external code, to pick up that
                // entry's external code before it is stored.
                setSelection((String) mWidgetView.getValue(), null);
                mSectionItem.setValueExternalCode(getExternalCode());
                mSectionItem.setValueFromObservable(mWidgetView.getValue());
            }
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String externalCode)
        {
            // A new ArrayList is built so that addEmptyElement changes this copy and not the list
            // returned by getSpinnerContent.
            mValueList = new ArrayList<>(mSectionItem.getSpinnerContent());

            addEmptyElement();
            ((SpinnerInputWidget) mWidgetView).setItemSource(mValueList);
            setSelection(value.getStrValue(), externalCode);
            mWidgetView.setHint(value.getPreResponseValue());
        }


        /**
         * Finds the index to select. The external code is tried first, but only when it is
         * non-empty and either all codes are unique and non-null or no rule value is given.
         * Failing that, the rule value is matched. For example, with duplicate codes and rule
         * value "B", the code pass is skipped and B's index is chosen.
         */
        private void setSelection(String ruleValue, String externalCode)
        {
            int selectedIndex = 0;

            if (!TextUtils.isEmpty(externalCode) && (isExternalCodeUniq() || TextUtils.isEmpty(ruleValue)))
            {
                for (int i = 0; i < mValueList.size(); i++)
                {
                    if (externalCode.equals(mValueList.get(i).externalCode))
                    {
                        selectedIndex = i;
                        mExternalCode = mValueList.get(i).externalCode;
                        break;
                    }
                }
            }

            // Index 0 here means the first pass found nothing, or matched the empty placeholder,
            // so the rule value decides.
            if (selectedIndex == 0 && !TextUtils.isEmpty(ruleValue))
            {
                for (int i = 0; i < mValueList.size(); i++)
                {
                    if (ruleValue.equals(mValueList.get(i).ruleValue))
                    {
                        selectedIndex = i;
                        mExternalCode = mValueList.get(i).externalCode;
                        break;
                    }
                }
            }

            ((SpinnerInputWidget) mWidgetView).setSelectedPosition(selectedIndex);
        }

        /**
         * Returns false at the first null or repeated external code, since a code like that cannot
         * identify a single entry.
         */
        private boolean isExternalCodeUniq()
        {
            Set<String> uniqSet = new HashSet<>();
            for (SpinnerInputWidget.SpinnerListModel spinnerListModel : mValueList)
            {
                if (spinnerListModel.externalCode == null || uniqSet.contains(spinnerListModel.externalCode))
                {
                    return false;
                }
                else
                {
                    uniqSet.add(spinnerListModel.externalCode);
                }
            }
            return true;
        }

        @Override
        protected int getLayoutId()
        {
            return R.layout.svm_questionnaire_spinner_input;
        }

        @Override
        protected void clearValue()
        {
            // Position -1 clears the selection in the widget, unlike index 0, which selects the
            // empty entry.
            mSectionItem.setNullValue();
            ((SpinnerInputWidget) mWidgetView).setSelectedPosition(-1);
        }

        // Removes empty entries and puts a single empty entry first; returns true if there were none
        private boolean addEmptyElement()
        {
            boolean isNoEmpty = true;
            ArrayList<Integer> emptyIndexList = new ArrayList<>(2);
            for (int i = 0, size = mValueList.size(); i < size; i++)
            {
                if (mValueList.get(i).ruleValue.equals(""))
                {
                    isNoEmpty = false;
                    emptyIndexList.add(i);
                }
            }
            // remove from the end so earlier indexes stay valid
            for (int j = emptyIndexList.size() - 1; j >= 0; j--)
            {
                // intValue() makes this call remove(int index); passing the Integer would call
                // remove(Object) and look for an equal element.
                mValueList.remove(emptyIndexList.get(j).intValue());
            }
            emptyIndexList.clear();

            // The placeholder's empty rule value is what onChangeReaction sees as "nothing
            // chosen".
            SpinnerInputWidget.SpinnerListModel firstElement = new SpinnerInputWidget.SpinnerListModel("", new MultiValueRuleHolder.Codes("", "", 0));
            mValueList.add(0, firstElement);

            return isNoEmpty;
        }

        private String getExternalCode()
        {
            return mExternalCode;
        }

    }

    /**
     * Checkbox-list model. The stored value is a list of rule values separated by ";". Checked
     * entries supply their external codes, each followed by ";".
     */
    public static class QCtrlModelMultipleChoice extends QCtrlModelAbs
    {
        private ArrayList<MultipleChoiceInputWidget.MultipleChoiceModel> mValueMultipleList;

        public QCtrlModelMultipleChoice(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widget)
        {
            super.setQuestionnaireWidget(widget);
            // This list is modified in place later, when getMultipleChoiceList sets isChecked on
            // matching entries.
            mValueMultipleList = mSectionItem.getMultipleChoiceContent();
            // A null stored value loads the item's default values instead of an empty selection.
            if (mSectionItem.getValue().isNull())
            {
                doSetValues(mSectionItem.getDefaultValuesList());
            }
            else
            {
                doSetValue(mSectionItem.getValue(), mSectionItem.getValueExternalCode());
            }
            widget.setHint(mSectionItem.getValue().getPreResponseValue());
            ((MultipleChoiceInputWidget) widget).setHintExtCodes(mSectionItem.mPreResponseExtCode);
        }

        @Override
        protected void onChangeReaction()
        {
            // An empty selection stores a null external code, where the spinner stores "".
            if (mWidgetView.getValue().equals(""))
            {
                mSectionItem.setValueExternalCode(null);
                mSectionItem.setValueFromObservable(null);
            }
            else
            {
                mSectionItem.setValueExternalCode(getExternalCodeString());
                mSectionItem.setValueFromObservable(mWidgetView.getValue());
            }

            mSectionItem.updateAppearance();
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String externalCode)
        {
            // Splits the value on ";" and checks each matching entry. For "a;c" over entries a, b,
            // c, entries a and c are checked. Unknown parts are skipped, and entries already
            // checked stay checked.
            mValueMultipleList = getMultipleChoiceList(value.getStrValue());
            ((MultipleChoiceInputWidget) mWidgetView).setItemSource(mValueMultipleList);
            mWidgetView.setValue(value.getStrValue());
            mWidgetView.setHint(value.getPreResponseValue());
            // The external codes are recomputed from the checked entries: with a (code 10) and c
            // (code 30) checked, the result is "10;30;".
            mSectionItem.setValueExternalCode(getExternalCodeString());
        }

        @Override
        protected int getLayoutId()
        {
            return R.layout.svm_questionnaire_multi_choice_input;
        }

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            // Clearing reloads the choice list from the section item; the widget itself is not
            // reset here.
            mValueMultipleList = mSectionItem.getMultipleChoiceContent();
        }

        private ArrayList<MultipleChoiceInputWidget.MultipleChoiceModel> getMultipleChoiceList(String defaultValue)
        {
            for (String value : defaultValue.split(";"))
            {
                for (int i = 0; i < mValueMultipleList.size(); i++)
                {
                    if (value.equals(mValueMultipleList.get(i).ruleValue))
                    {
                        mValueMultipleList.get(i).isChecked = true;
                        break;
                    }
                }
            }
            return mValueMultipleList;
        }

        private String getExternalCodeString()
        {
            StringBuilder builder = new StringBuilder();
            for (MultipleChoiceInputWidget.MultipleChoiceModel multipleChoiceModel : mValueMultipleList)
            {
                if (multipleChoiceModel.isChecked)
                {
                    builder.append(multipleChoiceModel.externalCode).append(";");
                }
            }

            return builder.toString();
        }
    }

    /**
     * Three-state checkbox that receives the raw value object rather than its string form.
     */
    public static class QCtrlModelThreeStateCheckbox extends QCtrlModelAbs
    {
        public QCtrlModelThreeStateCheckbox(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widget)
        {
            super.setQuestionnaireWidget(widget);
            doSetValue(mSectionItem.getValue(), null);
        }

        @Override
        protected void onChangeReaction()
        {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String externalCode)
        {

            mWidgetView.setValue(value.getValue());
            mWidgetView.setHint(value.getPreResponseValue());
        }

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            // The widget is given the string "null" rather than a null reference.
            mWidgetView.setValue("null");
        }

        @Override
        protected int getLayoutId()
        {
            return R.layout.svm_questionnaire_three_state_checkbox_input;
        }
    }

    /**
     * Date/time picker that passes the raw value object to the widget and chooses a date, time or
     * combined layout by value type.
     */
    public static class QCtrlModelDateTimePicker extends QCtrlModelAbs
    {
        public QCtrlModelDateTimePicker(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widget)
        {
            super.setQuestionnaireWidget(widget);
            doSetValue(mSectionItem.getValue(), null);
        }

        @Override
        protected void onChangeReaction()
        {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String externalCode)
        {
            mWidgetView.setValue(value.getValue());
            mWidgetView.setHint(value.getPreResponseValue());
        }

        @Override
        protected int getLayoutId()
        {
            switch (mSectionItem.getValueType())
            {
                case ValueFactory.VALUE_TYPE_TIME:
                    return R.layout.svm_questionnaire_time_input;
                case ValueFactory.VALUE_TYPE_DATE:
                    return R.layout.svm_questionnaire_date_input;
                // Unknown value types fall through to the combined date-time layout.
                default:
                case ValueFactory.VALUE_TYPE_DATE_TIME:
                    return R.layout.svm_questionnaire_date_time_input;
            }
        }

        @Override
        protected void clearValue()
        {
            mSectionItem.setNullValue();
            // Clearing stores a null value but resets the picker to the current date and time.
            mWidgetView.setValue(new GregorianCalendar());
        }
    }

    /**
     * Row with no value: every hook is empty. createModel also uses it for opening-group rows.
     */
    public static class QCtrlModelDivider extends QCtrlModelAbs
    {
        public QCtrlModelDivider(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widget)
        {
            super.setQuestionnaireWidget(widget);
        }

        @Override
        protected void onChangeReaction()
        {

        }

        @Override
        protected void doSetValue(Value<?> value, String externalCode)
        {

        }

        @Override
        public int getLayoutId()
        {
            return R.layout.svm_questionnaire_divider;
        }

        @Override
        protected void clearValue()
        {

        }
    }

    /**
     * Reuses the divider's empty hooks with the closing-group layout.
     */
    public static class QCtrlModelClosingGroup extends QCtrlModelDivider
    {
        public QCtrlModelClosingGroup(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.svm_questionnaire_closing_group;
        }
    }

    /**
     * Display-only row: no value is loaded into the widget, but any change the widget reports is
     * stored and checked.
     */
    public static class QCtrlModelContentOnly extends QCtrlModelAbs
    {
        public QCtrlModelContentOnly(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widget)
        {
            super.setQuestionnaireWidget(widget);
        }

        @Override
        protected void onChangeReaction()
        {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        protected void doSetValue(Value<?> value, String externalCode)
        {

        }

        @Override
        public int getLayoutId()
        {
            return R.layout.svm_questionnaire_content_only;
        }

        @Override
        protected void clearValue()
        {

        }
    }

    /**
     * Clickable group header, created only by the review-aware createView. Its icon shows the
     * opened state, and a toggle updates the item and its dependents.
     */
    public static class QCtrlModelOpeningGroup extends QCtrlModelAbs
    {
        public QCtrlModelOpeningGroup(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widget)
        {
            super.setQuestionnaireWidget(widget);
            ((OpeningGroupWidget) widget).setImage(mSectionItem.isOpened());
        }

        @Override
        protected void doSetValue(Value<?> value, String externalCode)
        {

        }

        @Override
        protected int getLayoutId()
        {
            return R.layout.svm_questionnaire_opening_group_clickable_layout;
        }

        @Override
        protected void onChangeReaction()
        {

        }

        @Override
        protected void clearValue()
        {

        }


        @Override
        public void onToggle()
        {
            // The state is flipped before the listener and dependents run, so they see the new
            // state.
            mSectionItem.setIsOpened(!mSectionItem.isOpened());
            mSectionItem.mStateListener.onItemToggle(mSectionItem, new SectionItem.ItemParams(mSectionItem.mItemId, mSectionItem.getStepNumber()));
            mSectionItem.refreshDependents();
        }
    }

    /**
     * Signature row shown with the content-only layout. Launching it opens SignatureActivity, and
     * the result returns to the hosting Activity with REQUEST_CODE_SIGNATURE.
     */
    public static class QCtrlModelSignature extends QCtrlModelAbs
    {
        public static final int REQUEST_CODE_SIGNATURE = 35;

        public QCtrlModelSignature(SectionItem sectionItem)
        {
            super(sectionItem);
        }

        @Override
        public void setQuestionnaireWidget(QuestionnaireWidget widget)
        {
            super.setQuestionnaireWidget(widget);
        }

        @Override
        protected void doSetValue(Value<?> value, String externalCode)
        {

        }

        @Override
        public int getLayoutId()
        {
            return R.layout.svm_questionnaire_content_only;
        }

        @Override
        protected void onChangeReaction()
        {
            mSectionItem.setValueFromObservable(mWidgetView.getValue());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
        }

        @Override
        public void onLaunchContent()
        {
            // The widget's context must be an Activity, because startActivityForResult is called
            // on it after the cast.
            Intent intent = new Intent(mWidgetView.getContext(), SignatureActivity.class);
            intent.putExtra("EXTRAS_KEY_IS_REVIEW", mIsReview);
            intent.putExtra("EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.MdbContent.getValue());
            intent.putExtra("EXTRAS_KEY_MDB_ENTITY_ID", getEntityId());
            ((Activity) mWidgetView.getContext()).startActivityForResult(intent, REQUEST_CODE_SIGNATURE);
        }

        /**
         * Entity id built from item id, response id and step number in that order: item "I7",
         * response "R3", step 2 give "I7R32".
         */
        private String getEntityId()
        {
            return mSectionItem.getItemId() + mSectionItem.mResponseId + mSectionItem.getStepNumber();
        }

        @Override
        protected void clearValue()
        {

        }
    }
}
