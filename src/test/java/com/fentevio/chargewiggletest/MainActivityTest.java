/*
 * Drives MainActivity through its battery states, disclaimer dialog, ten-second countdown, result
 * and interstitial by setting the sticky battery status and advancing the main looper's clock in
 * fixed steps. Each test builds fresh activities with launch, which sets the battery first, then
 * reads views by id. Timings are counted from the click on the begin button, so the tick for each
 * second is checked 0.6 s plus whole seconds after it. The dialog and interstitial checks go
 * through Robolectric's shadows for the latest dialog and for the log.
 */
package com.fentevio.chargewiggletest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the system's part, the sticky battery broadcast, and runs the main looper's clock. Each
 * redraw moves Robolectric's clock on by a frame, so the countdown is read half a second after
 * each tick is due.
 */
@RunWith( RobolectricTestRunner.class )
public class MainActivityTest
{
	/**
	 * Part of the description text expected whenever a charger is reported, for both CHARGING and
	 * FULL.
	 */
	private static final String CHARGER_CONNECTED = "press 'BEGIN TEST', then for 10 seconds";

	static void setBattery( int status )
	{
		// A sticky broadcast stays with the system, so a receiver registered later still gets the
		// latest status at once; each call replaces the previous status.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(
				new Intent( Intent.ACTION_BATTERY_CHANGED ).putExtra( BatteryManager.EXTRA_STATUS, status ) );
	}

	private static MainActivity launch( int status )
	{
		// Set before building so the activity finds the status when it is created.
		setBattery( status );
		return Robolectric.buildActivity( MainActivity.class ).setup().get();
	}

	private static void runFor( long millis )
	{
		// idleFor advances the clock and runs every task due up to then; zero runs only what is
		// already due.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( millis ) );
	}

	private static String text( Activity activity, int id )
	{
		return ( (TextView) activity.findViewById( id ) ).getText().toString();
	}

	private static void beginTest( Activity activity )
	{
		activity.findViewById( R.id.btnBeginTest ).performClick();
	}

	@Test
	public void launchShowsTheChargerStateAndTheDisclaimer()
	{
		MainActivity activity = launch( BatteryManager.BATTERY_STATUS_CHARGING );
		assertTrue( text( activity, R.id.txtDescription ).contains( CHARGER_CONNECTED ) );
		assertTrue( ShadowAlertDialog.getLatestAlertDialog().isShowing() );

		activity = launch( BatteryManager.BATTERY_STATUS_DISCHARGING );
		assertTrue( text( activity, R.id.txtDescription ).contains( "Charger not detected" ) );

		activity = launch( BatteryManager.BATTERY_STATUS_FULL );
		assertTrue( text( activity, R.id.txtDescription ).contains( CHARGER_CONNECTED ) );
	}

	/**
	 * Sets the third child of the dialog's content view, a checkbox, then clicks the negative
	 * button and flushes the looper so the click's effects run.
	 */
	private static void pressOk( AlertDialog dialog, boolean alwaysShow )
	{
		( (CheckBox) ( (ViewGroup) shadowOf( dialog ).getView() ).getChildAt( 2 ) ).setChecked( alwaysShow );
		dialog.getButton( AlertDialog.BUTTON_NEGATIVE ).performClick();
		runFor( 0 );
	}

	@Test
	public void disclaimerStaysAwayOnlyOnceUnticked()
	{
		MainActivity activity = launch( BatteryManager.BATTERY_STATUS_CHARGING );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TextView title = (TextView) ( (ViewGroup) shadowOf( dialog ).getCustomTitleView() ).getChildAt( 0 );
		TextView body = (TextView) ( (ViewGroup) shadowOf( dialog ).getView() ).getChildAt( 0 );
		assertEquals( activity.getString( R.string.helpTitleDisclaimer ), title.getText().toString() );
		assertEquals( activity.getString( R.string.helpTextDisclaimer ), body.getText().toString() );

		pressOk( dialog, true );
		assertFalse( dialog.isShowing() );
		launch( BatteryManager.BATTERY_STATUS_CHARGING );
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// With the box ticked, the next launch shows a new dialog.
		assertNotSame( dialog, again );

		pressOk( again, false );
		launch( BatteryManager.BATTERY_STATUS_CHARGING );
		// Unticked, the choice carries over to the next launch: no new dialog is created, so the
		// latest is still the one already dismissed.
		assertSame( again, ShadowAlertDialog.getLatestAlertDialog() );
	}

	@Test
	public void pluggingInWhileWaitingOffersTheTest()
	{
		MainActivity activity = launch( BatteryManager.BATTERY_STATUS_DISCHARGING );
		setBattery( BatteryManager.BATTERY_STATUS_CHARGING );
		runFor( 500 );
		assertTrue( text( activity, R.id.txtDescription ).contains( CHARGER_CONNECTED ) );
	}

	@Test
	public void steadyChargingCountsDownAndPassesWhateverCameBefore()
	{
		MainActivity activity = launch( BatteryManager.BATTERY_STATUS_CHARGING );
		// A brief unplug before the test begins must not change the outcome; only the state after
		// the click counts.
		setBattery( BatteryManager.BATTERY_STATUS_DISCHARGING );
		runFor( 500 );
		setBattery( BatteryManager.BATTERY_STATUS_CHARGING );
		runFor( 500 );

		beginTest( activity );
		assertEquals( View.INVISIBLE, activity.findViewById( R.id.btnBeginTest ).getVisibility() );
		assertTrue( text( activity, R.id.txtDescription ).startsWith( "\n\nTest in progress..." ) );
		// 0.6 s after the click the first tick, 10, is on screen. Each further second shows one
		// less, and after ten reads, at 10.6 s, the text is Pass!.
		runFor( 600 );
		for ( int second = 10; second >= 1; second-- )
		{
			assertEquals( "" + second, text( activity, R.id.txtCountdown ) );
			runFor( 1000 );
		}
		assertEquals( "Pass!", text( activity, R.id.txtCountdown ) );
		assertEquals( View.VISIBLE, activity.findViewById( R.id.imgPass ).getVisibility() );
		assertEquals( View.GONE, activity.findViewById( R.id.imgFail ).getVisibility() );
	}

	private static void assertFailed( Activity activity )
	{
		assertEquals( "Fail", text( activity, R.id.txtCountdown ) );
		assertEquals( View.VISIBLE, activity.findViewById( R.id.imgFail ).getVisibility() );
		assertEquals( View.GONE, activity.findViewById( R.id.imgPass ).getVisibility() );
	}

	@Test
	public void unplugDuringTheTestOrNoChargerAtTheEndFails()
	{
		MainActivity activity = launch( BatteryManager.BATTERY_STATUS_CHARGING );
		beginTest( activity );
		runFor( 3000 );
		// Unplugging for one second at 3 s fails the test even though the charger is back well
		// before the result at 10.6 s.
		setBattery( BatteryManager.BATTERY_STATUS_DISCHARGING );
		runFor( 1000 );
		setBattery( BatteryManager.BATTERY_STATUS_CHARGING );
		runFor( 6600 );
		assertFailed( activity );

		activity = launch( BatteryManager.BATTERY_STATUS_DISCHARGING );
		beginTest( activity );
		// Staying unplugged for the whole test also fails.
		runFor( 10600 );
		assertFailed( activity );
	}

	@Test
	public void interstitialShowsThreeSecondsAfterTheResult()
	{
		MainActivity activity = launch( BatteryManager.BATTERY_STATUS_CHARGING );
		beginTest( activity );
		// The result shows at about 10.6 s. At 12.6 s no interstitial has been logged yet, and by
		// 13.6 s there is exactly one entry under the tag that InterstitialAd.show logs with.
		runFor( 12600 );
		assertTrue( ShadowLog.getLogsForTag( "InterstitialAd" ).isEmpty() );
		runFor( 1000 );
		assertEquals( 1, ShadowLog.getLogsForTag( "InterstitialAd" ).size() );
	}

	@Test
	public void leavingTheScreenStopsThePollTheCountdownAndTheInterstitial()
	{
		setBattery( BatteryManager.BATTERY_STATUS_CHARGING );
		ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class ).setup();
		MainActivity activity = controller.get();
		beginTest( activity );
		runFor( 1600 );
		// Destroyed 1.6 s in, with a tick already shown; the update count and countdown text are
		// captured here and must be unchanged after another 15 s.
		controller.pause().stop().destroy();
		int updates = activity.totUpdates;
		String countdown = text( activity, R.id.txtCountdown );
		runFor( 15000 );
		assertEquals( updates, activity.totUpdates );
		assertEquals( countdown, text( activity, R.id.txtCountdown ) );

		controller = Robolectric.buildActivity( MainActivity.class ).setup();
		beginTest( controller.get() );
		runFor( 11600 );
		// Destroyed at 11.6 s, after the result but before the interstitial is due. Five more
		// seconds must log none, which also covers the first activity, since Robolectric clears
		// the log for each test.
		controller.pause().stop().destroy();
		runFor( 5000 );
		assertTrue( ShadowLog.getLogsForTag( "InterstitialAd" ).isEmpty() );
	}
}
