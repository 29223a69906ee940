/*
 * Turns an alarm broadcast into a status-bar notification. The receiver reads the message and the
 * name of the activity to reopen from the intent extras. It then posts a notification with the
 * default sound and lights, and tapping it launches that activity and dismisses the notification.
 */
package com.lanrador.choicescript;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanrador.robots.R;

/**
 * Declares no abstract methods itself, so concrete subclasses inherit onReceive unchanged.
 */
public abstract class AbstractAlarmNotification extends BroadcastReceiver {
    /**
     * Uses getClass() so the tag names the concrete subclass rather than this class.
     */
    private final String LOG_TAG = getClass().getName();

    @Override
	public void onReceive(Context context, Intent intent) {
    	Log.v(LOG_TAG, "received broadcast");
    	Bundle extras = intent.getExtras();
    	String alarmMsg = extras.getString("alarm_message");
    	String originalActivityName = extras.getString("original_activity");
    	Class<?> originalActivity;
    	try {
    		// The extra must hold a fully qualified class name; an unknown name is logged and
    		// rethrown unchecked, so no notification is posted.
    		originalActivity = Class.forName(originalActivityName);
    	} catch (ClassNotFoundException e) {
    		Log.e(LOG_TAG, "couldn't notify", e);
    		throw new RuntimeException(e);
    	}
    	int icon = R.drawable.stat_notify_alarm;
    	CharSequence tickerText = alarmMsg;
    	long when = System.currentTimeMillis();
    	Notification not = new Notification(icon, tickerText, when);

    	CharSequence contentTitle = context.getString(R.string.app_name);
    	CharSequence contentText = alarmMsg;
    	Intent notificationIntent = new Intent(context, originalActivity);
    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

    	not.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    	not.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
    	not.flags = Notification.FLAG_AUTO_CANCEL;
    	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	// Because every notification uses id 0, a new alarm replaces the one already shown instead
    	// of stacking beside it.
    	int SIMPLE_NOTIFICATION_ID = 0;
    	nm.notify(SIMPLE_NOTIFICATION_ID, not);
    	Log.v(LOG_TAG, "notified");
    }
}
