/*
 * Abstract base fragment for ordering screens that holds the current Order. Subclasses decide
 * whether saving is allowed and how the order number is set. startPrefDocument opens the document
 * preference screen for the current visit, with request code PREF_DOCUMENT_RESULT for the result.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.content.Intent;

import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;

public abstract class Ordering extends BizFragment {
	protected Order mOrder;
	
	protected static final int PREF_DOCUMENT_RESULT = 10001;

	@Override
	protected long getOrderNo() {
		// Returns -1 while no order is loaded.
		return (mOrder != null) ? mOrder.getOrderNo() : -1;
	}

	public abstract boolean canSave();
	
	public abstract void onCantSaveAction();

	public abstract void setOrderNo(long orderNo);
	
	/**
	 * Start preference activity for document
	 * 
	 * @param docId
	 *            id of the document
	 * @param isNewDoc
	 *            passed to the activity as a new document flag
	 */
	protected void startPrefDocument(long docId, boolean isReadable, boolean isNewDoc, boolean isFinal) {
		// The fourth-from-last flag is always passed as false. isNewDoc is not an argument here
		// and travels only as the EXTRAS_NEW_DOCUMENT extra added below.
		Intent doc = DocumentPrefFragment.getDocumentPrefIntent(getBizActivity(), getVisitMode(), getBizModel().getVisit().getOlCardId(),
				getBizModel().getVisit().getOutletId(), getBizModel().getVisit().getCustId(),
				docId, isReadable, false , getBizModel().getVisit().isDraft(),
				isFinal, getBaseOrderNo());
		doc.putExtra("EXTRAS_NEW_DOCUMENT", isNewDoc);
		startActivityForResult(doc, PREF_DOCUMENT_RESULT);
	}
}
