package com.solroren.sw.SWE.pure.merchandising.general.interfaces;

/**
 * on enforcement changed event listener interface
 */
public interface OnEnforcementChangeListener
{
    /**
     * Called when enforcement changes; parent is the owning object.
     */
    void onEnforcementChange(Object parent);
}
