/*
 * Gives access to a QRModel through getQRPair.
 */
package com.solroren.sw.general.questionnaire.db;

import com.solroren.sw.general.questionnaire.QRModel;

public interface QRProvider {
	QRModel getQRPair();
}
