/*
 * A host implements this so a child fragment can call it with nothing, a SummaryFragment resize
 * listener or an outlet id.
 */
package com.solroren.sw.SWE.routes.listener;

import com.solroren.sw.SWE.visit.summary.SummaryFragment;

public interface OnChildFragmentInteractionListener {
	void reinitSummaryFragment();
	void onSummaryMenuClick(SummaryFragment.IOnResizeListener listener);
	void onOutletSelected(long outletId);
}
