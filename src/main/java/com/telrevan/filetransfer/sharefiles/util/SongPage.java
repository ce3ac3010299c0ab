package com.telrevan.filetransfer.sharefiles.util;

import com.telrevan.filetransfer.sharefiles.model.SongItem;

import java.util.List;

/**
 * totalCount is stored separately and need not equal songs.size().
 */
public class SongPage {
    public List<SongItem> songs;
    public int totalCount;

    public SongPage(List<SongItem> songs, int totalCount) {
        this.songs = songs;
        this.totalCount = totalCount;
    }
}
