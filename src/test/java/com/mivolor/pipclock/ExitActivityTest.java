/*
 * Drives the exit screen. MainActivity loads the other apps into its static list, and a back press
 * opens ExitActivity for a result. That screen shows one app as a banner and the rest in a grid,
 * each opening its store page. Its OK and back buttons decide whether MainActivity finishes.
 */
package com.mivolor.pipclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;

import com.mivolor.network.JSONObjectApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ExitActivityTest extends AppTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Test
    public void exitScreenListsOtherAppsAndOpensTheirStorePages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list fills asynchronously; it should hold three entries, none of them this app's own
        // package.
        idleUntil(() -> MainActivity.list_app.size() == 3);
        for (JSONObjectApp app : MainActivity.list_app) {
            assertFalse(app.getAppPackage().equals("com.mivolor.pipclock"));
        }

        // Back does not close MainActivity directly; it starts ExitActivity for a result with
        // REQUEST_CODE.
        main.onBackPressed();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(main.REQUEST_CODE, request.requestCode);
        // ExitActivity is built from the same intent MainActivity sent.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, request.intent).setup().get();
        assertEquals("PIP Compass", ((TextView) exit.findViewById(R.id.ad_main_app_name)).getText().toString());
        ImageView banner = exit.findViewById(R.id.ad_main_app_banner);
        // Images load asynchronously, so the test waits for the drawable instead of reading it at
        // once.
        idleUntil(() -> banner.getDrawable() != null);

        GridView grid = exit.findViewById(R.id.ad_gridview);
        // Two cells beside the banner's one app account for all three entries.
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Torch", ((TextView) cell.findViewById(R.id.ad_app_name)).getText().toString());
        assertNotNull(((ImageView) cell.findViewById(R.id.ad_app_rate)).getDrawable());
        ImageView icon = cell.findViewById(R.id.ad_app_icon);
        idleUntil(() -> icon.getDrawable() != null);

        exit.findViewById(R.id.ad_rl_main_app).performClick();
        assertEquals(STORE + "com.mivolor.pipcompass", shadowOf(exit).getNextStartedActivity().getDataString());
        cell.findViewById(R.id.ll_app_item).performClick();
        assertEquals(STORE + "com.mivolor.torch", shadowOf(exit).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerWithoutAppListOpensNothing() {
        // Built with no intent, so it has no app list to open.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.ad_rl_main_app).performClick();
        assertNull(shadowOf(exit).getNextStartedActivity());
    }

    private static boolean mainFinishesAfter(int button) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, request.intent).setup().get();
        exit.findViewById(button).performClick();
        assertTrue(exit.isFinishing());
        // Hands ExitActivity's result code and intent back to MainActivity, which then may finish.
        shadowOf(main).receiveResult(request.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        return main.isFinishing();
    }

    @Test
    public void okClosesTheAppAndBackReturnsToIt() {
        offline();
        // OK finishes MainActivity too; back leaves it running.
        assertTrue(mainFinishesAfter(R.id.ad_okay));
        assertFalse(mainFinishesAfter(R.id.ad_back));
    }
}
