/*
 * Holds one card of the list: it finds the title, date and source texts, a share button, eight
 * option buttons and a WebView, and routes clicks through the owning fragment's activity. The
 * share button builds a title and a multi-line text from the activity's data set at this holder's
 * adapter position and passes both to the activity's share action. Each option button opens an
 * activity identified by the data set's value for this position and that button's index, 0 to 7.
 * Long presses on the WebView go to the fragment, which consumes them.
 */
package app.obdalix.ui;

import app.analysis.ReportDataSet;
import app.util.MessageFormatter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import androidx.recyclerview.widget.RecyclerView;

public final class GstsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final GstsFragment fragment;
    public final ConstraintLayout card;
    public final TextView titleView;
    public final TextView timeView;
    public final TextView sourceView;
    public final Button optionButton0;
    public final Button optionButton1;
    public final Button optionButton2;
    public final Button optionButton3;
    public final Button optionButton4;
    public final Button optionButton5;
    public final Button optionButton6;
    public final Button optionButton7;
    public final WebView webView;

    public GstsViewHolder(GstsFragment fragment, final View view) {
        super(view);

        ColorStateList textColors;

        this.fragment = fragment;

        card = view.findViewById(R.id.linMain1);

        titleView = view.findViewById(R.id.txtTitle);
        timeView = view.findViewById(R.id.txtDate);
        sourceView = view.findViewById(R.id.txtSource);

        final ImageView buttonShare = view.findViewById(R.id.cmdShare);
        optionButton0 = view.findViewById(R.id.cmdOption0);
        optionButton1 = view.findViewById(R.id.cmdOption1);
        optionButton2 = view.findViewById(R.id.cmdOption2);
        optionButton3 = view.findViewById(R.id.cmdOption3);
        optionButton4 = view.findViewById(R.id.cmdOption4);
        optionButton5 = view.findViewById(R.id.cmdOption5);
        optionButton6 = view.findViewById(R.id.cmdOption6);
        optionButton7 = view.findViewById(R.id.cmdOption7);

        // Each holder built overwrites the shared static default text color with its title's
        // color, so the most recently built holder's value stands.
        if (titleView != null) {
            textColors = titleView.getTextColors();
            if (textColors != null) {
                ReporterApplication.defaultTextColor = textColors.getDefaultColor();
            }
        }

        // Each button is optional in the layout; a missing one is skipped instead of raising a
        // NullPointerException.
        if (buttonShare != null) {
            buttonShare.setOnClickListener(this);
        }

        if (optionButton0 != null) {
            optionButton0.setOnClickListener(this);
        }

        if (optionButton1 != null) {
            optionButton1.setOnClickListener(this);
        }

        if (optionButton2 != null) {
            optionButton2.setOnClickListener(this);
        }

        if (optionButton3 != null) {
            optionButton3.setOnClickListener(this);
        }

        if (optionButton4 != null) {
            optionButton4.setOnClickListener(this);
        }

        if (optionButton5 != null) {
            optionButton5.setOnClickListener(this);
        }

        if (optionButton6 != null) {
            optionButton6.setOnClickListener(this);
        }

        if (optionButton7 != null) {
            optionButton7.setOnClickListener(this);
        }

        webView = view.findViewById(R.id.webGstsIssued);
        if (webView != null) {
            // The fragment consumes long clicks, so a long press on the web content triggers
            // nothing further.
            webView.setOnLongClickListener(fragment);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setVerticalScrollBarEnabled(false);

            WebSettings webSettings = webView.getSettings();
            // Content is always fetched fresh, network images are blocked while other images still
            // load, and geolocation, initial focus and form data saving are off.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setBlockNetworkImage(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setGeolocationEnabled(false);
            webSettings.setNeedInitialFocus(false);
            webSettings.setSaveFormData(false);
            webSettings.setDefaultFontSize(14);
        }
    }

    @Override
    public final void onClick(final View view) {
        int i, x;
        GstsRecord item;
        Object syncLock;

        // A click is ignored when the fragment is detached, the data set is missing or it reports
        // no items of its type.
        ReporterMainActivity activity = (ReporterMainActivity) fragment.getActivity();
        if (activity != null) {
            ReportDataSet reportDataSet = activity.getPanelD0();
            if ((reportDataSet != null) && (reportDataSet.getItemCountForType() > 0)) {
                i = view.getId();

                if (i == R.id.cmdShare) {
                    // getBindingAdapterPosition returns -1 (NO_POSITION) while the item is being
                    // removed or rebound; the synchronized block below range-checks it, and the
                    // other lookups receive it unchanged.
                    x = getBindingAdapterPosition();
                    StringBuilder sbTitle = new StringBuilder();

                    // The share title is built from the title label resource, a separator and the
                    // code at this position.
                    MessageFormatter.appendString(reportDataSet.owner, R.string.label_gsts_activity_title,
                            sbTitle, " : ");
                    sbTitle.append(reportDataSet.getGstsCode(x));
                    String sTitle = sbTitle.toString();

                    StringBuilder sbText = new StringBuilder();

                    // The body follows the same pattern: lines for the label, code, report period
                    // and remarks, each label followed by the value for this position and a
                    // newline.
                    MessageFormatter.appendString(reportDataSet.owner, R.string.label_gsts_activity_title,
                            sbText, "\n");

                    MessageFormatter.appendString(reportDataSet.owner, R.string.label_hsssCode,
                            sbText, " : ");
                    sbText.append(reportDataSet.getGstsCode(x));
                    sbText.append("\n");

                    MessageFormatter.appendString(reportDataSet.owner, R.string.label_reportPeriod,
                            sbText, " : ");
                    sbText.append(reportDataSet.getItemValue(x));
                    sbText.append("\n");

                    MessageFormatter.appendString(reportDataSet.owner, R.string.label_remarks,
                            sbText, " : ");

                    syncLock = reportDataSet.lock;
                    String sDetail = null;
                    // The size check, get and detail walk run inside one synchronized block on the
                    // data set's lock, so code that changes items while holding the same lock
                    // cannot run between them.
                    synchronized (syncLock) {
                        if (reportDataSet.items != null && x >= 0 && x < reportDataSet.items.size()) {
                            item = (GstsRecord) reportDataSet.items.get(x);
                            if (item != null) {
                                final int iDetails;
                                if (item.details != null) {
                                    iDetails = item.details.size();
                                } else {
                                    iDetails = 0;
                                }

                                if (iDetails > 0) {
                                    StringBuilder sbDetail = new StringBuilder();
                                    boolean bFirstItem = true;
                                    // Joins the activity ids with newlines and none before the
                                    // first; ids A, B and C give A, newline, B, newline, C.
                                    for (i = 0; i < iDetails; i++) {
                                        final String sElement = item.getDetail(i).activityId;
                                        if (!bFirstItem) {
                                            sbDetail.append("\n");
                                            sbDetail.append(sElement);
                                        } else {
                                            bFirstItem = false;
                                            sbDetail.append(sElement);
                                        }
                                    }
                                    sDetail = sbDetail.toString();
                                }
                            }
                        }
                        // The fallback message covers an out-of-range position, a null record and
                        // a record without details.
                        if (sDetail == null) {
                            sDetail = reportDataSet.owner.getResources().getString(R.string.msg_gsts_detail_unavailable);
                        }
                    }
                    sbText.append(sDetail);

                    // A dashed rule separates the remarks from the summary report for the same
                    // position.
                    sbText.append("\n--------------------------------------------------------\n");
                    sbText.append(reportDataSet.getSummaryReport(x));

                    activity.shareText(sTitle,
                            sbText.toString());

                } else if (i == R.id.cmdOption0) {
                    // The button's index, 0 to 7, selects which value for this position goes to
                    // openActivityById.
                    activity.openActivityById(reportDataSet.getValueByType(getBindingAdapterPosition(), 0));
                } else if (i == R.id.cmdOption1) {
                    activity.openActivityById(reportDataSet.getValueByType(getBindingAdapterPosition(), 1));
                } else if (i == R.id.cmdOption2) {
                    activity.openActivityById(reportDataSet.getValueByType(getBindingAdapterPosition(), 2));
                } else if (i == R.id.cmdOption3) {
                    activity.openActivityById(reportDataSet.getValueByType(getBindingAdapterPosition(), 3));
                } else if (i == R.id.cmdOption4) {
                    activity.openActivityById(reportDataSet.getValueByType(getBindingAdapterPosition(), 4));
                } else if (i == R.id.cmdOption5) {
                    activity.openActivityById(reportDataSet.getValueByType(getBindingAdapterPosition(), 5));
                } else if (i == R.id.cmdOption6) {
                    activity.openActivityById(reportDataSet.getValueByType(getBindingAdapterPosition(), 6));
                } else if (i == R.id.cmdOption7) {
                    activity.openActivityById(reportDataSet.getValueByType(getBindingAdapterPosition(), 7));
                }
            }
        }
    }
}
