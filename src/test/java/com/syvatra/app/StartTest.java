/*
 * Checks start-up and home navigation. After startHome, the Radiobox folder must exist on external
 * storage and the service must be running. Each of the eight home tiles must open its own screen,
 * with back returning home. Back on home must show an exit dialog whose negative button keeps the
 * app open.
 */
package com.syvatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

	@Test
	public void splashCreatesTheRecordingFolderAndOpensHome() {
		startHome();
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Radiobox").isDirectory());
		assertTrue(host.service != null);
	}

	@Test
	public void eachHomeTileOpensItsScreen() {
		startHome();
		// tiles and screens are parallel arrays in which tile i must open exactly screens[i], so
		// the two must change together.
		int[] tiles = { R.id.layMusic, R.id.layArabesk, R.id.laySearch, R.id.layFav, R.id.layHist, R.id.layRec,
				R.id.laySetting, R.id.laySohbet };
		Class<?>[] screens = { MusicMainActivity.class, ArabeskListActivity.class, StationSearchActivity.class,
				FavoriteStationActivity.class, StationHistoryActivity.class, RecordingListActivity.class,
				SettingActivity.class, WebViewActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			click(tiles[i]);
			// The classes are compared for equality rather than with instanceof, so a subclass of
			// the expected screen would fail.
			assertEquals(screens[i], host.current().getClass());
			host.run(600);
			host.back();
			assertTrue(host.current() instanceof HomeActivity);
		}
	}

	@Test
	public void backOnHomeAsksBeforeLeaving() {
		startHome();
		host.back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Uygulamadan Çıkış", shadowOf(dialog).getTitle().toString());
		// The negative button must close the dialog while home stays current.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.run(100);
		assertTrue(!dialog.isShowing() && host.current() instanceof HomeActivity);
	}
}
