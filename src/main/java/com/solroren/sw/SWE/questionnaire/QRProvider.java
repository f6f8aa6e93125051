/*
 * Contract for any source that can hand out a QRList of QRPair entries.
 */
package com.solroren.sw.SWE.questionnaire;

public interface QRProvider {
	public QRList getQRList();
}
