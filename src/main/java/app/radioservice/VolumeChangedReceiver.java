package app.radioservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/** Hands the system's volume change on to the players' "vol_changed" receivers. */
public class VolumeChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent("vol_changed"));
	}
}
