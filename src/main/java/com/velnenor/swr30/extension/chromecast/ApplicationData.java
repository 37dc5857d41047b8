/*
 * Sets up process-wide Cast state when the app starts. onCreate stores the instance in a static
 * field, builds a MediaRouterListener on it, then creates and configures the VideoCastManager that
 * other code reaches through getCastManager. The order matters because initializeCastManager reads
 * both the stored instance and the listener.
 */
package com.velnenor.swr30.extension.chromecast;

import android.app.Application;
import android.content.Context;

import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.velnenor.swr30.extension.chromecast.util.MediaRouterListener;

public class ApplicationData extends Application {

    private static VideoCastManager sCastMgr = null;
    private static ApplicationData sAppInstance;
    private static MediaRouterListener sMediaRouterListener;

    @Override
    public void onCreate() {
        super.onCreate();

        // This must run first, because the listener and the cast manager below are both built from
        // sAppInstance.
        setAppContext(this);
        sMediaRouterListener = new MediaRouterListener(sAppInstance);
        initializeCastManager();
        VideoCastManager.setApplicationContext(this);

    }

    public static void initializeCastManager() {
        sCastMgr = VideoCastManager.initialize(sAppInstance, null, null, null);
        sCastMgr.enableFeatures(8);
        sCastMgr.setStopOnDisconnect(false);
        sCastMgr.setCastMediaRouterCallbackInterface(sMediaRouterListener);
    }

    public static VideoCastManager getCastManager() {
        return sCastMgr;
    }

    public static Context getAppContext() {
        return sAppInstance.getApplicationContext();
    }

    private static void setAppContext(ApplicationData application) {
        sAppInstance = application;
    }
}
