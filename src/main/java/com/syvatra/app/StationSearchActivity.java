/*
 * Runs each search on a background thread: it fetches the catalogue, then each category's station
 * feed one after another, and keeps every station whose lower-cased title contains the lower-cased
 * query. The result reaches the UI thread through mHandler, which dismisses the progress dialog
 * and shows the list. A tap saves the result list as the current play list on another thread and
 * opens the player at the tapped position, passing the same list in the intent.
 */
package com.syvatra.app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.CurrentPlayListBean;
import app.bean.MusicMainBean;
import app.database.DatabaseHelper;
import app.imageloader.ImageLoader;
import app.parser.Parse;
import app.parser.Parsing_Music_Main_Catgory;
import app.util.RoundedImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the stations of every category of the catalogue by title, ignoring case. Tapping a
 * result plays the result list from there, as ChannelListActivity does.
 */
public class StationSearchActivity extends ListActivity implements View.OnClickListener {

	private static final Locale TURKISH = new Locale("tr", "TR");

	private EditText edtSearch;
	private ProgressDialog mProgressDialog;
	private ImageLoader mImageLoader;
	private ArrayList<CurrentPlayListBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_search);
		((TextView) findViewById(R.id.txtChannel)).setText("Radyo Ara");

		edtSearch = (EditText) findViewById(R.id.edtSearch);
		findViewById(R.id.btnSearch).setOnClickListener(this);

		mImageLoader = ImageLoader.getInstance(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Lütfen Bekleyiniz...");

		AdView adview = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);
	}

	@Override
	public void onClick(View v) {
		// Trimmed before the empty check, so input of only spaces gets the toast and starts no
		// search.
		final String query = edtSearch.getText().toString().trim().toLowerCase(TURKISH);
		if (query.length() == 0) {
			Toast.makeText(getApplicationContext(), "Lütfen aranacak radyo adını yazınız.", Toast.LENGTH_SHORT).show();
			return;
		}
		mProgressDialog.show();
		new Thread() {
			@Override
			public void run() {
				ArrayList<CurrentPlayListBean> found = new ArrayList<CurrentPlayListBean>();
				// When the catalogue can't be read this gives null, found stays empty, and the
				// screen shows an empty list.
				List<MusicMainBean> categories = new Parsing_Music_Main_Catgory().getItem(
						"http://radio-catalog.example/io/radyobox/iller.xml", StationSearchActivity.this);
				if (categories != null) {
					for (MusicMainBean category : categories) {
						ArrayList<CurrentPlayListBean> stations = new Parse().getItem(category.getChannelCatLink(),
								StationSearchActivity.this);
						// A category whose feed fails is skipped and the other categories are
						// still searched.
						if (stations == null)
							continue;
						// Nothing removes duplicates, so a station listed under two categories
						// appears twice in the results.
						for (CurrentPlayListBean station : stations) {
							// Example: the query "ist" matches the title "İstanbul FM", because
							// Turkish lower-casing turns 'İ' into 'i'.
							if (station.getTitle().toLowerCase(TURKISH).contains(query))
								found.add(station);
						}
					}
				}
				// Sent also when nothing matched, so the handler dismisses the dialog and shows an
				// empty list.
				mHandler.obtainMessage(0, found).sendToTarget();
			}
		}.start();
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			list = (ArrayList<CurrentPlayListBean>) msg.obj;
			// A fresh adapter for each search, since the list field is replaced by the new result.
			setListAdapter(new CreateItemList());
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final ArrayList<CurrentPlayListBean> playList = list;
		new Thread() {
			@Override
			public void run() {
				// A helper made on this thread; the static lock inside DatabaseHelper orders this
				// write against helpers made by other screens.
				new DatabaseHelper(getApplicationContext()).deleteAndSaveCurrentPlayList(playList);
			}
		}.start();

		Intent mIntent = new Intent(StationSearchActivity.this, BASSMusicPlayerActivity.class);
		mIntent.putExtra("fromWhere", "station");
		mIntent.putExtra("isPlayAuto", true);
		mIntent.putExtra("position", position);
		mIntent.putExtra("list_data", playList);
		// Started without a request code, so nothing here reloads when the player returns.
		startActivity(mIntent);
	}

	private class CreateItemList extends BaseAdapter {
		private LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.view_list_item_music_main, parent, false);
			RoundedImageView ivImageView = (RoundedImageView) convertView.findViewById(R.id.iv_ProfilePic);
			((TextView) convertView.findViewById(R.id.txtName)).setText(list.get(position).getTitle());
			mImageLoader.DisplayImage(list.get(position).getImage(), ivImageView);
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing would outlive this screen's window, as on a rotation while loading.
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onDestroy();
	}
}
