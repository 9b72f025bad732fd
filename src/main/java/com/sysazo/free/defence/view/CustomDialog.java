/*
 * A dialog that lets the user pick scan areas with three check boxes and then starts
 * CustomizeScan. On the scan button it copies the ticked boxes into checkarray. It then either
 * starts the activity with that array as the "checked" extra and closes, or shows a toast asking
 * for a tick when no entry is set. Cancel just closes the dialog.
 */
package com.sysazo.free.defence.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.free.hot.top.best.gphone.assitant.R;
import com.sysazo.free.defence.main.CustomizeScan;

/*
 * 页面功能描述：自定义扫描内容对话框
 */
public class CustomDialog extends Dialog implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String FLAG_CHECKED = "checked";
	Button scan, cancel;
	Context context;
	CheckBox now_running, device, app;
	/**
	 * Indexes: 0 is device, 1 is app, 2 is now_running. readCheckBoxes only ever sets entries to
	 * true, so once a box is ticked at a scan press, its entry stays true for the life of this
	 * dialog.
	 */
	boolean checkarray[] = new boolean[3];

	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		initView();
		addListeners();
	}

	private void addListeners() {
		scan.setOnClickListener(this);
		cancel.setOnClickListener(this);
		now_running.setOnCheckedChangeListener(this);
		device.setOnCheckedChangeListener(this);
		app.setOnCheckedChangeListener(this);
	}

	private void initView(){
		scan = (Button) findViewById(R.id.scan);
		cancel = (Button) findViewById(R.id.cancel);
		now_running = (CheckBox) findViewById(R.id.now_running);
		device = (CheckBox) findViewById(R.id.device);
		app = (CheckBox) findViewById(R.id.app);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Check changes are not acted on; the boxes are read only when scan is pressed.
		switch (buttonView.getId()) {
			default :
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.scan :
				readCheckBoxes();
				// At least one area must be chosen. With all three false, the dialog stays open
				// and only the toast appears.
				if (checkarray[0] || checkarray[1] || checkarray[2]) {
					Intent intent = new Intent(context, CustomizeScan.class);
					intent.putExtra(FLAG_CHECKED, checkarray);
					context.startActivity(intent);
					dismiss();
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.check_tick), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.cancel :
				dismiss();
				break;
			default :
				break;
		}
	}

	/*
	 * 根据什么项被选中，还做相应的处理
	 */
	private void readCheckBoxes() {
		if (device.isChecked()) {
			checkarray[0] = true;
		}
		if (app.isChecked()) {
			checkarray[1] = true;
		}
		if (now_running.isChecked()) {
			checkarray[2] = true;
		}
	}
}
