/*
 * Round-trip tests of the transfer protocol. writeFile writes files into an in-memory stream, and
 * readHeader and readData read them back. Reading places each file under the received-files root,
 * in a folder chosen by its kind. One test cuts the stream short to show what a broken connection
 * leaves of the last file; the other checks the folder rules and what becomes of a sent name.
 */
package com.telrevan.filetransfer.sharefiles.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.telrevan.filetransfer.sharefiles.model.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TransferProtocolTest {

    @Test
    public void brokenConnectionLeavesTheLastFileIncomplete() throws Exception {
        File song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[1000]);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(sent);
        for (File file : new File[]{song, clip}) {
            FileItem item = new FileItem();
            item.setPath(file.getPath());
            TransferProtocol.writeFile(out, item, null);
            // Status is 1 after a whole file goes through; the broken read below leaves 0.
            assertEquals(1, item.getStatus());
        }
        // The connection drops 990 bytes before the clip's end
        byte[] bytes = sent.toByteArray();
        // The clip's data ends the stream, so cutting 990 bytes keeps all of the song and the
        // clip's first 10 of 1000 bytes.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Arrays.copyOf(bytes, bytes.length - 990)));

        FileItem first = TransferProtocol.readHeader(in);
        TransferProtocol.readData(in, first, null);
        assertEquals(StoragePaths.getReceivedFilesPath() + "music/" + song.getName(), first.getPath());
        assertEquals(1, first.getStatus());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(first.getPath()).toPath()));

        FileItem second = TransferProtocol.readHeader(in);
        assertEquals(StoragePaths.getReceivedFilesPath() + "videos/" + clip.getName(), second.getPath());
        // readData throws EOFException when the data runs out, having counted the 10 bytes it did
        // get.
        try {
            TransferProtocol.readData(in, second, null);
            fail();
        } catch (EOFException expected) {
        }
        assertEquals(10, second.getTransferredSize());
        assertEquals(1000, second.getTotalSize());
        assertEquals(0, second.getStatus());
        // With the stream used up, readHeader gives null rather than throwing.
        assertNull(TransferProtocol.readHeader(in));
    }

    @Test
    public void filesGoToTheFolderOfTheirKindUnderTheirDisplayName() throws Exception {
        String root = StoragePaths.getReceivedFilesPath();
        // The folder follows the extension whatever its letter case, as a.JPG shows. pdf files and
        // names with no extension both go to files.
        String[][] cases = {{"/data/app/base.apk", "apps/base.apk"}, {"/DCIM/a.JPG", "photos/a.JPG"},
                {"/Movies/v.mkv", "videos/v.mkv"}, {"/Music/s.mp3", "music/s.mp3"},
                {"/Documents/report.pdf", "files/report.pdf"}, {"/x/README", "files/README"}};
        for (String[] c : cases) {
            assertEquals(root + c[1], StoragePaths.getReceivedPath(c[0]));
            // A received file's own path gives itself back
            assertEquals(root + c[1], StoragePaths.getReceivedPath(root + c[1]));
        }

        // A sent name with folders keeps only its last part
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(sent);
        // A header written by hand, in the order readHeader reads its fields, so the name can
        // carry parent-folder steps.
        out.writeUTF("../../cat.png");
        out.writeLong(0);
        out.writeByte(1);
        FileItem item = TransferProtocol.readHeader(new DataInputStream(new ByteArrayInputStream(sent.toByteArray())));
        assertEquals(root + "photos/cat.png", item.getPath());
        assertEquals("cat.png", StoragePaths.getDisplayName(item.getPath()));
    }
}
