/*
 * Tests the TowerClock splash: each instance starts a waiting thread in onCreate and then finishes
 * itself, starting ClockActivity. A tap ends the wait early, while other touch actions do not.
 */
package de.syvelin.towerclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TowerClockTest {

	@Test
	public void splashOpensTheClockAfterItsWait() throws InterruptedException {
		// Only create() runs, because the waiting thread starts there.
		TowerClock splash = Robolectric.buildActivity(TowerClock.class).create().get();
		assertFalse(splash.isFinishing());
		// 500 ms is well past the 200 ms wait.
		Thread.sleep(500);
		assertTrue(splash.isFinishing());
		assertEquals(ClockActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onlyAFingerDownEndsTheWaitEarly() throws InterruptedException {
		// Each splash thread starts in onCreate and without a tap waits 2 × 100 ms.
		TowerClock down = Robolectric.buildActivity(TowerClock.class).create().get();
		long tapped = System.currentTimeMillis();
		assertTrue(down.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
		TowerClock move = Robolectric.buildActivity(TowerClock.class).create().get();
		assertTrue(move.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0)));
		// Checks 160 ms after the tap, before the 200 ms the untapped wait takes, so only the
		// ACTION_DOWN activity can have finished by then.
		Thread.sleep(Math.max(0, tapped + 160 - System.currentTimeMillis()));
		assertTrue(down.isFinishing());
		assertFalse(move.isFinishing());
	}
}
