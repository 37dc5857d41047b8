/*
 * Gives ExtensionControl a host to talk to: a Messenger whose handler copies each received message
 * into messages, and a context whose layout inflater records each view it inflates. Messages are
 * delivered on the main looper, so they appear in the list only after that looper has been idled.
 * Callers then read the results back: screens describes each recorded view that has been laid out,
 * while count and autoStopModes filter the messages by their what field.
 */
package com.velnenor.swr30.extension.chromecast;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.policy.PhoneLayoutInflater;
import com.velnenor.smartwear.swr30.Control;
import com.velnenor.swr30.extension.chromecast.control.ExtensionControl;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's host app: creates the control with a Messenger of its own and keeps every
 * message it receives. The context it hands in also keeps each layout the control inflates, so
 * that a drawn screen can be read back.
 */
public class WatchHost {

    /**
     * Filled on the main looper in delivery order; it is public so that callers can read and index
     * it directly.
     */
    public final List<Message> messages = new ArrayList<>();

    /**
     * Every view the wrapped inflater returned, in inflation order, including views that were
     * never laid out.
     */
    private final List<View> mInflated = new ArrayList<>();

    public final ExtensionControl control;

    public WatchHost(Context application) {
        // The wrapper replaces only the layout inflater service; every other service request goes
        // to the application.
        Context context = new ContextWrapper(application) {
            // The inflater is built around the wrapper itself rather than the application.
            private final LayoutInflater mInflater = new PhoneLayoutInflater(this) {
                @Override
                public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
                    // LayoutInflater's inflate(int, ViewGroup) calls this three-argument form, so
                    // both forms are recorded; when attachToRoot is true with a root, the returned
                    // view is the root.
                    View view = super.inflate(resource, root, attachToRoot);
                    mInflated.add(view);
                    return view;
                }
            };

            @Override
            public Object getSystemService(String name) {
                // Putting the constant first means a null name falls through to the application's
                // lookup instead of throwing.
                return LAYOUT_INFLATER_SERVICE.equals(name) ? mInflater
                        : super.getSystemService(name);
            }
        };
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Message.obtain makes a copy, because the looper recycles the original once
                // handleMessage returns and its fields would then be cleared.
                messages.add(Message.obtain(message));
            }
        });
        control = new ExtensionControl(context, "com.example.host", messenger);
    }

    /** The screens drawn so far, laid out by renderView, each as icon, progress bar and text. */
    public List<String> screens() {
        List<String> screens = new ArrayList<>();
        for (View view : mInflated) {
            // A width of 0 means the view was never laid out, so it is left out; the rest keep
            // their inflation order.
            if (view.getWidth() > 0) {
                screens.add(describe(view));
            }
        }
        return screens;
    }

    public int count(int what) {
        int count = 0;
        for (Message message : messages) {
            count += message.what == what ? 1 : 0;
        }
        return count;
    }

    public List<Integer> autoStopModes() {
        List<Integer> modes = new ArrayList<>();
        for (Message message : messages) {
            // For this message type the mode is carried in arg1.
            if (message.what == Control.MSG_SET_AUTO_STOP_MODE) {
                modes.add(message.arg1);
            }
        }
        return modes;
    }

    private static String describe(View screen) {
        // Builds strings such as "ico_pause ico_bar_025 Big Buck Bunny"; an empty title leaves two
        // spaces, as in "ic_hourglass -  +Buffering".
        StringBuilder text = new StringBuilder(name(screen, R.id.main_icon_image_view));
        text.append(' ').append(name(screen, R.id.progress_image_view));
        // The view must contain all four ids; for a layout without them findViewById returns null
        // and the cast or the call throws.
        TextView title = (TextView) screen.findViewById(R.id.playback_title_text_view);
        text.append(' ').append(title.getText());
        if (screen.findViewById(R.id.buffering_text_view).getVisibility() == View.VISIBLE) {
            text.append(" +Buffering");
        }
        return text.toString();
    }

    private static String name(View screen, int id) {
        ImageView image = (ImageView) screen.findViewById(id);
        // Hidden images and images without a drawable both read as "-".
        if (image.getVisibility() != View.VISIBLE || image.getDrawable() == null) {
            return "-";
        }
        // Robolectric's drawable shadow gives the resource id the drawable was created from, and
        // the entry name drops the package and type, leaving for example ico_pause.
        return screen.getResources().getResourceEntryName(
                shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
