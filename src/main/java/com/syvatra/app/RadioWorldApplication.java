/*
 * Starts ACRA crash reporting when the application process starts; its annotation sets silent
 * reporting mode and an email recipient.
 */
package com.syvatra.app;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
	    formKey = "",
	    mailTo = "crash-reports@radio-app.example", 
	    mode = ReportingInteractionMode.SILENT,
	    resToastText = R.string.app_name) 

public class RadioWorldApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
	}

}
