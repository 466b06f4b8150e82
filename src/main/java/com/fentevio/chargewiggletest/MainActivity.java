/*
 * Runs a timed charger-cable wiggle test. A handler polls the battery state every 100 ms and
 * counts each flip between charging and not charging. The testState string moves from empty to
 * INIT_CHARGE or INIT_NO_CHARGE, then to TEST_START and TEST_END, and each TestState call advances
 * it one step. Those calls come from onCreate, the Begin button, the end of the countdown, and
 * updateChargeStatus when a charger appears during INIT_NO_CHARGE. At the verdict, polling stops
 * and an interstitial ad is tried three seconds later. A help dialog can be suppressed through a
 * stored preference.
 */
package com.fentevio.chargewiggletest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends Activity
{
	/**
	 * Each handler carries one runnable, so onDestroy can cancel each one by name.
	 */
	private Handler handlerMonitor = new Handler();
	private Handler handlerCountdown = new Handler();
	private Handler handlerShowInterstitial = new Handler();

	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
	
	TextView mTxtDescription;
	TextView mTxtIsCharging;
	TextView mTxtCountdown;
	
	/**
	 * Charging state from the latest poll.
	 */
	boolean isCharging;
	/**
	 * State from the previous poll, compared with isCharging to detect a flip.
	 */
	boolean prevIsCharging;
	
	/**
	 * Zero means no poll has run yet, so updateChargeStatus seeds prevIsCharging instead of
	 * counting a false flip.
	 */
	int totUpdates = 0;
	int isChargingChangeCount = 0;
	
	/**
	 * An empty string means no state has been chosen yet; startsWith lets both INIT states share
	 * one branch.
	 */
	String testState = "";
	
	/**
	 * Seconds still to show, displayed and then decremented on each tick.
	 */
	int countdown;
	
	/**
	 * Cleared at TEST_END; the poll runnable stops reposting itself once this is false, so later
	 * flips are not counted.
	 */
	boolean statusUpdateEnabled = true;
	
	 int bgcolorDialogTitle = Color.rgb(10, 40, 80);
	 int bgcolorDialogBody = Color.rgb(10, 30, 60);
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// These flags let the window show over the lock screen, turn the screen on and keep it on
		// while the device is being moved.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );  
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );  
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ); 
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );   
		
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main );
        

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize( this, "ca-app-pub-0000000000000000~0000000000" );          
        mAdView = (AdView) findViewById( R.id.adView );
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd( adRequest );
        
        mInterstitialAd = new InterstitialAd( this );
        mInterstitialAd.setAdUnitId( "ca-app-pub-0000000000000000/0000000000" );
        mInterstitialAd.loadAd( new AdRequest.Builder().build() );
       
        mTxtDescription = (TextView) findViewById(  R.id.txtDescription );
        mTxtIsCharging = (TextView) findViewById(  R.id.txtIsCharging );     
        mTxtCountdown = (TextView) findViewById(  R.id.txtCountdown );
                
        // This first poll sets isCharging, which TestState needs to pick INIT_CHARGE or
        // INIT_NO_CHARGE; it also seeds prevIsCharging.
        updateChargeStatus();
        
        // The first poll runs after 333 ms; after that the runnable repeats every 100 ms.
        handlerMonitor.postDelayed( runnable, 333);
        
        testState = "";
        TestState();
        
        ShowHelp( "prefShowDisclaimer", 
    			  getResources().getString( R.string.helpTitleDisclaimer ), 
    			  getResources().getString( R.string.helpTextDisclaimer ) );
        
        final ImageButton btnBeginTest = (ImageButton) findViewById(  R.id.btnBeginTest );
        btnBeginTest.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Hiding the button stops a second press from calling TestState again while the
				// test is in progress.
				btnBeginTest.setVisibility( View.INVISIBLE );
				TestState();
			}
        });
	}
	
	@Override
	protected void onDestroy()
	{
		// Nothing posted may outlive the screen: the poll, the countdown and the interstitial stop here.
		handlerMonitor.removeCallbacks( runnable );
		handlerCountdown.removeCallbacks( runnableCountdown );
		handlerShowInterstitial.removeCallbacks( runnableShowInterstitial );
		super.onDestroy();
	}
	
	
	void TestState()
	{		
		if (testState.length() == 0)
		{ 			
			if ( isCharging )
			{
				testState = "INIT_CHARGE"; 
				mTxtDescription.setText( "\n\nTo test your android device's connection to the charger cable, press 'BEGIN TEST', then for 10 seconds, move your phone/tablet around like you normally would, GENTLY wiggling the cord."  );	
			}
			else
			{
				testState = "INIT_NO_CHARGE";
				mTxtDescription.setText( "\n\nCharger not detected. Please connect if possible and press 'BEGIN TEST'" );	
			}	
		}
		else if (testState.startsWith( "INIT" ))
		{
			// Flips are reset so that only changes during the countdown decide the verdict.
			isChargingChangeCount = 0;
			testState = "TEST_START";
			mTxtDescription.setText( "\n\nTest in progress...\nPlease move your phone/tablet around like you normally would, GENTLY wiggling the cord." );	
			
			// Ticks show 10 down to 0, the first after 100 ms; the tick that shows 0 leaves
			// countdown at -1 and calls TestState, about 10.1 s after the start.
			countdown = 10;
			handlerCountdown.postDelayed( runnableCountdown, 100 );	
		}
		else if (testState.startsWith( "TEST_START" ))
		{
			testState = "TEST_END";
			statusUpdateEnabled = false;
			
			// A cable unplugged and replugged gives two flips, so the test fails even though the
			// device is charging at the end.
			if ( isCharging && isChargingChangeCount == 0 )
			{
				mTxtDescription.setText( "\n\nTest complete! No problems detected with your charger cord or charger.\n\nThank you for using this app!" );
				ImageView imgPass = (ImageView) findViewById( R.id.imgPass );
				imgPass.setVisibility( View.VISIBLE );	
				
				mTxtCountdown.setText( "Pass!" );	
			}
			else
			{
				mTxtDescription.setText( "\n\nTest complete! Some disconnections were detected during your test. You may want to try a new charger cord or a new charger. If this doesn't help your charging issues, it is possible that the connector on your phone/tablet is damaged (try a different cord first!)\n\nThank you for using this app!" );	
				ImageView imgFail = (ImageView) findViewById( R.id.imgFail );
				imgFail.setVisibility( View.VISIBLE );
				
				mTxtCountdown.setText( "Fail" );	
			}
			
			
			
			handlerShowInterstitial.postDelayed( runnableShowInterstitial, 3000 );

		}				
	}
	
	Runnable runnableShowInterstitial = new Runnable() 
	{	        
	    public void run() 
	    {
		    // If the ad has not loaded, nothing is shown and there is no retry.
		    if ( mInterstitialAd.isLoaded() ) 
		    {
		    	mInterstitialAd.show();
		    } 
	    }
	};

	private Runnable runnable = new Runnable() 
	{	        
	    public void run() 
	    {	    	
	    	// When disabled the runnable is not reposted, which ends the polling loop.
	    	if ( statusUpdateEnabled )
	    	{
	    		updateChargeStatus();
	    		handlerMonitor.postDelayed( this, 100 );
	    	}
	    }
	};
	
	private Runnable runnableCountdown = new Runnable() 
	{	        
	    public void run() 
	    {	   
	    	// The current value is shown before the post-decrement, so the value 0 is still
	    	// displayed.
	    	mTxtCountdown.setText( "" + countdown-- );
	    	
	    	if ( countdown >= 0 )
	    		handlerCountdown.postDelayed( this, 1000 );	    	
	    	else
	    	{	    		
	    		TestState();
	    	}
	    }
	};
	
	public void updateChargeStatus()
	{	
		IntentFilter ifilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
		// Registering a null receiver returns the current sticky ACTION_BATTERY_CHANGED intent
		// without registering anything.
		Intent batteryStatus = registerReceiver( null, ifilter );
		int status = batteryStatus.getIntExtra( BatteryManager.EXTRA_STATUS, -1 );
		// FULL counts as charging, so a full battery left on the cable is not seen as a
		// disconnect.
		isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		
		if ( totUpdates <= 0 )
			prevIsCharging = isCharging; 
		
		if ( prevIsCharging != isCharging )
			isChargingChangeCount++;
		
		prevIsCharging = isCharging;
		
		totUpdates++;
		
		// A charger plugged in while waiting restarts the state machine, which then moves to
		// INIT_CHARGE and shows the test instructions.
		if ( testState.equals( "INIT_NO_CHARGE" ) && isCharging)
		{
			testState = "";
			TestState();
		}
	}
	
	
	
	
	// show help dialog with option to show again
	// prefName reminder key for preferences
	public void ShowHelp( final String prefName, final String title, final String text )
	{
		// The dialog is built on the UI thread; when the call comes from onCreate, it runs at
		// once.
		runOnUiThread( new Runnable()
		{
			public void run()
			{							    						    	
				// An empty prefName always shows the dialog and adds no checkbox.
				if ( prefName.length() > 0 )
				{
					// read value of enable pref
					SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences( MainActivity.this );
					{	
						// The default of 1 shows the dialog when the key is unset; only a stored 0
						// suppresses it.
						int tmpPref = myPref.getInt( prefName, 1 );				
						
						if ( tmpPref == 0 )
							return;
					}
				}
					
				AlertDialog.Builder builder = new AlertDialog.Builder( MainActivity.this );
			                        	
				LinearLayout llTitle = new LinearLayout( MainActivity.this );								
				llTitle.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
	                    LinearLayout.LayoutParams.WRAP_CONTENT ) );
								
				llTitle.setBackgroundColor( bgcolorDialogTitle ); 
				
				TextView textView = new TextView( MainActivity.this );

		        textView.setText( title );
		        textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 12 );
		        textView.setTypeface( Typeface.DEFAULT_BOLD );
		        textView.setTextColor( Color.GRAY );
		        LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		        textView.setLayoutParams( lp );
		        textView.setPadding( 30, 30, 30, 30 );		                            			                        		            
		        
		        llTitle.addView(textView);
		        
		        builder.setCustomTitle(llTitle);
				
			    // Set up the input			  
				final CheckBox cbShow = new CheckBox( MainActivity.this );
				LinearLayout ll = new LinearLayout( MainActivity.this );	
				ll.setOrientation(LinearLayout.VERTICAL);
				
				ll.setLayoutParams( new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT,
					                                              AbsListView.LayoutParams.WRAP_CONTENT ) );
				
			    ll.setPadding( 15, 15, 15, 15 );
			    
			    ll.setBackgroundColor( bgcolorDialogBody );
			    
			    TextView txt1 = new TextView( MainActivity.this );
			    txt1.setText( text );
			    txt1.setTextColor( Color.GRAY );
			    
			    txt1.setBackgroundColor( bgcolorDialogBody );
			    ll.addView( txt1 );
			    
			    
			    TextView txtSpace2 = new TextView( MainActivity.this );
			    txtSpace2.setText( " " );
			    ll.addView( txtSpace2 );
			    
			    cbShow.setText( getResources().getString( R.string.AlwaysShowThis ) );
			    cbShow.setTextColor( Color.GRAY );
			    // The box starts ticked, so pressing OK without unticking keeps the dialog showing
			    // on later calls.
			    cbShow.setChecked( true );

			    if ( prefName.length() > 0 )
			    	ll.addView( cbShow );
			    
			    builder.setView( ll );
			   
			    builder.setNegativeButton( getResources().getString( R.string.Ok ), new DialogInterface.OnClickListener()
			    {
			        @Override
			        public void onClick(DialogInterface dialog, int which)
			        {
			        	// save value in preference
				    	if ( prefName.length() > 0 && !cbShow.isChecked() )
				    	{
				    		SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences( MainActivity.this );
				    		SharedPreferences.Editor editor = myPref.edit().putInt( prefName, 0 );	
				    		// commit writes synchronously before the dialog closes.
				    		editor.commit();
				    	}
			        }
			    });
							                            
			    final AlertDialog dialog = builder.create();			                        		            
				dialog.show();	
			} // end run():
			
		} ); // end runOnUiThread():
		

	} // ShowHelp()
	
}
