// Stand-in for the Mobile Ads SDK's MobileAds, which no registry here serves: it contacts no ad
// service and only logs the app id it is given.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds
{
	public static void initialize( Context context, String applicationCode )
	{
		Log.i( "MobileAds", "initialized for " + applicationCode );
	}
}
