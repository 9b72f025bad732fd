/*
 * Runs the app without a device and records what each screen shows. It opens the launcher intent,
 * clicks the named views in turn and follows every activity that a click starts. open builds an
 * activity from the class named in an intent's component, passing the intent along, and then
 * settles. settle advances the main looper's clock while also sleeping for real, so background
 * loading can post its results. show prints the visible text of the window and of any dialog still
 * showing, then renders the window's root view into a bitmap written as PNG.
 */
package com.free.hot.top.best.gphone.assitant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start (not part of the test run): opens the launcher activity, then clicks in turn the
 * views named by -Dclick (comma-separated id names). After each step it prints the activity and
 * the texts on screen and saves target/start-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// A phone with its SD card mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The launch intent comes from the launcher activity registered for this package; its
		// component names the class that open builds.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = open(intent);
		show(activity, 0);
		int step = 1;
		// An empty or missing property splits to a single empty name, which is skipped, so only
		// step 0 runs. Names are trimmed, so "-Dclick=uninstaller, hotApp" gives steps 1 and 2.
		for (String name : System.getProperty("click", "").split(",")) {
			if (name.trim().isEmpty()) {
				continue;
			}
			// getIdentifier returns 0 for an unknown name, findViewById then returns null, and the
			// run stops with the exception below.
			int id = activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName());
			View view = activity.findViewById(id);
			if (view == null) {
				throw new IllegalArgumentException("no view " + name + " on " + activity.getClass().getName());
			}
			view.performClick();
			settle();
			// Follows the screens that the click opens, and those that they open in turn.
			Intent next;
			// Each started intent is consumed, and the next one is asked of the newest activity.
			// An intent with no component, such as one identified only by an action, ends the
			// chain, since open needs a class name.
			while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
				activity = open(next);
			}
			show(activity, step++);
		}
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		// The intent is handed to buildActivity so the opened screen sees its extras.
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		settle();
		return activity;
	}

	/** Lets a second pass on the screen's clock, and background loading finish and reach the screen. */
	private void settle() throws InterruptedException {
		// Twenty rounds of 50 ms on the looper's clock and 50 ms of real sleep, which is one
		// second on the clock.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private void show(Activity activity, int step) throws Exception {
		System.out.println("== step " + step + ": " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// Only the most recently created dialog is printed, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
		// At least 1 by 1, since createBitmap rejects a zero width or height, which a view that
		// was never laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if target does not exist,
		// FileOutputStream throws.
		File png = new File("target", "start-" + step + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + png);
	}

	private void printTexts(View view) {
		// Hidden or gone views are skipped along with all their children; text views with empty
		// text print nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
