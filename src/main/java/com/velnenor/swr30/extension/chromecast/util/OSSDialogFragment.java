/*
 * Shows a dialog with the open source license text read from a raw resource. onCreateDialog builds
 * an AlertDialog around an inflated layout with an OK button. It then starts an AsyncTask that
 * reads the whole resource off the main thread and puts the result into the layout's text view
 * when done. The dialog can therefore appear before its text is loaded.
 */
package com.velnenor.swr30.extension.chromecast.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnenor.swr30.extension.chromecast.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * OSS dialog fragment, providing functionalities for showing license information.
 */
public class OSSDialogFragment extends DialogFragment {

    private static final String NEW_LINE_CHAR = "\n";

    /**
     * Creates the dialog containing the license text.
     */
    private Dialog createShowLicenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Cancelling from the OK button also dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because the AlertDialog becomes the view's container through
        // setView.
        View rootView = inflater.inflate(R.layout.oss_license_dialog_layout, null);
        final TextView licenseTextView =
                (TextView) rootView.findViewById(R.id.oss_license_text_view);
        // The movement method lets any link spans in the shown text respond to taps.
        licenseTextView.setMovementMethod(LinkMovementMethod.getInstance());

        /* Setting the text asynchronously */
        AsyncTask<Void, Void, String> licenseTextAsyncTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(final Void... params) {
                return getLicenseText();
            }

            @Override
            protected void onPostExecute(final String result) {
                if (licenseTextView != null) {
                    licenseTextView.setText(result);
                }
            }
        };
        // execute runs doInBackground on a background thread and onPostExecute on the main thread,
        // where changing the view is allowed.
        licenseTextAsyncTask.execute();

        builder.setView(rootView);
        return builder.create();
    }

    /**
     * Method for loading the OSS licenses text from the resources file.
     *
     * @return The OSS licenses.
     */
    private String getLicenseText() {
        /** OSS licence text read from resource file. */
        StringBuffer licenseTextBuffer = new StringBuffer();
        BufferedReader licenseTextBufferedReader = null;
        InputStream inputStream = null;
        try {

            inputStream = getResources().openRawResource(R.raw.oss_license_text);
            // Decodes the resource bytes as UTF-8 explicitly instead of using the platform default
            // charset.
            licenseTextBufferedReader = new BufferedReader(new InputStreamReader(inputStream,
                    Charset.forName("UTF-8")));

            // readLine strips each line terminator and the loop appends "\n" instead, so "a\r\nb"
            // becomes "a\nb\n", with a newline after the last line too; an empty resource gives
            // "".
            String line = licenseTextBufferedReader.readLine();
            while (line != null) {
                licenseTextBuffer.append(line);
                licenseTextBuffer.append(NEW_LINE_CHAR);
                line = licenseTextBufferedReader.readLine();
            }
        } catch (IOException exception) {
            // On a read failure the method still returns whatever lines were appended before it,
            // possibly an empty string, so the dialog shows partial text rather than an error.
            Log.e(ExtensionUtils.LOG_TAG,
                    "Failed to read license text from resource file. ",
                    exception);
        } finally {
            // Each close has its own try, so a failure closing the reader does not stop the raw
            // stream from being closed.
            if (licenseTextBufferedReader != null) {
                try {
                    licenseTextBufferedReader.close();
                } catch (IOException ioException) {
                    Log.e(ExtensionUtils.LOG_TAG, "IOException. ", ioException);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioException) {
                    Log.e(ExtensionUtils.LOG_TAG, "IOException. ", ioException);
                }
            }
        }
        return licenseTextBuffer.toString();
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return createShowLicenseDialog();
    }
}
