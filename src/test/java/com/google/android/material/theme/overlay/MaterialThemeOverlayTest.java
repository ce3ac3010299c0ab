/*
 * Checks MaterialThemeOverlay.wrap against attribute sets built by Robolectric. An overlay
 * attribute wraps the context in a ContextThemeWrapper that carries the overlay style. A view's
 * own android:theme takes precedence over the overlay. The same context comes back when there is
 * nothing to add. Themes are compared through the resolved colorBackgroundFloating color.
 */
package com.google.android.material.theme.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.telrevan.filetransfer.sharefiles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialThemeOverlayTest {

    private final Context base = RuntimeEnvironment.getApplication();

    /**
     * Resolves with resolveRefs true, so value.data holds the final color rather than a reference.
     */
    private static int floatingBackground(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorBackgroundFloating, value, true);
        return value.data;
    }

    @Test
    public void wrapsWithTheOverlayAndTheViewsOwnThemeWins() {
        AttributeSet dark = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.AppCompat.Dark").build();
        // The attribute set carries only the overlay, so the wrapped context's floating background
        // must be the dark color.
        Context wrapped = MaterialThemeOverlay.wrap(base, dark, 0, 0);
        assertEquals(R.style.ThemeOverlay_AppCompat_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        assertEquals(base.getColor(R.color.background_floating_material_dark), floatingBackground(wrapped));

        // Both attributes are present; the light theme from android:theme wins, so the light color
        // is expected.
        AttributeSet darkUnderLight = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@style/ThemeOverlay.AppCompat.Dark")
                .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.AppCompat.Light").build();
        assertEquals(base.getColor(R.color.background_floating_material_light), floatingBackground(MaterialThemeOverlay.wrap(base, darkUnderLight, 0, 0)));

        // No overlay, or the context already carries it: the context comes back as it is.
        assertSame(base, MaterialThemeOverlay.wrap(base, Robolectric.buildAttributeSet().build(), 0, 0));
        // Wrapping a context that already has the overlay applied returns that same instance, not
        // a second wrapper.
        assertSame(wrapped, MaterialThemeOverlay.wrap(wrapped, dark, 0, 0));
    }
}
