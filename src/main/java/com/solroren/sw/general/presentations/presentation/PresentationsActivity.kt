/*
 * Hosts the presentations screen. On creation it hides the action bar and the
 * internet-availability view, then puts a PresentationsFragment into the activity frame. It logs
 * each back press before passing it to the base class, and lets callers lock the drawer closed or
 * unlock it.
 */
package com.solroren.sw.general.presentations.presentation

import android.os.Bundle
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.logging.Activity
import com.solroren.sw.corelib.logging.Event
import com.solroren.sw.corelib.logging.Logger
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity

class PresentationsActivity : ToolbarActivity() {

    companion object {
        const val EXTRAS_SELECTION_MODE = "PresentationsActivity.EXTRAS_SELECTION_MODE"
    }

    override fun onCreateActivity(savedInstanceState: Bundle?) {
        supportActionBar?.hide()
        hideInetAvailabilityView()
        // A fragment already in the frame means the fragment manager restored it, for example
        // after rotation, so adding another would stack a duplicate.
        if (supportFragmentManager.findFragmentById(R.id.activity_frame_layout) == null) {
            val fragment: Fragment = PresentationsFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment)
                    .commit()
        }
    }

    override fun getActivityNameId(): Int? = null

    override fun getDrawerState(savedInstanceState: Bundle?): Int {
        return 2
    }

    override fun onBackPress(): Boolean {
        Logger.log(Event.Territory, Activity.Back)
        return super.onBackPress()
    }

    fun lockDrawer(lock: Boolean) {
        // A true value locks the drawer closed, and false unlocks it again.
        mDrawerLayout.setDrawerLockMode(
                if (lock) {
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                } else {
                    DrawerLayout.LOCK_MODE_UNLOCKED
                })
    }
}
