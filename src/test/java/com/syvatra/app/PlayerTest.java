/*
 * Checks the stream player screen end to end. A station connects and shows its name and title,
 * play toggles pause, and forward and backward walk the station list and surface an open error.
 * Reopening the playing station keeps its channel, and the seek bar and sound button set and
 * follow the music volume. Playing state is read straight from BASS on BassService.chan.
 */
package com.syvatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.SeekBar;

import app.radioservice.BassService;

import com.un4seen.bass.BASS;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayerTest extends AppTest {

	@Test
	public void stationConnectsShowsItsNameAndTitleAndPausesAndResumes() {
		startHome();
		List<String> statuses = new ArrayList<>();
		LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only service messages 1 and 4 are collected as status text. The receiver is
				// registered before the station opens, so the first status is not missed.
				int message = intent.getIntExtra("serviceMessage", 0);
				if (message == 1 || message == 4)
					statuses.add(intent.getStringExtra("message"));
			}
		}, new IntentFilter("senddata"));
		openStation(R.id.layArabesk, 0);
		waitPlaying("Konya Arabesk");
		host.waitFor("stream title", () -> text(R.id.txtStreamMetaData).equals("Konya Arabesk - Sarki 1"));
		assertEquals("Bağlanıyor...", statuses.get(0));
		// The second status must be the preload line ending in a whole percentage such as 42%.
		assertTrue(statuses.toString(), statuses.get(1).matches("Ön Yükleme\\.\\.\\. \\d+%"));

		click(R.id.btnPlay);
		host.run(100);
		assertEquals(BASS.BASS_ACTIVE_PAUSED, BASS.BASS_ChannelIsActive(BassService.chan));
		click(R.id.btnPlay);
		host.run(100);
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));
	}

	@Test
	public void nextAndPreviousMoveThroughTheListAndADeadLinkShowsTheError() {
		startHome();
		BASSMusicPlayerActivity player = openStation(R.id.layArabesk, 0);
		waitPlaying("Konya Arabesk");
		// At position 0 there is no earlier station.
		assertFalse(player.findViewById(R.id.btnBackward).isEnabled());
		click(R.id.btnForward);
		assertEquals("Mevlana FM", text(R.id.txtTitle));
		waitPlaying("Mevlana FM");
		// The third station is the last one, so forward is disabled. Its link fails to open, and
		// the error dialog replaces the progress dialog, hence the wait until the latest dialog is
		// no longer a ProgressDialog.
		click(R.id.btnForward);
		assertFalse(player.findViewById(R.id.btnForward).isEnabled());
		host.waitFor("error dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(error).getMessage().toString();
		assertTrue(message, message.endsWith("(Hata Kodu: " + BASS.BASS_ERROR_FILEOPEN + ")"));
		assertEquals("Hata", text(R.id.txtStreamStatus));
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		click(R.id.btnBackward);
		assertEquals("Mevlana FM", text(R.id.txtTitle));
		assertTrue(player.findViewById(R.id.btnForward).isEnabled());
		waitPlaying("Mevlana FM");
		click(R.id.btnForward);
		// Going forward again from Mevlana FM must open a new error dialog, not reuse the
		// dismissed one.
		host.waitFor("error dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != error);
	}

	@Test
	public void aStationLinkWithUrlPrefixReopensWithoutRestartingAndPlaysAfterNextAndPrevious() {
		startHome();
		click(R.id.layMusic);
		ListView categories = (ListView) host.current().findViewById(android.R.id.list);
		host.waitFor("categories", () -> categories.getAdapter() != null);
		categories.performItemClick(null, 1, 1);
		host.step();
		ListView stations = (ListView) host.current().findViewById(android.R.id.list);
		host.waitFor("stations", () -> stations.getAdapter() != null);
		stations.performItemClick(null, 0, 0);
		host.step();
		// The stream status is matched as Baskent FM without Turkish letters, unlike the list row.
		waitPlaying("Baskent FM");
		int playing = BassService.chan;
		host.back();
		stations.performItemClick(null, 0, 0);
		host.step();
		host.run(1000);
		// Tapping the playing station again after going back must leave BassService.chan
		// unchanged, so the stream was not reopened.
		assertEquals(playing, BassService.chan);

		click(R.id.btnForward);
		waitPlaying("Ankara Pop");
		click(R.id.btnBackward);
		waitPlaying("Baskent FM");
	}

	@Test
	public void seekBarSetsTheVolumeAndTheSoundButtonMutes() {
		startHome();
		BASSMusicPlayerActivity player = openStation(R.id.layArabesk, 0);
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		((SeekBar) player.findViewById(R.id.seekBar1)).setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(R.id.btnAudio);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Muting sets the volume to 0 and deselects the sound button. Unmuting restores the
		// earlier 3 and selects it again.
		assertFalse(player.findViewById(R.id.btnAudio).isSelected());
		click(R.id.btnAudio);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(player.findViewById(R.id.btnAudio).isSelected());
	}

	@Test
	public void aVolumeChangeElsewhereMovesTheSeekBar() {
		startHome();
		BASSMusicPlayerActivity player = openStation(R.id.layArabesk, 0);
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar1);
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		// Choosing 6 when the bar already shows 5, and 5 otherwise, makes the new volume always
		// differ from the bar, so the assertion proves the bar moved.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress() == 5 ? 6 : 5, 0);
		host.app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		host.run(100);
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), seekBar.getProgress());
	}

	/**
	 * Local helper that returns the ShadowAlertDialog type, whose getMessage the error check
	 * needs.
	 */
	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog);
	}
}
