/*
 * The service hands out a ClockEngine per request. Each engine records the holder, size and
 * visibility given by the wallpaper lifecycle callbacks, and each callback that can change what is
 * shown ends in draw(). draw() paints one frame through the AnalogClock, then posts itself again
 * one second later on the engine's Handler. The ticking is therefore a single self-rescheduling
 * chain that ends once the engine is hidden or its surface destroyed.
 */
package com.mivolor.livewallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Date;

/**
 * Draws an AnalogClock on the wallpaper surface once a second while it is visible.
 */
public class ClockWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    private class ClockEngine extends Engine {

        private final Handler handler = new Handler();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] colors = {Color.WHITE, Color.BLACK};
        private AnalogClock clock;
        private SurfaceHolder holder;
        private int width, height;
        private boolean visible;

        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            clock = new AnalogClock(ClockWallpaperService.this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            draw();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            this.holder = holder;
            this.width = width;
            this.height = height;
            draw();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        private void draw() {
            // Dropping the pending run first keeps at most one redraw queued when several
            // callbacks call draw() close together.
            handler.removeCallbacks(drawRunner);
            // Returning before postDelayed is what stops the chain while hidden; a visibility
            // change that arrives before the first onSurfaceChanged also lands here.
            if (!visible || holder == null) {
                return;
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    clock.config(width / 2f, height / 2f, Math.min(width, height), new Date(),
                            paint, colors, true);
                    clock.draw(canvas);
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // Posted even when lockCanvas gave null, so a missed frame is tried again a second
            // later.
            handler.postDelayed(drawRunner, 1000);
        }
    }
}
