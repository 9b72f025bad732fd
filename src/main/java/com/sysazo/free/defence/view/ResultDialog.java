/*
 * Shows the icq_delete message with a clean-styled button. Pressing it broadcasts
 * ICQDialog.DELETE_ACTION with a packageName extra and closes the dialog. The name comes from the
 * two-argument constructor; with the one-argument constructor the extra is null.
 */
package com.sysazo.free.defence.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;

/*
 * 页面功能描述：恶意代码的结果提示页面
 */
public class ResultDialog extends Dialog implements android.view.View.OnClickListener {
	Context context;
	TextView textView;
	Button button;
	String packageName;

	public ResultDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ResultDialog(Context context, String packageName) {
		this(context);
		this.packageName = packageName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_dialog);
		textView = (TextView) findViewById(R.id.safeMsg);
		textView.setText(R.string.icq_delete);
		button = (Button) findViewById(R.id.okBtn);
		button.setBackgroundResource(R.drawable.clean_btn);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The broadcast is implicit, so whichever receiver listens for delete_action does the
		// removal; this dialog removes nothing itself.
		Intent intent = new Intent();
		intent.putExtra("packageName", packageName);
		intent.setAction(ICQDialog.DELETE_ACTION);
		context.sendBroadcast(intent);
		dismiss();
	}
}
