/*
 * Shows a list in a RecyclerView backed by a section adapter created once per fragment instance
 * and connects it to the hosting activity's data set. The adapter outlives view recreation:
 * onDestroyView detaches it and the layout manager, and setupRecyclerView, called from
 * onCreateView and onStart, attaches each only when missing. onResume pushes the current search
 * query into the data set and posts a request code to its worker, while updateTitle appends the
 * query to the action bar title. Each path that needs the activity first checks that it is
 * present.
 */
package app.obdalix.ui;

import app.analysis.ReportDataSet;
import app.analysis.SyncWorkerThread;
import app.analysis.ReporterSectionAdapter;
import app.text.StringConcat;
import app.ui.BaseListFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import androidx.recyclerview.widget.DividerItemDecoration;

public class GstsFragment extends BaseListFragment implements View.OnLongClickListener {
    public ReporterSectionAdapter adapter;

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);

        if (ReporterApplication.debug) {
            WebView.setWebContentsDebuggingEnabled(false);
        } else {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // Created in onCreate, not onCreateView, so the same instance is reattached after each
        // view rebuild.
        adapter = new ReporterSectionAdapter(3, this);
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater,
                                  final ViewGroup viewGroup,
                                  final Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.fragment_gsts_list, viewGroup, false);
        view.setTag("GstsFragment");

        // recyclerView is inherited; setupRecyclerView does nothing while it is null, so it must
        // be assigned before that call.
        recyclerView = view.findViewById(R.id.listSpaceWeather_gsts);

        setupRecyclerView();

        return view;
    }

    @Override
    public final void onStart() {
        // Reattaches the layout manager and adapter if onDestroyView cleared them, and refreshes the title.
        super.onStart();
        updateTitle();
        setupRecyclerView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // getActivity returns null when the fragment is detached, and then nothing is sent.
        final ReporterMainActivity mainActivity = (ReporterMainActivity) getActivity();
        if (mainActivity != null) {
            ReportDataSet reportDataSet = mainActivity.getPanelD0();
            if (reportDataSet != null) {
                // The query is always stored. Whether one is present decides between posting 301
                // with a reload, or clearing the selection to -1 and posting 302.
                reportDataSet.setValue(searchQuery);
                if (hasSearchQuery()) {
                    String query = searchQuery;
                    // refreshCallback may be null, in which case no request is posted but the
                    // reload still runs.
                    SyncWorkerThread requestHandler = reportDataSet.refreshCallback;
                    if (requestHandler != null) {
                        requestHandler.sendToHandler(query, 301, 0, 0);
                    }
                    reportDataSet.reload();
                } else {
                    reportDataSet.onChanged(-1);
                    SyncWorkerThread requestHandler = reportDataSet.refreshCallback;
                    if (requestHandler != null) {
                        requestHandler.sendToHandler(null, 302, 0, 0);
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing both makes the next setupRecyclerView see them as missing and attach them
        // again; the null check covers a layout without the list view.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public final void updateTitle() {
        final ReporterMainActivity mainActivity = (ReporterMainActivity) getActivity();
        if (mainActivity != null) {
            String sTitle = getResources().getString(R.string.label_gsts_activity_title);
            if (hasSearchQuery()) {
                // With a query such as abc, the title becomes the label, a space, then abc.
                sTitle = StringConcat.of(sTitle, " ").append(searchQuery).toString();
            }
            mainActivity.setActionBarTitle(sTitle);
        }
    }

    public final void setupRecyclerView() {
        final ReporterMainActivity mainActivity = (ReporterMainActivity) getActivity();
        if (mainActivity != null) {
            if (recyclerView != null) {
                // A fixed size tells RecyclerView that adapter changes do not change the list's
                // own dimensions.
                if (! recyclerView.hasFixedSize()) {
                    recyclerView.setHasFixedSize(true);
                }

                // Adds a manager only when none is set, so the calls from onCreateView and onStart
                // never stack managers; the decoration count check keeps a second divider off when
                // the manager was cleared but the divider remained.
                if (recyclerView.getLayoutManager() == null) {
                    final LinearLayoutManager linearLayoutMgr = new LinearLayoutManager(mainActivity);
                    recyclerView.setLayoutManager(linearLayoutMgr);
                    if (mainActivity.isWideLayout && recyclerView.getItemDecorationCount() == 0) {
                        recyclerView.addItemDecoration(new DividerItemDecoration(
                                recyclerView.getContext(), linearLayoutMgr.getOrientation()));
                    }
                }

                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public final boolean onLongClick(final View view) {
        // Returning true consumes the long press, so the view's own long-click handling does not
        // run.
        return true;
    }
}
