/*
 * Holds every attribute the app tracks for a shared or received item, with plain getters and
 * setters and no validation. Each view kind reads its own subset, so most fields keep their
 * defaults on any one item. The size field also serves as the total size. The icon and thumbnail
 * are transient, so they are lost when the item is serialized.
 */
package com.telrevan.filetransfer.sharefiles.model;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.Serializable;

/**
 * A file, app, song, album or artist as the lists show it and as it is sent or received. The key is
 * the path; status 1 means the transfer is complete and -1 that there is no progress to show.
 */
public class FileItem implements Serializable {

    private long id;
    /**
     * title and subtitle are public; MusicRowItem reads both fields directly, not through
     * accessors.
     */
    public String title;
    public String subtitle;
    private String name;
    private String path;
    private long size;
    private String mimeType;
    private String bucketName;
    /**
     * Album reads albumId through getAlbumId, while MusicRowItem reads the public field directly
     * to build the album-art URI.
     */
    public long albumId;
    private String album;
    private String artist;
    private long artistId;
    private String artistName;
    private int count;
    private int trackCount;
    private long duration;
    private int trackNumber;
    private int year;
    private int status;
    private long transferredSize;
    // Views only: neither goes with the item when it is serialized
    private transient Drawable icon;
    private transient Bitmap thumbnail;

    public String getKey() {
        // Returns the path string unchanged; a FileItem whose path was never set has a null key.
        return path;
    }

    public String getParentPath() {
        // File.getParent works on the string alone and never touches the disk. For example,
        // /sdcard/DCIM/a.jpg gives /sdcard/DCIM and a bare a.jpg gives null. A null path makes the
        // File constructor throw NullPointerException.
        return new File(path).getParent();
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTotalSize() {
        // Returns the same value as getSize; there is no separate field for the total.
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTrackCount() {
        return trackCount;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTransferredSize() {
        return transferredSize;
    }

    public void setTransferredSize(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    public Drawable getAppIcon() {
        // Returns the drawable given to setIcon. Because the field is transient, this is null
        // after the item has been deserialized.
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Bitmap getThumbnail() {
        // Also transient, so a deserialized FileItem comes back with a null thumbnail.
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
