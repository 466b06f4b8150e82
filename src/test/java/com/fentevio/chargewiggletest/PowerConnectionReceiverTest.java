/*
 * Checks that power connect and disconnect broadcasts reach PowerConnectionReceiver. It must be
 * the first receiver the package manager resolves from the manifest, and the only receiver
 * instance the application would deliver each intent to.
 */
package com.fentevio.chargewiggletest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class PowerConnectionReceiverTest
{
	@Test
	public void powerBroadcastsReachTheManifestReceiver()
	{
		Application app = RuntimeEnvironment.getApplication();
		for ( String action : new String[] { Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED } )
		{
			Intent intent = new Intent( action );
			assertEquals( PowerConnectionReceiver.class.getName(),
					app.getPackageManager().queryBroadcastReceivers( intent, 0 ).get( 0 ).activityInfo.name );
			// getReceiversForIntent lists the receivers registered for the intent, so the size
			// check proves exactly one takes each action.
			List<BroadcastReceiver> receivers = shadowOf( app ).getReceiversForIntent( intent );
			assertEquals( 1, receivers.size() );
			assertTrue( receivers.get( 0 ) instanceof PowerConnectionReceiver );
		}
	}
}
