/*
 * Shows a panel of quick toggles for Bluetooth, Wi-Fi, GPS, auto-sync and screen brightness,
 * reading and changing each setting through the SystemManager singleton. One shared click listener
 * routes each row to a toggle method. After a Bluetooth or Wi-Fi toggle, the icon is repainted
 * only when the inner receiver gets the system state broadcast. GPS and auto-sync icons are
 * repainted at once from the state read before toggling. The per-row click flags mark a change the
 * user started, so the matching update method can show a toast. The brightness dialog applies
 * slider moves live and restores the values captured on open when cancelled.
 */
package com.free.hot.top.best.gphone.assitant;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.free.hot.top.best.gphone.assitant.core.SystemManager;
import com.task.killer.utils.Log;

/**
 * The activity's own layout holds the toggle rows plus frameLayout1, and setContentView is
 * overridden so later content goes into that frame instead of replacing the whole screen.
 */
public class MainActivity extends Activity {
	// 应用程序的标签,用在log中
	private final String TAG = MainActivity.class.getSimpleName();

	/** 当前屏幕亮度值 */
	private int mCurrentBrightness = 0;
	/** 进入对话框之前屏幕的默认亮度值 */	
	private int mOldBrightness;
	/** 进入对话框之前屏幕亮度模式的默认值 , 自动或手动*/
	private int mOldAutomatic;
	/** 当前时间的亮度模式*/
	private boolean mAutomaticAvailable;
	/**
	 * Each state is shown only through the image view's background drawable: default for off,
	 * switching for in between, pressed for on.
	 */
	private ImageView mBlueToothStateImageView;
	private ImageView mWifiStateImageView;
	private ImageView mGPSStateImageView;
	private ImageView mSyncStateImageView;
	/**
	 * Each flag is set when the user taps its row, so the next settled state shows a toast. The
	 * Bluetooth and Wi-Fi flags are cleared after that toast. The auto-sync flag is only read by
	 * updateAutoSyncSwitcher.
	 */
	private boolean mWifiBtnOnClick;
	private boolean mBluetoothBtnOnClick;
	private boolean mAutoSyncBtnOnClick;
	
	/**
	 * These values are passed to updateBluetoothSwitcher and updateWifiSwitcher. SWITCHING covers
	 * both turning on and turning off, and shows the in-between drawable without a toast.
	 */
	private final int STATE_DISABLE = 0;
	private final int STATE_SWITCHING = 1;
	private final int STATE_ENABLE = 2;
	
	
	/**
	 * All five rows share this listener and it dispatches on the view id, so a new row needs a
	 * case here and a setOnClickListener call in registerViewListener.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.BlueToothLayout:
				toggleBluetooth();
				break;
			case R.id.WifiLayout:
				toggleWifi();
				break;
			case R.id.GPSLayout:
				toggleGPS();
				break;
			case R.id.SyncLayout:
				toggleAutoSync();
				break;
			case R.id.BrightnessLayout:
				showBrightnessSettingDialog();
				break;
			default:
				break;
			}
		}
		
	};

	private FrameLayout contentFrameLayout;
	private RelativeLayout blueRelativeLayout;
	private RelativeLayout wifiRelativeLayout;
	private RelativeLayout gpsRelativeLayout;
	private RelativeLayout syncRelativeLayout;
	private RelativeLayout brightnessRelativeLayout; 
	/**
	 * register and unregister are guarded by mRegistered, so a repeated register call does
	 * nothing.
	 */
	private final ToggleBroadcastReceiver mToggleBroadcastReceiver = new ToggleBroadcastReceiver();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The super version is called directly because this class's override writes into
		// contentFrameLayout, which stays null until initContentView runs.
		super.setContentView(R.layout.custom_activtiy);
		initContentView();
		// This must follow initContentView, because the refresh methods paint the image views
		// found there.
		initComponentState();
		registerViewListener();
		// The receiver is registered last, once the Bluetooth and Wi-Fi image views exist, because
		// its broadcasts repaint them.
		mToggleBroadcastReceiver.register();
	}

	private void initContentView() {
		mBlueToothStateImageView = (ImageView)findViewById(R.id.BlueToothStateImageView);
		mWifiStateImageView = (ImageView)findViewById(R.id.WifiStateImageView);
		mGPSStateImageView = (ImageView)findViewById(R.id.GPSStateImageView);
		mSyncStateImageView = (ImageView)findViewById(R.id.SyncStateImageView);
		contentFrameLayout = (FrameLayout)findViewById(R.id.frameLayout1);
		blueRelativeLayout = (RelativeLayout)findViewById(R.id.BlueToothLayout);
		wifiRelativeLayout = (RelativeLayout)findViewById(R.id.WifiLayout);
		gpsRelativeLayout = (RelativeLayout)findViewById(R.id.GPSLayout);
		syncRelativeLayout = (RelativeLayout)findViewById(R.id.SyncLayout);
		brightnessRelativeLayout = (RelativeLayout)findViewById(R.id.BrightnessLayout);
	}

	private void registerViewListener() {
		blueRelativeLayout.setOnClickListener(mClickListener );
		wifiRelativeLayout.setOnClickListener(mClickListener );
		gpsRelativeLayout.setOnClickListener(mClickListener);
		syncRelativeLayout.setOnClickListener(mClickListener );
		brightnessRelativeLayout.setOnClickListener(mClickListener );
	}

	@Override
	public void setContentView(int layoutResID) {
		// Whatever is in the frame is replaced by the inflated layout, and onContentChanged is
		// called by hand as a normal setContentView would do.
		contentFrameLayout.removeAllViews();
		View.inflate(this, layoutResID, contentFrameLayout);
		onContentChanged();
	}

	@Override
	public void setContentView(View view) {
		contentFrameLayout.removeAllViews();
		contentFrameLayout.addView(view);
		onContentChanged();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentFrameLayout.removeAllViews();
		contentFrameLayout.addView(view, params);
		onContentChanged();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		// GPS is re-read on every resume because toggleGPS may open the system settings screen,
		// where the state can change outside this activity.
		refreshGPSState();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// This is paired with the register call in onCreate.
		mToggleBroadcastReceiver.unregister();
	}

	/**
	 * 作用: 显示及更新蓝牙,gps,同步设置控件的各自状态
	 * 
	 */
	private void initComponentState() {
		// Wi-Fi is not read here; its icon changes only when the receiver gets a Wi-Fi state
		// broadcast.
		refreshBluetoothState();
		refreshGPSState();
		refreshAutoSyncState();
	}

	private void refreshAutoSyncState() {
		boolean autoSyncEnable = SystemManager.getInstance(getBaseContext()).isAutoSyncEnable();
		updateAutoSyncSwitcher(autoSyncEnable);
	}

	private void refreshGPSState() {
		boolean gpsEnable = SystemManager.getInstance(getBaseContext()).isGPSEnable();
		updateGPSSwitcher(gpsEnable);
	}

	private void refreshBluetoothState() {
		boolean bluetoothEnable = SystemManager.getInstance(getBaseContext()).isBluetoothEnable();
		// A direct read gives only on or off; SWITCHING can come only from a broadcast.
		updateBluetoothSwitcher(bluetoothEnable ? STATE_ENABLE : STATE_DISABLE);
	}

	private void toggleBluetooth() {
		
		// The flag is set before toggling so the toast shows once the receiver reports the final
		// state; the icon is not repainted here.
		mBluetoothBtnOnClick = true;
		SystemManager.getInstance(getBaseContext()).toggleBluetooth();
	}
	
	private void toggleWifi() {
		
		mWifiBtnOnClick = true;
		SystemManager.getInstance(getBaseContext()).toggleWifi();
		
	}

	private void toggleGPS() {
		final SystemManager systemManager = SystemManager.getInstance(getBaseContext());
		// When SystemManager reports that GPS cannot be switched directly, the user is sent to the
		// settings screen, and onResume repaints the icon on return.
		if (systemManager.isNeedJumpToGPSSettingActivity()) {
			systemManager.jumpToGPSSettingActivity();
		} else {
			boolean isEnable = systemManager.isGPSEnable();
			// The icon is painted from the negated pre-toggle state; for example, GPS on makes the
			// icon show off before toggleGPS runs.
			updateGPSSwitcher(!isEnable);
			systemManager.toggleGPS();
		}
	}
	
	private void toggleAutoSync() {
		final SystemManager systemManager = SystemManager.getInstance(getBaseContext());
		// The flag must be set before updateAutoSyncSwitcher below so that call shows the toast.
		mAutoSyncBtnOnClick = true;
		boolean enable = systemManager.isAutoSyncEnable();
		updateAutoSyncSwitcher(!enable);
		systemManager.toggleAutoSync();
	}
	
	
	private void showBrightnessSettingDialog() {
		
		final SystemManager systemManager = SystemManager.getInstance(getBaseContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.brightness_view, null);
		final SeekBar brightnessBar = (SeekBar) view.findViewById(R.id.brightness_bar);
		// The slider covers 0 to 225 (255 minus 30), and progress p stands for brightness p + 30;
		// for example, a current brightness of 130 appears as progress 100.
		brightnessBar.setMax(MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT);
		int autoBrightness = systemManager.getScreenBrightness();
		int progress = autoBrightness - MINIMUM_BACKLIGHT;
		// A brightness below 30 cannot be shown, so the slider sits at 0 and 30 is kept as both
		// the old and the current value.
		if(progress < 0) {
			progress = 0;
			mOldBrightness = MINIMUM_BACKLIGHT;
			mCurrentBrightness = MINIMUM_BACKLIGHT;
		} else {
			mOldBrightness = autoBrightness;
			mCurrentBrightness = autoBrightness;
		}
		// The progress is set before the change listener is attached, so opening the dialog writes
		// no brightness.
		brightnessBar.setProgress(progress);
		
		final CheckBox autoBrightnessBox = (CheckBox) view.findViewById(R.id.auto_brightness);
		// The old mode and brightness are captured before any change so Cancel can restore both.
		mOldAutomatic = systemManager.getBrightnessMode();
		mAutomaticAvailable = systemManager.isAutoBrightness();
		autoBrightnessBox.setChecked(mAutomaticAvailable);
		// The slider is shown only in manual mode.
		if (mAutomaticAvailable) {
			brightnessBar.setVisibility(View.GONE);
		} else {
			brightnessBar.setVisibility(View.VISIBLE);
		}

		autoBrightnessBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The mode is recorded so the OK button knows which value to save.
				mAutomaticAvailable = isChecked;
				SystemManager systemManager = SystemManager.getInstance(getBaseContext());
				if (isChecked) {
					/*
					 * 如果选择了自动调节,则隐藏seekbar
					 */
					brightnessBar.setVisibility(View.GONE);
					systemManager.startAutoBrightness();
					// After the mode switch, the slider is resynced from the brightness now
					// reported and clamped at 0 as on open. setProgress can fire
					// onProgressChanged, which writes that value back through setBrightness.
					int progress = systemManager.getScreenBrightness() - MINIMUM_BACKLIGHT;
					if (progress < 0) {
						progress = 0;
					}
					brightnessBar.setProgress(progress);
				} else {
					/*
					 * 如果取消自动调节,则显示seekbar
					 */
					brightnessBar.setVisibility(View.VISIBLE);
					systemManager.stopAutoBrightness();
					int progress = systemManager.getScreenBrightness()- MINIMUM_BACKLIGHT;
					if(progress < 0) {progress = 0;}
					brightnessBar.setProgress(progress);
				}

			}

		});

		brightnessBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Slider progress is converted back to brightness: progress 0 gives 30 and the
				// full 225 gives 255. fromUser is not checked, so programmatic setProgress calls
				// also land here.
				mCurrentBrightness = progress + MINIMUM_BACKLIGHT;

				SystemManager systemManager = SystemManager.getInstance(getBaseContext());
				// The brightness is applied immediately while dragging, before OK or Cancel.
				systemManager.setBrightness(MainActivity.this, mCurrentBrightness);
			}
		});

		builder.setTitle(R.string.brightness);
		builder.setView(view);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						SystemManager systemMgr = SystemManager.getInstance(getBaseContext());
						// In automatic mode the brightness SystemManager currently reports is
						// saved; otherwise the last slider value is saved.
						if(mAutomaticAvailable){
							systemMgr.saveBrightness(systemMgr .getScreenBrightness());
						}else {
							systemMgr.saveBrightness(mCurrentBrightness);
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SystemManager systemMgr = SystemManager.getInstance(getBaseContext());
						// Cancel restores the live brightness, the saved brightness and the mode
						// captured when the dialog opened.
						systemMgr.setBrightness(MainActivity.this, mOldBrightness);
						systemMgr.saveBrightness(mOldBrightness);
						systemMgr.setBrightnessMode(mOldAutomatic);
					}
				});
		builder.show();
	}
	
	/**
	 * Four WifiManager states map to three icon states; any other value matches no case and leaves
	 * the icon unchanged.
	 */
	private void processWifiStateChanged(int wifiState) {
		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLING:
			updateWifiSwitcher(STATE_SWITCHING);
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			updateWifiSwitcher(STATE_DISABLE);
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			updateWifiSwitcher(STATE_SWITCHING);
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			updateWifiSwitcher(STATE_ENABLE);
			break;

		}
	}

	private void processBluetoothStateChanged(Intent intent) {
		// Both extras default to -1 when missing, and -1 matches no case below, so the icon stays
		// as it was. The previous state is only logged.
		int previousState = intent.getIntExtra("android.bluetooth.intent.BLUETOOTH_PREVIOUS_STATE", -1);
		int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
		Log.i(TAG, "previous state = " + previousState);
		Log.i(TAG, "bluetooth state = " + state);
		switch (state) {
		case BluetoothAdapter.STATE_OFF:
			updateBluetoothSwitcher(STATE_DISABLE);
			break;
		case BluetoothAdapter.STATE_ON:
			updateBluetoothSwitcher(STATE_ENABLE);
			break;
		case BluetoothAdapter.STATE_TURNING_OFF:
			updateBluetoothSwitcher(STATE_SWITCHING);
			break;
		case BluetoothAdapter.STATE_TURNING_ON:
			updateBluetoothSwitcher(STATE_SWITCHING);
			break;
		}
	}
	
	private void updateBluetoothSwitcher(int state) {

		// A toast appears only on a settled state and only once per tap, because the flag is
		// cleared right after it.
		switch (state) {
		case STATE_DISABLE:
			mBlueToothStateImageView.setBackgroundResource(R.drawable.btn_toggle_state_default);
			if(mBluetoothBtnOnClick) {
				Toast.makeText(this,getResources().getString(R.string.toggle_bluetooth_off), Toast.LENGTH_SHORT).show();
				mBluetoothBtnOnClick = false;
			}
			break;
		case STATE_SWITCHING:
			mBlueToothStateImageView.setBackgroundResource(R.drawable.btn_toggle_state_swtching);
			break;
		case STATE_ENABLE:
			mBlueToothStateImageView.setBackgroundResource(R.drawable.btn_toggle_state_pressed);
			if(mBluetoothBtnOnClick) {
				Toast.makeText(this,getResources().getString(R.string.toggle_bluetooth_on), Toast.LENGTH_SHORT).show();
				mBluetoothBtnOnClick = false;
			}
			break;
		}

	}
	
	/**
	 * This mirrors updateBluetoothSwitcher, using the Wi-Fi icon, strings and flag.
	 */
	private void updateWifiSwitcher(int state) {

		switch (state) {
		case STATE_DISABLE:
			mWifiStateImageView.setBackgroundResource(R.drawable.btn_toggle_state_default);
			if(mWifiBtnOnClick) {
				Toast.makeText(this,getResources().getString(R.string.toggle_wifi_off), Toast.LENGTH_SHORT).show();
				mWifiBtnOnClick = false;
			}
			break;
		case STATE_SWITCHING:
			mWifiStateImageView.setBackgroundResource(R.drawable.btn_toggle_state_swtching);
			break;
		case STATE_ENABLE:
			mWifiStateImageView.setBackgroundResource(R.drawable.btn_toggle_state_pressed);
			if(mWifiBtnOnClick) {
				Toast.makeText(this,getResources().getString(R.string.toggle_wifi_on), Toast.LENGTH_SHORT).show();
				mWifiBtnOnClick = false;
			}
			break;
		}

	}
	
	/**
	 * GPS has only two states here and never shows a toast.
	 */
	private void updateGPSSwitcher(boolean enable) {
		if(enable) {
			mGPSStateImageView.setBackgroundResource(R.drawable.btn_toggle_state_pressed);
		} else {
			mGPSStateImageView.setBackgroundResource(R.drawable.btn_toggle_state_default);
		}
	}
	
	/**
	 * Auto-sync has only on and off; a toast appears whenever mAutoSyncBtnOnClick is true.
	 */
	private void updateAutoSyncSwitcher(boolean enable) {
		if(enable) {
			mSyncStateImageView.setBackgroundResource(R.drawable.btn_toggle_state_pressed);
			if (mAutoSyncBtnOnClick) {
				Toast.makeText(this, getResources().getString(R.string.toggle_auto_sync_on), Toast.LENGTH_SHORT).show();
			}
			
		} else {
			mSyncStateImageView.setBackgroundResource(R.drawable.btn_toggle_state_default);
			if (mAutoSyncBtnOnClick) {
				Toast.makeText(this, getResources().getString(R.string.toggle_auto_sync_off), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 作用 : 继承BroadcastReceiver 类, 监听wifi 蓝牙 状态变化
	 * 及时更新控件状态
	 */
	private class ToggleBroadcastReceiver extends BroadcastReceiver {

		/**
		 * The flag guards register against registering twice and unregister against a call made
		 * before any register.
		 */
		private boolean mRegistered = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the two actions added to the filter in register reach here; any other action is
			// ignored.
			if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				processBluetoothStateChanged(intent);
			} else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))  {
				Bundle data = intent.getExtras();
				// The Wi-Fi state comes from the extras bundle rather than getIntExtra, and goes
				// through the same mapping as the other states.
				int state = data.getInt(WifiManager.EXTRA_WIFI_STATE);
				processWifiStateChanged(state);
			}
			
		}

		public void register() {
			if (!mRegistered) {
				final IntentFilter filter = new IntentFilter();
				filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
				filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
				// The receiver is registered on the activity, so it must be unregistered before
				// the activity is destroyed.
				registerReceiver(this, filter);
				mRegistered = true;
			}
		}

		public void unregister() {
			if (mRegistered) {
				unregisterReceiver(this);
				mRegistered = true;
			}
		}

	}
	
	/**
	 * 最小亮度值
	 */
	public static final int MINIMUM_BACKLIGHT = 30;
	/**
	 * 最大亮度值
	 */
	public static final int MAXIMUM_BACKLIGHT = 255;
	/**
	 * 暗亮度值
	 */
	private static final int BRIGHTNESS_DIM = 20;
	/**
	 * 正常亮度值
	 */
	private static final int BRIGHTNESS_ON = 255;	
	
}
