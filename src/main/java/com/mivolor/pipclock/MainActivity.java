/*
 * Runs the main screen, which shows an analog clock preview redrawn once a second, a rotating
 * house-ad banner, and buttons for themes, the live wallpaper, rating and sharing. Ad data arrives
 * as JSON from a server, or from the copy cached in Settings when offline. It reaches getData
 * through onTaskComplete, and getData caches it, requests the app list, shows a random ad and
 * starts the rotation. Two Handlers carry the timed work: clock_handler for the clock and
 * ads_handler for ads, and onDestroy removes both chains. list_app and list_ad are static, so they
 * outlive any single instance. A launch counter in Settings decides when the rate dialog appears.
 */
package com.mivolor.pipclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mivolor.livewallpaper.ClockWallpaperService;
import com.mivolor.network.AsyncTaskCompleteListener;
import com.mivolor.network.GetDataFromServer;
import com.mivolor.network.JSONObjectADData;
import com.mivolor.network.JSONObjectApp;
import com.mivolor.network.JsonParser;
import com.mivolor.util.Constant;
import com.mivolor.util.Logger;
import com.mivolor.util.Settings;
import com.mivolor.util.comman;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class MainActivity extends Activity implements View.OnClickListener,
        AsyncTaskCompleteListener<String> {
    /**
     * Picks random ad indexes in getData and in runnableads.
     */
    Random rand = new Random();

    /**
     * Passed to GetDataFromServer as the request tag and handed back as the count argument of
     * onTaskComplete, which uses it to tell the two responses apart.
     */
    public static final int APP_LIST = 0;

    public static final int AD_LIST = 1;

    /**
     * Rebuilt by checkForCurrentApp each time an app-list response is parsed.
     */
    public static ArrayList<JSONObjectApp> list_app = new ArrayList<JSONObjectApp>();

    /**
     * Replaced in getData by each parsed ad response; ads_index points into it.
     */
    public static ArrayList<JSONObjectADData> list_ad = new ArrayList<JSONObjectADData>();

    ImageView hands;

    InterstitialAd mInterstitialAd;

    ImageView img_ad;

    ImageView btn_set_wallpaper;

    Settings settings;

    /**
     * Record count reported inside the app-list JSON; it caps the copy loop in checkForCurrentApp.
     */
    int total_app;

    /**
     * Request code for ExitActivity, checked again in onActivityResult.
     */
    public final int REQUEST_CODE = 2;

    /**
     * Result code that onActivityResult requires before it reads the exit flag.
     */
    public final int RESULT_CODE = 3;

    AdRequest.Builder adRequestBuilder;

    /**
     * Index of the ad now on screen; the img_ad click reads it to choose which package to open.
     */
    int ads_index = 0;

    private DisplayImageOptions optionsUIL;

    private Calendar cal;

    Bitmap bitmapmask = null;

    /**
     * Set by setClockBitmaps to copies scaled to screen width; drawHands reads all four, and the
     * clock runnable only draws while this one is non-null.
     */
    Bitmap dialpad = null;

    Bitmap hours = null;

    Bitmap minutes = null;

    Bitmap seconds = null;

    Handler clock_handler = new Handler();

    /**
     * The runnable reposts itself on every tick, even while dialpad is null, so the clock keeps
     * ticking once a second until onDestroy removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (dialpad != null) {
                drawHands();
            }

            clock_handler.postDelayed(this, 1000);
        }
    };

    /**
     * Parses the ad JSON and, when it holds at least one ad, drives the banner from it.
     */
    private void getData(String result) {

        list_ad = JsonParser.getAdDetail(result);
        if (list_ad.size() > 0) {

            // The raw JSON is stored only after it parses to a non-empty list, so the cache always
            // holds a usable ad list for offline launches.
            settings.setAdJson(result);

        } else {
            // The stored JSON's own call fetches the app list and starts the rotation.
            getData(settings.getAdJson());
            return;
        }

        // The app-list request is made only when online; its result comes back under APP_LIST.
        if (comman.isNetworkAvailable(this)) {
            callLoadMore(APP_LIST,
                    false,
                    "http://www.promo-server.example/DroidAPI/app.html");
        }

        // Returns an index from 0 to size minus 1; with 5 ads it is 0 to 4, so list_ad.get cannot
        // go out of range here.
        int adsId = rand.nextInt(list_ad.size());
        setAds(adsId);
        // The first rotation comes 30 seconds after this ad; runnableads then reposts itself every
        // two minutes.
        ads_handler.postDelayed(runnableads, 30 * 1000);
        // The banner container becomes visible only after an ad image has been set.
        findViewById(R.id.fl_ad).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        PIPClockApplication.getInstance().trackScreenView("Main Screen");

        settings = Settings.getInstance(this);

        findViewById(R.id.btn_rate).setOnClickListener(this);
        findViewById(R.id.btn_invite_frds).setOnClickListener(this);
        findViewById(R.id.btn_templates).setOnClickListener(this);

        hands = findViewById(R.id.hands);
        cal = Calendar.getInstance();

        img_ad = findViewById(R.id.img_ad);
        img_ad.setOnClickListener(this);

        btn_set_wallpaper = findViewById(R.id.btn_set_wallpaper);
        btn_set_wallpaper.setOnClickListener(this);

        // The bitmaps are loaded before the first clock tick is posted, so dialpad is already set
        // when the runnable first runs.
        setClockBitmaps();

        clock_handler.postDelayed(runnable, 1000);
        // Runs on each creation and advances the launch counter kept in Settings.
        checkRateDialog();

        // Options for the async ad load in setAds. They give placeholder images for loading, empty
        // and failed URIs, cache in memory and on disk, and use RGB_565, which takes 2 bytes per
        // pixel against 4 for ARGB_8888.
        optionsUIL = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Offline, the cached ad JSON is reused if one has been stored; an empty string means no
        // cache yet.
        if (!comman.isNetworkAvailable(this)) {

            if (!settings.getAdJson().equals("")) {
                getData(settings.getAdJson());
            }

        } else {
            // Online, a fresh ad list is requested; it arrives in onTaskComplete under AD_LIST.
            callLoadMore(AD_LIST, false,
                    "http://promo-server.example/DroidAPI/PIPCLOCKAD/adapi.html");
        }

        // The banner ad is requested only when a network is available.
        if (comman.isNetworkAvailable(this)) {
            loadAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both callbacks ends the self-reposting chains, which would otherwise keep
        // running after the activity is gone.
        clock_handler.removeCallbacks(runnable);
        ads_handler.removeCallbacks(runnableads);
    }

    /**
     * Decodes the dial and the three hands, then scales each one on its own to screen width; the
     * hands line up with the dial only if the source images share a width.
     */
    private void setClockBitmaps() {

        dialpad = BitmapFactory.decodeResource(getResources(),
                R.drawable.analog_dialpad);
        hours = BitmapFactory.decodeResource(getResources(),
                R.drawable.analog_hours);
        minutes = BitmapFactory.decodeResource(getResources(),
                R.drawable.analog_minutes);
        seconds = BitmapFactory.decodeResource(getResources(),
                R.drawable.analog_seconds);

        dialpad = getResize(dialpad);
        hours = getResize(hours);
        minutes = getResize(minutes);
        seconds = getResize(seconds);

    }

    /**
     * Scales a bitmap to screen width and keeps its aspect ratio. For example, a 1080 px screen
     * and a 500x333 bitmap give 1080 x (1080*333/500) = 1080 x 719, since integer division
     * truncates 719.28.
     */
    public Bitmap getResize(Bitmap bitmap) {

        DisplayMetrics metrics = getApplicationContext().getResources()
                .getDisplayMetrics();
        int screen_width = metrics.widthPixels;

        BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();

        int finalWidth = screen_width;
        // A bitmap of zero intrinsic width would make this integer division throw
        // ArithmeticException.
        int finalHeigth = (finalWidth * height) / width;

        // Filtering is off, so scaling uses nearest-neighbour sampling.
        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeigth, false);

    }

    public void loadAd() {

        // The banner request goes out only for the store build; otherwise the view is made
        // INVISIBLE, which keeps its layout space.
        if (comman.isStoreVersion(this)) {
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {

            findViewById(R.id.adView).setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_templates:
                Intent intent = new Intent(MainActivity.this,
                        ThemeActivity.class);

                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;

            case R.id.btn_set_wallpaper:
                // Opens the system live-wallpaper preview with ClockWallpaperService already
                // chosen.
                Intent intent2 = new Intent(
                        WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                intent2.putExtra(
                        WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(this, ClockWallpaperService.class));
                startActivity(intent2);
                break;

            case R.id.btn_rate:

                PIPClockApplication.getInstance().trackEvent("Main Ads",
                        "Click", "Rate");

                // The market URI opens the store app; if no activity handles it, the web store
                // page is opened instead.
                try {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {

                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                }
                break;

            case R.id.btn_invite_frds:
                initShareIntent("Take look at:");
                break;

            case R.id.img_ad:
                // Guards the lookup: with an empty list or a stale index, the click does nothing.
                if (list_ad.size() > ads_index) {

                    PIPClockApplication.getInstance().trackEvent("Ads", "Click", list_ad.get(ads_index).getAdPackage());
                    String packageid = list_ad.get(ads_index).getAdPackage();

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageid)));
                }
                break;

        }

    }

    Handler ads_handler = new Handler();

    // Shows a random ad and reschedules itself every two minutes.
    final Runnable runnableads = new Runnable() {

        @Override
        public void run() {

            // On an empty list no ad is shown, but the runnable still reposts, so rotation resumes
            // once list_ad is filled.
            if (list_ad.size() > 0) {
                int val = rand.nextInt(list_ad.size());

                setAds(val);

            }
            ads_handler.postDelayed(this, 2 * 60 * 1000);

        }
    };

    /**
     * Shows one of three image sources: a bundled asset when isResource is "1", the asset of entry
     * 0 when offline, or otherwise the remote image, taken synchronously from the loader or
     * fetched asynchronously.
     */
    private void setAds(int index) {

        ads_index = index;

        if (list_ad.get(index).getIsResource().equals("1")) {

            String assetPath = "PIPCLOCKAD/"
                    + list_ad.get(index).getAdImg();
            Bitmap bitmap = comman.getBitmapFromAsset(this, assetPath);
            img_ad.setImageBitmap(getResizeBitmapAds(bitmap));

        } else {

            if (!comman.isNetworkAvailable(this)) {

                // The index is reset to 0 so that a click opens the package of the ad actually
                // shown.
                ads_index = 0;
                String assetPath = "PIPCLOCKAD/"
                        + list_ad.get(0).getAdImg();
                Bitmap bitmap = comman.getBitmapFromAsset(this, assetPath);

                img_ad.setImageBitmap(getResizeBitmapAds(bitmap));
            } else {

                String ad_url = "http://promo-server.example/DroidAPI/PIPCLOCKAD/"
                        + list_ad.get(index).getAdImg();

                // loadImageSync returns null when the image cannot be had, and that case falls
                // through to the async path below.
                Bitmap bitCache = ImageLoader.getInstance().loadImageSync(
                        ad_url);
                if (bitCache != null) {

                    img_ad.setImageBitmap(getResizeBitmapAds(bitCache));

                } else {

                    // Connectivity is checked again, since it may have dropped during the sync
                    // attempt.
                    if (!comman.isNetworkAvailable(this)) {

                        ads_index = 0;
                        String assetPath = "PIPCLOCKAD/"
                                + list_ad.get(0).getAdImg();
                        Bitmap bitmap = comman.getBitmapFromAsset(this,
                                assetPath);

                        img_ad.setImageBitmap(getResizeBitmapAds(bitmap));

                    } else {

                        // The async load sets the image later on completion; a null bitmap leaves
                        // the current image in place.
                        ImageLoader.getInstance().loadImage(ad_url, optionsUIL,
                                new SimpleImageLoadingListener() {

                                    @Override
                                    public void onLoadingComplete(
                                            String imageUri, View view,
                                            Bitmap loadedImage) {
                                        if (loadedImage != null) {

                                            img_ad.setImageBitmap(getResizeBitmapAds(loadedImage));

                                        }
                                    }
                                });

                    }
                }

            }
        }

    }

    /**
     * Scales uniformly so the width matches the screen. For example, 1080 px width and a 320x50
     * image give scale 3.375 and 1080x168, since 168.75 is truncated; filtering is on for smoother
     * output.
     */
    public Bitmap getResizeBitmapAds(Bitmap imgScale) {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screen_width = size.x;

        float scale = (float) screen_width
                / imgScale.getWidth();
        return Bitmap.createScaledBitmap(imgScale,
                (int) (imgScale.getWidth() * scale),
                (int) (imgScale.getHeight() * scale), true);

    }

    /**
     * Sends a plain-text share with the app's store link, and the system chooser picks the target
     * app.
     */
    private void initShareIntent(String text) {

        Intent share = new Intent();

        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, text);
        share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id="
                + getPackageName());
        share.setType("text/plain");

        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(share, "send"));
    }

    /**
     * Builds a new ARGB bitmap the size of the dial on each tick and draws the dial centred in it.
     * Each hand is then drawn centred on the same point and rotated about it, so hand images need
     * their pivot at the image centre.
     */
    protected void drawHands() {

        cal.setTime(new Date());

        Bitmap bitcanvas = Bitmap.createBitmap(dialpad.getWidth(),
                dialpad.getHeight(), Bitmap.Config.ARGB_8888);
        int x = dialpad.getWidth() / 2;
        int y = dialpad.getHeight() / 2;

        Canvas canvas = new Canvas(bitcanvas);

        Drawable dial = new BitmapDrawable(getResources(), dialpad);
        int w = dial.getIntrinsicWidth();
        int h = dial.getIntrinsicHeight();
        int left = x - w / 2;
        int top = y - h / 2;
        int right = x + w / 2;
        int bottom = y + h / 2;

        dial.setBounds(left, top, right, bottom);
        dial.draw(canvas);
        // Each save/restore pair puts the canvas back to unrotated before the next hand, so
        // rotations do not add up.
        canvas.save();

        float mSeconds = cal.get(Calendar.SECOND);
        float mMinutes = cal.get(Calendar.MINUTE);
        // Hours include the minute fraction so the hour hand moves smoothly. At 14:30 it is 14.5,
        // and 14.5/12*360 = 435 degrees, the same as 75 degrees, halfway between 2 and 3. Minutes
        // and seconds are whole numbers, so those hands step.
        float mHour = cal.get(Calendar.HOUR_OF_DAY) + mMinutes / 60.0f;

        Drawable mHourHand = new BitmapDrawable(getResources(), hours);
        Drawable mMinuteHand = new BitmapDrawable(getResources(), minutes);
        Drawable mSecondHand = new BitmapDrawable(getResources(), seconds);

        // Draw hour hand.
        canvas.rotate(mHour / 12.0f * 360.0f, x, y);
        w = mHourHand.getIntrinsicWidth();
        h = mHourHand.getIntrinsicHeight();
        mHourHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        mHourHand.draw(canvas);
        canvas.restore();
        canvas.save();

        // Draw minute hand.
        canvas.rotate(mMinutes / 60.0f * 360.0f, x, y);
        w = mMinuteHand.getIntrinsicWidth();
        h = mMinuteHand.getIntrinsicHeight();
        mMinuteHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        mMinuteHand.draw(canvas);
        canvas.restore();
        canvas.save();

        // Draw second hand.
        canvas.rotate(mSeconds / 60.0f * 360.0f, x, y);
        w = mSecondHand.getIntrinsicWidth();
        h = mSecondHand.getIntrinsicHeight();
        mSecondHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        mSecondHand.draw(canvas);
        canvas.restore();

        // Replaces the previous frame; the old bitmap is simply dropped.
        hands.setImageBitmap(bitcanvas);

    }

    /**
     * loadMoreList is the tag that comes back as count in onTaskComplete; isProgress is passed on
     * to GetDataFromServer.
     */
    private void callLoadMore(int loadMoreList, boolean isProgress,
                              String request) {

        new GetDataFromServer(this, loadMoreList).getJsonFromServer(
                MainActivity.this, request, null, isProgress);

    }

    @Override
    public void onTaskComplete(String result, int count) {

        switch (count) {
            case APP_LIST:
                try {
                    // An empty response is logged as no data. Exceptions thrown while parsing are
                    // caught and printed, so a bad response does not crash the screen.
                    if (!result.equals(""))

                    {

                        total_app = JsonParser.getTotalRecords(result);

                        // set new data in array list
                        ArrayList<JSONObjectApp> list_app_tmp = JsonParser
                                .getAppDetail(result);

                        checkForCurrentApp(list_app_tmp);

                    } else {

                        Logger.logger("No data found");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case AD_LIST:

                try {
                    if (!result.equals("")) {

                        getData(result);

                    } else {

                        // An empty ad response falls back to the cached JSON through getData.
                        getData(settings.getAdJson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

    }

    /**
     * Clears and refills list_app from the parsed entries.
     */
    private void checkForCurrentApp(ArrayList<JSONObjectApp> list_app_tmp) {
        list_app.clear();

        // The loop reads the record count from the JSON, but no more than the parsed entries. This
        // app's own package is left out of list_app.
        for (int i = 0; i < Math.min(total_app, list_app_tmp.size()); i++) {

            if (!getPackageName().equals(list_app_tmp.get(i).getAppPackage()))
                list_app.add(list_app_tmp.get(i));
        }

    }

    /**
     * Counts launches until the user opts out. The dialog shows when the counter is a multiple of
     * SHOW_UNTIL_PROMPT or equals LAUNCH_UNTIL_PROMPT, and the counter goes up after the check.
     * Once NoThanks is set, neither the check nor the increment runs.
     */
    private void checkRateDialog() {

        if (!settings.getNoThanks()) {

            if (settings.getAppOpenCounter() % Constant.SHOW_UNTIL_PROMPT == 0) {

                showRateDialog();

            } else if (settings.getAppOpenCounter() == Constant.LAUNCH_UNTIL_PROMPT) {

                showRateDialog();
            }

            settings.setAppOpenCounter(settings.getAppOpenCounter() + 1);
        }
    }

    public void showRateDialog() {

        AlertDialog raterdialog = new AlertDialog.Builder(this).create();
        raterdialog.setTitle(getResources().getString(R.string.app_name));
        raterdialog.setIcon(R.mipmap.ic_launcher);
        raterdialog.setMessage("If you enjoy using this App, please take a moment to rate the app. Thank you for your support!");
        raterdialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No Thanks",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Both "No Thanks" and "Rate Now" set NoThanks, which ends later prompts;
                        // "Later" only closes the dialog.
                        settings.setNoThanks(true);
                        dialog.dismiss();

                    }
                });
        raterdialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Later",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
        raterdialog.setButton(AlertDialog.BUTTON_POSITIVE, "Rate Now",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before launching the store, so it holds even if the user
                        // never rates.
                        settings.setNoThanks(true);

                        try {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id="
                                            + getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + getPackageName())));
                        }

                    }
                });

        raterdialog.show();
    }

    @Override
    public void onBackPressed() {

        // Back does not finish this screen directly; ExitActivity decides, and its answer comes
        // back in onActivityResult.
        Intent intent = new Intent(this, ExitActivity.class);
        startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.

        super.onActivityResult(requestCode, resultCode, data);
        // The activity finishes only when the result code is RESULT_CODE, the request code is
        // REQUEST_CODE, and the "exit" extra is true.
        switch (resultCode) {

            case RESULT_CODE:

                switch (requestCode) {
                    case REQUEST_CODE:
                        boolean isExit = data.getBooleanExtra("exit", false);
                        if (isExit) {
                            finish();
                        }

                        break;
                }
                break;
        }

    }
}
