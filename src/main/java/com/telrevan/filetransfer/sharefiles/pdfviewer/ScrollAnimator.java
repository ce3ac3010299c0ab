/*
 * Runs PDFView's animated motion: flings through an OverScroller that computeScroll advances, and
 * 400 ms decelerating ValueAnimators that scroll to an offset along one axis or zoom around a
 * point. Each step moves or zooms the view, and for scrolls it also loads pages for the new
 * offset. When a motion finishes, it loads pages, calls hideDelayed on the scroll handle if there
 * is one and, after flings and zooms, snaps to a page. Starting any motion first stops the current
 * animator and fling, so only one motion runs at a time.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

class ScrollAnimator {
    private OverScroller scroller;
    private ValueAnimator animator;

    /**
     * isScrolling covers a fling and isAnimating covers a scroll started by animateToOffset; zoom
     * animations set neither, so isRunning ignores them.
     */
    private boolean isScrolling = false;
    private boolean isAnimating = false;

    private PDFView pdfView;

    /**
     * Each frame zooms to the animated value around a fixed centre; at the end it loads pages,
     * hides the handle and snaps to a page.
     */
    class ZoomListener implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private final float centerX;
        private final float centerY;

        public ZoomListener(float centerX, float centerY) {
            this.centerX = centerX;
            this.centerY = centerY;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            pdfView.zoomCenteredTo(value, new PointF(centerX, centerY));
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            pdfView.loadPages();
            hideScrollHandle();
            pdfView.performPageSnap();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Each frame moves only the Y offset and loads pages for that position; cancel or end loads
     * pages and clears isAnimating.
     */
    class VerticalScrollListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float offset = (float) animation.getAnimatedValue();
            pdfView.moveTo(pdfView.getCurrentXOffset(), offset);
            pdfView.loadPageByOffset();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            pdfView.loadPages();
            isAnimating = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            pdfView.loadPages();
            hideScrollHandle();
            isAnimating = false;
        }
    }

    /**
     * Works like the vertical listener but along X, keeping the current Y offset.
     */
    class HorizontalScrollListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            float offset = (float) animation.getAnimatedValue();
            pdfView.moveTo(offset, pdfView.getCurrentYOffset());
            pdfView.loadPageByOffset();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            pdfView.loadPages();
            isAnimating = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            pdfView.loadPages();
            hideScrollHandle();
            isAnimating = false;
        }
    }


    public ScrollAnimator(PDFView pdfView) {
        this.pdfView = pdfView;
        scroller = new OverScroller(pdfView.getContext());
    }

    private void hideScrollHandle() {
        if(pdfView.getScrollHandle() != null)
            pdfView.getScrollHandle().hideDelayed();
    }

    /**
     * Each call advances the fling and moves the view. The first call after the scroller finishes,
     * while isScrolling is still true, does the final load, handle hide and page snap, then clears
     * the flag so this happens only once.
     */
    void computeScroll() {
        if (scroller.computeScrollOffset()) {
            pdfView.moveTo(scroller.getCurrX(), scroller.getCurrY());
            pdfView.loadPageByOffset();
        }else if(isScrolling) {
            isScrolling = false;
            pdfView.loadPages();
            hideScrollHandle();
            pdfView.performPageSnap();
        }
    }

    public boolean isRunning() {
        return  isScrolling || isAnimating;
    }


    public void fling (int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY) {
        // stopAnimations also force-finishes the scroller and clears isScrolling, so the flag is
        // set only afterwards.
        stopAnimations();
        isScrolling = true;
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void animateToOffset(float finalOffset) {
        if(pdfView.isSwipeVertical()) {
            animateVertical(pdfView.getCurrentYOffset(), finalOffset);
        }else
            animateHorizontal(pdfView.getCurrentXOffset(), finalOffset);

        // Set after the animation starts, because starting it cancels any previous animator, whose
        // listener clears isAnimating.
        isAnimating = true;
    }

    public void animateHorizontal(float from, float to) {
        stopAnimations();
        animator = ValueAnimator.ofFloat(from, to);
        HorizontalScrollListener horizontalScrollListener = new HorizontalScrollListener();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(horizontalScrollListener);
        animator.addListener(horizontalScrollListener);
        animator.setDuration(400);
        animator.start();
    }

    public void animateVertical(float from, float to) {
        stopAnimations();
        animator = ValueAnimator.ofFloat(from, to);
        VerticalScrollListener verticalScrollListener = new VerticalScrollListener();
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(verticalScrollListener);
        animator.addListener(verticalScrollListener);
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Animates the zoom level from start to target around the given point.
     */
    public void animateZoom(float centerX, float centerY, float start, float target) {
        stopAnimations();
        animator =ValueAnimator.ofFloat(start, target);
        animator.setInterpolator(new DecelerateInterpolator());
        ZoomListener zoomListener = new ZoomListener(centerX, centerY);
        animator.addUpdateListener(zoomListener);
        animator.addListener(zoomListener);
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Cancelling runs the old animator's listeners; for scroll animations these clear isAnimating
     * and load pages.
     */
    public void stopAnimations() {
        if(animator != null) {
            animator.cancel();
            animator = null;
        }
        stopFling();
    }


    /**
     * Clearing isScrolling keeps computeScroll from running the end-of-fling load and snap for a
     * fling that was stopped.
     */
    public void stopFling() {
        isScrolling = false;
        scroller.forceFinished(true);
    }


}
