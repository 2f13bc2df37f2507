/*
 * Checks what the first launch leaves behind: seeded settings, a history table, the food and
 * question counts copied from the assets, and the greeting panel. It also checks that the back key
 * closes the app only through its confirmation dialog.
 */
package org.solvotro.whattoeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

public class LaunchTest extends AppCase {

	@Test
	public void launchSeedsSettingsCopiesFoodsAndGreets() {
		start();
		SQLiteDatabase db = DbUtil.getDb("whattoeat", main);
		Cursor settingsRows = db.rawQuery("select count(*) from ATTRIBUTE", null);
		settingsRows.moveToFirst();
		// The first launch seeds 20 ATTRIBUTE rows.
		assertEquals(20, settingsRows.getInt(0));
		settingsRows.close();
		Cursor history = db.rawQuery("select count(*) from HISTORY_LIST", null);
		// count(*) always returns one row, so this only shows that HISTORY_LIST exists.
		assertEquals(1, history.getCount());
		history.close();
		db.close();
		assertEquals(2, settings().getNpcType());
		assertEquals(15, main.totalFood);
		assertEquals(7, main.totalQuestion);
		// The limit setting starts at 0, and qLimit then equals the seven questions.
		assertEquals(7, main.qLimit);
		assertEquals("嗨嗨！想好等一下要吃什麼了嗎？", text(R.id.questiontext));
		assertEquals("幫我想想吧", text(R.id.startbt));
		assertTrue(shown(R.id.buttonpanel1));
		assertFalse(shown(R.id.buttonpanel2));
		assertFalse(shown(R.id.storyll));
	}

	@Test
	public void backKeyLeavesOnlyAfterConfirming() {
		start();
		// The back key only opens a dialog; the negative button keeps the activity running.
		main.onBackPressed();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
