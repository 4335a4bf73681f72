/*
 * Forwards unchanged to ReportDataSet.formatTime, so both give the same text for the same input.
 */
package text;

import app.analysis.ReportDataSet;

/**
 * Text helpers of the section tables.
 */
public final class HtmlText {
    private HtmlText() {
    }

    /** The display form of a DONKI record time, as ReportDataSet.formatTime gives it. */
    public static String format(String time) {
        return ReportDataSet.formatTime(time);
    }
}
