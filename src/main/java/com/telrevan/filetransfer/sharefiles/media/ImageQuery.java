package com.telrevan.filetransfer.sharefiles.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.FileItem3;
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
        Cursor mCursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FileUtils.MEDIA_PROJECTION, null, null,
                MediaStore.Images.Media.DATE_MODIFIED);

        Map<String, Folder> folderMaps = new HashMap<String, Folder>();

        if (mCursor.moveToLast()) {
            do {
                long id = mCursor.getLong(mCursor
                        .getColumnIndex(FileUtils.MEDIA_PROJECTION[0]));
                String name = mCursor
                        .getString(mCursor
                                .getColumnIndex(FileUtils.MEDIA_PROJECTION[1]));
                String path = mCursor
                        .getString(mCursor
                                .getColumnIndex(FileUtils.MEDIA_PROJECTION[2]));
                String bucketName = mCursor
                        .getString(mCursor
                                .getColumnIndex(FileUtils.MEDIA_PROJECTION[3]));

                File file = toFileOrNull(path);
                if (file == null || !file.exists()) {
                    continue;
                }

                FileItem fileItem = new FileItem();
                fileItem.setId(id);
                fileItem.setName(name);
                fileItem.setPath(path);
                fileItem.setBucketName(bucketName);

                FileItem3 image = new FileItem3(fileItem);
                Folder mFolder = folderMaps.get(bucketName);
                if (mFolder == null) {
                    mFolder = new Folder(fileItem, 1001);
                    folderMaps.put(bucketName, mFolder);
                }
                mFolder.getItems().add(image);

            } while (mCursor.moveToPrevious());
        }

        mCursor.close();

        ArrayList<Folder> _folders = new ArrayList<Folder>(folderMaps.values());
        folders.clear();
        folders.addAll(_folders);
        return folders;
    }

    public static List<AbstractItem> loadImages(Context context) {

        List<AbstractItem> mPhotoList = new ArrayList<AbstractItem>();

        // Which columns to return
        String[] projection = new String[] { Media.DATA, Media.TITLE

        };

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                Media.DATE_MODIFIED + " DESC");
        if (cur != null) {
            while (cur.moveToNext()) {
                try {
                    String path = cur.getString(0);
                    MusicItem mp3Item = new MusicItem();

                    FileItem item = new FileItem();
                    item.setPath(path);

                    try {
                        File fi = new File(path);
                        item.setSize(fi.length());

                        mp3Item.shareItem = item;
                    } catch (Exception e) {
                        // Such a row has no item to share, so it is left out
                        continue;
                    }

                    mPhotoList.add(mp3Item);
                } catch (Exception e) {
                }
            }
            cur.close();
        }

        return mPhotoList;
    }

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
