package com.free.hot.top.best.gphone.assitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrightnessDialogTest {

	@Test
	public void brightnessDialogAppliesSavesAndCancelRestores() throws Exception {
		Activity home = Phone.startHome();
		ContentResolver resolver = home.getContentResolver();
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);

		home.findViewById(R.id.BrightnessLayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.brightness_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(70, bar.getProgress());
		bar.setProgress(170);
		assertEquals(200 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));

		home.findViewById(R.id.BrightnessLayout).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		bar = (SeekBar) dialog.findViewById(R.id.brightness_bar);
		((CheckBox) dialog.findViewById(R.id.auto_brightness)).setChecked(true);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
		bar.setProgress(10);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200 / 255f, home.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(0, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void brightnessDialogHidesBarInAutomaticMode() {
		Activity home = Phone.startHome();
		Settings.System.putInt(home.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		home.findViewById(R.id.BrightnessLayout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((CheckBox) dialog.findViewById(R.id.auto_brightness)).isChecked());
		assertEquals(View.GONE, dialog.findViewById(R.id.brightness_bar).getVisibility());
	}
}
