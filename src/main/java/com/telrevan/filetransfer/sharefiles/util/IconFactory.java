package com.telrevan.filetransfer.sharefiles.util;

import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;

import d.b.b.b_2;
import d.b.b.c.a_2;

public class IconFactory {

    /**
     * Each factory call builds a new b_2 from AppConfig.getInstance(), so no instance is shared
     * between callers.
     */
    public static b_2 whiteIcon32(a_2 icon) {
        b_2 d = new b_2(AppConfig.getInstance());
        d.n(icon);
        d.h(R.color.white);
        d.u(5);
        d.z(32);
        return d;
    }

    /**
     * Makes exactly the same calls with the same arguments as whiteIcon32, so both return
     * equivalent objects.
     */
    public static b_2 whiteIconDefault(a_2 icon) {
        b_2 d = new b_2(AppConfig.getInstance());
        d.n(icon);
        d.h(R.color.white);
        d.u(5);
        d.z(32);
        return d;
    }

    public static b_2 greyIconSized(a_2 icon, int size) {
        b_2 d = new b_2(AppConfig.getInstance());
        d.n(icon);
        d.h(R.color.grey_600);
        d.u(3);
        d.z(size);
        return d;
    }

    public static b_2 tintedIcon(a_2 icon, int colorRes) {
        b_2 d = new b_2(AppConfig.getInstance());
        d.n(icon);
        d.h(colorRes);
        d.u(1);
        d.z(24);
        return d;
    }

    /**
     * Unlike greyIconSized, this never calls u, so that setting keeps whatever value b_2 starts
     * with.
     */
    public static b_2 greyIcon24(a_2 icon) {
        b_2 d = new b_2(AppConfig.getInstance());
        d.n(icon);
        d.h(R.color.grey_600);
        d.z(24);
        return d;
    }

    public static b_2 colorIcon(a_2 icon, int colorRes, int size) {
        b_2 d = new b_2(AppConfig.getInstance());
        d.n(icon);
        d.h(colorRes);
        d.u(3);
        d.z(size);
        return d;
    }

    /**
     * Like greyIcon24, this skips u, unlike whiteIcon32.
     */
    public static b_2 whiteIconSized(a_2 icon, int size) {
        b_2 d = new b_2(AppConfig.getInstance());
        d.n(icon);
        d.h(R.color.white);
        d.z(size);
        return d;
    }
}
