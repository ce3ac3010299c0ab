/*
 * Image view base whose onMeasure lets AppCompatImageView measure and then sets the same measured
 * width and height again, so its sizing matches the parent class.
 */
package com.telrevan.filetransfer.sharefiles.lib.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SimpleImageView extends AppCompatImageView {

    public SimpleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }
}
