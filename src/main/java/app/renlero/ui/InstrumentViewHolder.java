/*
 * Backs one card row of the list: the constructor looks up the title, subtitle, detail and status
 * texts, a share icon and eight action buttons, and makes this holder the click listener of each
 * one the layout contains. A click first goes through the owning fragment to its
 * ReporterMainActivity and that activity's ReportDataSet. The share icon builds a title and a
 * labeled multi-line body from that data and passes both to shareText. Action button n opens the
 * activity named by getValueByType(position, n-1). Each construction also writes the title's
 * default text color into the application-wide ReporterApplication field.
 */
package app.renlero.ui;

import app.analysis.ReportDataSet;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import util.MessageFormatter;

public final class InstrumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The fragment that owns this holder; onClick reaches the activity through it, so a click
     * while the fragment is detached returns without doing anything.
     */
    public final RbesFragment adapter;
    public final ConstraintLayout card;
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
     * Any id missing from the inflated layout leaves its field null, and the checks below skip
     * registering a listener for it.
     */
    public InstrumentViewHolder(RbesFragment adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        card = (ConstraintLayout) itemView.findViewById(R.id.reporter_card_layout);
        titleText = (TextView) itemView.findViewById(R.id.reporter_item1_title);
        subtitleText = (TextView) itemView.findViewById(R.id.reporter_item1_subtitle);
        detailText = (TextView) itemView.findViewById(R.id.reporter_item1_info);
        statusText = (TextView) itemView.findViewById(R.id.reporter_item1_status);
        // Kept only as a local, because onClick tells the share icon apart by its view id, not by
        // a field.
        ImageView shareButton = (ImageView) itemView.findViewById(R.id.reporter_item1_action);
        firstButton = (Button) itemView.findViewById(R.id.reporter_item1_action1);
        secondButton = (Button) itemView.findViewById(R.id.reporter_item1_action2);
        thirdButton = (Button) itemView.findViewById(R.id.reporter_item1_action3);
        fourthButton = (Button) itemView.findViewById(R.id.reporter_item1_action4);
        fifthButton = (Button) itemView.findViewById(R.id.reporter_item1_action5);
        sixthButton = (Button) itemView.findViewById(R.id.reporter_item1_action6);
        seventhButton = (Button) itemView.findViewById(R.id.reporter_item1_action7);
        eighthButton = (Button) itemView.findViewById(R.id.reporter_item1_action8);

        if (null != shareButton) {
            shareButton.setOnClickListener(this);
        }

        if (null != firstButton) {
            firstButton.setOnClickListener(this);
        }

        if (null != secondButton) {
            secondButton.setOnClickListener(this);
        }

        if (null != thirdButton) {
            thirdButton.setOnClickListener(this);
        }

        if (null != fourthButton) {
            fourthButton.setOnClickListener(this);
        }

        if (null != fifthButton) {
            fifthButton.setOnClickListener(this);
        }

        if (null != sixthButton) {
            sixthButton.setOnClickListener(this);
        }

        if (null != seventhButton) {
            seventhButton.setOnClickListener(this);
        }

        if (null != eighthButton) {
            eighthButton.setOnClickListener(this);
        }

        // Remember the theme's default text color for the whole application.
        if (null != titleText) {
            // Every new holder overwrites the shared color, so the value is the one seen by the
            // most recently built holder.
            ColorStateList textColors = titleText.getTextColors();

            if (null != textColors) {
                ReporterApplication.defaultTextColor = textColors.getDefaultColor();
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // Assumes the host is a ReporterMainActivity; any other host would throw
        // ClassCastException here.
        ReporterMainActivity aFrag= (ReporterMainActivity)adapter.getActivity();
        if (aFrag == null)
            return;

        ReportDataSet aPage = aFrag.getPanelI0();
        // A missing or empty data set ignores every click, so no position is looked up against
        // zero rows.
        if (aPage == null || aPage.getItemCountForType() <= 0)
            return;

        if (v.getId() == R.id.reporter_item1_action) {
            // The row's position at click time; every lookup in the share text uses it.
            int pos= getPosition();
            // The share title is the availability label followed by the row's id.
            StringBuilder aBufT= new StringBuilder();
            // The share title is the availability label, the " : " separator given to
            // MessageFormatter.appendString, and the row's code text.
            MessageFormatter.appendString(aPage.owner, R.string.reporter_availability_label, aBufT, " : ");
            aBufT.append(aPage.getItemCodeText(pos));
            String aTitle= aBufT.toString();
            // The body is built separately: a header with a newline separator, then labeled lines
            // for source, description and summary, each ended by a newline, and finally the
            // updates section.
            StringBuilder aBuf= new StringBuilder();
            MessageFormatter.appendString(aPage.owner, R.string.reporter_availability_label, aBuf, "\n");
            MessageFormatter.appendString(aPage.owner, R.string.reporter_detail_source_label, aBuf, " : ");
            aBuf.append(aPage.getItemCodeText(pos));
            aBuf.append("\n");
            MessageFormatter.appendString(aPage.owner, R.string.reporter_detail_description_label, aBuf, " : ");
            aBuf.append(aPage.getItemDetail(pos));
            aBuf.append("\n");
            MessageFormatter.appendString(aPage.owner, R.string.reporter_avail_summary_label, aBuf, " : ");
            aBuf.append(aPage.getFullDetail(pos));
            aBuf.append("\n");
            MessageFormatter.appendString(aPage.owner, R.string.reporter_avail_updates_label, aBuf, " : ");
            // The event is read under the data set's lock so the list cannot change between the
            // bounds check and the get.
            synchronized (aPage.lock) {
                RbesEvent aEvent= null;
                int aCount= 0;

                // A stale or out-of-range position leaves the event null, which falls back to the
                // "none" text instead of throwing.
                if (aPage.items != null && (pos >= 0 && pos < aPage.items.size())) {
                    aEvent= (RbesEvent) aPage.items.get(pos);
                }

                boolean aIsFirst= true;

                if (aEvent == null) {
                    aBuf.append(aPage.owner.getResources().getString(R.string.reporter_none_text));
                } else {
                    if (aEvent.linkedEvents != null) {
                        aCount= aEvent.linkedEvents.size();
                    }

                    // Example: with linked activity ids A and B the updates section reads "A\nB";
                    // a null or empty linked list gives the "none" text.
                    if (aCount > 0) {
                        String aTmp;

                        // One linked entry per line.
                        for (int i=0; i < aCount; i++) {
                            // i stays below aCount, which came from linkedEvents.size(), so
                            // getEntry is asked only for indexes inside the list.
                            RbesLinkedEvent aEItem= aEvent.getEntry(i);
                            aTmp= aEItem.activityId;
                            // The newline goes before every entry but the first, so the body never
                            // ends with a trailing newline.
                            if (aIsFirst) {
                                aIsFirst= false;
                                aBuf.append(aTmp);
                            } else {
                                aBuf.append("\n");
                                aBuf.append(aTmp);
                            }
                        }
                    } else {
                        aBuf.append(aPage.owner.getResources().getString(R.string.reporter_none_text));
                    }
                }
            }

            aFrag.shareText(aTitle, aBuf.toString());
        } else if (v.getId() == R.id.reporter_item1_action1) {
            // Buttons one to eight map to type indexes 0 to 7 for this row; for example, the third
            // button opens getValueByType(pos, 2).
            aFrag.openActivityById(aPage.getValueByType(getPosition(), 0));
        } else if (v.getId() == R.id.reporter_item1_action2) {
            aFrag.openActivityById(aPage.getValueByType(getPosition(), 1));
        } else if (v.getId() == R.id.reporter_item1_action3) {
            aFrag.openActivityById(aPage.getValueByType(getPosition(), 2));
        } else if (v.getId() == R.id.reporter_item1_action4) {
            aFrag.openActivityById(aPage.getValueByType(getPosition(), 3));
        } else if (v.getId() == R.id.reporter_item1_action5) {
            aFrag.openActivityById(aPage.getValueByType(getPosition(), 4));
        } else if (v.getId() == R.id.reporter_item1_action6) {
            aFrag.openActivityById(aPage.getValueByType(getPosition(), 5));
        } else if (v.getId() == R.id.reporter_item1_action7) {
            aFrag.openActivityById(aPage.getValueByType(getPosition(), 6));
        } else if (v.getId() == R.id.reporter_item1_action8) {
            aFrag.openActivityById(aPage.getValueByType(getPosition(), 7));
        }
    }
}
