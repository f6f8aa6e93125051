// Stand-in for Android-Binding's gueei.binding.BindingType (not served by any registry).
package gueei.binding;

public enum BindingType { NoBinding, OneWay, TwoWay }
