/*
 * Reads the artist list from the MediaStore artists table into Artist items. queryArtists picks
 * four columns in a fixed order, readArtists reads them by position and closes the cursor, and
 * loadArtists runs both with no filter.
 */
package com.telrevan.filetransfer.sharefiles.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.ArtistColumns;
import android.provider.MediaStore.Audio.AudioColumns;

import com.telrevan.filetransfer.sharefiles.model.Artist;
import com.telrevan.filetransfer.sharefiles.model.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Artists Query
 */
public class ArtistQuery {

	/**
	 * 扫描本地音乐
	 */
	public static List<Artist> loadArtists(Context context) {
		return readArtists(queryArtists(context, null, null));
	}

	/**
	 * Cursor to Artist Array
	 */
	public static List<Artist> readArtists(Cursor cursor) {
		List<Artist> artistList = new ArrayList<Artist>();
		// A null or empty cursor gives an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(0);
				String name = cursor.getString(1);
				// Positions 2 and 3 hold the album and track totals; the album total goes to count
				// and the track total to trackCount.
				int albumCount = cursor.getInt(2);
				int songCount = cursor.getInt(3);
				FileItem item = new FileItem();
				item.setArtistId(id);
				item.setArtistName(name);
				item.setCount(albumCount);
				item.setTrackCount(songCount);
				artistList.add(new Artist(item));
			} while (cursor.moveToNext());
		}
		// The reader owns the cursor once it is passed in, and closes it here.
		if (cursor != null) {
			cursor.close();
		}
		return artistList;
	}

	/**
	 * Query Artist
	 */
	public static Cursor queryArtists(Context context, String selection, String[] selectionValues) {
		return context.getContentResolver().query(
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[] {
					BaseColumns._ID, AudioColumns.ARTIST,
					ArtistColumns.NUMBER_OF_ALBUMS, ArtistColumns.NUMBER_OF_TRACKS
				},
				selection, selectionValues, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
	}
	
}
