/*
 * Checks the rating prompt that the home screen shows on start. Four starts show nothing, and the
 * prompt appears from the fifth start on. Declining keeps it coming back, while rating opens the
 * store page and ends the prompts. Each start clears the recorded dialog first, so a null means
 * that start showed no prompt. The second test calls RatingDialogHelper directly from another
 * screen.
 */
package com.free.hot.top.best.gphone.assitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.free.hot.top.best.gphone.assitant.util.RatingDialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

	private Activity home;

	private AlertDialog startAndGetPrompt() {
		// Clears the dialog that an earlier start recorded, so a null here means this start showed
		// none.
		ShadowAlertDialog.reset();
		home = Phone.startHome();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void promptShowsFromFifthStartUntilRated() throws Exception {
		for (int i = 0; i < 4; i++) {
			assertNull(startAndGetPrompt());
		}
		// The fifth start shows the prompt; declining it with the negative button does not stop it
		// from appearing at the next start.
		startAndGetPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog prompt = startAndGetPrompt();
		assertNotNull(prompt);
		// The positive button can only open the store page once the market package is installed,
		// so the test installs it just before the click.
		Phone.install(RatingDialogHelper.MARKET_PACKAGE_NAME, "Market", 0, 1, false);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=" + home.getPackageName(), market.getDataString());

		// After rating, later starts show no prompt.
		assertNull(startAndGetPrompt());
	}

	/** Any screen will do: the home screen would count one more start. */
	@Test
	public void ratingWithoutMarketAppToasts() {
		home = Robolectric.buildActivity(SettingActivity.class).setup().get();
		RatingDialogHelper.getInstance(home).doRating(home.getPackageName());
		// With no market package installed, doRating only toasts and starts no activity.
		assertEquals("Can't find Google Market Client.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
