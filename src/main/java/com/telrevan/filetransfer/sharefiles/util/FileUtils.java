/*
 * Static helpers for a file-sharing app: formatting sizes, durations, dates and timecodes,
 * building a MediaStore selection for documents, making fixed-size thumbnails, returning
 * permission arrays and home categories, and opening a file in another app through an ACTION_VIEW
 * intent. The methods share no mutable state, only the two constants at the top, so they can be
 * called in any order. Each thumbnail helper falls back to the bundled music_icon drawable when
 * loading fails and always scales its result to 100x100 through ThumbnailHelper.
 */
package com.telrevan.filetransfer.sharefiles.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.telrevan.filetransfer.sharefiles.AppConfig;
import com.telrevan.filetransfer.sharefiles.R;
import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.HomeItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import pub.devrel.easypermissions.EasyPermissions;

public class FileUtils {
    /**
     * Base URI for album artwork; getAlbumArtUri appends an album id to it as the last path
     * segment.
     */
    static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Query columns in a fixed order: row id, display name, file path and bucket (folder) name.
     */
    public static final String[] MEDIA_PROJECTION = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
    };

    /**
     * On API 21 and later the status and navigation bars are made transparent and draw their own
     * backgrounds, so the drawable set below shows behind them; the background itself is set on
     * every API level.
     */
    public static void setWindowBackground(Activity activity, int drawableRes) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
        }
        window.setBackgroundDrawable(activity.getResources().getDrawable(drawableRes));
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        return EasyPermissions.hasPermissions(context, permissions);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The size comes from the drawable's intrinsic dimensions. A drawable that is not opaque
        // gets ARGB_8888 so its alpha survives, and an opaque one gets RGB_565, which uses half
        // the memory per pixel.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap, so the drawable is drawn to fill it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap extractThumbnail(Bitmap bitmap, int width, int height) {
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /**
     * Peels off whole days, hours, minutes and seconds in turn, and the leftover is milliseconds.
     * Only units above zero are appended, with no separators, e.g. 3,723,004 ms gives
     * "1hour2minute3second4milliSecond". Zero gives an empty string.
     */
    public static String formatDuration(Long duration) {
        int msPerSecond = 1000;
        int msPerMinute = msPerSecond * 60;
        int msPerHour = 60 * msPerMinute;
        int msPerDay = msPerHour * 24;
        long days = duration / msPerDay;
        long hours = (duration - msPerDay * days) / msPerHour;
        long minutes = (duration - msPerDay * days - msPerHour * hours) / msPerMinute;
        long seconds = (duration - msPerDay * days - msPerHour * hours - msPerMinute * minutes) / msPerSecond;
        long milliSeconds = duration - msPerDay * days - msPerHour * hours - msPerMinute * minutes - msPerSecond * seconds;
        StringBuffer stringBuffer = new StringBuffer();
        if (days > 0) {
            stringBuffer.append(days + "day");
        }
        if (hours > 0) {
            stringBuffer.append(hours + "hour");
        }
        if (minutes > 0) {
            stringBuffer.append(minutes + "minute");
        }
        if (seconds > 0) {
            stringBuffer.append(seconds + "second");
        }
        if (milliSeconds > 0) {
            stringBuffer.append(milliSeconds + "milliSecond");
        }
        return stringBuffer.toString();
    }

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(sArtworkUri, albumId);
    }

    public static String[] getStoragePermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static String[] getCameraPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    /** The hotspot and the Wi-Fi scan results need it. */
    public static String[] getLocationPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Orders entries by their FileItem size, smallest first; equal sizes compare as 0.
     */
    public static final Comparator<Map.Entry<String, FileItem>> SIZE_COMPARATOR = new Comparator<Map.Entry<String, FileItem>>() {
        @Override
        public int compare(Map.Entry<String, FileItem> entry, Map.Entry<String, FileItem> otherEntry) {
            if (entry.getValue().getSize() > otherEntry.getValue().getSize()) {
                return 1;
            }
            return entry.getValue().getSize() < otherEntry.getValue().getSize() ? -1 : 0;
        }
    };

    public static List<String> getPdfMimeTypes() {
        ArrayList<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("application/pdf");
        return mimeTypes;
    }

    /**
     * Builds the seven home tiles in display order. Each has a localized label, a white icon, a
     * color string, a background drawable and an id from 1 to 7.
     */
    public static ArrayList<HomeItem> getCategories() {
        ArrayList<HomeItem> categories = new ArrayList<>();
        categories.add(new HomeItem(ResourceStrings.getString(R.string.gallery), IconFactory.whiteIconDefault(CommunityMaterial.Icon2.cmd_image), "#B33E51B1", R.drawable.image_background, 1));
        categories.add(new HomeItem(ResourceStrings.getString(R.string.video), IconFactory.whiteIconDefault(CommunityMaterial.Icon2.cmd_video), "#B309A9FF", R.drawable.video_background, 2));
        categories.add(new HomeItem(ResourceStrings.getString(R.string.music), IconFactory.whiteIconDefault(CommunityMaterial.Icon2.cmd_music), "#B3673BB7", R.drawable.music__background_01, 3));
        categories.add(new HomeItem(ResourceStrings.getString(R.string.document), IconFactory.whiteIconDefault(CommunityMaterial.Icon.cmd_file), "#B3F94336", R.drawable.document_background, 4));
        categories.add(new HomeItem(ResourceStrings.getString(R.string.str_receive_file), IconFactory.whiteIconDefault(CommunityMaterial.Icon.cmd_download), "#B34BAA50", R.drawable.music_background, 5));
        categories.add(new HomeItem(ResourceStrings.getString(R.string.contact_us), IconFactory.whiteIconDefault(CommunityMaterial.Icon.cmd_gmail), "#B34BAA50", R.drawable.contact_background, 6));
        categories.add(new HomeItem(ResourceStrings.getString(R.string.setting), IconFactory.whiteIconDefault(CommunityMaterial.Icon2.cmd_settings), "#B33E51B1", R.drawable.setting_background, 7));
        return categories;
    }

    /**
     * Each entry is matched as a path suffix by buildDocumentSelection. Entries without a leading
     * dot, such as "epub", match any path ending in those letters.
     */
    public static String[] getDocumentExtensions() {
        return new String[]{".pdf", ".xml", ".html", ".doc", ".docx", ".msg", ".txt", ".wpd", ".wps", ".ppt", ".pptx", ".xlsx", ".CSV", "oxps", "epub", "pages", "xps", "text", ".xlsx"};
    }

    /**
     * Builds a SQL WHERE clause for a MediaStore query: an OR of MIME-type equality for each PDF
     * type and "_data LIKE '%ext'" for each document extension. With a non-null pathPrefix, a
     * clause limiting results to paths that start with it is ANDed on, e.g. "/sdcard/Docs" adds
     * "(_data LIKE '/sdcard/Docs%')".
     */
    public static String buildDocumentSelection(String pathPrefix) {
        StringBuilder sb = new StringBuilder();
        List<String> pdfMimeTypes = getPdfMimeTypes();
        sb.append("(");
        for (String mimeType : pdfMimeTypes) {
            sb.append("(" + MediaStore.Files.FileColumns.MIME_TYPE + "=='" + mimeType + "') OR ");
        }
        for (String extension : getDocumentExtensions()) {
            sb.append("(" + MediaStore.MediaColumns.DATA + " LIKE '%" + extension + "') OR ");
        }
        // Each loop entry ends in " OR ", so this closing clause gives the last OR its right
        // operand and keeps the SQL valid.
        sb.append("(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.xlsx')");
        sb.append(")");
        String selection = sb.toString();
        if (pathPrefix == null) {
            return selection;
        }
        // Quotes in the path are doubled so they stay inside the SQL literal
        return selection + " AND " + "(" + MediaStore.MediaColumns.DATA + " LIKE '" + pathPrefix.replace("'", "''") + "%')";
    }

    /**
     * Picks the largest unit the size reaches: a negative size gives "0B", under 1024 gives plain
     * bytes, then KB, MB and GB with 1024-based steps. For example, 1,572,864 is 1 MB but under 1
     * GB, so 157,286,400 / 1,048,576 = 150, then 150 / 100 = 1.5 is passed to sizeFormat and
     * followed by "MB".
     */
    public static String formatFileSize(long size) {
        StringBuilder sb;
        if (size < 0) {
            sb = new StringBuilder();
            sb.append(0);
        } else if (size / 1024 < 1) {
            sb = new StringBuilder();
            sb.append(size);
        } else {
            long megabytes = size / 1048576L;
            if (megabytes < 1) {
                float kilobytes = size / 1024.0f;
                StringBuilder kiloBuilder = new StringBuilder();
                kiloBuilder.append(StoragePaths.sizeFormat.format(kilobytes));
                kiloBuilder.append("KB");
                return kiloBuilder.toString();
            }
            long gigabytes = size / 1073741824L;
            if (gigabytes < 1) {
                // The integer division of size*100 keeps two decimals, truncated rather than
                // rounded, before the float is formatted.
                float megaValue = ((float) (size * 100L / 1048576L)) / 100.0f;
                StringBuilder megaBuilder = new StringBuilder();
                megaBuilder.append(StoragePaths.sizeFormat.format(megaValue));
                megaBuilder.append("MB");
                return megaBuilder.toString();
            }
            float gigaValue = ((float) (size * 100L / 1073741824L)) / 100.0f;
            StringBuilder gigaBuilder = new StringBuilder();
            gigaBuilder.append(StoragePaths.sizeFormat.format(gigaValue));
            gigaBuilder.append("GB");
            return gigaBuilder.toString();
        }
        sb.append("B");
        return sb.toString();
    }

    /**
     * Only the exact MIME type "application/pdf" gets the PDF icon in red. Anything else,
     * including null, gets the generic document icon in icon_color, drawn at size 32.
     */
    public static Drawable getDocumentIcon(String mimeType) {
        CommunityMaterial.Icon icon;
        int color = R.color.icon_color;
        if (mimeType == null || !mimeType.equals("application/pdf")) {
            icon = CommunityMaterial.Icon.cmd_file_document;
        } else {
            icon = CommunityMaterial.Icon.cmd_file_pdf;
            color = R.color.red;
        }
        return IconFactory.colorIcon(icon, color, 32);
    }

    /**
     * Decodes the file at path. If opening or reading the file throws an IOException, for example
     * when the file is missing, the bundled music_icon is used instead.
     */
    public static Bitmap loadFileThumbnail(String path) {
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(new File(path))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            bitmap = BitmapFactory.decodeResource(AppConfig.getInstance().getResources(), R.drawable.music_icon);
        }
        return ThumbnailHelper.extractThumbnail(bitmap, 100, 100);
    }

    public static Bitmap getDefaultThumbnail() {
        return ThumbnailHelper.extractThumbnail(BitmapFactory.decodeResource(AppConfig.getInstance().getResources(), R.drawable.music_icon), 100, 100);
    }

    /**
     * Returns the text after the last dot. A name with no dot comes back whole ("README" gives
     * "README"), and "a.tar.gz" gives "gz". A name made only of dots splits into an empty array,
     * and the failing index is caught, so it returns "FILE", as a null name does.
     */
    public static String getFileExtension(String fileName) {
        if (fileName != null) {
            try {
                String[] parts = fileName.split("\\.");
                return parts[parts.length - 1];
            } catch (Exception e) {
            }
        }
        return "FILE";
    }

    /**
     * Parses text in the form Date.toString() prints, read as UTC, and prints it as day-month-year
     * in the default locale and time zone. Day and month names are parsed with the default locale,
     * so English names may fail on other locales. Any failure returns the current time in a
     * different pattern, "yyyy-MM-dd HH:mm:ss".
     */
    public static String formatDate(String dateText) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = simpleDateFormat.parse(dateText);
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            return new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(date);
        } catch (Exception e) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        }
    }

    /**
     * Height in pixels from the system display metrics, read without needing a Context.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Maps only two exact MIME types to labels; null and every other type give "FILE".
     */
    public static String getFileTypeLabel(String mimeType) {
        if (mimeType == null) {
            return "FILE";
        }
        if (mimeType.equals("application/pdf")) {
            return "PDF";
        }
        if (mimeType.equals("text/plain")) {
            return "TEXT";
        }
        return "FILE";
    }

    /**
     * Any exception thrown while ThumbnailHelper builds the video thumbnail falls back to the
     * bundled music_icon before scaling.
     */
    public static Bitmap loadThumbnailOrDefault(String path) {
        Bitmap bitmap;
        try {
            bitmap = ThumbnailHelper.createVideoThumbnail(path);
        } catch (Exception e) {
            bitmap = BitmapFactory.decodeResource(AppConfig.getInstance().getResources(), R.drawable.music_icon);
        }
        return ThumbnailHelper.extractThumbnail(bitmap, 100, 100);
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.equals("");
    }

    public static final String formatTwoStrings(Context context, String first, String second) {
        // The combine_two_strings resource must hold two %s placeholders, filled with first and
        // second in that order.
        return String.format(context.getResources().getString(R.string.combine_two_strings), first, second);
    }

    public static final String getQuantityString(Context context, int pluralsId, int quantity) {
        // quantity is passed twice: once to choose the plural form and once as the format argument
        // shown in the text.
        return context.getResources().getQuantityString(pluralsId, quantity, quantity);
    }

    public static String formatTimecode(long millis) {
        // Clock-style form without unit letters, e.g. 330,000 ms gives "5:30".
        return formatTimecodeWithUnits(millis, false);
    }

    // withUnits gives "1h05min", "5min" or "30s"; otherwise "1:05:30" or "5:30"
    static String formatTimecodeWithUnits(long millis, boolean withUnits) {
        // The sign is kept apart, and all parts are computed from the absolute value. text starts
        // as "-" and is replaced by "" when the value is not negative.
        boolean negative = millis < 0;
        long totalSeconds = Math.abs(millis) / 1000;
        // For 3,930,000 ms: totalSeconds is 3930, so seconds are 30, totalMinutes is 65, minutes
        // are 5 and hours are 1, giving "1:05:30". Hours do not wrap at 24.
        int seconds = (int) (totalSeconds % 60);
        long totalMinutes = totalSeconds / 60;
        int minutes = (int) (totalMinutes % 60);
        long totalHours = totalMinutes / 60;
        int hours = (int) totalHours;
        // Locale.US keeps the "00" padding in ASCII digits whatever the device locale.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        decimalFormat.applyPattern("00");
        String text = "-";
        if (withUnits) {
            if (totalHours > 0) {
                StringBuilder hoursBuilder = new StringBuilder();
                hoursBuilder.append(negative ? text : "");
                hoursBuilder.append(hours);
                hoursBuilder.append("h");
                hoursBuilder.append(decimalFormat.format(minutes));
                hoursBuilder.append("min");
                return hoursBuilder.toString();
            } else if (minutes > 0) {
                StringBuilder minutesBuilder = new StringBuilder();
                if (!negative) {
                    text = "";
                }
                minutesBuilder.append(text);
                minutesBuilder.append(minutes);
                minutesBuilder.append("min");
                return minutesBuilder.toString();
            } else {
                StringBuilder secondsBuilder = new StringBuilder();
                if (!negative) {
                    text = "";
                }
                secondsBuilder.append(text);
                secondsBuilder.append(seconds);
                secondsBuilder.append("s");
                return secondsBuilder.toString();
            }
        } else if (totalHours > 0) {
            StringBuilder hoursBuilder = new StringBuilder();
            hoursBuilder.append(negative ? text : "");
            hoursBuilder.append(hours);
            hoursBuilder.append(":");
            hoursBuilder.append(decimalFormat.format(minutes));
            text = hoursBuilder.toString();
        } else {
            StringBuilder minutesBuilder = new StringBuilder();
            if (!negative) {
                text = "";
            }
            minutesBuilder.append(text);
            minutesBuilder.append(minutes);
            text = minutesBuilder.toString();
        }
        StringBuilder result = new StringBuilder();
        result.append(text);
        result.append(":");
        result.append(decimalFormat.format(seconds));
        return result.toString();
    }

    public static void openFile(Context context, File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type comes from the first substring found anywhere in the full path, not just
        // the extension, so the order of checks decides. "/x/.docs/a.mp4" contains ".doc" and
        // opens as msword, and a ".docx" name is already caught by ".doc".
        if (file.toString().contains(".doc") || file.toString().contains(".docx")) {
            intent.setDataAndType(uri, "application/msword");
        } else if (file.toString().contains(".pdf")) {
            intent.setDataAndType(uri, "application/pdf");
        } else if (file.toString().contains(".ppt") || file.toString().contains(".pptx")) {
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        } else if (file.toString().contains(".xls") || file.toString().contains(".xlsx")) {
            intent.setDataAndType(uri, "application/vnd.ms-excel");
        } else if (file.toString().contains(".zip") || file.toString().contains(".rar")) {
            intent.setDataAndType(uri, file.toString().contains(".zip") ? "application/zip" : "application/x-rar-compressed");
        } else if (file.toString().contains(".rtf")) {
            intent.setDataAndType(uri, "application/rtf");
        } else if (file.toString().contains(".wav") || file.toString().contains(".mp3")) {
            intent.setDataAndType(uri, "audio/x-wav");
        } else if (file.toString().contains(".gif")) {
            intent.setDataAndType(uri, "image/gif");
        } else if (file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString().contains(".png")) {
            intent.setDataAndType(uri, "image/jpeg");
        } else if (file.toString().contains(".txt")) {
            intent.setDataAndType(uri, "text/plain");
        } else if (file.toString().contains(".3gp") || file.toString().contains(".mpg") || file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") || file.toString().contains(".avi")) {
            intent.setDataAndType(uri, "video/*");
        } else {
            intent.setDataAndType(uri, "*/*");
        }
        // The read grant lets the receiving app open the content URI. NEW_TASK lets a non-Activity
        // context start the viewer.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
