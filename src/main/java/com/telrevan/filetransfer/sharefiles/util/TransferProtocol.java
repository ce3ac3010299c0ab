/*
 * Frames files one after another over a single socket. writeFile sends a header (name, size, kind)
 * and then exactly size data bytes. The receiver loops readHeader then readData until readHeader
 * returns null, so the header fields must be read in the same order they are written. Both
 * directions share copy, which counts bytes on the FileItem and sets status 1 only once every byte
 * has passed.
 */
package com.telrevan.filetransfer.sharefiles.util;

import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.PeerAddress;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The transfer format. The sender connects to the port the receiver's QR code shows (DEFAULT_PORT)
 * and sends the files one after another, each as (DataOutputStream encoding, big-endian):
 * <pre>
 *   UTF   name   the file's name without folders (writeUTF: 2-byte length, modified UTF-8)
 *   long  size   the number of data bytes that follow
 *   byte  kind   index in StoragePaths.KIND_FOLDERS: 0 apps, 1 photos, 2 videos, 3 music, 4 files
 *   size bytes of data
 * </pre>
 * then closes the connection. The receiver writes each file into its kind's folder under
 * StoragePaths.getReceivedFilesPath(). Both sides count the bytes on a FileItem (transferred size;
 * status 1 once all bytes went through), which the transfer lists show.
 */
public class TransferProtocol {

    public static final int DEFAULT_PORT = 8988;

    /**
     * copy never reads more than this many bytes at a time.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Opens a plain TCP connection to the peer's address and port; the caller closes the socket.
     */
    public static Socket connect(PeerAddress peer) throws IOException {
        return new Socket(peer.getAddress(), peer.getPort());
    }

    /** Sends the file at item's path; onProgress (may be null) runs after each block. */
    public static void writeFile(DataOutputStream out, FileItem item, Runnable onProgress) throws IOException {
        File file = new File(item.getPath());
        // These three writes must stay in step with the readUTF, readLong and readByte order in
        // readHeader.
        out.writeUTF(file.getName());
        out.writeLong(file.length());
        out.writeByte(StoragePaths.getKind(item.getPath()));
        // The file stream closes even when copy throws partway; the socket stream stays open for
        // the next file.
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out, file.length(), item, onProgress);
        }
        out.flush();
    }

    /**
     * Reads the next file's name, size and kind into a new FileItem whose path is where the file
     * goes; null when the sender has closed the connection.
     */
    public static FileItem readHeader(DataInputStream in) throws IOException {
        String name;
        try {
            // An EOFException here, at a header boundary, is the normal end of the session; an EOF
            // later in the header still propagates.
            name = in.readUTF();
        } catch (EOFException e) {
            return null;
        }
        FileItem item = new FileItem();
        // Only the last path segment is kept, so a sent name of "a/b.txt" is stored as "b.txt" in
        // the kind folder.
        item.setName(new File(name).getName());
        item.setSize(in.readLong());
        // The kind byte indexes KIND_FOLDERS directly; a value outside the array throws
        // ArrayIndexOutOfBoundsException.
        item.setPath(StoragePaths.getReceivedFilesPath() + StoragePaths.KIND_FOLDERS[in.readByte()]
                + File.separator + item.getName());
        return item;
    }

    /** Writes the data of the file readHeader gave to its path; onProgress may be null. */
    public static void readData(DataInputStream in, FileItem item, Runnable onProgress) throws IOException {
        File file = new File(item.getPath());
        // Creates the kind folder the first time a file of that kind arrives.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out, item.getSize(), item, onProgress);
        }
    }

    /** Copies size bytes; a stream that ends early throws EOFException and leaves the item incomplete. */
    private static void copy(InputStream in, OutputStream out, long size, FileItem item, Runnable onProgress) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        // Resets progress so a reused item starts from 0 and stays at status 0 until the loop
        // ends.
        item.setTransferredSize(0);
        item.setStatus(0);
        while (done < size) {
            // Reads at most the bytes still owed, so the next file's header is never consumed; the
            // cast is safe because min is at most 65536.
            int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - done));
            if (n < 0) {
                throw new EOFException(item.getName() + ": " + done + " of " + size + " bytes");
            }
            out.write(buffer, 0, n);
            // Percent before this block; with size 200000 the first 65536-byte block moves it from
            // 0 to 32 and runs onProgress. When size is 0 the loop never runs, so there is no
            // division by zero and status goes straight to 1.
            long percent = done * 100 / size;
            done += n;
            item.setTransferredSize(done);
            // The lists are refreshed when the shown percentage moves, not for every block
            if (onProgress != null && done * 100 / size != percent) {
                onProgress.run();
            }
        }
        // Reached only when done equals size; an early EOF leaves status at 0.
        item.setStatus(1);
    }
}
