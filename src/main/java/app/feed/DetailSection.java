/*
 * Serves the main list's rows to an adapter from a list and per-section flags, all read under the
 * inherited lock. Every position getter goes through getItem, which yields null for a missing list
 * or a bad position, so each getter has a fallback value instead of throwing. onChanged asks the
 * worker thread for a reload with message 301. isReady and processIndex push a full or single-row
 * redraw to the adapter of the fragment tagged "MainFragment".
 */
package app.feed;

import app.analysis.ReporterSectionAdapter;
import app.analysis.SyncWorkerThread;
import app.ui.BaseWorker;
import app.ui.WorkerFragment;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import com.calnovik.spaceweatherreporter.R;

import feed.DetailHost;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The main list's data: one DetailItem per section, loaded by thread on message 301, and per
 * section id whether a fetch of that section is running (flagN, set by refreshTimestamp). Guarded
 * by lock.
 */
public final class DetailSection extends BaseWorker {
    /**
     * Set outside this class; every read here takes lock, so writers have to hold it too.
     */
    public ArrayList<DetailItem> items;
    public SyncWorkerThread thread;
    /**
     * Only ids 6, 7 and 9 to 15 have a flag; hasBadge returns false for id 8 and for any other id.
     */
    public boolean flag6, flag7, flag9, flag10, flag11, flag12, flag13, flag14, flag15;

    public DetailSection(WorkerFragment owner) {
        super(owner);
    }

    public int getCount() {
        synchronized (this.lock) {
            // A list that is still null counts as an empty list, so the adapter shows no rows
            // instead of failing.
            return this.items != null ? this.items.size() : 0;
        }
    }

    private DetailItem getItem(int position) {
        synchronized (this.lock) {
            // The bounds check and the read share one lock hold, so the size cannot change between
            // them; with 3 items, position 3 or -1 gives null.
            return this.items != null && position >= 0 && position < this.items.size() ? this.items.get(position) : null;
        }
    }

    public String getDetailText(int position) {
        DetailItem item = getItem(position);
        // A missing row gives an empty subtitle rather than null.
        return item != null ? item.subtitle : "";
    }

    /** The time of the section's last fetch in the device's zone; the not-available text before the first. */
    public String getNote(int position) {
        DetailItem item = getItem(position);
        if (item == null || item.accessTime <= 0L) {
            return getResString(R.string.not_available);
        }
        // Uses the default locale and time zone with a medium date and a short time; a time of
        // zero or less has already taken the branch above.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(item.accessTime));
    }

    /** The unread count as text; "0" hides it in the row. */
    public String getValueText(int position) {
        DetailItem item = getItem(position);
        // A position past the end yields "0", the same text as a row with nothing unread.
        return String.valueOf(item != null ? item.unreadCount : 0);
    }

    /** Whether the row's section is fetching. */
    public boolean hasBadge(int position) {
        DetailItem item = getItem(position);
        if (item == null) {
            return false;
        }
        synchronized (this.lock) {
            switch (item.id) {
                case 6:
                    return this.flag6;
                case 7:
                    return this.flag7;
                case 9:
                    return this.flag9;
                case 10:
                    return this.flag10;
                case 11:
                    return this.flag11;
                case 12:
                    return this.flag12;
                case 13:
                    return this.flag13;
                case 14:
                    return this.flag14;
                case 15:
                    return this.flag15;
                default:
                    return false;
            }
        }
    }

    public Drawable getIcon(int position) {
        DetailItem item = getItem(position);
        return item != null ? item.icon : null;
    }

    /** The row's section id, 0 for no row. */
    public int getPriority(int position) {
        DetailItem item = getItem(position);
        // A missing row reads as id 0, which no case in hasBadge matches.
        return item != null ? item.id : 0;
    }

    /** Redraws the rows; the one of the shown section (id, -1 for none) is the activity's current page. */
    public void select(int id) {
        // The id is not read; the call only redraws the rows through isReady and drops its result.
        isReady();
    }

    /** Reloads the rows: counts and fetch times. */
    @Override
    public void onChanged(int count) {
        // The count is not used: any change asks the thread for a reload with message 301, and
        // with no thread set nothing happens.
        if (this.thread != null) {
            this.thread.sendToHandler(null, 301, 0, 0);
        }
    }

    @Override
    public boolean matchesId(int id) {
        // Only id 0 is accepted by this holder.
        return id == 0;
    }

    @Override
    public boolean isReady() {
        // getAdapter already yields null while the owner is detached, so the notify is skipped
        // then and the method reports false.
        ReporterSectionAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return this.owner != null && this.owner.isAdded();
    }

    @Override
    public boolean processIndex(int position) {
        ReporterSectionAdapter adapter = getAdapter();
        if (adapter != null) {
            // Redraws a single row; the return value follows the same attachment rule as isReady.
            adapter.notifyItemChanged(position);
        }
        return this.owner != null && this.owner.isAdded();
    }

    private ReporterSectionAdapter getAdapter() {
        // Each step can end in null: detached owner, no activity, or no fragment with the tag. The
        // cast assumes that fragment is a DetailHost.
        FragmentActivity activity = this.owner != null && this.owner.isAdded() ? this.owner.getActivity() : null;
        DetailHost host = activity != null ? (DetailHost) activity.getSupportFragmentManager().findFragmentByTag("MainFragment") : null;
        return host != null ? host.adapter : null;
    }
}
