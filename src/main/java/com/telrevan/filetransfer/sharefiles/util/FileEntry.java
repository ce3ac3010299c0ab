package com.telrevan.filetransfer.sharefiles.util;

/**
 * Plain holder; nothing checks that name matches the end of path.
 */
public class FileEntry {
    public long size;
    public String name;
    public String path;

    public FileEntry(long size, String name, String path) {
        this.size = size;
        this.name = name;
        this.path = path;
    }
}
