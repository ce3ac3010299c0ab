/*
 * Checks the Document tab of FileViewerActivity against a fake media store whose rows are built up
 * by write() before the provider is registered. Each listed file is clicked in turn: a PDF opens
 * in the app's PDFViewActivity, a file under external storage goes to another app through a
 * FileProvider URI with read permission, and a file outside the provider's paths gets only a
 * toast. Rows appear in the order they were added.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevan.filetransfer.sharefiles.QueryProvider;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.activity.FileViewerActivity;
import com.telrevan.filetransfer.sharefiles.activity.PDFViewActivity;
import com.telrevan.filetransfer.sharefiles.activity.ReceiverWaitingActivityTest;
import com.telrevan.filetransfer.sharefiles.pdfviewer.PDFViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DocumentListFragmentTest {

    /** The media store's documents, in the columns asked for: path, size, date modified and MIME type. */
    public static class DocumentProvider extends QueryProvider {
        /**
         * Static and never cleared here, so rows persist for the life of the class.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
    }

    /**
     * Writes a five-byte text file, creating the folder first, and adds its row with date 0 and
     * MIME type text/plain.
     */
    private static File write(File dir, String name) throws Exception {
        File file = new File(dir, name);
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("notes");
        }
        DocumentProvider.rows.add(new Object[]{file.getPath(), file.length(), 0, "text/plain"});
        return file;
    }

    @Test
    public void listsDocumentsAndOpensPdfHereOthersElsewhere() throws Exception {
        File pdf = PDFViewTest.writePdf("doc.pdf");
        DocumentProvider.rows.add(new Object[]{pdf.getPath(), pdf.length(), 0, "application/pdf"});
        write(Environment.getExternalStorageDirectory(), "notes.txt");
        // Outside the FileProvider's paths, so no other app can be given it.
        write(pdf.getParentFile(), "private.txt");
        // Its row also says text/plain, yet the test expects application/zip, so the view intent's
        // type comes from the file name rather than the store's MIME column.
        write(Environment.getExternalStorageDirectory(), "notes.zip");
        Robolectric.setupContentProvider(DocumentProvider.class, "media");
        // Flag 4 selects the Document tab, titled "Document".
        Intent intent = new Intent().putExtra("KEY_WEB_TRANSFER_FLAG", 4);
        FileViewerActivity activity = Robolectric.buildActivity(FileViewerActivity.class, intent).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        // The list loads asynchronously; four rows means every added document was listed.
        ReceiverWaitingActivityTest.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Document", activity.getSupportActionBar().getTitle());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        assertEquals("doc.pdf", name.getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, PDFViewActivity.class), viewer.getComponent());
        assertEquals(pdf.getPath(), viewer.getStringExtra("path"));
        assertEquals("doc.pdf", viewer.getStringExtra("name"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content://com.telrevan.filetransfer.sharefiles.provider/external/notes.txt", view.getDataString());
        // Only the read grant bit is compared, since other flags may also be set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // private.txt lies outside the FileProvider's paths, so no activity is started and a toast
        // is shown instead.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("Unable to open this file", ShadowToast.getTextOfLatestToast());

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("application/zip", shadowOf(activity).getNextStartedActivity().getType());
    }
}
