/*
 * Reads the station history from the database on a background thread and hands it to the UI thread
 * through mHandler, which dismisses the progress dialog, builds a play list of the same stations
 * in the same order and sets a new adapter. A tap saves that play list as the current one on
 * another thread and opens the player at the tapped position with the list in the intent, so the
 * player does not wait for the save. The player is started for a result, and the history is
 * reloaded whenever it returns.
 */
package com.syvatra.app;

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
import app.bean.StationHistoryBean;
import app.database.DatabaseHelper;
import app.imageloader.ImageLoader;
import app.util.RoundedImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the stations opened in the player, newest first. Tapping one plays the history list from
 * that station.
 */
public class StationHistoryActivity extends ListActivity {
	private DatabaseHelper mDbHelper;
	private List<StationHistoryBean> mList;
	private ImageLoader mImageLoader;
	private ProgressDialog mProgressDialog;
	/**
	 * Kept parallel to mList: entry i has the link, title and image of history entry i, so a row
	 * position is also a play list position.
	 */
	private ArrayList<CurrentPlayListBean> mCurrPlayList = new ArrayList<CurrentPlayListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_main);
		((TextView) findViewById(R.id.txtChannel)).setText("Son Dinlenen Radyolar");

		mDbHelper = new DatabaseHelper(getApplicationContext());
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
		// Taken into a local so that the thread and the intent use the same list even if a reload
		// replaces the field meanwhile.
		final ArrayList<CurrentPlayListBean> playList = mCurrPlayList;
		new Thread() {
			@Override
			public void run() {
				mDbHelper.deleteAndSaveCurrentPlayList(playList);
			}
		}.start();

		Intent mIntent = new Intent(StationHistoryActivity.this, BASSMusicPlayerActivity.class);
		mIntent.putExtra("position", position);
		mIntent.putExtra("fromWhere", "station");
		mIntent.putExtra("isPlayAuto", true);
		// CurrentPlayListBean is Serializable, which is what lets this ArrayList go into the
		// intent as an extra.
		mIntent.putExtra("list_data", playList);
		startActivityForResult(mIntent, 100);
	}

	/** The player adds history entries, so returning from it reloads the list. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on any result and request code, including a return by the back button.
		fetchDataFromServer();
	}

	private void fetchDataFromServer() {
		mProgressDialog.show();
		new Thread() {
			@Override
			public void run() {
				List<StationHistoryBean> history = mDbHelper.fetchStationHistory();
				// The history travels as the message object; 0 is the only message kind this
				// handler receives.
				mHandler.obtainMessage(0, history).sendToTarget();
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			mList = (List<StationHistoryBean>) msg.obj;
			mCurrPlayList = new ArrayList<CurrentPlayListBean>();
			for (StationHistoryBean bean : mList)
				mCurrPlayList.add(new CurrentPlayListBean(bean.getLink(), bean.getTitle(), bean.getImage()));
			// A fresh adapter for each load, since mList itself is replaced rather than changed.
			setListAdapter(new CreateItemList());
		}
	};

	private class CreateItemList extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.view_list_item_music_main, parent, false);
			RoundedImageView ivImageView = (RoundedImageView) convertView.findViewById(R.id.iv_ProfilePic);
			((TextView) convertView.findViewById(R.id.txtName)).setText(mList.get(position).getTitle());
			// DisplayImage shows a placeholder first and records this url for the view, so a
			// recycled row does not end up with the image of the row it showed before.
			mImageLoader.DisplayImage(mList.get(position).getImage(), ivImageView);
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing would outlive this screen's window, as on a rotation while loading.
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onDestroy();
	}
}
