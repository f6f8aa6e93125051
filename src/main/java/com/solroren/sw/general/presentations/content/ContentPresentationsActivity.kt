/*
 * Hosts ContentPresentationFragment in the activity frame, with the action bar and the internet
 * availability view hidden. The fragment is added only when the frame is empty, because after
 * recreation the fragment manager already holds the retained fragment and adding another would
 * stack a second one.
 */
package com.solroren.sw.general.presentations.content

import android.os.Bundle
import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.logging.Activity
import com.solroren.sw.corelib.logging.Event
import com.solroren.sw.corelib.logging.Logger
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity

class ContentPresentationsActivity : ToolbarActivity() {

    companion object {
        const val EXTRAS_SELECTION_MODE = "ContentPresentationsActivity.EXTRAS_SELECTION_MODE"
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }

        hideInetAvailabilityView()

        if (supportFragmentManager.findFragmentById(R.id.activity_frame_layout) == null) {
            val fragment = ContentPresentationFragment()
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.activity_frame_layout, fragment)
                .commit()
        }
    }


    override fun getActivityNameId(): Int? = null

    override fun onBackPress(): Boolean {
        // Logs the back press under Event.Territory before the base class handles it.
        Logger.log(Event.Territory, Activity.Back)
        return super.onBackPress()
    }

    override fun getDrawerState(savedInstanceState: Bundle?): Int {
        return 2
    }

}
