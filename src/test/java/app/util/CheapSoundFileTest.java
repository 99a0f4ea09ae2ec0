/*
 * Writes synthetic MP3 and ADTS files into a temporary folder and checks that
 * CheapSoundFile.create counts only their whole frames and reports samples per frame and sample
 * rate. It also checks that create gives null for a file it does not recognise.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheapSoundFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A file of junk bytes, then count frames of the given header and length, then a cut frame. */
	private String file(String name, int[] header, int length, int count) throws Exception {
		// Bytes after the header stay zero, so every frame starts with the same header.
		byte[] frame = new byte[length];
		for (int i = 0; i < header.length; i++)
			frame[i] = (byte) header[i];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// These three leading bytes are not a frame header, so the parser has to skip them before
		// it finds the first frame.
		out.write(new byte[] { 1, 2, 3 });
		for (int i = 0; i < count; i++)
			out.write(frame);
		// For a.mp3 this writes 3 junk bytes, 20 frames of 417 bytes and 208 bytes of a
		// twenty-first frame, 8551 bytes in all, and only the 20 whole frames may be counted.
		out.write(frame, 0, length / 2);
		File file = folder.newFile(name);
		Files.write(file.toPath(), out.toByteArray());
		return file.getPath();
	}

	private void assertFrames(String path, long frames, int samplesPerFrame, int sampleRate) throws Exception {
		CheapSoundFile sound = CheapSoundFile.create(path, null);
		assertEquals(frames, sound.getNumFrames());
		assertEquals(samplesPerFrame, sound.getSamplesPerFrame());
		assertEquals(sampleRate, sound.getSampleRate());
	}

	@Test
	public void countsMpeg1AndMpeg2LayerThreeFrames() throws Exception {
		// MPEG-1, 128 kbit/s, 44100 Hz: 144 * 128000 / 44100 = 417 bytes
		assertFrames(file("a.mp3", new int[] { 0xFF, 0xFB, 0x90, 0x00 }, 417, 20), 20, 1152, 44100);
		// MPEG-2, 64 kbit/s, 22050 Hz, padded: 72 * 64000 / 22050 + 1 = 209 bytes
		assertFrames(file("b.mp3", new int[] { 0xFF, 0xF3, 0x82, 0x00 }, 209, 7), 7, 576, 22050);
	}

	@Test
	public void countsAdtsFrames() throws Exception {
		// ADTS, AAC LC, 44100 Hz, stereo, 300-byte frames
		assertFrames(file("c.aac", new int[] { 0xFF, 0xF1, 0x50, 0x80, 0x25, 0x9F, 0xFC }, 300, 12), 12, 1024, 44100);
	}

	@Test
	public void givesNullForOtherFiles() throws Exception {
		// The new file is empty.
		assertNull(CheapSoundFile.create(folder.newFile("d.wav").getPath(), null));
	}
}
