/*
 * Checks two ways of getting back to a station. The first is the home screen's play tile, which
 * shows a toast until a station has been played and afterwards reopens the player at that
 * station's list position. The second is the service's foreground notification, whose layout, tap
 * target and two broadcast actions are checked against the BASS channel state.
 */
package com.syvatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import app.radioservice.BassService;

import com.un4seen.bass.BASS;

import org.junit.Test;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

public class ResumeAndNotificationTest extends AppTest {

	@Test
	public void playTileAsksForAChannelUntilOneWasPlayedThenResumesItsList() {
		startHome();
		click(R.id.layPlay);
		host.run(200);
		// No station has been played yet in this test, so the tile must not open the player, and
		// the exact Turkish message is compared; changing that text breaks this assertion.
		assertEquals("Dinlemek için Bir Kanal Seçiniz.", ShadowToast.getTextOfLatestToast());

		// Index 1 of the Arabesk list is the station the later assertions expect the tile to
		// resume.
		openStation(R.id.layArabesk, 1);
		host.run(200);
		host.back();
		host.back();
		click(R.id.layPlay);
		host.waitFor("player", () -> host.current() instanceof BASSMusicPlayerActivity);
		assertEquals("Mevlana FM", text(R.id.txtTitle));
		// The resumed player must get the same list index, 1, in its position extra, not just the
		// same title.
		assertEquals(1, host.current().getIntent().getIntExtra("position", -1));
	}

	@Test
	public void notificationPausesResumesAndCloses() {
		startHome();
		openStation(R.id.layArabesk, 0);
		waitPlaying("Konya Arabesk");
		// The shadow is taken once here, and the final isForegroundStopped check reads from it.
		ShadowService service = shadowOf(host.service.get());
		Notification notification = service.getLastForegroundNotification();
		assertEquals(R.layout.noti, notification.contentView.getLayoutId());
		ShadowPendingIntent tap = shadowOf(notification.contentIntent);
		assertTrue(tap.isActivityIntent());
		assertEquals(HomeActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());

		// The same broadcast is sent twice, and the two checks below require it to pause the
		// service's channel and then resume it.
		Intent playPause = new Intent("send_to_service_data").putExtra("activityMessage", 29);
		host.app.sendBroadcast(playPause);
		host.run(100);
		assertEquals(BASS.BASS_ACTIVE_PAUSED, BASS.BASS_ChannelIsActive(BassService.chan));
		host.app.sendBroadcast(playPause);
		host.run(100);
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));

		// The second action carries no extras and must both stop the channel and take the service
		// out of the foreground.
		host.app.sendBroadcast(new Intent("send_to_service_data1"));
		host.run(100);
		assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(BassService.chan));
		assertTrue(service.isForegroundStopped());
	}
}
