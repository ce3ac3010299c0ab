// Stand-in for the data binding runtime's ViewDataBinding (androidx.databinding, not served as a
// package): the base of the binding classes.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {

    /**
     * This stub keeps nothing, unlike the library's constructor, which stores the root view for
     * getRoot().
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
    }
}
