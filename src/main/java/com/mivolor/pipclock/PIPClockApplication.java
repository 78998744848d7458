package com.mivolor.pipclock;

import android.app.Application;
import android.graphics.Bitmap;

import com.mivolor.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the picked photo and its blur between the theme and PIP screens, and sets up the image
 * loader whose disk cache keeps downloaded theme files.
 */
public class PIPClockApplication extends Application {

    private static PIPClockApplication instance;

    public DisplayImageOptions optionsUIL;

    public Bitmap photo;

    public Bitmap bitmap_blur;

    public static PIPClockApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        optionsUIL = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(optionsUIL).build());
    }

    public void trackScreenView(String screenName) {
        Logger.logger("Screen", screenName);
    }

    public void trackEvent(String category, String action, String label) {
        Logger.logger(category, action + " : " + label);
    }
}
