/*
 * Stand-in for org.videolan.libvlc.Media: a local file to play. Nothing is decoded; the length
 * and the video size are read from the file's header where that is simple:
 * - MP4/MOV/M4A/3GP (ISO boxes): length from moov/mvhd (duration / timescale), video size from
 *   the first moov/trak/tkhd with a width;
 * - WAV: length from the data chunk's size / the fmt chunk's byte rate.
 * Other files (MP3, MKV, ...) have an unknown length (0): they play until paused or stopped.
 */
package org.videolan.libvlc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Media {
    final String path;
    /** Milliseconds, 0 when unknown. */
    long length;
    int width;
    int height;

    /**
     * The file is read here and a missing one does not fail. libVLC's Media reads it only when it
     * is parsed or played.
     */
    public Media(LibVLC libVLC, String path) {
        this.path = path;
        try (RandomAccessFile in = new RandomAccessFile(new File(path), "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            String magic = new String(head, 0, 4, "ISO-8859-1");
            if (magic.equals("RIFF") && new String(head, 8, 4, "ISO-8859-1").equals("WAVE")) {
                readWav(in);
            } else if (new String(head, 4, 4, "ISO-8859-1").equals("ftyp")) {
                readBoxes(in, 0, in.length());
            }
        } catch (IOException e) {
            // Missing, short or unreadable file: the length stays unknown; play() reports missing files.
        }
    }

    boolean exists() {
        return new File(path).isFile();
    }

    /** The player keeps its own reference, and there is no native memory to free. */
    public void release() {
    }

    private void readBoxes(RandomAccessFile in, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xffffffffL;
            String type = fourcc(in);
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) return;
            if (type.equals("moov") || type.equals("trak")) {
                readBoxes(in, pos + header, pos + size);
            } else if (type.equals("mvhd")) {
                int version = in.read();
                in.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                if (timescale > 0) length = duration * 1000 / timescale;
            } else if (type.equals("tkhd") && width == 0) {
                // The box ends with width and height as 16.16 fixed point numbers.
                in.seek(pos + size - 8);
                width = in.readInt() >>> 16;
                height = in.readInt() >>> 16;
            }
            pos += size;
        }
    }

    private void readWav(RandomAccessFile in) throws IOException {
        long byteRate = 0;
        long pos = 12;
        while (pos + 8 <= in.length()) {
            in.seek(pos);
            String id = fourcc(in);
            long size = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            if (id.equals("fmt ")) {
                in.skipBytes(8);
                byteRate = Integer.reverseBytes(in.readInt()) & 0xffffffffL;
            } else if (id.equals("data") && byteRate > 0) {
                length = size * 1000 / byteRate;
                return;
            }
            pos += 8 + size + (size & 1);
        }
    }

    private static String fourcc(RandomAccessFile in) throws IOException {
        byte[] b = new byte[4];
        in.readFully(b);
        return new String(b, "ISO-8859-1");
    }
}
