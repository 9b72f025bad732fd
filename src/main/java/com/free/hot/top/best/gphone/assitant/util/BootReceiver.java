/*
 * Handles a received broadcast by reading its action string and discarding the result, doing
 * nothing else.
 */
package com.free.hot.top.best.gphone.assitant.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {        
        intent.getAction().toString();
        
    }

}
