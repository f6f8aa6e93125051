// Stand-in for Android-Binding's gueei.binding.listeners.ViewMulticastListener (not served by any registry):
// one listener set on a view that passes each event on to many listeners.
package gueei.binding.listeners;

import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ViewMulticastListener<T> {
    protected final CopyOnWriteArrayList<T> mListeners = new CopyOnWriteArrayList<>();

    public abstract void registerToView(View view);

    public void register(T listener) { if (!mListeners.contains(listener)) mListeners.add(listener); }

    public void registerWithHighPriority(T listener) { mListeners.remove(listener); mListeners.add(0, listener); }

    public void unregister(T listener) { mListeners.remove(listener); }
}
