/*
 * Boots the app through its launcher intent, with a battery status taken from the battery system
 * property, and lets the main looper run for a second. It then prints the disclaimer dialog's
 * title and text plus the description and countdown fields, and saves the drawn window as a PNG.
 * It calls MainActivityTest.setBattery first, so the sticky battery broadcast is in place before
 * the activity is created.
 */
package com.fentevio.chargewiggletest;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric as the Android system would. Not a test: the README runs it by
 * name with -Dtest=LaunchApp and -Dbattery=charging, full or discharging.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class LaunchApp
{
	@Test
	public void launch() throws IOException
	{
		String battery = System.getProperty( "battery", "charging" );
		// Only "discharging" and "full" are matched; any other value, the default "charging"
		// included, gives BATTERY_STATUS_CHARGING.
		MainActivityTest.setBattery( battery.equals( "discharging" ) ? BatteryManager.BATTERY_STATUS_DISCHARGING
				: battery.equals( "full" ) ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING );

		Application app = RuntimeEnvironment.getApplication();
		// The launcher intent is resolved from the manifest, so the activity receives the same
		// intent the home screen would send.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
		MainActivity activity = Robolectric.buildActivity( MainActivity.class, launcher ).setup().get();
		// One second of looper time lets posted work run before the dialog and the views are read.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title is the first child of the dialog's custom title view and the body is the first
		// child of its content view, the same layout that MainActivityTest reads.
		System.out.println( "Dialog title: " + ( (TextView) ( (ViewGroup) shadowOf( dialog ).getCustomTitleView() ).getChildAt( 0 ) ).getText() );
		System.out.println( "Dialog text: " + ( (TextView) ( (ViewGroup) shadowOf( dialog ).getView() ).getChildAt( 0 ) ).getText() );
		System.out.println( "Description: " + ( (TextView) activity.findViewById( R.id.txtDescription ) ).getText().toString().trim() );
		System.out.println( "Countdown: " + ( (TextView) activity.findViewById( R.id.txtCountdown ) ).getText() );

		View screen = activity.getWindow().getDecorView();
		// The decor view's size comes from setup's layout pass, and NATIVE graphics mode makes
		// draw fill the bitmap with real pixels.
		Bitmap bitmap = Bitmap.createBitmap( screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888 );
		screen.draw( new Canvas( bitmap ) );
		// Each battery value gets its own file, e.g. target/screen-full.png; the path is relative
		// to the working directory, so target must already exist there or FileOutputStream throws.
		File png = new File( "target/screen-" + battery + ".png" );
		try ( FileOutputStream out = new FileOutputStream( png ) )
		{
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		System.out.println( "Screen: " + png.getAbsolutePath() );
	}
}
