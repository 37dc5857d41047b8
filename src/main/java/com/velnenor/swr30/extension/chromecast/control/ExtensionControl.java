/*
 * Drives a small watch screen that shows the state of the connected cast device's playback, and
 * toggles play and pause on tap. onStart takes the shared cast manager, increments its UI counter,
 * registers a local broadcast receiver, draws a first screen and starts a 3-second poll;
 * broadcasts and the poll then funnel into updateSmartbandTalkScreen, which picks one of four
 * screen renderers. The playing renderer keeps the last drawn progress bucket, pause and buffering
 * state in fields, redraws only when they change, and posts a timer for the next quarter boundary.
 * Every UI counter decrement must be matched by an increment: restartChromecastApiCallbacks drops
 * the counter and re-takes it after a delay, counting pending re-takes in
 * mPendingUiCounterRestarts so onStop can settle them.
 */
package com.velnenor.swr30.extension.chromecast.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.extension.ChromecastExtensionUtilsExternal;
import com.velnenor.smartwear.swr30.Control;
import com.velnenor.swr30.extension.chromecast.ApplicationData;
import com.velnenor.swr30.extension.chromecast.R;
import com.velnenor.swr30.extension.chromecast.model.BarProgressEnum;
import com.velnenor.swr30.extension.chromecast.usagetips.UsageTipsActivity;
import com.velnenor.swr30.extension.chromecast.util.ExtensionUtils;

import org.json.JSONException;

/**
 * mHandler, both runnables and mReceiver are created in onStart, so every path that posts to the
 * handler or touches the receiver depends on onStart having run first.
 */
public class ExtensionControl extends Control {

    /**
     * Thresholds on the fraction position/duration used by updatePlaybackCurrentProgress; since
     * the last is 0.99 rather than 1.0, the final 1% of the media already counts as FINAL.
     */
    public static final float PROGRESS_INIT = 0.0f;

    public static final float PROGRESS_FIRST_QUARTER = 0.25f;

    public static final float PROGRESS_SECOND_QUARTER = 0.5f;

    public static final float PROGRESS_THIRD_QUARTER = 0.75f;

    public static final float PROGRESS_FOURTH_QUARTER = 0.99f;

    /**
     * Milliseconds before the first poll after onStart, and between each later run of
     * mUpdatePlaybackInfoRunnable.
     */
    private static final int CHROMECAST_UPDATE_INTERVAL = 3000;

    /**
     * Milliseconds between dropping and re-taking the cast manager's UI counter in
     * restartChromecastApiCallbacks.
     */
    private static final int API_VIDEOCASTMANAGER_RESTART_INTERVAL = 500;

    /**
     * Milliseconds initSmartbandTalkScreen blocks the calling thread before it reads the
     * connection state.
     */
    private static final int FIND_ALL_CHROMECASTS_API_DELAY = 1000;

    /**
     * Key of the first title source, read from the media metadata JSON.
     */
    private static final String METADATA_KEY_TITLE = "title";

    /**
     * Custom-data object consulted only when the metadata has no title; its nested video_title
     * string is the second title source.
     */
    private static final String METADATA_VIDEO_INFORMATION_PLAY_MOVIES_KEY = "video_info";

    private static final String METADATA_PLAY_MOVIES_KEY_TITLE = "video_title";

    /**
     * Static, so shared across instances; onStart and each restart runnable reassign it from
     * ApplicationData.
     */
    private static VideoCastManager mCastManager;

    private BroadcastReceiver mReceiver;

    /**
     * Last state drawn; updateSmartbandTalkScreen skips a repeat of it for every state except
     * PLAYING.
     */
    private CHROMECAST_STATE mChromecastCurrentStateEnum = CHROMECAST_STATE.INIT_STATE;

    /**
     * IDLE, INIT_STATE and CONNECTION_PROBLEM have no case of their own and take the default
     * branch of updateSmartbandTalkScreen.
     */
    private enum CHROMECAST_STATE {
        INIT_STATE, NO_MEDIA, BUFFERING, IDLE, PLAYING, CONNECTION_PROBLEM, MORE_THAN_ONE_CHROMECAST
    }

    private Handler mHandler;

    /**
     * Progress bucket last drawn by smartbandTalkScreenPlaying; progressQuarterUpdate reads it to
     * pick the bar drawable.
     */
    private PLAYBACK_CURRENT_PROGRESS mPlaybackCurrentProgress = PLAYBACK_CURRENT_PROGRESS.INIT;

    private enum PLAYBACK_CURRENT_PROGRESS {
        INIT, FIRST_QUARTER, SECOND_QUARTER, THIRD_QUARTER, FOURTH_QUARTER, FINAL
    }

    /**
     * Pause state last drawn; a finished stream is stored as paused.
     */
    private boolean mPlaybackPaused;

    /**
     * Buffering flag last drawn: true after a BUFFERING draw, false after a PLAYING draw.
     */
    private boolean mPlaybackBuffering;

    /**
     * Set by every non-PLAYING transition so the next playing draw is not skipped even when
     * progress, pause and buffering match the stored values.
     */
    private boolean mPlayingStateChanged;

    /**
     * Posted by triggerNextProgressCircleQuarterTimer at a quarter boundary, and removed from the
     * handler whenever the playing screen sees a pause or a finished stream.
     */
    private Runnable mUpdateProgressIconRunnable;

    /**
     * Re-posts itself on every run, so it keeps going until onStop clears the handler.
     */
    private Runnable mUpdatePlaybackInfoRunnable;

    /**
     * Restart runnables posted but not yet run; each one stands for a UI counter decrement still
     * waiting for its increment.
     */
    private int mPendingUiCounterRestarts;

    public ExtensionControl(Context context, String hostAppPackageName, Messenger messenger) {
        super(context, hostAppPackageName, messenger);
    }

    @Override
    public void onStart() {
        // Main looper, so posted runnables run on the same thread that LocalBroadcastManager uses
        // for onReceive and never run concurrently with each other.
        mHandler = new Handler(Looper.getMainLooper());
        mUpdateProgressIconRunnable = new Runnable() {
            @Override
            public void run() {
                mCastManager.requestApplicationStatus();
            }
        };
        mUpdatePlaybackInfoRunnable = new Runnable() {
            @Override
            public void run() {
                // Null means not connected, no media loaded, player status UNKNOWN or a failed
                // read.
                if (getPlaybackTitle() == null) {
                    // Neither connected nor connecting: show the device picker screen and cycle
                    // the UI counter on each poll until a connection appears.
                    if (!mCastManager.isConnected() && !mCastManager.isConnecting()) {
                        updateSmartbandTalkScreen(CHROMECAST_STATE.MORE_THAN_ONE_CHROMECAST);
                        restartChromecastApiCallbacks();
                    } else {
                        updateSmartbandTalkScreen(CHROMECAST_STATE.NO_MEDIA);
                    }
                } else {
                    // With media present the poll only requests application status and does not
                    // draw here.
                    mCastManager.requestApplicationStatus();
                }

                mHandler.postDelayed(this, CHROMECAST_UPDATE_INTERVAL);
            }
        };
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleBroadcast(intent);
            }
        };
        // The counter taken here is given back once in onStop.
        mCastManager = ApplicationData.getCastManager();
        mCastManager.incrementUiCounter();
        registerReceivers(getChromecastIntentFilter());
        if (mCastManager.isConnected()) {
            // Connected at start: auto stop mode 0; handleBroadcast sets 1 on disconnect and 0
            // again on connect.
            setAutoStopMode(0);
        }
        initSmartbandTalkScreen();
        mHandler.postDelayed(mUpdatePlaybackInfoRunnable, CHROMECAST_UPDATE_INTERVAL);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes every pending runnable, including quarter timers and any delayed re-increment
        // from restartChromecastApiCallbacks. Each re-increment dropped here is made now, so that
        // onStop's decrement below is matched.
        mHandler.removeCallbacksAndMessages(null);
        for (; mPendingUiCounterRestarts > 0; mPendingUiCounterRestarts--) {
            mCastManager.incrementUiCounter();
        }
        mCastManager.decrementUiCounter();
        unregisterReceivers();
    }

    /**
     * A tap toggles playback when a title can be read, opens the usage tips when disconnected, and
     * does nothing when connected without media.
     */
    @Override
    public void onTap(long timeStamp) {
        super.onTap(timeStamp);
        try {
            if (getPlaybackTitle() != null) {
                // Paused or finished (idle reason FINISHED) resumes with play; anything else,
                // including buffering, pauses.
                if (mCastManager.isRemoteMediaPaused()
                        || mCastManager.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                    mCastManager.play();
                } else {
                    mCastManager.pause();
                }
            } else if (!mCastManager.isConnected()) {
                // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK;
                // SINGLE_TOP with CLEAR_TOP brings back an existing tips activity instead of
                // stacking another.
                Intent startUsageTipsIntent = new Intent(ApplicationData.getAppContext(),
                        UsageTipsActivity.class);
                startUsageTipsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                ApplicationData.getAppContext().startActivity(startUsageTipsIntent);
            }
        } catch (TransientNetworkDisconnectionException e) {
            Log.d(ExtensionUtils.LOG_TAG, "onTap TransientNetworkDisconnectionException", e);
            // Only the transient disconnect cycles the UI counter; a missing connection is just
            // logged.
            restartChromecastApiCallbacks();
        } catch (NoConnectionException e) {
            Log.d(ExtensionUtils.LOG_TAG, "onTap NoConnectionException", e);
        } catch (CastException exception) {
            Log.e(ExtensionUtils.LOG_TAG, "onTap CastException", exception);
        }
    }

    /**
     * Hourglass icon on the shared layout, with the other views left as inflated.
     */
    @Override
    public Bitmap getStartImage() {
        View chromecastLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.smartband_talk_chromecast_layout,
                new RelativeLayout(ApplicationData.getAppContext()), false);
        ImageView mainIconImageView = (ImageView) chromecastLayout
                .findViewById(R.id.main_icon_image_view);
        mainIconImageView.setImageDrawable(ApplicationData.getAppContext().getResources()
                .getDrawable(R.drawable.ic_hourglass));
        return renderView(chromecastLayout, true);
    }

    /**
     * Static preview: idle play icon with the quarter bar, not read from any device.
     */
    @Override
    public Bitmap getPreviewImage() {
        View chromecastLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.smartband_talk_chromecast_layout,
                new RelativeLayout(ApplicationData.getAppContext()), false);
        ImageView mainIconImageView = (ImageView) chromecastLayout
                .findViewById(R.id.main_icon_image_view);
        ImageView progressImageView = (ImageView) chromecastLayout
                .findViewById(R.id.progress_image_view);
        mainIconImageView.setImageDrawable(ApplicationData.getAppContext().getResources()
                .getDrawable(R.drawable.ico_play_idle));
        progressImageView.setImageDrawable(ApplicationData.getAppContext().getResources()
                .getDrawable(R.drawable.ico_bar_025));
        return renderView(chromecastLayout, true);
    }

    /**
     * Picks the first screen after the delay: PLAYING when connected with a title, NO_MEDIA when
     * connected without one, the device picker when not connected.
     */
    private void initSmartbandTalkScreen() {
        try {
            Thread.sleep(FIND_ALL_CHROMECASTS_API_DELAY);
        } catch (InterruptedException ex) {
            Log.e(ExtensionUtils.LOG_TAG, "initSmartbandTalkScreen InterruptedException", ex);
        }
        if (mCastManager.isConnected() && getPlaybackTitle() != null) {
            updateSmartbandTalkScreen(CHROMECAST_STATE.PLAYING);
        } else if (mCastManager.isConnected()) {
            updateSmartbandTalkScreen(CHROMECAST_STATE.NO_MEDIA);
        } else {
            updateSmartbandTalkScreen(CHROMECAST_STATE.MORE_THAN_ONE_CHROMECAST);
        }
    }

    private void updateSmartbandTalkScreen(CHROMECAST_STATE chromecastState) {
        // PLAYING is let through on repeats because smartbandTalkScreenPlaying runs its own change
        // check and must see progress changes; every other state draws once per change.
        if (mChromecastCurrentStateEnum != chromecastState
                || chromecastState == CHROMECAST_STATE.PLAYING) {
            mChromecastCurrentStateEnum = chromecastState;
            switch (chromecastState) {
                case BUFFERING:
                    // Set before drawing so smartbandTalkScreenPlaying redraws even when its
                    // stored values match, since the screen currently shows another state.
                    mPlayingStateChanged = true;
                    smartbandTalkScreenPlaying(true);
                    break;
                case PLAYING:
                    smartbandTalkScreenPlaying(false);
                    break;
                case MORE_THAN_ONE_CHROMECAST:
                    // Marks the playing screen stale so a later PLAYING draw is not skipped.
                    mPlayingStateChanged = true;
                    smartbandTalkScreenMoreThanOneChromecast();
                    break;
                case NO_MEDIA:
                    mPlayingStateChanged = true;
                    smartbandTalkScreenNoMediaSelected();
                    break;
                default:
                    mPlayingStateChanged = true;
                    // Idle screen only when a title exists and the idle reason is not NONE; e.g. a
                    // finished stream (player IDLE, reason FINISHED) shows the idle screen with an
                    // empty bar, while player IDLE with reason NONE shows no media.
                    if(getPlaybackTitle() != null && !isChromecastIdleReasonNone()) {
                        smartbandTalkScreenIdle();
                    } else {
                        smartbandTalkScreenNoMediaSelected();
                    }
                    break;
            }
        }
    }

    /**
     * Every screen method inflates a fresh layout, fills it, renders it, sends it with showImage
     * and recycles the bitmap right after, so showImage must not keep that bitmap.
     */
    private void smartbandTalkScreenNoMediaSelected() {
        View chromecastLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.smartband_talk_chromecast_layout,
                new RelativeLayout(ApplicationData.getAppContext()), false);
        TextView titleTextView = (TextView) chromecastLayout
                .findViewById(R.id.playback_title_text_view);
        ImageView mainIconImageView = (ImageView) chromecastLayout
                .findViewById(R.id.main_icon_image_view);
        ImageView progressImageView = (ImageView) chromecastLayout
                .findViewById(R.id.progress_image_view);
        TextView bufferingTextView = (TextView) chromecastLayout
                .findViewById(R.id.buffering_text_view);
        titleTextView.setText(R.string.CE_SMARTBAND_TALK_SCREEN_NO_MEDIA_SELECTED);
        mainIconImageView.setImageDrawable(ApplicationData.getAppContext().getResources()
                .getDrawable(R.drawable.ico_no_media));
        // No progress bar or buffering label on this screen.
        progressImageView.setVisibility(View.GONE);
        bufferingTextView.setVisibility(View.GONE);
        Bitmap screenBitmap = renderView(chromecastLayout, true);
        showImage(screenBitmap);
        screenBitmap.recycle();
    }

    private void smartbandTalkScreenMoreThanOneChromecast() {
        View chromecastLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.smartband_talk_chromecast_layout,
                new RelativeLayout(ApplicationData.getAppContext()), false);
        TextView titleTextView = (TextView) chromecastLayout
                .findViewById(R.id.playback_title_text_view);
        ImageView mainIconImageView = (ImageView) chromecastLayout
                .findViewById(R.id.main_icon_image_view);
        ImageView progressImageView = (ImageView) chromecastLayout
                .findViewById(R.id.progress_image_view);
        TextView bufferingTextView = (TextView) chromecastLayout
                .findViewById(R.id.buffering_text_view);
        titleTextView.setText(R.string.CE_SMARTBAND_TALK_SCREEN_SELECT_CHROMECAST);
        // Up to three lines for the longer select-device text.
        titleTextView.setMaxLines(3);
        mainIconImageView.setImageDrawable(ApplicationData.getAppContext().getResources()
                .getDrawable(R.drawable.ico_on_phone));
        progressImageView.setVisibility(View.GONE);
        bufferingTextView.setVisibility(View.GONE);
        Bitmap screenBitmap = renderView(chromecastLayout, true);
        showImage(screenBitmap);
        screenBitmap.recycle();
    }

    /**
     * Title with the idle play icon and an empty bar; updateSmartbandTalkScreen calls it only when
     * a title can be read.
     */
    private void smartbandTalkScreenIdle() {
        View chromecastLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.smartband_talk_chromecast_layout,
                new RelativeLayout(ApplicationData.getAppContext()), false);
        TextView titleTextView = (TextView) chromecastLayout
                .findViewById(R.id.playback_title_text_view);
        ImageView mainIconImageView = (ImageView) chromecastLayout
                .findViewById(R.id.main_icon_image_view);
        ImageView progressImageView = (ImageView) chromecastLayout
                .findViewById(R.id.progress_image_view);
        TextView bufferingTextView = (TextView) chromecastLayout
                .findViewById(R.id.buffering_text_view);
        titleTextView.setText(getPlaybackTitle());
        mainIconImageView.setImageDrawable(ApplicationData.getAppContext().getResources()
                .getDrawable(R.drawable.ico_play_idle));
        progressImageView.setImageDrawable(ApplicationData.getAppContext().getResources()
                .getDrawable(R.drawable.ico_bar_000));
        progressImageView.setVisibility(View.VISIBLE);
        bufferingTextView.setVisibility(View.GONE);
        Bitmap screenBitmap = renderView(chromecastLayout, true);
        showImage(screenBitmap);
        screenBitmap.recycle();
    }

    /**
     * Draws only when the progress bucket, pause state or buffering flag differs from the stored
     * fields or mPlayingStateChanged is set; the fields are updated just before drawing. Inflation
     * happens before the check, so it runs even when nothing is drawn.
     */
    private void smartbandTalkScreenPlaying(boolean isDeviceBuffering) {
        View chromecastLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.smartband_talk_chromecast_layout,
                new RelativeLayout(ApplicationData.getAppContext()), false);
        TextView titleTextView = (TextView) chromecastLayout
                .findViewById(R.id.playback_title_text_view);
        ImageView mainIconImageView = (ImageView) chromecastLayout
                .findViewById(R.id.main_icon_image_view);
        ImageView progressImageView = (ImageView) chromecastLayout
                .findViewById(R.id.progress_image_view);
        TextView bufferingTextView = (TextView) chromecastLayout
                .findViewById(R.id.buffering_text_view);
        try {
            boolean isPaused = false;
            // A finished stream counts as paused: player IDLE with idle reason FINISHED.
            boolean isStreamingFinished = (mCastManager.getPlaybackStatus()
                    == MediaStatus.PLAYER_STATE_IDLE)
                    && (mCastManager.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED);
            if (mCastManager.isRemoteMediaPaused() || isStreamingFinished) {
                isPaused = true;
                // No quarter timer while paused; the next unpaused draw schedules one again
                // through progressQuarterUpdate.
                mHandler.removeCallbacks(mUpdateProgressIconRunnable);
            }
            // Fraction played, e.g. position 30000 over duration 120000 is 0.25, which lands in
            // SECOND_QUARTER because FIRST_QUARTER needs a value below 0.25.
            double progress = (double) mCastManager.getCurrentMediaPosition() / mCastManager
                    .getMediaDuration();
            PLAYBACK_CURRENT_PROGRESS playbackCurrentProgress = updatePlaybackCurrentProgress(progress);
            if (playbackCurrentProgress != mPlaybackCurrentProgress
                    || isPaused != mPlaybackPaused || mPlaybackBuffering != isDeviceBuffering
                    || mPlayingStateChanged) {
                mPlayingStateChanged = false;
                mPlaybackCurrentProgress = playbackCurrentProgress;
                mPlaybackPaused = isPaused;
                mPlaybackBuffering = isDeviceBuffering;
                if (mPlaybackBuffering) {
                    bufferingTextView.setVisibility(View.VISIBLE);
                } else {
                    bufferingTextView.setVisibility(View.GONE);
                }
                // FINAL shows the play icon even when the device reports it is not paused.
                if (mPlaybackPaused || playbackCurrentProgress == PLAYBACK_CURRENT_PROGRESS.FINAL) {
                    mainIconImageView.setImageDrawable(ApplicationData.getAppContext()
                            .getResources()
                            .getDrawable(R.drawable.ico_play));
                } else {
                    mainIconImageView.setImageDrawable(ApplicationData.getAppContext()
                            .getResources()
                            .getDrawable(R.drawable.ico_pause));
                }
                // progressQuarterUpdate reads mPlaybackCurrentProgress, so it must run after that
                // field is set above; it also posts the next quarter timer.
                progressImageView.setImageDrawable(ApplicationData.getAppContext().getResources()
                        .getDrawable(progressQuarterUpdate()));
                titleTextView.setText(getPlaybackTitle());
                Bitmap screenBitmap = renderView(chromecastLayout, true);
                showImage(screenBitmap);
                screenBitmap.recycle();
            }
        } catch (TransientNetworkDisconnectionException e) {
            Log.d(ExtensionUtils.LOG_TAG,
                    "updateSmartbandTalkScreen TransientNetworkDisconnectionException", e);
        } catch (NoConnectionException e) {
            Log.d(ExtensionUtils.LOG_TAG, "updateSmartbandTalkScreen NoConnectionException", e);
        }
    }

    /**
     * Exactly 0 is INIT, below 0.25, 0.5, 0.75 and 0.99 give the four quarters in turn, and
     * anything else is FINAL; e.g. 0.6 gives THIRD_QUARTER. A NaN fraction fails every comparison
     * and lands in FINAL.
     */
    private PLAYBACK_CURRENT_PROGRESS updatePlaybackCurrentProgress(double progress) {
        PLAYBACK_CURRENT_PROGRESS playbackCurrentProgress;
        if (progress == PROGRESS_INIT) {
            playbackCurrentProgress = PLAYBACK_CURRENT_PROGRESS.INIT;
        } else if (progress < PROGRESS_FIRST_QUARTER) {
            playbackCurrentProgress = PLAYBACK_CURRENT_PROGRESS.FIRST_QUARTER;
        } else if (progress < PROGRESS_SECOND_QUARTER) {
            playbackCurrentProgress = PLAYBACK_CURRENT_PROGRESS.SECOND_QUARTER;
        } else if (progress < PROGRESS_THIRD_QUARTER) {
            playbackCurrentProgress = PLAYBACK_CURRENT_PROGRESS.THIRD_QUARTER;
        } else if (progress < PROGRESS_FOURTH_QUARTER) {
            playbackCurrentProgress = PLAYBACK_CURRENT_PROGRESS.FOURTH_QUARTER;
        } else {
            playbackCurrentProgress = PLAYBACK_CURRENT_PROGRESS.FINAL;
        }

        return playbackCurrentProgress;
    }

    /**
     * The bar drawable trails the bucket name by one quarter (FIRST_QUARTER shows ico_bar_000,
     * FOURTH_QUARTER ico_bar_075); every quarter bucket posts a timer for the end of that quarter,
     * while FINAL and INIT post none.
     */
    private int progressQuarterUpdate() {
        int drawableIntegerCode;
        switch (mPlaybackCurrentProgress) {
            case FIRST_QUARTER:
                drawableIntegerCode = R.drawable.ico_bar_000;
                triggerNextProgressCircleQuarterTimer(BarProgressEnum.FIRST);
                break;

            case SECOND_QUARTER:
                drawableIntegerCode = R.drawable.ico_bar_025;
                triggerNextProgressCircleQuarterTimer(BarProgressEnum.SECOND);
                break;

            case THIRD_QUARTER:
                drawableIntegerCode = R.drawable.ico_bar_050;
                triggerNextProgressCircleQuarterTimer(BarProgressEnum.THIRD);
                break;

            case FOURTH_QUARTER:
                drawableIntegerCode = R.drawable.ico_bar_075;
                triggerNextProgressCircleQuarterTimer(BarProgressEnum.FOURTH);
                break;

            case FINAL:
                drawableIntegerCode = R.drawable.ico_bar_100;
                break;

            default:
                drawableIntegerCode = R.drawable.ico_bar_000;
        }
        return drawableIntegerCode;
    }

    /**
     * Maps each cast event to a screen state; connect and disconnect also switch the auto stop
     * mode.
     */
    protected void handleBroadcast(Intent intent) {
        String intentAction = intent.getAction();
        // Broadcasts with no action are ignored. Each action here must also be added in
        // getChromecastIntentFilter, or it is never delivered.
        if (intentAction != null) {
            if (intentAction
                    .equals(ChromecastExtensionUtilsExternal.INTENT_UPDATE_PLAYBACK_INFORMATION)) {
                // Playback updates go through updatePlayingScreen, which chooses PLAYING or IDLE
                // by whether a title can be read.
                updatePlayingScreen();
            } else if (intentAction.equals(ChromecastExtensionUtilsExternal.INTENT_NO_APPLICATION_RUNNING)) {
                updateSmartbandTalkScreen(CHROMECAST_STATE.NO_MEDIA);
            } else if (intentAction.equals(ChromecastExtensionUtilsExternal.INTENT_CHROMECAST_IS_BUFFERING)) {
                updateSmartbandTalkScreen(CHROMECAST_STATE.BUFFERING);
            } else if (intentAction
                    .equals(ChromecastExtensionUtilsExternal.INTENT_CONNECTION_PROBLEM)) {
                // A connection problem shows the same device picker screen as having no
                // connection.
                updateSmartbandTalkScreen(CHROMECAST_STATE.MORE_THAN_ONE_CHROMECAST);
            } else if (intentAction
                    .equals(ChromecastExtensionUtilsExternal.INTENT_CHROMECAST_IS_IDLE)) {
                updateSmartbandTalkScreen(CHROMECAST_STATE.IDLE);
            } else if (intentAction
                    .equals(ChromecastExtensionUtilsExternal.INTENT_CHROMECAST_CONNECTED)) {
                setAutoStopMode(0);
                updatePlayingScreen();
            } else if (intentAction.equals(ChromecastExtensionUtilsExternal.INTENT_CHROMECAST_DISCONNECTED)) {
                setAutoStopMode(1);
                // The disconnect path draws nothing itself; the next poll or broadcast updates the
                // screen once the restart has run.
                restartChromecastApiCallbacks();
            }
        }
    }

    /**
     * Built fresh at each onStart; LocalBroadcastManager delivers only broadcasts sent in-process
     * through its own instance.
     */
    private IntentFilter getChromecastIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ChromecastExtensionUtilsExternal.INTENT_UPDATE_PLAYBACK_INFORMATION);
        intentFilter.addAction(ChromecastExtensionUtilsExternal.INTENT_NO_APPLICATION_RUNNING);
        intentFilter.addAction(ChromecastExtensionUtilsExternal.INTENT_CHROMECAST_IS_BUFFERING);
        intentFilter.addAction(ChromecastExtensionUtilsExternal.INTENT_CHROMECAST_DISCONNECTED);
        intentFilter
                .addAction(ChromecastExtensionUtilsExternal.INTENT_CONNECTION_PROBLEM);
        intentFilter.addAction(ChromecastExtensionUtilsExternal.INTENT_CHROMECAST_IS_IDLE);
        intentFilter.addAction(ChromecastExtensionUtilsExternal.INTENT_CHROMECAST_CONNECTED);
        return intentFilter;
    }

    private void registerReceivers(IntentFilter intentFilter) {
        // Does nothing when onStart has not yet created mReceiver.
        if (intentFilter != null && mReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationData.getAppContext()).registerReceiver(
                    mReceiver, intentFilter);
        }
    }

    private void unregisterReceivers() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationData.getAppContext()).unregisterReceiver(
                    mReceiver);
        }
    }

    /**
     * True only for player IDLE with idle reason NONE; other idle reasons such as FINISHED give
     * false.
     */
    private boolean isChromecastIdleReasonNone() {
        return mCastManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_IDLE
                && mCastManager.getIdleReason() == MediaStatus.IDLE_REASON_NONE;
    }

    /**
     * Drops this control's hold on the UI counter, then after
     * API_VIDEOCASTMANAGER_RESTART_INTERVAL re-reads the manager and takes it again. Calls can
     * overlap: two quick calls decrement twice and post two runnables, each of which increments
     * once, so the counter ends level.
     */
    private void restartChromecastApiCallbacks() {
        mCastManager.decrementUiCounter();
        mPendingUiCounterRestarts++;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPendingUiCounterRestarts--;
                // The re-read manager receives this increment and every later decrement, including
                // the one in onStop.
                mCastManager = ApplicationData.getCastManager();
                mCastManager.incrementUiCounter();
            }
        }, API_VIDEOCASTMANAGER_RESTART_INTERVAL);
    }

    private void triggerNextProgressCircleQuarterTimer(BarProgressEnum barProgressEnum) {
        try {
            // Delay until the end of the current quarter: duration/4 (integer division, rounding
            // down) times the enum's integer, minus the position; e.g. if getInteger returns 2 for
            // a 120000 ms video at 40000 ms, the timer fires after 20000 ms.
            long timeToNextQuarter = ((mCastManager.getMediaDuration() / 4) * barProgressEnum
                    .getInteger()) - mCastManager.getCurrentMediaPosition();
            // Earlier postings of the same runnable are not removed here, so each redraw in a
            // quarter bucket adds another pending timer.
            mHandler.postDelayed(mUpdateProgressIconRunnable, timeToNextQuarter);
        } catch (TransientNetworkDisconnectionException e) {
            Log.d(ExtensionUtils.LOG_TAG,
                    "triggerNextProgressCircleQuarterTimer TransientNetworkDisconnectionException",
                    e);
        } catch (NoConnectionException e) {
            Log.d(ExtensionUtils.LOG_TAG,
                    "triggerNextProgressCircleQuarterTimer NoConnectionException", e);
        }
    }

    /**
     * Null when not connected, when the player status is UNKNOWN, when no media info is loaded or
     * on NoConnectionException; loaded media without a readable title gets a placeholder string,
     * so a non-null result means media is present.
     */
    private String getPlaybackTitle() {
        String playbackTitle = null;
        try {
            if (mCastManager.isConnected()
                    && (mCastManager.getPlaybackStatus() != MediaStatus.PLAYER_STATE_UNKNOWN)) {
                MediaInfo mediaInformation = mCastManager.getRemoteMediaInformation();
                if (mediaInformation != null) {
                    playbackTitle = getPlaybackTitleFromChromecastApi(mediaInformation);
                    if (playbackTitle == null) {
                        playbackTitle = ApplicationData.getAppContext().getString(
                                R.string.CE_SMARTBAND_TALK_SCREEN_NO_VIDEO_TITLE);
                    }
                }
            }
        } catch (TransientNetworkDisconnectionException e) {
            Log.d(ExtensionUtils.LOG_TAG,
                    "getPlaybackTitle TransientNetworkDisconnectionException", e);
            // A transient disconnect returns null and also cycles the UI counter, so each caller
            // that hits it starts a restart.
            restartChromecastApiCallbacks();
        } catch (NoConnectionException e) {
            playbackTitle = null;
        }

        return playbackTitle;
    }

    /**
     * Tries three sources in order: the title key of the metadata JSON, video_title inside the
     * video_info custom data, then the cast manager's application status text. A JSONException,
     * e.g. video_info that is not an object or lacks video_title, ends the search with null.
     */
    private String getPlaybackTitleFromChromecastApi(MediaInfo mediaInformation) {
        String playbackTitle = null;
        MediaMetadata mediaMetaData;
        try {
            mediaMetaData = mediaInformation.getMetadata();
            if (mediaMetaData != null && mediaMetaData.toJson() != null
                    && !mediaMetaData.toJson().isNull(METADATA_KEY_TITLE)) {
                playbackTitle = mediaMetaData.toJson().getString(METADATA_KEY_TITLE);
            } else if (mediaInformation.getCustomData() != null
                    && !mediaInformation.getCustomData().isNull(
                            METADATA_VIDEO_INFORMATION_PLAY_MOVIES_KEY)) {
                playbackTitle = mediaInformation.getCustomData()
                        .getJSONObject(METADATA_VIDEO_INFORMATION_PLAY_MOVIES_KEY)
                        .getString(METADATA_PLAY_MOVIES_KEY_TITLE);
            } else if (mCastManager.getApiClientApplicationStatus() != null) {
                playbackTitle = mCastManager.getApiClientApplicationStatus();
            }
        } catch (JSONException e) {
            Log.d(ExtensionUtils.LOG_TAG, "getPlaybackTitleFromChromecastApi JSONException", e);
        }
        return playbackTitle;
    }

    /**
     * A readable title means PLAYING; otherwise IDLE, which the default branch of
     * updateSmartbandTalkScreen may still draw as the no-media screen.
     */
    private void updatePlayingScreen() {
        if (getPlaybackTitle() != null) {
            updateSmartbandTalkScreen(CHROMECAST_STATE.PLAYING);
        } else {
            updateSmartbandTalkScreen(CHROMECAST_STATE.IDLE);
        }
    }

}
