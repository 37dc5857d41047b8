/*
 * Stand-in for the cast companion library's VideoCastManager, which no registry serves. It also
 * plays the Chromecast's media receiver: media loads (loadMedia), plays and pauses, buffers
 * (onRemoteMediaBuffering), finishes (onRemoteMediaFinished) or reports an application status;
 * the position grows with the clock while playing. Each change is sent on as a local broadcast
 * through ChromecastExtensionUtilsExternal, as the project's fork of the library did.
 */
package com.google.android.libraries.cast.companionlibrary.cast;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.extension.ChromecastExtensionUtilsExternal;

public class VideoCastManager extends BaseCastManager {

    private static VideoCastManager sInstance;

    private MediaInfo mRemoteMediaInformation;

    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;

    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;

    /** The position at mPositionTime, on the elapsed-realtime clock. */
    private long mPosition;

    private long mPositionTime;

    private String mApplicationStatus;

    private VideoCastManager(Context context) {
        super(context);
    }

    /** Keeps one manager for the application. */
    public static synchronized VideoCastManager initialize(Context context, String applicationId,
            Class<?> targetActivity, String dataNamespace) {
        // The application id, target activity and data namespace are ignored in this stub, unlike
        // the library, which builds its cast setup from them.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new VideoCastManager(context);
        }
        return sInstance;
    }

    public static void setApplicationContext(Application application) {
        ChromecastExtensionUtilsExternal.setAppContext(application);
    }

    public void requestApplicationStatus() {
        if (isConnected()) {
            ChromecastExtensionUtilsExternal.sendChromecastPlaybackBroadcast();
        }
    }

    public int getPlaybackStatus() {
        return isConnected() ? mPlayerState : MediaStatus.PLAYER_STATE_UNKNOWN;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public String getApiClientApplicationStatus() {
        return mApplicationStatus;
    }

    public boolean isRemoteMediaPaused() throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        return mPlayerState == MediaStatus.PLAYER_STATE_PAUSED;
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        return mRemoteMediaInformation;
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        return mRemoteMediaInformation == null ? 0 : mRemoteMediaInformation.getStreamDuration();
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        return position();
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mRemoteMediaInformation = media;
        mPosition = position;
        mPositionTime = SystemClock.elapsedRealtime();
        // Here the state changes at once, while the library sends a load request to the receiver
        // and learns the new state only from later status updates.
        setPlayerState(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING
                : MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
        ChromecastExtensionUtilsExternal.sendChromecastPlaybackBroadcast();
    }

    /** Plays paused media, or finished media again from its start. */
    public void play() throws CastException, TransientNetworkDisconnectionException,
            NoConnectionException {
        checkMedia();
        if (mIdleReason == MediaStatus.IDLE_REASON_FINISHED) {
            mPosition = 0;
        }
        // Play and pause only change state kept in this stub, whereas the library sends each
        // command to the receiver and waits for its reply.
        setPlayerState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE);
        ChromecastExtensionUtilsExternal.sendChromecastPlaybackBroadcast();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException,
            NoConnectionException {
        checkMedia();
        setPlayerState(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE);
        ChromecastExtensionUtilsExternal.sendChromecastPlaybackBroadcast();
    }

    public void onRemoteMediaBuffering() {
        setPlayerState(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.IDLE_REASON_NONE);
        ChromecastExtensionUtilsExternal.sendChromecastConnectingBroadcast();
    }

    public void onRemoteMediaFinished() {
        setPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED);
        mPosition = mRemoteMediaInformation.getStreamDuration();
        ChromecastExtensionUtilsExternal.sendChromecastIdleBroadcast();
    }

    public void onApplicationStatusChanged(String applicationStatus) {
        mApplicationStatus = applicationStatus;
    }

    @Override
    protected void onApplicationConnected() {
        if (mRemoteMediaInformation == null) {
            ChromecastExtensionUtilsExternal.sendNoApplicationRunningBroadcast();
        } else {
            ChromecastExtensionUtilsExternal.sendChromecastPlaybackBroadcast();
        }
    }

    /** Without stop-on-disconnect the receiver keeps its media, and plays on. */
    @Override
    protected void onApplicationDisconnected(boolean stopMedia) {
        if (stopMedia) {
            mRemoteMediaInformation = null;
            mPosition = 0;
            setPlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_NONE);
        }
    }

    private void checkMedia() throws CastException, NoConnectionException {
        checkConnectivity();
        if (mRemoteMediaInformation == null) {
            throw new CastException("No media is loaded");
        }
    }

    private long position() {
        long position = mPosition;
        if (mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
            position += SystemClock.elapsedRealtime() - mPositionTime;
        }
        return mRemoteMediaInformation == null ? position
                : Math.min(position, mRemoteMediaInformation.getStreamDuration());
    }

    private void setPlayerState(int playerState, int idleReason) {
        mPosition = position();
        mPositionTime = SystemClock.elapsedRealtime();
        mPlayerState = playerState;
        mIdleReason = idleReason;
    }
}
