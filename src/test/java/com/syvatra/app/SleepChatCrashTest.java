/*
 * Covers the sleep timer, the chat tile and crash reporting. openSleeper reaches the timer screen
 * through the first item of the settings list, and drag turns a wheel with synthetic touch events.
 * The UI tests set, watch and cancel a countdown, or let it run out during playback. Two tests
 * drive SleepCounter directly through its static context, timerValue and timer_finished fields.
 * The chat test compares the web view's last loaded URL with the chat_url string, and the last
 * test reads ACRA's configuration after start-up.
 */
package com.syvatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import app.radioservice.BassService;
import app.util.SleepCounter;

import com.un4seen.bass.BASS;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SleepChatCrashTest extends AppTest {

	private SleeperActivity openSleeper() {
		startHome();
		click(R.id.laySetting);
		((ListActivity) host.current()).getListView().performItemClick(null, 0, 0);
		host.step();
		return host.current();
	}

	/** Drags the wheel up by the given number of items (each a third of its height). */
	private void drag(SleeperActivity sleeper, int wheel, int items) {
		android.view.View view = sleeper.findViewById(wheel);
		// The gesture starts one pixel above the bottom edge and rises a third of the height per
		// item; for a 300-pixel view and 2 items it goes from 299 through 199 to 99.
		float step = view.getHeight() / 3f, from = view.getHeight() - 1;
		long now = SystemClock.uptimeMillis();
		// All three events share the down time, with the move stamped 50 ms later at half the
		// distance and the up at 100 ms, so the wheel sees one continuous gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, from - step * items / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, from - step * items, 0));
	}

	@Test
	public void wheelsChooseTheTimeWhichCountsDownAndCanBeCancelled() {
		SleeperActivity sleeper = openSleeper();
		// With every wheel still at zero, setting must be refused with a toast.
		click(R.id.btnSetCancel);
		assertEquals("Lütfen kapama saati seçiniz", ShadowToast.getTextOfLatestToast());

		// The checks below read this as one hour and two seconds: after one second of running, the
		// display shows 01:00:01.
		drag(sleeper, R.id.p1, 1);
		drag(sleeper, R.id.p3, 2);
		assertEquals(1, ((app.wheel.WheelView) sleeper.findViewById(R.id.p1)).getCurrentItem());
		click(R.id.btnSetCancel);
		assertEquals("Kapat", text(R.id.btnSetCancel));
		host.run(1000);
		assertEquals("01:00:01", text(R.id.tvSleeperTime));

		// Cancelling must reset the display at once, and the 3 s run afterwards proves no later
		// tick brings the time back.
		click(R.id.btnSetCancel);
		assertEquals("00:00:00", text(R.id.tvSleeperTime));
		assertEquals("Ayarla", text(R.id.btnSetCancel));
		host.run(3000);
		assertEquals("00:00:00", text(R.id.tvSleeperTime));
	}

	@Test
	public void timerEndStopsPlaybackAndClosesThePlayer() {
		SleeperActivity sleeper = openSleeper();
		// Eight items on the seconds wheel give a countdown short enough to end while the station
		// plays, as the 00:00:dd match expects.
		drag(sleeper, R.id.p3, 8);
		click(R.id.btnSetCancel);
		host.back();
		host.back();
		openStation(R.id.layArabesk, 0);
		waitPlaying("Konya Arabesk");
		host.run(100);
		assertTrue(text(R.id.tvSleeperTime).matches("00:00:\\d\\d"));
		// When the countdown ends, the player must close by itself, leaving the Arabesk list on
		// top. The channel must also stop and host.service become null.
		host.waitFor("player closed", () -> host.current() instanceof ArabeskListActivity);
		host.run(100);
		assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(BassService.chan));
		assertNull(host.service);
	}

	@Test
	public void sleepTimeTextWrapsHoursAt24() {
		SleepCounter.context = host.app;
		// The total is far longer than the ticks used, so the counter cannot finish during the
		// test; onTick is fed chosen remaining times directly.
		SleepCounter counter = new SleepCounter(100000000, 500);
		// 3725000 ms is 3725 s, which is 1 h 2 min 5 s, hence 01:02:05.
		counter.onTick(3725000);
		assertEquals("01:02:05", SleepCounter.timerValue);
		// 25 hours remaining shows as 01:00:00, so the hours wrap modulo 24.
		counter.onTick(25 * 3600000L);
		assertEquals("01:00:00", SleepCounter.timerValue);
		// Cancelling stops the running countdown so it does not keep ticking after this test.
		counter.cancel();
	}

	@Test
	public void aChangedTimeRestartsTheCountdownOnceAndItStillEnds() {
		SleepCounter.context = host.app;
		SleepCounter counter = new SleepCounter(2000, 500);
		// Setting timeChanged before the first tick makes the counter restart. The loop runs at
		// most 200 main-looper tasks and stops as soon as timer_finished is set, so a countdown
		// that never ends fails the assertion instead of hanging.
		counter.timeChanged = true;
		for (int task = 0; task < 200 && !SleepCounter.timer_finished; task++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(SleepCounter.timer_finished);
	}

	@Test
	public void chatTileLoadsTheChatPage() {
		startHome();
		click(R.id.laySohbet);
		WebView web = (WebView) host.current().findViewById(R.id.webView);
		// The web view must have loaded exactly the chat_url string as its last URL.
		assertEquals(host.app.getString(R.string.chat_url), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void startSetsUpCrashReportsFromTheAnnotation() {
		startHome();
		// After start-up the reporter must exist, and its mail target and SILENT mode must match
		// what the application declares.
		assertTrue(ACRA.getErrorReporter() != null);
		assertEquals("crash-reports@radio-app.example", ACRA.getConfig().mailTo());
		assertEquals(ReportingInteractionMode.SILENT, ACRA.getConfig().mode());
	}
}
