/*
 * Plays a "fly to target" effect. A new ImageView is placed on a transparent overlay added to the
 * window's decor view. It takes the drawable of the source view when that view is an ImageView.
 * Over 800 ms it moves toward the target's centre while shrinking to 20%. When the animation ends
 * the copy is hidden, the overlay is removed and the listener is told.
 */
package com.telrevan.filetransfer.sharefiles.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FlyAnimationHelper {

    /**
     * Lets callers react when the flight starts and ends; either call is skipped when the listener
     * is null.
     */
    public interface FlyAnimationListener {
        void onAnimationStart(Animation animation);
        void onAnimationEnd(Animation animation);
    }

    /**
     * Adds a full-screen transparent LinearLayout to the window's decor view; each call adds
     * another one, which flyToTarget removes when its animation ends.
     */
    public static ViewGroup createOverlay(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout overlay = new LinearLayout(activity);
        overlay.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundResource(android.R.color.transparent);
        decorView.addView(overlay);
        return overlay;
    }

    public static void flyToTarget(Activity activity, View source, View target, FlyAnimationListener listener) {
        final ViewGroup viewGroup = createOverlay(activity);
        final ImageView imageView = new ImageView(activity);
        viewGroup.addView(imageView);

        // Window coordinates line up with margins in the overlay because the overlay fills the
        // decor view, whose origin is the window's top-left.
        int[] loc1 = new int[2];
        int[] loc2 = new int[2];
        source.getLocationInWindow(loc1);
        target.getLocationInWindow(loc2);

        ViewGroup.LayoutParams params1 = source.getLayoutParams();
        ViewGroup.LayoutParams params2 = target.getLayoutParams();
        // The copy takes the raw width and height from the source's layout params. MATCH_PARENT
        // (-1) or WRAP_CONTENT (-2) pass through as those modes, not as pixel sizes.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(params1.width,params1.height);
        params.leftMargin = loc1[0];
        params.topMargin = loc1[1];
        imageView.setLayoutParams(params);

        if (source != null && source instanceof ImageView) {
            ImageView v = (ImageView) source;
            Drawable img = v.getDrawable();
            if (img != null) {
                imageView.setImageDrawable(img);
            } else {
                imageView.setImageDrawable(null);
            }
        }

        // Moves the copy's top-left corner to the target's centre. For a source at (100,500) and a
        // 40×40 target at (300,80): toX = 200 + 20 = 220 and toY = -420 + 20 = -400.
        int toXDelta = (loc2[0] - loc1[0]) + params2.width/2;
        int toYDelta = (loc2[1] - loc1[1]) + params2.height/2;

        // X and Y are separate linear animations, so the two axes move at a steady, independent
        // pace.
        TranslateAnimation translate1 = new TranslateAnimation(0, toXDelta, 0, 0);
        translate1.setInterpolator(new LinearInterpolator());
        translate1.setRepeatCount(0);
        translate1.setFillAfter(true);

        TranslateAnimation translate2 = new TranslateAnimation(0, 0, 0, toYDelta);
        translate2.setInterpolator(new LinearInterpolator());
        translate2.setRepeatCount(0);
        translate1.setFillAfter(true);

        // With no pivot given, the copy shrinks toward its own top-left corner, which is the point
        // the translations move.
        ScaleAnimation scale = new ScaleAnimation(1,0.2f,1,0.2f);
        scale.setInterpolator(new LinearInterpolator());
        scale.setFillAfter(true);

        // Passing false lets each child keep its own interpolator. setDuration on the set gives
        // all three children the same 800 ms.
        AnimationSet set = new AnimationSet(false);
        // The set itself does not hold the final frame; onAnimationEnd hides the copy, so the view
        // never jumps back into sight.
        set.setFillAfter(false);
        set.addAnimation(scale);
        set.addAnimation(translate2);
        set.addAnimation(translate1);
        set.setDuration(800);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null)
                    listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The copy is hidden, and the overlay leaves the window once this callback is over.
                imageView.setVisibility(View.GONE);
                // The removal is posted so the view tree is not changed while this animation
                // callback is still running. The decor view is looked up again because the overlay
                // was attached there.
                viewGroup.post(() -> ((ViewGroup) activity.getWindow().getDecorView()).removeView(viewGroup));
                if (listener != null)
                    listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageView.startAnimation(set);
    }

}
