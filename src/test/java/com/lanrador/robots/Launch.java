package com.lanrador.robots;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start, not part of the test run: Robolectric plays Android and starts RobotsActivity, lets
 * the start's delayed tasks run, and prints what the player has in front of them.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        // Three seconds covers start's delayed work, such as the 2000 ms nag.
        RobotsActivity activity = Robolectric.buildActivity(RobotsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        WebView appView = activity.findViewById(R.id.appView);
        System.out.println("appView last loaded: " + shadowOf(appView).getLastLoadedUrl());
        for (String name : new String[] {"billing", "adBridge", "notificationBridge"}) {
            Object bridge = shadowOf(appView).getJavascriptInterface(name);
            // getJavascriptInterface gives null for a name that was never added.
            System.out.println("bridge \"" + name + "\": " + (bridge == null ? "not handed over" : bridge.getClass().getName()));
        }
        ViewGroup mainLayout = activity.findViewById(R.id.mainLayout);
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            System.out.println("on mainLayout: " + mainLayout.getChildAt(i).getClass().getName());
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was ever shown.
        System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? "showing, \"" + shadowOf(dialog).getMessage() + "\"" : "none"));
    }
}
