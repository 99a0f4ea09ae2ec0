/*
 * Counts down to a sleep deadline, writing the time left as HH:MM:SS into the static timerValue
 * and sending the local broadcast "sleeper_time_broadcast" on each tick and once more at the end.
 * The broadcast carries no extras, so receivers rely on the static fields here for the time and
 * state. On finish it clears SleeperActivity.mSleepCounter and stops BASS output. Setting
 * timeChanged makes the next tick or the finish restart the countdown from its full length.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;

import com.syvatra.app.SleeperActivity;
import com.un4seen.bass.BASS;

public class SleepCounter extends CountDownTimer {
	
	public static String timerValue;
     private Intent mIntent;
     public static Context context;
     
	 public static boolean counterIsLaunched = false;
	 public static boolean timer_finished = false;
     public boolean timeChanged = false ;
	 
     
	/**
	 * Counting begins as soon as the object is built, so context must already be set: every
	 * broadcast is sent through it.
	 */
	public SleepCounter(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		
		counterIsLaunched = true;
		timer_finished = false;
		
		mIntent =  new Intent("sleeper_time_broadcast");
		start();
		
	}
	@Override
	public void onFinish() 
   {
	  try 
	  {
			
		 counterIsLaunched = false;
		 timer_finished = true;
		    LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
			// Clears the activity's static reference, so only a newly built counter can be held
			// there afterwards.
			SleeperActivity.mSleepCounter  = null;
			BASS.BASS_Stop();
			if(timeChanged)
			{
			  timeChanged = false;
			  start();
			}
		
		
	  }
	  catch (Exception e) 
	  {
		  e.printStackTrace();
	  }
	}
	
	@Override
	public void onTick(long millisUntilFinished) 
	{
		try 
		{ 
		   if(counterIsLaunched)
		  {
			 // Worked example: 3,725,000 ms gives hours 1 → "01", minutes 62 % 60 = 2 → "02",
			 // seconds 3725 % 60 = 5 → "05", giving "01:02:05"; hours wrap past 24.
			 String hourss = Long.toString(((millisUntilFinished / (1000 * 60 * 60)) % 24));
			 if(hourss.length()==1)
			 {
				hourss = "0"+hourss;
			 }
			 
			 String minutess = Long.toString(((millisUntilFinished / (1000 * 60)) % 60));
			 if(minutess.length()==1)
			 {
				minutess = "0"+minutess;
			 }
			 String secondss = Long.toString(((millisUntilFinished / 1000) % 60));
		     if(secondss.length()==1)
		     {
			   secondss = "0"+secondss;
		     }
			
			
			 timerValue = hourss+ ":" +minutess+ ":" +secondss;
			
			
				Logger.error("Vallll:->" + timerValue);
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
				counterIsLaunched = true;
				if(timeChanged)
				{
				  timeChanged = false;
			 	  // start() restarts the countdown from the full millisInFuture given to the
			 	  // constructor.
			 	  start();
				}
			
		   }
		}
        catch (Exception e) 
		{
		 e.printStackTrace();
		}
	}
	
	

}
