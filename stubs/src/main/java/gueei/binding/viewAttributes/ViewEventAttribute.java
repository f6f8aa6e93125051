// Stand-in for Android-Binding's gueei.binding.viewAttributes.ViewEventAttribute (not served by any registry):
// an event of a view that runs the bound Command.
package gueei.binding.viewAttributes;

import android.view.View;

import gueei.binding.Command;
import gueei.binding.ViewAttribute;

public abstract class ViewEventAttribute<Tv extends View> extends ViewAttribute<Tv, Command> {
    private Command mCommand;

    public ViewEventAttribute(Tv view, String attributeName) {
        super(Command.class, view, attributeName);
        registerToListener(view);
    }

    protected abstract void registerToListener(Tv view);

    @Override protected void doSetAttributeValue(Object newValue) {
        if (newValue == null || newValue instanceof Command) mCommand = (Command) newValue;
    }

    @Override public Command get() { return mCommand; }

    public void invokeCommand(View view, Object... args) {
        if (mCommand != null) mCommand.Invoke(view, args);
    }
}
