/*
 * Checks ExtensionControl against the cast manager that ApplicationData builds, reading back each
 * WatchHost's screen descriptions and messages. Route selection posts the connection to the main
 * looper, so tests idle the looper after cast changes and control calls before asserting.
 * startedHost keeps every host it creates in mHosts, and tearDown calls onStop on each one; the
 * last test shows that onStop ends the control's timers, its hold on the UI counter and its
 * reaction to broadcasts. The screen strings follow WatchHost.describe: icon, progress bar, title,
 * then " +Buffering" when that text is shown.
 */
package com.velnenor.swr30.extension.chromecast.control;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.velnenor.smartwear.swr30.Control;
import com.velnenor.swr30.extension.chromecast.ApplicationData;
import com.velnenor.swr30.extension.chromecast.WatchHost;
import com.velnenor.swr30.extension.chromecast.usagetips.UsageTipsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch control as the device's host runs it, over the cast stand-in's Chromecast. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionControlTest {

    private static final String TITLE = "Big Buck Bunny";

    /**
     * Expected screen with no Chromecast connected; the progress image is hidden, so it reads "-".
     */
    private static final String SELECT = "ico_on_phone - Select a Chromecast on the phone";

    /**
     * Expected screen when connected with no media loaded.
     */
    private static final String NO_MEDIA = "ico_no_media - No media selected";

    private final List<WatchHost> mHosts = new ArrayList<>();

    private VideoCastManager mCast;

    @Before
    public void setUp() {
        mCast = ApplicationData.getCastManager();
    }

    @After
    public void tearDown() {
        for (WatchHost host : mHosts) {
            // Balances each onStart made by startedHost; a host that a test already stopped is
            // stopped again here.
            host.control.onStop();
        }
    }

    @Test
    public void onStartShowsTheScreenForTheCastStateAndPollsEveryThreeSeconds() throws Exception {
        // Not connected at start, so the host gets the select screen, one image message and no
        // auto-stop message.
        WatchHost offline = startedHost();
        assertEquals(Collections.singletonList(SELECT), offline.screens());
        assertEquals(1, offline.count(Control.MSG_SHOW_IMAGE));
        assertEquals(Collections.emptyList(), offline.autoStopModes());
        // The control holds the UI counter at 1 after onStart. At 3000 ms the counter reads 0 and
        // at 3500 ms it reads 1 again, so it is released and taken back on a three-second cycle.
        assertEquals(1, mCast.getUiCounter());
        idleFor(3000);
        assertEquals(0, mCast.getUiCounter());
        idleFor(500);
        assertEquals(1, mCast.getUiCounter());

        // Hosts started from here on find the Chromecast already connected when onStart runs.
        connect();
        WatchHost connected = startedHost();
        assertEquals(Collections.singletonList(NO_MEDIA), connected.screens());
        assertEquals(Collections.singletonList(0), connected.autoStopModes());

        // Position 1000 of 120000 ms is under a quarter of the stream, so the bar shows 000.
        mCast.loadMedia(movie(TITLE), true, 1000);
        WatchHost playing = startedHost();
        assertEquals(Collections.singletonList("ico_pause ico_bar_000 " + TITLE), playing.screens());
    }

    @Test
    public void eachCastBroadcastLeadsToItsScreenAndAutoStopMode() throws Exception {
        // The host is started before connecting, so its first screen is the select screen.
        WatchHost host = startedHost();
        connect();
        mCast.loadMedia(movie(TITLE), true, 0);
        idle();
        mCast.onRemoteMediaBuffering();
        idle();
        mCast.play();
        idle();
        mCast.onRemoteMediaFinished();
        idle();
        mCast.onConnectionFailed();
        idle();
        connect();
        mCast.unselectRoute();
        idle();
        // Screens are listed in the order they were drawn, following the cast calls above; the
        // failed connection brings back the select screen.
        assertEquals(Arrays.asList(SELECT, NO_MEDIA, NO_MEDIA,
                "ico_pause ico_bar_000 " + TITLE,
                "ico_pause ico_bar_000 " + TITLE + " +Buffering",
                "ico_pause ico_bar_000 " + TITLE,
                "ico_play_idle ico_bar_000 " + TITLE,
                SELECT,
                "ico_play ico_bar_100 " + TITLE), host.screens());
        // Three auto-stop messages in total, the last one with mode 1.
        assertEquals(Arrays.asList(0, 0, 1), host.autoStopModes());
        // Every screen that was laid out was also sent to the host exactly once as an image.
        assertEquals(host.screens().size(), host.count(Control.MSG_SHOW_IMAGE));
    }

    @Test
    public void tapPausesPlaysRestartsOrOpensTheUsageTips() throws Exception {
        connect();
        WatchHost host = startedHost();
        // Connected but with no media, a tap starts no activity on the phone.
        host.control.onTap(1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        mCast.loadMedia(movie(TITLE), true, 0);
        idle();
        // While playing, a tap pauses and the next tap resumes.
        host.control.onTap(2);
        assertTrue(mCast.isRemoteMediaPaused());
        host.control.onTap(3);
        assertFalse(mCast.isRemoteMediaPaused());
        // After 60 s and the end of the media, a tap restarts playback at position 0.
        idleFor(60000);
        mCast.onRemoteMediaFinished();
        idle();
        host.control.onTap(4);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, mCast.getPlaybackStatus());
        assertEquals(0, mCast.getCurrentMediaPosition());

        mCast.unselectRoute();
        idle();
        host.control.onTap(5);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UsageTipsActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void progressBarStepsAtEachQuarterBoundary() throws Exception {
        connect();
        // The start is 40000 of 120000 ms, a third of the way in, which falls between 30000 (025)
        // and 60000 (050).
        mCast.loadMedia(movie(TITLE), true, 40000);
        WatchHost host = startedHost();
        // At 59999 ms there is still only one screen, so the bar is not redrawn before it reaches
        // a quarter boundary.
        idleFor(19999);
        assertEquals(Collections.singletonList("ico_pause ico_bar_025 " + TITLE), host.screens());
        // At 60000 ms the bar steps to 050, at 90000 ms to 075, and at 120000 ms playback ends
        // with the play icon and a full bar.
        idleFor(1);
        idleFor(30000);
        idleFor(30000);
        assertEquals(Arrays.asList("ico_pause ico_bar_025 " + TITLE,
                "ico_pause ico_bar_050 " + TITLE,
                "ico_pause ico_bar_075 " + TITLE,
                "ico_play ico_bar_100 " + TITLE), host.screens());
    }

    @Test
    public void titleComesFromMetadataCustomDataApplicationStatusOrPlaceholder() throws Exception {
        connect();
        WatchHost host = startedHost();
        mCast.loadMedia(movie("Metadata title"), true, 0);
        idle();
        // The title nested under video_info.video_title is used when the metadata has none;
        // autoplay false shows the play icon.
        JSONObject customData = new JSONObject().put("video_info",
                new JSONObject().put("video_title", "Custom title"));
        mCast.loadMedia(movie(new MediaMetadata(), customData), false, 0);
        idle();
        // With neither a metadata title nor custom data, the placeholder "No video title" is
        // shown.
        mCast.loadMedia(movie(null, null), true, 0);
        idle();
        // Once an application status is set, it is used as the title when the media has none.
        mCast.onApplicationStatusChanged("Receiver status");
        mCast.loadMedia(movie(null, null), false, 0);
        idle();
        assertEquals(Arrays.asList(NO_MEDIA, "ico_pause ico_bar_000 Metadata title",
                "ico_play ico_bar_000 Custom title", "ico_pause ico_bar_000 No video title",
                "ico_play ico_bar_000 Receiver status"), host.screens());
    }

    @Test
    public void previewAndStartImagesAreDrawnForTheHost() {
        // The host is never started; each of the two images inflates and lays out a screen, and
        // screens lists them in that order.
        WatchHost host = new WatchHost(RuntimeEnvironment.getApplication());
        Bitmap preview = host.control.getPreviewImage();
        Bitmap start = host.control.getStartImage();
        assertEquals(Arrays.asList("ico_play_idle ico_bar_025  +Buffering",
                "ic_hourglass -  +Buffering"), host.screens());
        assertEquals(Control.DISPLAY_SHORTEST, preview.getWidth());
        assertEquals(Control.DISPLAY_LONGEST, start.getHeight());
    }

    @Test
    public void onStopEndsTimersUiCounterAndBroadcasts() throws Exception {
        connect();
        mCast.loadMedia(movie(TITLE), true, 0);
        WatchHost host = startedHost();
        // The number of messages before onStop; after it, pausing and 120 s of clock time must add
        // none.
        int messages = host.messages.size();
        host.control.onStop();
        assertEquals(0, mCast.getUiCounter());
        mCast.pause();
        idleFor(120000);
        assertEquals(messages, host.messages.size());
        assertEquals(0, mCast.getUiCounter());

        // A host stopped right after a disconnect must still leave the counter at 0 once 500 ms
        // have passed.
        WatchHost restarting = startedHost();
        mCast.unselectRoute();
        idle();
        restarting.control.onStop();
        idleFor(500);
        assertEquals(0, mCast.getUiCounter());
    }

    private WatchHost startedHost() {
        WatchHost host = new WatchHost(RuntimeEnvironment.getApplication());
        mHosts.add(host);
        host.control.onStart();
        // Delivers the messages the control sent during onStart before the host is returned.
        idle();
        return host;
    }

    private void connect() {
        // selectRoute only posts the connected step; the idle below completes it.
        mCast.selectRoute("Living room");
        idle();
    }

    private static MediaInfo movie(String title) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, title);
        return movie(metadata, null);
    }

    private static MediaInfo movie(MediaMetadata metadata, JSONObject customData) {
        // The 120000 ms duration is the length against which the progress quarters are measured.
        return new MediaInfo.Builder("movie.mp4").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4").setMetadata(metadata).setCustomData(customData)
                .setStreamDuration(120000).build();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward and runs every task that falls due.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
