/*
 * Manages a user-editable list of options stored in the HISTORY_LIST table of the "whattoeat"
 * database. Rows are loaded sorted by id into an in-memory list that backs the adapter. A long
 * press asks to delete every row with that text, and the add button prompts for new text. Each
 * change writes the database first, then edits the same list and calls notifyDataSetChanged so the
 * view matches.
 */
package org.solvotro.whattoeat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class HistoryActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history);
		// The adapter and both dialog callbacks share this list, so each edit must change it and
		// then notify the adapter.
		final ArrayList<String> datas = fillData();
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.layout_itemlist, datas);
		ListView listView = (ListView) findViewById(R.id.datalist);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener((parent, view, position, id) -> {
			// Deletion goes by the row's displayed text, not by its id.
			final String option = ((TextView) view).getText().toString();
			AlertDialog confirmDialog = new AlertDialog.Builder(this).create();
			confirmDialog.setTitle("刪除\n" + option + "?");
			confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", (dialog, which) -> {
				SQLiteDatabase db = DbUtil.getDb("whattoeat", this);
				// Removes every row whose value equals the text, so duplicates all go; the loop
				// below drops every matching list entry to match.
				db.delete("HISTORY_LIST", "value=?", new String[] { option });
				db.close();
				for(int i = 0 ; i < datas.size() ; i++) {
					if(datas.get(i).equals(option)) {
						datas.remove(i);
						// stay on this index so an adjacent duplicate is not skipped
						i--;
					}
				}
				adapter.notifyDataSetChanged();
			});
			confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (dialog, which) -> {
			});
			confirmDialog.show();
			// Returning true consumes the long press.
			return true;
		});
		
		addBt = (Button) findViewById(R.id.addbt);
		addBt.setOnClickListener((view) -> {
			AlertDialog inputDialog = new AlertDialog.Builder(this).create();
			inputDialog.setTitle("新增選項");
			EditText option = new EditText(this);
			inputDialog.setView(option);
			inputDialog.setButton(AlertDialog.BUTTON_POSITIVE, "確定", (dialog, which) -> {
				if(! option.getText().toString().replace(" ","").replace("　","").equals("")) {
					SQLiteDatabase db = DbUtil.getDb("whattoeat", this);
					ContentValues values = new ContentValues();
					// The text is stored unchanged, including any surrounding spaces.
					values.put("value", option.getText().toString());
					db.insert("HISTORY_LIST", null, values);
					db.close();
					// The new option is appended to the end of the in-memory list without
					// reloading from the database.
					datas.add(option.getText().toString());
					adapter.notifyDataSetChanged();
				}
			});
			inputDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (dialog, which) -> {
			});
			inputDialog.show();
		});
	}
	
	public ArrayList<String> fillData() {
		ArrayList<String> options = new ArrayList<String>();
		SQLiteDatabase db = DbUtil.getDb("whattoeat", this);
		// Rows are sorted by the id column; only value is read.
		Cursor cur = db.query("HISTORY_LIST", new String[]{"value"}, null, null, null, null, "id");
		int rows = cur.getCount();
		if(rows != 0) {
			cur.moveToFirst();
			for(int i = 0; i < cur.getCount(); i++) {
				options.add(cur.getString(0));
				cur.moveToNext();
			}
		}
		cur.close();
		db.close();
		return options;
	}

	Button addBt;
}
