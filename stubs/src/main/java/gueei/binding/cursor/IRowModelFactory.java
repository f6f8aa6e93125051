// Stand-in for Android-Binding's gueei.binding.cursor.IRowModelFactory (not served by any registry).
package gueei.binding.cursor;

public interface IRowModelFactory<T extends RowModel> {
    T createInstance();
}
