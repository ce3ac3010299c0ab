/*
 * Serves a fixed music library to any query on the media authority, choosing songs, albums or
 * artists by the end of the URI path. Each row is a pipe-separated list of key=value pairs turned
 * into a map, every row sharing one real WAV file as its _data. A selection is honoured only for
 * album_id= and artist_id= followed by digits; everything else in it is ignored. Digit-only values
 * come back as Long so ids above the int range survive.
 */
package com.telrevan.filetransfer.sharefiles.fragment;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.telrevan.filetransfer.sharefiles.QueryProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The media store of a phone with two albums of one artist: "First" (Alpha, Beta) and "Second"
 * (Gamma). Each query gets the columns it asks for, numbers as numbers; a selection's album_id or
 * artist_id filters. Artist and album ids are beyond the int range, as newer platforms hash them.
 */
public class FakeMediaStore extends QueryProvider {

    /**
     * All three exceed 2,147,483,647, the int maximum, so code reading them as int would get wrong
     * ids.
     */
    static final long ARTIST = 5214925412L, FIRST = 6470127453L, SECOND = 6470127454L;
    static final String[] SONGS = {"_id=1|title=Alpha|artist=Ann|album=First|artist_id=" + ARTIST + "|album_id=" + FIRST,
            "_id=2|title=Beta|artist=Ann|album=First|artist_id=" + ARTIST + "|album_id=" + FIRST,
            "_id=3|title=Gamma|artist=Ann|album=Second|artist_id=" + ARTIST + "|album_id=" + SECOND};
    static final String[] ALBUMS = {"_id=" + FIRST + "|album=First|artist=Ann|artist_id=" + ARTIST + "|numsongs=2",
            "_id=" + SECOND + "|album=Second|artist=Ann|artist_id=" + ARTIST + "|numsongs=1"};
    static final String[] ARTISTS = {"_id=" + ARTIST + "|artist=Ann|number_of_albums=2|number_of_tracks=3"};
    /**
     * Set by install and read by every query, so install must run before the first query.
     */
    static String songFile;

    /** Registers the store; every song is a WAV file of one second. */
    public static void install(File dir) throws Exception {
        File wav = new File(dir, "song.wav");
        // A 44-byte standard WAV header and 1,000 data bytes: mono, 8-bit, 1,000 samples a second,
        // so exactly one second of sound; 36 + 1000 is the RIFF size after its first eight bytes.
        ByteBuffer b = ByteBuffer.allocate(44 + 1000).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 1000).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(1000).putInt(1000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(1000);
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(b.array());
        }
        songFile = wav.getPath();
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        // Any path not ending in albums or artists is treated as a song query.
        String[] rows = path.endsWith("albums") ? ALBUMS : path.endsWith("artists") ? ARTISTS : SONGS;
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String row : rows) {
            Map<String, String> values = new HashMap<>();
            // Added before the row's own pairs, so every row offers the WAV file as its path.
            values.put("_data", songFile);
            for (String pair : row.split("\\|")) {
                // Splits on each = separately; a value containing = would be cut at its first one.
                values.put(pair.split("=")[0], pair.split("=")[1]);
            }
            // A row is skipped only when the selection names an album_id or artist_id that differs
            // from its own.
            if (!matches(values, selection, "album_id") || !matches(values, selection, "artist_id")) continue;
            Object[] out = new Object[projection.length];
            for (int i = 0; i < out.length; i++) {
                String value = values.get(projection[i]);
                // Digit-only strings become Long, e.g. "6470127453" stays whole; names and paths
                // stay strings and unknown columns are null.
                out[i] = value != null && value.matches("\\d+") ? (Object) Long.valueOf(value) : value;
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    private static boolean matches(Map<String, String> values, String selection, String key) {
        // A null selection is searched as empty, so it never filters; e.g. "album_id=6470127454"
        // keeps only Gamma.
        Matcher m = Pattern.compile(key + "=(\\d+)").matcher(selection == null ? "" : selection);
        return !m.find() || m.group(1).equals(values.get(key));
    }
}
