/*
 * Displays a PDF file whose path comes from the launching intent's extras, opening at a given
 * zero-based page. onCreate reads the extras, finishes at once if there is no path, sets the
 * header text, then showPdf hands the path to loadPdf, which configures the PDFView for horizontal
 * swiping with page fling. This activity is registered as the load, page-change and page-error
 * listener. pageNumber and fileName are shared state: the first picks the opening page and tracks
 * the current one, the second feeds the window title. A separate path opens the system picker for
 * PDF content once permission request 42042 is granted.
 */
package com.telrevan.filetransfer.sharefiles.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.pdfviewer.PDFView;
import com.telrevan.filetransfer.sharefiles.pdfviewer.listener.OnLoadCompleteListener;
import com.telrevan.filetransfer.sharefiles.pdfviewer.listener.OnPageChangeListener;
import com.telrevan.filetransfer.sharefiles.pdfviewer.listener.OnPageErrorListener;
import com.telrevan.filetransfer.sharefiles.pdfviewer.scroll.DefaultScrollHandle;
import com.telrevan.filetransfer.sharefiles.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.List;

public class PDFViewActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {

    private static final String TAG = PDFViewActivity.class.getSimpleName();

    public PDFView pdfView;

    /**
     * Zero-based page index; set from the "pageNo" extra (Bundle.getInt gives 0 when absent) and
     * overwritten on every page change, so it always holds the page last shown.
     */
    public Integer pageNumber = 0;

    public boolean enableAntialiasing = true;
    public boolean enableDoubleTap = false;
    public String displayName;
    public String fileName;
    public String initialPath;
    public String filePath;

    /**
     * Records the file's name before building the configuration; load() comes last so every option
     * and listener set above it is in place when loading starts.
     */
    private void loadPdf(String pdfPath) {
        File pdfFile = new File(pdfPath);
        fileName = pdfFile.getName();

        PDFView.Configurator configurator = pdfView.fromFile(pdfFile);
        configurator.enableSwipe(true);
        configurator.swipeHorizontal(true);
        configurator.enableAnnotationRendering(true);
        configurator.enableDoubleTap(true);
        // Opens at the page from the extras rather than the first page.
        configurator.setDefaultPage(pageNumber);
        configurator.setOnLoadComplete(this);
        configurator.pageFling(true);
        configurator.setOnPageChange(this);
        configurator.setScrollHandle(new DefaultScrollHandle(this));
        configurator.setSpacing(10);
        configurator.setOnPageError(this);
        configurator.setEnableDoubleTap(enableDoubleTap);
        configurator.setEnableAntialiasing(enableAntialiasing);
        configurator.setFitPolicy(FitPolicy.BOTH);
        configurator.load();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * The title set here is the bare file name; onPageChanged replaces it with a page counter once
     * pages start showing.
     */
    void showPdf() {
        pdfView.setBackgroundColor(Color.LTGRAY);
        if (filePath != null) {
            loadPdf(filePath);
        }
        setTitle(fileName);
    }

    /**
     * Asks any installed app for PDF content under request code 42; if no app handles the intent,
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    void pickFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        try {
            startActivityForResult(intent, 42);
        } catch (ActivityNotFoundException activityNotFoundException) {
            Toast.makeText(this, R.string.toast_pick_file_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the bookmark tree depth first, adding one "-" to the padding per level: called with
     * "-", a top-level entry logs as "- Intro, p 0" and its child as "-- Part, p 2".
     */
    public void logBookmarks(List<PdfDocument.Bookmark> list,String pad)
    {
        for (PdfDocument.Bookmark bookmark : list) {
            Log.e(TAG, String.format("%s %s, p %d", pad, bookmark.getTitle(), bookmark.getPageIdx()));
            if (bookmark.hasChildren()) logBookmarks(bookmark.getChildren(), pad + "-");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pdf_view_activity);
        this.pdfView = findViewById(R.id.pdfView);

        // Keys read here: "path" (file to open), "name" (header text) and "pageNo" (starting
        // page).
        Bundle argsBundle = getIntent().getExtras();
        initialPath = argsBundle.getString("path");
        argsBundle.getLong("id");
        displayName = argsBundle.getString("name");
        pageNumber = argsBundle.getInt("pageNo");
        filePath = initialPath;

        // Without a path there is nothing to show; return keeps the views from being set up on a
        // finishing activity.
        if (filePath == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_title)).setText(displayName);
        showPdf();
    }

    @Override
    public void onLoadComplete(int nbPages) {
        // Runs after the document has loaded, so its metadata and table of contents are ready to
        // read and log.
        PdfDocument.Meta meta = this.pdfView.getDocumentMeta();
        Log.e(TAG, "title = " + meta.getTitle());
        Log.e(TAG, "author = " + meta.getAuthor());
        Log.e(TAG, "subject = " + meta.getSubject());
        Log.e(TAG, "keywords = " + meta.getKeywords());
        Log.e(TAG, "creator = " + meta.getCreator());
        Log.e(TAG, "producer = " + meta.getProducer());
        Log.e(TAG, "creationDate = " + meta.getCreationDate());
        Log.e(TAG, "modDate = " + meta.getModDate());
        logBookmarks(pdfView.getTableOfContents(), "-");
    }

    @Override
    public void onPageError(int page, Throwable error) {
        Log.e(TAG, "Cannot load page " + page);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Open the file picker once the requested permission has been granted
        if (requestCode == 42042 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickFile();
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // page is zero-based, so the title shows page + 1: page 0 of a 12-page file titled
        // "doc.pdf" reads "doc.pdf 1 / 12".
        pageNumber = page;
        setTitle(String.format("%s %s / %s", fileName, page + 1, pageCount));
    }
}
