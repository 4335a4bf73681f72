/*
 * Supplies SectionListFragment with view type 1, the fragment tag "CmesFragment" and the
 * cmes_title string, and adds nothing else.
 */
package app.analysis;

import app.ui.SectionListFragment;

import com.calnovik.spaceweatherreporter.R;

/**
 * The coronal mass ejections list: a screen, despite its name.
 */
public final class ReportListAdapter extends SectionListFragment {
    public ReportListAdapter() {
        super(1, "CmesFragment", R.string.cmes_title);
    }
}
