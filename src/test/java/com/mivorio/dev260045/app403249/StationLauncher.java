package com.mivorio.dev260045.app403249;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: opens the station screen named by -Dstation (Radio76209 when none is named) in the
 * host, prints what it shows and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationLauncher {
    @Test
    public void openStation() throws Exception {
        String station = System.getProperty("station", "Radio76209");
        StationHost.ensureStubServer();
        StationHost host = new StationHost();
        Activity screen = host.open(Class.forName(getClass().getPackage().getName() + "." + station)
                .asSubclass(Activity.class));
        System.out.println(host.describe(screen));
        File png = new File("target/" + station + ".png");
        StationHost.screenshot(screen, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertTrue("the station lists its tracks", ((ListActivity) screen).getListAdapter().getCount() > 0);
    }
}
