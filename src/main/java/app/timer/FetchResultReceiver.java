/*
 * Turns a fetch worker's broadcast into calls on one BaseWorker. Every broadcast reports its start
 * state through onUpdated, and only a broadcast that is not a start also passes on its "new"
 * count.
 */
package app.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.BaseWorker;

/**
 * Receives a fetch worker's result broadcast and hands it to the data holder: onUpdated when a
 * fetch starts and ends, then onChanged with the count of new events.
 */
public class FetchResultReceiver extends BroadcastReceiver {
    private final BaseWorker worker;

    public FetchResultReceiver(BaseWorker worker) {
        this.worker = worker;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra reads as false, so it is handled as the end of a fetch.
        boolean started = intent.getBooleanExtra("downloadStarted", false);
        worker.onUpdated(started);
        if (!started) {
            // A missing "new" extra is passed on as 0 new events.
            worker.onChanged(intent.getIntExtra("new", 0));
        }
    }
}
