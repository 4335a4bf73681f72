package util;

import android.net.Uri;

/**
 * Small URI and resource helpers shared by the table classes.
 */
public final class MessageFormatter {
    private MessageFormatter() {
    }

    /** The base URI with one encoded path segment appended. */
    public static Uri buildUri(Uri base, String segment) {
        return Uri.withAppendedPath(base, segment);
    }

    /** Closes the resource, letting its exception through. */
    public static void closeResource(AutoCloseable resource) throws Exception {
        resource.close();
    }
}
