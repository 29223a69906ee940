/*
 * Schedules and cancels one wake-up alarm that sends a broadcast to AlarmNotification with a fixed
 * "Ready to play" message. Both methods build the same PendingIntent, so a new schedule replaces
 * any earlier alarm and a cancel removes it. The cancel takes effect only while a process of this
 * package is in the foreground.
 */
package com.lanrador.choicescript;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanrador.robots.AlarmNotification;

import java.util.List;

public class NotificationBridge {

    private final ChoiceScriptActivity choiceScriptActivity;

    NotificationBridge(ChoiceScriptActivity choiceScriptActivity) {
        this.choiceScriptActivity = choiceScriptActivity;
    }

    /**
     * Every call uses request code 0 and the same component, so with FLAG_UPDATE_CURRENT each call
     * yields the same PendingIntent with updated extras; that is why cancel matches the alarm set
     * earlier.
     */
    private PendingIntent pendingIntent() {
        Intent intent = new Intent(choiceScriptActivity, AlarmNotification.class);
        intent.putExtra("alarm_message", "Ready to play");
        // Name of the activity that scheduled the notification.
        intent.putExtra("original_activity", choiceScriptActivity.getClass().getName());
        return PendingIntent.getBroadcast(choiceScriptActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * time is in seconds; for example, time 30 gives (6+30)*1000 = 36000 ms, so the alarm fires 36
     * seconds from now by wall-clock time.
     */
    public void scheduleNotification(long time){
        // Add 6 seconds to the requested delay.
        long trueDelay = (6+time)*1000; // delay in ms
        Log.v(choiceScriptActivity.LOG_TAG,"scheduleNotification: " + trueDelay);
        long futureInMillis = System.currentTimeMillis() + trueDelay;
        AlarmManager am = (AlarmManager)choiceScriptActivity.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first leaves at most one pending alarm of this kind.
        am.cancel(pendingIntent());
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent());
        Log.v(choiceScriptActivity.LOG_TAG,"scheduled");
    }

    public void cancelNotification(){
        Log.v(choiceScriptActivity.LOG_TAG,"request to cancel notification");
        // If no process of this package is in the foreground, the request is ignored and the alarm
        // stays scheduled.
        if (isAppOnForeground()) {
            Log.v(choiceScriptActivity.LOG_TAG,"canceling");
            AlarmManager am = (AlarmManager)choiceScriptActivity.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent());
        }
    }

    private boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) choiceScriptActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            Log.v(choiceScriptActivity.LOG_TAG,"Null process list");
            return false;
        }
        final String packageName = choiceScriptActivity.getPackageName();
        // Only a process whose name equals the package name and whose importance is foreground
        // counts; the app's other processes do not.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
