/*
 * A TextView that PDFView places at its own bottom center once a document loads. PDFView sets the
 * 1-based page on each page change, shows the handle during scrolls and asks it to hide after the
 * finger lifts.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevan.filetransfer.sharefiles.pdfviewer.PDFView;

/** The current page number at the bottom of a PDFView, shown while it scrolls. */
public class DefaultScrollHandle extends TextView {

    /**
     * A single runnable instance, so show can cancel a pending hide with removeCallbacks.
     */
    private final Runnable hide = () -> setVisibility(INVISIBLE);

    public DefaultScrollHandle(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        setTextColor(Color.WHITE);
        // 8 dp converted to pixels; the horizontal padding is twice that.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(2 * padding, padding, 2 * padding, padding);
        setVisibility(INVISIBLE);
    }

    public void setupLayout(PDFView pdfView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        pdfView.addView(this, params);
    }

    /** page is 1-based. */
    public void setPageNum(int page) {
        setText(String.valueOf(page));
    }

    public void show() {
        removeCallbacks(hide);
        setVisibility(VISIBLE);
    }

    public void hideDelayed() {
        // Hides the handle one second later, unless show runs first.
        postDelayed(hide, 1000);
    }
}
