package com.sysazo.free.defence.main;

import android.app.Activity;
import android.os.Bundle;

import com.free.hot.top.best.gphone.assitant.R;

/**
 * Shown when a scan finds nothing suspicious.
 */
public class EmptyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_activity);
	}
}
