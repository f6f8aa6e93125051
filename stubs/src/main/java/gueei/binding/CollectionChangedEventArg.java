// Stand-in for Android-Binding's gueei.binding.CollectionChangedEventArg (not served by any registry): what changed in a collection.
package gueei.binding;

public class CollectionChangedEventArg {
    public enum Action { Add, Remove, Replace, Reset }

    private final Action mAction;

    public CollectionChangedEventArg(Action action) { mAction = action; }

    public Action getAction() { return mAction; }
}
