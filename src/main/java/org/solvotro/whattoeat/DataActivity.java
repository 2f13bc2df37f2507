/*
 * Shows a read-only list of every dish name or every question text from the bundled
 * "whattoeat_asset" database. The choice comes from the int extra "type": 0 lists dishes and 1
 * lists questions. The title is set to match the list.
 */
package org.solvotro.whattoeat;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DataActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_data);

		SQLiteDatabase db = DbUtil.getDb("whattoeat_asset",this);
		// Any type other than 0 or 1 leaves the list empty and the title as the layout defines it.
		int mode = getIntent().getExtras().getInt("type");
		List<String> items = new ArrayList<String>();
		if(mode == 0) {
			Cursor cur = db.query("FOOD", new String[]{"name"}, null, null, null, null, null);
			int rows = cur.getCount();
			if(rows != 0) {
				// Copies column 0 of each row in cursor order into items.
				cur.moveToFirst();
				for(int i = 0; i < cur.getCount(); i++) {
					items.add(cur.getString(0));
					cur.moveToNext();
				}
			}
			cur.close();
			TextView title = (TextView) findViewById(R.id.datatitle);
			title.setText("所有菜色清單");
		}
		else if(mode == 1) {
			Cursor cur = db.query("QUESTION", new String[]{"content"}, null, null, null, null, null);
			int rows = cur.getCount();
			if(rows != 0) {
				cur.moveToFirst();
				for(int i = 0; i < cur.getCount(); i++) {
					items.add(cur.getString(0));
					cur.moveToNext();
				}
			}
			cur.close();
			TextView title = (TextView) findViewById(R.id.datatitle);
			title.setText("所有問題清單");
		}
		// Closing here is fine because both branches have already copied their rows into items.
		db.close();
		
		// The empty array only tells toArray the element type; it returns a new array of the right
		// size.
		String[] datas = new String[] {};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		        R.layout.layout_itemlist,
		        items.toArray(datas));
		ListView listView = (ListView) findViewById(R.id.datalist);
		listView.setAdapter(adapter);
	}
}
