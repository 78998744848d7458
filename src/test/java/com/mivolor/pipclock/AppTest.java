/*
 * Base class for the Robolectric tests. Each test starts after ContentServer.start() and is
 * followed by clearStatics. The static helpers reach the application, its Settings and the network
 * shadow, wait for asynchronous work, and search view trees for text.
 */
package com.mivolor.pipclock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolor.stubs.ContentServer;
import com.mivolor.util.Settings;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Brings up the content server stand-in for each test and clears the app's static state after
 * it, since Robolectric keeps classes loaded between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        ContentServer.start();
    }

    @After
    public void clearStatics() throws Exception {
        // Destroying the loader lets the next test's application init it again instead of keeping
        // this test's configuration.
        ImageLoader.getInstance().destroy();
        // The private static store field is nulled by reflection so values saved by one test are
        // not read back in the next.
        Field store = Settings.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        MainActivity.list_app.clear();
        MainActivity.list_ad.clear();
        ThemeActivity.list_theme = null;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static Settings settings() {
        return Settings.getInstance(app());
    }

    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Runs the main looper, with short sleeps for work on other threads, until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, each of 50 ms real sleep for background threads plus 50 ms of main
        // looper time for the results they post: about 10 s of sleeping before the assertion gives
        // up.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The view under root that shows text, or null. */
    static View findText(View root, String text) {
        // contentEquals compares by characters, so styled or non-String text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Depth first in child order; the first match wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
