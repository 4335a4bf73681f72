/*
 * Delegates to StringConcat.of and returns its builder, so the caller keeps appending to the same
 * builder.
 */
package text;

import app.text.StringConcat;

/**
 * Joins a title and a separator into a builder that callers append to further.
 */
public final class TextJoiner {
    private TextJoiner() {
    }

    public static StringBuilder prefix(String title, String separator) {
        return StringConcat.of(title, separator);
    }
}
