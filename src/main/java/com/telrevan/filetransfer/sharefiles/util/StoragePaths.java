/*
 * Static path helpers for received files: the root folder under external storage, one subfolder
 * per kind, and a kind chosen from the lowercased extension of the file name. getKind tests apk,
 * image, video and music in that order and falls back to the files folder, and getReceivedPath
 * joins the root, the kind's folder and the bare file name.
 */
package com.telrevan.filetransfer.sharefiles.util;

import android.content.Context;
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

    /** The folders of getReceivedFilesPath(), one a kind; a kind is sent as its index here. */
    public static final String[] KIND_FOLDERS = {"apps", "photos", "videos", "music", "files"};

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

    /** The index in KIND_FOLDERS of a file's kind, by its extension. */
    public static int getKind(String path) {
        // Example: "song.MP3" gives 3, and "notes" or "a.pdf" give 4; only the first matching test
        // counts.
        return isApk(path) ? 0 : isImage(path) ? 1 : isVideo(path) ? 2 : isMusic(path) ? 3 : 4;
    }

    /**
     * Where a file of this name is received: its kind's folder under getReceivedFilesPath(), e.g.
     * ".../apps/game.apk". A received file's own path gives itself back.
     */
    public static String getReceivedPath(String path) {
        // Example: "/sdcard/Download/clip.MKV" becomes ".../FileTransfer/videos/clip.MKV". The
        // source folder is dropped, so two files with the same name map to the same path.
        return getReceivedFilesPath() + KIND_FOLDERS[getKind(path)] + File.separator + getDisplayName(path);
    }

    /** Opens the file in an app that views its type. */
    public static void launchFile(Context context, String path) {
        FileUtils.openFile(context, new File(path));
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
        // A null path or a name without a dot has no extension, so it lands in the files kind. The
        // dot test looks at the name only, so dots in folder names do not count.
        if (path == null || !getDisplayName(path).contains(".")) {
            return false;
        }
        // Locale.US keeps the lowercasing the same on every device, e.g. when the default locale
        // is Turkish.
        String extension = FileUtils.getFileExtension(getDisplayName(path)).toLowerCase(Locale.US);
        return Arrays.asList(extensions).contains(extension);
    }
}
