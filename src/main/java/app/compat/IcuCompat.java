/*
 * Resolves the script of a locale after filling in its likely subtags, and picks the path by API
 * level. Below 24 it uses a Method looked up once when the class loads; from 24 up it uses
 * LikelySubtagsHelper.
 */
package app.compat;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

// Finds the likely script of a locale. Before API 24 the hidden libcore ICU method is called
// through reflection.
public abstract class IcuCompat
{
    public static final Method addLikelySubtagsMethod;
    /**
     * Runs once when the class is loaded. Below API 24 a failed lookup is rethrown, so the class
     * fails to initialise and getLikelyScript cannot be used.
     */
    static
    {
        if(Build.VERSION.SDK_INT < 24)
        {
            try{
                Class<?> libcoreIcuICU = Class.forName("libcore.icu.ICU");
                addLikelySubtagsMethod = libcoreIcuICU.getMethod("addLikelySubtags", Locale.class);
            }
            catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
        }
        else
            addLikelySubtagsMethod = null;
    }

    public static String getLikelyScript(final Locale locale)
    {
        if(Build.VERSION.SDK_INT >= 24)
            return LikelySubtagsHelper.getScript(LikelySubtagsHelper.addLikelySubtags(LikelySubtagsHelper.fromLocale(locale)));
        else
        {
            try
            {
                // A null receiver is passed, which reflection accepts only for a static method.
                Object localeScript = addLikelySubtagsMethod.invoke((Object)null, locale);
                return LocaleScriptHelper.getScript((Locale)localeScript);
            }
            catch (InvocationTargetException invocationTargetException)
            {
                Log.w("ICUCompat", invocationTargetException);
            }
            catch (IllegalAccessException illegalAccessException)
            {
                Log.w("ICUCompat", illegalAccessException);
            }
            // If the reflective call throws, the script is read from the locale as given, without
            // any added subtags.
            return LocaleScriptHelper.getScript(locale);
        }
    }
}
