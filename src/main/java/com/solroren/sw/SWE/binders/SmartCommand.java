/*
 * Debounces a binding command. Invoke runs smartInvoke only when not blocked, then blocks further
 * calls for mStopDuration milliseconds (300 by default) until a delayed Handler post re-enables
 * it.
 */
package com.solroren.sw.SWE.binders;

import android.os.Handler;
import android.view.View;

import gueei.binding.Command;

public abstract class SmartCommand extends Command {
    public static final int STOP_100 = 100;
    public static final int STOP_300 = 300;
	public static final int STOP_500 = 500;
    public static final int STOP_1000 = 1000;

	private boolean mCanInvoke = true;
    private final int mStopDuration;

    public SmartCommand(){
        mStopDuration = STOP_300;
    }

    public SmartCommand(int durationInMilliseconds){
        mStopDuration = durationInMilliseconds;
    }

	final public void Invoke(View view, Object... args) {
		if (mCanInvoke){
			blockInvoke();
			smartInvoke(view, args);
		}
	}

	abstract public void smartInvoke(View view, Object... args);

	private void blockInvoke() {
		mCanInvoke = false;
		// new Handler() binds to the calling thread's Looper, so Invoke must be called on a thread
		// that has one, usually the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mCanInvoke = true;
			}
		}, mStopDuration);
	}
}
