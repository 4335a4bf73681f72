/*
 * Binds a solar flare row's text views and eight buttons by id. It registers the share icon and
 * buttons 1 to 8 with SectionRowHolder.listen, so button k opens linked event k-1. Sharing uses
 * the name view as the row's id and builds the share text from the views' current text, followed
 * by the linked-event list from the data set.
 */
package list;

import app.analysis.ReportDataSet;
import app.ui.SectionRowHolder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnovik.spaceweatherreporter.R;

import flrs.ListHost;

/**
 * One solar flare row: ReportViewHolder's views and a location label, with up to eight linked
 * events.
 */
public final class ListViewHolder extends SectionRowHolder {
    public final ConstraintLayout itemLayout;
    public final TextView titleView, dateView, timeView, sourceView, regionView, noteView, statusView, idView, labelView;
    public final Button actionButton1, actionButton2, actionButton3, actionButton4, actionButton5, actionButton6, actionButton7, actionButton8;

    public ListViewHolder(ListHost host, View view) {
        super(host, view);
        itemLayout = view.findViewById(R.id.item_layout);
        titleView = view.findViewById(R.id.item_name);
        dateView = view.findViewById(R.id.item_date);
        timeView = view.findViewById(R.id.item_time);
        sourceView = view.findViewById(R.id.item_source);
        regionView = view.findViewById(R.id.item_region);
        noteView = view.findViewById(R.id.item_note);
        statusView = view.findViewById(R.id.item_status);
        idView = view.findViewById(R.id.item_id);
        labelView = view.findViewById(R.id.item_label);
        actionButton1 = view.findViewById(R.id.action_button1);
        actionButton2 = view.findViewById(R.id.action_button2);
        actionButton3 = view.findViewById(R.id.action_button3);
        actionButton4 = view.findViewById(R.id.action_button4);
        actionButton5 = view.findViewById(R.id.action_button5);
        actionButton6 = view.findViewById(R.id.action_button6);
        actionButton7 = view.findViewById(R.id.action_button7);
        actionButton8 = view.findViewById(R.id.action_button8);
        // The argument order fixes which event each button opens: actionButton1 opens event 0 and
        // actionButton8 opens event 7.
        listen(view.findViewById(R.id.item_share), actionButton1, actionButton2, actionButton3, actionButton4,
                actionButton5, actionButton6, actionButton7, actionButton8);
    }

    @Override
    protected CharSequence getShareId() {
        // The share subject ends with the name view's text, the same text the first share line
        // shows.
        return titleView.getText();
    }

    @Override
    protected void appendShareText(StringBuilder text, ReportDataSet data, int position) {
        // Labels pair with views by position, not by view name. statusView feeds the class type,
        // timeView the begin time, sourceView the peak, regionView the end, labelView the
        // location, noteView the active region and dateView the summary. Any layout change must
        // keep these pairs in step.
        appendLine(text, R.string.reporter_detail_source_label, titleView.getText());
        appendLine(text, R.string.label_class_type, statusView.getText());
        appendLine(text, R.string.label_begin_time, timeView.getText());
        appendLine(text, R.string.label_peak_time, sourceView.getText());
        appendLine(text, R.string.label_end_time, regionView.getText());
        appendLine(text, R.string.label_location, labelView.getText());
        appendLine(text, R.string.label_active_region, noteView.getText());
        appendLine(text, R.string.reporter_avail_summary_label, dateView.getText());
        // Linked events come from the data set, not from the buttons, so the shared list holds all
        // of the row's events, even more than eight.
        appendLinkedEvents(text, data, position);
    }
}
