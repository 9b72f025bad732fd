/*
 * Shows the stored ignore list as rows of TaskInfo built from package names and lets the user edit
 * it. Tapping a row removes that package from both the adapter and DataManager. The clear case in
 * onClick empties both. The recommend case asks DataManager to build a list and then rebuilds the
 * rows from storage.
 */
package com.task.killer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.database.DataManager;
import com.task.killer.model.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListActivity extends Activity implements View.OnClickListener {
	private ListView mIgnoreList;
	private IgnoreListAdapter ignoreListAdapter;
	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row is looked up by position first, because removeTask changes positions;
			// removeTask matches by package name and refreshes the list itself.
			TaskInfo taskInfo = ignoreListAdapter.getItem(position);
			ignoreListAdapter.removeTask(taskInfo.getPackageName());
			
			DataManager dataManager = DataManager.getInstance();
			dataManager.deleteIgnorePackage(taskInfo.getPackageName());
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ignore_list);
		
		initContentView();
		
		fillData();
	}
	
	private void initContentView() {
		mIgnoreList = (ListView) findViewById(R.id.ignore_list);
		
		mIgnoreList.setOnItemClickListener(mItemClickListener);
	}
	
	private void fillData() {
		DataManager dataManager = DataManager.getInstance();
		List<String> ignoreList = dataManager.getIgnoreList();

		List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();
		// One TaskInfo per stored package name, in stored order; an empty list gives an empty
		// adapter.
		for (int i = 0; i< ignoreList.size(); i++) {
			TaskInfo taskInfo = new TaskInfo(this, ignoreList.get(i));
			taskInfos.add(taskInfo);
		}
		// A new adapter replaces any previous one, which is how the recommend case's second call
		// refreshes the screen.
		ignoreListAdapter = new IgnoreListAdapter(this, taskInfos);
		mIgnoreList.setAdapter(ignoreListAdapter);
	}
	
	@Override
	public void onClick(View v) {
		DataManager dataManager = DataManager.getInstance();
		switch(v.getId()) {
		case R.id.clear:
			// The adapter is emptied and redrawn before the stored list is cleared, so the screen
			// and storage end up matching.
			ignoreListAdapter.clear();
			ignoreListAdapter.notifyDataSetChanged();
			
			dataManager.clearIgnoreList();
			break;
		case R.id.build_recommend_ignore_list:
			dataManager.buildRecommendIgnoreList();
			fillData();
			break;
		}
	}
}
