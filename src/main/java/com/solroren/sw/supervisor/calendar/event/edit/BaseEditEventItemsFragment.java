/*
 * Base for fragments that edit parts of an event. Each start enables their views unless the host
 * intent sets the subordinate-event flag, which is read under its literal key and treated as false
 * when absent.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public abstract class BaseEditEventItemsFragment extends ToolbarFragment {

    public abstract boolean isReadyToClose();

    public abstract void onBackPressed();

    public abstract void done();

    public abstract void enableViews(boolean enabled);

    @Override
    public void onStart() {
        super.onStart();
        enableViews(!getActivity().getIntent().getBooleanExtra("EditEventItemsActivity.EXTRAS_IS_SUBORDINATE_EVENT_TAG", false));
    }
}
