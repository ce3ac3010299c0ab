/*
 * Shows an image fitted inside the view, lets the user pinch to zoom it between 1 and maxZoom
 * times the fitted size, and lets the user drag it when zoomed, all through one image Matrix.
 * onMeasure records the view size, and fitToView scales the recorded bitmap size to fit, centres
 * it with equal padding and resets zoom, so setImageBitmap or setImageDrawable must supply a size
 * before a measure pass for fitting to happen. Each touch goes first to a ScaleGestureDetector,
 * whose listener calls zoomAt, and then to a drag handler. Both keep the translation inside limits
 * derived from zoom and padding.
 */
package com.telrevan.filetransfer.sharefiles.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PinchImageView extends SimpleImageView {
    /**
     * Gesture state: DRAG after a finger goes down, ZOOM once a pinch begins, NONE after any
     * finger lifts. Only DRAG lets moves pan the image.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Zoom relative to the fitted size, kept in [1, maxZoom]; fitToView resets it to 1.
     */
    private float zoom;
    private int touchMode = NONE;
    private PointF lastPoint = new PointF();
    private PointF startPoint = new PointF();
    /**
     * View size taken from the measure specs in onMeasure.
     */
    private float viewWidth;
    private float viewHeight;
    /**
     * Displayed image size at zoom 1, set by fitToView.
     */
    private float imageWidth;
    private float imageHeight;
    /**
     * Half the empty space left on each axis when the image is fitted, used to centre it.
     */
    private float paddingX;
    private float paddingY;
    /**
     * Largest allowed leftward or upward pan; clamping keeps each translation within
     * [-maxTranslate, 0]. With a 1000x2000 view and a 500x500 bitmap, the fit scale is 2, paddingX
     * is 0 and paddingY is 500, so at zoom 2 maxTranslateX is 1000 and maxTranslateY is
     * (4000-2000)-2*500*2 = 0.
     */
    private float maxTranslateX,maxTranslateY;
    /**
     * Source size in pixels from the last bitmap or drawable; 0 means unknown.
     */
    private float bitmapWidth, bitmapHeight;
    /**
     * Reused buffer for the 9 matrix entries.
     */
    private float[] matrixValues;
    private float maxZoom = 3f;

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.zoom = 1.0f;
        initView(context);
    }

    /**
     * Applies one pinch step and keeps the matrix scale in step with zoom. When clamping applies,
     * the step is recomputed so the matrix lands exactly on the limit: zoom 2.5 with step 1.5
     * gives 3.75, which is clamped to 3, so the step becomes 3/2.5 = 1.2.
     */
    private void zoomAt(float zoomStep, float x, float y) {

        float prevZoom = zoom;
        zoom *= zoomStep;

        if (zoom > maxZoom) {
            zoom = maxZoom;
            zoomStep = maxZoom / prevZoom;
        } else if (zoom < 1) {
            zoom = 1;
            zoomStep = 1 / prevZoom;
        }

        // Pan limits are updated for the new zoom before the clamping below uses them.
        maxTranslateX = (viewWidth * zoom - viewWidth) - 2 * paddingX * zoom;
        maxTranslateY = (viewHeight * zoom- viewHeight)  - 2 * paddingY * zoom;

        // While the scaled image does not fill the view on at least one axis, it is scaled about
        // the view centre, so that axis stays centred instead of following the fingers.
        if( (zoom * imageWidth <= viewWidth) || (zoom * imageHeight <= viewHeight) ) {
            matrix.postScale(zoomStep, zoomStep, viewWidth / 2, viewHeight / 2);
            // Translation is corrected only when zooming out.
            if(zoomStep < 1) {
                matrix.getValues(matrixValues);
                float tx = matrixValues[Matrix.MTRANS_X];
                float ty = matrixValues[Matrix.MTRANS_Y];

                // If the image is narrower than the view, only the vertical pan is clamped;
                // otherwise only the horizontal one.
                if( Math.round(   (imageWidth * zoom))  < viewWidth) {
                    if (ty < -maxTranslateY) {
                        matrix.postTranslate(0, -(ty + maxTranslateY));
                    } else if (ty > 0) {
                        matrix.postTranslate(0, -ty);
                    }
                }
                else {
                    if (tx < -maxTranslateX) {
                        matrix.postTranslate(-(tx + maxTranslateX), 0);
                    } else if (tx > 0) {
                        matrix.postTranslate(-tx, 0);
                    }
                }
            }
        }  else{
            // The image covers the view, so it is scaled about the pinch focus, and on zoom-out
            // both axes are clamped.
            matrix.postScale(zoomStep, zoomStep, x, y);
            if(zoomStep < 1) {
                matrix.getValues(matrixValues);
                float tx = matrixValues[Matrix.MTRANS_X];
                float ty = matrixValues[Matrix.MTRANS_Y];
                if (tx < -maxTranslateX) {
                    matrix.postTranslate(-(tx + maxTranslateX), 0);
                } else if (tx > 0) {
                    matrix.postTranslate(-tx, 0);
                }

                if (ty < -maxTranslateY) {
                    matrix.postTranslate(0, -(ty + maxTranslateY));
                } else if (ty > 0) {
                    matrix.postTranslate(0, -ty);
                }
            }
        }
    }

    /**
     * Routes pinch gestures into zoomAt. Entering ZOOM stops the same touch from panning until the
     * next ACTION_DOWN.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = ZOOM;
            return true;
        }
    }

    private void initView(final Context context) {
        // Clickable so that the tap detected on ACTION_UP can be reported through performClick.
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];

        setImageMatrix(matrix);
        // The MATRIX scale type makes the view draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so a pinch updates zoom and touchMode
                // before the switch below reads them.
                scaleDetector.onTouchEvent(event);
                matrix.getValues(matrixValues);
                float tx = matrixValues[Matrix.MTRANS_X];
                float ty = matrixValues[Matrix.MTRANS_Y];
                PointF currentPoint = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastPoint.set(event.getX(), event.getY());
                        startPoint.set(lastPoint);
                        touchMode = DRAG;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each delta is clamped so the resulting translation stays within
                        // [-maxTranslate, 0]. An axis where the scaled image is narrower than the
                        // view is not panned.
                        if (touchMode == DRAG) {
                            float deltaX = currentPoint.x - lastPoint.x;
                            float deltaY = currentPoint.y - lastPoint.y;

                            float scaleWidth = Math.round(imageWidth * zoom);
                            float scaleHeight = Math.round(imageHeight * zoom);

                            if (scaleWidth < viewWidth) {
                                deltaX = 0;
                                if (ty + deltaY > 0)
                                    deltaY = -ty;
                                else if (ty + deltaY < -maxTranslateY)
                                    deltaY = -(ty + maxTranslateY);
                            } else if (scaleHeight < viewHeight) {
                                deltaY = 0;
                                if (tx + deltaX > 0)
                                    deltaX = -tx;
                                else if (tx + deltaX < -maxTranslateX)
                                    deltaX = -(tx + maxTranslateX);
                            } else {
                                if (tx + deltaX > 0)
                                    deltaX = -tx;
                                else if (tx + deltaX < -maxTranslateX)
                                    deltaX = -(tx + maxTranslateX);

                                if (ty + deltaY > 0)
                                    deltaY = -ty;
                                else if (ty + deltaY < -maxTranslateY)
                                    deltaY = -(ty + maxTranslateY);

                            }

                            matrix.postTranslate(deltaX, deltaY);
                            // Deltas are measured from the previous move, not from the start
                            // point.
                            lastPoint.set(currentPoint.x, currentPoint.y);
                        }
                        break;

                    // Movement under 3 pixels on both axes since ACTION_DOWN counts as a tap.
                    case MotionEvent.ACTION_UP:
                        touchMode = NONE;
                        int distX = (int) Math.abs(currentPoint.x - startPoint.x);
                        int distY = (int) Math.abs(currentPoint.y - startPoint.y);
                        if (distX < 3 && distY < 3) {
                            performClick();
                        }
                        break;

                    // Lifting one finger of a pinch ends the gesture, so the remaining finger does
                    // not start panning.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = NONE;
                        break;
                }

                // Every event reapplies the matrix and redraws. Returning true keeps this view
                // receiving the gesture.
                setImageMatrix(matrix);
                invalidate();
                return true; // indicate event was handled
            }

        });
    }

    /**
     * Returns false when the scaled image is narrower than the view, when |tx| plus direction is
     * at most 0, or when |tx| plus the view width plus direction reaches the scaled width;
     * otherwise it returns true.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        matrix.getValues(matrixValues);
        float translateX = Math.abs(matrixValues[Matrix.MTRANS_X]);
        float scaleWidth = Math.round( imageWidth * zoom);

        if( scaleWidth < viewWidth )
            return false;

        if( (translateX + direction) <= 0 )
            return false;

        if( (translateX + viewWidth + direction) >= scaleWidth   )
            return false;

        return true;
    }

    /**
     * Uses the spec sizes rather than the measured size, and refits on every measure pass, which
     * resets any zoom and pan.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        fitToView();
    }

    protected void fitToView() {
        // The product of the comparisons is 0 when either source dimension is 0, so fitting waits
        // until a size is known.
        if(Float.compare(bitmapWidth, 0) *  Float.compare(bitmapHeight, 0) == 0) {
            return;
        }

        float  sX = viewWidth / bitmapWidth;
        float  sY = viewHeight / bitmapHeight;

        // The smaller ratio fits the whole image: a 1000x2000 view and a 500x500 bitmap give sX 2,
        // sY 4 and scale 2.
        float scale = Math.min(sX, sY);

        // setScale replaces the whole matrix, dropping any earlier zoom and pan.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);

        zoom = 1;
        paddingY = viewHeight - (scale * bitmapHeight);
        paddingX = viewWidth - (scale * bitmapWidth);
        paddingY = paddingY / 2;
        paddingX = paddingX / 2;

        matrix.postTranslate(paddingX, paddingY);

        // This equals scale times the bitmap size, because each padding is half of the view size
        // minus the scaled size.
        imageWidth = viewWidth - 2 * paddingX;
        imageHeight = viewHeight - 2 * paddingY;

        // At zoom 1 these come to -2*padding on each axis.
        maxTranslateX = (viewWidth * zoom - viewWidth) - 2 * paddingX * zoom;
        maxTranslateY = (viewHeight * zoom- viewHeight)  - 2 * paddingY * zoom;

        setImageMatrix(matrix);
    }

    /**
     * Only records the size; the image is refitted on the next measure. A null bitmap keeps the
     * previous size.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if(bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if(drawable != null) {
            if(drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                if(bitmapDrawable.getBitmap() != null) {
                    bitmapWidth = bitmapDrawable.getBitmap().getWidth();
                    bitmapHeight = bitmapDrawable.getBitmap().getHeight();
                }
            }else{
                // A drawable with no intrinsic size reports -1, which is stored as 0 so that
                // fitToView skips it.
                int h = drawable.getIntrinsicHeight();
                int w = drawable.getIntrinsicWidth();
                bitmapHeight = h > 0 ? h : 0;
                bitmapWidth = w > 0 ? w : 0;
            }
        }
    }

    /**
     * Applies from the next pinch step; the current zoom is not re-clamped.
     */
    public void setMaxZoom(float maxZoom)
    {
        this.maxZoom = maxZoom;
    }
}
