/*
 * Runs tasks on the main looper through a Handler, optionally after a delay. Handler.post returns
 * false when the looper is quitting, and that case becomes RejectedExecutionException, as the
 * Executor contract expects.
 */
package com.solroren.sw.module.content.image_stitcher

import android.os.Handler
import android.os.Looper

import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

class MainThreadExecutor : Executor {
	private val handler = Handler(Looper.getMainLooper())

	override fun execute(command: Runnable) {
		if (!handler.post(command)) {
			throw RejectedExecutionException("$handler is shutting down")
		}
	}

	fun executeDelayed(delayMillis: Long, command: Runnable) {
		if (!handler.postDelayed(command, delayMillis)) {
			throw RejectedExecutionException("$handler is shutting down")
		}
	}
}
