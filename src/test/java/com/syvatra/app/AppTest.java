package com.syvatra.app;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import app.radioservice.BassService;

import java.util.ArrayList;
import java.util.List;

import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test starts the app from SplashActivity under the Host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	Host host;

	@Before
	public void startHost() throws Exception {
		host = new Host();
	}

	@After
	public void closeHost() throws Exception {
		host.close();
	}

	HomeActivity startHome() {
		assertTrue(host.start() instanceof SplashActivity);
		host.waitFor("HomeActivity", () -> host.current() instanceof HomeActivity);
		host.run(100);
		return host.current();
	}

	/** From Home, opens the list behind the tile and taps the station at the position. */
	BASSMusicPlayerActivity openStation(int tile, int position) {
		click(tile);
		ListView list = (ListView) host.current().findViewById(android.R.id.list);
		host.waitFor("station list", () -> list.getAdapter() != null);
		list.performItemClick(null, position, position);
		host.step();
		return host.current();
	}

	/** Waits until the player has connected and shows the stream's name. */
	void waitPlaying(String name) {
		host.waitFor("playing " + name, () -> text(R.id.txtStreamStatus).trim().equals(name)
				&& BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING);
	}

	List<String> shownTitles(ListView list) {
		host.waitFor("list", () -> list.getAdapter() != null);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtName)).getText().toString());
		return titles;
	}

	String text(int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	/** Clicks the view with the id on the current screen and lets the app react. */
	void click(int id) {
		assertTrue(host.current().findViewById(id).performClick());
		host.step();
	}
}
