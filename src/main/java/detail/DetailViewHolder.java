/*
 * Binds one main-list row's views by id and makes the whole item layout its click target. On a tap
 * it reads the section id of the item at its adapter position from the activity's feed controller.
 * It then asks the activity to open that section and to update its panel layout.
 */
package detail;

import app.feed.DetailSection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import feed.DetailHost;

/**
 * One row of the main list. A tap opens the row's section.
 */
public final class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The fragment whose activity handles the taps; it is null-checked on every click because the
     * fragment may be detached.
     */
    public final DetailHost host;
    public final View itemLayout;
    public final TextView titleText;
    public final TextView detailText;
    public final TextView noteText;
    public final TextView valueText;
    public final View valueLabel;
    public final View badgeView;
    public final ImageView iconImage;

    public DetailViewHolder(DetailHost host, View view) {
        super(view);
        this.host = host;
        itemLayout = view.findViewById(R.id.main_item_layout);
        titleText = view.findViewById(R.id.main_item_title);
        detailText = view.findViewById(R.id.main_item_subtitle);
        noteText = view.findViewById(R.id.main_item_access);
        valueText = view.findViewById(R.id.main_item_unread);
        valueLabel = view.findViewById(R.id.main_item_unread_label);
        badgeView = view.findViewById(R.id.main_item_badge);
        iconImage = view.findViewById(R.id.main_item_icon);
        // Only the item layout gets this listener; the other views are kept for binding.
        itemLayout.setOnClickListener(this);
    }

    /** Opens the section whose id (6 to 15, as the fragment types) the row's item holds. */
    @Override
    public void onClick(View view) {
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        DetailSection section = activity != null ? activity.getFeedController() : null;
        // With no activity or no feed controller yet, the tap is ignored.
        if (section == null) {
            return;
        }
        int position = getBindingAdapterPosition();
        // Stays -1 when the items are not loaded or the position is outside them, and
        // openSectionById then receives -1.
        int id = -1;
        // The null check, the bounds check and the get all run under section.lock, so they see one
        // and the same list.
        synchronized (section.lock) {
            if (section.items != null && position >= 0 && position < section.items.size()) {
                id = section.items.get(position).id;
            }
        }
        activity.openSectionById(id);
        // Runs after openSectionById, so the layout update follows the section change.
        activity.updatePanelLayout();
    }
}
