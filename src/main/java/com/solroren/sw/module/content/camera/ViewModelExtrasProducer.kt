/*
 * Supplies CreationExtras for view model creation, falling back to the activity's defaults when no
 * producer is given. Its function type fits ViewModelLazy's extrasProducer parameter.
 */
package com.solroren.sw.module.content.camera

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke() = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
