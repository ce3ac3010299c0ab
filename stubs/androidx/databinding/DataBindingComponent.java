// Stand-in for the data binding runtime's DataBindingComponent (androidx.databinding, not served
// as a package). No binding adapter of this app needs a component, so it declares nothing.
package androidx.databinding;

public interface DataBindingComponent {
}
