/*
 * Stores three tables in one SQLite database opened through SQLiteOpenHelper: the current play
 * list, rewritten whole and read back in insertion order; the favourite stations, kept unique by
 * url; and the station history, which gains a row on each open and is read newest first. Every
 * data method runs inside a block synchronized on LOCK and returns plain bean lists, filling the
 * beans' unused constructor arguments with empty strings.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.bean.CurrentPlayListBean;
import app.bean.FavoriteStationBean;
import app.bean.StationHistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current play list, the favourite stations and the history of opened stations.
 * Screens create their own helpers on several threads, so each call holds one shared lock.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "radiobox.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Static, so it is one monitor for every DatabaseHelper instance in the process; each data
	 * method holds it for its whole run, reads included.
	 */
	private static final Object LOCK = new Object();

	private static final String TABLE_CURRENT = "current_play_list";
	private static final String TABLE_FAVORITE = "favorite_station";
	private static final String TABLE_HISTORY = "station_history";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CURRENT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, link TEXT, title TEXT, image TEXT)");
		// url is UNIQUE, which saveFavoriteStation relies on: with CONFLICT_REPLACE, saving a url
		// already present deletes the old row and inserts a new one, so a station is never listed
		// twice, and the new row's higher _id moves it to the end of the _id order that
		// fetchFavoriteStation uses.
		db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT UNIQUE, img TEXT)");
		// No unique column here: each open adds a row, so a station opened three times appears
		// three times in the history.
		db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT, image TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<CurrentPlayListBean> fetchCurrentPlayList() {
		synchronized (LOCK) {
			ArrayList<CurrentPlayListBean> list = new ArrayList<CurrentPlayListBean>();
			// Ordering by _id gives insertion order, which deleteAndSaveCurrentPlayList makes the
			// order of the list it was given; AUTOINCREMENT keeps new ids rising even after the
			// rows are deleted.
			Cursor c = getReadableDatabase().query(TABLE_CURRENT, new String[] { "link", "title", "image" }, null, null, null, null, "_id");
			while (c.moveToNext())
				list.add(new CurrentPlayListBean(c.getString(0), c.getString(1), c.getString(2)));
			c.close();
			return list;
		}
	}

	/** Replaces the whole current play list with the given one, in its order. */
	public void deleteAndSaveCurrentPlayList(List<CurrentPlayListBean> list) {
		synchronized (LOCK) {
			SQLiteDatabase db = getWritableDatabase();
			// The delete and all inserts commit together: if any step throws, endTransaction runs
			// without setTransactionSuccessful and rolls back, so the old play list stays whole
			// instead of being left empty or half written.
			db.beginTransaction();
			try {
				// With an empty list this delete is all that happens, and the table ends up empty.
				db.delete(TABLE_CURRENT, null, null);
				for (CurrentPlayListBean bean : list) {
					ContentValues values = new ContentValues();
					values.put("link", bean.getLink());
					values.put("title", bean.getTitle());
					values.put("image", bean.getImage());
					db.insert(TABLE_CURRENT, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	public List<FavoriteStationBean> fetchFavoriteStation() {
		synchronized (LOCK) {
			List<FavoriteStationBean> list = new ArrayList<FavoriteStationBean>();
			Cursor c = getReadableDatabase().query(TABLE_FAVORITE, new String[] { "name", "url", "img" }, null, null, null, null, "_id");
			while (c.moveToNext())
				list.add(new FavoriteStationBean(c.getString(0), c.getString(1), c.getString(2), "", ""));
			c.close();
			return list;
		}
	}

	public void saveFavoriteStation(FavoriteStationBean bean) {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put("name", bean.getStationName());
			values.put("url", bean.getStationURL());
			values.put("img", bean.getStationImg());
			getWritableDatabase().insertWithOnConflict(TABLE_FAVORITE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public void deleteFavoriteStation(String url) {
		synchronized (LOCK) {
			getWritableDatabase().delete(TABLE_FAVORITE, "url = ?", new String[] { url });
		}
	}

	public boolean isFavoriteStation(String url) {
		synchronized (LOCK) {
			Cursor c = getReadableDatabase().query(TABLE_FAVORITE, new String[] { "_id" }, "url = ?", new String[] { url }, null, null, null);
			// True when at least one row matches; because url is unique there is at most one.
			boolean found = c.moveToFirst();
			c.close();
			return found;
		}
	}

	public void saveStationHistory(StationHistoryBean bean) {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put("title", bean.getTitle());
			values.put("link", bean.getLink());
			values.put("image", bean.getImage());
			values.put("time", bean.getTime());
			getWritableDatabase().insert(TABLE_HISTORY, null, values);
		}
	}

	/** The stations opened, newest first. */
	public List<StationHistoryBean> fetchStationHistory() {
		synchronized (LOCK) {
			List<StationHistoryBean> list = new ArrayList<StationHistoryBean>();
			// Entries with the same time fall back to _id, so the later inserted of the two comes
			// first.
			Cursor c = getReadableDatabase().query(TABLE_HISTORY, new String[] { "title", "link", "image", "time" }, null, null, null, null, "time DESC, _id DESC");
			while (c.moveToNext())
				list.add(new StationHistoryBean(c.getString(0), c.getString(1), c.getString(2), "", "", c.getLong(3)));
			c.close();
			return list;
		}
	}
}
