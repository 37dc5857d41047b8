/*
 * Stand-in for the wrist device SDK's Control class, which no registry serves. It holds only what
 * ExtensionControl calls or overrides. The device's host app creates the control and receives,
 * through the Messenger it hands in, each image to show (MSG_SHOW_IMAGE, the Bitmap in obj) and
 * each auto-stop mode (MSG_SET_AUTO_STOP_MODE, the mode in arg1).
 */
package com.velnenor.smartwear.swr30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

public class Control {

    public static final int MSG_SHOW_IMAGE = 1;

    public static final int MSG_SET_AUTO_STOP_MODE = 2;

    /** The watch display in pixels. */
    public static final int DISPLAY_LONGEST = 296;

    public static final int DISPLAY_SHORTEST = 128;

    private final Context mContext;

    private final String mHostAppPackageName;

    private final Messenger mMessenger;

    public Control(Context context, String hostAppPackageName, Messenger messenger) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
        mMessenger = messenger;
    }

    protected Context getContext() {
        return mContext;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onTap(long timeStamp) {
    }

    public Bitmap getStartImage() {
        return null;
    }

    public Bitmap getPreviewImage() {
        return null;
    }

    /** Lays the view out at the display's size, upright when portrait, and draws it. */
    protected Bitmap renderView(View view, boolean portrait) {
        int width = portrait ? DISPLAY_SHORTEST : DISPLAY_LONGEST;
        int height = portrait ? DISPLAY_LONGEST : DISPLAY_SHORTEST;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Hands the host a copy, so the caller may recycle the bitmap once this returns. */
    protected void showImage(Bitmap bitmap) {
        sendToHost(Message.obtain(null, MSG_SHOW_IMAGE, bitmap.copy(bitmap.getConfig(), false)));
    }

    protected void setAutoStopMode(int mode) {
        sendToHost(Message.obtain(null, MSG_SET_AUTO_STOP_MODE, mode, 0));
    }

    private void sendToHost(Message message) {
        try {
            mMessenger.send(message);
        } catch (RemoteException e) {
            Log.e("Control", "The host of " + mHostAppPackageName + " is gone", e);
        }
    }
}
