/*
 * Receives a broadcast and reads its battery-status and plug-type extras, each defaulting to -1
 * when absent.
 */
package com.fentevio.chargewiggletest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class PowerConnectionReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive( Context context, Intent intent ) 
	{
	    intent.getIntExtra( BatteryManager.EXTRA_STATUS, -1 );
	    intent.getIntExtra( BatteryManager.EXTRA_PLUGGED, -1 );
	}
}
