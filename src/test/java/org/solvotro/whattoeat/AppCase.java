package org.solvotro.whattoeat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

import java.lang.reflect.Field;

/** Starts MainActivity as the launcher does and works its buttons and menus. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	MainActivity main;

	/** Each test has a new app, so the settings singleton must not keep the last one's. */
	@Before
	public void forgetSettings() throws Exception {
		Field instance = AttributeManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	MainActivity start() {
		return main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static AttributeManager settings() {
		AttributeManager settings = AttributeManager.getInstance(RuntimeEnvironment.getApplication());
		settings.initializeIfNeeded();
		return settings;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Cursors not closed yet, including those already left to the garbage collector. */
	static long openCursors() {
		return ShadowCloseGuard.getErrors().stream().filter(e -> e.getMessage().contains("AbstractCursor.close")).count();
	}

	/** Clicks a view that is on screen, as a user can. */
	void click(int id) {
		assertTrue(main.findViewById(id).isShown());
		main.findViewById(id).performClick();
		idle();
	}

	boolean shown(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** configbt's menu, then one of its options. */
	void config(int option) {
		click(R.id.configbt);
		pick(option);
	}

	/** Picks an item of the latest list dialog. */
	static void pick(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/** Presses one of the latest dialog's buttons. */
	static void press(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		idle();
	}
}
