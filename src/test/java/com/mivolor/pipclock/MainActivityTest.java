/*
 * Drives MainActivity under Robolectric and checks what it draws and starts: the clock hands
 * redrawn each second, the promo strip fed from the ad list reply or its stored or bundled
 * fallbacks, the rate, invite and set-wallpaper buttons, the launch-counted rate dialog, and the
 * banner shown by installer. Timed and asynchronous work runs only when a test moves the main
 * looper, through idleFor, idle or the idleUntil helper inherited from AppTest. Stored values are
 * read and set through settings(). Most tests call offline() first; the ad-list test shows that
 * the bundled one-entry ad list is then used.
 */
package com.mivolor.pipclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.mivolor.livewallpaper.ClockWallpaperService;
import com.mivolor.network.HttpProcess;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Random;

public class MainActivityTest extends AppTest {

    /**
     * Prefix of the web store page that a tapped promo opens; the promoted package name is
     * appended to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Builds, creates, starts and resumes a new MainActivity on each call, so a test that counts
     * launches calls it once per launch.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Moves the looper clock one second so any callback due in that time, such as the clock tick,
     * runs. It then returns the bitmap the hands view holds, which must be a BitmapDrawable.
     */
    private static Bitmap hands(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((BitmapDrawable) activity.hands.getDrawable()).getBitmap();
    }

    /**
     * The first frame must be 320 wide and have the expected color at (5, 160). The sleep is real
     * so wall-clock time passes a second as well, because idleFor only moves the looper's clock.
     * After it, the next frame must differ.
     */
    @Test
    public void clockIsDrawnIntoHandsViewEverySecond() throws Exception {
        offline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Bitmap first = hands(activity);
        assertEquals(320, first.getWidth());
        assertEquals(0xFFECF0F1, first.getPixel(5, 160));
        Thread.sleep(1100);
        assertFalse(first.sameAs(hands(activity)));

        // Destroying must remove both posted runnables; otherwise the handlers would keep ticking
        // for a finished activity.
        controller.destroy();
        assertFalse(activity.clock_handler.hasCallbacks(activity.runnable));
        assertFalse(activity.ads_handler.hasCallbacks(activity.runnableads));
    }

    /**
     * Runs against the server: the promo strip turns visible once the ad list reply is handled, it
     * lists two entries, and the raw reply is kept in the settings.
     */
    @Test
    public void promoStripShowsDownloadedAdAndOpensItsStorePage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        // Random is replaced before setup() so the pick made while the activity is created is
        // fixed. Because nextInt always returns 1, every run shows the same promo, and the image
        // and store page checked below belong to it.
        activity.rand = new Random() {
            @Override
            public int nextInt(int bound) {
                return 1;
            }
        };
        controller.setup();
        // The list and its image arrive asynchronously, so the looper is run repeatedly until the
        // strip becomes visible.
        idleUntil(() -> activity.findViewById(R.id.fl_ad).getVisibility() == View.VISIBLE);
        assertEquals(2, MainActivity.list_ad.size());
        // The expected value comes from a fresh request to the same address, so the test follows
        // whatever the server returns instead of holding a copy of it.
        assertEquals(HttpProcess.postDataOnServer("http://promo-server.example/DroidAPI/PIPCLOCKAD/adapi.html"),
                settings().getAdJson());
        Bitmap ad = ((BitmapDrawable) activity.img_ad.getDrawable()).getBitmap();
        // Only the hue at (10, 10) is checked, more red than green, which identifies the picked
        // image without depending on exact pixel values.
        int pixel = ad.getPixel(10, 10);
        assertTrue(Color.red(pixel) > Color.green(pixel));
        // A click starts an activity whose data is the store page of the shown promo's package.
        activity.img_ad.performClick();
        assertEquals(STORE + "com.mivolor.pipframes",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Offline, the bundled list with one entry is used and the strip still shows. Then a stored ad
     * JSON is set. Each failing reply (empty, "-1", or an ad array with no items) must make
     * onTaskComplete use that stored list instead of the bundled one.
     */
    @Test
    public void adListFallsBackToStoredThenBundledList() {
        offline();
        MainActivity activity = launch();
        assertEquals(1, MainActivity.list_ad.size());
        assertEquals("com.mivolor.pipcompass", MainActivity.list_ad.get(0).getAdPackage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_ad).getVisibility());

        settings().setAdJson("{\"ad\": [{\"ad_no\": \"3\",\"ad_package\": \"com.example.stored\","
                + "\"as_img\": \"ad_1.png\",\"is_resource\": \"1\"}]}");
        for (String reply : new String[]{"", "-1", "{\"ad\": []}"}) {
            // list_ad is static, so it is cleared before each reply to show that onTaskComplete
            // fills it again.
            MainActivity.list_ad.clear();
            activity.onTaskComplete(reply, MainActivity.AD_LIST);
            assertEquals("com.example.stored", MainActivity.list_ad.get(0).getAdPackage());
        }
    }

    /**
     * The first click opens the market-scheme page, because by default Robolectric lets any intent
     * start.
     */
    @Test
    public void rateOpensStorePageInMarketElseInBrowser() {
        offline();
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_rate).performClick();
        assertEquals("market://details?id=com.mivolor.pipclock",
                shadowOf(activity).getNextStartedActivity().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.mivolor.pipclock"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered for the web address only. checkActivities(true) makes unresolved
        // intents fail, so the market intent now has no handler and the click must fall back to
        // the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_rate).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Invite puts an ACTION_SEND text/plain share carrying the app's web store address inside a
     * chooser. The inner intent is read back from EXTRA_INTENT.
     */
    @Test
    public void inviteSharesStoreLinkThroughChooser() {
        offline();
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_invite_frds).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("http://play.google.com/store/apps/details?id=com.mivolor.pipclock",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Resets the dialog record so a dialog left by an earlier launch is not taken for this one. It
     * then launches once and returns the alert only if it is showing, otherwise null.
     */
    private static AlertDialog launchForDialog() {
        ShadowAlertDialog.reset();
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Launch 1 shows nothing and launch 2 shows the dialog. After the neutral button, launches 3
     * and 4 show nothing. The counting is persisted, which is why each helper call is a fresh
     * launch.
     */
    @Test
    public void rateDialogShowsOnSecondAndEveryFifthLaunchUntilDeclined() {
        offline();
        assertNull(launchForDialog());
        AlertDialog second = launchForDialog();
        assertNotNull(second);
        second.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertNull(launchForDialog());
        assertNull(launchForDialog());
        // Launch 5 must show the dialog again; a null here throws, so this line also asserts that
        // it came back. The negative button then keeps it hidden for launches 6 to 10 and sets the
        // no-thanks flag.
        launchForDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        for (int launch = 6; launch <= 10; launch++) {
            assertNull(launchForDialog());
        }
        assertTrue(settings().getNoThanks());
    }

    /**
     * With the stored counter at 5 this launch shows the dialog. Its positive button must open the
     * market page. A later launch with the counter set to 10 then shows nothing.
     */
    @Test
    public void rateNowOpensStoreAndStopsTheDialog() {
        offline();
        settings().setAppOpenCounter(5);
        ShadowAlertDialog.reset();
        MainActivity activity = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Drains the main looper so any work posted by the click has run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.mivolor.pipclock",
                shadowOf(activity).getNextStartedActivity().getDataString());
        settings().setAppOpenCounter(10);
        assertNull(launchForDialog());
    }

    @Test
    public void setWallpaperOpensLivePickerOnClockService() {
        offline();
        MainActivity activity = launch();
        activity.btn_set_wallpaper.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, ClockWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /**
     * With no installer recorded, the banner is invisible. Once the store installer is recorded, a
     * new launch shows the banner. It has no children because loadAd adds none.
     */
    @Test
    public void bannerIsHiddenOutsideStoreInstallAndStaysEmptyInOne() {
        MainActivity activity = launch();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // The installer record is read when the activity is created, so the change needs a new
        // launch.
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
        activity = launch();
        com.google.android.gms.ads.AdView banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }
}
