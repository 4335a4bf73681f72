/*
 * Backs a RecyclerView with one of eleven list kinds, fixed by the viewType passed to the
 * constructor: values 0 to 9 each have their own branch, and every other value uses the alert
 * branch. The count, create and bind overrides each switch on that same field, so the holder made
 * for a kind is always the holder its bind method casts to. Nothing is cached in the adapter. Each
 * call goes from the host fragment to its ReporterMainActivity and reads that kind's data source
 * afresh, and returns zero or binds nothing while the fragment is detached. Most kinds fill text
 * fields, apply the host's card layout, and then show as many action buttons as the record's level
 * allows.
 */
package app.analysis;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.obdalix.ui.GstsFragment;
import app.obdalix.ui.GstsRecord;
import app.obdalix.ui.GstsViewHolder;
import app.obdalix.ui.TableRow;
import app.notifications.NotificationItem;
import app.notifications.NotificationViewHolder;
import app.notifications.NotificationsFragment;
import app.renlero.ui.InstrumentViewHolder;
import app.renlero.ui.RbesFragment;
import app.ui.WorkerFragment;

import flrs.ListHost;
import list.ListViewHolder;

import hsss.CompactHost;
import compact.CompactViewHolder;

import ipss.SimpleHost;
import simple.SimpleViewHolder;

import feed.DetailHost;
import app.feed.DetailItem;
import app.feed.DetailSection;
import detail.DetailViewHolder;

import mpcs.ButtonListHost;
import buttonlist.ButtonListViewHolder;

import seps.AlertHost;
import alert.AlertViewHolder;

import com.calnovik.spaceweatherreporter.R;
import com.calnovik.spaceweatherreporter.ReporterApplication;
import com.calnovik.spaceweatherreporter.ReporterMainActivity;

import text.HtmlText;

import java.util.ArrayList;

public final class ReporterSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fragment that owns the list, and the adapter's only route to its data, through
     * getActivity(). Each branch casts it to a type fixed by viewType. For example, viewType 3
     * expects a GstsFragment and viewType 1 expects a ReportListAdapter, and a host of any other
     * type throws ClassCastException on the first count, create or bind call.
     */
    public final Fragment host;
    /**
     * Chooses the branch in getItemCount, onCreateViewHolder and onBindViewHolder, so all three
     * agree on the list kind for this adapter's whole life. Values 0 through 9 have their own
     * case. Any other value, negative ones included, falls to the default branch and is treated as
     * the alert list.
     */
    public final int viewType;

    /**
     * Only stores the two values and reads no data. The first data access happens when the
     * RecyclerView asks for the item count, which is why the host must already be attached then
     * for the list to show anything.
     */
    public ReporterSectionAdapter(int viewType, Fragment host) {
        this.viewType = viewType;
        this.host = host;
    }

    @Override
    public final int getItemCount() {
        switch (viewType) {
            case 0: {
                AnalysisListFragment fragment = (AnalysisListFragment) host;
                ReporterMainActivity activity = (ReporterMainActivity) fragment.getActivity();
                if (activity == null) {
                    return 0;
                }
                WorkerFragment workerFragment = activity.hiddenFragment;
                // The analysis list reads through the activity's hiddenFragment field rather than
                // a panel getter. A missing worker fragment or a null cmesAnalysisWorker both
                // collapse to a count of 0.
                CmesDataSource holder = workerFragment != null ? workerFragment.cmesAnalysisWorker : null;
                return holder != null ? holder.getCount() : 0;
            }
            case 1: {
                ReportListAdapter host = (ReportListAdapter) this.host;
                ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
                if (activity == null) {
                    return 0;
                }
                // Most kinds pull a ReportDataSet from their own activity getter and size the list
                // with getItemCountForType. bindButtonHolder uses the same getter, so count and
                // bind see the same set.
                ReportDataSet data = activity.getPanelB();
                return data != null ? data.getItemCountForType() : 0;
            }
            case 2: {
                ListHost host = (ListHost) this.host;
                ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
                if (activity == null) {
                    return 0;
                }
                ReportDataSet data = activity.getPanelH0();
                return data != null ? data.getItemCountForType() : 0;
            }
            case 3: {
                GstsFragment fragment = (GstsFragment) this.host;
                ReporterMainActivity activity = (ReporterMainActivity) fragment.getActivity();
                if (activity == null) {
                    return 0;
                }
                ReportDataSet data = activity.getPanelD0();
                return data != null ? data.getItemCountForType() : 0;
            }
            case 4: {
                CompactHost host = (CompactHost) this.host;
                ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
                if (activity == null) {
                    return 0;
                }
                ReportDataSet data = activity.getPanelF3();
                return data != null ? data.getItemCountForType() : 0;
            }
            case 5: {
                SimpleHost host = (SimpleHost) this.host;
                ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
                if (activity == null) {
                    return 0;
                }
                ReportDataSet data = activity.getPanelE0();
                return data != null ? data.getItemCountForType() : 0;
            }
            case 6: {
                DetailHost host = (DetailHost) this.host;
                ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
                if (activity == null) {
                    return 0;
                }
                // The detail list is the one kind sized by a DetailSection from getFeedController,
                // counted with getCount, and bindDetailHolder reads that same section.
                DetailSection section = activity.getFeedController();
                return section != null ? section.getCount() : 0;
            }
            case 7: {
                ButtonListHost host = (ButtonListHost) this.host;
                ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
                if (activity == null) {
                    return 0;
                }
                ReportDataSet data = activity.getPanelG0();
                return data != null ? data.getItemCountForType() : 0;
            }
            case 8: {
                NotificationsFragment fragment = (NotificationsFragment) this.host;
                ReporterMainActivity activity = (ReporterMainActivity) fragment.getActivity();
                if (activity == null) {
                    return 0;
                }
                ReportDataSet data = activity.getPanelA0();
                return data != null ? data.getItemCountForType() : 0;
            }
            case 9: {
                RbesFragment fragment = (RbesFragment) this.host;
                ReporterMainActivity activity = (ReporterMainActivity) fragment.getActivity();
                if (activity == null) {
                    return 0;
                }
                ReportDataSet data = activity.getPanelI0();
                return data != null ? data.getItemCountForType() : 0;
            }
            // Reached for every viewType outside 0 to 9, so any such adapter must be built with an
            // AlertHost or this cast throws.
            default: {
                AlertHost host = (AlertHost) this.host;
                ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
                if (activity == null) {
                    return 0;
                }
                ReportDataSet data = activity.getPanelJ0();
                return data != null ? data.getItemCountForType() : 0;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (this.viewType) {
            case 0: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(2131492902, parent, false);
                // Only the analysis holder is wired here, by setting its view fields through
                // findViewById on the inflated root. The other kinds hand the host and root to
                // their holder's constructor. If the inflated layout lacks one of these ids, that
                // field stays null and the first setText on it in bindAnalysisHolder throws.
                AnalysisViewHolder holder = new AnalysisViewHolder(root);
                holder.itemLayout = root.findViewById(R.id.list_item);
                holder.valueText = root.findViewById(R.id.cme_value);
                holder.speedText = root.findViewById(R.id.vel_text);
                holder.timeText = root.findViewById(R.id.type_text);
                holder.latitudeText = root.findViewById(R.id.latitude_text);
                holder.longitudeText = root.findViewById(R.id.longitude_text);
                holder.noteText = root.findViewById(R.id.note_text);
                holder.typeText = root.findViewById(R.id.cme_text);
                holder.titleText = root.findViewById(R.id.item_title);
                return holder;
            }
            case 1: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(2131492901, parent, false);
                // The host is passed into the holder together with the view, so the holder can
                // reach the fragment that owns the list.
                return new ReportViewHolder((ReportListAdapter) this.host, root);
            }
            case 2: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(2131492903, parent, false);
                return new ListViewHolder((ListHost) this.host, root);
            }
            case 3: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(2131492904, parent, false);
                return new GstsViewHolder((GstsFragment) this.host, root);
            }
            case 4: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(2131492905, parent, false);
                return new CompactViewHolder((CompactHost) this.host, root);
            }
            case 5: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(2131492906, parent, false);
                return new SimpleViewHolder((SimpleHost) this.host, root);
            }
            case 6: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(2131492907, parent, false);
                return new DetailViewHolder((DetailHost) this.host, root);
            }
            case 7: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(2131492908, parent, false);
                return new ButtonListViewHolder((ButtonListHost) this.host, root);
            }
            case 8: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(2131492909, parent, false);
                return new NotificationViewHolder((NotificationsFragment) this.host, root);
            }
            case 9: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(2131492910, parent, false);
                return new InstrumentViewHolder((RbesFragment) this.host, root);
            }
            default: {
                View root = LayoutInflater.from(parent.getContext())
                        .inflate(2131492911, parent, false);
                // The alert holder pairs with the default case of getItemCount, so both fall back
                // to the alert kind for the same values.
                return new AlertViewHolder((AlertHost) this.host, root);
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.viewType) {
            case 0:
                bindAnalysisHolder(holder, position);
                return;
            case 1:
                bindButtonHolder(holder, position);
                return;
            case 2:
                bindListHolder(holder, position);
                return;
            case 3:
                bindTableHolder(holder, position);
                return;
            case 4:
                bindCompactHolder(holder, position);
                return;
            case 5:
                bindSimpleHolder(holder, position);
                return;
            case 6:
                bindDetailHolder(holder, position);
                return;
            case 7:
                bindButtonListHolder(holder, position);
                return;
            case 8:
                bindSummaryHolder(holder, position);
                return;
            case 9:
                bindInstrumentHolder(holder, position);
                return;
            default:
                bindAlertHolder(holder, position);
        }
    }

    /**
     * Fills one CME analysis row from the worker's CmesDataSource, and then styles the row itself
     * according to the activity's wide-layout flag. This kind does not call the host's
     * applyCardLayout.
     */
    private void bindAnalysisHolder(RecyclerView.ViewHolder holder, int position) {
        AnalysisViewHolder viewHolder = (AnalysisViewHolder) holder;
        AnalysisListFragment fragment = (AnalysisListFragment) this.host;
        ReporterMainActivity activity = (ReporterMainActivity) fragment.getActivity();
        if (activity == null) {
            return;
        }

        WorkerFragment workerFragment = activity.hiddenFragment;
        // The guard re-checks the count instead of trusting getItemCount, because the source may
        // have emptied between layout passes. On an early return the recycled holder keeps the
        // text from its previous binding.
        CmesDataSource cmesHolder = workerFragment != null ? workerFragment.cmesAnalysisWorker : null;
        if (cmesHolder == null || cmesHolder.getCount() <= 0) {
            return;
        }

        String time;
        // The entries list is read under the source's own lock so the worker cannot change it
        // mid-read. The bounds check turns a stale position, such as 5 in a list that has shrunk
        // to 3 entries, into an empty time string instead of an IndexOutOfBoundsException.
        synchronized (cmesHolder.lock) {
            ArrayList entries = cmesHolder.entries;
            if (entries != null && position >= 0 && position < entries.size()) {
                time = ((CmeAnalysis) cmesHolder.entries.get(position)).time;
            } else {
                time = "";
            }
        }
        // A null time, an empty time and the literal text "null" all show the shared fallback
        // string, taken from the resources of the source's owner. Any other value goes through
        // HtmlText.format. For example, an empty string from a stale position shows the fallback.
        viewHolder.valueText.setText(time != null && !time.isEmpty() && !time.equals("null")
                ? HtmlText.format(time)
                : cmesHolder.owner.getResources().getString(2131689656));
        // The remaining fields each take one per-position getter of the data source. Which getter
        // fills which view is set only by these lines, whatever the view names suggest.
        viewHolder.speedText.setText(cmesHolder.getAngleText(position));
        viewHolder.timeText.setText(cmesHolder.getSpeedText(position));
        viewHolder.latitudeText.setText(cmesHolder.getComment(position));
        viewHolder.longitudeText.setText(cmesHolder.getHaloText(position));
        viewHolder.noteText.setText(cmesHolder.getTypeLabel(position));
        viewHolder.typeText.setText(cmesHolder.getNote(position));
        viewHolder.titleText.setText(cmesHolder.getDetailText(position));

        View itemLayout = viewHolder.itemLayout;
        boolean isWideLayout = activity.isWideLayout;
        // Fresh layout params are built on every bind instead of editing the existing ones, so
        // margins from an earlier binding of a recycled row never carry over.
        ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Wide layout gives a flat row: zero margins, no background drawable, no elevation and a
        // plain white background. The drawable is cleared before the colour is set, because
        // setBackgroundColor replaces the whole background.
        if (isWideLayout) {
            layoutParams.setMargins(0, 0, 0, 0);
            itemLayout.setLayoutParams(layoutParams);
            itemLayout.setBackgroundResource(0);
            itemLayout.setElevation(0f);
            itemLayout.setBackgroundColor(Color.WHITE);
        } else {
            // Narrow layout gives a card look. Unit 1 of applyDimension is density-independent
            // pixels, so at density 3.0 the margins are 18 px to the sides and 12 px above and
            // below, with 6 px of elevation. The int cast truncates, so at density 1.5 the margins
            // are 9 px and 6 px. If the fragment has no activity by now, the row keeps its old
            // params.
            Context context = fragment.getActivity();
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    int marginH = (int) TypedValue.applyDimension(
                            1, 6f, resources.getDisplayMetrics());
                    int marginV = (int) TypedValue.applyDimension(
                            1, 4f, resources.getDisplayMetrics());
                    layoutParams.setMargins(marginH, marginV, marginH, marginV);
                    itemLayout.setLayoutParams(layoutParams);
                    itemLayout.setElevation(TypedValue.applyDimension(
                            1, 2f, resources.getDisplayMetrics()));
                    itemLayout.setBackgroundResource(2131230858);
                }
            }
        }
    }

    /**
     * Binds viewType 1 rows from the activity's panel-B ReportDataSet. Text fields come first,
     * then the host's card layout, then the action-button cascade. It relies on the same null and
     * empty guards as getItemCount.
     */
    private void bindButtonHolder(RecyclerView.ViewHolder holder, int position) {
        ReportViewHolder vh = (ReportViewHolder) holder;
        ReportListAdapter host = (ReportListAdapter) this.host;
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        if (activity == null) {
            return;
        }

        ReportDataSet data = activity.getPanelB();
        if (data == null || data.getItemCountForType() <= 0) {
            return;
        }

        // The field-to-getter pairing here is specific to this kind. Other binders read other
        // getters from the same ReportDataSet type.
        vh.titleView.setText(data.getItemCode(position));

        vh.dateView.setText(data.getItemValue(position));
        vh.timeView.setText(data.getSpeedCode(position));

        vh.sourceView.setText(data.getItemLabel(position));
        vh.regionView.setText(data.getFullDetail(position));

        vh.noteView.setText(data.getItemSource(position));
        vh.statusView.setText(data.getItemStatus(position));

        // Card styling is delegated to the host fragment, which receives the row container and the
        // activity's current wide-layout flag.
        host.applyCardLayout(vh.itemLayout, activity.isWideLayout);

        // Only an active record shows action buttons. An inactive one hides them all and shows the
        // fallback string in idView instead.
        if (data.isActive(position)) {
            vh.idView.setVisibility(View.GONE);

            // The level sets how many of the eight buttons appear. Button 1 is shown for any
            // active record, and button k, for k from 2 to 8, is shown only when the level is
            // above k minus 1. Each button's label is getValueByType with index k minus 1.
            int typeIdx = data.getLevel(position);

            vh.actionButton1.setVisibility(View.VISIBLE);
            vh.actionButton1.setText(data.getValueByType(position, 0));

            // Worked case: a level of 3 passes the checks for buttons 2 and 3 and fails the check
            // for button 4, so buttons 1 to 3 are visible and 4 to 8 are GONE. A level of 0 or 1
            // shows button 1 alone, and 8 or more shows all eight.
            if (typeIdx > 1) {
                vh.actionButton2.setVisibility(View.VISIBLE);
                vh.actionButton2.setText(data.getValueByType(position, 1));

                if (typeIdx > 2) {
                    vh.actionButton3.setVisibility(View.VISIBLE);
                    vh.actionButton3.setText(data.getValueByType(position, 2));

                    if (typeIdx > 3) {
                        vh.actionButton4.setVisibility(View.VISIBLE);
                        vh.actionButton4.setText(data.getValueByType(position, 3));

                        if (typeIdx > 4) {
                            vh.actionButton5.setVisibility(View.VISIBLE);
                            vh.actionButton5.setText(data.getValueByType(position, 4));

                            if (typeIdx > 5) {
                                vh.actionButton6.setVisibility(View.VISIBLE);
                                vh.actionButton6.setText(data.getValueByType(position, 5));

                                if (typeIdx > 6) {
                                    vh.actionButton7.setVisibility(View.VISIBLE);
                                    vh.actionButton7.setText(data.getValueByType(position, 6));

                                    if (typeIdx > 7) {
                                        vh.actionButton8.setVisibility(View.VISIBLE);
                                        vh.actionButton8.setText(data.getValueByType(position, 7));
                                    } else {
                                        vh.actionButton8.setVisibility(View.GONE);
                                    }
                                } else {
                                    vh.actionButton7.setVisibility(View.GONE);
                                    vh.actionButton8.setVisibility(View.GONE);
                                }
                            } else {
                                vh.actionButton6.setVisibility(View.GONE);
                                vh.actionButton7.setVisibility(View.GONE);
                                vh.actionButton8.setVisibility(View.GONE);
                            }
                        } else {
                            vh.actionButton5.setVisibility(View.GONE);
                            vh.actionButton6.setVisibility(View.GONE);
                            vh.actionButton7.setVisibility(View.GONE);
                            vh.actionButton8.setVisibility(View.GONE);
                        }
                    } else {
                        vh.actionButton4.setVisibility(View.GONE);
                        vh.actionButton5.setVisibility(View.GONE);
                        vh.actionButton6.setVisibility(View.GONE);
                        vh.actionButton7.setVisibility(View.GONE);
                        vh.actionButton8.setVisibility(View.GONE);
                    }
                } else {
                    vh.actionButton3.setVisibility(View.GONE);
                    vh.actionButton4.setVisibility(View.GONE);
                    vh.actionButton5.setVisibility(View.GONE);
                    vh.actionButton6.setVisibility(View.GONE);
                    vh.actionButton7.setVisibility(View.GONE);
                    vh.actionButton8.setVisibility(View.GONE);
                }
            } else {
                // Reached for an active record whose level is 1 or lower. Only the first button
                // stays, still labelled by getValueByType with index 0.
                vh.actionButton2.setVisibility(View.GONE);
                vh.actionButton3.setVisibility(View.GONE);
                vh.actionButton4.setVisibility(View.GONE);
                vh.actionButton5.setVisibility(View.GONE);
                vh.actionButton6.setVisibility(View.GONE);
                vh.actionButton7.setVisibility(View.GONE);
                vh.actionButton8.setVisibility(View.GONE);
            }
        } else {
            // Inactive branch: the status view returns with the shared fallback string, and all
            // eight buttons are set to GONE so that none survives from a previously bound active
            // record.
            vh.idView.setVisibility(View.VISIBLE);
            vh.idView.setText(activity.getResources().getString(2131689656));

            vh.actionButton1.setVisibility(View.GONE);
            vh.actionButton2.setVisibility(View.GONE);
            vh.actionButton3.setVisibility(View.GONE);
            vh.actionButton4.setVisibility(View.GONE);
            vh.actionButton5.setVisibility(View.GONE);
            vh.actionButton6.setVisibility(View.GONE);
            vh.actionButton7.setVisibility(View.GONE);
            vh.actionButton8.setVisibility(View.GONE);
        }
    }

    /**
     * Binds viewType 2 rows from the panel-H0 data set. The steps follow bindButtonHolder: guards,
     * text fields, which here include an extra labelView, then card layout and the eight-button
     * cascade driven by getLevel.
     */
    private void bindListHolder(RecyclerView.ViewHolder holder, int position) {
        ListViewHolder viewHolder1 = (ListViewHolder) holder;
        ListHost host = (ListHost) this.host;
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        if (activity == null) {
            return;
        }

        ReportDataSet data = activity.getPanelH0();
        if (data == null || data.getItemCountForType() <= 0) {
            return;
        }

        // The flare getters supply the title and the time, source and region views. The date,
        // note, status and label views draw on the getters that the other kinds use too.
        viewHolder1.titleView.setText(data.getFlareText(position));

        viewHolder1.dateView.setText(data.getFullDetail(position));
        viewHolder1.timeView.setText(data.getFlareTitle(position));

        viewHolder1.sourceView.setText(data.getFlareNote(position));
        viewHolder1.regionView.setText(data.getFlareTime(position));
        viewHolder1.noteView.setText(data.getItemSource(position));

        viewHolder1.statusView.setText(data.getItemFlag(position));
        viewHolder1.labelView.setText(data.getItemLabel(position));

        host.applyCardLayout(viewHolder1.itemLayout, activity.isWideLayout);

        // Same visibility rule as the panel-B list: an inactive record hides every action button
        // behind the fallback text, and an active one shows buttons 1 to level, up to eight.
        if (data.isActive(position)) {
            viewHolder1.idView.setVisibility(View.GONE);

            int typeIdx = data.getLevel(position);

            viewHolder1.actionButton1.setVisibility(View.VISIBLE);
            viewHolder1.actionButton1.setText(data.getValueByType(position, 0));

            if (typeIdx > 1) {
                viewHolder1.actionButton2.setVisibility(View.VISIBLE);
                viewHolder1.actionButton2.setText(data.getValueByType(position, 1));

                if (typeIdx > 2) {
                    viewHolder1.actionButton3.setVisibility(View.VISIBLE);
                    viewHolder1.actionButton3.setText(data.getValueByType(position, 2));

                    if (typeIdx > 3) {
                        viewHolder1.actionButton4.setVisibility(View.VISIBLE);
                        viewHolder1.actionButton4.setText(data.getValueByType(position, 3));

                        if (typeIdx > 4) {
                            viewHolder1.actionButton5.setVisibility(View.VISIBLE);
                            viewHolder1.actionButton5.setText(data.getValueByType(position, 4));

                            if (typeIdx > 5) {
                                viewHolder1.actionButton6.setVisibility(View.VISIBLE);
                                viewHolder1.actionButton6.setText(data.getValueByType(position, 5));

                                if (typeIdx > 6) {
                                    viewHolder1.actionButton7.setVisibility(View.VISIBLE);
                                    viewHolder1.actionButton7.setText(data.getValueByType(position, 6));

                                    if (typeIdx > 7) {
                                        viewHolder1.actionButton8.setVisibility(View.VISIBLE);
                                        viewHolder1.actionButton8.setText(data.getValueByType(position, 7));
                                    } else {
                                        viewHolder1.actionButton8.setVisibility(View.GONE);
                                    }
                                } else {
                                    viewHolder1.actionButton7.setVisibility(View.GONE);
                                    viewHolder1.actionButton8.setVisibility(View.GONE);
                                }
                            } else {
                                viewHolder1.actionButton6.setVisibility(View.GONE);
                                viewHolder1.actionButton7.setVisibility(View.GONE);
                                viewHolder1.actionButton8.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder1.actionButton5.setVisibility(View.GONE);
                            viewHolder1.actionButton6.setVisibility(View.GONE);
                            viewHolder1.actionButton7.setVisibility(View.GONE);
                            viewHolder1.actionButton8.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder1.actionButton4.setVisibility(View.GONE);
                        viewHolder1.actionButton5.setVisibility(View.GONE);
                        viewHolder1.actionButton6.setVisibility(View.GONE);
                        viewHolder1.actionButton7.setVisibility(View.GONE);
                        viewHolder1.actionButton8.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder1.actionButton3.setVisibility(View.GONE);
                    viewHolder1.actionButton4.setVisibility(View.GONE);
                    viewHolder1.actionButton5.setVisibility(View.GONE);
                    viewHolder1.actionButton6.setVisibility(View.GONE);
                    viewHolder1.actionButton7.setVisibility(View.GONE);
                    viewHolder1.actionButton8.setVisibility(View.GONE);
                }
            } else {
                viewHolder1.actionButton2.setVisibility(View.GONE);
                viewHolder1.actionButton3.setVisibility(View.GONE);
                viewHolder1.actionButton4.setVisibility(View.GONE);
                viewHolder1.actionButton5.setVisibility(View.GONE);
                viewHolder1.actionButton6.setVisibility(View.GONE);
                viewHolder1.actionButton7.setVisibility(View.GONE);
                viewHolder1.actionButton8.setVisibility(View.GONE);
            }
        } else {
            viewHolder1.idView.setVisibility(View.VISIBLE);
            viewHolder1.idView.setText(activity.getResources().getString(2131689656));
            viewHolder1.actionButton1.setVisibility(View.GONE);
            viewHolder1.actionButton2.setVisibility(View.GONE);
            viewHolder1.actionButton3.setVisibility(View.GONE);
            viewHolder1.actionButton4.setVisibility(View.GONE);
            viewHolder1.actionButton5.setVisibility(View.GONE);
            viewHolder1.actionButton6.setVisibility(View.GONE);
            viewHolder1.actionButton7.setVisibility(View.GONE);
            viewHolder1.actionButton8.setVisibility(View.GONE);
        }
    }

    /**
     * Binds viewType 3 rows. Besides text fields and option buttons, it renders the record's alert
     * rows as an HTML table in the holder's WebView, built under the data set's lock and loaded as
     * base64.
     */
    private void bindTableHolder(RecyclerView.ViewHolder holder, int position) {
        GstsViewHolder vh = (GstsViewHolder) holder;
        GstsFragment host = (GstsFragment) this.host;
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        if (activity == null) {
            return;
        }

        ReportDataSet data = activity.getPanelD0();
        if (data == null || data.getItemCountForType() <= 0) {
            return;
        }

        vh.titleView.setText(data.getGstsCode(position));
        vh.timeView.setText(data.getItemValue(position));

        WebView webView = vh.webView;
        // The table text follows the app-wide default text colour rather than a colour of the
        // holder's own.
        int textColor = ReporterApplication.defaultTextColor;
        String b64;
        // The record's rows are rendered as an HTML table in the app's text colour
        synchronized (data.lock) {
            // The ARGB colour is split into two parts. The alpha becomes a CSS opacity, and the
            // low 24 bits become a six-digit hex colour. For example, 0xDE000000 gives an opacity
            // of about 0.8706 and a colour of #000000, and 0xFF336699 gives opacity 1.0 and
            // #336699. The %06X pads with zeros, so 0x0000FF becomes #0000FF.
            String css = "margin:0; padding:0; font-family:sans-serif; opacity:"
                    + ((float) Color.alpha(textColor) / 255f)
                    + "; color:" + String.format("#%06X", textColor & 0xFFFFFF);
            String html = "<html><body style='" + css + "'>";
            // Reading items, the record and its rows all happen inside the synchronized block, so
            // the table reflects one consistent state of the data set. Only the finished base64
            // string leaves the lock.
            ArrayList items = data.items;
            String content;
            // A stale or negative position skips the record and shows the fallback string, just
            // like a record with no rows.
            if (items != null && position >= 0 && position < items.size()) {
                GstsRecord record = (GstsRecord) data.items.get(position);
                ArrayList rows = record.alerts;
                int rowCount;
                if (rows != null) {
                    rowCount = rows.size();
                } else {
                    rowCount = 0;
                }
                // A null alert list counts as zero rows, so both cases show the encoded fallback
                // string in the styled body instead of an empty table.
                if (rowCount == 0) {
                    content = html + TextUtils.htmlEncode(data.owner.getResources().getString(2131689656));
                } else {
                    // The header row labels three columns at 40, 10 and 50 percent of the width
                    // with three string resources, each HTML-escaped like the cell text.
                    String table = html + "<table border='0' style='width:100%'><tr><td width='40%'><b>"
                            + TextUtils.htmlEncode(data.owner.getResources().getString(2131689616))
                            + "</b></td><td width='10%'><b>"
                            + TextUtils.htmlEncode(data.owner.getResources().getString(2131689614))
                            + "</b></td><td width='50%'><b>"
                            + TextUtils.htmlEncode(data.owner.getResources().getString(2131689615)) + "</b></td></tr>";
                    StringBuilder builder = new StringBuilder();
                    // One table row per alert, read with getAlert(i) for i from 0 to rowCount
                    // minus 1. Each cell is passed through htmlEncode, so characters such as < and
                    // & in the data show as text and cannot open tags. The value is turned into a
                    // string with String.valueOf first.
                    for (int i = 0; i < rowCount; i++) {
                        TableRow row = record.getAlert(i);
                        builder.append("<tr><td>");
                        builder.append(TextUtils.htmlEncode(row.source));
                        builder.append("</td><td>");
                        builder.append(TextUtils.htmlEncode(String.valueOf(row.value)));
                        builder.append("</td><td>");
                        String time = row.time;
                        // A missing (null) time is shown empty.
                        if (time == null) {
                            time = "";
                        }
                        // Only a non-empty time other than the literal "null" is reformatted with
                        // HtmlText.format. The text "null" itself is encoded and shown unchanged,
                        // while a real null has already been made empty.
                        if (!time.isEmpty() && !time.equals("null")) {
                            time = HtmlText.format(time);
                        }
                        builder.append(TextUtils.htmlEncode(time));
                        builder.append("</td></tr>");
                    }
                    // The table is closed here, and the closing body and html tags are added once,
                    // below, for all three outcomes.
                    content = table + builder + "</table>";
                }
            } else {
                content = html + TextUtils.htmlEncode(data.owner.getResources().getString(2131689656));
            }
            // The page is turned into bytes and base64-encoded without padding, so that loadData
            // with the "base64" encoding does not misread characters such as # or % in the markup.
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the declared mime type.
            b64 = Base64.encodeToString((content + "</body></html>").getBytes(), Base64.NO_PADDING);
        }
        // The WebView is loaded outside the lock, because only the string needs protecting and
        // loading can take longer than building it.
        webView.loadData(b64, "text/html; charset=utf-8", "base64");

        host.applyCardLayout(vh.card, activity.isWideLayout);

        // The option buttons follow the same level rule as the action buttons of the other kinds,
        // numbered from 0. optionButton0 is shown for any active record and optionButtonN is shown
        // when the level is above N. An inactive record shows sourceView with the fallback string
        // instead.
        if (data.isActive(position)) {
            vh.sourceView.setVisibility(View.GONE);

            int typeIdx = data.getLevel(position);

            vh.optionButton0.setVisibility(View.VISIBLE);
            vh.optionButton0.setText(data.getValueByType(position, 0));

            if (typeIdx > 1) {
                vh.optionButton1.setVisibility(View.VISIBLE);
                vh.optionButton1.setText(data.getValueByType(position, 1));

                if (typeIdx > 2) {
                    vh.optionButton2.setVisibility(View.VISIBLE);
                    vh.optionButton2.setText(data.getValueByType(position, 2));

                    if (typeIdx > 3) {
                        vh.optionButton3.setVisibility(View.VISIBLE);
                        vh.optionButton3.setText(data.getValueByType(position, 3));

                        if (typeIdx > 4) {
                            vh.optionButton4.setVisibility(View.VISIBLE);
                            vh.optionButton4.setText(data.getValueByType(position, 4));

                            if (typeIdx > 5) {
                                vh.optionButton5.setVisibility(View.VISIBLE);
                                vh.optionButton5.setText(data.getValueByType(position, 5));

                                if (typeIdx > 6) {
                                    vh.optionButton6.setVisibility(View.VISIBLE);
                                    vh.optionButton6.setText(data.getValueByType(position, 6));

                                    if (typeIdx > 7) {
                                        vh.optionButton7.setVisibility(View.VISIBLE);
                                        vh.optionButton7.setText(data.getValueByType(position, 7));
                                    } else {
                                        vh.optionButton7.setVisibility(View.GONE);
                                    }
                                } else {
                                    vh.optionButton6.setVisibility(View.GONE);
                                    vh.optionButton7.setVisibility(View.GONE);
                                }
                            } else {
                                vh.optionButton5.setVisibility(View.GONE);
                                vh.optionButton6.setVisibility(View.GONE);
                                vh.optionButton7.setVisibility(View.GONE);
                            }
                        } else {
                            vh.optionButton4.setVisibility(View.GONE);
                            vh.optionButton5.setVisibility(View.GONE);
                            vh.optionButton6.setVisibility(View.GONE);
                            vh.optionButton7.setVisibility(View.GONE);
                        }
                    } else {
                        vh.optionButton3.setVisibility(View.GONE);
                        vh.optionButton4.setVisibility(View.GONE);
                        vh.optionButton5.setVisibility(View.GONE);
                        vh.optionButton6.setVisibility(View.GONE);
                        vh.optionButton7.setVisibility(View.GONE);
                    }
                } else {
                    vh.optionButton2.setVisibility(View.GONE);
                    vh.optionButton3.setVisibility(View.GONE);
                    vh.optionButton4.setVisibility(View.GONE);
                    vh.optionButton5.setVisibility(View.GONE);
                    vh.optionButton6.setVisibility(View.GONE);
                    vh.optionButton7.setVisibility(View.GONE);
                }
            } else {
                vh.optionButton1.setVisibility(View.GONE);
                vh.optionButton2.setVisibility(View.GONE);
                vh.optionButton3.setVisibility(View.GONE);
                vh.optionButton4.setVisibility(View.GONE);
                vh.optionButton5.setVisibility(View.GONE);
                vh.optionButton6.setVisibility(View.GONE);
                vh.optionButton7.setVisibility(View.GONE);
            }
        } else {
            vh.sourceView.setVisibility(View.VISIBLE);
            vh.sourceView.setText(activity.getResources().getString(2131689656));
            vh.optionButton0.setVisibility(View.GONE);
            vh.optionButton1.setVisibility(View.GONE);
            vh.optionButton2.setVisibility(View.GONE);
            vh.optionButton3.setVisibility(View.GONE);
            vh.optionButton4.setVisibility(View.GONE);
            vh.optionButton5.setVisibility(View.GONE);
            vh.optionButton6.setVisibility(View.GONE);
            vh.optionButton7.setVisibility(View.GONE);
        }
    }

    /**
     * Binds viewType 4 rows from panel F3: three text fields, the host's card layout, then a
     * statusText-or-buttons choice with the same eight-step level cascade.
     */
    private void bindCompactHolder(RecyclerView.ViewHolder holder, int position) {
        CompactViewHolder vh = (CompactViewHolder) holder;
        CompactHost host = (CompactHost) this.host;
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        if (activity == null) {
            return;
        }

        ReportDataSet data = activity.getPanelF3();
        if (data == null || data.getItemCountForType() <= 0) {
            return;
        }

        vh.titleText.setText(data.getHsssCode(position));
        vh.subtitleText.setText(data.getItemDetail(position));
        vh.detailText.setText(data.getFullDetail(position));

        host.applyCardLayout(vh.card, activity.isWideLayout);

        // An active record hides statusText and shows firstButton up to the level's count. For
        // example, a level of 5 shows the first to fifth buttons and hides the sixth to eighth.
        if (data.isActive(position)) {
            vh.statusText.setVisibility(View.GONE);

            int typeIdx = data.getLevel(position);

            vh.firstButton.setVisibility(View.VISIBLE);
            vh.firstButton.setText(data.getValueByType(position, 0));

            if (typeIdx > 1) {
                vh.secondButton.setVisibility(View.VISIBLE);
                vh.secondButton.setText(data.getValueByType(position, 1));

                if (typeIdx > 2) {
                    vh.thirdButton.setVisibility(View.VISIBLE);
                    vh.thirdButton.setText(data.getValueByType(position, 2));

                    if (typeIdx > 3) {
                        vh.fourthButton.setVisibility(View.VISIBLE);
                        vh.fourthButton.setText(data.getValueByType(position, 3));

                        if (typeIdx > 4) {
                            vh.fifthButton.setVisibility(View.VISIBLE);
                            vh.fifthButton.setText(data.getValueByType(position, 4));

                            if (typeIdx > 5) {
                                vh.sixthButton.setVisibility(View.VISIBLE);
                                vh.sixthButton.setText(data.getValueByType(position, 5));

                                if (typeIdx > 6) {
                                    vh.seventhButton.setVisibility(View.VISIBLE);
                                    vh.seventhButton.setText(data.getValueByType(position, 6));

                                    if (typeIdx > 7) {
                                        vh.eighthButton.setVisibility(View.VISIBLE);
                                        vh.eighthButton.setText(data.getValueByType(position, 7));
                                    } else {
                                        vh.eighthButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    vh.seventhButton.setVisibility(View.GONE);
                                    vh.eighthButton.setVisibility(View.GONE);
                                }
                            } else {
                                vh.sixthButton.setVisibility(View.GONE);
                                vh.seventhButton.setVisibility(View.GONE);
                                vh.eighthButton.setVisibility(View.GONE);
                            }
                        } else {
                            vh.fifthButton.setVisibility(View.GONE);
                            vh.sixthButton.setVisibility(View.GONE);
                            vh.seventhButton.setVisibility(View.GONE);
                            vh.eighthButton.setVisibility(View.GONE);
                        }
                    } else {
                        vh.fourthButton.setVisibility(View.GONE);
                        vh.fifthButton.setVisibility(View.GONE);
                        vh.sixthButton.setVisibility(View.GONE);
                        vh.seventhButton.setVisibility(View.GONE);
                        vh.eighthButton.setVisibility(View.GONE);
                    }
                } else {
                    vh.thirdButton.setVisibility(View.GONE);
                    vh.fourthButton.setVisibility(View.GONE);
                    vh.fifthButton.setVisibility(View.GONE);
                    vh.sixthButton.setVisibility(View.GONE);
                    vh.seventhButton.setVisibility(View.GONE);
                    vh.eighthButton.setVisibility(View.GONE);
                }
            } else {
                vh.secondButton.setVisibility(View.GONE);
                vh.thirdButton.setVisibility(View.GONE);
                vh.fourthButton.setVisibility(View.GONE);
                vh.fifthButton.setVisibility(View.GONE);
                vh.sixthButton.setVisibility(View.GONE);
                vh.seventhButton.setVisibility(View.GONE);
                vh.eighthButton.setVisibility(View.GONE);
            }
        } else {
            // Every button is cleared here as well, because a holder recycled from an active
            // record would otherwise keep its buttons next to the status text.
            vh.statusText.setVisibility(View.VISIBLE);
            vh.statusText.setText(activity.getResources().getString(2131689656));
            vh.firstButton.setVisibility(View.GONE);
            vh.secondButton.setVisibility(View.GONE);
            vh.thirdButton.setVisibility(View.GONE);
            vh.fourthButton.setVisibility(View.GONE);
            vh.fifthButton.setVisibility(View.GONE);
            vh.sixthButton.setVisibility(View.GONE);
            vh.seventhButton.setVisibility(View.GONE);
            vh.eighthButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds viewType 5 rows from panel E0. It has no active check and no buttons, only five text
     * fields and the host's card layout, so nothing on the holder depends on visibility left by an
     * earlier binding.
     */
    private void bindSimpleHolder(RecyclerView.ViewHolder holder, int position) {
        SimpleViewHolder vh = (SimpleViewHolder) holder;
        SimpleHost host = (SimpleHost) this.host;
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        if (activity == null) {
            return;
        }

        ReportDataSet data = activity.getPanelE0();
        if (data == null || data.getItemCountForType() <= 0) {
            return;
        }

        // The title uses getSpeedCode, which bindButtonHolder uses for its time view, so one
        // getter can feed different roles in different lists.
        vh.titleText.setText(data.getSpeedCode(position));

        vh.codeText.setText(data.getItemCode(position));
        vh.errorText.setText(data.getItemError(position));
        vh.detailText.setText(data.getFullDetail(position));
        vh.subtitleText.setText(data.getItemDetail(position));

        host.applyCardLayout(vh.card, activity.isWideLayout);
    }

    /**
     * Binds viewType 6 rows from the activity's DetailSection. It sets the title, texts, an
     * optional value, a badge and an icon, and then styles the row from a priority compared
     * against the current page's panel type.
     */
    private void bindDetailHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder vh = (DetailViewHolder) holder;
        DetailHost host = (DetailHost) this.host;
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        if (activity == null) {
            return;
        }

        DetailSection section = activity.getFeedController();
        // Unlike the ReportDataSet binders, this guard does not check the count, so a stale
        // position still reaches the getters below.
        if (section == null) {
            return;
        }

        String title;
        // The title is read under the section's lock with a bounds check. An out-of-range position
        // shows an empty title instead of throwing.
        synchronized (section.lock) {
            ArrayList items = section.items;
            if (items != null && position >= 0 && position < items.size()) {
                title = ((DetailItem) section.items.get(position)).title;
            } else {
                title = "";
            }
        }
        vh.titleText.setText(title);

        vh.detailText.setText(section.getDetailText(position));
        vh.noteText.setText(section.getNote(position));

        // A value of exactly "0" hides both the value and its label, so a zero value does not
        // leave an empty label on screen. Any other string, including an empty one, keeps both
        // visible and shows it.
        String valueText = section.getValueText(position);
        if (valueText.equals("0")) {
            vh.valueLabel.setVisibility(View.GONE);
            vh.valueText.setVisibility(View.GONE);
        } else {
            vh.valueLabel.setVisibility(View.VISIBLE);
            vh.valueText.setVisibility(View.VISIBLE);
            vh.valueText.setText(valueText);
        }

        // An absent badge becomes INVISIBLE rather than GONE, so it keeps its space and the row
        // layout does not shift between rows with and without a badge.
        if (section.hasBadge(position)) {
            vh.badgeView.setVisibility(View.VISIBLE);
        } else {
            vh.badgeView.setVisibility(View.INVISIBLE);
        }

        vh.iconImage.setImageDrawable(section.getIcon(position));

        // A priority of 0 or less ends the bind before any styling, so such a row keeps the
        // margins, elevation and background from its previous binding.
        int itemPriority = section.getPriority(position);
        if (itemPriority <= 0) {
            return;
        }

        // Pages 3, 16 and -1 take their panel type from the worker fragment's mode
        int pageId = activity.getCurrentPageId();
        // The panel type starts as the page id and is remapped for some pages. Page 5 maps to 6
        // and page 8 maps to 7. Pages 3, 16 and -1 use the worker's mode, or -1 when there is no
        // worker fragment, and every other page keeps its own id. For example, page 8 with an item
        // priority of 7 counts as a match.
        int panelType = pageId;
        if (pageId == 5) {
            panelType = 6;
        } else if (pageId == 8) {
            panelType = 7;
        } else if (pageId == 3 || pageId == 16 || pageId == -1) {
            WorkerFragment workerFragment = activity.hiddenFragment;
            if (workerFragment != null) {
                panelType = workerFragment.mode;
            } else {
                panelType = -1;
            }
        }

        DetailHost host1 = (DetailHost) this.host;
        View itemLayout = vh.itemLayout;
        boolean isWideLayout = activity.isWideLayout;
        // The activity's panelState is read once here, and only the wide-layout colour choice
        // below uses it.
        int currentPanelType = activity.panelState;

        ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isWideLayout) {
            layoutParams.setMargins(0, 0, 0, 0);
            itemLayout.setLayoutParams(layoutParams);
            itemLayout.setBackgroundResource(0);
            itemLayout.setElevation(0f);

            // In the wide layout, a row is white when its priority equals the panel type or when
            // panelState is 1. Otherwise it gets the opaque light grey 0xFFF0F0F0. For example, on
            // page 5 a row with priority 6 is white and one with priority 2 is grey, unless
            // panelState is 1.
            if (itemPriority == panelType || currentPanelType == 1) {
                itemLayout.setBackgroundColor(Color.WHITE);
            } else {
                itemLayout.setBackgroundColor(0xFFF0F0F0);
            }
        } else {
            // The narrow layout reaches the activity again through a fresh cast of the host and
            // stops without styling if it has gone or has no resources. Otherwise the margins,
            // elevation and background match the narrow styling in bindAnalysisHolder.
            Context context = host1.getActivity();
            if (context == null) {
                return;
            }

            Resources resources = context.getResources();
            if (resources == null) {
                return;
            }

            int marginH = (int) TypedValue.applyDimension(
                    1, 6f, resources.getDisplayMetrics());
            int marginV = (int) TypedValue.applyDimension(
                    1, 4f, resources.getDisplayMetrics());
            layoutParams.setMargins(marginH, marginV, marginH, marginV);
            itemLayout.setLayoutParams(layoutParams);

            float elevation = TypedValue.applyDimension(
                    1, 2f, resources.getDisplayMetrics());
            itemLayout.setElevation(elevation);
            itemLayout.setBackgroundResource(2131230858);
        }
    }

    /**
     * Binds viewType 7 rows from panel G0. It follows the compact binder step for step, except
     * that the title comes from getFlareCode. An inactive record swaps all eight buttons for the
     * fallback status text.
     */
    private void bindButtonListHolder(RecyclerView.ViewHolder holder, int position) {
        ButtonListViewHolder vh = (ButtonListViewHolder) holder;
        ButtonListHost host = (ButtonListHost) this.host;
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        if (activity == null) {
            return;
        }

        ReportDataSet data = activity.getPanelG0();
        if (data == null || data.getItemCountForType() <= 0) {
            return;
        }

        vh.titleText.setText(data.getFlareCode(position));
        vh.subtitleText.setText(data.getItemDetail(position));
        vh.detailText.setText(data.getFullDetail(position));

        host.applyCardLayout(vh.card, activity.isWideLayout);

        // Same cascade rule: with a level of 2, firstButton and secondButton are visible and the
        // third to eighth buttons are GONE.
        if (data.isActive(position)) {
            vh.statusText.setVisibility(View.GONE);

            int typeIdx = data.getLevel(position);

            vh.firstButton.setVisibility(View.VISIBLE);
            vh.firstButton.setText(data.getValueByType(position, 0));

            if (typeIdx > 1) {
                vh.secondButton.setVisibility(View.VISIBLE);
                vh.secondButton.setText(data.getValueByType(position, 1));

                if (typeIdx > 2) {
                    vh.thirdButton.setVisibility(View.VISIBLE);
                    vh.thirdButton.setText(data.getValueByType(position, 2));

                    if (typeIdx > 3) {
                        vh.fourthButton.setVisibility(View.VISIBLE);
                        vh.fourthButton.setText(data.getValueByType(position, 3));

                        if (typeIdx > 4) {
                            vh.fifthButton.setVisibility(View.VISIBLE);
                            vh.fifthButton.setText(data.getValueByType(position, 4));

                            if (typeIdx > 5) {
                                vh.sixthButton.setVisibility(View.VISIBLE);
                                vh.sixthButton.setText(data.getValueByType(position, 5));

                                if (typeIdx > 6) {
                                    vh.seventhButton.setVisibility(View.VISIBLE);
                                    vh.seventhButton.setText(data.getValueByType(position, 6));

                                    if (typeIdx > 7) {
                                        vh.eighthButton.setVisibility(View.VISIBLE);
                                        vh.eighthButton.setText(data.getValueByType(position, 7));
                                    } else {
                                        vh.eighthButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    vh.seventhButton.setVisibility(View.GONE);
                                    vh.eighthButton.setVisibility(View.GONE);
                                }
                            } else {
                                vh.sixthButton.setVisibility(View.GONE);
                                vh.seventhButton.setVisibility(View.GONE);
                                vh.eighthButton.setVisibility(View.GONE);
                            }
                        } else {
                            vh.fifthButton.setVisibility(View.GONE);
                            vh.sixthButton.setVisibility(View.GONE);
                            vh.seventhButton.setVisibility(View.GONE);
                            vh.eighthButton.setVisibility(View.GONE);
                        }
                    } else {
                        vh.fourthButton.setVisibility(View.GONE);
                        vh.fifthButton.setVisibility(View.GONE);
                        vh.sixthButton.setVisibility(View.GONE);
                        vh.seventhButton.setVisibility(View.GONE);
                        vh.eighthButton.setVisibility(View.GONE);
                    }
                } else {
                    vh.thirdButton.setVisibility(View.GONE);
                    vh.fourthButton.setVisibility(View.GONE);
                    vh.fifthButton.setVisibility(View.GONE);
                    vh.sixthButton.setVisibility(View.GONE);
                    vh.seventhButton.setVisibility(View.GONE);
                    vh.eighthButton.setVisibility(View.GONE);
                }
            } else {
                vh.secondButton.setVisibility(View.GONE);
                vh.thirdButton.setVisibility(View.GONE);
                vh.fourthButton.setVisibility(View.GONE);
                vh.fifthButton.setVisibility(View.GONE);
                vh.sixthButton.setVisibility(View.GONE);
                vh.seventhButton.setVisibility(View.GONE);
                vh.eighthButton.setVisibility(View.GONE);
            }
        } else {
            vh.statusText.setVisibility(View.VISIBLE);
            vh.statusText.setText(activity.getResources().getString(2131689656));
            vh.firstButton.setVisibility(View.GONE);
            vh.secondButton.setVisibility(View.GONE);
            vh.thirdButton.setVisibility(View.GONE);
            vh.fourthButton.setVisibility(View.GONE);
            vh.fifthButton.setVisibility(View.GONE);
            vh.sixthButton.setVisibility(View.GONE);
            vh.seventhButton.setVisibility(View.GONE);
            vh.eighthButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds viewType 8 notification cards from panel A0. It sets a headline, an excerpt of at most
     * 250 characters taken from the issuer text, and a summary line, then applies the host's card
     * layout. There are no buttons.
     */
    private void bindSummaryHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationViewHolder vh = (NotificationViewHolder) holder;
        NotificationsFragment host = (NotificationsFragment) this.host;
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        if (activity == null) {
            return;
        }

        ReportDataSet data = activity.getPanelA0();
        if (data == null || data.getItemCountForType() <= 0) {
            return;
        }

        data.getSubEntryCode(position);
        synchronized (data.lock) {
            ArrayList items = data.items;
            if (items != null && position >= 0 && position < items.size()) {
                String blogBody = ((NotificationItem) data.items.get(position)).body;
            }
        }

        // The headline is filled from getSubEntryTime, and the summary view below from
        // getSubEntryNote.
        vh.headlineView.setText(data.getSubEntryTime(position));

        // The detail view's text is derived from getIssuer. A null value, an empty value or the
        // literal "null" shows the fallback string.
        String rawHtml = data.getIssuer(position);
        TextView vh1 = vh.detailView;
        String summaryText;
        if (rawHtml != null && !rawHtml.isEmpty() && !rawHtml.equals("null")) {
            String marker = "## Summary:";
            int startIdx = rawHtml.indexOf(marker);
            // The excerpt starts just after the "## Summary:" marker when it is present, and at
            // the very beginning of the text otherwise. For example, with the marker at index 6,
            // the content starts at 6 plus the marker's 11 characters, which is 17.
            int contentStart = startIdx >= 0 ? startIdx + marker.length() : 0;
            int maxLength = 250;
            // The end is capped at the text length, so short texts are taken whole. With a start
            // of 17 and a text of 100 characters, the end is 100 rather than 267.
            int endIdx = contentStart + maxLength;
            if (endIdx > rawHtml.length()) {
                endIdx = rawHtml.length();
            }

            // Runs of whitespace, including newlines, collapse to single spaces after the cut, so
            // the shown excerpt can be shorter than 250 characters. The excerpt is then followed
            // by "... <", a string resource and ">". If nothing follows the marker, for example
            // when the text is just "## Summary:" and the start equals the end at 11, the fallback
            // string is shown instead.
            summaryText = contentStart < endIdx
                    ? rawHtml.substring(contentStart, endIdx).replaceAll("\\s+", " ").trim()
                    + "... <" + host.getResources().getString(2131689566) + ">"
                    : host.getResources().getString(2131689656);
        } else {
            summaryText = host.getResources().getString(2131689656);
        }
        vh1.setText(summaryText);

        vh.summaryView.setText(data.getSubEntryNote(position));

        // Card styling is applied last, and only when both guards above have passed.
        host.applyCardLayout(vh.cardLayout, activity.isWideLayout);
    }

    /**
     * Binds viewType 9 rows from panel I0: title, subtitle and detail text, the host's card
     * layout, and then the status text or up to eight level-driven buttons.
     */
    private void bindInstrumentHolder(RecyclerView.ViewHolder holder, int position) {
        InstrumentViewHolder vh = (InstrumentViewHolder) holder;
        RbesFragment host = (RbesFragment) this.host;
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        if (activity == null) {
            return;
        }

        ReportDataSet data = activity.getPanelI0();
        if (data == null || data.getItemCountForType() <= 0) {
            return;
        }

        vh.titleText.setText(data.getItemCodeText(position));
        vh.subtitleText.setText(data.getItemDetail(position));
        vh.detailText.setText(data.getFullDetail(position));

        host.applyCardLayout(vh.card, activity.isWideLayout);

        // For an active record, a level of 8 or more shows all eight buttons, labelled by
        // getValueByType with indexes 0 to 7. The level only gates visibility, so a larger value
        // shows no extra buttons.
        if (data.isActive(position)) {
            vh.statusText.setVisibility(View.GONE);

            int typeIdx = data.getLevel(position);

            vh.firstButton.setVisibility(View.VISIBLE);
            vh.firstButton.setText(data.getValueByType(position, 0));

            if (typeIdx > 1) {
                vh.secondButton.setVisibility(View.VISIBLE);
                vh.secondButton.setText(data.getValueByType(position, 1));

                if (typeIdx > 2) {
                    vh.thirdButton.setVisibility(View.VISIBLE);
                    vh.thirdButton.setText(data.getValueByType(position, 2));

                    if (typeIdx > 3) {
                        vh.fourthButton.setVisibility(View.VISIBLE);
                        vh.fourthButton.setText(data.getValueByType(position, 3));

                        if (typeIdx > 4) {
                            vh.fifthButton.setVisibility(View.VISIBLE);
                            vh.fifthButton.setText(data.getValueByType(position, 4));

                            if (typeIdx > 5) {
                                vh.sixthButton.setVisibility(View.VISIBLE);
                                vh.sixthButton.setText(data.getValueByType(position, 5));

                                if (typeIdx > 6) {
                                    vh.seventhButton.setVisibility(View.VISIBLE);
                                    vh.seventhButton.setText(data.getValueByType(position, 6));

                                    if (typeIdx > 7) {
                                        vh.eighthButton.setVisibility(View.VISIBLE);
                                        vh.eighthButton.setText(data.getValueByType(position, 7));
                                    } else {
                                        vh.eighthButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    vh.seventhButton.setVisibility(View.GONE);
                                    vh.eighthButton.setVisibility(View.GONE);
                                }
                            } else {
                                vh.sixthButton.setVisibility(View.GONE);
                                vh.seventhButton.setVisibility(View.GONE);
                                vh.eighthButton.setVisibility(View.GONE);
                            }
                        } else {
                            vh.fifthButton.setVisibility(View.GONE);
                            vh.sixthButton.setVisibility(View.GONE);
                            vh.seventhButton.setVisibility(View.GONE);
                            vh.eighthButton.setVisibility(View.GONE);
                        }
                    } else {
                        vh.fourthButton.setVisibility(View.GONE);
                        vh.fifthButton.setVisibility(View.GONE);
                        vh.sixthButton.setVisibility(View.GONE);
                        vh.seventhButton.setVisibility(View.GONE);
                        vh.eighthButton.setVisibility(View.GONE);
                    }
                } else {
                    vh.thirdButton.setVisibility(View.GONE);
                    vh.fourthButton.setVisibility(View.GONE);
                    vh.fifthButton.setVisibility(View.GONE);
                    vh.sixthButton.setVisibility(View.GONE);
                    vh.seventhButton.setVisibility(View.GONE);
                    vh.eighthButton.setVisibility(View.GONE);
                }
            } else {
                vh.secondButton.setVisibility(View.GONE);
                vh.thirdButton.setVisibility(View.GONE);
                vh.fourthButton.setVisibility(View.GONE);
                vh.fifthButton.setVisibility(View.GONE);
                vh.sixthButton.setVisibility(View.GONE);
                vh.seventhButton.setVisibility(View.GONE);
                vh.eighthButton.setVisibility(View.GONE);
            }
        } else {
            vh.statusText.setVisibility(View.VISIBLE);
            vh.statusText.setText(activity.getResources().getString(2131689656));
            vh.firstButton.setVisibility(View.GONE);
            vh.secondButton.setVisibility(View.GONE);
            vh.thirdButton.setVisibility(View.GONE);
            vh.fourthButton.setVisibility(View.GONE);
            vh.fifthButton.setVisibility(View.GONE);
            vh.sixthButton.setVisibility(View.GONE);
            vh.seventhButton.setVisibility(View.GONE);
            vh.eighthButton.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the alert list, which is used for every viewType outside 0 to 9, from panel J0. It has
     * the same structure as the instrument binder, but the title comes from getItemUnitText.
     */
    private void bindAlertHolder(RecyclerView.ViewHolder holder, int position) {
        AlertViewHolder vh = (AlertViewHolder) holder;
        AlertHost host = (AlertHost) this.host;
        ReporterMainActivity activity = (ReporterMainActivity) host.getActivity();
        if (activity == null) {
            return;
        }

        ReportDataSet data = activity.getPanelJ0();
        if (data == null || data.getItemCountForType() <= 0) {
            return;
        }

        vh.titleText.setText(data.getItemUnitText(position));
        vh.subtitleText.setText(data.getItemDetail(position));
        vh.detailText.setText(data.getFullDetail(position));

        host.applyCardLayout(vh.card, activity.isWideLayout);

        // Mirrors the other cascades: an active record with a level of 4 shows the first to fourth
        // buttons, and an inactive one shows only the status text with the fallback string.
        if (data.isActive(position)) {
            vh.statusText.setVisibility(View.GONE);

            int typeIdx = data.getLevel(position);

            vh.firstButton.setVisibility(View.VISIBLE);
            vh.firstButton.setText(data.getValueByType(position, 0));

            if (typeIdx > 1) {
                vh.secondButton.setVisibility(View.VISIBLE);
                vh.secondButton.setText(data.getValueByType(position, 1));

                if (typeIdx > 2) {
                    vh.thirdButton.setVisibility(View.VISIBLE);
                    vh.thirdButton.setText(data.getValueByType(position, 2));

                    if (typeIdx > 3) {
                        vh.fourthButton.setVisibility(View.VISIBLE);
                        vh.fourthButton.setText(data.getValueByType(position, 3));

                        if (typeIdx > 4) {
                            vh.fifthButton.setVisibility(View.VISIBLE);
                            vh.fifthButton.setText(data.getValueByType(position, 4));

                            if (typeIdx > 5) {
                                vh.sixthButton.setVisibility(View.VISIBLE);
                                vh.sixthButton.setText(data.getValueByType(position, 5));

                                if (typeIdx > 6) {
                                    vh.seventhButton.setVisibility(View.VISIBLE);
                                    vh.seventhButton.setText(data.getValueByType(position, 6));

                                    if (typeIdx > 7) {
                                        vh.eighthButton.setVisibility(View.VISIBLE);
                                        vh.eighthButton.setText(data.getValueByType(position, 7));
                                    } else {
                                        vh.eighthButton.setVisibility(View.GONE);
                                    }
                                } else {
                                    vh.seventhButton.setVisibility(View.GONE);
                                    vh.eighthButton.setVisibility(View.GONE);
                                }
                            } else {
                                vh.sixthButton.setVisibility(View.GONE);
                                vh.seventhButton.setVisibility(View.GONE);
                                vh.eighthButton.setVisibility(View.GONE);
                            }
                        } else {
                            vh.fifthButton.setVisibility(View.GONE);
                            vh.sixthButton.setVisibility(View.GONE);
                            vh.seventhButton.setVisibility(View.GONE);
                            vh.eighthButton.setVisibility(View.GONE);
                        }
                    } else {
                        vh.fourthButton.setVisibility(View.GONE);
                        vh.fifthButton.setVisibility(View.GONE);
                        vh.sixthButton.setVisibility(View.GONE);
                        vh.seventhButton.setVisibility(View.GONE);
                        vh.eighthButton.setVisibility(View.GONE);
                    }
                } else {
                    vh.thirdButton.setVisibility(View.GONE);
                    vh.fourthButton.setVisibility(View.GONE);
                    vh.fifthButton.setVisibility(View.GONE);
                    vh.sixthButton.setVisibility(View.GONE);
                    vh.seventhButton.setVisibility(View.GONE);
                    vh.eighthButton.setVisibility(View.GONE);
                }
            } else {
                vh.secondButton.setVisibility(View.GONE);
                vh.thirdButton.setVisibility(View.GONE);
                vh.fourthButton.setVisibility(View.GONE);
                vh.fifthButton.setVisibility(View.GONE);
                vh.sixthButton.setVisibility(View.GONE);
                vh.seventhButton.setVisibility(View.GONE);
                vh.eighthButton.setVisibility(View.GONE);
            }
        } else {
            vh.statusText.setVisibility(View.VISIBLE);
            vh.statusText.setText(activity.getResources().getString(2131689656));
            vh.firstButton.setVisibility(View.GONE);
            vh.secondButton.setVisibility(View.GONE);
            vh.thirdButton.setVisibility(View.GONE);
            vh.fourthButton.setVisibility(View.GONE);
            vh.fifthButton.setVisibility(View.GONE);
            vh.sixthButton.setVisibility(View.GONE);
            vh.seventhButton.setVisibility(View.GONE);
            vh.eighthButton.setVisibility(View.GONE);
        }
    }
}
