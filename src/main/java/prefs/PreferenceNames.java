/*
 * Derives the name by suffixing the context's package name with "_preferences"; the private
 * constructor leaves it static-only.
 */
package prefs;

import android.content.Context;

/**
 * The name of the app's default shared preferences file, the one the settings screen writes.
 */
public final class PreferenceNames {
    private PreferenceNames() {
    }

    public static String getPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }
}
