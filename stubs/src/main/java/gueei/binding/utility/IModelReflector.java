// Stand-in for Android-Binding's gueei.binding.utility.IModelReflector (not served by any registry): reads a model's
// property by name.
package gueei.binding.utility;

public interface IModelReflector {
    Object getPropertyByName(String name, Object model) throws Exception;
}
