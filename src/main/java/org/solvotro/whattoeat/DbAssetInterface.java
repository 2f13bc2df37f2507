package org.solvotro.whattoeat;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * Opens a database shipped in app assets. A null cursor factory uses the default.
 */
class DbAssetInterface extends SQLiteAssetHelper{

	public DbAssetInterface(Context context, String dbName, int dbVersion) {
		super(context, dbName, null, dbVersion);
	}
}
