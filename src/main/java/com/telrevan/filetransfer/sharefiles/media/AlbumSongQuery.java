/*
 * Lists the music tracks of one album. querySongsByAlbum asks MediaStore for that album's rows,
 * ordered by track. loadSongsByAlbum turns each row into a SongItem and closes the cursor.
 */
package com.telrevan.filetransfer.sharefiles.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;

import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.SongItem;

import java.util.ArrayList;

/**
 * Album Songs Query
 * 专辑歌曲查询
 */
public class AlbumSongQuery {

	public static ArrayList<SongItem> loadSongsByAlbum(Context context, long albumId) {
		Cursor cursor = querySongsByAlbum(context, albumId);
		ArrayList<SongItem> songs = new ArrayList<SongItem>();
		// No cursor, or no rows, yields an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(0);

				String title = cursor.getString(1);
				String artist = cursor.getString(2);
				String album = cursor.getString(3);
				int duration = cursor.getInt(4);
				int trackNum = cursor.getInt(5);
				// strip the disc number encoded in the thousands
				while (trackNum >= 1000) {
					trackNum -= 1000;
				}
				long artistId = cursor.getLong(6);
				String path = cursor.getString(7);
				FileItem item = new FileItem();
				item.setId(id);
				// The album id comes from the argument, not the row; every row matches it because
				// the query filters on it.
				item.setAlbumId(albumId);
				item.setArtistId(artistId);
				item.setTitle(title);
				item.setArtist(artist);
				// The artist also serves as the subtitle.
				item.setSubtitle(artist);
				item.setAlbum(album);
				item.setDuration(duration);
				item.setTrackNumber(trackNum);
				item.setPath(path);

				songs.add(new SongItem(item));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return songs;
	}

	public static Cursor querySongsByAlbum(Context context, long albumId) {
		// Only music rows with a non-empty title are returned, and the numeric album id is
		// appended straight into the selection. Ordering is by the raw TRACK value first, so 1001,
		// 1002 and 2001 keep each thousands group together.
		return context.getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI, new String[] {
						AudioColumns._ID, AudioColumns.TITLE, AudioColumns.ARTIST,
						AudioColumns.ALBUM, AudioColumns.DURATION, AudioColumns.TRACK,
						AudioColumns.ARTIST_ID, Media.DATA
				}, AudioColumns.IS_MUSIC + "=1 AND " + AudioColumns.TITLE
						+ " != '' AND " + AudioColumns.ALBUM_ID + "=" + albumId, null,
				AudioColumns.TRACK + ", " + Media.DEFAULT_SORT_ORDER);
	}
}
