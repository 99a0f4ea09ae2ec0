package app.musicplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import app.bean.CurrentPlayListBean;
import app.preference.MyPreference;
import app.util.Logger;
import app.util.SleepCounter;

import com.syvatra.app.HomeActivity;
import com.syvatra.app.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Playback service that owns one MediaPlayer and drives it through State and AudioFocus. It
 * reports to the UI with local "senddata_rec" broadcasts whose "serviceMessage" codes are 0
 * started, 20 paused for focus loss, 9 position report and 5 completed.
 */
public class CopyOfMusicService extends Service implements MediaPlayer.OnPreparedListener,
		MusicFocusable, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener 

{
	// The tag we put on debug messages

	final static String TAG = "Music App Developer";
	private boolean loaderRemoved = false;

	/**
	 * Posts to the thread that created the service.
	 */
	private Handler handler = new Handler();
	private ArrayList<CurrentPlayListBean> mStationList;
	private MyPreference myPreference;
	public static NotificationManager mNotificationManager;
	final int NOTIFICATION_ID = 1;
	Notification mNotification = null;
	private CharSequence mPrevious;
	private int playingPosition;
	public static Notification notification1;
	public MediaPlayer mPlayer = null;
	private boolean isMediaplayerSkipping = false;
	public static Runnable notification;
	AudioFocusHelper mAudioFocusHelper = null;

	public static final float DUCK_VOLUME = 0.1f;


	public enum State {
		Stopped, // media player is stopped and not prepared to play
		Preparing, // media player is preparing...
		Playing, // playback active (media player ready!). (but the media
						// player may actually be
						// paused in this state if we don't have audio focus. But
						// we stay in this state
						// so that we know we have to resume playback once we
						// get focus back)
		Paused
		// playback paused (media player ready!)
	};

	public State mState = State.Stopped;

	enum PauseReason {
		UserRequest, // paused by user request
		FocusLoss // paused because of audio focus loss
	}

	// why did we pause? (only relevant if mState == State.Paused)
	PauseReason mPauseReason = PauseReason.UserRequest;

	// do we have audio focus?
	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume
						// ("ducking")
		Focused
		// we have full audio focus
	}

	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	// title of the song we are currently playing
	String mSongTitle = "";

	// whether the song we are playing is streaming from the network
	boolean mIsStreaming = false;

	// Wifi lock that we hold when streaming files from the internet, in order
	// to prevent the
	// device from shutting off the Wifi radio
	WifiManager.WifiLock mWifiLock;

	private Intent intentForActivity;

	private static int totalDurationMediaPlayer;
	/** Flag indicate whether actual media player is running (0 stopped, 1 playing, 2 paused). */
	private static int isMPRunning = 0;
	private AudioManager mAudioManager;

	
	/**
	 * An existing player is reset to idle so it can take a new data source. Listeners are attached
	 * once, at creation.
	 */
	public void createMediaPlayerIfNeeded() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnCompletionListener(this);
		} else
			mPlayer.reset();
	}

	private RequestDataBroadCast requestBroadCast;

	@Override
	public void onCreate() {
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
		myPreference=MyPreference.getInstance(getApplicationContext());

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		requestBroadCast = new RequestDataBroadCast();
		// One receiver handles both actions: the play/pause button and the close button.
		registerAppReceiver(requestBroadCast, new IntentFilter("send_to_service_data_rec"));
		registerAppReceiver(requestBroadCast, new IntentFilter("send_to_service_data_rec1"));

		// The sleep timer arrives through LocalBroadcastManager, which is why onDestroy
		// unregisters from both registries.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(requestBroadCast,
				new IntentFilter("sleeper_time_broadcast"));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(),
					this);
		} else {
			mAudioFocus = AudioFocus.Focused; // no focus feature, so we always
												// "have" audio focus
		}

		PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"MyWakeLock");
		// Held for the whole service lifetime and released only in onDestroy.
		wakeLock.acquire();

		isRunning = true;

	}

	private static boolean isRunning = false;
	private PowerManager.WakeLock wakeLock;

	/**
	 * The RECEIVER_NOT_EXPORTED flag exists only from API 33, so older versions use the
	 * two-argument form.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Called when the service is started; prepares the intent used to send
	 * messages back to the UI.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// intentForActivity is assigned only here, so the service must be started, not just bound,
		// before any path that broadcasts to the UI.
		intentForActivity = new Intent("senddata_rec");
		
		// If the system kills the service, it is not recreated and playback is not restored.
		return START_NOT_STICKY;
	}

	/**
	 * Toggles between play and pause.
	 */
	public void processTogglePlaybackRequest() {
	

		// Preparing counts as not paused, so a toggle while preparing goes to processPauseRequest.
		// That call does nothing outside Playing.
		if (mState == State.Paused || mState == State.Stopped) {
			processPlayRequest();
		} else {
			processPauseRequest();
		}
	}

	/**
	 * Called by processTogglePlaybackRequest and the broadcast receiver
	 */
	public void processPlayRequest() {
	

		tryToGetAudioFocus();

		// From Stopped, playback restarts with the last URL saved in preferences. Preparing and
		// Playing are left alone.
		if (mState == State.Stopped) {
			playNextSong(myPreference.getLastAlbumURL());
		} else if (mState == State.Paused) {
			mState = State.Playing;
			if (mIsStreaming)
				mWifiLock.acquire();
			setUpAsForeground(mSongTitle + " (playing)");
			configAndStartMediaPlayer();
		}
	}

	/**
	 * Called by processTogglePlaybackRequest, onCompletion and the broadcast
	 * receiver
	 */
	public void processPauseRequest() {
	
		if (mState == State.Playing) {
			// Pause media player.
			mState = State.Paused;
			isMPRunning = 2;
			mPlayer.pause();
			// The player is not playing after pause(), so this only drops the Wi-Fi lock.
			relaxResources(false); // while paused, we always retain the
									// MediaPlayer
			// do not give up audio focus
		}
	}

	/**
	 * Only requests audio focus while a track is playing or paused.
	 */
	public void processSkipRequest() {
	

		if (mState == State.Playing || mState == State.Paused) {
			tryToGetAudioFocus();
		}
	}

	/**
	 * Called by broadcast receiver for some intent
	 */
	public void processStopRequest() {
		processStopRequest(false);
	}

	void processStopRequest(boolean force) {
		// force lets a stop also run from Stopped or Preparing.
		if (mState == State.Playing || mState == State.Paused || force) {
			mState = State.Stopped;
			isMPRunning = 0;

			relaxResources(false);
			giveUpAudioFocus();

		}
	}

	void relaxResources(boolean releaseMediaPlayer) {

		// stop and release the Media Player, if it's available
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();

		}
		// The player is released only when asked, and is reset first. Afterwards mPlayer is null
		// until createMediaPlayerIfNeeded runs.
		if (releaseMediaPlayer && mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;

		}
		// we can also release the Wifi lock, if we're holding it

		if (mWifiLock.isHeld()) {
			mWifiLock.release();

		}
	}

	void giveUpAudioFocus() {
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.abandonFocus())
			mAudioFocus = AudioFocus.NoFocusNoDuck;
	}

	void configAndStartMediaPlayer() {
		// Returns without starting. mState is left as Playing so that onGainedAudioFocus knows to
		// resume.
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
	
			// If we don't have audio focus and can't duck, we have to pause,
			// even if mState
			// is State.Playing. But we stay in the Playing state so that we
			// know we have to resume
			// playback once we get the focus back.
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
				isMPRunning = 2;
				intentForActivity.putExtra("serviceMessage", 20);
				LocalBroadcastManager.getInstance(getApplicationContext())
						.sendBroadcast(intentForActivity);
				mState = State.Playing;
			}
			return;
		} else if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
			mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
		} else {

			mPlayer.setVolume(1.0f, 1.0f); // we can be loud

		}

		// Starts only when not already playing, so focus changes that call this again do not
		// re-send message 0.
		if (!mPlayer.isPlaying()) {

			mPlayer.start();
			isMPRunning = 1;
			mState = State.Playing;
			intentForActivity.putExtra("serviceMessage", 0);
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(intentForActivity);
			loaderRemoved = true;
		}
	}

	void tryToGetAudioFocus() {

		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
				&& mAudioFocusHelper.requestFocus())
			mAudioFocus = AudioFocus.Focused;
	}

	/**
	 * This is called when we get a new URL for playing.
	 * 
	 * @param manualUrl
	 */
	public void playNextSong(String manualUrl) {
	

		// Stopped first, so focus callbacks during the switch do not restart the old stream.
		mState = State.Stopped;
		relaxResources(false); // release everything except MediaPlayer

		try {

			if (manualUrl != null) {
				createMediaPlayerIfNeeded();
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(manualUrl);

				mIsStreaming = manualUrl.startsWith("http:")
						|| manualUrl.startsWith("https:");

			}
			isMediaplayerSkipping = false;
			isMPRunning = 0;

			mSongTitle = myPreference.getLastAlbumURLTitle();

			mState = State.Preparing;
			setUpAsForeground(mSongTitle);

			// starts preparing the stream in the background... we'll be
			// notified when
			// it's done.
			try {
				mPlayer.prepareAsync();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
				if (mPlayer != null) {
					mPlayer.reset();
					mPlayer.release();
				}
				mPlayer = null;
				createMediaPlayerIfNeeded();
				mPlayer.setDataSource(myPreference.getLastAlbumURL());
				mPlayer.prepareAsync();
			}

			// If we are streaming from the internet, we want to hold a
			// Wifi lock, which prevents the Wifi radio from going to
			// sleep while the song is playing. If, on the other hand,
			// we are NOT streaming, we want to release the lock if we
			// were holding it before.

			tryToGetAudioFocus();
			// The lock was already released at the start of this method, so this acquire adds only
			// one hold on the reference-counted WifiLock. One release then frees it.
			if (mIsStreaming)
				mWifiLock.acquire();
			else if (mWifiLock.isHeld())
				mWifiLock.release();

		} catch (IOException ex) {
			Log.e("Music App Developer",
					"RadioService IOException playing next song: "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}

	/** Called when media player is done preparing. */
	public void onPrepared(MediaPlayer player) {
		// The media player is done preparing. That means we can start playing
	
		mState = State.Playing;
		updateNotification(mSongTitle);
		configAndStartMediaPlayer();
		isMediaplayerSkipping = true;
		isMPRunning = 1;

		// MediaPlayer returns -1 here when no duration is known, as with a live stream.
		totalDurationMediaPlayer = player.getDuration();

		setMediaPlayerRunningPosition();
	}

	 void updateNotification(String text) {
	 }

	/**
	 * Builds the player notification and starts the service in the
	 * foreground.
	 */
	 void setUpAsForeground(String text) {

		CharSequence contentTitle = MyPreference
				.getInstance(getApplicationContext()).getLastAlbumURLTitle();

		// Set only once, on the first call.
		if (mPrevious == null)
			mPrevious = contentTitle;

		long when = System.currentTimeMillis();
		notification1 = new Notification(R.drawable.app_icon, contentTitle, when);
		Context context = getApplicationContext();
		Intent notificationIntent = new Intent(context, HomeActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification1.flags |= Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.noti);

		contentView.setTextViewText(R.id.status_text, contentTitle);

		Intent btnPlayPause = new Intent("send_to_service_data_rec");
		btnPlayPause.putExtra("activityMessage", 19);
		// Both broadcast PendingIntents use request code 1000 but carry different actions, so they
		// stay distinct. FLAG_UPDATE_CURRENT replaces their extras each time.
		PendingIntent intentPlayPause = PendingIntent.getBroadcast(
				getApplicationContext(), 1000, btnPlayPause,
				PendingIntent.FLAG_UPDATE_CURRENT);

		contentView.setOnClickPendingIntent(R.id.btnPlayPause,
				intentPlayPause);

		Intent btnClose = new Intent("send_to_service_data_rec1");
		btnClose.putExtra("activityMessage", 1);
		PendingIntent intentClose = PendingIntent.getBroadcast(
				getApplicationContext(), 1000, btnClose,
				PendingIntent.FLAG_UPDATE_CURRENT);

		contentView.setOnClickPendingIntent(R.id.btnClose, intentClose);

		Intent btnStatusIcon = new Intent(getApplicationContext(),
				HomeActivity.class);
		btnStatusIcon.putExtra("comefrom", "music_player");
		btnStatusIcon.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent intentStatusIcon = PendingIntent.getActivity(
				getApplicationContext(), 1000, btnStatusIcon,
				PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.status_icon, intentStatusIcon);

		notification1.contentView = contentView;

		notification1.contentIntent = pendingIntent;
		// The later notify calls with the same id replace this foreground notification.
		startForeground(NOTIFICATION_ID, notification1);
	}

	/**
	 * Called when we gain audio focus
	 */
	public void onGainedAudioFocus() {
	

		mAudioFocus = AudioFocus.Focused;

		// restart media player with new focus settings
		if (mState == State.Playing)
			configAndStartMediaPlayer();
	}

	/**
	 * Called when we lose audio focus; canDuck tells whether we may keep
	 * playing at a lower volume
	 */
	public void onLostAudioFocus(boolean canDuck) {
	

		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck
				: AudioFocus.NoFocusNoDuck;

		// start/restart/pause media player with new focus settings
		if (mPlayer != null && mPlayer.isPlaying())
			configAndStartMediaPlayer();
	}

	/**
	 * Called when the service is destroyed.
	 */

	public void onDestroy() {
	

		// Service is being killed, so make sure we release our resources
		mState = State.Stopped;
		relaxResources(true);
		stopForeground(true);
		// The player is released before focus is abandoned, so nothing plays without focus.
		giveUpAudioFocus();
		Log.e(TAG, "onDestory onDestory of step service");
		isMPRunning = 0;
		wakeLock.release();
		handler.removeCallbacks(notification);

		isRunning = false;

		// The receiver was registered with both the context and LocalBroadcastManager, so it is
		// removed from each.
		unregisterReceiver(requestBroadCast);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(requestBroadCast);
	}

	/** Broadcast receiver to receive intent. */
	private class RequestDataBroadCast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase("sleeper_time_broadcast")) {
				// Pauses only once the sleep counter reports that it has finished.
				if (SleepCounter.timer_finished)
					processPauseRequest();
			} else if (intent.getAction().equalsIgnoreCase(
					"send_to_service_data_rec1")) {
				stopForeground(true);
				stopSelf();

			}

			else {

				// get the message from intent
				int activityMessage = intent.getIntExtra("activityMessage", 0);

				// Message codes are 111 track list, 15 seek, 16 stop service, 17 report position,
				// 18 pause, 19 toggle, 11 stop, 13 pause, 12 play and 14 play last URL. A missing
				// extra gives 0, which matches no case.
				switch (activityMessage) {

				case 111:
					// track list update
					mStationList = (ArrayList<CurrentPlayListBean>) intent
							.getSerializableExtra("track_list");

					break;

				case 15:
					// seek to position

					mPlayer.seekTo(intent
							.getIntExtra("mediaPlayersCurrentPosition", 0));

					break;
				case 16:
					// stop the service
					stopForeground(true);
					stopSelf();
					break;

				case 17:
					setMediaPlayerRunningPosition();
					break;

				case 18:
					// Pauses without updating isMPRunning, the Wi-Fi lock or the notification.
					mediaPlayerReset();
					break;

				case 19:

					// toggle play/pause
					
					if (isMediaPlayerRunning()==1) {

						// notification1 is set by setUpAsForeground.
						notification1.contentView.setImageViewResource(
								R.id.btnPlayPause, R.drawable.play_icon);

						mNotificationManager
								.notify(NOTIFICATION_ID, notification1);
						processPauseRequest();

					} else {
						notification1.contentView.setImageViewResource(
								R.id.btnPlayPause, R.drawable.pause_icon);
						mNotificationManager
								.notify(NOTIFICATION_ID, notification1);
						processPlayRequest();
						

					}

					break;

				case 11:
						// stop
						processStopRequest();
						
					break;
					
				case 13:
							// pause
							processPauseRequest();
							
							notification1.contentView.setImageViewResource(
									R.id.btnPlayPause, R.drawable.play_icon);

							mNotificationManager
									.notify(NOTIFICATION_ID, notification1);
					break;

				case 12:
						// play
						processPlayRequest();
						
						notification1.contentView.setImageViewResource(
								R.id.btnPlayPause, R.drawable.pause_icon);
						mNotificationManager.notify(NOTIFICATION_ID,
								notification1);

					break;

				case 14:
					// play the last selected song
					Logger.error("Play Song..."+myPreference.getLastAlbumURL());
					playNextSong(myPreference.getLastAlbumURL());
					
					break;

				}

			}
		}
	}

	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	private final IBinder mBinder = new StepBinder();

	public static boolean isRunning() {
		return isRunning;
	}

	public boolean isLoaderRemoved() {
		return loaderRemoved;
	}

	/**
	 * 0 stopped, 1 playing, 2 paused. It is static so callers can read it without binding.
	 */
	public static int isMediaPlayerRunning() {
		return isMPRunning;
	}

	public static int getMediaPlayerDuration() {

		return totalDurationMediaPlayer;
	}

	public class StepBinder extends Binder {
		
		 /**
		  * Gives same-process clients direct access to this service instance.
		  */
		 CopyOfMusicService getService() {
			return CopyOfMusicService.this;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	private void setMediaPlayerRunningPosition() {

		// Only while actually playing: it saves the title and sends message 9.
		if (mPlayer != null && mPlayer.isPlaying()) {

			handler.removeCallbacks(notification);

			myPreference.setLastAlbumURLTitle(mSongTitle);

			intentForActivity.putExtra("serviceMessage", 9);
			LocalBroadcastManager.getInstance(getApplicationContext())
					.sendBroadcast(intentForActivity);

		}
	}

	private void mediaPlayerReset() {
	

		if (mPlayer != null) {
			mPlayer.pause();
			mState = State.Paused;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.error("ddddddddddddddddddddddddd  completer");
		// Pauses only if mState is Playing. isMPRunning is then forced to 0 so the UI treats the
		// track as ended.
		processPauseRequest();
		isMPRunning = 0;
		intentForActivity.putExtra("serviceMessage", 5);
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intentForActivity);
		
		notification1.contentView.setImageViewResource(
				R.id.btnPlayPause, R.drawable.play_icon);

		mNotificationManager
				.notify(NOTIFICATION_ID, notification1);
		
	}


}
