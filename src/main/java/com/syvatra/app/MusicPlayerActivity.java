/*
 * Plays one entry of a station list passed in the intent, driving BassService by broadcasting
 * "send_to_service_data" intents whose "activityMessage" extra holds a numeric command. onCreate
 * reads "position" and "list_data", wires the buttons, volume bar and local receivers. It then
 * calls onBassServiceConnected, which compares the station's url with the last url stored in
 * MyPreference to decide whether to start playback. Forward and backward step position, store the
 * new station's title, link and image, and send the play command again. The two receivers handle
 * service status codes, volume changes and sleep timer updates.
 */
package com.syvatra.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.CurrentPlayListBean;
import app.imageloader.ImageLoader;
import app.preference.MyPreference;
import app.radioservice.BassService;
import app.util.Logger;
import app.util.SleepCounter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.un4seen.bass.BASS;

import java.util.ArrayList;

public class MusicPlayerActivity extends Activity implements

		View.OnClickListener {

	/**
	 * The current item's link with every "url=" removed; a link of "url=abc" gives "abc".
	 */
	private String url;
	private Button btnPlayPause, btnBackward, btnForward;
	private SeekBar seekBar;
	private AudioManager audioManager;
	private ArrayList<CurrentPlayListBean> list;
	private ImageView ivImageView;

	private ImageLoader mImageLoader;
	/**
	 * Index into list; forward and backward step it by one, and reaching either end disables the
	 * matching button.
	 */
	private int position;
	private TextView tvSleeperTimeView;
	private Button btnSound;
	private VolumeChangedBroadcast mVolumeChangedBroadcast;
	/**
	 * The most recent seek bar value, which the sound button restores when it unmutes; dragging
	 * the bar to zero also stores zero here.
	 */
	private int lastProgress;
	private RefreshDataBroadCast refreshBroadCast ;
	
	boolean mBound=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording_player);



		// Started here so that the service exists before any command broadcast below.
		isAudioPlayService();


		this.position = getIntent().getExtras().getInt("position");

		this.list = (ArrayList<CurrentPlayListBean>) getIntent().getExtras()
				.getSerializable("list_data");
		btnPlayPause = (Button) findViewById(R.id.btnPlay);
		mImageLoader = ImageLoader.getInstance(this);
		btnBackward = (Button) findViewById(R.id.btnBackward);
		btnForward = (Button) findViewById(R.id.btnForward);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		tvSleeperTimeView = (TextView) findViewById(R.id.tvSleeperTime);
		ivImageView = (ImageView) findViewById(R.id.ivchannel);
		btnSound = (Button) findViewById(R.id.btnAudio);

		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);


		// The tag decides the next press: "play" sends command 24 and switches to "pause", "pause"
		// sends 25 and switches back; onBackPressed stops the service only under "pause".
		btnPlayPause.setTag("play");
		// One intent is reused for every command; each putExtra overwrites the same
		// "activityMessage" key before sending.
		intentForService =  new Intent("send_to_service_data");
		
		
		
		// SleepCounter keeps its state in static fields, so a timer started earlier is shown again
		// when this screen opens.
		if (SleepCounter.counterIsLaunched)
			tvSleeperTimeView.setVisibility(View.VISIBLE);

		// Without a list only a toast is shown: no listeners, receivers or playback are set up.
		if (list != null) {

			TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
			txtTitle.setText(list.get(position).getTitle());

			url = list.get(position).getLink().replace("url=", "");



			onBassServiceConnected();
			setVolumeControls();
			btnSound.setOnClickListener(this);
			btnBackward.setOnClickListener(this);
			btnForward.setOnClickListener(this);

			btnSound.setSelected(true);
			if (position == 0)
				btnBackward.setEnabled(false);
			if (position == list.size() - 1)
				btnForward.setEnabled(false);

			if (list.get(position).getImage().length() > 0)
				mImageLoader.DisplayImage(list.get(position).getImage(),
						ivImageView);
			else {
				ivImageView.setImageDrawable(getResources().getDrawable(
						R.drawable.music_icon));
			}

			btnPlayPause.setOnClickListener(this);

			// "senddata" carries status codes from the service; unregistered in onDestroy.
			refreshBroadCast =new RefreshDataBroadCast();
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshBroadCast, new IntentFilter("senddata"));

			mVolumeChangedBroadcast = new VolumeChangedBroadcast();

			// One receiver instance is registered for two actions, and onReceive tells them apart
			// by action name.
			LocalBroadcastManager.getInstance(this).registerReceiver(
					mVolumeChangedBroadcast, new IntentFilter("vol_changed"));

			LocalBroadcastManager
					.getInstance(this)
					.registerReceiver(mVolumeChangedBroadcast,
							new IntentFilter("sleeper_time_broadcast"));

		} else
			Toast.makeText(getApplicationContext(),
					"Lütfen önce bir kanal seçiniz.", Toast.LENGTH_SHORT)
					.show();

	}
	
	private void onBassServiceConnected() {

		// Same url as last time: if BASS reports the service's channel as playing, send command
		// 23; otherwise start only when the "isPlayAuto" extra is true.
		if (MyPreference.getInstance(getApplicationContext()).getLastAlbumURL()
				.equalsIgnoreCase(url)) {

			Logger.error("Enter in the first condition");
			
			// BassService.chan is a static channel handle read directly from the service class.
			if (BASS.BASS_ACTIVE_PLAYING==BASS.BASS_ChannelIsActive(BassService.chan)) {
				
				
				Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()==1");

				intentForService.putExtra("activityMessage", 23);
				sendBroadcast(intentForService);
				btnPlayPause.setSelected(false);
			} else {
				// start the music player plz
				
				Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()!=1");
				
				if (getIntent().getExtras().getBoolean("isPlayAuto")) {
					 startMusicPlayer();
				}
			}
		} else {
			Logger.error("Enter in the else condition");
			
			// A new url is stored with its image and title before autoplay, so opening the same
			// station again takes the first branch.
			MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(url);
			MyPreference
					.getInstance(getApplicationContext())
					.setLastAlbumURLImage(list.get(position).getImage());
			MyPreference
					.getInstance(getApplicationContext())
					.setLastAlbumURLTitle(list.get(position).getTitle());

			if (getIntent().getExtras().getBoolean("isPlayAuto")) {
				startMusicPlayer();
			}
		}

		
	}

	private void setVolumeControls() {
		audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		int maxVol = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// The bar's range matches the music stream's volume range, so a progress value is used
		// directly as the volume index.
		seekBar.setMax(maxVol);
		seekBar.setProgress(curVol);
		lastProgress = curVol;

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress zero shows the sound button as muted; any other value shows it as on.
				if (progress == 0) {
					btnSound.setSelected(false);
				} else {
					btnSound.setSelected(true);
				}
				MusicPlayerActivity.this.lastProgress = progress;
				// Flags 0 change the volume without showing the system volume UI.
				audioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC, progress, 0);

			}
		});

	}
	
	 @Override
	 public void onClick(View view) {
	 switch (view.getId()) {
	 case R.id.btnPlay:
	 if
	 (btnPlayPause.getTag().toString().equalsIgnoreCase("play"))
	 {

			
			intentForService.putExtra("activityMessage", 24);
			sendBroadcast(intentForService);
			btnPlayPause.setTag("pause");
			btnPlayPause.setSelected(true);
			break;


	 }
	 else {


			intentForService.putExtra("activityMessage", 25);
			sendBroadcast(intentForService);

			btnPlayPause.setSelected(false);
			btnPlayPause.setTag("play");

	 }
	 break;

	case R.id.btnAudio:
	 // Muting sets the stream to 0 but leaves lastProgress as it is, so unmuting restores the last
	 // bar value.
	 if (btnSound.isSelected()) {
	 btnSound.setSelected(false);
	 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
	 0);
	 } else {
	 btnSound.setSelected(true);
	 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
	 MusicPlayerActivity.this.lastProgress, 0);
	 }

	 break;
	 case R.id.btnForward:

	 // The new station's title, link and image are stored in MyPreference before playback starts.
	 position++;

			

			// Reset to "play" so that the next press sends command 24.
			btnPlayPause.setSelected(false);
			btnPlayPause.setTag("play");
	 TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
	 txtTitle.setText(list.get(position).getTitle());

	 MyPreference.getInstance(getApplicationContext())
	 .setLastAlbumURLTitle(list.get(position).getTitle());
	 MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(list.get(position).getLink().replace("url=", ""));

	 MyPreference.getInstance(getApplicationContext())
	 .setLastAlbumURLImage(
	 list.get(position).getImage());

	 startMusicPlayer();
	 if (position == list.size() - 1)
	 btnForward.setEnabled(false);

	 if (list.get(position).getImage().length() > 0) {

	 // The old image is cleared first so that the previous station's picture does not stay while
	 // the new one loads.
	 ivImageView.setImageDrawable(null);

	 mImageLoader.DisplayImage(list.get(position).getImage(),
	 ivImageView);
	 } else {
	 ivImageView.setImageBitmap(null);
	 ivImageView.setImageDrawable(getResources().getDrawable(
	 R.drawable.music_icon));

	 }

	 // After stepping forward there is an earlier item, so backward is enabled again.
	 btnBackward.setEnabled(true);

	 break;
	 case R.id.btnBackward:
	 position--;

			btnPlayPause.setSelected(false);
			btnPlayPause.setTag("play");
	 TextView txtTitle2 = (TextView) findViewById(R.id.txtTitle);
	 txtTitle2.setText(list.get(position).getTitle());
	 MyPreference.getInstance(getApplicationContext())
	 .setLastAlbumURLTitle(list.get(position).getTitle());
	 MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(list.get(position).getLink().replace("url=", ""));

	 MyPreference.getInstance(getApplicationContext())
	 .setLastAlbumURLImage(
	 list.get(position).getImage());

	 startMusicPlayer();

	 if (position == 0)
	 btnBackward.setEnabled(false);

	 if (list.get(position).getImage().length() > 0) {
	 ivImageView.setImageDrawable(null);
	 mImageLoader.DisplayImage(list.get(position).getImage(),
	 ivImageView);
	 } else {
	 ivImageView.setImageBitmap(null);
	 ivImageView.setImageDrawable(getResources().getDrawable(
	 R.drawable.music_icon));

	 }

	 // After stepping backward there is a later item, so forward is enabled again.
	 btnForward.setEnabled(true);
	 break;
	 }

	 }

	@Override
	public void onDestroy() {


		// Both receivers are removed from the same LocalBroadcastManager instance they were added
		// to.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mVolumeChangedBroadcast);


		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {


		
				Logger.error("Position:-->" + position);
				// The "pause" tag means the last press sent command 24; BASS is then freed and the
				// service stopped before leaving.
				if (btnPlayPause.getTag().toString()
						.equalsIgnoreCase("pause")) {
					BASS.BASS_Free();
					stopService(new Intent(getApplicationContext(),
							BassService.class));
				}

				// The current index is saved so that it is stored even when playback continues in
				// the service.
				MyPreference.getInstance(this).setLastAlbumItemPos(position);
				MusicPlayerActivity.super.onBackPressed();


	}


	private Intent intentForService;

	private class VolumeChangedBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any action other than "vol_changed" is handled as a sleep timer broadcast.
			if (intent.getAction().equalsIgnoreCase("vol_changed")) {
				// whenever volume changed from another application then we have
				// update our volume seekbar progress

				if (audioManager == null)
					audioManager = (AudioManager) MusicPlayerActivity.this
							.getSystemService(Context.AUDIO_SERVICE);

				int curVol = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				seekBar.setProgress(curVol);

			} else {

				// When the timer has finished, the screen closes; otherwise the remaining time
				// text is refreshed from SleepCounter.
				if (SleepCounter.timer_finished) {
					btnPlayPause.setSelected(false);
					btnPlayPause.setTag("pause");

						
					MusicPlayerActivity.this.finish();
						
				} else {
					tvSleeperTimeView.setText(SleepCounter.timerValue);
				}
			}

		}

	}
	
    private void isAudioPlayService()
	 {
		 if(!isMyServiceRunning())
		 {
			 Logger.error("  MusicPlayer Service Start ...");
			 startService(new Intent(MusicPlayerActivity.this, BassService.class)); 
		 }
	 }
    
    /**
     * Same running-service check as in MusicMainActivity, by the service's class name string.
     */
    private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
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
	   * Makes sure the service is started, then sends command 21 on the shared intent.
	   */
	  private void startMusicPlayer(){

		  isAudioPlayService();

			 Logger.error("Sending the broadcast..... for play songs");
			
			intentForService.putExtra("activityMessage", 21);
			sendBroadcast(intentForService);
		   
	    }
	  
	  
	private class RefreshDataBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 0, which matches no case and does nothing.
			int status=intent.getIntExtra("serviceMessage",0);
			
			
			switch (status) {
			case 20:
				Logger.error("Songs Playing...");
				
				break;
			// Codes 5 and 9 only clear the play button's selected state; 20 and 2 only write a log
			// line.
			case 5:
				btnPlayPause.setSelected(false);
				break;
			case 2:
				Logger.error("Can't play the stream");
				break;
			case 9:
				btnPlayPause.setSelected(false);
				break;
			}
				
		}

	}


}
