/*
 * Base for section-list rows that can share their text and open the events linked to them. A
 * subclass constructor calls listen with its share icon and its buttons, in linked-event order.
 * onClick then fetches the host's data set for the activity and handles the tapped view. The share
 * icon builds a title line plus the subclass's appendShareText lines and hands them to the
 * activity. A button opens the linked event whose index matches the button's place in listen.
 */
package app.ui;

import app.analysis.ReportDataSet;
import app.util.MessageFormatter;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

/**
 * A row of a section list. Its share icon shares the row's text; its linked-event buttons open
 * the linked events' sections, showing those events.
 */
public abstract class SectionRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final SectionListFragment host;
    private View shareIcon;
    /**
     * Listeners are registered only in listen, which also sets these fields, so onClick never runs
     * before they are set.
     */
    private Button[] buttons;

    protected SectionRowHolder(SectionListFragment host, View view) {
        super(view);
        this.host = host;
    }

    /** Makes this the click listener of the share icon and of the buttons, which are linked events 0 to n-1. */
    protected final void listen(View shareIcon, Button... buttons) {
        this.shareIcon = shareIcon;
        this.buttons = buttons;
        shareIcon.setOnClickListener(this);
        for (Button button : buttons) {
            button.setOnClickListener(this);
        }
    }

    @Override
    public final void onClick(View view) {
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        ReportDataSet data = activity != null ? host.getHolder(activity) : null;
        // Without a data set, or with an empty one, the row's position cannot be looked up, so the
        // tap does nothing.
        if (data == null || data.getItemCountForType() <= 0) {
            return;
        }
        int position = getBindingAdapterPosition();
        if (view == shareIcon) {
            String title = host.getString(host.titleId);
            // The share text opens with the section title on its own line. The subject is the
            // title, " : ", then the subclass's getShareId.
            StringBuilder text = new StringBuilder(title).append('\n');
            appendShareText(text, data, position);
            activity.shareText(title + " : " + getShareId(), text.toString());
        }
        // Button k opens linked event k of this row, so the order of buttons passed to listen is
        // the order of events.
        for (int k = 0; k < buttons.length; k++) {
            if (view == buttons[k]) {
                activity.openActivityById(data.getValueByType(position, k));
            }
        }
    }

    /** The event's id as the row shows it. */
    protected abstract CharSequence getShareId();

    /** Appends the row's "label : value" lines. */
    protected abstract void appendShareText(StringBuilder text, ReportDataSet data, int position);

    /**
     * Writes one newline-terminated "label : value" line. The label comes from the host's
     * resources.
     */
    protected final void appendLine(StringBuilder text, int labelId, CharSequence value) {
        MessageFormatter.appendString(host, labelId, text, " : ");
        text.append(value).append('\n');
    }

    /** Appends the linked events' ids, one a line, or the none text. */
    protected final void appendLinkedEvents(StringBuilder text, ReportDataSet data, int position) {
        MessageFormatter.appendString(host, R.string.reporter_avail_updates_label, text, " : ");
        // getLevel gives the row's linked-event count. With 0 or less, the none text follows the
        // label. Values are joined by newlines with no trailing one, so two events give the label,
        // the first id, a newline and the second id.
        int count = data.getLevel(position);
        if (count <= 0) {
            text.append(host.getString(R.string.reporter_none_text));
        }
        for (int k = 0; k < count; k++) {
            text.append(k > 0 ? "\n" : "").append(data.getValueByType(position, k));
        }
    }
}
