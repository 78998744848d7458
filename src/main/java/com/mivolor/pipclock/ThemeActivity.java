/*
 * Shows a grid of clock themes parsed from a JSON list that is fetched from a server, or taken
 * from the copy saved in Settings when the device is offline or the fetched list parses to
 * nothing. Tapping a theme first makes sure all of its image files are in the image loader's disk
 * cache. Missing files are downloaded one after another on a worker thread behind a progress
 * dialog. Then the storage permissions are checked and an image picker opens. The picked image is
 * decoded, scaled to the screen width, stored on the application object and handed, with the
 * tapped theme's index, to PIPActivity.
 */
package com.mivolor.pipclock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivolor.adapter.ThemeListadapter;
import com.mivolor.network.AppConstant;
import com.mivolor.network.AsyncTaskCompleteListener;
import com.mivolor.network.GetDataFromServer;
import com.mivolor.network.JSONThemeObjectApp;
import com.mivolor.network.JsonParser;
import com.mivolor.util.Constant;
import com.mivolor.util.Settings;
import com.mivolor.util.comman;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Server results arrive through onTaskComplete, keyed by the request code that callLoadMore passed
 * to GetDataFromServer.
 */
public class ThemeActivity extends Activity implements AsyncTaskCompleteListener<String> {
    private static final int REQUEST_CAMERA = 0;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int SELECT_FILE = 1;
    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE = 5;
    /**
     * Passed to GetDataFromServer and returned as the count argument of onTaskComplete. Its value
     * equals SELECT_FILE, but the two reach different callbacks.
     */
    public static final int THEME_DOWNLOAD_CODE = 1;

    /**
     * Replaced on every getData call. Grid click positions index straight into it, so it must stay
     * in step with the adapter's list.
     */
    public static ArrayList<JSONThemeObjectApp> list_theme;
    GridView list_themes;
    ThemeListadapter adapter;
    RelativeLayout rl_main;
    Uri selectedImageUri;

    Settings setting;
    /**
     * The tapped grid position, kept across the permission request and the picker so that
     * onActivityResult can pass it to PIPActivity.
     */
    int clock_index = 0;
    int screen_width;
    int screen_height;

    AdRequest.Builder adRequestBuilder;
    InterstitialAd mInterstitialAd;

    ProgressDialog progress;
    /**
     * Written by image loader callbacks and read by the polling worker thread, hence volatile.
     */
    volatile int downlaodCnt;
    volatile boolean downloadFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_themes);

        setting = Settings.getInstance(this);

        PIPClockApplication.getInstance().trackScreenView("Theme Screen");

        list_themes = findViewById(R.id.list_themes);
        rl_main = findViewById(R.id.rl_main);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        progress = new ProgressDialog(this);
        progress.setMessage("Downloading...");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);

        list_themes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                clock_index = position;
                // Themes whose isAssets flag is "1" skip the cache check and the download and go
                // straight to the permission step.
                if(list_theme.get(position).getIsAssets().equals("1")){
                    CheckForPermission();
                }else if (checkforCacheData(position)) {
                    PIPClockApplication.getInstance().trackEvent("Theme", "Downlaod", list_theme.get(position).getFolderName());
                    if (!comman.isNetworkAvailable(ThemeActivity.this)) {
                        Toast.makeText(ThemeActivity.this, "No internet connection.", Toast.LENGTH_SHORT).show();
                    } else {
                        // downloadImage picks its file by downlaodCnt, so both values must be
                        // reset before the chain starts, or a previous tap's count and failure
                        // would carry over.
                        downlaodCnt = 0;
                        downloadFailed = false;
                        new Thread() {
                            public void run() {
                                // This code runs on the worker thread, so the dialog is shown
                                // through the UI thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progress.show();
                                    }
                                });

                                downloadImage(position);
                                // The worker thread polls once a second until the download chain
                                // has counted every item in Constant.CLOCK_DOWNLOAD_ITEM or an item
                                // has failed. Only the loader callbacks in downloadImage advance the
                                // count or mark the failure.
                                do {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                } while (downlaodCnt < Constant.CLOCK_DOWNLOAD_ITEM.length && !downloadFailed);

                                // Success is judged by the count and not by the flag: the loop
                                // also exits when downloadFailed is set, and then the count is
                                // short.
                                if (downlaodCnt >= Constant.CLOCK_DOWNLOAD_ITEM.length) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                            CheckForPermission();
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.dismiss();
                                            Toast.makeText(ThemeActivity.this, "Download failed.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }.start();
                    }
                } else {
                    CheckForPermission();
                }
            }
        });

        // When offline, the saved JSON is used if there is any. Otherwise the grid stays empty.
        // When online, the fetch result arrives later in onTaskComplete.
        if (!comman.isNetworkAvailable(ThemeActivity.this)) {
            if (!setting.getThemeDownloadJson().equals("")) {
                getData(setting.getThemeDownloadJson());
            }
        } else {
            callLoadMore(THEME_DOWNLOAD_CODE, false);
        }

        if (comman.isNetworkAvailable(ThemeActivity.this)) {
            loadAd();
        }
    }

    public void loadAd() {
        // Ads are loaded only for the store version. Otherwise the banner is hidden.
        if (comman.isStoreVersion(this)) {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            Toast.makeText(this, "ad is loading, pleasewait...", Toast.LENGTH_SHORT).show();

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
            adRequestBuilder = new AdRequest.Builder();
            mInterstitialAd.loadAd(adRequestBuilder.build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The interstitial is shown 1.5 s after it loads, and only while the activity
                    // is not finishing.
                    rl_main.postDelayed(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                mInterstitialAd.show();
                            }
                        }
                    }, 1500);
                }

                @Override
                public void onAdClosed() {

                }
            });
        } else {
            findViewById(R.id.adView).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Downloads the theme's items one at a time, in array order. The item is picked by the current
     * downlaodCnt, and each non-null bitmap bumps the count and starts the next item; a failed
     * item ends the chain. The count must therefore be zero before the first call.
     */
    private void downloadImage(final int position) {
        // The URL is MAIN_URL_DATA, then the theme's folder name and "/", then the current item
        // name. checkforCacheData builds the same URLs, so downloaded files are found in the cache
        // later.
        String comman_url = AppConstant.MAIN_URL_DATA + list_theme.get(position).getFolderName() + "/";
        comman_url = comman_url + Constant.CLOCK_DOWNLOAD_ITEM[downlaodCnt];
        ImageLoader.getInstance().loadImage(comman_url, ((PIPClockApplication) getApplication()).optionsUIL, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A completed load counts only when a bitmap came back. Each success starts the
                // next item. With three items the count goes 1, 2, 3, and items 1 and 2 are
                // requested from here. At 3 the chain stops and the polling loop sees the full
                // count.
                if (loadedImage != null) {
                    downlaodCnt++;
                    if (downlaodCnt < Constant.CLOCK_DOWNLOAD_ITEM.length) {
                        downloadImage(position);
                    }
                } else {
                    downloadFailed = true;
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Setting the flag ends the polling loop, which then shows the failure toast
                // because the count is short.
                downloadFailed = true;
            }
        });
    }

    // Returns true when at least one item of the theme is missing from the disk cache
    private boolean checkforCacheData(int position) {
        // Stays true only if every item URL is found in the disk cache. The loop stops at the
        // first missing one.
        boolean isAllDownload = true;
        String comman_url = AppConstant.MAIN_URL_DATA + list_theme.get(position).getFolderName() + "/";
        for (int i = 0; i < Constant.CLOCK_DOWNLOAD_ITEM.length; i++) {
            comman_url = AppConstant.MAIN_URL_DATA + list_theme.get(position).getFolderName() + "/";
            comman_url = comman_url + Constant.CLOCK_DOWNLOAD_ITEM[i];
            // findInCache returns null when the URL has no cached file.
            File frame_file = DiskCacheUtils.findInCache(comman_url, ImageLoader.getInstance().getDiskCache());
            if (frame_file == null) {
                isAllDownload = false;
                break;
            }
        }
        return !isAllDownload;
    }

    private void CheckForPermission() {
        // Both read and write must be granted before the picker opens. Otherwise permissions are
        // requested, and nextActivity runs from onRequestPermissionsResult instead.
        int permission_read_nt = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission_write_nt = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission_read_nt == PackageManager.PERMISSION_GRANTED
                && permission_write_nt == PackageManager.PERMISSION_GRANTED) {
            nextActivity();
        } else {
            requestStoragePermissions();
        }
    }

    private void requestStoragePermissions() {
        // The rationale check is true when the user has declined before. In that case an
        // indefinite Snackbar asks for confirmation before the system dialog is shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(rl_main, R.string.permission_contacts_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission once the user has seen the explanation
                            ActivityCompat.requestPermissions(ThemeActivity.this,
                                    Constant.PERMISSIONS_STORAGE,
                                    REQUEST_STORAGE);
                        }
                    })
                    .show();
        } else {

            // Storage permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, Constant.PERMISSIONS_STORAGE,REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage request is handled here. Any other code goes to the superclass.
        if (requestCode == REQUEST_STORAGE) {
            // Check if the storage permissions have been granted
            if (comman.verifyPermissions(grantResults)) {
                Snackbar.make(rl_main, R.string.permision_available_contacts, Snackbar.LENGTH_SHORT).show();
                nextActivity();
            } else {
                Snackbar.make(rl_main, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void nextActivity() {
        // Picks from external image storage. The result comes back to onActivityResult under
        // SELECT_FILE.
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    private void callLoadMore(int loadMoreList, boolean isProgress) {
        // No POST data is sent. The result reaches onTaskComplete with loadMoreList as its count.
        // isProgress is false from the only caller, so no dialog is shown during the fetch.
        new GetDataFromServer(this, loadMoreList).getJsonFromServer(this, AppConstant.CLOCK_DOWNLOAD_URL, null, isProgress);
    }

    @Override
    public void onTaskComplete(String result, int count) {
        // An empty server result falls back to the JSON saved in Settings.
        switch (count) {
            case THEME_DOWNLOAD_CODE:
                if (!result.equals("")) {
                    getData(result);
                } else {
                    getData(setting.getThemeDownloadJson());
                }
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        // adapter is null until getData has parsed a non-empty list. Otherwise the grid is
        // refreshed each time the activity comes back to the front.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void getData(final String result) {
        // getThemeDetail builds a new list from the JSON. The size check below expects a non-null
        // list.
        list_theme = JsonParser.getThemeDetail(result);
        Log.e("list", list_theme.size() + " : " + result);
        // A list that parses to items is saved as the fallback for offline starts and empty
        // fetches. An empty parse recurses at most once: in the recursive call result equals the
        // saved JSON, so the else-if test fails.
        if (list_theme.size() > 0) {
            setting.setThemeDownloadJson(result);
            adapter = new ThemeListadapter(this, this, list_theme);
            list_themes.setAdapter(adapter);
        } else if (!result.equals(setting.getThemeDownloadJson())) {
            // Fall back to the saved json once
            getData(setting.getThemeDownloadJson());
        }
    }

    Bitmap bm_original = null;
    Bitmap bm_gallery_camera = null;

    private static final int CROP_PIC = 2;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or any other request code does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                selectedImageUri = data.getData();
                // getPath reads the media DATA column of the picked URI. It can be null when the
                // provider exposes no file path.
                String tempPath = getPath(selectedImageUri, this);
                BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                if (tempPath != null) {
                    bm_gallery_camera = BitmapFactory.decodeFile(tempPath, btmapOptions);
                } else {
                    // A provider that gives no file path is read through its stream instead.
                    try (InputStream in = getContentResolver().openInputStream(selectedImageUri)) {
                        bm_gallery_camera = BitmapFactory.decodeStream(in, null, btmapOptions);
                    } catch (IOException e) {
                        bm_gallery_camera = null;
                    }
                }
                // Stops here when neither decode gave a bitmap, so no null is scaled or passed on.
                if (bm_gallery_camera == null) {
                    Toast.makeText(this, "Image could not be read.", Toast.LENGTH_SHORT).show();
                    return;
                }
                bm_gallery_camera = getResizeBitmap(bm_gallery_camera);

                ((PIPClockApplication) getApplication()).photo = bm_gallery_camera;
                Intent intent = new Intent(this, PIPActivity.class);
                intent.putExtra("position", clock_index);
                startActivity(intent);
            }
        }
    }

    /**
     * Scales the bitmap so that its shorter side equals the screen width, keeping the aspect
     * ratio. Example on a 1080-pixel-wide screen: 2000x1000 gives scale 1.08 and 2160x1080;
     * 1000x2000 gives 1080x2160. A square image takes the height branch.
     */
    public Bitmap getResizeBitmap(Bitmap imgScale) {
        getScreenSize();
        float scale;
        if (imgScale.getWidth() >= imgScale.getHeight()) {
            scale = (float) screen_width / imgScale.getHeight();
        } else {
            scale = (float) screen_width / imgScale.getWidth();
        }
        return Bitmap.createScaledBitmap(imgScale,
                (int) (imgScale.getWidth() * scale),
                (int) (imgScale.getHeight() * scale), true);
    }

    /**
     * Display.getSize requires API level 13. Fills both screen fields from the default display
     * before getResizeBitmap uses the width.
     */
    @TargetApi(13)
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;
    }

    /**
     * Queries the URI for the media DATA column and returns the value from its first row.
     * onActivityResult treats a null result as no file path and reads the image through a stream
     * instead.
     */
    public String getPath(Uri uri, Activity activity) {
        String[] projection = {
                MediaStore.MediaColumns.DATA};
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
