/*
 * Lists FileItem rows for a file browser; each row shows an icon, the name, the size for files and
 * the modified time, plus a checkbox in selection mode. The adapter sorts items folders-first by
 * name when it is built, and sortByModel reorders them on demand. The display mode and context are
 * static, so the newest adapter or setCurrentMode call sets them for every instance. Mode 1 shows
 * checkboxes and lets clicks toggle isChecked; mode 0 hides them.
 */
package zl.open.app.file.explorer.version.zl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.utils.StringUtils;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import zl.open.app.file.explorer.version.zl.Util.IconFactory;

public class FileAdapter extends ArrayAdapter<FileItem> {

	private final LayoutInflater mInflater;
	private static int currentMode;
	private static FileComparator fileComparator = new FileComparator();
	private final FileDateComparator fileDateComparator = new FileDateComparator();
	boolean isRootDirectory;
	/**
	 * Static, so every instance passes the most recently given context to IconFactory.
	 */
	private static Context mContext;
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final String TAG = FileAdapter.class.getSimpleName();

	public FileAdapter(Context context, List<FileItem> data, int mode) {
		super(context, 0, data);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		currentMode = mode;
		sortFileList();
	}

	@Override
	public void add(FileItem object) {
		super.add(object);
	}

	private void sortFileList() {
		this.sort(fileComparator);
	}

	/**
	 * Sorts in ascending order without grouping folders: 0 by modification time with the oldest
	 * first, 1 by name using the default locale's collation, 2 by file length. Any other value
	 * leaves the order unchanged and sends no notification.
	 */
	public void sortByModel(int model) {
		switch (model) {
		case 0:
			this.sort(fileDateComparator);
			notifyDataSetChanged();
			break;
		case 1:
			this.sort(new Comparator<FileItem>() {

				@Override
				public int compare(FileItem object1, FileItem object2) {
					final Collator sCollator = Collator.getInstance();
					return sCollator.compare(object1.file.getName(),
							object2.file.getName());
				}
			});
			notifyDataSetChanged();
			break;
		case 2:
			this.sort(new Comparator<FileItem>() {
				@Override
				public int compare(FileItem object1, FileItem object2) {
					Long size1 = object1.file.length();
					Long size2 = object2.file.length();
					return size1.compareTo(size2);
				}
			});
			notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Puts folders before files and otherwise uses case-sensitive name order, so B sorts before a;
	 * a null argument compares equal.
	 */
	public static class FileComparator implements Comparator {

		public int compare(Object op1, Object op2) {
			if (op1 == null || op2 == null)
				return 0;
			FileItem f1 = (FileItem) op1;
			FileItem f2 = (FileItem) op2;
			if (f1.file.isDirectory() && f2.file.isFile()) {
				return -1;
			} else if (f1.file.isFile() && f2.file.isDirectory()) {
				return 1;
			} else {
				return (f1.file.getName().compareTo(f2.file.getName()));
			}
		}
	}

	class FileDateComparator implements Comparator {
		public int compare(Object object1, Object object2) {
			if (object1 == null || object2 == null)
				return (0);// null objects are equal
			FileItem f1 = (FileItem) object1;
			FileItem f2 = (FileItem) object2;

			Long modify1 = f1.file.lastModified();
			Long modify2 = f2.file.lastModified();
			return modify1.compareTo(modify2);
		}
	}

	/**
	 * Outside mode 1 this does nothing, so clicks cannot change the selection.
	 */
	public void setCheckAt(int position) {
		if(currentMode == 1){
			FileItem fileItem = getItem(position);
			fileItem.isChecked = !fileItem.isChecked;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns checked items in display order. Flags are not cleared when the mode changes, so
	 * earlier checks remain.
	 */
	public List<FileItem> getCheckFile(){
		List<FileItem> list = new ArrayList<FileItem>();
		for(int i=0, size = getCount(); i < size; i++){
			if(getItem(i) != null && getItem(i).isChecked){
				list.add(getItem(i));
			}
		}
		return list;
	}
	
	public void setCurrentMode(int mode){
		currentMode = mode;
		notifyDataSetChanged();
	}
	
	private void setCheckBox(int position, View convertView){
		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.file_check);
		// The position tag lets the listener find its row, because recycled views are rebound to
		// new positions.
		checkBox.setTag(position);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				setCheckAt(position);
			}
		});
		if (currentMode == 1) { // 当checkbox在显示的时候，记住当前点击过的，防止滚动了屏幕，重新显示时发生错误
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(getItem(position).isChecked);
		} else if (currentMode == 0) {
			checkBox.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_list_item, parent,
					false);
		}
		TextView fileNameView = (TextView) convertView
				.findViewById(R.id.file_name);
		ImageView fileIconView = (ImageView) convertView
				.findViewById(R.id.file_icon);
		TextView fileLastBuildTime=(TextView) convertView.findViewById(R.id.lastTime);
		FileItem myFile = this.getItem(position);
		// A missing item returns the view unchanged, possibly still showing a recycled row.
		if (myFile == null)
			return convertView;
		Drawable icon = IconFactory.getInstance(mContext).getFileIcon(
				myFile.file);
		String name = null;
		if (myFile.file.isDirectory()) {
			name = myFile.file.getName();
		} else {
			// Files get their size appended, so 2048 bytes shows as name(2K); folders show the
			// bare name.
			name = myFile.file.getName() + "("
					+ StringUtils.formatSize(myFile.file.length()) + ")";
		}
		String lastBuildTime=formatter.format(new Date(myFile.file.lastModified()));
		convertView.setTag(myFile);
		fileNameView.setText(name);
		fileLastBuildTime.setText(lastBuildTime);
		fileIconView.setBackgroundDrawable(icon);
		setCheckBox(position, convertView);
		return convertView;
	}

}
