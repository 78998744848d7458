/*
 * Runs PIPActivity on a fixed two-color photo and checks the preview it builds: a blurred
 * background, the photo masked into the theme's framed dial and movable by dragging, the ticking
 * hands, a remote theme read from the image loader's disk cache, and apply saving every image and
 * opening the live wallpaper picker. The launch helper sets the static theme list and the
 * application's photo before building the activity, and selects the theme by the "position" extra.
 * The tick helper moves the looper clock so the hands are redrawn.
 */
package com.mivolor.pipclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.mivolor.livewallpaper.ClockWallpaperService;
import com.mivolor.network.AppConstant;
import com.mivolor.network.JsonParser;
import com.mivolor.util.Constant;
import com.mivolor.util.comman;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PIPActivityTest extends AppTest {

    /** A picked photo as ThemeActivity hands it on: 640 x 320, red left of x = 320, blue right. */
    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas canvas = new Canvas(photo);
        // The clip limits drawColor to the right half, so the red-blue boundary at x = 320 is
        // sharp; the blur and dial pixel checks depend on that split.
        canvas.clipRect(320, 0, 640, 320);
        canvas.drawColor(Color.BLUE);
        return photo;
    }

    /**
     * themes is JSON in the form JsonParser reads for the gallery, and position indexes the parsed
     * list. A fresh photo is set on each launch, so an earlier test's drag or apply cannot leak
     * into it.
     */
    private static ActivityController<PIPActivity> launch(String themes, int position) {
        ThemeActivity.list_theme = JsonParser.getThemeDetail(themes);
        PIPClockApplication.getInstance().photo = photo();
        Intent intent = new Intent(app(), PIPActivity.class).putExtra("position", position);
        return Robolectric.buildActivity(PIPActivity.class, intent).setup();
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * One simulated second lets the next hand drawing run; the bitmap shown afterwards is
     * returned.
     */
    private static Bitmap tick(PIPActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shown(activity.hands);
    }

    /**
     * The 640 x 320 photo becomes a 320 x 470 blur. At x = 10 it is still pure red, while x = 160,
     * on the scaled split, mixes red and blue. The dial is 256 wide, transparent at its corner,
     * has the frame color at top center, and shows the photo's halves meeting near its middle
     * column.
     */
    @Test
    public void previewBlursPhotoMasksItIntoFramedDialAndTicks() throws Exception {
        offline();
        PIPActivity activity = launch(Constant.offline_json, 0).get();
        Bitmap blur = shown(activity.img_back_blur);
        assertEquals(320, blur.getWidth());
        assertEquals(470, blur.getHeight());
        assertEquals(Color.RED, blur.getPixel(10, 200));
        int edge = blur.getPixel(160, 200);
        assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);

        Bitmap dial = shown(activity.img_photo);
        assertEquals(256, dial.getWidth());
        assertEquals(Color.TRANSPARENT, dial.getPixel(2, 2));
        assertEquals(0xFFC0392B, dial.getPixel(128, 8));
        assertEquals(Color.RED, dial.getPixel(100, 128));
        assertEquals(Color.BLUE, dial.getPixel(150, 128));

        // Dragging 40 pixels to the right moves the photo inside the mask, so (150, 128), which
        // was blue, now shows red.
        activity.img_photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 128, 0));
        activity.img_photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 190, 128, 0));
        assertEquals(Color.RED, shown(activity.img_photo).getPixel(150, 128));

        Bitmap hands = tick(activity);
        assertEquals(256, hands.getWidth());
        Thread.sleep(1100);
        // The real sleep lets wall-clock time move on, so the second hand drawing must differ from
        // the first.
        assertFalse(hands.sameAs(tick(activity)));
    }

    /**
     * Seeds the disk cache under the clock_9 addresses with the bundled clock_2 files. The
     * activity must find them there, which the frame pixel at top center and the masked photo
     * confirm.
     */
    @Test
    public void remoteThemeIsReadFromTheDownloadCache() throws Exception {
        for (String item : Constant.CLOCK_DOWNLOAD_ITEM) {
            ImageLoader.getInstance().getDiskCache().save(AppConstant.MAIN_URL_DATA + "clock_9/" + item,
                    comman.getBitmapFromAsset(app(), "clock_2/" + item));
        }
        PIPActivity activity = launch("{\"clock\": [{\"folder_name\": \"clock_9\",\"is_assets\": \"0\"}]}", 0).get();
        assertEquals(0xFF2980B9, shown(activity.img_photo).getPixel(128, 8));
        assertEquals(Color.RED, shown(activity.img_photo).getPixel(100, 128));

        // A theme whose files are neither cached nor served closes the screen.
        activity = launch("{\"clock\": [{\"folder_name\": \"clock_gone\",\"is_assets\": \"0\"}]}", 0).get();
        // A theme found neither in the cache nor on the server must finish the activity with a
        // toast instead of drawing.
        assertTrue(activity.isFinishing());
        assertEquals("Theme could not be loaded.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Applies theme 4 and runs the looper until the activity finishes. destroy must then drop the
     * tick, and the progress dialog must be the latest dialog and already closed.
     */
    @Test
    public void applySavesTheClockAndOpensLivePicker() throws Exception {
        offline();
        ActivityController<PIPActivity> controller = launch(Constant.offline_json, 4);
        PIPActivity activity = controller.get();
        activity.txt_apply.performClick();
        idleUntil(activity::isFinishing);
        controller.destroy();
        assertFalse(activity.handler.hasCallbacks(activity.runnable));
        assertSame(activity.progress, ShadowDialog.getLatestDialog());
        assertFalse(activity.progress.isShowing());

        // Each saved image is Base64 text. The dial must match the shown dial pixel for pixel, the
        // blur must keep its 470 height, and each of the three hands must be 256 wide.
        assertTrue(comman.decodeBase64(settings().getCreatedDialPad()).sameAs(shown(activity.img_photo)));
        assertEquals(470, comman.decodeBase64(settings().getCreatedPIPPhotoBlur()).getHeight());
        for (String hand : new String[]{settings().getHours(), settings().getMinutes(), settings().getSecond()}) {
            assertEquals(256, comman.decodeBase64(hand).getWidth());
        }
        // Apply also clears the first-run flag, records position 4 as the chosen theme, and opens
        // the live picker on ClockWallpaperService.
        assertFalse(settings().getIsFirst());
        assertEquals(4, settings().getThemeSelected());
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, ClockWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
