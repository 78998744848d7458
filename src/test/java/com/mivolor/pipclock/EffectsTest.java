/*
 * Checks fastblur on the shared test photo, which the assertions show red on the left and blue on
 * the right. Also checks that MaskImageView cuts the photo by the mask and moves it only while
 * transformation is on.
 */
package com.mivolor.pipclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.mivolor.effects.ImageFilters;
import com.mivolor.view.MaskImageView;

import org.junit.Test;

public class EffectsTest extends AppTest {

    @Test
    public void blurScalesAndSoftensEdgesLeavingSourceAlone() {
        Bitmap source = PIPActivityTest.photo();
        Bitmap blur = new ImageFilters().fastblur(source, 0.5f, 8);
        assertEquals(320, blur.getWidth());
        assertEquals(160, blur.getHeight());
        // x = 100 and 220 lie more than the radius of 8 from the colour split near x = 160, so
        // their windows hold one colour and stay pure.
        assertEquals(Color.RED, blur.getPixel(100, 80));
        assertEquals(Color.BLUE, blur.getPixel(220, 80));
        int edge = blur.getPixel(160, 80);
        assertTrue(Color.red(edge) > 60 && Color.blue(edge) > 60);
        // fastblur works on a scaled copy, so the source keeps its pixels.
        assertEquals(Color.RED, source.getPixel(319, 0));
    }

    private static int dragAndRead(MaskImageView view, float dx) {
        // Moves by dx from (100, 50), then reads the shown image at (60, 50).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 50, 0));
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(60, 50);
    }

    @Test
    public void maskKeepsPhotoWhereOpaqueAndDragMovesItOnlyWhenTransforming() {
        Bitmap mask = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.TRANSPARENT);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }
        MaskImageView view = new MaskImageView(app(), null);
        view.setMaskWithImageAndFrame(PIPActivityTest.photo(), mask,
                Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(60, 50));
        assertEquals(Color.BLUE, shown.getPixel(140, 50));
        assertEquals(Color.TRANSPARENT, shown.getPixel(60, 150));

        // Without transformation the touch goes to ImageView and the image is not rebuilt.
        assertEquals(Color.RED, dragAndRead(view, -80));
        view.setTransformation(true);
        // With transformation on, the drag moves the photo 80 px left, so (60, 50) now shows what
        // sat at (140, 50): blue.
        assertEquals(Color.BLUE, dragAndRead(view, -80));
    }
}
