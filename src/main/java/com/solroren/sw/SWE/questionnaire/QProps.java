/*
 * Immutable record of five values fixed by the constructor: a document id, a name, details, an int
 * obligatory marker and a flag for whether actual responses exist. Only getters read them back.
 */
package com.solroren.sw.SWE.questionnaire;

public class QProps {
	private String mDocumentId;
	private String mName;
	private String mDetails;
	/**
	 * Held as an int, not a boolean; nothing here limits its range or gives its values a meaning.
	 */
	private int mIsObligatory;
	private boolean mHasActualResponses;
	
	public QProps(String aDocumentId, String aName, String aDetails, int aIsObligatory, boolean aHasActualResponses) {
		mDocumentId = aDocumentId;
		mName = aName;
		mDetails = aDetails;
		mIsObligatory = aIsObligatory;
		mHasActualResponses = aHasActualResponses;
	}
	
	public final String getDocumentId() {
		return mDocumentId;
	}
	
	public final String getName() {
		return mName;
	}
	
	public final String getDetails() {
		return mDetails;
	}
	
	public final int getIsObligatory() {
		return mIsObligatory;
	}
	
	public final boolean hasActualResponses() {
		return mHasActualResponses;
	}
}
