/*
 * Binds the list of parsed archives to rows that show an icon, label, modified time, size and a
 * checkbox. Selection state is kept inside the ApplicationInfo items themselves. The adapter works
 * on the list it is given, not a copy, so sorting also reorders the caller's list. Every change to
 * order or checked state ends with notifyDataSetChanged so the list view redraws.
 */
package zl.open.app.file.explorer.version.zl.Installer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InstallerAdapter extends BaseAdapter {
	private final static String TAG = InstallerAdapter.class.getSimpleName();
	
	private final Context mContext;
	private final List<ApplicationInfo> mInfoList;
	/**
	 * Fixed at construction; selectAll and selectNone loop up to it, while getCount reads the live
	 * list size.
	 */
	private final int mSize;	
	private final LayoutInflater mInflater;
	
	private final PackageManager pm;
	
	public InstallerAdapter(Context c, List<ApplicationInfo> infoList){
		mContext = c;
		mInfoList = infoList ;
		mSize = mInfoList.size();
		mInflater = LayoutInflater.from(mContext);
		pm = c.getPackageManager() ;
	}
	
	/**
	 * Sort the datasource depends on model
	 * @param model 0=order by date,1=order by name,2=order by size
	 */
	public void sortByModel(int model){
		switch(model){
			case 0:{
				// Oldest first, since compareTo on the times sorts ascending.
				Collections.sort(mInfoList,new Comparator<ApplicationInfo>(){
					@Override
					public int compare(ApplicationInfo object1,
							ApplicationInfo object2) {
						return object1.getLastBuildTime().compareTo(object2.getLastBuildTime());
					}
				});
				break ;
			}
			case 1:{
				Collections.sort(mInfoList,new Comparator<ApplicationInfo>(){
					@Override
					public int compare(ApplicationInfo object1,
							ApplicationInfo object2) {
						final android.content.pm.ApplicationInfo pInfo1 = object1.getInfo();
						final android.content.pm.ApplicationInfo pInfo2 = object2.getInfo();
						// Labels compare by the default locale's collation rules, not raw
						// character codes. Each comparison loads both labels again from the
						// package manager.
						Collator	sCollator	= Collator.getInstance();
						return sCollator.compare(pInfo1.loadLabel(pm), pInfo2.loadLabel(pm));
					}
				});
				break ;
			}
			case 2:{
				Collections.sort(mInfoList,new Comparator<ApplicationInfo>(){
					@Override
					public int compare(ApplicationInfo object1,
							ApplicationInfo object2) {
						// Smallest first by byte count, not by the rounded KB string.
						return object1.getLongSize().compareTo(object2.getLongSize());
					}
				});
				break ;
			}
		}
		// Any model other than 0, 1 or 2 leaves the order as it is but still redraws.
		notifyDataSetChanged();
	}

	/**
	 * @param position the position to be set checked in a list
	 */
	public void setCheckedAt(int position){
		// The flag lives on the item object, so a checked item stays checked after sorting moves
		// it.
		final ApplicationInfo info = (ApplicationInfo)getItem(position);
		info.setChecked(!info.isChecked());
		notifyDataSetChanged();
	}
	
	public void selectAll(){
		for(int i=0;i<mSize;i++){
			((ApplicationInfo)getItem(i)).setChecked(true);
		}
		notifyDataSetChanged();
	}
	
	public void selectNone(){
		for(int i=0;i<mSize;i++){
			((ApplicationInfo)getItem(i)).setChecked(false);
		}
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return mInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused; every field is set on each call, so no value from a
		// previous row remains.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.backup_list_item, null) ;
		}
		final ImageView icon = (ImageView)convertView.findViewById(R.id.imgViewBackUpList);
		
		final TextView appName = (TextView)convertView.findViewById(R.id.app_name);
		final TextView app_date = (TextView)convertView.findViewById(R.id.backup_date);
		final TextView appSize = (TextView)convertView.findViewById(R.id.apk_size);
		final CheckBox checked = (CheckBox)convertView.findViewById(R.id.recover_checkbox);
		
		final ApplicationInfo info = (ApplicationInfo) getItem(position);
		final android.content.pm.ApplicationInfo pInfo = info.getInfo();
		// Icon and label are read from the archive through the sourceDir set when the list was
		// built.
		final Drawable drawable = pInfo.loadIcon(pm);
		icon.setImageDrawable(drawable);
		appName.setText(pInfo.loadLabel(pm));
		app_date.setText(info.getLastModified());
		appSize.setText(info.getSize());
		checked.setChecked(info.isChecked());
		
		return convertView;
	}
	
	/**
	 * @return the checked items
	 */
	public List<ApplicationInfo> getCheckedItem(){
		// Returns a new list in current display order, holding the same item objects as the
		// adapter.
		final List<ApplicationInfo> checkList = new ArrayList<ApplicationInfo>();
		final int count = getCount();
		for(int i=0;i<count;i++){
			final ApplicationInfo info = (ApplicationInfo) getItem(i);
			if(info.isChecked()){
				checkList.add(info);
			}
		}
		return checkList ;
	}
}
