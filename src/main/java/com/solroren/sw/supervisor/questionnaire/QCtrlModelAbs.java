/*
 * Base controller that ties one section item to its questionnaire widget. It pushes the item's
 * value, error text and content states into the widget, and it reacts to widget edits and content
 * requests. setQuestionnaireWidget must run before update, onValueChanged or onLaunchContent,
 * because all of them use the widget. A lock counter keeps values that the controller writes
 * itself from being treated as user edits.
 */
package com.solroren.sw.supervisor.questionnaire;

import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import android.app.Activity;
import android.content.Intent;

import com.solroren.sw.SWE.content.ContentActivity;
import com.solroren.sw.SWE.content.ContentTypes;
import com.solroren.sw.SWE.questionnaire.Value;
import com.solroren.sw.supervisor.questionnaire.db.DbQItemValue;
import com.solroren.sw.supervisor.questionnaire.widgets.ActionListener;
import com.solroren.sw.supervisor.questionnaire.widgets.QuestionnaireWidget;

/**
 * Represent logic common between Questionnaire items
 * 
 * 
 *
 */
public abstract class QCtrlModelAbs implements ActionListener {

	/**
	 * Request code passed to startActivityForResult when content is launched, so the hosting
	 * activity can match the result.
	 */
	public final static int REQUEST_CODE_CONTENT = 25;
	
	protected QuestionnaireWidget mWidgetView;
	protected final SectionItem mSectionItem;
	/**
	 * This is non-zero while the controller writes to the widget or reacts to a change, and
	 * onValueChanged ignores events during that time.
	 */
	protected int mLockCount = 0;
	
	
	/**
	 * Constructor
	 * @param sectionItem
	 */
	public QCtrlModelAbs(SectionItem sectionItem) {
		mSectionItem = sectionItem;
		mSectionItem.connectWidgetModel(this);
	}
	
	/* public methods */
	@Override
	public void onValueChanged() {
		// Changes from a disabled widget, or changes fired while the lock is held, are ignored.
		// This keeps onChangeReaction from re-entering itself or running on setValue calls made by
		// the code.
		if (mWidgetView.isEnabled() && mLockCount == 0) {
			mLockCount++;
			mSectionItem.clearFinalRule();
			onChangeReaction();
			mLockCount--;
		}
	}

	@Override
	public void onLaunchContent() {		
		Intent intent = new Intent(mWidgetView.getContext(), ContentActivity.class);

		if (mSectionItem.getUseContentCDB()) {
			intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", mSectionItem.getItemId());
			intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.CdbContent.getValue());
		}
		
		// This reduces to: the item uses MDB content, its format is not Answer, and it is not
		// ContentConditional unless conditional content can be created. A ContentConditional item
		// that cannot create content therefore gets only the CDB extras.
		boolean needMdbContent = ((mSectionItem.getUseContentMDB() && 
				mSectionItem.getResponseFormat() != ResponseFormat.Answer && 
				mSectionItem.getResponseFormat() != ResponseFormat.ContentConditional)
				||
				(mSectionItem.getUseContentMDB() && 
				mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional && 
				mSectionItem.canCreateConditionalContent()));
		
		if (needMdbContent) {
			intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.MdbContent.getValue());
			intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mSectionItem.getItemId() + mSectionItem.mResponseId);
		}
		
		// The activity starts only when at least one kind of content was added, and the cast needs
		// the widget's context to be an Activity.
		if (mSectionItem.getUseContentCDB() || needMdbContent)
			((Activity)mWidgetView.getContext())
					.startActivityForResult(intent, REQUEST_CODE_CONTENT);
	}

	/**
	 * Refresh the widget from the section item
	 */
	public void update() {
		boolean isAccessible = mSectionItem.isAccessible();
		mWidgetView.setEnabled(isAccessible);
		
		if (isAccessible) {
			setValue(mSectionItem.getValue());
			mWidgetView.setErrorText(mSectionItem.calculateErrorText());
			setContentState();
		}
		else
		if (mSectionItem.getValue().mValue != null && mSectionItem.getValue().mValue.toString().equals(mSectionItem.getDefaultValueStr()))
			return;
		else {
			// This is reached for an inaccessible item whose value is missing or differs from its
			// default string. An inaccessible item that holds exactly its default keeps that value
			// and its error text.
			mWidgetView.setErrorText("");
			clearValue();
		}
	}
	
	/**
	 * Attach itself to a widget	
	 * @param widget
	 */
	public void setQuestionnaireWidget(QuestionnaireWidget widget) {
		mWidgetView = widget;
		mWidgetView.setCaption(mSectionItem.getCaption());
		mWidgetView.setValueChangedListener(this);
		setContentState();
	}
	
	/**
	 * Set specific value 
	 * @param value
	 */
	protected void setValue(Value<?> value) {
		// The lock turns the widget's change notification, raised by doSetValue, into a no-op in
		// onValueChanged.
		mLockCount++;
		doSetValue(value);
		mLockCount--;
	}
	
	/**
	 * Set content state
	 */
	private void setContentState() {
		if (mSectionItem.getUseContentCDB()) {
			CDBContentState cdbState = DbQItemValue.getCDBContentState(mSectionItem.getItemId());
			mWidgetView.setCDBContentState(cdbState);
		}
		
		if (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() != ResponseFormat.Answer) {
			MDBContentState mdbState;
			// Content is disabled only for a ContentConditional item that cannot create
			// conditional content; every other format reads the stored state.
			boolean canCreate = mSectionItem.getResponseFormat() != ResponseFormat.ContentConditional || mSectionItem.canCreateConditionalContent();
			if (!canCreate)
				mdbState = MDBContentState.ContentDisabled;
			else
				mdbState = DbQItemValue.getMDBContentState(mSectionItem.getItemId(), mSectionItem.mResponseId);
			
			mWidgetView.setMDBContentState(mdbState, mSectionItem.getResponseFormat());
		}		
	}
	
	/**
	 * Set specific value 
	 * @param value
	 */
	protected abstract void doSetValue(Value<?> value);

	/**
	 * Clear the widget value
	 */	
	protected abstract void clearValue();
	
	/**
	 * Perform some specific work which 
	 * should be done when specific value changed
	 */
	protected abstract void onChangeReaction();
	
	protected abstract int getLayoutId();
}
