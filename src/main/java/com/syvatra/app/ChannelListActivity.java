/*
 * Shows a list of stations parsed from the "link" extra of the launching intent, headed by its
 * "title" extra. onCreate shows a progress dialog and starts a thread that parses the link into
 * the list field, then signals mHandler. On the main thread the handler dismisses the dialog and
 * sets an adapter only if the parse returned a list. A tap saves the whole list as the current
 * play list on another thread and opens the player at the tapped position with the same list. Each
 * resume checks, after half a second, that the playback service is running and starts it if not.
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

public class ChannelListActivity extends ListActivity {
	private TextView textView;
	private TextView linkView;
	private RoundedImageView ivImageView;
	private ProgressDialog mProgressDialog;

	/**
	 * Written by the fetch thread and read on the main thread by the adapter and the click
	 * handler; it stays null until the parse returns, and with no adapter set before then there
	 * are no rows to tap.
	 */
	private ArrayList<CurrentPlayListBean> list;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_channel_list);
		
		((TextView)findViewById(R.id.txtChannel)).setText(getIntent().getExtras().getString("title"));

		mImageLoader = ImageLoader.getInstance(ChannelListActivity.this);

		mProgressDialog = new ProgressDialog(ChannelListActivity.this);
		mProgressDialog.setMessage("Lütfen bekleyiniz...");

		// The dialog shown by this call stays up until mHandler receives the fetch thread's
		// message.
		fetchDataFromServer();
		
        AdView adview = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adview.loadAd(adRequest);
	}

	private void fetchDataFromServer() {
		mProgressDialog.show();

		new Thread() {
			@Override
			public void run() {
				Parse mParse = new Parse();
				// Parse.getItem is given the link extra and this activity as context; its result
				// replaces list wholesale.
				list = mParse.getItem(getIntent().getExtras().getString("link"), ChannelListActivity.this);

				// The empty message carries no data; the handler reads list directly, so the field
				// must be set before this send.
				mHandler.sendEmptyMessage(0);
			}
		}.start();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		String url = list.get(position).getLink();
		url = url.replace("url=", "");

		// The position extra indexes into the list passed as list_data, so both must describe the
		// same list: tapping row 2 of five stations sends position 2 with all five.
		saveCurrentListInDataBase();

		Intent mIntent = new Intent(ChannelListActivity.this, BASSMusicPlayerActivity.class);
		mIntent.putExtra("fromWhere", "station");
		mIntent.putExtra("isPlayAuto", true);
		mIntent.putExtra("position", position);
		mIntent.putExtra("list_data", list);
		startActivity(mIntent);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg_obj) {
			// The dialog is dismissed whether or not the parse succeeded; a null list leaves the
			// screen with no adapter and no rows.
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			if (list != null) {
				setListAdapter(new CreateItemList());
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
        // The service check runs 500 ms after resume, on the main thread where this Handler is
        // created.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isAudioPlayService();
            }
        }, 500);
    }

	private void saveCurrentListInDataBase() {
		new Thread() {
			@Override
			public void run() {
				DatabaseHelper db = new DatabaseHelper(getApplicationContext());
				// The field itself is passed, so this thread saves whatever list holds when it
				// runs.
				db.deleteAndSaveCurrentPlayList(list);
			};
		}.start();
	}

	/**
	 * Rows map one-to-one to list indices; getItemId returns the position itself.
	 */
	private class CreateItemList extends BaseAdapter {
		private LayoutInflater mInflater;

		public CreateItemList() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_list_item_music_main, parent, false);
			}

			// Views are looked up on every call, recycled rows included, and stored in the
			// activity's fields, which end up pointing at the last row bound.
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

	private void isAudioPlayService() {
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            startService(new Intent(ChannelListActivity.this, BassService.class));
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the match uses the exact class-name
        // string, so if BassService moved package it would never match and startService would be
        // called on every resume.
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
