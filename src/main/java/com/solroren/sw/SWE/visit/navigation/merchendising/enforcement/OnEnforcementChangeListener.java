/*
 * Callback that the photo and evaluation trees call, passing themselves, after they reload.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

public interface OnEnforcementChangeListener {
     void onEnforcementChange(Object staff);
}
