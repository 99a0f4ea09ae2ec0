/*
 * Android service that streams an internet radio URL through the BASS audio library, reports
 * status and stream titles to the UI with local broadcasts, and keeps a foreground notification
 * with play/pause and close buttons. onCreate sets up the default output device, registers one
 * receiver for three actions and builds the timer runnable. onStartCommand creates the shared
 * intentForActivity that the status messages reuse, so it has to run before a stream is opened.
 * Playback goes from playNextSong to OpenURL on a worker thread, then to timer polling on the main
 * handler until the buffer is ready, then to ChannelPlay with sync callbacks for metadata and end
 * of stream. The static chan handle and isMusicPlaying flag are shared by the receiver, the BASS
 * callbacks and outside readers.
 */
package app.musicplayer;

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
	 * Extension of the recording file; the timer switches it to ".aac" when it sees an AAC stream,
	 * and onDestroy puts back ".mp3". Being static, it outlives the service instance.
	 */
	public static String fileformat=".mp3";
	/**
	 * Channel to the recording file, reopened in append mode for each downloaded chunk and closed
	 * once recording is off.
	 */
	private FileChannel fileChannel;
	private File file;
	private boolean isRec;
	public static boolean isMusicPlaying;
	/**
	 * BASS handle of the current stream, 0 when opening failed; assigned under lock in OpenURL and
	 * read by the timer, callbacks and getChannel.
	 */
	public static int chan;
	/**
	 * One "senddata" intent reused for every broadcast, with extras "serviceMessage" (1 status, 2
	 * open failed, 3 title, 4 progress or station name) and "message"; because the object is
	 * reused, a "message" set earlier stays attached when a later broadcast does not overwrite it.
	 */
	private Intent intentForActivity;
	private String fileToPlay = "";
	
	/**
	 * Bound clients call getService on this binder to reach this service instance.
	 */
	private final IBinder mBinder = new BassServiceBinder();
	private PendingIntent pendIntent;
	private Notification notification;
	private NotificationManager  mNotificationManager;
	private MyPreference myPreference;
	private RequestDataBroadCast requestBroadCast;
	
	public class BassServiceBinder extends Binder {
		public BassService getService() {
			// Return this instance of Service so clients can call public
			// methods
			return BassService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// initialize default output device
		if (BASS.BASS_Init(-1, 44100, 0)) {
			myPreference = MyPreference.getInstance(getApplicationContext());
			requestBroadCast = new RequestDataBroadCast();
			mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
			// The same receiver handles two global actions and one local action; onReceive chooses
			// its branch by action.
			registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data"));
			registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data1"));
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(requestBroadCast, new IntentFilter("sleeper_time_broadcast"));

			Log.e("Main", "Logger Value  l;;l;l;  "
					+ BASS.BASS_PluginLoad("libbass_aac.so", 0));
			
			// BASS_CONFIG_NET_PLAYLIST 1 lets BASS_StreamCreateURL follow playlist URLs; with
			// NET_PREBUF 0 it does not wait for buffering, which the timer polls instead.
			BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, 1);
			BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0);

			timer = new Runnable() {
				public void run() {

					Log.e("Calling", " Runnable:---");
					// Buffered bytes as a percentage of the total, e.g. 300000 of 400000 gives 75,
					// which is not above 75, so polling continues.
					long progress = BASS.BASS_StreamGetFilePosition(chan,
							BASS.BASS_FILEPOS_BUFFER)
							* 100
							/ BASS.BASS_StreamGetFilePosition(chan,
									BASS.BASS_FILEPOS_END); // percentage of
															// buffer filled

					BASS.BASS_CHANNELINFO infos = new BASS.BASS_CHANNELINFO();
					
					BASS.BASS_ChannelGetInfo(chan, infos);

					if (infos.ctype==BASS.BASS_CTYPE_STREAM_AAC)
					{
						Logger.error("AAC   Type");
						fileformat=".aac";
					}else{
						Logger.error(
								"  Type"+infos.ctype);
					}
					
					// over 75% full (or download ended), so start playing
					if (progress > 75
							|| BASS.BASS_StreamGetFilePosition(chan,
									BASS.BASS_FILEPOS_CONNECTED) == 0) {
						
						// Reached once buffering exceeds 75% or FILEPOS_CONNECTED reports 0; ICY
						// headers are tried first with HTTP headers as fallback, and each
						// "icy-name:" line is sent as code 4 with its 9-character prefix removed.
						String[] icy = (String[]) BASS.BASS_ChannelGetTags(
								chan, BASS.BASS_TAG_ICY);
						if (icy == null)
							icy = (String[]) BASS.BASS_ChannelGetTags(chan,
									BASS.BASS_TAG_HTTP);
						if (icy != null) {
							for (String s : icy) {
								if (s.regionMatches(true, 0, "icy-name:", 0, 9)) {
									intentForActivity.putExtra("serviceMessage", 4);
									intentForActivity.putExtra("message", s.substring(9));
									LocalBroadcastManager.getInstance(
											getApplicationContext()).sendBroadcast( intentForActivity);
								} else if (s.regionMatches(true, 0, "icy-url:",
										0, 8))
								;
							}
						}
						
						
						// Sends the current title now; the syncs set next call DoMeta again when
						// the metadata changes.
						DoMeta();
						// set sync for meta-data updates
						BASS.BASS_ChannelSetSync(chan,
								BASS.BASS_SYNC_META, 0, MetaSync, 0);
						BASS.BASS_ChannelSetSync(chan,
								BASS.BASS_SYNC_OGG_CHANGE, 0, MetaSync, 0); // detect
																			// Ogg
																			// metadata
																			// changes
						// set sync for end of stream
						BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0,
								EndSync, 0);
						// play it

						BASS.BASS_ChannelPlay(chan, false);
						
						Logger.error("Audio Plyong..................................");

					} else {
						intentForActivity.putExtra("serviceMessage", 4);
						intentForActivity.putExtra("message",
								String.format("\u221a\u00f1ny\u221a\u00bakleme... %d%%", progress));
						LocalBroadcastManager.getInstance(
								getApplicationContext()).sendBroadcast( intentForActivity);
						// Not ready yet: the percentage goes out as code 4 and the runnable
						// re-posts itself every 50 ms on the handler's thread.
						handler.postDelayed(this, 50);
					}
				}
			};
		}

	}

	@Override
	public void onDestroy() {
		// Static state is reset because it outlives this instance, and the pending timer is
		// removed before BASS_Free so it stops polling a freed channel.
		isMusicPlaying=false;
		fileformat=".mp3";
		handler.removeCallbacks(timer);
        BASS.BASS_Free();
        stopForeground(true);
        
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as when BASS_Init failed, so errors here are swallowed.
        try {
        	unregisterReceiver(requestBroadCast);
        	LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(requestBroadCast);
		} catch (Exception e) {
		
		}
        
        super.onDestroy();
    }

	Runnable timer;

	Handler handler = new Handler();

	// used to ensure only the most recent stream is opened
	Object lock = new Object();
	/**
	 * Count of open requests; each OpenURL takes the next value and passes it as user data, so
	 * StatusProc and the check below can tell stale requests apart.
	 */
	int req;

	// download & display the tags
	public class OpenURL implements Runnable {
		String url;

		public OpenURL(String url) {
			this.url = url;
		}

		public void run() {
			// synchronize internal req variable
			int r;
			synchronized (lock) {
				r = ++req;
			}

			// Drops the previous stream before the new download starts.
			BASS.BASS_StreamFree(chan);

			// Code 1 goes out before the open call, which blocks while connecting.
			intentForActivity.putExtra("serviceMessage", 1);
			intentForActivity.putExtra("message", "Ba\u0192\u00fclan\u0192\u00b1yor...");
			LocalBroadcastManager.getInstance(
					getApplicationContext()).sendBroadcast( intentForActivity);

			// create download stream
			int stream = BASS.BASS_StreamCreateURL(url, 0,
					BASS.BASS_STREAM_BLOCK | BASS.BASS_STREAM_STATUS
							| BASS.BASS_STREAM_AUTOFREE, StatusProc, r);
			// check for newer open request - effectively cancelling this one
			synchronized (lock) {
				// The open used BLOCK (download in small chunks), STATUS (pass HTTP/ICY headers to
				// StatusProc) and AUTOFREE (free when playback ends). Example: thread A gets r=1
				// and thread B r=2; when A's open returns, req is 2, so A frees its stream and
				// returns, leaving B's handle in chan.
				if (r != req) {
					if (stream != 0)
						BASS.BASS_StreamFree(stream);
					return;
				}
				chan = stream;
			}

			// A zero handle means the open failed and code 2 is sent; otherwise any earlier timer
			// chain is removed before a new one is posted, so two polls never run at once.
			if (chan == 0) { // failed to open
				intentForActivity.putExtra("serviceMessage", 2);
				LocalBroadcastManager.getInstance(
						getApplicationContext()).sendBroadcast( intentForActivity);
			} else {
				Log.e("OpenURL:>", "OpenURL:->Play Song");
				handler.removeCallbacks(timer);
				handler.postDelayed(timer, 50);
			}
		}
	}

	/**
	 * Frees the current stream on the caller's thread, opens the URL on a new thread and resumes
	 * output that BASS_Pause may have stopped, then posts the foreground notification.
	 */
	public void playNextSong(String data) {
		BASS.BASS_StreamFree(chan);
		new Thread(new OpenURL(data)).start();
		BASS.BASS_Start();
		isMusicPlaying=true;
		setUpAsForeground(fileToPlay);
	}

	public void Pause() {

	}

	/**
	 * Sets the flag StatusProc reads to decide whether downloaded chunks are written to the
	 * recording file.
	 */
	public void download(boolean isRec) {
		this.isRec = isRec;
	}

	public int getChannel() {
		return chan;
	}

	public void setNotificationTitle(String name) {
		this.fileToPlay = name;
	}

	/**
	 * Swaps the play/pause icon and reposts with id 1, the id startForeground used; the catch
	 * covers a notification not yet built or a null status, and other status strings change
	 * nothing.
	 */
	void updateNotification(String playingStatus)
	{
		try {
			if (playingStatus.equals("pause")) {
				notification.contentView.setImageViewResource(
						R.id.btnPlayPause,
						R.drawable.play_icon);
				mNotificationManager.notify(1, notification);
				isMusicPlaying=false;
			} else if (playingStatus.equalsIgnoreCase("play")) {
				notification.contentView.setImageViewResource(
						R.id.btnPlayPause,
						R.drawable.pause_icon);
				mNotificationManager.notify(1, notification);
				isMusicPlaying=true;
			} 
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	void setUpAsForeground(String text) {

		// The title comes from the last selected station stored in preferences.
		CharSequence contentTitle = MyPreference.getInstance(
				getApplicationContext()).getLastAlbumURLTitle();
		long when = System.currentTimeMillis();
		notification = new Notification(R.drawable.app_icon,
				contentTitle, when);

		Context context = getApplicationContext();

		Intent notificationIntent = new Intent(context, HomeActivity.class);
		
		  PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
		  notificationIntent, 0);
		 
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.noti);

		contentView.setTextViewText(R.id.status_text, contentTitle);
		// Uses the station image if ImageLoader returns one and falls back to a built-in icon
		// otherwise.
		Bitmap mBitmap = ImageLoader.getInstance(getApplicationContext())
				.getBitmapForNotifiction(
						myPreference.getLastAlbumURLImage());
		if (mBitmap != null) {
			contentView.setBitmap(R.id.status_icon, "setImageBitmap", mBitmap);
		} else {
			contentView
					.setImageViewResource(R.id.status_icon, R.drawable.music_icon);
		}

		Intent intent = new Intent("send_to_service_data");
		intent.putExtra("activityMessage", 29);
		// The play/pause button broadcasts activityMessage 29 back to this service's receiver.
		PendingIntent pendIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 1000, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.btnPlayPause, pendIntent);
		
		
		Intent intentClose = new Intent("send_to_service_data1");
		intentClose.putExtra("activityMessage", 1);
		// Uses request code 1000 like the play/pause intent, but a different action, so the two
		// PendingIntents stay distinct; the close action makes the receiver stop playback.
		PendingIntent pendIntentClose = PendingIntent.getBroadcast(
				getApplicationContext(), 1000, intentClose,
				PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.btnClose, pendIntentClose);

		Intent intentH = new Intent(getApplicationContext(),
				HomeActivity.class);
		intentH.putExtra("comefrom", "music_player");
		// Tapping the icon brings the home activity forward with CLEAR_TOP, tagged with "comefrom"
		// = "music_player".
		intentH.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingClick = PendingIntent.getActivity(
				getApplicationContext(), 1000, intentH,
				PendingIntent.FLAG_UPDATE_CURRENT);

		contentView.setOnClickPendingIntent(R.id.status_icon, pendingClick);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		startForeground(1, notification);
	}

	// update stream title from metadata
	void DoMeta() {
		String meta = (String) BASS.BASS_ChannelGetTags(chan,
				BASS.BASS_TAG_META);
		if (meta != null) { // got Shoutcast metadata
			// Shoutcast metadata looks like StreamTitle='X';, and the title starts 13 characters
			// after the match, e.g. "StreamTitle='A - B';" yields "A - B". Otherwise the artist=
			// and title= OGG comments give "title - artist" or just the title, and nothing is sent
			// without a title.
			int ti = meta.indexOf("StreamTitle='");
			if (ti >= 0) {
				String title = meta.substring(ti + 13,
						meta.indexOf("';", ti + 13));
				intentForActivity.putExtra("serviceMessage", 3);
				intentForActivity.putExtra("message", title);
				LocalBroadcastManager.getInstance(
						getApplicationContext()).sendBroadcast( intentForActivity);

			}
		} else {
			String[] ogg = (String[]) BASS.BASS_ChannelGetTags(chan,
					BASS.BASS_TAG_OGG);
			if (ogg != null) { // got Icecast/OGG tags
				String artist = null, title = null;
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

						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast( intentForActivity);

					} else {
						intentForActivity.putExtra("serviceMessage", 3);
						intentForActivity.putExtra("message", title);
						LocalBroadcastManager.getInstance(
								getApplicationContext()).sendBroadcast( intentForActivity);
					}
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Creates the shared broadcast intent; START_NOT_STICKY means the system does not recreate
		// the service after killing it.
		intentForActivity = new Intent("senddata");
		return START_NOT_STICKY;

	}

	// update stream title from metadata
	BASS.SYNCPROC MetaSync = new BASS.SYNCPROC() {
		// BASS calls this from its own thread on Shoutcast metadata or OGG tag changes.
		public void SYNCPROC(int handle, int channel,
				int data, Object user) {
			DoMeta();
		}
	};

	// when the stream ends, reset to the "now playing" screen
	BASS.SYNCPROC EndSync = new BASS.SYNCPROC() {
		public void SYNCPROC(int handle, int channel, int data,
				Object user) {
			// At end of stream, code 1 tells the UI nothing is playing.
			intentForActivity.putExtra("serviceMessage", 1);
			intentForActivity.putExtra("message", "Not Playing...");
			LocalBroadcastManager.getInstance(
					getApplicationContext()).sendBroadcast( intentForActivity);
		}
	};

	BASS.DOWNLOADPROC StatusProc = new BASS.DOWNLOADPROC() {
		public void DOWNLOADPROC(ByteBuffer buffer, int length,
				Object user) {
			// A non-null buffer with length 0 is the HTTP/ICY header block sent because of the
			// STATUS flag, and comparing user with req ignores callbacks from superseded requests;
			// the block is decoded as ISO-8859-1 and split on NUL, and a decoding failure returns.
			if (buffer != null && length == 0 && ((Integer) user == req)) { // got HTTP/ICY tags, and this
													// is still the current
													// request
				try {
					CharsetDecoder dec = Charset.forName("ISO-8859-1")
							.newDecoder();
					ByteBuffer temp1 = ByteBuffer.allocate(buffer.limit());
					temp1.put(buffer);
					temp1.position(0);
					dec.decode(temp1).toString().split("\0");
				} catch (Exception e) {
					return;
				}
				
				long progress = BASS.BASS_StreamGetFilePosition(chan,
						BASS.BASS_FILEPOS_BUFFER)
						* 100
						/ BASS.BASS_StreamGetFilePosition(chan,
								BASS.BASS_FILEPOS_END); // percentage of
														// buffer filled

			}

			// For data of the current request: when recording, the previous channel is closed and
			// the temp file under external storage is reopened in append mode to write this chunk;
			// when not recording, any open channel is closed.
			if (buffer != null && ((Integer) user == req)) {

				if (isRec) {

					Log.e("Enter ",
							"Downloaing....." );
					
					file = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/Radio World/temp_radioW"+fileformat);
					file.getParentFile().mkdirs();

					try {
						if (fileChannel != null)
							fileChannel.close();
						fileChannel = new FileOutputStream(file, true).getChannel();
						fileChannel.write(buffer);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						if (fileChannel != null)
						{
							fileChannel.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	private class RequestDataBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			
			// The sleep timer broadcast stops playback and the notification only when SleepCounter
			// reports the timer has finished.
			if(intent.getAction().equalsIgnoreCase("sleeper_time_broadcast"))
			{
				if(SleepCounter.timer_finished)
				{
					BASS.BASS_StreamFree(chan);
					isMusicPlaying=false;
					stopForeground(true);
				}
		
			}else 	if(intent.getAction().equalsIgnoreCase("send_to_service_data1"))
			{
				BASS.BASS_StreamFree(chan);
				isMusicPlaying=false;
				stopForeground(true);
		
			}else{
			
			// Commands from the UI or the notification; a missing extra gives 0, which matches no
			// case.
			int position = intent.getIntExtra("activityMessage", 0);
			
			switch (position) {

			case 21: // play the last selected station

				Logger.error("Play Song..."
						+ myPreference.getLastAlbumURL());

				// Sets the notification text for the last chosen station, then starts its stream.
				fileToPlay = myPreference.getLastAlbumURLTitle()
						+ " - " +
						"playing";
				playNextSong(myPreference.getLastAlbumURL());
				break;
				
			case 24: // pause
				// BASS_Pause and BASS_Start stop and resume all output, not only this channel.
				BASS.BASS_Pause();
				updateNotification("pause");
				isMusicPlaying=false;
				
				break;
				
			case 25: // resume
				BASS.BASS_Start();
				updateNotification("play");
				isMusicPlaying=true;
				
				break;

			case 22: // recording on/off

				// The flag takes effect on the next chunk StatusProc receives.
				isRec = intent.getExtras().getBoolean("recStatus");

				break;

			case 23: // resend the current title

				DoMeta();

				break;
				
			case 29:
				
				// The icon shows the next action: the play icon while paused, the pause icon while
				// playing.
				if (isMusicPlaying) {

					notification.contentView.setImageViewResource(
							R.id.btnPlayPause,
							R.drawable.play_icon);
					mNotificationManager.notify(1, notification);
					isMusicPlaying = false;
					BASS.BASS_Pause();
				} else {

					notification.contentView
							.setImageViewResource(R.id.btnPlayPause,
									R.drawable.pause_icon);
					mNotificationManager.notify(1, notification);
					isMusicPlaying = true;
					BASS.BASS_Start();
				}
				
				break;
			}
			}
		}
	}
	
	
	class RunnableParam implements Runnable {

		Object param;

		RunnableParam(Object p) {
			param = p;
		}

		public void run() {
		}
	}
}
