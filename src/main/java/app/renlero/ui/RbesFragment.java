/*
 * Shows the panel's data set from ReporterMainActivity.getPanelI0 in a RecyclerView through a
 * ReporterSectionAdapter created in onCreate. setupRecyclerView runs from both onCreateView and
 * onStart, and only fills in what the list still lacks. On resume the current search query is
 * stored in the data set and a refresh request goes to its worker thread, while the action bar
 * title shows the query when there is one. onDestroy detaches the layout manager and adapter from
 * the list.
 */
package app.renlero.ui;

import app.analysis.ReportDataSet;
import app.analysis.ReporterSectionAdapter;
import app.analysis.SyncWorkerThread;

import app.ui.BaseListFragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import text.TextJoiner;

public class RbesFragment extends BaseListFragment {
    /**
     * Created once in onCreate; setupRecyclerView attaches it only when the list has no adapter
     * yet.
     */
    public ReporterSectionAdapter rbesAdapter;

    @Override
    public final void onDestroy() {
        // Clearing the layout manager and adapter leaves the list holding no reference to this
        // fragment's adapter after destruction.
        super.onDestroy();
        RecyclerView aView= recyclerView;
        if (null != aView) {
            aView.setLayoutManager(null);
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Null while the fragment is detached, in which case nothing is refreshed.
        ReporterMainActivity aFrag= (ReporterMainActivity)getActivity();
        if (null == aFrag) {
            return;
        }

        ReportDataSet aPage= aFrag.getPanelI0();

        if (null != aPage) {
            // The query is stored before either branch runs, even when it is absent.
            aPage.setValue(searchQuery);

            // Request code 301 carries the query, 302 asks for the unfiltered list.
            if (hasSearchQuery()) {
                String aQuery= searchQuery;
                SyncWorkerThread aWorker= aPage.refreshCallback;
                if (null != aWorker) {
                    aWorker.sendToHandler(aQuery, 301, 0, 0);
                }
                // With a query the worker is sent request 301 first and then the data set reloads;
                // without one, onChanged(-1) runs before request 302 is sent.
                aPage.reload();
            } else {
                aPage.onChanged(-1);
                SyncWorkerThread aWorker= aPage.refreshCallback;
                if (null != aWorker) {
                    aWorker.sendToHandler(null, 302, 0, 0);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView and onStart, so the adapter exists when
        // setupRecyclerView first attaches it.
        rbesAdapter = new ReporterSectionAdapter(9, this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        updateTitle();
        // Repeats the setup from onCreateView; each step checks what is already set, so a second
        // call changes nothing that is in place.
        setupRecyclerView();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_avail, container, false);
        rootView.setTag("RbesFragment");
        // Must be assigned before setupRecyclerView, which returns early while the list is null.
        recyclerView= (RecyclerView)rootView.findViewById(R.id.recyclerview1);
        setupRecyclerView();
        return rootView;
    }

    /**
     * Shows the panel title, followed by the current query when there is one.
     */
    @Override
    public final void updateTitle() {
        ReporterMainActivity aFrag= (ReporterMainActivity)getActivity();
        if (null == aFrag) {
            return;
        }

        Resources aResources= getResources();
        String aTitleT= aResources.getString(R.string.reporter_availability_label);

        if (hasSearchQuery()) {
            // With a query the title becomes the label, a space and the query, joined through
            // TextJoiner.prefix.
            aTitleT= TextJoiner.prefix(aTitleT, " ").append(searchQuery).toString();
        }

        aFrag.setActionBarTitle(aTitleT);
    }

    /**
     * Attaches the layout manager, divider and adapter to the list if not yet set.
     */
    public final void setupRecyclerView() {
        ReporterMainActivity aActivity= (ReporterMainActivity)getActivity();
        if (null == aActivity) {
            return;
        }

        boolean aTwoPane= aActivity.isWideLayout;

        if (null == recyclerView) {
            return;
        }

        // Tells RecyclerView that adapter content changes do not alter the list's own size.
        if (!recyclerView.hasFixedSize()) {
            recyclerView.setHasFixedSize(true);
        }

        if (null == recyclerView.getLayoutManager()) {
            LinearLayoutManager aLayoutM= new LinearLayoutManager(aActivity);
            recyclerView.setLayoutManager(aLayoutM);
            // Dividers only in two-pane mode
            if (aTwoPane && recyclerView.getItemDecorationCount() ==0) {
                recyclerView.addItemDecoration(new DividerItemDecoration(
                        recyclerView.getContext(), aLayoutM.getOrientation()));
            }
        }

        if (null == recyclerView.getAdapter()) {
            recyclerView.setAdapter(rbesAdapter);
        }
    }
}
