/*
 * Records a playing station into the Radiobox folder on external storage through a temporary file,
 * then names or cancels it. A saved recording is followed through the recordings list, its player,
 * resuming from Home, and deletion.
 */
package com.syvatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.radioservice.BassService;

import com.un4seen.bass.BASS;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RecordingTest extends AppTest {

	private final File folder = new File(Environment.getExternalStorageDirectory(), "Radiobox");
	private final File temp = new File(folder, "temp_radioW.mp3");

	/** How many times this process holds the temporary recording open. */
	private long openHandles() throws IOException {
		// Reads /proc/self/fd, so it works only on Linux. Each descriptor whose link resolves to
		// the temporary file's absolute path counts once.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(temp.toPath().toAbsolutePath());
				} catch (IOException e) {
					return false; // closed while listed
				}
			}).count();
		}
	}

	private AlertDialog recordAndStop(boolean folderRemoved) throws IOException {
		startHome();
		openStation(R.id.layArabesk, 0);
		waitPlaying("Konya Arabesk");
		if (folderRemoved)
			assertTrue(folder.delete());
		click(R.id.btnRecord);
		// Waiting for more than 100000 bytes makes sure recording is under way before the test
		// requires at most one open handle to the temporary file.
		host.waitFor("recorded audio", () -> temp.length() > 100000);
		assertTrue(openHandles() <= 1);
		click(R.id.btnRecord);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Müziği Kaydet", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void recordingIsNamedListedWithItsDurationPlayedResumedAndDeleted() throws IOException {
		AlertDialog dialog = recordAndStop(false);
		((EditText) shadowOf(dialog).getView()).setText("kayit");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		// Saving under the typed name yields kayit.mp3 and must leave no temporary file behind.
		File named = new File(folder, "kayit.mp3");
		assertTrue(named.isFile() && !temp.exists());
		// The two backs leave the player and the station list, returning to Home.
		host.back();
		host.back();

		click(R.id.layRec);
		ListView list = (ListView) host.current().findViewById(R.id.mList);
		host.waitFor("recordings", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("kayit.mp3", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		String duration = ((TextView) row.findViewById(R.id.txtURl)).getText().toString();
		// The duration must read 0: followed by 1 to 59, so the recording is under a minute but
		// not empty.
		assertTrue(duration, duration.matches("Duration :- 0:([1-9]|[1-5][0-9]) saniye"));

		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		// Volume 4 is set first so that unmuting can be seen restoring exactly that value.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		row.findViewById(R.id.layInviteItem).performClick();
		host.step();
		assertTrue(host.current() instanceof MusicPlayerActivity);
		click(R.id.btnAudio);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(R.id.btnAudio);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		host.waitFor("recording playing", () -> BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING);
		click(R.id.btnPlay);
		host.run(100);
		assertEquals(BASS.BASS_ACTIVE_PAUSED, BASS.BASS_ChannelIsActive(BassService.chan));
		click(R.id.btnPlay);
		host.run(100);
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));
		host.back();

		// Home launched with comefrom music_player must forward to the recording's player. The two
		// backs then close that player and this Home, leaving the recordings list whose view is
		// reused below.
		host.launch(new Intent(host.app, HomeActivity.class).putExtra("comefrom", "music_player"), -1);
		host.waitFor("resumed recording", () -> host.current() instanceof MusicPlayerActivity);
		assertEquals("kayit.mp3", text(R.id.txtTitle));
		host.back();
		host.back();

		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertFalse(named.exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void recordingRemakesAMissingFolderAndCancellingTheNameDeletesIt() throws IOException {
		AlertDialog dialog = recordAndStop(true);
		// The negative button discards the recording, so the temporary file must be gone.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertFalse(temp.exists());
	}
}
