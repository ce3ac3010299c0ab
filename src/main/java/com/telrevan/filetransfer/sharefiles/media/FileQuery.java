/*
 * Collects document files from the MediaStore files table, using the selection that FileUtils
 * builds. Each row becomes a DocumentFileItem whose shareItem is a FileItem holding the path, file
 * name, size and MIME type. Rows that throw while being read are dropped, so the list holds only
 * items whose share data was filled.
 */
package com.telrevan.filetransfer.sharefiles.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.DocumentFileItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.mikepenz.fastadapter.items.AbstractItem;

public class FileQuery {

    public static List<AbstractItem> loadFiles(Context context) {
        List<AbstractItem> fileList = new ArrayList<AbstractItem>();

        String[] projections = new String[] { MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE };

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Files.getContentUri("external"), projections,
                FileUtils.buildDocumentSelection(null), null, null);

        // A null or empty cursor leaves the list empty; the cursor is still closed below whenever
        // it exists.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            // A continue inside this do-while still runs moveToNext in the loop condition, so one
            // bad row never stops the scan.
            do {
                try {
                    // Reads use positions 0, 1 and 3 of the projection, so its order must stay as
                    // written.
                    String path = cursor.getString(0);
                    DocumentFileItem file = new DocumentFileItem();
                    FileItem item = new FileItem();
                    item.setPath(path);
                    try {
                        // A null path makes the File constructor throw, which sends the row to the
                        // catch and skips it.
                        File fi = new File(path);
                        item.setName(fi.getName());
                        item.setSize(cursor.getLong(1));
                        item.setMimeType(cursor.getString(3));
                        file.shareItem = item;
                    } catch (Exception e) {
                        // Such a row has no item to share, so it is left out
                        continue;
                    }

                    // Reached only when the inner block finished, so every added item has its
                    // shareItem set.
                    fileList.add(file);
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }
        return fileList;
    }

}
