/*
 * Returns the activity's ViewModelStore each time it is invoked.
 */
package com.solroren.sw.module.content.camera

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke() = activity.viewModelStore
}
