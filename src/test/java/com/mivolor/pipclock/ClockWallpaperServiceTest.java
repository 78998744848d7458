/*
 * Tests the wallpaper engine by playing the system's side through a proxy SurfaceHolder whose
 * canvas draws into a 320x470 bitmap. It also checks the clock's geometry by configuring an
 * AnalogClock with a chosen time. Images are stored in Settings as Base64 PNG text built by solid.
 */
package com.mivolor.pipclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.mivolor.livewallpaper.AnalogClock;
import com.mivolor.livewallpaper.ClockWallpaperService;
import com.mivolor.util.comman;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Calendar;

public class ClockWallpaperServiceTest extends AppTest {

    /**
     * Same size as given to onSurfaceChanged, so the engine centres the clock at (160, 235) with
     * size 320.
     */
    private final Bitmap surface = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
    private int posts;

    /** The system's side: a surface over a bitmap, handed to the engine and shown. */
    private WallpaperService.Engine showEngine() {
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("lockCanvas")) {
                        return new Canvas(surface);
                    }
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        posts++;
                    }
                    // Boolean methods need a non-null result, since null can't be unboxed; every
                    // other method returns null.
                    return method.getReturnType() == boolean.class ? false : null;
                });
        WallpaperService.Engine engine = Robolectric.setupService(ClockWallpaperService.class).onCreateEngine();
        // Same order as the system uses: the clock exists before the surface callbacks, and the
        // first frame is drawn only once visibility turns true.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
        engine.onVisibilityChanged(true);
        return engine;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void drawsDefaultClockEverySecondWhileVisible() throws Exception {
        WallpaperService.Engine engine = showEngine();
        assertEquals(0xFF154360, surface.getPixel(2, 2));
        assertEquals(0xFFECF0F1, surface.getPixel(10, 235));
        Bitmap first = surface.copy(Bitmap.Config.ARGB_8888, false);
        // new Date() reads the real clock, not the looper's, so real time must pass for the next
        // frame to show a different time; idleFor then runs the posted redraw.
        Thread.sleep(1100);
        idleFor(1);
        assertFalse(first.sameAs(surface));

        engine.onVisibilityChanged(false);
        // Hiding calls draw(), which returns before posting, so three more seconds of looper time
        // must add no frame.
        int shown = posts;
        idleFor(3);
        assertEquals(shown, posts);
    }

    private static String solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return comman.encodeTobase64(bitmap);
    }

    @Test
    public void hourHandMovesOnWithTheMinutes() {
        Bitmap hand = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(hand).drawRect(48, 0, 52, 50, red);
        settings().setCreatedPIPPhotoBlur(solid(470, Color.GREEN));
        settings().setCreatedDialPad(solid(100, Color.TRANSPARENT));
        settings().setHours(comman.encodeTobase64(hand));
        settings().setMinutes(solid(100, Color.TRANSPARENT));
        settings().setSecond(solid(100, Color.TRANSPARENT));
        settings().setIsFirst(false);
        // Only hour and minute are set; date and seconds stay as now.
        Calendar halfPastSix = Calendar.getInstance();
        halfPastSix.set(Calendar.HOUR_OF_DAY, 6);
        halfPastSix.set(Calendar.MINUTE, 30);
        AnalogClock clock = new AnalogClock(app());
        clock.config(160, 235, 320, halfPastSix.getTime(), new Paint(), null, true);
        clock.draw(new Canvas(surface));
        // 80 px out at 195 degrees, not at 180
        assertEquals(Color.RED, surface.getPixel(139, 312));
        // Straight down at 180 degrees, where a hand ignoring the minutes would lie, the green
        // background shows instead.
        assertEquals(Color.GREEN, surface.getPixel(160, 315));
    }

    @Test
    public void drawsTheAppliedClock() {
        settings().setCreatedPIPPhotoBlur(solid(470, Color.GREEN));
        settings().setCreatedDialPad(solid(100, Color.YELLOW));
        settings().setHours(solid(100, Color.TRANSPARENT));
        settings().setMinutes(solid(100, Color.TRANSPARENT));
        settings().setSecond(solid(100, Color.TRANSPARENT));
        settings().setIsFirst(false);
        showEngine();
        assertEquals(Color.GREEN, surface.getPixel(2, 2));
        assertEquals(Color.YELLOW, surface.getPixel(160, 235));
    }
}
