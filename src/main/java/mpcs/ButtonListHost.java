/*
 * Configures SectionListFragment for the magnetopause crossings list through fixed constructor
 * arguments only, adding no behavior.
 */
package mpcs;

import app.ui.SectionListFragment;

import com.calnovik.spaceweatherreporter.R;

/**
 * The magnetopause crossings list.
 */
public final class ButtonListHost extends SectionListFragment {
    public ButtonListHost() {
        super(7, "MpcsFragment", R.string.mpcs_title);
    }
}
