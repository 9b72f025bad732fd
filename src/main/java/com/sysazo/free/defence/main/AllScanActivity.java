/*
 * Lists the files on device storage and reveals them one row at a time, like a scan in progress.
 * onCreate adds a banner, builds the views and starts a background task that fills all_data
 * through getData and listSDCard while a cancelable progress dialog is shown. When the task ends,
 * a handler message reveals the scan area, and initData then adds one row per handler turn until
 * the last item, when EmptyActivity opens. The isScanning flag is shared by the dialog cancel, a
 * tap on the scan area and the back key, and each of them clears it to stop the row loop.
 */
package com.sysazo.free.defence.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.top.best.gphone.assitant.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.sysazo.free.defence.adapter.ScanAdapter;
import com.sysazo.free.defence.util.StorageUtil;
import com.sysazo.free.defence.vo.AppVO;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllScanActivity extends Activity implements View.OnClickListener{
    
	private static final int MSG_LOADING_CANCEL = 20;
	private static final int MSG_LOADING_SUCCESSFULLY = 21;
	List<AppVO> show_data;
	/**
	 * Filled on the background thread by listSDCard and read on the main thread only after
	 * MSG_LOADING_SUCCESSFULLY arrives. It is never cleared, so each listSDCard call appends to
	 * it.
	 */
	List<AppVO> all_data=new ArrayList<AppVO>();
	ScanAdapter adapter;
	ListView listView;	//结果展示列表
	TextView iconShow;	//放置小图标的容器
	TextView onscaning;	//扫描中... 图标
	TextView textShow;	//过场文字
	Animation animation;//动画效果
	LinearLayout scan_area;
	int count;		//当前展示到的位置
	/**
	 * initData adds a row only while this is true.
	 */
	boolean isScanning=true;
	/**
	 * Message codes: MSG_LOADING_CANCEL closes the screen after the loading dialog is cancelled,
	 * MSG_LOADING_SUCCESSFULLY reveals the scan area once loading ends, and 10 shows the next
	 * row. Each 10 leads initData to post another 10, so rows appear one per handler turn.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_LOADING_CANCEL:
					isScanning=false;
					finish();
					break;
				case MSG_LOADING_SUCCESSFULLY:
					scan_area.setVisibility(View.VISIBLE);
					onscaning.setText(R.string.stratScan);
					textShow.setText(R.string.stop_scan);
					initData();
					break;
				case 10:
					Log.d("看看count是多少", count+"");
					initData();
					break;	
			}
			super.handleMessage(msg);
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.all_scan_activity);
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
	    AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	    layout.addView(adView);
	    adView.loadAd(new AdRequest());
        // initView must run before loading starts, because the success message uses scan_area,
        // textShow and onscaning, which it looks up.
        initView();
        loadDataAsync();
    }
    
    private void loadDataAsync() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				// Cancelling the dialog sends MSG_LOADING_CANCEL, which clears isScanning, so a
				// later MSG_LOADING_SUCCESSFULLY adds no rows.
				mProgressDialog = new ProgressDialog(AllScanActivity.this);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setMessage(getResources().getString(R.string.prepare_for));
				mProgressDialog.setCancelMessage(mHandler
						.obtainMessage(MSG_LOADING_CANCEL));
				mProgressDialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The message is queued, so it is handled only after onPostExecute returns, by
				// which time the dialog has already been dismissed.
				mHandler.sendEmptyMessage(MSG_LOADING_SUCCESSFULLY);
				if (mProgressDialog != null) {
					// Any exception from dismiss is swallowed so the scan still proceeds.
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The returned list is discarded; results reach the UI only through the all_data
				// field.
				getData();
				return null;
			}
		};
		asyncTask.execute();
	}
    private void initView(){
    	scan_area = (LinearLayout) findViewById(R.id.scan_area);
    	textShow = (TextView) findViewById(R.id.textShow);
    	onscaning = (TextView) findViewById(R.id.onscaning);
    	listView=(ListView)findViewById(R.id.listView);
    	iconShow = (TextView) findViewById(R.id.iconShow);
    	show_data=new ArrayList<AppVO>();
    	// The scan area stays hidden until loading succeeds, so it cannot be tapped while the
    	// dialog is up.
    	scan_area.setVisibility(View.GONE);
    	animation = AnimationUtils.loadAnimation(this, R.drawable.test);
    	LinearInterpolator lir = new LinearInterpolator();
    	animation.setInterpolator(lir);
    	// The icon animation starts at once and keeps running during loading and while rows are
    	// revealed.
    	iconShow.startAnimation(animation);
    }
    /**
     * Adds one item of all_data per call, while isScanning is set. For 3 items, count 0 and 1 add a
     * row and post 10; at count 2 the last item is added and EmptyActivity opens. An empty list
     * shows a toast instead.
     */
    private void initData() {
    	if(isScanning) {
	    	if(all_data!=null&&all_data.size()>=1) {
	    		// This is set on each call; a tap on the scan area then stops the scan through
	    		// onClick.
	    		scan_area.setOnClickListener(this);
	    		   // At the last index the item is added and the screen moves on to EmptyActivity
	    		   // without rebuilding the adapter.
	    		   if(count == (all_data.size()-1)) {
						show_data.add(all_data.get(count));
						// Drops any pending row message so none is handled after finish.
						mHandler.removeMessages(10);
						Intent intent = new Intent(this, EmptyActivity.class);
						startActivity(intent);
						finish();
		           } else {
		        	   show_data.add(all_data.get(count));
		    		   count++;
		    		   // A fresh adapter is built over the same growing show_data list on every
		    		   // step.
		    		   adapter = new ScanAdapter(this,show_data);
		    		   listView.setAdapter(adapter);
		    		   // Scrolls to the newest row. For example, after item 0 is added, count is
		    		   // 1, so index 0 is selected.
		    		   listView.setSelection(count-1);
	                   // Sent with no delay, so the next row comes on the next turn of the main
	                   // looper.
	                   mHandler.sendEmptyMessage(10);
		           }
		    } else {
		    	// Reached when no files were collected, such as when storage was not mounted; no
		    	// further row message is sent, so the loop ends.
		    	Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_premission), Toast.LENGTH_SHORT).show();
		    }
    	}
    }
    /**
     * 获取数据
     */
    private List<AppVO> getData() {
    	//判断是否有root权限
    	Runtime runtime = Runtime.getRuntime();
    	// exec throws only when "su" cannot be started. The process only serves as that check, so
    	// it is ended at once and the scan of "/" runs whatever it would have done.
    	try {
    		runtime.exec("su").destroy();
    		// The root directory is walked only after "su" was started successfully; otherwise the
    		// exception path scans external storage instead.
    		File src = new File("/");
            listSDCard(src);
    	} catch (Exception e) {
    		return handleCatch();
    	}
        return all_data;
	}
    /**
     * 出错时改为扫描外部存储
     */
    private List<AppVO> handleCatch() {
    	String sdState = StorageUtil.getExternalStorageState();
		 // If external storage is not mounted, nothing is scanned and null is returned; all_data
		 // stays empty, which leads to the toast in initData.
		 if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
			 File sdcard = StorageUtil.getExternalStorageDirectory();
	         listSDCard(sdcard);
	         return all_data;
		 }
		 return null;
    }
    /**
     * 递归遍历目录
     */
    public void listSDCard(File dir) {
        // listFiles gives null for unreadable paths or non-directories; those, and empty
        // directories, add nothing.
        File[] list = dir.listFiles();
        if(list != null && list.length>0) {
        	for (File f : list) {
	            if(f.isFile()) {
	            	AppVO fileVO=new AppVO();
	            	fileVO.appName=f.getName();
	            	fileVO.packageName=f.getPath();
	            	fileVO.appSize=formatSize(f);
	            	fileVO.appTime=formatDate(f);
	            	// Every file gets the safe string, so each row the adapter shows is green.
	            	fileVO.result=getResources().getString(R.string.safe);
	            	// Extensions are matched case-insensitively, and the first match wins. For
	            	// example, "Song.MP3" gets the mp3 icon, while "a.rmvb" skips the ".rm" test
	            	// because it does not end with ".rm". Unmatched names get the why icon.
	            	if(f.getName().toLowerCase().endsWith(".mp3")) {
	            		fileVO.icon= getResources().getDrawable(R.drawable.mp3);
	            	} else if(f.getName().toLowerCase().endsWith(".bat")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.bat);
	            	} else if(f.getName().toLowerCase().endsWith(".xls") || f.getName().toLowerCase().endsWith(".xlsx")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.excel);
	            	} else if(f.getName().toLowerCase().endsWith(".gif")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.gif);
	            	} else if(f.getName().toLowerCase().endsWith(".jpg")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.jpg);
	            	} else if(f.getName().toLowerCase().endsWith(".log")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.log);
	            	} else if(f.getName().toLowerCase().endsWith(".pdf")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.pdf);
	            	} else if(f.getName().toLowerCase().endsWith(".png")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.png);
	            	} else if(f.getName().toLowerCase().endsWith(".ppt")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.ppt);
	            	} else if(f.getName().toLowerCase().endsWith(".mp4")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.mp4);
	            	} else if(f.getName().toLowerCase().endsWith(".rm")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.rm);
	            	} else if(f.getName().toLowerCase().endsWith(".rmvb")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.rmvb);
	            	} else if(f.getName().toLowerCase().endsWith(".txt")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.txt);
	            	} else if(f.getName().toLowerCase().endsWith(".wma")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.wma);
	            	} else if(f.getName().toLowerCase().endsWith(".doc") || f.getName().toLowerCase().endsWith(".docx")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.word);
	            	} else if(f.getName().toLowerCase().endsWith(".zip")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.zip);
	            	} else if(f.getName().toLowerCase().endsWith(".pg_3")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.pg_3);
	            	} else if(f.getName().toLowerCase().endsWith(".rar")) {
	            		fileVO.icon=getResources().getDrawable(R.drawable.rar);
	            	} else {
	            		fileVO.icon=getResources().getDrawable(R.drawable.why);
	            	}
	            	all_data.add(fileVO);
	            } else {
	            	// Only directories whose names start with "." are skipped; hidden files are
	            	// still listed. Recursion goes as deep as the directory tree.
	            	if(!f.getName().startsWith(".")) 
	            	listSDCard(f);
	            }
	        }
        }
	    return;
	}
    @Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.scan_area:
			// Clearing isScanning stops the item-by-item loop, so nothing runs after finish.
			isScanning=false;
			finish();
			break;
		}
	}
    /**
     * Back after rows have appeared only stops further rows. Before that, it clears isScanning, so
     * a later MSG_LOADING_SUCCESSFULLY shows nothing. In both cases the default back handling
     * still runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode ==KeyEvent.KEYCODE_BACK) {
    		if(show_data != null&& show_data.size()>=1) {
    			mHandler.removeMessages(10);
    		} else {
    			isScanning = false;
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }   
    /**
	 * 把文件字节的长度转换成用"KB","M"单位表示的大小
	 */
	private String formatSize(File file) {
		String size = "";
		if(file!=null){
	   		// Shifting by 10 gives whole kilobytes, rounded down. For example, 1000 bytes gives
	   		// "0KB", and 1,572,864 bytes gives 1536 KB, which is at least 1024, so it becomes 1.5
	   		// and then "1.50M".
	   		String fSize = String.valueOf(file.length()>>10);
			if(Integer.parseInt(fSize)>=1024){
		    		double mSize = Integer.parseInt(fSize)/1024.0;
		    		Log.i("mize",String.valueOf(mSize));
		    		size =format(mSize)+"M";
			}else{
		    		// Sizes under 1024 KB return here, skipping the megabyte branch.
		    		return fSize+"KB";
			}
		}else{
			size ="UNKNOWN";
		}
		return size;
	}
	/**
	 * 把文件最后修改的时间转换成"yyyy-MM-dd"的格式
	 */
	private String formatDate(File file) {
		String date = "";
		if(file!=null){
	   		long fDate = file.lastModified();
	       		Date dat = new Date(fDate);
	       		// A new formatter is built on each call, using the default locale and time zone.
	       		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	       		date = sdf.format(dat);
		}else{
			date = "UNKNOWN";
		}
		return date;  
	}  
	public String format(double count){
		// The result always has two decimals; DecimalFormat rounds half-even by default, so 1.5
		// gives "1.50" and 1.005 gives "1.00" or "1.01" depending on its binary value.
		NumberFormat nf = new DecimalFormat("0.00");
		return nf.format(count);
	}   
}
