package com.telrevan.filetransfer.sharefiles.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Wrappers for video and image thumbnail operations.
 */
public class ThumbnailHelper {

    public static Bitmap extractThumbnail(Bitmap bitmap, int width, int height) {
        // The platform call centre-crops and scales to exactly width by height.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    public static Bitmap createVideoThumbnail(String path) {
        // MICRO_KIND is the smallest thumbnail kind.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
    }
}
