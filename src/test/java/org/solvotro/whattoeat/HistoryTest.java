/*
 * Tests the places-eaten path: MainActivity's history button, the pick offered from the
 * HISTORY_LIST rows in the "whattoeat" database, and HistoryActivity's editing of those rows.
 * editPlaces stands in for a user visit to HistoryActivity. It opens the activity for a result,
 * edits the table directly, and returns a cancelled result, after which MainActivity's prompt
 * shows the new count. savePlace writes rows straight to the table with an explicit id.
 */
package org.solvotro.whattoeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class HistoryTest extends AppCase {

	/**
	 * List order follows id, not insertion order: editPlacesEatenAt inserts ids 2, 1, 3 and sees
	 * id 1 first.
	 */
	void savePlace(int id, String place) {
		SQLiteDatabase db = DbUtil.getDb("whattoeat", main);
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("value", place);
		db.insert("HISTORY_LIST", null, values);
		db.close();
	}

	/** The button opens HistoryActivity for request code 2; its return rebuilds the prompt. */
	void editPlaces(int button, Runnable edit) {
		click(button);
		IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(2, opened.requestCode);
		assertEquals(HistoryActivity.class.getName(), opened.intent.getComponent().getClassName());
		edit.run();
		// Even a cancelled result makes MainActivity recount the places, as the next prompt shows.
		shadowOf(main).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void pickFromPlacesEatenAt() {
		start();
		// With no saved places, the button leads to a panel that offers only cancel or editing.
		click(R.id.historybt);
		assertTrue(shown(R.id.buttonpanel7));
		assertEquals("等等，我們沒有一起吃過吧？\n這樣我也無從挑起啊...", text(R.id.questiontext));
		click(R.id.cancelhistorybt);
		assertTrue(shown(R.id.buttonpanel1));
		assertEquals("嗨嗨！想好等一下要吃什麼了嗎？", text(R.id.questiontext));
		click(R.id.historybt);
		editPlaces(R.id.sethistorybt, () -> {
			savePlace(1, "學餐");
			savePlace(2, "A&W");
		});
		assertTrue(shown(R.id.buttonpanel8));
		assertEquals("那我就從「2」個\n地方裡挑一個囉？", text(R.id.questiontext));
		editPlaces(R.id.cancelchoosebt, () -> {
			SQLiteDatabase db = DbUtil.getDb("whattoeat", main);
			db.delete("HISTORY_LIST", "id=1", null);
			db.close();
		});
		assertEquals("那我就從「1」個\n地方裡挑一個囉？", text(R.id.questiontext));
		// With one place left, the pick can only be it.
		click(R.id.continuechoosebt);
		assertTrue(shown(R.id.buttonpanel3));
		assertEquals("那你覺得\n「A&W」\n怎麼樣呢？", text(R.id.questiontext));
		assertEquals("附近的「A&W」", text(R.id.searchbt));
		click(R.id.okbt);
		click(R.id.searchbt);
		// No area is set, so the query is the place name alone.
		assertEquals("A&W", shadowOf(main).getNextStartedActivity().getData().getQueryParameter("q"));
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) rows.add((String) adapter.getItem(i));
		return rows;
	}

	static void add(HistoryActivity history, String place) {
		// addbt opens a dialog whose view is the EditText typed into here.
		history.findViewById(R.id.addbt).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(place);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void editPlacesEatenAt() {
		start();
		savePlace(2, "學餐");
		savePlace(1, "巷口麵店");
		savePlace(3, "學餐");
		long open = openCursors();
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = history.findViewById(R.id.datalist);
		assertEquals(List.of("巷口麵店", "學餐", "學餐"), rows(list));
		// An entry of only plain and full-width spaces is not added to the list.
		add(history, " 　 ");
		add(history, "夜市 小吃");
		assertEquals(List.of("巷口麵店", "學餐", "學餐", "夜市 小吃"), rows(list));
		// A long press on row 1 and a confirmation remove both rows that share its text, not just
		// the one pressed.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of("巷口麵店", "夜市 小吃"), rows(list));
		// fillData reads the table again, so a match shows that the removal reached the database.
		assertEquals(rows(list), history.fillData());
		assertEquals(open, openCursors());
	}
}
