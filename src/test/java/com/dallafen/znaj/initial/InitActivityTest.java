/*
 * Tests the splash routing of InitActivity. routeAfterSplash grants the permissions, builds the
 * screen, and checks that nothing has started yet. It then advances the main looper by two seconds
 * of virtual time and returns the intent the screen started. With nothing cached the route is the
 * guide pager with type "0". With the first flag "1" it is login, and with login status and lock
 * also "1" it is MainActivity. If every requested permission is denied, the screen opens this
 * app's system settings page and finishes.
 */
package com.dallafen.znaj.initial;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.dallafen.znaj.MainActivity;
import com.dallafen.znaj.config.LocalCacher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {
    /**
     * Granted up front so the splash goes on to its timer; the denial test leaves them ungranted,
     * so a permission request is recorded.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE,
            Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS};

    private Intent routeAfterSplash() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Peeking does not consume the intent, so the one started after the delay is still the
        // next one returned.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        // The route starts only after a delay, and two virtual seconds are enough for it to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartOpensTheGuidePages() {
        Intent next = routeAfterSplash();
        assertEquals(CarouselsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("type"));
    }

    @Test
    public void routesByTheCachedFlags() {
        // Cached flags persist within a test, so the two routeAfterSplash calls see the
        // accumulated values.
        LocalCacher.setFirst("1");
        assertEquals(LogInActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
        LocalCacher.cacheLoginStatus("1");
        LocalCacher.cacheLock("1");
        assertEquals(MainActivity.class.getName(), routeAfterSplash().getComponent().getClassName());
    }

    @Test
    public void deniedOpensTheAppSettings() {
        ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        // The shadow records the screen's permission request from setup; it is answered here with
        // one denial for each permission.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The settings page is opened for this app's own package.
        assertEquals("package:com.dallafen.znaj", next.getDataString());
        assertTrue(controller.get().isFinishing());
    }
}
