/*
 * Reads the device's album list from the MediaStore albums table and wraps each row as an Album.
 * queryAlbums builds the cursor with a fixed column order. readAlbums walks that cursor by
 * position and closes it, and loadAlbums chains the two with no filter.
 */
package com.telrevan.filetransfer.sharefiles.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.AudioColumns;

import com.telrevan.filetransfer.sharefiles.model.Album;
import com.telrevan.filetransfer.sharefiles.model.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Albums Query
 */
public class AlbumQuery {

	/**
	 * 扫描本地专辑
	 */
	public static List<Album> loadAlbums(Context context) {
		// Null selection and arguments return every album, in the albums table's default order.
		return readAlbums(queryAlbums(context, null, null));
	}

	/**
	 * Cursor to Album Array
	 * 将游标转换为专辑数组
	 */
	public static List<Album> readAlbums(Cursor cursor) {
		List<Album> list = new ArrayList<Album>();
		// A null cursor, or one with no rows, gives an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Positions 0 to 5 follow the projection in queryAlbums, so reordering that array
				// means changing these reads too; the album's name is stored as the item's title.
				long id = cursor.getLong(0);
				String title = cursor.getString(1);
				String artist = cursor.getString(2);
				long artistId = cursor.getLong(3);
				int songCount = cursor.getInt(4);
				int year = cursor.getInt(5);
				FileItem item = new FileItem();
				item.setAlbumId(id);
				item.setTitle(title);
				item.setArtist(artist);
				item.setArtistId(artistId);
				item.setCount(songCount);
				item.setYear(year);

				list.add(new Album(item));
			} while (cursor.moveToNext());
		}
		// The reader closes the cursor, so a caller that hands one in must not use it afterwards.
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Query Album
	 * 查询专辑
	 */
	public static Cursor queryAlbums(Context context, String selection, String[] selectionValues) {
		return context.getContentResolver().query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {
						BaseColumns._ID, AudioColumns.ALBUM, AudioColumns.ARTIST,
						AudioColumns.ARTIST_ID, AlbumColumns.NUMBER_OF_SONGS,
						AlbumColumns.FIRST_YEAR
				}, selection, selectionValues, Albums.DEFAULT_SORT_ORDER);
	}

}
