/*
 * Maps a VAT rate percent to its id: 0 gives 1, 10 gives 2, 18 gives 3, and any other rate gives
 * 0.
 */
package com.solroren.sw.SWE.payment;

public class VATRate {
    private VATRate() {

    }
    public static int getVATIdByVATRate(int vatRate) {
        switch (vatRate) {
            case 0:
                return 1;
            case 10:
                return 2;
            case 18:
                return 3;
            default:
                return 0;
        }
    }

}
