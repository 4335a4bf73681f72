/*
 * Row holder for the CompactHost list; it only narrows the host type given to EventRowHolder.
 */
package compact;

import app.ui.EventRowHolder;

import android.view.View;

import hsss.CompactHost;

/**
 * One high speed stream row.
 */
public final class CompactViewHolder extends EventRowHolder {
    public CompactViewHolder(CompactHost host, View view) {
        super(host, view);
    }
}
