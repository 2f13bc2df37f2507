/*
 * Drives the config menu options and AreaActivity, then checks the stored settings and how
 * MainActivity applies them. Options 0 and 1 finish MainActivity and start it again, so restarted
 * rebuilds it from that intent before its fields are checked. The area options save through
 * AreaActivity's own buttons. The last test reads AttributeManager before any launch to see its
 * defaults, how it reads a "0", and how the hint status changes over two launches.
 */
package org.solvotro.whattoeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppCase {

	/** The option restarts MainActivity, as its handler finishes it and starts it again. */
	void restarted() {
		// The old activity must already be finishing, or no restart took place.
		assertTrue(main.isFinishing());
		Intent again = shadowOf(main).getNextStartedActivity();
		main = Robolectric.buildActivity(MainActivity.class, again).setup().get();
	}

	@Test
	public void switchCharacterCyclesTextsAndFaces() {
		// Entry i is the state after i + 1 switches, so the character type goes 2 → 1 → 3 → 2, and
		// type 2 has no suffix.
		String[] suffixes = {"_1", "_2", ""};
		int[] types = {1, 3, 2};
		int[] faces = {R.drawable.face00_1, R.drawable.face00_2, R.drawable.face00};
		String[] starts = {"幫我想想吧", "妳覺得呢？", "幫我想想吧"};
		start();
		for (int i = 0; i < 3; i++) {
			config(0);
			restarted();
			assertEquals(types[i], settings().getNpcType());
			assertEquals(suffixes[i], main.npcTypeString);
			assertEquals(faces[i], shadowOf(((ImageView) main.findViewById(R.id.faceimg)).getDrawable()).getCreatedFromResId());
			assertEquals(starts[i], text(R.id.startbt));
		}
	}

	@Test
	public void questionSettingsKeepTheLimitInRangeAndRestart() {
		start();
		config(1);
		View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		TextView number = view.findViewById(R.id.numtext);
		RadioButton one = view.findViewById(R.id.radio1), list = view.findViewById(R.id.radio2);
		assertTrue(one.isChecked());
		assertEquals("7", number.getText().toString());
		view.findViewById(R.id.addbt).performClick();
		// At 7 the add button does nothing, so 7 is the top of the range here.
		assertEquals("7", number.getText().toString());
		for (int i = 0; i < 5; i++) view.findViewById(R.id.minusbt).performClick();
		// Five presses from 7 would give 2, but the count stops at 3, so 3 is the floor.
		assertEquals("3", number.getText().toString());
		// The second radio button stores answer type 1.
		list.performClick();
		assertFalse(one.isChecked());
		view.findViewById(R.id.okbt).performClick();
		// The handler posts the restart, so the looper must idle before the activity is finishing.
		idle();
		assertEquals(1, settings().getAnswerType());
		assertEquals(3, settings().getQuestionLimit());
		restarted();
		assertEquals(1, main.answerType);
		assertEquals(3, main.qLimit);
		click(R.id.startbt);
		while (shown(R.id.buttonpanel2)) click(R.id.button3);
		assertEquals(3, main.askedQuestion.size());
	}

	@Test
	public void areaIsPickedSavedAndCleared() {
		start();
		config(3);
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class, opened).setup().get();
		Button city = area.findViewById(R.id.countrybt);
		// The placeholder is shown while no city is stored.
		assertEquals("- - - - - -", city.getText().toString());
		city.performClick();
		pick(1);
		((EditText) area.findViewById(R.id.contentedit)).setText("夜市");
		area.findViewById(R.id.savebt).performClick();
		assertTrue(area.isFinishing());
		assertEquals("臺北市", settings().getAreaCity());
		assertEquals("夜市", settings().getAreaKeyword());
		// A new AreaActivity fills its fields from the stored settings.
		area = Robolectric.buildActivity(AreaActivity.class, opened).setup().get();
		assertEquals("臺北市", ((Button) area.findViewById(R.id.countrybt)).getText().toString());
		assertEquals("夜市", ((EditText) area.findViewById(R.id.contentedit)).getText().toString());
		// clearbt empties both fields, and saving then stores empty values.
		area.findViewById(R.id.clearbt).performClick();
		area.findViewById(R.id.savebt).performClick();
		assertEquals("", settings().getAreaCity());
		assertEquals("", settings().getAreaKeyword());
	}

	@Test
	public void settingsStartAtTheirDefaultsAndReadZeroAsEmpty() {
		// Read before any launch, so these values are the seeded defaults.
		AttributeManager settings = settings();
		assertEquals(2, settings.getNpcType());
		assertEquals(0, settings.getAnswerType());
		assertEquals(0, settings.getQuestionLimit());
		assertEquals("", settings.getAreaCity());
		settings.setAreaKeyword("0");
		// A stored "0" reads back as the empty string.
		assertEquals("", settings.getAreaKeyword());
		settings.setNpcType(3);
		// A second initializeIfNeeded keeps values that are already stored.
		settings.initializeIfNeeded();
		assertEquals(3, settings.getNpcType());
		// Hint 1 is shown once and becomes 2; any other non-zero hint becomes 3.
		settings.setHintStatus(1);
		start();
		// Hint 1 makes the launch show a dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(2, settings.getHintStatus());
		start();
		assertEquals(3, settings.getHintStatus());
	}
}
