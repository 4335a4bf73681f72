/*
 * Runs one event section's list screen from three constructor values: a view type, a fragment tag
 * and a title resource. The view type picks both the adapter's row kind and, through getHolder,
 * the activity's data holder. On each resume the holder is given the current activity id and the
 * worker thread is messaged: message 301 carries the id when there is one, and message 302 is sent
 * when there is none. The adapter is created once in onCreate and is reattached to each new view.
 */
package app.ui;

import app.analysis.ReportDataSet;
import app.analysis.ReporterSectionAdapter;
import app.analysis.SyncWorkerThread;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnovik.spaceweatherreporter.ReporterMainActivity;

/**
 * The event list of one section, as the subclass names it: its rows (a ReporterSectionAdapter of
 * viewType, which also picks the section's data holder), its fragment tag and its title.
 */
public abstract class SectionListFragment extends BaseListFragment {
    public ReporterSectionAdapter adapter;
    private final int viewType;
    private final String viewTag;
    final int titleId;

    protected SectionListFragment(int viewType, String viewTag, int titleId) {
        this.viewType = viewType;
        this.viewTag = viewTag;
        this.titleId = titleId;
    }

    /** The activity's holder of this section's events. */
    ReportDataSet getHolder(ReporterMainActivity activity) {
        // Type 1, which ReportListAdapter passes, maps to getPanelB. Any type not listed, such as
        // 3 or 6, falls through to getPanelJ0.
        switch (viewType) {
            case 1:
                return activity.getPanelB();
            case 2:
                return activity.getPanelH0();
            case 4:
                return activity.getPanelF3();
            case 5:
                return activity.getPanelE0();
            case 7:
                return activity.getPanelG0();
            default:
                return activity.getPanelJ0();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the same adapter serves every view built in
        // onCreateView.
        adapter = new ReporterSectionAdapter(viewType, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateList(inflater, container, viewTag, adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has read searchQuery, so the title includes the current
        // activity id.
        updateTitle();
        setupList(adapter);
    }

    /**
     * Opened for an activity id, loads that event only and reschedules the section's fetch;
     * otherwise loads every event and marks them read.
     */
    @Override
    public void onResume() {
        super.onResume();
        ReporterMainActivity activity = (ReporterMainActivity) getActivity();
        ReportDataSet holder = activity != null ? getHolder(activity) : null;
        if (holder == null) {
            return;
        }
        // Set on every resume, including null, so the holder drops an id left over from an earlier
        // opening.
        holder.setValue(searchQuery);
        SyncWorkerThread thread = holder.refreshCallback;
        if (hasSearchQuery()) {
            if (thread != null) {
                // Asks the thread with message 301, carrying the id, before the holder reloads.
                thread.sendToHandler(searchQuery, 301, 0, 0);
            }
            holder.reload();
        } else {
            // Without an id, onChanged(-1) runs first and message 302 is sent afterwards.
            holder.onChanged(-1);
            if (thread != null) {
                thread.sendToHandler(null, 302, 0, 0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the view being destroyed; onCreateView attaches it to the next
        // one.
        clearList();
    }

    @Override
    public void updateTitle() {
        ReporterMainActivity activity = (ReporterMainActivity) getActivity();
        if (activity != null) {
            String title = getString(titleId);
            // For a title "X" and the id "abc" the bar shows "X abc"; with no id it shows just
            // "X".
            activity.setActionBarTitle(hasSearchQuery() ? title + " " + searchQuery : title);
        }
    }
}
