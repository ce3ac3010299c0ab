/*
 * Wraps a view's context in the theme overlay named by its materialThemeOverlay attribute, then
 * applies the view's own theme on top of that overlay. wrap reads the overlay id from the XML
 * attributes, the default style attribute and the default style resource. It reads the view's own
 * theme from the XML attributes only. Both readers recycle their TypedArray before returning.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class MaterialThemeOverlay {
    /**
     * Index order matters: obtainAndroidThemeOverlayId() reads android:theme at 0 and the second attribute at 1.
     */
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};
    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};

    private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
        int themeId = array.getResourceId(0, 0);
        int materialThemeId = array.getResourceId(1, 0);
        array.recycle();
        // android:theme wins; the second attribute is used only when the first is unset (0).
        return themeId == 0 ? materialThemeId : themeId;
    }

    /**
     * Unlike the theme lookup, this one passes defStyleAttr and defStyleRes, so an overlay set in
     * a default style counts as well as one set in the tag. A result of 0 means no overlay.
     */
    private static int obtainMaterialThemeOverlayId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray array = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        int id = array.getResourceId(0, 0);
        array.recycle();
        return id;
    }

    public static Context wrap(Context baseContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlayId = obtainMaterialThemeOverlayId(baseContext, attrs, defStyleAttr, defStyleRes);
        // Only the resource id is compared. A context already wrapped with this same overlay is
        // returned unchanged, so wrapping twice does not stack a second layer.
        boolean alreadyOverlayed = (baseContext instanceof ContextThemeWrapper) && ((ContextThemeWrapper) baseContext).getThemeResId() == overlayId;
        // Returns baseContext unchanged when no overlay is set or it is already a ContextThemeWrapper whose getThemeResId()
        // equals overlayId.
        if (overlayId == 0 || alreadyOverlayed) {
            return baseContext;
        }
        // Wrap the context with the overlay and re-apply the view's own theme on top of it
        ContextThemeWrapper overlayContext = new ContextThemeWrapper(baseContext, overlayId);
        // Read from baseContext and attrs without default styles, so only a theme given on the
        // view's own tag is applied.
        int overlayThemeId = obtainAndroidThemeOverlayId(baseContext, attrs);
        if (overlayThemeId != 0) {
            // force=true lets the view's own theme override values the overlay set.
            overlayContext.getTheme().applyStyle(overlayThemeId, true);
        }
        return overlayContext;
    }
}
