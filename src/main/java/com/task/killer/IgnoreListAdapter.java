/*
 * ArrayAdapter over TaskInfo rows for the ignore list. Each row shows the task's icon, or a stock
 * info icon when it has none, and its title. removeTask drops the first row whose package name
 * matches.
 */
package com.task.killer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.model.TaskInfo;

import java.util.List;

public class IgnoreListAdapter extends ArrayAdapter<TaskInfo> {

	private final LayoutInflater mInflater;

	public IgnoreListAdapter(Context context,  List<TaskInfo> objects) {
		super(context, 0, objects);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused; only a null one is inflated from ignore_item.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ignore_item, null) ;
		}

		ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
		TextView taskNameView = (TextView) convertView.findViewById(R.id.task_name);

		TaskInfo taskInfo = getItem(position);
		Drawable appIcon = taskInfo.getIcon();
		// Both branches set a background, so a reused row never keeps the previous row's icon.
		if (appIcon != null) {
			iconView.setBackgroundDrawable(appIcon);
		} else {
			iconView.setBackgroundResource(R.drawable.ic_menu_info_details);
		}
		taskNameView.setText(taskInfo.getTitle());
		return convertView;
	}
	
	public void removeTask(String packageName) {
		// An empty or null name returns early, without removing or refreshing anything.
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		
		int count = getCount();
		// Matching ignores case and stops at the first hit, so duplicate rows for one package need
		// one call each; breaking right after remove also keeps the loop from reading past the
		// shortened list.
		for (int i = 0; i< count; i++) {
			TaskInfo taskInfo = getItem(i);
			if (packageName.equalsIgnoreCase(taskInfo.getPackageName())) {
				remove(taskInfo);
				break;
			}
		}
		notifyDataSetChanged();
		
	}
}
