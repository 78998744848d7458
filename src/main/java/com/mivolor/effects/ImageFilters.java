package com.mivolor.effects;

import android.graphics.Bitmap;

public class ImageFilters {

    /**
     * Returns a new bitmap: the source scaled by scale, each pixel the mean of the pixels within
     * radius of it along its row and then its column. The source is left as it was.
     */
    public Bitmap fastblur(Bitmap source, float scale, int radius) {
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, width, height, radius, 1, width);
        boxBlur(pixels, height, width, radius, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs lines of length pixels in place: step is the distance between two pixels of a line,
     * stride between the starts of two lines. Windows are cut at the ends of a line.
     */
    private static void boxBlur(int[] pixels, int length, int lines, int radius, int step, int stride) {
        int[][] sums = new int[4][length + 1];
        for (int line = 0; line < lines; line++) {
            int start = line * stride;
            for (int i = 0; i < length; i++) {
                int pixel = pixels[start + i * step];
                for (int c = 0; c < 4; c++) {
                    sums[c][i + 1] = sums[c][i] + ((pixel >>> (c * 8)) & 0xff);
                }
            }
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length, i + radius + 1);
                int pixel = 0;
                for (int c = 0; c < 4; c++) {
                    pixel |= ((sums[c][to] - sums[c][from]) / (to - from)) << (c * 8);
                }
                pixels[start + i * step] = pixel;
            }
        }
    }
}
