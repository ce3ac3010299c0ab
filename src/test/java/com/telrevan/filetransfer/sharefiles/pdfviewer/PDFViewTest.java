/*
 * Robolectric tests of the PDF viewer. Most of them write a two-page PDF with PDFBox and open it
 * in PDFViewActivity through an intent. They then check the activity's title, its log and the
 * pixels the PDFView draws, feeding the view touch events and stepping the main looper so its
 * animations run. Two tests drive parts of the viewer on their own: the render cache's eviction
 * order and the snap after a fling. Checks that depend on loading or rendering poll with waitFor
 * instead of asserting once.
 */
package com.telrevan.filetransfer.sharefiles.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import com.telrevan.filetransfer.sharefiles.activity.PDFViewActivity;
import com.telrevan.filetransfer.sharefiles.pdfviewer.model.PagePart;
import com.telrevan.filetransfer.sharefiles.pdfviewer.util.Constants.CacheConfig;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import static com.telrevan.filetransfer.sharefiles.activity.ReceiverWaitingActivityTest.waitFor;

/**
 * Native graphics mode makes Canvas draws fill real bitmap pixels, which centerPixel reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewTest {

    /** Two pages, each a heading over a black block, and a bookmark to the second. */
    public static File writePdf(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 1; i <= 2; i++) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA_BOLD, 40);
                    content.newLineAtOffset(100, 680);
                    content.showText("Page " + i);
                    content.endText();
                    // On PDFBox's default 612 by 792 page, the block spans x 100 to 512 and y 100
                    // to 600. It therefore covers the page centre at 306, 396, which is why the
                    // tests expect black in the middle of the view.
                    content.addRect(100, 100, 412, 500);
                    content.fill();
                }
            }
            PDDocumentOutline outline = new PDDocumentOutline();
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle("Second page");
            // getPage is 0-based, so index 1 is the second page.
            item.setDestination(document.getPage(1));
            outline.addLast(item);
            document.getDocumentCatalog().setDocumentOutline(outline);
            document.save(file);
        }
        return file;
    }

    /**
     * setup() takes the activity through create, start and resume. visible() attaches its window
     * so the PDFView is laid out with a real size.
     */
    private static PDFViewActivity open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewActivity.class)
                .putExtra("path", file.getPath()).putExtra("name", "Doc").putExtra("pageNo", 0);
        return Robolectric.buildActivity(PDFViewActivity.class, intent).setup().visible().get();
    }

    /**
     * Renders the whole view into an offscreen bitmap of the same size and reads the pixel at half
     * its width and height, using integer division.
     */
    public static int centerPixel(PDFView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Every event has down time 0, so the events form one gesture. y stays at 100, so only x
     * moves.
     */
    private static void touch(PDFView view, int action, long time, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 100, 0));
    }

    @Test
    public void showsFirstPageAndSwipesToSecond() throws Exception {
        PDFViewActivity activity = open(writePdf("doc.pdf"));
        PDFView view = activity.pdfView;
        waitFor(() -> "doc.pdf 1 / 2".contentEquals(activity.getTitle()));
        // writePdf's one bookmark leads to the 0-based page 1.
        assertTrue(ShadowLog.getLogsForTag("PDFViewActivity").stream().anyMatch(log -> log.msg.equals("- Second page, p 1")));
        waitFor(() -> centerPixel(view) == Color.BLACK);

        // The drag starts 10 px inside the right edge. Five moves 10 ms apart, each 50 px further
        // left, cover 250 px in 50 ms, and the test expects that to end on page 2.
        float start = view.getWidth() - 10f;
        touch(view, MotionEvent.ACTION_DOWN, 0, start);
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, 10 * i, start - 50 * i);
        }
        assertEquals(View.VISIBLE, view.getScrollHandle().getVisibility());
        touch(view, MotionEvent.ACTION_UP, 60, start - 250);
        // One second of looper time lets the fling and its page snap run before the title is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("doc.pdf 2 / 2", activity.getTitle().toString());
        // The fling's page snap has ended: the page handle goes a second later
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, view.getScrollHandle().getVisibility());
        // The second page has the same block, so its middle turns black once it is drawn.
        waitFor(() -> centerPixel(view) == Color.BLACK);
    }

    @Test
    public void fileThatIsNotPdfReportsLoadError() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("plain text");
        }
        open(file);
        waitFor(() -> ShadowLog.getLogsForTag("PDFView").stream().anyMatch(log -> log.msg.equals("load pdf error")
                && log.throwable.getMessage().equals("File load error")));
    }

    /**
     * A one-pixel part of the given page with the given cache order. The cache test only checks
     * whether its bitmap gets recycled.
     */
    private static PagePart part(int page, int order) {
        return new PagePart(page, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), new RectF(0, 0, 1, 1), false, order);
    }

    @Test
    public void renderCacheEvictsPassivePartsFirstLowestOrderFirst() {
        RenderCache cache = new RenderCache();
        PagePart[] parts = new PagePart[CacheConfig.CACHE_SIZE];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = part(i, i);
            cache.addToActive(parts[i]);
        }
        cache.makePassive();
        // As the following asserts show, finding page 0's part here takes it back into use with
        // order 100, so it is no longer evicted first.
        assertTrue(cache.usePage(0, new RectF(0, 0, 1, 1), 100));
        // The cache is full, so the passive part with the lowest order is evicted and its bitmap
        // is recycled: part 1, then part 2 on the next add. The total stays CACHE_SIZE.
        cache.addToActive(part(10, 101));
        assertTrue(parts[1].getRenderedBitmap().isRecycled());
        assertFalse(parts[0].getRenderedBitmap().isRecycled());
        cache.addToActive(part(11, 102));
        assertTrue(parts[2].getRenderedBitmap().isRecycled());
        assertEquals(CacheConfig.CACHE_SIZE, cache.getAllPages().size());
    }

    @Test
    public void endOfFlingSnapsToThePageInTheMiddle() throws Exception {
        PDFViewActivity activity = open(writePdf("doc.pdf"));
        PDFView view = activity.pdfView;
        waitFor(() -> "doc.pdf 1 / 2".contentEquals(activity.getTitle()));
        // The animator is stepped by hand: each pass lets about one 16 ms frame of looper time go
        // by, then calls computeScroll.
        ScrollAnimator animator = new ScrollAnimator(view);
        animator.fling(0, 0, -600, 0, -1000, 0, 0, 0);
        while (animator.isRunning()) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            animator.computeScroll();
        }
        // The fling stops about 80 px to the left, within 1 px. The first page is still the one in
        // the middle, so the snap a second later returns the offset to exactly 0.
        assertEquals(-80, view.getCurrentXOffset(), 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, view.getCurrentXOffset(), 0);
    }
}
