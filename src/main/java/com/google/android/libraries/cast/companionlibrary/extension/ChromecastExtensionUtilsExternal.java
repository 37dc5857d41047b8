/*
 * Publishes Chromecast state changes as in-process broadcasts through LocalBroadcastManager, so
 * code registered for one of the action strings below hears about connection, buffering, idle,
 * playback, disconnect and error events. Each send method builds an Intent that carries only its
 * action, with no extras, and sends it through the manager obtained from the stored Application.
 * setAppContext must be called first, since every send method and getAppContext read that static
 * field.
 */
package com.google.android.libraries.cast.companionlibrary.extension;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class ChromecastExtensionUtilsExternal {

    /**
     * Receivers must filter on these exact action strings, so changing a value stops delivery to
     * any receiver that registered with the old literal.
     */
    public static final String INTENT_CHROMECAST_CONNECTED =
            "com.velnenor.swr30.extension.chromecast.intent.chromecast.connected";
    public static final String INTENT_CHROMECAST_DISCONNECTED =
            "com.velnenor.swr30.extension.chromecast.intent.chromecast.disconnected";
    public static final String INTENT_UPDATE_PLAYBACK_INFORMATION =
            "com.velnenor.swr30.extension.chromecast.intent.update.playback.information";
    public static final String INTENT_NO_APPLICATION_RUNNING =
            "com.velnenor.swr30.extension.chromecast.intent.no.application.running";
    public static final String INTENT_CONNECTION_PROBLEM =
            "com.velnenor.swr30.extension.chromecast.intent.connection.problem";
    public static final String INTENT_CHROMECAST_IS_BUFFERING =
            "com.velnenor.swr30.extension.chromecast.intent.chromecast.is.connecting";
    public static final String INTENT_CHROMECAST_IS_IDLE =
            "com.velnenor.swr30.extension.chromecast.intent.chromecast.is.idle";

    /**
     * Set only by setAppContext and read by every send method and by getAppContext.
     */
    private static Application sAppContext;

    public static void sendNoApplicationRunningBroadcast() {
        Intent intent = new Intent(INTENT_NO_APPLICATION_RUNNING);
        LocalBroadcastManager.getInstance(sAppContext).sendBroadcast(intent);
    }

    public static void sendChromecastConnectingBroadcast() {
        // Uses the buffering action, so receivers filtering on INTENT_CHROMECAST_IS_BUFFERING get
        // this event; no separate connecting action is defined here.
        Intent intent = new Intent(INTENT_CHROMECAST_IS_BUFFERING);
        LocalBroadcastManager.getInstance(sAppContext).sendBroadcast(intent);
    }

    public static void sendChromecastConnectedBroadcast() {
        Intent intent = new Intent(INTENT_CHROMECAST_CONNECTED);
        LocalBroadcastManager.getInstance(sAppContext).sendBroadcast(intent);
    }

    public static void sendChromecastIdleBroadcast() {
        Intent intent = new Intent(INTENT_CHROMECAST_IS_IDLE);
        LocalBroadcastManager.getInstance(sAppContext).sendBroadcast(intent);
    }

    public static void sendChromecastConnectionProblemBroadcast() {
        Intent intent = new Intent(INTENT_CONNECTION_PROBLEM);
        LocalBroadcastManager.getInstance(sAppContext).sendBroadcast(intent);
    }

    public static void sendChromecastPlaybackBroadcast() {
        Intent intent = new Intent(INTENT_UPDATE_PLAYBACK_INFORMATION);
        LocalBroadcastManager.getInstance(sAppContext).sendBroadcast(intent);
    }

    public static void sendChromecastDisconnectedBroadcast() {
        Intent intent = new Intent(INTENT_CHROMECAST_DISCONNECTED);
        LocalBroadcastManager.getInstance(sAppContext).sendBroadcast(intent);
    }

    public static void setAppContext(Application appContext) {
        sAppContext = appContext;
    }

    /**
     * Before setAppContext has run, the field is null and this call throws NullPointerException.
     */
    public static Context getAppContext() {
        return sAppContext.getApplicationContext();
    }

}
