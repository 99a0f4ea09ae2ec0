package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the audio frames of an .mp3 file (MPEG audio layer III frames) or an .aac file (ADTS
 * frames), so that a caller can work out its duration without decoding it.
 */
public class CheapSoundFile {

	public interface ProgressListener {
		/** Called with the fraction of the file read; returning false stops the reading. */
		boolean reportProgress(double fractionComplete);
	}

	private static final int[] MPEG1_BITRATES = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] MPEG2_BITRATES = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
	private static final int[] MPEG1_RATES = { 44100, 48000, 32000 };
	private static final int[] ADTS_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };

	private final boolean mAdts;
	private long mNumFrames;
	private int mSamplesPerFrame;
	private int mSampleRate;

	private CheapSoundFile(boolean adts) {
		mAdts = adts;
	}

	/** Reads the file; gives null when it is neither an .mp3 nor an .aac file. */
	public static CheapSoundFile create(String path, ProgressListener listener) throws FileNotFoundException, IOException {
		String lower = path.toLowerCase();
		if (!lower.endsWith(".mp3") && !lower.endsWith(".aac"))
			return null;
		File file = new File(path);
		if (!file.isFile())
			throw new FileNotFoundException(path);
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0)
					break;
				read += n;
			}
		} finally {
			in.close();
		}
		CheapSoundFile sound = new CheapSoundFile(lower.endsWith(".aac"));
		sound.countFrames(data, listener);
		return sound;
	}

	private void countFrames(byte[] data, ProgressListener listener) {
		int pos = 0;
		if (!mAdts && data.length >= 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
			// an ID3v2 tag: its size is stored in four 7-bit bytes
			pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
		}
		while (pos + 7 <= data.length) {
			int length = mAdts ? adtsFrame(data, pos) : mpegFrame(data, pos);
			if (length > 0 && pos + length <= data.length) {
				mNumFrames++;
				pos += length;
			} else {
				// not a frame here (or a cut-off last one): look for the next sync word
				pos++;
			}
			if (listener != null && !listener.reportProgress((double) pos / data.length))
				return;
		}
	}

	/** The length of the MPEG layer III frame at pos, or 0 when there is none. */
	private int mpegFrame(byte[] d, int pos) {
		int b1 = d[pos + 1] & 0xFF, b2 = d[pos + 2] & 0xFF;
		int version = (b1 >> 3) & 3;
		int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
		if ((d[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || ((b1 >> 1) & 3) != 1
				|| bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3)
			return 0;
		boolean mpeg1 = version == 3;
		int rate = MPEG1_RATES[rateIndex] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
		int bitrate = (mpeg1 ? MPEG1_BITRATES : MPEG2_BITRATES)[bitrateIndex] * 1000;
		if (mSampleRate == 0) {
			mSampleRate = rate;
			mSamplesPerFrame = mpeg1 ? 1152 : 576;
		}
		return (mpeg1 ? 144 : 72) * bitrate / rate + ((b2 >> 1) & 1);
	}

	/** The length of the ADTS frame at pos, or 0 when there is none. */
	private int adtsFrame(byte[] d, int pos) {
		int rateIndex = (d[pos + 2] >> 2) & 0xF;
		if ((d[pos] & 0xFF) != 0xFF || (d[pos + 1] & 0xF6) != 0xF0 || rateIndex >= ADTS_RATES.length)
			return 0;
		int length = (d[pos + 3] & 3) << 11 | (d[pos + 4] & 0xFF) << 3 | (d[pos + 5] & 0xFF) >> 5;
		if (length < 7)
			return 0;
		if (mSampleRate == 0) {
			mSampleRate = ADTS_RATES[rateIndex];
			mSamplesPerFrame = 1024 * ((d[pos + 6] & 3) + 1);
		}
		return length;
	}

	public long getNumFrames() {
		return mNumFrames;
	}

	public int getSamplesPerFrame() {
		return mSamplesPerFrame;
	}

	public int getSampleRate() {
		return mSampleRate;
	}
}
