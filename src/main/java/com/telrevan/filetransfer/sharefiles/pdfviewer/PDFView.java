/*
 * Lays out and draws a PDF inside a RelativeLayout. fromFile returns a Configurator whose setters
 * write straight into this view's fields, and load starts a DocumentLoader, which hands its result
 * back through onLoadComplete or onLoadError. All position state is currentXOffset, currentYOffset
 * and zoom: every change goes through moveTo, which clamps the offsets, and then loadPages decides
 * which pages to render. Touches feed a GestureDetector whose callbacks move, fling or zoom the
 * view, and page changes reach the scroll handle and the page listener through showPage. Nothing
 * moves, draws or takes touches while pdfFile is null.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.telrevan.filetransfer.sharefiles.pdfviewer.listener.OnLoadCompleteListener;
import com.telrevan.filetransfer.sharefiles.pdfviewer.listener.OnPageChangeListener;
import com.telrevan.filetransfer.sharefiles.pdfviewer.listener.OnPageErrorListener;
import com.telrevan.filetransfer.sharefiles.pdfviewer.model.PagePart;
import com.telrevan.filetransfer.sharefiles.pdfviewer.scroll.DefaultScrollHandle;
import com.telrevan.filetransfer.sharefiles.pdfviewer.source.DocumentSource;
import com.telrevan.filetransfer.sharefiles.pdfviewer.util.FitPolicy;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import bolts.Task;

/**
 * Shows a PDF: DocumentLoader opens it off the main thread once the view has a size, its pages are
 * fitted to the view and laid out along the swipe direction, the visible ones are rendered in the
 * background into RenderCache and drawn from there, and ScrollAnimator runs flings, snaps and zooms.
 * Offsets are where the document's corner stands in the view, 0 or less once it is larger.
 */
public class PDFView extends RelativeLayout {

    private static final String TAG = PDFView.class.getSimpleName();

    private final RenderCache renderCache = new RenderCache();
    private final ScrollAnimator scrollAnimator;
    private final GestureDetector gestureDetector;
    private final PdfiumCore pdfiumCore;
    private final Paint paint = new Paint();
    /** Pages whose rendering is under way. */
    private final Set<Integer> rendering = new HashSet<>();

    private Configurator waitingConfigurator;
    private DocumentLoader documentLoader;
    private PdfLoadResult pdfFile;
    /**
     * The position of the document's top-left corner in view pixels at the current zoom; moveTo
     * keeps each value within the range clamp allows.
     */
    private float currentXOffset;
    private float currentYOffset;
    private float zoom = 1;
    /**
     * currentPage is the page last reported through showPage. downPage keeps its value from the
     * start of a gesture, so a page fling counts from there even if scrolling has changed
     * currentPage. cacheOrder rises by one for every visible page in loadPages and is stored with
     * each rendered part.
     */
    private int currentPage;
    private int downPage;
    private int cacheOrder;

    /**
     * The Configurator writes these; nothing resets them, so they also hold for later loads.
     */
    private boolean swipeVertical = true;
    private boolean swipeEnabled = true;
    private boolean annotationRendering;
    private boolean doubleTapEnabled = true;
    private boolean pageFling;
    private int defaultPage;
    private int spacingPx;
    private FitPolicy pageFitPolicy = FitPolicy.WIDTH;
    private DefaultScrollHandle scrollHandle;
    private OnLoadCompleteListener onLoadCompleteListener;
    private OnPageChangeListener onPageChangeListener;
    private OnPageErrorListener onPageErrorListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this no page would be drawn.
        setWillNotDraw(false);
        scrollAnimator = new ScrollAnimator(this);
        gestureDetector = new GestureDetector(context, new Gestures());
        pdfiumCore = new PdfiumCore(context);
    }

    public Configurator fromFile(File file) {
        return new Configurator(new DocumentSource(file));
    }

    /** Sets up the view for one document; load() opens it. */
    public class Configurator {
        /**
         * Each setter writes a field of the enclosing PDFView at once, not when load runs, so two
         * configurators of one view share the same settings and the last call wins.
         */
        private final DocumentSource source;

        private Configurator(DocumentSource source) {
            this.source = source;
        }

        public Configurator enableSwipe(boolean enable) {
            swipeEnabled = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            swipeVertical = !horizontal;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            annotationRendering = enable;
            return this;
        }

        public Configurator enableDoubleTap(boolean enable) {
            doubleTapEnabled = enable;
            return this;
        }

        public Configurator setEnableDoubleTap(boolean enable) {
            return enableDoubleTap(enable);
        }

        /** page is 0-based. */
        public Configurator setDefaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator setOnLoadComplete(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator setOnPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public Configurator setOnPageError(OnPageErrorListener listener) {
            onPageErrorListener = listener;
            return this;
        }

        /** A fling moves one page on. */
        public Configurator pageFling(boolean enable) {
            pageFling = enable;
            return this;
        }

        public Configurator setScrollHandle(DefaultScrollHandle handle) {
            scrollHandle = handle;
            return this;
        }

        /** The space between pages, in dp. */
        public Configurator setSpacing(int spacingDp) {
            // Converted at call time with the screen density and truncated, e.g. 3 dp at density
            // 1.5 gives 4 px.
            spacingPx = (int) (spacingDp * getResources().getDisplayMetrics().density);
            return this;
        }

        public Configurator setEnableAntialiasing(boolean enable) {
            paint.setAntiAlias(enable);
            paint.setFilterBitmap(enable);
            return this;
        }

        public Configurator setFitPolicy(FitPolicy policy) {
            pageFitPolicy = policy;
            return this;
        }

        /** Pages are fitted to the view's size, so without one the load waits for it. */
        public void load() {
            if (getWidth() == 0 || getHeight() == 0) {
                // Only the latest waiting configurator is kept; onSizeChanged runs it once the
                // view has a size.
                waitingConfigurator = this;
                return;
            }
            // The loader's callback runs on the UI thread through Bolts' UI executor.
            documentLoader = new DocumentLoader(source, null, null, PDFView.this, pdfiumCore);
            documentLoader.loadDocument().continueWith(documentLoader.loadCallback, Task.UI_THREAD_EXECUTOR);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (waitingConfigurator != null && w > 0 && h > 0) {
            // Cleared before load runs, so that load can store the configurator again if it still
            // finds no size.
            Configurator configurator = waitingConfigurator;
            waitingConfigurator = null;
            configurator.load();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (documentLoader != null) {
            documentLoader.cancel();
        }
        // No page is loaded for the document once it is let go, and none renders while it closes
        PdfLoadResult file = pdfFile;
        // pdfFile is cleared before the document closes. A render that finishes later then sees
        // file != pdfFile and recycles its bitmap instead of caching it, and moveTo, loadPages and
        // onDraw return early.
        pdfFile = null;
        scrollAnimator.stopAnimations();
        renderCache.recycleAll();
        if (file != null) {
            file.dispose();
        }
        super.onDetachedFromWindow();
    }

    void onLoadError(Throwable t) {
        Log.e(TAG, "load pdf error", t);
    }

    /** DocumentLoader passes null after a load error, which it has reported already. */
    void onLoadComplete(PdfLoadResult result) {
        if (result == null) {
            return;
        }
        pdfFile = result;
        if (scrollHandle != null) {
            // The handle adds itself to this layout here, after the document has opened.
            scrollHandle.setupLayout(this);
        }
        if (onLoadCompleteListener != null) {
            onLoadCompleteListener.onLoadComplete(result.getPagesCount());
        }
        // defaultPage may be out of range; jumpTo clamps it.
        jumpTo(defaultPage);
    }

    public void jumpTo(int page) {
        // Needs a loaded document. The page is clamped into range, e.g. 12 in a 10-page document
        // becomes 9 and -1 becomes 0. Only the swipe axis moves, and moveTo then clamps both
        // offsets, so a page near either end may not reach the middle.
        page = Math.max(0, Math.min(page, pdfFile.getPagesCount() - 1));
        if (swipeVertical) {
            moveTo(currentXOffset, -snapOffset(page));
        } else {
            moveTo(-snapOffset(page), currentYOffset);
        }
        showPage(page);
    }

    private void showPage(int page) {
        currentPage = page;
        loadPages();
        if (scrollHandle != null) {
            // The handle shows 1-based numbers, while the listener gets the 0-based page.
            scrollHandle.setPageNum(page + 1);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(page, pdfFile.getPagesCount());
        }
    }

    /** Where along the swipe the document starts when the page stands in the middle of the view. */
    private float snapOffset(int page) {
        // Example at zoom 1 in a 1200 px tall view: a page at offset 1000 that is 800 long has its
        // middle at 1400, so this returns 800. Moving to -800 puts the page from 200 to 1000 px,
        // centered. Callers negate the result because offsets are where the document's corner
        // stands in the view.
        return (pdfFile.getPageOffset(page) + pdfFile.getPageLength(page) / 2) * zoom - viewLength() / 2f;
    }

    private int viewLength() {
        return swipeVertical ? getHeight() : getWidth();
    }

    /** The page in the middle of the view. */
    private int pageAtCenter() {
        float offset = swipeVertical ? currentYOffset : currentXOffset;
        // viewLength / 2 - offset is the document position, at the current zoom, under the view's
        // middle; e.g. an offset of -800 in a 1200 px view gives 1400.
        return pdfFile.getPageAtOffset(viewLength() / 2f - offset, zoom);
    }

    /** Snaps the page in the middle to the middle, unless it is larger than the view. */
    public void performPageSnap() {
        if (pdfFile == null) {
            return;
        }
        int page = pageAtCenter();
        // A page longer than the view at this zoom is left where it is, so the user can scroll
        // through it.
        if (pdfFile.getPageLength(page) * zoom <= viewLength()) {
            scrollAnimator.animateToOffset(-snapOffset(page));
        }
    }

    private float contentWidth() {
        // In vertical mode the width is the widest page and the height is the whole document;
        // horizontally it is the other way round. Both scale with zoom.
        return (swipeVertical ? pdfFile.getMaxCross() : pdfFile.getDocLength()) * zoom;
    }

    private float contentHeight() {
        return (swipeVertical ? pdfFile.getDocLength() : pdfFile.getMaxCross()) * zoom;
    }

    /** A document smaller than the view stands in its middle; a larger one keeps its edges beyond the view's. */
    private static float clamp(float offset, float contentLength, int viewLength) {
        if (contentLength < viewLength) {
            return (viewLength - contentLength) / 2;
        }
        // Example: 3000 px of content in a 1200 px view allows offsets from -1800 to 0, so -2000
        // becomes -1800 and 50 becomes 0; 800 px of content always gets 200.
        return Math.max(viewLength - contentLength, Math.min(0, offset));
    }

    public void moveTo(float offsetX, float offsetY) {
        if (pdfFile == null) {
            return;
        }
        currentXOffset = clamp(offsetX, contentWidth(), getWidth());
        currentYOffset = clamp(offsetY, contentHeight(), getHeight());
        invalidate();
    }

    public void zoomCenteredTo(float zoom, PointF pivot) {
        float dzoom = zoom / this.zoom;
        this.zoom = zoom;
        // Keeps the document point under the pivot still: new offset = pivot - (pivot - old) *
        // dzoom. E.g. going from zoom 1 to 2 about x 100 with offset 0 gives -100, and document
        // point 100, now at 200, stays at screen x 100. moveTo clamps afterwards, so near an edge
        // the point can shift. No pages are rendered here.
        moveTo(currentXOffset * dzoom + pivot.x - pivot.x * dzoom, currentYOffset * dzoom + pivot.y - pivot.y * dzoom);
    }

    /** Shows the page now in the middle of the view, or only loads pages if it is the current one. */
    public void loadPageByOffset() {
        if (pdfFile == null) {
            return;
        }
        int page = pageAtCenter();
        // Called on each scroll step, so listeners hear only when the middle page changes, while
        // pages still load as they come into view.
        if (page != currentPage) {
            showPage(page);
        } else {
            loadPages();
        }
    }

    private RectF pageRect(int page) {
        float along = pdfFile.getPageOffset(page) * zoom;
        float width = pdfFile.getPageWidth(page) * zoom;
        float height = pdfFile.getPageHeight(page) * zoom;
        // Pages that are narrower across the swipe than the widest page are centered in that
        // width; e.g. in vertical mode, with the widest page 1080 and this page 900 wide, across
        // is 90.
        float across = (pdfFile.getMaxCross() * zoom - (swipeVertical ? width : height)) / 2;
        float left = currentXOffset + (swipeVertical ? across : along);
        float top = currentYOffset + (swipeVertical ? along : across);
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * Keeps the visible pages active in the cache, at the size they have now, and renders those it
     * lacks; the others turn passive and are evicted first.
     */
    public void loadPages() {
        if (pdfFile == null) {
            return;
        }
        renderCache.makePassive();
        for (int page = 0; page < pdfFile.getPagesCount(); page++) {
            RectF rect = pageRect(page);
            // Only pages that overlap the view's own rectangle count, so nothing ahead of or
            // behind the view is prepared.
            if (rect.intersects(0, 0, getWidth(), getHeight())) {
                // The bounds are the page's rounded size at this zoom, placed at the origin, so a
                // zoom changes the key and the page is rendered anew at its new size.
                RectF bounds = new RectF(0, 0, Math.round(rect.width()), Math.round(rect.height()));
                // ++cacheOrder gives each use a higher order than any before it; when usePage
                // returns false, the page is rendered at these bounds.
                if (!renderCache.usePage(page, bounds, ++cacheOrder)) {
                    render(page, bounds);
                }
            }
        }
        invalidate();
    }

    private void render(int page, RectF bounds) {
        // rendering is keyed by page alone. While a page is rendering, a request for it at another
        // size is dropped, and a later loadPages asks again.
        if (!rendering.add(page)) {
            return;
        }
        // The document and the order are captured now. The result is cached only if pdfFile is
        // still this document when the task ends, and it keeps the order its request had.
        PdfLoadResult file = pdfFile;
        int order = cacheOrder;
        Task.callInBackground(() -> file.renderPage(page, (int) bounds.width(), (int) bounds.height(), annotationRendering))
                .continueWith(task -> {
                    // This continuation runs on the UI thread, like loadPages, so the rendering
                    // set and the cache are only touched there.
                    rendering.remove(page);
                    if (task.isFaulted()) {
                        if (onPageErrorListener != null) {
                            onPageErrorListener.onPageError(page, task.getError());
                        } else {
                            Log.e(TAG, "Cannot render page " + page, task.getError());
                        }
                    } else if (file == pdfFile) {
                        renderCache.addToActive(new PagePart(page, task.getResult(), bounds, false, order));
                        invalidate();
                    } else {
                        // The document was closed or replaced meanwhile, so nothing holds this
                        // bitmap and it is recycled here.
                        task.getResult().recycle();
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    /** Passive pages are drawn first, so a page rendered at the present zoom covers an older one. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pdfFile == null) {
            return;
        }
        for (PagePart part : renderCache.getAllPages()) {
            // Each part is stretched into its page's current rectangle, so a part rendered at
            // another zoom is drawn scaled until a fresh one replaces it.
            canvas.drawBitmap(part.getRenderedBitmap(), null, pageRect(part.getPage()), paint);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The framework calls computeScroll while drawing, and the animator is stepped from here.
        scrollAnimator.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pdfFile == null) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        // When the finger lifts and no animation is running, pages are loaded for the resting
        // position and the page is snapped; while an animation runs, nothing happens here.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !scrollAnimator.isRunning()) {
            loadPages();
            if (scrollHandle != null) {
                scrollHandle.hideDelayed();
            }
            performPageSnap();
        }
        // Consumes every touch once a document is loaded, so parent views do not get them.
        return true;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scrollAnimator.stopFling();
            downPage = currentPage;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (swipeEnabled) {
                // distanceX and distanceY are the finger's movement since the last call, positive
                // when it moves left or up, so subtracting them makes the document follow the
                // finger.
                moveTo(currentXOffset - distanceX, currentYOffset - distanceY);
                loadPageByOffset();
                if (scrollHandle != null) {
                    scrollHandle.show();
                }
            }
            return swipeEnabled;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!swipeEnabled) {
                return false;
            }
            if (pageFling) {
                // A negative velocity is a finger moving up or left, toward later pages: from page
                // 3 an upward fling targets 4 and a downward one targets 2. The target is clamped
                // to the document and centered with snapOffset.
                int page = downPage + ((swipeVertical ? velocityY : velocityX) < 0 ? 1 : -1);
                scrollAnimator.animateToOffset(-snapOffset(Math.max(0, Math.min(page, pdfFile.getPagesCount() - 1))));
            } else {
                // The fling stays within the offsets clamp allows for content larger than the
                // view, e.g. from -1800 to 0; an axis whose content fits gets 0 to 0.
                scrollAnimator.fling((int) currentXOffset, (int) currentYOffset, (int) velocityX, (int) velocityY,
                        (int) Math.min(0, getWidth() - contentWidth()), 0, (int) Math.min(0, getHeight() - contentHeight()), 0);
            }
            return true;
        }

        /** Zooms to twice the size about the tap, and back. */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!doubleTapEnabled) {
                return false;
            }
            // Example: zoom 1 or 1.5 goes to 2, and zoom 2 or more goes back to 1.
            scrollAnimator.animateZoom(e.getX(), e.getY(), zoom, zoom < 2 ? 2 : 1);
            return true;
        }
    }

    public PdfDocument.Meta getDocumentMeta() {
        // These getters need a loaded document; pdfFile is null before load and after detach.
        return pdfFile.getMetaData();
    }

    public List<PdfDocument.Bookmark> getTableOfContents() {
        return pdfFile.getBookmarks();
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public DefaultScrollHandle getScrollHandle() {
        return scrollHandle;
    }

    public boolean isSwipeVertical() {
        return swipeVertical;
    }

    public int getSpacingPx() {
        return spacingPx;
    }

    /** No configurator call turns it on. */
    public boolean isAutoSpacingEnabled() {
        return false;
    }

    public FitPolicy getPageFitPolicy() {
        return pageFitPolicy;
    }
}
