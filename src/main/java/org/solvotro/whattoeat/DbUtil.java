package org.solvotro.whattoeat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbUtil {

	/**
	 * Each call builds a new DBInterface, so callers must close the returned database.
	 */
	public static SQLiteDatabase getDb(String dbName,Context context) {
		DBInterface dbInterface = new DBInterface(context,dbName);
		SQLiteDatabase database = dbInterface.getReadableDatabase();
		return database;
	}
}
