/*
 * Passes 5, "IpssFragment" and ipss_title to SectionListFragment and adds no behavior of its own.
 */
package ipss;

import app.ui.SectionListFragment;

import com.calnovik.spaceweatherreporter.R;

/**
 * The interplanetary shocks list.
 */
public final class SimpleHost extends SectionListFragment {
    public SimpleHost() {
        super(5, "IpssFragment", R.string.ipss_title);
    }
}
