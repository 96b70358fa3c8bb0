/*
 * Robolectric tests that build ClockActivity and check it from the outside: the banner and clock
 * layout, the drawn LED columns and red lamps against the wall-clock time, the date line under the
 * "clockon" preference, the way to the Impressum, and that leaving the screen ends the clock's
 * thread. Each test gets a fresh instance, so threadsBefore is that test's thread snapshot.
 * clockThread uses the snapshot to pick out the thread the new ClockView started. That thread must
 * be looked up while it is still running, before the action meant to end it.
 */
package de.syvelin.towerclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;

import de.syvelin.lib.ClockView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The screen is sized so that the clock below the 50 px banner is 480 × 800, the tower drawing's own size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h850dp-mdpi")
public class ClockActivityTest {

	private static final int LED = Color.rgb(190, 255, 60);
	/**
	 * The single x coordinate sampled in every LED column.
	 */
	private static final int LED_X = 236;
	/** Source-image rows of the LED columns, bottom up: seconds, tens of seconds, minutes, tens, hours, tens. */
	private static final int[][] COLUMNS = {{586, 652}, {540, 575}, {457, 523}, {411, 446}, {321, 390}, {298, 311}};
	/** A point inside each red lamp (left, right, top, middle) and the two seconds digits it is dark on. */
	private static final int[][] LAMPS = {{192, 161, 0, 5}, {249, 161, 2, 7}, {223, 3, 1, 8}, {208, 398, 4, 6}};

	/**
	 * Taken when the test instance is built, before any activity exists, so each thread found
	 * later that is missing here was started by this test.
	 */
	private final Set<Thread> threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
	/**
	 * Not yet created; the tests call setup() on it, which runs create through resume.
	 */
	private final ActivityController<ClockActivity> controller = Robolectric.buildActivity(ClockActivity.class);

	@Test
	public void clockShowsBannerAndDrawsTheTime() throws InterruptedException {
		ClockActivity activity = controller.setup().get();
		View banner = activity.findViewById(R.id.adMob);
		ClockView clock = clockView(activity);
		assertTrue(banner instanceof AdView);
		assertEquals(banner.getBottom(), clock.getTop());
		// Per the class comment, the clock takes the screen height below the 50 px banner.
		assertEquals(800, clock.getHeight());
		assertTrue(clockThread().isAlive());

		boolean[][] lampSeen = new boolean[LAMPS.length][2];
		// Each lamp is dark on two of the ten seconds digits, so ten consecutive seconds show it
		// both lit and dark. With about one sample per second, 12 s leaves room for skipped
		// samples.
		long end = System.currentTimeMillis() + 12_000;
		while (!allSeen(lampSeen) && System.currentTimeMillis() < end) {
			Calendar time = new GregorianCalendar();
			// Sampling only after the 300 ms mark gives the 100 ms poll time to pick up the new
			// second before the drawing is checked.
			if (time.get(Calendar.MILLISECOND) < 300) { // the thread reads the time every 100 ms
				Thread.sleep(300 - time.get(Calendar.MILLISECOND));
				continue;
			}
			Bitmap drawn = draw(clock);
			// If the second rolled over while drawing, the picture may show either second, so the
			// sample is dropped without asserting.
			if (new GregorianCalendar().get(Calendar.SECOND) != time.get(Calendar.SECOND)) continue;
			int hour = time.get(Calendar.HOUR_OF_DAY), minute = time.get(Calendar.MINUTE), second = time.get(Calendar.SECOND);
			// Ordered as COLUMNS, bottom up; at 14:07:35 this gives {5, 3, 7, 0, 4, 1}.
			int[] digits = {second % 10, second / 10, minute % 10, minute / 10, hour % 10, hour / 10};
			for (int c = 0; c < COLUMNS.length; c++) {
				assertEquals("column " + c + " at " + time.getTime(), digits[c], ledsLit(drawn, COLUMNS[c]));
			}
			for (int l = 0; l < LAMPS.length; l++) {
				// A red channel above 200 at the sample point counts as lit.
				boolean lit = Color.red(drawn.getPixel(LAMPS[l][0], LAMPS[l][1])) > 200;
				assertEquals("lamp " + l + " at " + time.getTime(),
						second % 10 != LAMPS[l][2] && second % 10 != LAMPS[l][3], lit);
				lampSeen[l][lit ? 1 : 0] = true;
			}
			// Sleeps to the next second boundary; at 450 ms this is 550 ms, and the loop head then
			// waits the further 300 ms.
			Thread.sleep(1000 - new GregorianCalendar().get(Calendar.MILLISECOND));
		}
		assertTrue("every lamp seen lit and dark", allSeen(lampSeen));
		// Walks the remaining lifecycle so pausing, resuming and destroying run without throwing.
		controller.pause().resume().pause().stop().destroy();
	}

	@Test
	public void dateLineFollowsClockonPreference() {
		// Must run first: null writes nothing, so this checks the drawing with no stored value,
		// before the two later calls store one.
		assertTrue(dateDrawn(null));
		assertTrue(dateDrawn("on"));
		assertFalse(dateDrawn("off"));
	}

	@Test
	public void tappingTheClockOpensImpressum() {
		ClockActivity activity = controller.setup().get();
		clockView(activity).performClick();
		assertStarted(activity, ImpressumActivity.class);
	}

	@Test
	public void menuImpressumOpensImpressum() {
		ClockActivity activity = controller.setup().get();
		// True means the activity handled the item; it starts the Impressum and keeps the clock
		// open.
		assertTrue(activity.onOptionsItemSelected(menuItem(activity, R.id.mimpressum)));
		assertStarted(activity, ImpressumActivity.class);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backMenuBackKeyAndDestroyStopTheClock() throws InterruptedException {
		ClockActivity viaMenu = controller.setup().get();
		// Captured before the action, because clockThread finds a thread only while it is alive.
		Thread thread = clockThread();
		assertTrue(viaMenu.onOptionsItemSelected(menuItem(viaMenu, R.id.mback)));
		// Waits at most 2 s; the assertion after it fails if the thread is still running then.
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertTrue(viaMenu.isFinishing());

		// The first clock thread has already ended, so clockThread can only find this activity's
		// thread.
		ClockActivity viaKey = Robolectric.buildActivity(ClockActivity.class).setup().get();
		thread = clockThread();
		viaKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertTrue(viaKey.isFinishing());
		// Drawing after the thread has stopped must still succeed.
		draw(clockView(viaKey)); // still drawn during the finish transition

		ActivityController<ClockActivity> rotated = Robolectric.buildActivity(ClockActivity.class).setup();
		thread = clockThread();
		// This activity is destroyed without back or menu, so the thread has to stop from the
		// lifecycle alone.
		rotated.pause().stop().destroy();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	/**
	 * Stores "clockon" unless it is null, builds a fresh activity and reports whether any exactly
	 * magenta pixel lies in the bottom 50 rows of its clock drawing.
	 */
	private boolean dateDrawn(String clockon) {
		if (clockon != null) {
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("clockon", clockon).commit();
		}
		Bitmap drawn = draw(clockView(Robolectric.buildActivity(ClockActivity.class).setup().get()));
		for (int y = drawn.getHeight() - 50; y < drawn.getHeight(); y++) {
			for (int x = 0; x < drawn.getWidth(); x++) {
				if (drawn.getPixel(x, y) == Color.MAGENTA) return true;
			}
		}
		return false;
	}

	private static ClockView clockView(ClockActivity activity) {
		ViewGroup holder = activity.findViewById(R.id.clockViewHolder);
		// Takes the last child of the holder and casts it, so the ClockView has to stay the
		// holder's last child.
		return (ClockView) holder.getChildAt(holder.getChildCount() - 1);
	}

	/** An item of the options menu as the activity fills it. */
	private static MenuItem menuItem(ClockActivity activity, int id) {
		// The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill; a null item
		// comes back if the id is not added.
		Menu menu = new PopupMenu(activity, null).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		return menu.findItem(id);
	}

	private static Bitmap draw(ClockView clock) {
		// Sized to the laid-out view, so it must be called after layout; a zero width or height
		// makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(clock.getWidth(), clock.getHeight(), Bitmap.Config.ARGB_8888);
		clock.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Counts the separate LEDs lit in one column of the drawing. */
	private static int ledsLit(Bitmap drawn, int[] rows) {
		int leds = 0;
		for (int y = rows[0]; y < rows[1]; y++) {
			// Counts rising edges, a lit row whose row above is not lit, so an LED several rows
			// tall counts once. At rows[0] the check reads the row just above the range.
			if (drawn.getPixel(LED_X, y) == LED && drawn.getPixel(LED_X, y - 1) != LED) leds++;
		}
		return leds;
	}

	private static boolean allSeen(boolean[][] seen) {
		// True only when every lamp has been seen dark (index 0) and lit (index 1).
		for (boolean[] s : seen) if (!s[0] || !s[1]) return false;
		return true;
	}

	private static void assertStarted(ClockActivity activity, Class<?> started) {
		// Takes the next queued started intent off the shadow's queue, so a second call sees the
		// one after it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(started.getName(), intent.getComponent().getClassName());
	}

	/** The thread that the ClockView built in this test runs. */
	private Thread clockThread() {
		// A thread matches if it is new since the snapshot and any frame of its current stack is
		// in ClockView; the first match is returned.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (!threadsBefore.contains(thread.getKey()) && Arrays.stream(thread.getValue())
					.anyMatch(frame -> frame.getClassName().equals(ClockView.class.getName()))) {
				return thread.getKey();
			}
		}
		throw new AssertionError("no clock thread");
	}
}
