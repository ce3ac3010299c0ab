/*
 * Lists the music tracks of one artist. querySongsByArtist selects that artist's music rows with a
 * non-empty title, ordered by MediaStore's title sort key. loadSongsByArtist maps each row to a
 * SongItem and closes the cursor.
 */
package com.telrevan.filetransfer.sharefiles.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;

import com.telrevan.filetransfer.sharefiles.model.FileItem;
import com.telrevan.filetransfer.sharefiles.model.SongItem;

import java.util.ArrayList;

/**
 * Artist Songs Query
 */
public class ArtistSongQuery {

	public static ArrayList<SongItem> loadSongsByArtist(Context context, long artistId) {
		Cursor cursor = querySongsByArtist(context, artistId);
		ArrayList<SongItem> songList = new ArrayList<SongItem>();
		// A null cursor or an empty result leaves the list empty.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(0);
				String title = cursor.getString(1);
				String artist = cursor.getString(2);
				String album = cursor.getString(3);
				int duration = cursor.getInt(4);
				// The track number is stored as read, so any part in the thousands stays in it.
				int trackNum = cursor.getInt(5);
				// Position 6 is ALBUM_ID here, matching the projection in querySongsByArtist,
				// where the album listing reads ARTIST_ID at the same place.
				long albumId = cursor.getLong(6);
				String path = cursor.getString(7);
				FileItem item = new FileItem();
				item.setId(id);
				item.setAlbumId(albumId);
				// The artist id comes from the argument rather than a column, since every row was
				// filtered on it.
				item.setArtistId(artistId);
				item.setTitle(title);
				item.setArtist(artist);
				item.setSubtitle(artist);
				item.setAlbum(album);
				item.setDuration(duration);
				item.setTrackNumber(trackNum);
				item.setPath(path);

				songList.add(new SongItem(item));
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return songList;
	}

	public static Cursor querySongsByArtist(Context context, long artistId) {
		// The numeric artist id is appended directly into the selection and no selection arguments
		// are passed.
		return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {
						AudioColumns._ID, AudioColumns.TITLE, AudioColumns.ARTIST,
						AudioColumns.ALBUM, AudioColumns.DURATION, AudioColumns.TRACK,
						AudioColumns.ALBUM_ID, Media.DATA
				}, AudioColumns.IS_MUSIC + "=1 AND " + AudioColumns.TITLE + " != '' AND "
						+ AudioColumns.ARTIST_ID + "=" + artistId, null,
				AudioColumns.TITLE_KEY);
	}
}
