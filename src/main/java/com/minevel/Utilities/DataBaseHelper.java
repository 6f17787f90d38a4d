/*
 * SQLite store at version 1 with two tables, each keyed by a text column, so every insert replaces
 * the earlier row for the same key. The cache table keeps resource text with its save time in
 * milliseconds. hasCacheFor returns that text only while it is younger than
 * GlobalSettings.cacheTimeout minutes, and getFromCache at any age. The images table keeps raw
 * image bytes, decoded to a Bitmap on read. Every query closes its cursor before returning.
 */
package com.minevel.Utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minevel.Main.GlobalSettings;

import java.lang.ref.SoftReference;

/**
 * The local store: a cache of loaded resources (resource, data, time) and of downloaded images
 * (url, blob).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "minevel.db";

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cache (resource TEXT PRIMARY KEY, data TEXT, time INTEGER)");
		db.execSQL("CREATE TABLE images (url TEXT PRIMARY KEY, blob BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Opens the database, creating it on first use
	public void createDataBase() {
		getWritableDatabase();
	}

	// The cached data when younger than the cache timeout, else null
	public String hasCacheFor(String resource) {
		// cacheTimeout counts minutes of 60000 ms each: 5 gives a cutoff 300000 ms before now. The
		// L keeps the product in long arithmetic.
		long oldest = System.currentTimeMillis() - GlobalSettings.cacheTimeout * 60000L;
		// The cutoff is bound as text; SQLite applies the integer column's numeric affinity to it,
		// so it is compared as a number.
		return queryString("SELECT data FROM cache WHERE resource = ? AND time > ?", resource, Long.toString(oldest));
	}

	// The cached data of any age, else null
	public String getFromCache(String resource) {
		return queryString("SELECT data FROM cache WHERE resource = ?", resource);
	}

	public void updateFromCache(String resource, String data) {
		ContentValues values = new ContentValues();
		values.put("resource", resource);
		values.put("data", data);
		values.put("time", System.currentTimeMillis());
		// CONFLICT_REPLACE overwrites the row for the same resource and resets its time.
		getWritableDatabase().insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void clearCache() {
		getWritableDatabase().delete("cache", null, null);
	}

	public boolean check_image(String url) {
		Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM images WHERE url = ?", new String[] {url});
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public SoftReference<Bitmap> select_image(String url) {
		Cursor c = getReadableDatabase().rawQuery("SELECT blob FROM images WHERE url = ?", new String[] {url});
		try {
			// A missing url gives an empty reference rather than null, so callers must test get()
			// for null.
			if (!c.moveToFirst()) return new SoftReference<Bitmap>(null);
			byte[] blob = c.getBlob(0);
			// decodeByteArray returns null for bytes that are not an image, which also ends in an
			// empty reference.
			return new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(blob, 0, blob.length));
		} finally {
			c.close();
		}
	}

	public void insert_image(String url, byte[] blob) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("blob", blob);
		getWritableDatabase().insertWithOnConflict("images", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private String queryString(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			// Reads only the first column of the first row; null when no row matches.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
