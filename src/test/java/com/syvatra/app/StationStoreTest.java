/*
 * Drives the player's favourite button and the favourites and history screens, checked against
 * DatabaseHelper. The favourites test marks the second Arabesk station and finds it listed. It
 * then plays that station from the list, unmarks it, and expects the list to reload empty on
 * return. The history test opens one station, skips forward to the next, and expects history to
 * list the later one first and to play an entry from it.
 */
package com.syvatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ListActivity;
import android.widget.ListView;

import app.database.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** Favourites and history, as the player stores them and their screens list them. */
public class StationStoreTest extends AppTest {

	/**
	 * Stream URL of the station favourited below, used to query isFavoriteStation directly.
	 */
	private static final String MEVLANA = "http://stations.example/stream/Mevlana_FM";

	@Test
	public void favouriteButtonStoresTheStationAndTheFavouritesListPlaysAndReloads() throws Exception {
		startHome();
		BASSMusicPlayerActivity player = openStation(R.id.layArabesk, 1);
		host.run(200);
		// The button must start unselected, so the favourite added by the next click is new.
		assertFalse(player.findViewById(R.id.btnFavorite).isSelected());
		click(R.id.btnFavorite);
		assertTrue(new DatabaseHelper(host.app).isFavoriteStation(MEVLANA));
		host.back();
		host.back();

		click(R.id.layFav);
		ListView favourites = ((ListActivity) host.current()).getListView();
		assertEquals(Collections.singletonList("Mevlana FM"), shownTitles(favourites));
		favourites.performItemClick(null, 0, 0);
		host.step();
		host.waitFor("favourite shown", () -> host.current().findViewById(R.id.btnFavorite).isSelected());
		assertEquals("Mevlana FM", text(R.id.txtTitle));
		click(R.id.btnFavorite);
		assertFalse(new DatabaseHelper(host.app).isFavoriteStation(MEVLANA));
		// LOCK is private, so it is read by reflection; renaming the field makes getDeclaredField
		// throw. While the lock is held, the list's count must still agree with its adapter.
		Field lock = DatabaseHelper.class.getDeclaredField("LOCK");
		lock.setAccessible(true);
		synchronized (lock.get(null)) { // the reload waits for the database meanwhile
			host.back();
			Host.sleep(200);
			assertEquals(favourites.getCount(), favourites.getAdapter().getCount());
		}
		// Once the lock is released, the reload must end with an empty adapter, since the only
		// favourite was removed.
		host.waitFor("favourites reloaded", () -> favourites.getAdapter().getCount() == 0);
	}

	@Test
	public void historyListsOpenedStationsNewestFirstAndPlaysFromThere() {
		startHome();
		openStation(R.id.layArabesk, 0);
		host.run(200);
		// Forward moves the player from Konya Arabesk to Mevlana FM, so both enter history with
		// the later one listed first.
		click(R.id.btnForward);
		host.back();
		host.back();

		click(R.id.layHist);
		ListView history = ((ListActivity) host.current()).getListView();
		assertEquals(Arrays.asList("Mevlana FM", "Konya Arabesk"), shownTitles(history));
		// Position 1 is the older entry, Konya Arabesk, which must open the player and start
		// playing.
		history.performItemClick(null, 1, 1);
		host.step();
		assertEquals("Konya Arabesk", text(R.id.txtTitle));
		waitPlaying("Konya Arabesk");
	}
}
