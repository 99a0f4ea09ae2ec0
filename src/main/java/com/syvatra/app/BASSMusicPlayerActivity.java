/*
 * Plays a station picked from a list passed in the launching intent by driving a separate
 * BASS-based service through broadcasts, and mirrors that service's state in the UI. onCreate
 * starts the service if it is not already running, reads the list and position, then
 * onBassServiceConnected decides whether to resume or auto-start by comparing the station URL with
 * the last one kept in preferences. Button clicks send integer "activityMessage" codes on the
 * "send_to_service_data" broadcast. Two local-broadcast receivers bring back stream status,
 * errors, volume changes and sleep-timer ticks. The button tags ("play"/"pause",
 * "start_rec"/"stop_rec") hold the play and record state that onClick, onBackPressed and onDestroy
 * read.
 */
package com.syvatra.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.CurrentPlayListBean;
import app.bean.FavoriteStationBean;
import app.bean.StationHistoryBean;
import app.database.DatabaseHelper;
import app.imageloader.ImageLoader;
import app.preference.MyPreference;
import app.radioservice.BassService;
import app.util.Logger;
import app.util.SleepCounter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.un4seen.bass.BASS;

import java.io.File;
import java.util.ArrayList;

public class BASSMusicPlayerActivity extends Activity implements View.OnClickListener{

	/**
	 * Selected state works as a toggle flag: btnSound selected means sound on, btnRecord selected
	 * means not recording, and btnFavorite selected means the current station is stored as a
	 * favourite.
	 */
	private Button btnPlayPause, btnBackward, btnForward, btnSound,
			btnFavorite, btnRecord;
	private TextView tvBufferStatus, tvSleeperTimeView;
	private VolumeChangedBroadcast mVolumeChangedBroadcast;
	private ImageView ivImageView;
	private ImageLoader mImageLoader;
	private AudioManager audioManager;
	private SeekBar seekBar;
	/**
	 * Music stream volume captured when the sound button mutes, and restored when it unmutes; it
	 * stays 0 until the first mute.
	 */
	private int volumeBeforeMute;
	/**
	 * The current station link with every "url=" removed; this is the form compared with, and
	 * stored as, the last album URL.
	 */
	private String url;
	private Chronometer chronometer1;

	private RefreshDataBroadCast refreshBroadCast;
	private ArrayList<CurrentPlayListBean> list;
	/**
	 * Index into list; forward and backward move it by one, and the ends-of-list button disabling
	 * keeps it inside 0..size-1.
	 */
	private int position;
	private DatabaseHelper mDBHelper;
	/**
	 * One Intent reused for every message to the service; each putExtra overwrites its key but
	 * keeps the others, so "recStatus" stays attached to later messages once set.
	 */
	private Intent intentForService;
	/**
	 * True from record start to record stop; while set, pressing play only shows a toast.
	 */
	private boolean isRec;

	private Handler handler = new Handler();

	boolean mBound = false;

	/**
	 * Read and written only inside runOnUiThread work, so one flag guards the single error dialog.
	 */
	private boolean isErrorDialogShow;

	/**
	 * Compares the stored last URL with the "url="-stripped url, which the else branch stores.
	 * Call only after url is assigned.
	 */
	private void onBassServiceConnected() {

		if (MyPreference.getInstance(getApplicationContext())
				.getLastAlbumURL().equalsIgnoreCase(url)) {

			Logger.error("Enter in the first condition");

			// Any state but playing (stopped, stalled, paused) falls to the auto-play check.
			if (BASS.BASS_ACTIVE_PLAYING == BASS.BASS_ChannelIsActive(BassService.chan)) {
				Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()==1");
				tvBufferStatus.setVisibility(View.GONE);

				// Message code 23 is sent only when the BASS channel is already playing, so the UI
				// joins the running stream instead of starting it again.
				intentForService.putExtra("activityMessage", 23);
				sendBroadcast(intentForService);

				btnPlayPause.setSelected(false);

			} else {
				Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()!=1");
				// getBoolean returns false when "isPlayAuto" is absent, so auto-play needs the
				// flag set explicitly; getExtras itself must not be null here.
				if (getIntent().getExtras().getBoolean("isPlayAuto")) {
					startMusicPlayer();

				}

			}

		} else {
			Logger.error("Enter in the else condition");

			// A new station becomes the stored last URL, image and title, so reopening the same
			// station later takes the first branch.
			MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(
					url);

			MyPreference
					.getInstance(getApplicationContext())
					.setLastAlbumURLImage(list.get(position).getImage());
			MyPreference
					.getInstance(getApplicationContext())
					.setLastAlbumURLTitle(list.get(position).getTitle());

			if (getIntent().getExtras().getBoolean("isPlayAuto"))
				startMusicPlayer();

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		// Runs before any message is broadcast, so the service can be running when the codes below
		// are sent.
		isAudioPlayService();
		intentForService = new Intent("send_to_service_data");
		// getInt returns 0 when "position" is missing, which selects the first list entry.
		position = getIntent().getExtras().getInt("position");
		list = (ArrayList<CurrentPlayListBean>) getIntent().getExtras()
				.getSerializable("list_data");

		btnPlayPause = (Button) findViewById(R.id.btnPlay);

		mDBHelper = new DatabaseHelper(getApplicationContext());

		mImageLoader = ImageLoader.getInstance(this);

		tvBufferStatus = (TextView) findViewById(R.id.txtStreamStatus);
		btnBackward = (Button) findViewById(R.id.btnBackward);
		btnForward = (Button) findViewById(R.id.btnForward);
		btnRecord = (Button) findViewById(R.id.btnRecord);

		tvSleeperTimeView = (TextView) findViewById(R.id.tvSleeperTime);

		
		AdView adview = (AdView) findViewById(R.id.adView);
		
		// Create an ad request.
				AdRequest adRequest = new AdRequest.Builder().build();

				// Start loading the ad in the background.
				adview.loadAd(adRequest);
		// Initial record state is selected with tag "start_rec", the not-recording pair onClick
		// expects on its first record press.
		btnRecord.setSelected(true);
		btnRecord.setTag("start_rec");

		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		ivImageView = (ImageView) findViewById(R.id.ivchannel);
		btnSound = (Button) findViewById(R.id.btnAudio);

		chronometer1 = (Chronometer) findViewById(R.id.chronometer1);
		
		btnFavorite = (Button) findViewById(R.id.btnFavorite);

		btnPlayPause.setTag("play");

		// Only makes the view visible; its text comes later from "sleeper_time_broadcast" ticks.
		if (SleepCounter.counterIsLaunched)
			tvSleeperTimeView.setVisibility(View.VISIBLE);

		// With no list, only a toast is shown: no listeners are attached and no receivers
		// registered, so the buttons do nothing.
		if (list != null) {

			// "fromWhere" must be present whenever a list is passed; "recording" hides record and
			// favourite and skips the favourite lookup.
			if (getIntent().getExtras().getString("fromWhere")
					.equalsIgnoreCase("recording")) {
				btnRecord.setVisibility(View.GONE);
				btnFavorite.setVisibility(View.GONE);
			} else {
				checkStationIsFav();
			}

			((TextView) findViewById(R.id.txtTitle)).setText(list.get(position)
					.getTitle());
			url = list.get(position).getLink().replace("url=", "");

			// Must follow the url assignment above, since both branches compare or store url.
			onBassServiceConnected();

			setVolumeControls();
			// A history row is written on every open, with the raw link (still holding "url=") and
			// the current time in milliseconds.
			mDBHelper.saveStationHistory(new StationHistoryBean(list
					.get(position).getTitle(), list.get(position).getLink(),
					list.get(position).getImage(), "", "", System
							.currentTimeMillis()));

			btnSound.setOnClickListener(this);
			btnBackward.setOnClickListener(this);
			btnForward.setOnClickListener(this);
			btnRecord.setOnClickListener(this);
			btnFavorite.setOnClickListener(this);

			btnSound.setSelected(true);

			// Example: with three stations, position 0 disables backward and position 2 disables
			// forward; a one-station list disables both.
			if (position == 0)
				btnBackward.setEnabled(false);
			if (position == list.size() - 1)
				btnForward.setEnabled(false);
			// An empty image string falls back to the bundled music icon.
			if (list.get(position).getImage().length() > 0)
				mImageLoader.DisplayImage(list.get(position)
						.getImage(), ivImageView);
			else
				ivImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.music_icon));

			btnPlayPause.setOnClickListener(this);

			refreshBroadCast = new RefreshDataBroadCast();
			LocalBroadcastManager.getInstance(getApplicationContext())
					.registerReceiver(refreshBroadCast,
							new IntentFilter("senddata"));

			mVolumeChangedBroadcast = new VolumeChangedBroadcast();

			LocalBroadcastManager.getInstance(getApplicationContext())
					.registerReceiver(mVolumeChangedBroadcast,
							new IntentFilter("vol_changed"));

			// The same receiver listens to two actions; the single unregister call in onDestroy
			// removes it from both filters.
			LocalBroadcastManager
					.getInstance(getApplicationContext())
					.registerReceiver(mVolumeChangedBroadcast,
							new IntentFilter("sleeper_time_broadcast"));

		} else {
			Toast.makeText(getApplicationContext(),
					"Dinlemek için Bir Kanal Seçiniz.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Starts BassService only when isMyServiceRunning finds no running instance.
	 */
	private void isAudioPlayService() {
		if (!isMyServiceRunning()) {
			Logger.error("  MusicPlayer Service Start ...");
			startService(new Intent(this, BassService.class));
		}

	}

	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Matches the running service by its class name string, so renaming or moving BassService
		// changes this check's result.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("app.radioservice.BassService".equals(service.service.getClassName())) {
				Logger.error("  MusicPlayer Service Is running...");
				return true;
			}
		}
		Logger.error("  MusicPlayer Service Is not running...");
		return false;
	}

	/**
	 * The seek bar's range is 0..maximum music-stream volume and starts at the current volume.
	 */
	private void setVolumeControls() {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekBar.setMax(maxVol);
		seekBar.setProgress(curVol);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// fromUser is ignored, so setProgress calls made in code also write the volume back;
			// reaching 0 deselects the sound button, so the UI shows muted.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (progress == 0)
					btnSound.setSelected(false);
				else
					btnSound.setSelected(true);
				// Flag 0 changes the volume without showing the system volume panel.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		});

	}

	/**
	 * Dispatches by comparing the clicked view with each stored button.
	 */
	public void onClick(View view) {

		if (view == btnPlayPause) {
			// Tag "play" sends code 24 and flips to "pause"; tag "pause" sends code 25 and flips
			// back. While recording, play is refused with a toast and the tag stays unchanged.
			if (btnPlayPause.getTag().toString().equalsIgnoreCase("play")) {
				
				if(isRec){
					Toast.makeText(getApplicationContext(), "Önce Kaydı Durdurunuz", Toast.LENGTH_SHORT).show();
				}else{
				
			    intentForService.putExtra("activityMessage", 24);
				sendBroadcast(intentForService);
				
				btnPlayPause.setTag("pause");
				btnPlayPause.setSelected(true);
			
				}

			} else {

				intentForService.putExtra("activityMessage", 25);
				sendBroadcast(intentForService);

				btnPlayPause.setSelected(false);
				btnPlayPause.setTag("play");

			}
		} else if (view == btnSound) {
			// Muting sets the stream to 0. Unmuting brings back the volume it had before.
			if (btnSound.isSelected()) {
				btnSound.setSelected(false);
				volumeBeforeMute = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			} else {
				btnSound.setSelected(true);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeBeforeMute, 0);
				seekBar.setProgress(volumeBeforeMute);
			}
		} else if (view == btnForward) {
			
			// Station changes are blocked while the record tag is "stop_rec", that is, during a
			// recording.
			if(btnRecord.getTag().toString().equalsIgnoreCase("stop_rec")){
				Toast.makeText(getApplicationContext(), "Önce Kaydı Durdurunuz", Toast.LENGTH_SHORT).show();
			}else{
			
			// Cannot pass the last index, because forward is disabled once the last station is
			// reached.
			position = position + 1;
			tvBufferStatus.setVisibility(View.VISIBLE);
			btnPlayPause.setSelected(false);
			btnPlayPause.setTag("play");

			checkStationIsFav();
			((TextView) findViewById(R.id.txtTitle))
					.setText(list.get(position).getTitle());
			MyPreference
					.getInstance(getApplicationContext())
					.setLastAlbumURLTitle(list.get(position).getTitle());
			// Preferences are updated here directly rather than through onBassServiceConnected,
			// and code 21 is then sent unconditionally, so the new station always starts.
			MyPreference.getInstance(getApplicationContext())
					.setLastAlbumURL(list.get(position).getLink().replace("url=", ""));
			MyPreference.getInstance(getApplicationContext())
					.setLastAlbumURLImage(list.get(position).getImage());
			startMusicPlayer();

			mDBHelper.saveStationHistory(new StationHistoryBean(list
					.get(position).getTitle(), list.get(position).getLink(),
					list.get(position).getImage(), "", "", System
							.currentTimeMillis()));

			if (position == list.size() - 1)
				btnForward.setEnabled(false);
			if (list.get(position).getImage().length() > 0) {
				// The old picture is cleared before the new one is requested for the same view.
				ivImageView.setImageDrawable(null);
				mImageLoader.DisplayImage(list.get(position)
						.getImage(), ivImageView);
			} else {
				ivImageView.setImageBitmap(null);

				ivImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.music_icon));
			}

			// Moving forward always leaves a previous station, so backward is enabled again.
			btnBackward.setEnabled(true);
			
			}

		}else if(view == btnBackward){
			
			if(btnRecord.getTag().toString().equalsIgnoreCase("stop_rec")){
				Toast.makeText(getApplicationContext(), "Önce Kaydı Durdurunuz", Toast.LENGTH_SHORT).show();
			}else{
				position = position - 1;
				tvBufferStatus.setVisibility(View.VISIBLE);
				btnPlayPause.setSelected(false);
				btnPlayPause.setTag("play");
				checkStationIsFav();
				((TextView) findViewById(R.id.txtTitle))
						.setText(list.get(position).getTitle());
				MyPreference
						.getInstance(getApplicationContext())
						.setLastAlbumURLTitle(list.get(position).getTitle());
				MyPreference.getInstance(getApplicationContext())
						.setLastAlbumURL(list.get(position).getLink().replace("url=", ""));
				MyPreference.getInstance(getApplicationContext())
						.setLastAlbumURLImage(list.get(position).getImage());
				startMusicPlayer();

				mDBHelper.saveStationHistory(new StationHistoryBean(list
						.get(position).getTitle(),
						list.get(position).getLink(), list.get(position)
								.getImage(), "", "", System.currentTimeMillis()));

				if (position == 0)
					btnBackward.setEnabled(false);
				if (list.get(position).getImage().length() > 0) {
					ivImageView.setImageDrawable(null);
					mImageLoader.DisplayImage(list.get(position)
							.getImage(), ivImageView);
				} else {
					ivImageView.setImageBitmap(null);

					ivImageView.setImageDrawable(getResources().getDrawable(
							R.drawable.music_icon));
				}

				btnForward.setEnabled(true);
			
			}

		}
		else if (view == btnFavorite) {
			// Toggle driven by the button's selected state; deletion is keyed by the raw link, the
			// same value stored on save.
			if (btnFavorite.isSelected()) {
				mDBHelper.deleteFavoriteStation(list.get(position)
						.getLink());
				btnFavorite.setSelected(false);
			} else {
				mDBHelper.saveFavoriteStation(new FavoriteStationBean(
						list.get(position).getTitle(), list.get(
								position).getLink(),
						list.get(position).getImage(), "", ""));
				btnFavorite.setSelected(true);
			}
		} else if (view == btnRecord) {
			
			// Starting resets the chronometer to now and shows it; stopping hides it and opens the
			// naming dialog.
			if(btnRecord.getTag().toString().equalsIgnoreCase("start_rec")){
				btnRecord.setSelected(false);
				chronometer1.setVisibility(View.VISIBLE);
				chronometer1.setBase(SystemClock.elapsedRealtime());
				chronometer1.start();
				btnRecord.setTag("stop_rec");
				isRec=true;
			}else{
				btnRecord.setSelected(true);
				isRec=false;
				chronometer1.setVisibility(View.GONE);
				setAudioName();
				chronometer1.stop();
				btnRecord.setTag("start_rec");
				
			}
			// Code 22 goes out on both start and stop, carrying the new isRec. On stop it is sent
			// while the naming dialog is still open, before the user enters a name.
			intentForService.putExtra("activityMessage", 22);
			intentForService.putExtra("recStatus", isRec);
			sendBroadcast(intentForService);
		}
	}

	/**
	 * Asks for a recording name and renames the temp recording into it on confirm, or deletes the
	 * temp file on cancel. Both paths reset BassService.fileformat to ".mp3" only after acting,
	 * except a failed rename, which keeps the old format.
	 */
	private void setAudioName() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Müziği Kaydet");
		alert.setMessage("Kayıt ismi");

		// Set an EditText view to get user input
		final EditText input = new EditText(this);
		alert.setView(input);

		alert.setPositiveButton("Tamam",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int whichButton) {
						String value = input.getText().toString();
						// The temporary file is "temp_radioW" plus BassService.fileformat in
						// "Radiobox". An empty name gives a file named only the extension, for
						// example ".mp3".
						File sd = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ "/Radiobox");
						File from = new File(sd, "temp_radioW"
								+ BassService.fileformat);
						File to = new File(sd, value + BassService.fileformat);
						// If no temp file exists, confirming does nothing and shows no message.
						if (from.exists()) {
							if (from.renameTo(to))
								BassService.fileformat = ".mp3";
							else
								Toast.makeText(getApplicationContext(), "Kayıt kaydedilemedi", Toast.LENGTH_SHORT).show();
						}
					}
				});

		alert.setNegativeButton("iptal",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancel deletes the temp file of the current fileformat and resets it.
						String filename = Environment.getExternalStorageDirectory()
								.getAbsolutePath()
								+ "/Radiobox/temp_radioW" + BassService.fileformat;
						if (new File(filename).isFile()) {
							new File(filename).delete();
						}
						BassService.fileformat = ".mp3";

					}
				});

		alert.show();
	}

	@Override
	public void onDestroy() {
		
		// Only a "pause" tag, left after play was pressed and not paused again, frees BASS and
		// stops the service; in any other state the service keeps running after the screen closes.
		if(btnPlayPause.getTag().toString().equalsIgnoreCase("pause")){
		BASS.BASS_Free();
		stopService(new Intent(getApplicationContext(),BassService.class));
		}
		
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(mVolumeChangedBroadcast);

		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(refreshBroadCast);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Logger.error("Position:-->"+position );
		
		// Leaving is refused while recording; otherwise the current position is saved as the last
		// album item before closing.
		if(btnRecord.getTag().toString().equalsIgnoreCase("stop_rec")){
			Toast.makeText(getApplicationContext(), "Önce Kaydı Durdurunuz.", Toast.LENGTH_SHORT).show();
		}else{
		
		MyPreference.getInstance(this).setLastAlbumItemPos(position);
		super.onBackPressed();
		}
	}

	/**
	 * Sends code 21 to the service; it changes no button state, so callers set the play tag
	 * themselves.
	 */
	private void startMusicPlayer() {

		intentForService.putExtra("activityMessage", 21);

		sendBroadcast(intentForService);

		Logger.error("Play Stream");

	}

	private void checkStationIsFav() {
		// The favourite lookup runs off the UI thread, for the station current when it starts.
		final String link = list.get(position).getLink();
		new Thread() {
			public void run() {
				// Reads the link captured before the thread started, so a later position change
				// does not alter what this lookup checks.
				final boolean isFav = mDBHelper
						.isFavoriteStation(link);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Logger.error("Is Channel is Fav" + isFav);
						if (isFav)
							btnFavorite.setSelected(true);
						else
							btnFavorite.setSelected(false);
					}
				});

			}
		}.start();
	}
	
	//** if error message
	void Error(String es) {
		final String s = String.format("%s\n(Hata Kodu: %d)", es,
				BASS.BASS_ErrorGetCode());
		// RunnableParam carries the formatted string into the anonymous run, which reads it back
		// from param.
		runOnUiThread(new RunnableParam(s) {
			public void run() {
				// Stops error dialogs from stacking. The flag clears when the dialog closes, by its
				// button or by cancel.
				if (!isErrorDialogShow) {
					isErrorDialogShow = true;
					new AlertDialog.Builder(BASSMusicPlayerActivity.this)
							.setMessage((String) param)
							.setPositiveButton("Tamam",null)
							.setOnDismissListener(
									new DialogInterface.OnDismissListener() {
										public void onDismiss(
												DialogInterface dialog) {
											isErrorDialogShow = false;
										}
									}).show();
				}
			}
		});
	}
	
	
	// ** Broadcast to refresh data from service
	private class RefreshDataBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Codes come as the "serviceMessage" extra; a missing extra reads as 0 and reaches the
			// empty default branch.
			int action = intent.getIntExtra("serviceMessage", 0);
			switch (action) {
			// Status update: shows the service message and clears the metadata line.
			case 1:
				((TextView) findViewById(R.id.txtStreamStatus))
						.setText(intent.getExtras().getString("message"));
				((TextView) findViewById(R.id.txtStreamMetaData))
						.setText("");
								
				break;
			// Playback error: marks the status, then shows the error dialog with the BASS error
			// code.
			case 2:
				((TextView) findViewById(R.id.txtStreamStatus))
						.setText("Hata");
				Error("Bu Radyo Oynatılamadı Temel Sebebi Radyo Yayınının Olmayışı yada internet Bağlantısıdır.");
				break;
			// Stream metadata text replaces the metadata line.
			case 3:
				((TextView) findViewById(R.id.txtStreamMetaData))
						.setText(intent.getExtras().getString("message"));
				break;
			case 4:
				((TextView) findViewById(R.id.txtStreamStatus))
				.setText(intent.getExtras().getString("message"));
				break;
			case 5:
				btnPlayPause.setSelected(false);
				break;
			// Buffering is over: hides the buffer status and enables recording.
			case 9:
				tvBufferStatus.setVisibility(View.GONE);
				btnRecord.setEnabled(true);
				btnPlayPause.setSelected(false);
				break;

			case 20:
				Logger.error("Songs Playing...");
				break;
			default:
			}

		}

	}
	
	/**
	 * Holds one value for an anonymous subclass to read in its own run; the base run does nothing.
	 */
	class RunnableParam implements Runnable {
		Object param;

		RunnableParam(Object p) {
			param = p;
		}

		public void run() {
		}
	}
	
	// ** Volume changed and sleep timer Broadcast
	private class VolumeChangedBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Syncs the seek bar to the system music volume, fetching AudioManager first if
			// setVolumeControls has not run. setProgress also triggers the listener, which writes
			// the same volume back.
			if (intent.getAction().equalsIgnoreCase("vol_changed")) {
				if (audioManager == null)
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int curVol = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				seekBar.setProgress(curVol);
			} else {

				// Any other action is treated as a sleep-timer tick. When the timer has finished,
				// the tag is set to "pause" before finish(), so onDestroy then frees BASS and
				// stops the service.
				if (SleepCounter.timer_finished) {
					btnPlayPause.setSelected(false);
					btnPlayPause.setTag("pause");
					finish();
				} else {
					tvSleeperTimeView.setText(SleepCounter.timerValue);
				}
			}
		}
	}

}
