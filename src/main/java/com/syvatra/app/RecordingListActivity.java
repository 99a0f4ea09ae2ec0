/*
 * Lists the files in the Radiobox folder on external storage, shows each one's name and decoded
 * duration, and lets the user delete a file or open it in the music player. A background thread
 * fills two parallel lists, files and mCurrPlayList, then messages mHandler, which builds the
 * adapter on the UI thread. The two lists are kept index-aligned, so a row position selects the
 * same recording in each. On resume it also starts BassService after a short delay if it is not
 * already running.
 */
package com.syvatra.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.database.DatabaseHelper;
import app.imageloader.ImageLoader;
import app.radioservice.BassService;
import app.util.CheapSoundFile;
import app.util.Logger;
import app.util.RoundedImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class RecordingListActivity extends Activity {
	
	private ListView 			mListView;
	private boolean 			isTapSelected;
	private ImageLoader 		mImageLoader;
	private ProgressDialog 		mProgressDialog;
	
	private RoundedImageView 	ivImageView;
	private TextView 			linkView, textView;
	private Button 				btnDelete;
	private RelativeLayout 		layInviteItem;

	private CreateItemList 		mCreateItemList;
	/**
	 * Holds only regular files, in the order listFiles returns them. mCurrPlayList gets one entry
	 * per element in the same order, and a delete removes the same index from both lists.
	 */
	private ArrayList<File> files = new ArrayList<File>();
	private ArrayList<CurrentPlayListBean> mCurrPlayList = new ArrayList<CurrentPlayListBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_recording_delete_list);
		((TextView) findViewById(R.id.txtChannel)).setText("Radyo Kayıtları");
	
		mListView 		= (ListView) findViewById(R.id.mList);
		mImageLoader 	= ImageLoader.getInstance(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Lütfen Bekleyiniz...");
		// The scan runs on its own thread and returns at once, so the ad request below is not held
		// up and the list appears when the scan posts back.
		fetchDataFromServer();
		
		AdView adview = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);
		
	}

	private void fetchDataFromServer() {
		mProgressDialog.show();
		new Thread() {
			public void run() {
				  // Reads the local Radiobox folder rather than any server. listFiles returns null
				  // when the folder is missing or unreadable, which leaves both lists empty.
				  File directory =  new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Radiobox");
				  File[] fList = directory.listFiles();
				  if (fList != null) {
					  for (File file : fList){
					        if (file.isFile()){
					            files.add(file);
					        }
					  }
				  }
				
				if (files != null) {
					for (int i = 0; i < files.size(); i++) {
						Logger.error("Path:-- "+files.get(i).getAbsolutePath());
						// Each bean takes the absolute path as its link and the file name as its
						// title, with an empty third value. The delete dialog later reads the path
						// back through getLink.
						mCurrPlayList.add(new CurrentPlayListBean( files.get(i).getAbsolutePath(), files.get(i).getName(), ""));
					}					
				}
				// The message only signals that the scan is done; its what value is never read.
				mHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		// A dialog still showing would outlive this screen's window, as on a rotation while loading.
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onDestroy();
	}
	/**
	 * Created during field setup on the UI thread, so handleMessage runs there and can touch views
	 * that the scanning thread must not.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mProgressDialog.isShowing() ) 	
				mProgressDialog.dismiss();
			if (files != null) {
				// The adapter exists only after the scan, so mCreateItemList is null until then.
				// Delete buttons live only in rows this adapter creates, so the dialog can always
				// call it.
				mCreateItemList = new CreateItemList();
				mListView.setAdapter(mCreateItemList);
			}
		};
	};
	
	/**
	 * Runs off the UI thread so the database write does not hold up the tap that launches the
	 * player. The helper is handed the whole current list.
	 */
	private void saveCurrentListInDataBase() {
		new Thread() {
			public void run() {
				DatabaseHelper mHelper 		= new DatabaseHelper(getApplicationContext());
				mHelper.deleteAndSaveCurrentPlayList(mCurrPlayList);
			}
		}.start();
	}
	
	private class CreateItemList extends BaseAdapter {
		private  LayoutInflater 		mInflater;

		public CreateItemList() {
			mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, so the tags below are reset to the current
			// position on every bind and the click handlers read them back.
			if (convertView == null)
				convertView = mInflater.inflate( R.layout.view_list_delete_item, parent, false);
			// These widgets are stored in activity fields that are overwritten for every row, so
			// they only ever refer to the most recently bound row.
			ivImageView 	= (RoundedImageView) convertView.findViewById(R.id.iv_ProfilePic);
			layInviteItem 	= (RelativeLayout) convertView.findViewById(R.id.layInviteItem);
			
			linkView 		= (TextView) convertView.findViewById(R.id.txtURl);
			textView 		= (TextView) convertView.findViewById(R.id.txtName);		
			btnDelete 		= (Button) convertView.findViewById(R.id.btnDelete);			
			
			textView.setText(files.get(position).getName());			
			// The duration is decoded from the file each time a row is bound, and this runs on the
			// UI thread.
			linkView.setText("Duration :- "+getDurationOfFile(files.get(position).getAbsolutePath()));
			
			
			btnDelete.setTag(position);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int pos = Integer.parseInt(view.getTag().toString());
					showDialogForDelete(pos);
				}
			});
			
			layInviteItem.setTag(position);
			layInviteItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int pos = Integer.parseInt(view.getTag().toString());
					// The list is both saved and passed in the intent, together with the tapped
					// position, a recording source tag and an autoplay flag.
					saveCurrentListInDataBase();
					isTapSelected = true;
					Intent intent = new Intent(RecordingListActivity.this, MusicPlayerActivity.class);
					intent.putExtra("position", pos);
					intent.putExtra("fromWhere", "recording");
					intent.putExtra("isPlayAuto", true);
					intent.putExtra("list_data", mCurrPlayList);
					startActivity(intent);		
				}
			});
			return convertView;
		}
	}
	
	private void showDialogForDelete( final int pos){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(RecordingListActivity.this);
		 
        // Setting Dialog Title
        alertDialog.setTitle("Silmeyi Onayla...");
 
        // Setting Dialog Message
        alertDialog.setMessage("Bu dosyayı silmek istiyormusunuz?");
 
 
        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton("Evet", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	
            	// The path comes from mCurrPlayList. Because it is aligned with files, removing
            	// pos from both keeps the later rows matched. The result of delete is not checked,
            	// and the row is removed either way.
            	File mFile = new File(mCurrPlayList.get(pos).getLink());
                    if (mFile.isFile()) {
                        mFile.delete();
               	 }
               	 
               	 files.remove(pos);
               	 mCurrPlayList.remove(pos);
            	 
                 mCreateItemList.notifyDataSetChanged();
            }
        });
 
        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("Hayır", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
 
        alertDialog.show();
	}

	/**
	 * Splits milliseconds into whole minutes and leftover seconds without zero padding, so 125000
	 * gives 2:5 mins and 45000 gives 0:45 saniye. A failed read returns -1, and both integer
	 * divisions truncate that to 0, giving 0:0 and so unknown. A file shorter than one second also
	 * lands there.
	 */
	private String getDurationOfFile(String filePath){
		
		long dur 	= getDuration(filePath);
		String seconds 	= String.valueOf((dur % 60000 ) / 1000);
		Log.v("seconds", "sec "+seconds);
		String minutes = String.valueOf(dur / 60000);
		String out = minutes +":"+ seconds;
		Log.v("minutes", "MIns "+minutes);
		if (  Integer.parseInt(minutes) > 0 )
			return out+" mins";
		else if(  out.equals("0:0"))
			return  "unknown";
		else
			return out+" saniye";
	}
	
	@Override
	protected void onResume() {
		// The service check is deferred by half a second on the main thread instead of running
		// inline.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isAudioPlayService();
			}
		}, 500);
		super.onResume();
	}

	

	/**
	 * Duration in milliseconds is frames times samples per frame, times 1000, divided by the
	 * sample rate. For example, 1000 frames of 1152 samples at 44100 Hz gives 26122.
	 */
	private long getDuration(CheapSoundFile cheapSoundFile) {
		if (cheapSoundFile == null) {
			return -1;
		} else {
			int sampleRate = cheapSoundFile.getSampleRate();
			int samplesPerFrame = cheapSoundFile.getSamplesPerFrame();
			return cheapSoundFile.getNumFrames() * samplesPerFrame * 1000
					/ sampleRate;
		}
	}

	/**
	 * A null or empty path returns -1, and so does any exception from opening or parsing the file,
	 * which is printed first.
	 */
	private long getDuration(String mediaPath) {
		if (mediaPath != null && mediaPath.length() > 0) {
			try {
				CheapSoundFile cheapSoundFile = CheapSoundFile.create(mediaPath, null);
				return getDuration(cheapSoundFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	private void isAudioPlayService() {
		if (!isMyServiceRunning()) {
			Logger.error("  MusicPlayer Service Start ...");
			startService(new Intent(RecordingListActivity.this,BassService.class));
		}
	}
	
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on the fully qualified class name across every running service the system
		// reports.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("app.radioservice.BassService".equals(service.service.getClassName())) {
				Logger.error("  MusicPlayer Service Is running...");
				return true;
			}
		}
		Logger.error("  MusicPlayer Service Is not running...");
		return false;
	}

}
