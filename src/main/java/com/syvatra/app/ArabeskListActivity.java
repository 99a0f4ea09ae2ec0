/*
 * Shows radio stations parsed from an XML feed, which is read on a worker thread and handed to a
 * main-thread Handler that binds the list adapter. Tapping a row stores the whole list in the
 * database on another thread and opens the player activity with that list and the tapped position.
 * Each resume checks, after half a second, whether BassService is running and starts it if not. A
 * banner ad is also requested when the screen is created.
 */
package com.syvatra.app;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.database.DatabaseHelper;
import app.imageloader.ImageLoader;
import app.parser.Parse;
import app.radioservice.BassService;
import app.util.Logger;
import app.util.RoundedImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ArabeskListActivity extends ListActivity 
{
	private ImageLoader mImageLoader;
	private ArrayList<CurrentPlayListBean> list;
	private ProgressDialog mProgressDialog;
	private TextView textView, linkView;
	private RoundedImageView ivImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_list);
		
		TextView mTxtChannel = (TextView)findViewById(R.id.txtChannel) ;
		mTxtChannel.setText("Radyo Listesi") ;
		
		mImageLoader = ImageLoader.getInstance(this);
		
		mProgressDialog = new ProgressDialog(this) ;
		mProgressDialog.setMessage("Lütfen bekleyiniz...");
		
		fetchDataFromServer();
		
		 AdView adview = (AdView) findViewById(R.id.adView);
	     AdRequest adRequest = new AdRequest.Builder().build();
	     adview.loadAd(adRequest);
	}
	
	private void fetchDataFromServer() 
	{
		mProgressDialog.show() ;
		new Thread()
		{
			public void run()
			{
				Parse mParse = new Parse() ;
				// The list field is written on this worker thread and read only after the message
				// below reaches the main thread; a null result means no adapter is set.
				list = mParse.getItem("http://stations.example/io/radyobox/iller/konya.xml",ArabeskListActivity.this);
				mHandler.sendEmptyMessage(0) ;
			}
		}.start();
	}

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * the message code is ignored.
     */
    private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(mProgressDialog.isShowing())
				mProgressDialog.dismiss() ;
			if (list != null)
			{
				setListAdapter(new CreateItemList());
			}
		}
	};
	
	private class CreateItemList extends BaseAdapter
	{
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public CreateItemList() 
		{
		}
		
		@Override
		public int getCount()
		{
			// Safe to read list here only because the adapter is set just after a non-null list
			// arrives.
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.view_list_item_music_main, parent, false);
			}
			// These activity fields are overwritten by every row bound, so they refer only to the
			// most recently drawn row.
			ivImageView = (RoundedImageView) convertView.findViewById(R.id.iv_ProfilePic);
			textView = (TextView) convertView.findViewById(R.id.txtName);
			textView.setText(list.get(position).getTitle());
			mImageLoader.DisplayImage(list.get(position).getImage(), ivImageView);
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		String temp_stream_URL = list.get(position).getLink();
		temp_stream_URL = temp_stream_URL.replace("url=", "");
		
		// The save runs on its own thread, in parallel with starting the player, and replaces the
		// stored current playlist with this list.
		saveCurrentListInDataBase() ; 
		
		
		Intent intent = new Intent(ArabeskListActivity.this, BASSMusicPlayerActivity.class);
		intent.putExtra("fromWhere", "station");
		intent.putExtra("isPlayAuto", true);
		// The player uses position as an index into list_data, so both must come from the same
		// list.
		intent.putExtra("position", position);
		intent.putExtra("list_data", list);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() 
	{
		 // The delayed check runs on the main thread half a second after resume.
		 new Handler().postDelayed(new Runnable() 
			{
				@Override
				public void run() {
					isAudioPlayService();
				}
			}, 500);
		super.onResume();
	}
	
	private void isAudioPlayService()
	{
		if (!isMyServiceRunning())
		{
			Logger.error("  Player Başlatılamadı ...");
			startService(new Intent(this, BassService.class));
		}
	}
	
	private boolean isMyServiceRunning()
	{
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service and matches by class name, so any running instance of
		// BassService counts.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (BassService.class.getName().equals(service.service.getClassName()))
			{
				Logger.error("  Player devrede...");
				return true;
			}
		}
		Logger.error("  Player baslatilamadı...");
		return false;
	}
	
	private void saveCurrentListInDataBase()
	{
		new Thread()
		{
			public void run()
			{
				DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext()) ;
				mDatabaseHelper.deleteAndSaveCurrentPlayList(list);
			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing would outlive this screen's window, as on a rotation while loading.
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onDestroy();
	}
}
