/*
 * Binds an interplanetary shock row's views by id and registers only the share action with
 * SectionRowHolder.listen. No buttons are passed, so a tap can only share. The share subject uses
 * the activity id view, and the share text is built from the views' current text with no
 * linked-event list.
 */
package simple;

import app.analysis.ReportDataSet;
import app.ui.SectionRowHolder;

import android.view.View;
import android.widget.TextView;

import com.calnovik.spaceweatherreporter.R;

import ipss.SimpleHost;

/**
 * One interplanetary shock row: location, id, catalog, instruments and time; no linked events.
 */
public final class SimpleViewHolder extends SectionRowHolder {
    public final View card;
    public final TextView titleText;
    public final TextView codeText;
    public final TextView errorText;
    public final TextView detailText;
    public final TextView subtitleText;

    public SimpleViewHolder(SimpleHost host, View view) {
        super(host, view);
        card = view.findViewById(R.id.reporter_card_layout);
        titleText = view.findViewById(R.id.reporter_item1_title);
        codeText = view.findViewById(R.id.ips_activity_id);
        errorText = view.findViewById(R.id.ips_catalog);
        detailText = view.findViewById(R.id.reporter_item1_info);
        subtitleText = view.findViewById(R.id.reporter_item1_subtitle);
        // With no buttons the array is empty, so onClick's button loop never matches and only
        // sharing remains.
        listen(view.findViewById(R.id.reporter_item1_action));
    }

    @Override
    protected CharSequence getShareId() {
        return codeText.getText();
    }

    @Override
    protected void appendShareText(StringBuilder text, ReportDataSet data, int position) {
        // Labels pair with views by position. codeText feeds the source line, subtitleText the
        // description, titleText the location, errorText the catalog and detailText the summary.
        appendLine(text, R.string.reporter_detail_source_label, codeText.getText());
        appendLine(text, R.string.reporter_detail_description_label, subtitleText.getText());
        appendLine(text, R.string.label_location, titleText.getText());
        appendLine(text, R.string.label_catalog, errorText.getText());
        appendLine(text, R.string.reporter_avail_summary_label, detailText.getText());
    }
}
