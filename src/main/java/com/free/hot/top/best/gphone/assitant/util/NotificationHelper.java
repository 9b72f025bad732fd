/*
 * Posts, and later removes, one ongoing notification that reopens the main activity when tapped. A
 * lazily created single instance keeps the first Context and NotificationManager it was given.
 * cancelNotification removes what showNotification posted because both use the same id.
 */
package com.free.hot.top.best.gphone.assitant.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.free.hot.top.best.gphone.assitant.R;
import com.free.hot.top.best.gphone.assitant.Team_GphoneAssistantActivity;

public class NotificationHelper {
    /**
     * A drawable resource id reused as the notification id; show and cancel must agree on it.
     */
    private static final int NOTIFICATION_ID = R.drawable.ic_launcher;  
    private Context mContext;
    public NotificationManager mNotificationManager;
    private static NotificationHelper mNotificationHelper;
    
    /**
     * Not synchronized. Later calls ignore their context and return the instance built with the
     * first one.
     */
    public static NotificationHelper getInstance(Context context) {
        if (mNotificationHelper == null) {
            mNotificationHelper = new NotificationHelper(context);
        }
        return mNotificationHelper;
    }
    
    
    private NotificationHelper(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
        this.mContext = context;        
    }  
    public void showNotification() {
        Intent myIntent = new Intent(Intent.ACTION_MAIN);
        myIntent.setClass(mContext, Team_GphoneAssistantActivity.class);
        Notification notification = new Notification(
        		R.drawable.ic_launcher,  
                "快速启动 MT Tools Master",   
                System.currentTimeMillis());  
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,  
                myIntent, 0);  
        notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name),  
                "快速启动 MT Tools Master", contentIntent);  
        // Replaces the icon given to the constructor, so the notification drawable is the one the
        // status bar shows.
        notification.icon = R.drawable.notification;
        // Plain assignment replaces any flags set earlier. NO_CLEAR stops the user from clearing
        // the notification, so cancelNotification is the way to remove it.
        notification.flags = Notification.FLAG_INSISTENT
				| Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(NOTIFICATION_ID, notification); 
    }  
    
	public void cancelNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
