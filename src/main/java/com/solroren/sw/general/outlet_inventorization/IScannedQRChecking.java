/*
 * Callbacks for handling scanned barcode or QR content: checking it, adding it, assigning it to an
 * item.
 */
package com.solroren.sw.general.outlet_inventorization;

public interface IScannedQRChecking {

    void checkScannedQr(String content);

    boolean addScanCode(String content);

    /**
     * @param content barcode content
     */
    boolean setScanCodeToItem(String content);
}
