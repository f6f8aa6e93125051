/*
 * Declares one method, getQRPair, that returns a QRModel to callers.
 */
package com.solroren.sw.module.questionnaire.db;

import com.solroren.sw.module.questionnaire.QRModel;

public interface QRProvider {
    QRModel getQRPair();
}
