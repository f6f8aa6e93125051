// Stand-in for Android-Binding's gueei.binding.exception.AttributeNotDefinedException (not served by any registry).
package gueei.binding.exception;

public class AttributeNotDefinedException extends Exception {
    public AttributeNotDefinedException(String message) { super(message); }
}
