/*
 * Keeps app settings as text values in one key/value table, ATTRIBUTE, in the "whattoeat"
 * database, keyed by the ID_ constants. A process-wide singleton holds the application context.
 * initializeIfNeeded creates and seeds the table, and the getters and setters rely on that table
 * existing. Each getter or setter opens and closes its own database handle through DbUtil. Typed
 * getters parse the stored text and fall back to a default when parsing fails.
 */
package org.solvotro.whattoeat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AttributeManager {

	public static final int ID_NPC_TYPE = 1;
	public static final int ID_HINT_STATUS = 2;
	public static final int ID_ANSWER_TYPE = 3;
	public static final int ID_AREA_CITY = 4;
	public static final int ID_AREA_KEYWORD = 5;
	public static final int ID_QUESTION_LIMIT = 6;

	/**
	 * Created lazily by the synchronized getInstance, so there is one instance per process.
	 */
	private static AttributeManager instance = null;
	private final String dbName = "whattoeat";
	private final Context context;
	
	private AttributeManager(Context context) {
		// Keeping the application context stops the singleton from holding on to the activity
		// passed to the first getInstance call.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Later calls ignore their context argument and return the first instance.
	 */
	public static synchronized AttributeManager getInstance(Context context) {
		if(instance == null) {
			instance = new AttributeManager(context);
		}
		return instance;
	}
	
	public void initializeIfNeeded() {
		SQLiteDatabase db = DbUtil.getDb(dbName, context);
		try {
			db.execSQL("create table if not exists ATTRIBUTE (id integer primary key, value text)");
			// count(*) always yields exactly one row, so moveToFirst and getInt(0) are valid even
			// on an empty table.
			Cursor cur = db.rawQuery("select count(*) from ATTRIBUTE", null);
			cur.moveToFirst();
			int rowCount = cur.getInt(0);
			cur.close();
			// Seeding runs only on an empty table, so repeated calls leave existing values
			// untouched.
			if(rowCount == 0) {
				// The two arrays pair by index: id 1 is seeded with "2" and ids 2 to 20 with "0",
				// all stored as text.
				int[] id = new int[]{ID_NPC_TYPE,ID_HINT_STATUS,ID_ANSWER_TYPE,ID_AREA_CITY,ID_AREA_KEYWORD,ID_QUESTION_LIMIT,7,8,9,10,11,12,13,14,15,16,17,18,19,20};
				int[] value = new int[]{2,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
				// All twenty inserts commit together, because endTransaction rolls back unless
				// setTransactionSuccessful was reached.
				db.beginTransaction();
				try {
					ContentValues values = new ContentValues();
					for(int i = 0 ; i < id.length ; i++) {
						values.clear();
						values.put("id", id[i]);
						values.put("value", String.valueOf(value[i]));
						db.insert("ATTRIBUTE", null, values);
					}
					db.setTransactionSuccessful();
				}
				finally {
					db.endTransaction();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			db.close();
		}
	}
	
	private String getValue(int id) {
		SQLiteDatabase db = DbUtil.getDb(dbName, context);
		// Selection arguments bind as text, so id is cast to integer before it is compared with
		// the string form of the number.
		Cursor cur = db.query("ATTRIBUTE", new String[]{"value"}, "CAST(id AS INTEGER)=?", new String[]{String.valueOf(id)}, null, null, null);
		// Returns "" when no row matches; the typed getters then fail to parse it and return their
		// defaults.
		String ret = "";
		if(cur.moveToFirst()) {
			ret = cur.getString(0);
		}
		cur.close();
		db.close();
		return ret;
	}
	
	private void setValue(int id, String value) {
		SQLiteDatabase db = DbUtil.getDb(dbName, context);
		ContentValues values = new ContentValues();
		values.put("value", value);
		// update changes only existing rows; for an id with no row nothing is stored, and getValue
		// keeps returning "".
		db.update("ATTRIBUTE", values, "CAST(id AS INTEGER)=?", new String[]{String.valueOf(id)});
		db.close();
	}
	
	public int getNpcType() {
		try {
			return Integer.parseInt(getValue(ID_NPC_TYPE));
		}
		catch(NumberFormatException e) {
			return 2;
		}
	}
	
	public void setNpcType(int value) {
		setValue(ID_NPC_TYPE, String.valueOf(value));
	}

	public int getHintStatus() {
		try {
			return Integer.parseInt(getValue(ID_HINT_STATUS));
		}
		catch(NumberFormatException e) {
			return 0;
		}
	}
	
	public void setHintStatus(int value) {
		setValue(ID_HINT_STATUS, String.valueOf(value));
	}

	public int getAnswerType() {
		try {
			return Integer.parseInt(getValue(ID_ANSWER_TYPE));
		}
		catch(NumberFormatException e) {
			return 0;
		}
	}
	
	public void setAnswerType(int value) {
		setValue(ID_ANSWER_TYPE, String.valueOf(value));
	}

	public String getAreaCity() {
		String value = getValue(ID_AREA_CITY);
		// "0" is what initializeIfNeeded seeds for this id, so a city that was never set reads as
		// "".
		if(value == null || value.equals("0")) {
			value = "";
		}
		return value;
	}
	
	public void setAreaCity(String value) {
		setValue(ID_AREA_CITY, value);
	}

	public String getAreaKeyword() {
		String value = getValue(ID_AREA_KEYWORD);
		// Same mapping as the city: the seeded "0" reads as no keyword.
		if(value == null || value.equals("0")) {
			value = "";
		}
		return value;
	}
	
	public void setAreaKeyword(String value) {
		setValue(ID_AREA_KEYWORD, value);
	}

	public int getQuestionLimit() {
		try {
			return Integer.parseInt(getValue(ID_QUESTION_LIMIT));
		}
		catch(NumberFormatException e) {
			return 0;
		}
	}
	
	public void setQuestionLimit(int value) {
		setValue(ID_QUESTION_LIMIT, String.valueOf(value));
	}

}
