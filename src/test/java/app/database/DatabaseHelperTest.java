/*
 * Runs DatabaseHelper under Robolectric. Favourites are stored, looked up and removed by their
 * link, and the current play list is replaced whole and read back in saved order.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bean.CurrentPlayListBean;
import app.bean.FavoriteStationBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own helper, which close() shuts
	 * afterwards.
	 */
	private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

	@After
	public void close() {
		db.close();
	}

	@Test
	public void favouriteIsAddedFoundAndRemovedByItsLink() {
		db.saveFavoriteStation(new FavoriteStationBean("A", "http://a", "", "", ""));
		// A second favourite is saved so that the checks after deletion show that only the one
		// with the matching link went.
		db.saveFavoriteStation(new FavoriteStationBean("B", "http://b", "", "", ""));
		assertTrue(db.isFavoriteStation("http://a"));
		db.deleteFavoriteStation("http://a");
		assertFalse(db.isFavoriteStation("http://a"));
		assertEquals(1, db.fetchFavoriteStation().size());
		assertEquals("B", db.fetchFavoriteStation().get(0).getStationName());
	}

	@Test
	public void currentPlayListIsReplacedWholeInOrder() {
		db.deleteAndSaveCurrentPlayList(new ArrayList<>(Arrays.asList(new CurrentPlayListBean("1", "one", ""),
				new CurrentPlayListBean("2", "two", ""), new CurrentPlayListBean("3", "three", ""))));
		// The second save must drop all three earlier rows and keep its own order: nine comes
		// first, and the second bean's link, its first argument, reads 8.
		db.deleteAndSaveCurrentPlayList(new ArrayList<>(Arrays.asList(new CurrentPlayListBean("9", "nine", ""),
				new CurrentPlayListBean("8", "eight", ""))));
		ArrayList<CurrentPlayListBean> list = db.fetchCurrentPlayList();
		assertEquals(2, list.size());
		assertEquals("nine", list.get(0).getTitle());
		assertEquals("8", list.get(1).getLink());
	}
}
