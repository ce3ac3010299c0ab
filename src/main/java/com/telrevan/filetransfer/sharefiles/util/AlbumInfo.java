/*
 * A plain holder with public, mutable fields; the constructor only copies its three arguments and
 * checks nothing.
 */
package com.telrevan.filetransfer.sharefiles.util;

/**
 * An album as the music screen shows it and loads its songs: its media store id, title and artist.
 */
public class AlbumInfo {
    public long albumId;
    public String title;
    public String artist;

    public AlbumInfo(long albumId, String title, String artist) {
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
    }
}
