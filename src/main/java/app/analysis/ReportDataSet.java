/*
 * Serves one report list per instance: type, fixed at construction, picks the element class in
 * items and the worker, preference keys, fragment tag and message resources used throughout. Row
 * getters read items under lock and turn raw fields into display text, mostly formatting after the
 * lock is released. refresh, onSecondary and onOtherState cancel, start and schedule that type's
 * worker under one shared unique name. When data changes, isReady and processIndex find the host
 * fragment by tag and notify its adapter, while onUpdated and onChanged record the timestamp and
 * report how many rows changed.
 */
package app.analysis;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.os.Build;
import android.widget.Toast;

import com.calnovik.spaceweatherreporter.ReporterMainActivity;
import com.calnovik.spaceweatherreporter.cmes.CmesWorker;
import com.calnovik.spaceweatherreporter.flrs.FlrsWorker;
import com.calnovik.spaceweatherreporter.gsts.GstsWorker;
import com.calnovik.spaceweatherreporter.hsss.HsssWorker;
import com.calnovik.spaceweatherreporter.ipss.IpssWorker;
import com.calnovik.spaceweatherreporter.mpcs.MpcsWorker;
import com.calnovik.spaceweatherreporter.notifications.NotificationsWorker;
import com.calnovik.spaceweatherreporter.rbes.RbesWorker;
import com.calnovik.spaceweatherreporter.seps.SepsWorker;

import app.flrs.Flare;
import app.flrs.FlrsInstrument;
import flrs.ListHost;

import app.obdalix.ui.GstsLinkedEvent;
import app.obdalix.ui.GstsFragment;
import app.obdalix.ui.GstsRecord;
import app.obdalix.ui.TableRow;

import hsss.CompactHost;
import app.hsss.HsssInstrument;
import app.hsss.HsssLinkedEvent;
import app.hsss.HsssRecord;

import app.ipss.IpssEvent;
import app.ipss.IpssInstrument;
import ipss.SimpleHost;

import mpcs.ButtonListHost;
import app.mpcs.MpcsEvent;
import app.mpcs.MpcsInstrument;
import app.mpcs.MpcsLinkedEvent;

import app.notifications.NotificationItem;
import app.notifications.NotificationsFragment;

import app.renlero.ui.RbesLinkedEvent;
import app.renlero.ui.RbesInstrument;
import app.renlero.ui.RbesEvent;
import app.renlero.ui.RbesFragment;

import seps.AlertHost;
import app.seps.SepEvent;
import app.seps.SepInstrument;

import app.ui.BaseWorker;
import app.ui.SectionEntry;
import app.ui.WorkerFragment;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import androidx.work.WorkManager;

/**
 * One adapter serves nine data sets, selected by type: 0 to 7 each have a case, and any other
 * value takes the default branches. The elements of items are cast to the class of the current
 * type. Every read of items holds lock, and out-of-range indexes return a fallback instead of
 * throwing.
 */
public final class ReportDataSet extends SectionEntry {
    /**
     * Not read anywhere in this class.
     */
    public LocalBroadcastManager fragmentHost;
    /**
     * The elements' class depends on type, and every accessor casts on that assumption. Guarded by
     * lock.
     */
    public ArrayList items;
    /**
     * Supplies the last-run timestamp for the overdue check in enqueuePeriodicWork, and receives
     * message 301 in reportChanges. It may be null, and both uses check for that.
     */
    public SyncWorkerThread refreshCallback;
    /**
     * Fixed at construction, so a given instance serves one data set for its whole life.
     */
    public final int type;

    /**
     * type is the only state set here, and every switch below reads it. Every cast of an element
     * of items assumes the list holds that type's class, so a mismatch surfaces as a
     * ClassCastException on the first read.
     */
    public ReportDataSet(WorkerFragment fragmentVar, int i) {
        super(fragmentVar);
        this.type = i;
    }

    /** The time as a medium date and short time of the device's zone; a text that is no such time is returned as it is. */
    public static String formatTime(String time) {
        // A new formatter is built per call, so no SimpleDateFormat, which keeps mutable state
        // while parsing, is shared between callers. Parsing with a ParsePosition returns null on a
        // mismatch instead of throwing, and it stops after the minutes field, so trailing seconds
        // or a zone suffix are ignored.
        SimpleDateFormat donkiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        donkiFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = donkiFormat.parse(time, new ParsePosition(0));
        // The parsed instant, read as UTC, is shown in the device's default locale and time zone,
        // so one stored value can look different on different devices; the raw text comes back
        // only when parsing failed.
        return date != null ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date) : time;
    }

    /**
     * Counts the linked events of a Flare item. A bad index, a null item or a null list all give
     * 0.
     */
    private final int getSubEntryCount(int i) {
        // The size check and the get share one synchronized block, so a thread that swaps or
        // shrinks items under the same lock cannot change the list between the bounds check and
        // the read. Every getter below follows this shape.
        synchronized (this.lock) {
            ArrayList arrayList = this.items;
            if (arrayList == null || i < 0 || i >= arrayList.size()) {
                return 0;
            }
            // A null element in items counts as 0 here; getLevel uses this result for type 1 rows.
            Flare flareVar = (Flare) this.items.get(i);
            return (flareVar == null || flareVar.linkedEvents == null) ? 0 : flareVar.linkedEvents.size();
        }
    }

    /**
     * A null, empty or literal "null" title falls back to the shared fallback string, the same
     * rule used by the other text getters here.
     */
    private final String getItemTitle(int i) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                // A bad index gives the fallback string rather than an empty string, so the title
                // slot has text even then.
                return this.owner.getResources().getString(2131689656);
            }
            // The title is the CmeEvent's activeRegionNum, and the fallback lookup below still
            // runs inside the lock.
            String str = ((CmeEvent) this.items.get(i)).activeRegionNum;
            // The literal text "null" is treated the same as a missing value.
            if (str != null && !str.isEmpty() && !str.equals("null")) {
                return str;
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * Counts a GstsRecord's details under the lock for getLevel's type 2 branch; a bad index, a
     * null record or a null details list all give 0.
     */
    private final int getEntryCount(int i) {
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                GstsRecord gstsRecordVar = (GstsRecord) this.items.get(i);
                if (gstsRecordVar != null) {
                    ArrayList arrayList = gstsRecordVar.details;
                    if (arrayList != null) {
                        return arrayList.size();
                    }
                }
                return 0;
            }
            return 0;
        }
    }

    /**
     * Counts an HsssRecord's linkedEvents for getLevel's type 3 branch, with the same zero results
     * as getEntryCount for a bad index or a null record or list.
     */
    private final int getDetailCount(int i) {
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                HsssRecord hsssRecordVar = (HsssRecord) this.items.get(i);
                if (hsssRecordVar != null) {
                    ArrayList arrayList = hsssRecordVar.linkedEvents;
                    if (arrayList != null) {
                        return arrayList.size();
                    }
                }
                return 0;
            }
            return 0;
        }
    }

    /**
     * Unlike the title getters, this returns "" on a bad index, and returns the id as stored, with
     * no fallback for null.
     */
    private final String getItemSummary(int i) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            // getItemCode returns this for type 0, so a null activityId reaches that caller as
            // null.
            return ((CmeEvent) this.items.get(i)).activityId;
        }
    }

    /**
     * Counts an MpcsEvent's linkedEvents for getLevel's type 5 branch; a bad index, a null event
     * or a null list gives 0.
     */
    private final int getMpcsEventCount(int i) {
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                MpcsEvent mpcsEventVar = (MpcsEvent) this.items.get(i);
                if (mpcsEventVar != null) {
                    ArrayList arrayList = mpcsEventVar.linkedEvents;
                    if (arrayList != null) {
                        return arrayList.size();
                    }
                }
                return 0;
            }
            return 0;
        }
    }

    /**
     * Counts an RbesEvent's linkedEvents for getLevel's type 7 branch; a bad index, a null event
     * or a null list gives 0.
     */
    private final int getRbesEntryCount(int i) {
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                RbesEvent rbesEventVar = (RbesEvent) this.items.get(i);
                if (rbesEventVar != null) {
                    ArrayList arrayList = rbesEventVar.linkedEvents;
                    if (arrayList != null) {
                        return arrayList.size();
                    }
                }
                return 0;
            }
            return 0;
        }
    }

    /**
     * Counts a SepEvent's linkedEvents for getLevel's type 8 branch, the only explicit case for 8
     * in this class; every missing step gives 0.
     */
    private final int getSepChildCount(int i) {
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                SepEvent sepEventVar = (SepEvent) this.items.get(i);
                if (sepEventVar != null) {
                    ArrayList arrayList = sepEventVar.linkedEvents;
                    if (arrayList != null) {
                        return arrayList.size();
                    }
                }
                return 0;
            }
            return 0;
        }
    }

    /**
     * Reads a CmeEvent's sourceLocation with the fallback rule shared by the title getters;
     * getSpeedCode returns it for type 0.
     */
    private final String getItemUnit(int i) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return this.owner.getResources().getString(2131689656);
            }
            String str = ((CmeEvent) this.items.get(i)).sourceLocation;
            if (str != null && !str.isEmpty() && !str.equals("null")) {
                return str;
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * Reads a CmeEvent's note with the same fallback rule, all inside the lock; getItemSource
     * returns it for type 0.
     */
    private final String getItemNote(int i) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return this.owner.getResources().getString(2131689656);
            }
            String str = ((CmeEvent) this.items.get(i)).note;
            if (str != null && !str.isEmpty() && !str.equals("null")) {
                return str;
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * While dirty is set the list reports as empty, even if items still holds entries.
     */
    private final int countCmeItems() {
        // Reached from getItemCountForType for type 0. The other per-type counters repeat this
        // body, and isReady relies on the result to decide whether to show its empty-list toast.
        synchronized (this.lock) {
            if (this.dirty) {
                return 0;
            }
            ArrayList arrayList = this.items;
            if (arrayList == null) {
                return 0;
            }
            return arrayList.size();
        }
    }

    /**
     * Only the raw string is read under the lock. The fallback lookup and formatting happen after
     * the lock is released.
     */
    private final String getItemDescription(int i) {
        String str;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                // Reads the CmeEvent's startTime; getItemValue returns this result for type 0.
                str = ((CmeEvent) this.items.get(i)).startTime;
            } else {
                // A bad index stores an empty string, which the check below maps to the fallback
                // string, so this getter never returns empty text.
                str = "";
            }
        }
        // Null, empty or "null" gives the fallback string; any other value goes through
        // ReportDataSet.formatTime.
        return (str == null || str.isEmpty() || str.equals("null")) ? this.owner.getResources().getString(2131689656) : ReportDataSet.formatTime(str);
    }

    /**
     * Same body as countCmeItems; reached for type 1.
     */
    private final int countFlareItems() {
        synchronized (this.lock) {
            if (this.dirty) {
                return 0;
            }
            ArrayList arrayList = this.items;
            if (arrayList == null) {
                return 0;
            }
            return arrayList.size();
        }
    }

    /**
     * Same body as countCmeItems; reached for type 2.
     */
    private final int countGstsItems() {
        synchronized (this.lock) {
            if (this.dirty) {
                return 0;
            }
            ArrayList arrayList = this.items;
            if (arrayList == null) {
                return 0;
            }
            return arrayList.size();
        }
    }

    /**
     * Same body as countCmeItems; reached for type 3.
     */
    private final int countHsssItems() {
        synchronized (this.lock) {
            if (this.dirty) {
                return 0;
            }
            ArrayList arrayList = this.items;
            if (arrayList == null) {
                return 0;
            }
            return arrayList.size();
        }
    }

    /**
     * Same body as countCmeItems; reached for type 4.
     */
    private final int countIpssItems() {
        synchronized (this.lock) {
            if (this.dirty) {
                return 0;
            }
            ArrayList arrayList = this.items;
            if (arrayList == null) {
                return 0;
            }
            return arrayList.size();
        }
    }

    /**
     * Same body as countCmeItems; reached for type 5.
     */
    private final int countMpcsItems() {
        synchronized (this.lock) {
            if (this.dirty) {
                return 0;
            }
            ArrayList arrayList = this.items;
            if (arrayList == null) {
                return 0;
            }
            return arrayList.size();
        }
    }

    /**
     * The only counter that ignores dirty, so notifications stay countable while the flag is set.
     */
    private final int countNotificationItems() {
        // Reached for type 6. Because dirty is not checked, isReady shows the notifications'
        // empty-list toast only when items is really null or empty.
        synchronized (this.lock) {
            ArrayList arrayList = this.items;
            if (arrayList == null) {
                return 0;
            }
            return arrayList.size();
        }
    }

    /**
     * Same body as countCmeItems; reached for type 7.
     */
    private final int countRbesItems() {
        synchronized (this.lock) {
            if (this.dirty) {
                return 0;
            }
            ArrayList arrayList = this.items;
            if (arrayList == null) {
                return 0;
            }
            return arrayList.size();
        }
    }

    /**
     * Reads an HsssRecord's eventTime for getItemDetail's type 3 branch. A bad index leaves an
     * empty string, which the check after the lock turns into the fallback string.
     */
    private final String getHsssText(int i) {
        String str;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                str = ((HsssRecord) this.items.get(i)).eventTime;
            } else {
                str = "";
            }
        }
        return (str == null || str.isEmpty() || str.equals("null")) ? this.owner.getResources().getString(2131689656) : ReportDataSet.formatTime(str);
    }

    /**
     * Same shape as getHsssText, for an IpssEvent's eventTime; reached for type 4.
     */
    private final String getIpssText(int i) {
        String str;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                str = ((IpssEvent) this.items.get(i)).eventTime;
            } else {
                str = "";
            }
        }
        return (str == null || str.isEmpty() || str.equals("null")) ? this.owner.getResources().getString(2131689656) : ReportDataSet.formatTime(str);
    }

    /**
     * Same shape as getHsssText, for an MpcsEvent's eventTime; reached for type 5.
     */
    private final String getMpcsText(int i) {
        String str;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                str = ((MpcsEvent) this.items.get(i)).eventTime;
            } else {
                str = "";
            }
        }
        return (str == null || str.isEmpty() || str.equals("null")) ? this.owner.getResources().getString(2131689656) : ReportDataSet.formatTime(str);
    }

    /**
     * Same shape as getHsssText, for an RbesEvent's eventTime; reached for type 7.
     */
    private final String getRbesText(int i) {
        String str;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                str = ((RbesEvent) this.items.get(i)).eventTime;
            } else {
                str = "";
            }
        }
        return (str == null || str.isEmpty() || str.equals("null")) ? this.owner.getResources().getString(2131689656) : ReportDataSet.formatTime(str);
    }

    /**
     * Joins instrument names with newlines and no trailing newline. For example, names "A" and "B"
     * give "A\nB". No instruments, a null item or a bad index give the fallback string.
     */
    private final String getAllSubEntries(int i) {
        // The whole join runs under the lock, so no other holder of lock can replace items while
        // the names are read. getFullDetail returns this for type 0.
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                CmeEvent itemVar = (CmeEvent) this.items.get(i);
                // A null event and a null or empty instruments list all give size 0, and so the
                // fallback string.
                int size = itemVar != null && itemVar.instruments != null ? itemVar.instruments.size() : 0;
                if (size <= 0) {
                    return this.owner.getResources().getString(2131689656);
                }
                StringBuilder builder = new StringBuilder();
                // The first name is appended without a separator, so the output never starts with
                // a newline.
                boolean first = true;
                // For three instruments named "A", "B" and "C", j = 0 appends "A", j = 1 appends
                // "\nB" and j = 2 appends "\nC", giving "A\nB\nC".
                for (int j = 0; j < size; j++) {
                    CmeInstrument cmeInstrumentVar = null;
                    if (itemVar.instruments != null && j >= 0 && j <= itemVar.instruments.size() - 1) {
                        cmeInstrumentVar = (CmeInstrument) itemVar.instruments.get(j);
                    }
                    String str = cmeInstrumentVar.name;
                    if (first) {
                        builder.append(str);
                        first = false;
                    } else {
                        builder.append("\n");
                        builder.append(str);
                    }
                }
                return builder.toString();
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * Same joining rule as getAllSubEntries, applied to a Flare's instruments.
     */
    private final String getAllFlareDetails(int i) {
        // Reached through getFullDetail for type 1. It joins each FlrsInstrument's displayName,
        // where the CmeEvent version joins name.
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                Flare flareVar = (Flare) this.items.get(i);
                int size = flareVar != null && flareVar.instruments != null ? flareVar.instruments.size() : 0;
                if (size <= 0) {
                    return this.owner.getResources().getString(2131689656);
                }
                StringBuilder builder = new StringBuilder();
                boolean first = true;
                for (int j = 0; j < size; j++) {
                    FlrsInstrument flrsInstrumentVar = null;
                    if (flareVar.instruments != null && j >= 0 && j <= flareVar.instruments.size() - 1) {
                        flrsInstrumentVar = (FlrsInstrument) flareVar.instruments.get(j);
                    }
                    String str = flrsInstrumentVar.displayName;
                    if (first) {
                        builder.append(str);
                        first = false;
                    } else {
                        builder.append("\n");
                        builder.append(str);
                    }
                }
                return builder.toString();
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * Same joining rule, applied to an HsssRecord's instruments.
     */
    private final String getAllHsssDetails(int i) {
        // Reached through getFullDetail for type 3; it joins HsssInstrument displayName values
        // under the lock.
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                HsssRecord hsssRecordVar = (HsssRecord) this.items.get(i);
                int size = hsssRecordVar != null && hsssRecordVar.instruments != null ? hsssRecordVar.instruments.size() : 0;
                if (size <= 0) {
                    return this.owner.getResources().getString(2131689656);
                }
                StringBuilder builder = new StringBuilder();
                boolean first = true;
                for (int j = 0; j < size; j++) {
                    HsssInstrument hsssInstrumentVar = null;
                    if (hsssRecordVar.instruments != null && j >= 0 && j <= hsssRecordVar.instruments.size() - 1) {
                        hsssInstrumentVar = (HsssInstrument) hsssRecordVar.instruments.get(j);
                    }
                    String str = hsssInstrumentVar.displayName;
                    if (first) {
                        builder.append(str);
                        first = false;
                    } else {
                        builder.append("\n");
                        builder.append(str);
                    }
                }
                return builder.toString();
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * Same joining rule, applied to an IpssEvent's instruments.
     */
    private final String getAllIpssDetails(int i) {
        // Reached through getFullDetail for type 4; it joins IpssInstrument displayName values
        // under the lock.
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                IpssEvent ipssEventVar = (IpssEvent) this.items.get(i);
                int size = ipssEventVar != null && ipssEventVar.instruments != null ? ipssEventVar.instruments.size() : 0;
                if (size <= 0) {
                    return this.owner.getResources().getString(2131689656);
                }
                StringBuilder builder = new StringBuilder();
                boolean first = true;
                for (int j = 0; j < size; j++) {
                    IpssInstrument ipssInstrumentVar = null;
                    if (ipssEventVar.instruments != null && j >= 0 && j <= ipssEventVar.instruments.size() - 1) {
                        ipssInstrumentVar = (IpssInstrument) ipssEventVar.instruments.get(j);
                    }
                    String str = ipssInstrumentVar.displayName;
                    if (first) {
                        builder.append(str);
                        first = false;
                    } else {
                        builder.append("\n");
                        builder.append(str);
                    }
                }
                return builder.toString();
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * Same joining rule, applied to an MpcsEvent's instruments.
     */
    private final String getAllMpcsDetails(int i) {
        // Reached through getFullDetail for type 5; it joins MpcsInstrument displayName values
        // under the lock.
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                MpcsEvent mpcsEventVar = (MpcsEvent) this.items.get(i);
                int size = mpcsEventVar != null && mpcsEventVar.instruments != null ? mpcsEventVar.instruments.size() : 0;
                if (size <= 0) {
                    return this.owner.getResources().getString(2131689656);
                }
                StringBuilder builder = new StringBuilder();
                boolean first = true;
                for (int j = 0; j < size; j++) {
                    MpcsInstrument mpcsInstrumentVar = null;
                    if (mpcsEventVar.instruments != null && j >= 0 && j <= mpcsEventVar.instruments.size() - 1) {
                        mpcsInstrumentVar = (MpcsInstrument) mpcsEventVar.instruments.get(j);
                    }
                    String str = mpcsInstrumentVar.displayName;
                    if (first) {
                        builder.append(str);
                        first = false;
                    } else {
                        builder.append("\n");
                        builder.append(str);
                    }
                }
                return builder.toString();
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * Same joining rule, applied to the names of an RbesEvent's entries.
     */
    private final String getAllRbesDetails(int i) {
        // Reached through getFullDetail for type 7; it joins RbesInstrument displayName values
        // under the lock.
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                RbesEvent rbesEventVar = (RbesEvent) this.items.get(i);
                int size = rbesEventVar != null && rbesEventVar.instruments != null ? rbesEventVar.instruments.size() : 0;
                if (size <= 0) {
                    return this.owner.getResources().getString(2131689656);
                }
                StringBuilder builder = new StringBuilder();
                boolean first = true;
                for (int j = 0; j < size; j++) {
                    RbesInstrument rbesEntryVar = null;
                    if (rbesEventVar.instruments != null && j >= 0 && j <= rbesEventVar.instruments.size() - 1) {
                        rbesEntryVar = (RbesInstrument) rbesEventVar.instruments.get(j);
                    }
                    String str = rbesEntryVar.displayName;
                    if (first) {
                        builder.append(str);
                        first = false;
                    } else {
                        builder.append("\n");
                        builder.append(str);
                    }
                }
                return builder.toString();
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * Returns the id of the linked event at index, or "" when the item index is bad, the item is
     * null or getLinkedEvent returns null.
     */
    private final String getSubEntryValue(int i, int index) {
        // Two bounds checks apply: this one on the item, then CmeEvent.getLinkedEvent's own check
        // on index, which returns null out of range or when linkedEvents is null. Either bad index
        // therefore ends as an empty string. getValueByType returns this for type 0.
        synchronized (this.lock) {
            String str = "";
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            CmeEvent itemVar = (CmeEvent) this.items.get(i);
            if (itemVar != null) {
                LinkedEvent linkedEventVar = itemVar.getLinkedEvent(index);
                if (linkedEventVar != null) {
                    str = linkedEventVar.activityId;
                }
            }
            return str;
        }
    }

    /**
     * Same contract as getSubEntryValue, for a Flare's linked events.
     */
    private final String getFlareValue(int i, int index) {
        // Reached through getValueByType for type 1; a null flare or a null from
        // Flare.getLinkedEvent leaves the empty string set above.
        synchronized (this.lock) {
            String str = "";
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            Flare flareVar = (Flare) this.items.get(i);
            if (flareVar != null) {
                app.flrs.LinkedEvent linkedEventVar = flareVar.getLinkedEvent(index);
                if (linkedEventVar != null) {
                    str = linkedEventVar.activityId;
                }
            }
            return str;
        }
    }

    /**
     * Same contract, for a GstsRecord's details.
     */
    private final String getGstsValue(int i, int index) {
        // Reached through getValueByType for type 2; the detail comes from GstsRecord.getDetail,
        // and a null result leaves the empty string.
        synchronized (this.lock) {
            String str = "";
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            GstsRecord gstsRecordVar = (GstsRecord) this.items.get(i);
            if (gstsRecordVar != null) {
                GstsLinkedEvent gstsDetailVar = gstsRecordVar.getDetail(index);
                if (gstsDetailVar != null) {
                    str = gstsDetailVar.activityId;
                }
            }
            return str;
        }
    }

    /**
     * Same contract, for an HsssRecord's linked events.
     */
    private final String getHsssValue(int i, int index) {
        // Reached through getValueByType for type 3; a null record or a null linked event leaves
        // the empty string.
        synchronized (this.lock) {
            String str = "";
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            HsssRecord hsssRecordVar = (HsssRecord) this.items.get(i);
            if (hsssRecordVar != null) {
                HsssLinkedEvent hsssLinkedEventVar = hsssRecordVar.getLinkedEvent(index);
                if (hsssLinkedEventVar != null) {
                    str = hsssLinkedEventVar.activityId;
                }
            }
            return str;
        }
    }

    /**
     * Same contract, for an MpcsEvent's linked events.
     */
    private final String getMpcsValue(int i, int index) {
        // Reached through getValueByType for type 5; a null event or a null linked event leaves
        // the empty string.
        synchronized (this.lock) {
            String str = "";
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            MpcsEvent mpcsEventVar = (MpcsEvent) this.items.get(i);
            if (mpcsEventVar != null) {
                MpcsLinkedEvent mpcsLinkedEventVar = mpcsEventVar.getLinkedEvent(index);
                if (mpcsLinkedEventVar != null) {
                    str = mpcsLinkedEventVar.activityId;
                }
            }
            return str;
        }
    }

    /**
     * Same contract, for an RbesEvent's entries.
     */
    private final String getRbesValue(int i, int index) {
        // Reached through getValueByType for type 7; the entry comes from RbesEvent.getEntry, and
        // its activityId is returned.
        synchronized (this.lock) {
            String str = "";
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            RbesEvent rbesEventVar = (RbesEvent) this.items.get(i);
            if (rbesEventVar != null) {
                RbesLinkedEvent rbesDetailVar = rbesEventVar.getEntry(index);
                if (rbesDetailVar != null) {
                    str = rbesDetailVar.activityId;
                }
            }
            return str;
        }
    }

    /**
     * Type 0 reads the CmeEvent title. All other types read the label of a Flare item.
     */
    public String getItemLabel(int i) {
        // Only type 0 has a case of its own; types 1 to 8 and any other value take the default
        // branch below.
        switch (this.type) {
            case 0:
                return getItemTitle(i);
            default:
                synchronized (this.lock) {
                    if (this.items != null && i >= 0 && i < this.items.size()) {
                        // The default branch shows Flare.sourceLocation, and the fallback check
                        // runs while the lock is still held.
                        String str = ((Flare) this.items.get(i)).sourceLocation;
                        if (str == null || str.isEmpty() || str.equals("null")) {
                            return this.owner.getResources().getString(2131689656);
                        }
                        return str;
                    }
                    return this.owner.getResources().getString(2131689656);
                }
        }
    }

    /**
     * Type 0 delegates to getItemSummary. All other types return the IpssEvent id, or "" on a bad
     * index.
     */
    public String getItemCode(int i) {
        // Type 0 goes to getItemSummary. Every other type, including the default, casts to
        // IpssEvent and returns activityId as stored.
        switch (this.type) {
            case 0:
                return getItemSummary(i);
            default:
                synchronized (this.lock) {
                    if (this.items != null && i >= 0 && i < this.items.size()) {
                        return ((IpssEvent) this.items.get(i)).activityId;
                    }
                    return "";
                }
        }
    }

    /**
     * Builds "<label>: <latitude>, <label>: <longitude> (HEEQ)". The doubles use Java's default
     * text, so 12.0 prints as "12.0". A bad item index prints 0.0 for both.
     */
    public String formatSubEntryDetails(int i, int index) {
        // For latitude 12.5 and longitude -30.0 the text is "<label>: 12.5, <label>: -30.0
        // (HEEQ)"; the two labels are looked up from string resources on each call.
        StringBuilder sb = new StringBuilder();
        sb.append(this.owner.getResources().getString(2131689523) + ": ");
        double latitude;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                // Only the latitude is copied out under this lock; the appends and resource
                // lookups happen after it is released.
                latitude = ((CmeEvent) this.items.get(i)).getAnalysis(index).latitude;
            } else {
                // A bad item index falls back to 0.0, so the caller still gets a complete line
                // rather than a fallback marker.
                latitude = 0.0d;
            }
        }
        sb.append(latitude);
        sb.append(", ");
        sb.append(this.owner.getResources().getString(2131689528) + ": ");
        // getHeeqValue takes the lock again on its own, after the latitude block has released it.
        sb.append(getHeeqValue(i, index));
        sb.append(" (HEEQ)");
        return sb.toString();
    }

    /**
     * Appends a degree sign to the angle. For example, 45.5 becomes "45.5°", and a bad item index
     * gives "0.0°".
     */
    public String formatAngle(int i, int index) {
        // StringBuilder.append(double) uses Double.toString, so whole values keep a ".0", and
        // magnitudes from 10 million up, or nonzero ones below 0.001, switch to E notation, as in
        // "1.0E7°".
        StringBuilder sb = new StringBuilder();
        double angle;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                angle = ((CmeEvent) this.items.get(i)).getAnalysis(index).angle;
            } else {
                angle = 0.0d;
            }
        }
        sb.append(angle);
        sb.append("°");
        return sb.toString();
    }

    public String getClassLabel(int i, int index) {
        int classificationValue;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                // The CmeAnalysis level is copied under the lock, and the string is chosen after
                // the lock is released.
                classificationValue = ((CmeEvent) this.items.get(i)).getAnalysis(index).level;
            } else {
                classificationValue = 0;
            }
        }
        // Classification 0, 1 and 2 each map to their own string, and any other value maps to the
        // fallback string. An out-of-range item index yields 0, so it shows the class-0 string,
        // not the fallback.
        if (classificationValue != 0) {
            if (classificationValue != 1) {
                if (classificationValue != 2) {
                    return this.owner.getResources().getString(2131689656);
                }
                return this.owner.getResources().getString(2131689527);
            }
            return this.owner.getResources().getString(2131689525);
        }
        return this.owner.getResources().getString(2131689526);
    }

    /**
     * Reads the catalog of an IpssEvent, with the shared fallback rule for null, empty or "null".
     */
    public String getItemError(int i) {
        // The IpssEvent's catalog is read and checked while the lock is held; getItemStatus
        // applies the same rule to a CmeEvent's catalog.
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return this.owner.getResources().getString(2131689656);
            }
            String str = ((IpssEvent) this.items.get(i)).catalog;
            if (str != null && !str.isEmpty() && !str.equals("null")) {
                return str;
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * A bad item index gives 0.0, not a fallback marker.
     */
    public double getHeeqValue(int i, int index) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return 0.0d;
            }
            // Returns the analysis's longitude as a raw double; formatSubEntryDetails appends it
            // using Double.toString.
            return ((CmeEvent) this.items.get(i)).getAnalysis(index).longitude;
        }
    }

    /**
     * Notification accessors return "" on a bad index, not the fallback string.
     */
    public String getIssuer(int i) {
        // Returns the NotificationItem's body field as stored; the empty-string result applies
        // only to a bad index.
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                return ((NotificationItem) this.items.get(i)).body;
            }
            return "";
        }
    }

    /**
     * Reads the analysis's note, which buildFullReport shows as the last field of each block. The
     * fallback covers a bad item index as well as a null, empty or "null" note, and it is looked
     * up inside the lock.
     */
    public String getSubEntryFlag(int i, int index) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return this.owner.getResources().getString(2131689656);
            }
            String str = ((CmeEvent) this.items.get(i)).getAnalysis(index).note;
            if (str == null || str.isEmpty() || str.equals("null")) {
                return this.owner.getResources().getString(2131689656);
            }
            return str;
        }
    }

    /**
     * Returns the NotificationItem's msgId as stored, or an empty string for a bad index, with no
     * fallback lookup.
     */
    public String getSubEntryCode(int i) {
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                return ((NotificationItem) this.items.get(i)).msgId;
            }
            return "";
        }
    }

    /**
     * The analysis's accurate flag picks one of two strings; the flag is copied under the lock and
     * the lookup happens after.
     */
    public String getFlagText(int i, int index) {
        boolean activePredicted;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                activePredicted = ((CmeEvent) this.items.get(i)).getAnalysis(index).accurate;
            } else {
                activePredicted = false;
            }
        }
        // An out-of-range item index yields false, so the caller sees the inactive text, not the
        // fallback string.
        if (activePredicted) {
            return this.owner.getResources().getString(2131689723);
        }
        return this.owner.getResources().getString(2131689655);
    }

    /**
     * Only a non-empty value other than "null" is formatted. Anything else, including a bad index,
     * gives the fallback string.
     */
    public String getSubEntryNote(int i) {
        // Reads the notification's issueTime; formatTime then runs outside the lock.
        String str;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                str = ((NotificationItem) this.items.get(i)).issueTime;
            } else {
                str = "";
            }
        }
        if (str != null && !str.isEmpty() && !str.equals("null")) {
            return ReportDataSet.formatTime(str);
        }
        return this.owner.getResources().getString(2131689656);
    }

    /**
     * Appends " km/s" to the speed. For example, 450.0 becomes "450.0 km/s", and a bad item index
     * gives "0.0 km/s".
     */
    public String formatSpeed(int i, int index) {
        // The unit is fixed text rather than a resource, so it stays " km/s" in every locale, and
        // the number uses Double.toString as in formatAngle.
        StringBuilder sb = new StringBuilder();
        double speed;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                speed = ((CmeEvent) this.items.get(i)).getAnalysis(index).speed;
            } else {
                speed = 0.0d;
            }
        }
        sb.append(speed);
        sb.append(" km/s");
        return sb.toString();
    }

    /**
     * Returns the NotificationItem's type field as stored, or an empty string for a bad index.
     */
    public String getSubEntryTime(int i) {
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                return ((NotificationItem) this.items.get(i)).type;
            }
            return "";
        }
    }

    /**
     * Only the analysis count is read under this lock. Each field accessor below takes the lock
     * again for its own read.
     */
    public String buildFullReport(int i) {
        // With two analyses the report has 2 × 9 = 18 lines: eight labelled fields and the
        // separator for each. The count is fixed here, so analyses added after this read are left
        // out of the report.
        int subEntryCount;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                ArrayList analyses = ((CmeEvent) this.items.get(i)).analyses;
                // A null analyses list counts as 0, the same as a bad item index.
                subEntryCount = analyses != null ? analyses.size() : 0;
            } else {
                subEntryCount = 0;
            }
        }
        // An item with no analyses, or a bad index, returns the fallback string, not an empty
        // report.
        if (subEntryCount == 0) {
            return this.owner.getResources().getString(2131689656);
        }
        StringBuilder sb = new StringBuilder();
        // Each analysis becomes eight "label : value" lines followed by a dashed separator line,
        // so the report ends with a separator.
        for (int j = 0; j < subEntryCount; j++) {
            // Each getter below takes the item index i and the analysis index j, locks again and
            // looks up its own text. The labels here end in " : ", while formatSubEntryDetails
            // uses ": ".
            sb.append(this.owner.getResources().getString(2131689533) + " : ");
            sb.append(getSubEntryName(i, j));
            sb.append("\n");
            sb.append(this.owner.getResources().getString(2131689521) + " : ");
            sb.append(formatSubEntryDetails(i, j));
            sb.append("\n");
            sb.append(this.owner.getResources().getString(2131689522) + " : ");
            sb.append(formatAngle(i, j));
            sb.append("\n");
            sb.append(this.owner.getResources().getString(2131689532) + " : ");
            sb.append(formatSpeed(i, j));
            sb.append("\n");
            sb.append(this.owner.getResources().getString(2131689535) + " : ");
            sb.append(getSubEntryStatus(i, j));
            sb.append("\n");
            sb.append(this.owner.getResources().getString(2131689531) + " : ");
            sb.append(getFlagText(i, j));
            sb.append("\n");
            sb.append(this.owner.getResources().getString(2131689524) + " : ");
            sb.append(getClassLabel(i, j));
            sb.append("\n");
            sb.append(this.owner.getResources().getString(2131689530) + " : ");
            sb.append(getSubEntryFlag(i, j));
            sb.append("\n");
            sb.append("--------------------------------------------------------\n");
        }
        return sb.toString();
    }

    /**
     * Returns the MpcsEvent's mpcId as stored, or an empty string for a bad index.
     */
    public String getFlareCode(int i) {
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                return ((MpcsEvent) this.items.get(i)).mpcId;
            }
            return "";
        }
    }

    /**
     * Formats the analysis time with the shared rule: null, empty or "null" gives the fallback
     * string.
     */
    public String getSubEntryName(int i, int index) {
        // Reads the analysis's time, the first field of each buildFullReport block, and formats it
        // after the lock is released.
        String str;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                str = ((CmeEvent) this.items.get(i)).getAnalysis(index).time;
            } else {
                str = "";
            }
        }
        return (str == null || str.isEmpty() || str.equals("null")) ? this.owner.getResources().getString(2131689656) : ReportDataSet.formatTime(str);
    }

    /**
     * Reads a CmeEvent's catalog with the shared fallback rule, all inside the lock.
     */
    public String getItemStatus(int i) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return this.owner.getResources().getString(2131689656);
            }
            String str = ((CmeEvent) this.items.get(i)).catalog;
            if (str != null && !str.isEmpty() && !str.equals("null")) {
                return str;
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * Reads the analysis's type, the fifth field of each buildFullReport block; the fallback
     * applies to a bad item index or to a null, empty or "null" value.
     */
    public String getSubEntryStatus(int i, int index) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return this.owner.getResources().getString(2131689656);
            }
            String str = ((CmeEvent) this.items.get(i)).getAnalysis(index).type;
            if (str == null || str.isEmpty() || str.equals("null")) {
                return this.owner.getResources().getString(2131689656);
            }
            return str;
        }
    }

    /**
     * Reads the Flare's peakTime and formats it with formatTime after the lock is released.
     */
    public String getFlareNote(int i) {
        String str;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                str = ((Flare) this.items.get(i)).peakTime;
            } else {
                str = "";
            }
        }
        return (str == null || str.isEmpty() || str.equals("null")) ? this.owner.getResources().getString(2131689656) : ReportDataSet.formatTime(str);
    }

    /**
     * Reads the Flare's beginTime with the same format-or-fallback rule.
     */
    public String getFlareTitle(int i) {
        String str;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                str = ((Flare) this.items.get(i)).beginTime;
            } else {
                str = "";
            }
        }
        return (str == null || str.isEmpty() || str.equals("null")) ? this.owner.getResources().getString(2131689656) : ReportDataSet.formatTime(str);
    }

    /**
     * Returns the RbesEvent's rbeId as stored, or an empty string for a bad index.
     */
    public String getItemCodeText(int i) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            return ((RbesEvent) this.items.get(i)).rbeId;
        }
    }

    /**
     * Type 0 reads the CmeEvent location. Other types read the IpssEvent location, with the same
     * fallback rule.
     */
    public String getSpeedCode(int i) {
        switch (this.type) {
            case 0:
                return getItemUnit(i);
            default:
                synchronized (this.lock) {
                    if (this.items != null && i >= 0 && i < this.items.size()) {
                        // The default branch reads IpssEvent.location and applies the fallback
                        // rule inside the lock.
                        String str = ((IpssEvent) this.items.get(i)).location;
                        if (str == null || str.isEmpty() || str.equals("null")) {
                            return this.owner.getResources().getString(2131689656);
                        }
                        return str;
                    }
                    return this.owner.getResources().getString(2131689656);
                }
        }
    }

    /**
     * Returns the SepEvent's sepId as stored, or an empty string for a bad index.
     */
    public String getItemUnitText(int i) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            return ((SepEvent) this.items.get(i)).sepId;
        }
    }

    /**
     * Type 0 reads the CmeEvent note. Other types read the Flare source, with the same fallback
     * rule.
     */
    public String getItemSource(int i) {
        switch (this.type) {
            case 0:
                return getItemNote(i);
            default:
                synchronized (this.lock) {
                    if (this.items != null && i >= 0 && i < this.items.size()) {
                        // The default branch reads Flare.activeRegionNum, the same field
                        // getItemTitle reads from a CmeEvent.
                        String str = ((Flare) this.items.get(i)).activeRegionNum;
                        if (str == null || str.isEmpty() || str.equals("null")) {
                            return this.owner.getResources().getString(2131689656);
                        }
                        return str;
                    }
                    return this.owner.getResources().getString(2131689656);
                }
        }
    }

    /**
     * Reads the Flare's classType with the shared fallback rule, all inside the lock.
     */
    public String getItemFlag(int i) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return this.owner.getResources().getString(2131689656);
            }
            String str = ((Flare) this.items.get(i)).classType;
            if (str != null && !str.isEmpty() && !str.equals("null")) {
                return str;
            }
            return this.owner.getResources().getString(2131689656);
        }
    }

    /**
     * Each type's counter honours dirty except the notifications counter (type 6). The default
     * branch honours it too.
     */
    public final int getItemCountForType() {
        // isReady calls this right after rebuilding the adapter to decide whether to show an
        // empty-list toast. While dirty is set, every type but 6 shows that toast even if items
        // holds rows.
        switch (this.type) {
            case 0:
                return countCmeItems();
            case 1:
                return countFlareItems();
            case 2:
                return countGstsItems();
            case 3:
                return countHsssItems();
            case 4:
                return countIpssItems();
            case 5:
                return countMpcsItems();
            case 6:
                return countNotificationItems();
            case 7:
                return countRbesItems();
            default:
                // Reached for type 8 and any value not listed; it applies the same rule as the
                // per-type counters, written inline.
                synchronized (this.lock) {
                    if (this.dirty) {
                        return 0;
                    }
                    ArrayList arrayList = this.items;
                    if (arrayList != null) {
                        return arrayList.size();
                    }
                    return 0;
                }
        }
    }

    /**
     * Type 0 formats the CmeEvent time. Other types format the GstsRecord time with the same
     * fallback rule.
     */
    public String getItemValue(int i) {
        switch (this.type) {
            case 0:
                return getItemDescription(i);
            default:
                String str;
                synchronized (this.lock) {
                    if (this.items != null && i >= 0 && i < this.items.size()) {
                        // The default branch reads GstsRecord.summary and passes it through
                        // formatTime like the time fields, so text that does not parse as a time
                        // is shown as it is.
                        str = ((GstsRecord) this.items.get(i)).summary;
                    } else {
                        str = "";
                    }
                }
                return (str == null || str.isEmpty() || str.equals("null")) ? this.owner.getResources().getString(2131689656) : ReportDataSet.formatTime(str);
        }
    }

    @Override
    public final void refresh() {
        // Each type cancels its own worker name; type 8 and any unlisted type cancel the Seps
        // worker.
        switch (this.type) {
            case 0:
                // Each name here must equal the unique work name used in onSecondary and
                // onOtherState for the same type, or the cancel will not reach the scheduled work.
                cancelWork("CmesWorker");
                return;
            case 1:
                cancelWork("FlrsWorker");
                return;
            case 2:
                cancelWork("GstsWorker");
                return;
            case 3:
                cancelWork("HsssWorker");
                return;
            case 4:
                cancelWork("IpssWorker");
                return;
            case 5:
                cancelWork("MpcsWorker");
                return;
            case 6:
                cancelWork("NotificationsWorker");
                return;
            case 7:
                cancelWork("RbesWorker");
                return;
            default:
                cancelWork("SepsWorker");
                return;
        }
    }

    // Cancels the unique work with the given name while the fragment is attached.
    private void cancelWork(String workName) {
        // Nothing is cancelled when the owner is null, not added or has no activity, and the
        // caller is not told.
        Fragment fragment = this.owner;
        if (fragment != null && fragment.isAdded()) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                WorkManager workManager = WorkManager.getInstance(activity);
                // Cancelling by unique name reaches both the one-time and the periodic request,
                // since onSecondary and onOtherState enqueue them under this same name.
                workManager.cancelUniqueWork(workName);
                // pruneWork drops finished work records, including ones just cancelled, from
                // WorkManager's store.
                workManager.pruneWork();
            }
        }
    }

    public String getFlareTime(int i) {
        String str;
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                str = ((Flare) this.items.get(i)).endTime;
            } else {
                str = "";
            }
        }
        return (str == null || str.isEmpty() || str.equals("null")) ? this.owner.getResources().getString(2131689656) : ReportDataSet.formatTime(str);
    }

    @Override
    public final void onSecondary(boolean replaceExisting) {
        switch (this.type) {
            case 0:
                // The unique work names match those cancelled in refresh. Each type reuses one
                // name, so the policy decides whether a new request replaces a queued one.
                enqueueOneTimeWork("CmesWorker", CmesWorker.class, replaceExisting);
                return;
            case 1:
                enqueueOneTimeWork("FlrsWorker", FlrsWorker.class, replaceExisting);
                return;
            case 2:
                enqueueOneTimeWork("GstsWorker", GstsWorker.class, replaceExisting);
                return;
            case 3:
                enqueueOneTimeWork("HsssWorker", HsssWorker.class, replaceExisting);
                return;
            case 4:
                enqueueOneTimeWork("IpssWorker", IpssWorker.class, replaceExisting);
                return;
            case 5:
                enqueueOneTimeWork("MpcsWorker", MpcsWorker.class, replaceExisting);
                return;
            case 6:
                enqueueOneTimeWork("NotificationsWorker", NotificationsWorker.class, replaceExisting);
                return;
            case 7:
                enqueueOneTimeWork("RbesWorker", RbesWorker.class, replaceExisting);
                return;
            default:
                // Type 8 and any unlisted value enqueue SepsWorker under the Seps name.
                enqueueOneTimeWork("SepsWorker", SepsWorker.class, replaceExisting);
                return;
        }
    }

    // Enqueues a one-time request for the worker, policy 1 when replacing, 2 otherwise.
    private void enqueueOneTimeWork(String workName, Class workerClass, boolean replaceExisting) {
        Fragment fragment = this.owner;
        // Nothing is scheduled unless the owner exists, p() holds and g() returns an activity.
        // Otherwise the call returns silently.
        if (fragment != null && fragment.isAdded()) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                WorkManager workManager = WorkManager.getInstance(activity);
                // The request waits until the device has a connected network; WorkManager holds it
                // until then.
                Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                // The worker class comes from onSecondary, so each type runs the worker that
                // matches its unique name.
                OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClass);
                builder.setConstraints(constraints);
                TimeUnit delayUnit = TimeUnit.MINUTES;
                OneTimeWorkRequest request = builder.build();
                // REPLACE cancels unfinished work of the same name and queues this request; KEEP
                // leaves that work in place and discards this request.
                if (replaceExisting) {
                    workManager.enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request);
                } else {
                    workManager.enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, request);
                }
            }
        }
    }

    /**
     * Types 3, 4, 5 and 7 use their own time getters. Every other type reads the time of a
     * SepEvent.
     */
    public String getItemDetail(int i) {
        switch (this.type) {
            case 3:
                return getHsssText(i);
            case 4:
                return getIpssText(i);
            case 5:
                return getMpcsText(i);
            case 7:
                return getRbesText(i);
            default:
                String str;
                synchronized (this.lock) {
                    if (this.items != null && i >= 0 && i < this.items.size()) {
                        // The default branch reads SepEvent.eventTime and formats it after the
                        // lock is released.
                        str = ((SepEvent) this.items.get(i)).eventTime;
                    } else {
                        str = "";
                    }
                }
                return (str == null || str.isEmpty() || str.equals("null")) ? this.owner.getResources().getString(2131689656) : ReportDataSet.formatTime(str);
        }
    }

    @Override
    public final void onOtherState(int hours, boolean replaceExisting) {
        switch (this.type) {
            case 0:
                // The periodic work names match the one-time names in onSecondary. Both kinds of
                // request for a type share one unique name.
                enqueuePeriodicWork("CmesWorker", CmesWorker.class, hours, replaceExisting);
                return;
            case 1:
                enqueuePeriodicWork("FlrsWorker", FlrsWorker.class, hours, replaceExisting);
                return;
            case 2:
                enqueuePeriodicWork("GstsWorker", GstsWorker.class, hours, replaceExisting);
                return;
            case 3:
                enqueuePeriodicWork("HsssWorker", HsssWorker.class, hours, replaceExisting);
                return;
            case 4:
                enqueuePeriodicWork("IpssWorker", IpssWorker.class, hours, replaceExisting);
                return;
            case 5:
                enqueuePeriodicWork("MpcsWorker", MpcsWorker.class, hours, replaceExisting);
                return;
            case 6:
                enqueuePeriodicWork("NotificationsWorker", NotificationsWorker.class, hours, replaceExisting);
                return;
            case 7:
                enqueuePeriodicWork("RbesWorker", RbesWorker.class, hours, replaceExisting);
                return;
            default:
                enqueuePeriodicWork("SepsWorker", SepsWorker.class, hours, replaceExisting);
                return;
        }
    }

    // Enqueues a periodic request; an overdue last run forces replacement of the existing work.
    private void enqueuePeriodicWork(String workName, Class workerClass, int hours, boolean replaceExisting) {
        // As on the one-time path, nothing is scheduled when the owner is null, not added or has
        // no activity.
        Fragment fragment = this.owner;
        if (fragment != null && fragment.isAdded()) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                // The last run counts as overdue once the elapsed time reaches the period. The
                // period is converted through a long literal, so it cannot overflow int: 6 hours
                // is 6 * 3600000L = 21,600,000 ms. An overdue run forces the replacing policy even
                // when the caller did not ask for it. With no refreshCallback there is no
                // timestamp to compare, and the caller's flag stands.
                boolean replace = !replaceExisting && this.refreshCallback != null && BaseWorker.utcNowMillis() - this.refreshCallback.getTimestamp() >= hours * 3600000L ? true : replaceExisting;
                // For example, with hours 6, replaceExisting false and a last run 7 hours ago:
                // 25,200,000 ms ≥ 21,600,000 ms, so replace is true; a run 5 hours ago keeps KEEP.
                WorkManager workManager = WorkManager.getInstance(activity);
                // Same network constraint as the one-time request, so each periodic run also waits
                // for a connected network.
                Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                // WorkManager raises any interval below its 15-minute minimum to that minimum, so
                // an hours value of 0 still yields a repeating request.
                TimeUnit repeatUnit = TimeUnit.HOURS;
                // The repeat interval is the hours argument, in HOURS. The same value sets the
                // overdue threshold above, so the two stay in step.
                PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(workerClass, hours, repeatUnit);
                builder.setConstraints(constraints);
                TimeUnit delayUnit = TimeUnit.MINUTES;
                PeriodicWorkRequest request = builder.build();
                // With REPLACE the old periodic request is cancelled and the new interval starts
                // counting from now. With KEEP an existing schedule stays as it was, so a changed
                // hours value takes effect only when replace is true.
                if (replace) {
                    workManager.enqueueUniquePeriodicWork(workName, ExistingPeriodicWorkPolicy.REPLACE, request);
                } else {
                    workManager.enqueueUniquePeriodicWork(workName, ExistingPeriodicWorkPolicy.KEEP, request);
                }
            }
        }
    }

    @Override
    public String getSettingString() {
        switch (this.type) {
            // Types 0 and 1 share one setting resource, 3 and 7 share another, and every other
            // type defers to the base class. These defaults match the defaultId passed to
            // readPeriod in getState.
            case 0:
                return getResString(2131689596);
            case 1:
                return getResString(2131689596);
            case 3:
                return getResString(2131689598);
            case 7:
                return getResString(2131689598);
            default:
                // Types 2, 4, 5, 6, 8 and any other value use the base class's answer.
                return super.getSettingString();
        }
    }

    public String getFlareText(int i) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            // Returns the Flare's flrId as stored, or an empty string for a bad index.
            return ((Flare) this.items.get(i)).flrId;
        }
    }

    @Override
    public final int getState() {
        // The first id names the preference key, read as a resource string. The second is the
        // resource whose text stands in when the key is absent; types 3 and 7 share one default
        // and all others share the other.
        switch (this.type) {
            case 0:
                return readPeriod(2131689537, 2131689596);
            case 1:
                return readPeriod(2131689577, 2131689596);
            case 2:
                return readPeriod(2131689605, 2131689596);
            case 3:
                return readPeriod(2131689619, 2131689598);
            case 4:
                return readPeriod(2131689633, 2131689596);
            case 5:
                return readPeriod(2131689645, 2131689596);
            case 6:
                return readPeriod(2131689658, 2131689596);
            case 7:
                return readPeriod(2131689693, 2131689598);
            default:
                return readPeriod(2131689705, 2131689596);
        }
    }

    // Reads the stored period preference, falling back to the default period when unset.
    private int readPeriod(int keyId, int defaultId) {
        // The default period applies when there is no owner or activity, or when the stored value
        // is empty.
        int period = getDefaultPeriod();
        Fragment fragment = this.owner;
        if (fragment != null) {
            // The cast requires the owner's activity to be ReporterMainActivity, whose
            // getStringPreference does the lookup; any other host activity throws
            // ClassCastException here.
            ReporterMainActivity activity = (ReporterMainActivity) fragment.getActivity();
            if (activity != null) {
                // The resource string given as defaultId is the value returned when the preference
                // key is absent.
                String value = activity.getStringPreference(fragment.getResources().getString(keyId), getResString(defaultId));
                if (!value.isEmpty()) {
                    // Integer.parseInt throws NumberFormatException for a non-numeric stored
                    // value. Only the empty string is screened out.
                    period = Integer.parseInt(value);
                }
            }
        }
        // For example, a stored "12" returns 12. An absent key returns the parsed text of the
        // default resource, and an empty stored value returns getDefaultPeriod's result.
        return period;
    }

    /**
     * Returns the GstsRecord's title as stored, or an empty string for a bad index.
     */
    public String getGstsCode(int i) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            return ((GstsRecord) this.items.get(i)).title;
        }
    }

    /**
     * Returns the HsssRecord's hssId as stored, or an empty string for a bad index.
     */
    public String getHsssCode(int i) {
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return "";
            }
            return ((HsssRecord) this.items.get(i)).hssId;
        }
    }

    @Override
    public int getLevel(int i) {
        // Gives the count of linked entries under row i for types 0, 1, 2, 3, 5, 7 and 8; types 4,
        // 6 and any other value take SectionEntry's answer. Type 0's count is written inline
        // rather than in a helper.
        switch (this.type) {
            case 0:
                synchronized (this.lock) {
                    if (this.items != null && i >= 0 && i < this.items.size()) {
                        CmeEvent itemVar = (CmeEvent) this.items.get(i);
                        if (itemVar != null) {
                            ArrayList arrayList = itemVar.linkedEvents;
                            if (arrayList != null) {
                                return arrayList.size();
                            }
                        }
                        return 0;
                    }
                    return 0;
                }
            case 1:
                return getSubEntryCount(i);
            case 2:
                return getEntryCount(i);
            case 3:
                return getDetailCount(i);
            case 5:
                return getMpcsEventCount(i);
            case 7:
                return getRbesEntryCount(i);
            case 8:
                return getSepChildCount(i);
            default:
                return super.getLevel(i);
        }
    }

    /**
     * A bad index gives 0L.
     */
    public long getItemTimestamp(int i) {
        // Returns the CmeEvent's id field, which CmeEvent describes as the row id, read under the
        // lock.
        synchronized (this.lock) {
            if (this.items == null || i < 0 || i >= this.items.size()) {
                return 0L;
            }
            return ((CmeEvent) this.items.get(i)).id;
        }
    }

    public String getFullDetail(int i) {
        // Types 2, 6, 8 and any other value reach the default branch, which joins a SepEvent's
        // instrument names.
        switch (this.type) {
            case 0:
                return getAllSubEntries(i);
            case 1:
                return getAllFlareDetails(i);
            case 3:
                return getAllHsssDetails(i);
            case 4:
                return getAllIpssDetails(i);
            case 5:
                return getAllMpcsDetails(i);
            case 7:
                return getAllRbesDetails(i);
            default:
                synchronized (this.lock) {
                    if (this.items != null && i >= 0 && i < this.items.size()) {
                        SepEvent sepEventVar = (SepEvent) this.items.get(i);
                        if (sepEventVar == null) {
                            return this.owner.getResources().getString(2131689656);
                        }
                        // A null children list counts as zero and gives the fallback string.
                        // Otherwise the names are joined with newlines, as in getAllSubEntries.
                        int size = sepEventVar.instruments != null ? sepEventVar.instruments.size() : 0;
                        if (size <= 0) {
                            return this.owner.getResources().getString(2131689656);
                        }
                        StringBuilder builder = new StringBuilder();
                        boolean first = true;
                        for (int j = 0; j < size; j++) {
                            SepInstrument sepInstrumentVar = null;
                            if (sepEventVar.instruments != null && j >= 0 && j <= sepEventVar.instruments.size() - 1) {
                                sepInstrumentVar = (SepInstrument) sepEventVar.instruments.get(j);
                            }
                            String str = sepInstrumentVar.displayName;
                            if (first) {
                                builder.append(str);
                                first = false;
                            } else {
                                builder.append("\n");
                                builder.append(str);
                            }
                        }
                        return builder.toString();
                    }
                    return this.owner.getResources().getString(2131689656);
                }
        }
    }

    @Override
    public final boolean hasPending() {
        // Every type does the same thing, a non-forced refreshData followed by true.
        switch (this.type) {
            case 0:
                refreshData(false);
                return true;
            case 1:
                refreshData(false);
                return true;
            case 2:
                refreshData(false);
                return true;
            case 3:
                refreshData(false);
                return true;
            case 4:
                refreshData(false);
                return true;
            case 5:
                refreshData(false);
                return true;
            case 6:
                refreshData(false);
                return true;
            case 7:
                refreshData(false);
                return true;
            default:
                refreshData(false);
                return true;
        }
    }

    @Override
    public final boolean processIndex(int i) {
        // The result is false only when there is no owner or p() fails. A missing activity,
        // fragment or adapter still returns true without notifying anything.
        Fragment fragment = this.owner;
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            ReporterSectionAdapter adapter = null;
            // Each case casts whatever fragment is registered under its tag to that type's host
            // class; only type 7 reads a field named rbesAdapter instead of adapter.
            switch (this.type) {
                case 0:
                    // Each type finds its host fragment by a fixed tag through activity.k().C. The
                    // tag must match the one used in isReady for the same type.
                    ReportListAdapter buttonHost = (ReportListAdapter) activity.getSupportFragmentManager().findFragmentByTag("CmesFragment");
                    if (buttonHost != null) {
                        adapter = buttonHost.adapter;
                    }
                    break;
                case 1:
                    ListHost listHost = (ListHost) activity.getSupportFragmentManager().findFragmentByTag("FlrsFragment");
                    if (listHost != null) {
                        adapter = listHost.adapter;
                    }
                    break;
                case 2:
                    GstsFragment gstsFragment = (GstsFragment) activity.getSupportFragmentManager().findFragmentByTag("GstsFragment");
                    if (gstsFragment != null) {
                        adapter = gstsFragment.adapter;
                    }
                    break;
                case 3:
                    CompactHost compactHost = (CompactHost) activity.getSupportFragmentManager().findFragmentByTag("HsssFragment");
                    if (compactHost != null) {
                        adapter = compactHost.adapter;
                    }
                    break;
                case 4:
                    SimpleHost simpleHost = (SimpleHost) activity.getSupportFragmentManager().findFragmentByTag("IpssFragment");
                    if (simpleHost != null) {
                        adapter = simpleHost.adapter;
                    }
                    break;
                case 5:
                    ButtonListHost buttonListHost = (ButtonListHost) activity.getSupportFragmentManager().findFragmentByTag("MpcsFragment");
                    if (buttonListHost != null) {
                        adapter = buttonListHost.adapter;
                    }
                    break;
                case 6:
                    NotificationsFragment notificationsFragment = (NotificationsFragment) activity.getSupportFragmentManager().findFragmentByTag("NotificationsFragment");
                    if (notificationsFragment != null) {
                        adapter = notificationsFragment.adapter;
                    }
                    break;
                case 7:
                    RbesFragment rbesFragment = (RbesFragment) activity.getSupportFragmentManager().findFragmentByTag("RbesFragment");
                    if (rbesFragment != null) {
                        adapter = rbesFragment.rbesAdapter;
                    }
                    break;
                default:
                    AlertHost alertHost = (AlertHost) activity.getSupportFragmentManager().findFragmentByTag("SepsFragment");
                    if (alertHost != null) {
                        adapter = alertHost.adapter;
                    }
                    break;
            }
            // Only row i is rebound here, whereas isReady calls notifyDataSetChanged on the whole
            // list.
            if (adapter != null) {
                adapter.notifyItemChanged(i);
            }
        }
        return true;
    }

    @Override
    public final boolean isReady() {
        // Every case follows one pattern with its own tag, host class and message resources:
        // rebind the list, then, if the count is 0, show an empty-list toast.
        switch (this.type) {
            case 0:
                {
                    boolean z = false;
                    Fragment fragment = this.owner;
                    if (fragment != null && fragment.isAdded()) {
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            ReportListAdapter buttonHost = (ReportListAdapter) activity.getSupportFragmentManager().findFragmentByTag("CmesFragment");
                            if (buttonHost != null) {
                                ReporterSectionAdapter adapter = buttonHost.adapter;
                                if (adapter != null) {
                                    // The full rebind happens before the count check, so the list
                                    // is already redrawn empty when the toast appears.
                                    adapter.notifyDataSetChanged();
                                }
                                // The count is taken after adapter.d(). An empty list shows one of
                                // two messages, chosen by whether the host reports a network.
                                if (getItemCountForType() == 0) {
                                    // A false hasNetwork picks the first resource and true the
                                    // second, in every case that checks.
                                    if (!buttonHost.hasNetwork()) {
                                        // Toast.makeText takes the resource id directly and looks
                                        // the text up through the host's context.
                                        Toast.makeText(buttonHost.getContext(), 2131689542, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(buttonHost.getContext(), 2131689543, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        // True means the owner passed p(). It is set even when the activity or the
                        // host fragment is missing.
                        z = true;
                    }
                    return z;
                }
            // Type 1 uses the FlrsFragment tag and ListHost, with its own pair of messages.
            case 1:
                {
                    boolean z = false;
                    Fragment fragment = this.owner;
                    if (fragment != null && fragment.isAdded()) {
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            ListHost listHost = (ListHost) activity.getSupportFragmentManager().findFragmentByTag("FlrsFragment");
                            if (listHost != null) {
                                ReporterSectionAdapter adapter = listHost.adapter;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                if (getItemCountForType() == 0) {
                                    if (!listHost.hasNetwork()) {
                                        Toast.makeText(listHost.getContext(), 2131689581, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(listHost.getContext(), 2131689582, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        z = true;
                    }
                    return z;
                }
            // Type 2 uses the GstsFragment tag and GstsFragment, with its own pair of messages.
            case 2:
                {
                    boolean z = false;
                    Fragment fragment = this.owner;
                    if (fragment != null && fragment.isAdded()) {
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            GstsFragment gstsFragment = (GstsFragment) activity.getSupportFragmentManager().findFragmentByTag("GstsFragment");
                            if (gstsFragment != null) {
                                ReporterSectionAdapter adapter = gstsFragment.adapter;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                if (getItemCountForType() == 0) {
                                    if (!gstsFragment.hasNetwork()) {
                                        Toast.makeText(gstsFragment.getContext(), 2131689609, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(gstsFragment.getContext(), 2131689610, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        z = true;
                    }
                    return z;
                }
            // Type 3 uses the HsssFragment tag and CompactHost, with its own pair of messages.
            case 3:
                {
                    boolean z = false;
                    Fragment fragment = this.owner;
                    if (fragment != null && fragment.isAdded()) {
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            CompactHost compactHost = (CompactHost) activity.getSupportFragmentManager().findFragmentByTag("HsssFragment");
                            if (compactHost != null) {
                                ReporterSectionAdapter adapter = compactHost.adapter;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                if (getItemCountForType() == 0) {
                                    if (!compactHost.hasNetwork()) {
                                        Toast.makeText(compactHost.getContext(), 2131689624, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(compactHost.getContext(), 2131689625, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        z = true;
                    }
                    return z;
                }
            // Type 4 uses the IpssFragment tag and SimpleHost, with its own pair of messages.
            case 4:
                {
                    boolean z = false;
                    Fragment fragment = this.owner;
                    if (fragment != null && fragment.isAdded()) {
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            SimpleHost simpleHost = (SimpleHost) activity.getSupportFragmentManager().findFragmentByTag("IpssFragment");
                            if (simpleHost != null) {
                                ReporterSectionAdapter adapter = simpleHost.adapter;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                if (getItemCountForType() == 0) {
                                    if (!simpleHost.hasNetwork()) {
                                        Toast.makeText(simpleHost.getContext(), 2131689637, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(simpleHost.getContext(), 2131689638, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        z = true;
                    }
                    return z;
                }
            // Type 5 uses the MpcsFragment tag and ButtonListHost, with its own pair of messages.
            case 5:
                {
                    boolean z = false;
                    Fragment fragment = this.owner;
                    if (fragment != null && fragment.isAdded()) {
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            ButtonListHost buttonListHost = (ButtonListHost) activity.getSupportFragmentManager().findFragmentByTag("MpcsFragment");
                            if (buttonListHost != null) {
                                ReporterSectionAdapter adapter = buttonListHost.adapter;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                if (getItemCountForType() == 0) {
                                    if (!buttonListHost.hasNetwork()) {
                                        Toast.makeText(buttonListHost.getContext(), 2131689650, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(buttonListHost.getContext(), 2131689651, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        z = true;
                    }
                    return z;
                }
            // Type 6 uses the NotificationsFragment tag, and its count ignores dirty.
            case 6:
                {
                    boolean z = false;
                    Fragment fragment = this.owner;
                    if (fragment != null && fragment.isAdded()) {
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            NotificationsFragment notificationsFragment = (NotificationsFragment) activity.getSupportFragmentManager().findFragmentByTag("NotificationsFragment");
                            if (notificationsFragment != null) {
                                ReporterSectionAdapter adapter = notificationsFragment.adapter;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                if (getItemCountForType() == 0) {
                                    // Notifications show a single empty-list message with no
                                    // network check, unlike the other types.
                                    Toast.makeText(notificationsFragment.getContext(), 2131689663, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        z = true;
                    }
                    return z;
                }
            // Type 7 uses the RbesFragment tag, whose adapter field is rbesAdapter.
            case 7:
                {
                    boolean z = false;
                    Fragment fragment = this.owner;
                    if (fragment != null && fragment.isAdded()) {
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            RbesFragment rbesFragment = (RbesFragment) activity.getSupportFragmentManager().findFragmentByTag("RbesFragment");
                            if (rbesFragment != null) {
                                ReporterSectionAdapter adapter = rbesFragment.rbesAdapter;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                if (getItemCountForType() == 0) {
                                    if (!rbesFragment.hasNetwork()) {
                                        Toast.makeText(rbesFragment.getContext(), 2131689697, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(rbesFragment.getContext(), 2131689698, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        z = true;
                    }
                    return z;
                }
            // Type 8 and any unlisted value use the SepsFragment tag and AlertHost.
            default:
                {
                    boolean z = false;
                    Fragment fragment = this.owner;
                    if (fragment != null && fragment.isAdded()) {
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            AlertHost alertHost = (AlertHost) activity.getSupportFragmentManager().findFragmentByTag("SepsFragment");
                            if (alertHost != null) {
                                ReporterSectionAdapter adapter = alertHost.adapter;
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                if (getItemCountForType() == 0) {
                                    if (!alertHost.hasNetwork()) {
                                        Toast.makeText(alertHost.getContext(), 2131689709, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(alertHost.getContext(), 2131689710, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        z = true;
                    }
                    return z;
                }
        }
    }

    /**
     * Builds a header of three labels joined by " - ", then one line per alert: "value - source -
     * time". No alerts, or a bad index, gives the fallback string.
     */
    public String getSummaryReport(int i) {
        String string;
        // Unlike the single-field getters, this builds the whole report, including resource
        // lookups and formatTime, while the lock is held.
        synchronized (this.lock) {
            if (this.items != null && i >= 0 && i < this.items.size()) {
                GstsRecord itemVar = (GstsRecord) this.items.get(i);
                ArrayList alerts = itemVar.alerts;
                int size = alerts != null ? alerts.size() : 0;
                if (size == 0) {
                    string = this.owner.getResources().getString(2131689656);
                } else {
                    String header = this.owner.getResources().getString(2131689616) + " - " + this.owner.getResources().getString(2131689614) + " - "
                            + this.owner.getResources().getString(2131689615) + "\n";
                    StringBuilder builder = new StringBuilder();
                    for (int j = 0; j < size; j++) {
                        TableRow tableRowVar = itemVar.getAlert(j);
                        // Each alert line is the row's source, then its value, then its time,
                        // joined by " - ".
                        builder.append(tableRowVar.source);
                        builder.append(" - ");
                        builder.append(tableRowVar.value);
                        builder.append(" - ");
                        String str = tableRowVar.time;
                        // A missing (null) time is shown empty.
                        if (str == null) {
                            str = "";
                        }
                        // An empty or "null" time is appended unformatted, not replaced by the
                        // fallback string.
                        if (!str.isEmpty() && !str.equals("null")) {
                            str = ReportDataSet.formatTime(str);
                        }
                        builder.append(str);
                        builder.append("\n");
                    }
                    // The header comes first, once, so three alerts give four lines, each ending
                    // with a newline.
                    string = header + builder.toString();
                }
            } else {
                string = this.owner.getResources().getString(2131689656);
            }
        }
        return string;
    }

    @Override
    public final boolean matchesId(int i) {
        // Each type answers to exactly one id, and the pairing must match the id passed to
        // refreshTimestamp in onUpdated for the same type. For example, type 0 pairs with 7 and
        // the default with 15.
        switch (this.type) {
            case 0:
                return i == 7;
            case 1:
                return i == 13;
            case 2:
                return i == 9;
            case 3:
                return i == 11;
            case 4:
                return i == 10;
            case 5:
                return i == 12;
            case 6:
                return i == 6;
            case 7:
                return i == 14;
            default:
                return i == 15;
        }
    }

    /**
     * Types 0, 1, 2, 3, 5 and 7 delegate. Every other type reads the id of a SepEvent's linked
     * event, or "" when any step is missing.
     */
    public String getValueByType(int i, int index) {
        // Types 4, 6, 8 and any other value reach the default branch, which reads a SepEvent's
        // linked event; a null event or a null getLinkedEvent result leaves an empty string.
        switch (this.type) {
            case 0:
                return getSubEntryValue(i, index);
            case 1:
                return getFlareValue(i, index);
            case 2:
                return getGstsValue(i, index);
            case 3:
                return getHsssValue(i, index);
            case 5:
                return getMpcsValue(i, index);
            case 7:
                return getRbesValue(i, index);
            default:
                String str = "";
                synchronized (this.lock) {
                    if (this.items != null && i >= 0 && i < this.items.size()) {
                        SepEvent sepEventVar = (SepEvent) this.items.get(i);
                        if (sepEventVar != null) {
                            app.seps.LinkedEvent sepLinkedEventVar = sepEventVar.getLinkedEvent(index);
                            if (sepLinkedEventVar != null) {
                                str = sepLinkedEventVar.activityId;
                            }
                        }
                    }
                }
                return str;
        }
    }

    @Override
    public final void onUpdated(boolean changed) {
        // changed is handed to refreshTimestamp unaltered in every case, and each case makes
        // exactly two calls, the timestamp first.
        switch (this.type) {
            case 0:
                // The timestamp id for each type equals the one matchesId accepts. The setFlag
                // argument follows a separate ordering (type 0 uses 1, type 6 uses 0), so both
                // must be changed together.
                refreshTimestamp(7, changed);
                setFlag(1);
                return;
            case 1:
                refreshTimestamp(13, changed);
                setFlag(6);
                return;
            case 2:
                refreshTimestamp(9, changed);
                setFlag(2);
                return;
            case 3:
                refreshTimestamp(11, changed);
                setFlag(4);
                return;
            case 4:
                refreshTimestamp(10, changed);
                setFlag(3);
                return;
            case 5:
                refreshTimestamp(12, changed);
                setFlag(5);
                return;
            case 6:
                refreshTimestamp(6, changed);
                setFlag(0);
                return;
            case 7:
                refreshTimestamp(14, changed);
                setFlag(7);
                return;
            default:
                refreshTimestamp(15, changed);
                setFlag(8);
                return;
        }
    }

    /**
     * The count is passed through unchanged. Each type supplies only its own message resource for
     * the toast.
     */
    @Override
    public final void onChanged(int i) {
        // Type 8 and any unlisted value report with the Seps message resource.
        switch (this.type) {
            case 0:
                reportChanges(i, 2131689541);
                return;
            case 1:
                reportChanges(i, 2131689580);
                return;
            case 2:
                reportChanges(i, 2131689608);
                return;
            case 3:
                reportChanges(i, 2131689623);
                return;
            case 4:
                reportChanges(i, 2131689636);
                return;
            case 5:
                reportChanges(i, 2131689649);
                return;
            case 6:
                reportChanges(i, 2131689662);
                return;
            case 7:
                reportChanges(i, 2131689696);
                return;
            default:
                reportChanges(i, 2131689708);
                return;
        }
    }

    // Notifies the sync callback of changes and shows the count of new items.
    private void reportChanges(int i, int messageId) {
        // Any nonzero count, negative as well as positive, sends message 301 to the sync callback.
        if (i != 0) {
            // The callback is copied to a local before the null check, so the call uses the same
            // reference that was checked.
            SyncWorkerThread callback = this.refreshCallback;
            if (callback != null) {
                callback.sendToHandler(null, 301, 0, 0);
            }
        }
        // Only a positive count is shown, as the type's message followed by " : " and the number.
        // For example, 3 new items give "<message> : 3".
        if (i > 0) {
            // The count is joined by string concatenation, so it shows without digit grouping or
            // locale digits, for example "<message> : 1200".
            showToastText(this.owner.getResources().getString(messageId) + " : " + i);
        }
        // Flags are reset for zero and positive counts only. A negative count notifies the
        // callback but leaves the flags set.
        if (i >= 0) {
            resetFlags();
        }
    }
}
