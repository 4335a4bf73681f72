/*
 * Passes 10, "SepsFragment" and seps_title to SectionListFragment and adds no behavior of its own.
 */
package seps;

import app.ui.SectionListFragment;

import com.calnovik.spaceweatherreporter.R;

/**
 * The solar energetic particles list.
 */
public final class AlertHost extends SectionListFragment {
    public AlertHost() {
        super(10, "SepsFragment", R.string.seps_title);
    }
}
