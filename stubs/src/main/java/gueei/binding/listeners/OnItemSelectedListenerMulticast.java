// Stand-in for Android-Binding's gueei.binding.listeners.OnItemSelectedListenerMulticast (not served by any registry).
package gueei.binding.listeners;

import android.view.View;
import android.widget.AdapterView;

public class OnItemSelectedListenerMulticast extends ViewMulticastListener<AdapterView.OnItemSelectedListener>
        implements AdapterView.OnItemSelectedListener {
    @Override public void registerToView(View view) {
        ((AdapterView<?>) view).setOnItemSelectedListener(this);
    }

    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        for (AdapterView.OnItemSelectedListener l : mListeners) l.onItemSelected(parent, view, position, id);
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
        for (AdapterView.OnItemSelectedListener l : mListeners) l.onNothingSelected(parent);
    }
}
