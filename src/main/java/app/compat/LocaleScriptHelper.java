/*
 * Reads a locale's script code through Locale.getScript().
 */
package app.compat;

import java.util.Locale;

public abstract class LocaleScriptHelper
{
    public static String getScript(Locale locale)
    {
        return locale.getScript();
    }
}
