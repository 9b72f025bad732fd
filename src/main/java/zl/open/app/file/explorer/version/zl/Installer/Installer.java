/*
 * Lists every .apk under the external storage root and lets the user select, sort, delete or
 * install them. onCreate shows the loading text, then a background thread walks the storage tree,
 * parses each archive into an ApplicationInfo and hands the list to a new InstallerAdapter. That
 * thread reports back through mHandler, which switches the visible view on the main thread. The
 * options menu acts on the adapter's checked items: delete runs on another thread, rescans storage
 * and rebuilds the adapter, while install starts one ACTION_VIEW intent per item. apksList and
 * apksListAdapter are written by these threads and read by the menu handlers.
 */
package zl.open.app.file.explorer.version.zl.Installer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.top.best.gphone.assitant.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import zl.open.app.file.explorer.version.zl.Util.ImageManager;

public class Installer extends ListActivity implements
		android.widget.AdapterView.OnItemClickListener {
	protected static final String TAG = Installer.class.getSimpleName();
	
	private PackageManager mPackageManager;
	
	private List<ApplicationInfo> apksList ;  // 所有和backup匹配的Application信息
	
	private static final byte MODE_LOADING = 0, MODE_SHOW_LIST = 1,
		MODE_SHOW_NO_ITEM = 2; // 标示显示在屏上的方式,正在加载中,显示列表,或者没 数据
	/**
	 * Resolved once when the class loads; both the first scan and the rescan after a delete start
	 * from here.
	 */
	private static final String PATH_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() ;
	private static final int MSG_SHOW_LOADING = 0, MSG_SHOW_LIST = 1,
		MSG_SHOW_NO_ITEMS = 2;
	private static final int DELETE_DIALOG = 1;
	private InstallerAdapter apksListAdapter;

	private ListView backupListView;
	private TextView loadingView, noBackupTextView; // 一个text显示loading状态
	private ProgressDialog deleteDlg ;
	private ImageManager mImageManager; // 管理应用程序图标，系统图标，文件夹图标
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; the loading thread only sends message codes.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_LOADING:
				setMode(MODE_LOADING);
				break;
			case MSG_SHOW_LIST:
				setMode(MODE_SHOW_LIST);
				// The adapter was built on the loading thread before this message was sent, so it
				// already exists when it is attached here.
				backupListView.setAdapter(apksListAdapter);
				break;
			case MSG_SHOW_NO_ITEMS:
				setMode(MODE_SHOW_NO_ITEM);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_list);
		initializeElements() ;
		mPackageManager = getPackageManager() ;
		mImageManager = ImageManager.getInstance(this);
		// Queued, so the loading text appears once onCreate returns, while the scan below is
		// already running.
		mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
		startLoadingAllApks() ;
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		// Create the adView.
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		// Add the adView to it.
		layout.addView(adView);

		// Initiate a generic request to load it with an ad.
		adView.loadAd(new AdRequest());
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initializeElements(){
		loadingView = (TextView) findViewById(R.id.txtViewBackupLoading);
		noBackupTextView = (TextView) findViewById(R.id.no_backup);
		backupListView = getListView();
		backupListView.setOnItemClickListener(this);
	}
	
	/**
	 * Runs the first time showDialog(DELETE_DIALOG) is called; the activity keeps the returned
	 * dialog for later show and dismiss calls. Other ids fall to the default, which returns null.
	 */
	protected Dialog onCreateDialog(int id){
		Dialog dialog ;
		if(DELETE_DIALOG==id){
			deleteDlg = new ProgressDialog(this);
			deleteDlg.setTitle("Delete");
			deleteDlg.setMessage("Delete is processing...");
			deleteDlg.setCancelable(true);
			deleteDlg.setIndeterminate(true) ;
			dialog=deleteDlg;
		}else{
			dialog = super.onCreateDialog(id);
		}
		return dialog ;
	}
	
	/**
	 * Each mode makes exactly one of the loading text, the list and the empty message visible; any
	 * other value changes nothing.
	 */
	private void setMode(byte mode) {
		switch (mode) {
		case MODE_LOADING:
			loadingView.setVisibility(View.VISIBLE);
			backupListView.setVisibility(View.GONE);
			noBackupTextView.setVisibility(View.GONE);
			break;
		case MODE_SHOW_LIST:
			loadingView.setVisibility(View.GONE);
			backupListView.setVisibility(View.VISIBLE);
			noBackupTextView.setVisibility(View.GONE);
			break;
		case MODE_SHOW_NO_ITEM:
			loadingView.setVisibility(View.GONE);
			backupListView.setVisibility(View.GONE);
			noBackupTextView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void startLoadingAllApks(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				List<File> list = getAllApksInSdcard(PATH_ROOT);
				// An empty scan skips parsing. A non-empty scan in which no archive parses still
				// yields an empty list, and the list view is then shown with no rows.
				if (list.size() != 0) // backup list is not empty!
				{
					// Parsing also runs on this thread; apksList and apksListAdapter are assigned
					// here and read later on the main thread.
					apksList = getInfoOfApkList(list);
					apksListAdapter = new InstallerAdapter(Installer.this,apksList);
					mHandler.sendEmptyMessage(MSG_SHOW_LIST);
				} else {
					mHandler.sendEmptyMessage(MSG_SHOW_NO_ITEMS);
				}
			}
		}).start() ;
	}
	
	/**
	 * 利用传递的文件集合创建一个ApkInfo集合
	 * @param filesList
	 * @return
	 */
	private List<ApplicationInfo> getInfoOfApkList(List<File> filesList){
		// Entries keep the order of filesList.
		final List<ApplicationInfo> list = new LinkedList<ApplicationInfo>();
		for (final File file : filesList) {
			// parse the apk file to a PackageInfo instance
			// Files that do not parse (a null result) are left out, so the list can be shorter
			// than filesList.
			final PackageInfo aPackageInfo = mPackageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
			if (null != aPackageInfo) {
				// An exception while filling one entry drops only that file; the loop goes on with
				// the rest.
				try {
					final android.content.pm.ApplicationInfo info = aPackageInfo.applicationInfo;
					// The label and icon load from the archive itself.
					info.sourceDir = file.getAbsolutePath();
					info.publicSourceDir = file.getAbsolutePath();
					final ApplicationInfo app = new ApplicationInfo();
					app.setFile(file);
					app.setInfo(info);
					app.setLastModified(file.lastModified());
					app.setSize(file.length());
					list.add(app);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list ;
	}
	
	/**
	 * delete the files of the given items
	 * 
	 * @param list
	 *            the items whose files are deleted
	 */
	private boolean deleteSpecifiedFile(List<ApplicationInfo> list) {
		File oneFile ;
		// Starts true and turns false if any existing file fails to delete. Files already gone
		// count as deleted, and an empty list gives true.
		boolean deleted = true;
		for(int i=0,size=list.size();i<size;i++){
			oneFile = list.get(i).getFile() ;
			if(oneFile.exists() && !oneFile.delete())
				deleted = false;
		}
		return deleted;
	}
	
	private boolean isApkFile(File file) {
		boolean isApkFile = false;
		String fileName = file.getName();
		try {
			// Takes the text from the last dot on, so "a.b.APK" gives ".APK" and matches. A name
			// with no dot makes lastIndexOf return -1, substring throws, and the empty catch
			// leaves the result false.
			String fileSuffix = fileName.substring(fileName.lastIndexOf("."),
					fileName.length());
			if (fileSuffix.toLowerCase().equalsIgnoreCase(".apk")) {
				isApkFile = true;
			}
		} catch (Exception e) {
		}
		return isApkFile;
	}
	
	/**
	 * 获得指定文件夹下面的所有文件,包括子文件夹下面的文件
	 * @param filePath  文件夹的路径
	 * @return 符合条件的所有文件
	 */
	private List<File> getAllApksInSdcard(String filePath){
		final LinkedList<File> fileList = new LinkedList<File>();

		final File apkFolder = new File(filePath);
 		// A missing root is created as a folder, which then lists as empty.
 		if(!apkFolder.exists()){
 			apkFolder.mkdirs();
 		}
 
        // listFiles returns null for a folder that cannot be read, so such a folder adds nothing.
        final File[] files=apkFolder.listFiles();
        if (files!=null){
        	for (int i=0,length=files.length;i<length;i++){
        		final String path=files[i].getAbsolutePath();
        		if (files[i].isFile() && isApkFile(files[i])){
        			fileList.add(files[i]);
        		}else if(files[i].isDirectory()){
        			// The recursive call walks the whole subfolder, and its matches are added at
        			// this folder's place in listing order.
        			List<File> temp = getAllApksInSdcard(path);
        			for(File file : temp){
        				if(file.isFile() && isApkFile(file))
        					fileList.add(file);
        			}
        		}
        	}
        }
 
        return fileList ;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.backup_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The adapter stays null until a scan finds files. Because this check comes first,
		// apksList is never read while it may still be null.
		if (null==apksListAdapter || apksList.size()==0) {
			Toast.makeText(this, "No backup item", Toast.LENGTH_SHORT).show();
			return super.onOptionsItemSelected(item);
		}
		switch (item.getItemId()) {
			case R.id.menu_select_none:{
				apksListAdapter.selectNone();
				break;
			}
			case R.id.menu_select_all:{
				apksListAdapter.selectAll();
				break;
			}
			case R.id.menu_sort:{
				showSortDialog();
				break;
			}
			case R.id.menu_delete:{
				// Taken before the thread starts, so the files deleted are the ones checked when
				// the menu item was chosen.
				final List<ApplicationInfo> deleteCheckList = apksListAdapter.getCheckedItem();
				if (deleteCheckList.size() == 0) {
					Toast.makeText(this, "You must select one file at least!", Toast.LENGTH_LONG).show();
				} else {
					showDialog(DELETE_DIALOG);
					new Thread(new Runnable() {
						@Override
						public void run() {
							final boolean deleted = deleteSpecifiedFile(deleteCheckList);
							// The list is rebuilt from a fresh scan of the whole tree, so it
							// matches what is on storage now and not only the removed items.
							final List<File> filesList = getAllApksInSdcard(PATH_ROOT);
							apksList = getInfoOfApkList(filesList);
							// The toast, the dialog and the views must be touched on the main
							// thread, so the results are handed over here.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(Installer.this, deleted ? "delete success!" : "delete failed!", Toast.LENGTH_LONG).show();
									dismissDialog(DELETE_DIALOG);
									if (apksList.size() == 0) {
										setMode(MODE_SHOW_NO_ITEM);
									} else {
										// Delete is only reachable while items are listed, so the
										// list view is already visible and only the empty text
										// needs hiding.
										noBackupTextView.setVisibility(View.GONE);
										// A new adapter is built because the old one holds the old
										// list and a size fixed when it was made.
										apksListAdapter = new InstallerAdapter(Installer.this,apksList);
										backupListView.setAdapter(apksListAdapter);
									}
								}
							});
						}
					}).start();
				}
				break;
			}
			case R.id.menu_recover:{
				final List<ApplicationInfo> checkList = apksListAdapter.getCheckedItem();
				if (checkList.size() == 0) {
					Toast.makeText(this, "You must select at least one file!", Toast.LENGTH_LONG).show();
				} else {
					installApp(checkList);
				}
				break;
			}		
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void showSortDialog(){
		new AlertDialog.Builder(this)
			.setTitle("Choose")
			.setItems(getResources().getStringArray(R.array.sort_by), 
				new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the position picked in the sort_by array, and it is passed
						// straight on as the sort model.
						apksListAdapter.sortByModel(which);
					}
				}
			).show();
	}
	
	/**
	 * @param backupList the items whose apk files are installed
	 */
	public void installApp(List<ApplicationInfo> backupList){
		// Each checked item starts its own activity with the package-archive MIME type, so several
		// selections open several handler screens in turn.
		for(int i=0;i<backupList.size();i++){
			Uri installUri = Uri.fromFile(backupList.get(i).getFile()) ;
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(installUri,  
					"application/vnd.android.package-archive");  
			startActivity(installIntent); 
		}
	}

	/**
	 * toggle the checked state of the clicked item
	 */
	public void onItemClick(AdapterView<?> av, View view, int index, long id) {
		// Flips the item's flag, and the adapter then redraws so the row's checkbox shows the new
		// state.
		apksListAdapter.setCheckedAt(index);
	}
	
}
