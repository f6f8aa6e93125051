// Stand-in for Android-Binding's gueei.binding.listeners.OnItemClickListenerMulticast (not served by any registry).
package gueei.binding.listeners;

import android.view.View;
import android.widget.AdapterView;

public class OnItemClickListenerMulticast extends ViewMulticastListener<AdapterView.OnItemClickListener>
        implements AdapterView.OnItemClickListener {
    @Override public void registerToView(View view) {
        ((AdapterView<?>) view).setOnItemClickListener(this);
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (AdapterView.OnItemClickListener l : mListeners) l.onItemClick(parent, view, position, id);
    }
}
