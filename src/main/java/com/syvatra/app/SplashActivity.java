/*
 * Shows a splash screen for three seconds, then opens HomeActivity and closes. First it hands
 * SleepCounter the application context and creates the Radiobox folder that the recording list
 * scans.
 */
package com.syvatra.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import app.util.SleepCounter;

import java.io.File;

public class SplashActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_splash);
		
		SleepCounter.context = getApplicationContext();
		
		
		File mFile = new File(Environment.getExternalStorageDirectory()+"/Radiobox");
		if(!mFile.isDirectory())
		{
			mFile.mkdirs();
		}
		
		
		Thread timer = new Thread() {
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Kept in finally so the home screen opens even if the sleep is interrupted.
					Intent openMainActivity = new Intent(SplashActivity.this,HomeActivity.class);
					startActivity(openMainActivity);
					finish();
				}
			}
		};
		timer.start();
	}

	/**
	 * Empty, so Back cannot leave the splash screen early.
	 */
	@Override
	public void onBackPressed() {
	}
}
