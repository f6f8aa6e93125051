/*
 * Lets a fragment or activity send work to one background thread and queue callbacks that later
 * run on the main thread with the owner passed in. The executor is a ViewModel stored under a
 * per-name key, so it outlives owner recreation, and each attach rebinds it to the new owner
 * through a weak reference. ui() appends to a locked linked queue and posts to a LiveData, whose
 * observer drains the whole queue once the owner is active.
 */
package com.solroren.sw.corelib.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.solroren.sw.corelib.function.Action1;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BgExecutor<T> extends ViewModel {
    /**
     * Singly linked queue node: head is the next callback to run and last is where new nodes are
     * appended.
     */
    private static class ActionNode<T> {
        private Action1<T> action;
        private ActionNode<T> next;

        private ActionNode(Action1<T> action) {
            this.action = action;
        }
    }

    private MutableLiveData<Object> onAction = new MutableLiveData<>();
    private final Observer<? super Object> observer = this::runCallback;

    private WeakReference<T> paramReference;
    private ActionNode<T> head;
    private ActionNode<T> last;

    private final ExecutorService backgroundThreadExecutor =
            java.util.concurrent.Executors.newSingleThreadExecutor();

	public static <T extends Fragment> BgExecutor<T> attach(T fragment) {
        return attach(fragment, null);
	}

	/**
	 * The key joins this class name with the given name, defaulting to the fragment's class name,
	 * so executors with different names on one fragment stay separate.
	 */
	public static <T extends Fragment> BgExecutor<T> attach(T fragment, String bgExecutorName) {
        if (bgExecutorName == null)
		    bgExecutorName = fragment.getClass().getCanonicalName();
        String storeKey = BgExecutor.class.getCanonicalName() + ":" + bgExecutorName;
        BgExecutor<T> executor = ViewModelProviders.of(fragment).get(storeKey, BgExecutor.class);
        executor.onAction.observe(fragment, executor.observer);
		synchronized (executor) {
			executor.paramReference = new WeakReference<>(fragment);
			return executor;
		}
    }

    public static <T extends FragmentActivity> BgExecutor<T> attach(T activity) {
        return attach(activity, null);
    }

    public static <T extends FragmentActivity> BgExecutor<T> attach(T activity, String bgExecutorName) {
        if (bgExecutorName == null)
            bgExecutorName = activity.getClass().getCanonicalName();
        String storeKey = BgExecutor.class.getCanonicalName() + ":" + bgExecutorName;
        BgExecutor<T> executor = ViewModelProviders.of(activity).get(storeKey, BgExecutor.class);
        executor.onAction.observe(activity, executor.observer);
        synchronized (executor) {
            executor.paramReference = new WeakReference<>(activity);
            return executor;
        }
    }

    @Override
    protected void onCleared() {
        // Drops pending callbacks and the owner; tasks already submitted to the background thread
        // still finish, but bg() calls after shutdown are rejected.
        synchronized (this) {
            head = null;
            last = null;
            paramReference.clear();
        }
        backgroundThreadExecutor.shutdown();
    }

    public void ui(Action1<T> action) {
        ui(false, action);
    }

    public void ui(boolean clearCurrent, Action1<T> action) {
        synchronized (this) {
            ActionNode<T> newNode = new ActionNode<>(action);
            // clearCurrent discards callbacks that have not run yet, so this one becomes the
            // entire queue.
            if (clearCurrent || last == null) {
                head = newNode;
                last = newNode;
            } else {
                last.next = newNode;
                last = newNode;
            }
        }
        // LiveData may merge several posts into one delivery; one delivery is enough because
        // runCallback drains every queued node.
        onAction.postValue(new Object());
    }

    public void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void bg(Runnable r) {
        backgroundThreadExecutor.execute(r);
    }

    /**
     * Takes the queue under the lock and runs it outside the lock, so ui() calls made from a
     * callback start a new queue. If the owner has been collected, the nodes taken are dropped
     * without running.
     */
    private void runCallback(Object obj) {
        ActionNode<T> node;
        T paramObject;
        synchronized (this) {
            paramObject = paramReference.get();
            node = head;
            head = null;
            last = null;
        }
        if (paramObject != null) {
            while (node != null) {
                node.action.run(paramObject);
                node = node.next;
            }
        }
    }

}
