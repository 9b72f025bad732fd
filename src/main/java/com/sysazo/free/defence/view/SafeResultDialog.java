/*
 * Shows the icq_safe message in the safe_dialog layout that ResultDialog also uses, with a
 * confirm-styled button whose only effect is to close the dialog.
 */
package com.sysazo.free.defence.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;

/*
 * 页面功能描述：安全提示对话框
 */
public class SafeResultDialog extends Dialog implements android.view.View.OnClickListener {
	Context context;
	TextView textView;
	Button button;

	public SafeResultDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_dialog);
		textView = (TextView) findViewById(R.id.safeMsg);
		textView.setText(R.string.icq_safe);
		button = (Button) findViewById(R.id.okBtn);
		button.setBackgroundResource(R.drawable.confirm_btn);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Unlike ResultDialog, no broadcast is sent and no package is involved.
		dismiss();
	}

}
