/*
 * Static helpers shared by the app: decode bitmaps from assets or Base64 text, scale them to the
 * screen, and read network, installer and permission state.
 */
package com.mivolor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class comman {

    /**
     * Returns null when the asset can't be read.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        // try-with-resources closes the asset stream on every path; decodeStream itself returns
        // null for data it can't decode.
        try (InputStream in = context.getAssets().open(filePath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.printStackTrace(e);
            return null;
        }
    }

    /**
     * Keeps the aspect ratio: the screen width when isFullWidth, else half of it, one cell of
     * the two-column theme grid.
     */
    public static Bitmap getResizeBitmap(Bitmap bitmap, Activity activity, Context context, boolean isFullWidth) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int finalWidth = isFullWidth ? size.x : size.x / 2;
        // Width is multiplied before the integer division to keep precision: a 1080 px screen
        // gives 540 for half width, and a 400x300 bitmap then becomes 540 x 405.
        int finalHeigth = finalWidth * bitmap.getHeight() / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeigth, true);
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored and transparency survives the round
        // trip through decodeBase64.
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        // decodeBase64 decodes with the same DEFAULT flag, which accepts the line breaks this
        // encoding inserts.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap decodeBase64(String input) {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * True when the store app installed this package.
     */
    public static boolean isStoreVersion(Context context) {
        // Comparing from the literal copes with a null installer name, as for an app installed by
        // other means.
        return "com.android.vending".equals(context.getPackageManager()
                .getInstallerPackageName(context.getPackageName()));
    }

    /**
     * True only for a non-empty array of granted results.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
