// Stand-in for the Mobile Ads SDK's InterstitialAd, which no registry here serves: loadAd leaves
// it loaded without any network, and show() logs that it was shown and unloads it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd
{
	private String adUnitId;
	private boolean loaded;

	public InterstitialAd( Context context )
	{
	}

	public void setAdUnitId( String adUnitId )
	{
		this.adUnitId = adUnitId;
	}

	public void loadAd( AdRequest adRequest )
	{
		loaded = true;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		Log.i( "InterstitialAd", "shown: " + adUnitId );
		loaded = false;
	}
}
