/*
 * Exit screen built from the app list that MainActivity holds. The first app fills a banner and
 * the rest fill a grid. Tapping the banner or a grid cell opens that app's Play Store page. "Okay"
 * finishes with RESULT_CODE and an "exit" extra set to true, while back finishes without setting a
 * result. The adapter and onClick share list_app_tmp: grid cells are offset by one, and each
 * cell's tag carries its index in the full list.
 */
package com.mivolor.pipclock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivolor.network.JSONObjectApp;
import com.mivolor.util.Constant;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

public class ExitActivity extends Activity implements OnClickListener{

	GridView gridview;
	/**
	 * Passed to setResult together with the "exit" extra when okay is tapped.
	 */
	public final int RESULT_CODE = 3;
	ArrayList<JSONObjectApp> list_app_tmp;
	RelativeLayout ad_rl_main_app;
	AdapterAppList adapter_app;
	Random random = new Random();
	TextView ad_main_app_name;
	ImageView ad_main_app_banner;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exit);
		PIPClockApplication.getInstance().trackScreenView("Exit Screen");
		findViewById(R.id.ad_okay).setOnClickListener(this);
		// This holds the same list reference as MainActivity's static field. If it is null or
		// empty, the banner and grid are left unset.
		list_app_tmp = MainActivity.list_app;
		gridview = findViewById(R.id.ad_gridview);
		ad_main_app_banner = findViewById(R.id.ad_main_app_banner);
		ad_main_app_name = findViewById(R.id.ad_main_app_name);
		ad_rl_main_app = findViewById(R.id.ad_rl_main_app);
		ad_rl_main_app.setOnClickListener(this);
		findViewById(R.id.ad_back).setOnClickListener(this);
		if(list_app_tmp != null && !list_app_tmp.isEmpty()){
		
		// Spaces in the banner name are escaped so the URL can be requested.
		String path_banner = "http://assets.example/api/" + list_app_tmp.get(0).getAppBanner() + ".png";
		path_banner = path_banner.replaceAll(" ", "%20");
		
		if(!TextUtils.isEmpty(path_banner)){
			// Cancelling first stops an earlier pending load from overwriting this image.
			Picasso.with(this).cancelRequest(ad_main_app_banner);
			Picasso.with(this).load(path_banner).into(ad_main_app_banner);
		}
		
		ad_main_app_name.setText(list_app_tmp.get(0).getAppName());
		// The activity is passed as the listener, so taps on grid cells arrive in onClick under
		// the ll_app_item id.
		adapter_app	= new AdapterAppList(ExitActivity.this,ExitActivity.this);
		gridview.setAdapter(adapter_app);
		
	
		}
	}
	
	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		
		case R.id.ad_okay:
			intent = new Intent();
			intent.putExtra("exit",true);
			setResult(RESULT_CODE, intent);
			finish();			
			break;
	
		case R.id.ad_rl_main_app:
			// The banner always shows the app at index 0.
			int pos =0;
			// Without an app list the banner is empty and has no page to open.
			if(list_app_tmp == null || list_app_tmp.isEmpty()){
				break;
			}
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="+ list_app_tmp.get(pos).getAppPackage())));
			break;
			
		case R.id.ll_app_item:
			// The tag is the full-list index set in getView. For example, the first grid cell has
			// tag 1, which is the second app.
			pos = Integer.parseInt(v.getTag().toString());
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="+ list_app_tmp.get(pos).getAppPackage())));
			break;	
		
		case  R.id.ad_back:
			// No result is set, so the caller does not receive the exit extra.
			finish();
			break;
		}

	}
	
	 /**
	  * Holds the views of one grid cell while getView fills them in.
	  */
	 static class ViewHolder {
		 ImageView img_rate;
		 TextView txt_name;
		 ImageView img_icon;
		 LinearLayout ll_app_item;
	 }
	
	public class AdapterAppList extends BaseAdapter{

		Activity context;
		LayoutInflater inflater;
		OnClickListener listener;
		
		public AdapterAppList(Activity context,OnClickListener listener) {
			try {
				this.context= context;
				this.listener = listener;
				inflater = LayoutInflater.from(this.context);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 					
	
		// The first app is shown in the banner, so the grid holds the rest.
		@Override
		public int getCount() {			
			// With five apps, the grid shows four cells, for list indexes 1 to 4.
			return (list_app_tmp.size()-1);
		}

		@Override
		public Object getItem(int position) {			
			return list_app_tmp.get(position);
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ad_grid_items, null);
			holder.ll_app_item = convertView.findViewById(R.id.ll_app_item);
			holder.txt_name = convertView.findViewById(R.id.ad_app_name);
			holder.img_icon = convertView.findViewById(R.id.ad_app_icon);
			holder.img_rate = convertView.findViewById(R.id.ad_app_rate);			
			// Grid position 0 maps to list index 1 because index 0 is in the banner.
			holder.txt_name.setText(list_app_tmp.get(pos+1).getAppName());
			// The star image is picked at random each time a cell is bound, so the same app can
			// show different ratings as the grid redraws.
			int random_num = random.nextInt(Constant.ad_app_star.length);
			holder.img_rate.setImageResource(Constant.ad_app_star[random_num]);
			String path = "http://assets.example/api/" + list_app_tmp.get(pos+1).getAppIcon() + ".png";		
			path = path.replaceAll(" ", "%20");
			if(!TextUtils.isEmpty(path)){
				Picasso.with(context).cancelRequest(holder.img_icon);
				Picasso.with(context).load(path).into(holder.img_icon);			
			}
			
			// onClick reads this index back to choose which app's store page to open.
			holder.ll_app_item.setTag(pos+1);
			holder.ll_app_item.setOnClickListener(listener);			
			return convertView;
		}
	
	}
	
}
