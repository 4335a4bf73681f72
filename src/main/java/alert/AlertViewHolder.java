/*
 * Adds nothing of its own; the host and row view are passed straight to EventRowHolder.
 */
package alert;

import app.ui.EventRowHolder;

import android.view.View;

import seps.AlertHost;

/**
 * One solar energetic particle event row.
 */
public final class AlertViewHolder extends EventRowHolder {
    public AlertViewHolder(AlertHost host, View view) {
        super(host, view);
    }
}
