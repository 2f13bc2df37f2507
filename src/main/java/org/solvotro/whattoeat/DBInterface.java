package org.solvotro.whattoeat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the named app database. It creates no tables: callers make their own, and
 * "whattoeat_asset" is the copy that DbAssetInterface makes from the assets.
 */
public class DBInterface extends SQLiteOpenHelper {

	public DBInterface(Context context, String dbName) {
		super(context, dbName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
