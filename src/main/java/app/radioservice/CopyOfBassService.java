package app.radioservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.syvatra.app.HomeActivity;
import com.syvatra.app.R;
import com.syvatra.app.interfaces.BassInterface;
import com.un4seen.bass.BASS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class CopyOfBassService extends Service
{

	Object lock = new Object();
	private String fileToPlay = "";

	private BassInterface activity;
	private int chan;

	private String _info = "";
	private String error;
	int req; // request number/counter

	Runnable timer;
	private final IBinder mBinder = new BassServiceBinder();

	private Notification notification;
	private PendingIntent pendIntent;
	
	/**
	 * The callbacks go to the object set here, on the thread that created the service; with none
	 * set they are skipped.
	 */
	public void setActivity(BassInterface act)
	{
		this.activity=act;
	}

	public class BassServiceBinder extends Binder
	{
		public CopyOfBassService getService()
		{
			return CopyOfBassService.this;

		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	Handler handler = new Handler();

	// hook to catch metadata updates
	BASS.SYNCPROC MetaSync = new BASS.SYNCPROC() {
		public void SYNCPROC(int handle, int channel, int data, Object user) {
			DoMeta();
		}
	};

	// hook to catch the stream on stop event
	BASS.SYNCPROC EndSync = new BASS.SYNCPROC()
	{
		public void SYNCPROC(int handle, int channel, int data, Object user)
		{
			if(activity!=null){
				activity.onStreamStatus("not playing");
				activity.onStreamTitle("");
				activity.onStreamInfo("");
			}
		}
	};

	// download progress processing
	BASS.DOWNLOADPROC StatusProc = new BASS.DOWNLOADPROC()
	{
		public void DOWNLOADPROC(ByteBuffer buffer,
				int length, Object user)
		{
			if (buffer != null && length == 0
					&& (Integer) user == req)
			{ // got HTTP/ICY tags, and
				// this is still the
													// current request
				String[] s;
				try
				{
					// Get a decoder for the ISO-8859-1 charset
					CharsetDecoder dec = Charset
							.forName("ISO-8859-1")
							.newDecoder();

					// The put advances temp's position to its limit, so it is reset to 0 or the
					// decoder would see no remaining bytes.
					ByteBuffer temp = ByteBuffer
							.allocate(buffer.limit());
					temp.put(buffer);
					temp.position(0);

					// Decode the buffer
					CharBuffer out = dec.decode(temp);

					// Convert the CharBuffer to string and
					// split the lines
					s = out.toString().split("\0");

				} catch (Exception ex)
				{
					// Returning here also skips the recording append below for this callback.
					return; // error
				}
				
				handler.post(new RunnableParam(
						s[0])
				{
					public void run()
					{
						if(activity!=null)
							activity.onStreamInfo((String) param);
					}
				});

				long pos = (BASS
						.BASS_StreamGetFilePosition(
								chan, BASS.BASS_FILEPOS_BUFFER)
						* 100 / BASS
						.BASS_StreamGetFilePosition(
								chan, BASS.BASS_FILEPOS_END)); // percentage of
															// buffer filled

			}
			// Data from superseded requests is neither recorded nor used to close the file.
			if (buffer != null && (Integer) user == req)
			{
				// append the stream data to the file while recording
			if(isRec)
			{
				Log.e("Enter ","Downloaing.....");
				file=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Radio World/"+"temp_radioW.mp3");
				file.getParentFile().mkdirs();
				try
				{
					if(fileChannel!=null)
						fileChannel.close();

					// The file is opened in append mode, so each chunk lands after the earlier
					// ones and existing content is never truncated here.
					fileChannel = new FileOutputStream(file, true).getChannel();
					
					fileChannel.write(buffer);
					
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}else
			{
				// Once recording is switched off, the channel is closed on the next data chunk
				// that arrives, not at the moment download(false) is called.
				try {
					if(fileChannel!=null){
					fileChannel.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				}
		}
	};

	public CopyOfBassService()
	{
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// timer and notification are created only when initialisation succeeds, and Play relies on
		// both.
		if (BASS.BASS_Init(-1, 44100, 0))
		{
			BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, 1);

			BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0);

			timer = new Runnable()
			{
				public void run()
				{
					Log.e("Calling"," Runnable:---");
					long pos = (BASS
							.BASS_StreamGetFilePosition(
									chan, 
									BASS.BASS_FILEPOS_BUFFER)
									* 100 / BASS
									.BASS_StreamGetFilePosition(
											chan,
											BASS.BASS_FILEPOS_END)); // percentage
					// of
					// buffer
					// filled

					// still buffering while connected
					if (pos <= 75
							&& BASS.BASS_StreamGetFilePosition(
									chan,
									BASS.BASS_FILEPOS_CONNECTED) != 0)
					{
						if(activity!=null)
							activity.onStreamStatus(String.format(
									"\u221a\u00f1ny\u221a\u00bakleme... %d%%",
									pos));
						// Polls every 50 ms until more than 75% is buffered or the connection
						// ends. For example, 30000 of 100000 bytes buffered gives 30%, so it keeps
						// waiting.
						handler.postDelayed(this,
								50);
					} else
					{
						// display the name and URL
						
						String[] tags = (String[]) BASS
								.BASS_ChannelGetTags(
										chan,
										BASS.BASS_TAG_ICY); // try
																								// ICY
																								// tags
																								// first

						if (tags == null)
							tags = (String[]) BASS
							.BASS_ChannelGetTags(
									chan,
									BASS.BASS_TAG_HTTP); // else
																									// try
																									// HTTP
																									// headers

						if (tags != null)
						{
							for (String s : tags)
							{
								// Case-insensitive prefix match. substring(9) drops the
								// 9-character "icy-name:" prefix.
								if (s.regionMatches(
										true,
										0,
										"icy-name:",
										0,
										9))
								{
									if(activity!=null)
										activity.onStreamStatus(s
											.substring(9));
								} else if (s
										.regionMatches(
												true,
												0,
												"icy-url:",
												0,
												8)){
									if(activity!=null)
										activity.onStreamInfo(s
											.substring(8));
								}								
							}
						}

						// set sync for meta data updates
						DoMeta();
						// Syncs are attached only after buffering finishes, just before playback
						// starts.
						BASS.BASS_ChannelSetSync(chan,
								BASS.BASS_SYNC_META,
								0, MetaSync, 0);
						BASS.BASS_ChannelSetSync(chan,
								BASS.BASS_SYNC_OGG_CHANGE,
								0, MetaSync, 0);
						BASS.BASS_ChannelSetSync(chan,
								BASS.BASS_SYNC_END, 0,
								EndSync, 0); // set sync for end of stream
						BASS.BASS_ChannelPlay(chan, false); // play it!
					}
				}
			};

			Intent notificationIntent = new Intent(this,
					HomeActivity.class);

			// Brings an existing HomeActivity forward instead of stacking a new instance.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			pendIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			// Create notification to be displayed while the service runs
			notification = new Notification(R.drawable.ic_launcher,
					"Android Media Player", System.currentTimeMillis());
			notification.flags |= Notification.FLAG_NO_CLEAR;
		}

	}

	@Override
	public void onDestroy()
	{
		// clean up
		handler.removeCallbacks(timer);
		BASS.BASS_Free();
		stopForeground(true);
		super.onDestroy();
	}

	// update stream metadata
	void DoMeta()
	{
		String meta = (String) BASS.BASS_ChannelGetTags(
				chan, BASS.BASS_TAG_META);

		if (meta != null)
		{ // got Shoutcast metadata
			int ti = meta.indexOf("StreamTitle='");
			if (ti >= 0)
			{
				// ti + 13 skips the 13 characters of "StreamTitle='", and the title ends at "';". For
				// example, "StreamTitle='Don't Go';" yields "Don't Go".
				String title = meta.substring(ti + 13,
						meta.indexOf("';", ti + 13));
				if(activity!=null)
					activity.onStreamTitle(title);
			}

		} else
		{
			String[] ogg = (String[]) BASS
			.BASS_ChannelGetTags(chan,
					BASS.BASS_TAG_OGG);
			if (ogg != null)
			{
				String artist = null, title = null;
				for (String s : ogg)
				{
					if (s.regionMatches(true, 0,
							"artist=", 0, 7))
						artist = s.substring(7);
					else if (s.regionMatches(true,
							0, "title=", 0, 6))
						title = s.substring(6);
				}
				// A title is required; the artist is optional and is appended as "title - artist".
				if (title != null)
					if (artist != null)
					{
						
							if(activity!=null)
								activity.onStreamTitle(title + " - "
								 + artist);
						
					}
					else
					{
						if(activity!=null)
						activity.onStreamTitle(title);
					}

			}
		}
	}

	public void Play(String string)
	{	
		BASS.BASS_StreamFree(chan);
		new Thread(new OpenURL(string)).start();
		// The notification shows fileToPlay, so setNotificationTitle must be called before Play
		// for the new name to appear.
		notification.setLatestEventInfo(this, "Radyo", fileToPlay,pendIntent);
		startForeground(1, notification);

		
	}

	public void Pause()
	{
		
	}

	private boolean isRec;
	private File file;
	FileChannel fileChannel;
	public void download(boolean isRec)
	{
		this.isRec=isRec;
	}

	public class OpenURL implements Runnable
	{
		String url;

		public OpenURL(String url)
		{
			this.url = url;
		}

		public void run()
		{
			int r;
			synchronized (lock)
			{ // make sure only 1 thread at a time can do the following
				// Each open takes a new request number under the lock. The number is passed to
				// StatusProc as the user value and checked again after the blocking open, so
				// streams from older requests are ignored or freed.
				r = ++req; // increment the request counter for this request
			}
			BASS.BASS_StreamFree(chan); // close old stream

			if(activity!=null){
				activity.onStreamStatus("Ba\u0192\u00fclan\u0192\u00b1yor...");
				activity.onStreamTitle("");		
				activity.onStreamInfo("");
			}
			int c = BASS.BASS_StreamCreateURL(
					url,
					0,
					BASS.BASS_STREAM_BLOCK
							| BASS.BASS_STREAM_STATUS
							| BASS.BASS_STREAM_AUTOFREE, StatusProc, r); // open URL

			synchronized (lock)
			{ // make sure only 1 thread at a time can do the following
				// If Play was called again while this open was blocking, this stream is freed and
				// never becomes chan, so only the latest request plays.
				if (r != req)
				{ // there is a newer request, discard this stream
					if (c != 0)
						BASS.BASS_StreamFree(c);
					return;
				}
				chan = c; // this is now the current stream
			}
			
			// A handle of 0 means the stream could not be created.
			if (chan == 0)
			{
				if(activity!=null){
					activity.onStreamStatus("Ba\u0192\u00fclanamad\u0192\u00b1");
					activity.onError("Bu yay\u0192\u00b1n yok yada ba\u0192\u00fclanamad\u0192\u00b1");
				}
				
			} else
			{
				// start the buffering timer, which sets the syncs and plays
				Log.e("OpenURL:>", "OpenURL:->Play Song");
				handler.removeCallbacks(timer);
				handler.postDelayed(timer, 50);
			}
		}
	}

	// runnable carrying a parameter for the UI thread
	class RunnableParam implements Runnable
	{
		Object param;

		RunnableParam(Object p)
		{
			param = p;
		}

		public void run()
		{
			
		}
	}

	public int getChannel()
	{
		return chan;
	}

	public void setNotificationTitle(String name) {
		this.fileToPlay=name;
	}
}
