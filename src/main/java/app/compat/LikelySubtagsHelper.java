/*
 * Static pass-throughs to android.icu.util.ULocale that convert a java.util.Locale, fill in likely
 * subtags and read the script code. The class is abstract, so it is never instantiated.
 */
package app.compat;

import android.icu.util.ULocale;

import java.util.Locale;

/** ICU locale calls, API 24 and above. */
public abstract class LikelySubtagsHelper
{
    public static ULocale fromLocale(Locale locale)
    {
        return ULocale.forLocale(locale);
    }

    public static ULocale addLikelySubtags(ULocale locale)
    {
        return ULocale.addLikelySubtags(locale);
    }

    public static String getScript(ULocale locale)
    {
        return locale.getScript();
    }
}
