/*
 * Reuses the music main layout, puts its own title in it, lists a single string entry and loads a
 * banner ad. A tap anywhere in the list opens SleeperActivity without checking the position, since
 * the list holds just the one entry.
 */
package com.syvatra.app;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Settings. Its one entry, the sleep timer, opens SleeperActivity.
 */
public class SettingActivity extends ListActivity {

	private static final String[] ENTRIES = { "Uyku Zamanlayıcı" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_main);
		((TextView) findViewById(R.id.txtChannel)).setText("Ayarlar");
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ENTRIES));

		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The request is built with no extra options and loaded as soon as the screen is created.
		adview.loadAd(adRequest);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		startActivity(new Intent(SettingActivity.this, SleeperActivity.class));
	}
}
