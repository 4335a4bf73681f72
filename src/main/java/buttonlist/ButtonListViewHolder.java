/*
 * Row holder for the ButtonListHost list; it only narrows the host type passed to EventRowHolder.
 */
package buttonlist;

import app.ui.EventRowHolder;

import android.view.View;

import mpcs.ButtonListHost;

/**
 * One magnetopause crossing row.
 */
public final class ButtonListViewHolder extends EventRowHolder {
    public ButtonListViewHolder(ButtonListHost host, View view) {
        super(host, view);
    }
}
