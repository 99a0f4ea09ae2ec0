/*
 * Stand-in for the BASS audio library, with the members the app calls. It plays no sound (that is
 * the device's part), but does a stream's network work for real with java.net: it connects, hands
 * the response headers and then the audio bytes (ICY metadata taken out) to the DOWNLOADPROC,
 * keeps the latest StreamTitle, runs META and END syncs, and reports file positions, tags and
 * the error code. Local files open with BASS_StreamCreateFile. Play, pause, start, stop and free
 * keep the state that BASS_ChannelIsActive reports.
 */
package com.un4seen.bass;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BASS {

	public static final int BASS_OK = 0;
	public static final int BASS_ERROR_FILEOPEN = 2;
	public static final int BASS_ERROR_HANDLE = 5;
	public static final int BASS_ERROR_INIT = 8;
	public static final int BASS_ERROR_ALREADY = 14;

	public static final int BASS_CONFIG_NET_PREBUF = 15;
	public static final int BASS_CONFIG_NET_PLAYLIST = 21;

	public static final int BASS_STREAM_AUTOFREE = 0x40000;
	public static final int BASS_STREAM_BLOCK = 0x100000;
	public static final int BASS_STREAM_STATUS = 0x800000;

	public static final int BASS_FILEPOS_END = 2;
	public static final int BASS_FILEPOS_CONNECTED = 4;
	public static final int BASS_FILEPOS_BUFFER = 5;

	public static final int BASS_TAG_OGG = 2;
	public static final int BASS_TAG_HTTP = 3;
	public static final int BASS_TAG_ICY = 4;
	public static final int BASS_TAG_META = 5;

	public static final int BASS_SYNC_END = 2;
	public static final int BASS_SYNC_META = 4;
	public static final int BASS_SYNC_OGG_CHANGE = 12;

	public static final int BASS_CTYPE_STREAM_MP3 = 0x10005;
	public static final int BASS_CTYPE_STREAM_AAC = 0x10b00;

	public static final int BASS_ACTIVE_STOPPED = 0;
	public static final int BASS_ACTIVE_PLAYING = 1;
	public static final int BASS_ACTIVE_PAUSED = 3;

	/** Size of the download buffer, which BASS_FILEPOS_END gives for a stream of unknown length. */
	static final int DOWNLOAD_BUFFER = 64 * 1024;

	public interface SYNCPROC {
		void SYNCPROC(int handle, int channel, int data, Object user);
	}

	public interface DOWNLOADPROC {
		void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
	}

	public static class BASS_CHANNELINFO {
		public int freq;
		public int chans;
		public int flags;
		public int ctype;
		public int origres;
		public int plugin;
		public int sample;
		public String filename;
	}

	private static class Sync {
		int handle, type;
		SYNCPROC proc;
		Object user;
	}

	private static class Stream {
		int handle, flags, ctype;
		String name;
		HttpURLConnection connection;
		String[] httpTags;
		volatile String meta;
		long length = -1;
		volatile long downloaded;
		volatile boolean connected, playing, freed;
		final List<Sync> syncs = new ArrayList<Sync>();
	}

	private static final Object lock = new Object();
	private static final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();
	private static final Map<Integer, Integer> config = new HashMap<Integer, Integer>();
	private static boolean initialized;
	private static int output = BASS_ACTIVE_STOPPED;
	private static int lastHandle;
	private static volatile int error = BASS_OK;

	private static boolean fail(int code) {
		error = code;
		return false;
	}

	private static Stream stream(int handle) {
		synchronized (lock) {
			Stream s = streams.get(handle);
			if (s == null)
				error = BASS_ERROR_HANDLE;
			return s;
		}
	}

	/**
	 * The code is one static value shared by all threads, while BASS keeps it per thread.
	 */
	public static int BASS_ErrorGetCode() {
		return error;
	}

	public static boolean BASS_Init(int device, int freq, int flags) {
		synchronized (lock) {
			if (initialized)
				return fail(BASS_ERROR_ALREADY);
			initialized = true;
			output = BASS_ACTIVE_PLAYING;
			return true;
		}
	}

	public static boolean BASS_Free() {
		List<Integer> open;
		synchronized (lock) {
			if (!initialized)
				return fail(BASS_ERROR_INIT);
			initialized = false;
			output = BASS_ACTIVE_STOPPED;
			open = new ArrayList<Integer>(streams.keySet());
		}
		for (int handle : open)
			BASS_StreamFree(handle);
		return true;
	}

	/** AAC is read by this stand-in itself, so loading the plugin only gives it a handle. */
	public static int BASS_PluginLoad(String file, int flags) {
		// The file and flags are ignored and this never fails, while BASS returns 0 when a plugin
		// cannot be loaded.
		synchronized (lock) {
			return ++lastHandle;
		}
	}

	/**
	 * The value is stored but nothing in this stub reads it, so options such as prebuffering or
	 * playlist handling have no effect, unlike in BASS.
	 */
	public static boolean BASS_SetConfig(int option, int value) {
		synchronized (lock) {
			config.put(option, value);
			return true;
		}
	}

	public static boolean BASS_Start() {
		synchronized (lock) {
			if (!initialized)
				return fail(BASS_ERROR_INIT);
			output = BASS_ACTIVE_PLAYING;
			return true;
		}
	}

	public static boolean BASS_Pause() {
		synchronized (lock) {
			if (!initialized)
				return fail(BASS_ERROR_INIT);
			output = BASS_ACTIVE_PAUSED;
			return true;
		}
	}

	/** Stops the output and every channel playing on it. */
	public static boolean BASS_Stop() {
		synchronized (lock) {
			if (!initialized)
				return fail(BASS_ERROR_INIT);
			output = BASS_ACTIVE_STOPPED;
			for (Stream s : streams.values())
				s.playing = false;
			return true;
		}
	}

	private static int add(Stream s) {
		synchronized (lock) {
			s.handle = ++lastHandle;
			streams.put(s.handle, s);
			error = BASS_OK;
			return s.handle;
		}
	}

	/**
	 * The offset and length arguments are ignored and the whole file is taken. The type is guessed
	 * from the first two bytes only, with an ADTS header giving AAC and anything else MP3, while
	 * BASS parses the file and rejects one it cannot decode.
	 */
	public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
		if (!initialized) {
			fail(BASS_ERROR_INIT);
			return 0;
		}
		File f = new File(file);
		byte[] head = new byte[2];
		try (InputStream in = new FileInputStream(f)) {
			if (in.read(head) < 2)
				throw new IOException("empty file");
		} catch (IOException e) {
			fail(BASS_ERROR_FILEOPEN);
			return 0;
		}
		Stream s = new Stream();
		s.flags = flags;
		s.name = file;
		s.length = f.length();
		s.downloaded = s.length;
		s.ctype = isAdts(head) ? BASS_CTYPE_STREAM_AAC : BASS_CTYPE_STREAM_MP3;
		return add(s);
	}

	private static boolean isAdts(byte[] head) {
		return (head[0] & 0xFF) == 0xFF && (head[1] & 0xF6) == 0xF0;
	}

	/**
	 * Connects and reads the response headers in the calling thread, then downloads on a thread
	 * of its own. Returns 0 and sets the error code when the stream can't be opened.
	 */
	public static int BASS_StreamCreateURL(String url, int offset, int flags, final DOWNLOADPROC proc, final Object user) {
		// The offset argument is ignored, so the download always starts at the beginning of the
		// resource.
		if (!initialized) {
			fail(BASS_ERROR_INIT);
			return 0;
		}
		final Stream s = new Stream();
		s.flags = flags;
		s.name = url;
		final InputStream in;
		final int metaint;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestProperty("Icy-MetaData", "1");
			c.setConnectTimeout(10000);
			c.setReadTimeout(20000);
			int code = c.getResponseCode();
			if (code / 100 != 2) {
				c.disconnect();
				fail(BASS_ERROR_FILEOPEN);
				return 0;
			}
			s.connection = c;
			List<String> tags = new ArrayList<String>();
			for (int i = 0; c.getHeaderField(i) != null; i++) {
				String key = c.getHeaderFieldKey(i);
				tags.add(key == null ? c.getHeaderField(i) : key + ": " + c.getHeaderField(i));
			}
			s.httpTags = tags.toArray(new String[0]);
			s.length = c.getContentLengthLong();
			String type = c.getContentType();
			s.ctype = type != null && type.toLowerCase().contains("aac") ? BASS_CTYPE_STREAM_AAC : BASS_CTYPE_STREAM_MP3;
			String mi = c.getHeaderField("icy-metaint");
			metaint = mi == null ? 0 : Integer.parseInt(mi.trim());
			in = c.getInputStream();
		} catch (IOException e) {
			fail(BASS_ERROR_FILEOPEN);
			return 0;
		}
		s.connected = true;
		add(s);
		new Thread("BASS download " + s.handle) {
			public void run() {
				download(s, in, metaint, (s.flags & BASS_STREAM_STATUS) != 0 ? proc : null, user);
			}
		}.start();
		return s.handle;
	}

	private static void download(Stream s, InputStream in, int metaint, DOWNLOADPROC proc, Object user) {
		if (proc != null) {
			StringBuilder headers = new StringBuilder();
			for (String tag : s.httpTags)
				headers.append(tag).append('\0');
			headers.append('\0');
			proc.DOWNLOADPROC(ByteBuffer.wrap(headers.toString().getBytes(StandardCharsets.ISO_8859_1)), 0, user);
		}
		DataInputStream data = new DataInputStream(in);
		byte[] buf = new byte[8192];
		int untilMeta = metaint;
		try {
			while (!s.freed) {
				int want = metaint > 0 ? Math.min(buf.length, untilMeta) : buf.length;
				int n = data.read(buf, 0, want);
				if (n < 0)
					break;
				s.downloaded += n;
				if (proc != null && n > 0 && !s.freed)
					proc.DOWNLOADPROC(ByteBuffer.wrap(buf, 0, n).slice(), n, user);
				untilMeta -= n;
				if (metaint > 0 && untilMeta == 0) {
					untilMeta = metaint;
					byte[] meta = new byte[data.readUnsignedByte() * 16];
					data.readFully(meta);
					String text = new String(meta, StandardCharsets.ISO_8859_1).replace("\0", "");
					if (meta.length > 0 && !text.equals(s.meta)) {
						s.meta = text;
						runSyncs(s, BASS_SYNC_META);
					}
				}
			}
		} catch (IOException e) {
			// the connection ended; handled below as the end of the download
		}
		s.connected = false;
		if (s.freed)
			return;
		if (proc != null)
			proc.DOWNLOADPROC(null, 0, user);
		runSyncs(s, BASS_SYNC_END);
		if ((s.flags & BASS_STREAM_AUTOFREE) != 0)
			BASS_StreamFree(s.handle);
	}

	private static void runSyncs(Stream s, int type) {
		List<Sync> due = new ArrayList<Sync>();
		synchronized (lock) {
			for (Sync sync : s.syncs)
				if (sync.type == type)
					due.add(sync);
		}
		for (Sync sync : due)
			sync.proc.SYNCPROC(sync.handle, s.handle, 0, sync.user);
	}

	public static boolean BASS_StreamFree(int handle) {
		Stream s;
		synchronized (lock) {
			s = streams.remove(handle);
			if (s == null)
				return fail(BASS_ERROR_HANDLE);
			s.freed = true;
			s.playing = false;
		}
		if (s.connection != null)
			s.connection.disconnect();
		return true;
	}

	public static long BASS_StreamGetFilePosition(int handle, int mode) {
		Stream s = stream(handle);
		if (s == null)
			return -1;
		long end = s.length > 0 ? s.length : DOWNLOAD_BUFFER;
		switch (mode) {
		case BASS_FILEPOS_END:
			return end;
		case BASS_FILEPOS_BUFFER:
			return Math.min(s.downloaded, end);
		case BASS_FILEPOS_CONNECTED:
			return s.connected ? 1 : 0;
		default:
			return -1;
		}
	}

	/**
	 * Frequency and channel count are fixed at 44100 Hz stereo whatever the stream holds, and
	 * origres, plugin and sample stay 0, while BASS reports the stream's actual format.
	 */
	public static boolean BASS_ChannelGetInfo(int handle, BASS_CHANNELINFO info) {
		Stream s = stream(handle);
		if (s == null)
			return false;
		info.freq = 44100;
		info.chans = 2;
		info.flags = s.flags;
		info.ctype = s.ctype;
		info.filename = s.name;
		return true;
	}

	/** HTTP header lines for BASS_TAG_HTTP, the latest metadata for BASS_TAG_META, else null. */
	public static Object BASS_ChannelGetTags(int handle, int tags) {
		// BASS_TAG_ICY, BASS_TAG_OGG and any other type always give null in this stub, while BASS
		// can return them for streams that carry such tags.
		Stream s = stream(handle);
		if (s == null)
			return null;
		if (tags == BASS_TAG_HTTP)
			return s.httpTags;
		if (tags == BASS_TAG_META)
			return s.meta;
		return null;
	}

	/**
	 * The param argument is ignored. Only END and META syncs are ever fired, so a
	 * BASS_SYNC_OGG_CHANGE sync is stored but never called, unlike in BASS.
	 */
	public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
		synchronized (lock) {
			Stream s = stream(handle);
			if (s == null)
				return 0;
			Sync sync = new Sync();
			sync.handle = ++lastHandle;
			sync.type = type;
			sync.proc = proc;
			sync.user = user;
			s.syncs.add(sync);
			return sync.handle;
		}
	}

	/**
	 * The restart flag is ignored and nothing is decoded or heard; the channel is only marked as
	 * playing for BASS_ChannelIsActive.
	 */
	public static boolean BASS_ChannelPlay(int handle, boolean restart) {
		Stream s = stream(handle);
		if (s == null)
			return false;
		s.playing = true;
		return true;
	}

	public static int BASS_ChannelIsActive(int handle) {
		synchronized (lock) {
			Stream s = streams.get(handle);
			if (s == null || !s.playing || output == BASS_ACTIVE_STOPPED)
				return BASS_ACTIVE_STOPPED;
			return output;
		}
	}
}
