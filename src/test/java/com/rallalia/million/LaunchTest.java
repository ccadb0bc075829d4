/*
 * Checks that MainActivity, started from the package's real launch intent, registers its three
 * method channels. It calls "build" on the app channel and expects 1 back. It then checks that the
 * messenger's handler map has entries for the call and push channels.
 */
package com.rallalia.million;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ChannelCall;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchesWithItsThreeChannels() {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // send returns the handler's result directly, so the value can be compared with no looper
        // idling.
        assertEquals(1, activity.messenger.send("com.rallalia.million/app", new ChannelCall("build", null)));
        assertNotNull(activity.messenger.handlers.get("com.rallalia.million/call"));
        assertNotNull(activity.messenger.handlers.get("com.rallalia.million/push"));
    }
}
