/*
 * Plays internet radio streams or local audio files through the BASS library, reports status,
 * titles and buffering progress to the UI with local "senddata" broadcasts, can append downloaded
 * stream bytes to a file, and keeps a foreground notification with play/pause and close buttons.
 * Requests arrive as "activityMessage" codes at RequestDataBroadCast; code 21 calls playNextSong,
 * which starts an OpenURL thread that creates the stream and posts the timer runnable. The timer
 * polls the buffer every 50 ms, then reads tags, installs the MetaSync and EndSync callbacks and
 * starts playback. The shared state is the static chan handle and the req counter guarded by lock.
 * intentForActivity is created only in onStartCommand, so the service must be started, not only
 * bound, before any message is sent.
 */
package app.radioservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import app.imageloader.ImageLoader;
import app.preference.MyPreference;
import app.util.Logger;
import app.util.SleepCounter;

import com.syvatra.app.HomeActivity;
import com.syvatra.app.R;
import com.un4seen.bass.BASS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class BassService extends Service {

	/**
	 * Extension of the recording file; the timer switches it to ".aac" for AAC streams, and
	 * onDestroy and code 26 reset it to ".mp3".
	 */
	public static String fileformat=".mp3";
	/**
	 * Static play flag that is flipped by the pause, resume and notification-button paths and
	 * cleared on stop or destroy.
	 */
	public static boolean isMusicPlaying=false;
	/**
	 * Handle of the current BASS stream; 0 means the last open failed.
	 */
	public static int chan;
	/**
	 * Channel to the recording file; StatusProc closes and reopens it for every downloaded block.
	 */
	private FileChannel fileChannel;
	private File file;
	private boolean isRec;

	private String fileToPlay = "";

	/**
	 * Set by OpenURL from the URL scheme; tells the timer whether to wait for prebuffering.
	 */
	private boolean isFileFromUrl=true;

	/**
	 * A single intent is reused for every status message and copied on each send, so extras from
	 * an earlier message stay on it until overwritten.
	 */
	private Intent intentForActivity;

	private RequestDataBroadCast requestBroadCast;

	private NotificationManager mNotificationManager;

	private Notification notification;

	private PendingIntent pendIntent;

	private MyPreference myPreference;
	 
	// Binder given to clients
	private final IBinder mBinder = new BassServiceBinder();

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	/**
	 * Class used for the client Binder. Because we know this service always runs
	 * in the same process as its clients, we don't need to deal with IPC.
	 */
	public class BassServiceBinder extends Binder {
		public BassService getService() {
			return BassService.this;
		}
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.error("Service Created.....");


		// On BASS init failure (default device, 44100 Hz) the receivers, preference, notification
		// manager and timer are never set up.
		if (!BASS.BASS_Init(-1, 44100, 0)) return;


		myPreference = MyPreference.getInstance(getApplicationContext());
		requestBroadCast = new RequestDataBroadCast();
		mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Both notification button actions go to the same receiver, which tells them apart by
		// action.
		registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data"));
		registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data1"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(requestBroadCast, new IntentFilter("sleeper_time_broadcast"));

		Log.e("Main", "Logger Value  l;;l;l;  "
				+ BASS.BASS_PluginLoad("libbass_aac.so", 0));

		// Playlist URLs are processed by the stream-create call, and prebuffering is left to the
		// timer runnable instead of the create call.
		BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, 1);
		BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0);

		// Waits for the stream to prebuffer, then starts playback
		timer = new Runnable() {
			public void run() {
				if (isFileFromUrl) {
					Log.e("Calling", " Runnable:---");

					// Buffered bytes as a percentage of the file length, e.g. 300000 of 400000
					// gives 75, which is not over 75, so the loop waits again.
					long progress = BASS.BASS_StreamGetFilePosition(chan,
							BASS.BASS_FILEPOS_BUFFER)
							* 100
							/ BASS.BASS_StreamGetFilePosition(chan,
							BASS.BASS_FILEPOS_END); // percentage of buffer filled

					BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
					BASS.BASS_ChannelGetInfo(chan, info);

					// Only AAC changes the extension; any other type keeps the previous value.
					if (info.ctype == BASS.BASS_CTYPE_STREAM_AAC)
						fileformat = ".aac";
					else
						Logger.error("  Type" + info.ctype);


					// Playback starts once the buffer is over 75% full or the download connection
					// has closed.
					if (progress > 75
							|| BASS.BASS_StreamGetFilePosition(chan,
							BASS.BASS_FILEPOS_CONNECTED) == 0) { // over 75% full (or end of download)
						// get the broadcast metadata

						String[] icy = (String[]) BASS.BASS_ChannelGetTags(chan,
								BASS.BASS_TAG_ICY);
						if (icy == null)
							icy = (String[]) BASS.BASS_ChannelGetTags(chan,
									BASS.BASS_TAG_HTTP); // no ICY tags, try HTTP

						if (icy != null) {
							for (String s : icy) {
								// Case-insensitive prefix match: "icy-name:Radio One" sends "Radio
								// One" with code 4, the same code used for buffering progress.
								if (s.regionMatches(true, 0, "icy-name:", 0, 9)) {
									intentForActivity.putExtra("serviceMessage", 4);
									intentForActivity.putExtra("message", s.substring(9));
									LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));  // send the station name
								} else if (s.regionMatches(true, 0, "icy-url:", 0, 8)) {
								}
							}
						}
						// get the stream title and set sync for subsequent titles
						DoMeta();
						// From here on, BASS calls MetaSync for each new title and EndSync when
						// the stream ends.
						BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_META, 0,
								MetaSync, 0); // Shoutcast
						BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_OGG_CHANGE, 0,
								MetaSync, 0); // Icecast/OGG tags
						BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0,
								EndSync, 0);
						BASS.BASS_ChannelPlay(chan, false);

					} else {


						intentForActivity.putExtra("serviceMessage", 4);
						intentForActivity.putExtra("message", String.format("Ön Yükleme... %d%%", progress));
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));

						// Reposts itself until the condition holds; onDestroy and OpenURL remove
						// pending runs.
						handler.postDelayed(this, 50);
					}

				} else {
					// Local files need no buffering wait, so playback starts at once.
					BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0,
							EndSync, 0);
					BASS.BASS_ChannelPlay(chan, false);
				}
			}
		};

	}

	/**
	 * START_NOT_STICKY means the system does not recreate the service after killing it.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		intentForActivity=new Intent("senddata");
		return Service.START_NOT_STICKY;
	}

	/**
	 * Counts open requests; only the stream from the latest number is kept.
	 */
	int req; // request number/counter
	Object lock = new Object();


	/**
	 * Returns before the stream is open: OpenURL runs on a new thread, while BASS_Start resumes
	 * output that code 24 may have paused and the notification is shown at once.
	 */
	public void playNextSong(String url) {
		BASS.BASS_StreamFree(chan);
		new Thread(new OpenURL(url)).start();
		BASS.BASS_Start();
		isMusicPlaying = true;
		setUpAsForeground(fileToPlay);

	}

	Handler handler = new Handler();
	Runnable timer;

	public class OpenURL implements Runnable {
		String url;

		public OpenURL(String url) {
			this.url = url;
		}

		public void run() {
			int r;
			// Two quick calls get numbers 1 and 2; if request 1 finishes later, it sees req is 2
			// and frees its own stream.
			synchronized (lock) { // make sure only 1 thread at a time can do the following
				r = ++req; // increment the request counter for this request
			}
			BASS.BASS_StreamFree(chan); // close old stream

			intentForActivity.putExtra("serviceMessage", 1);
			intentForActivity.putExtra("message", "Bağlanıyor...");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));

			int c = 0;
			if (url.startsWith("http:") || url.startsWith("https:")) {
				// streaming from internet
				isFileFromUrl = true;
				// The request number is passed as the user value so StatusProc can ignore data
				// from older requests; BASS_STREAM_STATUS also delivers the HTTP/ICY headers to
				// StatusProc.
				c = BASS.BASS_StreamCreateURL(url, 0, BASS.BASS_STREAM_BLOCK | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_AUTOFREE, StatusProc, r);
			} else {
				isFileFromUrl = false;

				c = BASS.BASS_StreamCreateFile(url, 0, 0, 0);
			}
			synchronized (lock)

			{ // make sure only 1 thread at a time can do the following
				if (r != req) { // there is a newer request, discard this stream
					if (c != 0)
						BASS.BASS_StreamFree(c);
					return;
				}
				chan = c; // this is now the current stream
			}
			// Code 2 tells the UI the stream could not be opened.
			if (chan == 0) {
				intentForActivity.putExtra("serviceMessage", 2);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));
			} else {
				Log.e("OpenURL:>", "OpenURL:->Play Song");
				// Removing first keeps a single polling loop when requests overlap.
				handler.removeCallbacks(timer);
				handler.postDelayed(timer, 50);
			}
		}
	}


	void DoMeta()

	{
		String meta = (String) BASS.BASS_ChannelGetTags(chan,
				BASS.BASS_TAG_META);
		if (meta != null) { // got Shoutcast metadata
			// For "StreamTitle='Song';StreamUrl='';" the title is "Song"; 13 is the length of
			// "StreamTitle='".
			int ti = meta.indexOf("StreamTitle='");
			if (ti >= 0) {
				String title = meta.substring(ti + 13,
						meta.indexOf("';", ti + 13));
				intentForActivity.putExtra("serviceMessage", 3);
				intentForActivity.putExtra("message", title);  // send the stream title
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));

			}
		} else {
			String[] ogg = (String[]) BASS.BASS_ChannelGetTags(chan,
					BASS.BASS_TAG_OGG); // got Icecast/OGG tags
			if (ogg != null) {
				String artist = null, title = null;
				// OGG comments "ARTIST=X" and "TITLE=Y" produce "Y - X"; without an artist only
				// the title is sent, and without a title nothing is sent.
				for (String s : ogg) {
					if (s.regionMatches(true, 0, "artist=", 0, 7))
						artist = s.substring(7);
					else if (s.regionMatches(true, 0, "title=", 0, 6))
						title = s.substring(6);
				}
				if (title != null) {
					if (artist != null) {
						intentForActivity.putExtra("serviceMessage", 3);
						intentForActivity.putExtra("message", title + " - " + artist);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));
					} else {
						intentForActivity.putExtra("serviceMessage", 3);
						intentForActivity.putExtra("message", title);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));
					}
				}
			}
		}

	}

	// Update stream metadata
	BASS.SYNCPROC MetaSync = new BASS.SYNCPROC() {
		// Re-reads the tags whenever BASS reports new metadata.
		public void SYNCPROC(int handle, int channel, int data, Object user) {
			DoMeta();
		}
	};
	
	/**
	 * Same flag that code 22 sets; StatusProc checks it on every block.
	 */
	public void download(boolean isRec) {
		this.isRec = isRec;
	}

	public int getChannel() {
		return chan;
	}

	public void setNotificationTitle(String fileToPlay) {
		this.fileToPlay = fileToPlay;
	}

	public void Pause() {
	}

	/**
	 * Swaps the button icon on notification 1; the NullPointerException catch covers calls made
	 * before setUpAsForeground has built the notification.
	 */
	void updateNotification(String playPause) {
		try {
			// "pause" is matched case-sensitively and "play" case-insensitively; other strings
			// change nothing.
			if (playPause.equals("pause")) {
				notification.contentView.setImageViewResource(R.id.btnPlayPause,
						R.drawable.play_icon);
				mNotificationManager.notify(1, notification);
				isMusicPlaying=false;
			} else if(playPause.equalsIgnoreCase("play")) {

				notification.contentView.setImageViewResource(R.id.btnPlayPause,
						R.drawable.pause_icon);
				mNotificationManager.notify(1, notification);
				isMusicPlaying=true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}


	// initialize service in foreground state
	void setUpAsForeground(String text) {



		// Ticker and status text come from the stored album title.
		CharSequence tickerText = MyPreference.getInstance(getApplicationContext()).getLastAlbumURLTitle();
		long when = System.currentTimeMillis();
		notification = new Notification(R.drawable.app_icon, tickerText,
				when);
		Context context = getApplicationContext();
		Intent notificationIntent = new Intent(context, HomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.noti);
		contentView.setTextViewText(R.id.status_text, tickerText);

		// Uses the stored album image when the loader returns one, otherwise a bundled icon.
		Bitmap mBitmap = ImageLoader
				.getInstance(getApplicationContext())
				.getBitmapForNotifiction(myPreference.getLastAlbumURLImage());

		if (mBitmap != null)
			contentView.setBitmap(R.id.status_icon, "setImageBitmap", mBitmap);
		else
			contentView.setImageViewResource(R.id.status_icon,
					R.drawable.music_icon);


		// The two buttons share request code 1000 but use different actions, so they get separate
		// PendingIntents; FLAG_UPDATE_CURRENT refreshes their extras.
		Intent intentPlayPause = new Intent("send_to_service_data");
		intentPlayPause.putExtra("activityMessage", 29);
		PendingIntent pendIntentPlayPause = PendingIntent.getBroadcast(getApplicationContext(), 1000, intentPlayPause, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.btnPlayPause, pendIntentPlayPause);

		Intent intentClose = new Intent("send_to_service_data1");
		intentClose.putExtra("activityMessage", 1);
		PendingIntent pendIntentClose = PendingIntent.getBroadcast(getApplicationContext(), 1000, intentClose, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.btnClose, pendIntentClose);

		// Tapping the icon reopens HomeActivity with CLEAR_TOP and marks where it came from.
		Intent intentHome = new Intent(getApplicationContext(),HomeActivity.class);
		intentHome.putExtra("comefrom", "music_player");
		intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendIntentHome = PendingIntent.getActivity(getApplicationContext(), 1000, intentHome, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.status_icon, pendIntentHome);

		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		// Id 1 is the same id updateNotification and code 26 use.
		startForeground(1, notification);
	}


	class RunnableParam implements Runnable {
		Object param;

		RunnableParam(Object p) {
			param = p;
		}

		public void run() {
		}
	}

	// Notify clients that the stream has ended
	BASS.SYNCPROC EndSync = new BASS.SYNCPROC() {
		// Sends code 1 with "Not Playing..." so the UI shows the stream has ended.
		public void SYNCPROC(int handle, int channel, int data, Object user) {
			Logger.error("End Data");
			intentForActivity.putExtra("serviceMessage", 1);
			intentForActivity.putExtra("message", "Not Playing...");
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(intentForActivity));
		}
	};

	// Write received data to file

	BASS.DOWNLOADPROC StatusProc = new BASS.DOWNLOADPROC() {
		public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {


			// A call with length 0 carries header text, which is decoded as ISO-8859-1 and split
			// on NUL; a decoding error returns before the recording step.
			if (buffer != null && length == 0
					&& (Integer) user == BassService.this.req) {


				try {
					CharsetDecoder dec = Charset.forName("ISO-8859-1")
							.newDecoder();

					ByteBuffer temp = ByteBuffer.allocate(buffer.limit());
					temp.put(buffer);
					temp.position(0);

					dec.decode(temp).toString().split("\0");

				} catch (Exception e) {
					return;
				}
				long downloadprogress = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_BUFFER)
						* 100 / BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END);
			}


			// Blocks tagged with an older request number, e.g. user 1 while req is 2, are ignored.
			if (buffer != null && (Integer) user == BassService.this.req) {
				if (isRec) {
					// The file is opened in append mode, so data accumulates across blocks and
					// across sessions.
					file = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/Radiobox/temp_radioW" + fileformat);
					file.getParentFile().mkdirs();

					try {
						if (fileChannel != null)
							fileChannel.close();
						fileChannel = new FileOutputStream(file,
								true).getChannel();
						fileChannel.write(buffer);   //Write the File :)
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// When recording is off, the channel left by an earlier recording is closed.
					try {
						if (fileChannel != null) {
							fileChannel.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


			}
		}
	};


	@Override
	public void onDestroy() {
		Logger.error("Service Destory.....");
		isMusicPlaying=false;
		fileformat=".mp3";
		// The timer is removed before BASS_Free so no pending poll queries a freed stream.
		handler.removeCallbacks(timer);
		BASS.BASS_Free();
		stopForeground(true);
		try {
			// Both registrations are undone in one try, so if the first throws the local one stays
			// registered.
			unregisterReceiver(requestBroadCast);
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(requestBroadCast);
		} catch (Exception e) {
			// receiver was not registered
		}
		super.onDestroy();
	}


	private class RequestDataBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equalsIgnoreCase("sleeper_time_broadcast")){
				// The stream is stopped only if the sleep counter reports it has finished.
				if(SleepCounter.timer_finished){
					BASS.BASS_StreamFree(chan);
					isMusicPlaying=false;
					stopForeground(true);
				}

			}else if(intent.getAction().equalsIgnoreCase("send_to_service_data1")){
				// Close button: frees the stream and removes the foreground notification.
				BASS.BASS_StreamFree(chan);
				isMusicPlaying=false;
				stopForeground(true);
			}else{
				// A missing code reads as 0 and falls through to default.
				int position = intent.getIntExtra("activityMessage", 0);

				switch (position) {
					case 21: // play song
						Logger.error("Play Song..." + myPreference.getLastAlbumURL());
						fileToPlay = myPreference.getLastAlbumURLTitle() + " - " + "playing";
						playNextSong(myPreference.getLastAlbumURL());
						break;

					case 22: // recording on/off
						isRec=intent.getExtras().getBoolean("recStatus");
						break;

					case 23: // refresh metadata
						DoMeta();
						break;

					case 24: // pause
						BASS.BASS_Pause();
						updateNotification("pause");
						isMusicPlaying=false;
						break;

					case 25: // resume
						BASS.BASS_Start();
						updateNotification("play");
						isMusicPlaying=true;
						break;

					case 26: // cancel notification
						mNotificationManager.cancel(1);
						isMusicPlaying=false;
						fileformat=".mp3";
						break;

					case 29: // play/pause button in the notification
						// Toggles from isMusicPlaying, updating the icon before pausing or
						// starting output.
						if(isMusicPlaying){
							notification.contentView.setImageViewResource(R.id.btnPlayPause, R.drawable.play_icon);
							mNotificationManager.notify(1, notification);
							isMusicPlaying = false;
							BASS.BASS_Pause();
						}
						else
						{
							notification.contentView.setImageViewResource(R.id.btnPlayPause, R.drawable.pause_icon);
							mNotificationManager.notify(1, notification);
							isMusicPlaying = true;
							BASS.BASS_Start();
						}
						break;

					default:
						break;
				}

			}

		}

	}


}
