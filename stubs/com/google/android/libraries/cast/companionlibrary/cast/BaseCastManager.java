/*
 * Stand-in for the cast companion library's BaseCastManager, which no registry serves. Together
 * with VideoCastManager it also plays the phone's media router and the Chromecast: a route
 * appears (onRouteAdded), is chosen (selectRoute) and connects, is dropped (unselectRoute), or the
 * connection fails (onConnectionFailed). As the project's fork of the library did, each change is
 * reported to the CastMediaRouterCallbackInterface and sent on as a local broadcast through
 * ChromecastExtensionUtilsExternal.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.extension.CastMediaRouterCallbackInterface;
import com.google.android.libraries.cast.companionlibrary.extension.ChromecastExtensionUtilsExternal;

public abstract class BaseCastManager {

    protected final Context mContext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mCapabilities;

    private boolean mStopOnDisconnect = true;

    private int mUiCounter;

    private CastMediaRouterCallbackInterface mCastMediaRouterCallbackInterface;

    private boolean mConnecting;

    private boolean mConnected;

    protected BaseCastManager(Context context) {
        mContext = context;
    }

    /** The stand-in needs no Google Play services, so they are always present. */
    public static boolean checkGooglePlayServices(Activity activity) {
        return true;
    }

    public void enableFeatures(int capabilities) {
        mCapabilities = capabilities;
    }

    public boolean isFeatureEnabled(int feature) {
        return (mCapabilities & feature) == feature;
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        mStopOnDisconnect = stopOnDisconnect;
    }

    public void setCastMediaRouterCallbackInterface(CastMediaRouterCallbackInterface callback) {
        mCastMediaRouterCallbackInterface = callback;
    }

    public synchronized void incrementUiCounter() {
        mUiCounter++;
    }

    public synchronized void decrementUiCounter() {
        mUiCounter--;
    }

    public synchronized int getUiCounter() {
        return mUiCounter;
    }

    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** A route appears; the one remembered for this network is chosen as if by the user. */
    public void onRouteAdded(String routeId) {
        if (mCastMediaRouterCallbackInterface != null
                && mCastMediaRouterCallbackInterface.onMediaRouterRouteAdded(routeId)) {
            selectRoute(routeId);
        }
    }

    /** A route is chosen; the device answers on the main looper once connected. */
    public void selectRoute(String routeId) {
        mConnecting = true;
        if (mCastMediaRouterCallbackInterface != null) {
            mCastMediaRouterCallbackInterface.onMediaRouterRouteSelected(routeId);
        }
        ChromecastExtensionUtilsExternal.sendChromecastConnectingBroadcast();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnecting = false;
                mConnected = true;
                ChromecastExtensionUtilsExternal.sendChromecastConnectedBroadcast();
                onApplicationConnected();
            }
        });
    }

    public void unselectRoute() {
        disconnect();
        onApplicationDisconnected(mStopOnDisconnect);
        if (mCastMediaRouterCallbackInterface != null) {
            mCastMediaRouterCallbackInterface.onMediaRouterRouteUnselected();
        }
        ChromecastExtensionUtilsExternal.sendChromecastDisconnectedBroadcast();
    }

    public void onConnectionFailed() {
        disconnect();
        ChromecastExtensionUtilsExternal.sendChromecastConnectionProblemBroadcast();
    }

    private void disconnect() {
        mHandler.removeCallbacksAndMessages(null);
        mConnecting = false;
        mConnected = false;
    }

    protected void checkConnectivity() throws NoConnectionException {
        if (!mConnected) {
            throw new NoConnectionException("Not connected to a Chromecast");
        }
    }

    protected abstract void onApplicationConnected();

    protected abstract void onApplicationDisconnected(boolean stopMedia);
}
