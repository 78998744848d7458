/*
 * Exercises ThemeActivity's theme gallery: the list built from the server reply or its saved and
 * bundled fallbacks, the applied and download marks on cells, downloading a remote theme, the
 * storage-permission flow with its snackbars, passing a picked photo on to PIPActivity, and the
 * ads of a store install. The launch helper waits for the adapter because the list arrives
 * asynchronously. Cells are rendered by calling getView directly, and taps go through
 * performItemClick with position and id equal. Snackbar text is found by searching the window's
 * view tree.
 */
package com.mivolor.pipclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.mivolor.network.AppConstant;
import com.mivolor.network.HttpProcess;
import com.mivolor.util.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ThemeActivityTest extends AppTest {

    /**
     * setup() returns before the theme reply is handled, so the looper is run until the adapter
     * exists and callers can read cells at once.
     */
    private static ThemeActivity launch() throws Exception {
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        idleUntil(() -> activity.adapter != null);
        return activity;
    }

    /**
     * Passes no recycled view, so each call builds a new cell that reflects the current list and
     * marks.
     */
    private static View cell(ThemeActivity activity, int position) {
        return activity.adapter.getView(position, null, activity.list_themes);
    }

    /**
     * Position 7 is the remote theme in the served list. Its download mark is VISIBLE until the
     * files are fetched and GONE after that.
     */
    private static int downloadMark(ThemeActivity activity) {
        return cell(activity, 7).findViewById(R.id.img_download).getVisibility();
    }

    /**
     * Drains the looper so a posted snackbar is attached, then searches the decor view for the
     * text of the given string resource.
     */
    private static boolean snackbarShows(Activity activity, int text) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return findText(activity.getWindow().getDecorView(), activity.getString(text)) != null;
    }

    /**
     * With theme 2 saved as applied, the served list has 8 entries. Cell 2 shows the applied mark
     * and cell 0 does not. Bundled cell 0 shows its 160-wide asset preview with no download mark.
     * Remote cell 7 shows the mark, and its sample image loads later.
     */
    @Test
    public void galleryShowsServerThemesWithAppliedAndDownloadMarks() throws Exception {
        settings().setThemeSelected(2);
        ThemeActivity activity = launch();
        assertEquals(8, activity.adapter.getCount());
        assertEquals(View.VISIBLE, cell(activity, 2).findViewById(R.id.img_selected_icon).getVisibility());
        assertEquals(View.GONE, cell(activity, 0).findViewById(R.id.img_selected_icon).getVisibility());
        ImageView bundled = cell(activity, 0).findViewById(R.id.img_theme_single_photo);
        assertEquals(160, ((BitmapDrawable) bundled.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, cell(activity, 0).findViewById(R.id.img_download).getVisibility());

        View remote = cell(activity, 7);
        assertEquals(View.VISIBLE, remote.findViewById(R.id.img_download).getVisibility());
        ImageView sample = remote.findViewById(R.id.img_theme_single_photo);
        idleUntil(() -> sample.getDrawable() != null);

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Offline, the bundled list of Constant.count themes is used. Once the server reply is saved,
     * each failing reply (empty, "-1", or an empty clock array) must restore the 8 saved themes
     * and leave the saved JSON unchanged.
     */
    @Test
    public void themeListFallsBackToSavedThenBundledList() throws Exception {
        offline();
        ThemeActivity activity = launch();
        assertEquals(Constant.count, ThemeActivity.list_theme.size());

        // The reply is fetched directly so the saved value is exactly what the server holds.
        String server = HttpProcess.postDataOnServer(AppConstant.CLOCK_DOWNLOAD_URL);
        settings().setThemeDownloadJson(server);
        for (String reply : new String[]{"", "-1", "{\"clock\": []}"}) {
            ThemeActivity.list_theme.clear();
            activity.onTaskComplete(reply, ThemeActivity.THEME_DOWNLOAD_CODE);
            assertEquals(8, ThemeActivity.list_theme.size());
        }
        assertEquals(server, settings().getThemeDownloadJson());
    }

    /**
     * Tapping remote cell 7 shows the progress dialog while its files download. After that the
     * dialog is closed, a permission request is made, and the cell's download mark is GONE.
     */
    @Test
    public void tappingRemoteThemeDownloadsItsFilesThenChecksPermissions() throws Exception {
        ThemeActivity activity = launch();
        activity.list_themes.performItemClick(null, 7, 7);
        idleUntil(() -> activity.progress.isShowing());
        idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        assertFalse(activity.progress.isShowing());
        assertEquals(View.GONE, downloadMark(activity));
    }

    @Test
    public void failedDownloadClosesTheProgressAndSaysSo() throws Exception {
        ThemeActivity activity = launch();
        // Replaces the list with one remote theme whose files the server does not have. Tapping
        // cell 0 must then open and close the progress dialog, show a failure toast, and request
        // no permission.
        activity.onTaskComplete("{\"clock\": [{\"folder_name\": \"clock_gone\",\"is_assets\": \"0\"}]}",
                ThemeActivity.THEME_DOWNLOAD_CODE);
        activity.list_themes.performItemClick(null, 0, 0);
        idleUntil(() -> activity.progress.isShowing());
        idleUntil(() -> !activity.progress.isShowing());
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void tappingRemoteThemeOfflineOnlySaysSo() throws Exception {
        // The reply is saved before offline() so the launch can still list the 8 remote themes.
        // Tapping the remote theme must then only show a toast: no progress dialog, no permission
        // request, and the mark stays.
        settings().setThemeDownloadJson(HttpProcess.postDataOnServer(AppConstant.CLOCK_DOWNLOAD_URL));
        offline();
        ThemeActivity activity = launch();
        activity.list_themes.performItemClick(null, 7, 7);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progress.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(View.VISIBLE, downloadMark(activity));
    }

    /**
     * With a rationale flagged for reading storage, a tap shows the rationale snackbar before any
     * request is made. Its OK action requests Constant.PERMISSIONS_STORAGE. A denial shows the
     * not-granted snackbar and starts nothing; a grant shows the available snackbar and starts a
     * chooser.
     */
    @Test
    public void storagePermissionsAreAskedForWithRationaleAndAnswered() throws Exception {
        offline();
        ThemeActivity activity = launch();
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.list_themes.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(snackbarShows(activity, R.string.permission_contacts_rationale));
        findText(activity.getWindow().getDecorView(), activity.getString(R.string.ok)).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(Constant.PERMISSIONS_STORAGE, request.requestedPermissions);
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog

        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{denied, denied});
        assertTrue(snackbarShows(activity, R.string.permissions_not_granted));
        assertNull(shadowOf(activity).getNextStartedActivity());

        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted});
        assertTrue(snackbarShows(activity, R.string.permision_available_contacts));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Content provider that answers each query with one row holding path in the DATA column. path
     * is static so the test can change it between queries.
     */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * With permissions granted, tapping cell 3 starts a chooser that wraps an image pick. The
     * picked 200 x 100 file is scaled 3.2 times to 640 x 320 and handed to PIPActivity through the
     * application's photo field, with position 3.
     */
    @Test
    public void pickedPhotoGoesResizedToPipScreenWithThemePosition() throws Exception {
        offline();
        shadowOf(PIPClockApplication.getInstance()).grantPermissions(Constant.PERMISSIONS_STORAGE);
        ThemeActivity activity = launch();
        activity.list_themes.performItemClick(null, 3, 3);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getPath();
        // Registers Gallery under the media authority so the result's content address is resolved
        // by it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        Bitmap photo = PIPClockApplication.getInstance().photo;
        assertEquals(640, photo.getWidth());
        assertEquals(320, photo.getHeight());
        Intent pip = shadowOf(activity).getNextStartedActivity();
        assertEquals(PIPActivity.class.getName(), pip.getComponent().getClassName());
        assertEquals(3, pip.getIntExtra("position", -1));

        // A provider that gives no file path: the photo is read through its stream.
        Gallery.path = null;
        // Cleared so the height check below proves that a new photo was decoded from the stream.
        PIPClockApplication.getInstance().photo = null;
        Uri document = Uri.parse("content://media/document/2");
        // Binds the file's bytes to this document address on the resolver; that is what the
        // activity opens when the query gives a null path.
        shadowOf(activity.getContentResolver()).registerInputStream(document, new FileInputStream(file));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals(320, PIPClockApplication.getInstance().photo.getHeight());
        assertEquals(PIPActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * After a store install, launch shows the empty banner and the loading toast, and starts no
     * activity, because the interstitial's listener is never called back.
     */
    @Test
    public void storeInstallLoadsBannerAndInterstitialThatNeverFill() throws Exception {
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
        ThemeActivity activity = launch();
        com.google.android.gms.ads.AdView banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
        assertEquals("ad is loading, pleasewait...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
