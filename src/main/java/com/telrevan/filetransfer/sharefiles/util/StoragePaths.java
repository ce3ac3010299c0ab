package com.telrevan.filetransfer.sharefiles.util;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;

/**
 * Where received files go, and what kind a file is by its extension.
 */
public class StoragePaths {

    /** Sizes keep at most two decimals, e.g. 1.5 or 10.25. */
    public static final DecimalFormat sizeFormat = new DecimalFormat("#.##");

    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mkv", "avi", "mov", "webm", "mpg", "mpeg"};
    private static final String[] MUSIC_EXTENSIONS = {"mp3", "wav", "ogg", "m4a", "aac", "flac", "amr"};

    /** The app's folder on external storage, ending in a separator. */
    public static String getRootPath() {
        return new File(Environment.getExternalStorageDirectory(), "FileTransfer").getPath() + File.separator;
    }

    /** Holds one folder a kind: apps, files, music, photos and videos. */
    public static String getReceivedFilesPath() {
        return getRootPath();
    }

    public static String getDisplayName(String path) {
        return new File(path).getName();
    }

    public static boolean isApk(String path) {
        return hasExtension(path, "apk");
    }

    public static boolean isImage(String path) {
        return hasExtension(path, IMAGE_EXTENSIONS);
    }

    public static boolean isVideo(String path) {
        return hasExtension(path, VIDEO_EXTENSIONS);
    }

    public static boolean isMusic(String path) {
        return hasExtension(path, MUSIC_EXTENSIONS);
    }

    private static boolean hasExtension(String path, String... extensions) {
        if (path == null || !getDisplayName(path).contains(".")) {
            return false;
        }
        String extension = FileUtils.getFileExtension(getDisplayName(path)).toLowerCase(Locale.US);
        return Arrays.asList(extensions).contains(extension);
    }
}
