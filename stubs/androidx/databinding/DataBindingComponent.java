// A small stand-in for the data-binding runtime: the component interface bindings are built with.
package androidx.databinding;

/**
 * The object a binding may be given to supply binding adapters that are instance methods. This
 * project's adapters are all static, so no method is declared and bindings receive null.
 */
public interface DataBindingComponent {
}
