/*
 * Home screen whose tiles each open one section, while the play tile resumes the saved current
 * play list. onCreate loads the AAC plugin into BASS, wires the tiles, loads a banner and an
 * interstitial, and resumes playback at once when the "comefrom" extra equals "music_player",
 * ignoring case. Resuming reads the play list on a thread into the list field; mHandler then picks
 * the file player or the stream player from the first entry's link, both at the saved last
 * position. Each resume starts the playback service if it is not running, and back shows the
 * interstitial, then asks before ending the process.
 */
package com.syvatra.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.bean.CurrentPlayListBean;
import app.database.DatabaseHelper;
import app.preference.MyPreference;
import app.radioservice.BassService;
import app.util.Logger;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.un4seen.bass.BASS;

import java.util.ArrayList;

public class HomeActivity extends Activity implements View.OnClickListener {

	private ArrayList<CurrentPlayListBean> list;
	InterstitialAd mInterstitialAd;
	private DatabaseHelper mDbDatabaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		findViewById(R.id.laySohbet).setOnClickListener(this);
		// BASS_PluginLoad returns a plugin handle, zero on failure; the value is only logged and
		// startup goes on either way.
		Logger.error("Logger Value    "+BASS.BASS_PluginLoad("libbass_aac.so", 0));
		mDbDatabaseHelper = new DatabaseHelper(getApplicationContext());
		findViewById(R.id.layMusic).setOnClickListener(this);
		findViewById(R.id.layArabesk).setOnClickListener(this);
		findViewById(R.id.laySearch).setOnClickListener(this);
		findViewById(R.id.laySetting).setOnClickListener(this);
		findViewById(R.id.layHist).setOnClickListener(this);
		findViewById(R.id.laySohbet).setOnClickListener(this);
		findViewById(R.id.layFav).setOnClickListener(this);
		findViewById(R.id.layPlay).setOnClickListener(this);
		findViewById(R.id.layRec).setOnClickListener(this);

		// Any extras must include "comefrom", because getString's result is dereferenced with no
		// null check.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("comefrom").equalsIgnoreCase("music_player")) {
				fetchDataFromServer();
			}
		}

		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);

		mInterstitialAd = new InterstitialAd(this);
		// The interstitial's unit id comes from a string resource, and requestNewInterstitial must
		// follow so there is an ad to show on back.
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.gecis));

		requestNewInterstitial();

	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_HASH").build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void isAudioPlayService() {
		if (!isMyServiceRunning()) {
			Logger.error("HomeActivity:-  MusicPlayer Service Start ...");
			startService(new Intent(HomeActivity.this, BassService.class));
		}
	}

	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("app.radioservice.BassService".equals(service.service.getClassName())) {
				Logger.error("HomeActivity:-  MusicPlayer Service Is running...");
				return true;
			}
		}
		Logger.error("HomeActivity:-  MusicPlayer Service Is not running...");
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent mIntent;

		// Each tile id opens its screen; an id with no case shows the under-development toast.
		switch (v.getId()) {
		case R.id.layMusic:
			mIntent = new Intent(HomeActivity.this, MusicMainActivity.class);
			startActivity(mIntent);
			break;

		case R.id.layArabesk:
			mIntent = new Intent(HomeActivity.this, ArabeskListActivity.class);
			startActivity(mIntent);
			
			break;

		case R.id.laySearch:
			mIntent = new Intent(HomeActivity.this, StationSearchActivity.class);
			startActivity(mIntent);
			break;

		case R.id.layFav:
			mIntent = new Intent(HomeActivity.this, FavoriteStationActivity.class);
			startActivity(mIntent);
			break;

		case R.id.layPlay:
			// No screen opens here directly; mHandler chooses the player once the database read
			// finishes.
			fetchDataFromServer();
			break;

		case R.id.layHist:
			mIntent = new Intent(HomeActivity.this, StationHistoryActivity.class);
			startActivity(mIntent);
			break;
			
		case R.id.layRec:
			mIntent = new Intent(HomeActivity.this, RecordingListActivity.class);
			startActivity(mIntent);
			break;
			
		case R.id.laySetting:
			mIntent = new Intent(HomeActivity.this, SettingActivity.class);
			startActivity(mIntent);
			break;
		case R.id.laySohbet:
			mIntent = new Intent(HomeActivity.this, WebViewActivity.class);
			startActivity(mIntent);
			break;
		default:

			Toast.makeText(getApplicationContext(), getResources().getString(R.string.under_development), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void fetchDataFromServer() {
		new Thread() {
			@Override
			public void run() {

				// The thread writes list and then signals; mHandler reads the field, so it must
				// hold this read's result before the send.
				list = mDbDatabaseHelper.fetchCurrentPlayList();
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg_obj) {
			// A null or empty list opens no player and shows a toast asking to choose a channel.
			if (list != null && (list.size() > 0)) {
				// recorded files live under /Radiobox on external storage
				if (list.get(0).getLink().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Radiobox")) {
					Intent mIntent = new Intent(HomeActivity.this, MusicPlayerActivity.class);
					// Both branches send the same saved position from MyPreference, with no check
					// here against the list's size.
					mIntent.putExtra("position", MyPreference.getInstance(getApplicationContext()).getLastAlbumItemPos());
					mIntent.putExtra("isPlayAuto", true);
					mIntent.putExtra("fromWhere", "recording");
					mIntent.putExtra("list_data", list);
					startActivity(mIntent);
				} else {
					Intent mIntent = new Intent(HomeActivity.this, BASSMusicPlayerActivity.class);
					mIntent.putExtra("fromWhere", "station");
					mIntent.putExtra("isPlayAuto", true);
					mIntent.putExtra("position", MyPreference.getInstance(getApplicationContext()).getLastAlbumItemPos());
					mIntent.putExtra("list_data", list);
					startActivity(mIntent);
				}
			} else {
				Toast.makeText(getApplicationContext(), "Dinlemek için Bir Kanal Seçiniz.", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The interstitial is shown before the dialog is built, and setCancelable(false) leaves
		// the two buttons as the only way to close the dialog.
		mInterstitialAd.show();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Uygulamadan Çıkış");
		alertDialogBuilder.setMessage("Uygulamayı kapatmak istiyormusunuz?").setCancelable(false)
				.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// "Evet" moves the task back, then kills this process and exits with
						// status 1.
						moveTaskToBack(true);
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(1);

					}
				}).setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike the list screens, the service check runs at once, with no delay.
		isAudioPlayService();
	}
}
