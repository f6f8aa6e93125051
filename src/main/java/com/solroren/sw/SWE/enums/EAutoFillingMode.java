package com.solroren.sw.SWE.enums;

/**
 * The numbers in the comment above equal each constant's ordinal(), so keep this order.
 */
public enum EAutoFillingMode {
    /**
     * 0 - the hint button is not displayed,
     * 1 - automatic population of the field occurs by clicking on the tooltip,
     * 2 - the hint button is displayed only for fields whose auto-complete has been turned on,
     * 3 - the hint button is displayed for all fields (including those that have autofill turned off)
     */

    OFF, AUTO_FILLING, TOOLTIP, ALWAYS_SHOW_TOOLTIP
}
