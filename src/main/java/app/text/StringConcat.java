/*
 * Starts a StringBuilder holding first and then second; the private constructor leaves only the
 * static call.
 */
package app.text;

/**
 * Joins two strings into a builder that callers append to further.
 */
public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder of(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
