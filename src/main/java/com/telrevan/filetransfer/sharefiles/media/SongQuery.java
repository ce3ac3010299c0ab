/*
 * Reads music tracks from MediaStore into two item types. readSongs builds MusicRowItems whose
 * subtitle is the size of the file on disk. readSongItems builds SongItems whose subtitle is the
 * artist. Both walk a cursor from querySongs, which restricts rows to music with a title and sorts
 * by title key; they read nine columns by position and close the cursor. The load methods run the
 * query with no extra filter.
 */
package com.telrevan.filetransfer.sharefiles.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.MusicRowItem;
import com.telrevan.filetransfer.sharefiles.model.SongItem;
import com.telrevan.filetransfer.sharefiles.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class SongQuery {

	public static ArrayList<MusicRowItem> loadSongs(Context context) {
		return readSongs(querySongs(context, null, null));
	}
	/**
	 * Cursor to Song Array
	 */
	public static ArrayList<MusicRowItem> readSongs(Cursor cursor) {
		ArrayList<MusicRowItem> songList = new ArrayList<>();
		// A null or empty cursor gives an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Positions 0 to 8 follow the projection in querySongsSorted, where the artist id
				// comes before the album id.
				long id = cursor.getLong(0);
				String title = cursor.getString(1);
				String artist = cursor.getString(2);
				String album = cursor.getString(3);
				int duration = cursor.getInt(4);
				int trackNum = cursor.getInt(5);
				long artistId = cursor.getLong(6);
				long albumId = cursor.getLong(7);
				String path = cursor.getString(8);
				FileItem item = new FileItem();
				item.setId(id);
				item.setAlbumId(albumId);
				item.setArtistId(artistId);
				item.setTitle(title);
				item.setArtist(artist);
				item.setAlbum(album);
				item.setDuration(duration);
				item.setTrackNumber(trackNum);
				item.setPath(path);
				// The chosen list shows the file's size and the send counts it, as for an app
				item.setSize(new File(path).length());
				// The size comes from File.length, so a path with no file behind it shows as zero
				// bytes.
				item.setSubtitle(FileUtils.formatFileSize(item.getSize()));

				songList.add(new MusicRowItem(item));

			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return songList;
	}

	public static ArrayList<SongItem> loadSongItems(Context context) {
		return readSongItems(querySongs(context, null, null));
	}

	/**
	 * Cursor to Song Array
	 */
	public static ArrayList<SongItem> readSongItems(Cursor cursor) {
		ArrayList<SongItem> songList = new ArrayList<SongItem>();
		// Same row layout as readSongs, but nothing is read from disk.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(0);
				String title = cursor.getString(1);
				String artist = cursor.getString(2);
				String album = cursor.getString(3);
				int duration = cursor.getInt(4);
				int trackNum = cursor.getInt(5);
				long artistId = cursor.getLong(6);
				long albumId = cursor.getLong(7);
				String path = cursor.getString(8);
				FileItem item = new FileItem();
				item.setId(id);
				item.setAlbumId(albumId);
				item.setArtistId(artistId);
				item.setTitle(title);
				item.setArtist(artist);
				item.setAlbum(album);
				item.setDuration(duration);
				item.setTrackNumber(trackNum);
				item.setPath(path);
				// The subtitle here is the artist, where readSongs uses the size text.
				item.setSubtitle(artist);


				songList.add(new SongItem(item));

			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return songList;
	}
	
	/**
	 * Query Song
	 */
	public static Cursor querySongs(Context context, String selection,
			String[] selectionArgs) {
		// The sort order is fixed to MediaStore's title key; querySongsSorted accepts any order
		// but is private.
		return querySongsSorted(context, selection, selectionArgs,
				AudioColumns.TITLE_KEY);
	}

	/**
	 * Query Song
	 */
	private static Cursor querySongsSorted(Context context, String selection,
			String[] selectionValues, String sortOrder) {
		// The caller's selection is added after the music and non-empty-title terms. For example,
		// "album_id=?" becomes "is_music=1 AND title != '' AND album_id=?", and a null or empty
		// selection leaves just the two terms. The added terms have no placeholders, so selection
		// values bind only to the caller's placeholders.
		if (!TextUtils.isEmpty(selection)) {
			selection = AudioColumns.IS_MUSIC + "=1 AND "
					+ AudioColumns.TITLE + " != '' AND " + selection;
		} else {
			selection = AudioColumns.IS_MUSIC + "=1 AND "
					+ AudioColumns.TITLE + " != ''";
		}
		return context.getContentResolver().query(
				Media.EXTERNAL_CONTENT_URI,
				new String[] { 
						AudioColumns._ID, 
						AudioColumns.TITLE,
						AudioColumns.ARTIST, 
						AudioColumns.ALBUM, 
						AudioColumns.DURATION,
						AudioColumns.TRACK, 
						AudioColumns.ARTIST_ID, 
						AudioColumns.ALBUM_ID,
						Media.DATA 
				}, 
				selection, 
				selectionValues, 
				sortOrder);
	}

}
