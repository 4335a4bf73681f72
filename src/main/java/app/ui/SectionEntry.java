/*
 * Adds no behaviour to BaseWorker; it only passes the owning WorkerFragment up to it.
 */
package app.ui;

/**
 * A settings alert's data panel, as ReporterSettingsFragment holds it: each of the nine panels is a
 * ReportDataSet.
 */
public abstract class SectionEntry extends BaseWorker {
    public SectionEntry(WorkerFragment owner) {
        super(owner);
    }
}
