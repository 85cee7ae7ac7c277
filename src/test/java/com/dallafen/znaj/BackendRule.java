package com.dallafen.znaj;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.dallafen.znaj.config.LocalCacher;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh backend stand-in for each test on the port of the app's base_url setting, and
 * waits for the answers, which arrive on the main looper.
 */
public class BackendRule extends ExternalResource {
    public Backend backend;

    @Override
    protected void before() throws ReflectiveOperationException {
        // The app's LocalBroadcastManager outlives a test, and with it the last test's screens.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        String url = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        backend = Backend.start(Uri.parse(url).getPort());
    }

    @Override
    protected void after() {
        // Runs what a last click posted, such as ButterKnife's re-enabling of clicks.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    /** Caches what a successful login caches, for an account of the stand-in. */
    public Backend.Account loggedIn(String tell, String locknumber) {
        Backend.Account account = backend.addAccount(tell, "123456", "1");
        if (locknumber != null) {
            backend.bind(tell, locknumber);
        }
        account = backend.account(tell);
        LocalCacher.cacheId(account.id);
        LocalCacher.cacheUserId(account.userId);
        LocalCacher.cacheWtell(tell);
        LocalCacher.cacheToken(account.token);
        LocalCacher.cacheRole(account.type);
        LocalCacher.cacheLoginStatus("1");
        LocalCacher.cacheLock(account.lock);
        LocalCacher.cacheLocknumber(account.locknumber);
        return account;
    }

    /** Taps a view; ButterKnife's @OnClick takes the next tap only after the main looper ran. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
