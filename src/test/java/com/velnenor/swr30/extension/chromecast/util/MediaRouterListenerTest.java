/*
 * Checks what ApplicationData sets up when the app starts, and how its media router listener keeps
 * one chosen Chromecast per Wi-Fi network in the table read through DatabaseHelper. setNetwork
 * sets the current network through Robolectric's WifiManager shadow. The listener loads, saves and
 * forgets routes on its own executor, so waitForListenerWorker submits an empty task and blocks
 * until it has run; the tests rely on that task running after the work already queued.
 */
package com.velnenor.swr30.extension.chromecast.util;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.extension.ChromecastExtensionUtilsExternal;
import com.velnenor.swr30.extension.chromecast.ApplicationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start and the Chromecast remembered per Wi-Fi network, from ApplicationData on. */
@RunWith(RobolectricTestRunner.class)
public class MediaRouterListenerTest {

    @Test
    public void appStartBuildsTheCastManagerAndHandsOnItsContext() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        VideoCastManager cast = ApplicationData.getCastManager();
        // The cast manager has every bit of feature 8 set, which is what isFeatureEnabled checks.
        assertTrue(cast.isFeatureEnabled(8));
        // The context handed to ChromecastExtensionUtilsExternal is the application object itself.
        assertSame(application, ChromecastExtensionUtilsExternal.getAppContext());

        cast.selectRoute("Living room");
        idle();
        cast.loadMedia(new MediaInfo.Builder("movie.mp4").setContentType("video/mp4")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setStreamDuration(60000).build(),
                true, 0);
        // The route is dropped and chosen again without idling in between, and the loaded media's
        // information is still available afterwards.
        cast.unselectRoute();
        cast.selectRoute("Living room");
        idle();
        assertNotNull(cast.getRemoteMediaInformation());
    }

    @Test
    public void chosenRouteIsRememberedPerNetworkReconnectsAfterRestartAndIsForgotten()
            throws Exception {
        setNetwork("Home");
        VideoCastManager cast = ApplicationData.getCastManager();
        cast.selectRoute("Living room");
        waitForListenerWorker();
        cast.selectRoute("Kitchen");
        waitForListenerWorker();
        // Choosing Kitchen replaced Living room, so only one route is kept for a network.
        assertEquals(List.of("Kitchen"), savedRoutes());
        idle();
        cast.onConnectionFailed();

        setNetwork("Office");
        // Kitchen was saved for Home only, so on Office its appearance does not start a
        // connection.
        cast.onRouteAdded("Kitchen");
        assertFalse(cast.isConnecting());

        setNetwork("Home");
        ApplicationData restarted = new ApplicationData();
        // Application.attach is not public API, so reflection supplies the base context before
        // onCreate, as the system does when the process starts.
        ReflectionHelpers.callInstanceMethod(restarted, "attach", ClassParameter.from(
                Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        restarted.onCreate();
        waitForListenerWorker();
        VideoCastManager restartedCast = ApplicationData.getCastManager();
        // Back on Home, the saved Kitchen route is chosen as soon as it appears, and the idle
        // completes the connection.
        restartedCast.onRouteAdded("Kitchen");
        idle();
        assertTrue(restartedCast.isConnected());
        waitForListenerWorker();

        restartedCast.unselectRoute();
        waitForListenerWorker();
        // Dropping the route removes the saved row for this network.
        assertEquals(List.of(), savedRoutes());
    }

    private static void setNetwork(String ssid) {
        // WifiInfo has no public constructor, so Robolectric's shadow creates the instance.
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiManager()).setConnectionInfo(wifiInfo);
    }

    private static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /** The routes saved for the current network. */
    private static List<String> savedRoutes() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Matches rows whose network column equals the current connection's SSID; the cursor
        // closes with the try block and the helper in finally.
        try (Cursor cursor = helper.getReadableDatabase().query(
                DatabaseHelper.TABLE_CHROMECAST_NETWORK,
                new String[] {DatabaseHelper.COLUMN_CHROMECAST_ID},
                DatabaseHelper.COLUMN_NETWORK_BSSID + " = ?",
                new String[] {wifiManager().getConnectionInfo().getSSID()}, null, null, null)) {
            List<String> routes = new ArrayList<>();
            while (cursor.moveToNext()) {
                routes.add(cursor.getString(0));
            }
            return routes;
        } finally {
            helper.close();
        }
    }

    /** Waits for the worker on which the listener loads, saves and forgets routes. */
    private static void waitForListenerWorker() throws Exception {
        // Reads private fields by name, so renaming sMediaRouterListener or mDatabaseExecutor
        // breaks this helper.
        Object listener = ReflectionHelpers.getStaticField(ApplicationData.class,
                "sMediaRouterListener");
        // get blocks until the empty task has run and rethrows any failure wrapped in an
        // ExecutionException.
        ReflectionHelpers.<ExecutorService>getField(listener, "mDatabaseExecutor")
                .submit(() -> { }).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
