/*
 * Loads images from MediaStore in two shapes. loadImageFolders groups image files that still exist
 * by bucket name into Folder objects of GalleryItems. loadImages returns a flat, newest-first list
 * of items, each holding a FileItem with path and size. Both methods read the external images
 * table and close their own cursor.
 */
package com.telrevan.filetransfer.sharefiles.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.GalleryItem;
import com.telrevan.filetransfer.sharefiles.model.Folder;
import com.telrevan.filetransfer.sharefiles.model.MusicItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mikepenz.fastadapter.items.AbstractItem;

public class ImageQuery {

    public static ArrayList<Folder> loadImageFolders(Context context) {
        // 按目录分组加载图片
        ArrayList<Folder> folders = new ArrayList<Folder>();
        // Rows come back oldest first by modification time, and the loop below walks them from the
        // end, so each folder fills newest first.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FileUtils.MEDIA_PROJECTION, null, null,
                MediaStore.Images.Media.DATE_MODIFIED);

        Map<String, Folder> folderMaps = new HashMap<String, Folder>();

        // moveToLast is false on an empty table, which skips the loop and returns no folders.
        if (cursor.moveToLast()) {
            do {
                // Columns are looked up by name through FileUtils.MEDIA_PROJECTION, with entries 0
                // to 3 read as id, name, path and bucket name.
                long id = cursor.getLong(cursor
                        .getColumnIndex(FileUtils.MEDIA_PROJECTION[0]));
                String name = cursor
                        .getString(cursor
                                .getColumnIndex(FileUtils.MEDIA_PROJECTION[1]));
                String path = cursor
                        .getString(cursor
                                .getColumnIndex(FileUtils.MEDIA_PROJECTION[2]));
                String bucketName = cursor
                        .getString(cursor
                                .getColumnIndex(FileUtils.MEDIA_PROJECTION[3]));

                File file = toFileOrNull(path);
                // Rows with no path, or whose file is gone from disk, are skipped; continue still
                // runs moveToPrevious in the loop condition.
                if (file == null || !file.exists()) {
                    continue;
                }

                FileItem fileItem = new FileItem();
                fileItem.setId(id);
                fileItem.setName(name);
                fileItem.setPath(path);
                fileItem.setBucketName(bucketName);

                GalleryItem image = new GalleryItem(fileItem);
                // The first surviving row of a bucket, its newest image, supplies the FileItem the
                // Folder is built from. Rows whose bucket name is null share one folder, since
                // HashMap accepts a null key.
                Folder folder = folderMaps.get(bucketName);
                if (folder == null) {
                    folder = new Folder(fileItem, 1001);
                    folderMaps.put(bucketName, folder);
                }
                folder.getItems().add(image);

            } while (cursor.moveToPrevious());
        }

        cursor.close();

        folders.clear();
        // Folders come out in HashMap iteration order, not by date.
        folders.addAll(folderMaps.values());
        return folders;
    }

    public static List<AbstractItem> loadImages(Context context) {

        List<AbstractItem> photoList = new ArrayList<AbstractItem>();

        // Which columns to return
        String[] projection = new String[] { Media.DATA, Media.TITLE

        };

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                Media.DATE_MODIFIED + " DESC");
        if (cur != null) {
            // Starting before the first row, moveToNext visits every row once, newest first.
            while (cur.moveToNext()) {
                try {
                    String path = cur.getString(0);
                    MusicItem photoItem = new MusicItem();

                    FileItem item = new FileItem();
                    item.setPath(path);

                    try {
                        // A null path throws here and the row is skipped; for a file missing on
                        // disk, File.length gives 0 and the item is still added.
                        File fi = new File(path);
                        item.setSize(fi.length());

                        photoItem.shareItem = item;
                    } catch (Exception e) {
                        // Such a row has no item to share, so it is left out
                        continue;
                    }

                    photoList.add(photoItem);
                } catch (Exception e) {
                }
            }
            cur.close();
        }

        return photoList;
    }

    /**
     * Returns null for a null or empty path, so the caller can skip the row with a single check.
     */
    private static File toFileOrNull(final String path) {
        if (path == null || path.isEmpty()) {
            return null;
        } else {
            try {
                return new File(path);
            } catch (Exception e) {
                return null;
            }
        }
    }

}
