/*
 * Binds the shared event row layout, which has three texts, a status text and eight buttons, and
 * feeds its texts into the share text. The constructor looks up every view once and hands the
 * action view and all eight buttons to the base class's listen. Sharing reads the texts as they
 * are currently displayed, so it reflects whatever the last bind put in them.
 */
package app.ui;

import app.analysis.ReportDataSet;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnovik.spaceweatherreporter.R;

/**
 * A row of an event with an id, a time, instruments and up to eight linked events (the HSS, MPC
 * and SEP lists; the views of InstrumentViewHolder's row).
 */
public class EventRowHolder extends SectionRowHolder {
    public final View card;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView detailText;
    public final TextView statusText;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final Button fourthButton;
    public final Button fifthButton;
    public final Button sixthButton;
    public final Button seventhButton;
    public final Button eighthButton;

    /**
     * Protected, so only subclasses in the row hierarchy create these holders.
     */
    protected EventRowHolder(SectionListFragment host, View view) {
        super(host, view);
        card = view.findViewById(R.id.reporter_card_layout);
        titleText = view.findViewById(R.id.reporter_item1_title);
        subtitleText = view.findViewById(R.id.reporter_item1_subtitle);
        detailText = view.findViewById(R.id.reporter_item1_info);
        statusText = view.findViewById(R.id.reporter_item1_status);
        firstButton = view.findViewById(R.id.reporter_item1_action1);
        secondButton = view.findViewById(R.id.reporter_item1_action2);
        thirdButton = view.findViewById(R.id.reporter_item1_action3);
        fourthButton = view.findViewById(R.id.reporter_item1_action4);
        fifthButton = view.findViewById(R.id.reporter_item1_action5);
        sixthButton = view.findViewById(R.id.reporter_item1_action6);
        seventhButton = view.findViewById(R.id.reporter_item1_action7);
        eighthButton = view.findViewById(R.id.reporter_item1_action8);
        // The action view and the buttons go to listen in a single call, in display order.
        listen(view.findViewById(R.id.reporter_item1_action), firstButton, secondButton, thirdButton,
                fourthButton, fifthButton, sixthButton, seventhButton, eighthButton);
    }

    @Override
    protected CharSequence getShareId() {
        // The share id is the title as currently displayed.
        return titleText.getText();
    }

    @Override
    protected void appendShareText(StringBuilder text, ReportDataSet data, int position) {
        // Labelled lines follow the order source, description and summary, with the linked events
        // appended last.
        appendLine(text, R.string.reporter_detail_source_label, titleText.getText());
        appendLine(text, R.string.reporter_detail_description_label, subtitleText.getText());
        appendLine(text, R.string.reporter_avail_summary_label, detailText.getText());
        appendLinkedEvents(text, data, position);
    }
}
