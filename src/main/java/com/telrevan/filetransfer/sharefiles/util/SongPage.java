package com.telrevan.filetransfer.sharefiles.util;

import com.telrevan.filetransfer.sharefiles.model.SongItem;

import java.util.List;

/**
 * The songs of a list and the position of the one tapped in it.
 */
public class SongPage {
    public List<SongItem> songs;
    public int position;

    public SongPage(List<SongItem> songs, int position) {
        this.songs = songs;
        this.position = position;
    }
}
