/*
 * Passes 2, "FlrsFragment" and flrs_title to SectionListFragment and adds no behavior of its own.
 */
package flrs;

import app.ui.SectionListFragment;

import com.calnovik.spaceweatherreporter.R;

/**
 * The solar flares list.
 */
public final class ListHost extends SectionListFragment {
    public ListHost() {
        super(2, "FlrsFragment", R.string.flrs_title);
    }
}
