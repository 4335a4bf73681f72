package app.text;

/**
 * Joins two strings into a builder that callers append to further.
 */
public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder of(String a, String b) {
        return new StringBuilder(a).append(b);
    }
}
