/*
 * Walks the launch path: it resolves the manifest's launch intent, builds that activity, then
 * polls until it starts another one and builds that too. It gives the clock's thread time to read
 * the time, then copies the window through PixelCopy into a bitmap. The bitmap is saved as a PNG
 * under target.
 */
package de.syvelin.towerclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host here, Robolectric (README): it launches the manifest's launcher
 * activity, lets the splash hand over by itself and writes the screen it opened to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Resolves the launcher activity from the manifest instead of naming a class.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = launch(intent);
		// Polls every 50 ms; the splash has about 5 s to start the next activity before the run
		// fails.
		for (int waited = 0; (intent = shadowOf(splash).getNextStartedActivity()) == null; waited += 50) {
			if (waited > 5000) throw new AssertionError("the splash screen opened nothing");
			Thread.sleep(50);
		}
		Activity clock = launch(intent);
		System.out.println((splash.isFinishing() ? "finished " : "still open: ")
				+ splash.getClass().getSimpleName());
		// Gives the clock thread time to read the time, then idles the main looper so queued work,
		// such as a redraw, runs before the copy.
		Thread.sleep(300); // the clock's thread reads the time
		shadowOf(Looper.getMainLooper()).idle();

		// Drawn as a device draws it, hardware-accelerated, through PixelCopy.
		System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
		Bitmap screen = Bitmap.createBitmap(clock.getWindow().getDecorView().getWidth(),
				clock.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
		// The callback is posted to the main looper, so it runs only at the idle below; a failed
		// copy throws there.
		PixelCopy.request(clock.getWindow(), screen, result -> {
			if (result != PixelCopy.SUCCESS) throw new AssertionError("PixelCopy failed: " + result);
		}, new Handler(Looper.getMainLooper()));
		shadowOf(Looper.getMainLooper()).idle();
		// Relative to the working directory of the test run.
		File png = new File("target/clock-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		// Builds the class named in the intent and passes the intent itself, so the activity sees
		// what a launch would give it.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		System.out.println("showing " + activity.getClass().getSimpleName());
		return activity;
	}
}
