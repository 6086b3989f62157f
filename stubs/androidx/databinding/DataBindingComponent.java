// Stand-in for the data binding runtime (androidx.databinding), which no registry serves: the
// component that generated bindings are handed. No binding adapters are used, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
