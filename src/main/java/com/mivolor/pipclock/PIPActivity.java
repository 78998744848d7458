/*
 * Previews a picture-in-picture clock theme and applies it as the live wallpaper. getBitmap loads
 * the selected theme's dial, hour, minute, second and mask images from assets or a server and
 * scales them to the screen width. setImages then masks the photo held on the application object
 * and shows a blurred full-screen copy behind it. A handler redraws the three hands once a second
 * until onDestroy. Tapping Apply saves the composed dial, blur and hands into Settings on a worker
 * thread, then opens the system live-wallpaper chooser for ClockWallpaperService and closes the
 * screen.
 */
package com.mivolor.pipclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AnalogClock;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivolor.effects.ImageFilters;
import com.mivolor.livewallpaper.ClockWallpaperService;
import com.mivolor.network.AppConstant;
import com.mivolor.util.Constant;
import com.mivolor.util.Settings;
import com.mivolor.util.comman;
import com.mivolor.view.MaskImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

public class PIPActivity extends Activity implements View.OnClickListener {
    /**
     * Theme images are sized for a 600px-wide screen; getResize multiplies their size by
     * screen_width / 600.
     */
    public static final int REFERENCE_WIDTH = 600;
    AdRequest.Builder adRequestBuilder;
    AnalogClock analog_clock;
    RelativeLayout rl_photo;
    ImageView img_frame;
    /**
     * getScreenSize refreshes screen_width and screen_height before each resize; position indexes
     * ThemeActivity.list_theme and defaults to 0 when the intent has no "position" extra.
     */
    int screen_width, screen_height, position;
    MaskImageView img_photo;
    ImageView hands, img_back_blur;
    TextView txt_time, txt_day_date;
    FancyButton txt_apply;
    ImageView img_slide_to_unlock;
    Bitmap bitmapmask = null;
    Bitmap dialpad = null;
    Bitmap bit_photo, hours = null, minutes = null, seconds = null;
    InterstitialAd mInterstitialAd;
    ProgressDialog progress;
    Settings settings;
    /**
     * These hold only the size from the most recent getResize call.
     */
    int finalWidth, finalHeigth;
    ImageFilters imgFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pip);
        PIPClockApplication.getInstance().trackScreenView("PIP Screen");
        settings = Settings.getInstance(this);
        // cal must exist before setImages starts the runnable, because drawHands reuses this one
        // instance on every tick.
        cal = Calendar.getInstance();
        position = getIntent().getIntExtra("position", 0);
        progress = new ProgressDialog(PIPActivity.this);
        progress.setMessage("Applying Theme, Please wait...");
        imgFilter = new ImageFilters();
        img_photo = findViewById(R.id.image);
        img_back_blur = findViewById(R.id.img_back_blur);
        rl_photo = findViewById(R.id.rl_photo);
        hands = findViewById(R.id.hands);
        txt_apply = findViewById(R.id.txt_apply);
        txt_apply.setOnClickListener(this);
        // The photo comes from the application object, not the intent, and must be set before
        // setImages blurs and masks it.
        bit_photo = ((PIPClockApplication) getApplication()).photo;
        setImages();
        // Ads are requested only when comman reports a network connection; otherwise the banner
        // keeps whatever state the layout gives it.
        if (comman.isNetworkAvailable(this)) {
            loadAd();
        }
    }

    public void loadAd() {
        // In a store build a banner and an interstitial are requested; any other build just hides
        // the banner view.
        if (comman.isStoreVersion(this)) {
            AdView adView = this.findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
            Toast.makeText(this, "ad is loading, pleasewait...", Toast.LENGTH_SHORT).show();
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
            adRequestBuilder = new AdRequest.Builder();
            mInterstitialAd.loadAd(adRequestBuilder.build());
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    // The interstitial appears 1.5 s after it loads, and is skipped once the
                    // activity is finishing, e.g. after Apply has called finish().
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                mInterstitialAd.show();
                            }
                        }
                    }, 1500);
                }

                public void onAdClosed() {

                }
            });
        } else {
            AdView adview = findViewById(R.id.adView);
            adview.setVisibility(View.INVISIBLE);
        }

    }

    private void setImages() {
        getBitmap();
        // getBitmap calls finish() when any image is missing, so returning here keeps null bitmaps
        // out of the blur and mask calls and never starts the hand loop.
        if (isFinishing()) {
            return;
        }
        // The blur input is the photo stretched to exactly the screen size, because
        // getResizedBitmap is called with false.
        Bitmap bit_photo_blur = imgFilter.fastblur(getResizedBitmap(bit_photo, false), 1f, 40);
        img_back_blur.setImageBitmap(bit_photo_blur);
        ((PIPClockApplication) getApplication()).bitmap_blur = bit_photo_blur;
        img_photo.setMaskWithImageAndFrame(bit_photo, bitmapmask, dialpad);
        img_photo.setTransformation(true);
        // The first redraw comes one second later; from then on the runnable reposts itself.
        handler.postDelayed(runnable, 1000);
    }

    Handler handler = new Handler();
    private Calendar cal;
    // Redraws the clock hands once per second
    Runnable runnable = new Runnable() {
        public void run() {
            if (dialpad != null) {
                drawHands();
            }
            // It reposts even when dialpad is null, so the loop runs until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback ends the self-reposting loop; without it, hands would keep being
        // drawn for a destroyed activity.
        handler.removeCallbacks(runnable);
    }

    /**
     * Builds a fresh dial-sized transparent bitmap on each tick and draws each hand centred on it,
     * turned about the centre. Each rotation sits between save and restore, so every hand starts
     * from an unrotated canvas.
     */
    protected void drawHands() {
        cal.setTime(new Date());
        Bitmap bitcanvas = Bitmap.createBitmap(dialpad.getWidth(), dialpad.getHeight(), Bitmap.Config.ARGB_8888);
        int x = dialpad.getWidth() / 2;
        int y = dialpad.getHeight() / 2;
        Canvas canvas = new Canvas(bitcanvas);
        int w;
        int h;
        canvas.save();

        float mSeconds;
        float mMinutes;
        float mHour;

        mSeconds = cal.get(Calendar.SECOND);
        mMinutes = cal.get(Calendar.MINUTE);
        // The minute and second angles use whole units: at 15:40:30 the minute hand is at 40 / 60
        // * 360 = 240° and the second hand at 30 / 60 * 360 = 180°. The minute hand therefore
        // jumps once a minute.
        mHour = cal.get(Calendar.HOUR_OF_DAY) + mMinutes / 60.0f;


        Drawable mHourHand = new BitmapDrawable(getResources(), hours);
        Drawable mMinuteHand = new BitmapDrawable(getResources(), minutes);
        Drawable mSecondHand = new BitmapDrawable(getResources(), seconds);
        // The minutes move the hour hand on between the marks; at 15:40 this gives 470°, drawn
        // the same as 110°.
        canvas.rotate(mHour / 12.0f * 360.0f, x, y);
        w = mHourHand.getIntrinsicWidth();
        h = mHourHand.getIntrinsicHeight();
        mHourHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mHourHand.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(mMinutes / 60.0f * 360.0f, x, y);
        w = mMinuteHand.getIntrinsicWidth();
        h = mMinuteHand.getIntrinsicHeight();
        mMinuteHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mMinuteHand.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(mSeconds / 60.0f * 360.0f, x, y);
        w = mSecondHand.getIntrinsicWidth();
        h = mSecondHand.getIntrinsicHeight();
        mSecondHand.setBounds(x - (w / 2), y - (h / 2), x + (w / 2), y + (h / 2));
        mSecondHand.draw(canvas);
        canvas.restore();

        // Only the hands are drawn here; the dial itself is shown by img_photo, and this
        // transparent layer sits on top of it.
        hands.setImageBitmap(bitcanvas);
    }

    /**
     * Draws source turned about its centre into a bitmap of the same size. After a 90° turn of a
     * non-square image, any part outside the original box is cut off.
     */
    public Bitmap bitmapRotation(Bitmap source, float mRotation) {
        Bitmap targetBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Matrix matrix = new Matrix();
        matrix.setRotate(mRotation, source.getWidth() / 2, source.getHeight() / 2);
        canvas.drawBitmap(source, matrix, new Paint());
        return targetBitmap;
    }

    /**
     * The theme's isAssets value "1" selects the bundled assets; any other value loads the same
     * five file names from MAIN_URL_DATA plus the theme folder. ImageLoader.loadImageSync returns
     * only after the image is loaded, and here it runs on the thread that called onCreate.
     */
    private void getBitmap() {
        if (ThemeActivity.list_theme.get(position).getIsAssets().equals("1")) {
            String assetPath = ThemeActivity.list_theme.get(position).getFolderName() + "/" + Constant.CLOCK_DIALPAD;
            this.dialpad = comman.getBitmapFromAsset(this, assetPath);

            assetPath = ThemeActivity.list_theme.get(position).getFolderName() + "/" + Constant.CLOCK_HOURS;
            this.hours = comman.getBitmapFromAsset(this, assetPath);

            assetPath = ThemeActivity.list_theme.get(position).getFolderName() + "/" + Constant.CLOCK_MINUTES;
            this.minutes = comman.getBitmapFromAsset(this, assetPath);

            assetPath = ThemeActivity.list_theme.get(position).getFolderName() + "/" + Constant.CLOCK_SECONDS;
            this.seconds = comman.getBitmapFromAsset(this, assetPath);


            assetPath = ThemeActivity.list_theme.get(position).getFolderName() + "/" + Constant.CLOCK_MASK;
            this.bitmapmask = comman.getBitmapFromAsset(this, assetPath);
        } else {

            String serverPath = AppConstant.MAIN_URL_DATA + ThemeActivity.list_theme.get(position).getFolderName() + "/" + Constant.CLOCK_DIALPAD;
            this.dialpad = ImageLoader.getInstance().loadImageSync(serverPath);


            serverPath = AppConstant.MAIN_URL_DATA + ThemeActivity.list_theme.get(position).getFolderName() + "/" + Constant.CLOCK_HOURS;
            this.hours = ImageLoader.getInstance().loadImageSync(serverPath);

            serverPath = AppConstant.MAIN_URL_DATA + ThemeActivity.list_theme.get(position).getFolderName() + "/" + Constant.CLOCK_MINUTES;
            this.minutes = ImageLoader.getInstance().loadImageSync(serverPath);

            serverPath = AppConstant.MAIN_URL_DATA + ThemeActivity.list_theme.get(position).getFolderName() + "/" + Constant.CLOCK_SECONDS;
            this.seconds = ImageLoader.getInstance().loadImageSync(serverPath);

            serverPath = AppConstant.MAIN_URL_DATA + ThemeActivity.list_theme.get(position).getFolderName() + "/" + Constant.CLOCK_MASK;
            this.bitmapmask = ImageLoader.getInstance().loadImageSync(serverPath);
        }
        // Both branches end here; a missing image leaves no clock to show, so the screen closes.
        if (dialpad == null || hours == null || minutes == null || seconds == null || bitmapmask == null) {
            Toast.makeText(this, "Theme could not be loaded.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Resizing happens only after all five images are known to be non-null, so each one gets
        // the same screen_width / 600 factor.
        dialpad = getResize(dialpad);
        minutes = getResize(minutes);
        hours = getResize(hours);
        seconds = getResize(seconds);
        bitmapmask = getResize(bitmapmask);
    }

    /**
     * With false, the image is stretched to the full screen and its aspect ratio is lost. With
     * true, it is fitted to the screen width. If the result is taller than the screen, it is
     * fitted to the height instead and centred on a transparent screen-size canvas. Example on a
     * 1080x1920 screen with a 1000x2000 image: fitting the width gives 1080x2160, which is too
     * tall. Fitting the height gives 960x1920, so diff is 120 and the image is drawn at x = 60.
     */
    public Bitmap getResizedBitmap(Bitmap bm, boolean isCompleteScreenSize) {

        getScreenSize();
        Bitmap bitmap = null;
        if (isCompleteScreenSize) {
            float scale = (float) screen_width / bm.getWidth();
            int scalHeight = (int) (bm.getHeight() * scale);
            bitmap = Bitmap.createScaledBitmap(bm, screen_width, scalHeight, false);

            if (screen_height < bitmap.getHeight()) {
                scale = (float) screen_height / bm.getHeight();
                int scalWeight = (int) (bm.getWidth() * scale);

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, scalWeight, screen_height, false);
                int diff = screen_width - resizedBitmap.getWidth();
                bitmap = Bitmap.createBitmap(screen_width, screen_height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                c.drawBitmap(resizedBitmap, diff / 2, 0, null);
                c.save();
            }
        } else {
            bitmap = Bitmap.createScaledBitmap(bm, screen_width, screen_height, false);
        }

        return bitmap;
    }

    // Scales a theme image relative to a 600px reference width, keeping its aspect ratio
    public Bitmap getResize(Bitmap bitmap) {

        getScreenSize();
        BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
        int width = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        // Integer maths, with the multiplication done before the division: on a 1080px screen a
        // 300x400 image gives finalWidth = 1080 * 300 / 600 = 540 and finalHeigth = 540 * 400 /
        // 300 = 720.
        finalWidth = screen_width * width / REFERENCE_WIDTH;
        finalHeigth = finalWidth * height / width;
        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeigth, false);
    }

    @SuppressLint("NewApi")
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screen_width = size.x;
        screen_height = size.y;
    }

    /**
     * Runs on the Apply worker thread. It saves the masked dial currently shown by img_photo, the
     * blur stored by setImages and the three resized hands, each through comman.encodeTobase64. It
     * also records the flags and the chosen theme index.
     */
    private void setAllBitmapToPref() {
        // The cast requires img_photo's drawable to be a BitmapDrawable; any other drawable type
        // throws a ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) img_photo.getDrawable()).getBitmap();
        settings.setCreatedDialPad(comman.encodeTobase64(bitmap));
        settings.setCreatedPIPPhotoBlur(comman.encodeTobase64(((PIPClockApplication) getApplication()).bitmap_blur));
        settings.setHours(comman.encodeTobase64(hours));
        settings.setMinutes(comman.encodeTobase64(minutes));
        settings.setSecond(comman.encodeTobase64(seconds));
        settings.setIsFirst(false);
        settings.setIsClockUpdate(true);
        settings.setThemeSelected(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_apply:
                PIPClockApplication.getInstance().trackEvent("Theme", "Apply", ThemeActivity.list_theme.get(position).getFolderName());
                // The save runs off the main thread. The dialog is posted to the UI thread first
                // so it can appear while the save runs. The second post is queued only after
                // setAllBitmapToPref returns, so the chooser never opens before the settings are
                // written.
                new Thread() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progress.show();
                            }
                        });
                        setAllBitmapToPref();

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progress.dismiss();
                                // The component extra points the system chooser straight at
                                // ClockWallpaperService instead of the general wallpaper list.
                                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(PIPActivity.this, ClockWallpaperService.class));
                                startActivity(intent);
                                finish();
                            }
                        });
                    }

                }.start();
                break;

            default:
                break;
        }
    }

}
