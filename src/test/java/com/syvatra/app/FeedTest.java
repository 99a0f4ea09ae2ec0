/*
 * Drives the app from Home through the feed screens against the feed server that Host reaches
 * through the HTTP proxy settings. It covers the category and Arabesk lists, a category's
 * stations, search, and the play list handed to the player and saved. Two tests point the proxy
 * port elsewhere, once to a socket that never answers and once to a refused port, and restore it
 * in finally blocks so later tests reach the server again.
 */
package com.syvatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.database.DatabaseHelper;
import app.imageloader.ImageLoader;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedTest extends AppTest {

	/**
	 * The returned list may still be empty, so callers wait through shownTitles or waitFor before
	 * using it.
	 */
	private ListView openList(int tile) {
		startHome();
		click(tile);
		return (ListView) host.current().findViewById(android.R.id.list);
	}

	@Test
	public void musicTileListsTheCategoriesWithTheirImages() {
		ListView list = openList(R.id.layMusic);
		assertEquals(Arrays.asList("İstanbul", "Ankara", "Konya"), shownTitles(list));
		String image = "http://radio-catalog.example/img/istanbul.png";
		ImageView icon = (ImageView) list.getChildAt(0).findViewById(R.id.iv_ProfilePic);
		// The loader fetches images off the main thread, so the test waits until the bitmap is
		// cached and then lets 100 ms pass. assertSame then proves the row shows that very cached
		// bitmap.
		host.waitFor("image", () -> ImageLoader.getInstance(host.app).getBitmapForNotifiction(image) != null);
		host.run(100);
		assertSame(ImageLoader.getInstance(host.app).getBitmapForNotifiction(image), ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void categoryOpensItsStationsAndAStationPlaysTheList() {
		ListView categories = openList(R.id.layMusic);
		// Called only to wait for the adapter, so that rows exist before position 1, Ankara, is
		// tapped.
		shownTitles(categories);
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		host.step();
		ChannelListActivity channels = host.current();
		assertEquals("Ankara", ((TextView) channels.findViewById(R.id.txtChannel)).getText().toString());
		assertEquals(Arrays.asList("Başkent FM", "Ankara Pop"), shownTitles(channels.getListView()));

		channels.getListView().performItemClick(null, 1, 1);
		host.step();
		BASSMusicPlayerActivity player = host.current();
		Intent intent = player.getIntent();
		// Position 1 must reach the player both as the position extra and as index 1 of list_data.
		// The database copy may be written later, hence the wait.
		assertEquals(1, intent.getIntExtra("position", -1));
		@SuppressWarnings("unchecked")
		List<CurrentPlayListBean> sent = (List<CurrentPlayListBean>) intent.getSerializableExtra("list_data");
		assertEquals("Ankara Pop", sent.get(1).getTitle());
		host.waitFor("saved list", () -> new DatabaseHelper(host.app).fetchCurrentPlayList().size() == 2);
		assertEquals("http://stations.example/stream/Ankara_Pop", new DatabaseHelper(host.app).fetchCurrentPlayList().get(1).getLink());
	}

	@Test
	public void rotatingWhileTheCategoriesLoadClosesTheOldDialogAndTheNewScreenLoads() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// A listening socket that never accepts lets the connection open but sends no reply, so
		// the loading dialog stays up.
		try (ServerSocket silent = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			openList(R.id.layMusic);
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// The real port goes back before rotating so that the recreated screen's new load
			// reaches the feed server.
			System.setProperty("http.proxyPort", port);
			host.rotate();
			assertFalse(loading.isShowing());
			assertEquals(Arrays.asList("İstanbul", "Ankara", "Konya"), shownTitles(((ListActivity) host.current()).getListView()));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void arabeskTileListsTheKonyaFeed() {
		ListView list = openList(R.id.layArabesk);
		assertEquals(Arrays.asList("Konya Arabesk", "Mevlana FM", "Selçuk Radyo"), shownTitles(list));
	}

	@Test
	public void searchListsMatchingStationsOfAllCategoriesAndPlaysOne() {
		startHome();
		click(R.id.laySearch);
		StationSearchActivity search = host.current();
		click(R.id.btnSearch);
		assertEquals("Lütfen aranacak radyo adını yazınız.", ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.edtSearch)).setText("fm");
		click(R.id.btnSearch);
		assertEquals(Arrays.asList("Boğaziçi FM", "Başkent FM", "Mevlana FM"), shownTitles(search.getListView()));
		search.getListView().performItemClick(null, 2, 2);
		host.step();
		BASSMusicPlayerActivity player = host.current();
		assertEquals("Mevlana FM", ((TextView) player.findViewById(R.id.txtTitle)).getText().toString());
	}

	@Test
	public void unreadableFeedClosesTheDialogAndLeavesTheListEmpty() throws Exception {
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket closed = new ServerSocket(0)) {
			// Closing the socket at once leaves a free port, so feed requests are refused instead
			// of hanging.
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			ListView list = openList(R.id.layMusic);
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog);
			host.waitFor("dialog closed", () -> !progress.isShowing());
			// A missing adapter and an empty one both count as an empty list.
			assertFalse(list.getAdapter() != null && list.getAdapter().getCount() > 0);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
