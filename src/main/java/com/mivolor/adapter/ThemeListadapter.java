/*
 * Supplies the theme picker with one row view per theme record, where each record names a folder
 * and says whether its files are bundled in assets or served remotely. For a bundled theme the
 * sample image is read from assets and resized at once. For a remote theme the sample is fetched
 * asynchronously through the shared Universal Image Loader and set into the row when it arrives.
 * The shared Settings singleton supplies the selected theme index that marks one row, and the
 * image loader's disk cache decides whether a remote row shows its download icon.
 */
package com.mivolor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivolor.network.AppConstant;
import com.mivolor.network.JSONThemeObjectApp;
import com.mivolor.pipclock.PIPClockApplication;
import com.mivolor.pipclock.R;
import com.mivolor.util.Constant;
import com.mivolor.util.Settings;
import com.mivolor.util.comman;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class ThemeListadapter extends BaseAdapter {
    Context context;
    Activity activity;
    /**
     * Backing list that position indexes into directly, so getCount, getItem and getView all read
     * the same list.
     */
    ArrayList<JSONThemeObjectApp> theme_list;
    Settings setting;

    public ThemeListadapter(Activity activity, Context context, ArrayList<JSONThemeObjectApp> theme_list) {
        this.context = context;
        this.activity = activity;
        this.theme_list = theme_list;
        setting=Settings.getInstance(this.context);
    }

    @Override
    public int getCount() {
        return theme_list.size();
    }

    @Override
    public Object getItem(int position) {
        return theme_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only stays tied to a theme while the list order
        // is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not consulted, so each returned
        // view carries only the state set below.
        View grid_view = inflater.inflate(R.layout.layout_theme_single_photo, null);

        final ImageView img_theme_single_photo = grid_view.findViewById(R.id.img_theme_single_photo);
        ImageView img_theme_selected = grid_view.findViewById(R.id.img_selected_icon);
        ImageView img_download = grid_view.findViewById(R.id.img_download);
        final RelativeLayout layout = grid_view.findViewById(R.id.rl_theme_clock);

        // Only the matching row makes the check icon visible; other rows keep whatever visibility
        // the layout file gives it.
        if(setting.getThemeSelected() == position) img_theme_selected.setVisibility(View.VISIBLE);

        // Any value other than "1" takes the remote branch, including the empty string that
        // getIsAssets returns for a missing key.
        if(theme_list.get(position).getIsAssets().equals("1")){
            // For a folder named classic the asset path is classic/ followed by
            // Constant.CLOCK_SAMPLE, the same relative path the remote branch appends to
            // MAIN_URL_DATA.
            String remotePath = theme_list.get(position).getFolderName() + "/" + Constant.CLOCK_SAMPLE;
            Bitmap map_asset = comman.getBitmapFromAsset(context,remotePath);
            Bitmap bitmap_resize = comman.getResizeBitmap(map_asset,activity,context,false);
            img_theme_single_photo.setImageBitmap(bitmap_resize);

        } else {

            // Runs before the sample load starts, so the download icon reflects the disk cache as
            // it stands when the row is built.
            CheckAllFileDownload(position,img_download);

            final String theme_icon_url = AppConstant.MAIN_URL_DATA + theme_list.get(position).getFolderName() + "/" + Constant.CLOCK_SAMPLE;

            // loadImage is not bound to a view, so the listener writes the result into the
            // ImageView captured as final once loading finishes.
            ImageLoader.getInstance().loadImage(theme_icon_url, ((PIPClockApplication) activity.getApplication()).optionsUIL, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    // A null bitmap leaves the row image as the layout left it.
                    if (loadedImage != null) {
                        Bitmap bitmap_resize = comman.getResizeBitmap(loadedImage,activity,context,false);
                        img_theme_single_photo.setImageBitmap(bitmap_resize);
                    }
                }
            });

        }
        return grid_view;
    }

    // hides the download icon once every theme file is in the disk cache
    public void CheckAllFileDownload(int position,ImageView img_download){
        // Each of the five clock files is looked up by its full remote URL, the key the image
        // loader's disk cache stores it under; findInCache returns null for a file that is not
        // cached.
        final String dialpad_url = AppConstant.MAIN_URL_DATA + theme_list.get(position).getFolderName() + "/" + Constant.CLOCK_DIALPAD;
        File dialpad_file = DiskCacheUtils.findInCache(dialpad_url, ImageLoader.getInstance().getDiskCache());

        final String min_url = AppConstant.MAIN_URL_DATA + theme_list.get(position).getFolderName() + "/" + Constant.CLOCK_MINUTES;
        File min_file = DiskCacheUtils.findInCache(min_url, ImageLoader.getInstance().getDiskCache());

        final String sec_url = AppConstant.MAIN_URL_DATA + theme_list.get(position).getFolderName() + "/" + Constant.CLOCK_SECONDS;
        File sec_file = DiskCacheUtils.findInCache(sec_url, ImageLoader.getInstance().getDiskCache());

        final String hour_url = AppConstant.MAIN_URL_DATA + theme_list.get(position).getFolderName() + "/" + Constant.CLOCK_HOURS;
        File hour_file = DiskCacheUtils.findInCache(hour_url, ImageLoader.getInstance().getDiskCache());

        final String mask_url = AppConstant.MAIN_URL_DATA + theme_list.get(position).getFolderName() + "/" + Constant.CLOCK_MASK;
        File mask_file = DiskCacheUtils.findInCache(mask_url, ImageLoader.getInstance().getDiskCache());

        // A single null among the five keeps the icon visible.
        if(dialpad_file != null && min_file != null && sec_file != null && hour_file != null && mask_file != null){
            img_download.setVisibility(View.GONE);
        } else {
            img_download.setVisibility(View.VISIBLE);
        }

    }


}
