/*
 * Covers the version check that offers an update when the backend reports a newer version.
 * Confirming the dialog downloads the APK into the external files dir and starts an ACTION_VIEW
 * install intent through the app's FileProvider. A version that isn't newer shows no dialog, and a
 * failed download shows a toast. confirmUpdate is shared by both tests: it waits for the dialog,
 * taps its yes button, and waits for either the install intent or the failure toast.
 */
package com.dallafen.znaj;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.dallafen.znaj.config.LocalCacher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    @Rule
    public BackendRule server = new BackendRule();
    private final Application app = RuntimeEnvironment.getApplication();

    private String link() {
        // The URL the backend serves the APK at; the app stores the URL it is told, so
        // LocalCacher.getVersionUrl is compared with this.
        return "http://127.0.0.1:" + server.backend.port() + "/download/app.apk";
    }

    /** Waits for the update offer, taps its confirm button and waits for what the app opens. */
    private Intent confirmUpdate() {
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        BackendRule.tap(dialog.findViewById(R.id.dialog_prompt_yes));
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it; it
        // stays null when the download failed.
        BackendRule.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                || "下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void newerVersionOnTheHomeScreenDownloadsAndOpensTheInstaller() throws Exception {
        server.loggedIn("13800000001", "13900000009");
        // Version 2 ("2.0") is what makes the backend's version newer than the app's in these
        // tests.
        server.backend.setVersion(2, "2.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent install = confirmUpdate();
        assertEquals(link(), LocalCacher.getVersionUrl());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        byte[] expected;
        // The same bytes are fetched from the backend to compare with the saved file.
        try (InputStream in = new URL(link()).openStream()) {
            expected = in.readAllBytes();
        }
        // The uri's path "update/update.apk" names the file in the external files dir (file_paths.xml).
        assertEquals("/update/update.apk", install.getData().getPath());
        assertArrayEquals(expected, Files.readAllBytes(new File(app.getExternalFilesDir(null), "update.apk").toPath()));
    }

    @Test
    public void setMainOffersOnlyANewerVersionAndToastsAFailedDownload() {
        server.loggedIn("13800000001", null);
        Robolectric.buildActivity(SetMainActivity.class).setup();
        // Waiting until the version URL is stored shows the check has finished, so the null dialog
        // below means no offer and not just a response still on its way.
        BackendRule.waitFor(() -> link().equals(LocalCacher.getVersionUrl()));
        assertNull(ShadowDialog.getLatestDialog());

        server.backend.setVersion(2, "2.0");
        Robolectric.buildActivity(SetMainActivity.class).setup();
        BackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The backend stops only after the dialog has appeared, so the check succeeded and only
        // the download fails.
        server.backend.stop();
        assertNull(confirmUpdate());
        assertEquals("下载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
