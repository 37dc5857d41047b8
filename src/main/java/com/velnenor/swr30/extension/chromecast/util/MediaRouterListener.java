/*
 * Remembers, for each Wi-Fi network, which cast route was last selected, and reports whether a
 * newly added route is that remembered one. Records live in the DatabaseHelper table and are
 * copied into an in-memory synchronized map, keyed by the value getNetworkSsid returns for the
 * current connection. The constructor queues a load of all rows into the map, selecting a route
 * writes or updates the row and map entry, and unselecting removes both. Every load, save and
 * delete goes to one single-thread executor, so they run one at a time in the order submitted,
 * while onMediaRouterRouteAdded reads only the map on the caller's thread.
 */
package com.velnenor.swr30.extension.chromecast.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.android.libraries.cast.companionlibrary.extension.CastMediaRouterCallbackInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaRouterListener implements CastMediaRouterCallbackInterface {

    private Context mApplicationContext;
    private DatabaseHelper mDatabaseHelper;
    private Map<String, String> mChromecastsMap;
    private ExecutorService mDatabaseExecutor;

    public MediaRouterListener(final Context applicationContext) {
        mApplicationContext = applicationContext;
        mDatabaseHelper = new DatabaseHelper(mApplicationContext);
        mChromecastsMap = Collections.synchronizedMap(new HashMap<>());
        // One worker runs the load, saves and deletes in the order they are asked for.
        mDatabaseExecutor = Executors.newSingleThreadExecutor();
        loadChromecastList();
    }

    private void loadChromecastList() {
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        // The map is emptied on the caller's thread before the load is queued, so until the worker
        // finishes, onMediaRouterRouteAdded finds no remembered route and returns false.
        mChromecastsMap.clear();
        // This Thread object is never started; the executor calls its run method on the executor's
        // own worker thread.
        Thread loadChromecastThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Cursor currentCursor = db.query(DatabaseHelper.TABLE_CHROMECAST_NETWORK,
                        null, null, null, null, null, null);
                if (currentCursor != null) {
                    if (currentCursor.getCount() > 0) {
                        if (currentCursor.moveToFirst()) {
                            // After moveToFirst the loop runs getCount times and advances with
                            // moveToNext, so each row is read once; two stored networks give two
                            // map entries.
                            for (int i = 0; i < currentCursor.getCount(); i++) {
                                // The map is written here from a worker thread and read on the
                                // caller's thread, so it is a synchronized map.
                                mChromecastsMap.put(currentCursor.getString(currentCursor
                                        .getColumnIndex(DatabaseHelper.COLUMN_NETWORK_BSSID)),
                                        currentCursor.getString(currentCursor
                                                .getColumnIndex(DatabaseHelper.COLUMN_CHROMECAST_ID)));
                                currentCursor.moveToNext();
                            }
                        }
                    }
                    currentCursor.close();
                }
            }
        };
        mDatabaseExecutor.execute(loadChromecastThread);
    }

    @Override
    public boolean onMediaRouterRouteAdded(final String routeName) {
        // Returns true only when the current network has a stored entry equal to routeName; with
        // no entry, get returns null and equals yields false.
        if (routeName.equals(mChromecastsMap.get(getNetworkSsid()))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMediaRouterRouteSelected(final String routeName) {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Thread saveChromecastToDatabaseThread = new Thread() {
            @Override
            public void run() {
                super.run();
                ContentValues chromecastValues = new ContentValues();
                chromecastValues.put(DatabaseHelper.COLUMN_CHROMECAST_ID, routeName);

                // Looking for an existing row for the current network decides between update and
                // insert, since a second insert for the same key would break the UNIQUE column and
                // return -1.
                Cursor currentCursor = db.query(DatabaseHelper.TABLE_CHROMECAST_NETWORK,
                        null, DatabaseHelper.COLUMN_NETWORK_BSSID + " = ?",
                        new String[] {getNetworkSsid()}, null, null, null);
                if (currentCursor != null) {
                    if (currentCursor.getCount() > 0) {
                        db.update(DatabaseHelper.TABLE_CHROMECAST_NETWORK, chromecastValues,
                                DatabaseHelper.COLUMN_NETWORK_BSSID + " = ?",
                                new String[] {getNetworkSsid()});
                    } else {
                        chromecastValues.put(DatabaseHelper.COLUMN_NETWORK_BSSID, getNetworkSsid());
                        long id = db.insert(DatabaseHelper.TABLE_CHROMECAST_NETWORK, null, chromecastValues);

                        if (id == -1) {
                            Log.d(ExtensionUtils.LOG_TAG,
                                    "onMediaRouterRouteSelected problem writing to database");
                        }
                    }
                    // The map entry is set after either branch, so a later onMediaRouterRouteAdded
                    // on this network matches routeName.
                    mChromecastsMap.put(getNetworkSsid(), routeName);
                    currentCursor.close();
                }
            }
        };
        mDatabaseExecutor.execute(saveChromecastToDatabaseThread);
    }

    @Override
    public void onMediaRouterRouteUnselected() {
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        Thread deleteChromecastFromDatabaseThread = new Thread() {
            @Override
            public void run() {
                super.run();
                db.delete(DatabaseHelper.TABLE_CHROMECAST_NETWORK,
                        DatabaseHelper.COLUMN_NETWORK_BSSID + " = ?",
                        new String[] {getNetworkSsid()});
                // Removes the row and entry for the network that is current when the task runs; if
                // no row matches, nothing is deleted.
                mChromecastsMap.remove(getNetworkSsid());
            }
        };
        mDatabaseExecutor.execute(deleteChromecastFromDatabaseThread);
    }

    /**
     * Asks WifiManager for the current connection on every call, so the key follows whichever
     * network the device is on at the moment the caller or the worker runs.
     */
    private String getNetworkSsid() {
        WifiManager wifiMan = (WifiManager) mApplicationContext.getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        return wifiInfo.getSSID();
    }

}
