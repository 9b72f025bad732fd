package com.free.hot.top.best.gphone.assitant.util;

import android.content.Context;
import android.content.Intent;

public class IntentJumpUtil {

	public static void startSelectedActivity(Context context, Class<?> activityClass) {
		context.startActivity(new Intent(context, activityClass));
	}
}
