/*
 * Base for these tests: it resets both stores' static state before each test, starts
 * RobotsActivity through its full lifecycle and reads what the WebView recorded. lastUrl doubles
 * as the last script call, since callbacks arrive as javascript: URLs. Subclasses use controller
 * and activity directly.
 */
package com.lanrador.choicescript;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.lanrador.choicescript.billing.IabHelper;
import com.lanrador.robots.RobotsActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Starts RobotsActivity as Android does and reads what the script would be given. */
@RunWith(RobolectricTestRunner.class)
public abstract class RobotsTestCase {
    ActivityController<RobotsActivity> controller;
    ChoiceScriptActivity activity;

    @Before
    public void storesAsShipped() {
        // The stores' sets are static and outlive a single test, so without clearing one test's
        // purchases would leak into the next.
        IabHelper.clearStore();
        PurchasingManager.clearStore();
    }

    void start() {
        // setup runs create, start, postCreate, resume and visible; idle then runs what those
        // steps posted, such as billing setup's answer.
        controller = Robolectric.buildActivity(RobotsActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** A purchase recorded before the activity starts. */
    void storePurchase(String product, boolean purchased) {
        // Same preferences file a primary RobotsActivity's billing uses, under "purchase_" plus
        // the product, e.g. purchase_adfree; commit writes at once so start can read it.
        RuntimeEnvironment.getApplication().getSharedPreferences(RobotsActivity.class.getName(), Context.MODE_PRIVATE)
                .edit().putBoolean("purchase_" + product, purchased).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the looper's clock forward, running tasks posted with delays up to millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    WebView appView() {
        return activity.appView;
    }

    String lastUrl() {
        return shadowOf(activity.appView).getLastLoadedUrl();
    }

    int reloads() {
        // Counts calls to reload, which a stored or revoked purchase is expected to cause.
        return shadowOf(activity.appView).getReloadInvocations();
    }
}
