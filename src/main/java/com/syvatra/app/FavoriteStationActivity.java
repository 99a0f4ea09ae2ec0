/*
 * Lists favorite stations from the local database and plays them through the player.
 * fetchDataFromServer reads the favorites on a background thread and hands them to mHandler in a
 * message. On the main thread the handler replaces mList, rebuilds mCurrPlayList in the same order
 * and sets a new adapter. A tap saves a snapshot of mCurrPlayList as the current play list and
 * opens the player for a result at the tapped position. Any return from it reloads the favorites,
 * and each resume starts the playback service after half a second if it is not running.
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
import app.bean.FavoriteStationBean;
import app.database.DatabaseHelper;
import app.imageloader.ImageLoader;
import app.radioservice.BassService;
import app.util.Logger;
import app.util.RoundedImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteStationActivity extends ListActivity {
	private DatabaseHelper mDbHelper;

	/**
	 * Starts empty and is replaced, not edited, each time mHandler receives a load result.
	 */
	private List<FavoriteStationBean> mList = new ArrayList<FavoriteStationBean>();
	private ImageLoader mImageLoader;
	private ProgressDialog mProgressDialog;
	/**
	 * Parallel to mList: entry i holds the URL, name and image of favorite i, so an adapter
	 * position indexes both lists alike.
	 */
	private ArrayList<CurrentPlayListBean> mCurrPlayList = new ArrayList<CurrentPlayListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_music_main);

		((TextView) findViewById(R.id.txtChannel)).setText("Favori Radyolar");

		mDbHelper = new DatabaseHelper(getApplicationContext());
		mImageLoader = ImageLoader.getInstance(FavoriteStationActivity.this);

		mProgressDialog = new ProgressDialog(FavoriteStationActivity.this);
		mProgressDialog.setMessage("Lütfen Bekleyiniz...");
		fetchDataFromServer();
		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		saveCurrentListInDataBase();

		Intent mIntent = new Intent(FavoriteStationActivity.this, BASSMusicPlayerActivity.class);
		// Position is the adapter row, valid in mCurrPlayList because mHandler rebuilds that list
		// in mList's order before each new adapter: with favorites A, B and C, tapping row 1 sends
		// position 1 and a list whose entry 1 holds B's URL.
		mIntent.putExtra("position", position);
		mIntent.putExtra("fromWhere", "station");
		mIntent.putExtra("isPlayAuto", true);
		mIntent.putExtra("list_data", mCurrPlayList);
		// Request code 100 is sent, but onActivityResult reloads whatever code comes back.
		startActivityForResult(mIntent, 100);

	}

	private void saveCurrentListInDataBase() {
		// A copy, since a reload rebuilds mCurrPlayList while this thread may still be saving.
		final ArrayList<CurrentPlayListBean> list = new ArrayList<CurrentPlayListBean>(mCurrPlayList);
		new Thread() {
			@Override
			public void run() {
				mDbHelper.deleteAndSaveCurrentPlayList(list);
			};
		}.start();
	}

	/**
	 * The database read runs off the main thread into a list of its own, which mHandler puts in
	 * place of mList on the main thread, where the adapter reads it. The progress dialog stays up
	 * until mHandler is reached.
	 */
	private void fetchDataFromServer() {
		mProgressDialog.show();

		new Thread() {
			@Override
			public void run() {
				// The result travels in the message object instead of a field, so nothing the
				// adapter reads is written off the main thread.
				List<FavoriteStationBean> list = mDbHelper.fetchFavoriteStation();
				mHandler.obtainMessage(0, list).sendToTarget();
			}
		}.start();

	}

	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg_obj) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// The cast is unchecked; the only sender here puts the List<FavoriteStationBean> from
			// fetchFavoriteStation in obj.
			mList = (List<FavoriteStationBean>) msg_obj.obj;

			if (mList != null) {
				// rebuild the play list so it matches the adapter positions
				mCurrPlayList.clear();
				for (int i = 0; i < mList.size(); i++) {
					mCurrPlayList.add(new CurrentPlayListBean(mList.get(i).getStationURL(), mList.get(i)
							.getStationName(), mList.get(i).getStationImg()));
				}
				// A fresh adapter is set on each load instead of notifying the old one.
				setListAdapter(new CreateItemList());
			}
		}
	};

	private class CreateItemList extends BaseAdapter {
		private LayoutInflater mInflater;

		public CreateItemList() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_list_item_music_main, parent, false);
			}

			// Row views are locals here; they are looked up on each call because a recycled row
			// keeps its old text and image until they are reset below.
			RoundedImageView ivImageView = (RoundedImageView) convertView.findViewById(R.id.iv_ProfilePic);
			TextView textView = (TextView) convertView.findViewById(R.id.txtName);
			textView.setText(mList.get(position).getStationName());

			mImageLoader.DisplayImage(mList.get(position).getStationImg(), ivImageView);

			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are both ignored, so every return from a started activity
		// reloads from the database and shows the dialog again.
		fetchDataFromServer();
	}

	@Override
	protected void onResume() {
		// Posted before super.onResume, but it still runs half a second later on the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isAudioPlayService();
			}
		}, 500);
		super.onResume();
	}

	private void isAudioPlayService() {
		if (!isMyServiceRunning()) {
			Logger.error("  MusicPlayer Service Start ...");
			startService(new Intent(FavoriteStationActivity.this, BassService.class));
		}
	}

	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// The class name is matched as a fixed string, so the service is found only under that
			// exact name.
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
