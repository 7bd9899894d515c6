/*
 * Downloads a binary property list from the given URL in the constructor and builds the music data
 * from it: a header image URL with its size capped, track rows from "tracks", album rows from
 * "albums", capped thumbnail and full-size image URLs, and then a device library lookup. Tracks
 * whose artist and title match a MediaStore entry get a "save_location" path. If the root is not a
 * dictionary, nothing is parsed. An exception after the header is logged and stops the remaining
 * steps. Callers then read autoplay tracks, albums keyed by title, the header and the source URL.
 */
package net.lordarel.app_43249.music;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.lordarel.app_43249.R;
import net.lordarel.framework.AbstractDataRowModel;
import net.lordarel.helpers.App;
import net.lordarel.helpers.HttpClient;
import net.lordarel.helpers.NSUtils;
import net.lordarel.helpers.UrlUtils;
import net.lordarel.helpers.Utils;
import net.lordarel.models.DataRow;
import net.lordarel.plist.NSDictionary;
import net.lordarel.plist.NSObject;
import net.lordarel.plist.PropertyListParser;

public class MusicModel extends AbstractDataRowModel {

	public static final String TAG = MusicModel.class.getName();
	
	/**
	 * String resource ids used as DataRow keys, as the adapter does with getValue.
	 */
	public static final int CATEGORY_ID = R.string.CATEGORY_ID;
	public static final int GUID = R.string.K_GUID;
	public static final int TITLE = R.string.K_TITLE;
	public static final int ARTIST = R.string.K_ARTIST;
	public static final int ALBUM = R.string.K_ALBUM;	
	public static final int DESCRIPTION = R.string.K_DESCRIPTION;
	public static final int LABEL = R.string.K_LABEL;
	public static final int LYRICS = R.string.K_LYRICS;
	public static final int THUMBNAIL = R.string.K_THUMBNAIL;	
	public static final int SEVEN_DIGITAL_URL = R.string.K_7DIGITAL_URL;
	public static final int HIDDEN = R.string.K_HIDDEN;
	public static final int UNLOCK_GROUP_ID = R.string.K_UNLOCK_GROUP_ID;
	public static final int UNLOCK_METHOD = R.string.K_UNLOCK_METHOD;
	public static final int URL = R.string.K_URL;
	public static final int SAVE_LOCATION = R.string.K_SAVE_LOCATION;
	public static final int PLAYS = R.string.K_PLAYS;
	public static final int LIKES = R.string.K_LIKES;
	public static final int TOTAL_COMMENTS = R.string.K_TOTAL_COMMENTS;
	public static final int FULL_SIZE = R.string.K_FULLSIZE;
	public static final int ONE_X = R.string.K_ONE_X;
	public static final int IMAGE_URL = R.string.K_IMAGE_URL;
	public static final int STREAMFORMAT = R.string.K_STRAMFORMAT;
	public static final int AUTOPLAY = R.string.K_AUTOPLAY;
		
	private static final long serialVersionUID = 1L;
	
	/**
	 * Keys left out when tracks and albums are parsed.
	 */
	private List<String> omittedKeys = Arrays.asList("comment_type", "name", "link", "duration", "img");
	private List<String> omittedAlbumKeys = Arrays.asList("entity_id", "created", "description", "release_year", "record_label",
			"url_itunes", "url_linkshare", "sequence", "amazon_url", "7digital_url", "image_width", "image_height");
	
	private List<DataRow> albums = new ArrayList<DataRow>();
	
	private String url;
	private String headerImage;
	
	
	public MusicModel(String url) throws Exception {
		this.url = url;
		HttpClient client = HttpClient.get();
		// Download or parse failures here are not caught and leave the constructor with an
		// exception.
		NSObject musicObj = PropertyListParser.parse(client.getBinary(url));
		if (musicObj instanceof NSDictionary) {
			NSDictionary rootDict = (NSDictionary) musicObj;		
			headerImage = NSUtils.parseString(rootDict, "header");
			headerImage = UrlUtils.capSize(headerImage, UrlUtils.BANNER_SIZE_LIMIT.x, UrlUtils.BANNER_SIZE_LIMIT.y);				
			// One exception stops every later step, so a failure parsing albums leaves images
			// uncapped and skips the library lookup.
			try {
				parseSimpleList(rootDict, "tracks", omittedKeys);
				albums.addAll(NSUtils.parseList(rootDict, "albums", omittedAlbumKeys));
				ensureMaxImageSize(THUMBNAIL, UrlUtils.DEFAULT_SIZE_LIMIT);
				ensureMaxImageSize(FULL_SIZE, UrlUtils.DEFAULT_SIZE_LIMIT_LARGE);
				updateLibrary();
			}
			catch (Exception e) {
				Log.d(TAG, "no music data", e);
			}
		}
	}


	public List<DataRow> getStartUpMusic() {
		List<DataRow> result = new ArrayList<DataRow>();
		for (DataRow item : dataRows) {
			// Only a value of exactly "1" counts as autoplay.
			if (Utils.isEqual(item.getValue(AUTOPLAY), "1")) {
				result.add(item);
			}
		}
		return result;
	}
	

	private void updateLibrary() {		
		// Without mounted storage, no row gets a save location.
		if (Utils.isStorageMounted()) {
			for (DataRow item : dataRows) {
				String path = getSongPath(item.getValue(ARTIST), item.getValue(TITLE));
				if (path != null) {
					item.addValue("save_location", path);
				}
			}
		}
	}
	
	
	public String getHeader() {
		return headerImage;
	}
	
	
	public HashMap<String,DataRow> getAlbumData(){
		HashMap<String,DataRow> albumMap = new HashMap<String,DataRow>();
		if (this.albums!=null) {
			for (DataRow album: albums) {
				// Albums sharing a title keep only the last one in the map.
				String title = (String)album.getValue("title");
				albumMap.put(title,album);
			}
		}
		return albumMap;	
	}


	private String getSongPath(String _artist, String _song) {
		Uri allsongsuri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection;
		String[] proj = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST};
		List<String> selectionArgs = new ArrayList<String>();
		// The artist clause is added only for a non-empty artist. String.valueOf turns a null song
		// into the text "null". For example, artist "" and song "X" give the selection "is_music
		// != 0 AND title like ?" with the argument "X".
		selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
		if (!Utils.isEmpty(_artist)) {
			selection += " AND " + MediaStore.Audio.Media.ARTIST + " like ?";
			selectionArgs.add(_artist);
		}
		selection += " AND " + MediaStore.Audio.Media.TITLE + " like ?";
		selectionArgs.add(String.valueOf(_song));
		
		Cursor cursor;
		String songPath = null;
		
		try {
			cursor = App.get().getContentResolver().query(allsongsuri, proj, selection,
					selectionArgs.toArray(new String[selectionArgs.size()]), null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					// The loop stops once a path is set, so the first matching row's file path is
					// returned.
					if (cursor.moveToFirst()) {
						do {
							if (songPath == null) {
								songPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
							}
						} while (cursor.moveToNext() && songPath == null);
					}
				}
				cursor.close();
			}
		}
		catch (SQLiteException e) {
		}
		return songPath;
	}
	
	
	public String getUrl() {
		return url;
	}
}
