/*
 * Main menu screen that routes to the app's feature activities. Five buttons and four options-menu
 * items start their targets through IntentJumpUtil. onCreate also starts crash reporting and a
 * rating prompt, shows the notification when ConfigureManager enables it, and adds a banner ad.
 * initContentData starts a self-reposting handler message that blinks the hot app button, and
 * onDestroy removes it. The exit item cancels the notification, finishes the activity and kills
 * the process.
 */
package com.free.hot.top.best.gphone.assitant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cn.HotAppActivity;
import com.cn.Uninstaller_ver1Activity;
import com.cn.log.CrashReportUtil;
import com.cn.calnodor.test.TestAndroidPackageActivity;
import com.free.hot.top.best.gphone.assitant.util.IntentJumpUtil;
import com.free.hot.top.best.gphone.assitant.util.NotificationHelper;
import com.free.hot.top.best.gphone.assitant.util.RatingDialogHelper;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.sysazo.free.defence.main.VirusDefenderV1Activity;
import com.task.killer.TaskKillerMainActivity;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.utils.ShareUtil;

import zl.open.app.file.explorer.version.zl.FileExplorer;

public class Team_GphoneAssistantActivity extends MainActivity implements View.OnClickListener {
	/**
	 * Message code for the blink loop; onDestroy removes messages by this code.
	 */
	private static final int MSG_ANIMATION = 20;
	private static final int ANIMATION_GAP = 500;
	private static final int MENU_TOP_APP = 0;
	private static final int MENU_EXIT = 1;
	private static final int MENU_SHARE = 2;
	/**
	 * Menu item ids are compared in onOptionsItemSelected, so each must stay distinct.
	 */
	private static final int MENU_SETTING = 5;
	private Button btnUninstaller;
	private Button btnTaskKiller;
	private Button btnFileExplorer;
	private Button btnQuickSettings;
	private Button btnHotApp;
	private boolean isHotAppHighLight = false;
	/**
	 * Flips the hot app button between two backgrounds and reposts itself, so the blink runs until
	 * onDestroy removes it. With ANIMATION_GAP at 500 ms, one on/off cycle takes 1000 ms.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == MSG_ANIMATION){
				if(isHotAppHighLight){
					isHotAppHighLight = false;
					btnHotApp.setBackgroundResource(R.drawable.home_hotapp);
				}else {
					isHotAppHighLight = true;
					btnHotApp.setBackgroundResource(R.drawable.home_hotapp_click);
				}
				mHandler.sendEmptyMessageDelayed(MSG_ANIMATION, ANIMATION_GAP);	
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initContentView, because findViewById returns null until
		// then.
		setContentView(R.layout.main);
		new CrashReportUtil(this).onCreate();
		// Buttons must be looked up before initContentData registers listeners and starts the
		// blink, because the handler dereferences btnHotApp.
		initContentView();
		initContentData();
		ConfigureManager mConfigureManager = new ConfigureManager(this);
		if(mConfigureManager.isShowNotificationEnable()){
			NotificationHelper.getInstance(this).showNotification();
		}
		RatingDialogHelper.getInstance(this).ratingApp();
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}

	private void initContentView() {
		btnUninstaller = (Button) findViewById(R.id.uninstaller);
		btnTaskKiller = (Button) findViewById(R.id.taskKiller);
		btnQuickSettings= (Button) findViewById(R.id.settings);
		btnFileExplorer = (Button) findViewById(R.id.fileExplorer);
		btnHotApp= (Button) findViewById(R.id.hotApp);

	}

	private void initContentData() {
		registerViewListener();
		// The first message starts the blink loop; each handled message then posts the next one.
		mHandler.sendEmptyMessageDelayed(MSG_ANIMATION, ANIMATION_GAP);
		
	}

	@Override
	protected void onDestroy() {
		// Stops the loop so no pending message touches btnHotApp after the activity is gone.
		mHandler.removeMessages(MSG_ANIMATION);
		super.onDestroy();
	}

	void registerViewListener() {
		btnFileExplorer.setOnClickListener(this);
		btnHotApp.setOnClickListener(this);
		btnQuickSettings.setOnClickListener(this);
		btnTaskKiller.setOnClickListener(this);
		btnUninstaller.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Routes by view id. The button with id settings opens VirusDefenderV1Activity, while
		// SettingActivity is reached from the options menu.
		switch (v.getId()) {
		case R.id.uninstaller:
			IntentJumpUtil.startSelectedActivity(this, Uninstaller_ver1Activity.class);
			break;
		case R.id.taskKiller:
			IntentJumpUtil.startSelectedActivity(this,  TaskKillerMainActivity.class);
			break;
		case R.id.fileExplorer:
         IntentJumpUtil.startSelectedActivity(this,  FileExplorer.class);
			break;
		case R.id.settings:
		     IntentJumpUtil.startSelectedActivity(this,  VirusDefenderV1Activity.class);
        break;
		case R.id.hotApp:
		    IntentJumpUtil.startSelectedActivity(this,  TestAndroidPackageActivity.class);
		    break;
		default:
			break;
		}

	}

	
	  @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Items use groups 0, 1 and 2. Share and settings share group 2 and order 2, so their
	        // relative placement is left to insertion order.
	        menu.add(0, MENU_TOP_APP, 0,getText(R.string.key_hot_app)).setIcon(R.drawable.menu_hot_app);
	        menu.add(1, MENU_EXIT, 1,getText(R.string.key_exit)).setIcon(R.drawable.menu_exit);
	        menu.add(2, MENU_SHARE, 2,getResources().getString(R.string.menu_share)).setIcon(R.drawable.menu_share);
	        menu.add(2, MENU_SETTING, 2,getResources().getString(R.string.menu_setting)).setIcon(R.drawable.menu_setting);
	        return super.onCreateOptionsMenu(menu);
	    }
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	if (item.getItemId() == MENU_SHARE) {
	    		ShareUtil.shareApp(this, getResources().getString(R.string.share_title), getResources().getString(R.string.share_message));
	    	}else if (item.getItemId() == MENU_SETTING) {
	    		IntentJumpUtil.startSelectedActivity(this, SettingActivity.class);
			}else if (item.getItemId() == MENU_TOP_APP) {
				IntentJumpUtil.startSelectedActivity(this, HotAppActivity.class);
			}
	        else if(item.getItemId() == MENU_EXIT){
	        	// The notification is cancelled before exit, because exit kills the process right
	        	// after.
	        	NotificationHelper.getInstance(this).cancelNotification();
	        	exit();
	        }
	        return super.onOptionsItemSelected(item);
	    }
	    
	    void exit() {
        	finish();
 	  		try{
		   		// Once finish() is queued, the process is killed. Any exception thrown here is
		   		// discarded.
		   		android.os.Process.killProcess(android.os.Process.myPid() );
		   		System.exit(0);
		    }catch(Exception e){
		    }
	    }
	    
	private void initComponentState() {
	}
}
