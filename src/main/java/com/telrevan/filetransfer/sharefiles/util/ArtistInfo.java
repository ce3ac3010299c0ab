/*
 * A plain holder with public, mutable fields; the counts are stored as given, not derived from any
 * list.
 */
package com.telrevan.filetransfer.sharefiles.util;

/**
 * An artist as a tap on its card posts it: its id, name and how many albums and songs it has.
 */
public class ArtistInfo {
    public long artistId;
    public String name;
    public int albumCount;
    public int songCount;

    public ArtistInfo(long artistId, String name, int albumCount, int songCount) {
        this.artistId = artistId;
        this.name = name;
        this.albumCount = albumCount;
        this.songCount = songCount;
    }
}
