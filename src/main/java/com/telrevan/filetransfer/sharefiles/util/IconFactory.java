/*
 * Builds IconicsDrawable instances from an IIcon with preset color, padding and size in dp. Every
 * method follows the same steps: create a drawable with AppConfig.getInstance() as its context,
 * set the icon and a color resource, optionally set padding, then set the size. The methods differ
 * only in those values, and no state is kept between calls.
 */
package com.telrevan.filetransfer.sharefiles.util;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

public class IconFactory {

    /**
     * Each factory call builds a new IconicsDrawable from AppConfig.getInstance(), so no instance is shared
     * between callers.
     */
    public static IconicsDrawable whiteIcon32(IIcon icon) {
        IconicsDrawable d = new IconicsDrawable(AppConfig.getInstance());
        d.icon(icon);
        d.colorRes(R.color.white);
        d.paddingDp(5);
        d.sizeDp(32);
        return d;
    }

    /**
     * Applies the same settings as whiteIcon32: white, 5dp padding and 32dp size.
     */
    public static IconicsDrawable whiteIconDefault(IIcon icon) {
        IconicsDrawable d = new IconicsDrawable(AppConfig.getInstance());
        d.icon(icon);
        d.colorRes(R.color.white);
        d.paddingDp(5);
        d.sizeDp(32);
        return d;
    }

    /**
     * The caller picks the size in dp, and the padding is fixed at 3dp.
     */
    public static IconicsDrawable greyIconSized(IIcon icon, int size) {
        IconicsDrawable d = new IconicsDrawable(AppConfig.getInstance());
        d.icon(icon);
        d.colorRes(R.color.grey_600);
        d.paddingDp(3);
        d.sizeDp(size);
        return d;
    }

    /**
     * colorRes is passed to colorRes(), so it must be a color resource id, not a packed color
     * value.
     */
    public static IconicsDrawable tintedIcon(IIcon icon, int colorRes) {
        IconicsDrawable d = new IconicsDrawable(AppConfig.getInstance());
        d.icon(icon);
        d.colorRes(colorRes);
        d.paddingDp(1);
        d.sizeDp(24);
        return d;
    }

    /**
     * Unlike greyIconSized, this never calls paddingDp, so that setting keeps whatever value IconicsDrawable starts
     * with.
     */
    public static IconicsDrawable greyIcon24(IIcon icon) {
        IconicsDrawable d = new IconicsDrawable(AppConfig.getInstance());
        d.icon(icon);
        d.colorRes(R.color.grey_600);
        d.sizeDp(24);
        return d;
    }

    /**
     * Uses the same padding as greyIconSized but takes the color resource from the caller.
     */
    public static IconicsDrawable colorIcon(IIcon icon, int colorRes, int size) {
        IconicsDrawable d = new IconicsDrawable(AppConfig.getInstance());
        d.icon(icon);
        d.colorRes(colorRes);
        d.paddingDp(3);
        d.sizeDp(size);
        return d;
    }

    /**
     * Like greyIcon24, this skips paddingDp, unlike whiteIcon32.
     */
    public static IconicsDrawable whiteIconSized(IIcon icon, int size) {
        IconicsDrawable d = new IconicsDrawable(AppConfig.getInstance());
        d.icon(icon);
        d.colorRes(R.color.white);
        d.sizeDp(size);
        return d;
    }
}
