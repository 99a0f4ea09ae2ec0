/*
 * Lets the user pick a sleep delay on three wheels (hours, minutes and seconds), then starts or
 * cancels a SleepCounter with it. When a scroll ends, the wheel choices are copied into the
 * selected fields. The button's text, Ayarla or Kapat, decides whether a click starts or cancels.
 * The counter is static, so it outlives this screen. Its progress arrives as local broadcasts that
 * update the time label, or reset the button once the timer has finished.
 */
package com.syvatra.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.util.Logger;
import app.util.SleepCounter;
import app.wheel.ArrayWheelAdapter;
import app.wheel.OnWheelScrollListener;
import app.wheel.WheelView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SleeperActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Each label is its own index as text, so parsing the label at a wheel position gives back
	 * that position: 0 to 23 for hours and 0 to 59 for minutes and seconds.
	 */
	private String[] 					hoursarr = new String[24];
	private final String[] 				minutesarr = new String[60];
	private final String[] 				secsarr = new String[60];
	private Button 						btnStartStop;
	private int 						mSelctedHours, mSelectedMins, mSelectedSecs;
	private TextView 					tvTimerValue;
	/**
	 * Static so a running countdown survives this activity. A new instance checks
	 * counterIsLaunched to show the cancel label.
	 */
	public static SleepCounter 			mSleepCounter;
	private SleeperTimeBroadcast 		mSTimeBroadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleeper);
		btnStartStop 	= (Button) findViewById(R.id.btnSetCancel);
		tvTimerValue 	= (TextView) findViewById(R.id.tvSleeperTime);		
		for (int i = 0; i <= 23; ++i) 	hoursarr[i] = ""+i;
		for (int i = 0; i < 60; ++i) 	minutesarr[i] = ""+i;
		for (int i = 0; i < 60; ++i) secsarr[i] = ""+i;
		initWheel1_hours(R.id.p1);
		initWheel2_minutes(R.id.p2);
		initWheel3_sec(R.id.p3);
		getWheel(R.id.p1).setCurrentItem(0);
		getWheel(R.id.p2).setCurrentItem(0);
		getWheel(R.id.p3).setCurrentItem(0);
		btnStartStop.setOnClickListener(this);
		
		// Only the button label is restored here; the wheels still start at zero.
		if(SleepCounter.counterIsLaunched)
			btnStartStop.setText("Kapat");
		
		mSTimeBroadcast = new SleeperTimeBroadcast();
		// Only local broadcasts with this exact action reach the receiver. It is unregistered in
		// onDestroy.
		LocalBroadcastManager.getInstance(getApplicationContext()).
		registerReceiver(mSTimeBroadcast,new IntentFilter("sleeper_time_broadcast"));
		
		AdView adview = (AdView)findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adview.loadAd(adRequest);
	}
	
	// Wheel scrolled listener
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollStarts(WheelView wheel) 	{	}
		public void onScrollEnds(WheelView wheel) 		{	}

		@Override
		public void onScrollingStarted(WheelView wheel) {	}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Only a finished scroll updates the selection, so the selected fields stay zero until
			// a wheel has been moved.
			updateStatus();
		}
	};

	private void initWheel1_hours(int id) {
		WheelView wheel = (WheelView) findViewById(id);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,hoursarr);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(0);
		wheel.addScrollingListener(scrolledListener);
	}
	
	private void initWheel2_minutes(int id) {
		WheelView wheel = (WheelView) findViewById(id);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,minutesarr);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(0);
		wheel.addScrollingListener(scrolledListener);
	}
	
	private void initWheel3_sec(int id) {
		WheelView wheel = (WheelView) findViewById(id);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,secsarr);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(0);
		wheel.addScrollingListener(scrolledListener);
	}
	
	private void updateStatus() {
		mSelctedHours 		= Integer.parseInt(hoursarr[getWheel(R.id.p1).getCurrentItem()]);
		mSelectedMins 		= Integer.parseInt(minutesarr[getWheel(R.id.p2).getCurrentItem()]);
		mSelectedSecs 		= Integer.parseInt(secsarr[getWheel(R.id.p3).getCurrentItem()]);
		
        Logger.error("Hours:-" + Integer.parseInt(hoursarr[getWheel(R.id.p1).getCurrentItem()]));
        Logger.error("Mins:-" + Integer.parseInt(minutesarr[getWheel(R.id.p2).getCurrentItem()]));
        Logger.error("Sec:-" + Integer.parseInt(minutesarr[getWheel(R.id.p3).getCurrentItem()]));
	}
	
	private WheelView getWheel(int id) {
		return (WheelView) findViewById(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getApplicationContext()).
		unregisterReceiver(mSTimeBroadcast);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(btnStartStop)){
			// Ayarla is the idle label. Any other text is taken to mean a running counter, which
			// the click cancels.
			if(btnStartStop.getText().toString().equalsIgnoreCase("Ayarla")){
				if(mSelctedHours == 0 && mSelectedMins == 0 && mSelectedSecs == 0){
					Toast.makeText(getApplicationContext(),"Lütfen kapama saati seçiniz", Toast.LENGTH_SHORT).show();
				}else{
					btnStartStop.setText("Kapat");
					// Total delay in milliseconds with a 500 ms tick: 1 h 30 min 15 s gives
					// 3600000 + 1800000 + 15000 = 5415000.
					mSleepCounter = new SleepCounter(mSelctedHours * 3600000 + mSelectedMins * 60000 +  mSelectedSecs * 1000 , 500);
				}
			}else{
				// Cancelling clears the shared launch flag here and resets the display to zero.
				mSleepCounter.cancel();
				SleepCounter.counterIsLaunched = false;
				mSleepCounter = null;
				tvTimerValue.setText("00:00:00");
				btnStartStop.setText("Ayarla");
			}
		}
	}
	
	private class SleeperTimeBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The finished flag and the time text are read from static SleepCounter fields;
			// nothing in the intent is used.
			if(SleepCounter.timer_finished){
				btnStartStop.setText("Ayarla");
				mSleepCounter = null;
			}else{
				tvTimerValue.setText(SleepCounter.timerValue);
			}
				
		}
	}

}
