/*
 * Keeps the last played station's URL, image and title and the last list position in a private
 * SharedPreferences file named radio_preference. Getters give an empty string, or 0 for the
 * position, when nothing has been saved. getInstance builds a new wrapper on each call, yet all of
 * them read and write the same preferences file.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last station played (its URL, image and title) and the last list position, kept in
 * SharedPreferences.
 */
public class MyPreference {

	private static final String NAME = "radio_preference";
	private static final String LAST_ALBUM_URL = "last_album_url";
	private static final String LAST_ALBUM_URL_IMAGE = "last_album_url_image";
	private static final String LAST_ALBUM_URL_TITLE = "last_album_url_title";
	private static final String LAST_ALBUM_ITEM_POS = "last_album_item_pos";

	private final SharedPreferences mPreferences;

	private MyPreference(Context context) {
		// The application context is used so that the wrapper keeps no reference to the Activity
		// passed in.
		mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static MyPreference getInstance(Context context) {
		return new MyPreference(context);
	}

	public String getLastAlbumURL() {
		return mPreferences.getString(LAST_ALBUM_URL, "");
	}

	public void setLastAlbumURL(String url) {
		// commit writes the value before returning and blocks the calling thread while it does;
		// each setter works this way.
		mPreferences.edit().putString(LAST_ALBUM_URL, url).commit();
	}

	public String getLastAlbumURLImage() {
		return mPreferences.getString(LAST_ALBUM_URL_IMAGE, "");
	}

	public void setLastAlbumURLImage(String image) {
		mPreferences.edit().putString(LAST_ALBUM_URL_IMAGE, image).commit();
	}

	public String getLastAlbumURLTitle() {
		return mPreferences.getString(LAST_ALBUM_URL_TITLE, "");
	}

	public void setLastAlbumURLTitle(String title) {
		mPreferences.edit().putString(LAST_ALBUM_URL_TITLE, title).commit();
	}

	public int getLastAlbumItemPos() {
		return mPreferences.getInt(LAST_ALBUM_ITEM_POS, 0);
	}

	public void setLastAlbumItemPos(int position) {
		mPreferences.edit().putInt(LAST_ALBUM_ITEM_POS, position).commit();
	}
}
