/*
 * Shows a list of music categories fetched off the main thread, and opens ChannelListActivity for
 * the tapped one. onCreate shows a progress dialog and starts fetchDataFromServer. Its thread
 * parses the catalog into mList and then sends an empty message. mHandler then dismisses the
 * dialog and installs a CreateItemList adapter, which reads mList directly. onResume starts
 * BassService whenever the activity manager does not list it as running.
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

import app.bean.MusicMainBean;
import app.imageloader.ImageLoader;
import app.parser.Parsing_Music_Main_Catgory;
import app.radioservice.BassService;
import app.util.Logger;
import app.util.RoundedImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class MusicMainActivity extends ListActivity {

	/**
	 * Shown before the fetch thread starts; dismissed by mHandler when the fetch ends, or by
	 * onDestroy.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Written by the fetch thread and read by the handler, the adapter and the click handler; it
	 * is null until parsing returns.
	 */
	private List<MusicMainBean> mList;
	private ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_main);

		mImageLoader = ImageLoader.getInstance(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Lütfen Bekleyiniz...");

		fetchDataFromServer();

		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);


	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(MusicMainActivity.this,
				ChannelListActivity.class);
		// The category's name and link go out as the "title" and "link" extras, looked up by the
		// clicked position in mList.
		intent.putExtra("title", mList.get(position).getChannelCatName());
		intent.putExtra("link", mList.get(position).getChannelCatLink());
		startActivity(intent);
	}

	/**
	 * Created on the main thread, so handleMessage runs there; the message's content is ignored
	 * and only its arrival matters.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (mList != null) {
				// When parsing left mList null, no adapter is set and the list stays empty.
				setListAdapter(new CreateItemList());
			}

		}

	};

	private void fetchDataFromServer() {
		mProgressDialog.show();

		// Parsing runs off the main thread; mList is assigned before the message is sent, so the
		// handler sees the parsed result.
		new Thread() {
			@Override
			public void run() {

				Parsing_Music_Main_Catgory parse = new Parsing_Music_Main_Catgory();

				mList = parse
						.getItem("http://radio-catalog.example/io/radyobox/iller.xml",
								MusicMainActivity.this);
				mHandler.sendEmptyMessage(0);
			}
		}.start();

	}

	private class CreateItemList extends BaseAdapter {
		/**
		 * Looked up once per adapter instance and reused for every inflated row.
		 */
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public CreateItemList() {
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as is; only a null convertView is inflated, and its name
			// and image are then overwritten below.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.view_list_item_music_main, parent, false);
			}

			RoundedImageView ivImageView = (RoundedImageView) convertView
					.findViewById(R.id.iv_ProfilePic);

			TextView textView = (TextView) convertView
					.findViewById(R.id.txtName);
			textView.setText(mList.get(position).getChannelCatName());

			// The category image is loaded through the shared ImageLoader instance into the row's
			// rounded image view.
			mImageLoader.DisplayImage(mList.get(position).getChannelCatImage(),
					ivImageView);
			return convertView;

		}
	}
	
	
	
	 @Override
	    protected void onResume() {
	    	
	    	// The service check runs on every return to this screen, before super.onResume.
	    	isAudioPlayService();
	        super.onResume();
	    }
	  
	    
	    private void isAudioPlayService()
		 {
			 if(!isMyServiceRunning())
			 {
				 Logger.error("  MusicPlayer Service Start ...");
				 startService(new Intent(MusicMainActivity.this, BassService.class)); 
			 }
		 }
	    
	    private boolean isMyServiceRunning() {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for every running service; the match is on the fully
			// qualified class name string, so renaming BassService needs this string changed too.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if ("app.radioservice.BassService".equals(service.service.getClassName())) {

					Logger.error("  MusicPlayer Service Is running...");
				return true;
				}
			}
			Logger.error("  MusicPlayer Service Is not running...");
			return false;
		}

	@Override
	protected void onDestroy() {
		// A dialog still showing would outlive this screen's window, as on a rotation while loading.
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onDestroy();
	}
}
