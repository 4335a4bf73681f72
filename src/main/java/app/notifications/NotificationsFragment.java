/*
 * Shows notifications in a RecyclerView backed by a ReporterSectionAdapter created in onCreate.
 * setupRecyclerView wires the list and is called from both onCreateView and onStart. It only fills
 * in what is missing, so repeated calls change nothing. onResume asks the activity's data set to
 * refresh and posts message 302 to its worker thread, and onDestroyView detaches the adapter and
 * layout manager from the discarded view.
 */
package app.notifications;

import app.analysis.ReportDataSet;
import app.analysis.ReporterSectionAdapter;
import app.analysis.SyncWorkerThread;

import app.ui.BaseListFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import androidx.recyclerview.widget.DividerItemDecoration;

public class NotificationsFragment extends BaseListFragment {
	public ReporterSectionAdapter adapter;
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter is created once per fragment instance and outlives view recreation;
		// onDestroyView only detaches it.
		adapter=new ReporterSectionAdapter(8,this);
	}
	@Override
	public final void onStart() {
		super.onStart();
		updateTitle();

		setupRecyclerView();
	}
@Override
	public final void onResume() {
		super.onResume();

		ReporterMainActivity panel = (ReporterMainActivity) getActivity();

		if(panel != null) {
			final ReportDataSet adapter = panel.getPanelA0();
			if(adapter != null) {
				// Nothing is refreshed when the activity or its data set is missing.
				adapter.onChanged(-1);

				final SyncWorkerThread workerThread = adapter.refreshCallback;

				if(workerThread != null)
					workerThread.sendToHandler(null, 302, 0, 0);
			}
		}
		}
		@Override
	public final void updateTitle() {
		ReporterMainActivity panel = (ReporterMainActivity) getActivity();
		if(panel != null) {
			String title = getResources().getString(2131689666);
			// An active search query is appended to the title after a space.
			panel.setActionBarTitle(hasSearchQuery() ? title + " " + searchQuery : title);
		}
	}
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(2131492895, container, false);

		view.setTag("NotificationsFragment");

		recyclerView = view.findViewById(2131296440);

		setupRecyclerView();

		return view;
	}
	public final void setupRecyclerView() {
		ReporterMainActivity panel = (ReporterMainActivity) getActivity();
		if(panel != null) {
			RecyclerView recyclerView = this.recyclerView;
			if(recyclerView != null) {
				if (!recyclerView.hasFixedSize())
					recyclerView.setHasFixedSize(true);

				LinearLayoutManager layoutManager = null;
				// The layout manager, and in the wide layout a single divider, are added only on
				// first setup, so rerunning setup does not stack decorations.
				if(recyclerView.getLayoutManager() == null) {
					layoutManager = new LinearLayoutManager(panel);
					recyclerView.setLayoutManager(layoutManager);
					if(panel.isWideLayout && (recyclerView.getItemDecorationCount() == 0))
						recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
				}

				if(recyclerView.getAdapter() == null)
					recyclerView.setAdapter(adapter);
			}
		}
	}

	@Override public final void onDestroyView(){
		super.onDestroyView();

		RecyclerView recyclerView = this.recyclerView;
		if(recyclerView != null) {
			// Clearing both lets the destroyed view drop its references to the adapter, which
			// outlives it.
			recyclerView.setLayoutManager(null);
			recyclerView.setAdapter(null);
		}
	}
}
