/*
 * ArrayAdapter over running TaskInfo rows with a check box each. toggleCheckAt and setCheckAt set
 * the TaskInfo flag and mirror it into DataManager's uncheck list: a checked row removes its
 * package there, an unchecked row adds it. getCheckList and hasUncheckItem read the flags back,
 * for killing and for the check-all box.
 */
package com.task.killer;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.database.DataManager;
import com.task.killer.model.TaskInfo;
import com.task.killer.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends ArrayAdapter<TaskInfo> {
	private final String TAG = TaskListAdapter.class.getSimpleName();
	private final LayoutInflater mInflater;

	public TaskListAdapter(Context context, List<TaskInfo> taskList) {
		super(context, 0, taskList);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused; only a null one is inflated from task_item.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.task_item, null) ;
		}

		ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.app_name);
		CheckBox checkView  = (CheckBox) convertView.findViewById(R.id.app_check);

		TaskInfo taskInfo = getItem(position);
		if (taskInfo.getIcon() == null) {
			iconView.setBackgroundResource(R.drawable.ic_menu_info_details);
		} else {
			iconView.setBackgroundDrawable(taskInfo.getIcon());
		}

		nameView.setText(taskInfo.getTitle());
		// The box is set from the model each time, because a reused row would otherwise show
		// another task's state.
		checkView.setChecked(taskInfo.isCheck());
		Log.d(TAG, "title=" + taskInfo.getTitle() + ";packageName=" + taskInfo.getPackageName() + ";importance=" + taskInfo.getImportance());
		// An importance at or below IMPORTANCE_SERVICE, that is a service or anything more
		// important, is drawn green and the rest white; both branches set a colour because reused
		// rows keep the old one.
		if (taskInfo.getImportance() <= RunningAppProcessInfo.IMPORTANCE_SERVICE) {
			nameView.setTextColor(Color.GREEN);
		} else {
			nameView.setTextColor(Color.WHITE);
		}

		return convertView;
	}

	/**
	 * Unlike setCheckAt, this refreshes the list itself, as it is called for a single tap.
	 */
	public void toggleCheckAt(int position) {
		TaskInfo taskInfo = getItem(position);
		taskInfo.setCheck(!taskInfo.isCheck());
		
		DataManager dataManager = DataManager.getInstance();
		if (taskInfo.isCheck()) {
			dataManager.deleteUncheckList(taskInfo.getPackageName());
		} else {
			dataManager.addUnCheckList(taskInfo.getPackageName());
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Leaves the refresh to the caller, so checkAll and uncheckAll notify once after their loops
	 * instead of once per row.
	 */
	public void setCheckAt(int position, boolean check) {
		TaskInfo taskInfo = getItem(position);
		taskInfo.setCheck(check);
		
		DataManager dataManager = DataManager.getInstance();
		if (taskInfo.isCheck()) {
			dataManager.deleteUncheckList(taskInfo.getPackageName());
		} else {
			dataManager.addUnCheckList(taskInfo.getPackageName());
		}
	}

	/**
	 * Returns a new list in adapter order, so callers may remove rows from the adapter while
	 * walking it.
	 */
	public List<TaskInfo> getCheckList() {
		List<TaskInfo> checkList = new ArrayList<TaskInfo> ();
		int  count = getCount();
		for (int i = 0; i< count; i++) {
			TaskInfo taskInfo = this.getItem(i);
			if (taskInfo.isCheck()) {
				checkList.add(taskInfo);
			}
		}

		return checkList;
	}
	
	/**
	 * Each row goes through setCheckAt, so the stored uncheck list is updated for every package,
	 * not just the flags.
	 */
	public void checkAll() {
		int count = getCount();
		for (int i = 0; i< count; i++) {
			setCheckAt(i, true);
		}
		notifyDataSetChanged();
	}
	
	public void uncheckAll() {
		int count = getCount();
		for (int i = 0; i< count; i++) {
			setCheckAt(i, false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns false on an empty adapter, which the main screen shows as an all-checked box.
	 */
	public boolean hasUncheckItem() {
		boolean result = false;
		int count = getCount();
		for (int i = 0; i< count; i++) {
			TaskInfo taskInfo = this.getItem(i);
			if (!taskInfo.isCheck()) { // 有一个不选中就不是全部选中
				result = true;
				break;
			}
		}
		return result;
	}
}
