package app.obdalix.ui;

import app.analysis.ReportDataSet;
import app.analysis.ReportRequestHandler;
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

import j0.l_2;

public class GstsFragment extends BaseListFragment implements View.OnLongClickListener {
    public ReporterSectionAdapter adapter;

    @Override
    public final void v(final Bundle bundle) {
        super.v(bundle);

        if (ReporterApplication.debugMode) {
            // Both branches disable WebView debugging.
            WebView.setWebContentsDebuggingEnabled(false);
        } else {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        // Created once per creation; setupRecyclerView attaches it.
        adapter = new ReporterSectionAdapter(3, this);
    }

    @Override
    public final View w(final LayoutInflater layoutInflater,
                                  final ViewGroup viewGroup,
                                  final Bundle bundle) {
        final View view = layoutInflater.inflate(R.layout.fragment_gsts_list, viewGroup, false);
        view.setTag("GstsFragment");

        recyclerView = view.findViewById(R.id.listSpaceWeather_gsts);

        setupRecyclerView();

        return view;
    }

    @Override
    public final void A() {
        // Reattaches the layout manager and adapter if D cleared them, and refreshes the title.
        super.A();
        updateTitle();
        setupRecyclerView();
    }

    @Override
    public final void C() {
        super.C();
        final ReporterMainActivity mainActivity = (ReporterMainActivity) g();
        if (mainActivity != null) {
            ReportDataSet reportDataSet = mainActivity.getReportDataSet();
            if (reportDataSet != null) {
                // The query is always stored. Whether one is present decides between posting 301
                // with a refresh, or clearing the selection to -1 and posting 302.
                reportDataSet.setQuery(searchQuery);
                if (hasSearchQuery()) {
                    String query = searchQuery;
                    ReportRequestHandler requestHandler = reportDataSet.requestHandler;
                    if (requestHandler != null) {
                        requestHandler.post(query, 301, 0, 0);
                    }
                    reportDataSet.refresh();
                } else {
                    reportDataSet.setSelection(-1);
                    ReportRequestHandler requestHandler = reportDataSet.requestHandler;
                    if (requestHandler != null) {
                        requestHandler.post(null, 302, 0, 0);
                    }
                }
            }
        }
    }

    @Override
    public final void D() {
        // Detaching the layout manager and adapter lets setupRecyclerView attach them again later.
        G = true;
        if (recyclerView != null) {
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public final void updateTitle() {
        final ReporterMainActivity mainActivity = (ReporterMainActivity) g();
        if (mainActivity != null) {
            String sTitle = l().getString(R.string.label_gsts_activity_title);
            if (hasSearchQuery()) {
                sTitle = StringConcat.of(sTitle, " ").append(searchQuery).toString();
            }
            mainActivity.setActionBarTitle(sTitle);
        }
    }

    public final void setupRecyclerView() {
        final ReporterMainActivity mainActivity = (ReporterMainActivity) g();
        if (mainActivity != null) {
            if (recyclerView != null) {
                if (! recyclerView.u) {
                    recyclerView.setHasFixedSize(true);
                }

                // The manager and divider are only added when none exist, so repeated calls never
                // stack decorations.
                if (recyclerView.getLayoutManager() == null) {
                    final LinearLayoutManager linearLayoutMgr = new LinearLayoutManager();
                    recyclerView.setLayoutManager(linearLayoutMgr);
                    if (mainActivity.useListDividers && recyclerView.getItemDecorationCount() == 0) {
                        recyclerView.h(new l_2(
                                recyclerView.getContext(), linearLayoutMgr.p));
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
        // Returning true consumes every long-click, so the web view takes no further action on it.
        return true;
    }
}
