// Stand-in for the Mobile Ads SDK's banner AdView, which no registry here serves: a plain view
// that the layout inflates; loadAd takes the request, logs it and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View
{
	public AdView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public void loadAd( AdRequest adRequest )
	{
		Log.i( "AdView", "banner ad requested" );
	}
}
