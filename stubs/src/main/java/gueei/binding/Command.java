// Stand-in for Android-Binding's gueei.binding.Command (not served by any registry): an action a view invokes.
package gueei.binding;

import android.view.View;

public abstract class Command {
    public abstract void Invoke(View view, Object... args);

    public void InvokeCommand(View view, Object... args) { Invoke(view, args); }
}
