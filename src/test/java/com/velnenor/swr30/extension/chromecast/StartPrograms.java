/*
 * Runs the phone launcher and the watch control under Robolectric and writes what they draw to PNG
 * files under target/start, printing each step to standard output. phoneApp clicks the launcher's
 * button, starts the activity it asked for and draws that activity's window. watchControl builds a
 * WatchHost, saves its two fixed images, then drives the control through a scripted cast session
 * and calls step after each event. step advances the main looper and then saves or prints the host
 * messages not yet handled, so mReported and mImages carry across steps and only grow.
 */
package com.velnenor.swr30.extension.chromecast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.velnenor.smartwear.swr30.Control;
import com.velnenor.swr30.extension.chromecast.test.MonkeyTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each program with Robolectric as the Android host (see the README): the phone app from
 * its launcher, and the watch control as the device's host app runs it. Not a test: plain test
 * runs skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPrograms {

    /**
     * A path relative to the working directory; save creates it when needed.
     */
    private static final File OUTPUT = new File("target/start");

    /**
     * Set by watchControl before its first step, because step reads the messages this host has
     * collected.
     */
    private WatchHost mHost;

    /**
     * Index of the first message in mHost.messages that step has not yet saved or printed.
     */
    private int mReported;

    /**
     * Count of watch images saved by step; the preview and start images use watch-00 names
     * instead.
     */
    private int mImages;

    @Test
    public void phoneApp() throws Exception {
        MonkeyTestActivity launcher = Robolectric.buildActivity(MonkeyTestActivity.class).setup()
                .get();
        // The content frame's first child is the launcher's layout, and that layout's first child
        // is the button that gets clicked.
        ViewGroup layout = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content))
                .getChildAt(0);
        layout.getChildAt(0).performClick();
        // Robolectric records the activity the click asked for instead of launching it, so the
        // intent is read back here.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Launcher started " + intent.getComponent().getClassName());
        // Builds the activity class named by the intent's component and passes in the same intent,
        // then runs it through setup.
        Activity tips = Robolectric.buildActivity(Class.forName(intent.getComponent()
                .getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs the work the activity posted to the main looper during setup before its screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = tips.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the view must already have a non-zero
        // width and height, or createBitmap throws.
        Bitmap screenshot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(screenshot));
        save(screenshot, "phone-usage-tips.png");
    }

    @Test
    public void watchControl() throws Exception {
        mHost = new WatchHost(RuntimeEnvironment.getApplication());
        save(mHost.control.getPreviewImage(), "watch-00-preview.png");
        save(mHost.control.getStartImage(), "watch-00-start.png");
        mHost.control.onStart();
        step("onStart", 0);
        VideoCastManager cast = ApplicationData.getCastManager();
        // onRouteAdded selects the route only when the router callback accepts it, so selectRoute
        // below chooses it in any case; the connection itself is posted and finishes in step.
        cast.onRouteAdded("Living room");
        cast.selectRoute("Living room");
        step("Chromecast chosen", 0);
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, "Big Buck Bunny");
        // A 120000 ms buffered movie that starts playing at once from position 0.
        cast.loadMedia(new MediaInfo.Builder("big-buck-bunny.mp4").setContentType("video/mp4")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(metadata)
                .setStreamDuration(120000).build(), true, 0);
        // 40 s of main-looper time pass, so anything the control schedules within that span runs
        // before the messages are collected.
        step("media loaded and playing, 40 s pass", 40000);
        mHost.control.onTap(1);
        step("tap", 0);
        mHost.control.onTap(2);
        step("tap", 0);
        // Disconnects, reports the disconnection to the cast manager and the router callback, and
        // sends the disconnected broadcast.
        cast.unselectRoute();
        step("Chromecast dropped, 3 s pass", 3000);
        mHost.control.onTap(3);
        step("tap", 0);
        // With no Chromecast connected, the tap is expected to ask for an activity, which
        // Robolectric records on the application.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("Phone opened " + started.getComponent().getClassName());
        mHost.control.onStop();
        step("onStop", 0);
    }

    private void step(String event, long millis) throws IOException {
        System.out.println("-- " + event);
        // idleFor moves the clock forward by millis and runs every task due in that span; idle
        // then runs whatever those tasks posted for the current time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
        // Each message is handled once over all steps: if the first step receives one message and
        // the next two more, the second call handles indices 1 and 2.
        for (; mReported < mHost.messages.size(); mReported++) {
            Message message = mHost.messages.get(mReported);
            // Every message that is not an image is printed as an auto-stop mode taken from arg1.
            if (message.what == Control.MSG_SHOW_IMAGE) {
                // The pre-increment makes the first file watch-01.png; %02d pads to two digits, so
                // the seventh file is watch-07.png.
                save((Bitmap) message.obj, String.format("watch-%02d.png", ++mImages));
            } else {
                System.out.println("Host: auto-stop mode " + message.arg1);
            }
        }
    }

    private static void save(Bitmap bitmap, String name) throws IOException {
        // Creates the directory on each call; when it already exists this does nothing.
        OUTPUT.mkdirs();
        File file = new File(OUTPUT, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality argument; try-with-resources closes
            // the file even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Host: image " + file);
    }
}
