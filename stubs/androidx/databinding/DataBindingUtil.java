// Stand-in for the data binding runtime's DataBindingUtil (androidx.databinding, not served as a
// package): sets an activity's content and binds its root through the app's mappers.
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    /** The app's merged mapper, androidx.databinding.DataBinderMapperImpl, as the build makes it. */
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Only the last root is bound. The library binds every root a merge layout adds.
        View root = content.getChildAt(content.getChildCount() - 1);
        @SuppressWarnings("unchecked")
        T binding = (T) sMapper.getDataBinder(null, root, layoutId);
        return binding;
    }
}
