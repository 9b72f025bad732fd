/*
 * Holds one archive shown in the list: its file, its parsed package data, a checked flag for
 * selection, and its size and modification time. Size and time are each kept as a raw number for
 * sorting and as a display string, and both forms are built when the setter runs.
 */
package zl.open.app.file.explorer.version.zl.Installer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ApplicationInfo {
	private File mFile;
	private boolean mChecked;
	private android.content.pm.ApplicationInfo mInfo;
	private String mLastModified;
	private String mSize;
	private Long lastBuildTime;
	private Long size;

	public void setInfo(android.content.pm.ApplicationInfo info) {
		mInfo = info;
	}

	public void setFile(File file) {
		mFile = file;
	}

	public File getFile() {
		return mFile;
	}

	public android.content.pm.ApplicationInfo getInfo() {
		return mInfo;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean b) {
		mChecked = b;
	}
	
	public void setSize(Long size){
		this.size = size;
		// Shifting right by 10 divides by 1024 and drops the remainder, so 1536 bytes shows as 1KB
		// and 1023 bytes as 0KB.
		long kbSize = size >>10;
		mSize = String.valueOf(kbSize) + "KB";
	}
	
	public String getSize(){
		return mSize;
	}
	
	public void setLastModified(long time){
		lastBuildTime = time;
		// The formatter uses the device's default time zone, so the same time can read differently
		// on devices set to different zones.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mLastModified = formatter.format(new Date(time));
	}
	
	public String getLastModified(){
		return mLastModified;
	}
	
	public Long getLastBuildTime(){
		return lastBuildTime ;
	}
	
	public Long getLongSize(){
		return size;
	}
}
