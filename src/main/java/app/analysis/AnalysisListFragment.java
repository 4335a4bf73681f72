package app.analysis;

import androidx.fragment.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.WorkerFragment;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import androidx.recyclerview.widget.DividerItemDecoration;

// Shows a fragment inside a ReporterMainActivity that has a RecyclerView with content defined by
// a ReporterSectionAdapter.
public class AnalysisListFragment extends Fragment
{
    public RecyclerView recyclerView = null;
    public ReporterSectionAdapter adapter;

    /**
     * -1 means the id hasn't been read from the arguments yet. onStart() reads it only while it is
     * negative.
     */
    public long parentId = -1;

    @Override
    public final void onResume()
    {
        super.onResume();
        setUpRecyclerView();
        ReporterMainActivity activity = (ReporterMainActivity)getActivity();
        if(activity != null)
            activity.scrollToSelected();
    }

    @Override
    public final void onStart() 
    {
        super.onStart();
        final ReporterMainActivity activity = (ReporterMainActivity)getActivity();
        if(activity != null)
        {
            activity.setActionBarTitle(getResources().getString(R.string.cme_analysis_list_title));

        	CmesDataSource cmes = null;
            WorkerFragment s = activity.hiddenFragment;
            if(s != null)
            	cmes = s.cmesAnalysisWorker;
            // Bundle.getLong returns 0 when "parentId" is missing, and 0 skips the request below.
            if(parentId < 0)
            {
                final Bundle bundle = getArguments();
                if(bundle != null)
                    parentId = bundle.getLong("parentId");
            }
            // Only positive ids are sent. For example 4294967301 (2^32 + 5) goes out as 1 and 5.
            // The low half can arrive negative, so the receiver must treat it as unsigned.
            if(cmes != null && parentId > 0)
            {
                // The parent id is passed split into its high and low 32 bits.
                SyncWorkerThread syncWorkerThread = cmes.listener;
                if(syncWorkerThread != null)
                    syncWorkerThread.sendToHandler(null, 301, (int)(parentId >> 32), (int)parentId);
            }
        }
    }

    /**
     * Clearing both lets setUpRecyclerView attach them again, since it sets each one only while it
     * is null.
     */
    @Override
    public final void onStop()
    {
        super.onStop();
        if(recyclerView != null)
        {
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Each step runs only if it isn't already done, so calling this from onCreateView() and again from onResume()
     * repeats no setup.
     */
    public final void setUpRecyclerView()
    {
        final ReporterMainActivity activity = (ReporterMainActivity)getActivity();
        if(activity != null)
        {
            if (recyclerView != null)
            {
                if (!recyclerView.hasFixedSize())
                    recyclerView.setHasFixedSize(true);
                if (recyclerView.getLayoutManager() == null)
                {
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    // The decoration is added only with a new layout manager and only when none
                    // exists, so repeated setup never stacks dividers.
                    if (activity.isWideLayout && recyclerView.getItemDecorationCount() == 0)
                    {
                        final LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
                    }
                }
                if (recyclerView.getAdapter() == null)
                    recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The adapter is created here so it already exists when onCreateView() first calls setUpRecyclerView.
        adapter = new ReporterSectionAdapter(0, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.cmes_analysis_list_fragment, container, false);
        // CmesDataSource casts the result of findFragmentByTag("CmesAnalysisFragment") to AnalysisListFragment, so
        // keep this string in step.
        view.setTag("CmesAnalysisFragment");
        recyclerView = (RecyclerView)view.findViewById(R.id.cmesAnalysisListView);
        setUpRecyclerView();
        return view;
    }
}
