/*
 * Serves display text for CME analysis rows from a list of CmeAnalysis entries guarded by the
 * inherited lock, and tells the analysis list when that data changes. Each getter reads one field
 * of the entry at an index inside synchronized(lock). When the list is null or the index is out of
 * range, it falls back to a default, and most getters build their strings after leaving the lock.
 * processIndex and isReady find the list fragment by the tag "CmesAnalysisFragment" and refresh
 * one row or the whole adapter. matchesId accepts only id 8.
 */
package app.analysis;

import androidx.fragment.app.FragmentActivity;

import android.widget.Toast;

import app.ui.BaseWorker;
import app.ui.WorkerFragment;
import app.util.MessageFormatter;

import com.calnovik.spaceweatherreporter.R;

import java.util.ArrayList;

public final class CmesDataSource extends BaseWorker {
    /**
     * The SyncWorkerThread that AnalysisListFragment.onStart() posts its parent-id request to. It
     * may be null, and that caller checks for this.
     */
    public SyncWorkerThread listener;
    /**
     * An untyped list whose elements are cast to CmeAnalysis on every read. In this class it is
     * only read while holding lock.
     */
    public ArrayList entries;
    public CmesDataSource(WorkerFragment owner)
    {
        super(owner);
    }

    /**
     * Reads the size under lock; a null list counts as 0 entries.
     */
    public final int getCount()
    {
        synchronized(this.lock)
        {
            return this.entries == null ? 0 : this.entries.size();
        }
    }

    /**
     * Builds two labelled lines followed by "(HEEQ)". The first value is the entry's latitude
     * field and the second comes from getLongitude, which takes the lock again. For example,
     * latitude 12.5 and longitude -30.0 give the first label, 12.5, a newline, the second label,
     * -30.0, a newline and "(HEEQ)".
     */
    public final String getDetailText(final int index)
    {
        StringBuilder text = new StringBuilder();
        MessageFormatter.appendString(this.owner, R.string.cme_analysis_confidence, text, ": ");
        double confidence = 0.0D;
        final Object lock = this.lock;
        synchronized(lock)
        {
            if(this.entries != null && index >= 0 && index < this.entries.size())
            {
                CmeAnalysis cmeAnalysis = ((CmeAnalysis) (this.entries.get(index)));
                confidence = cmeAnalysis.latitude;
            }
        }
        text.append(confidence);
        text.append("\n");
        MessageFormatter.appendString(this.owner, R.string.cme_analysis_longitude, text, ": ");
        return text.append(this.getLongitude(index)).append("\n(HEEQ)").toString();
    }

    /**
     * Formats the entry's angle with a degree sign: 45.0 gives "45.0°", and a missing entry gives
     * "0.0°".
     */
    public final String getAngleText(final int index)
    {
        StringBuilder text = new StringBuilder();
        double angle = 0.0D;
        final Object lock = this.lock;
        synchronized(lock)
        {
            if(this.entries != null && index >= 0 && index < this.entries.size())
            {
                CmeAnalysis cmeAnalysis = ((CmeAnalysis) (this.entries.get(index)));
                angle = cmeAnalysis.angle;
            }
        }
        text.append(angle + "\u00b0");
        return text.toString();
    }

    /**
     * Reads the level field under lock and maps it to a string outside the lock: 0 to cme_unknown,
     * 1 to cme_ice_cream, 2 to cme_s_type_summary, and any other value to not_available. A missing
     * entry leaves type at 0, so it yields cme_unknown rather than not_available.
     */
    public final String getTypeLabel(final int index)
    {
        int type = 0;
        final Object lock = this.lock;
        synchronized(lock)
        {
            if(this.entries != null && index >= 0 && index < this.entries.size())
            {
                CmeAnalysis cmeAnalysis = ((CmeAnalysis)this.entries.get(index));
                type = cmeAnalysis.level;
            }
        }
        switch(type)
        {
            case 0:
                return this.owner.getResources().getString(R.string.cme_unknown);

            case 1:
                return this.owner.getResources().getString(R.string.cme_ice_cream);

            case 2:
                return this.owner.getResources().getString(R.string.cme_s_type_summary);

            default:
                return this.owner.getResources().getString(R.string.not_available);
        }
    }

    /**
     * Returns 0.0 when the list is null or the index is out of range; unlike the string getters,
     * it returns while still inside the lock.
     */
    public final double getLongitude(final int index)
    {
        double result = 0.0D;
        final Object lock = this.lock;
        synchronized(lock)
        {
            if(this.entries != null && index >= 0 && index < this.entries.size())
            {
                CmeAnalysis cmeAnalysis = ((CmeAnalysis)this.entries.get(index));
                result = cmeAnalysis.longitude;
            }
            return result;
        }
    }

    /**
     * Falls back to not_available when the entry is missing or its note is null, empty or the
     * literal text "null".
     */
    public final String getNote(final int index)
    {
        final Object lock = this.lock;
        synchronized(lock)
        {
            if(this.entries != null && index >= 0 && index < this.entries.size())
            {
                CmeAnalysis cmeAnalysis = ((CmeAnalysis)this.entries.get(index));
                String result = cmeAnalysis.note;
                if(result != null && !result.isEmpty() && !result.equals("null"))
                    return result;
            }
        }
        return this.owner.getResources().getString(R.string.not_available);
    }

    /**
     * Chooses is_halo or no_halo from the entry's accurate flag; a missing entry gives no_halo.
     */
    public final String getHaloText(final int index)
    {
        boolean isHalo = false;
        final Object lock = this.lock;
        synchronized(lock)
        {
            if(this.entries != null && index >= 0 && index < this.entries.size())
            {
                CmeAnalysis cmeAnalysis = ((CmeAnalysis)this.entries.get(index));
                isHalo = cmeAnalysis.accurate;
            }
        }
        return isHalo ? this.owner.getResources().getString(R.string.is_halo) : this.owner.getResources().getString(R.string.no_halo);
    }

    /**
     * Appends the unit to the speed, so 450.0 gives "450.0 km/s" and a missing entry gives "0.0
     * km/s".
     */
    public final String getSpeedText(final int index)
    {
        StringBuilder text = new StringBuilder();
        double speed = 0.0D;
        final Object lock = this.lock;
        synchronized(lock)
        {
            if(this.entries != null && index >= 0 && index < this.entries.size())
            {
                CmeAnalysis cmeAnalysis = ((CmeAnalysis) (this.entries.get(index)));
                speed = cmeAnalysis.speed;
            }
        }
        text.append(speed + " km/s");
        return text.toString();
    }

    /**
     * Returns the entry's type string, with the same null, empty and "null" fallback as getNote.
     */
    public final String getComment(final int index)
    {
        final Object lock = this.lock;
        synchronized(lock)
        {
            if (this.entries != null && index >= 0 && index < this.entries.size())
            {
                CmeAnalysis cmeAnalysis = ((CmeAnalysis)this.entries.get(index));
                String result = cmeAnalysis.type;
                if (result != null && !result.isEmpty() && !result.equals("null"))
                    return result;
            }
        }
        return this.owner.getResources().getString(R.string.not_available);
    }

    // Refreshes the list item at the given index, when the owner fragment is added.
    @Override
    public final boolean processIndex(final int index)
    {
        // Returns false only when there is no owner or owner.isAdded() is false. It returns true even
        // when the list fragment or its adapter cannot be found.
        if(this.owner == null || !this.owner.isAdded())
            return false;
        else
        {
            FragmentActivity activity = this.owner.getActivity();
            if(activity != null)
            {
                AnalysisListFragment analysisListFragment = ((AnalysisListFragment)activity.getSupportFragmentManager().findFragmentByTag("CmesAnalysisFragment"));
                if(analysisListFragment != null && analysisListFragment.adapter != null)
                    analysisListFragment.adapter.notifyItemChanged(index);
            }
            return true;
        }
    }

    // Refreshes the whole list and tells the user when there are no entries.
    @Override
    public final boolean isReady()
    {
        // Uses the same owner check as processIndex: it returns false when the owner is null or
        // not added, and true otherwise.
        if(this.owner == null || !this.owner.isAdded())
            return false;
        else
        {
            FragmentActivity activity = this.owner.getActivity();
            if(activity != null)
            {
                AnalysisListFragment analysisListFragment = ((AnalysisListFragment)activity.getSupportFragmentManager().findFragmentByTag("CmesAnalysisFragment"));
                if(analysisListFragment != null)
                {
                    if(analysisListFragment.adapter != null)
                        analysisListFragment.adapter.notifyDataSetChanged();
                    // The toast is shown only when the list fragment was found, after the adapter
                    // refresh, and it uses that fragment's context.
                    if(this.getCount() == 0)
                        Toast.makeText(analysisListFragment.getContext(), R.string.no_cme_analysis, Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    }

    @Override
    public final boolean matchesId(final int id)
    {
        // This worker answers only to id 8.
        return id == 8;
    }
}
