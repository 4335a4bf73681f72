/*
 * Hosts the main list's RecyclerView. Its ReporterSectionAdapter is made once per fragment
 * instance in onCreate, and the view is inflated around it and wired again in onStart.
 * onDestroyView releases the list while the adapter field is kept for the next onCreateView.
 * onResume has the activity's feed controller reload the rows.
 */
package feed;

import app.analysis.ReporterSectionAdapter;
import app.feed.DetailSection;
import app.ui.BaseListFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnovik.spaceweatherreporter.ReporterMainActivity;

/**
 * The main list: one row per section, in the main panel.
 */
public final class DetailHost extends BaseListFragment {
    /**
     * Created in onCreate, before any onCreateView, so the view methods never see it null.
     */
    public ReporterSectionAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ReporterSectionAdapter(6, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateList(inflater, container, "MainFragment", adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        setupList(adapter);
    }

    /** Reloads the rows: titles, unread counts and last access times. */
    @Override
    public void onResume() {
        super.onResume();
        ReporterMainActivity activity = (ReporterMainActivity) getActivity();
        DetailSection section = activity != null ? activity.getFeedController() : null;
        // Skipped when the fragment is detached or the activity has no feed controller yet.
        if (section != null) {
            section.onChanged(-1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the list is cleared; the adapter field survives, so a recreated view reuses it.
        clearList();
    }
}
