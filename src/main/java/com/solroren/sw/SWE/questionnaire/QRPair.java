/*
 * Mutable holder of three strings: a questionnaire id, a response id and a name. Each has a plain
 * getter and setter with no checks, so any of them may be null. Instances are the element type of
 * QRList, which QRProvider returns.
 */
package com.solroren.sw.SWE.questionnaire;

public class QRPair {
	private String mQuestionaireId;
	private String mResponseId;
	private String mName;
	
	public QRPair(String aQuestionaireId, String aResponseId, String aName) {
		mQuestionaireId = aQuestionaireId;
		mResponseId = aResponseId;
		mName = aName;
	}
	
	public final String getQuestionaireId() {
		return mQuestionaireId;
	}
	
	public final void setQuestionaireId(String aQuestionaireId) {
		mQuestionaireId = aQuestionaireId;
	}
	
	public final String getResponseid() {
		return mResponseId;
	}
	
	public final void setResponseId(String aResponseId) {
		mResponseId = aResponseId;
	}
	
	public final String getName() {
		return mName;
	}
	
	public final void setName(String aName) {
		mName = aName;
	}
}
