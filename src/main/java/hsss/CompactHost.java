/*
 * Passes 4, "HsssFragment" and hsss_title to SectionListFragment and adds no behavior of its own.
 */
package hsss;

import app.ui.SectionListFragment;

import com.calnovik.spaceweatherreporter.R;

/**
 * The high speed streams list.
 */
public final class CompactHost extends SectionListFragment {
    public CompactHost() {
        super(4, "HsssFragment", R.string.hsss_title);
    }
}
