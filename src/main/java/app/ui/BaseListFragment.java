/*
 * Shared plumbing for the list screens: creating the list view, attaching the layout manager and
 * adapter, and detaching them when the view goes away. onStart reloads the activity id argument
 * every time the screen starts, so subclasses that call super.onStart first can rely on
 * searchQuery. applyCardLayout styles each row for the wide or narrow layout, and hasNetwork
 * reports connectivity on demand.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

/**
 * Base of the list screens: the list view, the activity id the screen was opened for, the title,
 * and the card style of the rows.
 */
public abstract class BaseListFragment extends Fragment {
    public RecyclerView recyclerView;
    /** The "activityId" argument of ReporterMainActivity.openActivityById, or null. */
    public String searchQuery;

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // Read again on every start, so new arguments take effect the next time the screen starts.
        searchQuery = args != null ? args.getString("activityId") : null;
    }

    public final boolean hasSearchQuery() {
        // An empty string counts the same as no activity id.
        return searchQuery != null && !searchQuery.isEmpty();
    }

    /**
     * Empty by default; SectionListFragment overrides it to set the action bar title.
     */
    public void updateTitle() {
    }

    public final boolean hasNetwork() {
        Context context = getContext();
        // A detached fragment has no context, so the result is then false.
        ConnectivityManager cm = context != null
                ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Wide layout: flat white rows without margins. Otherwise raised cards, 6dp apart sideways and
     * 4dp apart vertically.
     */
    public final void applyCardLayout(View card, boolean wide) {
        // Both branches use full width and content height; only the margins and the look differ.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (wide) {
            card.setLayoutParams(layoutParams);
            // The drawable is cleared before the color is set, so a card reused from the narrow
            // style does not keep its background drawable.
            card.setBackgroundResource(0);
            card.setElevation(0f);
            card.setBackgroundColor(Color.WHITE);
        } else if (getContext() != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Truncated to whole pixels: at density 2.0 this gives 12px sideways and 8px
            // vertically, and the elevation below is 4px.
            int marginH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, metrics);
            int marginV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, metrics);
            layoutParams.setMargins(marginH, marginV, marginH, marginV);
            card.setLayoutParams(layoutParams);
            card.setElevation(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, metrics));
            card.setBackgroundResource(R.drawable.card_background);
        }
    }

    /** The list view, tagged, with its layout manager and adapter set. */
    protected final View inflateList(LayoutInflater inflater, ViewGroup container, String tag, RecyclerView.Adapter<?> adapter) {
        View view = inflater.inflate(R.layout.fragment_section_list, container, false);
        // Tagged before the list is set up, so the view can be found again by that tag.
        view.setTag(tag);
        recyclerView = view.findViewById(R.id.section_list);
        setupList(adapter);
        return view;
    }

    /** Sets a layout manager (with dividers in wide layout) and the adapter where none is set. */
    protected final void setupList(RecyclerView.Adapter<?> adapter) {
        // Assumes the host is ReporterMainActivity; any other activity type throws
        // ClassCastException here.
        ReporterMainActivity activity = (ReporterMainActivity) getActivity();
        if (activity == null || recyclerView == null) {
            return;
        }
        // Tells the view that adapter changes do not change its size, so it can skip re-measuring.
        recyclerView.setHasFixedSize(true);
        // Checked so that a later call from onStart does not replace the manager or stack extra
        // divider decorations.
        if (recyclerView.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            if (activity.isWideLayout && recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new DividerItemDecoration(activity, layoutManager.getOrientation()));
            }
        }
        // An adapter that is already attached is kept, so repeated calls do not rebind the rows.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /** Detaches the layout manager and adapter; setupList attaches them to the next view. */
    protected final void clearList() {
        if (recyclerView != null) {
            // Detaching lets the destroyed view drop its links to the adapter that the fragment
            // keeps for the next view.
            recyclerView.setLayoutManager(null);
            recyclerView.setAdapter(null);
        }
    }
}
