/*
 * Stand-in for the maker's upgrade client, whose upgrade server cannot be reached here. It keeps
 * and logs what it is asked, and offers no upgrade: nothing is ever downloaded.
 */
package com.letv.upgrade.manager;

import android.content.Context;
import android.util.Log;

import com.letv.upgrade.entity.UpgradeQuery;

import java.util.ArrayList;
import java.util.List;

public class UpgradeManager {

    private static final String TAG = "UpgradeManager";
    private static UpgradeManager sInstance;

    private final List<UpgradeQuery> mQueries = new ArrayList<UpgradeQuery>();

    private UpgradeManager() {
    }

    public static synchronized UpgradeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpgradeManager();
        }
        return sInstance;
    }

    public void notifyInstallCompleted() {
        Log.i(TAG, "install completed");
    }

    /** Keeps the queries of the last check; no upgrade is offered for any of them. */
    public synchronized void upgradePackages4Mobile(List<UpgradeQuery> queries, String brand, String series) {
        mQueries.clear();
        mQueries.addAll(queries);
        Log.i(TAG, "upgrade check for " + queries + " on " + brand + " " + series + ": no upgrade offered");
    }

    public synchronized List<UpgradeQuery> getQueries() {
        return new ArrayList<UpgradeQuery>(mQueries);
    }

    public void notifyAppTerminated() {
        Log.i(TAG, "app terminated");
    }
}
