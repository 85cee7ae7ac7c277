/*
 * Starts the Backend on the port taken from the base_url string so the app's requests reach it,
 * then launches whatever activity the package manager names as the launcher. A pending permission
 * request is answered as granted, both in the shadow application and through
 * onRequestPermissionsResult. After 3 s of looper time the next started intent is built by hand,
 * since Robolectric does not start it on its own. The screen gets about a second of idle passes
 * for its responses, and print walks the view tree.
 */
package com.dallafen.znaj;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import stub.backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend stand-in, launches the manifest's launcher
 * activity, grants its permission request as a user would, runs past the splash and prints the
 * screen that shows with its visible texts. Not part of the test suite (its name has no "Test").
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        // Uri.parse(url).getPort() is -1 when the URL names no port.
        Backend backend = Backend.start(Uri.parse(url).getPort());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class named by the launch intent is loaded by name so the same code works whatever
        // the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (request != null) {
            // Granting in the shadow application makes later permission checks pass; the call
            // below delivers the result the activity would receive from the dialog.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // 3 s of looper time lets the splash's delayed start of the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        // The intent recorded by the splash is built and set up here; without this step no next
        // screen would exist.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // 50 rounds of idle plus a 20 ms sleep, about 1 s in total, let background responses post
        // back to the main looper before printing.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        backend.stop();
    }

    private static void print(View view) {
        // A view that isn't VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only TextViews with some text print, one line each, indented two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
