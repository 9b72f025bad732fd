/*
 * Checks that the home screen's toggle bar follows the system's state broadcasts and switches
 * state on click. For Bluetooth and Wi-Fi, each state maps to a state image drawable: switching
 * for the transition states, pressed for on and default for off. A toast appears only for a change
 * that a click asked for. Clicks flip Wi-Fi, open location settings for GPS and turn master sync
 * on. Everything runs in one test because of the singleton named on the test.
 */
package com.free.hot.top.best.gphone.assitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickTogglesTest {

	/**
	 * Receivers run on the main looper, so idling after the send delivers the broadcast before the
	 * assertion reads the view.
	 */
	private static void broadcast(Activity home, Intent intent) {
		home.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the drawable resource id behind the background of the state image view with that id.
	 */
	private static int icon(Activity home, int id) {
		return shadowOf(home.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** SystemManager keeps the first context it is given, so all toggles run in one test. */
	@Test
	public void togglesFollowStateAndClicksSwitch() {
		Activity home = Phone.startHome();
		// One intent is reused for every Bluetooth broadcast; each putExtra overwrites
		// EXTRA_STATE.
		Intent state = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
		broadcast(home, state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
		assertEquals(R.drawable.btn_toggle_state_swtching, icon(home, R.id.BlueToothStateImageView));
		broadcast(home, state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertEquals(R.drawable.btn_toggle_state_pressed, icon(home, R.id.BlueToothStateImageView));
		// State changes that no click started show no toast.
		assertEquals(0, ShadowToast.shownToastCount());

		// The click arms a single toast: TURNING_OFF shows none, OFF shows the off text, and the
		// later ON adds nothing, so the count stays at 1.
		home.findViewById(R.id.BlueToothLayout).performClick();
		broadcast(home, state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
		assertEquals(0, ShadowToast.shownToastCount());
		broadcast(home, state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		assertEquals(R.drawable.btn_toggle_state_default, icon(home, R.id.BlueToothStateImageView));
		assertEquals(home.getString(R.string.toggle_bluetooth_off), ShadowToast.getTextOfLatestToast());
		broadcast(home, state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		assertEquals(1, ShadowToast.shownToastCount());

		// The click must flip the shadow manager's enabled flag, whatever it was before; the state
		// broadcasts after it are sent by the test.
		WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Activity.WIFI_SERVICE);
		boolean wasEnabled = wifi.isWifiEnabled();
		home.findViewById(R.id.WifiLayout).performClick();
		assertEquals(!wasEnabled, wifi.isWifiEnabled());
		Intent wifiState = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
		broadcast(home, wifiState.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
		assertEquals(R.drawable.btn_toggle_state_swtching, icon(home, R.id.WifiStateImageView));
		broadcast(home, wifiState.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		assertEquals(R.drawable.btn_toggle_state_pressed, icon(home, R.id.WifiStateImageView));
		assertEquals(home.getString(R.string.toggle_wifi_on), ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.GPSLayout).performClick();
		// The GPS toggle does not switch anything itself; it opens the location settings screen,
		// identified only by the intent action.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

		// Sync starts off, so the click must turn it on, show the pressed icon and toast the on
		// text.
		ContentResolver.setMasterSyncAutomatically(false);
		home.findViewById(R.id.SyncLayout).performClick();
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals(R.drawable.btn_toggle_state_pressed, icon(home, R.id.SyncStateImageView));
		assertEquals(home.getString(R.string.toggle_auto_sync_on), ShadowToast.getTextOfLatestToast());
	}
}
