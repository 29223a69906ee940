/*
 * Checks what onCreate sets up in the default configuration: the page, the three bridges and the
 * MoPub banner. It then drives NotificationBridge through the alarm and notification services, and
 * checks that the ad-free nag is offered once and that its "yes" buys adfree. Each test starts
 * through RobotsTestCase.start, so the main looper has already run once.
 */
package com.lanrador.choicescript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.lanrador.choicescript.billing.IabHelper;
import com.lanrador.robots.R;
import com.lanrador.robots.RobotsActivity;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChoiceScriptActivityTest extends RobotsTestCase {

    @Test
    public void startLoadsThePageHandsOverTheBridgesAndShowsTheBanner() {
        start();
        assertEquals("file:///android_asset/www/index.html", lastUrl());
        // The page gets the very billing object the activity holds.
        assertSame(activity.billing, shadowOf(appView()).getJavascriptInterface("billing"));
        assertTrue(activity.billing instanceof Billing);
        assertTrue(shadowOf(appView()).getJavascriptInterface("adBridge") instanceof MoPubAdBridge);
        assertTrue(shadowOf(appView()).getJavascriptInterface("notificationBridge") instanceof NotificationBridge);
        ViewGroup mainLayout = activity.findViewById(R.id.mainLayout);
        // The banner is the child after mainLayout's first; BillingTest sees the count fall back
        // to 1 once it is removed.
        assertTrue(mainLayout.getChildAt(1) instanceof MoPubView);
    }

    @Test
    public void scheduledNotificationRingsSixSecondsLaterAndCancels() {
        start();
        NotificationBridge bridge = (NotificationBridge) shadowOf(appView()).getJavascriptInterface("notificationBridge");
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        // Taken before scheduling, so trigger minus before is at least the delay.
        long before = System.currentTimeMillis();
        bridge.scheduleNotification(60);
        long delay = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - before;
        // scheduleNotification(60) must set the alarm 66000 ms on, 60 s plus six; the upper bound
        // allows for the time the call took.
        assertTrue(delay >= 66000 && delay <= System.currentTimeMillis() - before + 66000);
        // Only one alarm is pending after scheduling.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        bridge.cancelNotification();
        // Cancelling leaves no alarm behind.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmPostsReadyToPlayThatOpensTheGame() {
        start();
        ((NotificationBridge) shadowOf(appView()).getJavascriptInterface("notificationBridge")).scheduleNotification(0);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm is fired directly instead of waiting for its time; idle then runs what its
        // delivery queued on the main looper.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        idle();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Robots", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ready to play", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens RobotsActivity.
        assertEquals(RobotsActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void nagOffersAdFreeOnceAndItsYesBuysIt() {
        start();
        // The nag appears without the test calling maybeNag, within two seconds of idle time after
        // start.
        idleFor(2000);
        AlertDialog nag = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(nag.isShowing());
        activity.maybeNag();
        // A second maybeNag shows no new dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        IabHelper.letNextPurchaseSucceed("adfree");
        nag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.purchasedAdFree());
        // The yes button's purchase succeeds, so the activity is ad-free and the banner is off.
        assertFalse(activity.bannerManager.isBannerEnabled());
    }
}
